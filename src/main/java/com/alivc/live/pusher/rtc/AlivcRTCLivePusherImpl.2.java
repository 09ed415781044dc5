package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import com.alivc.live.annotations.AlivcLiveVideoMirrorMode;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.BgmEventReport;
import com.alivc.live.biz.logreport.StartPreviewReport;
import com.alivc.live.biz.logreport.StartPushReport;
import com.alivc.live.biz.logreport.StopPreviewReport;
import com.alivc.live.biz.logreport.StopPushReport;
import com.alivc.live.biz.logreport.LiveReportStatus;
import com.alivc.live.biz.logreport.ReconnectReport;
import com.alivc.live.biz.logreport.RestartPushReport;
import com.alivc.live.biz.logreport.ResumeReport;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.biz.utils.ThreadUtils;
import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcLiveBGMConfig;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    /**
     * Fair lock: threads waiting in init and destroy acquire it in arrival order.
     */
    private final ReentrantLock mCallMethodLock = new ReentrantLock(true);

    private volatile boolean isInitialized = false;

    private final RtcEngineProxy rtcEngineProxy = RtcEngineProxy.getInstance();

    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    /**
     * Weak, so this object does not keep the public pusher alive. Listeners may receive null once
     * it has been collected.
     */
    private WeakReference<AlivcLivePusher> mWeakAlivcLivePusher = null;

    private final CallbackHandler<AlivcLivePushInfoListener> pushInfoCallbackHandler = new CallbackHandler<>();

    private final CallbackHandler<AlivcLivePushErrorListener> pushErrorCallbackHandler = new CallbackHandler<>();

    private final CallbackHandler<AlivcLivePushNetworkListener> pushNetworkCallbackHandler = new CallbackHandler<>();

    private final CallbackHandler<AlivcLivePushBGMListener> pushBGMCallbackHandler = new CallbackHandler<>();

    private boolean mIsVideoTextureCallbackRegistered = false;

    private AliRtcEngine.AliRtcAudioAccompanyConfig mAudioAccompanyConfig = null;

    private String mCurrentBGMPathUrl = null;

    private boolean isPushSentFirstFrameEvent = false;

    private boolean isPushSentAudioPacket = false;

    private boolean isPushSentVideoPacket = false;

    private LiveEventReporter mLiveEventReporter = null;

    private AlivcRTCWatermarkManager mWatermarkManager = null;

    /**
     * Returns -1 for audio-only pushes or when no engine exists. In either case the config mirror
     * flags are left unchanged.
     */
    private int setVideoMirrorModeInternal(AlivcLiveVideoMirrorMode mirrorMode) {
        if (!isPushHasVideo()) {
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return -1;
        }

        boolean isPreviewMirror = (mirrorMode == AlivcLiveVideoMirrorMode.BOTH_MIRROR || mirrorMode == AlivcLiveVideoMirrorMode.ONLY_PREVIEW_MIRROR);
        // The config flags are updated before the engine call, so they reflect the requested mode
        // even if setVideoMirrorMode fails.
        mAlivcLivePushConfig.setPreviewMirror(isPreviewMirror);

        boolean isPushMirror = (mirrorMode == AlivcLiveVideoMirrorMode.BOTH_MIRROR || mirrorMode == AlivcLiveVideoMirrorMode.ONLY_PUSH_MIRROR);
        mAlivcLivePushConfig.setPushMirror(isPushMirror);
        AliRtcEngine.AliRtcVideoPipelineMirrorMode rtcMirrorMode = MirrorModeConverter.toRtcMirrorMode(mirrorMode);

        int ret = aliRtcEngine.setVideoMirrorMode(rtcMirrorMode);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setVideoMirrorModeInternal: [end][" + ret + "][PREVIEW][" + isPreviewMirror + "][PUSH][" + isPushMirror + "][" + rtcMirrorMode + "]");

        return ret;
    }

    /**
     * Idempotent. A call that asks for the current state returns without touching the engine.
     */
    private void registerVideoTextureCallback(boolean isNeedCallback) {
        if (mIsVideoTextureCallbackRegistered == isNeedCallback) {
            return;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return;
        }

        AlivcLog.i("AlivcRTCLivePusherImpl", "registerVideoTextureCallback: [" + mIsVideoTextureCallbackRegistered + "->" + isNeedCallback + "]");
        // The flag is updated only once an engine exists. With no engine, the next call will retry
        // the change.
        mIsVideoTextureCallbackRegistered = isNeedCallback;

        if (mIsVideoTextureCallbackRegistered) {
            aliRtcEngine.registerLocalVideoTextureObserver(mAliRtcTextureObserver);
        } else {
            aliRtcEngine.unRegisterLocalVideoTextureObserver();
        }
    }

    /**
     * Returns -1 for video-only pushes or when no engine exists. A null bgmConfig means: play
     * once, from the start, publish to the stream, and keep the engine's current volumes.
     */
    private int innerStartBGM(String path, AlivcLiveBGMConfig bgmConfig) {
        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return -1;
        }

        AlivcLiveBGMConfig config = bgmConfig;
        if (config == null) {
            config = new AlivcLiveBGMConfig();
            config.onlyLocalPlay = false;
            config.replaceMic = false;
            config.loopCycles = 1;
            config.startPosMs = 0;
            config.publishVolume = aliRtcEngine.getAudioAccompanyPublishVolume();
            config.playoutVolume = aliRtcEngine.getAudioAccompanyPlayoutVolume();
        }

        AliRtcEngine.AliRtcAudioAccompanyConfig audioAccompanyConfig = new AliRtcEngine.AliRtcAudioAccompanyConfig();
        // The built config and the path are kept in fields so later accompaniment calls can reuse
        // the last started settings.
        mAudioAccompanyConfig = audioAccompanyConfig;
        mAudioAccompanyConfig.onlyLocalPlay = config.onlyLocalPlay;
        mAudioAccompanyConfig.replaceMic = config.replaceMic;
        mAudioAccompanyConfig.loopCycles = config.loopCycles;
        mAudioAccompanyConfig.startPosMs = config.startPosMs;
        mAudioAccompanyConfig.publishVolume = config.publishVolume;
        mAudioAccompanyConfig.playoutVolume = config.playoutVolume;
        mCurrentBGMPathUrl = path;
        int ret = aliRtcEngine.startAudioAccompany(mCurrentBGMPathUrl, mAudioAccompanyConfig);

        AlivcLog.i("AlivcRTCLivePusherImpl", "startBGMAsync: [end][" + ret + "]");

        // Reporting happens whatever the result, so the event is sent even when
        // startAudioAccompany fails.
        if (mLiveEventReporter != null) {
            BgmEventReport.BgmEventBuilder builder = new BgmEventReport.BgmEventBuilder();
            builder.isSync = true;
            // the report carries the config as passed in, null when defaults were used
            builder.bgmConfig = bgmConfig;
            mLiveEventReporter.report(BgmEventReport.EVENT_ID, BgmEventReport.EVENT_NAME, BgmEventReport.buildParams(builder));
        }

        return ret;
    }

    /**
     * Returns -1 for video-only pushes. Turning denoise off always reports 0, because the stop
     * call's result is not checked.
     */
    private int setAudioDenoiseInternal(boolean isDenoise) {
        if (!isPushHasAudio()) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "Audio denoise can not be used on the video only mode!");
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return -1;
        }

        int result = 0;
        if (isDenoise) {
            result = aliRtcEngine.startIntelligentDenoise();
        } else {
            aliRtcEngine.stopIntelligentDenoise();
        }

        AlivcLog.i("AlivcRTCLivePusherImpl", "setAudioDenoiseInternal: [end][" + result + "][" + isDenoise + "]");
        return result;
    }

    /**
     * The texture observer is registered before the manager check, so it stays registered even
     * when this returns -1.
     */
    private int doAddWaterMark(Bitmap bitmap, float x, float y, float width) {
        registerVideoTextureCallback(true);

        if (mWatermarkManager == null) {
            return -1;
        }

        return mWatermarkManager.addWatermark(bitmap, x, y, width);
    }

    /**
     * Returns -1 when the push has no audio or no engine exists. Otherwise the engine's result is
     * returned.
     */
    private int changeLocalDualAudioStreamState(boolean isOn) {
        if (!isPushHasAudio()) {
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return -1;
        }

        AlivcLog.i("AlivcRTCLivePusherImpl", "publishLocalDualAudioStream: [" + isOn + "]");
        return aliRtcEngine.publishLocalDualAudioStream(isOn);
    }

    /**
     * False while no config is set, so every audio operation is refused before init.
     */
    private boolean isPushHasAudio() {
        return (mAlivcLivePushConfig != null && !mAlivcLivePushConfig.isVideoOnly());
    }

    /**
     * False while no config is set, so every preview and video operation is refused before init.
     */
    private boolean isPushHasVideo() {
        return (mAlivcLivePushConfig != null && !mAlivcLivePushConfig.isAudioOnly());
    }

    private boolean isExternStreamPush() {
        return (mAlivcLivePushConfig != null && mAlivcLivePushConfig.isExternMainStream());
    }

    /**
     * Logs an error and returns null when the engine has not been created. Callers must handle
     * null.
     */
    private AliRtcEngine getAliRtcEngineInstance() {
        AliRtcEngine aliRtcEngine = rtcEngineProxy.getRtcEngine();
        if (aliRtcEngine == null) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "Illegal State, you should init first");
        }
        return aliRtcEngine;
    }

    private synchronized void clearLivePusherReference() {
        if (mWeakAlivcLivePusher != null) {
            mWeakAlivcLivePusher.clear();
            mWeakAlivcLivePusher = null;
        }
    }

    /**
     * Can return null, either when no pusher was set or when it has been garbage-collected.
     */
    private synchronized AlivcLivePusher getLivePusherReference() {
        if (mWeakAlivcLivePusher != null) {
            return mWeakAlivcLivePusher.get();
        }
        return null;
    }

    /**
     * Fires onFirstFramePushed at most once per push. The flag is cleared only in stopPush, so a
     * restart or reconnect without stopPush does not fire it again.
     */
    private void checkFirstFrameSent() {
        // Does nothing while not pushing, so packets that arrive before the push starts cannot
        // trigger the event.
        if (!isPushing() || isPushSentFirstFrameEvent) {
            return;
        }

        // notify once every pushed media type has sent its first packet
        if ((isPushSentAudioPacket && isPushSentVideoPacket) ||
                (mAlivcLivePushConfig != null && mAlivcLivePushConfig.isAudioOnly() && isPushSentAudioPacket) ||
                (mAlivcLivePushConfig != null && mAlivcLivePushConfig.isVideoOnly() && isPushSentVideoPacket)) {
            isPushSentFirstFrameEvent = true;
            AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onFirstFramePushed");
            pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
                @Override
                public void onCallback(AlivcLivePushInfoListener listener) {
                    listener.onFirstFramePushed(getLivePusherReference());
                }
            });
        }
    }

    /**
     * All four listener handlers deliver on the main thread.
     */
    private void registerCallbackHandlers() {
        pushInfoCallbackHandler.register(CallbackHandler.ThreadMode.MAIN);
        pushErrorCallbackHandler.register(CallbackHandler.ThreadMode.MAIN);
        pushNetworkCallbackHandler.register(CallbackHandler.ThreadMode.MAIN);
        pushBGMCallbackHandler.register(CallbackHandler.ThreadMode.MAIN);
    }

    private void unregisterCallbackHandlers() {
        pushInfoCallbackHandler.unregister();
        pushErrorCallbackHandler.unregister();
        pushNetworkCallbackHandler.unregister();
        pushBGMCallbackHandler.unregister();
    }

    private void reportStartPushEvent(boolean isRestart, boolean isSyncStatus) {
        if (mLiveEventReporter != null && mAlivcLivePushConfig != null) {
            StartPushReport.StartPushBuilder builder = new StartPushReport.StartPushBuilder();
            builder.isSync = isSyncStatus;
            // Keeps only the text after the first 11 characters of the resolution enum's name. A
            // name shorter than that makes substring throw StringIndexOutOfBoundsException.
            builder.resolution = mAlivcLivePushConfig.getResolution().toString().substring(11);
            builder.audioChannels = mAlivcLivePushConfig.getAudioChannels() == 1 ? "single" : "dual";
            builder.audioOnly = mAlivcLivePushConfig.isAudioOnly();
            builder.videoOnly = mAlivcLivePushConfig.isVideoOnly();
            builder.hardwareEncode = mAlivcLivePushConfig.getVideoEncodeMode().equals(AlivcEncodeModeEnum.Encode_MODE_HARD);
            builder.pushMirror = mAlivcLivePushConfig.isPushMirror();
            builder.fps = mAlivcLivePushConfig.getFps();
            builder.initialVideoBitrate = mAlivcLivePushConfig.getInitialVideoBitrate();
            builder.targetVideoBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
            builder.minVideoBitrate = mAlivcLivePushConfig.getMinVideoBitrate();
            builder.audioSampleRate = mAlivcLivePushConfig.getAudioSampleRate().getAudioSampleRate();
            builder.previewOrientation = mAlivcLivePushConfig.getPreviewOrientation();
            builder.cameraType = mAlivcLivePushConfig.getCameraType();
            builder.flash = mAlivcLivePushConfig.isFlash();
            builder.connectRetryCount = mAlivcLivePushConfig.getConnectRetryCount();
            builder.connectRetryInterval = mAlivcLivePushConfig.getConnectRetryInterval();
            builder.previewMirror = mAlivcLivePushConfig.isPreviewMirror();
            builder.videoEncodeGop = mAlivcLivePushConfig.getVideoEncodeGop();
            // Product of retry count and retry interval, divided by 1000, so the interval is taken
            // as milliseconds. For example, 5 retries at 2000 gives 10. The division is integer
            // division, so 3 retries at 500 gives 1.
            builder.totalRetryDuration = mAlivcLivePushConfig.getConnectRetryCount() * mAlivcLivePushConfig.getConnectRetryInterval() / 1000;
            if (isRestart) {
                mLiveEventReporter.report(RestartPushReport.EVENT_ID, RestartPushReport.EVENT_NAME, RestartPushReport.buildParams(builder));
            } else {
                mLiveEventReporter.report(StartPushReport.EVENT_ID, StartPushReport.EVENT_NAME, StartPushReport.buildParams(builder));
            }
        }
    }

    private void reportResumeEvent(boolean isSyncStatus) {
        if (mLiveEventReporter != null) {
            ResumeReport.ResumeBuilder builder = new ResumeReport.ResumeBuilder();
            builder.isSync = isSyncStatus;
            // A zero pause time means no pause was recorded while a reporter existed, so the
            // report gives a duration of 0 rather than the whole epoch time.
            builder.pauseDurationMs = (LiveReportStatus.pauseTimeMs == 0 ? 0 : (System.currentTimeMillis() - LiveReportStatus.pauseTimeMs));
            mLiveEventReporter.report(ResumeReport.EVENT_ID, ResumeReport.EVENT_NAME, ResumeReport.buildParams(builder));
            // Cleared after reporting, so a second resume without a new pause reports 0.
            LiveReportStatus.pauseTimeMs = 0;
        }
    }

    @Override
    public void init(Context context, AlivcLivePushConfig config) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] init");

        // Unlocked fast path. isInitialized is volatile, so a repeated call returns here without
        // waiting on the lock.
        if (isInitialized) {
            AlivcLog.w("AlivcRTCLivePusherImpl", "already initialized!");
            return;
        }

        mCallMethodLock.lock();
        try {
            // Checked again under the lock, because another thread may have finished init after
            // the first check.
            if (isInitialized) {
                return;
            }
            doInit(context, config);
            // Set only after doInit returns normally. If doInit throws, the instance stays
            // uninitialized and a later init can try again.
            isInitialized = true;
            AlivcLog.i("AlivcRTCLivePusherImpl", "init: [end]");
        } finally {
            mCallMethodLock.unlock();
        }
    }

    /**
     * Any previous reference is cleared first. Passing null simply leaves no pusher set.
     */
    @Override
    public synchronized void setLivePusherReference(AlivcLivePusher livePusher) {
        clearLivePusherReference();
        if (livePusher != null) {
            mWeakAlivcLivePusher = new WeakReference<>(livePusher);
        }
    }

    @Override
    public void destroy() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] destroy");
        // Unlocked fast path, paired with the locked re-check below, the same double-checked
        // pattern as init.
        if (!isInitialized) {
            AlivcLog.w("AlivcRTCLivePusherImpl", "already destroyed");
            return;
        }

        mCallMethodLock.lock();
        try {
            if (!isInitialized) {
                return;
            }
            doDestroy();
            // Cleared only after doDestroy succeeds. A throwing doDestroy leaves the instance
            // marked initialized.
            isInitialized = false;
            AlivcLog.i("AlivcRTCLivePusherImpl", "destroy: [end]");
        } finally {
            mCallMethodLock.unlock();
        }
    }

    /**
     * SurfaceView overloads always throw in this mode. Callers must use the FrameLayout variants.
     */
    @Override
    public void startPreview(SurfaceView view) throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException("Interface not implemented in interactive mode, you should use the interface which takes FrameLayout! SurfaceView is created internally by the SDK, and then attached to the FrameLayout!");
    }

    @Override
    public void startPreviewAsync(SurfaceView view) throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException("Interface not implemented in interactive mode, you should use the interface which takes FrameLayout! SurfaceView is created internally by the SDK, and then attached to the FrameLayout!");
    }

    @Override
    public void startPreview(Context context, FrameLayout frameLayout, boolean mirror) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startPreview: " + mirror);
        // Audio-only pushes skip preview entirely, without an error or a report.
        if (!isPushHasVideo()) {
            return;
        }

        updatePreviewView(context, frameLayout, mirror);

        // The view is attached before the engine check. With no engine, the view stays set up but
        // preview is not started.
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return;
        }
        aliRtcEngine.startPreview();

        if (mLiveEventReporter != null) {
            StartPreviewReport.StartPreviewBuilder builder = new StartPreviewReport.StartPreviewBuilder();
            builder.isSync = true;
            mLiveEventReporter.report(StartPreviewReport.EVENT_ID, StartPreviewReport.EVENT_NAME, StartPreviewReport.buildParams(builder));
        }
    }

    @Override
    public void updatePreview(Context context, FrameLayout frameLayout, boolean mirror) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] updatePreview: [" + mirror + "]");
        if (!isPushHasVideo()) {
            return;
        }

        updatePreviewView(context, frameLayout, mirror);
    }

    @Override
    public void stopPreview() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopPreview");
        if (!isPushHasVideo()) {
            return;
        }

        // A missing engine does not stop the rest of this method. The view is still cleaned up,
        // and the listener and report still fire.
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine != null) {
            aliRtcEngine.stopPreview();
        }

        // View teardown must run on the main thread, so it is posted there. It may finish after
        // onPreviewStopped is dispatched.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cleanPreviewView();
            }
        });

        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onPreviewStopped");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void onCallback(AlivcLivePushInfoListener listener) {
                listener.onPreviewStopped(getLivePusherReference());
            }
        });

        if (mLiveEventReporter != null) {
            StopPreviewReport.StopPreviewBuilder builder = new StopPreviewReport.StopPreviewBuilder();
            mLiveEventReporter.report(StopPreviewReport.EVENT_ID, StopPreviewReport.EVENT_NAME, StopPreviewReport.buildParams(builder));
        }
    }

    @Override
    public void startPush(String rtmpUrl) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startPush: " + rtmpUrl);

        startPushInternal(rtmpUrl);

        reportStartPushEvent(false, true);
    }

    @Override
    public void startPushAsync(String rtmpUrl) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startPushAsync: " + rtmpUrl);

        startPushInternal(rtmpUrl);

        reportStartPushEvent(false, false);
    }

    @Override
    public void restartPush() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] restartPush");

        restartPushInternal();

        reportStartPushEvent(true, true);
    }

    @Override
    public void restartPushAsync() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] restartPushAsync");

        restartPushInternal();

        reportStartPushEvent(true, false);
    }

    @Override
    public void reconnectPushAsync(String rtmpUrl) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] reconnectPushAsync");

        // The URL argument is not used. A reconnect performs the same restart as restartPush, with
        // a different report.
        restartPushInternal();

        if (mLiveEventReporter != null) {
            ReconnectReport.ReconnectBuilder builder = new ReconnectReport.ReconnectBuilder();
            mLiveEventReporter.report(ReconnectReport.EVENT_ID, ReconnectReport.EVENT_NAME, ReconnectReport.buildParams(builder));
        }
    }

    @Override
    public void stopPush() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopPush");

        // The first-frame flags are reset so that the next push raises onFirstFramePushed again.
        rtcEngineProxy.stopPush();
        isPushSentFirstFrameEvent = false;
        isPushSentAudioPacket = false;
        isPushSentVideoPacket = false;

        if (mLiveEventReporter != null) {
            StopPushReport.StopPushBuilder builder = new StopPushReport.StopPushBuilder();
            mLiveEventReporter.report(StopPushReport.EVENT_ID, StopPushReport.EVENT_NAME, StopPushReport.buildParams(builder));
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] pause");
        // The pause image is shown only when the config names one. Otherwise pause changes nothing
        // in the stream and only reports.
        if (mAlivcLivePushConfig != null && !TextUtils.isEmpty(mAlivcLivePushConfig.getPausePushImage())) {
            rtcEngineProxy.addPushImage(mAlivcLivePushConfig.getPausePushImage());
        }

        // The pause time is stored in shared static state, so all instances share a single pause
        // timestamp.
        if (mLiveEventReporter != null) {
            // remembered so the resume report can tell how long the push was paused
            LiveReportStatus.pauseTimeMs = System.currentTimeMillis();
            LiveReportStatus.PauseBuilder builder = new LiveReportStatus.PauseBuilder();
            mLiveEventReporter.report(LiveReportStatus.EVENT_ID, LiveReportStatus.EVENT_NAME, LiveReportStatus.buildParams(builder));
        }
    }

    @Override
    public void resume() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] resume");
        // Always removed, even if pause added no image.
        rtcEngineProxy.removePushImage();

        reportResumeEvent(true);
    }
}
