/*
 * Decodes a length-prefixed UTF-8 name and then three little-endian ints: width, height and flags,
 * read in that order.
 */
package com.alivc.rtc.internal;

public class NamedTripleParcel extends ParcelReader {
    public String name;
    public int width;
    public int height;
    public int flags;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        name = popString16();
        width = popInt();
        height = popInt();
        flags = popInt();
    }
}
