package com.alivc.live.pusher;

/**
 * Rotation of the preview, in degrees; the order follows the engine's rotation modes.
 */
public enum AlivcPreviewRotationEnum {
    /**
     * The converter maps these by position to the engine's rotation modes, so keep this order.
     */
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int value;

    AlivcPreviewRotationEnum(int value) {
        this.value = value;
    }

    public int getRotation() {
        return value;
    }

    /** @return the rotation of a value in degrees, {@link #ROTATION_0} for one not listed */
    public static AlivcPreviewRotationEnum fromValue(int value) {
        for (AlivcPreviewRotationEnum rotation : values()) {
            if (rotation.value == value) {
                return rotation;
            }
        }
        return ROTATION_0;
    }
}
