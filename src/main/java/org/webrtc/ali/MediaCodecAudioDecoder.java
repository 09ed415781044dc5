/*
 * Wraps an Android MediaCodec audio decoder that native code drives. initDecoder configures and
 * starts the codec and hands the direct decodeReadBuffer_ to native. After that, each
 * decodeDataInputOutput call queues at most one compressed packet or an end-of-stream marker, then
 * drains at most one decoded output buffer. Decoded PCM is copied into decodeReadBuffer_ in chunks
 * of at most 98304 bytes, and nativeDataBufferIsReady is called after each chunk with its length
 * and the current sample rate and channel count. releaseDecoder frees the codec and clears the
 * output end flag, and initDecoder clears the input one, so a reused instance needs both.
 */
package org.webrtc.ali;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class MediaCodecAudioDecoder {

    private static String TAG = "MediaCodecAudioDecoder";

    /**
     * On Meizu or Vivo devices, this many consecutive empty output polls make the decoder treat
     * output as ended; at one poll per decodeDataInputOutput call that is 64 calls.
     */
    private static int MAX_DECODER_RETRY_COUNT = 64;
    private static int DECODE_READ_BUFFER_SIZE = 98304;

    private Context context_ = null;
    private ByteBuffer[] inputBuffers_;
    private ByteBuffer[] outputBuffers_;
    private boolean inputStreamEnd_ = false;
    private boolean outputStreamEnd_ = false;
    /**
     * Direct so that native code can read it through the address cached in initDecoder; each chunk
     * overwrites it from position 0 right after the previous nativeDataBufferIsReady call returns.
     */
    private ByteBuffer decodeReadBuffer_ = ByteBuffer.allocateDirect(DECODE_READ_BUFFER_SIZE);

    private MediaCodec mediaCodec_ = null;
    private int sampleRate_ = 48000;
    private int channels_ = 2;
    private int retryCount_ = 0;
    @CalledByNative
    private long nativeAudioCodec_ = 0;

    private boolean isMeizu_ = false;
    private boolean isVivo_ = false;
    private boolean isMeizuMX4_ = false;

    /**
     * Reused for every dequeueOutputBuffer call; after a successful dequeue it holds that buffer's
     * offset, size, flags and timestamp.
     */
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    @CalledByNative
    public MediaCodecAudioDecoder() {
        this.context_ = ContextUtils.getApplicationContext();
        this.isMeizu_ = Build.BRAND.toLowerCase().contains("meizu")
                || Build.MANUFACTURER.toLowerCase().contains("meizu");
        this.isVivo_ = Build.BRAND.toLowerCase().contains("vivo")
                || Build.MANUFACTURER.toLowerCase().contains("vivo");

        this.isMeizuMX4_ = this.isMeizu_ && Build.MODEL.equals("MX4");
    }

    /**
     * Polls once without waiting (timeout 0) and, if a decoded buffer is ready, copies it out and
     * gives it back to the codec. Returns -1 once output has ended or on any exception, and 0
     * otherwise, including when nothing was ready.
     */
    private int decodeDataOutput() {
        try {
            if (outputStreamEnd_) {
                return -1;
            }

            int index = mediaCodec_.dequeueOutputBuffer(info, 0);
            // -1 means no output yet; only Meizu and Vivo devices give up, marking the stream
            // ended after 64 straight misses. Other negative indices, such as format or buffer-set
            // changes, neither count nor reset the counter.
            if (index == -1) {
                retryCount_++;
                if (retryCount_ >= MAX_DECODER_RETRY_COUNT && (isMeizu_ || isVivo_) ) {
                    AlivcLog.e(TAG, "Failed to dequeueBuffer trycount=" + retryCount_ + " presentationTime=" + info.presentationTimeUs);
                    retryCount_ = 0;
                    outputStreamEnd_ = true;
                }
            }

            if (index >= 0) {
                retryCount_ = 0;
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputStreamEnd_ = true;
                    AlivcLog.e(TAG, "output buffer end");
                }
                // From API 21 the codec returns a buffer already windowed to the data; older APIs
                // refetch the array and window it by hand from info.offset and info.size, then
                // slice it so the copy starts at 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ByteBuffer outputBuffer = mediaCodec_.getOutputBuffer(index);
                    copyToReadBuffer(outputBuffer, outputBuffer.limit());
                } else {
                    outputBuffers_ = mediaCodec_.getOutputBuffers();
                    outputBuffers_[index].limit(info.offset + info.size);
                    outputBuffers_[index].position(info.offset);
                    copyToReadBuffer(outputBuffers_[index].slice(), info.size);
                }
                mediaCodec_.releaseOutputBuffer(index, false);
            }
            return 0;
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to decode data!");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Stores the codec's current output rate and channel count, so native receives the decoded
     * layout rather than the values given to initDecoder. Returns true if either one differed.
     * Below API 16 nothing is read.
     */
    private boolean checkAudioForamtChange() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        boolean changed = false;
        try {
            MediaFormat format = mediaCodec_.getOutputFormat();
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (sampleRate_ != sampleRate || channels_ != channels) {
                changed = true;
            }
            sampleRate_ = sampleRate;
            channels_ = channels;
        }catch (Exception e) {
            AlivcLog.e(TAG, "Failed to get new audio format!");
        }

        return changed;
    }

    /**
     * Splits len bytes into chunks of at most DECODE_READ_BUFFER_SIZE and hands each to native.
     * For len 200000 the chunks are 98304 (bytes 0 to 98304), 98304 (98304 to 196608) and 3392
     * (196608 to 200000), each windowed by position and limit; when len fits, put copies
     * everything between the buffer's position and limit.
     */
    private void copyToReadBuffer(ByteBuffer buffer, int len) {
        try {
            checkAudioForamtChange();
            AlivcLog.e(TAG, "output buffer len=" + len + ", limit=" + buffer.limit());

            int offset = 0, tmpLen = 0;
            // once the data had to be split, every following chunk is windowed explicitly
            boolean isSet = false;
            while (offset < len) {
                tmpLen = len - offset;
                if (tmpLen > DECODE_READ_BUFFER_SIZE) {
                    isSet = true;
                    tmpLen = DECODE_READ_BUFFER_SIZE;
                }

                if (isSet) {
                    buffer.position(offset);
                    buffer.limit(offset + tmpLen);
                }
                decodeReadBuffer_.position(0);
                decodeReadBuffer_.put(buffer);
                nativeDataBufferIsReady(tmpLen, sampleRate_, channels_, nativeAudioCodec_);
                offset += tmpLen;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @CalledByNative
    private native void nativeCacheDirectBufferAddress(ByteBuffer buffer,long nativeAudioCodec);
    @CalledByNative
    private native void nativeDataBufferIsReady(int len, int samplingRate, int channels, long nativeAudioCodec);

    /**
     * Prefers the MediaFormat the demuxer registered under mediaKey, which holds every key the
     * extractor read from the track, and otherwise builds a bare format from mimeType, rate and
     * channels. Returns 0 on success, -6 if no codec was created and -7 on any exception.
     */
    @CalledByNative
    public int initDecoder(String mimeType, int sampleRateInHz, int channel, int mediaKey) {
        try {
            retryCount_ = 0;
            decodeReadBuffer_.clear();
            AlivcLog.d(TAG, "Init Audio MediaCodec Decoder with mimeType:" + mimeType);

            MediaFormat decodeFormat = MediaCodecAudioDemuxer.getMediaFormat(mediaKey);
            if (decodeFormat == null) {
                decodeFormat = MediaFormat.createAudioFormat(mimeType, sampleRateInHz, channel);
            }

            mediaCodec_ = MediaCodec.createDecoderByType(mimeType);
            if (mediaCodec_ == null) {
                AlivcLog.d(TAG, "Init Audio MediaCodec failed!!!");
                return -6;
            }
            // inputStreamEnd_ is reset only here, so a decoder that has already sent end of stream
            // accepts packets again only after initDecoder.
            inputStreamEnd_ = false;
            sampleRate_ = sampleRateInHz;
            channels_ = channel;
            mediaCodec_.configure(decodeFormat, null, null, 0);
            mediaCodec_.start();
            nativeCacheDirectBufferAddress(decodeReadBuffer_, nativeAudioCodec_);
        } catch (Exception e) {
            e.printStackTrace();
            return -7;
        }
        return 0;
    }

    /**
     * Stops and frees the codec; a second call finds mediaCodec_ null and only clears the output
     * end flag.
     */
    @CalledByNative
    public void releaseDecoder() {
        try {
            if (mediaCodec_ != null) {
                mediaCodec_.stop();
                mediaCodec_.release();
                mediaCodec_ = null;
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to releaseDecoder file!");
            e.printStackTrace();
        }
        AlivcLog.d(TAG, "releaseDecoder!");
        outputStreamEnd_ = false;
    }

    /**
     * With doSample true, queues data with the given timestamp and flags. With doSample false,
     * queues one empty end-of-stream buffer, and later calls skip input and only drain. If no
     * input buffer is free, the packet is not queued. Returns -1 on an input failure, and
     * otherwise the result of decodeDataOutput.
     */
    @CalledByNative
    public int decodeDataInputOutput(byte[] data, long presentationTime, int bufferInfoFlag, boolean doSample) {
        if (doSample || !inputStreamEnd_) {
            try {
                int inputBufferIndex = mediaCodec_.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = mediaCodec_.getInputBuffer(inputBufferIndex);
                    } else {
                        inputBuffers_ = mediaCodec_.getInputBuffers();
                        inputBuffer = inputBuffers_[inputBufferIndex];
                    }

                    if (inputBuffer == null) {
                        AlivcLog.e(TAG, "Failed to get input buffer");
                        return -1;
                    }

                    if (!doSample) {
                        mediaCodec_.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputStreamEnd_ = true;
                        AlivcLog.e(TAG, "input buffer end");
                    } else {
                        inputBuffer.clear();
                        inputBuffer.put(data, 0,  data.length);
                        mediaCodec_.queueInputBuffer(inputBufferIndex, 0, data.length, presentationTime, bufferInfoFlag);
                        AlivcLog.e(TAG, "input buffer len=" + data.length + ", pts=" + presentationTime + ", flag=" + bufferInfoFlag + ", limit=" + inputBuffer.limit());
                    }
                }
            } catch (Exception e) {
                AlivcLog.e(TAG, "Failed to decode data!");
                e.printStackTrace();
                return -1;
            }
        }

        return decodeDataOutput();
    }

    /**
     * Discards all queued input and pending output in the codec; the end-of-stream flags keep
     * their values.
     */
    @CalledByNative
    public void flushCache() {
        AlivcLog.e(TAG, "flush decoder");
        try {
            if (mediaCodec_ != null) {
                mediaCodec_.flush();
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "failed to flush");
        }
    }
}
