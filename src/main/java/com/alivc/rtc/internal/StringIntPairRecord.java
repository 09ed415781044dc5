/*
 * Reads a name string followed by two ints, major then minor.
 */
package com.alivc.rtc.internal;

public class StringIntPairRecord extends ParcelReader {
    public String name;
    public int major;
    public int minor;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        name = popString16();
        major = popInt();
        minor = popInt();
    }
}
