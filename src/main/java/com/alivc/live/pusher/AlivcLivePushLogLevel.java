package com.alivc.live.pusher;

/**
 * Log level of the pusher, from the most to the least verbose.
 */
public enum AlivcLivePushLogLevel {
    /**
     * Ordinals rise with severity, from All to None; add new levels where they fit in that order.
     */
    AlivcLivePushLogLevelAll,
    AlivcLivePushLogLevelVerbose,
    AlivcLivePushLogLevelDebug,
    AlivcLivePushLogLevelInfo,
    AlivcLivePushLogLevelWarn,
    AlivcLivePushLogLevelError,
    AlivcLivePushLogLevelFatal,
    AlivcLivePushLogLevelNone
}
