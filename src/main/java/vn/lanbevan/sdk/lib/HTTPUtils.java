/*
 * Runs each HTTP request on a new thread and reports the reply text through ResultListener.
 * onSuccess gets the text for a 2xx status; onFail gets the status and error body, or the
 * exception text. The short overload sends no extra header and no body. Callbacks arrive on that
 * worker thread, so a listener that touches views has to post to the main thread itself.
 */
package vn.lanbevan.sdk.lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP requests off the main thread; the answer comes back on the worker thread. */
public class HTTPUtils {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30000;

    public static void sendHttpRequest(String url, String method, ResultListener<String> listener) {
        sendHttpRequest(null, null, url, null, method, listener);
    }

    /** Sends body (already form-encoded) for POST; the reply text goes to onSuccess, an error or non-2xx status to onFail. */
    public static void sendHttpRequest(final String headerName, final String headerValue, final String url,
                                       final String body, final String method, final ResultListener<String> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    if (headerName != null && headerValue != null) {
                        conn.setRequestProperty(headerName, headerValue);
                    }
                    if ("POST".equalsIgnoreCase(method)) {
                        // A null body is sent as an empty POST, and the length given to
                        // setFixedLengthStreamingMode is the count of UTF-8 bytes, not the string
                        // length.
                        byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    }
                    int status = conn.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    // A non-2xx reply carries its body on the error stream, and read() turns a
                    // null stream into an empty string. Example: status 404 with body "x" gives
                    // onFail("HTTP 404: x").
                    String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                    if (!ok) {
                        if (listener != null) listener.onFail("HTTP " + status + (text.length() > 0 ? ": " + text : ""));
                        return;
                    }
                    result = text;
                } catch (Exception e) {
                    if (listener != null) listener.onFail(String.valueOf(e));
                    return;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // Runs after finally, so the connection is already released when the listener sees
                // the result.
                if (listener != null) listener.onSuccess(result);
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            // read returns -1 at the end of the stream. The bytes are collected whole and decoded
            // once, so a multi-byte UTF-8 character split across buffers stays intact.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
