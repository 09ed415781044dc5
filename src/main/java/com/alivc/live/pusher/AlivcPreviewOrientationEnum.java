package com.alivc.live.pusher;

/**
 * Orientation of the preview and the pushed video, in degrees.
 */
public enum AlivcPreviewOrientationEnum {
    /**
     * Read in degrees through getOrientation; there is no 180-degree orientation.
     */
    ORIENTATION_PORTRAIT(0),
    ORIENTATION_LANDSCAPE_HOME_RIGHT(90),
    ORIENTATION_LANDSCAPE_HOME_LEFT(270);

    private final int value;

    AlivcPreviewOrientationEnum(int value) {
        this.value = value;
    }

    public int getOrientation() {
        return value;
    }
}
