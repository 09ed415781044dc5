/*
 * Decodes two little-endian ints, code then count, followed by a length-prefixed UTF-8 text
 * string.
 */
package com.alivc.rtc.internal;

public class IntPairStringParcel extends ParcelReader {
    public int code;
    public int count;
    public String text;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        code = popInt();
        count = popInt();
        text = popString16();
    }
}
