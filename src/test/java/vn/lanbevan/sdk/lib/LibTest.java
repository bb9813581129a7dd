/*
 * Checks the RC4, MD5 and TOTP helpers against fixed expected outputs, and checks that RC4
 * round-trips non-ASCII text and gives different text for a wrong key.
 */
package vn.lanbevan.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibTest {
    @Test
    public void rc4MatchesKnownCipherRoundTripsAndFailsWithWrongKey() {
        assertEquals("u/MW6NlArwrT", SecurityUtils.encryptRC4("Key", "Plaintext"));
        String text = "{\"M\":\"Xin chào thế giới\",\"R\":\"12_34\"}";
        String cipher = SecurityUtils.encryptRC4("a1b2c3d4e5", text);
        assertEquals(text, SecurityUtils.decryptRC4("a1b2c3d4e5", cipher));
        // A key that differs only in its last character gives back different text.
        assertNotEquals(text, SecurityUtils.decryptRC4("a1b2c3d4e6", cipher));
    }

    @Test
    public void md5OfKnownStrings() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtils.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtils.getMD5(""));
    }

    @Test
    public void totpMatchesRfc6238VectorsAndTokenRfc2202() {
        String key = "12345678901234567890";
        // Times are given in seconds.
        assertEquals("287082", TOTPUtils.getCode(key, 59));
        assertEquals("081804", TOTPUtils.getCode(key, 1111111109));
        // 20000000000 is beyond int range, so getCode has to take the time as a long.
        assertEquals("353130", TOTPUtils.getCode(key, 20000000000L));
        // The token is 40 hex digits, the length of an HMAC-SHA1 digest.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", TOTPUtils.getToken("Jefe", "what do ya want for nothing?"));
    }
}
