/*
 * Round-trips through Cipher with string keys, for stored values and for time-keyed values sent in
 * URLs.
 */
package com.lanbelix.app.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void storedNumberDecryptsWithItsKeyOnly() throws Exception {
        String stored = Cipher.encryptString("device-key", "5511987654321");
        assertNotEquals("5511987654321", stored);
        assertEquals("5511987654321", Cipher.decryptString("device-key", stored));
        // A different key returns something other than the number rather than throwing.
        assertNotEquals("5511987654321", Cipher.decryptString("other-key", stored));
    }

    @Test
    public void timeKeyedUrlValueDecryptsAndBadPrefixGivesNull() throws Exception {
        String sent = Cipher.encryptStringByTimeToUrl("agent", "5511987654321");
        // The time-keyed form starts with 'd', and decryptString with the same key reads it.
        assertEquals('d', sent.charAt(0));
        assertEquals("5511987654321", Cipher.decryptString("agent", sent));
        // Replacing the leading 'd' with 'x' makes decryptString return null, so that first
        // character decides how the rest is read.
        assertNull(Cipher.decryptString("agent", "x" + sent.substring(1)));
    }
}
