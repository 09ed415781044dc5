/*
 * Decodes a title string, one discarded four-byte int, three ints (width, height and flags), then
 * a trailing label string.
 */
package com.alivc.rtc.internal;

public class StringRecordParcel extends ParcelReader {
    public String title;
    public String label;
    public int width;
    public int height;
    public int flags;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        title = popString16();
        popInt(); // skip
        width = popInt();
        height = popInt();
        flags = popInt();
        label = popString16();
    }
}
