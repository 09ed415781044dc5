package com.alivc.live.pusher;

/**
 * Constants shared by the pusher's parts.
 */
public class AlivcLivePushConstants {

    /** The kind of a reported event. */
    public enum EventType {
        /**
         * Each reported event is of exactly one of these kinds.
         */
        API,
        CALLBACK,
        STATUS,
        ERROR,
        CRASH
    }
}
