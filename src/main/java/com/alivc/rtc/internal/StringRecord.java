/*
 * Reads a single string into text.
 */
package com.alivc.rtc.internal;

public class StringRecord extends ParcelReader {
    public String text;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        text = popString16();
    }
}
