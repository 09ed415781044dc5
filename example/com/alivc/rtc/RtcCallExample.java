/*
 * Drives one call through the RTC engine the way an app would: get the engine, register the
 * listeners, set up a local camera view and preview, join a channel, leave, then destroy. Three
 * latches turn the engine's asynchronous callbacks into waits, so each later step runs only after
 * its callback fires or five seconds pass. Results are printed, not asserted.
 */
package com.alivc.rtc;

import android.content.Context;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An app's call: create the engine, show the local camera, join a channel, leave, destroy. The
 * native engine is the stand-in in stubs/test.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcCallExample {
    @Test
    public void call() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Each latch starts at one and is counted down by exactly one callback; await blocks the
        // test thread until that happens.
        CountDownLatch joined = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch destroyed = new CountDownLatch(1);

        AliRtcEngine engine = AliRtcEngine.getInstance(context);
        System.out.println("engine: " + engine + ", SDK " + AliRtcEngine.getSdkVersion());
        engine.setRtcEngineEventListener(new AliRtcEngineEventListener() {
            @Override
            public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
                System.out.println("join result: " + result + " channel " + channel + " user " + userId + " in " + elapsed + " ms");
                joined.countDown();
            }

            @Override
            public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
                System.out.println("leave result: " + result + " after " + stats.callDuration + " s");
                left.countDown();
            }
        });
        // The anonymous notify object overrides nothing, so none of its callbacks print anything.
        engine.setRtcEngineNotify(new AliRtcEngineNotify() {
        });

        SurfaceView view = engine.createRenderSurfaceView(context);
        AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
        canvas.view = view;
        System.out.println("local view: " + engine.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera));
        System.out.println("start preview: " + engine.startPreview());

        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.appId = "example-app";
        authInfo.channelId = "example-channel";
        authInfo.userId = "user-1";
        authInfo.nonce = "nonce";
        authInfo.token = "token";
        // The timestamp is in seconds, one hour ahead: milliseconds divided by 1000 plus 3600, so
        // 1,700,000,000,000 ms gives 1,700,003,600.
        authInfo.timestamp = System.currentTimeMillis() / 1000 + 3600;
        System.out.println("join: " + engine.joinChannel(authInfo, "Example User"));
        // The boolean from await is ignored, so with no join callback within five seconds the test
        // still goes on and isInCall shows the state then.
        joined.await(5, TimeUnit.SECONDS);
        System.out.println("in call: " + engine.isInCall());

        System.out.println("leave: " + engine.leaveChannel());
        left.await(5, TimeUnit.SECONDS);

        // destroy reports completion through the callback; the latch keeps the test alive until it
        // runs.
        engine.destroy(() -> {
            System.out.println("destroy completed");
            destroyed.countDown();
        });
        destroyed.await(5, TimeUnit.SECONDS);
    }
}
