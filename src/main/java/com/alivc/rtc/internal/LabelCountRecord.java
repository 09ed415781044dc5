/*
 * Reads a label string followed by an int count.
 */
package com.alivc.rtc.internal;

public class LabelCountRecord extends ParcelReader {
    public String label;
    public int count;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        label = popString16();
        count = popInt();
    }
}
