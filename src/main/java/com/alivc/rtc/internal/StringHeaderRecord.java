/*
 * Reads a code int, title and description strings, and a flags int, in that order.
 */
package com.alivc.rtc.internal;

public class StringHeaderRecord extends ParcelReader {
    public int code = -1;
    public String title;
    public String description;
    public int flags = 0;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        code = popInt();
        title = popString16();
        description = popString16();
        flags = popInt();
    }
}
