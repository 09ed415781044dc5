/*
 * A mutable holder of capture size, frame rate, camera id and rotation. The constructor sets all
 * five, and each setter replaces one without any check, so zero or negative values pass through
 * unchanged.
 */
package com.alivc.component.capture;

/**
 * The capture settings a Camera1 capture runs with: size, frame rate, camera and rotation.
 */
class CaptureConfig {
    private int width;
    private int height;
    private int fps;
    private int cameraId;
    /**
     * Stored as given: nothing here limits rotation to multiples of 90 or reduces it modulo 360.
     */
    private int rotation;

    CaptureConfig(int width, int height, int fps, int cameraId, int rotation) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.cameraId = cameraId;
        this.rotation = rotation;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    int getFps() {
        return fps;
    }

    void setFps(int fps) {
        this.fps = fps;
    }

    int getCameraId() {
        return cameraId;
    }

    void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    int getRotation() {
        return rotation;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
