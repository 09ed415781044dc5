package com.alivc.live.player.annotations;

/**
 * How a played stream fills its view, in the engine's order.
 */
public enum AlivcLivePlayRenderMode {
    /**
     * Keep this order; the constants follow the engine's own order.
     */
    AUTO,
    STRETCH,
    FILL,
    CLIP
}
