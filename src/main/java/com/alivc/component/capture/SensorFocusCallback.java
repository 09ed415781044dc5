/*
 * Autofocus completion callback for sensor-triggered passes: whether or not focus succeeded, it
 * clears the capturer's focusBusy flag so another pass can start.
 */
package com.alivc.component.capture;

import android.hardware.Camera;

class SensorFocusCallback implements Camera.AutoFocusCallback {
    final SensorFocusListener listener;

    SensorFocusCallback(SensorFocusListener capturer) {
        this.listener = capturer;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        listener.capturer.focusBusy = false;
    }
}
