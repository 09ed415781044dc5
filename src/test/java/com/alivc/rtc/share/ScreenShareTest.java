/*
 * Drives screen sharing end to end through AliRtcEngine while Robolectric plays the system's part:
 * the permission activity's result, the media-projection foreground service, and frames posted
 * into the capture's SurfaceTexture. RecordingNativeEngine shadows the native engine and records
 * each call as a string, which the tests look up with find. DeviceAudioPolicies lets the playback
 * audio capture register its policy. setUp joins a channel and waits for the join result before
 * any share starts. tearDown destroys the engine and clears ScreenShareService.instance, so the
 * next test starts with no service.
 */
package com.alivc.rtc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import android.os.Looper;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineTest;
import com.alivc.rtc.RecordingNativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.ali.SurfaceTextureHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Screen sharing from the app's call to the engine. The test plays the system: the
 * permission activity's result, the foreground service and the frames drawn into the capture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingNativeEngine.class, ScreenShareTest.DeviceAudioPolicies.class})
public class ScreenShareTest {
    /**
     * Robolectric's AudioManager, made to act as a device's on one point: it registers the audio
     * policy behind a playback capture (Android 13 registers it through a static call).
     */
    @Implements(AudioManager.class)
    public static class DeviceAudioPolicies extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            // Marks the policy as registered and reports success, so the playback capture built on
            // it can go ahead.
            policy.setRegistration("screen-share-capture");
            return AudioManager.SUCCESS;
        }
    }

    private Application app;
    private AliRtcEngine engine;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, because playback audio capture needs the record-audio permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The recorded calls are static and shared across tests, so they are cleared before each
        // engine is made.
        RecordingNativeEngine.calls.clear();
        engine = AliRtcEngine.getInstance(app);
        CountDownLatch joined = new CountDownLatch(1);
        engine.setRtcEngineEventListener(new AliRtcEngineEventListener() {
            @Override
            public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
                joined.countDown();
            }
        });
        engine.joinChannel(AliRtcEngineTest.authInfo("room", "me"), "Me");
        // Screen sharing starts only after the join result has come back; the latch fails the test
        // if it takes more than 5 seconds.
        assertTrue(joined.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        engine.destroy();
        // A static field, so it is cleared by hand to keep one test's service from being seen in
        // the next.
        ScreenShareService.instance = null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about 3 seconds), idling the main looper each time
        // so that tasks posted to the main thread can run. The final assert fails if the condition
        // never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen draws a frame into the capture's SurfaceTexture. */
    private static void screenDrawsAFrame(ScreenShareControl control) {
        // textureHelper is ScreenShareControl's private SurfaceTextureHelper. Posting the
        // platform's frame event on its SurfaceTexture fires the helper's frame listener, as a
        // drawn frame would.
        SurfaceTextureHelper helper = ReflectionHelpers.getField(control, "textureHelper");
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(helper.getSurfaceTexture())));
    }

    @Test
    public void withoutAnIntentTheUserIsAskedAndTheServiceStartsTheCapture() throws InterruptedException {
        Notification appNotification = new Notification();
        // The supplier gives the notification that the foreground service must show. With a null
        // intent the engine must ask the user first, and it still returns 0.
        assertEquals(0, engine.startScreenShare(null, AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode,
                () -> appNotification));
        assertEquals("startScreenCapture", RecordingNativeEngine.find("startScreenCapture"));

        // The permission activity asks the system for the projection; the user allows it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureAssistantActivity.class.getName(), started.getComponent().getClassName());
        ScreenCaptureAssistantActivity activity = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, started).create().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        // RESULT_OK with the projection's Intent is how the user allowing the capture looks to the
        // activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, DeviceProjection.permissionResult());

        // The media-projection foreground service shows the app's notification; once it is bound
        // the capture starts.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        service.onBind(new Intent(app, ForegroundService.class));
        assertEquals(appNotification, shadowOf(service).getLastForegroundNotification());
        ScreenShareControl control = ScreenShareControl.instance;
        assertNotNull(control);
        // Frames are drawn only once the state reaches 4, the same value that a direct start with
        // an intent reaches at once.
        waitFor(() -> control.state.get() == 4);

        screenDrawsAFrame(control);
        waitFor(() -> RecordingNativeEngine.find("pushVideo:") != null);
        // Only the start of the recorded push is checked: the leading 2 and the RGBA format.
        assertTrue(RecordingNativeEngine.find("pushVideo:").startsWith("pushVideo:2,AliRtcVideoFormatRGBA,"));

        // What other apps play comes in as the share's external audio stream.
        waitFor(() -> RecordingNativeEngine.find("pushAudio:") != null);
        // The share's audio arrives through one external audio stream added on the native engine,
        // recorded with these arguments.
        assertEquals("addAudioStream:2,48000,0,50", RecordingNativeEngine.find("addAudioStream:"));
        assertEquals(0, engine.setAudioShareVolume(30));
        // setAudioShareVolume passes 30 to the native engine, recorded as shown.
        assertEquals("audioStreamVolume:1,30", RecordingNativeEngine.find("audioStreamVolume:"));
        assertEquals(0, engine.stopScreenShare());
        assertEquals("stopScreenCapture", RecordingNativeEngine.find("stopScreenCapture"));
        // After stopScreenShare the control's state is back to 0.
        assertEquals(0, control.state.get());
    }

    @Test
    public void withAnIntentTheCaptureStartsAtOnce() throws InterruptedException {
        // A null intent combined with the None mode is refused with -1.
        assertEquals(-1, engine.startScreenShare(null, AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareNoneMode));
        Intent permission = DeviceProjection.permissionResult();
        assertEquals(0, engine.startScreenShare(permission, AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode));
        ScreenShareControl control = ScreenShareControl.instance;
        // Given a permission Intent, the state is 4 right after the call, with no activity or
        // service step.
        assertEquals(4, control.state.get());
        screenDrawsAFrame(control);
        waitFor(() -> RecordingNativeEngine.find("pushVideo:") != null);
        assertEquals(0, engine.stopScreenShare());
        // A second stop, with nothing left running, returns -1.
        assertEquals(-1, engine.stopScreenShare());
        // The same permission result again: the system refuses it, and the start says so.
        RecordingNativeEngine.calls.clear();
        // The Intent still holds the same DeviceProjection, whose start throws the second time.
        // The engine turns that into a negative result and stops the native capture it had begun.
        assertTrue(engine.startScreenShare(permission, AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode) < 0);
        assertEquals("stopScreenCapture", RecordingNativeEngine.find("stopScreenCapture"));
    }
}
