/*
 * Reads two consecutive ints into first and second.
 */
package com.alivc.rtc.internal;

public class IntPairRecord extends ParcelReader {
    public int first;
    public int second;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        first = popInt();
        second = popInt();
    }
}
