/*
 * Reads a text string followed by a boolean flag.
 */
package com.alivc.rtc.internal;

public class LabelFlagRecord extends ParcelReader {
    public String text;
    public boolean enabled;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        text = popString16();
        enabled = popBool();
    }
}
