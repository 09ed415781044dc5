/*
 * Reads a text string then an int count; count is 0 until unmarshall runs.
 */
package com.alivc.rtc.internal;

public class NameCountRecord extends ParcelReader {
    public int count = 0;
    public String text;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        text = popString16();
        count = popInt();
    }
}
