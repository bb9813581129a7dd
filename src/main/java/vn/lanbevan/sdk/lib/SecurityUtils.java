/*
 * Hashes text to a lowercase hex MD5 string and encrypts or decrypts text with RC4. Both RC4
 * methods share the private rc4 routine, which XORs the data with a keystream made from the key
 * alone, so running it twice with the same key gives back the input.
 */
package vn.lanbevan.sdk.lib;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** MD5 and RC4 of the SDK. RC4 works on UTF-8 text; the cipher text travels as Base64 (no line breaks). */
public class SecurityUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two hex digits, for example 0x0A becomes
                // "0a", so the result is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String encryptRC4(String key, String text) {
        return Base64.encodeToString(rc4(key.getBytes(UTF8), text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decryptRC4(String key, String text) {
        // Base64.DEFAULT also accepts input with line breaks. Invalid Base64 throws
        // IllegalArgumentException, and decrypted bytes that are not valid UTF-8 come back as
        // replacement characters.
        return new String(rc4(key.getBytes(UTF8), Base64.decode(text, Base64.DEFAULT)), UTF8);
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        // Key scheduling starts from the identity permutation 0..255.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The key bytes are read unsigned and repeat through i % key.length, so an empty key
            // throws ArithmeticException. The & 0xff keeps j within 0..255.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        // The output has the input's length: each byte is XORed with one keystream byte.
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
