package com.alivc.live.player.annotations;

/**
 * Rotation of a played stream, in the engine's order.
 */
public enum AlivcLivePlayRotationMode {
    /**
     * Keep this order; the constants follow the engine's own order.
     */
    ROTATION_0,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
