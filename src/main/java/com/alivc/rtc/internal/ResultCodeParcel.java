/*
 * Decodes one big-endian int as the result code; fewer than four bytes yield 0.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class ResultCodeParcel extends ParcelReader {
    public int code = 0;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data, ByteOrder.BIG_ENDIAN);
        code = popInt();
    }
}
