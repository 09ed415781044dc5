package com.alivc.live.pusher.rtc;

import android.content.Context;
import com.alivc.live.annotations.AlivcLivePushKickedOutType;
import com.alivc.live.annotations.AlivcLiveVideoCodecManufacturer;
import com.alivc.live.annotations.LivePublishType;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.MixTranscodingStateReport;
import com.alivc.live.biz.logreport.PushErrorReport;
import com.alivc.live.biz.logreport.PushPauseReport;
import com.alivc.live.biz.logreport.PushRestartReport;
import com.alivc.live.biz.logreport.PushResumeReport;
import com.alivc.live.biz.logreport.PushStartReport;
import com.alivc.live.biz.logreport.PushStopReport;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.biz.utils.DeviceUtils;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcLiveNetworkQualityProbeConfig;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.rtc.AliRtcEngine;

import org.webrtc.utils.AlivcLog;

@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    private static final String TAG = "AlivcRTCLivePusherImpl";

    private Context mContext = null;

    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    private final CallbackHandler<AlivcLivePushInfoListener> pushInfoCallbackHandler =
            new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushErrorListener> pushErrorCallbackHandler =
            new CallbackHandler<>();

    /**
     * Volatile so that the detecting state written by the start and stop calls is seen across
     * threads.
     */
    private volatile boolean mIsNetworkLastMileDetecting = false;

    private AlivcLivePushStatsInfo mCurrentPushStatsInfo = null;

    private LiveEventReporter mLiveEventReporter = null;

    /**
     * Each audio-effect call forwards to the RTC engine and returns -1 when no engine instance is
     * available; otherwise it returns the engine's own result.
     */
    @Override
    public int getAudioEffectPublishVolume(int soundId) {
        AlivcLog.i(TAG, "[API-Pusher] getAudioEffectPublishVolume: [" + soundId + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.getAudioEffectPublishVolume(soundId);
        }

        AlivcLog.i(TAG, "getAudioEffectPublishVolume: [end][" + ret + "]");
        return ret;

    }

    @Override
    public int setAudioEffectPlayoutVolume(int soundId, int volume) {
        AlivcLog.i(TAG, "[API-Pusher] setAudioEffectPlayoutVolume: [" + soundId + "][" + volume + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.setAudioEffectPlayoutVolume(soundId, volume);
        }

        AlivcLog.i(TAG, "setAudioEffectPlayoutVolume: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int getAudioEffectPlayoutVolume(int soundId) {
        AlivcLog.i(TAG, "[API-Pusher] getAudioEffectPlayoutVolume: [" + soundId + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.getAudioEffectPlayoutVolume(soundId);
        }

        AlivcLog.i(TAG, "getAudioEffectPlayoutVolume: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int setAllAudioEffectsPublishVolume(int volume) {
        AlivcLog.i(TAG, "[API-Pusher] setAllAudioEffectsPublishVolume: [" + volume + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.setAllAudioEffectsPublishVolume(volume);
        }
        AlivcLog.i(TAG, "setAllAudioEffectsPublishVolume: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int setAllAudioEffectsPlayoutVolume(int volume) {
        AlivcLog.i(TAG, "[API-Pusher] setAllAudioEffectsPlayoutVolume: [" + volume + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.setAllAudioEffectsPlayoutVolume(volume);
        }
        AlivcLog.i(TAG, "setAllAudioEffectsPlayoutVolume: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int pauseAudioEffect(int soundId) {
        AlivcLog.i(TAG, "[API-Pusher] pauseAudioEffect: [" + soundId + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.pauseAudioEffect(soundId);
        }

        AlivcLog.i(TAG, "pauseAudioEffect: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int pauseAllAudioEffects() {
        AlivcLog.i(TAG, "[API-Pusher] pauseAllAudioEffects");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.pauseAllAudioEffects();
        }

        AlivcLog.i(TAG, "pauseAllAudioEffects: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int resumeAudioEffect(int soundId) {
        AlivcLog.i(TAG, "[API-Pusher] resumeAudioEffect: [" + soundId + "]");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.resumeAudioEffect(soundId);
        }

        AlivcLog.i(TAG, "resumeAudioEffect: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int resumeAllAudioEffects() {
        AlivcLog.i(TAG, "[API-Pusher] resumeAllAudioEffects");
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.resumeAllAudioEffects();
        }

        AlivcLog.i(TAG, "resumeAllAudioEffects: [end][" + ret + "]");
        return ret;
    }

    @Override
    public int startLastMileDetect(AlivcLiveNetworkQualityProbeConfig config) {
        AlivcLog.i(TAG, "[API-Pusher] startLastMileDetect: [" + config + "]");
        // The checks run in order: probe already running, then null config, then push already in
        // progress. Each failure returns -1 without touching the engine.
        if (mIsNetworkLastMileDetecting) {
            AlivcLog.w(TAG, "startLastMileDetect: [end] already started last mile detect!");
            return -1;
        }
        if (null == config) {
            AlivcLog.e(TAG, "startLastMileDetect: [end] invalid networkQualityProbeConfig!");
            return -1;
        }
        if (isPushing()) {
            AlivcLog.e(TAG, "startLastMileDetect: [end] Network quality detection needs to be called before streaming, and it cannot be called after streaming.");
            return -1;
        }

        // With no engine the method returns -1 and the flag stays false, so a later call can try
        // again.
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null == rtcEngine) {
            return -1;
        }

        AliRtcEngine.AlirtcNetworkQualityProbeConfig localConfig = new AliRtcEngine.AlirtcNetworkQualityProbeConfig();
        localConfig.probeUplink = config.probeUpLink;
        localConfig.probeDownlink = config.probeDownLink;
        localConfig.expectedUplinkBitrateKbps = config.upLinkBandWidth;
        localConfig.expectedDownlinkBitrateKbps = config.downLinkBandWidth;
        // The flag is set before the probe starts, so a second call returns -1 even if the engine
        // rejects this one. If that happens the flag stays set until stopLastMileDetect is called.
        mIsNetworkLastMileDetecting = true;

        return rtcEngine.startNetworkQualityProbeTest(localConfig);
    }

    @Override
    public int stopLastMileDetect() {
        AlivcLog.i(TAG, "[API-Pusher] stopLastMileDetect");
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null == rtcEngine) {
            return -1;
        }

        // The flag is cleared only when an engine exists, so it stays set if the engine is gone.
        // It is cleared before the engine result is known, whatever the stop call returns.
        mIsNetworkLastMileDetecting = false;
        return rtcEngine.stopNetworkQualityProbeTest();
    }

    @Override
    public AlivcLiveVideoCodecManufacturer getCurrentEncoderManufacturer(boolean isCameraStream) {
        AlivcLiveVideoCodecManufacturer ret = AlivcLiveVideoCodecManufacturer.UNKNOWN;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            // The camera or screen choice is turned into an RTC stream type, and the engine's
            // answer is mapped back to the live enum. UNKNOWN is returned when no engine exists.
            ret = MirrorModeConverter.toLiveCodecManufacturer(rtcEngine.getCurrentEncoderManufacturer(
                    MirrorModeConverter.toRtcStreamType(
                            isCameraStream ? AlivcLivePlayVideoStreamType.STREAM_CAMERA
                                    : AlivcLivePlayVideoStreamType.STREAM_SCREEN
                    )));
        }

        AlivcLog.i(TAG, "[API-Pusher] getCurrentEncoderManufacturer: [" + isCameraStream + "][" + ret + "]");
        return ret;
    }

    /**
     * Returns -1 when there is no engine; the params string is passed on unchanged.
     */
    @Override
    public int setParameter(String params) {
        int ret = -1;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = rtcEngine.setParameter(params);
        }

        AlivcLog.i(TAG, "[API-Pusher] setParameter: [" + params + "][" + ret + "]");
        return ret;
    }

    @Override
    public String getParameter(String paramKey) {
        // Returns null when there is no engine.
        String ret = null;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();

        if (null != rtcEngine) {
            ret = rtcEngine.getParameter(paramKey);
        }

        AlivcLog.i(TAG, "[API-Pusher] getParameter: [" + paramKey + "][" + ret + "]");
        return ret;
    }

    @Override
    public String getLiveTraceId() {
        // Always returns an empty string on this pusher.
        return "";
    }

    @Override
    public void onPreviewStarted() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPreviewStarted");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPreviewStarted(getLivePusherReference());
            }
        });
    }

    @Override
    public void onFirstFramePreviewed() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onFirstFramePreviewed");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onFirstFramePreviewed(getLivePusherReference());
            }
        });

    }

    @Override
    public void onPushStarted() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPushStarted");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushStarted(getLivePusherReference());
            }
        });

        // The start event is reported only after listeners are dispatched, and only when a
        // reporter is set. The same order holds for pause, resume, restart and stop.
        if (mLiveEventReporter != null) {
            final PushStartReport.Params params = new PushStartReport.Params();
            mLiveEventReporter.report(PushStartReport.EVENT_TYPE, PushStartReport.EVENT_NAME, PushStartReport.buildArgs(params));
        }
    }

    @Override
    public void onPushPaused() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPushPaused");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushPaused(getLivePusherReference());
            }
        });

        if (mLiveEventReporter != null) {
            final PushPauseReport.Params params = new PushPauseReport.Params();
            mLiveEventReporter.report(PushPauseReport.EVENT_TYPE, PushPauseReport.EVENT_NAME, PushPauseReport.buildArgs(params));
        }
    }

    @Override
    public void onPushResumed() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPushResumed");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushResumed(getLivePusherReference());
            }
        });

        if (mLiveEventReporter != null) {
            final PushResumeReport.Params params = new PushResumeReport.Params();
            mLiveEventReporter.report(PushResumeReport.EVENT_TYPE, PushResumeReport.EVENT_NAME, PushResumeReport.buildArgs(params));
        }
    }

    public void onPushRestart() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPushRestarted");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushRestarted(getLivePusherReference());
            }
        });

        if (mLiveEventReporter != null) {
            final PushRestartReport.Params params = new PushRestartReport.Params();
            mLiveEventReporter.report(PushRestartReport.EVENT_TYPE, PushRestartReport.EVENT_NAME, PushRestartReport.buildArgs(params));
        }
    }

    @Override
    public void onPushStopped() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPushStopped");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushStopped(getLivePusherReference());
            }
        });

        if (mLiveEventReporter != null) {
            final PushStopReport.Params params = new PushStopReport.Params();
            // Only the stop report carries the push URL.
            params.url = getPushUrl();
            mLiveEventReporter.report(PushStopReport.EVENT_TYPE, PushStopReport.EVENT_NAME, PushStopReport.buildArgs(params));
        }
    }

    @Override
    public void onPushStatistics(final AliRtcEngine.AliRtcStats rtcStats, final AliRtcEngine.AliRtcLocalAudioStats localAudioStats,
                                 final AliRtcEngine.AliRtcLocalVideoStats localVideoStats) {
        // A new stats object is built for each callback, and every source may be null. Fields
        // whose source is missing keep their defaults, and the config fields are only filled once
        // a push config is set.
        final AlivcLivePushStatsInfo statsInfo = new AlivcLivePushStatsInfo();
        statsInfo.publishType = LivePublishType.AlivcLiveStreamRtc.getValue();
        statsInfo.memory = DeviceUtils.getMemoryUsage(mContext);
        if (null != localAudioStats) {
            statsInfo.audioUploadBitrate = localAudioStats.sentBitrate;
            statsInfo.audioCapturingSampleRate = localAudioStats.sentSamplerate;
        }
        if (null != localVideoStats) {
            statsInfo.videoCaptureFps = localVideoStats.captureFps;
            statsInfo.videoEncodeFps = localVideoStats.encodeFps;
            // actualEncodeBitrate is divided by 1000 while the other bitrates are copied as they
            // are, so this one field is rescaled into the same unit as its neighbours; for example
            // 1500000 becomes 1500.
            statsInfo.videoEncodeBitrate = localVideoStats.actualEncodeBitrate / 1000;
            statsInfo.videoUploadBitrate = localVideoStats.sentBitrate;
            statsInfo.videoUploadFps = localVideoStats.sentFps;
            // The audio upload fps is filled from the video stats' sentFps, so it equals
            // videoUploadFps and stays at its default when localVideoStats is null.
            statsInfo.audioUploadFps = localVideoStats.sentFps;
        }
        if (null != rtcStats) {
            statsInfo.totalSizeOfUploadedPackets = rtcStats.sentBytes;
            // callDuration is scaled by 1000 to fill the total upload time, so 42 becomes 42000;
            // the L suffix makes the product long.
            statsInfo.totalTimeOfUploading = rtcStats.callDuration * 1000L;
            // The cast to int drops the high bits of the expected-packet counter if it ever goes
            // past Integer.MAX_VALUE.
            statsInfo.currentUploadPacketSize = (int) rtcStats.sentExpectedPkts;
            statsInfo.rtt = (int) rtcStats.lastmileDelay;
            // Both lost rates come from the receive-side loss rate rcvdLossRate, not from
            // sentLossRate, so the two fields always hold the same truncated value.
            statsInfo.videoLostRate = (int) rtcStats.rcvdLossRate;
            statsInfo.audioLostRate = (int) rtcStats.rcvdLossRate;
            statsInfo.cpu = rtcStats.cpuUsage;

            AlivcLivePushStatsInfo.RtcStats stats = new AlivcLivePushStatsInfo.RtcStats();
            statsInfo.rtcStats = stats;
            stats.availableSendKbitrate = rtcStats.availableSendKbitrate;
            stats.sentKbitrate = rtcStats.sentKbitrate;
            stats.rcvdKbitrate = rtcStats.rcvdKbitrate;
            stats.sentBytes = rtcStats.sentBytes;
            stats.rcvdBytes = rtcStats.rcvdBytes;
            stats.videoRcvdKbitrate = rtcStats.videoRcvdKbitrate;
            stats.videoSentKbitrate = rtcStats.videoSentKbitrate;
            stats.callDuration = rtcStats.callDuration;
            stats.sentLossRate = rtcStats.sentLossRate;
            stats.sentLossPkts = rtcStats.sentLossPkts;
            stats.sentExpectedPkts = rtcStats.sentExpectedPkts;
            stats.rcvdLossRate = rtcStats.rcvdLossRate;
            stats.rcvdLossPkts = rtcStats.rcvdLossPkts;
            stats.rcvdExpectedPkts = rtcStats.rcvdExpectedPkts;
            stats.lastMileDelay = rtcStats.lastmileDelay;
        }
        if (null != mAlivcLivePushConfig) {
            statsInfo.videoEncodeMode = mAlivcLivePushConfig.getVideoEncodeMode();
            statsInfo.videoEncodeParam = mAlivcLivePushConfig.getVideoEncodeType().ordinal();
            statsInfo.videoEncodingWidth = mAlivcLivePushConfig.getWidth();
            statsInfo.videoEncodingHeight = mAlivcLivePushConfig.getHeight();
            statsInfo.videoEncodingGopSize = mAlivcLivePushConfig.getVideoEncodeGop();
        }

        // The snapshot is stored before dispatch, so a reader of mCurrentPushStatsInfo sees the
        // same object the listeners get. The listeners are called on the SUB thread mode rather
        // than by plain dispatch like the other callbacks.
        mCurrentPushStatsInfo = statsInfo;
        pushInfoCallbackHandler.dispatchOn(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushStatistics(getLivePusherReference(), statsInfo);
            }
        }, CallbackHandler.ThreadMode.SUB);
    }

    @Override
    public void onLiveMixTranscodingStateChanged(String appId, int state, int errorCode) {
        if (mLiveEventReporter != null) {
            final MixTranscodingStateReport.Params params = new MixTranscodingStateReport.Params();
            params.appId = appId;
            params.state = state;
            params.errorCode = errorCode;
            // The event name here is the literal "interactiveMPU" and not a constant from
            // MixTranscodingStateReport. The state change is only reported and no listener is
            // called.
            mLiveEventReporter.report(MixTranscodingStateReport.EVENT_TYPE, "interactiveMPU", MixTranscodingStateReport.buildArgs(params));
        }

    }

    @Override
    public void onUpdateLiveMixTranscodingConfig(final boolean result, final String message) {
        AlivcLog.i(TAG, "[CBK-PushInfo] onSetLiveMixTranscodingConfig: [" + result + "][" + message + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onSetLiveMixTranscodingConfig(getLivePusherReference(), result, message);
            }
        });
    }

    @Override
    public void onBye(final int code) {
        AlivcLog.i(TAG, "[CBK-PushInfo] onKickedOutByServer: [" + code + "]");

        // On a kick-out the report always records the common failure code, with the server code
        // only in the message text. Listeners instead get the code mapped through
        // AlivcLivePushKickedOutType.fromCode.
        if (mLiveEventReporter != null) {
            final PushErrorReport.Params params = new PushErrorReport.Params();
            params.code = AlivcLivePushError.ALIVC_COMMON_RETURN_FAILED.getCode();
            params.message = "kicked out by server, code: " + code;
            mLiveEventReporter.report(PushErrorReport.EVENT_TYPE, PushErrorReport.EVENT_NAME, PushErrorReport.buildArgs(params));
        }

        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onKickedOutByServer(getLivePusherReference(), AlivcLivePushKickedOutType.fromCode(code));
            }
        });
    }

    @Override
    public void onError(final int code, final String message) {
        // The error object comes from a code lookup and is then given the raw code and message, so
        // listeners and the log see the engine's exact values.
        final AlivcLivePushError error = AlivcLivePushError.getErrorByCode(code);
        error.setCode(code);
        error.setMsg(message);
        AlivcLog.e(TAG, "[CBK-PushError] onSDKError: [" + error + "]");
        // Listeners are notified first, then the error report is sent only if a reporter is set.
        pushErrorCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushErrorListener>() {
            @Override
            public void invoke(AlivcLivePushErrorListener listener) {
                listener.onSDKError(getLivePusherReference(), error);
            }
        });

        if (mLiveEventReporter != null) {
            final PushErrorReport.Params params = new PushErrorReport.Params();
            params.code = code;
            params.message = message;
            mLiveEventReporter.report(PushErrorReport.EVENT_TYPE, PushErrorReport.EVENT_NAME, PushErrorReport.buildArgs(params));
        }
    }
}
