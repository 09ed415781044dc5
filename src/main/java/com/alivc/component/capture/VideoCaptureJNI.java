/*
 * Java side of a native capture object. Native code constructs it with a handle, calls init to get
 * an AliVideoCapture from VideoCaptureFactory, and then drives it through start, pause, resume,
 * stop, destroy and the camera setters. init wires three listeners that forward frames, textures
 * and state events into the native methods. Each forwarding call checks mAliVideoCapture first:
 * setters return quietly and queries return false, 0 or -1 when init failed or destroy already
 * ran. The static methods report camera formats and resolutions as comma-joined strings without
 * needing an instance.
 */
package com.alivc.component.capture;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.annotation.RequiresApi;

import java.util.List;

import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class VideoCaptureJNI {
    private final static String TAG = "VideoCaptureJNI";

    /**
     * Stored at construction and handed back unchanged by getVideoHandler.
     */
    private long mNativeHandler = 0;
    private AliVideoCapture mAliVideoCapture = null;
    /**
     * Cleared by start, so the first frame after each start is logged once with its rotation.
     */
    private boolean onFirst = false;

    @CalledByNative
    public VideoCaptureJNI(long handler) {
        this.mNativeHandler = handler;
    }

    private AliVideoCapture.FrameListener mVideoCaptureListener = new AliVideoCapture.FrameListener() {

        @Override
        public void onFrame(byte[] data, long time_ns, int OriginWidth,
                            int OriginHeight, int RotatedWidth, int RotatedHeight,
                            int rotation) {
            if(!onFirst){
                onFirst = true;
                AlivcLog.i(TAG, "onVideoFrame first video frame "  + rotation);
            }
            onData(data, time_ns,
                    OriginWidth, OriginHeight,
                    RotatedWidth, RotatedHeight,
                    rotation);
        }

    };

    private AliVideoCapture.TextureListener mVideoCaptureTextureListener = new AliVideoCapture.TextureListener() {
        @Override
        public void onTexture(int tex, long data,
                              int OriginWidth, int OriginHeight,
                              int RotatedWidth, int RotatedHeight,
                              int rotation, float[] matrix) {
            VideoCaptureJNI.this.onTexture(tex, data,
                    OriginWidth, OriginHeight,
                    RotatedWidth, RotatedHeight,
                    rotation, matrix);
        }
    };

    private AliVideoCapture.EventListener mVideoCaptureEventListener = new AliVideoCapture.EventListener() {
        @Override
        public void onStarted() {
            VideoCaptureJNI.this.onStarted();
        }

        @Override
        public void onStopped() {
            VideoCaptureJNI.this.onStopped();
        }

        @Override
        public void onError(int code, String msg) {
            VideoCaptureJNI.this.onError(code, msg);
        }
    };


    /**
     * Native entry points fed by the three listeners; the Java callers ignore their int results.
     */
    @CalledByNative
    private native int onStarted();

    @CalledByNative
    private native int onStopped();

    @CalledByNative
    private native int onError(int code, String msg);

    @CalledByNative
    private native int onData(byte[] data, long time_ns,
                              int OriginWidth, int OriginHeight,
                              int RotatedWidth, int RotatedHeight,
                              int rotation);

    @CalledByNative
    private native int onTexture(int tex, long data,
                                 int OriginWidth, int OriginHeight,
                                 int RotatedWidth, int RotatedHeight,
                                 int rotation, float[] matrix);

    @CalledByNative
    public long getVideoHandler() {
        return mNativeHandler;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @CalledByNative
    public void init(int cameraId, int width, int height, int frameRate, int api, int pixelFormat, boolean withSurfaceTexture, boolean swhwTexture, float previewAspectRatio, Context cx, SurfaceTextureHelper surfaceTextureHelper, int captureType) {
        // If the factory returns null, the field still becomes null, so every later call takes its
        // null path.
        AliVideoCapture capture = VideoCaptureFactory.create(cx, cameraId, AliVideoCapture.CameraApiType.ANY);
        mAliVideoCapture = capture;
        if (capture == null) {
            Log.e(TAG, "init fail, create AliVideoCapture fail");
            return;
        }

        // All three listeners are attached before configure. init returns nothing, so native code
        // learns of a failed creation only through the log.
        capture.setFrameListener(mVideoCaptureListener);
        capture.setTextureListener(mVideoCaptureTextureListener);
        capture.setEventListener(mVideoCaptureEventListener);

        capture.configure(cameraId, width, height, frameRate, api, pixelFormat, withSurfaceTexture, swhwTexture, cx, surfaceTextureHelper, captureType);
    }

    @CalledByNative
    public static void setAndroidCameraAPI(int api) {
        VideoCaptureFactory.setApiType(api);
    }


    @CalledByNative
    public static String getSupportedFormats() {
        // Stays null when the list is null or empty, so native code gets null rather than an empty
        // string. Otherwise each format goes through FormatConverter.toFormatCode and is joined
        // with commas: two codes c1 and c2 give "c1,c2".
        String formats = null;

        List<Integer> result = CameraCapturer.getSupportedFormats();
        if(result != null) {
            for (Integer v : result) {
                v = FormatConverter.toFormatCode(v);
                if(formats == null) {
                    formats = v.toString();
                }else {
                    formats += ("," + v.toString());
                }
            }
        }

        return formats;
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @CalledByNative
    public static String getSupportedResolutions(int cameraId,
                                                 Context cx) {
        AlivcLog.d(TAG, "getSupportedResolutions " + cameraId);
        String resolutions = null;

        // useCamera2 picks which API lists the sizes. Both branches emit flat width,height pairs:
        // 1280x720 then 640x480 give "1280,720,640,480", and the result is null when there are
        // none.
        if(VideoCaptureFactory.useCamera2(cx, cameraId)) {
            List<Size> result = Camera2VideoCapture.getSupportedResolutions(cameraId, cx);
            if (result != null) {
                for (Size r : result) {
                    if(resolutions == null)
                        resolutions = r.getWidth() + "," + r.getHeight();
                    else
                        resolutions += ("," + r.getWidth() + "," + r.getHeight());
                }
            }

        }else {
            List<Camera.Size> result = CameraCapturer.getSupportedResolutions(cameraId);
            if (result != null) {
                for (Camera.Size r : result) {
                    if(resolutions == null)
                        resolutions = r.width + "," + r.height;
                    else
                        resolutions += ("," + r.width + "," + r.height);
                }
            }
        }
        return resolutions;
    }


    @CalledByNative
    public void setMirror(boolean mirror) {
        AlivcLog.i(TAG, "SetMirror" + mirror);
        // Like the other setters, this does nothing when there is no capture.
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setMirror fail");
            return;
        }
        mAliVideoCapture.setMirror(mirror);
    }

    @CalledByNative
    public int start(int orientation) {
        AlivcLog.i(TAG, "start");
        // Returns -1 when init failed or start2 throws, otherwise start2's result.
        int ret = -1;
        if (mAliVideoCapture == null) {
            Log.d(TAG, "start fail");
            return ret;
        }

        try {
            onFirst = false;
            ret = mAliVideoCapture.start2(orientation);
        }catch (Exception e) {
            Log.e(TAG, "start Failed");
        }
        return ret;
    }

    @CalledByNative
    public void pause(boolean clearFrame) {
        Log.d(TAG, "pause " + clearFrame);
        if (mAliVideoCapture != null) {
            mAliVideoCapture.pause(clearFrame);
        }
    }

    @CalledByNative
    public int resume() {
        Log.d(TAG, "resume");
        // Returns 0 only when a capture exists and resume finishes without throwing; either
        // failure gives -1.
        if (mAliVideoCapture != null) {
            try {
                mAliVideoCapture.resume();
                return 0;
            }catch (Exception e) {
                Log.e(TAG, "resume Failed");
                return -1;
            }
        }

        return -1;
    }

    @CalledByNative
    public void stop() {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "stop fail");
            return;
        }
        // The int result of stop is discarded.
        mAliVideoCapture.stop();
    }

    @CalledByNative
    public void destroy() {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "destroy fail");
            mNativeHandler = 0;
            return;
        }
        // release runs first because it removes this capture's callbacks and ends its handler
        // thread. The field is then nulled, so every later call takes its null path until a new
        // init.
        mAliVideoCapture.release();
        mAliVideoCapture = null;
    }


    @CalledByNative
    public void switchCamera() {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "switchCamera fail");
            return;
        }
        // Exceptions are logged and swallowed, and the int result is dropped, so native code sees
        // no failure here; setOrientation behaves the same way.
        try {
            mAliVideoCapture.switchCamera();
        }catch (Exception e) {
            Log.e(TAG, "switchCamera Failed");
        }
    }

    @CalledByNative
    public void setOrientation(int orientation) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setOrientation fail");
            return;
        }
        try {
            mAliVideoCapture.setOrientation(orientation);
        }catch (Exception e) {
            Log.e(TAG, "setOrientation Failed");
        }
    }

    @CalledByNative
    public void setAutoFocus(boolean autoFocus, float x, float y) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setAutoFocus fail");
            return;
        }
        mAliVideoCapture.setAutoFocus(autoFocus);
        // A point is set only when x or y is positive: (0, 0) applies the mode change alone, while
        // (0.5, 0) also moves the focus point. setFocusPoint and setExposurePoint follow the same
        // rule.
        if (x > 0 || y > 0) {
            mAliVideoCapture.setFocusPoint(x, y);
        }
    }

    @CalledByNative
    public void setZoom(float zoom) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setZoom fail");
            return;
        }

        mAliVideoCapture.setZoom(zoom);
    }

    @CalledByNative
    public boolean isSupportFocusPoint() {
        return mAliVideoCapture != null ? mAliVideoCapture.isSupportFocusPoint() : false;
    }

    @CalledByNative
    public boolean isSupportExposurePoint() {
        return mAliVideoCapture != null ? mAliVideoCapture.isSupportExposurePoint() : false;
    }

    @CalledByNative
    public void setFocusPoint(float x, float y) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setFocusPoint fail");
            return;
        }
        if (x > 0 || y > 0) {
            mAliVideoCapture.setFocusPoint(x, y);
        }
    }

    @CalledByNative
    public void setExposurePoint(float x, float y) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setExposurePoint fail");
            return;
        }
        if (x > 0 || y > 0) {
            mAliVideoCapture.setExposurePoint(x, y);
        }
    }

    @CalledByNative
    public boolean isCameraAutoFocusFaceModeSupported() {
        return mAliVideoCapture != null ? mAliVideoCapture.isCameraAutoFocusFaceModeSupported() : false;
    }

    @CalledByNative
    public boolean setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        // true only when the capture returns 0; without a capture the result is false.
        return mAliVideoCapture != null ? (mAliVideoCapture.setCameraAutoFocusFaceModeEnabled(enabled) == 0) : false;
    }

    @CalledByNative
    public float getMaxZoom() {
        // Without a capture, the zoom queries give 0, while camera source, exposure values and
        // updateTexImage give -1.
        return mAliVideoCapture != null ? mAliVideoCapture.getMaxZoom() : 0;
    }

    @CalledByNative
    public int getCameraSource() {
        return mAliVideoCapture != null ? mAliVideoCapture.getCameraSource() : -1;
    }

    @CalledByNative
    public float getCurrentZoom() {
        return mAliVideoCapture != null ? mAliVideoCapture.getCurrentZoom() : 0;
    }

    @CalledByNative
    public void setExposureCompensation(int exposureCompensation) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setExposureCompensation fail");
            return;
        }

        mAliVideoCapture.setExposureCompensation(exposureCompensation);
    }

    @CalledByNative
    public int getCurrentExposure() {
        return mAliVideoCapture != null ? mAliVideoCapture.getCurrentExposure() : -1;
    }

    @CalledByNative
    public int getMinExposure() {
        return mAliVideoCapture != null ? mAliVideoCapture.getMinExposure() : -1;
    }

    @CalledByNative
    public int getMaxExposure() {
        return mAliVideoCapture != null ? mAliVideoCapture.getMaxExposure() : -1;
    }

    @CalledByNative
    public void setTorch(boolean on) {
        if (mAliVideoCapture == null) {
            Log.d(TAG, "setTorch fail");
            return;
        }
        mAliVideoCapture.setTorch(on);
    }

    @CalledByNative
    public boolean isSupportAutoFocus() {
        return mAliVideoCapture != null ? mAliVideoCapture.isSupportAutoFocus() : false;
    }

    @CalledByNative
    public boolean isSupportFlash() {
        return mAliVideoCapture != null ? mAliVideoCapture.isSupportFlash() : false;
    }

    @CalledByNative
    public boolean isSupportZoom() {
        return mAliVideoCapture != null ? mAliVideoCapture.isSupportZoom() : false;
    }

    @CalledByNative
    public int updateTexImage() {
        return mAliVideoCapture != null ? mAliVideoCapture.updateTexImage() : -1;
    }

    @CalledByNative
    public void getTransformMatrix(float[] mtx) {
        // Without a capture, the caller's array is left unchanged.
        if (mAliVideoCapture != null) {
            mAliVideoCapture.getTransformMatrix(mtx);
        }
    }

    @CalledByNative
    public boolean isCapturing() {
        return mAliVideoCapture != null ? mAliVideoCapture.isCapturing() : false;
    }

    @CalledByNative
    public int enableEmulatorCaptureAdapt(boolean enable) {
        // -1 without a capture; the implementation in AliVideoCapture stores the flag and returns
        // 0.
        return mAliVideoCapture != null ? mAliVideoCapture.enableEmulatorCaptureAdapt(enable) : -1;
    }


}
