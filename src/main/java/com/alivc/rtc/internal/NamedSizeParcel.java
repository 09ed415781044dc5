/*
 * Decodes a length-prefixed UTF-8 name, then three little-endian ints read as width, height and
 * flags, in that order.
 */
package com.alivc.rtc.internal;

public class NamedSizeParcel extends ParcelReader {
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
