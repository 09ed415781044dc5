package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.annotations.AlivcLiveMuteLocalAudioMode;
import com.alivc.live.annotations.LiveStreamType;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.LicenseReport;
import com.alivc.live.biz.logreport.MuteReport;
import com.alivc.live.biz.logreport.UnmuteReport;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.manager.AlivcLiveCrashManager;
import com.alivc.live.biz.manager.ConfigManager;
import com.alivc.live.biz.manager.LicenseManager;
import com.alivc.live.biz.manager.StreamFrameCounter;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.biz.utils.ThreadUtils;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushConstants;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushInstance;
import com.alivc.live.pusher.AlivcLivePushLogLevel;
import com.alivc.live.pusher.AlivcLivePushMonitorLevel;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewRotationEnum;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

/**
 * Pusher for the interactive (RTC) live mode, driving the shared RtcEngineProxy singleton and
 * receiving its push events through PushCallback.
 */
@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    public static final String TAG = "AlivcRTCLivePusherImpl";

    private static final int MIN_VIDEO_BITRATE_THRESHOLD_KBPS = 100;
    private static final int MAX_VIDEO_BITRATE_THRESHOLD_KBPS = 5000;
    /**
     * SEI payload strings are limited to 0xFA0 characters, i.e. 4000.
     */
    private static final int MAX_SEI_STR_LENGTH = 0xFA0; // 4k

    /**
     * Fair lock, so queued API calls acquire it in arrival order.
     */
    private final ReentrantLock mCallMethodLock = new ReentrantLock(true);

    private volatile boolean isInitialized = false;

    private Context mContext = null;
    private FrameLayout mPreviewContainer = null;
    private AliRtcEngine.AliRtcVideoCanvas mVideoCanvas = null;

    private final RtcEngineProxy rtcEngineProxy = RtcEngineProxy.getInstance();

    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    private WeakReference<AlivcLivePusher> mWeakAlivcLivePusher = null;

    private AlivcLiveCrashManager mCrashManager = null;

    private final CallbackHandler<AlivcLivePushInfoListener> pushInfoCallbackHandler
            = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushErrorListener> pushErrorCallbackHandler
            = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushNetworkListener> pushNetworkCallbackHandler
            = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushBGMListener> pushBGMCallbackHandler
            = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushCustomDetect> customDetectCallbackHandler
            = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushCustomFilter> customFilterCallbackHandler
            = new CallbackHandler<>();

    private boolean mIsVideoTextureCallbackRegistered = false;

    private final StreamFrameCounter audioStreamFrameCounter = new StreamFrameCounter("audio");
    private final StreamFrameCounter videoStreamFrameCounter = new StreamFrameCounter("video");

    private boolean mIsCameraFront = false;

    private AliRtcEngine.AliRtcAudioAccompanyConfig mAudioAccompanyConfig = null;
    private String mCurrentBGMPathUrl = null;
    private int mCurrentTargetBitrate = 0;
    private int mCurrentMinBitrate = 0;

    private boolean isPushSentFirstFrameEvent = false;
    private boolean isPushSentAudioPacket = false;
    private boolean isPushSentVideoPacket = false;

    /**
     * -1 means no external audio stream has been added; destroy resets it to that value.
     */
    private volatile int mExternalAudioStreamId = -1;

    private volatile boolean mIsNetworkLastMileDetecting = false;

    private AlivcLivePushStatsInfo mCurrentPushStatsInfo = null;

    private LiveEventReporter mLiveEventReporter = null;

    private AlivcRTCWatermarkManager mWatermarkManager = null;

    private final ConfigManager.OnConfigurationUpdateObserver sOnConfigurationUpdateObserver =
            new ConfigManager.OnConfigurationUpdateObserver() {
                @Override
                public void onLogLevelUpdated(ConfigManager.Configuration configuration) {
                    AlivcLivePushLogLevel logLevel;
                    // A null configuration or log level leaves the engine log level unchanged.
                    if (configuration != null && (logLevel = configuration.logLevel) != null) {
                        AliRtcEngine.setLogLevel(MirrorModeConverter.toLogLevel(logLevel));
                    }
                }

                @Override
                public void onConfigurationUpdated(ConfigManager.Configuration configuration) {
                }

                @Override
                public void onLogDirPathUpdated(ConfigManager.Configuration configuration) {
                    // An empty log directory path is ignored, keeping the current directory.
                    if (configuration != null && !TextUtils.isEmpty(configuration.logDirPath)) {
                        AliRtcEngine.setLogDirPath(configuration.logDirPath);
                    }
                }
            };

    private final AliRtcEngine.AliRtcTextureObserver mAliRtcTextureObserver =
            new AliRtcEngine.AliRtcTextureObserver() {
                @Override
                public void onTextureCreate(long context) {
                    AlivcLog.i(TAG, "onTextureCreate");
                    AlivcLog.i(TAG, "[CBK-CustomDetect] customDetectCreate");
                    // Custom detect and filter instances are told to create their resources only
                    // when the engine creates the texture context, not when they are registered.
                    customDetectCallbackHandler.forEach(new CallbackHandler.Invoker<AlivcLivePushCustomDetect>() {
                        @Override
                        public void invoke(AlivcLivePushCustomDetect detect) {
                            detect.customDetectCreate();
                        }
                    });
                    AlivcLog.i(TAG, "[CBK-CustomFilter] customFilterCreate");
                    customFilterCallbackHandler.forEach(new CallbackHandler.Invoker<AlivcLivePushCustomFilter>() {
                        @Override
                        public void invoke(AlivcLivePushCustomFilter filter) {
                            filter.customFilterCreate();
                        }
                    });
                }

                @Override
                public int onTextureUpdate(int textureId, int width, int height, AliRtcEngine.AliRtcVideoSample sample) {
                    // only valid 2D textures go through the custom filters and the watermark
                    if (textureId != 0 && textureId != -1) {
                        if (sample != null && sample.format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D) {
                            // Custom filters are queried in turn on the incoming texture; when no
                            // filter is registered the query falls back to the original texture
                            // id.
                            int processedTextureId = (Integer) customFilterCallbackHandler.query(
                                    new CallbackHandler.Processor<AlivcLivePushCustomFilter, Integer>() {
                                        @Override
                                        public Integer process(AlivcLivePushCustomFilter filter) {
                                            return filter.customFilterProcess(textureId, width, height, 0L);
                                        }
                                    }, Integer.valueOf(textureId));
                            // The watermark manager is created lazily on the first 2D texture
                            // frame, so it lives on the texture thread's GL context and is
                            // released in onTextureDestroy.
                            if (mWatermarkManager == null) {
                                mWatermarkManager = new AlivcRTCWatermarkManager();
                            }
                            // The watermark is applied after the custom filters, so it is drawn
                            // over their output rather than being filtered by them.
                            if (mWatermarkManager != null) {
                                processedTextureId = mWatermarkManager.processTexture(processedTextureId, width, height);
                            }
                            return processedTextureId;
                        }
                        // Frames that are not 2D textures bypass filters and watermark and are
                        // returned unchanged.
                        return textureId;
                    }
                    return textureId;
                }

                @Override
                public void onTextureDestroy() {
                    AlivcLog.i(TAG, "onTextureDestroy");
                    AlivcLog.i(TAG, "[CBK-CustomDetect] customDetectDestroy");
                    customDetectCallbackHandler.forEach(new CallbackHandler.Invoker<AlivcLivePushCustomDetect>() {
                        @Override
                        public void invoke(AlivcLivePushCustomDetect detect) {
                            detect.customDetectDestroy();
                        }
                    });
                    // Handlers are cleared after their destroy callbacks, so listeners must
                    // register again for the next texture context.
                    customDetectCallbackHandler.clear();
                    AlivcLog.i(TAG, "[CBK-CustomFilter] customFilterDestroy");
                    customFilterCallbackHandler.forEach(new CallbackHandler.Invoker<AlivcLivePushCustomFilter>() {
                        @Override
                        public void invoke(AlivcLivePushCustomFilter filter) {
                            filter.customFilterDestroy();
                        }
                    });
                    customFilterCallbackHandler.clear();
                    // The watermark manager is dropped together with the texture context; the next
                    // valid frame recreates it.
                    if (mWatermarkManager != null) {
                        mWatermarkManager.destroy();
                        mWatermarkManager = null;
                    }
                }
            };

    /**
     * Every override defers to the base class, so the observer keeps the engine's default
     * video-sample behaviour.
     */
    private final AliRtcEngine.AliRtcVideoObserver mAliRtcVideoObserver = new AliRtcEngine.AliRtcVideoObserver() {
        @Override
        public boolean onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType type,
                                          AliRtcEngine.AliRtcVideoSample sample) {
            return super.onLocalVideoSample(type, sample);
        }

        @Override
        public boolean onRemoteVideoSample(String uid, AliRtcEngine.AliRtcVideoSourceType type,
                                           AliRtcEngine.AliRtcVideoSample sample) {
            return super.onRemoteVideoSample(uid, type, sample);
        }

        @Override
        public boolean onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType type,
                                              AliRtcEngine.AliRtcVideoSample sample) {
            return super.onPreEncodeVideoSample(type, sample);
        }

        @Override
        public boolean onGetIfUserFetchObserverData() {
            return super.onGetIfUserFetchObserverData();
        }

        @Override
        public AliRtcEngine.AliRtcVideoFormat onGetVideoFormatPreference() {
            return super.onGetVideoFormatPreference();
        }

        @Override
        public int onGetVideoAlignment() {
            return super.onGetVideoAlignment();
        }

        @Override
        public int onGetObservedFramePosition() {
            return super.onGetObservedFramePosition();
        }

        @Override
        public boolean onGetObserverDataMirrorApplied() {
            return super.onGetObserverDataMirrorApplied();
        }

        @Override
        public boolean onGetSmoothRenderingEnabled() {
            return super.onGetSmoothRenderingEnabled();
        }
    };

    /**
     * Order matters: the event reporter is attached before the license check so license events can
     * be reported, and the engine is set up last, after defaults and callback handlers exist.
     */
    private void doInit(Context context, AlivcLivePushConfig config)
            throws IllegalArgumentException, IllegalStateException {
        mContext = context;
        mAlivcLivePushConfig = config;

        AlivcLiveMode liveMode = AlivcLiveMode.AlivcLiveInteractiveMode;
        ConfigManager.registerObserver(liveMode, sOnConfigurationUpdateObserver);

        mLiveEventReporter = new LiveEventReporter(mContext, LiveEventReporter.Scene.SCENE_PUSH);
        mLiveEventReporter.attach(this, mAlivcLivePushConfig);

        boolean registered = LicenseManager.isLicenseRegistered();
        // An unregistered license aborts init with IllegalStateException, leaving the reporter and
        // config observer already registered.
        if (!registered) {
            String msg = "License not registered! Get HELP from " +
                    "https://help.aliyun.com/zh/live/developer-reference/integrate-a-push-sdk-license";
            AlivcLog.e(TAG, msg);
            throw new IllegalStateException(msg);
        }

        audioStreamFrameCounter.reset();
        videoStreamFrameCounter.reset();

        LicenseManager.LicenseInfo licenseInfo = LicenseManager.getLicenseInfo();
        if (licenseInfo != null) {
            LicenseReport.LicenseReportData licenseReportData = new LicenseReport.LicenseReportData();
            licenseReportData.key = licenseInfo.key;
            licenseReportData.value = licenseInfo.value;
            licenseReportData.source = licenseInfo.source;
            mLiveEventReporter.report(LicenseReport.EVENT_LICENSE, "license", LicenseReport.toParams(licenseReportData));
        }
        boolean verified = LicenseManager.isLicenseVerified();
        // An unverified license is only logged; init goes on.
        if (!verified) {
            AlivcLog.e(TAG, "License not verified! Get HELP from " +
                    "https://help.aliyun.com/zh/live/developer-reference/integrate-a-push-sdk-license");
        }

        // A crash manager is started only when monitoring is not NONE and none exists yet, so
        // repeated init does not start a second one.
        if (mCrashManager == null && config != null
                && config.getMonitorLevel() != AlivcLivePushMonitorLevel.NONE) {
            mCrashManager = new AlivcLiveCrashManager();
            mCrashManager.start(liveMode.getName(), new AlivcLiveCrashManager.CrashListener() {
                @Override
                public void onReport(AlivcLivePushConstants.EventType eventType, String detail,
                                     HashMap<String, String> params) {
                    if (mLiveEventReporter != null) {
                        mLiveEventReporter.report(eventType, detail, params);
                    }
                }
            });
        }

        setDefaultValues();

        registerCallbackHandlers();

        // The listener is added before engine setup so that callbacks raised during setup reach
        // this instance.
        rtcEngineProxy.addPushListener(this);
        rtcEngineProxy.setupEngineWithConfig(mContext, mAlivcLivePushConfig);

        AlivcLog.i(TAG, "initWithConfig: " + mAlivcLivePushConfig);
        AlivcLog.i(TAG, AlivcLivePushInstance.getSdkBuildInfo());
        AlivcLog.i(TAG, AlivcLivePushInstance.getSdkContextInfo());
    }

    /**
     * Takes the camera side and bitrates from the config; with no config, the previous values
     * stay.
     */
    private void setDefaultValues() {
        if (mAlivcLivePushConfig == null) {
            return;
        }
        // current camera, front (camera type 1) or back
        mIsCameraFront = (mAlivcLivePushConfig.getCameraType() == 1);

        mCurrentTargetBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
        mCurrentMinBitrate = mAlivcLivePushConfig.getMinVideoBitrate();
    }

    /**
     * Streaming work is stopped before the engine is released: callbacks first, then detection,
     * BGM, push and preview.
     */
    private void doDestroy() throws IllegalStateException {
        // unregister the video texture callback
        registerVideoTextureCallback(false);

        stopLastMileDetect();
        stopBGMAsync();
        stopPush();
        stopPreview();

        // With RTS enabled for interactive mode the engine is only destroyed if needed, since it
        // may still be shared.
        if (mAlivcLivePushConfig != null && mAlivcLivePushConfig.isEnableRTSForInteractiveMode()) {
            rtcEngineProxy.destroyIfNeed(true);
        } else {
            rtcEngineProxy.destroy();
        }
        // Detaching the push listener after the engine is torn down prevents late callbacks into
        // this cleared instance.
        rtcEngineProxy.addPushListener((PushCallback) null);

        mContext = null;
        mPreviewContainer = null;
        mVideoCanvas = null;
        mAlivcLivePushConfig = null;

        if (mCrashManager != null) {
            mCrashManager.release();
            mCrashManager = null;
        }

        unregisterCallbackHandlers();
        // clean custom detect/filter callbacks
        customDetectCallbackHandler.clear();
        customFilterCallbackHandler.clear();
        mIsVideoTextureCallbackRegistered = false;

        mIsCameraFront = false;
        mAudioAccompanyConfig = null;
        mCurrentBGMPathUrl = null;
        mCurrentTargetBitrate = 0;
        mCurrentMinBitrate = 0;

        isPushSentFirstFrameEvent = false;
        isPushSentAudioPacket = false;
        isPushSentVideoPacket = false;
        mCurrentPushStatsInfo = null;
        mExternalAudioStreamId = -1;

        if (mLiveEventReporter != null) {
            mLiveEventReporter.release();
            mLiveEventReporter = null;
        }

        audioStreamFrameCounter.reset();
        videoStreamFrameCounter.reset();

        if (mWatermarkManager != null) {
            mWatermarkManager.destroy();
            mWatermarkManager = null;
        }

        // Passing null unregisters the config observer for interactive mode, mirroring the
        // registration in doInit.
        clearLivePusherReference();
        AlivcLiveMode liveMode = AlivcLiveMode.AlivcLiveInteractiveMode;
        ConfigManager.registerObserver(liveMode, null);

        AlivcLog.i(TAG, "destroy: [over] ^_^");
    }

    /**
     * All view work runs on the UI thread; config and camera side are read when the runnable runs,
     * not when it is posted.
     */
    private void updatePreviewView(final Context context,
                                   final FrameLayout previewContainer, final boolean enable) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlivcLog.i(TAG, "[UI] updatePreviewView: [" + enable + "]");

                AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
                if (aliRtcEngine == null) {
                    return;
                }

                if (mAlivcLivePushConfig == null) {
                    AlivcLog.e(TAG, "[UI] push config is null");
                    return;
                }

                // The previous canvas is always removed first, so passing a null container only
                // clears the preview.
                cleanPreviewView();

                if (previewContainer == null) {
                    return;
                }

                AliRtcEngine.AliRtcRenderMode renderMode =
                        MirrorModeConverter.toRenderMode(mAlivcLivePushConfig.getPreviewDisplayMode());
                boolean isPreviewMirror = mAlivcLivePushConfig.isPreviewMirror();
                AliRtcEngine.AliRtcRenderMirrorMode renderMirrorMode =
                        MirrorModeConverter.toRenderMirrorMode(mIsCameraFront, isPreviewMirror);
                AliRtcEngine.AliRtcRotationMode rotationMode =
                        MirrorModeConverter.toRotationMode(AlivcPreviewRotationEnum.fromValue(mAlivcLivePushConfig.getPreviewRotation()));

                // Canvas fields are stored only after a valid canvas with a view is created; on
                // failure they stay null from cleanPreviewView.
                final AliRtcEngine.AliRtcVideoCanvas videoCanvas = rtcEngineProxy.createRenderCanvas(
                        context, enable, renderMode, renderMirrorMode, rotationMode);
                if (videoCanvas == null || videoCanvas.view == null) {
                    AlivcLog.e(TAG, "[UI] invalid video canvas, [" + videoCanvas + "]");
                    return;
                }

                mPreviewContainer = previewContainer;
                mVideoCanvas = videoCanvas;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                previewContainer.addView(videoCanvas.view, layoutParams);

                AlivcLog.i(TAG, "[UI][ADD][PUB]: [" + previewContainer + "][" + videoCanvas.view + "]");

                aliRtcEngine.setLocalViewConfig(videoCanvas,
                        AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            }
        });
    }

    /**
     * Detaches the canvas view and clears the engine's local camera view; the fields are nulled
     * even when no engine exists.
     */
    private void cleanPreviewView() {
        AlivcLog.i(TAG, "[UI] cleanPreviewView: ["
                + mPreviewContainer + "][" + mVideoCanvas + "]");

        MirrorModeConverter.removeVideoCanvas(mPreviewContainer, mVideoCanvas);
        mPreviewContainer = null;
        mVideoCanvas = null;

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return;
        }
        aliRtcEngine.setLocalViewConfig(null,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }

    private void startPushInternal(String pushUrl) throws IllegalArgumentException {
        // Push is refused while last-mile network detection runs, since detection must come before
        // streaming.
        if (mIsNetworkLastMileDetecting) {
            AlivcLog.e(TAG, "Network quality detection needs to be called before streaming, " +
                    "and it cannot be called after streaming.");
            return;
        }

        // Empty and null URLs, and URLs without the RTC prefix, throw IllegalArgumentException; a
        // missing engine returns quietly.
        if (!TextUtils.isEmpty(pushUrl)) {
            LiveStreamType liveStreamType = LiveStreamType.AlivcLiveStreamRtc;
            if (pushUrl.startsWith(liveStreamType.getPrefix())) {
                AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
                if (aliRtcEngine == null) {
                    return;
                }
                rtcEngineProxy.startPush(pushUrl);
            } else {
                String msg = "push url with error prefix! Use prefix as: " + liveStreamType.getPrefix();
                throw new IllegalArgumentException(msg);
            }
        } else {
            String msg = "push url is null or empty!";
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Restarts with the URL from getPushUrl; the push is stopped first so start does not run on an
     * active session.
     */
    private void restartPushInternal() {
        rtcEngineProxy.stopPush();
        rtcEngineProxy.startPush(getPushUrl());
    }

    private void innerSetMute(boolean mute, AlivcLiveMuteLocalAudioMode muteLocalAudioMode) {
        // Does nothing when the push carries no audio, so no mute or unmute event is reported
        // then.
        if (!isPushHasAudio()) {
            return;
        }
        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return;
        }
        AliRtcEngine.AliRtcMuteLocalAudioMode audioMode = MirrorModeConverter.toMuteMode(muteLocalAudioMode);

        int result = aliRtcEngine.muteLocalMic(mute, audioMode);
        AlivcLog.i(TAG, "setMute: [end]" + "[" + result + "][" + mute + "][" + audioMode.getValue() + "]");
        if (mLiveEventReporter != null) {
            // The event is reported whatever result muteLocalMic returns.
            if (mute) {
                mLiveEventReporter.report(MuteReport.EVENT, MuteReport.DETAIL, null);
            } else {
                mLiveEventReporter.report(UnmuteReport.EVENT, UnmuteReport.DETAIL, null);
            }
        }
    }

}
