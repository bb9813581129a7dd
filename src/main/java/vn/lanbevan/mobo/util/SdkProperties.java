/*
 * Gathers, once per process, the distribution channel, host app version, language and app name the
 * SDK reports, and keeps them in a lazily created single instance with plain getters and setters.
 * The channel comes first from the "utm_source" entry of the install preferences and, when that is
 * empty, from a properties file on the class path. The version comes from the package manager for
 * the SDK's current activity, and language and app name come from string resources. The context
 * given to the first getInstance call is kept; later calls ignore their argument.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.Logger;

public class SdkProperties {

    static final String KEY_APP = "app";
    static final String KEY_CHANNEL = "channel";
    static final String KEY_VERSION = "version";
    static final String KEY_LANG = "lang";
    private static final String TAG = "MoboSdkProperties";
    private String appName = "";
    private String channel = "";
    private String version = "";
    private String lang = "";
    /**
     * Filled from the class-path config file only when the install preferences give no channel.
     */
    final Properties properties = new Properties();
    Context context;
    static SdkProperties instance;
    Logger logger=null;

    private SdkProperties(Context context) {
        logger = new Logger(MoboUtil.getSdkVersion());
        this.context = context;
        load();
    }

    private void load() {
        logger.d(TAG, "load properties");
        SharedPreferences chPrefs = context
                .getSharedPreferences("MESDK_InstallPrefrences",
                        Context.MODE_PRIVATE);
        // A non-string value stored under this key throws ClassCastException, which is treated as
        // having no channel.
        try {
            channel = chPrefs.getString("utm_source", "");
            logger.d(TAG, "sChannel = " + channel);
        } catch (ClassCastException e) {
            channel = "";
            logger.d(TAG, "Exception = " + e.getMessage());
        }
        // Either null or empty falls back to the bundled config file.
        if (channel == null || "".equals(channel)) {
            InputStream in = null;
            try {
                in = getClass().getClassLoader()
                        .getResourceAsStream("META-INF/config.properties");
                // If the resource is absent, in is null and load throws, so the catch leaves the
                // channel empty.
                properties.load(in);
                channel = properties.getProperty(KEY_CHANNEL, "");
            } catch (Exception e) {
                channel = "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Version and resources come from the SDK's activity rather than the stored context, so
        // the SDK must hold an activity before the first getInstance call.
        Activity activity = MoboSDK.getInstance().getActivity();
        
        try {
			String pkg = activity.getPackageName();
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pkg, 0);
            // On NameNotFoundException the version keeps its initial empty value.
            version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(TAG, "loadProperties Error: " + e.getMessage());
		}
        lang = MoboSDK.getInstance().getActivity().getResources().getString(R.string.mobosdk_lang);;
        appName = MoboSDK.getInstance().getActivity().getResources().getString(R.string.mobosdk_app);;
    }

    public static SdkProperties getInstance(Context context) {
        // Creation has no locking, and the context argument matters only on the first call.
        if (instance == null) {
            instance = new SdkProperties(context);
        }
        return instance;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the lang
     */
    public String getLang() {
        return lang;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(String channel) {
        // The setters change only the cached value; nothing is written back to preferences or
        // files.
        this.channel = channel;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param lang
     *            the lang to set
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * @param appName
     *            the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

}
