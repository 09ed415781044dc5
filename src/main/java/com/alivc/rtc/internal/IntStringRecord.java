/*
 * Reads an int code then a message string; code stays -1 until unmarshall runs.
 */
package com.alivc.rtc.internal;

public class IntStringRecord extends ParcelReader {
    public int code = -1;
    public String message;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        code = popInt();
        message = popString16();
    }
}
