/*
 * Reads three strings into first, second and third, in that order.
 */
package com.alivc.rtc.internal;

public class ThreeStringRecord extends ParcelReader {
    public String first;
    public String second;
    public String third;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        first = popString16();
        second = popString16();
        third = popString16();
    }
}
