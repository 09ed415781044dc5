/*
 * Triggers camera autofocus when the device moves, using the accelerometer and magnetic-field
 * events that CameraCapturer registers while capturing with sensor focus on. Each sensor keeps a
 * baseline in the capturer's fields. The first event only stores it; later events compare against
 * it and, when motion passes a threshold and no pass is running, start a pass and move the
 * baseline. triggerAutoFocus sets focusBusy and SensorFocusCallback clears it, so a new pass waits
 * for the previous one.
 */
package com.alivc.component.capture;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorFocusListener implements SensorEventListener {
    final CameraCapturer capturer;

    SensorFocusListener(CameraCapturer capturer) {
        this.capturer = capturer;
    }

    /**
     * Starts a pass only when the camera is not in continuous video mode, switching to auto mode
     * first if needed; a failed mode change is ignored and the pass is still requested.
     */
    private void triggerAutoFocus() {
        if (CameraCapturer.camera == null) return;
        capturer.focusBusy = true;
        if (!CameraCapturer.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            if (!CameraCapturer.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                try {
                    Camera.Parameters params = CameraCapturer.camera.getParameters();
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    CameraCapturer.camera.setParameters(params);
                } catch (Exception e) {
                }
            }
            CameraCapturer.camera.autoFocus(new SensorFocusCallback(this));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        // Only camera id 0 reacts, matching setAutoFocus, and nothing happens while preview is
        // stopped.
        if (capturer.isCapturing() && CameraCapturer.config.getCameraId() == 0)
        {
            if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                if (capturer.lastGyroX == -1.0f) {
                    capturer.lastGyroX = e.values[0];
                    capturer.lastGyroY = e.values[1];
                    capturer.lastGyroZ = e.values[2];
                    return;
                }
                float deltaX = Math.abs(capturer.lastGyroX - e.values[0]);
                float deltaY = Math.abs(capturer.lastGyroY - e.values[1]);
                float deltaZ = Math.abs(capturer.lastGyroZ - e.values[2]);
                // A change of more than 5 on any axis triggers. The baseline moves only when a
                // pass starts, so slow drift adds up until it crosses the threshold.
                if ((deltaX > 5.0f
                        || deltaY > 5.0f
                        || deltaZ > 5.0f)
                        && !capturer.focusBusy) {
                    triggerAutoFocus();
                    capturer.lastGyroX = e.values[0];
                    capturer.lastGyroY = e.values[1];
                    capturer.lastGyroZ = e.values[2];
                }
            }
            if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (capturer.lastAccelX2 == -1.0f) {
                    capturer.lastAccelX2 = e.values[0];
                    capturer.lastAccelY2 = e.values[1];
                    capturer.lastAccelZ2 = e.values[2];
                    return;
                }
                float deltaX = Math.abs(capturer.lastAccelX2 - e.values[0]);
                float deltaY = Math.abs(capturer.lastAccelY2 - e.values[1]);
                float deltaZ = Math.abs(capturer.lastAccelZ2 - e.values[2]);
                // Two tests: the total change above 1.4 (e.g. deltas 1.0, 1.0 and 0 give about
                // 1.41), or any single axis changing by more than 0.6.
                double delta = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)  + (deltaZ * deltaZ));
                if ((delta > 1.4f)&& !capturer.focusBusy) {
                    triggerAutoFocus();
                    capturer.lastAccelX2 = e.values[0];
                    capturer.lastAccelY2 = e.values[1];
                    capturer.lastAccelZ2 = e.values[2];
                    return;
                }
                if ((deltaX > 0.6f
                        || deltaY > 0.6f
                        || deltaZ > 0.6f)
                        && !capturer.focusBusy) {
                    triggerAutoFocus();
                    capturer.lastAccelX2 = e.values[0];
                    capturer.lastAccelY2 = e.values[1];
                    capturer.lastAccelZ2 = e.values[2];
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
