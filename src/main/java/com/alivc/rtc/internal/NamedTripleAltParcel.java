/*
 * Decodes a length-prefixed UTF-8 name followed by three little-endian ints, assigned in order to
 * width, height and flags.
 */
package com.alivc.rtc.internal;

public class NamedTripleAltParcel extends ParcelReader {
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
