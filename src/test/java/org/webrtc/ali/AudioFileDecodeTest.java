/*
 * Runs MediaCodecAudioDemuxer and MediaCodecAudioDecoder together over one AAC track. Shadows
 * replace the native methods of both classes and keep the registered buffers, packet lengths, end
 * flags and the PCM byte total in static fields that setUp resets. The test reads each packet from
 * the demuxer's buffer and passes it to the decoder. It then drains the decoder and compares the
 * totals: 1000 bytes in, 2000 out.
 */
package org.webrtc.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An audio file decoded as the engine runs it: the demuxer reads packets into its shared buffer,
 * the engine hands each to the decoder, and PCM comes back through the decoder's buffer.
 * Robolectric's MediaExtractor and MediaCodec stand for the device: the file holds one AAC track
 * of 1000 bytes, and the decoder turns every byte into two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioFileDecodeTest.EngineDemuxerSide.class, AudioFileDecodeTest.EngineDecoderSide.class,
        AudioFileDecodeTest.DeviceExtractor.class})
public class AudioFileDecodeTest {
    private static final String FILE = "/sdcard/music/song.m4a";
    // Passed to both initDemuxer and initDecoder, and used after release to check that no format
    // is left under it.
    private static final int KEY = 11;

    /**
     * Robolectric's extractor, made to act as a device's on two points: unselecting a track that
     * isn't selected does nothing, and a file that doesn't exist fails to open.
     */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor extends ShadowMediaExtractor {
        /**
         * The tracks this extractor has selected, so that unselectTrack can skip the others.
         */
        private final Set<Integer> selected = new HashSet<>();

        @Override
        @Implementation
        protected void setDataSource(String path) {
            if (!FILE.equals(path)) {
                // This method declares no IOException, so the open failure is thrown wrapped in an
                // unchecked exception.
                throw new UncheckedIOException(new IOException("No such file: " + path));
            }
            super.setDataSource(path);
        }

        @Override
        @Implementation
        protected void selectTrack(int index) {
            super.selectTrack(index);
            selected.add(index);
        }

        @Override
        @Implementation
        protected void unselectTrack(int index) {
            if (selected.remove(index)) {
                super.unselectTrack(index);
            }
        }
    }

    @Implements(value = MediaCodecAudioDemuxer.class, isInAndroidSdk = false)
    public static class EngineDemuxerSide {
        /**
         * The buffer the demuxer registered; after each packet the test reads it from position 0.
         */
        static ByteBuffer buffer;
        /**
         * One entry per reported packet: its length and its end-of-stream flag.
         */
        static final List<int[]> packets = new ArrayList<>();
        static String mime;

        @Implementation
        protected void nativeDemuxerInit(String curMimeType, int sampleRate, int channels, long fileLength, long handle) {
            // Joined as mime/rate/channels/length, so one string comparison checks all four.
            mime = curMimeType + "/" + sampleRate + "/" + channels + "/" + fileLength;
        }

        @Implementation
        protected void nativeCacheDirectBufferAddress(ByteBuffer buffer, long handle) {
            EngineDemuxerSide.buffer = buffer;
        }

        @Implementation
        protected void nativeDataBufferIsReady(int len, long presentationTime, int flags, int isEOS, long handle) {
            packets.add(new int[]{len, isEOS});
        }
    }

    @Implements(value = MediaCodecAudioDecoder.class, isInAndroidSdk = false)
    public static class EngineDecoderSide {
        static ByteBuffer buffer;
        static int pcmBytes;

        @Implementation
        protected void nativeCacheDirectBufferAddress(ByteBuffer buffer, long handle) {
            EngineDecoderSide.buffer = buffer;
        }

        @Implementation
        protected void nativeDataBufferIsReady(int len, int sampleRate, int channels, long handle) {
            pcmBytes += len;
        }
    }

    @Before
    public void setUp() {
        ContextUtils.initialize(RuntimeEnvironment.getApplication());
        EngineDemuxerSide.packets.clear();
        EngineDecoderSide.pcmBytes = 0;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        // Registers 1000 zero bytes as the data of FILE's single AAC track; the 5_000_000 duration
        // shows up again as the last field of the init string.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(FILE), format, new byte[1000]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 8192,
                (in, out) -> {
                    while (in.hasRemaining()) {
                        byte value = in.get();
                        out.put(value).put(value);
                    }
                }));
    }

    @After
    public void tearDown() {
        // Codecs are registered globally on ShadowMediaCodec, so they are removed and the next
        // test registers its own afresh.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void packetsGoThroughTheDecoderIntoTheEnginesBuffers() {
        assertTrue(MediaCodecAudioDemuxer.isAACSupported());
        MediaCodecAudioDemuxer demuxer = new MediaCodecAudioDemuxer();
        assertEquals(0, demuxer.initDemuxer(FILE, 0, KEY));
        // audio/mp4a-latm is the value of MIMETYPE_AUDIO_AAC; the 5000000 duration arrives in the
        // fileLength slot.
        assertEquals("audio/mp4a-latm/44100/2/5000000", EngineDemuxerSide.mime);

        MediaCodecAudioDecoder decoder = new MediaCodecAudioDecoder();
        assertEquals(0, decoder.initDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2, KEY));

        int demuxed = 0;
        // readNextPacket returns 0 while it reads packets. Each time, the latest reported length
        // says how many bytes to copy from the start of the shared buffer.
        while (demuxer.readNextPacket() == 0) {
            int[] packet = EngineDemuxerSide.packets.get(EngineDemuxerSide.packets.size() - 1);
            byte[] data = new byte[packet[0]];
            EngineDemuxerSide.buffer.position(0);
            EngineDemuxerSide.buffer.get(data);
            demuxed += data.length;
            // Each packet is passed with the last argument true and must decode with result 0.
            assertEquals(0, decoder.decodeDataInputOutput(data, 0, 0, true));
        }
        int[] end = EngineDemuxerSide.packets.get(EngineDemuxerSide.packets.size() - 1);
        // The last reported packet carries the end flag 1.
        assertEquals(1, end[1]);
        // All 1000 bytes of the track passed through the shared buffer.
        assertEquals(1000, demuxed);
        // Drain: end of input, then pull what the codec still holds.
        for (int i = 0; i < 10 && decoder.decodeDataInputOutput(new byte[0], 0, 0, false) == 0; i++) {
        }
        // The codec doubles 1000 input bytes into 2000 PCM bytes in total.
        assertEquals(2000, EngineDecoderSide.pcmBytes);

        decoder.releaseDecoder();
        demuxer.releaseDemuxer();
        // After release, no format is kept under KEY.
        assertNull(MediaCodecAudioDemuxer.getMediaFormat(KEY));
    }

    @Test
    public void missingFileGivesTheOpenError() {
        // DeviceExtractor throws for any other path, and initDemuxer reports that open failure as
        // -7.
        assertEquals(-7, new MediaCodecAudioDemuxer().initDemuxer("/sdcard/music/missing.m4a", 0, KEY));
    }
}
