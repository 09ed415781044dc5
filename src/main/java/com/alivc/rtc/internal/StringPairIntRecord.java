/*
 * Reads two popString32 strings and then two ints from a big-endian buffer.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class StringPairIntRecord extends ParcelReader {
    public String address;
    public String url;
    public int port;
    public int retries;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        // address is read before url, and port before retries.
        address = popString32();
        url = popString32();
        port = popInt();
        retries = popInt();
    }
}
