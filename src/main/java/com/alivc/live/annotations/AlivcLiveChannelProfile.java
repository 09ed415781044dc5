package com.alivc.live.annotations;

/**
 * Channel profile; the order follows the engine's profiles.
 */
public enum AlivcLiveChannelProfile {
    /**
     * Reordering shifts ordinals and picks a different engine profile.
     */
    COMMUNICATION,
    INTERACTIVE_LIVE,
    INTERACTIVE_WITH_LOW_LATENCY_LIVE
}
