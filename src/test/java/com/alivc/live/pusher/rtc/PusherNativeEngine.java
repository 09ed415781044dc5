/*
 * Shadows AliRtcEngineImpl on top of RecordingNativeEngine and overrides the native calls for
 * accompaniment, volumes, mic, audio profile and effects, speakerphone, mixing, subscribing, SEI,
 * data channel and stopping a recording. Each of those appends a text line built from its
 * arguments to the shared calls list and, where it returns an int, returns 0. Tests look calls up
 * by the prefix of that line, so any change to a format here must be matched in the expected
 * strings. The accompaniment duration and position getters return fixed values and note nothing.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.AliRtcLiveTranscodingParam;
import com.alivc.rtc.RecordingNativeEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The recording engine stand-in, also noting the native calls the pusher's jobs end in, and
 * answering the accompaniment's position and length.
 */
@Implements(value = AliRtcEngineImpl.class, isInAndroidSdk = false)
public class PusherNativeEngine extends RecordingNativeEngine {
    /**
     * Accompaniment length the duration getter reports: 180000 ms, three minutes.
     */
    static final int BGM_DURATION_MS = 180000;

    /**
     * Locks on RecordingNativeEngine.class so lines added here and by code holding the same lock
     * are not interleaved in the shared list.
     */
    private static void note(String call) {
        synchronized (RecordingNativeEngine.class) {
            calls.add(call);
        }
    }

    @Implementation
    protected int nativeStartAudioAccompany(long nativePtr, String path, boolean onlyLocalPlay, boolean replaceMic,
                                            int loopCycles, long startPos, int publishVolume, int playoutVolume) {
        // startPos is left out of the noted line, so tests cannot check the start position.
        note("bgm:" + path + "," + onlyLocalPlay + "," + replaceMic + "," + loopCycles + "," + publishVolume + "," + playoutVolume);
        return 0;
    }

    @Implementation
    protected int nativePauseAudioAccompany(long nativePtr) {
        note("bgmPause");
        return 0;
    }

    @Implementation
    protected int nativeGetAudioAccompanyDuration(long nativePtr) {
        return BGM_DURATION_MS;
    }

    @Implementation
    protected int nativeGetAudioAccompanyCurrentPosition(long nativePtr) {
        // A fixed position of 1500, with no call noted.
        return 1500;
    }

    @Implementation
    protected int nativeSetAudioAccompanyVolume(long nativePtr, int volume) {
        note("bgmVolume:" + volume);
        return 0;
    }

    @Implementation
    protected int nativeSetRecordingVolume(long nativePtr, int volume) {
        note("recordingVolume:" + volume);
        return 0;
    }

    @Implementation
    protected int nativeMuteLocalMic(long nativePtr, boolean mute, int mode) {
        note("muteMic:" + mute + "," + mode);
        return 0;
    }

    @Implementation
    protected int nativeSetAudioProfile(long nativePtr, int profile, int scenario) {
        note("audioProfile:" + profile + "," + scenario);
        return 0;
    }

    @Implementation
    protected int nativeSetAudioEffectVoiceChangerMode(long nativePtr, int mode) {
        note("voiceChanger:" + mode);
        return 0;
    }

    @Implementation
    protected int nativePlayAudioEffect(long nativePtr, int id, String path, int publishCount, boolean loop, long startPos,
                                        int localVolume, int remoteVolume) {
        // Only the id, path and publish count are noted; loop, start position and volumes are
        // dropped.
        note("effect:" + id + "," + path + "," + publishCount);
        return 0;
    }

    @Implementation
    protected void nativeEnableSpeakerphone(long nativePtr, boolean enable) {
        note("speakerphone:" + enable);
    }

    @Implementation
    protected int nativeUpdatePublishLiveStreamWithTaskId(long nativePtr, String taskId, AliRtcLiveTranscodingParam param) {
        // mixParam may be null, and a dash is then written where the user count would be.
        note("mix:" + taskId + "," + param.mixMode + "," + (param.mixParam == null ? "-" : param.mixParam.users.size()));
        return 0;
    }

    @Implementation
    protected int nativeSubscribeRemoteMediaStream3(long nativePtr, String uid, int videoTrack, int audioTrack) {
        note("subscribe:" + uid + "," + videoTrack + "," + audioTrack);
        return 0;
    }

    @Implementation
    protected int nativeSendMediaExtensionMsg(long nativePtr, byte[] data, int repeatCount, int timeout,
                                              boolean immediately, int track) {
        // The payload is read back as UTF-8 so tests can compare the text they sent; track,
        // timeout and immediately are not noted.
        note("sei:" + new String(data, java.nio.charset.StandardCharsets.UTF_8) + "," + repeatCount);
        return 0;
    }

    @Implementation
    protected int nativeSendDataChannelMsg(long nativePtr, AliRtcEngine.AliRtcDataChannelMsg message) {
        // The message type is written by its enum name, followed by the payload read as UTF-8.
        note("data:" + message.type + "," + new String(message.data, java.nio.charset.StandardCharsets.UTF_8));
        return 0;
    }

    @Implementation
    protected int nativeStopRecord(long nativePtr) {
        note("stopRecord");
        return 0;
    }
}
