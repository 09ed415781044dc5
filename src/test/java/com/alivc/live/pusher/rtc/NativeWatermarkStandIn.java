package com.alivc.live.pusher.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The watermark manager's native part, for the tests: it notes each call, and "draws" by handing
 * back the texture id plus 1000 once a watermark was added.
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
