/*
 * Reads two strings into first and second, in that order.
 */
package com.alivc.rtc.internal;

public class TwoStringRecord extends ParcelReader {
    public String first;
    public String second;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        first = popString16();
        second = popString16();
    }
}
