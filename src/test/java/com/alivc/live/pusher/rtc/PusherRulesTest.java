/*
 * Checks the rules below the push jobs without creating a pusher. They are how an artc push URL is
 * parsed into auth info, the resolution table's size and bitrates, and how CallbackHandler
 * dispatches to its listeners across threads and gathers their answers. The last test covers how
 * AlivcLiveCrashManager chains the default uncaught-exception handler. Robolectric is used for the
 * Android main looper; no engine shadow is configured.
 */
package com.alivc.live.pusher.rtc;

import android.os.Looper;

import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.biz.manager.AlivcLiveCrashManager;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.rtc.AliRtcAuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the push jobs rest on: push URLs, the resolution tables, listener dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class PusherRulesTest {

    @Test
    public void pushUrlGivesTheAuthInfoOrNothing() {
        // The channel comes from the last path segment room-1, and the other fields come from the
        // query string, with the timestamp read as a long.
        AliRtcAuthInfo info = MirrorModeConverter.convert(PusherStartTest.PUSH_URL);
        assertEquals("app-1", info.appId);
        assertEquals("room-1", info.channelId);
        assertEquals("host-1", info.userId);
        assertEquals("secret", info.token);
        assertEquals("n1", info.nonce);
        assertEquals(1900000000L, info.timestamp);

        assertNull(MirrorModeConverter.convert(PusherStartTest.PUSH_URL.replace("&token=secret", "")));
        assertNull(MirrorModeConverter.convert(PusherStartTest.PUSH_URL.replace("artc://", "rtmp://")));
        assertNull(MirrorModeConverter.convert(PusherStartTest.PUSH_URL.replace("1900000000", "soon")));
    }

    @Test
    public void resolutionSetsSizeAndBitrates() {
        AlivcLivePushConfig config = new AlivcLivePushConfig();
        config.setResolution(AlivcResolutionEnum.RESOLUTION_720P);
        assertEquals(720, config.getWidth());
        assertEquals(1280, config.getHeight());
        assertEquals(2000, config.getTargetVideoBitrate());
        assertEquals(600, config.getMinVideoBitrate());
        assertEquals(1500, config.getInitialVideoBitrate());
        // The per-mode table gives basic mode a target of 3000, against the 2000 the config took
        // from setResolution.
        assertEquals(3000, AlivcResolutionEnum.getTargetBitrate(AlivcResolutionEnum.RESOLUTION_720P,
                AlivcLiveMode.AlivcLiveBasicMode));
    }

    @Test
    public void registeredHandlerPostsToTheMainThreadAndSubRunsInPlace() throws InterruptedException {
        CallbackHandler<List<String>> handler = new CallbackHandler<>();
        List<String> heard = new ArrayList<>();
        handler.setCallback(heard);
        // MAIN becomes the default mode for dispatches that name none.
        handler.register(CallbackHandler.ThreadMode.MAIN);

        // Dispatches from a thread named engine: the first uses the registered MAIN mode and is
        // posted to the main looper, and the second asks for SUB and runs at once on the calling
        // thread.
        Thread worker = new Thread(() -> {
            handler.dispatch(listener -> listener.add("main:" + (Looper.myLooper() == Looper.getMainLooper())));
            handler.dispatch(listener -> listener.add("sub:" + Thread.currentThread().getName()),
                    CallbackHandler.ThreadMode.SUB);
        }, "engine");
        worker.start();
        worker.join();
        // Only the SUB entry exists until the main looper is idled, which runs the posted call and
        // shows it ran on the main looper.
        assertEquals(List.of("sub:engine"), heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sub:engine", "main:true"), heard);

        handler.unregister();
        // Once unregistered, dispatch runs the call at once on the calling thread, so the entry is
        // present without idling the looper.
        handler.dispatch(listener -> listener.add("inline"));
        assertTrue(heard.contains("inline"));
    }

    @Test
    public void answersComeFromTheListenersOrTheDefault() {
        CallbackHandler<String> handler = new CallbackHandler<>();
        // With no listener, dispatchForResult returns its default false and query returns its
        // default 7.
        assertEquals(Boolean.FALSE, handler.dispatchForResult(listener -> true, false));
        assertEquals(Integer.valueOf(7), handler.query(listener -> listener.length(), 7));

        handler.add("abc");
        handler.add("de");
        // query answers with the first listener, abc with length 3, while dispatchForResult gives
        // the last one's answer, de with length 2.
        assertEquals(Integer.valueOf(3), handler.query(listener -> listener.length(), 7));
        assertEquals(Integer.valueOf(2), handler.dispatchForResult(listener -> listener.length(), 0));
        handler.setCallback(null);
        // setCallback(null) leaves no listener, so the default 0 comes back.
        assertEquals(Integer.valueOf(0), handler.dispatchForResult(listener -> listener.length(), 0));
    }

    @Test
    public void crashIsReportedThenHandedOnAndReleaseRestoresTheHandler() {
        List<String> heard = new ArrayList<>();
        // The process-wide handler is saved so it can be put back at the end, leaving later tests
        // unaffected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = (thread, error) -> heard.add("previous:" + error.getMessage());
        Thread.setDefaultUncaughtExceptionHandler(previous);
        AlivcLiveCrashManager manager = new AlivcLiveCrashManager();
        // start installs its own default handler in front of the previous one and reports through
        // the callback with the mode in its params.
        manager.start("interactive", (type, detail, params) -> heard.add(type + ":" + detail + "," + params.get("mode")));

        // The crash is reported as CRASH with the exception's toString and mode interactive, and
        // only then handed to the previous handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(List.of("CRASH:java.lang.IllegalStateException: boom,interactive", "previous:boom"), heard);
        manager.release();
        assertEquals(previous, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(original);
    }
}
