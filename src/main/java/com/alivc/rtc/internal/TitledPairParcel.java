package com.alivc.rtc.internal;

public class TitledPairParcel extends ParcelReader {
    public String title;
    public int width;
    public int height;

    @Override
    public void unmarshall(byte[] data) {
        // Layout: a length-prefixed title followed by width and height.
        super.unmarshall(data);
        title = popString16();
        width = popInt();
        height = popInt();
    }
}
