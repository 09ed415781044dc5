package com.alivc.live.pusher.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the watermark manager's native part (a GL renderer in the bundled native library),
 * which can't be had here. A Robolectric shadow of AlivcRTCWatermarkManager's native methods,
 * registered in robolectric.properties: it notes each call, and "draws" by handing back the texture
 * id plus 1000.
 */
@Implements(value = AlivcRTCWatermarkManager.class, isInAndroidSdk = false)
public class NativeWatermarkStandIn {
    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected void nativeInit(long context) {
        calls.add("init");
    }

    @Implementation
    protected void nativeAddWaterMark(byte[] src, int size, int width, int height,
                                      float x, float y, float z, float scaledHeight) {
        calls.add("add:" + width + "x" + height + "," + size + "," + x + "," + y + "," + z + "," + scaledHeight);
    }

    @Implementation
    protected int nativeProcessWatermark(int textureId, int width, int height) {
        return textureId + 1000;
    }

    @Implementation
    protected void nativeDestroy() {
        calls.add("destroy");
    }
}
