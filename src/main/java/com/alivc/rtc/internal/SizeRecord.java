/*
 * Reads two ints into width and height.
 */
package com.alivc.rtc.internal;

public class SizeRecord extends ParcelReader {
    public int width;
    public int height;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        width = popInt();
        height = popInt();
    }
}
