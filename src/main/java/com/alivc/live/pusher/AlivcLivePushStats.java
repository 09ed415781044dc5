package com.alivc.live.pusher;

/**
 * The state of a pusher.
 */
public enum AlivcLivePushStats {
    /**
     * The pusher's state, as getCurrentStatus returns it.
     */
    IDLE,
    INIT,
    PREVIEWED,
    PUSHED,
    PAUSED,
    ERROR
}
