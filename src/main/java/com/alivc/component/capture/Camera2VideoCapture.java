/*
 * Captures camera frames through the Camera2 API and hands them to listeners, either as NV21 or
 * planar YUV byte arrays or as OES textures with a transform matrix. configure records the
 * requested size, fps and orientation and finds the front and back camera ids; start2 then opens
 * the device asynchronously. onOpened reads the device characteristics and builds a capture
 * session whose output is an ImageReader, a SurfaceTexture on a caller-supplied texture id, or a
 * SurfaceTextureHelper surface. onConfigured installs the repeating request that every later
 * setter rebuilds from the shared requestBuilder, so setters fail with -1 until that has happened.
 * Open, close and device callbacks share state under one lock, and error flags set there drive the
 * reopen paths.
 */
package com.alivc.component.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.RendererCommon;
import org.webrtc.utils.AlivcLog;

/**
 * Camera ids and camera count are static, so the first instance that finds them fixes them for
 * every later instance in the process.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Camera2VideoCapture extends AliVideoCapture {
    /**
     * Divisor used to detect fps ranges reported in thousandths: when the first advertised range's
     * upper bound exceeds it, targetFps is multiplied by it before ranges are compared.
     */
    private final int defaultFpsBase = 1000;
    /**
     * Id of the first LENS_FACING_FRONT camera found by readCameraIds, or null when there is none;
     * backCameraId below is the same for LENS_FACING_BACK.
     */
    private static String frontCameraId = null;
    private static String backCameraId = null;
    // 可用摄像头数量
    private static int cameraCount = 0;
    private CameraManager cameraManager;
    /**
     * Set in openCameraDevice before openCamera is requested and cleared in closeCameraDevice;
     * readCameraCharacteristics and chooseCaptureSize read it once the device opens.
     */
    private CameraCharacteristics cameraCharacteristics;
    private CameraDevice cameraDevice;
    /**
     * Created in startCaptureSession; every setter mutates it and then calls
     * applyRepeatingRequest, and it is nulled on close, so a null value means there is no session
     * to change.
     */
    private CaptureRequest.Builder requestBuilder;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    /**
     * When greater than zero, this value replaces frameOrientation as the rotation reported with
     * every byte and texture frame.
     */
    private int customRotation = 0;

    /**
     * True after a setRepeatingRequest call succeeds, false after one fails or after close;
     * isCapturing reports it.
     */
    private boolean repeatingRequestActive;
    /**
     * AE target fps range chosen by readCameraCharacteristics; null leaves the device default in
     * place.
     */
    private Range<Integer> fpsRange;
    private boolean flashSupported = false;
    private boolean exposureCompensationSupported = false;
    Range<Integer> exposureCompensationRange;
    /**
     * Refreshed from CONTROL_AE_EXPOSURE_COMPENSATION in each completed capture result; it becomes
     * null if a result lacks that key, which getCurrentExposure turns into -1.
     */
    private Integer exposureCompensation = 0;
    /**
     * Set when triggerAutoFocus runs and cleared by the capture callback once an AF state reports
     * focusing has finished.
     */
    private boolean autoFocusPending = false;
    private int sensorOrientation = 0;
    private boolean autoFocusSupported = false;
    /**
     * Largest number of AF metering regions the device accepts; zero makes setFocusPoint return
     * -1.
     */
    private int maxAfRegions = 0;
    private int maxAeRegions = 0;
    private float maxZoom = 1.0f;
    /**
     * Sensor active array rectangle; crop rectangles for zoom and metering rectangles are
     * expressed in its coordinates.
     */
    private Rect activeArraySize = null;
    /**
     * Current crop region: it starts as the full active array and is then replaced by
     * SCALER_CROP_REGION from each capture result, and focus and exposure points are placed inside
     * it.
     */
    private Rect zoomRegion;
    private int maxFaceCount = 0;
    private int cameraFacing = 0; // 0: back, 1: front
    private SurfaceTextureHelper textureHelper = null;
    private SurfaceTexture surfaceTexture = null;
    private int captureWidth = 0, captureHeight = 0;
    /**
     * UI rotation in degrees as given by configure or setOrientation; mapFocusCoordinates,
     * updateFrameOrientation and the texture matrices all depend on it.
     */
    private int uiOrientation = 0;
    /**
     * Rotation reported with frames, recomputed by updateFrameOrientation from sensorOrientation
     * and uiOrientation.
     */
    private int frameOrientation = 0;
    private int targetFps = 15;
    private FrameListener frameCallback = null;
    private TextureListener textureFrameCallback = null;
    private EventListener errorCallback = null;
    private boolean torchOn = false;
    private boolean faceDetectEnabled = false;
    /**
     * Time of the last focusAtRect call; face-driven refocus waits until 5000 ms have passed since
     * it.
     */
    private long lastFocusTime;
    /**
     * Set by disconnect and by the listed device errors; the reopen paths in
     * onActivityResumeChanged and onCameraAvailable2 only act while it is set.
     */
    private boolean cameraError = false;
    /**
     * Set for ERROR_CAMERA_DISABLED; closeCameraDevice then skips closing the capture session.
     */
    private boolean deviceErrorFatal = false;
    /**
     * Set by the first camera-available event seen after an error; the next such event performs
     * the reopen.
     */
    private boolean reopenPending = false;
    // 当前是否处于打开状态，只有相机打开时才能处理与相机有关的事件
    private boolean cameraOpened = false;
    /**
     * Texture name passed to start2 in surface callback mode; a value of zero or more makes
     * startCaptureSession build its own SurfaceTexture on it instead of using the helper or an
     * ImageReader.
     */
    private int surfaceId = -1;
    /**
     * Copied from configure; it gates both use of the texture helper and acceptance of a
     * surfaceId, and it inverts the front camera's frame orientation.
     */
    private boolean surfaceCallbackMode = false;
    private boolean paused = false;
    /**
     * Guards the camera device, session, request builder, reader and open flag across the public
     * calls and the camera callbacks, which run on the inherited handler.
     */
    private Object lock = new Object();
    private boolean mirror = false;
    private long timestampOffset = 0;
    /**
     * Set by the first byte or texture frame after an open so that only one first-frame log line
     * appears per open; close resets it.
     */
    private boolean firstFrameArrived = false;

    protected Camera2VideoCapture(Context appContext) {
        super(appContext);
        // Starting the focus clock at construction means face-driven refocus cannot fire during
        // the first 5000 ms.
        lastFocusTime = System.currentTimeMillis();
    }

    /**
     * 根据传入的归一化坐标值 从SDK内部的view坐标系转换成device坐标系
     */
    private PointF mapFocusCoordinates(float x, float y) {
        // Each branch mirrors and/or swaps the normalized view point for one camera facing and UI
        // rotation; for example the back camera at UI rotation 0 maps (0.2, 0.7) to (0.7, 0.8).
        // Inputs in [0,1] give outputs in [0,1].
        PointF point = new PointF(x, y); // 简单的归一化坐标点
        // Front camera branches include the horizontal mirroring of the front preview in addition
        // to the rotation.
        if (cameraFacing == 1) {
            if (uiOrientation == 90) {
                point.x = 1-x;
                point.y = y;
            } else if (uiOrientation == 270) {
                point.x = x;
                point.y = 1-y;
            } else if (uiOrientation == 180) {
                point.x = y;
                point.y = x;
            } else {
                // Any UI rotation other than 90, 270 or 180, including 0, takes this branch.
                point.x = 1-y;
                point.y = 1-x;
            }
        } else {
            // Back camera at UI rotation 90 keeps the point unchanged; the other rotations flip or
            // swap the axes.
            if (uiOrientation == 90) {
                point.x = x;
                point.y = y;
            } else if (uiOrientation == 270) {
                point.x = 1-x;
                point.y = 1-y;
            } else if (uiOrientation == 180) {
                point.x = 1-y;
                point.y = x;
            } else {
                point.x = y;
                point.y = 1-x;
            }
        }

        return point;
    }

    /**
     * Starts an asynchronous open under the lock and returns 0 once openCamera has been requested,
     * not when the device is ready; onOpened continues the setup. Returns 0 at once if already
     * open, and -1 when no camera id exists or the request throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    private int openCameraDevice() {
        AlivcLog.i("AliVideoCaptureCamera2", "openCamera " + cameraFacing);
        String id = "";
        int ret;
        synchronized (lock) {
            if (cameraOpened) {
                AlivcLog.i("AliVideoCaptureCamera2", "camera already opened");
                return 0;
            }

            // A new open attempt clears any error left over from the previous device.
            cameraError = false;

            long cameraOpenStartMs = System.currentTimeMillis();
            try {
                // When the requested facing has no camera, the back camera is tried and then the
                // front one, and cameraFacing is rewritten so the later orientation, mirroring and
                // flash logic match the camera actually opened.
                id = getCameraIdForFacing(cameraFacing);
                if (id == null) {
                    if (backCameraId != null) {
                        id = backCameraId;
                        cameraFacing = 0;
                        AlivcLog.w("AliVideoCaptureCamera2", "openCamera: only back camera can be used");
                    } else if (frontCameraId != null) {
                        id = frontCameraId;
                        cameraFacing = 1;
                        AlivcLog.w("AliVideoCaptureCamera2", "openCamera: only front camera can be used");
                    } else {
                        AlivcLog.e("AliVideoCaptureCamera2", "openCamera: no valid camera");
                        return -1;
                    }
                }

                // Characteristics are read before the open request because onOpened immediately
                // needs them for readCameraCharacteristics and chooseCaptureSize.
                cameraCharacteristics = cameraManager.getCameraCharacteristics(id);

                // 此处假设已经获取到打开系统相机权限
                cameraManager.openCamera(id, deviceStateCallback, handler);
                ret = 0;
                // onStarted fires as soon as the open is requested, before the device callback
                // arrives or any frame exists.
                if(errorCallback != null){
                    errorCallback.onStarted();
                }
            } catch (CameraAccessException e) {
                AlivcLog.e("AliVideoCaptureCamera2", "openCamera: got exception: " + e.toString());
                ret = -1;
            } catch (Exception e) {
                AlivcLog.e("AliVideoCaptureCamera2", "openCamera: got exception: " + e.toString());
                ret = -1;
            }
            // Measures only the time to request the open, not the time until the device is ready.
            int costMs = (int) (System.currentTimeMillis() - cameraOpenStartMs);
            // cameraOpened is set only when opening succeeded, so a later open call can try again
            // after a failure.
            cameraOpened = (ret == 0);
            if (ret < 0) {
                AlivcLog.e("AliVideoCaptureCamera2", "openCamera (" + cameraFacing + "," + id + ") failed, cost:" + costMs);
            } else {
                AlivcLog.i("AliVideoCaptureCamera2", "openCamera (" + cameraFacing + "," + id + ") success, cost:" + costMs);
            }

        }
        return ret;
    }

    /*
     * 获取制定位置的摄像头的id, 不支持返回null
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private String getCameraIdForFacing(int facing) {
        // Facing values other than 0 and 1 return null, which sends openCameraDevice into its
        // fallback to whichever camera exists.
        if (facing == 0) {
            return backCameraId;
        } else if (facing == 1) {
            return frontCameraId;
        }
        return null;
    }

    /**
     * Each device callback takes the lock, so it is serialized with openCameraDevice and
     * closeCameraDevice.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice device) {
            AlivcLog.i("AliVideoCaptureCamera2", "CameraDevice.StateCallback onOpened " + device.getId());
            synchronized (lock) {
                // If closeCameraDevice ran while the open was still pending, cameraOpened is
                // false, so the late device is closed immediately instead of being used.
                if (!cameraOpened) {
                    AlivcLog.e("AliVideoCaptureCamera2", "onOpened camera not enabled");
                    device.close();
                    cameraDevice = null;
                    return;
                }
                deviceErrorFatal = false;

                cameraDevice = device;
                // Characteristics must be read first because they set fpsRange and the capability
                // flags that startCaptureSession and the later onConfigured rely on.
                readCameraCharacteristics();
                startCaptureSession();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            AlivcLog.i("AliVideoCaptureCamera2", "CameraDevice.StateCallback onDisconnected cameraId: " + device.getId());
            synchronized (lock) {
                // The device is left as it is here; recovery depends on a later activity resume or
                // camera-available event seeing cameraError.
                cameraError = true;

                if (errorCallback != null) {
                    errorCallback.onError(DeviceOpenError.DEVICE_OPEN_FAILED_INTERRUPT.getCode(), "system callback camera disconnect error, maybe use in other business or app");
                }
            }
        }

        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            AlivcLog.e("AliVideoCaptureCamera2", "CameraDevice.StateCallback onError " + device.getId() + " error:" + error);

            synchronized (lock) {
                // These error codes mark the camera as failed so the reopen paths will act; any
                // other code still closes the device and reports the error.
                if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE
                        || error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE
                        || error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE
                        || error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE
                        || error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                    cameraError = true;
                }
                // A disabled camera is also marked fatal, which makes closeCameraDevice skip
                // closing the session.
                if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                    deviceErrorFatal = true;
                }
                // Only the device is released here; cameraOpened stays true because both reopen
                // paths return early when it is false.
                if (cameraDevice != null) {
                    AlivcLog.i("AliVideoCaptureCamera2", "CameraDevice.StateCallback close camera device");
                    cameraDevice.close();
                    cameraDevice = null;
                }
                if(errorCallback != null) {
                    errorCallback.onError(DeviceOpenError.DEVICE_OPEN_FAILED.getCode(), "system callback onerror, error=" + error);
                }
            }
        }
    };

    /**
     * Wall-clock time of the last ImageReader callback that reached the acquire step.
     */
    private long lastImageTime = 0;
    /**
     * Session callbacks receive the session created in startCaptureSession; with the null handler
     * passed there they run on the calling thread's looper.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            AlivcLog.i("AliVideoCaptureCamera2", "CameraCaptureSession onConfigured");
            synchronized (lock) {

                // The device may have been closed by an error or by closeCameraDevice between
                // session creation and this callback.
                if (cameraDevice == null) {
                    AlivcLog.e("AliVideoCaptureCamera2", "mCameraDevice null");
                    return;
                }

                // A session that finishes configuring after close is abandoned and the device is
                // released.
                if (!cameraOpened) {
                    AlivcLog.e("AliVideoCaptureCamera2", "onConfigured camera not enabled");
                    if (cameraDevice != null) {
                        cameraDevice.close();
                        cameraDevice = null;
                    }
                    return;
                }

                if (requestBuilder == null) {
                    AlivcLog.e("AliVideoCaptureCamera2", "Camera Preview Request Builder null");
                    return;
                }

                // The session is stored only after all checks pass, so setters keep returning -1
                // until a usable session exists.
                captureSession = session;
                // Face detection and torch are taken from flags that
                // setCameraAutoFocusFaceModeEnabled and setTorch store even when they fail for
                // lack of a session, so earlier requests take effect here.
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                        faceDetectEnabled ?
                                CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE :
                                CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);

                if (flashSupported) {
                    requestBuilder.set(CaptureRequest.FLASH_MODE,
                            torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                }

                // Recomputed here because sensorOrientation is read anew for each opened camera,
                // which differs after a switch.
                updateFrameOrientation();

                // The repeating request is what starts frames flowing to the output surface.
                applyRepeatingRequest();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            AlivcLog.e("AliVideoCaptureCamera2", "CameraCaptureSession onConfigureFailed");
            // Runs without the lock and only reports the failure; no session is stored, so setters
            // keep returning -1.
            if (errorCallback != null) {
                String error = "CameraCaptureSession onConfigureFailed deviceID:" + session.getDevice().getId();
                AlivcLog.e("AliVideoCaptureCamera2", error);
                errorCallback.onError(DeviceOpenError.DEVICE_OPEN_FAILED.getCode(), error);
            }
        }
    };

    /*
     *  @brief 改变对焦区域
     */
    private int focusAtRect(@NonNull Rect rect) {
        // Returns -1 when there is no session request to modify.
        if (requestBuilder == null || rect == null) {
            return -1;
        }

        // Without continuous video AF support this returns 0 and changes nothing, so callers see
        // success.
        if (!autoFocusSupported) {
            AlivcLog.i("AliVideoCaptureCamera2", "setFocusPoint cancel, not support focus");
            return 0;
        }

        // Only a rectangle with positive right and bottom is used; any other one is logged and 0
        // is returned with nothing applied.
        if(rect.bottom > 0 && rect.right > 0){

        }else{
            AlivcLog.i("AliVideoCaptureCamera2", "setFocusPoint rect value error, l:" + rect.left + " t:" + rect.top + " r:" + rect.right + " b:" + rect.bottom);
            return 0;
        }

        // 如果rect的坐标值小于0，则调整为0
        if (rect.top < 0) {
            // Clamping writes into the Rect passed in, so a caller's face bounds or computed
            // rectangle is changed in place.
            rect.top = 0;
        }
        if (rect.left < 0) {
            rect.left = 0;
        }

        // One metering region with weight 1 replaces any earlier AF regions, and AF switches to
        // AUTO mode so the explicit trigger below drives the focus sweep.
        MeteringRectangle meteringRectangle = new MeteringRectangle(rect, 1);
        MeteringRectangle[] meteringRectangleArray = new MeteringRectangle[1];
        meteringRectangleArray[0] = meteringRectangle;
        requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangleArray);
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

        // The repeating request is updated first so frames already carry the new region and AF
        // mode when the one-shot trigger capture arrives.
        int ret = applyRepeatingRequest();
        // TRIGGER_START is sent once as a single capture; captureAfTrigger leaves the builder's
        // trigger idle, so the repeating request never carries it.
        if (ret == 0) {
            ret = captureAfTrigger(CaptureRequest.CONTROL_AF_TRIGGER_START);
        }
        if (ret < 0) {
            AlivcLog.e("AliVideoCaptureCamera2", "setFocusPoint fail, rect:" + rect);
        } else {
            AlivcLog.i("AliVideoCaptureCamera2", "setFocusPoint ok, rect:" + rect);
        }
        // The focus time is updated even on failure, so face-driven refocus also waits 5000 ms
        // after a failed attempt.
        lastFocusTime = System.currentTimeMillis();
        return ret;
    }

    /**
     * Called from the magnetic and accelerometer callbacks to restart focus after the device
     * moves.
     */
    private void triggerAutoFocus() {
        if (requestBuilder == null) {
            return;
        }

        // Marked pending before the mode check, so the capture callback clears it once AF reports
        // a finished state in either mode.
        autoFocusPending = true;
        Integer afMode = requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
        if (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
            // continuous video mode focuses by itself
            return;
        }

        // cancel any running focus, then restart it in auto mode
        captureAfTrigger(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        // After the cancel capture, AUTO mode plus a fresh start trigger forces a new focus sweep.
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

        if (applyRepeatingRequest() == 0) {
            captureAfTrigger(CaptureRequest.CONTROL_AF_TRIGGER_START);
        }
    }

    /**
     * Sends the current request once with the given AF trigger and returns 0, or -1 when there is
     * no session yet or the capture throws; the finally block restores IDLE so the builder never
     * keeps a trigger.
     */
    private int captureAfTrigger(int trigger) {
        synchronized (lock) {
            if (captureSession == null || requestBuilder == null) {
                return -1;
            }
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, trigger);
            try {
                // The one-shot capture has no callback; its effect is observed through the
                // repeating request's results.
                captureSession.capture(requestBuilder.build(), null, handler);
                return 0;
            } catch (Exception e) {
                AlivcLog.e("AliVideoCaptureCamera2", "capture AF trigger fail: " + e.toString());
                return -1;
            } finally {
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            }
        }
    }

    /**
     * Runs from onOpened under the lock; each key is read in its own try block, so a failing key
     * leaves its field at the default or previous value and the rest are still read.
     */
    private void readCameraCharacteristics() {
        try {
            // Unboxing a missing orientation throws, and the catch leaves sensorOrientation at its
            // previous value.
            sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            AlivcLog.i("AliVideoCaptureCamera2", "SENSOR_ORIENTATION:" + sensorOrientation);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "Get SENSOR_ORIENTATION error: " + e);
        }

        List<Range<Integer>> fpsRangeArr = new ArrayList<>();
        try {
            // The array of ranges is wrapped as a list; if the key is missing, the exception
            // leaves the list empty and no fps range is set.
            fpsRangeArr = (List) Arrays.asList(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES));
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "Get CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES error: " + e);
        }

        // A negative targetFps or an empty list leaves the AE fps range unset.
        if (targetFps < 0 || fpsRangeArr.size() == 0) {
            fpsRange = null;
            AlivcLog.i("AliVideoCaptureCamera2", "target fps=" + targetFps + ", fps range size=" + fpsRangeArr.size() + ", don't set fps");
        } else if (fpsRangeArr.size() > 0) {
            for (Range<Integer> fps : fpsRangeArr) {
                AlivcLog.i("AliVideoCaptureCamera2", "supported fps: " + fps);
            }
            // When the first range's upper bound exceeds 1000, the ranges are taken to be in
            // thousandths and the target is scaled to match, e.g. 25 becomes 25000.
            int scalFactor = (fpsRangeArr.get(0).getUpper() > defaultFpsBase) ? defaultFpsBase : 1;
            Range<Integer> targetRange = fpsRangeArr.get(0);
            // Closeness is the sum of the distances of both bounds from the target; [7,30] against
            // 25 scores 18 + 5 = 23.
            int minDelta = Math.abs(fpsRangeArr.get(0).getLower() - targetFps * scalFactor) + Math.abs(fpsRangeArr.get(0).getUpper() - targetFps * scalFactor);
            boolean foundOverTarget = fpsRangeArr.get(0).getUpper() >= targetFps * scalFactor;
            // Ranges whose upper bound reaches the target win over those that do not, and among
            // equals the lower score wins. With target 25 and ranges [15,15], [7,30], [30,30]:
            // [15,15] scores 20 but stays below the target, [7,30] becomes the first range
            // reaching it with 23, and [30,30] then wins with 10.
            for (int i = 1; i < fpsRangeArr.size(); i++) {
                // 保证 foundOverTarget 之前支持的fps范围永远大于当前获取到的最小fps值, 取差值最小的fps范围
                // 保证 foundOverTarget 之后支持的fps范围永远要大于等于期望fps值, 取差值最小的fps范围
                // 中间状态只保证差值最小
                if (foundOverTarget && fpsRangeArr.get(i).getUpper() < targetFps * scalFactor) {
                    continue;
                }
                int delta = Math.abs(fpsRangeArr.get(i).getLower() - targetFps * scalFactor) + Math.abs(fpsRangeArr.get(i).getUpper() - targetFps * scalFactor);
                // 保证每个阶段他们都要么全部大于 要么全部小于 目标值
                if (!foundOverTarget && fpsRangeArr.get(i).getUpper() >= targetFps * scalFactor) {
                    foundOverTarget = true;
                    minDelta = delta;
                    targetRange = fpsRangeArr.get(i);
                } else {
                    if (delta >= minDelta) {
                        continue;
                    }
                    minDelta = delta;
                    targetRange = fpsRangeArr.get(i);
                }
            }
            // The first listed range stays the choice when no later range beats it.
            fpsRange = targetRange;
            AlivcLog.i("AliVideoCaptureCamera2", "fps set to " + fpsRange.getLower() + "-" + fpsRange.getUpper());
        } else {
            AlivcLog.i("AliVideoCaptureCamera2", "not support set fps");
            fpsRange = null;
        }

        boolean tmpBoolean;
        // Flash is looked up only for the back camera; the front camera always reports no flash.
        if (cameraFacing == 0) {
            try {
                Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                tmpBoolean = (flashAvailable == null) ? false : flashAvailable;
                flashSupported = tmpBoolean;
            } catch (Exception e) {
                flashSupported = false;
                AlivcLog.e("AliVideoCaptureCamera2", "FLASH_INFO_AVAILABLE get error: " + e);
            }
        } else {
            flashSupported = false;
        }
        AlivcLog.d("AliVideoCaptureCamera2", "FLASH_INFO_AVAILABLE: " + flashSupported);

        try {
            exposureCompensationRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            AlivcLog.d("AliVideoCaptureCamera2", "CONTROL_AE_COMPENSATION_RANGE: " + exposureCompensationRange);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "CONTROL_AE_COMPENSATION_RANGE get error: " + e);
            exposureCompensationRange = null;
        }
        // Compensation counts as supported only for a non-empty range, e.g. [-12,12] yes and [0,0]
        // no.
        exposureCompensationSupported = (exposureCompensationRange != null && exposureCompensationRange.getLower() < exposureCompensationRange.getUpper());

        // Auto-focus support here means CONTINUOUS_VIDEO is among the AF modes; face-focus support
        // also requires it.
        autoFocusSupported = false;
        try {
            int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (afModes != null) {
                for (int mode : afModes) {
                    if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                        autoFocusSupported = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "CONTROL_AF_AVAILABLE_MODES get error: " + e);
        }
        AlivcLog.d("AliVideoCaptureCamera2", "support auto focus: " + autoFocusSupported);


        try {
            Integer afRegions = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            // A missing key makes unboxing throw, and the catch leaves maxAfRegions at its
            // previous value; maxAeRegions below behaves the same way.
            maxAfRegions = afRegions;
            AlivcLog.d("AliVideoCaptureCamera2", "CONTROL_MAX_REGIONS_AF: " + afRegions);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "CONTROL_MAX_REGIONS_AF get error: " + e);
        }

        Integer faceCnt = null;
        try {
            faceCnt = cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
            AlivcLog.d("AliVideoCaptureCamera2", "STATISTICS_INFO_MAX_FACE_COUNT: " + faceCnt);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "STATISTICS_INFO_MAX_FACE_COUNT get error: " + e);
        }
        // A missing face count becomes 0, which turns off face-focus support.
        maxFaceCount = (faceCnt == null) ? 0 : faceCnt;

        try {
            Integer aeRegions = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            maxAeRegions = aeRegions;
            AlivcLog.d("AliVideoCaptureCamera2", "CONTROL_MAX_REGIONS_AE: " + aeRegions);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "CONTROL_MAX_REGIONS_AE get error: " + e);
        }

        Float zoom = null;
        try {
            zoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            AlivcLog.d("AliVideoCaptureCamera2", "SCALER_AVAILABLE_MAX_DIGITAL_ZOOM: " + zoom);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "SCALER_AVAILABLE_MAX_DIGITAL_ZOOM get error: " + e);
        }
        // Without a reported value the maximum zoom is 1.0, which isSupportZoom and setZoom treat
        // as no zoom.
        maxZoom = (zoom == null) ? 1.0f : zoom;

        try {
            activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // zoomRegion starts as the full active array, i.e. zoom 1, until the first capture
            // result replaces it.
            zoomRegion = activeArraySize;
            AlivcLog.d("AliVideoCaptureCamera2", "SENSOR_INFO_ACTIVE_ARRAY_SIZE: " + activeArraySize);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera2", "SENSOR_INFO_ACTIVE_ARRAY_SIZE get error: " + e);
        }

    }

    /*
     * 根据当前配置创建录制session
     */
    private void startCaptureSession() {
        // Runs from onOpened under the lock and wires exactly one output: an ImageReader when
        // there is neither a texture helper nor a surfaceId, otherwise a SurfaceTexture.
        // createCaptureSession then continues in sessionStateCallback.
        Size captureSz = chooseCaptureSize();
        Log.d("AliVideoCaptureCamera2", "startCaptureSession capture size: " + captureSz.toString());
        try {
            // 初始化request builder
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The chosen AE fps range goes into the builder before any other key, so every later
            // request keeps it.
            if (fpsRange != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            }

            // set输出surfaces
            List<Surface> outputSurfaces = new ArrayList<>();
            // The byte-array path is used only when no texture output was supplied.
            if (this.textureHelper == null && surfaceId < 0) {
                // An existing reader is reused; closeCameraDevice closes and clears it, so each
                // reopen builds a new one.
                if (imageReader == null) {
                    // The reader holds at most 2 images, so each acquired image must be closed
                    // before more frames can be delivered.
                    imageReader = ImageReader.newInstance(captureSz.getWidth(), captureSz.getHeight(), ImageFormat.YUV_420_888, 2);
                    imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(android.media.ImageReader imageReader) {
                            // Frame handling takes the lock so it cannot overlap a close that is
                            // tearing down the reader and device.
                            synchronized (lock) {
                                // The callback parameter shadows the field, so this checks the
                                // reader that fired, not the field.
                                if (imageReader == null) {
                                    AlivcLog.e("AliVideoCaptureCamera2", "onImageAvailable reader is null");
                                    return;
                                }
                                // A frame arriving after close shuts down the device and this
                                // reader instead of delivering anything.
                                if (!cameraOpened) {
                                    AlivcLog.i("AliVideoCaptureCamera2", "onImageAvailable camera not enabled");
                                    if (cameraDevice != null) {
                                        cameraDevice.close();
                                        cameraDevice = null;
                                    }
                                    if (Camera2VideoCapture.this.imageReader != null) {
                                        Camera2VideoCapture.this.imageReader.close();
                                        Camera2VideoCapture.this.imageReader = null;
                                    }
                                    return;
                                }
                                if (!firstFrameArrived) {
                                    AlivcLog.i("AliVideoCaptureCamera2", "first buffer frame arrived width " + captureWidth + " height " + captureHeight);
                                    firstFrameArrived = true;
                                }

                                lastImageTime = System.currentTimeMillis();
                                // A null image means none was ready, and the frame is skipped.
                                Image image = imageReader.acquireNextImage();
                                if (image == null) {
                                    return;
                                }

                                // Only YUV_420_888 images are converted and delivered.
                                if (image.getFormat() == ImageFormat.YUV_420_888) {
                                    byte[] nv21 = null;
                                    Image.Plane planeY = image.getPlanes()[0];
                                    Image.Plane planeU = image.getPlanes()[1];
                                    Image.Plane planeV = image.getPlanes()[2];
                                    // When all three planes are tightly packed, the planes are
                                    // copied back to back as Y, then U, then V; a 640x480 frame
                                    // fills 460800 bytes with U at 307200 and V at 384000, and the
                                    // format is reported as YUV_420_888.
                                    if (planeY.getRowStride() == image.getWidth() && planeY.getPixelStride() == 1
                                            && planeU.getRowStride() == image.getWidth() / 2 && planeU.getPixelStride() == 1
                                            && planeV.getRowStride() == image.getWidth() / 2 && planeV.getPixelStride() == 1) // fast path: tightly packed planes
                                    {
                                        nv21 = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                                        planeY.getBuffer().get(nv21, 0, image.getWidth()*image.getHeight());
                                        planeU.getBuffer().get(nv21, image.getWidth()*image.getHeight(), image.getWidth()*image.getHeight()/4);
                                        planeV.getBuffer().get(nv21, image.getWidth()*image.getHeight()*5/4, image.getWidth()*image.getHeight()/4);
                                        // A positive customRotation replaces the computed
                                        // frameOrientation for this frame.
                                        if (customRotation > 0) {
                                            frameCallback.onFrame(nv21, image.getTimestamp(), cameraFacing, customRotation, image.getWidth(), image.getHeight(), ImageFormat.YUV_420_888);
                                        } else {
                                            frameCallback.onFrame(nv21, image.getTimestamp(), cameraFacing, frameOrientation, image.getWidth(), image.getHeight(), ImageFormat.YUV_420_888);
                                        }
                                    } else {
                                        // Any other layout goes through imageToNv21 and is
                                        // reported as NV21; a null result drops the frame.
                                        nv21 = imageToNv21(image);
                                        if (nv21 != null) {
                                            if (customRotation > 0) {
                                                frameCallback.onFrame(nv21, image.getTimestamp(), cameraFacing, customRotation, image.getWidth(), image.getHeight(), ImageFormat.NV21);
                                            } else {
                                                frameCallback.onFrame(nv21, image.getTimestamp(), cameraFacing, frameOrientation, image.getWidth(), image.getHeight(), ImageFormat.NV21);
                                            }
                                        }
                                    }
                                    // Closing the image returns its buffer to the 2-image reader
                                    // so later frames keep arriving.
                                    image.close();
                                }
                            }
                        }
                    }, handler);
                }
                outputSurfaces.add(imageReader.getSurface());
                requestBuilder.addTarget(imageReader.getSurface());
            } else {
                // Texture modes record the chosen size because texture callbacks report
                // captureWidth and captureHeight as the frame size.
                captureWidth = captureSz.getWidth();
                captureHeight = captureSz.getHeight();
                // A caller-supplied texture id takes priority over the texture helper.
                if (surfaceId >= 0)
                {
                    if (surfaceTexture != null) {
                        // Any SurfaceTexture left from a previous session is released before a new
                        // one is built on the same texture id.
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }
                    // Frames written to this SurfaceTexture reach frameAvailableListener, which
                    // forwards them with surfaceId as the texture id.
                    surfaceTexture = new SurfaceTexture(surfaceId);
                    surfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);
                    Surface inputSurface = new Surface(surfaceTexture);
                    // Registered with no handler argument, so SurfaceTexture picks the thread that
                    // receives frame-available events.
                    surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
                    outputSurfaces.add(inputSurface);
                    requestBuilder.addTarget(inputSurface);
                } else {
                    // The helper's own SurfaceTexture is sized to the capture size, and listening
                    // is stopped and restarted so textureHelperListener is the registered
                    // listener.
                    SurfaceTexture surfaceTexture = this.textureHelper.getSurfaceTexture();
                    surfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);
                    Surface surface = new Surface(surfaceTexture);
                    outputSurfaces.add(surface);
                    this.textureHelper.stopListening();
                    this.textureHelper.startListening(textureHelperListener);
                    requestBuilder.addTarget(surface);
                }
            }

            // With a null handler the session callbacks use the calling thread's looper.
            cameraDevice.createCaptureSession(outputSurfaces, sessionStateCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AliVideoCaptureCamera2", "Failed to start camera session", e);
        }
    }
    /**
     * Bridges the self-built SurfaceTexture to the same delivery code used by the texture helper.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            float[] transformMatrix = new float[16];
            // The transform matrix is read from the texture's current frame before it is
            // forwarded.
            surfaceTexture.getTransformMatrix(transformMatrix);
            long timestamp = surfaceTexture.getTimestamp();
            textureHelperListener.onTextureFrameAvailable(surfaceId, transformMatrix, timestamp);
        }
    };
    private long lastFrameTime = 0;
    private int frameCount = 0;
    /**
     * Builds a display matrix per frame and hands the texture to textureFrameCallback; the helper
     * frame is returned even when no callback is set.
     */
    private SurfaceTextureHelper.OnTextureFrameAvailableListener textureHelperListener = new SurfaceTextureHelper.OnTextureFrameAvailableListener() {
        @Override
        public void onTextureFrameAvailable(int textureId, float[] transformMatrix, long timestamp) {
            if (textureFrameCallback != null) {
                if (timestampOffset == 0) {
                    // Captured once per instance as the difference between wall-clock and
                    // monotonic time, both in microseconds.
                    timestampOffset = System.currentTimeMillis() * 1000 - System.nanoTime() / 1000;
                }

                float[] displayTransformMatrix = null;
                // Front camera frames are flipped horizontally and then rotated by uiOrientation;
                // back camera frames are only rotated by minus uiOrientation.
                if (cameraFacing == 1) {
                    displayTransformMatrix = RendererCommon.multiplyMatrices(transformMatrix, RendererCommon.horizontalFlipMatrix());
                    displayTransformMatrix = RendererCommon.rotateTextureMatrix(displayTransformMatrix, uiOrientation);
                    // Mirroring flips the texture around its center: translate to (0.5, 0.5),
                    // scale x by -1 and translate back, so coordinates stay in [0,1].
                    if (mirror) {
                        Matrix gAFMatrix = toMatrix(displayTransformMatrix);
                        gAFMatrix.preTranslate(0.5f, 0.5f);
                        gAFMatrix.preScale(-1f, 1f);  // horizontal flip
                        gAFMatrix.preScale(1f, 1f);
                        gAFMatrix.preTranslate(-0.5f, -0.5f);
                        displayTransformMatrix = toGlMatrix(gAFMatrix);
                    }
                } else {
                    displayTransformMatrix = RendererCommon.rotateTextureMatrix(transformMatrix, 0 - uiOrientation);
                }
                if (!Camera2VideoCapture.this.firstFrameArrived) {
                    AlivcLog.i("AliVideoCaptureCamera2", "first texture frame arrived width " + captureWidth + " height " + captureHeight);
                    Camera2VideoCapture.this.firstFrameArrived = true;
                }

                // A positive customRotation is reported with the raw capture size.
                if (customRotation > 0) {
                    textureFrameCallback.onTexture(textureId, timestamp, cameraFacing, customRotation, captureWidth, captureHeight, ImageFormat.NV21, displayTransformMatrix);
                } else {
                    int width = captureWidth;
                    int height = captureHeight;
                    int rotation = frameOrientation;
                    // RTC: swap width and height instead of rotating by 90/270
                    if (captureType == org.webrtc.ali.AliVcBusinessType.kRTC) {
                        if (frameOrientation == 90 || frameOrientation == 270) {
                            height = captureWidth;
                            width = captureHeight;
                            rotation = 0;
                        }
                    }
                    textureFrameCallback.onTexture(textureId, timestamp, cameraFacing, rotation, width, height, ImageFormat.NV21, displayTransformMatrix);
                }
            }
            // Returning the frame lets the helper deliver its next texture.
            if(Camera2VideoCapture.this.textureHelper != null ){
                Camera2VideoCapture.this.textureHelper.returnTextureFrame();

            }
            // Time of the last texture frame and a running count of texture frames.
            lastFrameTime = System.currentTimeMillis();
            frameCount++;
        }
    };

    /*
     * 设置采集的对应的方向(横竖 正.反)
     */
    private void updateFrameOrientation() {
        // Front camera adds the rotations and back camera subtracts the UI rotation, both modulo
        // 360: front sensor 270 with UI 90 gives 0, back sensor 90 with UI 0 gives 90.
        if (cameraFacing == 1) {
            frameOrientation = (sensorOrientation + uiOrientation) % 360;
            // In surface callback mode the front rotation is inverted, e.g. 90 becomes 270, while
            // 0 and 180 stay unchanged.
            if (surfaceCallbackMode) {
                frameOrientation = (360 - frameOrientation) % 360;
            }
            // With emulatorAdapt, a portrait UI that yields 0 is forced to 270 for the front
            // camera and 90 for the back. A non-portrait UI that yields 90 or 270 is forced to 0.
            if (emulatorAdapt) {
                if (uiOrientation == 0 && frameOrientation == 0) {
                    frameOrientation = 270;
                } else if (uiOrientation != 0 && frameOrientation != 0 && frameOrientation != 180) {
                    frameOrientation = 0;
                }
            }
        } else {
            // Adding 360 keeps the back camera result non-negative, e.g. sensor 90 with UI 270
            // gives 180.
            frameOrientation = (sensorOrientation - uiOrientation + 360) % 360;
            if (emulatorAdapt) {
                if (uiOrientation == 0 && frameOrientation == 0) {
                    frameOrientation = 90;
                } else if (uiOrientation != 0 && frameOrientation != 0 && frameOrientation != 180) {
                    frameOrientation = 0;
                }
            }
        }
        Log.d("AliVideoCaptureCamera2", "updateFrameOrientation: " + frameOrientation);
        AlivcLog.i("AliVideoCaptureCamera2", "updateFrameOrientation:"+frameOrientation + ",mSensorOrientation:"+sensorOrientation+",mUIOrientation:"+uiOrientation);
    }

    /*
     * Choose the supported size which nearest given width/height
     */
    private Size chooseCaptureSize() {

        // With no configured size, a 0x0 size is returned and used for the reader or texture
        // buffer.
        if (captureWidth == 0 || captureHeight == 0) {

            return new Size(0, 0);
        }

        if (captureWidth < captureHeight) {
            captureWidth = captureHeight;
            captureHeight = captureWidth;
        }
        // Candidate sizes come from the YUV_420_888 output list of the opened camera's
        // characteristics; when that list is empty, the requested size itself is returned.
        StreamConfigurationMap configs = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        Size[] captureSizes = configs.getOutputSizes(ImageFormat.YUV_420_888);
        if (captureSizes == null || captureSizes.length == 0) {
            return new Size(captureWidth, captureHeight);
        }

        // An exact width and height match is returned at once.
        for (Size sz : captureSizes) {
            Log.d("AliVideoCaptureCamera2", "supported frame size:" + sz);
            if (sz.getWidth() == captureWidth && sz.getHeight() == captureHeight) {
                return sz;
            }
        }

        // The first listed size is the fallback when no listed size is at least as large as
        // requested.
        Size bestSize = captureSizes[0];

        // Otherwise the smallest size whose area is at least the requested area wins, regardless
        // of aspect ratio: for 1280x720 (921600) between 1920x1080 and 1280x960, 1280x960
        // (1228800) is chosen.
        int expectArea = captureWidth * captureHeight;
        int bestAreaGap = Integer.MAX_VALUE;

        for (Size sz : captureSizes) {
            int curArea = sz.getWidth() * sz.getHeight();
            if (curArea < expectArea) {
                // smaller size will not be used
                continue;
            }

            int gap = curArea - expectArea;
            if (gap < bestAreaGap) {
                bestAreaGap = gap;
                bestSize = sz;
            }
        }

        return bestSize;
    }

    /**
     * Converts the image's crop rectangle to NV21, a full Y plane followed by interleaved V,U
     * pairs, reading each plane with its own row and pixel strides; returns null when a buffer
     * cannot be read.
     */
    private static byte[] imageToNv21(android.media.Image image) {
        try {
            Rect crop = image.getCropRect();
            int format = image.getFormat();
            int width = crop.width();
            int height = crop.height();
            android.media.Image.Plane[] planes = image.getPlanes();
            // YUV_420_888 has 12 bits per pixel, so the output holds width*height*3/2 bytes.
            byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];
            int offset = 0;
            int rowStride = planes[0].getRowStride();
            byte[] rowData = new byte[rowStride];
            // step between written bytes: 1 for Y, 2 for interleaved VU
            int outputStride = 1;
            for (int i = 0; i < planes.length; i++) {
                switch (i) {
                    case 0:
                        offset = 0;
                        outputStride = 1;
                        break;
                    case 1:
                        // U bytes go to the odd positions after Y and V bytes (plane 2) to the
                        // even ones, giving NV21's V,U order; for a 4x2 image V lands at 8 and 10
                        // and U at 9 and 11.
                        offset = width * height + 1;
                        outputStride = 2;
                        break;
                    case 2:
                        offset = width * height;
                        outputStride = 2;
                        break;
                }
                ByteBuffer buffer = planes[i].getBuffer();
                rowStride = planes[i].getRowStride();
                int pixelStride = planes[i].getPixelStride();
                // Chroma planes have half the width and height, so both their size and their crop
                // offsets are shifted right by 1.
                int shift = (i == 0) ? 0 : 1;
                int w = width >> shift;
                int h = height >> shift;
                // Each plane is read starting at the crop rectangle's top-left corner.
                buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
                for (int row = 0; row < h; row++) {
                    int length;
                    // A packed plane written with stride 1 is copied one whole row at a time.
                    if (pixelStride == 1 && outputStride == 1) {
                        length = w;
                        buffer.get(data, offset, length);
                        offset += length;
                    } else {
                        // Only the bytes up to the last wanted pixel are read from a strided row,
                        // e.g. 320 pixels with pixel stride 2 need 639 bytes.
                        length = (w - 1) * pixelStride + 1;
                        buffer.get(rowData, 0, length);
                        for (int col = 0; col < w; col++) {
                            data[offset] = rowData[col * pixelStride];
                            offset += outputStride;
                        }
                    }
                    // The skip to the next row is left out after the last row so the position
                    // never moves past the buffer's limit.
                    if (row < h - 1) {
                        buffer.position(buffer.position() + rowStride - length);
                    }
                }
            }
            return data;
        } catch (IllegalStateException e) {
            Log.e("AliVideoCaptureCamera2", "generateNV21Data IllegalStateException buffer is inaccessible");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Tears down everything under the lock and returns early if already closed; capability fields
     * are reset so the support queries report nothing while closed.
     */
    private void closeCameraDevice() {
        AlivcLog.i("AliVideoCaptureCamera2", "closeCamera");
        synchronized (lock) {
            AlivcLog.i("AliVideoCaptureCamera2", "enter  closeCamera lock");
            if (!cameraOpened) {
                AlivcLog.i("AliVideoCaptureCamera2", "camera already closed");
                return;
            }

            // Cleared first so frame and session callbacks already in flight see a closed camera
            // and release what they hold.
            cameraOpened = false;
            sensorOrientation = 0;
            flashSupported = false;
            exposureCompensationSupported = false;
            exposureCompensationRange = null;
            exposureCompensation = 0;
            autoFocusSupported = false;
            maxAfRegions = 0;
            maxFaceCount = 0;
            maxAeRegions = 0;
            maxZoom = 1;
            activeArraySize = null;
            zoomRegion = null;

            if (flashSupported && torchOn && requestBuilder != null) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            AlivcLog.i("AliVideoCaptureCamera2", "close ImageReader");
            if (imageReader != null) {
                // The reader's listener is detached before closing so no further image callback
                // reaches a closed reader.
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
                imageReader = null;
            }
            AlivcLog.i("AliVideoCaptureCamera2", "stop CameraSession");
            if (captureSession != null) {
                try {
                    // stopRepeating is called only on API 23 and later for a reprocessable
                    // session; in other cases closing the session or the device ends the requests.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && captureSession.isReprocessable()) {
                        captureSession.stopRepeating();
                    }
                    // After ERROR_CAMERA_DISABLED the session is dropped without being closed.
                    if (!deviceErrorFatal) {
                        captureSession.close();
                    }
                } catch (CameraAccessException e) {
                    AlivcLog.e("AliVideoCaptureCamera2", e.toString());
                } catch (IllegalStateException e) {
                    AlivcLog.e("AliVideoCaptureCamera2", e.toString());
                } catch (Exception e) {
                    AlivcLog.e("AliVideoCaptureCamera2", e.toString());
                }
                captureSession = null;
            }
            AlivcLog.i("AliVideoCaptureCamera2", "close CameraDevice");
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            // Nulling the builder makes every setter return -1 until the next session is built.
            cameraCharacteristics = null;
            requestBuilder = null;
            repeatingRequestActive = false;
            fpsRange = null;
            firstFrameArrived = false;

            // The helper stops delivering frames, but the helper itself is kept for the next open.
            if (textureHelper != null) {
                textureHelper.stopListening();
            }
            AlivcLog.i("AliVideoCaptureCamera2", "release SurfaceTexture");
            if(surfaceTexture != null){
                surfaceTexture.release();
                surfaceTexture = null;
            }

            // For RTC the texture id is forgotten, so the next start2 has to supply it again.
            if (captureType == org.webrtc.ali.AliVcBusinessType.kRTC) {
                surfaceId = -1;
            }
            // onStopped is reported under the lock as the last step of the close.
            if(errorCallback != null)
                errorCallback.onStopped();
        }
        AlivcLog.i("AliVideoCaptureCamera2", "closeCamera end");

    }

    /**
     * Rebuilds the repeating request from the current builder and returns 0, or -1 when there is
     * no session or builder or the call throws; the builder is mutable, so each call captures the
     * settings as they stand.
     */
    private int applyRepeatingRequest() {
        synchronized (lock) {
            if (captureSession == null) {
                AlivcLog.e("AliVideoCaptureCamera2", "CameraCaptureSession is null !!!");
                return -1;
            }
            if (requestBuilder == null) {
                AlivcLog.e("AliVideoCaptureCamera2", "Camera Preview Request Builder null");
                return -1;
            }
            try {
                // A new callback object is installed with every call and replaces the previous
                // one.
                captureSession.setRepeatingRequest(requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                        super.onCaptureProgressed(session, request, partialResult);
                    }

                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                        exposureCompensation = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                        // zoomRegion follows the crop region the device actually applied, so later
                        // focus and exposure rectangles stay inside the zoomed view.
                        zoomRegion = result.get(CaptureResult.SCALER_CROP_REGION);
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

                        // focusing has finished
                        if (afState != null && (afState.equals(CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) ||
                                afState.equals(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) ||
                                afState.equals(CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED))) {
                            autoFocusPending = false;
                        }
                        Face[] faces;
                        // 摄像机模块先检测到人脸然后再聚焦人脸
                        if (faceDetectEnabled
                                && (faces = result.get(CaptureResult.STATISTICS_FACES)) != null
                                && faces.length > 0) {
                            long currentTime = System.currentTimeMillis();
                            long timeInterval = currentTime - lastFocusTime;
                            if (timeInterval >= 5000) {
                                focusAtRect(faces[0].getBounds());
                            }
                        }
                    }
                }, handler);
                // Capturing is reported only after the request has been accepted.
                repeatingRequestActive = true;
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                AlivcLog.e("AliVideoCaptureCamera2", "setRepeatingRequest fail: " + e.toString());
                repeatingRequestActive = false;
                return -1;
            }
        }
    }

    /**
     * 从系统获取后置相机前置相机的cameraId
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void readCameraIds() {
        // The ids are static, so the scan runs only until one camera has been found in this
        // process.
        if (frontCameraId != null || backCameraId != null) {
            return;
        }

        boolean gotBack = false;
        boolean gotFront = false;
        try {
            String[] idArray = cameraManager.getCameraIdList();
            for (String id : idArray) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    continue;
                }
                AlivcLog.e("AliVideoCaptureCamera2", "readCameraIds,  " + id + " facing " + facing);

                // Only the first camera of each facing is kept; later ones and external cameras
                // are ignored.
                if ((facing == CameraCharacteristics.LENS_FACING_BACK) && (gotBack == false)) {
                    backCameraId = id;
                    gotBack = true;
                } else if ((facing == CameraCharacteristics.LENS_FACING_FRONT) && (gotFront == false)) {
                    frontCameraId = id;
                    gotFront = true;
                }
            }
        } catch (CameraAccessException e) {
            AlivcLog.w("AliVideoCaptureCamera2", "readCameraIds: CameraAccessException: " + e.toString());
        } catch (Exception e) {
            AlivcLog.i("AliVideoCaptureCamera2", "readCameraIds: got exception: " + e.toString());
        }
    }

    /**
     * The count is cached once positive and counts only the two stored ids, so it is 0, 1 or 2.
     */
    private int getCameraCount() {
        if (cameraCount > 0) {
            return cameraCount;
        }

        int found = 0;
        if (frontCameraId != null) {
            ++found;
        }
        if (backCameraId != null) {
            ++found;
        }
        cameraCount = found;
        return found;
    }

    /**
     * Returns a rect of 5% of focusArea's width and height whose bottom-right corner lies at the
     * normalized point (x, y), clamped to focusArea, in the coordinate system of focusArea.
     */
    private static Rect computeFocusRect(Rect focusArea, float x, float y) {
        // Builds a 5% box whose bottom-right corner sits at the point, shifted to stay in [0,1].
        // With the point (0.5, 0.5) inside (0,0,4000,3000) the result is about
        // (1800,1350)-(2000,1500); near the left edge x=0.02 gives a box from 0 to 0.05 of the
        // width.
        float newX = clampFloat(x - 0.05f, 0, 1);
        float newY = clampFloat(y - 0.05f, 0, 1);
        float newRight = clampFloat(newX + 0.05f, 0, 1);
        float newBottom = clampFloat(newY + 0.05f, 0, 1);
        int left = (int) (focusArea.width() * newX) + focusArea.left;
        int top = (int) (focusArea.height() * newY) + focusArea.top;
        int right = (int) (focusArea.width() * newRight) + focusArea.left;
        int bottom = (int) (focusArea.height() * newBottom) + focusArea.top;
        return new Rect(left, top, right, bottom);
    }

    /**
     * Limits x to [min, max].
     */
    private static float clampFloat(float x, float min, float max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Treats the integer as a Camera2 id string and accepts only 0, 1 or 2; it returns null when
     * that id is not listed or the lookup throws.
     */
    private static CameraCharacteristics getCameraCharacteristics(Context context, int cameraId) {
        Context ctx = (context == null ? null : context.getApplicationContext());
        if (ctx == null) {
            ctx = org.webrtc.ali.ContextUtils.getApplicationContext();
            Log.d("AliVideoCaptureCamera2", "getCameraCharacteristics context is null, use util save context : "+ctx);
        }
        // Any other id is rejected before the camera service is queried.
        if ((cameraId != 0) && (cameraId != 1) && (cameraId != 2)) {
            Log.i("CAMERA2", "getCameraCharacteristics error,  camera id: " + cameraId);
            return null;
        }

        CameraManager mgr = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);

        try {
            String[] idArray = mgr.getCameraIdList();
            for (String id : idArray) {
                // The numeric id must appear in the id list before its characteristics are read.
                if (id.equals(Integer.toString(cameraId))) {
                    CameraCharacteristics characteristics = mgr.getCameraCharacteristics(Integer.toString(cameraId));
                    return characteristics;
                }
            }
        } catch (CameraAccessException e) {
            AlivcLog.i("CAMERA2", "getNumberOfCameras: getCameraIdList(): " + e.toString());
            return null;
        } catch (Exception e) {
            AlivcLog.i("CAMERA2", "getNumberOfCameras: got exception: " + e.toString());
            return null;
        }

        return null;
    }

    /**
     * Static per-id cache of YUV_420_888 output sizes; only successful lookups are stored, so a
     * failed lookup is retried on the next call.
     */
    private static Map<Integer, List<Size>> supportedResolutionsCache = new HashMap<Integer, List<Size>>();

    /**
     * Later calls return the same cached list instance that the first successful call built.
     */
    public static List<Size> getSupportedResolutions(int cameraId, Context context) {
        if (supportedResolutionsCache.containsKey(cameraId)) {
            return supportedResolutionsCache.get(cameraId);
        }

        Context ctx = (context == null ? null : context.getApplicationContext());
        if (ctx == null) {
            ctx = org.webrtc.ali.ContextUtils.getApplicationContext();
            Log.d("AliVideoCaptureCamera2", "getSupportedResolutions context is null, use util save context : "+ctx);
        }
        CameraCharacteristics characteristics = getCameraCharacteristics(ctx, cameraId);
        if (characteristics == null) {
            return null;
        }

        StreamConfigurationMap cap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (cap == null) {
            AlivcLog.e("CAMERA2", "Failed to create capabilities");
            return null;
        }

        try {
            AlivcLog.i("CAMERA2", "dump configuration map:" + cap.toString());
        } catch (Exception e) {
            AlivcLog.e("CAMERA2", "dump configuration map exception:" + e);

        }

        try {
            Size[] captureSizes = cap.getOutputSizes(ImageFormat.YUV_420_888); // 默认使能yuv camera
            List<Size> res = new ArrayList<Size>();
            // Each size is copied into a new Size before being cached.
            for (Size size : captureSizes) {
                res.add(new Size(size.getWidth(), size.getHeight()));
            }
            supportedResolutionsCache.put(cameraId, res);
            return res;
        } catch (Exception e) {
            AlivcLog.e("CAMERA2", "get scm output sizes error: " + e);
            return null;
        }
    }
    /**
     * Stores the settings and finds the cameras but does not open anything; returns -1 when there
     * is no CameraManager or no camera, otherwise 0. start2 opens the camera afterwards.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int configure(int cameraId, int w, int h, int fps, int screenOrientation, int rotation, boolean surfaceCallbackMode, boolean autoFocusWithSensor, Context appContext, SurfaceTextureHelper textureHelper, int textureTarget) {
        AlivcLog.i("AliVideoCaptureCamera2", "init cameraId:" + cameraId + ", width: " + w + ", height:" + h
                + ", fps:" + fps + ", rotationMode:" + screenOrientation + ", customRotation:"
                + rotation + ", surfaceCBMode: " + surfaceCallbackMode + ", focusBySensor:" + autoFocusWithSensor);
        if(textureHelper != null){
            AlivcLog.i("AliVideoCaptureCamera2", "init cameraId use texturehelper!!!");
        }
        super.configure(cameraId, w, h, fps, screenOrientation, rotation, surfaceCallbackMode, autoFocusWithSensor, this.appContext, textureHelper, textureTarget);

        cameraFacing = cameraId;
        // The capture size is kept landscape, e.g. 720x1280 becomes 1280x720.
        if (w > h) {
            captureWidth = w;
            captureHeight = h;
        } else {
            captureWidth = h;
            captureHeight = w;
        }

        targetFps = fps;
        customRotation = rotation;
        uiOrientation = screenOrientation;
        this.surfaceCallbackMode = surfaceCallbackMode;
        // The texture helper is kept only in surface callback mode; in any other mode the
        // ImageReader path is used.
        if(textureHelper != null && surfaceCallbackMode){
            this.textureHelper = textureHelper;
        }
        cameraManager = (CameraManager) this.appContext.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            AlivcLog.i("AliVideoCaptureCamera2", "init fail, get CameraManager fail");
            return -1;
        }

        readCameraIds();
        // Camera ids must be read before counting, because the count is derived from them.
        int numberOfCameras = getCameraCount();
        if (numberOfCameras <= 0) {
            AlivcLog.i("AliVideoCaptureCamera2", "init fail, no camera found");
            return -1;
        }

        return 0;
    }

    @Override
    void setMirror(boolean mirror) {
        // Affects only front camera texture frames.
        this.mirror = mirror;
        AlivcLog.i("AliVideoCaptureCamera2", "set mirror:" + mirror);
    }

    @Override
    public int start2(int surfaceId) {
        AlivcLog.i("AliVideoCaptureCamera2", "start surfaceId:" + surfaceId);
        super.start2(surfaceId);
        // A surfaceId is kept only in surface callback mode and only when non-negative; otherwise
        // the previous value is kept.
        if (surfaceCallbackMode && surfaceId >= 0) {
            this.surfaceId = surfaceId;
        }
        return openCameraDevice();
    }

    @Override
    public int stop() {
        AlivcLog.i("AliVideoCaptureCamera2", "stop");
        super.stop();

        closeCameraDevice();
        return 0;
    }

    @Override
    void pause(boolean h265) {
        AlivcLog.i("AliVideoCaptureCamera2", "pause");
        // Pausing only sets the flag; the camera keeps capturing until resume reopens it.
        paused = true;
    }

    @Override
    void resume() {
        AlivcLog.i("AliVideoCaptureCamera2", "resume");
        // Does nothing unless pause came first; resuming fully closes and reopens the camera,
        // which also resets every request setting.
        if (!paused) {
            return;
        }
        cameraError = false;

        closeCameraDevice();
        openCameraDevice();

        paused = false;
    }

    @Override
    void onActivityResumeChanged(boolean resumed) {
        // A reopen happens only while the camera is meant to be open, the activity has just
        // resumed and an error was recorded.
        if (!cameraOpened) {
            return;
        }

        if (!resumed) {
            return;
        }

        synchronized (lock) {
            if (!cameraError) {
                return;
            }
            AlivcLog.i("AliVideoCaptureCamera2", "onActivityResumed reopen camera");
            // Reopening clears cameraError inside openCameraDevice, and any pending availability
            // reopen is dropped.
            closeCameraDevice();
            openCameraDevice();
            reopenPending = false;
        }
    }

    @Override
    void onCameraAvailable2(String cameraId) {

        if (!cameraOpened) {
            return;
        }

        // Two-step recovery: the first availability event after an error only marks a reopen as
        // pending, and the next event performs it.
        synchronized (lock) {
            if (cameraError && !reopenPending) {
                reopenPending = true;
                return;
            }

            // Also runs when a reopen is pending but the error flag was already cleared.
            if (reopenPending) {
                AlivcLog.i("AliVideoCaptureCamera2", "onCameraAvailable reopen camera cameraId=" + cameraId);
                closeCameraDevice();
                openCameraDevice();
                reopenPending = false;
            }
        }
    }

    @Override
    void onCameraUnavailable2(String cameraId) {

        if (!cameraOpened) {
            return;
        }

        // Only logged; no state changes.
        AlivcLog.i("AliVideoCaptureCamera2", "onCameraUnavailable cameraId=" + cameraId);
    }

    @Override
    public void release() {
        super.release();
        AlivcLog.i("AliVideoCaptureCamera2", "destroy");
        // Closes the camera after the base release; calling it again finds the camera already
        // closed and returns early.
        closeCameraDevice();
    }


    // 切换前后置摄像头
    @Override
    public int switchCamera() {

        // With exactly one camera this is a no-op returning 0.
        if (getCameraCount() == 1) {
            AlivcLog.e("AliVideoCaptureCamera2", "switchCamera cancel, because only 1 camera");
            return 0;
        }

        AlivcLog.i("AliVideoCaptureCamera2", "switchCamera from " + cameraFacing);
        closeCameraDevice();

        // The facing is toggled while closed, and openCameraDevice falls back to the other facing
        // if the new one has no id.
        if (cameraFacing == 0) {
            cameraFacing = 1;
        } else if (cameraFacing == 1) {
            cameraFacing = 0;
        }
        AlivcLog.i("AliVideoCaptureCamera2", "switchCamera to " + cameraFacing);

        return openCameraDevice();
    }

    @Override
    public int setOrientation(int orientation)
    {
        AlivcLog.i("AliVideoCaptureCamera2", "setOrientation:" + orientation);
        // frameOrientation is recomputed immediately; texture matrices and focus mapping read
        // uiOrientation on their next use.
        uiOrientation = orientation;
        updateFrameOrientation();

        return 0;
    }

    @Override
    public int setAutoFocus(boolean enabled) {
        AlivcLog.i("AliVideoCaptureCamera2", "setAutoFocus:" + enabled);
        if (requestBuilder == null) {
            Log.e("AliVideoCaptureCamera2", "setAutoFocus fail, capture request not created");
            return -1;
        }
        // enabled selects trigger-driven AUTO mode and disabled selects CONTINUOUS_VIDEO, and the
        // change takes effect through the repeating request.
        if(enabled){
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_AUTO);
        }else{
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        }

        return applyRepeatingRequest();
    }

    @Override
    public boolean isSupportFocusPoint() {
        return maxAfRegions > 0;
    }
    @Override
    public int setFocusPoint(float x, float y) {
        // Chain: map the view point to sensor orientation, build a 5% box inside the current crop
        // region, then meter and trigger focus there.
        if (maxAfRegions == 0) {
            AlivcLog.i("AliVideoCaptureCamera2", "setFocusPoint fail, not support focus point");
            return -1;
        }
        if (requestBuilder == null) {
            Log.e("AliVideoCaptureCamera2", "setFocusPoint fail, capture request not created");
            return -1;
        }

        // zoomRegion is null until characteristics are read and after close.
        if (zoomRegion == null) {
            Log.e("AliVideoCaptureCamera2", "setFocusPoint fail, no zoom Region");
            return -1;
        }
        PointF point = mapFocusCoordinates(x, y);

        Rect focusRect = computeFocusRect(zoomRegion, point.x, point.y);

        return focusAtRect(focusRect);
    }

    @Override
    public boolean isSupportExposurePoint() {
        return maxAeRegions > 0;
    }

    @Override
    public int setExposurePoint(float x, float y) {
        if (maxAeRegions == 0) {
            AlivcLog.i("AliVideoCaptureCamera2", "setExposurePoint fail, not support exposure point");
            return -1;
        }
        if (requestBuilder == null) {
            Log.e("AliVideoCaptureCamera2", "setExposurePoint fail, capture request not created");
            return -1;
        }

        if (zoomRegion == null) {
            Log.e("AliVideoCaptureCamera2", "setExposurePoint fail, no zoom Region");
            return -1;
        }
        // Uses the same mapping and box as the focus point, but sets only AE regions and sends no
        // trigger.
        PointF point = mapFocusCoordinates(x, y);
        Rect focusRect = computeFocusRect(zoomRegion, point.x, point.y);

        MeteringRectangle meteringRectangle = new MeteringRectangle(focusRect, 1);
        MeteringRectangle[] meteringRectangleArray = new MeteringRectangle[1];
        meteringRectangleArray[0] = meteringRectangle;
        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangleArray);

        int ret = applyRepeatingRequest();
        if (ret < 0) {
            AlivcLog.e("AliVideoCaptureCamera2", "setExposurePoint:(" + x + "x" + y + ") fail, rect:" + meteringRectangle);
        } else {
            AlivcLog.i("AliVideoCaptureCamera2", "setExposurePoint:(" + x + "x" + y + ") ok, rect:" + meteringRectangle);
        }
        return ret;
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        // Requires both face statistics and continuous video AF.
        return maxFaceCount > 0 && autoFocusSupported;
    }

    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        AlivcLog.i("AliVideoCaptureCamera2", "setCameraAutoFocusFaceModeEnabled:" + enabled);
        // Stored before the checks, so onConfigured applies it later even when this call returns
        // -1.
        faceDetectEnabled = enabled;
        if (requestBuilder == null) {
            Log.e("AliVideoCaptureCamera2", "setCameraAutoFocusFaceModeEnabled fail, capture request not created");
            return -1;
        }

        if (!isCameraAutoFocusFaceModeSupported()) {
            Log.e("AliVideoCaptureCamera2", "setCameraAutoFocusFaceModeEnabled fail, not support");
            return -1;
        }

        int ret;
        if (enabled) {
            requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
            ret = applyRepeatingRequest();
        } else {
            requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
            // Turning face mode off also switches AF to AUTO through setAutoFocus(true), which
            // applies the request.
            ret = setAutoFocus(true);
        }

        if (ret < 0) {
            AlivcLog.e("AliVideoCaptureCamera2", "setCameraAutoFocusFaceModeEnabled:(" + enabled + ") fail");
        } else {
            AlivcLog.i("AliVideoCaptureCamera2", "setCameraAutoFocusFaceModeEnabled:(" + enabled + ") ok");
        }

        return ret;
    }

    @Override
    public float getMaxZoom() {
        // Returns -1 when the active array is unknown, e.g. before open or after close.
        if (activeArraySize == null) {
            return -1;
        }
        return maxZoom;
    }

    @Override
    public int setZoom(float zoom) {
        if (requestBuilder == null) {
            Log.e("AliVideoCaptureCamera2", "setZoom fail, capture request not created");
            return -1;
        }

        if (maxZoom <= 1.0f || activeArraySize == null) {
            Log.e("AliVideoCaptureCamera2", "setZoom fail, not support zoom");
            return -1;
        }

        // The zoom is clamped to [1, maxZoom].
        if (zoom < 1.0f) {
            zoom = 1.0f;
        } else if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        // The crop is centered with the active array size divided by the zoom; a 4000x3000 array
        // at zoom 2 gives a 2000x1500 crop at (1000,750).
        int cropW = (int) (activeArraySize.width() / zoom);
        int cropH = (int) (activeArraySize.height() / zoom);
        int cropX = (activeArraySize.width() - cropW) / 2;
        int cropY = (activeArraySize.height() - cropH) / 2;
        Rect zoomRect = new Rect(cropX,cropY,cropX+cropW,cropY+cropH);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION,zoomRect);

        int ret = applyRepeatingRequest();
        if (ret < 0) {
            AlivcLog.e("AliVideoCaptureCamera2", "setZoom fail, zoom:" + zoom + ", crop:"  + zoomRect);
        } else {
            AlivcLog.i("AliVideoCaptureCamera2", "setZoom ok, zoom:" + zoom + ", crop:"  + zoomRect);
        }
        return ret;
    }

    @Override
    public float getCurrentZoom() {
        if (zoomRegion == null || activeArraySize == null) {
            return -1;
        }
        // The ratio of widths gives the zoom, e.g. 4000 over a 2000-wide crop gives 2.
        return activeArraySize.width() / (float)zoomRegion.width();
    }

    @Override
    public int getCameraSource() {
        return cameraFacing;
    }
    @Override
    public int setExposureCompensation(int exposure) {
        if(!exposureCompensationSupported){
            AlivcLog.i("AliVideoCaptureCamera2","setExposure fail, not support");
            return -1;
        }

        if(requestBuilder == null){
            Log.e("AliVideoCaptureCamera2", "setExposure fail, capture request not created");
            return -1;
        }
        // The value is clamped to the device range in compensation steps, e.g. 20 becomes 12 for
        // [-12,12].
        if(exposure < exposureCompensationRange.getLower()){
            exposure = exposureCompensationRange.getLower();
        }else if(exposure > exposureCompensationRange.getUpper()){
            exposure = exposureCompensationRange.getUpper();
        }
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposure);

        int ret = applyRepeatingRequest();
        if (ret < 0) {
            AlivcLog.e("AliVideoCaptureCamera2", "setExposure fail, exposure:" + exposure);
        } else {
            AlivcLog.i("AliVideoCaptureCamera2", "setExposure ok, exposure:" + exposure);
        }
        return ret;
    }

    @Override
    public int getCurrentExposure() {
        if(exposureCompensation == null){
            return -1;
        }
        return exposureCompensation;
    }

    @Override
    public int getMinExposure() {
        // Returns -1 when no range is known, e.g. before open or after close.
        if(exposureCompensationRange == null ||  exposureCompensationRange.getLower()== null){
            return -1;
        }
        return exposureCompensationRange.getLower();
    }

    @Override
    public int getMaxExposure() {
        if(exposureCompensationRange == null || exposureCompensationRange.getUpper() == null){
            return -1;
        }
        return exposureCompensationRange.getUpper();
    }

    @Override
    public int setTorch(boolean torch) {
        AlivcLog.i("AliVideoCaptureCamera2", "setTorch:" + torch);
        // The requested state is stored before the checks so onConfigured can apply it once a
        // session exists.
        torchOn = torch;
        if (!flashSupported) {
            Log.e("AliVideoCaptureCamera2", "setTorch fail, flash not support");
            return -1;
        }

        if (requestBuilder == null) {
            Log.e("AliVideoCaptureCamera2", "setTorch fail, capture request not created");
            return -1;
        }

        if (torch) {
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }

        return applyRepeatingRequest();
    }

    @Override
    public boolean isSupportAutoFocus() {
        return autoFocusSupported;
    }

    @Override
    public boolean isSupportFlash(){
        return flashSupported;
    }
    @Override
    public boolean isCapturing() {
        // Reflects the last repeating request, not whether frames are actually arriving.
        return repeatingRequestActive;
    }

    @Override
    public boolean isSupportZoom() {
        // Zoom needs both a maximum above 1.0 and a known active array.
        return !(maxZoom <= 1.0f || activeArraySize == null);
    }

    @Override
    public void setFrameListener(FrameListener frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void setTextureListener(TextureListener frameCallback)
    {
        this.textureFrameCallback = frameCallback;
    }

    @Override
    public void setEventListener(EventListener errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    void onMagneticChanged()
    {
        Log.d("AliVideoCaptureCamera2", "onMagneticChanged");
        // Movement detected by the sensors restarts auto focus.
        triggerAutoFocus();
    }

    @Override
    void onAccelerometerChanged()
    {
        Log.d("AliVideoCaptureCamera2", "onAccelerometerChanged");
        triggerAutoFocus();
    }

    @Override
    void getTransformMatrix(float[] matrix) {
        // Works only in the surfaceId mode, where this object owns the SurfaceTexture; the
        // caller's array must hold 16 floats and receives the rotated matrix in place.
        if (surfaceTexture == null) {
            AlivcLog.i("AliVideoCaptureCamera2", "getTransformMatrix return null !");
            return;
        }
        surfaceTexture.getTransformMatrix(matrix); // 这句矩阵是摄像头旋转前的数据.
        float[] gfMatrix;
        // The front camera rotates by 360 minus uiOrientation and the back camera by minus
        // uiOrientation.
        if (cameraFacing == 1) {
            gfMatrix = RendererCommon.rotateTextureMatrix(matrix, 360 - uiOrientation);
        } else {
            gfMatrix = RendererCommon.rotateTextureMatrix(matrix, 0 - uiOrientation);
        }
        System.arraycopy(gfMatrix, 0, matrix, 0, 16);
    }
    @Override
    int updateTexImage() {
        // Latches the newest camera frame into the texture; returns -1 when no self-built
        // SurfaceTexture exists, and like any SurfaceTexture update it needs the texture's GL
        // context current.
        if (surfaceTexture == null) {
            return -1;
        }
        surfaceTexture.updateTexImage();
        return 0;
    }
}
