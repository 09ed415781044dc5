/*
 * Checks ParcelReader and two subclasses on byte arrays built with ByteBuffer: TitledPairParcel as
 * a little-endian 16-bit-length string followed by two ints, BigEndianStatsParcel as big-endian
 * fields, and failure reporting through hasFailed.
 */
package com.alivc.rtc.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ParcelReaderTest {
    /**
     * Layout is a 2-byte length, the UTF-8 bytes, then two ints, all little-endian; "user-1" gives
     * 2 + 6 + 8 = 16 bytes.
     */
    private static byte[] titled(String title, int first, int second) {
        byte[] text = title.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(2 + text.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) text.length).put(text).putInt(first).putInt(second);
        return buffer.array();
    }

    @Test
    public void littleEndianRecordReadsItsFieldsInOrder() {
        TitledPairParcel parcel = new TitledPairParcel();
        parcel.unmarshall(titled("user-1", 1, 250));
        assertEquals("user-1", parcel.title);
        assertEquals(1, parcel.first);
        assertEquals(250, parcel.second);
        assertFalse(parcel.hasFailed());
    }

    @Test
    public void shortDataSetsHasFailed() {
        // A string length of 10 with only 3 bytes behind it.
        byte[] data = {10, 0, 'a', 'b', 'c'};
        TitledPairParcel parcel = new TitledPairParcel();
        parcel.unmarshall(data);
        assertTrue(parcel.hasFailed());
        // On failure the title stays empty rather than partly read.
        assertEquals("", parcel.title);
    }

    @Test
    public void zeroOrNegativeLengthReadsAsEmpty() {
        ParcelReader reader = new ParcelReader();
        // Length 0, then length 0x8000 (negative as int16), then an int.
        reader.unmarshall(new byte[]{0, 0, 0, (byte) 0x80, 7, 0, 0, 0});
        assertEquals("", reader.popString16());
        assertEquals("", reader.popString16());
        // Neither string consumes bytes beyond its length field, so the int starts at offset 4 and
        // reads 7.
        assertEquals(7, reader.popInt());
        assertFalse(reader.hasFailed());
    }

    @Test
    public void bigEndianRecordReadsBigEndian() {
        // 13 ints, one long and two ints come to 52 + 8 + 8 = 68 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(13 * 4 + 8 + 8).order(ByteOrder.BIG_ENDIAN);
        for (int i = 1; i <= 13; i++) {
            buffer.putInt(i);
        }
        buffer.putLong(123456789012L).putInt(14).putInt(15);
        BigEndianStatsParcel parcel = new BigEndianStatsParcel();
        parcel.unmarshall(buffer.array());
        // width is the third int and reserved the thirteenth. The long follows, then checksum as
        // the last int, 15.
        assertEquals(3, parcel.width);
        assertEquals(13, parcel.reserved);
        assertEquals(123456789012L, parcel.timestamp);
        assertEquals(15, parcel.checksum);
        assertFalse(parcel.hasFailed());
    }
}
