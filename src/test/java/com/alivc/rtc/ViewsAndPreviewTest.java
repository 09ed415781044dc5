/*
 * Checks how AliRtcEngine turns render views into configs for the native side, and covers preview
 * and snapshots, with RecordingNativeEngine recording the native calls. Native graphics mode is
 * on, so the snapshot Bitmap has real pixels that can be read back. Views come from the engine's
 * own factory methods, canvas wraps a view, and each render call is checked through the latest
 * recorded "localRender:" or "remoteRender:" entry and the config the shadow kept.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceTextureFakeView;

/**
 * Render views, their configs handed to the engine, preview and snapshots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsAndPreviewTest {
    private Context context;
    private AliRtcEngine engine;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static call list is cleared before each test, so find sees only this test's calls.
        RecordingNativeEngine.calls.clear();
        engine = AliRtcEngine.getInstance(context);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    private static AliRtcEngine.AliRtcVideoCanvas canvas(View view) {
        AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
        canvas.view = view;
        return canvas;
    }

    @Test
    public void viewsAreHandedToTheEngineAsRenderConfigs() {
        SurfaceView surfaceView = engine.createRenderSurfaceView(context);
        // The engine's SurfaceView also implements IVideoRenderSink.
        assertTrue(surfaceView instanceof IVideoRenderSink);
        assertEquals(0, engine.setLocalViewConfig(canvas(surfaceView), AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        // The camera track arrives as 1, and the renderId equals the view's hashCode.
        assertEquals("localRender:1," + surfaceView.hashCode(), RecordingNativeEngine.find("localRender:"));
        // The config carries the view object itself.
        assertSame(surfaceView, RecordingNativeEngine.lastRenderConfig.displayView);

        TextureView textureView = engine.createRenderTextureView(context);
        AliRtcEngine.AliRtcVideoCanvas remote = canvas(textureView);
        assertEquals(0, engine.setRemoteViewConfig(remote, "u7", AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        assertEquals("remoteRender:u7,1," + textureView.hashCode(), RecordingNativeEngine.find("remoteRender:"));
        // The engine keeps the same canvas object in the user's info.
        assertSame(remote, engine.getUserInfo("u7").getCameraCanvas());

        // The SurfaceTexture is created with texture name 5.
        View textureTarget = engine.createRenderSurfaceTexture(context, new SurfaceTexture(5));
        AliRtcEngine.AliRtcVideoCanvas screen = canvas(textureTarget);
        screen.textureWidth = 640;
        screen.textureHeight = 360;
        engine.setRemoteViewConfig(screen, "u7", AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
        // A surface-texture view marks the config renderToSurfaceTexture and carries the canvas's
        // texture width of 640.
        assertTrue(RecordingNativeEngine.lastRenderConfig.renderToSurfaceTexture);
        assertEquals(640, RecordingNativeEngine.lastRenderConfig.width);

        // An empty canvas unbinds the track: the engine gets the config without its view.
        assertEquals(-1, engine.setRemoteViewConfig(new AliRtcEngine.AliRtcVideoCanvas(), "u7", AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        // With no view, the renderId is 0.
        assertEquals("remoteRender:u7,1,0", RecordingNativeEngine.find("remoteRender:"));
        assertNull(RecordingNativeEngine.lastRenderConfig.displayView);
        assertNull(engine.getUserInfo("u7").getCameraCanvas());
        // Unbinding the camera track leaves the screen canvas in place.
        assertSame(screen, engine.getUserInfo("u7").getScreenCanvas());
        engine.setRemoteViewConfig(new AliRtcEngine.AliRtcVideoCanvas(), "u7", AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
        // Unbinding the screen track clears the SurfaceTexture held by the fake view.
        assertNull(((SophonSurfaceTextureFakeView) textureTarget).getSurfaceTexture());
    }

    @Test
    public void previewStartsAndStops() {
        assertEquals(0, engine.startPreview());
        assertEquals("startPreview", RecordingNativeEngine.find("startPreview"));
        assertEquals(0, engine.stopPreview());
        assertEquals("stopPreview", RecordingNativeEngine.find("stopPreview"));
    }

    @Test
    public void snapshotGivesTheListenerABitmapOfTheEnginesPixels() {
        final int[] pixel = new int[1];
        final boolean[] result = new boolean[2];
        engine.setRtcEngineEventListener(new AliRtcEngineEventListener() {
            @Override
            public void onSnapshotComplete(String userId, AliRtcEngine.AliRtcVideoTrack videoTrack, Bitmap snapshot, boolean success) {
                result[0] = success;
                result[1] = snapshot != null && snapshot.getWidth() == 2 && snapshot.getHeight() == 1;
                pixel[0] = snapshot == null ? 0 : snapshot.getPixel(1, 0);
            }
        });
        // An empty user id with the Both track is rejected with -1.
        assertEquals(-1, engine.snapshotVideo("", AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth));
        // A null user id reaches native as an empty string, and the camera track as 1.
        assertEquals(0, engine.snapshotVideo(null, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        assertEquals("snapshot:,1", RecordingNativeEngine.find("snapshot:"));

        // What the engine hands back: two RGBA pixels, black and opaque grey.
        byte[] rgba = {0, 0, 0, (byte) 255, (byte) 128, (byte) 128, (byte) 128, (byte) 255};
        ((AliRtcEngineImpl) engine).onSnapshotCompleteJni("", 1, rgba, 2, 1);
        assertTrue(result[0]);
        assertTrue(result[1]);
        // Pixel (1,0) is grey 128 with alpha 255, which reads back as ARGB 0xFF808080.
        assertEquals(0xFF808080, pixel[0]);

        ((AliRtcEngineImpl) engine).onSnapshotCompleteJni("", 1, null, 0, 0);
        // Null data with a 0x0 size reports failure to the listener.
        assertFalse(result[0]);
    }
}
