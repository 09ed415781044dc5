/*
 * Calls AliRtcEngineImpl's JNI entry points directly, with native methods replaced by the
 * RecordingNativeEngine shadow, and checks what registered observers receive and what they write
 * back. For audio and textures, the engine hands the shadow a ByteBuffer. The test fills that
 * shared buffer, calls the entry point, and then reads the same buffer to see the observer's
 * edits. Volume and speaker events arrive as byte payloads built with EngineEvents. Each test gets
 * the engine singleton after clearing the recorded calls and destroys it afterwards.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw audio and video data as the engine hands it to the app's observers, and what the observers
 * change going back. The test writes into the buffers the engine was given and calls
 * the engine's entry points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class RawDataObserversTest {
    private AliRtcEngineImpl engine;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // The calls list is static, so entries from earlier tests would remain without this clear.
        RecordingNativeEngine.calls.clear();
        // The cast is needed because the JNI entry points are on the implementation class.
        engine = (AliRtcEngineImpl) AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    @Test
    public void capturedAudioReachesTheObserverAndItsChangesGoBack() {
        engine.registerAudioFrameObserver(new AliRtcEngine.AliRtcAudioFrameObserver() {
            @Override
            public boolean onCapturedAudioFrame(AliRtcEngine.AliRtcAudioFrame frame) {
                // Records the frame's metadata and its second byte, so the assertion can check
                // what the engine copied out of the native buffer.
                heard.add(frame.numSamples + "," + frame.numChannels + "," + frame.samplesPerSec + "," + frame.data[1]);
                // Writes the first byte to check that the observer's change travels back to the
                // native buffer.
                frame.data[0] = 9;
                return true;
            }

            @Override
            public boolean onProcessCapturedAudioFrame(AliRtcEngine.AliRtcAudioFrame frame) {
                // Only the captured source is enabled below, so the remaining callbacks just
                // return false.
                return false;
            }

            @Override
            public boolean onPublishAudioFrame(AliRtcEngine.AliRtcAudioFrame frame) {
                return false;
            }

            @Override
            public boolean onPlaybackAudioFrame(AliRtcEngine.AliRtcAudioFrame frame) {
                return false;
            }

            @Override
            public boolean onMixedAllAudioFrame(AliRtcEngine.AliRtcAudioFrame frame) {
                return false;
            }

            @Override
            public boolean onRemoteUserAudioFrame(String uid, AliRtcEngine.AliRtcAudioFrame frame) {
                return false;
            }
        });
        // Enabling makes the shadow keep the PCM ByteBuffer the engine passed, which the test
        // writes into next.
        assertEquals(0, engine.enableAudioFrameObserver(true, AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourceCaptured, null));
        ByteBuffer pcm = RecordingNativeEngine.audioFrameBuffer;
        // flip leaves position 0 and limit 4, so the four bytes are readable.
        pcm.put(new byte[]{1, 2, 3, 4}).flip();

        // 2 samples of 16-bit mono at 48 kHz, 4 bytes.
        engine.OnCapturedAudioFrameJNI(0L, 2, 2, 1, 48000, 4, false);
        // Reads as numSamples 2, mono, 48000 Hz, and data[1] equal to 2, the buffer's second byte.
        assertEquals("2,1,48000,2", heard.get(0));
        // Byte 0 is now 9, so the observer's write reached the native buffer, while byte 1 keeps
        // its 2.
        assertEquals(9, pcm.get(0));
        assertEquals(2, pcm.get(1));
    }

    @Test
    public void localVideoSampleReachesTheObserverAndItsChangesGoBack() {
        engine.registerVideoSampleObserver(new AliRtcEngine.AliRtcVideoObserver() {
            @Override
            public boolean onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample sample) {
                heard.add(sourceType + "," + sample.format + "," + sample.width + "x" + sample.height);
                // The change should land in the direct buffer the test passed in.
                sample.data[0] = 7;
                return true;
            }
        });
        // A direct buffer, as the native side would pass.
        ByteBuffer frame = ByteBuffer.allocateDirect(6);
        frame.put(new byte[]{1, 1, 1, 1, 2, 3}).flip();
        // Camera source, 6 bytes of I420 (native index 1), 2x2.
        assertTrue(engine.OnCaptureVideoSampleJNI(frame, new int[2], 0, 6, 1, 2, 2,
                0L, 0L, 0L, 2, 1, 1, 0, 0L, 0L, null, 0L));
        // Camera source and native format index 1 arrive as their enum names.
        assertEquals("AliRTCSdkVideoSourceCameraType,AliRtcVideoFormatI420,2x2", heard.get(0));
        // The observer's write is visible in the caller's buffer.
        assertEquals(7, frame.get(0));

        // get*Data: the engine's current frame, while an observer is registered.
        AliRtcVideoSampleInternal internal = new AliRtcVideoSampleInternal();
        // The shadow returns this object from nativeGetVideoCaptureData, and flip makes bytes 5 to
        // 8 readable.
        internal.byteBufferLocalVideoFrame = ByteBuffer.allocateDirect(4).put(new byte[]{5, 6, 7, 8});
        internal.byteBufferLocalVideoFrame.flip();
        internal.bufferLength = 4;
        internal.format = 1;
        internal.width = 2;
        internal.height = 1;
        RecordingNativeEngine.captureSample = internal;
        AliRtcEngine.AliRtcVideoSample sample = new AliRtcEngine.AliRtcVideoSample();
        // Copies the buffer's 4 bytes into sample.data and maps native format 1 to I420.
        assertTrue(engine.getVideoCaptureData(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, sample));
        assertArrayEquals(new byte[]{5, 6, 7, 8}, sample.data);
        assertEquals(AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420, sample.format);
        engine.unRegisterVideoSampleObserver();
        // After unregistering, the call returns false even though the shadow still holds a sample.
        assertFalse(engine.getVideoCaptureData(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, sample));
    }

    @Test
    public void textureObserverSeesCreateUpdateAndDestroy() {
        engine.registerLocalVideoTextureObserver(new AliRtcEngine.AliRtcTextureObserver() {
            @Override
            public void onTextureCreate(long context) {
                heard.add("create:" + context);
            }

            @Override
            public int onTextureUpdate(int textureId, int width, int height, AliRtcEngine.AliRtcVideoSample sample) {
                heard.add("update:" + textureId + "," + width + "x" + height + "," + sample.data.length);
                // Returns a different id, so the test can see the engine return the observer's id:
                // 5 + 100 = 105.
                return textureId + 100;
            }

            @Override
            public void onTextureDestroy() {
                heard.add("destroy");
            }
        });
        engine.OnTextureCreateJNI(77L);
        // The engine handed this buffer to the shadow through nativeSetVideoByteBuffer. Eight zero
        // bytes become the sample the observer sees.
        RecordingNativeEngine.textureFrameBuffer.put(new byte[8]).flip();
        // The observer sees width 4, height 2 and an 8-byte sample, and its returned 105 comes
        // back as the result.
        assertEquals(105, engine.OnTextureUpdateJNI(5, 3553, 0, 8, 1, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0L, null));
        engine.OnTextureDestroyJNI();
        // All three callbacks arrive in call order.
        assertEquals("[create:77, update:5,4x2,8, destroy]", heard.toString());
    }

    @Test
    public void volumeSpeakerAndDelayReachTheirObservers() {
        engine.registerAudioVolumeObserver(new AliRtcEngine.AliRtcAudioVolumeObserver() {
            @Override
            public void onAudioVolume(List<AliRtcEngine.AliRtcAudioVolume> volumes, int totalVolume) {
                // Records only the first entry and the total.
                heard.add("volume:" + volumes.get(0).mUserId + "=" + volumes.get(0).mVolume + "," + totalVolume);
            }

            @Override
            public void onActiveSpeaker(String uid) {
                heard.add("speaker:" + uid);
            }
        });
        engine.registerAudioDelayObserver(new AliRtcEngine.AliRtcAudioDelayObserver() {
            @Override
            public void onAudioDelayInfo(int type, long delay, long time) {
                // Records time minus delay, so 1150 - 1000 gives 150.
                heard.add("delay:" + type + "," + (time - delay));
            }
        });
        // This little-endian payload decodes to total volume 80 and a first entry of user u1 with
        // volume 60.
        engine.OnAudioCaptureVolumeDataJNI(EngineEvents.little().i(80).i(1).s("u1").i(60).i(1).bytes());
        engine.OnActiveSpeakerJNI(EngineEvents.little().s("u1").bytes());
        engine.OnAudioDelayInfoJNI(2, 1000L, 1150L);
        assertEquals("[volume:u1=60,80, speaker:u1, delay:2,150]", heard.toString());
    }
}
