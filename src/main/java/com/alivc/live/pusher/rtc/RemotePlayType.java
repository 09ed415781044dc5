package com.alivc.live.pusher.rtc;

/**
 * Where a remote stream is played from.
 */
public enum RemotePlayType {
    /**
     * A remote user played as a member of the same channel.
     */
    CO_STREAMING_USER,
    /**
     * A stream played from an RTS URL instead.
     */
    RTS_URL
}
