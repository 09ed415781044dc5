/*
 * Base for camera capture back ends. The constructor starts a private handler thread and registers
 * activity lifecycle and camera availability callbacks, which feed the abstract hooks that
 * subclasses implement. configure may cache an accelerometer and a magnetic field sensor, start2
 * attaches one listener to them and stop detaches it. That listener turns readings that move past
 * fixed thresholds into onAccelerometerChanged and onMagneticChanged calls. Frames, textures and
 * start, stop and error events leave through the three listener interfaces that a subclass
 * receives via its setters. release undoes the constructor's registrations and ends the thread, so
 * it must come last.
 */
package com.alivc.component.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.utils.AlivcLog;

public abstract class AliVideoCapture {
    private static final String TAG = "AliVideoCapture";

    /**
     * Always the application context, so holding it does not keep an Activity alive; it serves
     * system service lookups and lifecycle registration.
     */
    protected Context appContext;

    protected Handler handler;
    protected HandlerThread handlerThread;

    protected AliVideoCapture(Context context) {
        appContext = context.getApplicationContext();
        handlerThread = new HandlerThread("V-JCameraCB");
        // The thread is started first because HandlerThread.getLooper returns null for a thread
        // that is not alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Lifecycle callbacks exist only on an Application; with any other context they are
        // skipped and onActivityResumeChanged never runs.
        if(appContext instanceof Application) {
            ((Application)appContext).registerActivityLifecycleCallbacks(activityCallbacks);
        }
        // Runs inside the base constructor, so availability events can reach onCameraAvailable2
        // and onCameraUnavailable2 on handlerThread before a subclass constructor body has
        // finished.
        registerCameraCallback();
    }

    enum CameraApiType {
        ANY, CAMERA1, CAMERA2;
    }

    enum DeviceOpenError {
        DEVICE_OPEN_FAILED(0),             //摄像头操作失败
        DEVICE_OPEN_FAILED_INTERRUPT(1),   //摄像头操作被中断
        DEVICE_OPEN_FAILED_PERMISSION(2);   //摄像头操作权限不足

        private int code;

        private DeviceOpenError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Receives buffer frames; VideoCaptureJNI passes every call unchanged to its native onData.
     */
    interface FrameListener {
        public void onFrame(byte[] data, long time_ns, int originWidth,
                            int originHeight, int rotatedWidth,
                            int rotatedHeight, int rotation);
    }

    /**
     * Receives texture frames with the eglContext value and a transform matrix; VideoCaptureJNI
     * passes them straight to native onTexture.
     */
    interface TextureListener {
        public void onTexture(int tex, long eglContext,
                              int originWidth, int originHeight,
                              int rotatedWidth, int rotatedHeight,
                              int rotation, float[] matrix);
    }

    interface EventListener {
        public void onStarted();

        public void onStopped();

        public void onError(int code, String msg);
    }

    /**
     * Reads transform as a 16-float column-major GL matrix (index = column * 4 + row) of at least
     * 16 elements, keeps the x, y and w rows and columns and drops every z entry. For example,
     * transform[12] and transform[13], the GL translation column, become MTRANS_X and MTRANS_Y,
     * and a GL identity gives the identity Matrix.
     */
    public static Matrix toMatrix(float[] transform) {
        float[] values = new float[9];
        values[Matrix.MSCALE_X] = transform[0];
        values[Matrix.MSKEW_X] = transform[4];
        values[Matrix.MTRANS_X] = transform[12];

        values[Matrix.MSKEW_Y] = transform[1];
        values[Matrix.MSCALE_Y] = transform[5];
        values[Matrix.MTRANS_Y] = transform[13];

        values[Matrix.MPERSP_0] = transform[3];
        values[Matrix.MPERSP_1] = transform[7];
        values[Matrix.MPERSP_2] = transform[15];

        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    // converts a 3x3 Matrix into a 4x4 GL transform matrix
    public static float[] toGlMatrix(Matrix matrix) {
        // Puts the nine values back into the column-major slots that toMatrix reads and fills the
        // z row and column with identity (only index 10 is 1), so toGlMatrix(toMatrix(t)) returns
        // t with its z entries reset.
        float[] values = new float[9];
        matrix.getValues(values);

        float[] values2 = new float[16];
        values2[0] = values[0];
        values2[1] = values[3];
        values2[2] = 0;
        values2[3] = values[6];

        values2[4] = values[1];
        values2[5] = values[4];
        values2[6] = 0;
        values2[7] = values[7];

        values2[8] = 0;
        values2[9] = 0;
        values2[10] = 1;
        values2[11] = 0;

        values2[12] = values[2];
        values2[13] = values[5];
        values2[14] = 0;
        values2[15] = values[8];

        return values2;
    }


    /**
     * In this class only the sensor setup and captureType are handled and the result is always 0;
     * the other parameters are not read here.
     */
    int configure(int cameraId, int width, int height, int frameRate, int api, int pixelFormat, boolean withSurfaceTexture, boolean swhwTexture, Context cx, SurfaceTextureHelper surfaceTextureHelper, int captureType) {
        // these models always enable the sensors
        if(Build.MODEL.contains("MI MAX") || "MIX".equals(Build.MODEL) || "MIX 2".equals(Build.MODEL)){
            swhwTexture = true;
        }


        if(swhwTexture) {
            // The manager and both sensors are cached across calls and looked up only while still
            // null, so a second configure reuses them; a null cx leaves sensorManager null and
            // start2 then registers nothing.
            if(sensorManager == null) {
                if(cx != null) {
                    sensorManager = (SensorManager)cx.getSystemService(Context.SENSOR_SERVICE);
                }
            }
            if(sensorManager == null) {
                Log.e(TAG, "get SENSOR_SERVICE error");
            }else {
                if(accelerometer == null) {
                    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                }
                if(accelerometer == null) {
                    Log.e(TAG, "get TYPE_ACCELEROMETER error");
                }
                if(magneticField == null){
                    magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                }
                if(magneticField == null) {
                    Log.e(TAG, "get TYPE_MAGNETIC_FIELD error");
                }
            }
        }

        // captureType is used as an index into AliVcBusinessType.values(), so a value outside that
        // range throws ArrayIndexOutOfBoundsException.
        this.captureType = org.webrtc.ali.AliVcBusinessType.values()[captureType];
        return 0;
    }

    abstract void setMirror(boolean mirror);

    /**
     * The orientation is not read in this class; sensor updates start at SENSOR_DELAY_UI rate and
     * the result is always 0.
     */
    int start2(int orientation) {
        int ret = 0;
        if(sensorManager != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, magneticField, SensorManager.SENSOR_DELAY_UI);
        }
        return ret;
    }

    /**
     * Removes the single listener from every sensor it was registered on and swallows any
     * exception, so the result stays 0. The stored baselines are kept, so the next start2 compares
     * against the old readings.
     */
    int stop() {
        int ret = 0;
        if(sensorManager != null) {
            try {
                sensorManager.unregisterListener(sensorListener);
            }catch (Exception e) {}
        }
        return ret;
    }

    public boolean emulatorAdapt = false;

    int enableEmulatorCaptureAdapt(boolean enable) {
        Log.i(TAG, "enableEmulatorCaptureAdapt enable=" + enable);
        emulatorAdapt = enable;
        return 0;
    }

    abstract void pause(boolean clearFrame);

    abstract void resume();

    private CameraManager.AvailabilityCallback availabilityCallback = null;
    /**
     * Local class names of the last paused and the last resumed activity, compared on each resume
     * to tell a return to the same screen from a switch.
     */
    private String lastPausedActivity = null;
    private String currentActivity = null;

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            AlivcLog.i(TAG, "onActivityResumed: " + activity.getLocalClassName());

            currentActivity = activity.getLocalClassName();
            // Example: pausing activity A and then resuming A passes true; pausing A and resuming
            // B passes false. Before any pause lastPausedActivity is null and equals gives false.
            onActivityResumeChanged(currentActivity.equals(lastPausedActivity ));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AlivcLog.i(TAG, "onActivityPaused : " + activity.getLocalClassName());
            lastPausedActivity = activity.getLocalClassName();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    abstract void onActivityResumeChanged(boolean sameActivity);


    /**
     * The null check prevents a second registration. A failed registration is only printed and
     * leaves the field set, so later calls do not retry until unregisterCameraCallback clears it.
     */
    protected void registerCameraCallback() {
        if(availabilityCallback == null) {
            availabilityCallback = new CameraAvailabilityCallback();

            CameraManager cameraManager = (CameraManager)appContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraManager.registerAvailabilityCallback(availabilityCallback, handler);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field is cleared even when nothing was registered, so registerCameraCallback can
     * register a fresh callback afterwards.
     */
    protected void unregisterCameraCallback() {
        CameraManager cm = (CameraManager)appContext.getSystemService(Context.CAMERA_SERVICE);
        if(availabilityCallback != null) {
            cm.unregisterAvailabilityCallback(availabilityCallback);
        }
        availabilityCallback = null;
    }


    class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
        @Override
        public void onCameraAvailable(@NonNull String cameraId) {
            super.onCameraAvailable(cameraId);
            AlivcLog.i(TAG, "onCameraAvailable cameraId : " + cameraId);
            onCameraAvailable2(cameraId);
        }

        @Override
        public void onCameraUnavailable(@NonNull String cameraId) {
            super.onCameraUnavailable(cameraId);
            AlivcLog.i(TAG, "onCameraUnavailable cameraId : " + cameraId);
            onCameraUnavailable2(cameraId);
        }

        @Override
        public void onCameraAccessPrioritiesChanged() {
            super.onCameraAccessPrioritiesChanged();
        }

    }

    abstract void onCameraAvailable2(String s);

    abstract void onCameraUnavailable2(String s);

    /**
     * Both callbacks are removed before the thread quits, so no new events are aimed at it;
     * quitSafely still runs messages that are already due.
     */
    void release() {
        if(appContext instanceof Application) {
            ((Application)appContext).unregisterActivityLifecycleCallbacks(activityCallbacks);
        }

        unregisterCameraCallback();
        if(handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        handler = null;
    }



    abstract int getCameraSource();

    abstract int switchCamera();

    abstract int setOrientation(int orientation);

    abstract boolean isSupportAutoFocus();

    abstract int setAutoFocus(boolean isAutoFocus);

    abstract boolean isSupportFocusPoint();

    abstract int setFocusPoint(float x, float y);

    abstract float getMaxZoom();

    abstract int setZoom(float zoom);

    abstract float getCurrentZoom();

    abstract int setExposureCompensation(int exposureCompensation);

    abstract int getCurrentExposure();

    abstract int getMinExposure();

    abstract int getMaxExposure();

    abstract boolean isSupportExposurePoint();

    abstract int setExposurePoint(float x, float y);

    abstract boolean isCameraAutoFocusFaceModeSupported();

    abstract int setCameraAutoFocusFaceModeEnabled(boolean enabled);

    abstract int setTorch(boolean on);

    abstract boolean isSupportFlash();

    abstract boolean isSupportZoom();

    abstract boolean isCapturing();


    private final float unsetValue = -1.f;

    protected org.webrtc.ali.AliVcBusinessType captureType;

    abstract void setFrameListener(FrameListener callback);

    abstract void setTextureListener(TextureListener callback);

    abstract void setEventListener(final EventListener listener);


    /**
     * A magnetic axis must move by more than 5 to count. The accelerometer counts when its change
     * vector is longer than 1.4 or when one axis exceeds the local deltaPrecision in
     * onSensorChanged.
     */
    private final float magneticThreshold = 5;
    private final float accelerometerThreshold = 0.6f;
    private final float shakeThreshold = 1.4f;
    private SensorManager sensorManager = null;

    private Sensor accelerometer = null;
    private Sensor magneticField = null;
    /**
     * -1 marks a missing baseline: the first reading of each sensor only fills these fields. Later
     * readings are compared to the stored baseline, which moves only when a change is reported.
     */
    private float lastAccelX = -1;
    private float lastAccelY = -1;
    private float lastAccelZ = -1;
    private float lastMagX = -1;
    private float lastMagY = -1;
    private float lastMagZ = -1;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Example: with baseline (10, 20, 30), a reading of (16, 20, 30) gives deltaX 6 >
                // 5, so onMagneticChanged runs and the baseline becomes the new reading. A reading
                // of (14, 20, 30) changes nothing.
                if (lastMagX == -1) {
                    lastMagX = sensorEvent.values[0];
                    lastMagY = sensorEvent.values[1];
                    lastMagZ = sensorEvent.values[2];
                } else {
                    float deltaX = Math.abs(lastMagX - sensorEvent.values[0]);
                    float deltaY = Math.abs(lastMagY - sensorEvent.values[1]);
                    float deltaZ = Math.abs(lastMagZ - sensorEvent.values[2]);
                    if (deltaX > magneticThreshold || deltaY > magneticThreshold || deltaZ > magneticThreshold) {
                        onMagneticChanged();
                        lastMagX = sensorEvent.values[0];
                        lastMagY = sensorEvent.values[1];
                        lastMagZ = sensorEvent.values[2];
                    }
                }
            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                final float deltaPrecision = 0.6f;
                if (lastAccelX == -1) {
                    lastAccelX = sensorEvent.values[0];
                    lastAccelY = sensorEvent.values[1];
                    lastAccelZ = sensorEvent.values[2];
                } else {
                    float deltaX = Math.abs(lastAccelX - sensorEvent.values[0]);
                    float deltaY = Math.abs(lastAccelY - sensorEvent.values[1]);
                    float deltaZ = Math.abs(lastAccelZ - sensorEvent.values[2]);
                    // Example: deltas (1, 1, 0.5) give sqrt(2.25) = 1.5 > 1.4 and fire. Deltas
                    // (0.7, 0, 0) give 0.7, below 1.4, but 0.7 > 0.6 fires the second branch.
                    // Deltas (0.5, 0.5, 0.5) fire neither, and because the baseline stays, a slow
                    // drift is reported once one axis has moved more than 0.6 in total.
                    double shakingIntensity = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                    if (shakingIntensity > shakeThreshold) {
                        onAccelerometerChanged();
                        lastAccelX = sensorEvent.values[0];
                        lastAccelY = sensorEvent.values[1];
                        lastAccelZ = sensorEvent.values[2];
                    } else if (deltaX > deltaPrecision || deltaY > deltaPrecision || deltaZ > deltaPrecision) {
                        onAccelerometerChanged();
                        lastAccelX = sensorEvent.values[0];
                        lastAccelY = sensorEvent.values[1];
                        lastAccelZ = sensorEvent.values[2];
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    abstract void onMagneticChanged();

    abstract void onAccelerometerChanged();

    abstract int updateTexImage();

    abstract void getTransformMatrix(float[] mtx);

}
