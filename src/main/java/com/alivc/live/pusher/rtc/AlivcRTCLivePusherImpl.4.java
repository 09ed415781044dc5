package com.alivc.live.pusher.rtc;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceView;
import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.BgmLoopReport;
import com.alivc.live.biz.logreport.EarBackReport;
import com.alivc.live.biz.logreport.ResolutionReport;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.utils.BitmapUtils;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcEncodeType;
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushExternalAudioStreamConfig;
import com.alivc.live.pusher.AlivcLivePusherRawDataSample;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcSnapshotListener;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.rtc.AliRtcEngine;

import org.webrtc.utils.AlivcLog;

@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    private AliRtcEngine.AliRtcVideoCanvas mVideoCanvas = null;

    private final RtcEngineProxy rtcEngineProxy = RtcEngineProxy.getInstance();

    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    private AliRtcEngine.AliRtcAudioAccompanyConfig mAudioAccompanyConfig = null;
    private String mCurrentBGMPathUrl = null;

    private int mCurrentTargetBitrate = 0;
    private int mCurrentMinBitrate = 0;

    private LiveEventReporter mLiveEventReporter = null;

    @Override
    public int getBGMDuration() {
        // Returns -1 when audio is not pushed or no engine exists. Otherwise the engine's duration
        // is passed through as-is.
        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }
        int duration = engine.getAudioAccompanyDuration();
        return duration;
    }

    @Override
    public int getBGMCurrentPosition() {
        // This uses the same -1 convention as getBGMDuration for no audio or no engine.
        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        int position = engine.getAudioAccompanyCurrentPosition();
        return position;
    }

    @Override
    public void pauseBGM() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] pauseBGM");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        int ret = engine.pauseAudioAccompany();
        AlivcLog.i("AlivcRTCLivePusherImpl", "pauseBGM: [end][" + ret + "]");
    }

    @Override
    public void resumeBGM() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] resumeBGM");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        int ret = engine.resumeAudioAccompany();
        AlivcLog.i("AlivcRTCLivePusherImpl", "resumeBGM: [end][" + ret + "]");
    }

    @Override
    public void setBGMLoop(boolean isLoop) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setBGMLoop: [" + isLoop + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        // Looping can only change by restarting the accompaniment, so the current position is
        // captured first and becomes the restart's start offset. This keeps the loop switch from
        // jumping back to the start of the track. Nothing restarts unless a config exists and a
        // path has been stored.
        if (mAudioAccompanyConfig != null && !TextUtils.isEmpty(mCurrentBGMPathUrl)) {
            int currentDuration = engine.getAudioAccompanyCurrentPosition();
            mAudioAccompanyConfig.startPosMs = currentDuration;
            // A loopCycles value of -1 repeats without end, and 1 plays the track once more from
            // the captured position.
            mAudioAccompanyConfig.loopCycles = isLoop ? -1 : 1;

            int ret = engine.startAudioAccompany(mCurrentBGMPathUrl, mAudioAccompanyConfig);
            AlivcLog.i("AlivcRTCLivePusherImpl", "setBGMLoop: [end][" + ret + "]");
        }

        // The loop event is reported even when no accompaniment is active and nothing was
        // restarted.
        if (mLiveEventReporter != null) {
            BgmLoopReport.BgmLoopReportParams params = new BgmLoopReport.BgmLoopReportParams();
            params.loop = isLoop;
            mLiveEventReporter.reportEvent(BgmLoopReport.EVENT_ID, BgmLoopReport.EVENT_TYPE,
                    BgmLoopReport.buildParams(params));
        }
    }

    @Override
    public void setBGMEarsBack(boolean isEarsBack) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setBGMEarsBack: [" + isEarsBack + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        int ret = engine.enableEarBack(isEarsBack);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setBGMEarsBack: [end][" + ret + "]");

        if (mLiveEventReporter != null) {
            EarBackReport.EarBackReportParams params = new EarBackReport.EarBackReportParams();
            params.earBack = isEarsBack;
            mLiveEventReporter.reportEvent(EarBackReport.EVENT_ID, EarBackReport.EVENT_TYPE,
                    EarBackReport.buildParams(params));
        }
    }

    @Override
    public void setBGMVolume(int volume) throws IllegalStateException, IllegalArgumentException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setBGMVolume: [" + volume + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        // Out-of-range input is clamped instead of rejected. For example, -5 becomes 0 and 150
        // becomes 100, so IllegalArgumentException is never thrown here.
        volume = Math.max(0, Math.min(volume, 100));
        // Local playback volume and published volume are set to the same value, so what the host
        // hears matches what viewers hear.
        engine.setAudioAccompanyVolume(volume);
        engine.setAudioAccompanyPublishVolume(volume);

        AlivcLog.i("AlivcRTCLivePusherImpl", "setBGMVolume: [end][" + volume + "]");
    }

    @Override
    public void setCaptureVolume(int volume) throws IllegalStateException, IllegalArgumentException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setCaptureVolume: [" + volume + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        volume = Math.max(0, Math.min(volume, 100));
        // The 0..100 public range is scaled by 4 for the engine, so 0 becomes 0, 50 becomes 200
        // and 100 becomes 400. The log below prints the scaled value.
        engine.setRecordingVolume(4 * volume);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setCaptureVolume: [end][" + 4*volume + "]");
    }

    @Override
    public void setAudioDenoise(boolean denoise) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioDenoise: [" + denoise + "]");
        // The result of the internal call is discarded here, while the intelligent-denoise methods
        // return it.
        setAudioDenoiseInternal(denoise);
    }

    @Override
    public int startIntelligentDenoise() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startIntelligentDenoise");
        return setAudioDenoiseInternal(true);
    }

    @Override
    public int stopIntelligentDenoise() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopIntelligentDenoise");
        return setAudioDenoiseInternal(false);
    }

    @Override
    public void setQualityMode(AlivcQualityModeEnum mode) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setQualityMode: [" + mode + "]");
    }

    @Override
    public void setPreviewMode(AlivcPreviewDisplayMode dm) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setPreviewMode: [" + dm + "]");

        if (!isPushHasVideo()) {
            return;
        }

        // An unchanged mode returns early without touching the engine. This line requires
        // mAlivcLivePushConfig to be non-null whenever video pushing is reported.
        if (mAlivcLivePushConfig.getPreviewDisplayMode() == dm) {
            return;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        // The canvas is only set once preview has been set up, so calling this before preview does
        // nothing and the stored mode stays unchanged.
        if (mVideoCanvas == null) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "setPreviewMode video canvas null! please check " +
                    "whether preview is work or not");
            return;
        }

        mVideoCanvas.renderMode = MirrorModeConverter.toRenderMode(dm);
        int ret = engine.setLocalViewConfig(mVideoCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        // The config is updated only after the engine call, and regardless of ret, so the
        // early-return check above compares against the last mode that was applied.
        mAlivcLivePushConfig.setPreviewDisplayMode(dm);

        AlivcLog.i("AlivcRTCLivePusherImpl", "setPreviewMode: [end][" + ret + "][" + dm + "]");
    }

    @Override
    public void pauseScreenCapture() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] pauseScreenCapture");
    }

    @Override
    public void resumeScreenCapture() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] resumeScreenCapture");
    }

    @Override
    public AlivcEncodeType getVideoCodecType() {
        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return null;
        }

        // Any encoder format other than H265, including a null result, is reported as H264.
        AliRtcEngine.AliRtcVideoFormat codec = engine.getVideoCodecType(AliRtcEngine.AliRtcVideoCodecKindType.AliRtcVideoCodecKind_Encoder);
        if (codec == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatH265) {
            return AlivcEncodeType.Encode_TYPE_H265;
        }

        return AlivcEncodeType.Encode_TYPE_H264;
    }

    @Override
    public AlivcLivePushError getLastError() {
        // notice: rtc not support this API
        AlivcLog.e("AlivcRTCLivePusherImpl", "[API-Pusher] getLastError failed! In " +
                "interactive mode, this API is not supported!");
        // Success is returned even though the API is unsupported, so callers cannot tell from the
        // return value that the call was ignored.
        return AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS;
    }

    @Override
    public void changeResolution(AlivcResolutionEnum resolution) {
        if (resolution == null) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "Resolution can not be null!");
            return;
        }

        AlivcResolutionEnum currentResolution = null;
        if (mAlivcLivePushConfig != null) {
            currentResolution = mAlivcLivePushConfig.getResolution();
        }

        // This comparison also passes when both values match the same enum constant. With no
        // config, currentResolution is null, so any non-null resolution goes on.
        if (currentResolution == resolution) {
            return;
        }

        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] changeResolution: [" + currentResolution + "->" + resolution + "]");

        if (mLiveEventReporter != null) {
            ResolutionReport.ResolutionReportParams params = new ResolutionReport.ResolutionReportParams();
            if (mAlivcLivePushConfig != null) {
                // The substring(11) drops the first 11 characters of the enum's toString() before
                // reporting, and it throws if that string is shorter than 11 characters. This line
                // reads the config again rather than reusing currentResolution.
                params.oldResolution = mAlivcLivePushConfig.getResolution().toString().substring(11);
            } else {
                params.oldResolution = "";
            }

            // This strips the same 11-character prefix as the old value so that both report fields
            // have the same format.
            params.newResolution = resolution.toString().substring(11);
            mLiveEventReporter.reportEvent(ResolutionReport.EVENT_ID, ResolutionReport.EVENT_TYPE,
                    ResolutionReport.buildParams(params));
        }

        // The bitrates are recalculated from the interactive-mode tables for the new resolution
        // and cached in the fields used below.
        if (mAlivcLivePushConfig != null) {
            mAlivcLivePushConfig.setResolution(resolution);
            mAlivcLivePushConfig.setInitialVideoBitrate(AlivcResolutionEnum.getInitBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));
            mAlivcLivePushConfig.setTargetVideoBitrate(AlivcResolutionEnum.getTargetBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));
            mAlivcLivePushConfig.setMinVideoBitrate(AlivcResolutionEnum.getMinBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));

            mCurrentTargetBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
            mCurrentMinBitrate = mAlivcLivePushConfig.getMinVideoBitrate();
        }

        // The engine calls run even with no config. In that case they use the previously cached
        // bitrates, which start at 0.
        rtcEngineProxy.changeVideoResolution(resolution);
        rtcEngineProxy.setTargetVideoBitrate(mCurrentTargetBitrate);
        rtcEngineProxy.setMinVideoBitrate(mCurrentMinBitrate);
    }

    @Override
    public int addWaterMark(String watermarkPath, float x, float y, float width) {
        if (!isPushHasVideo()) {
            return -1;
        }

        // The loaded bitmap goes straight to doAddWaterMark, so handling of a path that fails to
        // load is left to that method.
        Bitmap watermarkBitmap = BitmapUtils.loadBitmap(watermarkPath);
        return doAddWaterMark(watermarkBitmap, x, y, width);
    }

    @Override
    public int addWaterMark(Bitmap watermarkBitmap, float x, float y, float width) {
        if (!isPushHasVideo()) {
            return -1;
        }

        return doAddWaterMark(watermarkBitmap, x, y, width);
    }

    @Override
    public void setWatermarkVisible(boolean visible) {
    }

    @Override
    public int startCamera(SurfaceView surfaceView) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startCamera: [" + surfaceView + "]");

        // Audio-only pushing treats camera start as success without touching the engine, while a
        // missing engine returns -1.
        if (!isPushHasVideo()) {
            return 0;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        engine.startPreview();
        return 0;
    }

    @Override
    public void stopCamera() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopCamera");
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setScreenOrientation: [" + screenOrientation + "]");
    }

    @Override
    public int startCameraMix(float x, float y, float width, float height) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startCameraMix: [" + x + ", " + y + "][" + width + "x" + height + "]");

        // notice: rtc not support this API

        return 0;
    }

    @Override
    public void stopCameraMix() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopCameraMix");

        // notice: rtc not support this API
    }

    @Override
    public boolean startLocalRecord(AlivcLiveLocalRecordConfig config) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startLocalRecord: [" + config + "]");

        // This uses the proxy singleton directly, which is the same instance held in
        // rtcEngineProxy.
        return RtcEngineProxy.getInstance().startLocalRecord(config);
    }

    @Override
    public void stopLocalRecord() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopLocalRecord");

        RtcEngineProxy.getInstance().stopLocalRecord();
    }

    @Override
    public int startScreenShare() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startScreenShare");

        if (!isPushHasVideo()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        // Screen sharing starts first, and then the screen track switches to an external video
        // source with no inspection and auto render mode.
        engine.startScreenShare();
        engine.setExternalVideoSource(true, false, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        return 0;
    }

    @Override
    public int stopScreenShare() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopScreenShare");

        if (!isPushHasVideo()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        engine.stopScreenShare();
        // Stopping mirrors the start sequence: the share stops, then the screen track's external
        // source is turned off with the same parameters.
        engine.setExternalVideoSource(false, false, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        return 0;
    }

    @Override
    public int startLocalDualAudioStream() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startLocalDualAudioStream");
        // Both start and stop go through the same state change, with a flag selecting the
        // direction.
        return changeLocalDualAudioStreamState(true);
    }

    @Override
    public int stopLocalDualAudioStream() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopLocalDualAudioStream");
        return changeLocalDualAudioStreamState(false);
    }

    @Override
    public void snapshot(int width, int height, AlivcSnapshotListener snapshotListener) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] snapshot: [" + width + "][" + height + "][" + snapshotListener + "]");

        if (!isPushHasVideo()) {
            return;
        }

        // The requested width and height are only logged. The snapshot is taken from the camera
        // stream with an empty identifier.
        RtcEngineProxy.getInstance().takeSnapshot("", AlivcLivePlayVideoStreamType.STREAM_CAMERA, snapshotListener);
    }

    @Override
    public void setExternalVideoSource(boolean enable, boolean ignoreInspect, AlivcLivePlayVideoStreamType videoStreamType, AlivcPreviewDisplayMode mode) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setExternalVideoSource: ["
                + enable + "][" + ignoreInspect + "][" + videoStreamType + "][" + mode + "]");

        if (!isPushHasVideo()) {
            return;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        // The stream type and display mode are converted to engine enums before the call. The log
        // records the converted values.
        AliRtcEngine.AliRtcVideoTrack videoTrack = MirrorModeConverter.toVideoTrack(videoStreamType);
        AliRtcEngine.AliRtcRenderMode renderMode = MirrorModeConverter.toRenderMode(mode);

        AlivcLog.i("AlivcRTCLivePusherImpl", "setExternalVideoSource: [end][" + videoTrack + "][" + renderMode + "]");
        engine.setExternalVideoSource(enable, ignoreInspect, videoTrack, renderMode);
    }

    @Override
    public int pushExternalVideoFrame(AlivcLivePusherRawDataSample frame, AlivcLivePlayVideoStreamType videoStreamType) {
        // A null frame is rejected before any state checks, so it returns -1 even when video is
        // available.
        if (frame == null) {
            return -1;
        }

        if (!isPushHasVideo()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        return engine.pushExternalVideoFrame(MirrorModeConverter.toRawDataFrame(frame),
                MirrorModeConverter.toVideoTrack(videoStreamType));
    }

    @Override
    public int setMixedWithMic(boolean mixWithMic) {
        // notice: rtc not support this API

        return -1;
    }

    @Override
    public int addExternalAudioStream(AlivcLivePushExternalAudioStreamConfig config) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] addExternalAudioStream: [" + config + "]");

        // A null config returns -1 before anything else is checked. On success, the engine's
        // return value is passed back to the caller.
        if (config == null) {
            return -1;
        }

        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        int ret = engine.addExternalAudioStream(MirrorModeConverter.toExternalAudioStreamConfig(config));
        AlivcLog.i("AlivcRTCLivePusherImpl", "addExternalAudioStream: [end][" + ret + "]");

        return ret;
    }

    @Override
    public int pushExternalAudioStream(int externalAudioStreamId, AlivcLivePushAudioFrame audioFrame) {
        // A null frame returns -1 before the audio and engine checks. The stream id is passed
        // through without validation.
        if (audioFrame == null) {
            return -1;
        }

        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        int ret = engine.pushExternalAudioStreamRawData(externalAudioStreamId, MirrorModeConverter.toAudioFrame(audioFrame));
        return ret;
    }

    @Override
    public int setExternalAudioStreamPlayoutVolume(int externalAudioStreamId, int volume) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setExternalAudioStreamPlayoutVolume: ["
                + externalAudioStreamId + "][" + volume + "]");

        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        // The volume is passed through unclamped, unlike setBGMVolume, so range handling is left
        // to the engine.
        int ret = engine.setExternalAudioStreamPlayoutVolume(externalAudioStreamId, volume);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setExternalAudioStreamPlayoutVolume: [end][" + ret + "]");

        return ret;
    }

    @Override
    public int setExternalAudioStreamPublishVolume(int externalAudioStreamId, int volume) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setExternalAudioStreamPublishVolume: ["
                + externalAudioStreamId + "][" + volume + "]");

        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return -1;
        }

        // The publish volume is also passed through unclamped, in the same way as the playout
        // volume.
        int ret = engine.setExternalAudioStreamPublishVolume(externalAudioStreamId, volume);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setExternalAudioStreamPublishVolume: [end][" + ret + "]");

        return ret;
    }
}
