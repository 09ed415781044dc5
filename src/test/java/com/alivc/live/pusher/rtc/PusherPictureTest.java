/*
 * Tests the pusher's snapshot, watermark, custom detect and custom filter under Robolectric, with
 * the native engine shadowed by RecordingNativeEngine. Each test calls the engine's texture and
 * snapshot callbacks directly, as the native side would. It then checks three things: the texture
 * id each callback returns, the notes the app callbacks leave in heard, and the calls recorded in
 * NativeWatermarkStandIn.calls. The filter adds 1 to a texture id, so the returned id shows which
 * processing steps ran on a frame.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.RecordingNativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * P6: snapshots, watermarks and an app's custom detect and filter on the camera texture, driven by
 * the engine's texture and snapshot callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class PusherPictureTest {
    /** The engine's native index of a 2D texture frame. */
    private static final int TEXTURE_2D = 12;

    /**
     * heard collects the app callbacks' notes in call order, which lets tests compare whole
     * sequences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final PusherEvents events = new PusherEvents();
    private final List<String> heard = new ArrayList<>();
    private AlivcLivePusher pusher;

    @Before
    public void setUp() {
        // Both recorders are static lists, so they are cleared before each test to keep earlier
        // tests' calls out of the assertions.
        RecordingNativeEngine.calls.clear();
        NativeWatermarkStandIn.calls.clear();
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        events.attach(pusher);
    }

    @After
    public void tearDown() {
        pusher.destroy();
    }

    @Test
    public void snapshotOfThePushGivesTheEnginesPicture() throws InterruptedException {
        // Before the push starts, the engine gets no snapshot call. This callback never runs,
        // which is why heard later holds exactly one entry.
        pusher.snapshot(2, 2, bitmap -> heard.add("before push"));
        assertTrue("no snapshot before the push", RecordingNativeEngine.find("snapshot:") == null);

        pusher.startPush(PusherStartTest.PUSH_URL);
        events.await("pushStarted", 1);
        pusher.snapshot(2, 1, bitmap -> heard.add("snapshot:" + bitmap.getWidth() + "x" + bitmap.getHeight()));
        // After pushStarted, the engine has been asked for a snapshot, matched by this recorded
        // entry.
        assertNotNull(RecordingNativeEngine.find("snapshot:,1"));
        byte[] redAndBlue = {(byte) 0xff, 0, 0, (byte) 0xff, 0, 0, (byte) 0xff, (byte) 0xff};
        // Plays the engine's reply with a picture of 2 by 1 pixels. The pusher turns it into a
        // bitmap of that size and passes it to the second callback only.
        engine().onSnapshotCompleteJni("", 1, redAndBlue, 2, 1);
        assertEquals(List.of("snapshot:2x1"), heard);
    }

    @Test
    public void customFilterAndWatermarkProcessTheCameraTexture() {
        pusher.setCustomDetect(new AlivcLivePushCustomDetect() {
            @Override
            public void customDetectCreate() {
                heard.add("detectCreate");
            }

            @Override
            public void customDetectDestroy() {
                heard.add("detectDestroy");
            }
        });
        pusher.setCustomFilter(recordingFilter());
        AliRtcEngineImpl engine = engine();
        // Creating the texture context creates the detect and then the filter, as the order in
        // heard at the end shows.
        engine.OnTextureCreateJNI(77L);
        // Texture 5 comes back as 6, the filter's +1, because no watermark has been added yet.
        assertEquals("filtered, no watermark yet", 6, update(engine, 5));

        Bitmap logo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        assertEquals(0, pusher.addWaterMark(logo, 0.1f, 0.2f, 0.4f));
        // Once a watermark exists, the same frame returns 1006 instead of 6.
        assertEquals("filtered, then watermarked", 1006, update(engine, 5));
        // the height keeps the logo's aspect: 0.4 of the width for 20 pixels, so 10 pixels are 0.2
        assertEquals(List.of("init", "add:20x10,800,0.1,0.2,0.4," + (0.4f / 20 * 10)), NativeWatermarkStandIn.calls);
        // Texture type 1 is not TEXTURE_2D, so the id comes back untouched: neither the filter nor
        // the watermark is applied.
        assertEquals("a video frame that is no 2D texture passes", 5,
                engine.OnTextureUpdateJNI(5, 720, 1280, 0, 1, 720, 1280, 0, 0, 0, 720, 360, 360, 0, 0L, null));

        // Destroying the context destroys the detect, then the filter, in the same order they were
        // created, and it also destroys the watermark.
        engine.OnTextureDestroyJNI();
        assertEquals(List.of("detectCreate", "filterCreate", "detectDestroy", "filterDestroy"), heard);
        assertTrue(NativeWatermarkStandIn.calls.contains("destroy"));
    }

    @Test
    public void aWatermarkAddedBeforeAnyFrameAndTheCustomFilterOutliveATextureRestartAndAClearedDetect() {
        pusher.setCustomFilter(recordingFilter());
        Bitmap logo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The watermark is added before any texture context exists, yet it is applied as soon as
        // the context is created.
        assertEquals(0, pusher.addWaterMark(logo, 0.1f, 0.2f, 0.4f));
        AliRtcEngineImpl engine = engine();
        engine.OnTextureCreateJNI(77L);
        assertEquals("filtered, then watermarked", 1006, update(engine, 5));

        // a preview restart gives the engine a new texture context
        engine.OnTextureDestroyJNI();
        // A new handle stands for the restarted preview. The filter and the watermark must be set
        // up again on it without the app calling anything.
        engine.OnTextureCreateJNI(78L);
        assertEquals("still filtered and watermarked", 1006, update(engine, 5));
        // The filter is destroyed and created again with the texture context rather than dropped.
        assertEquals(List.of("filterCreate", "filterDestroy", "filterCreate"), heard);
        String added = "add:20x10,800,0.1,0.2,0.4," + (0.4f / 20 * 10);
        // The watermark is destroyed with the old context, then initialised and added again with
        // the same arguments on the new one.
        assertEquals(List.of("init", added, "destroy", "init", added), NativeWatermarkStandIn.calls);

        // Clearing the detect must not switch off the filter or the watermark, so the frame still
        // returns 1006.
        pusher.setCustomDetect(null);
        assertEquals("a cleared detect leaves filter and watermark on", 1006, update(engine, 5));
    }

    /** A filter that adds 1 to the texture id and notes its create and destroy. */
    private AlivcLivePushCustomFilter recordingFilter() {
        return new AlivcLivePushCustomFilter() {
            @Override
            public void customFilterCreate() {
                heard.add("filterCreate");
            }

            @Override
            public int customFilterProcess(int textureId, int width, int height, long extra) {
                return textureId + 1;
            }

            @Override
            public void customFilterDestroy() {
                heard.add("filterDestroy");
            }
        };
    }

    /**
     * All frame arguments but the texture id are fixed, and the type is TEXTURE_2D. The engine
     * returns the id of the texture it passes on.
     */
    private static int update(AliRtcEngineImpl engine, int textureId) {
        return engine.OnTextureUpdateJNI(textureId, 720, 1280, 0, TEXTURE_2D, 720, 1280, 0, 0, 0, 720, 360, 360, 0, 0L, null);
    }

    private static AliRtcEngineImpl engine() {
        // The engine is reached through the proxy singleton's rtcEngine field and cast, so these
        // tests call its JNI entry points directly.
        return (AliRtcEngineImpl) RtcEngineProxy.getInstance().rtcEngine;
    }
}
