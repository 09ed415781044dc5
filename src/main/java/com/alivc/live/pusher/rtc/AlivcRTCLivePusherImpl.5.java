package com.alivc.live.pusher.rtc;

import android.text.TextUtils;
import com.alivc.live.annotations.AlivcLiveAudioEffectBeautifyMode;
import com.alivc.live.annotations.AlivcLiveAudioEffectEqualizationBandFrequency;
import com.alivc.live.annotations.AlivcLiveAudioEffectReverbParamType;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveAudioSource;
import com.alivc.live.annotations.AlivcLiveChannelProfile;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.manager.StreamFrameCounter;
import com.alivc.live.biz.utils.NativeBufferUtils;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcLiveAudioEffectConfig;
import com.alivc.live.pusher.AlivcLiveAudioFrameObserverConfig;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.rtc.AliRtcEngine;
import java.nio.charset.StandardCharsets;

import org.webrtc.utils.AlivcLog;

/**
 * Live pusher backed by the RTC engine.
 */
@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    private final StreamFrameCounter audioStreamFrameCounter = new StreamFrameCounter("audio");
    private final StreamFrameCounter videoStreamFrameCounter = new StreamFrameCounter("video");

    private final RtcEngineProxy rtcEngineProxy = RtcEngineProxy.getInstance();

    /**
     * Id of the external audio stream this instance added; -1 means none. It is volatile because
     * audio input and removal can run on different threads.
     */
    private volatile int mExternalAudioStreamId = -1;


    @Override
    public int removeExternalAudioStream(int streamId) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] removeExternalAudioStream: [" + streamId + "]");
        // Removal is refused with -1 when the push has no audio. This happens even if a stream id
        // exists. The id fields are not reset here.
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }

        int ret = aliRtcEngineInstance.removeExternalAudioStream(streamId);
        AlivcLog.i("AlivcRTCLivePusherImpl", "removeExternalAudioStream: [end][" + ret + "]");
        return ret;
    }

    @Override
    public void inputStreamVideoPtr(final long dataPtr, final int width, final int height, final int stride, final int size, final long pts, final int rotation) {

    }

    @Override
    public void inputStreamVideoData(final byte[] data, final int width, final int height, final int stride, final int size, final long pts, final int rotation) {
        if (!isPushHasVideo()) {
            return;
        }
        AlivcLivePushConfig pushConfig = this.mAlivcLivePushConfig;
        if (null == pushConfig) {
            return;
        }
        // The image format comes from the push config. If it has no RTC equivalent, the frame is
        // dropped before the engine is touched.
        AliRtcEngine.AliRtcVideoFormat format = MirrorModeConverter.toRtcVideoFormat(pushConfig.getAlivcExternMainImageFormat());
        if (format == null) {
            return;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return;
        }

        // A new frame object is built for each call. The caller's array is referenced, not copied,
        // so it must not be reused until the engine has consumed it.
        AliRtcEngine.AliRtcRawDataFrame mAliRtcVideoFrame = new AliRtcEngine.AliRtcRawDataFrame();
        mAliRtcVideoFrame.format = format;
        mAliRtcVideoFrame.width = width;
        mAliRtcVideoFrame.height = height;
        mAliRtcVideoFrame.rotation = rotation;
        mAliRtcVideoFrame.videoFrameLength = size;
        mAliRtcVideoFrame.frame = data;
        mAliRtcVideoFrame.timestamp = pts;

        aliRtcEngineInstance.pushExternalVideoFrame(mAliRtcVideoFrame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

        // Only frames that reach the engine are counted. Frames rejected by the earlier checks do
        // not advance the counter.
        videoStreamFrameCounter.onFrame(pts);
    }

    @Override
    public void inputStreamAudioPtr(final long dataPtr, final int size, final int sampleRate, final int channels, final long pts) {
        // The native buffer is copied into a Java array so the byte[] path can handle it. The
        // size, not the array length, is passed on as the payload length.
        byte[] bytes = NativeBufferUtils.copyToBytes(dataPtr);
        inputStreamAudioData(bytes, size, sampleRate, channels, pts);
    }

    @Override
    public void inputStreamAudioData(final byte[] data, final int size, final int sampleRate, final int channels, final long pts) {
        // External audio is accepted only in extern-stream mode with audio enabled. Otherwise
        // frames are dropped silently and not counted.
        if (!isExternStreamPush()) {
            return;
        }
        if (!isPushHasAudio()) {
            return;
        }

        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return;
        }

        // The stream is created lazily on the first audio frame, using that frame's sample rate
        // and channel count; later frames with different values still go to the same stream. The
        // id is shared through the proxy, so a stream created by another pusher instance is reused
        // rather than added again.
        if (rtcEngineProxy.getExternalAudioStreamId() == -1) {

            // Disable capture from the system audio device
            aliRtcEngineInstance.setParameter("{\"audio\":{\"enable_system_audio_device_record\":\"FALSE\"}}");

            final AliRtcEngine.AliRtcExternalAudioStreamConfig mAliRtcExternalAudioStreamConfig = new AliRtcEngine.AliRtcExternalAudioStreamConfig();
            mAliRtcExternalAudioStreamConfig.sampleRate = sampleRate;
            mAliRtcExternalAudioStreamConfig.channels = channels;
            int streamId = aliRtcEngineInstance.addExternalAudioStream(mAliRtcExternalAudioStreamConfig);
            // A failed add can return a value other than -1. It is stored as is, and only -1 is
            // treated as "no stream".
            mExternalAudioStreamId = streamId;

            rtcEngineProxy.setExternalAudioStreamId(streamId);
            AlivcLog.i("AlivcRTCLivePusherImpl", "inputStreamAudioData: [end][" + streamId + "][" + size + "][" + sampleRate + "][" + channels + "]");
        }

        // This checks the id this instance stored, but frames are pushed to the proxy's id. If the
        // proxy already held an id when this instance started, the local field stays -1 and every
        // frame is dropped here.
        if (mExternalAudioStreamId != -1) {
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.data = data;
            // Samples per channel for 16-bit PCM: each sample is 2 bytes. For example, 3840 bytes
            // of stereo gives 3840 / (2 * 2) = 960 samples. A channels value of 0 throws
            // ArithmeticException.
            audioFrame.numSamples = size / (channels * 2);
            audioFrame.numChannels = channels;
            audioFrame.sampleRate = sampleRate;
            audioFrame.bytesPerSample = 2;
            aliRtcEngineInstance.pushExternalAudioStreamRawData(rtcEngineProxy.getExternalAudioStreamId(), audioFrame);

            audioStreamFrameCounter.onFrame(pts);
        }
    }

    @Override
    public int addDynamicsAddons(String filepath, float left, float top, float right, float bottom) {
        return 0;
    }

    @Override
    public void removeDynamicsAddons(int effectId) {
    }

    @Override
    public void setExposure(int value) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setExposure: [" + value + "]");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return;
        }

        aliRtcEngineInstance.SetExposure(value);
    }

    @Override
    public int getCurrentExposure() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] getCurrentExposure");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return 0;
        }

        // Engine exposure values are narrowed to int, so fractional parts are truncated. With no
        // engine, 0 is returned, which cannot be told apart from a real 0.
        return (int) aliRtcEngineInstance.GetCurrentExposure();
    }

    @Override
    public int getSupportedMinExposure() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] getSupportedMinExposure");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return 0;
        }

        return (int) aliRtcEngineInstance.GetMinExposure();
    }

    @Override
    public int getSupportedMaxExposure() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] getSupportedMaxExposure");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return 0;
        }

        return (int) aliRtcEngineInstance.GetMaxExposure();
    }

    @Override
    public int enableSEIVideoStream(boolean enable) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableSEIVideoStream: [" + enable + "]");

        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }

        return aliRtcEngineInstance.enableSEIVideoStream(enable);
    }

    @Override
    public void sendMessage(String msg, int times, int indicator, boolean must) {
        if (TextUtils.isEmpty(msg)) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, info is empty");
            return;
        }
        // The 4000 limit counts UTF-16 chars, not encoded bytes. Multi-byte text can therefore
        // exceed 4000 bytes after UTF-8 encoding.
        int length = msg.length();
        if (length > 4000) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, info is oversize, max length is 4000");
            return;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return;
        }

        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        aliRtcEngineInstance.sendMediaExtensionMsg(data, times, indicator, must);
    }

    @Override
    public void sendMessage(String msg, int times, int indicator, boolean must, int repeatTimes) {
        if (TextUtils.isEmpty(msg)) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, info is empty");
            return;
        }
        // The same char-count limit applies here as in the overload without repeatTimes.
        int length = msg.length();
        if (length > 4000) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, info is oversize, max length is 4000");
            return;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return;
        }

        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        aliRtcEngineInstance.sendMediaExtensionMsgEx(data, times, indicator, must, repeatTimes);
    }

    @Override
    public int sendDataChannelMessage(String msg) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] sendDataChannelMessage: [" + msg + "]");

        // An empty message is rejected with -1 before the engine is consulted. Unlike sendMessage,
        // there is no length cap on this path.
        if (TextUtils.isEmpty(msg)) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, message is empty");
            return -1;
        }

        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }

        final AliRtcEngine.AliRtcDataChannelMsg message = new AliRtcEngine.AliRtcDataChannelMsg();
        message.type = AliRtcEngine.AliRtcDataMsgType.AliEngineDataMsgCustom;
        message.data = msg.getBytes(StandardCharsets.UTF_8);
        return aliRtcEngineInstance.sendDataChannelMsg(message);
    }

    @Override
    public int setLiveMixTranscodingConfig(final AlivcLiveTranscodingConfig config) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setLiveMixTranscodingConfig: [" + config + "]");
        return rtcEngineProxy.setLiveMixTranscodingConfig(config);
    }

    @Override
    public int muteLocalCamera(boolean mute) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] muteLocalCamera: [" + mute + "]");
        if (!isPushHasVideo()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }
        int ret = aliRtcEngineInstance.muteLocalCamera(
                mute,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera
        );
        AlivcLog.i("AlivcRTCLivePusherImpl", "muteLocalCamera: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int enableLocalCamera(boolean enable) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableLocalCamera: [" + enable + "]");
        if (!isPushHasVideo()) {
            return -1;
        }
        // This goes through the proxy singleton, not the engine directly, so any proxy-side
        // bookkeeping of the local video state stays in step.
        return RtcEngineProxy.getInstance().enableLocalVideo(enable);
    }

    @Override
    public int startAudioCapture(final boolean start) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startAudioCapture: [" + start + "]");
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }

        int ret = aliRtcEngineInstance.startAudioCapture(start);
        AlivcLog.i("AlivcRTCLivePusherImpl", "startAudioCapture: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int stopAudioCapture() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopAudioCapture: ");
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }

        int ret = aliRtcEngineInstance.stopAudioCapture();
        AlivcLog.i("AlivcRTCLivePusherImpl", "stopAudioCapture: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int enableSpeakerphone(boolean enable) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableSpeakerphone: [" + enable + "]");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }

        int ret = aliRtcEngineInstance.enableSpeakerphone(enable);
        AlivcLog.i("AlivcRTCLivePusherImpl", "enableSpeakerphone: [end][" + ret + "]");
        return ret;
    }

    @Override
    public boolean isSpeakerphoneOn() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] isSpeakerphoneOn");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return false;
        }
        return aliRtcEngineInstance.isSpeakerOn();
    }

    @Override
    public int setChannelProfile(AlivcLiveChannelProfile alivcLiveChannelProfile) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setChannelProfile: [" + alivcLiveChannelProfile + "]");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }
        // The profile is converted to the engine's enum before the call. No push-mode check is
        // made, so this works for audio-only and video-only pushes alike.
        return aliRtcEngineInstance.setChannelProfile(
                MirrorModeConverter.toRtcChannelProfile(alivcLiveChannelProfile)
        );
    }

    @Override
    public int setAudioProfile(AlivcLiveAudioProfileQualityMode alivcLiveChannelProfile) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioProfile: [" + alivcLiveChannelProfile + "]");
        AlivcLivePushConfig pushConfig = this.mAlivcLivePushConfig;
        AlivcAudioSceneModeEnum audioSceneModeEnum;
        // Without a push config, the default audio scene mode is used, so the profile can be set
        // before configuration.
        if (pushConfig != null) {
            audioSceneModeEnum = pushConfig.getAudioSceneMode();
        } else {
            audioSceneModeEnum = AlivcAudioSceneModeEnum.AUDIO_SCENE_DEFAULT_MODE;
        }
        return rtcEngineProxy.setAudioProfile(alivcLiveChannelProfile, audioSceneModeEnum);
    }

    @Override
    public int setAudioEffectPitchValue(double pitchValue) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioEffectPitchValue: [" + pitchValue + "]");
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }
        return aliRtcEngineInstance.setAudioEffectPitchValue(pitchValue);
    }

    @Override
    public int setAudioEffectBeautifyMode(AlivcLiveAudioEffectBeautifyMode beautifyMode) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioEffectBeautifyMode: [" + beautifyMode + "]");
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }
        return aliRtcEngineInstance.setAudioEffectBeautifyMode(
                MirrorModeConverter.toRtcBeautifyMode(beautifyMode)
        );
    }

    @Override
    public int setAudioEffectReverbParamType(AlivcLiveAudioEffectReverbParamType reverbParamType, float paramValue) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioEffectReverbParamType: [" + reverbParamType + "][" + paramValue + "]");
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }
        return aliRtcEngineInstance.setAudioEffectReverbParamType(
                MirrorModeConverter.toRtcReverbParamType(reverbParamType),
                paramValue
        );
    }

    @Override
    public int setAudioEffectEqualizationParam(AlivcLiveAudioEffectEqualizationBandFrequency frequency, float gain) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioEffectEqualizationParam: [" + frequency + "][" + gain + "]");
        if (!isPushHasAudio()) {
            return -1;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return -1;
        }
        return aliRtcEngineInstance.setAudioEffectEqualizationParam(
                MirrorModeConverter.toRtcEqualizationBandFrequency(frequency),
                gain
        );
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, int reportVad) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableAudioVolumeIndication: [" + interval + "][" + smooth + "][" + reportVad + "]");
        // The -1 default is returned and logged when no engine exists, so callers see the same
        // failure code as from the audio guards.
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.enableAudioVolumeIndication(interval, smooth, reportVad);
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "enableAudioVolumeIndication: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int enableAudioFrameObserver(boolean enable, AlivcLiveAudioSource source, AlivcLiveAudioFrameObserverConfig config) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableAudioFrameObserver: [" + enable + "][" + source + "][" + config + "]");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.enableAudioFrameObserver(
                    enable,
                    MirrorModeConverter.toRtcAudioSource(source),
                    MirrorModeConverter.toRtcAudioFrameObserverConfig(config)
            );
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "enableAudioFrameObserver: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int preloadAudioEffect(int effectId, String path) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] preloadAudioEffect: [" + effectId + "][" + path + "]");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.preloadAudioEffect(effectId, path);
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "preloadAudioEffect: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int unloadAudioEffect(int effectId) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] unloadAudioEffect: [" + effectId + "]");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.unloadAudioEffect(effectId);
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "unloadAudioEffect: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int playAudioEffect(int effectId, String path, AlivcLiveAudioEffectConfig config) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] playAudioEffect: [" + effectId + "][" + path + "][" + config + "]");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.playAudioEffect(
                    effectId,
                    path,
                    MirrorModeConverter.toRtcAudioEffectConfig(config)
            );
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "playAudioEffect: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int stopAudioEffect(int effectId) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopAudioEffect: [" + effectId + "]");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.stopAudioEffect(effectId);
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "stopAudioEffect: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int stopAllAudioEffects() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopAllAudioEffects");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.stopAllAudioEffects();
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "stopAllAudioEffects: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int setAudioEffectPublishVolume(int effectId, int volume) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioEffectPublishVolume: [" + effectId + "][" + volume + "]");
        int ret = -1;
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance != null) {
            ret = aliRtcEngineInstance.setAudioEffectPublishVolume(effectId, volume);
        }
        AlivcLog.i("AlivcRTCLivePusherImpl", "setAudioEffectPublishVolume: [end][" + ret + "]");
        return ret;
    }

}
