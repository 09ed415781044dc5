package com.alivc.live.pusher;

/**
 * Publish state of a local stream, in the engine's order.
 */
public enum AlivcLivePublishState {
    /**
     * Keep this order; the ordinals stand for the engine's publish states.
     */
    IDLE,
    NO_PUBLISH,
    PUBLISHING,
    PUBLISHED
}
