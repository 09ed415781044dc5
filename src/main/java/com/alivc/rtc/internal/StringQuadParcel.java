/*
 * Decodes a length-prefixed UTF-8 title followed by four little-endian ints, read in the order
 * left, top, right, bottom.
 */
package com.alivc.rtc.internal;

public class StringQuadParcel extends ParcelReader {
    public String title;
    public int left;
    public int top;
    public int right;
    public int bottom;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        title = popString16();
        left = popInt();
        top = popInt();
        right = popInt();
        bottom = popInt();
    }
}
