/*
 * Collects device, network, locale and location facts for the SDK through one lazily created
 * instance that caches the Activity, TelephonyManager and WifiManager in static fields. On first
 * use, getInstance takes the Activity from MoboSDK, and the constructor binds both managers from
 * it, so a later setActivity changes only what the mActivity-based methods read. getDeviceInfo is
 * the main consumer. It gathers the composite device id, SdkProperties values, carrier, user agent
 * and Wi-Fi IP, substitutes "empty" for empty strings, and writes each value into both a Bundle
 * and the SdkRequestInfo singleton. The composite id comes from buildDeviceId, which hashes four
 * identifiers into hex groups.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vn.lanbevan.mobo.model.SdkRequestInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.sdk.lib.Logger;

public class PhoneInformation {

    private static final String TAG = "PhoneInformation";
    /**
     * The constructor reads this static field, which getInstance assigns just before constructing.
     */
    private static Activity mActivity;
    private static PhoneInformation instance = null;
    /**
     * Bound once at construction and kept for the process. The telephony and Wi-Fi getters below
     * use these rather than looking the services up again.
     */
    private static TelephonyManager telephonyManager = null;
    private static WifiManager wifiManager = null;
    /**
     * Held only in memory on the instance and read back through getDeviceToken.
     */
    private String deviceToken;

    Logger logger = new Logger(MoboUtil.getSdkVersion());

    private PhoneInformation(Activity activity) {
        telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds androidIdPart-telephonyIdPart-simIdPart-wifiIdPart, each part a String.hashCode shown
     * as two 4-digit hex groups, which gives 39 characters. A null or empty SIM serial uses "1111"
     * instead. The telephony part hashes TelephonyManager.getDeviceId, obtained through
     * getSubscriberId.
     */
    private String buildDeviceId() {
        String deviceId = "";
        String androidId = "NoAndroidId";
        String telephonyId;
        String simID;
        String wifiId = "";

        telephonyId = getSubscriberId();
        if (telephonyId == null) {
            telephonyId = "NoTelephonyId";
        }

        // getSIMSerialNumber maps a null serial to "0", so simID here is normally the SIM serial
        // or "0", and "0" is hashed like any other value.
        simID = getSIMSerialNumber();

        // An exception reading ANDROID_ID is ignored and keeps the "NoAndroidId" placeholder.
        try {
            androidId = Secure.getString(mActivity.getContentResolver(), Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "NoAndroidId";
            }

        } catch (Exception e) {
        }

        // getMacAddress can pass through a null from the platform. wifiId.hashCode() then throws,
        // and the catch returns null, so getDeviceId falls back to ANDROID_ID.
        wifiId = getMacAddress();

        try {
            String uniqueId;
            String androidIdPart;
            String telephonyIdPart;
            String simIdPart;
            String wifiIdPart;


            if (simID == null || simID == "") {
                simIdPart = "1111";
            } else {
                int simInt = simID.hashCode();
                simIdPart = getStringIntegerHexBlocks(simInt);
            }

            int androidInt = androidId.hashCode();
            androidIdPart = getStringIntegerHexBlocks(androidInt);


            int telephonyInt = telephonyId.hashCode();
            telephonyIdPart = getStringIntegerHexBlocks(telephonyInt);


            int wifiInt = wifiId.hashCode();
            wifiIdPart = getStringIntegerHexBlocks(wifiInt);


            uniqueId = androidIdPart + "-" + telephonyIdPart + "-" + simIdPart + "-" + wifiIdPart;
            deviceId = uniqueId;

        } catch (Exception e) {
            deviceId = null;
        }


        return deviceId;
    }

    public static Activity getActivity() {
        return mActivity;
    }


    /**
     * The first call pulls the Activity from MoboSDK. Later calls return the same instance even if
     * the SDK's Activity has changed.
     */
    public static PhoneInformation getInstance() {
        if (instance == null) {
            mActivity = MoboSDK.getInstance().getActivity();
            instance = new PhoneInformation(mActivity);
        }
        return instance;
    }


    /**
     * Uses the screenLayout size bits, so both large and xlarge configurations count as tablets.
     */
    public static boolean isTablet(Activity activity) {
        return (activity.getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Changes the Activity used by the mActivity-based methods only. The cached TelephonyManager
     * and WifiManager stay bound to the services obtained at construction.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns "0" for a null ANDROID_ID or any exception, whereas getDeviceId's fallback can
     * return null.
     */
    public String getAndroidId() {
        String androidId = "0";
        try {
            androidId = Secure.getString(mActivity.getContentResolver(), Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "0";
            }

        } catch (Exception e) {
        }
        return androidId;
    }

    /**
     * Returns the os.version system property, not the Android SDK level.
     */
    public String getAndroidVersion() {
        return System.getProperty("os.version");
    }

    public String getCarrier() {
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Return unique id of device
     */
    public String getDeviceId() {
        // Falls back to the raw ANDROID_ID only when buildDeviceId returns null, so the result is
        // either the 39-character composite or a bare ANDROID_ID.
        String deviceId = buildDeviceId();
        if (deviceId == null) {
            deviceId = Secure.getString(mActivity.getContentResolver(), Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * Each value is read and replaced with "empty" only when it equals "" exactly. A null value,
     * such as an unset http.agent property, does not equal "" and is stored as null.
     */
    public Bundle getDeviceInfo() {
        Bundle bundle = new Bundle();
        String device_id = getInstance().getDeviceId();
        if ("".equals(device_id)) {
            device_id = "empty";
        } else {
            // In the non-empty case the value is read a second time, and that second reading is
            // what gets stored.
            device_id = getInstance().getDeviceId();
        }

        String channel = SdkProperties.getInstance(mActivity).getChannel();
        if ("".equals(channel)) {
            channel = "empty";
        } else {
            channel = SdkProperties.getInstance(mActivity).getChannel();
        }

        String version = SdkProperties.getInstance(mActivity).getVersion();
        if ("".equals(version)) {
            version = "empty";
        } else {
            version = SdkProperties.getInstance(mActivity).getVersion();
        }

        String lang = SdkProperties.getInstance(mActivity).getLang();
        if ("".equals(lang)) {
            lang = "empty";
        } else {
            lang = SdkProperties.getInstance(mActivity).getLang();
        }

        String app = SdkProperties.getInstance(mActivity).getAppName();
        if ("".equals(app)) {
            app = "empty";
        } else {
            app = SdkProperties.getInstance(mActivity).getAppName();
        }

        String telco = getInstance().getCarrier();
        if ("".equals(telco)) {
            telco = "empty";
        } else {
            telco = getInstance().getCarrier();
        }

        String user_agent = getInstance().getUserAgent();
        if ("".equals(user_agent)) {
            user_agent = "empty";
        } else {
            user_agent = getInstance().getUserAgent();
        }

        String ip_user = getInstance().getPhoneIp();
        if ("".equals(ip_user)) {
            ip_user = "empty";
        } else {
            ip_user = getInstance().getPhoneIp();
        }

        // package_name goes only into the Bundle, not into SdkRequestInfo, and platform is always
        // the literal "android".
        String package_name = mActivity.getPackageName();

        //set value to Dictionary
        bundle.putString("channel", channel);
        // Every other Bundle key is mirrored into the SdkRequestInfo singleton, so calling this
        // method also overwrites that shared request state.
        SdkRequestInfo.getInstance().setChannel(channel);

        bundle.putString("version", version);
        SdkRequestInfo.getInstance().setVersion(version);

        bundle.putString("lang", lang);
        SdkRequestInfo.getInstance().setLanguage(lang);

        bundle.putString("device_id", device_id);
        SdkRequestInfo.getInstance().setDeviceId(device_id);

        bundle.putString("app", app);
        SdkRequestInfo.getInstance().setAppName(app);

        bundle.putString("telco", telco);
        SdkRequestInfo.getInstance().setTelco(telco);

        bundle.putString("user_agent", user_agent);
        SdkRequestInfo.getInstance().setUserAgent(user_agent);

        bundle.putString("platform", "android");
        SdkRequestInfo.getInstance().setPlatform("android");

        bundle.putString("ip_user", ip_user);
        SdkRequestInfo.getInstance().setIpUser(ip_user);

        bundle.putString("package_name", package_name);

        return bundle;
    }

    public String getDeviceSoftwareVersion() {
        return telephonyManager.getDeviceSoftwareVersion();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getImeiNumber() {
        return telephonyManager.getDeviceId();
    }

    /**
     * Asks each enabled provider, in list order, for its last known fix and uses the first
     * non-null one. Returns "" when no provider has a fix or when any exception occurs.
     */
    public String getLatitude() {
        try {
            LocationManager lm = (LocationManager) mActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);

            /* Use the first enabled provider that has a last known location */
            Location l = null;

            for (int i = 0; i < providers.size(); i++) {
                l = lm.getLastKnownLocation(providers.get(i));
                if (l != null) break;
            }

            double[] gps = new double[2];
            if (l != null) {
                gps[0] = l.getLatitude();
                return Double.toString(gps[0]);
            } else
                return "";
        } catch (Exception e) {
            Log.e(TAG, "getLatitude Error: " + e.getMessage());
            return "";
        }
    }

    public String getLocate() {
        return mActivity.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Repeats getLatitude's provider scan on its own. Latitude and longitude read in two calls can
     * therefore come from different fixes if provider state changes between them.
     */
    public String getLongitude() {
        try {
            LocationManager lm = (LocationManager) mActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);

            Location l = null;

            for (int i = 0; i < providers.size(); i++) {
                l = lm.getLastKnownLocation(providers.get(i));
                if (l != null) break;
            }

            double[] gps = new double[2];
            if (l != null) {
                gps[1] = l.getLongitude();
                return Double.toString(gps[1]);
            } else
                return "";
        } catch (Exception e) {
            Log.e(TAG, "getLongitude Error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns "" only when the call throws. A null MAC from the platform passes through, which
     * makes buildDeviceId return null.
     */
    public String getMacAddress() {
        String macAddress = "";
        try {
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            logger.d(TAG, e.getMessage());
        }

        return macAddress;
    }

    public String getPhoneIp() {
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    public String getPhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    /**
     * Never returns null: both an exception and a null serial give "0".
     */
    public String getSIMSerialNumber() {
        String simID = "0";
        try {
            simID = telephonyManager.getSimSerialNumber();

        } catch (Exception e) {
            logger.d(TAG, e.getMessage());
        }
        if (simID == null) {
            //device does not have a readable Serial Number of SIM_Card
            simID = "0";
        }

        return simID;
    }

    public String getSettingISO3Language() {
        return Locale.getDefault().getISO3Language();
    }

    public String getSettingLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Same formatting as DeviceInfo.getStringIntegerHexBlocks: eight zero-padded hex digits in two
     * groups. For example, 0 gives "0000-0000" and 0x12345678 gives "1234-5678".
     */
    public String getStringIntegerHexBlocks(int number) {
        StringBuilder result = new StringBuilder("");
        String hexString = Integer.toHexString(number);
        char[] additionalZeros = new char[8 - hexString.length()];
        Arrays.fill(additionalZeros, '0');
        hexString = new String(additionalZeros) + hexString;

        int charCounter = 0;
        for (int i = hexString.length() - 1; i >= 0; i--) {
            charCounter++;
            result.insert(0, hexString.substring(i, i + 1));

            if (charCounter == 4) {
                result.insert(0, "-");
                charCounter = 0;
            }
        }

        String str = result.toString();
        if (str.startsWith("-")) {
            str = str.substring(1, str.length());
            result = new StringBuilder(str);
        }

        return result.toString();
    }

    /**
     * Returns TelephonyManager.getDeviceId, or "" when the call throws. It returns null, after
     * logging, when the platform gives null, and buildDeviceId turns that into "NoTelephonyId".
     */
    public String getSubscriberId() {
        String imeiNumber = "";
        try {
            imeiNumber = telephonyManager
                    .getDeviceId();

        } catch (Exception e) {
            logger.d(TAG, e.getMessage());
        }

        if (imeiNumber == null) {
            //device does not have a readable Subscriber ID
            logger.d(TAG, "device ID is unavailable");
        }

        return imeiNumber;
    }

    /**
     * Looks up TelephonyManager afresh from the application context and returns "" on any
     * exception, unlike getCarrier, which uses the cached manager.
     */
    public String getTelco() {
        String telcoOperator;
        try {
            telcoOperator = ((TelephonyManager) mActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            telcoOperator = "";
        }
        return telcoOperator;
    }

    /**
     * Returns the SIM operator code, the MCC followed by the MNC, or "" on any exception.
     */
    public String getTelco_id() {
        String telcoId = "";
        try {
            TelephonyManager manager = (TelephonyManager) mActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            telcoId = manager.getSimOperator();
        } catch (Exception e) {
            telcoId = "";
        }

        return telcoId;
    }

    /**
     * Returns the http.agent system property, which may be null.
     */
    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public boolean isHaveSim() {
        return getSIMSerialNumber() != null;
    }

    // !!! Required minimum manifest permission - ACCESS_NETWORK_STATE
    public boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    public void setDeviceToken(String token) {
        deviceToken = token;
    }

}
