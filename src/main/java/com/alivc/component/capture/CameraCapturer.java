/*
 * Captures camera preview through the legacy android.hardware.Camera API and hands frames to
 * listeners, either as NV21 byte buffers or as texture frames with a transform matrix. configure
 * builds the shared CaptureConfig and picks the texture source. start2 or startCapture then opens
 * the camera, applies rotation, preview size, fps and zoom, wires the preview output and starts
 * preview; stopCapture, stop and release undo this. Flash, focus, zoom, exposure, metering and
 * face controls read and write Camera.Parameters on the open device, and requested flash, focus
 * and zoom are kept in fields so a restart can apply them again. The camera handle and config are
 * static, so every instance and the static query helpers share one device.
 */
package com.alivc.component.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.RendererCommon;
import org.webrtc.utils.AlivcLog;

/**
 * Implements Camera.ErrorCallback so startPreviewInternal can register this object and onError can
 * release the device and report to the event listener.
 */
public class CameraCapturer extends AliVideoCapture implements Camera.ErrorCallback {
    /**
     * Shared settings for the current session. setPreviewSizeFromParams overwrites width and
     * height with the chosen device size, and applyPreviewFps may clamp fps, so after a start this
     * holds the negotiated values. release sets it to null, and configure must run again before
     * anything that reads it.
     */
    static CaptureConfig config;
    private boolean previewing;
    /**
     * Rotation from config, copied in setDisplayRotation and used to derive displayOrientation.
     */
    private int displayRotation;
    /**
     * Degrees passed to Camera.setDisplayOrientation. The byte path reports it as the frame
     * rotation when customRotation is 0, and the texture path swaps the reported width and height
     * when it is 90 or 270.
     */
    private int displayOrientation;
    private boolean paused = false;
    private AliVideoCapture.FrameListener frameCallback = null;
    private AliVideoCapture.TextureListener textureCallback = null;
    private AliVideoCapture.EventListener errorListener = null;
    private long lastStartTime = 0;
    private int frameCount = 0;
    private boolean fpsReported = false;
    /**
     * Microseconds added to System.nanoTime()/1000 to give wall-clock microseconds. It is set
     * once, on the first byte frame, and never reset.
     */
    private long timeOffset = 0;
    private boolean useTexture = false;
    /**
     * previewRotation from configure. When positive, it replaces the computed rotation in frame
     * callbacks.
     */
    private int customRotation;
    private boolean firstFrameReported;
    /**
     * Set by onError for eviction, unknown and server-died errors, and cleared when
     * startPreviewInternal starts preview again.
     */
    private boolean cameraDisconnected;
    /**
     * Armed by the first onCameraAvailable2 after a disconnect. The next availability notice
     * restarts capture and clears it.
     */
    private boolean pendingCameraAvailable;
    /**
     * Single device handle shared by all instances and the static query methods; null whenever no
     * camera is open.
     */
    static Camera camera;
    private SurfaceTextureHelper textureHelper;
    private SurfaceTexture previewTexture = null;
    /**
     * Center of the last focus area in preview pixels, written by setFocusArea.
     */
    private Point focusPoint = new Point();
    /**
     * Set by setMirror; read only in the texture path for camera id 1.
     */
    private boolean mirrored = false;

    public CameraCapturer(Context appContext) {
        super(appContext);
        previewing = false;
        displayRotation = 0;
        displayOrientation = 0;
        customRotation = 0;
        firstFrameReported = false;
        cameraDisconnected = false;
        pendingCameraAvailable = false;
    }

    /**
     * Delivers texture frames from either the SurfaceTextureHelper or the raw SurfaceTexture path.
     * Nothing is delivered unless a texture listener is set, but the helper's frame is always
     * returned.
     */
    private SurfaceTextureHelper.OnTextureFrameAvailableListener textureFrameListener = new SurfaceTextureHelper.OnTextureFrameAvailableListener() {

        @Override
        public void onTextureFrameAvailable(int textureId, float[] mtx, long timestampNs) {
            if (textureCallback != null) {
                // Camera id 1 gets its texture matrix multiplied by a horizontal flip. With
                // mirroring on, a second flip about the texture center (translate to 0.5, scale x
                // by -1, translate back) is applied to that result.
                if (config.getCameraId() == 1) {
                    mtx = RendererCommon.multiplyMatrices(mtx, RendererCommon.horizontalFlipMatrix());
                    if (mirrored)
                    {
                        Matrix matrix = toMatrix(mtx);
                        matrix.preTranslate(0.5f, 0.5f);
                        matrix.preScale(-1f, 1f);
                        matrix.preScale(1f, 1f);
                        matrix.preTranslate(-0.5f, -0.5f);
                        mtx =  toGlMatrix(matrix);
                    }
                }
                if (config != null) {
                    // firstFrameReported is cleared by start2 and startCapture, so this logs once
                    // per start. The interval is the time since preview start, and lastStartTime
                    // then moves to this frame so the one-second fps window starts here.
                    if (!firstFrameReported) {
                        firstFrameReported = true;
                        long now = System.currentTimeMillis();
                        long span = now - lastStartTime;
                        lastStartTime = now;
                        AlivcLog.i("AliVideoCaptureCamera1",   "first video frame captured w:" + config.getWidth() + " h:" + config.getHeight() + " f:texture interval:" + span + "ms");
                    }
                    // Counts frames during the first second after the first frame and logs the
                    // count once; e.g. 29 frames arriving within 1000 ms logs "captured fps:29".
                    // The frame that crosses 1000 ms is not counted.
                    if (!fpsReported) {
                        long now = System.currentTimeMillis();
                        long span = now - lastStartTime;
                        if (span >= 1000) {
                            fpsReported = true;
                            AlivcLog.i("AliVideoCaptureCamera1",   "captured fps:" + frameCount);
                        } else {
                            frameCount++;
                        }
                    }
                    // config holds the sensor-oriented preview size. For a 90 or 270 orientation
                    // the reported size is swapped, so 1280x720 is sent as 720x1280.
                    int outWidth = config.getWidth();
                    int outHeight = config.getHeight();
                    if (displayOrientation == 90 || displayOrientation == 270) {
                        outWidth = config.getHeight();
                        outHeight = config.getWidth();
                    }
                    // This path reports customRotation when it is set and 0 otherwise, while the
                    // byte path falls back to displayOrientation. The rotation of texture frames
                    // is carried by the matrix instead.
                    if (customRotation > 0) {
                        textureCallback.onTexture(textureId, timestampNs, config.getCameraId(), customRotation,
                                outWidth, outHeight, android.graphics.ImageFormat.NV21, mtx);
                    } else {
                        textureCallback.onTexture(textureId, timestampNs, config.getCameraId(), 0,
                                outWidth, outHeight, android.graphics.ImageFormat.NV21, mtx);
                    }
                }
            }
            if (textureHelper != null) {
                textureHelper.returnTextureFrame();
            }
        }
    };

    /**
     * OES texture name supplied through start2, or -1 for none. -1 sends startPreviewInternal to
     * the helper or byte-buffer path, and stop resets it to -1.
     */
    private int textureId = -1;
    /**
     * Used only when start2 supplied a texture id. It reads the transform matrix and timestamp
     * from the SurfaceTexture and forwards them through textureFrameListener, so both texture
     * paths share one delivery routine. Latching the image is left to updateTexImage.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            if (textureId < 0) return;
            float[] texture = new float[16];
            st.getTransformMatrix(texture);
            long time = st.getTimestamp();
            textureFrameListener.onTextureFrameAvailable(textureId, texture, time);
        }
    };

    /**
     * Switches to torch only when the device lists torch among its flash modes and torch is not
     * already active. A null camera, parameters or mode list returns without change, and a
     * rejected setParameters is logged, not thrown.
     */
    private static void turnFlashOn(Camera camera) {
        AlivcLog.i("AliVideoCaptureCamera1",   "flash on");
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                try {
                    camera.setParameters(parameters);
                } catch (Throwable throwable) {
                    AlivcLog.e("AliVideoCaptureCamera1",   "AliVideoCaptureCamera set flash mode on failed");
                }
            }
        }

    }

    /**
     * Mirrors turnFlashOn for FLASH_MODE_OFF, and also logs when the device does not list the off
     * mode.
     */
    private static void turnFlashOff(Camera camera) {
        AlivcLog.i("AliVideoCaptureCamera1",   "flash off");
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                try {
                    camera.setParameters(parameters);
                } catch (Throwable throwable) {
                    AlivcLog.e("AliVideoCaptureCamera1",   "AliVideoCaptureCamera set flash off mode failed");
                }
            } else {
                AlivcLog.e("AliVideoCaptureCamera1",   "FLASH_MODE_OFF not supported");
            }
        }
    }

    /**
     * Reads the Camera object's private mHasPermission flag through reflection. Any exception,
     * including a missing field or camera still being null before the first open, counts as
     * granted, so only an explicit false stops preview.
     */
    private boolean checkCameraPermission() {
        try {
            Class clazz = camera.getClass();
            Field field = clazz.getDeclaredField("mHasPermission");
            field.setAccessible(true);
            boolean result = (Boolean) field.get(camera);
            return result;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Opens the camera if needed, applies all parameters and starts preview. Returns false on the
     * x86 hardware check or a denied permission, and true if preview was already running or has
     * now started. It throws when the camera cannot be opened or its parameters cannot be read,
     * releasing the handle first. Parameters are set before the preview target and startPreview.
     * Callback buffers are added only after setPreviewSizeFromParams has written the real size
     * into config, so their size matches the frames.
     */
    private boolean startPreviewInternal() throws Exception {
        //For LD emulator
        if (Build.HARDWARE.equals("android_x86")) {
            AlivcLog.e("AliVideoCaptureCamera1",   "startPreview0 error due to leidian Emulator");
            return false;
        }

        if (previewing) {
            return true;
        }

        if (!checkCameraPermission()) {
            return false;
        }

        AlivcLog.i("AliVideoCaptureCamera1",   "start capture");

        // Every open failure is rethrown with the same message, whether the device is busy or
        // access was denied, and the handle is cleared so the next attempt opens afresh.
        if (camera == null) {
            try {
                AlivcLog.i("startPreview0",   "open camera " + config.getCameraId());
                camera = Camera.open(config.getCameraId());
            } catch (Exception e) {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.release();
                }
                camera = null;
                AlivcLog.e("AliVideoCaptureCamera1",   "startPreview0 open camera " + e.toString());
                throw new Exception("permission not allowed");
            }
        }
        if (camera == null) {
            AlivcLog.e("AliVideoCaptureCamera1",   "permission not allowed");
            throw new Exception("permission not allowed");
        }

        // Registration failures are ignored; the preview still starts, but onError will not be
        // called for this handle.
        try {
            camera.setErrorCallback(this);
        } catch (Exception e) {
        }
        Camera.Parameters parameters;

        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            AlivcLog.e("AliVideoCaptureCamera1",   "startPreview0 getParameters " + e.toString());
            throw new Exception("permission not allowed");
        }

        // Fills the static caches on first use for this id or format list. Lists stored here keep
        // the device order; only lists fetched by getSupportedResolutions itself are sorted.
        if (!supportedSizesCache.containsKey(config.getCameraId())) {
            supportedSizesCache.put(config.getCameraId(), parameters.getSupportedPreviewSizes());
        }
        if (supportedFormats.size() <= 0) {
            supportedFormats = parameters.getSupportedPreviewFormats();
        }

        // Byte mode fixes NV21 so buffers match the NV21 format reported to frameCallback. Texture
        // mode sets the recording hint instead.
        if (!useTexture) {
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
        } else {
            parameters.setRecordingHint(true);
        }
        setDisplayRotation(parameters, config.getRotation());
        setPreviewSizeFromParams(parameters);
        applyPreviewFps(parameters);
        applyZoom(parameters);

        // Runs after the local adjustments, so its changes are the last applied before
        // setParameters.
        CameraUtils.applyCameraParameters(parameters);

        // A rejected parameter set is only logged. Preview still starts, with the device keeping
        // its previous parameters.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera1",   "setParameters error");
        }

        AlivcLog.i("AliVideoCaptureCamera1",   "start camera, parameters " + parameters.getPreviewSize().width + ", " + parameters.getPreviewSize().height);

        // Byte mode is used when texture mode is off, or when it is on but has neither a caller
        // texture nor a helper. That mode queues buffers sized from config and attaches the
        // SurfaceTexture made in configure. Otherwise a caller texture id gets a new
        // SurfaceTexture with frameAvailableListener, and failing that the helper's SurfaceTexture
        // is used.
        if (!useTexture || (textureId < 0 && textureHelper == null)) {
            CameraUtils.addPreviewCallbackBuffer(config.getWidth(), config.getHeight(), camera);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.setPreviewTexture(previewTexture);
        } else {
            camera.setPreviewTexture(null);
            if (textureId >= 0) {
                previewTexture = new SurfaceTexture(textureId);
                previewTexture.setOnFrameAvailableListener(frameAvailableListener);
                camera.setPreviewTexture(previewTexture);
            } else {
                // The helper's listener is cleared first, so textureFrameListener can be
                // registered again when capture restarts on the same helper.
                textureHelper.stopListening();
                previewTexture = textureHelper.getSurfaceTexture();
                camera.setPreviewTexture(previewTexture);
                textureHelper.startListening(textureFrameListener);
            }
        }

        camera.startPreview();
        previewing = true;
        cameraDisconnected = false;
        // Marks preview start; the frame callbacks measure the first-frame interval from here.
        lastStartTime = System.currentTimeMillis();
        AlivcLog.i("AliVideoCaptureCamera1",   "start preivew over.");

        return true;
    }

    /**
     * Chooses a preview size and writes it into both config and the parameters. The target is
     * first made landscape (width >= height). Priority is: exact match, then the same size with
     * sides swapped, then the smallest-area size that covers the target in either orientation,
     * then the first listed size. Example: config 720x1280 becomes target 1280x720; from
     * 1920x1080, 1280x720 and 640x480 it picks 1280x720, and without 1280x720 it picks 1920x1080
     * as the smallest covering size.
     */
    private void setPreviewSizeFromParams(final Camera.Parameters params) {
        List<Integer> previewFormats = params.getSupportedPreviewFormats();
        for (Integer format : previewFormats) {
            System.out.println("preview format support:" + format);
        }
        List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
        Iterator<Camera.Size> itr = sizeList.iterator();
        int minSum = 0;
        Camera.Size bestSameSize = null;
        Camera.Size bestSizeBig = null;
        Camera.Size bestSizeSmall = null;
        int targetWidth = config.getWidth();
        int targetHeight = config.getHeight();
        if (targetWidth < targetHeight) {
            targetWidth = config.getHeight();
            targetHeight = config.getWidth();
        }
        while (itr.hasNext()) {
            Camera.Size s = itr.next();

            AlivcLog.i("AliVideoCaptureCamera1",   "preview size support " + s.width + "x" + s.height);

            if (s.width == targetWidth && s.height == targetHeight) {
                bestSameSize = s;
            }
            if (s.width == targetHeight && s.height == targetWidth) {
                bestSizeBig = s;
            }

            if ((s.width >= targetWidth && s.height >= targetHeight) || (s.width >= targetHeight && s.height >= targetWidth)) {

                // minSum 0 means no covering size has been seen yet; the first one becomes the
                // candidate.
                if (minSum == 0) {
                    minSum = s.width * s.height;
                    bestSizeSmall = s;
                } else if (s.width * s.height < minSum) {
                    minSum = s.width * s.height;
                    bestSizeSmall = s;
                } else if (s.width * s.height == minSum) {
                    if ((s.width < s.height && targetWidth < targetHeight) || (s.width > s.height && targetWidth > targetHeight)) {
                        bestSizeSmall = s;
                    }
                }
            }
        }

        Camera.Size bestSize = null;
        if (bestSameSize != null) {
            bestSize = bestSameSize;
        } else if (bestSizeBig != null) {
            bestSize = bestSizeBig;
        } else if (bestSizeSmall != null) {
            bestSize = bestSizeSmall;
        } else {
            bestSize = sizeList.get(0);
        }

        // From here on, buffer allocation, frame callbacks and focus-point scaling use the device
        // size, not the size the caller requested.
        config.setWidth(bestSize.width);
        config.setHeight(bestSize.height);
        try {
            params.setPreviewSize(config.getWidth(), config.getHeight());
        } catch (Exception e) {

        }

        AlivcLog.i("AliVideoCaptureCamera1",   "set preview width:" + config.getWidth() + " height:" + config.getHeight());
    }

    /**
     * Picks the supported range closest to the target, scoring each as |min - target| + |max -
     * target| in the API's fps*1000 units; on a tie the earlier range wins. Example: fps 15 gives
     * 15000, [15000,30000] scores 15000 and [7000,15000] scores 8000, so [7000,15000] is chosen.
     */
    private void applyPreviewFps(final Camera.Parameters params) {
        // A negative fps leaves the device's fps settings untouched.
        if (config.getFps() < 0) {
            AlivcLog.i("AliVideoCaptureCamera1",   "set preview fps:" + config.getFps() + ", don't set fps");
            return;
        }

        int targetFps = config.getFps() * 1000;
        int min = 0;
        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
        int[] result = new int[2];
        int[] temp;

        if (fpsRanges.size() > 0) {
            temp = fpsRanges.get(0);
            min = Math.abs(temp[0] - targetFps) + Math.abs(temp[1] - targetFps);
            result[0] = temp[0];
            result[1] = temp[1];
        }
        for (int i = 1; i < fpsRanges.size(); i++) {
            temp = fpsRanges.get(i);
            int tempMin = Math.abs(temp[0] - targetFps) + Math.abs(temp[1] - targetFps);
            if (tempMin < min) {
                min = tempMin;
                result[0] = temp[0];
                result[1] = temp[1];
            }
        }
        try {
            // On the listed brands and models nothing is set and only the log runs. Elsewhere the
            // range is applied, config fps is clamped into it (e.g. 15 with [20000,30000] becomes
            // 20), and the clamped value is also set as the preview frame rate. Any exception is
            // swallowed.
            String manufacturer = Build.BRAND;
            if (!(manufacturer.equals("Coolpad") || manufacturer.equals("360") || manufacturer.equals("YOTA")
                    || Build.MODEL.contains("Redmi") || Build.MODEL.contains("SM-N9100"))) {
                params.setPreviewFpsRange(result[0], result[1]);
                if (config.getFps() < (result[0] / 1000)) {
                    config.setFps((result[0] / 1000));
                }
                if (config.getFps() > (result[1] / 1000)) {
                    config.setFps((result[1] / 1000));
                }
                params.setPreviewFrameRate(config.getFps());
            }
        } catch (Exception e) {

        }

        AlivcLog.i("AliVideoCaptureCamera1",   "set preview fps:" + result[0] + " - " + result[1]);
    }

    /**
     * Derives the display orientation from the sensor mounting angle and config rotation, then
     * applies it to the camera directly. Front: (orientation + rotation) % 360, mirrored to (360 -
     * x) % 360 in texture mode; e.g. sensor 270 and rotation 0 give 270, or 90 with textures.
     * Back: (orientation - rotation + 360) % 360; e.g. sensor 90 and rotation 90 give 0.
     */
    private void setDisplayRotation(final Camera.Parameters params, int degrees) {
        AlivcLog.i("AliVideoCaptureCamera1",   "SetRotation : " + degrees);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(config.getCameraId(), info);
        displayRotation = config.getRotation();
        AlivcLog.i("AliVideoCaptureCamera1",   "Camera info : facing " + info.facing + ", orientation " + info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + displayRotation) % 360;
            if (useTexture) {
                displayOrientation = (360 - displayOrientation) % 360;
            }
            // With emulatorAdapt set, a degrees of 0 or 180 that yields orientation 0 is forced to
            // 270, and a degrees of 90 or 270 that yields anything other than 0 or 180 is forced
            // to 0. The back-camera branch below does the same but forces 90.
            if (emulatorAdapt) {
                if ((degrees == 0 || degrees == 180) && displayOrientation == 0) {
                    displayOrientation = 270;
                } else if ((degrees == 90 || degrees == 270) && (displayOrientation != 0 && displayOrientation != 180)) {
                    displayOrientation = 0;
                }
            }
        } else {
            displayOrientation = (info.orientation - displayRotation + 360) % 360;
            if (emulatorAdapt) {
                if ((degrees == 0 || degrees == 180) && displayOrientation == 0) {
                    displayOrientation = 90;
                } else if ((degrees == 90 || degrees == 270) && (displayOrientation != 0 && displayOrientation != 180)) {
                    displayOrientation = 0;
                }
            }
        }

        AlivcLog.i("AliVideoCaptureCamera1",   "setDisplayOrientation :  " + displayOrientation);
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Applies the saved zoomLevel while the camera starts. It picks the first index whose ratio,
     * in hundredths, is at least the requested zoom, e.g. 1.5 gives 150. If no ratio is large
     * enough, the last index, the largest ratio, is used.
     */
    private void applyZoom(final Camera.Parameters params) {
        if (!params.isZoomSupported()) {
            return;
        }
        // A negative zoomLevel skips zoom entirely.
        if (zoomLevel < 0) {
            return;
        }
        int zoomInt = (int) (zoomLevel * 100);
        List<Integer> zooms = params.getZoomRatios();
        if (zooms == null) {
            return;
        }
        int iZoom = zooms.size() - 1;
        for (int i = 0; i < zooms.size(); i++) {
            if (zoomInt <= zooms.get(i)) {
                iZoom = i;
                break;
            }
        }
        int maxZoom = params.getMaxZoom();
        if (iZoom > maxZoom) {
            AlivcLog.e("AliVideoCaptureCamera1",   "setZoom internal  max zoom " + maxZoom + "set zoom " + zoomLevel + " failed");
            return;
        }
        AlivcLog.i("AliVideoCaptureCamera1",   "setZoom internal set zoomLevel " + iZoom);
        // Only the parameters object changes here; startPreviewInternal's setParameters applies
        // the zoom to the device.
        params.setZoom(iZoom);
    }

    /**
     * Inclusive clamp. max is tested first, so if min > max the result is max.
     */
    private int clampInt(int value, int min, int max) {
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        } else {
            return value;
        }
    }

    /**
     * Maps a touch point, given in 0..1 view coordinates, into the sensor's 0..1 frame according
     * to camera id and config rotation; the callers then scale the result to -1000..1000. Example
     * with (0.25, 0.6): the back camera at rotation 0 gives (0.6, 0.75), and the front camera at
     * rotation 90 gives (0.75, 0.6).
     */
    private PointF mapTouchPoint(float x, float y) {
        PointF mapPoint = new PointF(x, y);
        if (config.getCameraId() == 1)  {
            //前置摄像头
            if (config.getRotation() == 90)
            {
                mapPoint.x = 1.0f - x;
                mapPoint.y = y;
            } else if (config.getRotation() == 270) {
                mapPoint.x = x;
                mapPoint.y = 1.0f - y;
            } else if (config.getRotation() == 180) {
                mapPoint.x = y;
                mapPoint.y = x;
            } else {
                mapPoint.x = 1.0f - y;
                mapPoint.y = 1.0f - x;
            }
        } else {
            if (config.getRotation() == 90)
            {
                mapPoint.x = x;
                mapPoint.y = y;
            } else if (config.getRotation() == 270) {
                mapPoint.x = 1.0f - x;
                mapPoint.y = 1.0f - y;
            } else if (config.getRotation() == 180) {
                mapPoint.x = 1.0f - y;
                mapPoint.y = x;
            } else {
                mapPoint.x = y;
                mapPoint.y = 1.0f - x;
            }
        }
        return mapPoint;
    }

    /**
     * Takes a rectangle in the camera's -1000..1000 area space and makes it the single focus area
     * in auto mode. It runs one autoFocus pass, cancelled in its own callback, then records the
     * area center and the time. Returns early without a camera or when the device allows no focus
     * areas.
     */
    private void setFocusArea(Rect rect) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        AlivcLog.i("AliVideoCaptureCamera1",  "focusAreas is " + params.getMaxNumFocusAreas());
        if (params.getMaxNumFocusAreas() == 0) {
            return;
        }
        params.setFocusMode("auto");
        Camera.Area focusArea = new Camera.Area(rect, 1);
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(focusArea);
        params.setFocusAreas(areas);
        try {
            camera.setParameters(params);
        } catch (Throwable throwable) {
            AlivcLog.e("AliVideoCaptureCamera1",   "AliVideoCaptureCamera set focus area failed");
        }
        // A failed setParameters is only logged, and the focus pass is still started with whatever
        // mode the device kept.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.cancelAutoFocus();
            }
        });

        // Converts the area center to preview pixels; e.g. center x 0 with width 1280 gives (0 +
        // 1000) * 1280 / 2000 = 640.
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int achorXInt = (int) ((centerX + 1000.0f) * config.getWidth() / 2000.0f);
        int achorYInt = (int) ((centerY + 1000.0f) * config.getHeight() / 2000.0f);

        AlivcLog.i("AliVideoCaptureCamera1",  "setFocusInternal focus center is [" + achorXInt + " " + achorYInt + "]");

        // These gate face-driven refocus. The face listener skips faces for 5 s after focusTime
        // while mFaceFocusRequested is set, and the byte callback returns to continuous auto focus
        // 10 s later. A tap focus therefore pauses face focus too.
        focusTime = System.currentTimeMillis();
        focusPoint.set(achorXInt, achorYInt);
        mFaceFocusRequested = true;
    }

    /**
     * Preview sizes per camera id, shared by all instances. It is filled by whichever runs first
     * for an id, startPreviewInternal or getSupportedResolutions, and is never cleared.
     */
    private static Map<Integer, List<Camera.Size>> supportedSizesCache =  new HashMap<Integer, List<Camera.Size>>();

    /**
     * Returns the cached list for the id, or fetches it, sorts it by ascending area and caches it.
     * With no camera open it opens one, setting the shared config's id first and creating a config
     * if none exists. The camera is left open in the static field for a later start to reuse.
     * Returns null when opening or reading parameters fails, releasing the handle in the latter
     * case.
     */
    public static List<Camera.Size> getSupportedResolutions(int cameraId){
        if (!supportedSizesCache.containsKey(cameraId)) {
            if (camera == null) {
                if (config == null) {
                    config = new CaptureConfig(480, 640, 15, cameraId, 0);
                }
                config.setCameraId(cameraId);
                try {
                    AlivcLog.i("getSupportedResolutions",   "open camera " + cameraId);
                    camera = Camera.open(cameraId);
                } catch (Exception e) {
                    AlivcLog.e("getSupportedResolutions",   "open camera error:" + e.toString());
                    return null;
                }
            }
            if (camera == null) {
                return null;
            }
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
            } catch (Exception e) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                AlivcLog.e("getSupportedResolutions",   "getParameters " + e.toString());
                return null;
            }
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
            Collections.sort(sizeList, new Comparator<Camera.Size>() {

                @Override
                public int compare(Camera.Size s1, Camera.Size s2) {
                    // Ascending by area; e.g. 640x480 (307200) sorts before 1280x720 (921600).
                    return (s1.width * s1.height) - (s2.width * s2.height);
                }

            });
            supportedSizesCache.put(cameraId, sizeList);
        }
        return supportedSizesCache.get(cameraId);
    }

    /**
     * Preview formats, shared by all instances; an empty list means not fetched yet.
     */
    private static List<Integer> supportedFormats = new ArrayList<Integer>();

    /**
     * Returns the preview formats, opening camera 0 if needed and leaving it open.
     */
    public static List<Integer> getSupportedFormats(){
        // An empty list, including an empty one returned by the device, makes every call query the
        // camera again.
        if (supportedFormats.size() <= 0) {
            if (camera == null) {
                if (config == null) {
                    config = new CaptureConfig(480, 640, 15, 0, 0);
                }
                config.setCameraId(0);
                try {
                    AlivcLog.i("getSupportedFormats",   "open camera " + 0);
                    camera = Camera.open(0);
                } catch (Exception e) {
                    return null;
                }
            }
            if (camera == null) {
                return null;
            }
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
            } catch (Exception e) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                return null;
            }
            supportedFormats = parameters.getSupportedPreviewFormats();
        }
        return supportedFormats;
    }

    /**
     * Starts a new session configuration without opening the camera. A camera open on a different
     * id is released, while one on the same id is kept for startPreviewInternal to reuse. The
     * config is rebuilt from the arguments, and texture mode, preview rotation and zoom (reset to
     * 1) are stored. The helper is taken when texture mode is on and one is supplied; otherwise a
     * standalone SurfaceTexture is created for byte mode. Sensor focus is enabled when asked or on
     * certain models, and its sensors are looked up here but registered only in startCapture.
     * Always returns 0.
     */
    @Override
    public int configure(int cameraId, int width, int height, int fps, int pushRotation, int previewRotation,
                         boolean useTexture, boolean sensorFocus, Context appContext, SurfaceTextureHelper surfaceTextureHelper,int useFrameCallback) {
        super.configure(cameraId, width, height, fps, pushRotation, previewRotation, useTexture, sensorFocus, appContext, surfaceTextureHelper,useFrameCallback);
        cameraDisconnected = false;
        if (config != null) {
            if (camera != null && config.getCameraId() != cameraId) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
            config = null;
        }
        if (config == null) {
            config = new CaptureConfig(width, height, fps, cameraId, pushRotation);
        }

        this.useTexture = useTexture;
        this.customRotation = previewRotation;
        zoomLevel = 1;
        if (surfaceTextureHelper != null && useTexture) {
            this.textureHelper = surfaceTextureHelper;
            AlivcLog.i("AliVideoCaptureCamera1",  "init cameraId use surfaceTextureHelper!!!");
        } else {
            previewTexture = new SurfaceTexture(10);
        }

        String model = Build.MODEL;
        // These models always use sensor focus, whatever the argument says; configure never turns
        // the flag back off.
        if(model.contains("MI MAX") || "MIX".equals(model) || "MIX 2".equals(model))
        {
            mSensorFocus = true;
        }
        if (sensorFocus) {
            mSensorFocus = true;
            AlivcLog.i("AliVideoCaptureCamera1",   "set focus by Sensor");
        }

        AlivcLog.i("AliVideoCaptureCamera1",   "init source: " + cameraId + ", width: " + width + ", height:" + height
                + ", fps:" + fps + ", rotation:" + pushRotation + ", customRotation: " + previewRotation
                + ", mSensorFocus:" + mSensorFocus);

        if (mSensorFocus) {
            if (mSensorManager == null && appContext != null) {
                mSensorManager = (SensorManager) appContext.getSystemService(appContext.SENSOR_SERVICE);
            }
            if (mAccelerometer == null && mSensorManager != null) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (mGyroscope == null && mSensorManager != null) {
                mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
        }

        // Resets the first-second fps statistics used by the frame callbacks.
        lastStartTime = 0;
        frameCount = 0;
        fpsReported = false;

        if (cameraId == 1) {
            AlivcLog.i("AliVideoCaptureCamera1",   "open front camera");
        } else {
            AlivcLog.i("AliVideoCaptureCamera1",   "open back camera");
        }
        return 0;
    }

    @Override
    void setMirror(boolean flag) {
        mirrored = flag;
        AlivcLog.i("AliVideoCaptureCamera1",   "set mirror:" + mirrored);
    }

    /**
     * Tears down in this order: base release, helper listener, preview, camera handle, then the
     * shared config and context. The standalone SurfaceTexture is released only in byte mode; in
     * texture mode previewTexture is left as it is.
     */
    @Override
    public void release() {
        super.release();
        AlivcLog.i("AliVideoCaptureCamera1",   "destroy");

        if (textureHelper != null) {
            textureHelper.stopListening();
        }

        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        config = null;
        appContext = null;
        if (!useTexture && previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    @Override
    int getCameraSource() {
        // Reads the shared config, so it is valid only between configure and release.
        return config.getCameraId();
    }

    /**
     * Swaps id 0 and 1 (any id other than 0 becomes 0). If preview was running, it closes the
     * device and restarts on the new id; otherwise the new id is used at the next start. A failed
     * restart is only logged, and the method always returns 0.
     */
    @Override
    public int switchCamera() {
        AlivcLog.i("AliVideoCaptureCamera1",   "switchCamera");
        boolean wasPreviewing = previewing;
        if (wasPreviewing) {
            stopCapture(false);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        if (config.getCameraId() == 0) {
            config.setCameraId(1);
            AlivcLog.i("AliVideoCaptureCamera1",   "switch camera to front");
        } else {
            config.setCameraId(0);
            AlivcLog.i("AliVideoCaptureCamera1",   "switch camera to back");
        }
        if (wasPreviewing) {
            try {
                startCapture();
            } catch (Exception e) {
                AlivcLog.i("AliVideoCaptureCamera1",   "startInner " + e.toString());
            }
        }
        return 0;
    }

    @Override
    public int setOrientation(int orientation) {
        AlivcLog.i("AliVideoCaptureCamera1",   "orientation: " + orientation);
        // Stores the new rotation; while previewing, the display orientation is recomputed at
        // once, otherwise it applies at the next start.
        if (config.getRotation() != orientation) {
            config.setRotation(orientation);
            if (camera != null && previewing) {
                Camera.Parameters params = null;
                try {
                    params = camera.getParameters();
                } catch (Exception e) {
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                    AlivcLog.i("AliVideoCaptureCamera1",   "permission not allowed " + e.toString());
                }
                setDisplayRotation(params, orientation);
            }
        }
        return 0;
    }

    /**
     * Stops preview and releases the camera whenever preview is running. The flag only adds an
     * unlock before release on the listed models. It also stops face detection, unregisters the
     * sensor and helper listeners, fires onStopped and resets previewing and the fps counters,
     * even when nothing was running.
     */
    public void stopCapture(boolean release) {
        AlivcLog.i("AliVideoCaptureCamera1",   "stop capture");
        //For LD emulator
        if (Build.HARDWARE.equals("android_x86")) {
            AlivcLog.e("AliVideoCaptureCamera1",   "stopInner error due to leidian Emulator");
            return;
        }

        if (mFaceDetectEnable) {
            if (camera != null) {
                camera.stopFaceDetection();
                camera.setFaceDetectionListener(null);
            }
            mFaceFocusRequested = false;
        }
        if (mSensorManager != null && mSensorFocus) {
            try {
                mSensorManager.unregisterListener(mSensorListener);
            } catch (Exception e) {

            }
        }
        if (useTexture && textureHelper != null) {
            textureHelper.stopListening();
        }
        if (previewing && camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                if (release) {
                    // these devices get the camera unlocked before it is released
                    if (
                            (Build.MANUFACTURER.equalsIgnoreCase("Google") && Build.MODEL.equals("Pixel 2"))
                                    || (Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.MODEL.equals("Nexus 6"))
                                    || (Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.equals("Nexus 5"))
                                    || (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && Build.MODEL.equals("Mi 10"))
                    ) {
                        try {
                            camera.unlock();
                        } catch (Throwable t) {
                        }
                    }
                }
                camera.release();
            } catch (Throwable t) {
                AlivcLog.i("AliVideoCaptureCamera1",   "stopInner exception:" + t.getMessage());
            }
            // The handle is cleared even if stopping or releasing threw, so the next start opens a
            // fresh camera.
            camera = null;
            AlivcLog.i("AliVideoCaptureCamera1",   "stopInner over.");
        }
        if (errorListener != null) {
            errorListener.onStopped();
        }
        previewing = false;
        lastStartTime = 0;
        frameCount = 0;
        fpsReported = false;
    }

    /**
     * Full stop. The camera is released, the texture-mode SurfaceTexture reference is dropped (the
     * byte-mode one from configure stays for the next start), and textureId is cleared so the next
     * start2 must pass it again.
     */
    @Override
    public int stop() {
        AlivcLog.i("AliVideoCaptureCamera1",   "stop");
        //For LD emulator
        if (Build.HARDWARE.equals("android_x86")) {
            AlivcLog.e("AliVideoCaptureCamera1",   "stop error due to leidian Emulator");
            return -1;
        }
        stopCapture(true);
        if (useTexture && (textureId >= 0 || textureHelper != null)) {
            previewTexture = null;
        }
        textureId = -1;
        return 0;
    }

    /**
     * Records the texture id only in texture mode and only when it is non-negative, then starts.
     * Returns -1 on the x86 hardware check or when startCapture throws. It returns 0 otherwise,
     * including when startPreviewInternal returned false without throwing.
     */
    @Override
    public int start2(int textureId) {
        AlivcLog.i("AliVideoCaptureCamera1",   "start");
        //For LD emulator
        if (Build.HARDWARE.equals("android_x86")) {
             AlivcLog.e("AliVideoCaptureCamera1",   "start error due to leidian Emulator");
             return -1;
        }

        if (useTexture && textureId >= 0) {
            this.textureId = textureId;
        }
        firstFrameReported = false;
        try {
            startCapture();
        } catch (Exception e) {
            AlivcLog.i("AliVideoCaptureCamera1",   "startInner failed " + e.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Starts preview with one retry: any throwable from the first attempt triggers
     * stopCapture(false) and a second attempt, whose exception propagates. On success it reapplies
     * the stored flash and auto-focus state, registers the sensor listeners and fires onStarted.
     */
    public void startCapture() throws Exception {
        //For LD emulator
        if (Build.HARDWARE.equals("android_x86")) {
            AlivcLog.e("AliVideoCaptureCamera1",   "startInner error due to leidian Emulator");
            return;
        }
        firstFrameReported = false;
        boolean ok;
        try {
            ok = startPreviewInternal();
        } catch (Throwable t) {
            stopCapture(false);
            try {
                ok = startPreviewInternal();
            } catch (Exception e) {
                throw e;
            }
        }
        if (ok) {
            if (flashOn) {
                setFlashOn(flashOn);
            }
            if (autoFocusOn) {
                setAutoFocus(autoFocusOn);
            }
            if (mSensorManager != null && mSensorFocus) {
                mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(mSensorListener, mGyroscope, SensorManager.SENSOR_DELAY_UI);
            }
            if (errorListener != null) {
                errorListener.onStarted();
            }
        }
        // mFaceDetectEnable is cleared before re-enabling because
        // setCameraAutoFocusFaceModeEnabled returns early when it is already set. This restores
        // face detection that was active before a restart on the new camera handle.
        if (mFaceDetectEnable) {
            if (isCameraAutoFocusFaceModeSupported()) {
                mFaceDetectEnable = false;
                setCameraAutoFocusFaceModeEnabled(true);
            } else {
                mFaceDetectEnable = false;
            }
        }
    }

    /**
     * Only sets the flag: the byte callback stops delivering frames while it is set, and resume
     * restarts capture only after it.
     */
    @Override
    public void pause(boolean ispause) {
        AlivcLog.i("AliVideoCaptureCamera1",   "pause");
        paused = true;
    }

    /**
     * Restarts capture only after a pause. If the restart fails, paused stays true, so a later
     * resume tries again.
     */
    @Override
    public void resume() {
        AlivcLog.i("AliVideoCaptureCamera1",   "resume");
        if (!paused) {
            return;
        }
        stopCapture(false);
        try {
            startCapture();
        } catch (Exception e) {
            AlivcLog.e("AliVideoCaptureCamera",   "AliVideoCaptureCamera resume Failed");
            return;
        }
        paused = false;
    }

    /**
     * Requested flash state, stored even without an open camera so startCapture can apply it after
     * opening.
     */
    private boolean flashOn = false;
    /**
     * Torch goes on only for camera id 0; every other case, including true on id 1, turns it off.
     */
    public void setFlashOn(boolean flag) {
        AlivcLog.i("AliVideoCaptureCamera1",   "setFlashOn: " + flag);
        if (camera != null) {
            if (flag && config.getCameraId() == 0) {
                turnFlashOn(camera);
            } else {
                turnFlashOff(camera);
            }
        }
        flashOn = flag;
    }

    @Override
    int setTorch(boolean flag) {
        setFlashOn(flag);
        return 0;
    }

    /**
     * Requested auto-focus state, stored for startCapture to reapply.
     */
    private boolean autoFocusOn = false;
    @Override
    public int setAutoFocus(boolean flag) {
        AlivcLog.i("AliVideoCaptureCamera1",   "setAutoFocus: " + flag);
        String model = Build.MODEL;
        if (model.contains("OPPO A79k")) {
            // auto focus stays off on OPPO A79k
            flag = false;
        }
        if (camera != null && config.getCameraId() == 0) {
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            if (flag) {
                if (mSensorFocus) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.autoFocus(null);
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            try {
                camera.setParameters(parameters);
            } catch (Throwable throwable) {
                AlivcLog.e("AliVideoCaptureCamera1",   "AliVideoCaptureCamera set autofocus " + flag + " mode failed");
            }
        }
        autoFocusOn = flag;
        return 0;
    }

    /**
     * Reports support only for continuous video focus, the mode setAutoFocus selects outside
     * sensor focus; false without a camera.
     */
    @Override
    public boolean isSupportAutoFocus() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null &&
                    parameters.getSupportedFocusModes().size() > 0) {
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    return  true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSupportZoom() {
        if (camera != null && camera.getParameters() != null)
        {
            return camera.getParameters().isZoomSupported();
        }
        return false;
    }

    /**
     * Checks for torch mode, the only flash mode turnFlashOn uses.
     */
    @Override
    public boolean isSupportFlash() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFlashModes() != null &&
                    parameters.getSupportedFlashModes().size() > 0) {
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    return  true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Values outside the device's min..max compensation index are ignored silently, and the method
     * still returns 0.
     */
    @Override
    public int setExposureCompensation(int exposure) {
        AlivcLog.i("AliVideoCaptureCamera1",   "setExposure: " + exposure);
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (exposure >= parameters.getMinExposureCompensation() && exposure <= parameters.getMaxExposureCompensation()) {
                parameters.setExposureCompensation(exposure);
                try {
                    camera.setParameters(parameters);
                } catch (Throwable throwable) {
                    AlivcLog.e("AliVideoCaptureCamera1",   "AliVideoCaptureCamera set exposure " + exposure + " failed");
                }
            }
        }
        return 0;
    }

    @Override
    public int getCurrentExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getExposureCompensation();
        }
        return -1;
    }

    @Override
    public int getMinExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getMinExposureCompensation();
        }
        return -1;
    }

    @Override
    public int getMaxExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getMaxExposureCompensation();
        }
        return -1;
    }

    /**
     * Requested zoom as a ratio, where 1 means no zoom. It is stored even without a camera so
     * applyZoom can use it at the next start, and configure resets it to 1.
     */
    private float zoomLevel = 1;

    /**
     * Uses the same ratio-to-index search as applyZoom but applies it at once. Example: ratios
     * 100, 120, 140 with zoom 1.25 give 125, so index 2 (140). Returns -1 without a camera, with a
     * null ratio list or when the index is above getMaxZoom. Returns 0 with nothing changed when
     * zoom is unsupported or the input is negative, and 0 if setParameters fails after logging.
     */
    @Override
    public int setZoom(float zoom) {
        AlivcLog.i("AliVideoCaptureCamera1",   "setZoom: " + zoom);
        zoomLevel = zoom;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (!params.isZoomSupported()) {
                return 0;
            }
            if (zoom < 0) {
                return 0;
            }
            int zoomInt = (int) (zoom * 100);
            List<Integer> zooms = params.getZoomRatios();
            if (zooms == null) {
                return -1;
            }
            int iZoom = zooms.size() - 1;
            for (int i = 0; i < zooms.size(); i++) {
                if (zoomInt <= zooms.get(i)) {
                    iZoom = i;
                    break;
                }
            }
            int maxZoom = params.getMaxZoom();
            if (iZoom > maxZoom) {
                AlivcLog.e("AliVideoCaptureCamera1",   "setZoom  max zoom " + maxZoom + "set zoom " + zoom + " failed");
                return -1;
            }
            AlivcLog.i("AliVideoCaptureCamera1",   "setZoom set zoomLevel " + iZoom);
            params.setZoom(iZoom);
            try {
                camera.setParameters(params);
            } catch (Throwable throwable) {
                AlivcLog.e("AliVideoCaptureCamera1",   "setZoom set zoom " + zoom + " failed");
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Turns the current index back into a ratio; e.g. index 2 with ratios 100, 120, 140 gives 1.4.
     * Returns -1 with no camera, no zoom support or an index outside the list.
     */
    @Override
    public float getCurrentZoom() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return -1.0f;
            }
            int zoom = parameters.getZoom();
            List<Integer> zooms = parameters.getZoomRatios();
            if (zooms == null || zooms.size() <= zoom) {
                return -1.0f;
            }
            return zooms.get(zoom) / 100f;
        }
        return -1.0f;
    }

    /**
     * Without zoom support maxZoom stays 0, so this returns the ratio at index 0 instead of -1.
     */
    @Override
    public float getMaxZoom() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            int maxZoom = 0;
            if (parameters.isZoomSupported()) {
                maxZoom = parameters.getMaxZoom();
            }
            List<Integer> zooms = parameters.getZoomRatios();
            if (zooms == null || zooms.size() <= maxZoom) {
                return -1.0f;
            }
            return zooms.get(maxZoom) / 100f;
        }
        return -1.0f;
    }

    @Override
    public boolean isSupportFocusPoint()
    {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns 0; setFocusArea returns silently when focus areas are unsupported.
     */
    @Override
    int setFocusPoint(float x, float y) {
        setFocusPoint2(x, y);
        return 0;
    }

    @Override
    public boolean isSupportExposurePoint()
    {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null && parameters.getMaxNumMeteringAreas() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the mapped point to -1000..1000 and builds a 100-unit square whose left and top sit
     * 100 units before the point, clamped to the valid range. Example: mapped (0.5, 0.5) gives
     * anchor (0, 0) and rect (-100, -100, 0, 0). At anchor -1000 the left is clamped to -1000,
     * giving a box from -1000 to -900.
     */
    public void setFocusPoint2(float x, float y) {
        PointF mapPoint = mapTouchPoint(x, y);
        int achorXInt = (int)(mapPoint.x * 2000 - 1000);
        int achorYInt = (int)(mapPoint.y * 2000 - 1000);

        int left = clampInt(achorXInt - 100, -1000, 1000);
        int right = clampInt(left + 100, -1000, 1000);
        int top = clampInt(achorYInt - 100, -1000, 1000);
        int bottom = clampInt(top + 100, -1000, 1000);
        Rect rect = new Rect(left, top, right, bottom);
        setFocusArea(rect);
    }

    /**
     * Uses the same mapping and box as setFocusPoint2 but sets a metering area instead of a focus
     * area. Returns -1 without a camera or metering support; a rejected setParameters still
     * returns 0.
     */
    @Override
    public int setExposurePoint(float x, float y) {
        if (camera == null) {
            return -1;
        }
        Camera.Parameters params = camera.getParameters();
        AlivcLog.i("AliVideoCaptureCamera1",  "MeteringAreas is " + params.getMaxNumMeteringAreas());
        if (params.getMaxNumMeteringAreas() == 0) {
            return -1;
        }

        PointF mapPoint = mapTouchPoint(x, y);
        AlivcLog.i("AliVideoCaptureCamera1",  "setExposurePoint [" + mapPoint.x + " " + mapPoint.y + "]");

        int achorXInt = (int)(mapPoint.x * 2000 - 1000);
        int achorYInt = (int)(mapPoint.y * 2000 - 1000);

        int left = clampInt(achorXInt - 100, -1000, 1000);
        int right = clampInt(left + 100, -1000, 1000);
        int top = clampInt(achorYInt - 100, -1000, 1000);
        int bottom = clampInt(top + 100, -1000, 1000);

        Rect rect = new Rect(left, top, right, bottom);
        Camera.Area focusArea = new Camera.Area(rect, 1);
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(focusArea);
        params.setMeteringAreas(areas);
        try {
            camera.setParameters(params);
        } catch (Throwable throwable) {
            AlivcLog.e("AliVideoCaptureCamera1",   "AliVideoCaptureCamera set Metering area failed");
        }
        return 0;
    }

    /**
     * Face focus needs both focus areas, used by setFocusArea, and hardware face detection.
     */
    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null && parameters.getMaxNumFocusAreas() > 0
                    && parameters.getMaxNumDetectedFaces() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabling starts hardware face detection with mFaceDetectListener unless it is already
     * running; if starting throws, detection is stopped and -1 returned. Disabling stops detection
     * and restores continuous auto focus through setAutoFocus(true). Returns -1 without a camera
     * or support.
     */
    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enable) {
        if (camera == null) {
            return -1;
        }
        if (isCameraAutoFocusFaceModeSupported()) {
            if (enable) {
                if (mFaceDetectEnable) {
                    AlivcLog.e("AliVideoCaptureCamera1",  "setCameraAutoFocusFaceModeEnabled face detect already running");
                    return 0;
                } else {
                    try {
                        camera.setFaceDetectionListener(mFaceDetectListener);
                        camera.startFaceDetection();
                    } catch (RuntimeException e) {
                        AlivcLog.e("AliVideoCaptureCamera1",  "setCameraAutoFocusFaceModeEnabled : " + e.getMessage());
                        camera.stopFaceDetection();
                        camera.setFaceDetectionListener(null);
                        return -1;
                    }
                    mFaceDetectEnable = true;
                    AlivcLog.i("AliVideoCaptureCamera1",  "setCameraAutoFocusFaceModeEnabled face detect true");
                }
            } else {
                camera.stopFaceDetection();
                camera.setFaceDetectionListener(null);
                setAutoFocus(true);
                mFaceDetectEnable = false;
                AlivcLog.i("AliVideoCaptureCamera1",  "setCameraAutoFocusFaceModeEnabled face detect false");
            }
        } else {
            AlivcLog.i("AliVideoCaptureCamera1",  "setCameraAutoFocusFaceModeEnabled unsupport auto face focus");
            return -1;
        }
        return 0;
    }

    @Override
    public void setFrameListener(AliVideoCapture.FrameListener l) {
        frameCallback = l;
    }

    @Override
    public void setTextureListener(AliVideoCapture.TextureListener l) {
        textureCallback = l;
    }

    @Override
    public void setEventListener(AliVideoCapture.EventListener l) {
        errorListener = l;
    }

    /**
     * Focuses on the first reported face; face rects already use the -1000..1000 area space, so
     * they go to setFocusArea unchanged. If face mode is off or focus areas are unsupported,
     * detection is shut down from inside the callback. After any focus request, faces are ignored
     * for 5 s; e.g. with focusTime t, a face at t+3 s is skipped and one at t+6 s refocuses.
     */
    private Camera.FaceDetectionListener mFaceDetectListener = new Camera.FaceDetectionListener() {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            if (faces == null || faces.length == 0) {
                AlivcLog.i("AliVideoCaptureCamera1",  "no face detected");
            } else  {
                if (!mFaceDetectEnable || !isSupportFocusPoint()) {
                    camera.stopFaceDetection();
                    camera.setFaceDetectionListener(null);
                    mFaceFocusRequested = false;
                    mFaceDetectEnable = false;
                    return;
                }
                if (mFaceFocusRequested) {
                    long now = System.currentTimeMillis();
                    // The now > focusTime test makes a clock that has moved backwards end the
                    // quiet period instead of extending it.
                    if (now > focusTime && now - focusTime < 5000) {
                        return;
                    }
                }
                Camera.Face face = faces[0];
                AlivcLog.i("AliVideoCaptureCamera1",  "face detected: id " + face.id + ", rect ["
                        + face.rect.left + " " + face.rect.right + " " + face.rect.top + " " + face.rect.bottom
                        + "], center [" + face.rect.centerX() + " " + face.rect.centerY() + "]");
                setFocusArea(face.rect);
            }
        }
    };

    @Override
    void onMagneticChanged(){

    }

    @Override
    void onAccelerometerChanged(){

    }

    /**
     * Latches the newest camera image into the texture. SurfaceTexture requires this on the thread
     * whose GL context owns it. Returns -1 when no SurfaceTexture exists, for example after stop
     * in texture mode.
     */
    @Override
    public int updateTexImage() {
        if (previewTexture == null) {
            return -1;
        }
        previewTexture.updateTexImage();
        return 0;
    }

    @Override
    public void getTransformMatrix(float[] mtx) {
        // Leaves the caller's array untouched when there is no SurfaceTexture.
        if (previewTexture == null) {
            AlivcLog.i("AliVideoCaptureCamera", "getTransformMatrix return null !");
            return;
        }
        previewTexture.getTransformMatrix(mtx);
    }

    /**
     * Byte-path handler. While not paused it logs first-frame and fps statistics, times out
     * face-driven focus, and passes the NV21 buffer to frameCallback with a wall-clock microsecond
     * timestamp and a rotation. Every non-null buffer is returned to the camera that delivered it,
     * even when dropped, so the buffer pool does not run dry. The listener must therefore finish
     * with the bytes before it returns, since the same array is refilled.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] byteFrame, Camera camera) {
            if (byteFrame == null) {
                AlivcLog.e("AliVideoCaptureCamera1",   " onPreviewFrame data is null");
                return;
            }
            if (frameCallback != null) {
                if (timeOffset == 0) {
                    // Example: 1,000,000 ms and 5,000,000,000 ns give 1,000,000,000 - 5,000,000 =
                    // 995,000,000 µs. Later timestamps are nanoTime/1000 plus this offset.
                    timeOffset = System.currentTimeMillis() * 1000 - System.nanoTime() / 1000;
                }
                if (!paused && config != null) {
                    if (!firstFrameReported) {
                        firstFrameReported = true;
                        long now = System.currentTimeMillis();
                        long span = now - lastStartTime;
                        lastStartTime = now;
                        AlivcLog.i("AliVideoCaptureCamera1",   "first video frame captured w:" + config.getWidth() + " h:" + config.getHeight() + " f:nv21 interval:" + span + "ms");
                    }
                    if (!fpsReported) {
                        long now = System.currentTimeMillis();
                        long span = now - lastStartTime;
                        if (span >= 1000) {
                            fpsReported = true;
                            AlivcLog.i("AliVideoCaptureCamera1",   "captured fps:" + frameCount);
                        } else {
                            frameCount++;
                        }
                    }

                    // Ten seconds after a face or tap focus request, the request is cleared and
                    // continuous auto focus is restored.
                    if (mFaceDetectEnable) {
                        long now = System.currentTimeMillis();
                        if (mFaceFocusRequested && (now - focusTime) > 10000L) {
                            mFaceFocusRequested = false;
                            focusTime = 0;
                            setAutoFocus(true);
                        }
                    }

                    // customRotation wins when positive; otherwise the display orientation from
                    // setDisplayRotation is reported.
                    if (customRotation > 0) {
                        frameCallback.onFrame(byteFrame, ((System.nanoTime() / 1000) + timeOffset) / 1,
                                config.getCameraId(), customRotation, config.getWidth(), config.getHeight(), ImageFormat.NV21);
                    } else {
                        frameCallback.onFrame(byteFrame, ((System.nanoTime() / 1000) + timeOffset) / 1,
                                config.getCameraId(), displayOrientation, config.getWidth(), config.getHeight(), ImageFormat.NV21);
                    }
                }
            }
            if (camera != null) {
                camera.addCallbackBuffer(byteFrame);
            }
        };
    };

    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    // magnetic field sensor
    private Sensor mGyroscope = null;

    /**
     * -1 marks that no sensor baseline is stored yet. SensorFocusListener compares against -1.0f
     * and uses the threshold values as literals, so a change here must also be made there.
     */
    private final float UNSET_ANGLE = -1;
    private final float gyro_threshold = 5.0f;
    private final float accel_threshold = 0.6f;
    private final float accel_max_threshold = 1.4f;
    private final int FOCUS_RANGE = 1000;

    /**
     * Baseline magnetic-field reading owned and updated by SensorFocusListener. It is never reset,
     * so it carries over across restarts; the accelerometer baseline below works the same way.
     */
    float lastGyroX = UNSET_ANGLE;
    float lastGyroY = UNSET_ANGLE;
    float lastGyroZ = UNSET_ANGLE;

    float lastAccelX2 = UNSET_ANGLE;
    float lastAccelY2 = UNSET_ANGLE;
    float lastAccelZ2 = UNSET_ANGLE;
    /**
     * Once set by configure it stays true for this object.
     */
    private boolean mSensorFocus = false;

    /**
     * Registered in startCapture and unregistered in stopCapture, only when sensor focus is on and
     * a sensor manager exists.
     */
    private SensorEventListener mSensorListener  = new SensorFocusListener(this);
    private long focusTime = 0;
    /**
     * Set when SensorFocusListener starts a focus pass and cleared by SensorFocusCallback; while
     * it is true, motion triggers nothing.
     */
    boolean focusBusy = false;
    private boolean mFaceFocusRequested = false;

    private boolean mFaceDetectEnable = false;

    /**
     * Ignored unless previewing. After onError marks a disconnect, the first availability notice
     * only arms pendingCameraAvailable, and the next one restarts capture and clears it.
     */
    @Override
    void onCameraAvailable2(String cameraId){
        if (!previewing) {
            return;
        }
        AlivcLog.i("AliVideoCaptureCamera1",   "onCameraAvailable cameraId:" + cameraId);
        if (cameraDisconnected && !pendingCameraAvailable) {
            pendingCameraAvailable = true;
            return;
        }
        if (pendingCameraAvailable) {
            stopCapture(false);
            try {
                startCapture();
            } catch (Exception e) {
                AlivcLog.i("AliVideoCaptureCamera1",   "startInner " + e.toString());
            }
            pendingCameraAvailable = false;
        }
    };

    @Override
    void onCameraUnavailable2(String cameraId){
        if (!previewing) {
            return;
        }
        if (config != null) {
            if (cameraId.equals(String.valueOf(config.getCameraId()))) {
                AlivcLog.i("AliVideoCaptureCamera1",   "onCameraUnavailable cameraId:" + cameraId);
            }
        }
    };

    @Override
    void onActivityResumeChanged(boolean isResume){
        if (!previewing) {
            return;
        }
        if (!isResume) {
            return;
        }
        AlivcLog.i("AliVideoCaptureCamera1",   "onActivityResumed");
        stopCapture(false);
        try {
            startCapture();
        } catch (Exception e) {
            AlivcLog.i("AliVideoCaptureCamera1",   "startInner " + e.toString());
        }
        pendingCameraAvailable = false;
    }

    @Override
    public boolean isCapturing(){
        return previewing;
    }

    /**
     * Releases the shared camera but leaves previewing true, so onCameraAvailable2 and
     * onActivityResumeChanged still act and can restart capture. Eviction, unknown and server-died
     * errors mark the device disconnected and report the interrupt code; other errors report the
     * generic open-failure code. Nothing is reported without an event listener.
     */
    @Override
    public void onError(int error, Camera camera) {
        AlivcLog.e("AliVideoCaptureCamera1",   "onError: " + error);
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }

        if (errorListener == null) {
            return;
        }

        if(error == Camera.CAMERA_ERROR_EVICTED || error == Camera.CAMERA_ERROR_UNKNOWN || error == Camera.CAMERA_ERROR_SERVER_DIED) {
            cameraDisconnected = true;
            String msg = "system callback camera disconnect error, maybe use in other business or app";
            AlivcLog.w("AliVideoCaptureCamera1" , "onError msg : " + msg);
            errorListener.onError(AliVideoCapture.DeviceOpenError.DEVICE_OPEN_FAILED_INTERRUPT.getCode(),msg);
        }else {
            String msg = "CameraDevice.StateCallback onDisconnected callback cameraId: "+ config.getCameraId()+ " error:" + 3;
            AlivcLog.e("AliVideoCaptureCamera1",msg);
            errorListener.onError(AliVideoCapture.DeviceOpenError.DEVICE_OPEN_FAILED.getCode(),msg);
        }
    }
}
