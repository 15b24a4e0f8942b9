/*
 * Checks the byte layout of the request packets that AdDisplayer builds: a two-byte little-endian
 * length first, then tagged fields, then the tails that the two variant builders append. The tests
 * write static config, so resetConfig puts extra, appKey and appId back to their empty values
 * after each test, and no later packet carries them.
 */
package com.brinorel.adwoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad request packets. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    /**
     * A fixed two-byte device id passed to every build, so packets built with the same arguments
     * compare equal byte for byte.
     */
    private static final byte[] UDID = { 1, 2 };

    @After
    public void resetConfig() {
        AdConfig.extra = null;
        AdConfig.appKey = new byte[0];
        InterstitialLayout.appId = new byte[0];
    }

    private static void assertLengthPrefix(byte[] p) {
        // The first two bytes give the body length, low byte first: a 53-byte packet must start
        // with 51, 0. Masking with 0xff keeps a byte above 127 from turning negative before the
        // shift.
        assertEquals(p.length - 2, (p[0] & 0xff) | (p[1] & 0xff) << 8);
    }

    private static byte[] tail(byte[] p, int n) {
        // The last n bytes of p; the appended tails are checked from the end, so the test need not
        // know the body length.
        return Arrays.copyOfRange(p, p.length - n, p.length);
    }

    private static boolean contains(byte[] p, byte[] part) {
        // Slides a window the size of part along p; the bound i + part.length <= p.length keeps
        // copyOfRange inside the array, and an empty part matches at 0.
        for (int i = 0; i + part.length <= p.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(p, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void buildPacketWritesBodyAfterItsLength() {
        // Baseline packet: every optional text is null and every map is empty.
        byte[] empty = AdDisplayer.buildPacket((byte) 1, (byte) 2, (byte) 3,
                (byte) 4, (byte) 5, false, UDID, null, null, null, (byte) 0,
                null, (short) 0, (short) 0, (short) 0, (short) 0, null, 0,
                null, null, null, null, (byte) 0, (byte) 0, false, 0, 0, null,
                new HashMap(), new HashMap(), new HashMap(), 0, new ArrayList());
        HashMap apps = new HashMap();
        // A single entry that maps key 7 to value 9.
        apps.put(7, 9);
        byte[] filled = AdDisplayer.buildPacket((byte) 1, (byte) 2, (byte) 3,
                (byte) 4, (byte) 5, false, UDID, "ab", null, null, (byte) 0,
                null, (short) 0, (short) 0, (short) 0, (short) 0, null, 0,
                null, null, null, null, (byte) 0, (byte) 0, false, 0, 0, null,
                apps, new HashMap(), new HashMap(), 0, new ArrayList());

        // The same as empty but with the empty string in place of a null text; the first assertion
        // expects identical bytes, so a blank text is written as if absent.
        byte[] blankVendor = AdDisplayer.buildPacket((byte) 1, (byte) 2,
                (byte) 3, (byte) 4, (byte) 5, false, UDID, null, null, null,
                (byte) 0, null, (short) 0, (short) 0, (short) 0, (short) 0,
                "", 0, null, null, null, null, (byte) 0, (byte) 0, false, 0,
                0, null, new HashMap(), new HashMap(), new HashMap(), 0,
                new ArrayList());

        assertArrayEquals(blankVendor, empty);
        assertLengthPrefix(empty);
        assertLengthPrefix(filled);
        // In both packets the 'E' tag sits at index 13, followed by one length byte: 0 for null,
        // or 2 and then 'a', 'b' for "ab".
        assertEquals('E', empty[13]);
        assertEquals(0, empty[14]);
        assertArrayEquals(new byte[] { 'E', 2, 'a', 'b' },
                Arrays.copyOfRange(filled, 13, 17));
        // The entry shows as the 'D' tag, a count of 1, 0, then key and value as four-byte
        // little-endian ints: 7, 0, 0, 0 and 9, 0, 0, 0.
        assertTrue(contains(filled, new byte[] { 'D', 1, 0, 7, 0, 0, 0, 9, 0, 0, 0 }));
        // The tag and count are present in both packets, so the filled one grows only by the 2
        // text bytes and the 8 entry bytes: empty.length + 10.
        assertEquals(empty.length + 2 + 8, filled.length);
    }

    @Test
    public void buildPacketWithSuffixAddsTheAppIdentity() {
        // appId, appKey and the last int argument feed the suffix: 'F' and appId, 'X' and appKey,
        // then 'H' and 0x01020304 written low byte first as 4, 3, 2, 1.
        InterstitialLayout.appId = new byte[] { 9, 8 };
        AdConfig.appKey = new byte[] { 5 };
        byte[] p = AdDisplayer.buildPacketWithSuffix((byte) 1, (byte) 2,
                (byte) 3, (byte) 4, (byte) 5, true, UDID, null, "mac", null,
                (byte) 0, null, (short) 0, (short) 0, (short) 0, (short) 0,
                null, 0, null, null, null, null, (byte) 0, (byte) 0, false, 0,
                0, null, new HashMap(), new HashMap(), new HashMap(),
                0x01020304, new ArrayList());

        assertLengthPrefix(p);
        assertArrayEquals(new byte[] { 'F', 9, 8, 'X', 5, 'H', 4, 3, 2, 1 },
                tail(p, 10));
    }

    private static byte[] extraPacket() {
        // One shared builder call, so the two packets differ only in AdConfig.extra.
        return AdDisplayer.buildPacketWithExtra((byte) 1, (byte) 2,
                (byte) 3, (byte) 4, (byte) 5, false, UDID, null, null, null,
                (byte) 0, null, (short) 0, (short) 0, (short) 0, (short) 0,
                null, 0, null, null, null, null, (byte) 0, (byte) 0, false, 0,
                0, null, new HashMap(), new HashMap(), new HashMap(), 0,
                new ArrayList());
    }

    @Test
    public void buildPacketWithExtraAddsTheExtraText() {
        byte[] none = extraPacket();
        // é is one char but two UTF-8 bytes, 0xc3 and 0xa9, so the expected length 2, 0 shows that
        // the length counts encoded bytes and not chars.
        AdConfig.extra = "\u00e9";
        byte[] set = extraPacket();

        assertLengthPrefix(none);
        assertLengthPrefix(set);
        // With extra null the packet still ends in a two-byte length of zero, so this tail is
        // always there.
        assertArrayEquals(new byte[] { 0, 0 }, tail(none, 2));
        assertArrayEquals(new byte[] { 2, 0, (byte) 0xc3, (byte) 0xa9 },
                tail(set, 4));
    }
}
