/*
 * Maps the two camera choices to the int ids AlivcLivePushConfig stores: back is 0 and front is 1.
 */
package com.alivc.live.pusher;

/**
 * Which camera captures.
 */
public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK(0),
    CAMERA_TYPE_FRONT(1);

    private final int value;

    AlivcLivePushCameraTypeEnum(int value) {
        this.value = value;
    }

    public int getCameraId() {
        return value;
    }
}
