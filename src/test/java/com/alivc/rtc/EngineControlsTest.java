/*
 * Checks the checks and conversions that each control passes through on the Java side before it
 * reaches the native layer, read back from the calls the RecordingNativeEngine shadow records.
 * Each test gets a fresh engine with the shared EngineEvents listener and destroys it afterwards.
 * joinCall blocks until the join result arrives, so later asserts see the engine in a call.
 * Refusals are asserted both as -1 and as a missing recorded call, and accepted calls as their
 * exact recorded text.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the engine's Java side applies before a control reaches the native engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class EngineControlsTest {
    private AliRtcEngine engine;
    private final EngineEvents events = new EngineEvents();

    @Before
    public void setUp() {
        RecordingNativeEngine.calls.clear();
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        engine.setRtcEngineEventListener(events.listener);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /**
     * Waits for the join callback, so isInCall is true before the caller goes on.
     */
    private void joinCall() throws InterruptedException {
        events.expect(1);
        engine.joinChannel(AliRtcEngineTest.authInfo("room", "me"), "Me");
        events.await();
    }

    @Test
    public void audioOnlyModeIsRefusedDuringACall() throws InterruptedException {
        // Outside a call, the mode is accepted and passed on.
        assertEquals(0, engine.setAudioOnlyMode(true));
        assertEquals("audioOnly:true", RecordingNativeEngine.find("audioOnly:"));
        joinCall();
        // After clearing, a null result below means this call recorded nothing, rather than an
        // earlier entry being found.
        RecordingNativeEngine.calls.clear();
        assertEquals(-1, engine.setAudioOnlyMode(false));
        assertNull(RecordingNativeEngine.find("audioOnly:"));
    }

    @Test
    public void encoderConfigurationGetsItsDefaultsFilledIn() {
        AliRtcEngine.AliRtcVideoEncoderConfiguration config = new AliRtcEngine.AliRtcVideoEncoderConfiguration();
        // Nulls mark the fields as unset; the engine fills in the caller's own object, as the
        // asserts after the call show.
        config.mirrorMode = null;
        config.rotationMode = null;
        config.orientationMode = null;
        assertEquals(0, engine.setVideoEncoderConfiguration(config));
        assertEquals(AliRtcEngine.AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled, config.mirrorMode);
        assertEquals(AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_0, config.rotationMode);
        assertEquals(AliRtcEngine.AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeAdaptive, config.orientationMode);
    }

    @Test
    public void probeTestNeedsABitrateForEachProbedDirection() {
        AliRtcEngine.AlirtcNetworkQualityProbeConfig config = new AliRtcEngine.AlirtcNetworkQualityProbeConfig();
        config.probeUplink = true;
        config.expectedUplinkBitrateKbps = 0;
        // An uplink probe with a zero bitrate is refused before anything reaches the engine.
        assertEquals(-1, engine.startNetworkQualityProbeTest(config));
        assertNull(RecordingNativeEngine.find("probe:"));
        // A direction not probed may carry any value.
        config.probeUplink = false;
        config.probeDownlink = true;
        config.expectedDownlinkBitrateKbps = 800;
        assertEquals(0, engine.startNetworkQualityProbeTest(config));
        // Fields in order are the uplink flag, the downlink flag, the uplink bitrate (still the 0
        // set above) and the downlink bitrate.
        assertEquals("probe:false,true,0,800", RecordingNativeEngine.find("probe:"));
    }

    @Test
    public void recordingMapsItsConfigsOrTheirDefaults() {
        // With null configs the recorded call still carries defaults: a 16000 sample rate, zeros
        // for the next three fields, and false,true for the two external PCM flags.
        assertTrue(engine.startRecord(AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeAudio, AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatWAV,
                "/sdcard/a.wav", null, null, 0, 0));
        assertEquals("record:0,1,/sdcard/a.wav,16000,0,0,0,false,true", RecordingNativeEngine.find("record:"));

        AliRtcEngine.AliRtcRecordAudioConfig audio = new AliRtcEngine.AliRtcRecordAudioConfig();
        audio.sampleRate = AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000;
        audio.quality = AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityHigh;
        audio.externalPcmCaptureRecording = true;
        audio.externalPcmRenderRecording = false;
        AliRtcEngine.AliRtcRecordVideoConfig video = new AliRtcEngine.AliRtcRecordVideoConfig();
        video.quality = AliRtcEngine.AliRtcVideoQuality.AliRtcVideoQualityDefault;
        video.encodeMode = AliRtcEngine.AliRtcRecordVideoEncodeMode.AliRtcRecordReusingEncoderMode;
        // With configs given, the fields are mapped to codes rather than raw values: 48000 appears
        // as 6, and the PCM flags follow the config as true,false.
        engine.startRecord(AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeVideo, AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatMP4,
                "/sdcard/v.mp4", audio, video, 0, 0);
        assertEquals("record:1,2,/sdcard/v.mp4,6,2,0,1,true,false", RecordingNativeEngine.find("record:"));
    }

    @Test
    public void channelRelayHandsTheEngineCopiesOfTheAuthInfos() throws InterruptedException {
        joinCall();
        AliRtcEngine.AliRtcChannelRelayConfiguration config = new AliRtcEngine.AliRtcChannelRelayConfiguration();
        AliRtcAuthInfo dest = AliRtcEngineTest.authInfo("other-room", "me");
        dest.role = "pub";
        config.addDestChannelInfo("other-room", dest);
        assertEquals(0, engine.startChannelRelay(config));
        AliRtcAuthInfo sent = RecordingNativeEngine.relayInfos[0];
        // The relay gets a copy rather than the app's object, with the same fields, including the
        // token.
        assertNotSame(dest, sent);
        assertEquals(dest.toString(), sent.toString());
        assertEquals("token", sent.token);

        // A configuration with no destination channel is refused.
        assertEquals(-1, engine.startChannelRelay(new AliRtcEngine.AliRtcChannelRelayConfiguration()));
    }

    @Test
    public void externalAudioPushPrefersSamplesPerSecond() {
        AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
        frame.data = new byte[960];
        frame.numChannels = 1;
        frame.sampleRate = 48000;
        // With samplesPerSec unset, the pushed rate falls back to sampleRate, 48000.
        engine.pushExternalAudioStreamRawData(3, frame);
        assertEquals("pushAudio:3,48000,1", RecordingNativeEngine.find("pushAudio:"));
        frame.samplesPerSec = 16000;
        engine.pushExternalAudioStreamRawData(3, frame);
        // Once samplesPerSec is set it takes precedence over sampleRate, giving 16000.
        assertEquals("pushAudio:3,16000,1", RecordingNativeEngine.find("pushAudio:"));
        // Pushing external audio neither needs a call nor starts one.
        assertFalse(engine.isInCall());
    }
}
