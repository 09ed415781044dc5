/*
 * Decodes two ints, then a flag byte; enabled is read last, and only byte 0x01 makes it true.
 */
package com.alivc.rtc.internal;

public class FlagParcel extends ParcelReader {
    public boolean enabled;
    public int first;
    public int second;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        first = popInt();
        second = popInt();
        enabled = popBool();
    }
}
