package com.alivc.component.capture;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.List;

/**
 * Camera1 helpers.
 */
class CameraUtils {
    /** How many preview buffers are queued, so the camera can fill one while others are in use. */
    private static final int PREVIEW_BUFFER_COUNT = 3;

    /**
     * Settings every preview gets where the camera offers them: automatic anti-banding, automatic
     * white balance and video stabilization.
     */
    static void applyCameraParameters(Camera.Parameters parameters) {
        // Supported lists may be null; a setting is applied only where the camera lists it, else
        // the camera's default stays.
        List<String> antibanding = parameters.getSupportedAntibanding();
        if (antibanding != null && antibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }
        List<String> whiteBalance = parameters.getSupportedWhiteBalance();
        if (whiteBalance != null && whiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(true);
        }
    }

    /** Queues NV21 buffers of a width x height frame, for setPreviewCallbackWithBuffer. */
    static void addPreviewCallbackBuffer(int width, int height, Camera camera) {
        // NV21 takes 12 bits per pixel: 1280x720 gives 1280*720*12/8 = 1,382,400 bytes per buffer.
        int size = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            // All buffers share one size, so they fit only frames of this width and height.
            camera.addCallbackBuffer(new byte[size]);
        }
    }
}
