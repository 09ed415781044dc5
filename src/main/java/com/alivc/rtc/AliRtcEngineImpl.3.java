package com.alivc.rtc;

import android.text.TextUtils;
import com.alivc.rtc.log.LogUtil;

public class AliRtcEngineImpl extends AliRtcEngine {

    private long mRtcEngineHandler = 0L;
    private AliRtcViewManager mAliRtcViewManager;

    // Holds the engine handler read lock for one API call and traces the call.
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;
        public ApiCallGuard(String funName) {
            TIME_TRACE.write(funName);

            // try the read lock without waiting
            locked = mEngineHandlerReadLock.tryLock();
            if (!locked) {

                // in handler state 1, block until the read lock is free
                if (mEngineHandlerState.get() == 1) {
                    mEngineHandlerReadLock.lock();
                    locked = true;
                }
            }
        }
        public boolean isActive() {
            // Holding the lock is not enough: state 0 is treated as no usable handler, so calls
            // must also see a nonzero state before touching mRtcEngineHandler.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // Flushed before unlocking, and even when the lock was never taken, so every traced
            // call is closed out once.
            TIME_TRACE.flush();

            // Unlock only what this guard locked; unlocking a lock not held by this thread would
            // throw IllegalMonitorStateException.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                // Cleared so a second close() does not unlock twice.
                locked = false;
            }
        }
    }

    // 通过RTS地址推流
    @Override
    public int PublishStreamByRtsUrl(String rtsUrl) {
        LogUtil.logInfo("AliRTCEngine", "[API]PublishStreamByRtsUrl:rtsUrl:" + rtsUrl);

        // The native call runs inside the guard, so the handler cannot be torn down under the
        // write lock while the call is in progress.
        try (ApiCallGuard callGuard = new ApiCallGuard("PublishStreamByRtsUrl")) {
            if(callGuard.isActive()) {
                return nativePublishStreamByRtsUrl(mRtcEngineHandler, rtsUrl);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]PublishStreamByRtsUrl: SDK is null:-1");
                return -1;
            }
        }
    }

    // 停止通过RTS地址推流
    @Override
    public int StopPublishStreamByRtsUrl(String rtsUrl) {
        LogUtil.logInfo("AliRTCEngine", "[API]StopPublishStreamByRtsUrl:rtsUrl:" + rtsUrl);

        try (ApiCallGuard callGuard = new ApiCallGuard("StopPublishStreamByRtsUrl")) {
            if(callGuard.isActive()) {
                return nativeStopPublishStreamByRtsUrl(mRtcEngineHandler, rtsUrl);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]StopPublishStreamByRtsUrl: SDK is null:-1");
                return -1;
            }
        }
    }

    // 通过RTS地址订阅拉流
    @Override
    public int SubscribeStreamByRtsUrl(String rtsUrl, String uid) {
        LogUtil.logInfo("AliRTCEngine", "[API]SubscribeStreamByRtsUrl:rtsUrl:" + rtsUrl + "uid:" + uid);

        // The two-argument form always passes false for autoSubscribeVideo.
        return SubscribeStreamByRtsUrl(rtsUrl, uid, false);
    }

    @Override
    public int SubscribeStreamByRtsUrl(String rtsUrl, String uid, boolean autoSubscribeVideo) {
        LogUtil.logInfo("AliRTCEngine", "[API]SubscribeStreamByRtsUrl:rtsUrl:" + rtsUrl + "uid:" + uid  + "preLoad:" + autoSubscribeVideo);

        try (ApiCallGuard callGuard = new ApiCallGuard("SubscribeStreamByRtsUrl")) {
            if(callGuard.isActive()) {
                return nativeSubscribeStreamByRtsUrl(mRtcEngineHandler, rtsUrl, uid, autoSubscribeVideo);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]SubscribeStreamByRtsUrl: SDK is null:-1");
                return -1;
            }
        }
    }

    // 停止订阅RTS拉流
    @Override
    public int StopSubscribeStreamByRtsUserId(String uid) {
        LogUtil.logInfo("AliRTCEngine", "[API]StopSubscribeStreamByRtsUserId:uid:" + uid);

        try (ApiCallGuard callGuard = new ApiCallGuard("StopSubscribeStreamByRtsUserId")) {
            if(callGuard.isActive()) {
                return nativeStopSubscribeStreamByRtsUserId(mRtcEngineHandler, uid);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]StopSubscribeStreamByRtsUserId: SDK is null:-1");
                return -1;
            }
        }
    }

    // 暂停RTS拉流
    @Override
    public int PauseRtsStreamByRtsUserId(String uid) {
        LogUtil.logInfo("AliRTCEngine", "[API]PauseRtsStreamByRtsUserId:uid:" + uid);

        try (ApiCallGuard callGuard = new ApiCallGuard("PauseRtsStreamByRtsUserId")) {
            if(callGuard.isActive()) {
                return nativePauseRtsStreamByRtsUserId(mRtcEngineHandler, uid);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]PauseRtsStreamByRtsUserId: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int ResumeRtsStreamByRtsUserId(String uid) {
        LogUtil.logInfo("AliRTCEngine", "[API]ResumeRtsStreamByRtsUserId:uid:" + uid);

        try (ApiCallGuard callGuard = new ApiCallGuard("ResumeRtsStreamByRtsUserId")) {
            if(callGuard.isActive()) {
                return nativeResumeRtsStreamByRtsUserId(mRtcEngineHandler, uid);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]ResumeRtsStreamByRtsUserId: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int publishLocalDualAudioStream(boolean enable) {

        try (ApiCallGuard callGuard = new ApiCallGuard("publishLocalDualAudioStream")) {
            if(callGuard.isActive()) {
                return nativePublishLocalDualAudioStream(mRtcEngineHandler, enable);
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]publishLocalDualAudioStream: SDK is null:-1");
                return -1;
            }
        }
    }

    // 设置视频镜像接口
    @Override
    public int setVideoMirrorMode(AliRtcVideoPipelineMirrorMode mirrorMode) {

        // mirrorMode is dereferenced without a null check, so a null argument throws
        // NullPointerException inside the guard; close() still releases the lock.
        try (ApiCallGuard callGuard = new ApiCallGuard("setVideoMirrorMode")) {
            if(callGuard.isActive()) {
                return nativeSetVideoMirrorMode(mRtcEngineHandler, mirrorMode.getValue());
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setVideoMirrorMode: SDK is null:-1");
                return -1;
            }
        }
    }


    // 设置视频前处理到输出编码质量模式
    @Override
    public void setCapturePipelineScaleMode(AliRtcCapturePipelineScaleMode pipelineScaleMode) {

        try (ApiCallGuard callGuard = new ApiCallGuard("setCapturePipelineScaleMode")) {
            if(callGuard.isActive()) {
                // Returns nothing, so an inactive engine is only visible in the log line below.
                nativeSetCapturePipelineScaleMode(mRtcEngineHandler, pipelineScaleMode.getValue());
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setCapturePipelineScaleMode: SDK is null:-1");
            }
        }
    }

    @Override
    public int setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration videoEncoderConfiguration) {

        try(ApiCallGuard callGuard = new ApiCallGuard("setVideoEncoderConfiguration")){
            // The null checks fill in defaults on the caller's own configuration object, so the
            // caller sees these values after the call returns.
            if(callGuard.isActive()){
                // Null mirror mode defaults to disabled, null rotation to 0 and null orientation
                // to adaptive, so getValue() below cannot hit null on these three fields.
                if (videoEncoderConfiguration.mirrorMode == null) {
                    videoEncoderConfiguration.mirrorMode = AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
                }

                if (videoEncoderConfiguration.rotationMode == null) {
                    videoEncoderConfiguration.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
                }

                if (videoEncoderConfiguration.orientationMode == null) {
                    videoEncoderConfiguration.orientationMode = AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeAdaptive;
                }

                // dimensions, encodeCodecType and codecType get no default and must be non-null,
                // or this line throws.
                return nativeSetVideoEncoderConfiguration(
                        mRtcEngineHandler, videoEncoderConfiguration.dimensions.width,
                        videoEncoderConfiguration.dimensions.height,
                        videoEncoderConfiguration.frameRate,
                        videoEncoderConfiguration.bitrate,
                        videoEncoderConfiguration.minBitrate,
                        videoEncoderConfiguration.keyFrameInterval,
                        videoEncoderConfiguration.forceStrictKeyFrameInterval,
                        videoEncoderConfiguration.mirrorMode.getValue(),
                        videoEncoderConfiguration.orientationMode.getValue(),
                        videoEncoderConfiguration.rotationMode.getValue(),
                        videoEncoderConfiguration.encodeCodecType.getValue(),
                        videoEncoderConfiguration.codecType.getValue(),
                        videoEncoderConfiguration.seiForceFrontIFrame,
                        videoEncoderConfiguration.enableDynamicEncode,
                        videoEncoderConfiguration.disableDipenseResolutionChange,
                        videoEncoderConfiguration.enableDowngrade,
                        videoEncoderConfiguration.enableH264BFrame,
                        videoEncoderConfiguration.enableHevcBFrame);
            }
        }
        // Reached only when the guard is inactive; unlike the other calls, no log line is written
        // for this case.
        return -1;
    }

    @Override
    public int setScreenShareEncoderConfiguration(AliRtcScreenShareEncoderConfiguration configuration) {

        try (ApiCallGuard callGuard = new ApiCallGuard("setScreenShareEncoderConfiguration")) {
            if(callGuard.isActive()){
                int ret = 0;

                // Only rotationMode gets a default here; dimensions must already be non-null
                // because the log line below reads it.
                if (configuration.rotationMode == null) {
                    LogUtil.logWarn("AliRTCEngine", "[API]setScreenShareEncoderConfiguration: rotationMode null");
                    configuration.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
                }

                LogUtil.logInfo("AliRTCEngine", "[API]setScreenShareEncoderConfiguration:width:" + configuration.dimensions.width +
                        "&&height:" + configuration.dimensions.height + "&&fps:" + configuration.frameRate + "&&bitrate:" + configuration.bitrate + "&&rotation:" + configuration.rotationMode.getValue());
                ret = nativeSetScreenShareEncoderConfiguration(mRtcEngineHandler, configuration.dimensions.width,
                        configuration.dimensions.height, configuration.frameRate, configuration.bitrate,
                        configuration.keyFrameInterval, configuration.forceStrictKeyFrameInterval, configuration.rotationMode.getValue());

                LogUtil.logInfo("AliRTCEngine", "[API][End]setScreenShareEncoderConfiguration");
                return ret;
            }
            // Inactive engine: returns -1 with no log entry.
            return -1;
        }
    }

    @Override
    public void setVideoDecoderConfiguration(AliRtcVideoDecoderConfiguration videoDecoderConfiguration){

        try (ApiCallGuard callGuard = new ApiCallGuard("setVideoDecoderConfiguration")) {
            if(callGuard.isActive()){
                // codecType must be non-null; it is read for the log before the native call.
                LogUtil.logInfo("AliRTCEngine", "[API]setVideoDecoderConfiguration:codecType:" + videoDecoderConfiguration.codecType.getValue() +
                        "&&enableHardwareDecoderBframe:" + videoDecoderConfiguration.enableHardwareDecoderBframe +
                        "&&textureBindContext:" + videoDecoderConfiguration.textureBindContext);
                nativeSetVideoDecoderConfiguration(mRtcEngineHandler, videoDecoderConfiguration.codecType.getValue(),
                        videoDecoderConfiguration.enableHardwareDecoderBframe, videoDecoderConfiguration.textureBindContext);

                LogUtil.logInfo("AliRTCEngine", "[API][End]setVideoDecoderConfiguration");
            }
        }
    }

    @Override
    public int setRemoteViewConfig(AliRtcVideoCanvas viewCanvas, String uid, AliRtcVideoTrack track) {

        LogUtil.logInfo("AliRTCEngine", "[API]setRemoteViewConfig:canvas:" + (viewCanvas == null ? null : viewCanvas.toString()) + "&&uid:" + uid + "&&VideoTrack:" +  track);

        // A remote view binds to exactly one track, so "no track" and "both tracks" are refused
        // before any lock is taken.
        if (track == AliRtcVideoTrack.AliRtcVideoTrackNo || track == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: error video track:-1");
            return -1;
        }

        // Runs before the guard, so the canvas is checked even when the engine is inactive.
        checkVideoCanvas(viewCanvas);

        try (ApiCallGuard callGuard = new ApiCallGuard("setRemoteViewConfig")) {
            if(callGuard.isActive()) {
                // The view manager, not a native call, handles the view, and gets this engine
                // passed in; it still runs under the read lock.
                int ret = mAliRtcViewManager.setRemoteView(viewCanvas, uid, track, this);
                // Logs 0 no matter what setRemoteView returned; ret is the real result.
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setRemoteViewConfig:0");
                return ret;
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int setRemoteAudioVolume(String uid, int volume) {
        LogUtil.logInfo("AliRTCEngine", "[API]setRemoteAudioVolume:uid:" + uid + "&&volume:" + volume);

        // Null and "" are both refused by TextUtils.isEmpty before the engine is touched.
        if(TextUtils.isEmpty(uid)) {
            LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume: uid is empty");
            return -1;
        }

        try (ApiCallGuard callGuard = new ApiCallGuard("setRemoteAudioVolume")) {
            if(callGuard.isActive()) {
                // volume is passed through unchanged, with no range check on this side.
                int ret = nativeSetRemoteAudioVolume(mRtcEngineHandler, uid, volume);

                // Always logs 0, even when the native call returned something else.
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume:0");

                return ret;
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume: SDK is null" + -1);
                return -1;
            }
        }
    }

    @Override
    public int muteRemoteAudioPlaying(String uid, boolean isMute) {
        LogUtil.logInfo("AliRTCEngine", "[API]muteRemoteAudioPlaying:uid:" + uid + "&&mute:" + isMute);

        if(TextUtils.isEmpty(uid)) {
            LogUtil.logInfo("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying: uid is empty");
            return -1;
        }

        try (ApiCallGuard callGuard = new ApiCallGuard("muteRemoteAudioPlaying")) {
            if(callGuard.isActive()) {
                // isMute is passed as-is to nativeEnableRemoteAudio; the name says "enable" but
                // the flag is the mute value.
                int ret = nativeEnableRemoteAudio(mRtcEngineHandler, uid, isMute);

                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying:" + ret);
                return ret;
            }
            else{
                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying: SDK is null" + -1);
                return -1;
            }
        }
    }

    @Override
    public boolean isLocalVideoStreamPublished() {

        try (ApiCallGuard callGuard = new ApiCallGuard("isLocalVideoStreamPublished")) {
            if(callGuard.isActive()) {
                LogUtil.logInfo("AliRTCEngine", "[API]isLocalVideoStreamPublished");

                boolean ret = nativeIsLocalVideoStreamPublished(mRtcEngineHandler);

                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]isLocalVideoStreamPublished:" + ret);
                return ret;
            }
        }
        // An inactive engine reports false, the same as "not published", so the two cases look
        // alike to the caller.
        return false;
    }

    @Override
    public boolean isScreenSharePublished() {

        try (ApiCallGuard callGuard = new ApiCallGuard("isScreenSharePublished")) {
            if(callGuard.isActive()) {
                LogUtil.logInfo("AliRTCEngine", "[API]isScreenSharePublished");

                boolean ret = nativeIsScreenSharePublished(mRtcEngineHandler);

                LogUtil.logInfo("AliRTCEngine", "[API][End][Result]isScreenSharePublished:" + ret);
                return ret;
            }
        }
        // As above, false here also covers an engine that could not be reached.
        return false;
    }
}
