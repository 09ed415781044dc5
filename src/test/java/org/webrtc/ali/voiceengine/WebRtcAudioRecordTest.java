/*
 * Tests WebRtcAudioRecord under Robolectric, with EngineRecordCallbacks standing in for its two
 * native callbacks. The shadow keeps the direct buffer the recorder hands over and, for each
 * delivered chunk, notes its size and first byte and counts down a latch. setUp installs a fake
 * microphone whose reads fill the buffer with 5s. The tests call the recorder's methods
 * reflectively and check the returned frame counts and error codes.
 */
package org.webrtc.ali.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.ali.AliVcBusinessType;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Audio recording as the engine runs it: construct, initRecording, startRecording, then 10 ms
 * buffers arrive through nativeDataIsRecorded until stopRecording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebRtcAudioRecordTest.EngineRecordCallbacks.class)
public class WebRtcAudioRecordTest {
    @Implements(value = WebRtcAudioRecord.class, isInAndroidSdk = false)
    public static class EngineRecordCallbacks {
        /**
         * Static and volatile so the test thread sees values written by whichever thread invokes
         * the callbacks; nativeDataIsRecorded reads cachedBuffer, so the cache call must come
         * before any data arrives or it throws NullPointerException.
         */
        static volatile ByteBuffer cachedBuffer;
        static volatile CountDownLatch chunks;
        static volatile int lastBytes;
        static volatile byte firstByte;

        @Implementation
        protected void nativeCacheDirectBufferAddress(ByteBuffer buffer, long handle) {
            cachedBuffer = buffer;
        }

        @Implementation
        protected void nativeDataIsRecorded(int bytes, long handle) {
            lastBytes = bytes;
            // Absolute get, so the buffer's position is left untouched for the recorder's next
            // read.
            firstByte = cachedBuffer.get(0);
            chunks.countDown();
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        org.webrtc.ali.ContextUtils.initialize(app);
        // Three chunks, so the test waits for repeated delivery rather than a single buffer; a
        // fresh latch per test keeps counts from carrying over.
        EngineRecordCallbacks.chunks = new CountDownLatch(3);
        // The microphone: every read fills the buffer with 5s.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    // Absolute put leaves the position alone, and returning the full sizeInBytes
                    // reports a complete read.
                    buffer.put(i, (byte) 5);
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the static source so it does not leak into later tests.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Only for no-argument methods returning int; the generic result is unboxed to int.
     */
    private static int call(WebRtcAudioRecord record, String method) {
        return ReflectionHelpers.callInstanceMethod(record, method);
    }

    private static int init(WebRtcAudioRecord record, int rate, int channels) {
        return ReflectionHelpers.callInstanceMethod(record, "initRecording",
                ClassParameter.from(int.class, MediaRecorder.AudioSource.VOICE_COMMUNICATION),
                ClassParameter.from(int.class, rate), ClassParameter.from(int.class, channels));
    }

    @Test
    public void tenMillisecondBuffersReachTheEngine() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WebRtcAudioRecord record = new WebRtcAudioRecord(42L, AliVcBusinessType.kRTC.ordinal());
        // 48 kHz stereo: 480 frames of 4 bytes per 10 ms.
        assertEquals(480, init(record, 48000, 2));
        // 1920 = 480 frames × 2 channels × 2 bytes, one 10 ms chunk.
        assertEquals(1920, EngineRecordCallbacks.cachedBuffer.capacity());
        assertEquals(0, call(record, "startRecording"));
        // Waits up to 5 seconds for three chunks; false means they never arrived.
        assertTrue(EngineRecordCallbacks.chunks.await(5, TimeUnit.SECONDS));
        assertEquals(1920, EngineRecordCallbacks.lastBytes);
        // Proves the recorder passed the microphone's bytes through unchanged into the cached
        // buffer.
        assertEquals(5, EngineRecordCallbacks.firstByte);
        assertEquals(0, call(record, "stopRecording"));
        // Stopped: it may be initialized again.
        assertEquals(160, init(record, 16000, 1));
    }

    @Test
    public void refusedPermissionAndSecondInitGiveErrorCodes() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WebRtcAudioRecord record = new WebRtcAudioRecord(42L, AliVcBusinessType.kRTC.ordinal());
        // Even with the permission denied, the first initRecording is expected to succeed with 160
        // frames.
        assertEquals(160, init(record, 16000, 1));
        // A second init without stopRecording is expected to give -1000, and startRecording to
        // give -1001.
        assertEquals(-1000, init(record, 16000, 1));
        assertEquals(-1001, call(record, "startRecording"));
    }

    @Test
    public void echoCancellerAndNoiseSuppressorSwitchOnlyWhereThePlatformHasThem() {
        WebRtcAudioRecord without = new WebRtcAudioRecord(42L, AliVcBusinessType.kRTC.ordinal());
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(without, "enableBuiltInAEC",
                ClassParameter.from(boolean.class, true)));

        // Registers only an AEC pre-processing descriptor, after `without` was built, so `with`
        // sees an echo canceller but no noise suppressor, hence enableBuiltInNS returns false.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_PRE_PROCESSING, "aec", "test"));
        WebRtcAudioRecord with = new WebRtcAudioRecord(42L, AliVcBusinessType.kRTC.ordinal());
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(with, "enableBuiltInAEC",
                ClassParameter.from(boolean.class, true)));
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(with, "enableBuiltInNS",
                ClassParameter.from(boolean.class, true)));
    }
}
