package com.alivc.rtc.share;

import android.content.Intent;
import android.opengl.EGLContext;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.log.LogRouter;

import java.nio.ByteBuffer;

/**
 * The engine's screen share: runs a ScreenShareControl and hands what it captures to the engine,
 * frames on the screen track and the shared audio as an external audio stream. Capture errors go
 * to the app's event listener.
 */
public class ScreenShareManager {
    private static final String TAG = "ScreenShareManager";
    /** Capture sizes are rounded up to what video encoders take. */
    private static final int SIZE_ALIGN = 16;

    private final long engineHandle;
    private final AliRtcEngineImpl engine;
    private final AliRtcEngineEventListener eventListener;
    private final Object listenerLock;
    private ScreenShareControl control;
    private boolean capturing = false;
    private int audioStreamId = -1;
    private int audioPublishVolume = 50;

    public ScreenShareManager(long engineHandle, AliRtcEngineImpl engine, AliRtcEngineEventListener eventListener, Object listenerLock) {
        this.engineHandle = engineHandle;
        this.engine = engine;
        this.eventListener = eventListener;
        this.listenerLock = listenerLock;
    }

    private final ScreenShareControl.FrameCallback frameCallback = new ScreenShareControl.FrameCallback() {
        @Override
        public void onBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
            byte[] rgba = new byte[width * height * 4];
            buffer.get(rgba, 0, Math.min(rgba.length, buffer.remaining()));
            buffer.rewind();
            AliRtcEngine.AliRtcRawDataFrame frame = new AliRtcEngine.AliRtcRawDataFrame(rgba,
                    AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA, width, height, new int[]{width * 4, 0, 0, 0}, rotation, rgba.length);
            frame.timestamp = timestamp;
            engine.nativePushExternalVideoFrame(engineHandle, frame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue());
        }

        @Override
        public void onTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp,
                                   float[] transformMatrix, EGLContext eglContext) {
            AliRtcEngine.AliRtcRawDataFrame frame = new AliRtcEngine.AliRtcRawDataFrame(textureId,
                    AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTextureOES, width, height, transformMatrix, 0, 0, width, height, eglContext);
            frame.timestamp = timestamp;
            engine.nativePushExternalVideoFrameWithTexture(engineHandle, frame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue(), false);
        }
    };

    private final AudioShareRecorder.AudioDataCallback audioCallback = new AudioShareRecorder.AudioDataCallback() {
        @Override
        public void onAudioFrame(byte[] data, int length, int sampleRate, int channels) {
            int streamId = ensureAudioStream(sampleRate, channels);
            if (streamId < 0) {
                return;
            }
            AliRtcEngine.AliRtcAudioFrame frame = new AliRtcEngine.AliRtcAudioFrame();
            frame.data = data;
            frame.dataSize = length;
            frame.numChannels = channels;
            frame.bytesPerSample = 2;
            frame.numSamples = length / (2 * channels);
            frame.sampleRate = sampleRate;
            frame.timeStamp = System.currentTimeMillis();
            engine.pushExternalAudioStreamRawData(streamId, frame);
        }
    };

    private final ScreenShareControl.ErrorListener errorListener = new ScreenShareControl.ErrorListener() {
        @Override
        public void onError(int code, String message) {
            LogRouter.logError(TAG, "screen share error " + code + ": " + message);
            synchronized (listenerLock) {
                if (eventListener != null) {
                    eventListener.onOccurError(code, message);
                }
            }
        }
    };

    /**
     * Starts sharing in the mode asked for: with the projection permission's intent, or asking the
     * user for it when the intent is null. A share already running is stopped first.
     */
    public synchronized int requestScreenShare(Intent data, AliRtcEngine.AliRtcScreenShareMode mode, String extras) {
        LogRouter.logInfo(TAG, "requestScreenShare mode: " + mode + ", intent: " + (data != null) + ", extras: " + extras);
        if (capturing) {
            stopScreenShare();
        }
        if (control == null) {
            control = new ScreenShareControl(engineHandle);
            control.setFrameCallback(frameCallback);
            control.setErrorListener(errorListener);
            control.setAudioListener(audioCallback);
        }
        // The engine sets up the screen track first, so that the control finds its encoder.
        engine.nativeStartScreenCapture(engineHandle);
        control.prepareCapture(SIZE_ALIGN, SIZE_ALIGN);
        capturing = true;
        int ret = control.startScreenShare(data, mode);
        if (ret != 0) {
            stopScreenShare();
        }
        return ret;
    }

    /** Stops the whole share; -1 when none runs. */
    public synchronized int stopScreenShare() {
        if (!capturing) {
            return -1;
        }
        capturing = false;
        if (control.state.get() != 0) {
            control.stopScreenShare(AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode);
        }
        control.release();
        engine.nativeStopScreenCapture(engineHandle);
        if (audioStreamId >= 0) {
            engine.removeExternalAudioStream(audioStreamId);
            audioStreamId = -1;
        }
        LogRouter.logInfo(TAG, "stopScreenShare");
        return 0;
    }

    /** Stops one part of the share (its video or its audio) and keeps the rest. */
    public synchronized void stopScreenShareMode(AliRtcEngine.AliRtcScreenShareMode mode) {
        if (capturing && control.state.get() != 0) {
            control.stopScreenShare(mode);
        }
    }

    /** The volume (0-100) the shared audio is published at, now and for audio shared later. */
    public synchronized int setAudioPublishVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -1;
        }
        audioPublishVolume = volume;
        return audioStreamId >= 0 ? engine.setExternalAudioStreamPublishVolume(audioStreamId, volume) : 0;
    }

    private synchronized int ensureAudioStream(int sampleRate, int channels) {
        if (audioStreamId < 0 && capturing) {
            AliRtcEngine.AliRtcExternalAudioStreamConfig config = new AliRtcEngine.AliRtcExternalAudioStreamConfig();
            config.sampleRate = sampleRate;
            config.channels = channels;
            config.playoutVolume = 0;
            config.publishVolume = audioPublishVolume;
            int streamId = engine.addExternalAudioStream(config);
            audioStreamId = streamId >= 0 ? streamId : -1;
        }
        return audioStreamId;
    }
}
