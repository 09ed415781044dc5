package com.alivc.live.pusher;

/**
 * How a mixed stream fits its region.
 */
public enum AlivcLiveTranscodingCropModeEnum {
    /**
     * Mapped by position; a mix config that leaves this null gets CROP.
     */
    CROP,
    FILL
}
