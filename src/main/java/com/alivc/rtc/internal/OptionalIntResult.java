/*
 * Reads one int into value, which is -1 until unmarshall runs.
 */
package com.alivc.rtc.internal;

public class OptionalIntResult extends ParcelReader {
    public int value = -1;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        value = popInt();
    }
}
