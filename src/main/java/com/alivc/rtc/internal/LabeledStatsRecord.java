/*
 * Reads a name string, four ints and a path string from a buffer.
 */
package com.alivc.rtc.internal;

public class LabeledStatsRecord extends ParcelReader {
    public int width;
    public int height;
    public int type;
    public int rotation;
    public String name;
    public String path;

    @Override
    public void unmarshall(byte[] bytes) {
        // Read order is name, type, width, height, rotation, path, which differs from the field
        // declaration order.
        super.unmarshall(bytes);
        name = popString16();
        type = popInt();
        width = popInt();
        height = popInt();
        rotation = popInt();
        path = popString16();
    }
}
