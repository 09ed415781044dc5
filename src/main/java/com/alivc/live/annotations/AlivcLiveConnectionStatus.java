package com.alivc.live.annotations;

/**
 * Connection status reported by the engine, in the engine's order.
 */
public enum AlivcLiveConnectionStatus {
    /**
     * Mapped by ordinal; reordering misreads every status the engine reports.
     */
    INIT,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    FAILED
}
