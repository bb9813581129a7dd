package vn.lanbevan.sdk.lib;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Time-based one-time codes (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) and HMAC-SHA1 signatures; the key is UTF-8 text. */
public class TOTPUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String getCode(String key, long unixSeconds) {
        long step = unixSeconds / 30;
        byte[] msg = new byte[8];
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) step;
            step >>>= 8;
        }
        byte[] h = hmac(key, msg);
        int o = h[h.length - 1] & 0xf;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%06d", bin % 1000000);
    }

    public static String getToken(String key, String data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hmac(key, data.getBytes(UTF8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hmac(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            byte[] k = key.getBytes(UTF8);
            // an empty HMAC key is the same as one zero byte (keys are zero-padded); SecretKeySpec refuses empty ones
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
