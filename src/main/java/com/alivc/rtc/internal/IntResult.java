/*
 * Reads a single int from a buffer.
 */
package com.alivc.rtc.internal;

public class IntResult extends ParcelReader {
    public int value;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        value = popInt();
    }
}
