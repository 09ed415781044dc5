package com.alivc.live.biz.utils;

import com.alivc.live.pusher.AlivcLivePushInstance;

/**
 * Copies native buffers of the pusher's native part into Java.
 */
public class NativeBufferUtils {

    static {
        // Loads the native library so that copyToBytes can be linked on its first call.
        AlivcLivePushInstance.loadLibrariesOnce();
    }

    /** @return a copy of the native buffer at the address */
    public static native byte[] copyToBytes(long address);
}
