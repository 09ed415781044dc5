/*
 * Reads a single int from a big-endian buffer into value.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class BigEndianIntResult extends ParcelReader {
    public int value = 0;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        value = popInt();
    }
}
