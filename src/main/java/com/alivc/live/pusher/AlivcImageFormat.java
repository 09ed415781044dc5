package com.alivc.live.pusher;

/**
 * Pixel format of the frames an app pushes itself.
 */
public enum AlivcImageFormat {
    IMAGE_FORMAT_RGBA,
    IMAGE_FORMAT_BGRA,
    IMAGE_FORMAT_YUV420P,
    /**
     * NV21 interleaves V before U after the Y plane; NV12 puts U first.
     */
    IMAGE_FORMAT_YUVNV21,
    IMAGE_FORMAT_YUVNV12
}
