package com.alivc.live.annotations;

/**
 * The way a stream is published.
 */
public enum LivePublishType {
    /**
     * getValue gives 1 while the ordinal is 0; don't mix them.
     */
    AlivcLiveStreamRtc(1);

    private final int value;

    LivePublishType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
