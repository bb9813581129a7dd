/*
 * Hashes the UTF-8 bytes of the text and writes the digest as 40 hex characters. On any failure it
 * returns the text itself, or null for null text.
 */
package vn.lanbevan.mobo.util;

import java.security.MessageDigest;

/** One-way hash of device identifiers (SHA-1, lower-case hex). */
public class HashUtils {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff maps the signed byte to 0..255, so -1 prints ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
