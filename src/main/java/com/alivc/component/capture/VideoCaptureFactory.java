package com.alivc.component.capture;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import org.webrtc.utils.AlivcLog;

/**
 * Chooses the camera API: the one the engine set (AliVideoCapture.CameraApiType ordinal), or for
 * ANY, Camera2 where the camera supports more than the legacy level.
 */
class VideoCaptureFactory {
    private static final String TAG = "VideoCaptureFactory";
    /**
     * Volatile so the value from setApiType is seen by useCamera2 on other threads; starts as ANY.
     */
    private static volatile AliVideoCapture.CameraApiType apiType = AliVideoCapture.CameraApiType.ANY;

    /** api is a CameraApiType ordinal (0 any, 1 Camera1, 2 Camera2); anything else means any. */
    static void setApiType(int api) {
        AliVideoCapture.CameraApiType[] types = AliVideoCapture.CameraApiType.values();
        // Out-of-range values fall back to ANY instead of throwing.
        apiType = (api >= 0 && api < types.length) ? types[api] : AliVideoCapture.CameraApiType.ANY;
        AlivcLog.i(TAG, "setApiType " + apiType);
    }

    /** A capture on the requested API, or on the chosen one for ANY; null when it can't be made. */
    static AliVideoCapture create(Context context, int cameraId, AliVideoCapture.CameraApiType type) {
        // Only ANY consults the device; otherwise only an explicit CAMERA2 gives Camera2.
        boolean camera2 = type == AliVideoCapture.CameraApiType.ANY
                ? useCamera2(context, cameraId) : type == AliVideoCapture.CameraApiType.CAMERA2;
        try {
            return camera2 ? new Camera2VideoCapture(context) : new CameraCapturer(context);
        } catch (Exception e) {
            AlivcLog.e(TAG, "create capture failed: " + e);
            return null;
        }
    }

    static boolean useCamera2(Context context, int cameraId) {
        // Camera2 needs API 21; a global CAMERA1 setting forces Camera1 whatever the device
        // offers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || context == null
                || apiType == AliVideoCapture.CameraApiType.CAMERA1) {
            return false;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            // An id outside the device's list gives Camera1, even under a global CAMERA2.
            if (cameraId < 0 || cameraId >= ids.length) {
                return false;
            }
            if (apiType == AliVideoCapture.CameraApiType.CAMERA2) {
                return true;
            }
            Integer level = manager.getCameraCharacteristics(ids[cameraId])
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // LEGACY devices, and a missing level, stay on Camera1.
            return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (Exception e) {
            AlivcLog.e(TAG, "useCamera2 check failed: " + e);
            return false;
        }
    }
}
