/*
 * Drives a licensed AlivcLivePusher through its media-input calls under Robolectric, with
 * PusherNativeEngine shadowing the engine. It then checks the native calls noted in
 * RecordingNativeEngine.calls and the events PusherEvents heard. Each test clears the shared call
 * list, builds the pusher through create, and tearDown destroys it, so every test must call create
 * or tearDown meets a null pusher. Engine callbacks are fired by hand through the listener and
 * notify objects LicensedPusher exposes, which stands in for the engine's own threads reaching the
 * pusher's handlers.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.content.Intent;

import com.alivc.live.pusher.AlivcLiveLocalRecordConfig;
import com.alivc.live.pusher.AlivcLiveNetworkQualityProbeConfig;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushExternalAudioStreamConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.RecordingNativeEngine;
import com.alivc.rtc.share.ScreenCaptureAssistantActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P7, part two: the app's own audio and video, local recording, the last-mile probe, screen share
 * and the push statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PusherNativeEngine.class)
public class PusherMediaInputsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PusherEvents events = new PusherEvents();
    private AlivcLivePusher pusher;

    @Before
    public void setUp() {
        // The call list is static and shared by all tests, so it is emptied first; otherwise find
        // could match a call left by an earlier test.
        RecordingNativeEngine.calls.clear();
    }

    @After
    public void tearDown() {
        pusher.destroy();
    }

    /**
     * Attaches events right after creation, so every event the pusher raises in the test is heard,
     * including those raised during setup.
     */
    private void create(AlivcLivePushConfig config) {
        pusher = LicensedPusher.create(context, config);
        events.attach(pusher);
    }

    /**
     * startPush reports success through the listener, so this blocks until one pushStarted is
     * heard before the test goes on.
     */
    private void push() throws InterruptedException {
        pusher.startPush(PusherStartTest.PUSH_URL);
        events.await("pushStarted", 1);
    }

    @Test
    public void appsOwnAudioAndVideoReachTheEngine() {
        AlivcLivePushConfig config = LicensedPusher.config();
        config.setExternMainStream(true);
        create(config);
        // With the external main stream on, creation alone must already register an audio stream;
        // find matches by prefix, so only the leading arguments are checked.
        assertNotNull("the setup adds the app's audio stream", RecordingNativeEngine.find("addAudioStream:2,48000,"));

        // An I420 frame of 720x1280 holds 921600 luma bytes plus half that again for the two
        // chroma planes, 1382400 bytes, passed as both the buffer and its length.
        pusher.inputStreamVideoData(new byte[720 * 1280 * 3 / 2], 720, 1280, 720, 720 * 1280 * 3 / 2, 0, 0);
        assertNotNull(RecordingNativeEngine.find("pushVideo:1,AliRtcVideoFormatI420,720x1280"));
        // The audio goes out on the same stream id 1 as the video, with the 48000 rate and 2
        // channels passed here.
        pusher.inputStreamAudioData(new byte[3840], 3840, 48000, 2, 10);
        assertNotNull(RecordingNativeEngine.find("pushAudio:1,48000,2"));

        AlivcLivePushExternalAudioStreamConfig streamConfig = new AlivcLivePushExternalAudioStreamConfig();
        streamConfig.sampleRate = 16000;
        // The id comes back from the pusher, so the expected push call is built from it rather
        // than from a fixed number.
        int streamId = pusher.addExternalAudioStream(streamConfig);
        AlivcLivePushAudioFrame frame = new AlivcLivePushAudioFrame();
        // 320 bytes hold 160 mono samples of two bytes each, at the 16000 rate the stream was
        // added with.
        frame.data = new byte[320];
        frame.numOfSamples = 160;
        frame.numOfChannels = 1;
        frame.sampleRate = 16000;
        pusher.pushExternalAudioStream(streamId, frame);
        assertNotNull(RecordingNativeEngine.find("pushAudio:" + streamId + ",16000,1"));
    }

    @Test
    public void localRecordStartsAndAnErrorStopsIt() {
        create(LicensedPusher.config());
        AlivcLiveLocalRecordConfig config = new AlivcLiveLocalRecordConfig();
        // A config with no storage path is refused with false, and no record call is made.
        assertEquals("no path, no recording", false, pusher.startLocalRecord(config));
        config.storagePath = "/sdcard/live.mp4";
        assertTrue(pusher.startLocalRecord(config));
        assertNotNull(RecordingNativeEngine.find("record:1,2,/sdcard/live.mp4,"));

        // Event type 2 reaches the listener as RECORD_ERROR with the file path and also makes the
        // pusher stop the recording natively.
        LicensedPusher.engineNotify().onMediaRecordEvent(2, "/sdcard/live.mp4");
        assertTrue(events.heard().contains("record:RECORD_ERROR,/sdcard/live.mp4"));
        assertNotNull(RecordingNativeEngine.find("stopRecord"));
    }

    @Test
    public void lastMileProbeReportsQualityAndBandwidthAndHoldsThePush() {
        create(LicensedPusher.config());
        AlivcLiveNetworkQualityProbeConfig config = new AlivcLiveNetworkQualityProbeConfig();
        // Only upLinkBandWidth is set, and it appears third among the probe's arguments.
        config.upLinkBandWidth = 2000;
        assertEquals(0, pusher.startLastMileDetect(config));
        assertNotNull(RecordingNativeEngine.find("probe:true,true,2000,1000"));
        // While a probe runs, a second start is refused with -1.
        assertEquals("one probe at a time", -1, pusher.startLastMileDetect(config));

        pusher.startPush(PusherStartTest.PUSH_URL);
        // startPush during a probe does not start the push, so no URL is kept.
        assertEquals("no push while probing", null, pusher.getPushUrl());

        // The quality comes out as lastMile:GOOD; the result comes out as its code 0, then rtt 30,
        // then the available uplink 1800.
        LicensedPusher.engineListener().onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood);
        AliRtcEngine.AlirtcNetworkQualityProbeResult result = new AliRtcEngine.AlirtcNetworkQualityProbeResult();
        result.rtt = 30;
        result.upLinkAvailableBandwidth = 1800;
        LicensedPusher.engineListener().onNetworkQualityProbeTestResult(0, result);
        assertEquals(List.of("lastMile:GOOD", "bandwidth:0,30,1800"), events.heard());
        assertEquals(0, pusher.stopLastMileDetect());
    }

    @Test
    public void screenShareAsksForTheProjectionWhilePushing() throws InterruptedException {
        create(LicensedPusher.config());
        push();
        assertEquals(0, pusher.startScreenShare());
        // Robolectric records activities started from the application; the next one must be the
        // screen-capture helper activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenCaptureAssistantActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, pusher.stopScreenShare());
    }

    @Test
    public void pushStatisticsCombineTheEnginesStats() {
        create(LicensedPusher.config());
        AliRtcEngine.AliRtcLocalVideoStats video = new AliRtcEngine.AliRtcLocalVideoStats();
        // The pusher reports kbit/s: 1500000 / 1000 = 1500.
        video.actualEncodeBitrate = 1500000;
        LicensedPusher.engineNotify().onRtcLocalVideoStats(video);
        AliRtcEngine.AliRtcStats stats = new AliRtcEngine.AliRtcStats();
        stats.lastmileDelay = 40;
        stats.callDuration = 42;
        stats.sentLossRate = 7;
        stats.rcvdLossRate = 2;
        // The stats event fires when the overall stats arrive, joining the stored video bitrate
        // 1500 with lastmileDelay 40 and callDuration 42 times 1000, 42000.
        LicensedPusher.engineNotify().onAliRtcStats(stats);

        assertEquals(List.of("stats:1500,40,42000"), events.heard());
        assertEquals(1500, pusher.getLivePushStatsInfo().videoEncodeBitrate);
        // A pusher's loss is the upload's.
        assertEquals(7, pusher.getLivePushStatsInfo().videoLostRate);
        // Both loss rates take sentLossRate 7; rcvdLossRate 2 feeds neither.
        assertEquals(7, pusher.getLivePushStatsInfo().audioLostRate);
    }
}
