package com.alivc.live.pusher;

/**
 * How much the pusher reports to the monitoring service.
 */
public enum AlivcLivePushMonitorLevel {
    /**
     * NONE turns reporting off; ALL is the push config's default.
     */
    NONE,
    ALL
}
