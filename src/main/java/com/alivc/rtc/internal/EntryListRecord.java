/*
 * Reads a count, then a length-prefixed list of name, offset and size entries, from a buffer.
 */
package com.alivc.rtc.internal;

public class EntryListRecord extends ParcelReader {
    public int count;
    public Descriptor[] entries;

    @Override
    public void unmarshall(byte[] bytes) {
        // count and size are separate ints: only size controls how many entries follow. For
        // example, size 2 reads two name, offset and size triples in that order; a size of zero or
        // less leaves entries null rather than empty.
        super.unmarshall(bytes);
        this.count = popInt();
        int size = popInt();
        if (size > 0) {
            entries = new Descriptor[size];
            for (int i = 0; i < size; i++) {
                entries[i] = new Descriptor();
                entries[i].name = popString16();
                entries[i].offset = popInt();
                entries[i].size = popInt();
            }
        }
    }

    public static class Descriptor {
        public String name;
        public int offset;
        public int size;
    }
}
