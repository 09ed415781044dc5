/*
 * Checks the pusher's audio paths against a shadowed native engine. Each test gets a freshly
 * licensed pusher with PusherEvents attached and calls pusher methods, then looks for the matching
 * text in RecordingNativeEngine's call log. For the opposite direction it fires engine
 * notifications or calls the proxy's private observers, then reads what the app listeners heard.
 * tearDown destroys the pusher so the next test starts with a new one.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;

import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.pusher.AlivcLiveAudioEffectConfig;
import com.alivc.live.pusher.AlivcLiveBGMConfig;
import com.alivc.live.pusher.AlivcLivePushAudioEffectVoiceChangeMode;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushAudioFrameListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.RecordingNativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * P5: background music, audio effects and controls, microphone volume and audio frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PusherNativeEngine.class)
public class PusherAudioTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PusherEvents events = new PusherEvents();
    private AlivcLivePusher pusher;
    private AliRtcEngineNotify notify;

    @Before
    public void setUp() {
        // Cleared before the pusher is created: calls made while creating it stay in the log, but
        // none from an earlier test.
        RecordingNativeEngine.calls.clear();
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        events.attach(pusher);
        notify = LicensedPusher.engineNotify();
    }

    @After
    public void tearDown() {
        pusher.destroy();
    }

    @Test
    public void backgroundMusicPlaysReportsProgressAndStops() throws InterruptedException {
        assertEquals(0, pusher.startBGMAsync("/sdcard/song.mp3"));
        assertNotNull(RecordingNativeEngine.find("bgm:/sdcard/song.mp3,false,false,1,"));
        AlivcLiveBGMConfig config = new AlivcLiveBGMConfig();
        config.loopCycles = -1;
        config.onlyLocalPlay = true;
        pusher.startBGMAsync("/sdcard/song.mp3", config);
        // The explicit config changes the recorded call from the default one: onlyLocalPlay turns
        // the first flag true, and loopCycles -1 takes the place of 1.
        assertNotNull(RecordingNativeEngine.find("bgm:/sdcard/song.mp3,true,false,-1,50,50"));

        notify.onAudioAccompanyStateChanged(AliRtcEngine.AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyStarted,
                AliRtcEngine.AliRtcAudioAccompanyErrorCode.AliRtcAudioAccompanyNoError);
        String progress = "bgmProgress:1500/" + PusherNativeEngine.BGM_DURATION_MS;
        // Progress is posted, so each heard() runs the main looper. Up to 50 polls 20 ms apart
        // give the timer about a second to report position 1500.
        for (int i = 0; i < 50 && !events.heard().contains(progress); i++) {
            Thread.sleep(20);
        }
        assertTrue(events.heard().toString(), events.heard().contains(progress));

        pusher.pauseBGM();
        assertNotNull(RecordingNativeEngine.find("bgmPause"));
        pusher.setBGMLoop(true);
        pusher.setBGMEarsBack(true);
        notify.onAudioAccompanyStateChanged(AliRtcEngine.AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyStopped,
                AliRtcEngine.AliRtcAudioAccompanyErrorCode.AliRtcAudioAccompanyNoError);
        pusher.stopBGMAsync();
        // Counted after the stop, then again 100 ms later. An equal count means no progress
        // arrived once the music had stopped.
        int heardProgress = Collections.frequency(events.heard(), progress);
        Thread.sleep(100);
        assertEquals("the progress timer stopped", heardProgress, Collections.frequency(events.heard(), progress));
        assertTrue(events.heard().containsAll(java.util.List.of("bgmStarted", "bgmStopped")));
    }

    @Test
    public void volumesAreClampedBeforeTheEngine() {
        // 150 is above the top of the range and is sent as 100.
        pusher.setBGMVolume(150);
        assertNotNull(RecordingNativeEngine.find("bgmVolume:100"));
        pusher.setCaptureVolume(-5);
        assertNotNull(RecordingNativeEngine.find("recordingVolume:0"));
        // Capture volume is not passed through unchanged: 50 is sent as 200, and -5 above was
        // raised to 0.
        pusher.setCaptureVolume(50);
        assertNotNull(RecordingNativeEngine.find("recordingVolume:200"));
    }

    @Test
    public void audioControlsReachTheEngine() {
        pusher.setMute(true);
        assertNotNull(RecordingNativeEngine.find("muteMic:true,0"));
        pusher.setAudioEffectVoiceChangeMode(AlivcLivePushAudioEffectVoiceChangeMode.VOICE_CHANGE_ROBOT);
        assertNotNull(RecordingNativeEngine.find("voiceChanger:4"));
        AlivcLiveAudioEffectConfig effect = new AlivcLiveAudioEffectConfig();
        effect.loopCycles = 2;
        pusher.playAudioEffect(7, "/sdcard/clap.wav", effect);
        assertNotNull(RecordingNativeEngine.find("effect:7,/sdcard/clap.wav,2"));
        pusher.setAudioProfile(AlivcLiveAudioProfileQualityMode.HIGH_QUALITY_MODE);
        assertNotNull(RecordingNativeEngine.find("audioProfile:16,"));
        pusher.enableSpeakerphone(false);
        assertNotNull(RecordingNativeEngine.find("speakerphone:false"));
    }

    @Test
    public void microphoneVolumeAndAudioFramesReachTheApp() {
        pusher.enableAudioVolumeIndication(300, 3, 1);
        AliRtcEngine.AliRtcAudioVolume local = new AliRtcEngine.AliRtcAudioVolume();
        // The local entry uses id "0". micVolume:42 is found straight away, because heard() runs
        // the main looper before copying.
        local.mUserId = "0";
        local.mVolume = 42;
        volumeObserver().onAudioVolume(java.util.List.of(local), 42);
        assertTrue(events.heard().contains("micVolume:42"));

        pusher.setLivePushAudioFrameListener(new AlivcLivePushAudioFrameListener() {
            @Override
            public boolean onCapturedAudioFrame(AlivcLivePushAudioFrame frame) {
                // Returns true only if the sample count and the rate reach the app's frame
                // unchanged. The true result below therefore checks the field mapping and that the
                // listener's answer is passed back through the observer.
                return frame.numOfSamples == 480 && frame.sampleRate == 48000;
            }
        });
        AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
        // 960 bytes = 480 samples x 1 channel x 2 bytes per sample.
        frame.data = new byte[960];
        frame.numSamples = 480;
        frame.numChannels = 1;
        frame.bytesPerSample = 2;
        frame.samplesPerSec = 48000;
        assertTrue(frameObserver().onCapturedAudioFrame(frame));
    }

    private static AliRtcEngine.AliRtcAudioVolumeObserver volumeObserver() {
        // The proxy's observers are private; reading them lets the test call them the way the
        // engine would.
        return (AliRtcEngine.AliRtcAudioVolumeObserver) LicensedPusher.get(RtcEngineProxy.getInstance(), "audioVolumeObserver");
    }

    private static AliRtcEngine.AliRtcAudioFrameObserver frameObserver() {
        return (AliRtcEngine.AliRtcAudioFrameObserver) LicensedPusher.get(RtcEngineProxy.getInstance(), "audioFrameObserver");
    }
}
