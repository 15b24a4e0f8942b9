/*
 * Builds server answers byte by byte in out and checks that each of AdDisplayer's four parsers
 * decodes them into AdInfo or NativeAdInfo fields. The helpers write texts as a tag, a two-byte
 * little-endian length and the bytes, numbers as four bytes low first, and lists as a tag, a count
 * and length-prefixed items. Each test writes in exactly the order that the parser reads, so
 * moving or dropping one helper call shifts every field after it. The last test feeds one- and
 * three-byte answers and checks each parser's error message.
 */
package com.brinorel.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Decoding the ad server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * The server time text at the head of every answer; every parsed ad must carry it back as
     * serverTime.
     */
    private static final String TIME = "2026-12-16 10:00:00";

    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty
     * stream.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void bytes(int... values) {
        for (int v : values) {
            // write(int) keeps only the low eight bits, so bytes(300) writes 44, and the shifted
            // parts in number are cut cleanly to one byte each.
            out.write(v);
        }
    }

    private void text(String s) {
        // Writes s.length() bytes of the default encoding; the texts here are ASCII, where chars
        // and bytes match one to one.
        out.write(s.getBytes(), 0, s.length());
    }

    private void number(int v) {
        // Four bytes, low byte first: 258 is written as 2, 1, 0, 0.
        bytes(v, v >> 8, v >> 16, v >> 24);
    }

    /** A tag, a 2-byte length and the text. */
    private void field(char tag, String s) {
        // The low length byte is s.length() and the high byte is fixed at 0, so these helpers only
        // fit texts shorter than 256 chars.
        bytes(tag, s.length(), 0);
        text(s);
    }

    /** A tag, a count of the given size and each text with a 2-byte length. */
    private void list(char tag, boolean shortCount, String... items) {
        // The count is one byte, or two bytes when shortCount adds a zero high byte, which is the
        // form that listAd writes for parseAdInfoList.
        bytes(tag, items.length);
        if (shortCount) {
            bytes(0);
        }
        for (String s : items) {
            // Each item carries its own two-byte length, low byte first.
            bytes(s.length(), 0);
            text(s);
        }
    }

    /**
     * The answer head: the server time, a 'C' tag with a second time text, then 'K', 1 and the log
     * byte; 0 makes logEnabled false and 1 leaves it true.
     */
    private void header(int log) {
        text(TIME);
        bytes('C');
        text("2026-12-16 09:00:00");
        bytes('K', 1, log);
    }

    private void mapAd(int id) {
        // One ad of the map answer: its id comes first and becomes the map key, then the show and
        // graphic texts, format 2, the 'F' path, beacon types 4 and 5 with their lists, the text
        // items, the report URLs, and an extra text of four chars.
        number(id);
        field('A', "show" + id);
        field('G', "img" + id);
        bytes(2);
        field('F', "/f" + id);
        bytes(0, 4);
        list('L', false, "cb" + id);
        bytes(5);
        list('S', false, "sb" + id);
        list('P', false, "text" + id);
        bytes(0, 0);
        field('R', "rep" + id);
        bytes(4, 0);
        text("x" + id + "z");
        // The last byte repeats the id and is read back as endFlag; ids 11 and 12 stay below 128,
        // so the signed byte keeps its value.
        bytes(0, id);
    }

    @Test
    public void parseAdMapKeysEachAdById() {
        header(1);
        // Field type 3, read back as fieldType.
        bytes(3);
        // Each charge URL joins a host text, the 'P' path and the ad's 'F' path: the 'S' text
        // followed by /p and /f11 gives showChargeUrl, and the 'C' text gives clickChargeUrl the
        // same way.
        field('S', "http://s");
        field('C', "http://c");
        field('P', "/p");
        // The 'T' text is split at '|': the part before it becomes every ad's protocol, and the
        // part after becomes each ad's linkUrl.
        field('T', "proto://|http://link");
        // The ad count: two ads follow.
        bytes(2);
        mapAd(11);
        mapAd(12);

        // The keys are the ids boxed as Integer, so map.get(11) finds the first ad.
        HashMap map = AdDisplayer.parseAdMap(out.toByteArray());

        assertEquals(2, map.size());
        NativeAdInfo ad = (NativeAdInfo) map.get(11);
        assertEquals(TIME, ad.serverTime);
        assertTrue(ad.logEnabled);
        assertEquals(3, ad.fieldType);
        assertEquals("proto://", ad.protocol);
        assertEquals("http://link", ad.linkUrl);
        assertEquals("show11", ad.showUrl);
        assertEquals("img11", ad.graphicUrl);
        assertEquals(2, ad.adFormat);
        assertEquals("http://s/p/f11", ad.showChargeUrl);
        assertEquals("http://c/p/f11", ad.clickChargeUrl);
        assertEquals(4, ad.clickBeaconType);
        assertEquals(Arrays.asList("cb11"), ad.clickBeaconUrls);
        assertEquals(5, ad.showBeaconType);
        assertEquals(Arrays.asList("sb11"), ad.showBeaconUrls);
        assertEquals(Arrays.asList("text11"), ad.textItems);
        assertEquals(Arrays.asList("rep11"), ad.reportUrls);
        assertEquals("x11z", ad.extraData);
        assertEquals(11, ad.endFlag);
        ad = (NativeAdInfo) map.get(12);
        assertEquals("show12", ad.showUrl);
        assertEquals(Arrays.asList("sb12"), ad.showBeaconUrls);
        assertEquals(12, ad.endFlag);
    }

    @Test
    public void parseAdInfoReadsOneAd() {
        header(0);
        // Unlike the map answer, a single ad follows with no count, and the 'P' path is kept as
        // baseUrl and appended to the 'F' and 'E' texts.
        bytes(3);
        field('T', "proto://");
        number(42);
        field('A', "show");
        field('F', "http://c");
        field('E', "http://s");
        field('P', "/p");
        // Format 2, then click beacon type 4.
        bytes(2, 4);
        list('L', false, "cb1", "cb2");
        bytes(5);
        list('S', false, "sb");
        list('P', false, "text");
        // These two bytes are read as depth 6 and height 7.
        bytes(6, 7);
        field('R', "rep");
        // A two-byte length of 2 for the extra text xz, then an untagged trailing text read as
        // updateDate.
        bytes(2, 0);
        text("xz");
        text("2026-12-01 00:00:00");

        AdInfo ad = AdDisplayer.parseAdInfo(out.toByteArray());

        // header(0) wrote a log byte of 0.
        assertFalse(ad.logEnabled);
        assertEquals(3, ad.fieldType);
        assertEquals("proto://", ad.protocol);
        assertEquals(42, ad.adId);
        assertEquals("show", ad.showUrl);
        assertEquals("/p", ad.baseUrl);
        assertEquals("http://c/p", ad.clickChargeUrl);
        assertEquals("http://s/p", ad.showChargeUrl);
        assertEquals(2, ad.adFormat);
        assertEquals(Arrays.asList("cb1", "cb2"), ad.clickBeaconUrls);
        assertEquals(5, ad.showBeaconType);
        assertEquals(Arrays.asList("sb"), ad.showBeaconUrls);
        assertEquals(Arrays.asList("text"), ad.textItems);
        assertEquals(6, ad.depth);
        assertEquals(7, ad.height);
        assertEquals(Arrays.asList("rep"), ad.reportUrls);
        assertEquals("xz", ad.extraData);
        assertEquals("2026-12-01 00:00:00", ad.updateDate);
        assertEquals(TIME, ad.serverTime);
    }

    /**
     * One ad of the list answer: here the show text comes before the id, a state byte of 1 follows
     * the id, lists carry two-byte counts, and 'D' and 'T' tags come before the update and start
     * times, with the end time and a weight of 100 + id after them.
     */
    private void listAd(int id) {
        field('A', "show" + id);
        number(id);
        bytes(1);
        field('F', "/f" + id);
        bytes(2, 4);
        list('L', true, "cb" + id);
        bytes(5);
        list('S', true, "sb" + id);
        bytes('D');
        text("2026-12-01 00:00:00");
        bytes('T');
        text("2026-12-02 00:00:00");
        text("2026-12-03 00:00:00");
        number(100 + id);
        // A two-byte length of 2 for the extra text x1 or x2.
        bytes(2, 0);
        text("x" + id);
    }

    @Test
    public void parseAdInfoListReadsEachAd() {
        // The list answer has no 'K' part: after the two time texts come the three host and path
        // fields, an 'M' byte, the protocol field and the count.
        text(TIME);
        bytes('C');
        text("2026-12-16 09:00:00");
        field('S', "http://s");
        field('C', "http://c");
        field('P', "/p");
        bytes('M');
        field('T', "proto://");
        bytes(2);
        listAd(1);
        listAd(2);

        ArrayList list = AdDisplayer.parseAdInfoList(out.toByteArray());

        assertEquals(2, list.size());
        AdInfo ad = (AdInfo) list.get(0);
        assertEquals("proto://", ad.protocol);
        assertEquals("show1", ad.showUrl);
        assertEquals(1, ad.adId);
        assertEquals(1, ad.state);
        assertEquals("http://c/p/f1", ad.clickChargeUrl);
        assertEquals("http://s/p/f1", ad.showChargeUrl);
        assertEquals(2, ad.adFormat);
        assertEquals(4, ad.clickBeaconType);
        assertEquals(Arrays.asList("cb1"), ad.clickBeaconUrls);
        assertEquals(Arrays.asList("sb1"), ad.showBeaconUrls);
        assertEquals("2026-12-01 00:00:00", ad.updateDate);
        assertEquals("2026-12-02 00:00:00", ad.startDate);
        assertEquals("2026-12-03 00:00:00", ad.endDate);
        // The weight is 100 + id, so 101 for the first ad and 102 for the second.
        assertEquals(101, ad.weight);
        assertEquals("x1", ad.extraData);
        assertEquals(TIME, ad.serverTime);
        ad = (AdInfo) list.get(1);
        assertEquals(2, ad.adId);
        assertEquals(102, ad.weight);
        assertEquals("x2", ad.extraData);
    }

    @Test
    public void parseNativeAdReadsOneAd() {
        // The same layout as in parseAdInfoReadsOneAd up to the report URLs, except that the 'A'
        // text is read as linkUrl, and the answer ends with an 'I' icon field instead of the extra
        // text and time.
        header(1);
        bytes(3);
        field('T', "proto://");
        number(42);
        field('A', "http://link");
        field('F', "http://c");
        field('E', "http://s");
        field('P', "/p");
        bytes(2, 4);
        list('L', false, "cb");
        bytes(5);
        list('S', false, "sb");
        list('P', false, "text");
        bytes(0, 0);
        field('R', "rep");
        field('I', "http://icon");

        NativeAdInfo ad = AdDisplayer.parseNativeAd(out.toByteArray());

        assertEquals("proto://", ad.protocol);
        assertEquals(42, ad.adId);
        assertEquals("http://link", ad.linkUrl);
        assertEquals("http://c/p", ad.clickChargeUrl);
        assertEquals("http://s/p", ad.showChargeUrl);
        assertEquals(4, ad.clickBeaconType);
        assertEquals(Arrays.asList("cb"), ad.clickBeaconUrls);
        assertEquals(5, ad.showBeaconType);
        assertEquals(Arrays.asList("sb"), ad.showBeaconUrls);
        assertEquals(Arrays.asList("text"), ad.textItems);
        assertEquals(Arrays.asList("rep"), ad.reportUrls);
        assertEquals("http://icon", ad.iconUrl);
    }

    private static String[] messages(byte[] answer) {
        // Runs one answer through all four parsers in a fixed order: map, single ad, list, native.
        // The error ad is expected under map key 0 and at list index 0.
        return new String[] {
                ((AdInfo) AdDisplayer.parseAdMap(answer).get(0)).errorCode.message,
                AdDisplayer.parseAdInfo(answer).errorCode.message,
                ((AdInfo) AdDisplayer.parseAdInfoList(answer).get(0)).errorCode.message,
                AdDisplayer.parseNativeAd(answer).errorCode.message };
    }

    @Test
    public void shortAnswersAreErrors() {
        // Each parser has its own message texts, so every position in the expected list pins one
        // parser's wording; a lone -32 means the server is busy to all four.
        assertEquals(Arrays.asList("ERROR_SERVER_BUSY", "ERROR_SERVER_BUSY",
                "ERROR_SERVER_BUSY", "ERROR_SERVERBUSY"),
                Arrays.asList(messages(new byte[] { -32 })));
        // A lone 5 is not recognised: the map and single-ad parsers answer ERROR_UNKNOWN, and the
        // list and native parsers answer OTHER_ERROR.
        assertEquals(Arrays.asList("ERROR_UNKNOWN", "ERROR_UNKNOWN",
                "OTHER_ERROR", "OTHER_ERROR"),
                Arrays.asList(messages(new byte[] { 5 })));
        // -26 followed by two more bytes: the map parser still answers ERROR_UNKNOWN, while the
        // other three report a data error.
        assertEquals(Arrays.asList("ERROR_UNKNOWN", "ERROR_RECIEVED_DATA",
                "ERROR_RECIEVED_DATA", "ERR_INCOMM"),
                Arrays.asList(messages(new byte[] { -26, 1, 2 })));
        // The code keeps the answer's first byte as a signed byte, -26.
        assertEquals(-26, AdDisplayer.parseAdInfo(new byte[] { -26, 1, 2 }).errorCode.code);
    }
}
