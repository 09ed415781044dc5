package com.alivc.live.pusher;

/**
 * Video encoder mode.
 */
public enum AlivcEncodeModeEnum {
    /**
     * HARD uses the device's hardware encoder, SOFT a software one.
     */
    Encode_MODE_HARD,
    Encode_MODE_SOFT
}
