/*
 * Maps each key frame interval to its length in seconds, which getGop returns.
 */
package com.alivc.live.pusher;

/**
 * Key frame interval, in seconds.
 */
public enum AlivcVideoEncodeGopEnum {
    GOP_ONE(1),
    GOP_TWO(2),
    GOP_THREE(3),
    GOP_FOUR(4),
    GOP_FIVE(5);

    private final int value;

    AlivcVideoEncodeGopEnum(int value) {
        this.value = value;
    }

    public int getGop() {
        return value;
    }
}
