/*
 * Covers the app-facing life of AlivcLivePusher: init refused without a licence, camera preview,
 * joining and leaving the channel with a push URL, URL checks, and pause, resume, restart,
 * reconnect and token refresh. Tests create the pusher through LicensedPusher and attach
 * PusherEvents. Where the pusher answers on its own time they wait on named events, and they read
 * native calls from RecordingNativeEngine's shared list, which is cleared before each test.
 * tearDown destroys the pusher only if a test assigned the field.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.widget.FrameLayout;

import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.biz.manager.ConfigManager;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.RecordingNativeEngine;
import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.log.LogRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.utils.AlivcLog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * P1 init behind the licence, P2 preview, P3 push: an app's calls on AlivcLivePusher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class PusherStartTest {
    /**
     * Other test classes share this URL; convert reads the channel room-1 from the path and appId,
     * userId, timestamp, token and nonce from the query.
     */
    static final String PUSH_URL = "artc://live.example.com/push/room-1?appId=app-1&userId=host-1"
            + "&timestamp=1900000000&token=secret&nonce=n1";

    private final Context context = RuntimeEnvironment.getApplication();
    private final PusherEvents events = new PusherEvents();
    private AlivcLivePusher pusher;

    @Before
    public void setUp() {
        RecordingNativeEngine.calls.clear();
    }

    @After
    public void tearDown() {
        if (pusher != null) {
            pusher.destroy();
        }
    }

    @Test
    public void initIsRefusedWithoutLicenceAndDestroyThenDoesNothing() {
        // Built directly rather than through LicensedPusher, so no licence is in place.
        AlivcLivePusher unlicensed = new AlivcLivePusher();
        try {
            // init must throw an IllegalStateException whose message starts with the licence text.
            unlicensed.init(context, LicensedPusher.config());
            fail("init passed without a licence");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("License not registered"));
        }
        // The shared proxy must hold no engine after the refused init.
        assertNull("no engine is made", RtcEngineProxy.getInstance().rtcEngine);
        // the configuration observer was registered before the check
        ConfigManager.Configuration configuration = new ConfigManager.Configuration();
        configuration.logDirPath = new File(context.getCacheDir(), "pusher-logs").getPath();
        // Publishing a configuration must reach the observer that init registered despite the
        // refusal.
        ConfigManager.update(AlivcLiveMode.AlivcLiveInteractiveMode, configuration);
        // the log router keeps the path until the native library is loaded, then hands it on
        String logDir = NativeLibraryLoader.loaded ? AlivcLog.getLogFile().getParent() : LogRouter.logDirPath;
        assertEquals(configuration.logDirPath, logDir);
        // destroy on a pusher whose init failed must not throw, and the pusher still reports not
        // pushing.
        unlicensed.destroy();
        assertFalse(unlicensed.isPushing());
    }

    @Test
    public void previewShowsTheCameraAndReportsItsFrames() {
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        events.attach(pusher);
        FrameLayout layout = new FrameLayout(context);

        // startPreview adds one render view to the layout and makes the local render and
        // preview-start calls.
        pusher.startPreview(context, layout, true);
        assertEquals(1, layout.getChildCount());
        assertNotNull(RecordingNativeEngine.find("localRender:1,"));
        assertNotNull(RecordingNativeEngine.find("startPreview"));

        // previewStarted is heard first, and firstFramePreviewed follows the first local frame.
        LicensedPusher.engineNotify().onFirstLocalVideoFrameDrawn(720, 1280, 30);
        assertEquals(List.of("previewStarted", "firstFramePreviewed"), events.heard());

        // Zoom and flash are only called here with no effect checked.
        pusher.setZoom(2);
        pusher.setFlash(true);
        pusher.stopPreview();
        // stopPreview removes the render view and raises previewStopped.
        assertEquals(0, layout.getChildCount());
        assertTrue(events.heard().contains("previewStopped"));
    }

    @Test
    public void pushJoinsTheChannelAndStopLeavesIt() throws InterruptedException {
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        events.attach(pusher);

        pusher.startPush(PUSH_URL);
        events.await("pushStarted", 1);
        assertTrue(pusher.isPushing());
        // The URL comes back exactly as it was passed in.
        assertEquals(PUSH_URL, pusher.getPushUrl());

        pusher.stopPush();
        events.await("pushStopped", 1);
        assertFalse(pusher.isPushing());
    }

    @Test
    public void pushUrlsWithoutTheRtcPrefixAreRefused() {
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        // An empty URL and an rtmp URL are both refused synchronously with
        // IllegalArgumentException.
        for (String url : new String[]{"", "rtmp://live.example.com/push/room-1"}) {
            try {
                pusher.startPush(url);
                fail("accepted " + url);
            } catch (IllegalArgumentException expected) {
                // the app is told at once
            }
        }
    }

    @Test
    public void pauseResumeRestartReconnectAndTokenRefresh() throws Exception {
        File image = new File(context.getCacheDir(), "pause.png");
        // createNewFile returns false when the file is left from a run before, so isFile covers
        // that case.
        assertTrue(image.createNewFile() || image.isFile());
        AlivcLivePushConfig config = LicensedPusher.config();
        config.setPausePushImage(image.getPath());
        pusher = LicensedPusher.create(context, config);
        events.attach(pusher);
        pusher.startPush(PUSH_URL);
        events.await("pushStarted", 1);

        // pause and resume are each reported by an event; only their presence is checked, not
        // their order.
        pusher.pause();
        pusher.resume();
        List<String> heard = events.heard();
        assertTrue(heard.toString(), heard.contains("pushPaused") && heard.contains("pushResumed"));

        // A restart is a stop and a new start with the same URL.
        pusher.restartPush();
        // The count is 2 because the first pushStarted is still in the heard list.
        events.await("pushStarted", 2);
        assertTrue(events.heard().contains("pushStopped"));
        assertTrue(events.heard().contains("pushRestarted"));
        pusher.reconnectPushAsync(PUSH_URL);
        // Refreshing the token replaces the kept URL, so getPushUrl then returns the one with the
        // new token.
        pusher.refreshPushURLToken(PUSH_URL.replace("secret", "fresh"));
        assertEquals(PUSH_URL.replace("secret", "fresh"), pusher.getPushUrl());
    }
}
