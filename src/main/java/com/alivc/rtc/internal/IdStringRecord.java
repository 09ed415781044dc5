/*
 * Reads an int code and then two strings, name and description, in that order.
 */
package com.alivc.rtc.internal;

public class IdStringRecord extends ParcelReader {
    public String name;
    public String description;
    public int code;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        code = popInt();
        name = popString16();
        description = popString16();
    }
}
