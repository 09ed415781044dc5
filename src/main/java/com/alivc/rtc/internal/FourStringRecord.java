/*
 * Reads four strings from a buffer into first, second, third and fourth, in that order.
 */
package com.alivc.rtc.internal;

public class FourStringRecord extends ParcelReader {
    public String first;
    public String second;
    public String third;
    public String fourth;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        first = popString16();
        second = popString16();
        third = popString16();
        fourth = popString16();
    }
}
