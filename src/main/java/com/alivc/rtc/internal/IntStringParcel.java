/*
 * Decodes one little-endian int code followed by a length-prefixed UTF-8 text string.
 */
package com.alivc.rtc.internal;

public class IntStringParcel extends ParcelReader {
    public int code;
    public String text;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        code = popInt();
        text = popString16();
    }
}
