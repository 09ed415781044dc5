/*
 * Drives Camera2VideoCapture end to end through VideoCaptureJNI under Robolectric. setUp lists two
 * shadow cameras with fixed characteristics and builds a fresh JNI object and texture helper. Each
 * test then starts capture, waits for the session that the capture thread creates, fakes a
 * frame-available event and reads back what EngineCaptureCallbacks recorded. The capture object
 * and its session, request builder and device callback are private, so the test reaches them by
 * reflection. Every check that depends on the capture thread goes through waitFor, because
 * callbacks and frames arrive there and not on the test thread.
 */
package com.alivc.component.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.ali.SurfaceTextureHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Camera2 capture as the engine runs it through VideoCaptureJNI, in texture mode with the
 * engine's SurfaceTextureHelper. Both cameras are listed as FULL Camera2 devices, so the factory
 * picks Camera2. Camera callbacks run on the capture's thread, so the test waits for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCaptureCallbacks.class, Camera2CaptureTest.DeviceCameraDevice.class})
public class Camera2CaptureTest {
    /**
     * Robolectric's camera device, made to act as a device's on one point: a session created with
     * no handler reports on the calling thread's looper.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class DeviceCameraDevice extends ShadowCameraDeviceImpl {
        @Override
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            // Looper.myLooper() is null on a thread that never prepared a looper, so the main
            // looper is the fallback. A handler the caller passes in is used unchanged.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(looper));
        }
    }

    private Application app;
    private VideoCaptureJNI jni;
    private SurfaceTextureHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared first, so events and frames from an earlier test cannot satisfy this test's
        // checks.
        EngineCaptureCallbacks.reset();
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
        VideoCaptureJNI.setAndroidCameraAPI(0);
        // The capture resolves its camera ids once a process; each test lists its own cameras.
        ReflectionHelpers.setStaticField(Camera2VideoCapture.class, "frontCameraId", null);
        ReflectionHelpers.setStaticField(Camera2VideoCapture.class, "backCameraId", null);
        // A new JNI object per test; the capture it builds is read from its mAliVideoCapture field
        // once init has run.
        jni = new VideoCaptureJNI(77L);
        // Stops the test here if the helper could not be created, instead of failing later inside
        // init.
        helper = SurfaceTextureHelper.create("CaptureTexture", null);
        assertNotNull(helper);
    }

    // Only the facing and the sensor mount differ per camera. Zoom, flash, exposure, focus regions
    // and sizes are shared, so the control test gets the same answers whichever camera is open.
    private static CameraCharacteristics characteristics(int facing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4.0f);
        // The 4000x3000 active array is the frame that the zoom crop is computed in.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-3, 3));
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{1, 3});
        // One focus region and one exposure region are what the focus-point and exposure-point
        // queries in the control test are checked against.
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 15), new Range<>(15, 30), new Range<>(30, 30)});
        // Order matters for size choice: 640x480 comes before 1280x720, so the unlisted-size test
        // shows that the first larger size wins, not the first listed. The PRIVATE entry repeats
        // 1280x720, yet getSupportedResolutions still lists each size once.
        StreamConfiguration[] sizes = {
                new StreamConfiguration(ImageFormat.YUV_420_888, 640, 480, false),
                new StreamConfiguration(ImageFormat.YUV_420_888, 1280, 720, false),
                new StreamConfiguration(ImageFormat.PRIVATE, 1280, 720, false)};
        // No durations are given; one empty array fills both duration slots of the map.
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, none, none,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        return characteristics;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 200 tries, about two seconds. It then asserts once more, so
        // a condition that is never met fails at this point.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Camera2VideoCapture capture() {
        // ReflectionHelpers.getField is generic, so the cast to Camera2VideoCapture happens at
        // this return and throws ClassCastException if init picked another capture.
        // startAndWaitForSession checks the type first to give a clearer failure.
        return ReflectionHelpers.getField(jni, "mAliVideoCapture");
    }

    private void startAndWaitForSession(int cameraId) throws InterruptedException {
        // Asks for 1280x720, one of the listed YUV sizes, with the shared helper as the texture
        // target.
        jni.init(cameraId, 1280, 720, 30, 0, 0, true, false, 0f, app, helper, 1);
        assertTrue(ReflectionHelpers.getField(jni, "mAliVideoCapture") instanceof Camera2VideoCapture);
        // A start result of 0 does not mean the session exists yet: captureSession is set later on
        // the capture thread, hence the wait.
        assertEquals(0, jni.start(-1));
        waitFor(() -> ReflectionHelpers.getField(capture(), "captureSession") != null);
    }

    /** What the camera does when it has drawn a frame into the helper's SurfaceTexture. */
    private void cameraDrawsAFrame() {
        // postEventFromNative is the static entry through which SurfaceTexture raises its
        // frame-available callback. The weak reference names the helper's own SurfaceTexture so
        // that the helper is the one notified.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(helper.getSurfaceTexture())));
    }

    @Test
    public void captureStartsDeliversTexturesAndStops() throws InterruptedException {
        startAndWaitForSession(0);
        // get(0) rather than last(): started must be the first event, ahead of any frame.
        assertEquals("started", EngineCaptureCallbacks.events.get(0));
        cameraDrawsAFrame();
        waitFor(() -> "texture".equals(EngineCaptureCallbacks.last()));
        // RTC capture swaps width and height for a sideways sensor (90) instead of rotating; the
        // engine gets the facing, the rotation (0), then the size.
        int[] frame = EngineCaptureCallbacks.lastFrame;
        // Slots 2 to 4 hold the third, fourth and fifth ints passed to onTexture, in the order
        // EngineCaptureCallbacks stores them.
        assertEquals(0, frame[2]);
        assertEquals(720, frame[3]);
        assertEquals(1280, frame[4]);

        // stop reports on the calling thread, so the next line sees stopped without waiting.
        jni.stop();
        assertEquals("stopped", EngineCaptureCallbacks.last());
        // The capture is destroyed before the helper it draws into is disposed.
        jni.destroy();
        helper.dispose();
    }

    @Test
    public void frontCameraOpensWithItsOwnSensorMount() throws InterruptedException {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 1 is relisted as a second back camera, so the only front camera is 2. Opening
        // source 1 reaches it by facing, which works because setUp cleared the cached ids.
        shadowOf(manager).removeCamera("1");
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("2", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 180));
        startAndWaitForSession(1);
        cameraDrawsAFrame();
        waitFor(() -> "texture".equals(EngineCaptureCallbacks.last()));
        // Camera 2's mount (180), not camera 1's (90, which RTC capture would swap to 720x1280).
        int[] frame = EngineCaptureCallbacks.lastFrame;
        assertEquals(180, frame[2]);
        assertEquals(1280, frame[3]);
        jni.destroy();
        helper.dispose();
    }

    @Test
    public void anUnlistedSizeTakesTheNextLargerOneAndAFailedOpenCanBeRetried() throws InterruptedException {
        // 960x540 isn't listed; 640x480 comes first but is smaller, so 1280x720 is captured.
        jni.init(0, 960, 540, 30, 0, 0, true, false, 0f, app, helper, 1);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // With camera 0 unlisted, start fails with -1 and no session is made. The same jni then
        // starts without a new init once the camera is listed again.
        shadowOf(manager).removeCamera("0");
        assertEquals(-1, jni.start(-1));
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        assertEquals(0, jni.start(-1));
        waitFor(() -> ReflectionHelpers.getField(capture(), "captureSession") != null);
        cameraDrawsAFrame();
        waitFor(() -> "texture".equals(EngineCaptureCallbacks.last()));
        // 1280 in the fifth slot matches the first test's 1280x720 capture on this 90-degree
        // camera, so neither 960 nor 640 was used.
        assertEquals(1280, EngineCaptureCallbacks.lastFrame[4]);
        jni.destroy();
        helper.dispose();
    }

    @Test
    public void controlsAndQueriesFollowTheCameraCharacteristics() throws InterruptedException {
        startAndWaitForSession(0);
        // The capture's live builder, read once. Each control below writes into it, so the checks
        // read the values the next request would carry.
        CaptureRequest.Builder request = ReflectionHelpers.getField(capture(), "requestBuilder");
        assertTrue(jni.isSupportZoom());
        assertEquals(4.0f, jni.getMaxZoom(), 0f);
        // Zoom 2 crops the middle half of the 4000x3000 sensor.
        jni.setZoom(2.0f);
        // Crop width 4000/2 = 2000 and height 3000/2 = 1500, centred: left (4000-2000)/2 = 1000,
        // top (3000-1500)/2 = 750, right 1000+2000 = 3000, bottom 750+1500 = 2250.
        assertEquals(new Rect(1000, 750, 3000, 2250), request.get(CaptureRequest.SCALER_CROP_REGION));
        assertTrue(jni.isSupportFlash());
        jni.setTorch(true);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));
        assertEquals(-3, jni.getMinExposure());
        assertEquals(3, jni.getMaxExposure());
        jni.setExposureCompensation(5);
        // 5 lies past the listed range of -3 to 3, so the request holds the upper bound 3.
        assertEquals(3, (int) request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertTrue(jni.isSupportFocusPoint());
        assertTrue(jni.isSupportExposurePoint());
        // Static: it reads camera 0's characteristics directly, without the running capture, and
        // flattens each size as width,height.
        assertEquals("640,480,1280,720", VideoCaptureJNI.getSupportedResolutions(0, app));

        // Switching away from back camera 0 turns the source to 1, the front camera.
        jni.switchCamera();
        assertEquals(1, jni.getCameraSource());
        jni.stop();
        jni.destroy();
        helper.dispose();
    }

    @Test
    public void cameraDeviceErrorReachesTheEngine() throws InterruptedException {
        startAndWaitForSession(0);
        // The device callback is invoked by hand on the test thread, as the camera would call it
        // on a failure, so no wait is needed before the checks. ERROR_CAMERA_IN_USE reaches the
        // engine as the DEVICE_OPEN_FAILED code.
        Object callback = ReflectionHelpers.getField(capture(), "deviceStateCallback");
        Object device = ReflectionHelpers.getField(capture(), "cameraDevice");
        ((android.hardware.camera2.CameraDevice.StateCallback) callback).onError(
                (android.hardware.camera2.CameraDevice) device,
                android.hardware.camera2.CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
        assertEquals("error", EngineCaptureCallbacks.last());
        assertEquals(AliVideoCapture.DeviceOpenError.DEVICE_OPEN_FAILED.getCode(), EngineCaptureCallbacks.lastErrorCode);
        jni.destroy();
        helper.dispose();
    }
}
