package com.alivc.live.pusher;

/**
 * Which video of a user a mixed stream shows, in the engine's order.
 */
public enum AlivcLiveMixSourceType {
    /**
     * Keep this order; the ordinals stand for the engine's source types.
     */
    SOURCE_CAMERA,
    SOURCE_SCREEN
}
