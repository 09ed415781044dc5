package com.alivc.rtc;

import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.share.ScreenShareManager;

// This file holds one section of the engine implementation class. The section covers the live
// streaming, publish and record calls, the external video and audio controls, and the guard
// that wraps each API call. Members it relies on but does not declare here:
//   private static final com.alivc.rtc.log.LogSink TIME_TRACE
//   private final AtomicInteger mEngineHandlerState
//   private final ReentrantReadWriteLock.ReadLock mEngineHandlerReadLock
//   private native boolean nativeGetPushExternalVideoUseTexture(long p0)
//   private void checkVideoCanvas(AliRtcEngine.AliRtcVideoCanvas canvas)
//   public native int nativeStartLiveStreaming(long p0, AliRtcAuthInfo p1)
//   public native int nativeStopLiveStreaming(long p0)
//   public native int nativeStartPublishLiveStream(long p0, String p1, AliRtcLiveTranscodingParam p2)
//   public native int nativeUpdatePublishLiveStream(long p0, String p1, AliRtcLiveTranscodingParam p2)
//   public native int nativeUpdatePublishLiveStreamWithTaskId(long p0, String p1, AliRtcLiveTranscodingParam p2)
//   public native int nativeStopPublishLiveStream(long p0, String p1)
//   public native int nativeStopPublishLiveStreamWithTaskId(long p0, String p1)
//   public native int nativeGetPublishLiveStreamState(long p0, String p1)
//   public native int nativeGetPublishLiveStreamStateWithTaskId(long p0, String p1)
//   public native int nativeSetAudioEffectVoiceChangerMode(long p0, int p1)
//   public native int nativeSetAudioEffectPitchValue(long p0, double p1)
//   public native void nativeSetExternalVideoSource(long p0, boolean p1, boolean p2, int p3, int p4)
//   public native int nativeSetExternalImageData(long p0, AliRtcEngine.AliRtcRawDataFrame p1, int p2)
//   public native int nativeGetAudioAccompanyDuration(long p0)
//   public native boolean nativeStartRecord(long p0, int p1, int p2, String p3, int p4, int p5, int p6, int p7, boolean p8, boolean p9, long p10, long p11)
//   public native int nativeStopRecord(long p0)
public class AliRtcEngineImpl extends AliRtcEngine {
    // region engine handler guard
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;

        /**
         * Guard held for the length of one API call. Declared in try-with-resources so close()
         * always runs, even when the body returns or throws. It first writes the tag to the time
         * trace, then tries to take the engine handler read lock without waiting.
         */
        public ApiCallGuard(String tag) {
            TIME_TRACE.write(tag);
            // A failed tryLock leaves the guard inactive unless the handler state is 1. In any
            // other state the call is skipped instead of blocking, so an API call never waits on
            // whoever holds the write side.
            locked = mEngineHandlerReadLock.tryLock();
            if (!locked) {
                if (mEngineHandlerState.get() == 1) {
                    // fall back to a blocking acquire while the handler is in state 1
                    mEngineHandlerReadLock.lock();
                    // Set only after lock() returns, so close() never unlocks a lock this guard
                    // does not hold.
                    locked = true;
                }
            }
        }

        public boolean isActive() {
            // The lock alone is not enough. State 0 makes the guard inactive even while the read
            // lock is held, and every caller then takes its not-initialized branch.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // The trace is flushed on every exit, including when the lock was never taken.
            TIME_TRACE.flush();
            // Unlocks only when this guard took the lock. Clearing the flag makes a second close()
            // a no-op and keeps the read lock hold count balanced.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }
    // endregion

    private long mRtcEngineHandler = 0L;


    private ExternalVideoTextureHelper mAliRtcExternalPushHelper;


    private ScreenShareManager mScreenShareManager;



    private AliRtcViewManager mAliRtcViewManager;

    @Override
    public boolean startRecord(AliRtcRecordType recordType, AliRtcRecordFormat recordFormat, String filePath,
            AliRtcRecordAudioConfig audioConfig, AliRtcRecordVideoConfig videoConfig, long recordConfig, long appDrawKey) {
        // The record call returns false in two cases: when the guard is inactive and when the
        // native call reports failure.
        try (ApiCallGuard guard = new ApiCallGuard("startRecord")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startRecord:filePath:" + filePath
                    + "&&recordType:" + recordType + "&&recordFormat:" + recordFormat);

                int ntype = recordType.getValue();
                int itype = recordFormat.getValue();
                // These are the values sent when a config is null. With no audioConfig the rate is
                // 16000, quality and the video values are 0, external capture PCM is not recorded,
                // and external render PCM is recorded.
                int sampleRate = 16000;
                int protocol = 0;
                int codeRate = 0;
                int videoModel = 0;
                boolean externalPcmCaptureRecording = false;
                boolean externalPcmRenderRecording = true;
                // Each config object overrides all of its defaults at once. A non-null audioConfig
                // must have non-null sampleRate and quality, or getId/getValue throws inside the
                // guard. The same holds for videoConfig's quality and encodeMode.
                if(audioConfig != null){
                    sampleRate = audioConfig.sampleRate.getId();
                    protocol = audioConfig.quality.getValue();
                    externalPcmCaptureRecording = audioConfig.externalPcmCaptureRecording;
                    externalPcmRenderRecording = audioConfig.externalPcmRenderRecording;
                }
                if(videoConfig != null){
                    codeRate = videoConfig.quality.getValue();
                    videoModel = videoConfig.encodeMode.getValue();
                }
                // The arguments go to native in a fixed order: record type, format, path, then the
                // audio values, the video values, the two PCM flags, and the two long values
                // passed through unchanged.
                boolean state = nativeStartRecord(mRtcEngineHandler, ntype, itype, filePath, sampleRate, protocol, codeRate, videoModel, externalPcmCaptureRecording, externalPcmRenderRecording, recordConfig, appDrawKey);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]StartRecord:" + state);
                return state;
            }
        }
        return false;
    }

    @Override
    public void startLiveStreaming(AliRtcAuthInfo aliRtcAuthInfo) {
        try (ApiCallGuard guard = new ApiCallGuard("startLiveStreaming")) {
            if (guard.isActive()) {
                // aliRtcAuthInfo must be non-null. toString() is called before any check, so a
                // null argument throws here.
                LogRouter.logInfo("AliRTCEngine", "[API]startLiveStreaming:aliRtcAuthInfo:" + aliRtcAuthInfo.toString());

                // The log app id is set before the native start, so the logs of the start itself
                // carry this app id.
                LogRouter.setAppId(aliRtcAuthInfo.getAppId());
                // The native result is dropped, and the void signature gives the caller no way to
                // see a failure.
                nativeStartLiveStreaming(mRtcEngineHandler, aliRtcAuthInfo);
                LogRouter.logInfo("AliRTCEngine", "[API][End]startLiveStreaming");
            } else {
                LogRouter.logError("AliRTCEngine", "[API]startLiveStreaming:does not initialize or it may be destroyed");
            }
        }
    }
    
    @Override
    public int stopLiveStreaming() {
        try (ApiCallGuard guard = new ApiCallGuard("stopLiveStreaming")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]stopLiveStreaming");
                int ret = nativeStopLiveStreaming(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopLiveStreaming:" + ret);
                return ret;
            } else {
                LogRouter.logError("AliRTCEngine", "[API]stopLiveStreaming:does not initialize or it may be destroyed");
            }
        }
        // Reached only when the guard is inactive. Once the guard is active, the native return
        // value is passed back unchanged.
        return -1;
    }


    /**
     * Publishing, updating and stopping a stream each come in two forms: one keyed by url and one
     * by task id. Each form goes to its own native entry. Both return -1 when the guard is
     * inactive and otherwise return the native code.
     */
    @Override
    public int startPublishLiveStream(String url, AliRtcLiveTranscodingParam aliRtcLiveTranscodingParam) {
        try (ApiCallGuard guard = new ApiCallGuard("startPublishLiveStream")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startPublishLiveStream");
                int ret = nativeStartPublishLiveStream(mRtcEngineHandler, url, aliRtcLiveTranscodingParam);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startPublishLiveStream:" + ret);
                return ret;
            } else {
                LogRouter.logError("AliRTCEngine", "[API]startPublishLiveStream:does not initialize or it may be destroyed");
            }
        }
        return -1;
    }

    @Override
    public int updatePublishLiveStream(String url, AliRtcLiveTranscodingParam aliRtcLiveTranscodingParam) {
        try (ApiCallGuard guard = new ApiCallGuard("updatePublishLiveStream")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]updatePublishLiveStream");
                int ret = nativeUpdatePublishLiveStream(mRtcEngineHandler, url, aliRtcLiveTranscodingParam);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]updatePublishLiveStream:" + ret);
                return ret;
            } else {
                LogRouter.logError("AliRTCEngine", "[API]updatePublishLiveStream:does not initialize or it may be destroyed");
            }
        }
        return -1;
    }

    @Override
    public int updatePublishLiveStreamWithTaskId(String taskId, AliRtcLiveTranscodingParam aliRtcLiveTranscodingParam) {
        try (ApiCallGuard guard = new ApiCallGuard("updatePublishLiveStreamWithTaskId")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]updatePublishLiveStreamWithTaskId");
                int ret = nativeUpdatePublishLiveStreamWithTaskId(mRtcEngineHandler, taskId, aliRtcLiveTranscodingParam);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]updatePublishLiveStreamWithTaskId:" + ret);
                return ret;
            } else {
                LogRouter.logError("AliRTCEngine", "[API]updatePublishLiveStreamWithTaskId:does not initialize or it may be destroyed");
            }
        }
        return -1;
    }

    @Override
    public int stopPublishLiveStream(String url) {
        try (ApiCallGuard guard = new ApiCallGuard("stopPublishLiveStream")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]stopPublishLiveStream");
                int ret = nativeStopPublishLiveStream(mRtcEngineHandler, url);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopPublishLiveStream:" + ret);
                return ret;
            } else {
                LogRouter.logError("AliRTCEngine", "[API]stopPublishLiveStream:does not initialize or it may be destroyed");
            }
        }
        return -1;
    }

    @Override
    public int stopPublishLiveStreamWithTaskId(String taskId) {
        try (ApiCallGuard guard = new ApiCallGuard("stopPublishLiveStreamWithTaskId")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]stopPublishLiveStreamWithTaskId");
                int ret = nativeStopPublishLiveStreamWithTaskId(mRtcEngineHandler, taskId);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopPublishLiveStreamWithTaskId:" + ret);
                return ret;
            } else {
                LogRouter.logError("AliRTCEngine", "[API]stopPublishLiveStreamWithTaskId:does not initialize or it may be destroyed");
            }
        }
        return -1;
    }

    @Override
    public AliRtcEngine.AliRtcLiveTranscodingState getPublishLiveStreamState(String url) {
        try (ApiCallGuard guard = new ApiCallGuard("getPublishLiveStreamState")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]getPublishLiveStreamState");
                int ret = nativeGetPublishLiveStreamState(mRtcEngineHandler, url);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getPublishLiveStreamState:" + ret);
                // The native index becomes the enum value. What comes back for an index the enum
                // does not know depends on fromNativeIndex.
                return AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(ret);
            } else {
                LogRouter.logError("AliRTCEngine", "[API]getPublishLiveStreamState:does not initialize or it may be destroyed");
            }
        }
        // null here means the engine was not usable. It is not a stream state, so callers must
        // null-check.
        return null;
    }

    @Override
    public AliRtcEngine.AliRtcLiveTranscodingState getPublishLiveStreamStateWithTaskId(String taskId) {
        try (ApiCallGuard guard = new ApiCallGuard("getPublishLiveStreamStateWithTaskId")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]getPublishLiveStreamStateWithTaskId");
                int ret = nativeGetPublishLiveStreamStateWithTaskId(mRtcEngineHandler, taskId);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getPublishLiveStreamStateWithTaskId:" + ret);
                return AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(ret);
            } else {
                LogRouter.logError("AliRTCEngine", "[API]getPublishLiveStreamStateWithTaskId:does not initialize or it may be destroyed");
            }
        }
        return null;
    }

    @Override
    public void stopRecord() {
        try (ApiCallGuard guard = new ApiCallGuard("stopRecord")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]stopRecord");
                // The native result is dropped, so a failure shows only in native logs.
                nativeStopRecord(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End]stopRecord");
            } else {
                LogRouter.logError("AliRTCEngine", "[API]stopRecord:does not initialize or it may be destroyed");
            }
        }
    }

    @Override
    public int setLiveStreamingViewConfig(AliRtcEngine.AliRtcVideoCanvas aliRtcVideoCanvas, String uid) {
        try (ApiCallGuard guard = new ApiCallGuard("setLiveStreamingViewConfig")) {
            if (guard.isActive()) {
                // toString() on the canvas throws for a null canvas before checkVideoCanvas gets
                // to run.
                LogRouter.logInfo("AliRTCEngine", "[API]setLiveStreamingViewConfig:canvas:" + aliRtcVideoCanvas.toString() + "&&uid:" + uid);

                checkVideoCanvas(aliRtcVideoCanvas);
                // A canvas counts as usable when it has either a non-zero texture id or a view. If
                // it has neither, nothing is registered and -1 is returned.
                if (aliRtcVideoCanvas.textureId != 0 || aliRtcVideoCanvas.view != null) {
                    // Registration goes through the view manager with this engine passed in.
                    // Nothing native is called on this path.
                    mAliRtcViewManager.addLiveDisplayWindow(uid, aliRtcVideoCanvas, this);
                    LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig:" + 0);
                    return 0;
                }
                // This error and the one in the inactive branch below both end at the shared
                // return -1.
                LogRouter.logError("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig: canvas is null:" + -1);
            } else {
                LogRouter.logError("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig: SDK is null:" + -1);
            }
        }
        return -1;
    }

    @Override
    public int setAudioEffectVoiceChangerMode(AliRtcEngine.AliRtcAudioEffectVoiceChangerMode aliRtcAudioEffectVoiceChangerMode) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioEffectVoiceChangerMode")) {
            if (guard.isActive()) {
                // Unlike the other calls, this one and the pitch call log nothing. The mode must
                // be non-null.
                return nativeSetAudioEffectVoiceChangerMode(mRtcEngineHandler, aliRtcAudioEffectVoiceChangerMode.getValue());
            } else {
                return -1;
            }
        }
    }

    @Override
    public int setAudioEffectPitchValue(double pitchValue) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioEffectPitchValue")) {
            if (guard.isActive()) {
                return nativeSetAudioEffectPitchValue(mRtcEngineHandler, pitchValue);
            } else {
                return -1;
            }
        }
    }

    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcEngine.AliRtcVideoTrack streamType, AliRtcEngine.AliRtcRenderMode renderMode) {
        // Logged before the guard is taken, so the call is recorded even when the engine is
        // inactive.
        LogRouter.logInfo("AliRTCEngine", "setExternalVideoSource enable=" + enable + "\uff0cuseTexture=" + useTexture + "\uff0cstreamType=" + streamType + "\uff0crenderMode=" + renderMode);
        try (ApiCallGuard guard = new ApiCallGuard("setExternalVideoSource")) {
            if (guard.isActive()) {
                // The push helper is created lazily, here or on the first pushed frame, and then
                // kept for the engine's lifetime. Its mode comes once from native, so a later
                // change to that native setting does not reach an existing helper.
                if (mAliRtcExternalPushHelper == null){
                    mAliRtcExternalPushHelper = new ExternalVideoTextureHelper(this, mRtcEngineHandler);
                    boolean pushTextureMode = nativeGetPushExternalVideoUseTexture(mRtcEngineHandler);
                    LogRouter.logInfo("AliRTCEngine","video gray config, pushTextureMode:" + pushTextureMode);
                    mAliRtcExternalPushHelper.setHandlerMode(pushTextureMode);
                }
                // The helper is updated before the native layer. The renderMode is passed only to
                // native.
                mAliRtcExternalPushHelper.setExternalVideoSource(enable, useTexture, streamType);

                // Enabling an external source on the screen track stops only-video screen sharing
                // first. This way the screen track does not get two sources. Disabling leaves
                // screen share alone.
                if (enable && streamType == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && mScreenShareManager != null) {
                    mScreenShareManager.stopScreenShareMode(AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode);
                }
                // streamType and renderMode must be non-null. getValue() is called on both.
                nativeSetExternalVideoSource(mRtcEngineHandler, enable, useTexture, streamType.getValue(), renderMode.getValue());
            }
        }
    }

    @Override
    public int setExternalImageData(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        try (ApiCallGuard guard = new ApiCallGuard("setExternalImageData")) {
            if (guard.isActive()) {
                // The frame goes straight to native, bypassing the push helper.
                return nativeSetExternalImageData(mRtcEngineHandler, frame, videoTrack.getValue());
            } else {
                // The log text names the handler. But the guard decides this branch, which is also
                // taken when the lock is not available.
                LogRouter.logError("AliRTCEngine", "[EVF], error mRtcEngineHandler == 0 ");
            }
        }
        return -1;
    }

    @Override
    public int pushExternalVideoFrame(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        try (ApiCallGuard guard = new ApiCallGuard("pushExternalVideoFrame")) {
            if (guard.isActive()) {
                // This is the same lazy creation as in setExternalVideoSource. A frame pushed
                // first gets a helper whose mode is read from native.
                if (mAliRtcExternalPushHelper == null){
                    mAliRtcExternalPushHelper = new ExternalVideoTextureHelper(this, mRtcEngineHandler);
                    boolean pushTextureMode = nativeGetPushExternalVideoUseTexture(mRtcEngineHandler);
                    LogRouter.logInfo("AliRTCEngine","video gray config, pushTextureMode:" + pushTextureMode);
                    mAliRtcExternalPushHelper.setHandlerMode(pushTextureMode);
                }
                return mAliRtcExternalPushHelper.pushVideoFrame(frame, videoTrack);
            } else {
                LogRouter.logError("AliRTCEngine", "[EVF], error mRtcEngineHandler == 0 ");
            }
        }
        return -1;
    }

    @Override
    public int getAudioAccompanyDuration() {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioAccompanyDuration")) {
            if (guard.isActive()) {
                // The value comes straight from native. The guard's -1 can't be told apart from a
                // native -1.
                return nativeGetAudioAccompanyDuration(mRtcEngineHandler);
            } else {
                return -1;
            }
        }
    }

}
