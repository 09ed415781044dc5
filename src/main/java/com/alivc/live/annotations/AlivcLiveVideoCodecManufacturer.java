package com.alivc.live.annotations;

/**
 * Who made the video encoder in use, in the engine's order.
 */
public enum AlivcLiveVideoCodecManufacturer {
    /**
     * Mapped by ordinal; UNKNOWN is last, at 11.
     */
    OPEN_H264,
    X264,
    X265,
    S265,
    FFMPEG,
    QSV_INTEL,
    NVIDIA,
    AMD,
    MICROSOFT,
    VIDEO_TOOLBOX,
    MEDIA_CODEC,
    UNKNOWN
}
