/*
 * Reads a name string followed by an int value.
 */
package com.alivc.rtc.internal;

public class NameValueRecord extends ParcelReader {
    public String name;
    public int value;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        name = popString16();
        value = popInt();
    }
}
