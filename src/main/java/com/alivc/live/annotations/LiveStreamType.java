package com.alivc.live.annotations;

/**
 * The kind of push URL; each accepts the URLs that start with its prefix.
 */
public enum LiveStreamType {
    /**
     * A URL needs the whole prefix, "://" included, to match.
     */
    AlivcLiveStreamRtc("artc://");

    private final String prefix;

    LiveStreamType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
