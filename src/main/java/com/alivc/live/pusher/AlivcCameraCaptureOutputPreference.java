package com.alivc.live.pusher;

/**
 * Camera capture preference, in the engine's order.
 */
public enum AlivcCameraCaptureOutputPreference {
    /**
     * Keep this order; it follows the engine's.
     */
    AUTO,
    PERFORMANCE,
    PREVIEW
}
