package com.alivc.component.capture;

import android.graphics.ImageFormat;

/**
 * Maps Android ImageFormat codes to the engine's video format codes (AliRtcVideoFormat).
 */
class FormatConverter {
    /**
     * These values are the engine's codes, distinct from the ImageFormat constants they are mapped
     * from.
     */
    static final int FORMAT_UNKNOWN = -1;
    static final int FORMAT_I420 = 1;
    static final int FORMAT_NV21 = 2;
    static final int FORMAT_RGB565 = 10;

    /** The engine's code for the format, or -1 for one it doesn't take. */
    static int toFormatCode(Integer imageFormat) {
        // A null format gives FORMAT_UNKNOWN, the same as an unlisted one.
        if (imageFormat == null) {
            return FORMAT_UNKNOWN;
        }
        switch (imageFormat) {
            case ImageFormat.NV21:
                return FORMAT_NV21;
            case ImageFormat.YUV_420_888:
                // YUV_420_888 maps to I420, not NV21.
                return FORMAT_I420;
            case ImageFormat.RGB_565:
                return FORMAT_RGB565;
            default:
                return FORMAT_UNKNOWN;
        }
    }
}
