/*
 * Captures microphone PCM audio on Android and hands it to native code in 10 ms chunks. Native
 * code calls initRecording to size a direct buffer and register it, then startRecording to build
 * and start an AudioRecord and launch a capture thread, then stopRecording to stop that thread and
 * free the recorder. The capture thread repeatedly fills the one shared buffer and notifies native
 * code after each full chunk. Optional built-in echo cancellation and noise suppression go through
 * AudioEffects. changeRecordDevice can route input to a specific built-in microphone. Failures are
 * logged and returned as negative codes.
 */
package org.webrtc.ali.voiceengine;

import android.Manifest;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Process;

import java.nio.ByteBuffer;

import org.webrtc.ali.AliVcBusinessType;
import org.webrtc.ali.HandlerProvider;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class WebRtcAudioRecord {
    private static final String TAG = "WebRtcAudioRecord";


    private static final int BITS_PER_SAMPLE = 16;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /**
     * 1000 / 10 gives 100 buffers per second; initRecording divides the sample rate by this to get
     * frames per chunk.
     */
    private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;
    /**
     * The recorder's internal buffer is made at least twice the platform minimum so the capture
     * thread has slack between reads.
     */
    private static final int BUFFER_SIZE_FACTOR = 2;
    private static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;

    /**
     * Opaque native handle passed back on every native call; it is never dereferenced in Java.
     */
    private final long nativeAudioRecord;
    private final AudioManager audioManager;
    /**
     * May be null; every use checks for null first, and the enableBuiltIn* methods return false in
     * that case.
     */
    private AudioEffects effects = null;
    /**
     * Direct buffer created in initRecording and reused for every read; its capacity is exactly
     * one 10 ms chunk.
     */
    private ByteBuffer byteBuffer;
    private AudioRecord audioRecord = null;
    private AudioRecordThread audioThread = null;
    private int audioSource = 0;

    // 采样率
    private int sampleRate = 0;
    // 通道数
    private int channel = 0;

    /**
     * Volatile because native calls may arrive on different threads; it blocks a second
     * initRecording until stopRecording clears it.
     */
    private volatile boolean initialized = false;

    private AliVcBusinessType alivcBusiness;

    @CalledByNative
    WebRtcAudioRecord(long nativeAudioRecord, int businessType) {
        AlivcLog.i(TAG, "[audio]::WebRtcAudioRecord ctor start" + AudioUtils.describeCurrentThread() + ",AlivcBusiness=" + businessType);
        this.nativeAudioRecord = nativeAudioRecord;
        effects = AudioEffects.create();//构造音效实例
        audioManager = (AudioManager) org.webrtc.ali.ContextUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // businessType is an ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException here.
        alivcBusiness = AliVcBusinessType.values()[businessType];
        AlivcLog.i(TAG, "[audio]::WebRtcAudioRecord ctor end");
    }


    @CalledByNative
    private boolean enableBuiltInAEC(boolean enable) {
        AlivcLog.i(TAG, "[audio]::enableBuiltInAEC, enable: "+enable);
        if (effects == null) {
            AlivcLog.e(TAG, "[audio]::Built-in AEC is not supported on this platform");
            return false;
        }
        // The result from AudioEffects is passed straight back to native code; the effect is
        // attached to a session only later, in createAudioResources.
        return effects.setAEC(enable);
    }

    @CalledByNative
    private boolean enableBuiltInNS(boolean enable) {
        AlivcLog.i(TAG, "[audio]::enableBuiltInNS, enable: "+enable);
        if (effects == null) {
            AlivcLog.e(TAG, "[audio]::Built-in NS is not supported on this platform");
            return false;
        }
        return effects.setNS(enable);
    }

    @CalledByNative
    private int initRecording(int audioSourcePath, int sampleRate, int channels) {
        AlivcLog.i(TAG, "[audio]::initRecording start, audioSource = " + audioSourcePath + ", sampleRate = " + sampleRate + ", channels = " + channels + ", AlivcBusiness=" + alivcBusiness.ordinal());
        // A repeated call without stopRecording in between is rejected, and the existing buffer
        // stays registered.
        if (this.initialized) {
            AlivcLog.e(TAG, "[audio]::initRecording error, has already initialized");
            return ERROR_NOT_INIT;
        }
        this.audioSource = audioSourcePath;
        this.sampleRate = sampleRate;
        this.channel = channels;

        // 16-bit samples take 2 bytes, so a stereo frame is 2 * 2 = 4 bytes.
        int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
        // Integer division: 48000 Hz gives 480 frames, and 22050 Hz gives 220 frames, dropping the
        // half frame.
        int framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;
        // With 48000 Hz stereo this is 4 * 480 = 1920 bytes. A direct buffer is needed so its
        // address can be cached natively.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);
        this.byteBuffer = byteBuffer;
        // Native code is told the buffer's address once. The capture thread later writes into this
        // same buffer, so it must not be replaced while recording.
        nativeCacheDirectBufferAddress(byteBuffer, this.nativeAudioRecord);
        this.initialized = true;
        AlivcLog.i(TAG, "[audio]::initRecording end, AlivcBusiness=" + alivcBusiness.ordinal());
        return framesPerBuffer;
    }

    @CalledByNative
    private void changeRecordDevice(int state) {

        AlivcLog.i(TAG, "[audio]::changeRecordDevice " + state);

        if (audioRecord == null || audioManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            AlivcLog.e(TAG, "[audio]::Cannot setPreferredDevice under API 28.");
            return;
        }

        AudioDeviceInfo preferredDevice = audioRecord.getPreferredDevice();
        if (preferredDevice != null) {
            AlivcLog.i(TAG, "[audio]::changeRecordDevice, preferredDevice device: id: " + preferredDevice.getId() +
                    " name: " + preferredDevice.getProductName().toString() + " type: " + preferredDevice.getType() + " address: " + preferredDevice.getAddress());
        }

        AudioDeviceInfo routedDevice = audioRecord.getRoutedDevice();
        if (routedDevice != null) {
            AlivcLog.i(TAG, "[audio]::changeRecordDevice, routed device: id: " + routedDevice.getId() +
                    " name: " + routedDevice.getProductName().toString() + " type: " + routedDevice.getType() + " address: " + routedDevice.getAddress());
        }

        boolean needSetPreferredDevice = false;
        AudioDeviceInfo targetDevice = null;
        // States 2, 3 and 4 ask for the built-in mic to be pinned; any other state clears the
        // preference on API 29 and above.
        if (state == 2 || state == 3 || state == 4)
            needSetPreferredDevice = true;
        StringBuilder sb = new StringBuilder();
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            sb.append("(id: ").append(device.getId())
                    .append(" name: ").append(device.getProductName().toString())
                    .append(" type: ").append(device.getType())
                    .append(" address: ").append(device.getAddress())
                    .append("), ");

            // A connected USB or bus input cancels pinning regardless of list order, so the system
            // keeps routing to the external device.
            if (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    device.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY ||
                    device.getType() == AudioDeviceInfo.TYPE_BUS) {
                needSetPreferredDevice = false;
            }

            // Picks the built-in microphone whose address is "bottom"; if several match, the last
            // one listed wins.
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC &&
                    device.getAddress().equals("bottom")) {
                targetDevice = device;
            }
        }
        if (sb.length() > 0) {
            AlivcLog.i(TAG, "[audio]::changeRecordDevice, Connected device list: [" + sb + "]");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AlivcLog.e(TAG, "[audio]::Cannot setPreferredMicrophoneDirection under API 29.");
            return;
        }

        // Example: state 3, a bottom built-in mic present and no USB input, gives that mic; if a
        // USB headset is attached, the preference is cleared to null instead.
        if (needSetPreferredDevice && targetDevice != null) {
            AlivcLog.i(TAG, "[audio]::changeRecordDevice, setPreferredDevice id: " + targetDevice.getId());
            audioRecord.setPreferredDevice(targetDevice);
        } else {
            AlivcLog.i(TAG, "[audio]::changeRecordDevice, setPreferredDevice null");
            audioRecord.setPreferredDevice(null);
        }

    }

    /**
     * Builds the AudioRecord from the parameters stored by initRecording; returns 0 or a negative
     * code, and on the constructor and state failures it releases any partly built recorder.
     */
    private int createAudioResources() {
        AlivcLog.i(TAG, "[audio]::createAudioResources start, AlivcBusiness=" + alivcBusiness.ordinal());
        int channelConfig = channelCountToConfiguration(channel);
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            reportWebRtcAudioRecordError(AudioRecordInitError, "AudioRecord.getMinBufferSize failed: " + minBufferSize);
            return ERROR_GET_MIN_BUFFER_SIZE_FAILED;
        }

        // Example: a minimum of 3840 bytes and a 1920-byte chunk give max(7680, 1920) = 7680
        // bytes.
        int bufferSizeInBytes = Math.max(BUFFER_SIZE_FACTOR * minBufferSize, byteBuffer.capacity());
        AlivcLog.i(TAG,"[audio]::AudioRecord.getMinBufferSize: " + minBufferSize + ", bufferSizeInBytes: " + bufferSizeInBytes);
        try {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        } catch (Exception e) {
            reportWebRtcAudioRecordError(AudioRecordInitError, "AudioRecord ctor error: " + e.getMessage());
            releaseAudioResources();
            return ERROR_CREATE_FAILED;
        }

        // A recorder can be built without throwing and still be unusable, so its state is checked
        // before it is used.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            reportWebRtcAudioRecordError(AudioRecordInitError, "Failed to create a new AudioRecord instance");
            releaseAudioResources();
            return ERROR_STATE_INVALID;
        }

        if (effects != null) {
            // Effects are tied to this recorder's session, so they are attached only once the
            // recorder exists.
            effects.enable(audioRecord.getAudioSessionId());
        }
        AlivcLog.i(TAG, "[audio]::createAudioResources end, AlivcBusiness=" + alivcBusiness.ordinal());
        return 0;
    }

    @CalledByNative
    private int startRecording() {
        AlivcLog.i(TAG, "[audio]::startRecording start, AlivcBusiness=" + alivcBusiness.ordinal());
        // Without the permission, no recorder or thread is created.
        if (!AudioUtils.hasPermission(org.webrtc.ali.ContextUtils.getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
            reportWebRtcAudioRecordError(AudioRecordInitError, "RECORD_AUDIO permission is missing");
            return ERROR_NO_PERISSION;
        }

        try {
            // Stops a second start while a capture thread is still alive; an exception from this
            // guard ends in the catch below.
            AudioUtils.checkCondition(this.audioThread == null);
            int ec = createAudioResources();
            if (ec != 0) {
                AlivcLog.e(TAG, "createAudioResources, error code: " + ec);
                return ec;
            }

            ec = internalStartRecording();
            if (ec != 0) {
                AlivcLog.e(TAG, "internalStartRecording, error code: " + ec);
                // In this case no thread is started, so audioRecord and its effects are released
                // here.
                if (effects != null) {
                    effects.release();
                }
                releaseAudioResources();
                return ec;
            }

            // The thread is started only after the recorder is confirmed to be recording, so its
            // first read never meets an unstarted recorder.
            this.audioThread = new AudioRecordThread("A-RecordCap");
            this.audioThread.start();
        } catch (Exception e) {
            AlivcLog.e(TAG, "[audio]::startRecording error: " + e.getMessage());
            return ERROR_START_FAILED;
        }
        AlivcLog.i(TAG, "[audio]::startRecording end, AlivcBusiness=" + alivcBusiness.ordinal());
        return 0;
    }

    /**
     * Starts the recorder and checks that it really reached the recording state; returns 0 or a
     * negative code, leaving cleanup to the caller.
     */
    private int internalStartRecording() {
        AlivcLog.i(TAG, "[audio]::internalStartRecording start, AlivcBusiness=" + alivcBusiness.ordinal());
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            reportWebRtcAudioRecordError(AudioRecordStartError, "AudioRecord.startRecording failed: " + e.getMessage());
            return ERROR_START_FAILED;
        }

        try {
            // 最多等待一次
            int startCount = 0;
            // Trace: if it is not recording at the first check, the count becomes 1 and the thread
            // sleeps 200 ms; at the second check the count becomes 2 and the loop exits, so the
            // total wait is at most about 200 ms.
            while (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                ++startCount;
                if (startCount >= 2) {
                    break;
                }
                AudioUtils.sleepQuietly(200L);
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                reportWebRtcAudioRecordError(AudioRecordStartError, "AudioRecord.startRecording failed - " +
                        "incorrect state: " + audioRecord.getRecordingState());
                return ERROR_STATE_INVALID;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AudioDeviceInfo routedDevice = audioRecord.getRoutedDevice();
                if (routedDevice != null) {
                    AlivcLog.i(TAG, "[audio]::startRecording, routed device: id: " + routedDevice.getId() +
                            " name: " + routedDevice.getProductName().toString() + " type: " + routedDevice.getType()
                            + " address: " + routedDevice.getAddress());
                }
            }
        } catch (Exception e) {
            AlivcLog.i(TAG, "[audio]::internalStartRecording error: " + e.getMessage());
            return ERROR_UNKNOWN;
        }
        AlivcLog.i(TAG, "[audio]::internalStartRecording end, AlivcBusiness=" + alivcBusiness.ordinal());
        return 0;
    }

    @CalledByNative
    private int stopRecording() {
        AlivcLog.i(TAG, "[audio]::stopRecording start, AlivcBusiness=" + alivcBusiness.ordinal());
        try {
            // stopRecording with no thread running throws into the catch below. That catch still
            // releases audioRecord and clears initialized, and the method still returns 0.
            AudioUtils.checkCondition(audioThread != null);
            // Only sets a flag; the thread finishes its current blocking read, stops the recorder
            // itself, and then exits.
            audioThread.requestStop();
            // Waits up to 2000 ms for the thread; on timeout this is only logged and cleanup
            // continues.
            if (!HandlerProvider.joinUninterruptibly(audioThread, AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS)) {
                AlivcLog.e(TAG, "Join of AudioRecordJavaThread timed out");
            }
            audioThread = null;
            if (effects != null) {
                effects.release();
            }
            releaseAudioResources();
            initialized = false;
        } catch (Exception e) {
            AlivcLog.i(TAG, "[audio]::audioRecord.release error: " + e.getMessage());
            releaseAudioResources();
            initialized = false;
        }

        AlivcLog.i(TAG, "[audio]::stopRecording end, AlivcBusiness=" + alivcBusiness.ordinal());
        return 0;
    }

    /**
     * Can be called more than once: the field is nulled after release, so later calls skip it.
     */
    private void releaseAudioResources() {
        AlivcLog.i(TAG, "[audio]::releaseAudioResources start, AlivcBusiness=" + alivcBusiness.ordinal());
        try {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            AlivcLog.i(TAG, "[audio]::audioRecord.release error: " + e.getMessage());
        }
        AlivcLog.i(TAG, "[audio]::releaseAudioResources end, AlivcBusiness=" + alivcBusiness.ordinal());
    }

    private int channelCountToConfiguration(int channels) {
        // Any count other than 1, including 0, maps to stereo.
        return (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
    }

    @CalledByNative
    private native void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer, long nativeEngineObj);

    @CalledByNative
    private native void nativeDataIsRecorded(int bytes, long nativeEngineObj);

    private class AudioRecordThread extends Thread {
        /**
         * Volatile so that requestStop, called from another thread, is seen by the read loop.
         */
        private volatile boolean running = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Raises this thread to the platform's audio priority so reads keep up with the 10 ms
            // cadence.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            AlivcLog.i(TAG, "[audio]::AudioRecordThread" + AudioUtils.describeCurrentThread());
            while (running) {
                // Blocks until a whole chunk is read or an error occurs; the result is the byte
                // count or a negative AudioRecord error code.
                int bytesRead = audioRecord.read(byteBuffer, byteBuffer.capacity());
                // Short reads and error codes other than ERROR_INVALID_OPERATION are dropped
                // silently, and the loop simply reads again.
                if (bytesRead == byteBuffer.capacity()) {
                    nativeDataIsRecorded(bytesRead, nativeAudioRecord);
                } else {
                    if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                        running = false;
                        reportWebRtcAudioRecordError(AudioRecordRunError, "AudioRecord.read failed: " + bytesRead);
                    }
                }
            }


            // The recorder is stopped on this thread, after the last read, so stop never races
            // with an active read.
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                }
            } catch (Exception e) {
                AlivcLog.e(TAG, "[audio]::AudioRecord.stop failed: " + e.getMessage());
            }
        }

        public void requestStop() {
            AlivcLog.i(TAG, "[audio]::stopThread");
            this.running = false;
        }
    }

    /**
     * Only writes to the log; the category code is not passed to native code, which receives the
     * separate return values instead.
     */
    private void reportWebRtcAudioRecordError(int errorCode, String message) {
        AlivcLog.e(TAG, "[audio]::AlivcBusiness: "+alivcBusiness.ordinal()+", errorCode: " + errorCode + ", errorMsg: " + message);
    }

    /**
     * Negative return codes sent to native code, kept apart from the positive frame count returned
     * by initRecording.
     */
    private static final int ERROR_NOT_INIT = -1000;
    private static final int ERROR_NO_PERISSION = -1001;
    private static final int ERROR_GET_MIN_BUFFER_SIZE_FAILED = -1002;
    private static final int ERROR_CREATE_FAILED = -1003;
    private static final int ERROR_STATE_INVALID = -1004;
    private static final int ERROR_START_FAILED = -1005;
    private static final int ERROR_UNKNOWN = -1006;

    /**
     * Category codes used only in error log lines.
     */
    private static final int AudioRecordInitError = 0;
    private static final int AudioRecordStartError = 1;
    private static final int AudioRecordRunError = 2;
    private static final int AudioRecordStopError = 3;

}
