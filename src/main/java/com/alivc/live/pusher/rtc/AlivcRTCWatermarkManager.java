/*
 * Queues bitmap watermarks from any thread and passes them to a native renderer on whichever
 * thread calls applyWatermark. addWatermark copies the pixels into a pending list under a lock.
 * applyWatermark drains that list, runs nativeInit on first use, sends each watermark to native
 * code, then draws onto the texture. destroy moves the watermarks already sent back to the front
 * of the pending list and tears down the native state, so a later applyWatermark rebuilds it with
 * the same watermarks.
 */
package com.alivc.live.pusher.rtc;

import android.graphics.Bitmap;

import com.alivc.live.pusher.AlivcLivePushInstance;
import com.alivc.live.pusher.CalledByNative;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

public class AlivcRTCWatermarkManager {

    static {
        // The native methods below need these libraries loaded before any instance is used.
        AlivcLivePushInstance.loadLibrariesOnce();
    }

    private static class WatermarkData {
        public byte[] pixels;
        public int size;
        public int width;
        public int height;
        public float x;
        public float y;
        public float z;
        public float scaledHeight;

        private WatermarkData() {
        }

        public WatermarkData(byte[] pixels, int size, int width, int height,
                             float x, float y, float z, float scaledHeight) {
            this.pixels = pixels;
            this.size = size;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
            this.z = z;
            this.scaledHeight = scaledHeight;
        }
    }

    /**
     * Guards pendingWatermarks, which addWatermark fills and which flushPendingWatermarks and
     * destroy take over.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final ArrayList<WatermarkData> pendingWatermarks = new ArrayList<WatermarkData>();
    /**
     * Watermarks already passed to native code, kept so that destroy can queue them again.
     */
    private final ArrayList<WatermarkData> addedWatermarks = new ArrayList<WatermarkData>();
    /**
     * Stays false until nativeInit runs; while it is false, applyWatermark returns the input
     * texture id unchanged.
     */
    private volatile boolean initialized = false;

    @CalledByNative
    private long mHandle = 0;

    private native void nativeInit(long context);
    private native void nativeAddWaterMark(byte[] src, int size, int width, int height,
                                           float x, float y, float z, float scaledHeight);
    private native int nativeProcessWatermark(int textureId, int width, int height);
    private native void nativeDestroy();

    public int addWatermark(Bitmap bitmap, float xRatio, float yRatio, float wRatio) {
        if(xRatio < 0 || yRatio < 0 || wRatio < 0) {
            AlivcLog.e("AlivcRTCWatermarkManager", "invalid positions");
            return -1;
        }

        if(bitmap == null || bitmap.isRecycled()) {
            AlivcLog.e("AlivcRTCWatermarkManager", "invalid bitmap, bitmap is null or bitmap is recycled!");
            return -1;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Four bytes per pixel; for example, a 100x50 bitmap needs 20000 bytes.
        int size = width * height * 4;

        byte[] bytes = new byte[size];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        bitmap.copyPixelsToBuffer(buffer);

        // height ratio that keeps the bitmap's aspect ratio
        float scaledHeight = (wRatio / (float)width) * (float)height;
        // Example: wRatio 0.2 on a 200x100 bitmap gives scaledHeight 0.2/200*100 = 0.1, and the z
        // field carries wRatio.
        WatermarkData watermark = new WatermarkData(bytes, size, width, height,
                xRatio, yRatio, wRatio, scaledHeight);

        lock.lock();
        pendingWatermarks.add(watermark);
        lock.unlock();
        return 0;
    }

    private void flushPendingWatermarks() {
        // Copying the list out under the lock keeps the native calls outside it, so addWatermark
        // never waits on rendering.
        ArrayList<WatermarkData> pendings = new ArrayList<WatermarkData>();
        lock.lock();
        pendings.addAll(pendingWatermarks);
        pendingWatermarks.clear();
        lock.unlock();

        // With nothing pending, nativeInit is not called, so an instance with no watermarks does
        // no native work.
        if (pendings.isEmpty()) {
            return;
        }

        if (!initialized) {
            nativeInit(0);
            initialized = true;
        }

        for (WatermarkData watermark : pendings) {
            if (watermark == null) {
                continue;
            }

            nativeAddWaterMark(watermark.pixels, watermark.size, watermark.width, watermark.height,
                    watermark.x, watermark.y, watermark.z, watermark.scaledHeight);
        }
        addedWatermarks.addAll(pendings);
    }

    /**
     * Flushes first so that newly added watermarks appear in this frame, then returns the texture
     * id from the native side.
     */
    public int applyWatermark(int textureId, int width, int height) {
        flushPendingWatermarks();
        if (initialized) {
            return nativeProcessWatermark(textureId, width, height);
        }
        return textureId;
    }

    public void destroy() {
        AlivcLog.i("AlivcRTCWatermarkManager", "destroy");
        lock.lock();
        // Inserting at index 0 keeps the earlier watermarks ahead of any added since, so they are
        // re-sent in their first order.
        pendingWatermarks.addAll(0, addedWatermarks);
        addedWatermarks.clear();
        lock.unlock();

        // The added watermarks are queued again ahead of any new ones, so the next flush calls
        // nativeInit again and adds them to the new native part.
        nativeDestroy();
        initialized = false;
    }
}
