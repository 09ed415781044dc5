package com.alivc.live.pusher;

/**
 * Which bitrates the pusher uses: the resolution's, or the app's own.
 */
public enum AlivcQualityModeEnum {
    QM_RESOLUTION_FIRST,
    QM_FLUENCY_FIRST,
    QM_CUSTOM
}
