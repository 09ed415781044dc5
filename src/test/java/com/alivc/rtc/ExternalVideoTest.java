package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase14;

import java.nio.Buffer;
import java.util.function.BooleanSupplier;

/**
 * Frames an app pushes as an external video source, from buffers and from its own textures, in
 * the engine's handler mode and async mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingNativeEngine.class, ExternalVideoTest.DeviceGl.class})
public class ExternalVideoTest {
    /**
     * Robolectric's GLES20, made to act as a device's on one point: framebuffers are complete. It
     * also notes the size of the last pixel read-back.
     */
    @Implements(GLES20.class)
    public static class DeviceGl extends ShadowGLES20 {
        /**
         * Volatile because the push thread writes it and the test thread polls it.
         */
        static volatile String lastReadPixels;

        /**
         * Always complete, so code that checks framebuffer status goes on to draw and read back.
         */
        @Implementation
        protected static int glCheckFramebufferStatus(int target) {
            return GLES20.GL_FRAMEBUFFER_COMPLETE;
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // Keeps only the size. "4x2,32" means 4*2 pixels at 4 RGBA bytes each.
            lastReadPixels = width + "x" + height + "," + pixels.capacity();
        }
    }

    private AliRtcEngine engine;
    private EglBase14 appEgl;

    @Before
    public void setUp() {
        // calls is static and shared by every test, so it is cleared to keep find from seeing
        // earlier tests.
        RecordingNativeEngine.calls.clear();
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        // The app's own EGL context, which the texture frames carry.
        appEgl = (EglBase14) EglBase.create(null);
    }

    @After
    public void tearDown() {
        engine.destroy();
        appEgl.release();
        // pushTextureMode is static, so it is reset to keep async mode the default for later
        // tests.
        RecordingNativeEngine.pushTextureMode = false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about 3 s), then asserts once more.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private AliRtcEngine.AliRtcRawDataFrame textureFrame() {
        // 4x4 identity, 16 floats.
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        return new AliRtcEngine.AliRtcRawDataFrame(3, AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D,
                4, 2, identity, 0, 0, 4, 2, appEgl.getEglContext());
    }

    @Test
    public void bufferFrameGoesStraightToTheEngine() {
        engine.setExternalVideoSource(true, false, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        // I420 at 4x2 is 8 luma bytes plus 2 + 2 chroma, 12 in all, with strides 4, 2, 2.
        AliRtcEngine.AliRtcRawDataFrame frame = new AliRtcEngine.AliRtcRawDataFrame(new byte[12],
                AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420, 4, 2, new int[]{4, 2, 2}, 0, 12);
        assertEquals(0, engine.pushExternalVideoFrame(frame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        // The camera track reaches the native side as 1; the screen track arrives as 2.
        assertEquals("pushVideo:1,AliRtcVideoFormatI420,4x2", RecordingNativeEngine.find("pushVideo:"));
    }

    @Test
    public void textureFrameIsCopiedIntoAnOwnTextureInHandlerMode() {
        // The shadow returns this from nativeGetPushExternalVideoUseTexture; true selects handler
        // mode.
        RecordingNativeEngine.pushTextureMode = true;
        engine.setExternalVideoSource(true, true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        assertEquals(0, engine.pushExternalVideoFrame(textureFrame(), AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        String pushed = RecordingNativeEngine.find("pushTexture:");
        assertTrue(pushed, pushed.startsWith("pushTexture:1,AliRtcVideoFormatTexture2D,"));

        // A screen frame from the same app context gets the screen track's own EGL base.
        engine.setExternalVideoSource(true, true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        assertEquals(0, engine.pushExternalVideoFrame(textureFrame(), AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen));
        assertTrue(RecordingNativeEngine.calls.toString(), RecordingNativeEngine.calls.toString().contains("pushTexture:2,"));
    }

    @Test
    public void textureFrameIsReadBackInAsyncMode() throws InterruptedException {
        DeviceGl.lastReadPixels = null;
        engine.setExternalVideoSource(true, true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        assertEquals(0, engine.pushExternalVideoFrame(textureFrame(), AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        // The push thread draws the frame and reads its RGBA pixels back. Handing them on uses
        // the array behind Android's direct buffers, which a JVM's direct buffers don't have.
        waitFor(() -> DeviceGl.lastReadPixels != null);
        // 4x2 RGBA is 32 bytes.
        assertEquals("4x2,32", DeviceGl.lastReadPixels);

        // A frame without a context can't be read.
        AliRtcEngine.AliRtcRawDataFrame noContext = textureFrame();
        noContext.eglContext14 = null;
        assertEquals(-1, engine.pushExternalVideoFrame(noContext, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
    }
}
