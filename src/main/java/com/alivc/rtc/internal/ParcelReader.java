/*
 * Sequential decoder for byte arrays: unmarshall wraps the array with a byte order, then each pop
 * consumes the next field, so a subclass's pop order defines the wire layout. Read errors are
 * logged through LogRouter and yield 0, false or an empty string instead of throwing. String, bool
 * and long errors also set the flag that hasFailed reports.
 */
package com.alivc.rtc.internal;

import com.alivc.rtc.log.LogRouter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ParcelReader {
    private ByteBuffer buffer;

    private boolean failed;

    public ParcelReader() {
        // Every unmarshall replaces this buffer.
        buffer = ByteBuffer.allocate(8*1024);
        failed = false;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.position(2);
    }

    public void unmarshall(byte[] data) {
       unmarshall(data, ByteOrder.LITTLE_ENDIAN);
    }

    public void unmarshall(byte[] data, ByteOrder order) {
        // Wraps without copying and does not clear failed, so the flag persists when the object is
        // reused.
        buffer = ByteBuffer.wrap(data);
        buffer.order(order);
    }

    public String popString16() {
        try {
            // The length is a signed 16-bit value: prefixes of 0x8000 and above read as negative
            // and return an empty string without marking failure.
            short length = buffer.getShort();
            if (length <= 0) {
                return "";
            }

            byte[] bytes = new byte[length];
            // If fewer bytes remain than the length, this throws BufferUnderflowException, which
            // is handled below by setting failed.
            buffer.get(bytes);

            try {
                return new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException u) {
                LogRouter.logError("Parcelable", "popString16UTF8:encoding exception");
                return "";
            }
        } catch (Exception e) {
            LogRouter.logError("Parcelable", "popString16UTF8:" + e);
            failed = true;
        }

        return "";
    }

    public String popString32() {
        try {
            int length = buffer.getInt();
            if (length <= 0) {
                return "";
            }

            byte[] bytes = new byte[length];
            buffer.get(bytes);

            try {
                return new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException u) {
                LogRouter.logError("Parcelable", "popString16UTF8:encoding exception");
                return "";
            }
        } catch (Exception e) {
            LogRouter.logError("Parcelable", "popString16UTF8:" + e);
            failed = true;
        }

        return "";
    }

    public int popInt() {
        int result = 0;
        try {
            result = buffer.getInt();
        } catch (Exception e) {
            // Int failures only log; failed is left unchanged and 0 is returned.
            LogRouter.logError("Parcelable", "popInt:" + e);
        }
        return result;
    }

    public Boolean popBool() {
        Boolean result = false;
        try {
            // Only byte 0x01 counts as true; 0x02 reads as false.
            result = buffer.get() == 0x01;
        } catch (Exception e) {
            LogRouter.logError("Parcelable", "popBool:" + e);
            failed = true;
        }
        return result;
    }

    public long popLong() {
        long result = 0;
        try {
            result = buffer.getLong();
        } catch (Exception e) {
            LogRouter.logError("Parcelable", "popLong:" + e);
            failed = true;
        }

        return result;
    }

    public boolean hasFailed() {
        return failed;
    }
}
