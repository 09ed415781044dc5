package com.alivc.live.annotations;

/**
 * Network quality reported by the engine, in the engine's order.
 */
public enum AlivcLiveNetworkQuality {
    /**
     * Mapped by ordinal, so EXCELLENT is 0 and UNKNOWN is 6.
     */
    EXCELLENT,
    GOOD,
    POOR,
    BAD,
    VERY_BAD,
    DISCONNECTED,
    UNKNOWN
}
