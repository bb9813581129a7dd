/*
 * Writes messages to Logcat and, separately, uploads them to a remote log endpoint, with two
 * static switches deciding which happens. Both switches start off; init either asks the server for
 * this device's settings or reads a string resource, and until then every call is dropped. The
 * five level methods share the same gate: the local flag chooses Logcat output, and the upload
 * flag sends the tag and message over HTTP, each on its own.
 */
package vn.lanbevan.mobo.util;

import android.util.Log;

import java.net.URLEncoder;

import vn.lanbevan.mobo.model.ModelLog;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class RemoteLogger {

    /**
     * Static, so shared by the whole process; it is written from the HTTP callback and read by
     * every log call.
     */
    private static boolean mEnableLog = false;
    /**
     * Only the server response sets this to true; the resource branch of init never touches it.
     */
    private static boolean mUpload = false;
    private static final String TAG = "Logger";

    /**
     * Upload does not depend on mEnableLog, so a message can be uploaded without appearing in
     * Logcat.
     */
    public static void d(final String tag, String message) {
        if (mEnableLog) {
            Log.d(tag, message);
        }
        if (mUpload) {
            sendLog(tag, message);
        }
    }

    public static void e(final String tag, String message) {
        if (mEnableLog) {
            Log.e(tag, message);
        }
        if (mUpload) {
            sendLog(tag, message);
        }
    }

    public static void i(final String tag, String message) {
        if (mEnableLog) {
            Log.i(tag, message);
        }
        if (mUpload) {
            sendLog(tag, message);
        }
    }

    public static void v(final String tag, String message) {
        if (mEnableLog) {
            Log.v(tag, message);
        }
        if (mUpload) {
            sendLog(tag, message);
        }
    }

    public static void w(final String tag, String message) {
        if (mEnableLog) {
            Log.w(tag, message);
        }
        if (mUpload) {
            sendLog(tag, message);
        }
    }

    /**
     * With a non-empty device id the flags are decided later by the server; with null or an empty
     * string, the local flag comes from resource log_on_off and upload stays as it was.
     */
    public static void init(String deviceId) {
        if (deviceId != null && !"".equals(deviceId)) {
            fetchLogStatus(deviceId);
        }
        else {
            // Finds the resource by name in the activity's package, so MoboSDK must already hold
            // an activity; if no such resource exists, getIdentifier returns 0 and getString
            // throws.
            String mReturn = MoboSDK
                    .getInstance()
                    .getActivity()
                    .getString(
                            MoboSDK.getInstance()
                                    .getActivity()
                                    .getResources()
                                    .getIdentifier(
                                            "log_on_off",
                                            "string",
                                            MoboSDK.getInstance()
                                                    .getActivity()
                                                    .getPackageName()));
            // Only the exact string "1" enables logging; any other value disables it.
            if ("1".equals(mReturn)) {
                mEnableLog = true;
            }
            else {
                mEnableLog = false;
            }
        }
    }

    /**
     * Sends the device id as a query parameter; the answer comes later through the listener, so
     * the flags change after init has returned.
     */
    private static void fetchLogStatus(String deviceId) {
        try {
            HTTPUtils.sendHttpRequest(
                    "http://log.sdk.example:6868/sdk-web-api/api/log/device?device_id="
                            + deviceId,
                    "POST",
                    new ResultListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, "Success result = " + result);
                            Message returnMessage = Message.fromJson(result,
                                    Message.class);
                            if (returnMessage != null) {
                                ModelLog logStatus = returnMessage
                                        .getDataObject(ModelLog.class);
                                // A status of 1 enables Logcat and an upload of 1 enables upload;
                                // other values leave that flag unchanged, while a missing status
                                // clears both.
                                if (logStatus != null
                                        && logStatus.getStatus() != null) {
                                    if (logStatus.getStatus().intValue() == 1) {
                                        Log.d(TAG,
                                                "log status = "
                                                        + logStatus.getStatus());
                                        mEnableLog = true;
                                    }

                                    if (logStatus.getUpload() != null
                                            && logStatus.getUpload().intValue() == 1) {
                                        Log.d(TAG,
                                                "log status = "
                                                        + logStatus.getStatus());
                                        mUpload = true;
                                    }
                                } else {
                                    mEnableLog = false;
                                    mUpload = false;
                                }
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // A failed request turns off local logging but leaves upload as it
                            // was.
                            mEnableLog = false;
                        }
                    });
        } catch (Exception e) {
            // Goes through d, so if upload is already on, this error is uploaded as well.
            d(TAG, "Send log error: " + e.getMessage());
        }
    }

    /**
     * Tag and message are URL-encoded as UTF-8 and joined into the query string, e.g. tag "A b"
     * becomes "A+b"; a null tag or message makes encode throw, and the catch below swallows it.
     */
    private static void sendLog(final String tag, String message) {
        try {
            HTTPUtils.sendHttpRequest(
                    "http://log.sdk.example:6868/sdk-web-api/api/log/data/?android=tag:"
                            + URLEncoder.encode(tag, "UTF-8") + "Message:"
                            + URLEncoder.encode(message, "UTF-8"),
                    "POST", new ResultListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, "Success result = " + result);
                        }

                        @Override
                        public void onFail(String error) {
                            // Results go to Log directly rather than through the level methods, so
                            // a failed upload never starts another upload.
                            Log.e(TAG, "Error: " + error);
                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "Send log error: " + e.getMessage());
        }

    }
}
