/*
 * Tests the message helpers on their own. gbString splits fields off the wire text, gbNetString
 * checks and reads a server reply and URL-encodes text, and gbConfig stores and deletes the
 * settings the server sets. The last test links gbConfig to gbDeviceInfo through the Device
 * Activated key.
 */
package com.example.gjb.itelxon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    @Test
    public void gbStringSplitsTheWireFields() {
        // Extract returns the text before the separator and removes it, with the separator, from
        // the value. With no separator left, it returns the rest and leaves "".
        gbString hop = new gbString("00001:127.0.0.1");
        assertEquals("00001", hop.Extract(":"));
        assertEquals("127.0.0.1", hop.getValue());
        assertEquals("127.0.0.1", hop.Extract(":"));
        assertEquals("", hop.getValue());

        // LExtract(13) takes the first 13 characters. Extract then keeps the leading spaces up to
        // the colon, and intValue reads 6001 from the rest, ignoring the trailing nulls.
        gbString located = new gbString("RFGunMeister   127.0.0.1:6001\0\0");
        assertEquals("RFGunMeister ", located.LExtract(13));
        assertEquals("  127.0.0.1", located.Extract(":"));
        assertEquals(6001, located.intValue());
        assertEquals(0, new gbString("RFGunMeister").intValue());
        // floatValue skips the dollar sign and the commas.
        assertEquals(12345678.25, new gbString("$12,345,678.25").floatValue(), 0);
        assertEquals("short", new gbString("short").LExtract(32));

        // Copy takes a 1-based start and a length: from "00001", Copy(1, 4) gives "0000".
        assertEquals("0000", new gbString("00001").Copy(1, 4));
        assertEquals("!", new gbString("!SET").Copy(1, 1));
        assertEquals("", new gbString("").Copy(1, 1));
        // BuildArray keeps empty fields, including the one after a trailing separator.
        assertArrayEquals(new String[] {"iTelxon", "", "x", ""}, new gbString("iTelxon\n\nx\n").BuildArray("\n"));
    }

    @Test
    public void gbNetStringNeedsSuccessOneAndTheEndLine() {
        // getValue matches a whole key before the first tab and returns "" when the key is absent.
        // "Object" is only a prefix of keys, so indexOfValue gives -1.
        gbNetString ok = new gbNetString("Success\t1\t0\nObject 10\tPrompt\tten\nObject 1\tButton\t13\tEnter\nEOF_EOF_EOF");
        assertTrue(ok.Success());
        assertEquals("Button\t13\tEnter", ok.getValue("Object 1"));
        assertEquals("", ok.getValue("Object 2"));
        assertEquals(-1, ok.indexOfValue("Object"));

        gbNetString refused = new gbNetString("Success\t0\t0\nMessage\tNo such device\nEOF_EOF_EOF");
        assertFalse(refused.Success());
        // On Success 0, the Message line becomes errorMsg.
        assertEquals("No such device", refused.errorMsg);

        gbNetString cut = new gbNetString("Success\t1\t0\nMessage\tpartial");
        assertFalse(cut.Success());
        // Without the EOF_EOF_EOF line, the reply fails with a generic error even though its first
        // line says Success 1.
        assertEquals("Error communicating with RFGunMeister", cut.errorMsg);
        assertFalse(new gbNetString("").Success());
        assertFalse(new gbNetString("Failure\t1\nEOF_EOF_EOF").Success());
        // Each UTF-8 byte becomes lowercase %xx, while '.', '-', '*' and '_' stay as they are. For
        // example, é becomes %c3%a9, and the emoji's surrogate pair becomes four bytes.
        assertEquals("a%09b%0a%c3%a9%e2%82%ac%f0%9f%98%80.-*_", new gbNetString("a\tb\n\u00e9\u20ac\ud83d\ude00.-*_").myUrlEncode());
    }

    @Test
    public void gbConfigKeepsTheServersSettings() {
        gbConfig config = AppHost.config();
        assertEquals(0, config.getIntValue("RFGunMeister UDP Hop Count", 0));
        config.setIntValue("RFGunMeister UDP Hop Count", 1);
        assertEquals(1, config.getIntValue("RFGunMeister UDP Hop Count", 0));

        config.setBooleanValue("Search Using Tcp", true);
        assertTrue(config.getBooleanValue("Search Using Tcp", false));
        config.setBooleanValue("Search Using Tcp", false);
        assertFalse(config.getBooleanValue("Search Using Tcp", true));

        // A value stored as the string "1" is read as the integer 1 by getValidDevice.
        config.setValue("Device Activated", "1");
        assertTrue(new gbDeviceInfo(config.fContext).getValidDevice());
        // Once the key is deleted, getIntValue falls back to its default 0, so the device is no
        // longer valid.
        config.deleteValue("Device Activated");
        assertFalse(config.valueExists("Device Activated"));
        assertFalse(new gbDeviceInfo(config.fContext).getValidDevice());
    }
}
