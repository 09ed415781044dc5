package com.alivc.live.pusher.rtc;

import com.alivc.component.custom.AlivcLivePushCustomAudioFilter;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.annotations.AlivcLiveMuteLocalAudioMode;
import com.alivc.live.annotations.AlivcLiveVideoMirrorMode;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.BgmEventReport;
import com.alivc.live.biz.logreport.FlashLogEvent;
import com.alivc.live.biz.logreport.CameraSwitchLogEvent;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.pusher.AlivcLiveBGMConfig;
import com.alivc.live.pusher.AlivcLivePushAudioEffectReverbMode;
import com.alivc.live.pusher.AlivcLivePushAudioEffectVoiceChangeMode;
import com.alivc.live.pusher.AlivcLivePushAudioFrameListener;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePushVideoConfig;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.live.pusher.RenderContextListener;
import com.alivc.rtc.AliRtcEngine;

import org.webrtc.utils.AlivcLog;

/**
 * RTC-engine backed pusher. Most camera and audio calls fetch the engine each time and return
 * quietly (or return 1 or -1) when it is null, so calls made before the engine exists are dropped
 * rather than thrown.
 */
@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {
    private final static String TAG = "AlivcRTCLivePusherImpl";
    private AliRtcEngine.AliRtcVideoCanvas mVideoCanvas = null; // 预览canvas
    private final RtcEngineProxy rtcEngineProxy=RtcEngineProxy.getInstance();
    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    private final CallbackHandler<AlivcLivePushInfoListener> pushInfoCallbackHandler = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushErrorListener> pushErrorCallbackHandler = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushNetworkListener> pushNetworkCallbackHandler = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushBGMListener> pushBGMCallbackHandler = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushCustomDetect> customDetectCallbackHandler = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushCustomFilter> customFilterCallbackHandler = new CallbackHandler<>();

    private boolean mIsCameraFront = false;

    private String mCurrentBGMPathUrl = null;
    private int mCurrentTargetBitrate = 0;
    private int mCurrentMinBitrate = 0;

    private AlivcLivePushStatsInfo mCurrentPushStatsInfo = null;
    private LiveEventReporter mLiveEventReporter = null;

    @Override
    public void resumeAsync() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] resumeAsync");
        // Resuming removes the pushed still image, then reports the resume event.
        rtcEngineProxy.removePushImage();
        reportResumeEvent(false);
    }

    @Override
    public void switchCamera() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] switchCamera");

        if (!isPushHasVideo()) {
            return;
        }

        if (isExternStreamPush()) {
            return;
        }
        if (mAlivcLivePushConfig == null) {
            return;
        }
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }

        int ret = aliRtcEngine.switchCamera();

        // The flag is toggled before it is read, so the new value picks the camera type; it flips
        // even if the engine call fails, since ret is only logged.
        AlivcLivePushCameraTypeEnum cameraType = (mIsCameraFront = !mIsCameraFront) ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT :
                AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK ;
        mAlivcLivePushConfig.setCameraType(cameraType);
        boolean previewMirror = mAlivcLivePushConfig.isPreviewMirror();
        AlivcLog.i(TAG, "switchCamera: [end][" + ret + "][" + cameraType + "]");
        // Re-applies the stored preview mirror flag so the canvas mirror mode is recomputed for
        // the new camera facing, which setPreviewMirror derives from mIsCameraFront.
        setPreviewMirror(previewMirror);
        if(mLiveEventReporter != null) {
            CameraSwitchLogEvent.CameraSwitchEventBuilder builder = new CameraSwitchLogEvent.CameraSwitchEventBuilder();
            // Compares the stored camera type with the front camera id, so the report reflects the
            // type just written to the config rather than the raw flag.
            builder.isFrontCamera = mAlivcLivePushConfig.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
            mLiveEventReporter.report(CameraSwitchLogEvent.EVENT_TYPE, CameraSwitchLogEvent.EVENT_ID, CameraSwitchLogEvent.buildArgs(builder));
        }
    }

    @Override
    public void setAutoFocus(boolean autoFocus) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setAutoFocus: [" + autoFocus + "]");

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }
        aliRtcEngine.setCameraAutoFocusFaceModeEnabled(autoFocus);
    }

    @Override
    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] focusCameraAtAdjustedPoint: [" + x + ", " + y + "][" + autoFocus + "]");

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }
        aliRtcEngine.setCameraFocusPoint(x, y);

    }

    @Override
    public void setZoom(int zoom) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setZoom: [" + zoom + "]");

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }

        int maxZoom = getMaxZoom();

        // Clamps only from above; a zero or negative zoom is passed through unchanged. With a max
        // factor of 4.7, getMaxZoom reports 4, so a request of 6 becomes 4.
        int realZoom = Math.min(zoom, maxZoom);
        aliRtcEngine.setCameraZoom(realZoom);
    }

    @Override
    public int getMaxZoom() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] getMaxZoom");

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            // Returns 1 when there is no engine, the same value a camera without zoom would
            // report.
            return 1;
        }
        float maxZoom = aliRtcEngine.GetCameraMaxZoomFactor();
        // Truncates the float factor, so a fractional maximum such as 2.9 is reported as 2.
        return (int) maxZoom;
    }

    @Override
    public int getCurrentZoom() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] getCurrentZoom");
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (null == aliRtcEngine) {
            return 1;
        }
        float currentZoom = aliRtcEngine.GetCurrentZoom();
        // Truncates like getMaxZoom, so 1.8 is reported as 1.
        return (int) currentZoom;
    }

    @Override
    public void setMute(boolean isMute) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setMute: [" + isMute + "]");
        innerSetMute(isMute, AlivcLiveMuteLocalAudioMode.DEFAULT);
    }

    @Override
    public void setMute(boolean isMute, AlivcLiveMuteLocalAudioMode mode) {
        AlivcLog.i(TAG, "[API-Pusher] setMute: [" + isMute + "][" + mode + "]" );
        innerSetMute(isMute, mode);
    }

    @Override
    public boolean isCameraSupportFlash() {
        // Always reports flash support, whatever the camera.
        return true;
    }

    @Override
    public void setFlash(boolean flash) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setFlash: [" + flash + "]");
        if (!isPushHasVideo()) {
            return;
        }
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }

        int ret = aliRtcEngine.setCameraFlash(flash) ;

        AlivcLog.i(TAG, "setFlash: [end][" + ret + "]");
        if(mLiveEventReporter != null){
            FlashLogEvent.FlashEventBuilder builder = new FlashLogEvent.FlashEventBuilder();
            builder.isFlashOn = flash;
            mLiveEventReporter.report(FlashLogEvent.EVENT_TYPE, FlashLogEvent.EVENT_ID, FlashLogEvent.buildArgs(builder));
        }
    }

    @Override
    public void setPushMirror(boolean isMirror) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setPushMirror: [" + isMirror + "]");
        if (!isPushHasVideo()) {
            return;
        }
        rtcEngineProxy.setVideoMirror(isMirror);
    }

    @Override
    public void setPreviewMirror(boolean isMirror) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setPreviewMirror: [" + isMirror + "]");

        if (!isPushHasVideo()) {
            return;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }

        if (null == mVideoCanvas) {
            AlivcLog.e(TAG, "setPreviewMirror video canvas null! please check whether preview is work or not");
            return;
        }

        // The mirror mode depends on both the camera facing and the requested flag, which is why
        // switchCamera must call this after toggling mIsCameraFront.
        mVideoCanvas.mirrorMode = MirrorModeConverter.toMirrorMode(mIsCameraFront, isMirror);

        int ret = aliRtcEngine.setLocalViewConfig(
                mVideoCanvas,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

        // Reached only after the canvas check, so mAlivcLivePushConfig must already be set
        // whenever a preview canvas exists.
        mAlivcLivePushConfig.setPreviewMirror(isMirror);
        AlivcLog.i(TAG, "setPreviewMirror: [end][" + ret + "][" + isMirror + "]");
    }

    @Override
    public int setVideoMirrorMode(AlivcLiveVideoMirrorMode mode) {
        AlivcLog.i(TAG, "[API-Pusher] setVideoMirrorMode: [" + mode + "]");

        return setVideoMirrorModeInternal(mode);
    }

    @Override
    public void setVideoConfig(AlivcLivePushVideoConfig videoConfig) {
        AlivcLog.i(TAG, "[API-Pusher] setVideoConfig: [" + videoConfig + "]");

        if (videoConfig == null) {
            AlivcLog.e(TAG, "invalid video config!");
            return;
        }

        rtcEngineProxy.updateVideoConfig(videoConfig);

        if (null != mAlivcLivePushConfig) {
            mAlivcLivePushConfig.setVideoConfig(videoConfig);
            // Both cached bitrates are refreshed from the config here, since they are what the
            // range checks in the bitrate setters compare against; without a config they keep
            // their old values.
            mCurrentTargetBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
            mCurrentMinBitrate = mAlivcLivePushConfig.getMinVideoBitrate();
        }
    }

    @Override
    public AlivcLivePushVideoConfig getVideoConfig() {
        AlivcLivePushVideoConfig config = null;
        if (null != mAlivcLivePushConfig) {
            config = mAlivcLivePushConfig.getVideoConfig();
        }
        AlivcLog.i(TAG, "[API-Pusher] getVideoConfig: [" + config + "]");
        return config;
    }

    @Override
    public void setTargetVideoBitrate(int targetVideoBitrate) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setTargetVideoBitrate: [" + targetVideoBitrate + "]");

        // Accepted range is 100 to 5000 inclusive; values outside it are logged and ignored, not
        // thrown.
        if (targetVideoBitrate < 100 || targetVideoBitrate > 5000) {
            AlivcLog.e(TAG, "invalid target video bitrate, proper range: [100, 5000]");
            return;
        }

        // Target must not fall below the cached minimum; with a minimum of 800, a target of 600 is
        // rejected while 800 is accepted.
        if (targetVideoBitrate < mCurrentMinBitrate) {
            AlivcLog.e(TAG, "invalid target video bitrate, targetVideoBitrate=" + targetVideoBitrate + ", currentMinBitrate=" + mCurrentMinBitrate);
            return;
        }

        rtcEngineProxy.setTargetVideoBitrate(targetVideoBitrate);

        AlivcLog.i(TAG, "setTargetVideoBitrate: [end][" + mCurrentTargetBitrate + "->" + targetVideoBitrate + "]");

        if (mAlivcLivePushConfig != null) {
            mAlivcLivePushConfig.setTargetVideoBitrate(targetVideoBitrate);
            // Reads the value back from the config instead of using the argument, so the cache
            // matches whatever the config stored.
            mCurrentTargetBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
        }
    }

    @Override
    public void setMinVideoBitrate(int minVideoBitrate) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setMinVideoBitrate: [" + minVideoBitrate + "]");

        if (minVideoBitrate < 100 || minVideoBitrate > 5000) {
            AlivcLog.e(TAG, "invalid target video bitrate, proper range=[100, 5000]");
            return;
        }

        // Minimum must not exceed the cached target. While the target is still 0 every minimum
        // fails this check, so a target must be set first.
        if (minVideoBitrate > mCurrentTargetBitrate) {
            AlivcLog.e(TAG, "invalid target video bitrate, minVideoBitrate=" + minVideoBitrate + ", currentTargetBitrate=" + mCurrentTargetBitrate);
            return;
        }

        if (mAlivcLivePushConfig != null) {
            AlivcQualityModeEnum qualityMode = mAlivcLivePushConfig.getQualityMode();
            // Minimum bitrate may only change in custom quality mode; this check runs after the
            // range checks, and is skipped when there is no config.
            if (qualityMode != AlivcQualityModeEnum.QM_CUSTOM) {
                AlivcLog.e(TAG, "invalid quality mode [" + qualityMode + "], current quality mode not support to change bitrate!");
                return;
            }
        }

        rtcEngineProxy.setMinVideoBitrate(minVideoBitrate);

        AlivcLog.i(TAG, "setMinVideoBitrate: [end][" + mCurrentMinBitrate + "->" + minVideoBitrate + "]");

        if (mAlivcLivePushConfig != null) {
            mAlivcLivePushConfig.setMinVideoBitrate(minVideoBitrate);
            // Unlike the target setter, the cache takes the argument directly.
            mCurrentMinBitrate = minVideoBitrate;
        }
    }

    @Override
    public void refreshPushURLToken(String url) {
        AlivcLog.i(TAG, "[API-Pusher] refreshPushURLToken");
        rtcEngineProxy.refreshPushUrlToken(url);
    }

    @Override
    public boolean isCameraSupportAutoFocus() {
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        boolean isAutoFocusFaceModeSupported = aliRtcEngine != null && aliRtcEngine.isCameraAutoFocusFaceModeSupported();
        AlivcLog.i(TAG, "[API-Pusher] isCameraSupportAutoFocus: [end][" + isAutoFocusFaceModeSupported + "]");
        return isAutoFocusFaceModeSupported;
    }

    @Override
    public boolean isPushing() throws IllegalStateException {
        return rtcEngineProxy.isPushing();
    }

    @Override
    public boolean isNetworkPushing() throws IllegalStateException {
        // Reports the same state as isPushing.
        return rtcEngineProxy.isPushing();
    }

    @Override
    public void setCustomDetect(AlivcLivePushCustomDetect alivcLivePushCustomDetect) {
        AlivcLog.i(TAG, "[API-Pusher] setCustomDetect: " + alivcLivePushCustomDetect);
        customDetectCallbackHandler.setCallback(alivcLivePushCustomDetect);
        boolean isRegister = alivcLivePushCustomDetect != null;
        // Detect and filter share one texture callback registration; clearing either one
        // unregisters it even while the other is still set.
        registerVideoTextureCallback(isRegister);
    }

    @Override
    public void setCustomFilter(AlivcLivePushCustomFilter alivcLivePushCustomFilter) {
        AlivcLog.i(TAG, "[API-Pusher] setCustomFilter: " + alivcLivePushCustomFilter);
        customFilterCallbackHandler.setCallback(alivcLivePushCustomFilter);
        boolean isRegister = alivcLivePushCustomFilter != null;
        registerVideoTextureCallback(isRegister);
    }

    @Override
    public void setCustomAudioFilter(AlivcLivePushCustomAudioFilter alivcLivePushCustomAudioFilter) {
        AlivcLog.i(TAG, "[API-Pusher] setCustomAudioFilter: " + alivcLivePushCustomAudioFilter);
    }

    @Override
    public AlivcLivePushStats getCurrentStatus() {
        AlivcLog.i(TAG, "[API-Pusher] getCurrentStatus");
        return null;
    }

    @Override
    public void setLivePushErrorListener(AlivcLivePushErrorListener alivcLivePushErrorListener) {
        AlivcLog.i(TAG, "[API-Pusher] setLivePushErrorListener: " + alivcLivePushErrorListener);
        pushErrorCallbackHandler.setCallback(alivcLivePushErrorListener);
    }

    @Override
    public void setLivePushInfoListener(AlivcLivePushInfoListener alivcLivePushInfoListener) {
        AlivcLog.i(TAG, "[API-Pusher] setLivePushInfoListener: " + alivcLivePushInfoListener);
        pushInfoCallbackHandler.setCallback(alivcLivePushInfoListener);
    }

    @Override
    public void setLivePushNetworkListener(AlivcLivePushNetworkListener alivcLivePushNetworkListener) {
        AlivcLog.i(TAG, "[API-Pusher] setLivePushNetworkListener: " + alivcLivePushNetworkListener);
        pushNetworkCallbackHandler.setCallback(alivcLivePushNetworkListener);
    }

    @Override
    public void setLivePushBGMListener(AlivcLivePushBGMListener alivcLivePushBGMListener) {
        AlivcLog.i(TAG, "[API-Pusher] setLivePushBGMListener: " + alivcLivePushBGMListener);
        pushBGMCallbackHandler.setCallback(alivcLivePushBGMListener);
    }

    @Override
    public void setLivePushAudioFrameListener(AlivcLivePushAudioFrameListener alivcLivePushAudioFrameListener) {
        AlivcLog.i(TAG, "[API-Pusher] setLivePushAudioFrameListener: " + alivcLivePushAudioFrameListener);
        // Adds to the engine proxy singleton, not a per-instance handler, so each call registers
        // another listener rather than replacing the previous one.
        RtcEngineProxy.getInstance().addAudioFrameListener(alivcLivePushAudioFrameListener);

    }

    @Override
    public void setLivePushRenderContextListener(RenderContextListener renderContextListener) {
    }

    @Override
    public AlivcLivePushStatsInfo getLivePushStatsInfo() throws IllegalStateException {
        return mCurrentPushStatsInfo;
    }

    @Override
    public String getPushUrl() {
        return rtcEngineProxy.getPushUrl();
    }

    @Override
    public void setPreviewOrientation(AlivcPreviewOrientationEnum alivcPreviewOrientation) {
        AlivcLog.i(TAG, "[API-Pusher] setPreviewOrientation: [" + alivcPreviewOrientation + "]");
    }

    @Override
    public int setAudioEffectVoiceChangeMode(AlivcLivePushAudioEffectVoiceChangeMode mode) {
        AlivcLog.i(TAG, "[API-Pusher] setAudioEffectVoiceChangeMode: [" + mode + "]");

        // Voice change and reverb need an audio track; -1 is returned both here and when no engine
        // exists, so callers cannot tell the two apart.
        if (!isPushHasAudio()) {
            AlivcLog.e(TAG, "Sound effect can not be used on the video only mode!");
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return -1;
        }

        // The mode is mapped to the engine's voice changer enum by MirrorModeConverter before the
        // call.
        return aliRtcEngine.setAudioEffectVoiceChangerMode(MirrorModeConverter.toVoiceChangerMode(mode));
    }

    @Override
    public int setAudioEffectReverbMode(AlivcLivePushAudioEffectReverbMode mode) {
        AlivcLog.i(TAG, "[API-Pusher] setAudioEffectReverbMode: [" + mode + "]");
        if (!isPushHasAudio()) {
            AlivcLog.e(TAG, "Sound effect can not be used on the video only mode!");
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return -1;
        }

        return aliRtcEngine.setAudioEffectReverbMode(MirrorModeConverter.toReverbMode(mode));
    }

    @Override
    public int startBGMAsync(String bgmPath) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] startBGMAsync: [" + bgmPath + "]");
        return innerStartBGM(bgmPath, null);
    }

    @Override
    public int startBGMAsync(String bgmPath, AlivcLiveBGMConfig bgmConfig) {
        AlivcLog.i(TAG, "[API-Pusher] startBGMAsync: [" + bgmPath + "][" + bgmConfig + "]");
        return innerStartBGM(bgmPath, bgmConfig);
    }

    @Override
    public void stopBGMAsync() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] stopBGMAsync");
        // The BGM path is cleared before the audio and engine checks, so it is reset even when
        // nothing is actually stopped.
        mCurrentBGMPathUrl = null;
        if (!isPushHasAudio()) {
            return;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }

        int ret = aliRtcEngine.stopAudioAccompany();
        AlivcLog.i(TAG, "stopBGMAsync: [end][" + ret + "]");
        if(mLiveEventReporter != null){
            BgmEventReport.BgmEventBuilder builder = new BgmEventReport.BgmEventBuilder();
            builder.isOpen = false;
            mLiveEventReporter.report(BgmEventReport.EVENT_TYPE, BgmEventReport.EVENT_ID, BgmEventReport.buildArgs(builder));
        }
    }
}
