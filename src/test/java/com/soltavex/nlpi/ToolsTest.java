/*
 * Checks two Tools helpers: encrypt and decrypt give back the same login name, and getBearing
 * returns the right bearing in each of the four quadrants.
 */
package com.soltavex.nlpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.soltavex.nlpi.tool.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the stored login and the map pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        String stored = Tools.encrypt("reader01");
        // The stored form must differ from the plain name, compared after trim.
        assertNotEquals("reader01", stored.trim());
        assertEquals("reader01", Tools.decrypt(stored));
        // Text that was never encrypted decrypts to an empty string instead of failing.
        assertEquals("", Tools.decrypt("not encrypted"));
    }

    @Test
    public void bearingFollowsTheQuadrantOfTheTarget() {
        Tools t = Tools.getInstance();
        // Start and end points differ by one unit on each axis, and the expected bearing steps by
        // 90 degrees per quadrant, within 0.5.
        assertEquals(45f, t.getBearing(0, 0, 1, 1), 0.5f);
        assertEquals(135f, t.getBearing(1, 0, 0, 1), 0.5f);
        assertEquals(225f, t.getBearing(1, 1, 0, 0), 0.5f);
        assertEquals(315f, t.getBearing(0, 1, 1, 0), 0.5f);
    }
}
