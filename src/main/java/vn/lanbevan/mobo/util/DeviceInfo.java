/*
 * Static helpers that read device and app facts (screen, density, telephony and Wi-Fi identifiers,
 * accounts, IP address, version, carrier) from platform services for a given Context, keeping no
 * state between calls. Two identifier paths build on the raw readers. buildDeviceId hashes
 * ANDROID_ID, IMEI, SIM serial and MAC into hex groups through getStringIntegerHexBlocks.
 * getDeviceHash joins similar values and passes them to HashUtils. The advertising id is fetched
 * asynchronously: fetchAdvertisingId starts an AdIdTask, whose background step queries Play
 * services and whose result reaches the caller's AdIdCallback on the main thread.
 */
package vn.lanbevan.mobo.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    /**
     * Looks up the advertising id off the main thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo blocks, then hands it over from onPostExecute on
     * the main thread. The task is raw-typed, so doInBackground receives the Context array given
     * to execute and returns the id as an Object.
     */
    private static class AdIdTask extends AsyncTask {
        /**
         * May be null, in which case the looked-up id is only logged.
         */
        AdIdCallback callback = null;

        public AdIdTask(AdIdCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return getAdvertisingId((Context[]) objects);
        }

        /**
         * Uses only the first Context. Any exception from the lookup is logged and becomes null
         * rather than failing the task.
         */
        protected String getAdvertisingId(Context... context) {
            String idString;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context[0]);
                idString = info.getId();
            } catch (Exception e) {
                Log.e(TAG, "getAdId Error: " + e.getMessage());
                idString = null;
            }
            return idString;
        }

        /**
         * Maps a null id to "0", so the callback always gets a non-null string; a failed lookup
         * reaches onAdIdReceived as "0".
         */
        protected void deliverResult(String id) {

            Log.d("deviceinfo", "adv == " + id);

            if (callback != null) {
                callback.onAdIdReceived(id == null ? "0" : id);
            }
            super.onPostExecute(id);
        }

        @Override
        protected void onPostExecute(Object id) {
            deliverResult((String) id);
        }
    }

    public interface AdIdCallback {
        void onAdIdReceived(String id);
    }

    /**
     * Only the four exact buckets 120, 160, 240 and 320 dpi get their own names. Every other
     * density, including larger ones such as 480, falls through to "hdpi".
     */
    public static String getDensityName(Context context) {
        int name = context.getResources().getDisplayMetrics().densityDpi;
        switch (name) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            default:
                return "hdpi";
        }
    }

    /**
     * Reads the default display's metrics through WindowManager and packs the pixel width into x
     * and the pixel height into y.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Point point = new Point(width, height);
        return point;
    }

    /**
     * When built, the result looks like xxxx-xxxx-xxxx-xxxx-0000-xxxx-xxxx; after the fallback it
     * is a bare ANDROID_ID string. Callers must not assume one format.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = buildDeviceId(context);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * Same scheme as PhoneInformation.buildDeviceId, but with a different placeholder: a null SIM
     * serial gives "0000", so the two classes can produce different ids for one device. Returns
     * null when a part cannot be read, and getDeviceId2 then falls back to ANDROID_ID.
     */
    private static String buildDeviceId(Context context) {

        String deviceId = "";
        String androidId = "NoAndroidId";
        String telephonyId;
        String simID;
        String wifiId;

        // getImei maps a null or empty IMEI to "0", so the value hashed here is the IMEI or "0".
        telephonyId = getImei(context);
        if (telephonyId == null) {
            telephonyId = "NoTelephonyId";
        }

        simID = getSimSerial(context);

        // A failure reading ANDROID_ID is swallowed and keeps the "NoAndroidId" placeholder.
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "NoAndroidId";
            }

        } catch (Exception e) {
        }

        // A null MAC makes wifiId.hashCode() throw, giving null below.
        wifiId = getMacAddress(context);

        try {
            String uniqueId;
            String androidIdPart;
            String telephonyIdPart;
            String simIdPart;
            String wifiIdPart;


            // Each real part is a String.hashCode rendered as two 4-digit hex groups (9
            // characters), while a missing SIM serial gives the 4-character "0000". The id is
            // therefore 39 characters with a SIM and 34 without.
            if (simID == null || simID.isEmpty()) {
                simIdPart = "0000";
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


            // Example: an androidId hash of 255 gives the part "0000-00ff". The four parts are
            // joined with "-" in the order ANDROID_ID, IMEI, SIM, MAC.
            uniqueId = androidIdPart + "-" + telephonyIdPart + "-" + simIdPart + "-" + wifiIdPart;
            deviceId = uniqueId;

        } catch (Exception e) {
            deviceId = null;
        }


        return deviceId;
    }

    public static String getAccountEmails(Context context) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        String mAccountEmailList = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (!mAccountEmailList.contains(possibleEmail)) {
                    // Adds the separator only once a first email is present, so the result never
                    // starts with "-".
                    mAccountEmailList = mAccountEmailList.equals("") ? "" : mAccountEmailList + "-";
                    mAccountEmailList += possibleEmail;
                }
            }

        }
        return mAccountEmailList;
    }

    /**
     * Joins IMEI, ANDROID_ID, MAC, SIM serial and Build.SERIAL with "-" and returns HashUtils.hash
     * of that string, so a change in any one source changes the result.
     */
    public static String getDeviceHash(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        String tmSerial, androidId, imei, deviceId, macAdd;
        String serial = android.os.Build.SERIAL;
        // An empty or null SIM serial becomes "0", as an empty MAC does below, so no field of the
        // joined string is blank.
        tmSerial = tm.getSimSerialNumber();
        if (TextUtils.isEmpty(tmSerial)) {
            tmSerial = "0";
        }

        imei = getImei(context);

        macAdd = getMacAddress(context);

        if (TextUtils.isEmpty(macAdd)) {
            macAdd = "0";
        }

        // ANDROID_ID stays "0" only when reading it throws. A null result is concatenated as the
        // text "null".
        androidId = "0";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "getDeviceID2 Error: " + e.getMessage());
        }


        deviceId = imei + "-" + androidId + "-" + macAdd + "-" + tmSerial + "-" + serial;
        deviceId = HashUtils.hash(deviceId);
        return deviceId;
    }

    /**
     * Replaces a null or empty TelephonyManager.getDeviceId with "0", so the result is never null
     * or empty. Exceptions from the platform call propagate to the caller.
     */
    public static String getImei(Context context) {
        String imeiNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (TextUtils.isEmpty(imeiNumber)) {
            imeiNumber = "0";
        }
        return imeiNumber;
    }

    /**
     * Returns "0" only when the platform call throws. A null from getSimSerialNumber passes
     * through, and buildDeviceId treats it as a missing SIM.
     */
    public static String getSimSerial(Context context) {
        String simID = "0";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simID = tm.getSimSerialNumber();

        } catch (Exception e) {
            Log.e(TAG, "getSIMSerialNumber Error: " + e.getMessage());
        }
        return simID;
    }

    /**
     * "0" survives only an exception. A null MAC from the platform is returned as null.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "0";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress Error: " + e.getMessage());
        }

        return macAddress;
    }

    /**
     * Returns at once; the id arrives later through callback.onAdIdReceived on the main thread, or
     * as "0" when the lookup fails. It must be called on the main thread, as AsyncTask.execute
     * requires.
     */
    public static void fetchAdvertisingId(final Context context, final AdIdCallback callback) {
        new AdIdTask(callback).execute(new Context[]{context});
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int v = 0;
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode Error: " + e.getMessage());
        }
        return v;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Scans interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family, upper-cased. Any exception, or no match, gives "". Example:
     * with useIPv4 false, "fe80::1%wlan0" becomes "FE80::1".
     */
    public static String getIpAddress(boolean useIPv4) {
        String sAddr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator iterator = interfaces.iterator();
            while (iterator.hasNext()) {
                NetworkInterface intf = (NetworkInterface) iterator.next();
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * True when the running SDK level is strictly below version. For example, on level 28
     * isOlderThanSdk(29) is true and isOlderThanSdk(28) is false.
     */
    public static boolean isOlderThanSdk(int version) {
        return !(Build.VERSION.SDK_INT >= version);
    }

    /**
     * A null or empty operator name becomes the fixed placeholder "UnknowNetwork".
     */
    public static String getCarrier(Context context) {
        String carrierName;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = manager.getNetworkOperatorName();
        if (carrierName == null || carrierName.isEmpty()) carrierName = "UnknowNetwork";
        return carrierName;
    }

    /**
     * Renders an int as eight zero-padded hex digits in two groups of four. It builds right to
     * left, puts "-" before each fourth digit, then strips the leading "-". Example: 255 gives
     * "ff", padded to "000000ff", producing "0000-00ff"; -1 gives "ffff-ffff". Integer.toHexString
     * never exceeds 8 digits, so the padding length is never negative.
     */
    public static String getStringIntegerHexBlocks(int number) {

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
     * Returns "" when the package cannot be found; a null versionName is returned unchanged.
     */
    public static String getVersionName(Context context) {
        String name = "";
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName Error: " + e.getMessage());
        }
        return name;
    }
}
