/*
 * Reads an int code followed by a boolean flag.
 */
package com.alivc.rtc.internal;

public class IntFlagRecord extends ParcelReader {
    public int code;
    public boolean enabled;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        code = popInt();
        enabled = popBool();
    }
}
