/*
 * Reads four ints, a name string and a count int, in that order.
 */
package com.alivc.rtc.internal;

public class MultiFieldRecord extends ParcelReader {
    public int code;
    public int size;
    public int offset;
    public int flags;

    public String name;
    public int count;

    @Override
    public void unmarshall(byte[] bytes) {
        // Read order is code, size, offset, flags, name, count; a change to the writer's layout
        // must be mirrored here.
        super.unmarshall(bytes);
        code = popInt();
        size = popInt();
        offset = popInt();
        flags = popInt();
        name = popString16();
        count = popInt();
    }
}
