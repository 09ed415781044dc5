/*
 * Implements the pusher API for interactive mode by forwarding each call to the RTC engine reached
 * through RtcEngineProxy. It also turns the push events the proxy delivers into calls on the app's
 * info, error, network and BGM listeners. init must come first: it checks the license, attaches an
 * event reporter, registers this object as the proxy's push listener and sets up the engine.
 * destroy stops everything, detaches from the proxy and resets all fields, after which init may
 * run again. Preview views are swapped on the UI thread, and custom detect, custom filter and
 * watermarks all run in one local texture observer. Most actions and callbacks also send an
 * analytics event.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alivc.component.custom.AlivcLivePushCustomAudioFilter;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.annotations.AlivcLiveAudioEffectBeautifyMode;
import com.alivc.live.annotations.AlivcLiveAudioEffectEqualizationBandFrequency;
import com.alivc.live.annotations.AlivcLiveAudioEffectReverbParamType;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveAudioSource;
import com.alivc.live.annotations.AlivcLiveChannelProfile;
import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.annotations.AlivcLiveMuteLocalAudioMode;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLivePushKickedOutType;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.annotations.AlivcLiveVideoCodecManufacturer;
import com.alivc.live.annotations.AlivcLiveVideoMirrorMode;
import com.alivc.live.annotations.LivePublishType;
import com.alivc.live.annotations.LiveStreamType;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.BgmEventReport;
import com.alivc.live.biz.logreport.BgmLoopReport;
import com.alivc.live.biz.logreport.CameraSwitchLogEvent;
import com.alivc.live.biz.logreport.ConnectFailEvent;
import com.alivc.live.biz.logreport.ConnectionLostEvent;
import com.alivc.live.biz.logreport.EarBackReport;
import com.alivc.live.biz.logreport.FlashLogEvent;
import com.alivc.live.biz.logreport.LicenseReport;
import com.alivc.live.biz.logreport.LiveReportStatus;
import com.alivc.live.biz.logreport.LowPerformanceEvent;
import com.alivc.live.biz.logreport.MixTranscodingStateReport;
import com.alivc.live.biz.logreport.MuteReport;
import com.alivc.live.biz.logreport.NetworkPoorEvent;
import com.alivc.live.biz.logreport.NetworkRecoveryEvent;
import com.alivc.live.biz.logreport.PushErrorReport;
import com.alivc.live.biz.logreport.PushPauseReport;
import com.alivc.live.biz.logreport.PushRestartReport;
import com.alivc.live.biz.logreport.PushResumeReport;
import com.alivc.live.biz.logreport.PushStartReport;
import com.alivc.live.biz.logreport.PushStopReport;
import com.alivc.live.biz.logreport.PushSystemErrorEvent;
import com.alivc.live.biz.logreport.ReconnectFailEvent;
import com.alivc.live.biz.logreport.ReconnectReport;
import com.alivc.live.biz.logreport.ReconnectStartEvent;
import com.alivc.live.biz.logreport.ReconnectSuccessEvent;
import com.alivc.live.biz.logreport.ResolutionReport;
import com.alivc.live.biz.logreport.RestartPushReport;
import com.alivc.live.biz.logreport.ResumeReport;
import com.alivc.live.biz.logreport.SendDataTimeoutEvent;
import com.alivc.live.biz.logreport.StartPreviewReport;
import com.alivc.live.biz.logreport.StartPushReport;
import com.alivc.live.biz.logreport.StopPreviewReport;
import com.alivc.live.biz.logreport.StopPushReport;
import com.alivc.live.biz.logreport.UnmuteReport;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.manager.AlivcLiveCrashManager;
import com.alivc.live.biz.manager.ConfigManager;
import com.alivc.live.biz.manager.LicenseManager;
import com.alivc.live.biz.manager.StreamFrameCounter;
import com.alivc.live.biz.utils.BitmapUtils;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.biz.utils.DeviceUtils;
import com.alivc.live.biz.utils.NativeBufferUtils;
import com.alivc.live.biz.utils.ThreadUtils;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcEncodeType;
import com.alivc.live.pusher.AlivcLiveAudioEffectConfig;
import com.alivc.live.pusher.AlivcLiveAudioFrameObserverConfig;
import com.alivc.live.pusher.AlivcLiveBGMConfig;
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig;
import com.alivc.live.pusher.AlivcLiveNetworkQualityProbeConfig;
import com.alivc.live.pusher.AlivcLiveNetworkQualityProbeResult;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushAudioEffectReverbMode;
import com.alivc.live.pusher.AlivcLivePushAudioEffectVoiceChangeMode;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushAudioFrameListener;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushConstants;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushExternalAudioStreamConfig;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushInstance;
import com.alivc.live.pusher.AlivcLivePushLogLevel;
import com.alivc.live.pusher.AlivcLivePushMonitorLevel;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePushVideoConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcLivePusherRawDataSample;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcPreviewRotationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcSnapshotListener;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.live.pusher.RenderContextListener;
import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

/**
 * Serves two roles. As PusherApi it takes calls from the app. As PushCallback it is added to
 * RtcEngineProxy in doInit and detached with a null listener in doDestroy, so it receives engine
 * events only between those two points.
 */
@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    public static final String TAG = "AlivcRTCLivePusherImpl";

    private static final int MIN_VIDEO_BITRATE_THRESHOLD_KBPS = 100;
    private static final int MAX_VIDEO_BITRATE_THRESHOLD_KBPS = 5000;
    private static final int MAX_SEI_STR_LENGTH = 0xFA0;

    /**
     * Fair lock that serialises init and destroy only; no other API method takes it. Fairness
     * grants the lock in request order, so an init and a destroy racing on two threads run in the
     * order they asked.
     */
    private final ReentrantLock mCallMethodLock = new ReentrantLock(true);

    /**
     * Volatile so the unlocked first check in init and destroy sees the latest value. It is set
     * only after doInit returns without throwing, and cleared only after doDestroy returns.
     */
    private volatile boolean isInitialized = false;

    private Context mContext = null;
    /**
     * Set together on the UI thread by updatePreviewView and cleared together by cleanPreviewView.
     * setPreviewMirror and setPreviewMode need mVideoCanvas to be non-null, and without it they
     * log an error and change nothing.
     */
    private FrameLayout mPreviewContainer = null;
    private AliRtcEngine.AliRtcVideoCanvas mVideoCanvas = null; // 预览canvas
    /**
     * Fetched once from RtcEngineProxy.getInstance(). Several methods below call getInstance()
     * again instead of reading this field, so they rely on it returning this same proxy, whose
     * engine, push URL and external audio stream id they share.
     */
    private final RtcEngineProxy rtcEngineProxy = RtcEngineProxy.getInstance();

    /**
     * Config passed to init. Setters write back into it: mirror flags, camera type, bitrates,
     * resolution and display mode. It therefore holds the current settings, and the isPushHas
     * checks read it to gate features. It is null before init and after destroy.
     */
    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    /**
     * Weak link to the public pusher object that every listener callback receives. Because it is
     * weak and cleared on destroy, listeners can be handed null as the pusher.
     */
    private WeakReference<AlivcLivePusher> mWeakAlivcLivePusher = null;

    /**
     * Created only when the config's monitor level is not NONE. Its crash reports are sent through
     * the event reporter while one exists.
     */
    private AlivcLiveCrashManager mCrashManager = null;

    /**
     * 底层事件回调监听器。该类的方法用来代理外部 AlivcLivePushInfoListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushInfoListener> pushInfoCallbackHandler
            = new CallbackHandler<>();
    /**
     * 底层错误回调监听器。该类的方法用来代理外部 AlivcLivePushErrorListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushErrorListener> pushErrorCallbackHandler
            = new CallbackHandler<>();
    /**
     * 底层网络回调监听器。该类的方法用来代理外部 AlivcLivePushNetworkListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushNetworkListener> pushNetworkCallbackHandler
            = new CallbackHandler<>();
    /**
     * 底层BGM回调监听器。该类的方法用来代理外部 AlivcLivePushBGMListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushBGMListener> pushBGMCallbackHandler
            = new CallbackHandler<>();
    /**
     * Hold the app's custom detect and filter callbacks. They are not registered with a thread
     * mode; the texture observer calls them directly on the engine's texture thread.
     */
    private final CallbackHandler<AlivcLivePushCustomDetect> customDetectCallbackHandler
            = new CallbackHandler<>();
    private final CallbackHandler<AlivcLivePushCustomFilter> customFilterCallbackHandler
            = new CallbackHandler<>();

    /**
     * Mirrors whether mAliRtcTextureObserver is registered with the engine, so
     * registerVideoTextureCallback calls the engine only when the state really changes.
     */
    private boolean mIsVideoTextureCallbackRegistered = false;

    /**
     * Count the frames fed through inputStreamVideoData and inputStreamAudioData. Both are reset
     * on init and on destroy.
     */
    private final StreamFrameCounter audioStreamFrameCounter = new StreamFrameCounter("audio");
    private final StreamFrameCounter videoStreamFrameCounter = new StreamFrameCounter("video");

    /**
     * Which camera is active. It is seeded from the config camera type, flipped on each
     * switchCamera and passed to MirrorModeConverter.toMirrorMode, so preview mirroring follows
     * the camera side.
     */
    private boolean mIsCameraFront = false;

    /**
     * Last accompaniment config and path handed to startAudioAccompany. setBGMLoop reuses both to
     * restart the track. stopBGMAsync clears the path, and after that a later setBGMLoop sends
     * nothing to the engine.
     */
    private AliRtcEngine.AliRtcAudioAccompanyConfig mAudioAccompanyConfig = null;
    private String mCurrentBGMPathUrl = null;
    /**
     * Cached copies of the config's target and minimum video bitrates, used to check each new
     * value against the other. Every path here that changes either value in the config also
     * refreshes these caches.
     */
    private int mCurrentTargetBitrate = 0;
    private int mCurrentMinBitrate = 0;

    /**
     * stopPush and destroy reset all three flags, so each new push can raise onFirstFramePushed
     * once. The two packet flags are set only while isPushing() is true.
     */
    private boolean isPushSentFirstFrameEvent = false;  // flag of sending first frame
    private boolean isPushSentAudioPacket = false;  // flag of sending first audio packet
    private boolean isPushSentVideoPacket = false;

    /**
     * Set by startLastMileDetect and cleared only by stopLastMileDetect. While it is set,
     * startPushInternal refuses to push. It is volatile so a value written on one thread is seen
     * on the others.
     */
    private volatile boolean mIsNetworkLastMileDetecting = false;

    /**
     * Latest statistics snapshot built by onPushStatistics and returned by getLivePushStatsInfo.
     * It is null until the first statistics callback and again after destroy.
     */
    private AlivcLivePushStatsInfo mCurrentPushStatsInfo = null;  // flag of sending first video packet

    /**
     * Analytics reporter created in doInit and released in doDestroy. Every report site checks it
     * for null, so calls and callbacks outside that window send nothing.
     */
    private LiveEventReporter mLiveEventReporter = null;

    /**
     * Created lazily by the first addWaterMark, then destroyed and dropped in doDestroy. Its
     * presence alone makes isVideoTextureCallbackNeeded true.
     */
    private AlivcRTCWatermarkManager mWatermarkManager = null;

    /**
     * Receives ConfigManager updates for interactive mode. It applies log level and log directory
     * through the static setters on AliRtcEngine, so no engine instance is needed to take them.
     */
    private final ConfigManager.OnConfigurationUpdateObserver sOnConfigurationUpdateObserver =
            new ConfigManager.OnConfigurationUpdateObserver() {
                @Override
                public void onLogLevelUpdated(ConfigManager.Configuration configuration) {
                    AlivcLivePushLogLevel logLevel;
                    // A null configuration or a null log level leaves the engine's level
                    // unchanged.
                    if (configuration != null && (logLevel = configuration.logLevel) != null) {
                        AliRtcEngine.setLogLevel(MirrorModeConverter.toLogLevel(logLevel));
                    }
                }

                @Override
                public void onConfigurationUpdated(ConfigManager.Configuration configuration) {
                }

                @Override
                public void onLogDirPathUpdated(ConfigManager.Configuration configuration) {
                    // A null or empty path is ignored, which keeps the previous log directory.
                    if (configuration != null && !TextUtils.isEmpty(configuration.logDirPath)) {
                        AliRtcEngine.setLogDirPath(configuration.logDirPath);
                    }
                }
            };

    /**
     * Single local texture observer shared by custom detect, custom filter and the watermark.
     * registerVideoTextureCallback registers it with the engine, and its methods run on the
     * engine's texture thread.
     */
    private final AliRtcEngine.AliRtcTextureObserver mAliRtcTextureObserver =
            new AliRtcEngine.AliRtcTextureObserver() {
                @Override
                public void onTextureCreate(long context) {
                    // Runs when the engine creates its texture context. Each held detect and
                    // filter callback gets its create hook here, so the GL resources they make
                    // belong to that context.
                    AlivcLog.i(TAG, "onTextureCreate");
                    AlivcLog.i(TAG, "[CBK-CustomDetect] customDetectCreate");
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

                // Returns the texture the engine should use in place of textureId: the filter
                // chain output first, then the watermark drawn over it. Example: textureId 7, one
                // filter returning 9 and a watermark returning 11 gives 11. The last argument to
                // query is the original textureId, given as its default result. When textureId is
                // 0 or -1, or the sample is null or not 2D, 7 comes back untouched.
                @Override
                public int onTextureUpdate(int textureId, int width, int height, AliRtcEngine.AliRtcVideoSample sample) {
                    // only valid 2D textures go through the custom filters and the watermark
                    if (textureId != 0 && textureId != -1) {
                        if (sample != null && sample.format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D) {
                            int processedTextureId = customFilterCallbackHandler.query(
                                    new CallbackHandler.Processor<AlivcLivePushCustomFilter, Integer>() {
                                        @Override
                                        public Integer process(AlivcLivePushCustomFilter filter) {
                                            return filter.customFilterProcess(textureId, width, height, 0L);
                                        }
                                    }, Integer.valueOf(textureId));
                            // addWaterMark creates the watermark manager; its native part lives
                            // on the texture thread's GL context and is released in
                            // onTextureDestroy. The watermark is applied after the custom filters,
                            // so it is drawn over their output rather than being filtered by them.
                            if (mWatermarkManager != null) {
                                processedTextureId = mWatermarkManager.applyWatermark(processedTextureId, width, height);
                            }
                            return processedTextureId;
                        }
                        return textureId;
                    }
                    return textureId;
                }

                @Override
                public void onTextureDestroy() {
                    // Runs when the engine tears down the texture context. Each hook here matches
                    // one run in onTextureCreate.
                    AlivcLog.i(TAG, "onTextureDestroy");
                    AlivcLog.i(TAG, "[CBK-CustomDetect] customDetectDestroy");
                    customDetectCallbackHandler.forEach(new CallbackHandler.Invoker<AlivcLivePushCustomDetect>() {
                        @Override
                        public void invoke(AlivcLivePushCustomDetect detect) {
                            detect.customDetectDestroy();
                        }
                    });
                    // The handlers keep their listeners, so the next texture context creates
                    // them again.
                    AlivcLog.i(TAG, "[CBK-CustomFilter] customFilterDestroy");
                    customFilterCallbackHandler.forEach(new CallbackHandler.Invoker<AlivcLivePushCustomFilter>() {
                        @Override
                        public void invoke(AlivcLivePushCustomFilter filter) {
                            filter.customFilterDestroy();
                        }
                    });
                    // The watermark manager releases its native part with the texture context and
                    // keeps its watermarks, which the next valid frame adds again.
                    if (mWatermarkManager != null) {
                        mWatermarkManager.destroy();
                    }
                }
            };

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
     * Runs under mCallMethodLock from init. The reporter is attached before the license check, so
     * the license event can be sent. This object is added as the proxy's push listener before the
     * engine is set up, so events raised during setup can already reach it.
     */
    private void doInit(Context context, AlivcLivePushConfig config)
            throws IllegalArgumentException, IllegalStateException {
        mContext = context;
        mAlivcLivePushConfig = config;

        AlivcLiveMode liveMode = AlivcLiveMode.AlivcLiveInteractiveMode;
        // Registering for interactive mode makes ConfigManager deliver log settings to
        // sOnConfigurationUpdateObserver. doDestroy registers null to detach it.
        ConfigManager.registerObserver(liveMode, sOnConfigurationUpdateObserver);

        mLiveEventReporter = new LiveEventReporter(mContext, LiveEventReporter.Scene.SCENE_PUSH);
        mLiveEventReporter.attach(this, mAlivcLivePushConfig);

        // A missing license throws IllegalStateException out of init, and init then leaves
        // isInitialized false. The reporter and observer set up above stay in place, and the next
        // init call runs doInit again from the start.
        boolean registered = LicenseManager.isLicenseRegistered();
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
        // An unverified license is only logged, and init continues.
        boolean verified = LicenseManager.isLicenseVerified();
        if (!verified) {
            AlivcLog.e(TAG, "License not verified! Get HELP from " +
                    "https://help.aliyun.com/zh/live/developer-reference/integrate-a-push-sdk-license");
        }

        // The null check keeps a single crash manager across repeated doInit runs. doDestroy
        // releases it and sets it back to null.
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

        rtcEngineProxy.addPushListener(this);
        rtcEngineProxy.setupEngineWithConfig(mContext, mAlivcLivePushConfig);

        AlivcLog.i(TAG, "initWithConfig: " + mAlivcLivePushConfig);
        AlivcLog.i(TAG, AlivcLivePushInstance.getSdkBuildInfo());
        AlivcLog.i(TAG, AlivcLivePushInstance.getSdkContextInfo());
    }

    /**
     * Seeds the camera-side flag and the two cached bitrates from the config. With a null config
     * all three keep their previous values.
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
     * Runs under mCallMethodLock from destroy and undoes doInit. It first stops work in flight,
     * then releases or detaches the engine, then resets every field so a later init starts fresh.
     */
    private void doDestroy() throws IllegalStateException {
        // unregister the video texture callback
        registerVideoTextureCallback(false);

        // These stop calls need the engine, so they run before it is destroyed below. They go
        // through the public methods, so they still send their own stop events and
        // onPreviewStopped, because the reporter and handlers are released only further down.
        stopLastMileDetect();
        stopBGMAsync();
        stopPush();
        stopPreview();

        // With RTS enabled for interactive mode the proxy is asked to destroy only if needed,
        // passing true; otherwise the engine is destroyed outright. Either way the push listener
        // is then detached, so later engine events no longer reach this object.
        if (mAlivcLivePushConfig != null && mAlivcLivePushConfig.isEnableRTSForInteractiveMode()) {
            rtcEngineProxy.destroyIfNeed(true);
        } else {
            rtcEngineProxy.destroy();
        }
        rtcEngineProxy.addPushListener((PushCallback) null);

        mContext = null;
        mPreviewContainer = null;
        mVideoCanvas = null;
        mAlivcLivePushConfig = null;

        if (mCrashManager != null) {
            mCrashManager.release();
            mCrashManager = null;
        }

        // Unregisters the four listener handlers. Clearing the detect and filter holders below
        // drops the app's callbacks, which onTextureDestroy keeps.
        unregisterCallbackHandlers();
        // clean custom detect/filter callbacks
        customDetectCallbackHandler.clear();
        customFilterCallbackHandler.clear();
        // Forced to false because the observer was unregistered at the start. This also resets the
        // flag in the case where that call found no engine and returned early.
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

        if (mLiveEventReporter != null) {
            mLiveEventReporter.release();
            mLiveEventReporter = null;
        }

        // Reset here as in doInit, so frame counts never run on from one session into the next.
        audioStreamFrameCounter.reset();
        videoStreamFrameCounter.reset();

        // destroy releases the watermark's native part, and dropping the reference makes the next
        // addWaterMark build a fresh manager.
        if (mWatermarkManager != null) {
            mWatermarkManager.destroy();
            mWatermarkManager = null;
        }

        // After this, any listener callback that runs passes null as the pusher, including
        // callbacks already posted to the main thread.
        clearLivePusherReference();
        AlivcLiveMode liveMode = AlivcLiveMode.AlivcLiveInteractiveMode;
        // Registering null detaches the configuration observer added in doInit.
        ConfigManager.registerObserver(liveMode, null);

        AlivcLog.i(TAG, "destroy: [over] ^_^");
    }

    /**
     * Replaces the preview view on the UI thread. Any existing canvas is removed first, then a new
     * canvas from the proxy fills the container and becomes the camera track's local view. The
     * boolean from startPreview or updatePreview goes to createRenderCanvas as its second
     * argument. A null container removes the preview and adds nothing. A missing engine or config
     * returns before cleanup and leaves the current view in place.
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

                cleanPreviewView();

                if (previewContainer == null) {
                    return;
                }

                // Display mode, mirroring and rotation all come from the config. Mirroring also
                // depends on whether the front camera is active.
                AliRtcEngine.AliRtcRenderMode renderMode =
                        MirrorModeConverter.toRenderMode(mAlivcLivePushConfig.getPreviewDisplayMode());
                boolean isPreviewMirror = mAlivcLivePushConfig.isPreviewMirror();
                AliRtcEngine.AliRtcRenderMirrorMode renderMirrorMode =
                        MirrorModeConverter.toMirrorMode(mIsCameraFront, isPreviewMirror);
                AliRtcEngine.AliRtcRotationMode rotationMode =
                        MirrorModeConverter.toRotationMode(AlivcPreviewRotationEnum.fromValue(mAlivcLivePushConfig.getPreviewRotation()));

                final AliRtcEngine.AliRtcVideoCanvas videoCanvas = rtcEngineProxy.createRenderCanvas(
                        context, enable, renderMode, renderMirrorMode, rotationMode);
                // A canvas without a view is dropped. Because the old view was already removed,
                // the container is left empty.
                if (videoCanvas == null || videoCanvas.view == null) {
                    AlivcLog.e(TAG, "[UI] invalid video canvas, [" + videoCanvas + "]");
                    return;
                }

                // The fields are set only after a canvas with a view exists, so setPreviewMirror
                // and setPreviewMode only ever see canvases that passed this check.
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
     * Detaches the current preview. It passes the container and canvas to
     * MirrorModeConverter.convert, clears both fields and sets the engine's camera local view to
     * null. It is called on the UI thread from updatePreviewView and stopPreview. The fields are
     * cleared even when no engine exists.
     */
    private void cleanPreviewView() {
        AlivcLog.i(TAG, "[UI] cleanPreviewView: ["
                + mPreviewContainer + "][" + mVideoCanvas + "]");

        MirrorModeConverter.convert(mPreviewContainer, mVideoCanvas);
        mPreviewContainer = null;
        mVideoCanvas = null;

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine == null) {
            return;
        }
        aliRtcEngine.setLocalViewConfig(null,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }

    /**
     * Checks come in this order. An active last-mile probe makes the method log and return. A null
     * or empty URL, or one not starting with the RTC stream prefix, throws
     * IllegalArgumentException. A missing engine makes it return quietly. Callers still send their
     * start report after a quiet return, because only the exceptions stop them.
     */
    private void startPushInternal(String pushUrl) throws IllegalArgumentException {
        if (mIsNetworkLastMileDetecting) {
            AlivcLog.e(TAG, "Network quality detection needs to be called before streaming, " +
                    "and it cannot be called after streaming.");
            return;
        }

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
     * active session. The info listeners then hear onPushRestarted.
     */
    private void restartPushInternal() {
        rtcEngineProxy.stopPush();
        rtcEngineProxy.startPush(getPushUrl());
        onPushRestart();
    }

    /**
     * Mutes or unmutes the local mic, with the mode converted to the engine's enum. It does
     * nothing with no config, in video-only mode or without an engine. Otherwise it sends a mute
     * or unmute report, whatever the engine returns.
     */
    private void innerSetMute(boolean mute, AlivcLiveMuteLocalAudioMode muteLocalAudioMode) {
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
            if (mute) {
                mLiveEventReporter.report(MuteReport.EVENT, MuteReport.DETAIL, null);
            } else {
                mLiveEventReporter.report(UnmuteReport.EVENT, UnmuteReport.DETAIL, null);
            }
        }
    }

    /**
     * Derives two mirror flags from one mode and stores both in the config before passing the
     * converted mode to the engine. BOTH_MIRROR sets both flags, ONLY_PREVIEW_MIRROR sets preview
     * only, ONLY_PUSH_MIRROR sets push only, and any other value clears both. The config is
     * written even if the engine then returns an error. Passing isPushHasVideo also guarantees the
     * config is non-null here.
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
        mAlivcLivePushConfig.setPreviewMirror(isPreviewMirror);

        boolean isPushMirror = (mirrorMode == AlivcLiveVideoMirrorMode.BOTH_MIRROR || mirrorMode == AlivcLiveVideoMirrorMode.ONLY_PUSH_MIRROR);
        mAlivcLivePushConfig.setPushMirror(isPushMirror);
        AliRtcEngine.AliRtcVideoPipelineMirrorMode rtcMirrorMode = MirrorModeConverter.toRtcMirrorMode(mirrorMode);

        int ret = aliRtcEngine.setVideoMirrorMode(rtcMirrorMode);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setVideoMirrorModeInternal: [end][" + ret + "][PREVIEW][" + isPreviewMirror + "][PUSH][" + isPushMirror + "][" + rtcMirrorMode + "]");

        return ret;
    }

    /**
     * Registers or removes mAliRtcTextureObserver to match isNeedCallback, calling the engine only
     * on a change. Without an engine it returns before touching the flag, so a request made before
     * init is not remembered. It takes effect only when setCustomDetect, setCustomFilter or
     * addWaterMark run again after init and re-evaluate.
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
        mIsVideoTextureCallbackRegistered = isNeedCallback;

        if (mIsVideoTextureCallbackRegistered) {
            aliRtcEngine.registerLocalVideoTextureObserver(mAliRtcTextureObserver);
        } else {
            aliRtcEngine.unRegisterLocalVideoTextureObserver();
        }
    }

    /**
     * Starts the accompaniment track. With a null bgmConfig it builds a default: onlyLocalPlay and
     * replaceMic false, loopCycles 1, startPosMs 0, and the engine's current publish and playout
     * volumes. The engine config and path are kept in fields for setBGMLoop. It returns -1 with no
     * config, in video-only mode or without an engine, and otherwise the engine's result.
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
     * Starts or stops intelligent denoise. The start path returns the engine's result; the stop
     * path ignores the engine's return and yields 0. It returns -1 with no config, in video-only
     * mode or without an engine.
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
     * The manager queues the watermark until the texture thread's next 2D frame, so it may be
     * added before any frame has come.
     */
    private int doAddWaterMark(Bitmap bitmap, float x, float y, float width) {
        // Asks for the shared observer before the manager exists. If no engine is up yet the
        // request is dropped, and it is made again on the next addWaterMark, setCustomDetect or
        // setCustomFilter.
        registerVideoTextureCallback(true);

        // A single manager collects every watermark for the session. This method returns the
        // manager's addWatermark result as its own.
        if (mWatermarkManager == null) {
            mWatermarkManager = new AlivcRTCWatermarkManager();
        }

        return mWatermarkManager.addWatermark(bitmap, x, y, width);
    }

    /**
     * Turns publishing of the local dual audio stream on or off. It returns -1 with no config, in
     * video-only mode or without an engine, and otherwise the engine's result.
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
     * False before init and after destroy, so every audio feature gated on it returns early at
     * those times.
     */
    private boolean isPushHasAudio() {
        return (mAlivcLivePushConfig != null && !mAlivcLivePushConfig.isVideoOnly());
    }

    /**
     * False before init and after destroy, and for audio-only configs. Passing it also guarantees
     * mAlivcLivePushConfig is non-null, which several video setters below depend on.
     */
    private boolean isPushHasVideo() {
        return (mAlivcLivePushConfig != null && !mAlivcLivePushConfig.isAudioOnly());
    }

    /**
     * True only for configs that feed an external main stream. switchCamera is skipped in that
     * case, and inputStreamAudioData accepts frames only in that case.
     */
    private boolean isExternStreamPush() {
        return (mAlivcLivePushConfig != null && mAlivcLivePushConfig.isExternMainStream());
    }

    /**
     * Single place the engine is fetched. A null result is logged as an init-order error, and
     * every caller treats null as a reason to do nothing or to return -1, 0, 1, false or null.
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
     * Synchronized with setLivePusherReference and clearLivePusherReference on this object's
     * monitor. It returns null when no pusher was set, after destroy, or once the pusher has been
     * garbage collected.
     */
    private synchronized AlivcLivePusher getLivePusherReference() {
        if (mWeakAlivcLivePusher != null) {
            return mWeakAlivcLivePusher.get();
        }
        return null;
    }

    /**
     * Raises onFirstFramePushed once per push, after the first packet of each pushed media type.
     * Example: with both audio and video, an audio packet alone does nothing and the later video
     * packet fires it. In audio-only mode the first audio packet fires it. The flag set here also
     * decides which failure callback onRtcConnectionStatusFailed uses.
     */
    private void checkFirstFrameSent() {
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
                public void invoke(AlivcLivePushInfoListener listener) {
                    listener.onFirstFramePushed(getLivePusherReference());
                }
            });
        }
    }

    /**
     * All four handlers default to the main thread. Single dispatches can still pick SUB, as
     * statistics, microphone volume and BGM progress do. The detect and filter holders are never
     * registered here.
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

    /**
     * Snapshots the config into a start or restart event. The resolution string drops the first 11
     * characters of the enum's toString. One audio channel is reported as single and any other
     * count as dual. totalRetryDuration is retry count times interval divided by 1000 in integer
     * math: 5 retries at 2000 gives 10. Nothing is sent without a reporter or config.
     */
    private void reportStartPushEvent(boolean isRestart, boolean isSyncStatus) {
        if (mLiveEventReporter != null && mAlivcLivePushConfig != null) {
            StartPushReport.StartPushBuilder builder = new StartPushReport.StartPushBuilder();
            builder.isSync = isSyncStatus;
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
            builder.totalRetryDuration = mAlivcLivePushConfig.getConnectRetryCount() * mAlivcLivePushConfig.getConnectRetryInterval() / 1000;
            if (isRestart) {
                mLiveEventReporter.report(RestartPushReport.EVENT_ID, RestartPushReport.EVENT_NAME, RestartPushReport.buildParams(builder));
            } else {
                mLiveEventReporter.report(StartPushReport.EVENT_ID, StartPushReport.EVENT_NAME, StartPushReport.buildParams(builder));
            }
        }
    }

    /**
     * Reports how long the push was paused, using the time pause stored in
     * LiveReportStatus.pauseTimeMs. Paused at 10000 and resumed at 13500 gives 3500; with no
     * stored time it reports 0. The stored time is then reset, so a second resume reports 0. The
     * field is static, so anything else that writes it shares it.
     */
    private void reportResumeEvent(boolean isSyncStatus) {
        if (mLiveEventReporter != null) {
            ResumeReport.ResumeBuilder builder = new ResumeReport.ResumeBuilder();
            builder.isSync = isSyncStatus;
            builder.pauseDurationMs = (LiveReportStatus.pauseTimeMs == 0 ? 0 : (System.currentTimeMillis() - LiveReportStatus.pauseTimeMs));
            mLiveEventReporter.report(ResumeReport.EVENT_ID, ResumeReport.EVENT_NAME, ResumeReport.buildParams(builder));
            LiveReportStatus.pauseTimeMs = 0;
        }
    }

    /**
     * Double-checked init. The volatile flag lets repeated calls return without the lock, and the
     * second check under the lock stops two threads from both running doInit. Exceptions from
     * doInit propagate and leave the flag false.
     */
    @Override
    public void init(Context context, AlivcLivePushConfig config) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] init");

        if (isInitialized) {
            AlivcLog.w("AlivcRTCLivePusherImpl", "already initialized!");
            return;
        }

        mCallMethodLock.lock();
        try {
            if (isInitialized) {
                return;
            }
            doInit(context, config);
            isInitialized = true;
            AlivcLog.i("AlivcRTCLivePusherImpl", "init: [end]");
        } finally {
            mCallMethodLock.unlock();
        }
    }

    /**
     * Replaces the weak pusher reference; passing null only clears it.
     */
    @Override
    public synchronized void setLivePusherReference(AlivcLivePusher livePusher) {
        clearLivePusherReference();
        if (livePusher != null) {
            mWeakAlivcLivePusher = new WeakReference<>(livePusher);
        }
    }

    /**
     * Mirrors init. An uninitialized instance returns after a warning. The flag is cleared only
     * after doDestroy completes, so an exception there leaves the instance still marked
     * initialized.
     */
    @Override
    public void destroy() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] destroy");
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
            isInitialized = false;
            AlivcLog.i("AlivcRTCLivePusherImpl", "destroy: [end]");
        } finally {
            mCallMethodLock.unlock();
        }
    }

    /**
     * Both SurfaceView overloads always throw, because this mode attaches its own view to a
     * FrameLayout. Callers must use the FrameLayout overload instead.
     */
    @Override
    public void startPreview(SurfaceView view) throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException("Interface not implemented in interactive mode, you should use the interface which takes FrameLayout! SurfaceView is created internally by the SDK, and then attached to the FrameLayout!");
    }

    @Override
    public void startPreviewAsync(SurfaceView view) throws IllegalArgumentException, IllegalStateException {
        throw new IllegalStateException("Interface not implemented in interactive mode, you should use the interface which takes FrameLayout! SurfaceView is created internally by the SDK, and then attached to the FrameLayout!");
    }

    /**
     * Builds the preview view and starts the engine preview. The view work goes to
     * ThreadUtils.runOnUiThread, while engine.startPreview runs on the calling thread right away,
     * so capture can start before the view is attached. An audio-only or missing config returns at
     * once. A missing engine skips both the start and the report.
     */
    @Override
    public void startPreview(Context context, FrameLayout frameLayout, boolean mirror) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startPreview: " + mirror);
        if (!isPushHasVideo()) {
            return;
        }

        updatePreviewView(context, frameLayout, mirror);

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

    /**
     * Only swaps the preview view; it neither starts nor stops the engine preview.
     */
    @Override
    public void updatePreview(Context context, FrameLayout frameLayout, boolean mirror) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] updatePreview: [" + mirror + "]");
        if (!isPushHasVideo()) {
            return;
        }

        updatePreviewView(context, frameLayout, mirror);
    }

    /**
     * Stops the engine preview, removes the view on the UI thread and raises onPreviewStopped
     * directly rather than from an engine event, then reports. Without an engine the view is still
     * removed and the callback still fires. Audio-only or missing configs return at once.
     */
    @Override
    public void stopPreview() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopPreview");
        if (!isPushHasVideo()) {
            return;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();
        if (aliRtcEngine != null) {
            aliRtcEngine.stopPreview();
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanPreviewView();
            }
        });

        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onPreviewStopped");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPreviewStopped(getLivePusherReference());
            }
        });

        if (mLiveEventReporter != null) {
            StopPreviewReport.StopPreviewBuilder builder = new StopPreviewReport.StopPreviewBuilder();
            mLiveEventReporter.report(StopPreviewReport.EVENT_ID, StopPreviewReport.EVENT_NAME, StopPreviewReport.buildParams(builder));
        }
    }

    /**
     * startPush and startPushAsync do the same work and differ only in the isSync flag of the
     * start report. The report is sent whenever startPushInternal returns, including its quiet
     * returns.
     */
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

    /**
     * restartPush and restartPushAsync both restart through the proxy in the same way and differ
     * only in the report's isSync flag. Both send the restart event, not the start event.
     */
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

        // The URL argument is not used. A reconnect performs the same restart as restartPush, and
        // adds a reconnect report.
        restartPushInternal();

        if (mLiveEventReporter != null) {
            ReconnectReport.ReconnectBuilder builder = new ReconnectReport.ReconnectBuilder();
            mLiveEventReporter.report(ReconnectReport.EVENT_ID, ReconnectReport.EVENT_NAME, ReconnectReport.buildParams(builder));
        }
    }

    /**
     * Stops through the proxy and clears the first-frame flags, so the next push can raise
     * onFirstFramePushed again. The stop report goes out whether or not a push was running.
     */
    @Override
    public void stopPush() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopPush");

        rtcEngineProxy.stopPush();
        isPushSentFirstFrameEvent = false;
        isPushSentAudioPacket = false;
        isPushSentVideoPacket = false;

        if (mLiveEventReporter != null) {
            StopPushReport.StopPushBuilder builder = new StopPushReport.StopPushBuilder();
            mLiveEventReporter.report(StopPushReport.EVENT_ID, StopPushReport.EVENT_NAME, StopPushReport.buildParams(builder));
        }
    }

    /**
     * When the config names a pause image, it is handed to the proxy's addPushImage. With no image
     * only the report is sent. The pause time is recorded only when a reporter exists, which is
     * what reportResumeEvent later reads.
     */
    @Override
    public void pause() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] pause");
        if (mAlivcLivePushConfig != null && !TextUtils.isEmpty(mAlivcLivePushConfig.getPausePushImage())) {
            rtcEngineProxy.addPushImage(mAlivcLivePushConfig.getPausePushImage());
        }

        if (mLiveEventReporter != null) {
            // remembered so the resume report can tell how long the push was paused
            LiveReportStatus.pauseTimeMs = System.currentTimeMillis();
            LiveReportStatus.PauseBuilder builder = new LiveReportStatus.PauseBuilder();
            mLiveEventReporter.report(LiveReportStatus.EVENT_ID, LiveReportStatus.EVENT_NAME, LiveReportStatus.buildParams(builder));
        }
    }

    /**
     * Calls removePushImage whether or not an image was added, then reports the pause length.
     */
    @Override
    public void resume() throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] resume");
        rtcEngineProxy.removePushImage();

        reportResumeEvent(true);
    }

    @Override
    public void resumeAsync() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] resumeAsync");
        rtcEngineProxy.removePushImage();
        reportResumeEvent(false);
    }

    /**
     * Switches camera, flips mIsCameraFront and writes the new camera type into the config; the
     * side flag is flipped whatever switchCamera returns. Preview mirroring is applied again
     * because the canvas mirror mode depends on the camera side. The method is skipped for
     * audio-only, external-stream and missing-config setups.
     */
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

        // The assignment inside the condition inverts mIsCameraFront first, then the new value
        // picks FRONT or BACK.
        AlivcLivePushCameraTypeEnum cameraType = (mIsCameraFront = !mIsCameraFront) ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT :
                AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK ;
        mAlivcLivePushConfig.setCameraType(cameraType);
        boolean previewMirror = mAlivcLivePushConfig.isPreviewMirror();
        AlivcLog.i(TAG, "switchCamera: [end][" + ret + "][" + cameraType + "]");
        // setPreviewMirror recomputes the canvas mirror mode for the new camera side using the
        // unchanged preview-mirror flag. It logs and returns if there is no preview canvas.
        setPreviewMirror(previewMirror);
        if(mLiveEventReporter != null) {
            CameraSwitchLogEvent.CameraSwitchEventBuilder builder = new CameraSwitchLogEvent.CameraSwitchEventBuilder();
            // The report compares the config's camera type with the front camera's id, so it
            // reflects the value just written above.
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

    /**
     * Caps the request at getMaxZoom, which truncates the engine's float factor. With a max factor
     * of 4.8 the cap is 4, so setZoom(6) sends 4 and setZoom(3) sends 3. Only the upper bound is
     * applied.
     */
    @Override
    public void setZoom(int zoom) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setZoom: [" + zoom + "]");

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return;
        }

        int maxZoom = getMaxZoom();

        int realZoom = Math.min(zoom, maxZoom);
        aliRtcEngine.setCameraZoom(realZoom);
    }

    /**
     * Returns 1 when there is no engine; otherwise the engine's max zoom factor cut to an int.
     */
    @Override
    public int getMaxZoom() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] getMaxZoom");

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return 1;
        }
        float maxZoom = aliRtcEngine.GetCameraMaxZoomFactor();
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
        return (int) currentZoom;
    }

    /**
     * The one-argument form mutes with the DEFAULT local audio mode.
     */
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

    /**
     * Returns true without asking the camera.
     */
    @Override
    public boolean isCameraSupportFlash() {
        return true;
    }

    /**
     * Sends the flash state to the engine and reports it. The report records the requested state,
     * not the engine's result.
     */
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

    /**
     * Applies push mirroring through the proxy. Unlike setVideoMirrorModeInternal, this does not
     * write the push-mirror flag into the config.
     */
    @Override
    public void setPushMirror(boolean isMirror) throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setPushMirror: [" + isMirror + "]");
        if (!isPushHasVideo()) {
            return;
        }
        rtcEngineProxy.setVideoMirror(isMirror);
    }

    /**
     * Rebuilds the canvas mirror mode from the camera side and the new flag, sets the canvas as
     * the camera's local view again, then stores the flag in the config. It needs a preview
     * canvas; without one it logs and returns without storing the flag.
     */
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

        mVideoCanvas.mirrorMode = MirrorModeConverter.toMirrorMode(mIsCameraFront, isMirror);

        int ret = aliRtcEngine.setLocalViewConfig(
                mVideoCanvas,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

        mAlivcLivePushConfig.setPreviewMirror(isMirror);
        AlivcLog.i(TAG, "setPreviewMirror: [end][" + ret + "][" + isMirror + "]");
    }

    @Override
    public int setVideoMirrorMode(AlivcLiveVideoMirrorMode mode) {
        AlivcLog.i(TAG, "[API-Pusher] setVideoMirrorMode: [" + mode + "]");

        return setVideoMirrorModeInternal(mode);
    }

    /**
     * Sends the new video config to the proxy, copies it into the push config and refreshes the
     * cached bitrates from it, so later bitrate checks compare against the new values. A null
     * config is rejected before anything changes.
     */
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

    /**
     * Accepts targets in [100, 5000] that are not below the cached minimum. Example: with min 300,
     * 200 fails the second check and 800 is applied. The value goes to the proxy before it is
     * stored, and the cache is then read back from the config. Invalid values are only logged.
     */
    @Override
    public void setTargetVideoBitrate(int targetVideoBitrate) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setTargetVideoBitrate: [" + targetVideoBitrate + "]");

        if (targetVideoBitrate < 100 || targetVideoBitrate > 5000) {
            AlivcLog.e(TAG, "invalid target video bitrate, proper range: [100, 5000]");
            return;
        }

        if (targetVideoBitrate < mCurrentMinBitrate) {
            AlivcLog.e(TAG, "invalid target video bitrate, targetVideoBitrate=" + targetVideoBitrate + ", currentMinBitrate=" + mCurrentMinBitrate);
            return;
        }

        rtcEngineProxy.setTargetVideoBitrate(targetVideoBitrate);

        AlivcLog.i(TAG, "setTargetVideoBitrate: [end][" + mCurrentTargetBitrate + "->" + targetVideoBitrate + "]");

        if (mAlivcLivePushConfig != null) {
            mAlivcLivePushConfig.setTargetVideoBitrate(targetVideoBitrate);
            mCurrentTargetBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
        }
    }

    /**
     * Accepts minimums in [100, 5000] that do not exceed the cached target, and only in QM_CUSTOM
     * quality mode when a config exists. Example: with target 1200, 1500 is rejected and 600 goes
     * through in custom mode. Without a config the mode check is skipped and the cache is not
     * updated.
     */
    @Override
    public void setMinVideoBitrate(int minVideoBitrate) throws IllegalArgumentException, IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] setMinVideoBitrate: [" + minVideoBitrate + "]");

        if (minVideoBitrate < 100 || minVideoBitrate > 5000) {
            AlivcLog.e(TAG, "invalid target video bitrate, proper range=[100, 5000]");
            return;
        }

        if (minVideoBitrate > mCurrentTargetBitrate) {
            AlivcLog.e(TAG, "invalid target video bitrate, minVideoBitrate=" + minVideoBitrate + ", currentTargetBitrate=" + mCurrentTargetBitrate);
            return;
        }

        if (mAlivcLivePushConfig != null) {
            AlivcQualityModeEnum qualityMode = mAlivcLivePushConfig.getQualityMode();
            if (qualityMode != AlivcQualityModeEnum.QM_CUSTOM) {
                AlivcLog.e(TAG, "invalid quality mode [" + qualityMode + "], current quality mode not support to change bitrate!");
                return;
            }
        }

        rtcEngineProxy.setMinVideoBitrate(minVideoBitrate);

        AlivcLog.i(TAG, "setMinVideoBitrate: [end][" + mCurrentMinBitrate + "->" + minVideoBitrate + "]");

        if (mAlivcLivePushConfig != null) {
            mAlivcLivePushConfig.setMinVideoBitrate(minVideoBitrate);
            mCurrentMinBitrate = minVideoBitrate;
        }
    }

    @Override
    public void refreshPushURLToken(String url) {
        AlivcLog.i(TAG, "[API-Pusher] refreshPushURLToken");
        rtcEngineProxy.refreshPushUrlToken(url);
    }

    /**
     * False when there is no engine; otherwise the engine's answer on face-mode auto focus.
     */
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

    /**
     * Returns the same proxy flag as isPushing.
     */
    @Override
    public boolean isNetworkPushing() throws IllegalStateException {
        return rtcEngineProxy.isPushing();
    }

    /**
     * Stores the detect callback, then registers or unregisters the shared texture observer to
     * match isVideoTextureCallbackNeeded. Calling it again after init brings in a registration
     * that was dropped because no engine existed.
     */
    @Override
    public void setCustomDetect(AlivcLivePushCustomDetect alivcLivePushCustomDetect) {
        AlivcLog.i(TAG, "[API-Pusher] setCustomDetect: " + alivcLivePushCustomDetect);
        customDetectCallbackHandler.setCallback(alivcLivePushCustomDetect);
        registerVideoTextureCallback(isVideoTextureCallbackNeeded());
    }

    /**
     * Same flow as setCustomDetect, for the filter callback.
     */
    @Override
    public void setCustomFilter(AlivcLivePushCustomFilter alivcLivePushCustomFilter) {
        AlivcLog.i(TAG, "[API-Pusher] setCustomFilter: " + alivcLivePushCustomFilter);
        customFilterCallbackHandler.setCallback(alivcLivePushCustomFilter);
        registerVideoTextureCallback(isVideoTextureCallbackNeeded());
    }

    /**
     * Detect, filter and watermarks share one texture callback registration, so clearing one
     * keeps it while another is still set.
     */
    private boolean isVideoTextureCallbackNeeded() {
        return !customDetectCallbackHandler.isEmpty() || !customFilterCallbackHandler.isEmpty()
                || mWatermarkManager != null;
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

    /**
     * Each listener setter replaces the callback its handler holds, and the callback methods below
     * dispatch through that handler.
     */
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

    /**
     * Audio frame listeners go straight to the proxy rather than through a CallbackHandler, and
     * doDestroy does not clear them.
     */
    @Override
    public void setLivePushAudioFrameListener(AlivcLivePushAudioFrameListener alivcLivePushAudioFrameListener) {
        AlivcLog.i(TAG, "[API-Pusher] setLivePushAudioFrameListener: " + alivcLivePushAudioFrameListener);
        RtcEngineProxy.getInstance().addAudioFrameListener(alivcLivePushAudioFrameListener);

    }

    @Override
    public void setLivePushRenderContextListener(RenderContextListener renderContextListener) {
    }

    /**
     * Returns the last snapshot stored by onPushStatistics; this call does not refresh it.
     */
    @Override
    public AlivcLivePushStatsInfo getLivePushStatsInfo() throws IllegalStateException {
        return mCurrentPushStatsInfo;
    }

    /**
     * The URL held by the proxy; restartPushInternal restarts with it and the stop report includes
     * it.
     */
    @Override
    public String getPushUrl() {
        return rtcEngineProxy.getPushUrl();
    }

    @Override
    public void setPreviewOrientation(AlivcPreviewOrientationEnum alivcPreviewOrientation) {
        AlivcLog.i(TAG, "[API-Pusher] setPreviewOrientation: [" + alivcPreviewOrientation + "]");
    }

    /**
     * Rejected in video-only mode or before init. Otherwise it returns the engine's result for the
     * converted mode; setAudioEffectReverbMode follows the same shape.
     */
    @Override
    public int setAudioEffectVoiceChangeMode(AlivcLivePushAudioEffectVoiceChangeMode mode) {
        AlivcLog.i(TAG, "[API-Pusher] setAudioEffectVoiceChangeMode: [" + mode + "]");

        if (!isPushHasAudio()) {
            AlivcLog.e(TAG, "Sound effect can not be used on the video only mode!");
            return -1;
        }

        AliRtcEngine aliRtcEngine = getAliRtcEngineInstance();

        if (null == aliRtcEngine) {
            return -1;
        }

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

    /**
     * The one-argument form passes a null config, so innerStartBGM builds the defaults.
     */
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

    /**
     * Clears the stored path first, even when it then returns early, so setBGMLoop cannot restart
     * the track afterwards. The close report is sent only once the engine call was made.
     */
    @Override
    public void stopBGMAsync() throws IllegalStateException {
        AlivcLog.i(TAG, "[API-Pusher] stopBGMAsync");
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
            mLiveEventReporter.report(BgmEventReport.EVENT_ID, BgmEventReport.EVENT_NAME, BgmEventReport.buildParams(builder));
        }
    }

    /**
     * getBGMDuration and getBGMCurrentPosition return -1 before init, in video-only mode or
     * without an engine, and otherwise the engine's value.
     */
    @Override
    public int getBGMDuration() {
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

    /**
     * Unlike the start and stop paths, pauseBGM and resumeBGM do not check the audio mode; they
     * need only an engine.
     */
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

    /**
     * Restarts the current track from its current position with a new loop count: -1 when looping,
     * 1 otherwise. Example: at position 42000 with looping on, the stored config becomes
     * startPosMs 42000 and loopCycles -1, and startAudioAccompany is called again with the stored
     * path. With no track started, or after stopBGMAsync, nothing reaches the engine but the loop
     * report still goes out.
     */
    @Override
    public void setBGMLoop(boolean isLoop) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setBGMLoop: [" + isLoop + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        if (mAudioAccompanyConfig != null && !TextUtils.isEmpty(mCurrentBGMPathUrl)) {
            int currentDuration = engine.getAudioAccompanyCurrentPosition();
            mAudioAccompanyConfig.startPosMs = currentDuration;
            mAudioAccompanyConfig.loopCycles = isLoop ? -1 : 1;

            int ret = engine.startAudioAccompany(mCurrentBGMPathUrl, mAudioAccompanyConfig);
            AlivcLog.i("AlivcRTCLivePusherImpl", "setBGMLoop: [end][" + ret + "]");
        }

        if (mLiveEventReporter != null) {
            BgmLoopReport.BgmLoopReportParams params = new BgmLoopReport.BgmLoopReportParams();
            params.loop = isLoop;
            mLiveEventReporter.report(BgmLoopReport.EVENT_ID, BgmLoopReport.EVENT_TYPE,
                    BgmLoopReport.buildParams(params));
        }
    }

    /**
     * Turns ear-back on or off through the engine without any audio-mode check, and reports the
     * requested state.
     */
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
            mLiveEventReporter.report(EarBackReport.EVENT_ID, EarBackReport.EVENT_TYPE,
                    EarBackReport.buildParams(params));
        }
    }

    /**
     * Clamps to [0, 100] and applies the same value to both the local accompaniment volume and the
     * published one: 130 becomes 100, and -5 becomes 0.
     */
    @Override
    public void setBGMVolume(int volume) throws IllegalStateException, IllegalArgumentException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setBGMVolume: [" + volume + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        volume = Math.max(0, Math.min(volume, 100));
        engine.setAudioAccompanyVolume(volume);
        engine.setAudioAccompanyPublishVolume(volume);

        AlivcLog.i("AlivcRTCLivePusherImpl", "setBGMVolume: [end][" + volume + "]");
    }

    /**
     * Clamps to [0, 100] and multiplies by 4 for the engine's recording volume, so the engine sees
     * 0 to 400: 50 becomes 200, and 150 becomes 400.
     */
    @Override
    public void setCaptureVolume(int volume) throws IllegalStateException, IllegalArgumentException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setCaptureVolume: [" + volume + "]");

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        volume = Math.max(0, Math.min(volume, 100));
        engine.setRecordingVolume(4 * volume);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setCaptureVolume: [end][" + 4*volume + "]");
    }

    /**
     * setAudioDenoise discards the result; startIntelligentDenoise and stopIntelligentDenoise
     * return it.
     */
    @Override
    public void setAudioDenoise(boolean denoise) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioDenoise: [" + denoise + "]");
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

    /**
     * Sets the preview render mode on the existing canvas, applies the canvas again and stores the
     * mode in the config. It returns early when the mode already matches the config. Without a
     * canvas it logs and returns, leaving the config unchanged. The config is non-null here
     * because isPushHasVideo passed.
     */
    @Override
    public void setPreviewMode(AlivcPreviewDisplayMode dm) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setPreviewMode: [" + dm + "]");

        if (!isPushHasVideo()) {
            return;
        }

        if (mAlivcLivePushConfig.getPreviewDisplayMode() == dm) {
            return;
        }

        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return;
        }

        if (mVideoCanvas == null) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "setPreviewMode video canvas null! please check " +
                    "whether preview is work or not");
            return;
        }

        mVideoCanvas.renderMode = MirrorModeConverter.toRenderMode(dm);
        int ret = engine.setLocalViewConfig(mVideoCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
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

    /**
     * Maps the engine's encoder format to the public enum: H265 when the engine reports H265, H264
     * for any other value, and null with no engine.
     */
    @Override
    public AlivcEncodeType getVideoCodecType() {
        AliRtcEngine engine = getAliRtcEngineInstance();
        if (engine == null) {
            return null;
        }

        AliRtcEngine.AliRtcVideoFormat codec = engine.getVideoCodecType(AliRtcEngine.AliRtcVideoCodecKindType.AliRtcVideoCodecKind_Encoder);
        if (codec == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatH265) {
            return AlivcEncodeType.Encode_TYPE_H265;
        }

        return AlivcEncodeType.Encode_TYPE_H264;
    }

    /**
     * Always returns ALIVC_COMMON_RETURN_SUCCESS after logging an error.
     */
    @Override
    public AlivcLivePushError getLastError() {
        // notice: rtc not support this API
        AlivcLog.e("AlivcRTCLivePusherImpl", "[API-Pusher] getLastError failed! In " +
                "interactive mode, this API is not supported!");
        return AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS;
    }

    /**
     * Switches resolution and resets the three bitrates to the interactive-mode values for it,
     * then sends resolution, target and min to the proxy in that order. Null is rejected, and an
     * unchanged resolution returns early. With no config the resolution is still sent, but the
     * cached target and min keep their old values and are sent unchanged.
     */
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

        if (currentResolution == resolution) {
            return;
        }

        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] changeResolution: [" + currentResolution + "->" + resolution + "]");

        if (mLiveEventReporter != null) {
            ResolutionReport.ResolutionReportParams params = new ResolutionReport.ResolutionReportParams();
            if (mAlivcLivePushConfig != null) {
                // Old and new names drop the first 11 characters of the enum's toString, as the
                // start report does.
                params.oldResolution = mAlivcLivePushConfig.getResolution().toString().substring(11);
            } else {
                params.oldResolution = "";
            }

            params.newResolution = resolution.toString().substring(11);
            mLiveEventReporter.report(ResolutionReport.EVENT_ID, ResolutionReport.EVENT_TYPE,
                    ResolutionReport.buildParams(params));
        }

        if (mAlivcLivePushConfig != null) {
            mAlivcLivePushConfig.setResolution(resolution);
            mAlivcLivePushConfig.setInitialVideoBitrate(AlivcResolutionEnum.getInitBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));
            mAlivcLivePushConfig.setTargetVideoBitrate(AlivcResolutionEnum.getTargetBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));
            mAlivcLivePushConfig.setMinVideoBitrate(AlivcResolutionEnum.getMinBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));

            mCurrentTargetBitrate = mAlivcLivePushConfig.getTargetVideoBitrate();
            mCurrentMinBitrate = mAlivcLivePushConfig.getMinVideoBitrate();
        }

        rtcEngineProxy.changeVideoResolution(resolution);
        rtcEngineProxy.setTargetVideoBitrate(mCurrentTargetBitrate);
        rtcEngineProxy.setMinVideoBitrate(mCurrentMinBitrate);
    }

    /**
     * BitmapUtils.loadBitmap turns the path into a bitmap, which then follows the same path as the
     * Bitmap overload.
     */
    @Override
    public int addWaterMark(String watermarkPath, float x, float y, float width) {
        if (!isPushHasVideo()) {
            return -1;
        }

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

    /**
     * Starts the engine preview and does not use the SurfaceView. It returns 0 for audio-only
     * configs without doing anything, -1 without an engine, and 0 otherwise.
     */
    @Override
    public int startCamera(SurfaceView surfaceView) throws IllegalStateException {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startCamera: [" + surfaceView + "]");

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

        return RtcEngineProxy.getInstance().startLocalRecord(config);
    }

    @Override
    public void stopLocalRecord() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopLocalRecord");

        RtcEngineProxy.getInstance().stopLocalRecord();
    }

    /**
     * Starts screen sharing, then enables an external video source on the screen track with
     * ignoreInspect false and automatic render mode. stopScreenShare undoes both in the same
     * order. Both return -1 for audio-only configs or without an engine and 0 otherwise, ignoring
     * the engine's return values.
     */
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
        engine.setExternalVideoSource(false, false, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        return 0;
    }

    @Override
    public int startLocalDualAudioStream() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startLocalDualAudioStream");
        return changeLocalDualAudioStreamState(true);
    }

    @Override
    public int stopLocalDualAudioStream() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] stopLocalDualAudioStream");
        return changeLocalDualAudioStreamState(false);
    }

    /**
     * Asks the proxy for a snapshot of the local camera stream, named by an empty user id. The
     * width and height arguments are only logged.
     */
    @Override
    public void snapshot(int width, int height, AlivcSnapshotListener snapshotListener) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] snapshot: [" + width + "][" + height + "][" + snapshotListener + "]");

        if (!isPushHasVideo()) {
            return;
        }

        RtcEngineProxy.getInstance().takeSnapshot("", AlivcLivePlayVideoStreamType.STREAM_CAMERA, snapshotListener);
    }

    /**
     * Converts the public stream type to an engine track and the display mode to a render mode,
     * then enables or disables external input on that track.
     */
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

        AliRtcEngine.AliRtcVideoTrack videoTrack = MirrorModeConverter.convert(videoStreamType);
        AliRtcEngine.AliRtcRenderMode renderMode = MirrorModeConverter.toRenderMode(mode);

        AlivcLog.i("AlivcRTCLivePusherImpl", "setExternalVideoSource: [end][" + videoTrack + "][" + renderMode + "]");
        engine.setExternalVideoSource(enable, ignoreInspect, videoTrack, renderMode);
    }

    /**
     * Converts the frame and stream type and returns the engine's result. It returns -1 for a null
     * frame, an audio-only config or no engine. Unlike inputStreamVideoData it does not count
     * frames.
     */
    @Override
    public int pushExternalVideoFrame(AlivcLivePusherRawDataSample frame, AlivcLivePlayVideoStreamType videoStreamType) {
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
                MirrorModeConverter.convert(videoStreamType));
    }

    @Override
    public int setMixedWithMic(boolean mixWithMic) {
        // notice: rtc not support this API

        return -1;
    }

    /**
     * Adds an engine-side external audio stream from the converted config and returns the engine's
     * result. That result is the stream id the push, volume and remove methods below take.
     */
    @Override
    public int addExternalAudioStream(AlivcLivePushExternalAudioStreamConfig config) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] addExternalAudioStream: [" + config + "]");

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

    /**
     * Pushes one converted audio frame into the given external stream. It returns -1 for a null
     * frame, a video-only config or no engine.
     */
    @Override
    public int pushExternalAudioStream(int externalAudioStreamId, AlivcLivePushAudioFrame audioFrame) {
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

    /**
     * The volume goes to the engine as given, with no clamping here, unlike setBGMVolume; the
     * publish-volume setter below follows the same shape.
     */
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

        int ret = engine.setExternalAudioStreamPublishVolume(externalAudioStreamId, volume);
        AlivcLog.i("AlivcRTCLivePusherImpl", "setExternalAudioStreamPublishVolume: [end][" + ret + "]");

        return ret;
    }


    /**
     * Removes an engine stream by id. It does not touch the proxy's stored id that
     * inputStreamAudioData uses.
     */
    @Override
    public int removeExternalAudioStream(int streamId) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] removeExternalAudioStream: [" + streamId + "]");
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

    /**
     * Wraps a caller-owned buffer as a raw engine frame in the image format configured for the
     * external main stream and pushes it to the camera track. Frames are dropped when the config
     * is audio-only or missing, when that format has no engine equivalent, or when no engine
     * exists. Width, height, rotation, size and pts are copied into the frame; stride is not.
     */
    @Override
    public void inputStreamVideoData(final byte[] data, final int width, final int height, final int stride, final int size, final long pts, final int rotation) {
        if (!isPushHasVideo()) {
            return;
        }
        AlivcLivePushConfig pushConfig = this.mAlivcLivePushConfig;
        if (null == pushConfig) {
            return;
        }
        AliRtcEngine.AliRtcVideoFormat format = MirrorModeConverter.toRtcVideoFormat(pushConfig.getAlivcExternMainImageFormat());
        if (format == null) {
            return;
        }
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return;
        }

        AliRtcEngine.AliRtcRawDataFrame mAliRtcVideoFrame = new AliRtcEngine.AliRtcRawDataFrame();
        mAliRtcVideoFrame.format = format;
        mAliRtcVideoFrame.width = width;
        mAliRtcVideoFrame.height = height;
        mAliRtcVideoFrame.rotation = rotation;
        mAliRtcVideoFrame.videoFrameLength = size;
        mAliRtcVideoFrame.frame = data;
        mAliRtcVideoFrame.timestamp = pts;

        aliRtcEngineInstance.pushExternalVideoFrame(mAliRtcVideoFrame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

        // Counted once the frame is handed to the engine; the engine's return value is not
        // checked.
        videoStreamFrameCounter.onFrame(pts);
    }

    /**
     * Copies the native buffer into a Java array, then takes the byte-array path, so all of that
     * path's checks still apply.
     */
    @Override
    public void inputStreamAudioPtr(final long dataPtr, final int size, final int sampleRate, final int channels, final long pts) {
        byte[] bytes = NativeBufferUtils.copyToBytes(dataPtr);
        inputStreamAudioData(bytes, size, sampleRate, channels, pts);
    }

    /**
     * Feeds 16-bit PCM into the one external audio stream held by the proxy. The first accepted
     * frame turns off system mic capture and creates the stream with that frame's sample rate and
     * channel count. Later frames go to the same stream whatever rate or channels they carry.
     * Frames are ignored unless the config pushes an external main stream that includes audio.
     */
    @Override
    public void inputStreamAudioData(final byte[] data, final int size, final int sampleRate, final int channels, final long pts) {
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

        // -1 means no stream exists yet. The id is stored in the proxy rather than in this object,
        // so it persists across calls.
        if (rtcEngineProxy.getExternalAudioStreamId() == -1) {

            // Disable capture from the system audio device
            aliRtcEngineInstance.setParameter("{\"audio\":{\"enable_system_audio_device_record\":\"FALSE\"}}");

            final AliRtcEngine.AliRtcExternalAudioStreamConfig mAliRtcExternalAudioStreamConfig = new AliRtcEngine.AliRtcExternalAudioStreamConfig();
            mAliRtcExternalAudioStreamConfig.sampleRate = sampleRate;
            mAliRtcExternalAudioStreamConfig.channels = channels;
            // If the engine returns -1 the stored id stays -1, the check below drops this frame,
            // and the next frame tries to create the stream again.
            int streamId = aliRtcEngineInstance.addExternalAudioStream(mAliRtcExternalAudioStreamConfig);
            rtcEngineProxy.setExternalAudioStreamId(streamId);
            AlivcLog.i("AlivcRTCLivePusherImpl", "inputStreamAudioData: [end][" + streamId + "][" + size + "][" + sampleRate + "][" + channels + "]");
        }

        // Frames go to the proxy's stream, whichever instance or setup step added it.
        if (rtcEngineProxy.getExternalAudioStreamId() != -1) {
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.data = data;
            // numSamples counts samples per channel at 2 bytes each: 3840 bytes of stereo gives
            // 3840 / (2 * 2) = 960.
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

    /**
     * The exposure getters return 0 without an engine and truncate the engine's float values to
     * int.
     */
    @Override
    public int getCurrentExposure() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] getCurrentExposure");
        AliRtcEngine aliRtcEngineInstance = getAliRtcEngineInstance();
        if (aliRtcEngineInstance == null) {
            return 0;
        }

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

    /**
     * Sends the string as a media extension message; the engine's result is not returned. The 4000
     * limit counts UTF-16 chars, not bytes: 4000 ASCII chars encode to 4000 UTF-8 bytes, while
     * 4000 CJK chars encode to 12000. Empty strings, longer strings and a missing engine are only
     * logged.
     */
    @Override
    public void sendMessage(String msg, int times, int indicator, boolean must) {
        if (TextUtils.isEmpty(msg)) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, info is empty");
            return;
        }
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

    /**
     * Same checks as the four-argument form, with repeatTimes passed through the extended engine
     * call.
     */
    @Override
    public void sendMessage(String msg, int times, int indicator, boolean must, int repeatTimes) {
        if (TextUtils.isEmpty(msg)) {
            AlivcLog.e("AlivcRTCLivePusherImpl", "invalid info, info is empty");
            return;
        }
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

    /**
     * Sends the UTF-8 bytes as a custom-type data channel message and returns the engine's result.
     * It returns -1 for an empty message or no engine, and applies no length limit here.
     */
    @Override
    public int sendDataChannelMessage(String msg) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] sendDataChannelMessage: [" + msg + "]");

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

    /**
     * Mutes the camera track only. It returns -1 for audio-only or missing configs or with no
     * engine.
     */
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

    /**
     * Goes through the proxy instead of the engine, so only the video check applies here;
     * audio-only or missing configs get -1.
     */
    @Override
    public int enableLocalCamera(boolean enable) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableLocalCamera: [" + enable + "]");
        if (!isPushHasVideo()) {
            return -1;
        }
        return RtcEngineProxy.getInstance().enableLocalVideo(enable);
    }

    @Override
    public int startAudioCapture(final boolean start) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] startAudioCapture: [" + start + "]");
        // startAudioCapture and stopAudioCapture return -1 with no config, in video-only mode or
        // without an engine, and otherwise the engine's result.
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
        return aliRtcEngineInstance.setChannelProfile(
                MirrorModeConverter.toRtcChannelProfile(alivcLiveChannelProfile)
        );
    }

    /**
     * The proxy also needs the scene mode, which comes from the config, or the default scene mode
     * before init.
     */
    @Override
    public int setAudioProfile(AlivcLiveAudioProfileQualityMode alivcLiveChannelProfile) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] setAudioProfile: [" + alivcLiveChannelProfile + "]");
        AlivcLivePushConfig pushConfig = this.mAlivcLivePushConfig;
        AlivcAudioSceneModeEnum audioSceneModeEnum;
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

    /**
     * This method and the effect and volume methods after it share one shape: -1 without an
     * engine, otherwise the engine's result, with no audio-mode check.
     */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, int reportVad) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[API-Pusher] enableAudioVolumeIndication: [" + interval + "][" + smooth + "][" + reportVad + "]");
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

    /**
     * Starts a network probe only before pushing. It returns -1 if a probe is already running, the
     * config is null, a push is active or there is no engine. The running flag is set before the
     * engine call and stays set whatever the engine returns, until stopLastMileDetect; while it is
     * set, startPushInternal refuses to push.
     */
    @Override
    public int startLastMileDetect(AlivcLiveNetworkQualityProbeConfig config) {
        AlivcLog.i(TAG, "[API-Pusher] startLastMileDetect: [" + config + "]");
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

        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null == rtcEngine) {
            return -1;
        }

        AliRtcEngine.AlirtcNetworkQualityProbeConfig localConfig = new AliRtcEngine.AlirtcNetworkQualityProbeConfig();
        localConfig.probeUplink = config.probeUpLink;
        localConfig.probeDownlink = config.probeDownLink;
        localConfig.expectedUplinkBitrateKbps = config.upLinkBandWidth;
        localConfig.expectedDownlinkBitrateKbps = config.downLinkBandWidth;
        mIsNetworkLastMileDetecting = true;

        return rtcEngine.startNetworkQualityProbeTest(localConfig);
    }

    /**
     * Clears the probe flag only when an engine exists; without one it returns -1 and the flag
     * keeps its value. The result callbacks below do not clear it.
     */
    @Override
    public int stopLastMileDetect() {
        AlivcLog.i(TAG, "[API-Pusher] stopLastMileDetect");
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null == rtcEngine) {
            return -1;
        }

        mIsNetworkLastMileDetecting = false;
        return rtcEngine.stopNetworkQualityProbeTest();
    }

    /**
     * The flag picks the camera or the screen stream. UNKNOWN is returned without an engine.
     */
    @Override
    public AlivcLiveVideoCodecManufacturer getCurrentEncoderManufacturer(boolean isCameraStream) {
        AlivcLiveVideoCodecManufacturer ret = AlivcLiveVideoCodecManufacturer.UNKNOWN;
        final AliRtcEngine rtcEngine = getAliRtcEngineInstance();
        if (null != rtcEngine) {
            ret = MirrorModeConverter.toLiveCodecManufacturer(rtcEngine.getCurrentEncoderManufacturer(
                    MirrorModeConverter.convert(
                            isCameraStream ? AlivcLivePlayVideoStreamType.STREAM_CAMERA
                                    : AlivcLivePlayVideoStreamType.STREAM_SCREEN
                    )));
        }

        AlivcLog.i(TAG, "[API-Pusher] getCurrentEncoderManufacturer: [" + isCameraStream + "][" + ret + "]");
        return ret;
    }

    /**
     * Passes the raw parameter string to the engine, returning -1 without one; getParameter
     * returns null in the same case.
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
        return "";
    }

    /**
     * Forwards to the info listeners on the main thread. getLivePusherReference is read when the
     * listener runs, not when the event arrived, which applies to every dispatch below.
     */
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

    /**
     * The push lifecycle callbacks that follow forward to the info listeners first and then send
     * the matching report.
     */
    @Override
    public void onPushStarted() {
        AlivcLog.i(TAG, "[CBK-PushInfo] onPushStarted");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushStarted(getLivePusherReference());
            }
        });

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

    /**
     * Called from restartPushInternal right after the restart, so listeners hear onPushRestarted
     * from there.
     */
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

    /**
     * The stop report carries the push URL the proxy holds at the moment of the callback.
     */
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
            params.url = getPushUrl();
            mLiveEventReporter.report(PushStopReport.EVENT_TYPE, PushStopReport.EVENT_NAME, PushStopReport.buildArgs(params));
        }
    }

    /**
     * Builds a fresh statistics object from the three engine stat groups, skipping any that are
     * null. It stores the object for getLivePushStatsInfo and hands it to the listeners on a sub
     * thread. Encode bitrate is divided by 1000, and call duration is multiplied by 1000 into a
     * long: callDuration 12 gives totalTimeOfUploading 12000.
     */
    @Override
    public void onPushStatistics(final AliRtcEngine.AliRtcStats rtcStats, final AliRtcEngine.AliRtcLocalAudioStats localAudioStats,
                                 final AliRtcEngine.AliRtcLocalVideoStats localVideoStats) {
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
            statsInfo.videoEncodeBitrate = localVideoStats.actualEncodeBitrate / 1000;
            statsInfo.videoUploadBitrate = localVideoStats.sentBitrate;
            statsInfo.videoUploadFps = localVideoStats.sentFps;
            statsInfo.audioUploadFps = localVideoStats.sentFps;
        }
        if (null != rtcStats) {
            statsInfo.totalSizeOfUploadedPackets = rtcStats.sentBytes;
            statsInfo.totalTimeOfUploading = rtcStats.callDuration * 1000L;
            statsInfo.currentUploadPacketSize = (int) rtcStats.sentExpectedPkts;
            // Round-trip time is the engine's last-mile delay truncated to int.
            statsInfo.rtt = (int) rtcStats.lastmileDelay;
            // Both lost rates are the upload's loss rate sentLossRate, truncated to int.
            statsInfo.videoLostRate = (int) rtcStats.sentLossRate;
            statsInfo.audioLostRate = (int) rtcStats.sentLossRate;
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
        // Encoding fields come from the config rather than the engine; the encode param is the
        // encode type's ordinal.
        if (null != mAlivcLivePushConfig) {
            statsInfo.videoEncodeMode = mAlivcLivePushConfig.getVideoEncodeMode();
            statsInfo.videoEncodeParam = mAlivcLivePushConfig.getVideoEncodeType().ordinal();
            statsInfo.videoEncodingWidth = mAlivcLivePushConfig.getWidth();
            statsInfo.videoEncodingHeight = mAlivcLivePushConfig.getHeight();
            statsInfo.videoEncodingGopSize = mAlivcLivePushConfig.getVideoEncodeGop();
        }

        // Stored before dispatch, so getLivePushStatsInfo returns the new snapshot even before the
        // listeners run.
        mCurrentPushStatsInfo = statsInfo;
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onPushStatistics(getLivePusherReference(), statsInfo);
            }
        }, CallbackHandler.ThreadMode.SUB);
    }

    /**
     * Report-only: the mixing state does not reach any listener.
     */
    @Override
    public void onLiveMixTranscodingStateChanged(String appId, int state, int errorCode) {
        if (mLiveEventReporter != null) {
            final MixTranscodingStateReport.Params params = new MixTranscodingStateReport.Params();
            params.appId = appId;
            params.state = state;
            params.errorCode = errorCode;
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

    /**
     * Reports the kick-out as a generic failure with the server code in the message, then maps the
     * code to a kicked-out type for the info listeners. Here the report goes out before the
     * dispatch.
     */
    @Override
    public void onBye(final int code) {
        AlivcLog.i(TAG, "[CBK-PushInfo] onKickedOutByServer: [" + code + "]");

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

    /**
     * Looks up the error for the code, sets its code and message to the values received and passes
     * that object to the error listeners before reporting.
     */
    @Override
    public void onError(final int code, final String message) {
        final AlivcLivePushError error = AlivcLivePushError.getErrorByCode(code);
        error.setCode(code);
        error.setMsg(message);
        AlivcLog.e(TAG, "[CBK-PushError] onSDKError: [" + error + "]");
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

    /**
     * The error is passed to the listeners unchanged, and the report reads its code and message.
     */
    @Override
    public void onSystemError(final AlivcLivePushError error) {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushError] onSystemError: [" + error + "]");

        pushErrorCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushErrorListener>() {
            @Override
            public void invoke(AlivcLivePushErrorListener listener) {
                listener.onSystemError(getLivePusherReference(), error);
            }
        });

        //"推流内部失败回调"
        if (mLiveEventReporter != null) {
            final PushSystemErrorEvent.Params builder = new PushSystemErrorEvent.Params();
            builder.errorCode = error.getCode();
            builder.errorMsg = error.getMsg();
            mLiveEventReporter.report(PushSystemErrorEvent.EVENT_ID, PushSystemErrorEvent.EVENT_NAME, PushSystemErrorEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 弱网回调
     */
    @Override
    public void onNetworkPoor() {
        // Forwards to the network listeners, then reports.
        AlivcLog.w("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onNetworkPoor");

        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onNetworkPoor(getLivePusherReference());
            }
        });

        //"弱网"
        if (mLiveEventReporter != null) {
            final NetworkPoorEvent.Params builder = new NetworkPoorEvent.Params();
            mLiveEventReporter.report(NetworkPoorEvent.EVENT_ID, NetworkPoorEvent.EVENT_NAME, NetworkPoorEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] rtc连接失败回调
     */
    @Override
    public void onRtcConnectionStatusFailed(AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
        /*
         * 判断 连接失败 所处的阶段
         *
         * 若已超过 "发送第一帧" 的阶段，则断网就通知为【无法恢复的断网】
         * * 连接失败
         *
         * 若未达到 "发送第一帧" 的阶段，则断网就通知为【可恢复的断网】
         * * 连接丢失（等待重连）
         */
        if (isPushSentFirstFrameEvent) {
            // A null reason becomes -1 in both the code and the message.
            int reasonV = -1;
            if (null != reason) {
                reasonV = reason.getValue();
            }
            onConnectFail(reasonV, "rtc connection status failed, " + reasonV);
        } else {
            onConnectionLost();
        }
    }

    /*
     * [Network] 网络断开回调
     */
    @Override
    public void onConnectFail(int i, String str) {
        // The code and text go only into the report; listeners are told only that the connection
        // failed.
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onConnectFail");

        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onConnectFail(getLivePusherReference());
            }
        });

        //"网络断开"
        if (mLiveEventReporter != null) {
            final ConnectFailEvent.Params builder = new ConnectFailEvent.Params();
            builder.errorCode = i;
            builder.errorMsg = str;
            mLiveEventReporter.report(ConnectFailEvent.EVENT_ID, ConnectFailEvent.EVENT_NAME, ConnectFailEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 网络恢复回调
     */
    @Override
    public void onConnectRecovery() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onNetworkRecovery");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onNetworkRecovery(getLivePusherReference());
            }
        });

        //"网络恢复"
        if (mLiveEventReporter != null) {
            final NetworkRecoveryEvent.Params builder = new NetworkRecoveryEvent.Params();
            mLiveEventReporter.report(NetworkRecoveryEvent.EVENT_ID, NetworkRecoveryEvent.EVENT_NAME, NetworkRecoveryEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 开始重连回调
     */
    @Override
    public void onReconnectStart() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onReconnectStart");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onReconnectStart(getLivePusherReference());
            }
        });

        //"开始重连"
        if (mLiveEventReporter != null) {
            final ReconnectStartEvent.Params builder = new ReconnectStartEvent.Params();
            mLiveEventReporter.report(ReconnectStartEvent.EVENT_ID, ReconnectStartEvent.EVENT_NAME, ReconnectStartEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 重连成功回调
     */
    @Override
    public void onReconnectSuccess() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onReconnectSucceed");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onReconnectSucceed(getLivePusherReference());
            }
        });

        //"重连成功"
        if (mLiveEventReporter != null) {
            final ReconnectSuccessEvent.Params builder = new ReconnectSuccessEvent.Params();
            mLiveEventReporter.report(ReconnectSuccessEvent.EVENT_ID, ReconnectSuccessEvent.EVENT_NAME, ReconnectSuccessEvent.buildArgs(builder));
        }
    }

    /**
     * Reached from onRtcConnectionStatusFailed when no first frame has been sent in this push.
     */
    public void onConnectionLost() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onConnectionLost");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onConnectionLost(getLivePusherReference());
            }
        });

        //"网络中断"
        if (mLiveEventReporter != null) {
            final ConnectionLostEvent.Params builder = new ConnectionLostEvent.Params();
            mLiveEventReporter.report(ConnectionLostEvent.EVENT_ID, ConnectionLostEvent.EVENT_NAME, ConnectionLostEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 重连失败回调
     */
    public void onReconnectError() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onReconnectFail");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onReconnectFail(getLivePusherReference());
            }
        });

        //"重连失败"
        if (mLiveEventReporter != null) {
            final ReconnectFailEvent.Params builder = new ReconnectFailEvent.Params();
            mLiveEventReporter.report(ReconnectFailEvent.EVENT_ID, ReconnectFailEvent.EVENT_NAME, ReconnectFailEvent.buildArgs(builder));
        }
    }

    @Override
    public void onConnectionStatusChange(final AlivcLiveConnectionStatus status, final AlivcLiveConnectionStatusChangeReason reason) {
        AlivcLog.w("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onConnectionStatusChange: [" + status + "][" + reason + "]");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onConnectionStatusChange(getLivePusherReference(), status, reason);
            }
        });
    }

    /*
     * 数据发送超时回调
     */
    public void onSendDataTimeout() {
        //"数据发送超时"
        if (mLiveEventReporter != null) {
            // Report-only: no listener hears about the timeout, and buildArgs receives null.
            mLiveEventReporter.report(SendDataTimeoutEvent.EVENT_ID, SendDataTimeoutEvent.EVENT_NAME, SendDataTimeoutEvent.buildArgs(null));
        }
    }

    @Override
    public void onNetworkQualityChange(AlivcLiveNetworkQuality new_val, AlivcLiveNetworkQuality old_val) {
        // The new and old qualities go to the listeners in that order, without the pusher
        // reference.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onNetworkQualityChange: [" + new_val + "][" + old_val + "]");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onNetworkQualityChanged(new_val, old_val);
            }
        });
    }

    public String onPushURLAuthenticationOverdue() {
        return null;
    }


    /**
     * Report-only: listeners are not told. The report uses the code and message of the
     * low-performance error.
     */
    @Override
    public void onLowPerformance() {
        // "本地设备性能不足"
        if (mLiveEventReporter != null) {
            final LowPerformanceEvent.Params builder = new LowPerformanceEvent.Params();
            AlivcLivePushError error = AlivcLivePushError.ALIVC_PUSHER_ERROR_SDK_LIVE_PUSH_LOW_PERFORMANCE;
            builder.errorCode = error.getCode();
            builder.errorMsg = error.getMsg();
            mLiveEventReporter.report(LowPerformanceEvent.EVENT_ID, LowPerformanceEvent.EVENT_NAME, LowPerformanceEvent.buildArgs(builder));
        }
    }

    /**
     * Packets that arrive while isPushing() is false are ignored. The pts is not used, and the
     * video variant below behaves the same way.
     */
    @Override
    public void onFirstAudioPacketSent(int ptsMs) {
        if (isPushing()) {
            isPushSentAudioPacket = true;
            checkFirstFrameSent();
        }
    }

    @Override
    public void onFirstVideoPacketSent(int ptsMs) {
        if (isPushing()) {
            isPushSentVideoPacket = true;
            checkFirstFrameSent();
        }
    }

    /*
     * 麦克风音量通知
     */
    @Override
    public void onMicrophoneVolumeUpdate(final int microphoneVolume) {
        // Dispatched on a sub thread, like statistics and BGM progress.
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onMicrophoneVolumeUpdate(getLivePusherReference(), microphoneVolume);
            }
        }, CallbackHandler.ThreadMode.SUB);
    }

    /*
     * 本地录制事件通知
     */
    @Override
    public void onLocalRecordEvent(final AlivcLiveRecordMediaEvent event, final String recordPath) {
        // Listeners get the event and path without the pusher reference, as with the publish-state
        // callbacks that follow.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onLocalRecordEvent: [" + event + "][" + recordPath + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onLocalRecordEvent(event, recordPath);
            }
        });
    }

    @Override
    public void onAudioPublishStateChanged(final AlivcLivePublishState oldState, final AlivcLivePublishState newState) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onAudioPublishStateChanged: [" + oldState + "->" + newState + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onAudioPublishStateChanged(oldState, newState);
            }
        });
    }

    @Override
    public void onVideoPublishStateChanged(final AlivcLivePublishState oldState, final AlivcLivePublishState newState) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onVideoPublishStateChanged: [" + oldState + "->" + newState + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onVideoPublishStateChanged(oldState, newState);
            }
        });
    }

    @Override
    public void onScreenSharePublishStateChanged(final AlivcLivePublishState oldState, final AlivcLivePublishState newState) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onScreenSharePublishStateChanged: [" + oldState + "->" + newState + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onScreenSharePublishStateChanged(oldState, newState);
            }
        });
    }

    @Override
    public void onDualAudioFramePushState(final boolean pushed) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[Callback-PushInfo] onLocalDualAudioStreamPushState: [" + pushed + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onLocalDualAudioStreamPushState(getLivePusherReference(), pushed);
            }
        });
    }

    /*
     * 音乐播放开始时的回调通知
     */
    @Override
    public void onBGMStarted() {
        // BGM events reach the BGM listeners on the main thread; among them, only progress uses a
        // sub thread.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onBGMStarted");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onStarted();
            }
        });
    }

    /*
     * 音乐停止时的回调通知
     */
    @Override
    public void onBGMStopped() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onStopped");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onStopped();
            }
        });
    }

    /*
     * 音乐暂停时的回调通知
     */
    @Override
    public void onBGMPaused() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onPaused");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onPaused();
            }
        });
    }

    /*
     * 音乐继续时的回调通知
     */
    @Override
    public void onBGMResumed() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onResumed");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onResumed();
            }
        });
    }

    /*
     * 音乐播放过程中的播放进度回调
     */
    @Override
    public void onBGMProgress(final long progress, final long duration) {
        // Dispatched on a sub thread and not logged, unlike the other BGM events.
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onProgress(progress, duration);
            }
        }, CallbackHandler.ThreadMode.SUB);
    }

    /*
     * 音乐播放完时的回调通知
     */
    @Override
    public void onBGMCompleted() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onCompleted");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onCompleted();
            }
        });
    }

    /*
     * 音乐打开失败时的回调通知
     */
    @Override
    public void onBGMOpenFailed() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onOpenFailed");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onOpenFailed();
            }
        });
    }

    /*
     * 音乐下载超时回调
     */
    public void onBGMDownloadTimeout() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onDownloadTimeout");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void invoke(AlivcLivePushBGMListener listener) {
                listener.onDownloadTimeout();
            }
        });
    }

    /*
     * 远端用户是否成功进入房间通知
     */
    @Override
    public void onRemoteUserEnterRoom(final String userId, final boolean enter) {
        // Remote-user callbacks pass the user id and state through to the info listeners
        // unchanged.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onRemoteUserEnterRoom:[" + userId + "][" + enter + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onRemoteUserEnterRoom(getLivePusherReference(), userId, enter);
            }
        });
    }

    /*
     * 远端用户音频轨道可用性回调
     */
    @Override
    public void onRemoteUserAudioStreamState(final String userId, final boolean available) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onRemoteUserAudioStreamState: [" + userId + "][" + available + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onRemoteUserAudioStream(getLivePusherReference(), userId, available);
            }
        });
    }

    /*
     * 远端用户视频轨道可用性回调
     */
    @Override
    public void onRemoteUserVideoStreamState(final String userId, final AlivcLivePlayVideoStreamType streamType, final boolean available) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onRemoteUserVideoStreamState: [" + userId + "][" + streamType + "][" + available + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void invoke(AlivcLivePushInfoListener listener) {
                listener.onRemoteUserVideoStream(getLivePusherReference(), userId, streamType, available);
            }
        });
    }

    @Override
    public void onAuthInfoWillExpire() {
        // Token expiry warnings go to the network listeners. refreshPushURLToken is the call that
        // hands a new URL to the proxy.
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onPushURLTokenWillExpire");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onPushURLTokenWillExpire(getLivePusherReference());
            }
        });
    }

    @Override
    public void onAuthInfoExpired() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onPushURLTokenExpired");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onPushURLTokenExpired(getLivePusherReference());
            }
        });
    }

    /*
     * lastmile 探测网络质量结果回调
     */
    @Override
    public void onLastMileDetectResultWithQuality(final AliRtcEngine.AliRtcNetworkQuality quality) {
        // A null quality is dropped; otherwise it is converted to the public enum before dispatch.
        if (quality == null) {
            return;
        }
        final AlivcLiveNetworkQuality mQuality = MirrorModeConverter.convertNetworkQuality(quality);
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onLastMileDetectResultWithQuality: [" + mQuality + "]");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onLastMileDetectResultWithQuality(getLivePusherReference(), mQuality);
            }
        });
    }

    /*
     * lastmile 探测网络质量结果回调
     */
    @Override
    public void onLastMileDetectResultWithBandWidth(final int bandwidthEstimated, final AliRtcEngine.AlirtcNetworkQualityProbeResult result) {
        // A null result is dropped. The engine result is copied field by field, rtt first, then
        // uplink, then downlink, and the estimated bandwidth is passed alongside it.
        if (result == null) {
            return;
        }
        final AlivcLiveNetworkQualityProbeResult mResult = new AlivcLiveNetworkQualityProbeResult();
        mResult.rtt = result.rtt;
        mResult.upLinkLossRate = result.uplinkPacketLossRate;
        mResult.upLinkJitter = result.upLinkJitter;
        mResult.upLinkBandWidth = result.upLinkAvailableBandwidth;
        mResult.downLinkLossRate = result.downLinkPacketLossRate;
        mResult.downLinkJitter = result.downLinkJitter;
        mResult.downLinkBandWidth = result.downLinkAvailableBandwidth;
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onLastMileDetectResultWithBandWidth: [" + bandwidthEstimated + "][" + mResult + "]");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void invoke(AlivcLivePushNetworkListener listener) {
                listener.onLastMileDetectResultWithBandWidth(getLivePusherReference(), bandwidthEstimated, mResult);
            }
        });
    }

}
