/*
 * Each test lists a back camera (id 0, sensor 90) and a front camera (id 1, sensor 270) on
 * Robolectric, then drives VideoCaptureJNI. The test checks what reaches EngineCaptureCallbacks,
 * what the shadowed CameraCapturer.camera holds, and what the JNI queries return. The start helper
 * inits at 640x480 and 15 fps, checks that the capture object is a CameraCapturer, and starts it.
 * Features the capturer reads from parameters are set only after start has opened the camera.
 */
package com.alivc.component.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Camera1 capture as the engine runs it through VideoCaptureJNI, on Robolectric's Camera. No
 * Camera2 camera is listed, so the factory picks Camera1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineCaptureCallbacks.class)
public class Camera1CaptureTest {
    private Application app;
    private VideoCaptureJNI jni;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the callbacks recorded by the previous test, so last() only sees this test's
        // events.
        EngineCaptureCallbacks.reset();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        VideoCaptureJNI.setAndroidCameraAPI(0);
        jni = new VideoCaptureJNI(99L);
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private void start(int cameraId, int orientation) {
        jni.init(cameraId, 640, 480, 15, orientation, 0, false, false, 0f, app, null, 1);
        // Reads the private field by reflection to confirm the Camera1 capturer was chosen.
        assertTrue(ReflectionHelpers.getField(jni, "mAliVideoCapture") instanceof CameraCapturer);
        assertEquals(0, jni.start(0));
    }

    /** What the device's camera offers: torch, zoom up to 2x, exposure -2..2, focus areas. */
    private static void giveTheCameraItsFeatures() {
        // CameraCapturer.camera is the camera that start opened, so this must run after start. The
        // parameters are written back, or the shadow keeps its old ones.
        Camera.Parameters parameters = CameraCapturer.camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        parameters.set("zoom-supported", "true");
        // max-zoom is an index into zoom-ratios, which are in hundredths: index 2 picks 200, the
        // 2.0 getMaxZoom reports.
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,150,200");
        parameters.set("min-exposure-compensation", "-2");
        parameters.set("max-exposure-compensation", "2");
        CameraCapturer.camera.setParameters(parameters);
    }

    @Test
    public void captureStartsDeliversFramesAndStops() {
        start(0, 0);
        assertEquals("started", EngineCaptureCallbacks.last());
        assertTrue(jni.isCapturing());

        // A preview frame goes to the engine with the camera id, the back camera's rotation
        // (sensor 90 - display 0) and the preview size.
        shadowOf(CameraCapturer.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("data", EngineCaptureCallbacks.last());
        // Expected values: byte count 640*480*3/2 = 460800, camera id 0, rotation 90, width 640,
        // height 480 and NV21.
        assertArrayEquals(new int[]{640 * 480 * 3 / 2, 0, 90, 640, 480, ImageFormat.NV21}, EngineCaptureCallbacks.lastFrame);

        jni.stop();
        assertEquals("stopped", EngineCaptureCallbacks.last());
        assertFalse(jni.isCapturing());
        // Started again, the preview still has its target, without which a camera gives no frames.
        assertEquals(0, jni.start(0));
        // Checked by reflection because the preview target is private.
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(jni, "mAliVideoCapture"), "previewTexture"));
        jni.stop();
        jni.destroy();
        assertFalse(jni.isCapturing());
    }

    @Test
    public void controlsActOnTheCameraAndQueriesReportIt() {
        start(0, 0);
        giveTheCameraItsFeatures();
        assertTrue(jni.isSupportZoom());
        assertEquals(2.0f, jni.getMaxZoom(), 0f);
        jni.setZoom(1.5f);
        assertEquals(1.5f, jni.getCurrentZoom(), 0f);
        // A zoom beyond the maximum reads back as 2.0, the ratio at max-zoom.
        jni.setZoom(10f);
        assertEquals(2.0f, jni.getCurrentZoom(), 0f);

        assertTrue(jni.isSupportFlash());
        jni.setTorch(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraCapturer.camera.getParameters().getFlashMode());
        jni.setTorch(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraCapturer.camera.getParameters().getFlashMode());

        assertEquals(-2, jni.getMinExposure());
        assertEquals(2, jni.getMaxExposure());
        jni.setExposureCompensation(2);
        assertEquals(2, jni.getCurrentExposure());
        // A value past the maximum of 2 leaves the reading at 2.
        jni.setExposureCompensation(5);
        assertEquals(2, jni.getCurrentExposure());

        assertTrue(jni.isSupportAutoFocus());
        assertTrue(jni.isSupportFocusPoint());
        jni.setAutoFocus(true, 0.5f, 0.5f);
        // Focusing on the normalized point (0.5, 0.5) sets a single focus area and requests an
        // autofocus run.
        assertEquals(1, CameraCapturer.camera.getParameters().getFocusAreas().size());
        assertTrue(shadowOf(CameraCapturer.camera).hasRequestedAutoFocus());
        jni.setExposurePoint(0.25f, 0.75f);
        assertEquals(1, CameraCapturer.camera.getParameters().getMeteringAreas().size());

        // Switching opens camera id 1 and keeps the capture running.
        jni.switchCamera();
        assertEquals(1, jni.getCameraSource());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(jni.isCapturing());
    }

    @Test
    public void frontCameraAddsTheDisplayRotationAndBackSubtractsIt() {
        start(1, 90);
        // Front: (270 + 90) % 360.
        assertEquals(0, shadowOf(CameraCapturer.camera).getDisplayOrientation());
        // Robolectric's camera writes the display orientation over the sensor's; a device's
        // sensor mount stays, so it is given again.
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // The front camera adds the display rotation: (270 + 180) % 360 = 90.
        jni.setOrientation(180);
        assertEquals(90, shadowOf(CameraCapturer.camera).getDisplayOrientation());
        jni.stop();

        start(0, 270);
        // Back: (90 - 270 + 360) % 360.
        assertEquals(180, shadowOf(CameraCapturer.camera).getDisplayOrientation());
    }

    @Test
    public void emulatorAdaptationTurnsAPortraitZeroToTheCameraDefault() {
        // With the back sensor at 0 and the display at 0, the plain formula (0 - 0 + 360) % 360
        // gives 0, so the expected 90 comes from the adaptation.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 0));
        jni.init(0, 640, 480, 15, 0, 0, false, false, 0f, app, null, 1);
        // Enabled between init and start, so the adaptation is in place when start sets the
        // orientation.
        assertEquals(0, jni.enableEmulatorCaptureAdapt(true));
        assertEquals(0, jni.start(0));
        assertEquals(90, shadowOf(CameraCapturer.camera).getDisplayOrientation());
    }

    @Test
    public void systemErrorOnTheCameraReachesTheEngine() {
        start(0, 0);
        CameraCapturer capturer = ReflectionHelpers.getField(jni, "mAliVideoCapture");
        // Calls the Camera error callback directly, as the system would on eviction.
        capturer.onError(Camera.CAMERA_ERROR_EVICTED, CameraCapturer.camera);
        assertEquals("error", EngineCaptureCallbacks.last());
        assertEquals(AliVideoCapture.DeviceOpenError.DEVICE_OPEN_FAILED_INTERRUPT.getCode(), EngineCaptureCallbacks.lastErrorCode);
    }

    @Test
    public void supportedFormatsAndResolutionsInTheEnginesCodes() {
        // Robolectric's camera lists NV21 and YV12 (which the engine doesn't take), and two sizes.
        ReflectionHelpers.setStaticField(CameraCapturer.class, "supportedFormats", new ArrayList<Integer>());
        assertEquals("2,-1", VideoCaptureJNI.getSupportedFormats());
        // A start on the camera the query left open fills the cache with its preview formats too.
        Camera.Parameters parameters = CameraCapturer.camera.getParameters();
        parameters.set("picture-format-values", "jpeg");
        CameraCapturer.camera.setParameters(parameters);
        // Cleared again, so the start below fills the cache instead of the earlier query.
        ReflectionHelpers.setStaticField(CameraCapturer.class, "supportedFormats", new ArrayList<Integer>());
        start(0, 0);
        assertEquals("2,-1", VideoCaptureJNI.getSupportedFormats());
        // Width and height pairs of the two preview sizes: 320x240 and 640x480.
        assertEquals("320,240,640,480", VideoCaptureJNI.getSupportedResolutions(0, app));
        assertEquals(1, FormatConverter.toFormatCode(ImageFormat.YUV_420_888));
    }

    @Test
    public void callsBeforeInitAreRefused() {
        // Before init there is no capturer: start returns -1, the zoom and exposure queries return
        // 0 and -1, and flash is reported unsupported.
        assertEquals(-1, jni.start(0));
        assertEquals(0f, jni.getMaxZoom(), 0f);
        assertEquals(-1, jni.getCurrentExposure());
        assertFalse(jni.isSupportFlash());
    }
}
