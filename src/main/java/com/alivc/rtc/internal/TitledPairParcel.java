package com.alivc.rtc.internal;

public class TitledPairParcel extends ParcelReader {
    public String title;
    public int first;
    public int second;

    @Override
    public void unmarshall(byte[] data) {
        // Layout: a length-prefixed title followed by two ints, first and second.
        super.unmarshall(data);
        title = popString16();
        first = popInt();
        second = popInt();
    }
}
