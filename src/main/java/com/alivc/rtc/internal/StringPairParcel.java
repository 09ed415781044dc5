/*
 * Decodes a length-prefixed UTF-8 name, then two little-endian ints, width followed by height.
 */
package com.alivc.rtc.internal;

public class StringPairParcel extends ParcelReader {
    public String name;
    public int width;
    public int height;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        name = popString16();
        width = popInt();
        height = popInt();
    }
}
