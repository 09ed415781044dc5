/*
 * Declares the engine's public abstract contract and the value types that pass through it:
 * configuration holders, statistics records, frame carriers, observer callbacks and int-backed
 * enums. The static side is the entry point. getInstance queues class warm-up on background
 * threads once per process, loads the native libraries, and then builds a single AliRtcEngineImpl
 * under a class lock and returns that shared instance. The other static calls (DNS preload, H5
 * mode, SDK version, error text) check NativeLibraryLoader first, then either return a fallback or
 * forward to native methods on AliRtcEngineImpl; the log calls go straight to LogRouter. Most
 * enums hold an int for native code, read through getValue, and their reverse lookups differ: some
 * scan for a matching value, some index values() by position, and each has its own answer for
 * unknown input.
 */
package com.alivc.rtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.alivc.component.capture.VideoCaptureJNI;
import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.loader.StartupTiming;
import com.alivc.rtc.log.FileDirectoryResolver;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import com.alivc.rtc.share.IScreenShareNotificationFactory;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.voiceengine.WebRtcAudioManager;

public abstract class AliRtcEngine {
    /**
     * Tag passed to every LogRouter call in this class and used to build TIME_TRACE.
     */
    private static final String TAG = "AliRtcEngine";

    /**
     * Held weakly so the engine's static state does not keep the caller's Context reachable. It is
     * assigned only inside getInstance's locked block and read once right after, while the
     * caller's parameter still holds the Context strongly, so get() there cannot return a cleared
     * reference.
     */
    private static WeakReference<Context> mContext;
    /**
     * Fallback answer for getSdkVersion before the native libraries load. It is not final because
     * getSdkVersion overwrites it with the native string whenever the libraries are loaded.
     */
    private static String VERSION = "7.11.0.04081536";

    /**
     * Each of these strings has the same value as its constant name, so it can be compared or
     * logged as it is.
     */
    public static final String ENGINE_LOW_QUALITY_MODE = "ENGINE_LOW_QUALITY_MODE";
    public static final String ENGINE_BASIC_QUALITY_MODE = "ENGINE_BASIC_QUALITY_MODE";
    public static final String ENGINE_STANDARD_QUALITY_MODE = "ENGINE_STANDARD_QUALITY_MODE";
    public static final String ENGINE_HIGH_QUALITY_MODE = "ENGINE_HIGH_QUALITY_MODE"; // 高清模式
    public static final String ENGINE_STEREO_HIGH_QUALITY_MODE = "ENGINE_STEREO_HIGH_QUALITY_MODE"; // 立体声模式
    public static final String SCENE_DEFAULT_MODE = "SCENE_DEFAULT_MODE"; // 默认场景
    public static final String SCENE_EDUCATION_MODE = "SCENE_EDUCATION_MODE"; // 教学场景
    public static final String SCENE_MEDIA_MODE = "SCENE_MEDIA_MODE";
    public static final String SCENE_MUSIC_MODE = "SCENE_MUSIC_MODE"; // 音乐场景

    /**
     * Shared engine. getInstance builds it only while it is null. volatile lets the unlocked null
     * check in getInstance see a fully constructed object, which the double-checked locking there
     * depends on. It is package-private, so other classes in com.alivc.rtc can reach it directly.
     */
    static volatile AliRtcEngineImpl mInstance;

    /**
     * Timing sink shared by getInstance and three of the four preload runnables, each of which
     * calls write for a phase and flush when it is done.
     */
    private static final LogSink TIME_TRACE = new LogSink(TAG);

    /**
     * Guard for preLoadOnFirstTime. It starts true, is flipped to false by the single caller whose
     * compareAndSet succeeds, and is never set back, so the warm-up runs once per process.
     */
    private static final AtomicBoolean IS_FIRST_LOAD = new AtomicBoolean(true);

    /**
     * Runs at most once per process. The first caller wins the compare-and-set below, and every
     * later or concurrent call returns at once. The four runnables are handed to
     * ThreadUtils.runInBackground and do nothing but warm-up work, so getInstance does not depend
     * on them finishing.
     */
    private static void preLoadOnFirstTime(Context context) {
        if (!IS_FIRST_LOAD.compareAndSet(true, false)) return;
        // Warms AliRtcEngineImpl and AliRtcHardwareInfo. Class.forName with one argument also runs
        // static initializers, so that cost is paid on a background thread rather than on
        // whichever thread first touches these classes.
        ThreadUtils.runInBackground(() -> {
            try {
                TIME_TRACE.write("preload AliRtcEngineImpl");
                System.currentTimeMillis();
                Class.forName(AliRtcEngineImpl.class.getName());
                Class.forName(AliRtcHardwareInfo.class.getName());
            } catch (ClassNotFoundException e) {
                LogRouter.logError(TAG, "preload media error" + e);
            } finally {
                // Flushing in finally gets the trace marker out even when a class lookup fails.
                TIME_TRACE.flush();
            }
        });

        // Warms the audio frame dispatcher and the video observer manager. Unlike the other three
        // runnables, this one writes no trace marker and has no finally block.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName(AudioFrameDispatcher.class.getName());
                    Class.forName(AliRtcVideoObserverManager.class.getName());
                } catch (ClassNotFoundException e) {
                    LogRouter.logError(TAG, "preload observer error" + e);
                }
            }
        });


        // Warms the audio manager, the capture JNI bridge, the native callback class and the
        // external texture helper, running their static initializers off the caller's thread.
        ThreadUtils.runInBackground(() -> {
            try {
                TIME_TRACE.write("preload media");
                Class.forName(WebRtcAudioManager.class.getName());
                Class.forName(VideoCaptureJNI.class.getName());
                Class.forName(AliRtcEngineNativeCallback.class.getName());
                Class.forName(ExternalVideoTextureHelper.class.getName());
            } catch (ClassNotFoundException e) {
                LogRouter.logError(TAG, "preload media error" + e);
            } finally {
                TIME_TRACE.flush();
            }
        });

        // Warms the base utilities, then calls DeviceMonitor.getOsInfo and
        // FileDirectoryResolver.getDiskFileDir once and drops their results, so whatever setup
        // those calls do happens on this background thread. Only ClassNotFoundException is caught,
        // so any other exception from those two calls leaves the runnable; the finally block still
        // flushes.
        ThreadUtils.runInBackground(() -> {
            try {
                TIME_TRACE.write("preload base");
                Class.forName(ThreadUtils.class.getName());
                Class.forName(org.webrtc.ali.ContextUtils.class.getName());
                // The lambda captures context, so that Context stays reachable until this runnable
                // has run.
                DeviceMonitor.getOsInfo(context);
                FileDirectoryResolver.getDiskFileDir(context.getApplicationContext());
            } catch (ClassNotFoundException e) {
                LogRouter.logError(TAG, "preload base error" + e);
            } finally {
                TIME_TRACE.flush();
            }
        });
    }

    /**
     * Returns the process-wide engine and creates it on the first call that finds it null after a
     * successful native load. The steps run in order: timing starts, warm-up is queued, the native
     * libraries load on the caller's thread, timing ends, and only then is the engine built. On
     * later calls configJson still goes to NativeLibraryLoader.load, but the existing instance is
     * returned unchanged. When loading fails, the method returns whatever mInstance holds, which
     * is null unless an earlier call built it, so callers must check for null.
     */
    public static AliRtcEngineImpl getInstance(Context context, String configJson) {

        TIME_TRACE.write("getInstance");
        // The chained assignment gives getInstanceStartMs and loadStartMs the same reading, so
        // both phases share one start time.
        StartupTiming.getInstanceStartMs = StartupTiming.loadStartMs = System.currentTimeMillis();

        TIME_TRACE.write("loadLibrary");

        // Queued before the blocking load so that class warm-up can proceed on other threads
        // meanwhile. It does real work only on the first call in the process.
        preLoadOnFirstTime(context);
        boolean loadSuccess = NativeLibraryLoader.load(context, configJson);

        // loadEndMs and getInstanceEndMs likewise get one reading, so the recorded getInstance
        // span ends when loading ends and does not include engine construction below.
        StartupTiming.loadEndMs = StartupTiming.getInstanceEndMs = System.currentTimeMillis();
        TIME_TRACE.flush();

        // Unlocked first check: once the engine exists, callers skip the lock entirely. A failed
        // load skips creation even when mInstance is null.
        if (null == mInstance && loadSuccess) {
            // Logs the Context only by hash code, together with the raw config string.
            LogRouter.logInfo(TAG, "[API]getInstance:context:" + context.hashCode() + "&&extras" + configJson);
            // Locks on AliRtcEngineImpl.class, so two threads that both passed the first check
            // take turns here.
            synchronized (AliRtcEngineImpl.class) {
                // Re-sends the H5 mode held in enableH5Modle. setH5CompatibleMode forwards it to
                // native code only when NativeLibraryLoader.loaded is set, so a mode chosen before
                // loading is applied here. This runs on every entry to the block, including a
                // thread that then finds the engine already built.
                setH5CompatibleMode(enableH5Modle);
                // Replaced on every entry to the block, including by a thread that loses the race
                // and builds nothing.
                mContext = new WeakReference<Context>(context);
                // Second check inside the lock: the thread that enters second sees the instance
                // built by the first and does not build another.
                if (mInstance == null) {
                    mInstance = new AliRtcEngineImpl(mContext.get(), configJson);
                }
            }
        }
        TIME_TRACE.flush();
        return mInstance;
    }

    /**
     * Shorthand that passes an empty config string, so both NativeLibraryLoader.load and the
     * engine constructor receive "".
     */
    public static AliRtcEngineImpl getInstance(Context context) {
        return getInstance(context, "");
    }

    /**
     * Starts native DNS preloading without needing an engine. The uri argument is parsed as a JSON
     * object, not as a URI. The resolved log directory is added under log_dir_path, and the
     * resulting JSON text goes to nativeStartDnsPreload. For example, uri {"a":1} with a resolved
     * directory D sends an object holding both a and log_dir_path D. Returns -1 when the libraries
     * cannot load; otherwise returns the native result.
     */
    public static int startDnsPreload(Context context, String uri) {
        // Unlike stopDnsPreload, this call can trigger library loading itself, with an empty
        // config string.
        if (!NativeLibraryLoader.load(context, "")) {
            return -1;
        }
        LogRouter.logInfo(TAG, "[API]startDnsPreload:extras:" + uri);

        String logDirPath = FileDirectoryResolver.getDiskFileDir(context.getApplicationContext());
        JSONObject object = null;
        try {
            // TextUtils.isEmpty treats null and "" alike, so either one gives an empty object
            // without any parsing.
            if (!TextUtils.isEmpty(uri)) {
                object = new JSONObject(uri);
            } else {
                object = new JSONObject();
            }
        } catch (JSONException e) {
            // malformed extras: continue with an empty configuration
            object = new JSONObject();
        }
        // The directory is added only when it is non-empty. If resolution yields null or "",
        // native code receives only the caller's fields.
        if (!TextUtils.isEmpty(logDirPath)) {
            try {
                object.put("log_dir_path", logDirPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return AliRtcEngineImpl.nativeStartDnsPreload(object.toString());
    }

    /**
     * Never triggers loading. Before the libraries load, it logs and returns -1 without calling
     * native code.
     */
    public static int stopDnsPreload() {
        if (!NativeLibraryLoader.loaded) {
            LogRouter.logInfo(TAG, "stopDnsPreload,waiting LoadLibrary");
            return -1;
        }
        LogRouter.logInfo(TAG, "[API]stopDnsPreload");
        return AliRtcEngineImpl.nativeStopDnsPreload();
    }

    /**
     * Cached H5 compatibility flag. setH5CompatibleMode writes it on every call,
     * getH5CompatibleMode returns it while the libraries are not loaded, and getInstance re-sends
     * it when it builds the engine. It is a plain public static int, so a direct write from
     * outside reaches native code only through those calls.
     */
    public static int enableH5Modle = 0;

    /**
     * Stores enable in enableH5Modle first, so the choice is kept even when native code is not
     * ready. Before loading it returns 0 and forwards nothing; after loading it returns the native
     * result. For example, calling it with 1 before any getInstance returns 0, and the later
     * getInstance re-sends 1.
     */
    public static int setH5CompatibleMode(int enable) {
        enableH5Modle = enable;
        if (!NativeLibraryLoader.loaded) {
            LogRouter.logInfo(TAG, "getH5CompatibleMode,waiting LoadLibrary");
            return 0;
        }
        LogRouter.logInfo(TAG, "[API]setH5CompatibleMode:enable:" + enable);
        return AliRtcEngineImpl.nativeSetH5CompatibleMode(enable);
    }

    /**
     * Before loading, answers from the cached field, which echoes the last setH5CompatibleMode
     * argument, or 0 if there was none. After loading it asks native code, and that answer is not
     * written back to the cache.
     */
    public static int getH5CompatibleMode() {
        if (!NativeLibraryLoader.loaded) {
            LogRouter.logInfo(TAG, "getH5CompatibleMode,waiting LoadLibrary");
            return enableH5Modle;
        }
        LogRouter.logInfo(TAG, "[API]nativeGetH5CompatibleMode");
        return AliRtcEngineImpl.nativeGetH5CompatibleMode();
    }

    /**
     * Both log lines are skipped when the new level is AliRtcLogLevelNone, so turning logging off
     * writes no API entries of its own. The first line is written before changeLogLevel and the
     * second after it. A null logLevel throws NullPointerException at the first getValue call.
     */
    public static void setLogLevel(AliRtcLogLevel logLevel) {
        if (AliRtcLogLevel.AliRtcLogLevelNone != logLevel) {
            LogRouter.logInfo(TAG, "[API]setLogLevel:logLevel:" + logLevel.getValue());
        }
        LogRouter.changeLogLevel(logLevel.getValue());
        if (AliRtcLogLevel.AliRtcLogLevelNone != logLevel) {
            LogRouter.logInfo(TAG, "[API][End]setLogLevel");
        }
    }

    /**
     * Passes the enum's int straight to LogRouter without logging anything, and a null logEnv
     * throws at getValue.
     */
    public static void setLogEnv(AliRtcLogEnv logEnv) {
        LogRouter.setLogEnv(logEnv.getValue());
    }

    /**
     * Applies the path before logging the call, and returns LogRouter's result unchanged.
     */
    public static int setLogDirPath(String logDirPath) {
        int result = LogRouter.setLogDirPath(logDirPath);
        LogRouter.logInfo(TAG, "[API]setLogDirPath:logDirPath:" + logDirPath);
        return result;
    }

    /**
     * The boxed Boolean is logged first and then handed to LogRouter as it is.
     */
    public static void enableUploadLog(Boolean enable) {
        LogRouter.logInfo(TAG, "[API]enableUploadLog: enable=" + enable);
        LogRouter.setUploadEnabled(enable);
    }

    public static void uploadLog() {
        LogRouter.uploadLog();
    }

    /**
     * While the libraries are loaded, each call asks native code again and caches the answer in
     * VERSION. Before loading, it returns the built-in string.
     */
    public static String getSdkVersion() {
        if (NativeLibraryLoader.loaded) {
            LogRouter.logInfo(TAG, "[API]getSdkVersion");
            VERSION = AliRtcEngineImpl.nativeGetSDKVersion();
            LogRouter.logInfo(TAG, "[API][End][Result]getSdkVersion:" + VERSION);
        }
        return VERSION;
    }

    /**
     * Before loading, returns an empty string rather than null. After loading, returns native
     * code's description for errorCode.
     */
    public static String getErrorDescription(int errorCode) {
        if (!NativeLibraryLoader.loaded) {
            LogRouter.logInfo(TAG, "getErrorDescription,waiting LoadLibrary");
            return "";
        }
        LogRouter.logInfo(TAG, "[API]getErrorDescription");
        return AliRtcEngineImpl.nativeGetErrorDescription(errorCode);
    }

    /**
     * The instance contract starts here. Every method below is abstract, so its behaviour comes
     * from a concrete subclass, and the nested types further down are the parameter and result
     * shapes these methods use.
     */
    public abstract void enableStatsReport(boolean enable);

    /**
     * The three USB device methods are marked deprecated, and no replacement is named.
     */
    @Deprecated()
    public abstract void setUsbDeviceEvent(AliRtcUsbDeviceEvent event);

    @Deprecated()
    public abstract AliRtcUsbDeviceEvent getUsbDeviceEvent();

    @Deprecated()
    public abstract boolean isUsbDeviceDetected();

    public abstract void destroy();

    /**
     * The observer's single callback, OnDestroyCompletion, is the hook offered for learning when
     * teardown has finished.
     */
    public abstract void destroy(AliRtcEngine.AliRtcDestroyCompletionObserver observer);

    public abstract int setAudioOnlyMode(boolean audioOnly);

    public abstract boolean isAudioOnly();

    /**
     * joinChannel comes in three forms: an AliRtcAuthInfo with a nickname, four separate strings,
     * or a channel id with an AliRTCSdkChannelParam whose capabilityProfile starts at
     * AliCapabilityProfileDefault.
     */
    public abstract int joinChannel(AliRtcAuthInfo authInfo, String nickname);

    public abstract int joinChannel(String appId, String channelId, String nonce, String token);

    public abstract int joinChannel(String channelId, AliRTCSdkChannelParam channelParam);

    /**
     * Adds an AliRTCSdkAIAgentParam, four public strings that start null, to the channel-param
     * form of joinChannel.
     */
    public abstract int joinAIChannel(String channelId, AliRTCSdkChannelParam channelParam, AliRTCSdkAIAgentParam agentParam);

    public abstract int setParameter(String JsonStr);

    public abstract String getParameter(String key);

    public abstract int setExtras(String extras);

    public abstract int switchChannel(AliRtcAuthInfo authInfo);

    public abstract int leaveChannel();

    public abstract boolean isInCall();

    /**
     * A fresh AliEngineCameraCapturerConfiguration asks for the front camera and AUTO preference,
     * and leaves fps and four int switches at -1.
     */
    public abstract int setCameraCapturerConfiguration(AliRtcEngine.AliEngineCameraCapturerConfiguration configuration);

    public abstract SurfaceView createRenderSurfaceView(Context context);

    public abstract TextureView createRenderTextureView(Context context);

    public abstract View createRenderSurfaceTexture(Context context, SurfaceTexture surfaceTexture);

    /**
     * A fresh AliRtcVideoCanvas brings Auto render mode, OnlyFront mirroring and no rotation. The
     * track argument picks No, Camera, Screen or Both by AliRtcVideoTrack.
     */
    public abstract int setLocalViewConfig(AliRtcEngine.AliRtcVideoCanvas videoCanvas, AliRtcEngine.AliRtcVideoTrack track);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int enableLocalVideo(boolean enable);

    public abstract int enableVideoCapture(boolean enable);

    public abstract int muteLocalCamera(boolean mute, AliRtcEngine.AliRtcVideoTrack track);

    public abstract int publishLocalVideoStream(boolean enable);

    public abstract boolean isCameraOn();

    public abstract int publishLocalAudioStream(boolean enable);

    public abstract int PublishStreamByRtsUrl(String url);

    public abstract int StopPublishStreamByRtsUrl(String url);

    public abstract int SubscribeStreamByRtsUrl(String url, String userId);

    public abstract int SubscribeStreamByRtsUrl(String url, String userId, boolean syncMode);

    public abstract int StopSubscribeStreamByRtsUserId(String userId);

    public abstract int PauseRtsStreamByRtsUserId(String userId);

    public abstract int ResumeRtsStreamByRtsUserId(String userId);

    public abstract int publishLocalDualAudioStream(boolean enable);

    public abstract int setVideoMirrorMode(AliRtcEngine.AliRtcVideoPipelineMirrorMode mirrorMode);

    /**
     * AliRtcMuteLocalAudioMode declares a Max entry with value 3 after its three real modes.
     */
    public abstract int muteLocalMic(boolean mute, AliRtcEngine.AliRtcMuteLocalAudioMode muteLocalAudioMode);

    public abstract void setCapturePipelineScaleMode(AliRtcCapturePipelineScaleMode mode);

    /**
     * A default AliRtcVideoEncoderConfiguration asks for 640 by 480 at 15 fps with bitrate 512,
     * and leaves its int switches at -1.
     */
    public abstract int setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration videoEncoderConfig);

    public abstract void setVideoDecoderConfiguration(AliRtcEngine.AliRtcVideoDecoderConfiguration decoderConfig);

    public abstract int setScreenShareEncoderConfiguration(AliRtcEngine.AliRtcScreenShareEncoderConfiguration videoEncoderConfig);

    public abstract int setRemoteViewConfig(AliRtcEngine.AliRtcVideoCanvas videoCanvas, String uid, AliRtcEngine.AliRtcVideoTrack track);

    public abstract int setRemoteAudioVolume(String uid, int volume);

    public abstract int muteRemoteAudioPlaying(String uid, boolean mute);

    public abstract boolean isLocalVideoStreamPublished();

    public abstract boolean isScreenSharePublished();

    public abstract boolean isLocalAudioStreamPublished();

    public abstract boolean isLocalDualAudioStreamPublished();

    public abstract int publishLocalDualStream(boolean bEnable);

    public abstract boolean isDualStreamPublished();

    /**
     * AliRtcVideoStreamType has a None entry, but its reverse lookup maps unknown ints to High.
     */
    public abstract int setRemoteVideoStreamType(String uid, AliRtcEngine.AliRtcVideoStreamType streamType);

    public abstract int setRemoteDefaultVideoStreamType(AliRtcVideoStreamType streamType);

    public abstract int subscribeAllRemoteAudioStreams(boolean bSub);

    public abstract int subscribeAllRemoteDualAudioStreams(boolean bSub);

    public abstract int subscribeAllRemoteVideoStreams(boolean bSub);

    public abstract int subscribeRemoteAudioStream(String uid, boolean bEnable);

    /**
     * The two-argument overload names no track. This three-argument form takes an
     * AliRtcAudioTrack, whose Both entry carries 3.
     */
    public abstract int subscribeRemoteAudioStream(String uid, AliRtcAudioTrack audioTrack, boolean enable);

    public abstract int subscribeRemoteVideoStream(String uid, AliRtcEngine.AliRtcVideoTrack track, boolean bEnable);

    /**
     * subscribeRemoteMediaStream comes in three forms: booleans for video and audio, booleans plus
     * an explicit audio track, or only the two tracks.
     */
    public abstract int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, boolean video, boolean audio);

    public abstract int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, boolean video, AliRtcAudioTrack audioTrack, boolean audio);

    public abstract int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack);

    /**
     * Counterparts scoped to a destination channelId; the all-stream form takes no uid.
     */
    public abstract int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, boolean video, boolean audio);

    public abstract int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack, boolean audio);

    public abstract int subscribeRemoteDestChannelAllStream(String channelId, AliRtcVideoTrack videoTrack, boolean video, boolean audio);

    public abstract int setDefaultSubscribeAllRemoteAudioStreams(boolean bSub);

    public abstract int setDefaultSubscribeAllRemoteVideoStreams(boolean bSub);

    public abstract String[] getOnlineRemoteUsers();

    public abstract AliRtcRemoteUserInfo getUserInfo(String uid);

    public abstract boolean isUserOnline(String uid);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract int enableSpeakerphone(boolean enable);

    public abstract boolean isSpeakerOn();

    public abstract int switchCamera();

    /**
     * AliRtcCameraDirection's reverse lookup returns CAMERA_INVALID for unknown ints.
     */
    public abstract AliRtcCameraDirection getCurrentCameraDirection();

    public abstract int setCameraZoom(float zoom);

    public abstract float GetCameraMaxZoomFactor();

    public abstract float GetCurrentZoom();

    public abstract int SetExposure(float degree);

    public abstract float GetCurrentExposure();

    public abstract float GetMinExposure();

    public abstract float GetMaxExposure();

    public abstract int setCameraFlash(boolean enabled);

    public abstract boolean isCameraFocusPointSupported();

    public abstract boolean isCameraExposurePointSupported();

    public abstract boolean isCameraZoomSupported();

    public abstract boolean isCameraTorchSupported();

    public abstract int setCameraFocusPoint(float x, float y);

    public abstract int setCameraExposurePoint(float x, float y);

    public abstract boolean isCameraAutoFocusFaceModeSupported();

    public abstract boolean setCameraAutoFocusFaceModeEnabled(boolean enabled);

    public abstract int setRecordingVolume(int volume);

    public abstract int setPlayoutVolume(int volume);

    /**
     * Both enums have gaps in their values (profiles 0, 1 and 16 to 19; scenarios 0 to 1280 in
     * steps of 256), so the number comes from getValue and not from ordinal.
     */
    public abstract int setAudioProfile(AliRtcAudioProfile audioProfile, AliRtcAudioScenario AliRtcAudioScenario);

    /**
     * The three audio route methods are deprecated, and they share AliRtcAudioRouteType with
     * values 0 to 6.
     */
    @Deprecated()
    public abstract Set<AliRtcAudioRouteType> getAudioRouteDevices();

    @Deprecated()
    public abstract AliRtcAudioRouteType getCurrentAudioRouteDevice();

    @Deprecated()
    public abstract int setAudioRouteDevice(AliRtcAudioRouteType audioRouteType);

    public abstract int enableAudioVolumeIndication(int interval, int smooth, int report_vad);

    public abstract int setAudioEffectVoiceChangerMode(AliRtcAudioEffectVoiceChangerMode voiceChangerMode);

    public abstract int setAudioEffectPitchValue(double pitch);

    public abstract int setAudioEffectReverbMode(AliRtcAudioEffectReverbMode reverbMode);

    public abstract int setAudioEffectReverbParamType(AliRtcAudioEffectReverbParamType reverbParamType, float value);

    public abstract int setAudioEffectBeautifyMode(AliRtcAudioEffectBeautifyMode beautifierMode);

    public abstract int setAudioEffectEqualizationParam(AliRtcAudioEffectEqualizationBandFrequency bandFrequency, float bandGain);

    public abstract void setRtcEngineEventListener(AliRtcEngineEventListener eventListener);

    public abstract void setRtcEngineNotify(AliRtcEngineNotify notification);

    public abstract void registerAudioFrameObserver(AliRtcEngine.AliRtcAudioFrameObserver aliRtcAudioFrameObserver);

    /**
     * A fresh AliRtcAudioFrameObserverConfig selects the 48000 sample-rate entry, mono, read-only
     * mode and the MixExRender mask bit, which is 2.
     */
    public abstract int enableAudioFrameObserver(boolean enable, AliRtcAudioSource audioSource, AliRtcAudioFrameObserverConfig audioFrameObserverConfig);

    public abstract void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer);

    public abstract void unRegisterAudioVolumeObserver();

    public abstract void EnableAEC(boolean enable);

    public abstract void EnableAGC(boolean enable);

    public abstract void EnableANS(boolean enable);

    /**
     * AliRtcVideoObserver gives every callback a default body, so a subclass overrides only the
     * callbacks it needs.
     */
    public abstract void registerVideoSampleObserver(AliRtcEngine.AliRtcVideoObserver videoObserver);

    public abstract void unRegisterVideoSampleObserver();

    public abstract boolean getVideoCaptureData(AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcVideoSample sample);

    public abstract boolean getVideoPreEncoderData(AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcVideoSample sample);

    public abstract boolean getVideoRenderData(String uid, AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcVideoSample sample);

    public abstract void registerLocalVideoTextureObserver(AliRtcEngine.AliRtcTextureObserver aliRtcTextureObserver);

    public abstract void unRegisterLocalVideoTextureObserver();

    /**
     * Frames for this source arrive through pushExternalVideoFrame as AliRtcRawDataFrame, which
     * has byte-buffer, file and texture constructors.
     */
    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcEngine.AliRtcVideoTrack track, AliRtcEngine.AliRtcRenderMode renderMode);

    public abstract int pushExternalVideoFrame(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack track);

    public abstract int setExternalImageData(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack track);

    public abstract int startAudioCapture();

    public abstract int startAudioCapture(boolean enable);

    public abstract int stopAudioCapture();

    public abstract int startAudioCaptureTest();

    public abstract int stopAudioCaptureTest();

    public abstract int startAudioPlayer();

    public abstract int stopAudioPlayer();

    public abstract void setDeviceOrientationMode(AliRtcOrientationMode aliRtcOrientationMode);

    public abstract int getAudioFileInfo(String filePath);

    public abstract int playAudioFileTest(String filePath);

    public abstract int stopAudioFileTest();

    /**
     * A fresh AliRtcAudioAccompanyConfig has loopCycles -1, a start of 0 ms, both volumes at 50,
     * and is neither local-only nor replacing the mic.
     */
    public abstract int startAudioAccompany(String filePath, AliRtcEngine.AliRtcAudioAccompanyConfig config);

    public abstract int stopAudioAccompany();

    public abstract int setAudioAccompanyVolume(int volume);

    public abstract int setAudioAccompanyPublishVolume(int volume);

    public abstract int getAudioAccompanyPublishVolume();

    public abstract int setAudioAccompanyPlayoutVolume(int volume);

    public abstract int getAudioAccompanyPlayoutVolume();

    public abstract int pauseAudioAccompany();

    public abstract int resumeAudioAccompany();

    public abstract int getAudioAccompanyDuration();

    public abstract int getAudioAccompanyCurrentPosition();

    public abstract int setAudioAccompanyPosition(int position);

    /**
     * Effects are addressed by an int soundId across preload, play, volume, pause and stop calls;
     * the all-effects forms take no id.
     */
    public abstract int preloadAudioEffect(int soundId, String filePath);

    public abstract int unloadAudioEffect(int soundId);

    /**
     * A fresh AliRtcAudioEffectConfig is not published, has loopCycles -1, starts at 0 ms and sets
     * both volumes to 50.
     */
    public abstract int playAudioEffect(int soundId, String filePath, AliRtcAudioEffectConfig config);

    public abstract int stopAudioEffect(int soundId);

    public abstract int stopAllAudioEffects();

    public abstract int setAudioEffectPublishVolume(int soundId, int volume);

    public abstract int getAudioEffectPublishVolume(int soundId);

    public abstract int setAudioEffectPlayoutVolume(int soundId, int volume);

    public abstract int getAudioEffectPlayoutVolume(int soundId);

    public abstract int setAllAudioEffectsPublishVolume(int volume);

    public abstract int setAllAudioEffectsPlayoutVolume(int volume);

    public abstract int pauseAudioEffect(int soundId);

    public abstract int pauseAllAudioEffects();

    public abstract int resumeAudioEffect(int soundId);

    public abstract int resumeAllAudioEffects();

    public abstract int enableAudioDTX(boolean enable);

    public abstract int enableAudioAMD(boolean enable);

    public abstract int enableEarBack(boolean enable);

    public abstract int setEarBackVolume(int volume);

    public abstract int startIntelligentDenoise();

    public abstract void stopIntelligentDenoise();

    public abstract int enableMusicMode(boolean enable);

    public abstract int setChannelProfile(AliRTCSdkChannelProfile profile);

    public abstract int setClientRole(AliRTCSdkClientRole role);

    public abstract int refreshAuthInfo(AliRtcAuthInfo authInfo);

    public abstract int refreshAuthInfo(String token);

    public abstract AliRTCSdkClientRole getCurrentClientRole();

    public abstract int muteAllRemoteAudioPlaying(boolean bMute);

    public abstract int muteAllRemoteVideoRendering(boolean bMute);

    public abstract int startNetworkQualityProbeTest(AlirtcNetworkQualityProbeConfig config);

    public abstract int stopNetworkQualityProbeTest();

    /**
     * Both config classes have empty constructors, so all their fields start null unless the
     * caller sets them. The two long source ids come last.
     */
    public abstract boolean startRecord(AliRtcRecordType recordType, AliRtcRecordFormat format, String filePath, AliRtcRecordAudioConfig audioConfig, AliRtcRecordVideoConfig videoConfig, long micSrcId, long camSrcId);

    public abstract void stopRecord();

    public abstract int setPublishVideoStreamAttribute(AliRtcVideoTrack videoTrack, byte[] attribute);

    public abstract void startLiveStreaming(AliRtcAuthInfo authInfo);

    public abstract int stopLiveStreaming();

    public abstract int setLiveStreamingViewConfig(AliRtcVideoCanvas videoCanvas, String uid);

    public abstract int startPublishLiveStream(String url, AliRtcLiveTranscodingParam transparam);

    public abstract int updatePublishLiveStream(String url, AliRtcLiveTranscodingParam transparam);

    public abstract int updatePublishLiveStreamWithTaskId(String taskId, AliRtcLiveTranscodingParam transparam);

    public abstract int stopPublishLiveStream(String url);

    public abstract int stopPublishLiveStreamWithTaskId(String taskId);

    public abstract AliRtcEngine.AliRtcLiveTranscodingState getPublishLiveStreamState(String url);

    public abstract AliRtcLiveTranscodingState getPublishLiveStreamStateWithTaskId(String taskId);

    /**
     * A fresh AliRtcExternalAudioStreamConfig selects PCM, one channel, 48000, both volumes at 50
     * and publishStream 0, with enable3A and enableDataDrive off.
     */
    public abstract int addExternalAudioStream(AliRtcEngine.AliRtcExternalAudioStreamConfig externalAudioStreamConfig);

    public abstract int pushExternalAudioStreamRawData(int streamIndex, AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame);

    public abstract int setExternalAudioStreamPlayoutVolume(int streamIndex, int playoutVolume);

    public abstract int getExternalAudioStreamPlayoutVolume(int streamIndex);

    public abstract int setExternalAudioStreamPublishVolume(int streamIndex, int publishVolume);

    public abstract int getExternalAudioStreamPublishVolume(int streamIndex);

    public abstract int removeExternalAudioStream(int streamIndex);

    public abstract void clearExternalAudioStreamBuffer(int streamIndex, int clearBufferMode);

    public abstract boolean isBeautifierAvailable();

    public abstract boolean isBeautifierEnabled();

    public abstract int setBeautyEffect(boolean enable, AliRtcEngine.AliRtcBeautyConfig beautyConfig);

    public abstract int snapshotVideo(String uid, AliRtcVideoTrack videoTrack);

    public abstract int sendMediaExtensionMsg(byte[] data, int repeatCount, int delay, boolean isKeyFrame);

    public abstract int sendMediaExtensionMsgEx(byte[] data, int repeatCount, int delay, boolean isKeyFrame, int videoStreamType);

    public abstract int addVideoWatermark(AliRtcVideoTrack videoTrack, String watermarkPath, AliRtcEngine.AliRtcWatermarkConfig watermarkConfig);

    public abstract int clearVideoWatermark(AliRtcVideoTrack videoTrack);

    public abstract int setPublishImage(String imagePath);

    @Deprecated()
    public abstract int respondMessageNotification(String channelId, String uid, String response);

    @Deprecated()
    public abstract int uplinkChannelMessage(String channelId, String message);

    public abstract void postFeedback(String uid, String channelId, String description, AliRtcEngine.AliRtcFeedbackType feedbackType, long timestamp);

    /**
     * Returns another AliRtcEngine, so a channel object exposes this whole contract;
     * destroyChannel takes no argument.
     */
    public abstract AliRtcEngine createChannel(String uid);

    public abstract void destroyChannel();

    public abstract AliRtcEngine.AliRtcConnectionStatus getCurrentConnectionStatus();

    public abstract int requestAudioFocus();

    public abstract int abandonAudioFocus();

    public abstract int startScreenShare();

    public abstract int startScreenShare(Intent data);

    public abstract int startScreenShare(Intent data, AliRtcEngine.AliRtcScreenShareMode mode);

    /**
     * The startScreenShare overloads grow from no arguments, to an Intent, then a mode, then a
     * notification factory.
     */
    public abstract int startScreenShare(Intent data, AliRtcEngine.AliRtcScreenShareMode mode, IScreenShareNotificationFactory factory);

    public abstract int stopScreenShare();

    public abstract int setAudioShareVolume(int volume);

    /**
     * AliRtcChannelRelayConfiguration keeps destination channels in a map keyed by channel name;
     * see its methods for how duplicates behave.
     */
    public abstract int startChannelRelay(AliRtcChannelRelayConfiguration config);

    public abstract int updateChannelRelay(AliRtcChannelRelayConfiguration config);

    public abstract int stopChannelRelay();

    /**
     * operationType and dataType are plain ints. AliRtcPluginOperationType and
     * AliRtcPluginDataType carry no value field, so the only int they offer is ordinal().
     */
    public abstract int enablePlugin(String pluginLibPath, String pluginId,
                                    int operationType, int dataType, byte[] data);

    public abstract int removePlugin(int operationType);

    public abstract int setPluginOption(int operationType, int option, byte[] value);

    public abstract int getPluginOption(int operationType, int option, byte[] value);

    public abstract long getBeautyEngine();

    public abstract void showDebugView(ViewGroup viewGroup, int maxSize, String content);

    public abstract int enableEncryption(boolean capture);

    public abstract int enableBackgroundExchange(boolean enable, String imageUrl, AliRtcEngine.AliRtcBokehScaleModel scale);

    public abstract int enableBackgroundBlur(boolean enable, int blurLevel);

    /**
     * Both types involved have a -1 first entry, and their fromNativeIndex methods add one to skip
     * past it.
     */
    public abstract AliRtcEngine.AliRtcVideoFormat getVideoCodecType(AliRtcEngine.AliRtcVideoCodecKindType kind);

    public abstract long getNetworkTime();

    public abstract int sendDataChannelMsg(AliRtcDataChannelMsg dataChannelMsg);

    public abstract AliRtcEngine.AliRtcVideoCodecManufacturer getCurrentEncoderManufacturer(AliRtcEngine.AliRtcVideoTrack track);

    public abstract int enableSEIVideoStream(boolean bEnable);

    public abstract void registerAudioDelayObserver(AliRtcEngine.AliRtcAudioDelayObserver observer);

    public abstract void unRegisterAudioDelayObserver();

    public abstract int setSubscribeRemoteAudioStreamAllowList(String[] uids);

    public abstract int setSubscribeRemoteAudioStreamBlockList(String[] uids);

    public abstract int setSubscribeRemoteVideoStreamAllowList(String[] uids);

    public abstract int setSubscribeRemoteVideoStreamBlockList(String[] uids);

    /**
     * AliRtcAudioCapability is three public booleans, all false until set.
     */
    public abstract int setAudioCapability(AliRtcAudioCapability capability);

    /**
     * Encoded frame passed to onPostEncodeVideoSample and onPreDecodeRemoteVideoSample. Its
     * toString prints only frameType and the four score fields, under the label
     * AliRtcVideoEncodedInfo.
     */
    public static class AliRtcVideoEncodedData {
        public byte[] data;
        public int format;
        public int type;
        public int width;
        public int height;
        public int rotate;
        public long timeStamp;
        public int encodeCostMs;
        public int frameType;

        public int pictureId;
        public float scoreTotal;
        public float scoreQP;
        public float scoreLight;
        public float scoreMotion;

        @Override
        public String toString() {
            return "AliRtcVideoEncodedInfo{" +
                    "frameType=" + frameType +
                    "scoreTotal=" + scoreTotal +
                    ", scoreQP=" + scoreQP +
                    ", scoreLight=" + scoreLight +
                    ", scoreMotion=" + scoreMotion +
                    '}';
        }
    }

    public static class AliRtcAudioCapability {
        public boolean captureKeepAlive;
        public boolean playoutKeepAlive;
        public boolean captureKeepAliveInChannel;
    }

    /**
     * Plain result record. Every field is an int that starts at 0.
     */
    public static class AlirtcNetworkQualityProbeResult {
        public int rtt;
        public int uplinkPacketLossRate;
        public int upLinkJitter;
        public int upLinkAvailableBandwidth;
        public int downLinkPacketLossRate;
        public int downLinkJitter;
        public int downLinkAvailableBandwidth;
    }

    /**
     * Both probe directions start off, and both expected bitrates default to 1000 kbps.
     */
    public static class AlirtcNetworkQualityProbeConfig {
        public boolean probeUplink;
        public boolean probeDownlink;
        public int expectedUplinkBitrateKbps = 1000;
        public int expectedDownlinkBitrateKbps = 1000;
    }


    /**
     * type starts at None, networkTime at 0 and progress at 0; data stays null until set.
     */
    public static class AliRtcDataChannelMsg {
        public AliRtcDataMsgType type = AliRtcDataMsgType.AliEngineDataMsgNone;
        public byte[] data;
        public long networkTime = 0;
        public int progress;
    }

    public enum AliRtcDataMsgType {
        AliEngineDataMsgNone(0),
        AliEngineDataMsgMusicProgress(1),
        AliEngineDataMsgCustom(2);

        private final int controlType;

        private AliRtcDataMsgType(int type) {
            this.controlType = type;
        }

        /**
         * Indexes values() by position. Positions equal the stored values 0 to 2, so 2 gives
         * Custom. Any other index throws inside the try, the stack trace is printed, and the
         * result is None, never null.
         */
        public static AliRtcEngine.AliRtcDataMsgType fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcDataMsgType reason;
            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                reason = AliEngineDataMsgNone;
                e.printStackTrace();
            }
            return reason;
        }

        public int getValue() {
            return this.controlType;
        }


    }

    /**
     * Values 0 to 4 in declaration order; no reverse lookup is defined.
     */
    public enum AliEngineShowDebugViewType {
        AliEngineShowTypeNone(0),
        AliEngineShowTypeAudio(1),
        AliEngineShowTypeVideo(2),
        AliEngineShowTypeNetwork(3),
        AliEngineShowTypeAll(4);
        private final int showDebugType;

        private AliEngineShowDebugViewType(int type) {
            this.showDebugType = type;
        }

        public int getValue() {
            return this.showDebugType;
        }
    }

    public enum AliRtcVideoEncodedFrameType {
        AliRtcVideoEncodedFrameNULL(0),
        AliRtcVideoEncodedFrameIDR(1),
        AliRtcVideoEncodedFrameLTR(2),
        AliRtcVideoEncodedFrameB(3);

        private final int value;

        private AliRtcVideoEncodedFrameType(int i) {
            this.value = i;
        }

        /**
         * Positional lookup where position equals value, 0 to 3. Out-of-range input such as -1 or
         * 4 prints the exception and returns null, so callers must handle null.
         */
        public static AliRtcEngine.AliRtcVideoEncodedFrameType fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcVideoEncodedFrameType reason = null;
            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reason;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Plain holder for width, height, frame rate and bitrate, with a toString that prints all
     * four.
     */
    public static class AliRtcVideoExternalEncoderParameter {
        public int width;
        public int height;
        public int frame_rate;
        public int bitrate_bps;

        @Override
        public String toString() {
            return "AliRtcVideoExternalEncoderParameter{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frame_rate=" + frame_rate +
                    ", bitrate_bps=" + bitrate_bps +
                    '}';
        }
    }

    /**
     * Defaults: PCM, one channel, 48000, playout and publish volume 50, publishStream 0, and both
     * enable3A and enableDataDrive off.
     */
    public static class AliRtcExternalAudioStreamConfig {
        public AliRtcEngine.AliRtcExternalAudioFormat format = AliRtcEngine.AliRtcExternalAudioFormat.AliRtcExternalAudioFormatPCM;
        public int channels = 1;
        public int sampleRate = 48000;
        public int playoutVolume = 50;
        public int publishVolume = 50;
        public int publishStream = 0;
        public boolean enable3A = false;
        public boolean enableDataDrive = false;
    }

    public static enum AliRtcExternalAudioFormat {
        AliRtcExternalAudioFormatPCM(0),
        AliRtcExternalAudioFormatOpus(1),
        AliRtcExternalAudioFormatAAC(2);

        private final int value;

        private AliRtcExternalAudioFormat(int i) {
            this.value = i;
        }

        /**
         * Positional: 0 to 2 map to PCM, Opus and AAC. Any other index prints the exception and
         * returns null.
         */
        public static AliRtcEngine.AliRtcExternalAudioFormat fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcExternalAudioFormat reason = null;
            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reason;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * codecType starts at Default, which is -1, and both int switches start at -1, so a fresh
     * object differs from one whose fields are set to 0.
     */
    public static class AliRtcVideoDecoderConfiguration {
        public AliRtcVideoCodecType codecType;
        public int enableHardwareDecoderBframe;
        public int textureBindContext;

        public AliRtcVideoDecoderConfiguration() {
            this.codecType = AliRtcEngine.AliRtcVideoCodecType.AliRtcVideoCodecTypeDefault;
            this.enableHardwareDecoderBframe = -1;
            this.textureBindContext = -1;
        }
    }

    /**
     * Defaults: 0 by 0 dimensions, 5 fps, bitrate 512, key frame interval 0, no strict key frames
     * and no rotation. frameRate is a plain int, filled here from the FPS_5 entry's value.
     */
    public static class AliRtcScreenShareEncoderConfiguration {
        public AliRtcVideoDimensions dimensions;
        public int frameRate;
        public int bitrate;
        public int keyFrameInterval;
        public boolean forceStrictKeyFrameInterval;
        public AliRtcRotationMode rotationMode;

        public AliRtcScreenShareEncoderConfiguration() {
            this.dimensions = new AliRtcVideoDimensions(0, 0);
            this.frameRate = AliRtcVideoEncoderFrameRate.AliRtcVideoEncoderFrameRate_FPS_5.getValue();
            this.bitrate = 512;
            this.keyFrameInterval = 0;
            this.forceStrictKeyFrameInterval = false;
            this.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
        }
    }

    /**
     * dimensions is built at its declaration, before the constructor body runs, and starts at 640
     * by 480.
     */
    public static class AliRtcVideoEncoderConfiguration {
        public AliRtcVideoDimensions dimensions = new AliRtcVideoDimensions(640, 480);
        public int frameRate;
        public int bitrate;
        public int minBitrate;
        public int keyFrameInterval;
        public boolean forceStrictKeyFrameInterval;
        public AliRtcVideoEncoderMirrorMode mirrorMode;
        public AliRtcVideoEncoderOrientationMode orientationMode;
        public AliRtcRotationMode rotationMode;
        public AliRtcVideoEncodeCodecType encodeCodecType;
        public AliRtcVideoCodecType codecType;
        public int seiForceFrontIFrame;
        public int enableDynamicEncode;
        public int disableDipenseResolutionChange;
        public int enableDowngrade;
        public int enableH264BFrame;
        public int enableHevcBFrame;

        /**
         * Defaults: 15 fps, bitrate 512, minBitrate 0, key frame interval 0, mirroring disabled,
         * adaptive orientation, no rotation, default codec types, and every int switch at -1.
         */
        public AliRtcVideoEncoderConfiguration() {
            this.frameRate = AliRtcVideoEncoderFrameRate.AliRtcVideoEncoderFrameRate_FPS_15.getValue();
            this.bitrate = 512;
            this.minBitrate = 0;
            this.keyFrameInterval = 0;
            this.forceStrictKeyFrameInterval = false;
            this.mirrorMode = AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
            this.orientationMode = AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeAdaptive;
            this.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
            this.encodeCodecType = AliRtcVideoEncodeCodecType.AliRtcVideoEncodeCodecTypeDefault;
            this.codecType = AliRtcVideoCodecType.AliRtcVideoCodecTypeDefault;
            this.seiForceFrontIFrame = -1;
            this.enableDynamicEncode = -1;
            this.disableDipenseResolutionChange = -1;
            this.enableDowngrade = -1;
            this.enableH264BFrame = -1;
            this.enableHevcBFrame = -1;
        }
    }

    /**
     * The no-argument constructor gives 640 by 480. The two-argument one stores the numbers as
     * given, without checks, so 0 by 0 is accepted.
     */
    public static class AliRtcVideoDimensions {
        public int width;
        public int height;

        public AliRtcVideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AliRtcVideoDimensions() {
            this.width = 640;
            this.height = 480;
        }
    }

    /**
     * Orientation values 0 to 4, with Auto last.
     */
    public static enum AliRtcOrientationMode {
        AliRtcOrientationModePortrait(0),
        AliRtcOrientationModeLandscapeLeft(1),
        AliRtcOrientationModePortraitUpsideDown(2),
        AliRtcOrientationModeLandscapeRight(3),
        AliRtcOrientationModeAuto(4);

        private final int value;

        private AliRtcOrientationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcVideoEncoderOrientationMode {
        AliRtcVideoEncoderOrientationModeAdaptive(0),
        AliRtcVideoEncoderOrientationModeFixedLandscape(1),
        AliRtcVideoEncoderOrientationModeFixedPortrait(2);

        private final int value;

        private AliRtcVideoEncoderOrientationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Default is -1, one below Software (0), and both configuration classes start their codecType
     * here.
     */
    public static enum AliRtcVideoCodecType {
        AliRtcVideoCodecTypeDefault(-1),
        AliRtcVideoCodecTypeSoftware(0),
        AliRtcVideoCodecTypeHardware(1),
        AliRtcVideoCodecTypeHardwareTexture(2);

        private final int value;

        private AliRtcVideoCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcVideoEncodeCodecType {
        AliRtcVideoEncodeCodecTypeDefault(-1),
        AliRtcVideoEncodeCodecTypeH264(0),
        AliRtcVideoEncodeCodecTypeHevc(1);

        private final int value;

        private AliRtcVideoEncodeCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcVideoEncoderMirrorMode {
        AliRtcVideoEncoderMirrorModeDisabled(0),
        AliRtcVideoEncoderMirrorModeEnabled(1);

        private final int value;

        private AliRtcVideoEncoderMirrorMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcVideoEncoderBitrate {
        AliRtcVideoEncoderStandardBitrate(0);

        private final int value;

        private AliRtcVideoEncoderBitrate(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcVideoReason {
        AliRTCVideoChangedByClient(0),
        AliRTCVideoChangedByServer(1),
        AliRTCVideoCameraInterrupted(2);

        private final int videoReason;

        private AliRtcVideoReason(int videoReason) {
            this.videoReason = videoReason;
        }

        /**
         * Scans for a matching value. Unknown ints, such as 7, fall back to ChangedByClient rather
         * than null.
         */
        public static AliRtcEngine.AliRtcVideoReason getAliRtcVideoReason(int videoReason) {
            AliRtcEngine.AliRtcVideoReason[] reasons = values();
            int length = reasons.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcVideoReason reason = reasons[i];
                if (reason.getValue() == videoReason) {
                    return reason;
                }
            }

            return AliRTCVideoChangedByClient;
        }

        public int getValue() {
            return this.videoReason;
        }
    }

    public static enum AliRtcVideoState {
        AliRtcVideoVideoClose(0),
        AliRtcVideoVideoOpen(1),
        AliRtcVideoVideoInterrupt(2);

        private final int videoState;

        private AliRtcVideoState(int videoState) {
            this.videoState = videoState;
        }

        /**
         * Scans for a matching value. Unknown ints fall back to Close.
         */
        public static AliRtcEngine.AliRtcVideoState getAliRtcVideoState(int videoState) {
            AliRtcEngine.AliRtcVideoState[] states = values();
            int length = states.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcVideoState state = states[i];
                if (state.getValue() == videoState) {
                    return state;
                }
            }

            return AliRtcVideoVideoClose;
        }

        public int getValue() {
            return this.videoState;
        }
    }

    /**
     * Values are the frame rates themselves (5, 10, 15, 20, 30), not positions. The encoder
     * configurations copy them into plain int fields.
     */
    public static enum AliRtcVideoEncoderFrameRate {
        AliRtcVideoEncoderFrameRate_FPS_5(5),
        AliRtcVideoEncoderFrameRate_FPS_10(10),
        AliRtcVideoEncoderFrameRate_FPS_15(15),
        AliRtcVideoEncoderFrameRate_FPS_20(20),
        AliRtcVideoEncoderFrameRate_FPS_30(30);

        private final int value;

        private AliRtcVideoEncoderFrameRate(int frameRate) {
            this.value = frameRate;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcCameraCaptureProfile {
        ALIRTC_CAMERA_CAPTURER_PROFILE_DEFAULT(0),
        ALIRTC_CAMERA_CAPTURER_PROFILE_1080P(1);

        private final int value;

        private AliRtcCameraCaptureProfile(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcCaptureOutputPreference {
        ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO(0),
        ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE(1),
        ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PREVIEW(2);

        private final int value;

        private AliRtcCaptureOutputPreference(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * INVALID (-1) is declared first, so each entry's ordinal is one more than its value.
     */
    public static enum AliRtcCameraDirection {
        CAMERA_INVALID(-1),
        CAMERA_REAR(0),
        CAMERA_FRONT(1);

        private final int value;

        private AliRtcCameraDirection(int value) {
            this.value = value;
        }

        /**
         * Scans the private value field directly: 0 gives REAR, 1 gives FRONT, and anything else,
         * including -1, gives INVALID.
         */
        public static AliRtcEngine.AliRtcCameraDirection getByValue(int value) {
            AliRtcEngine.AliRtcCameraDirection[] directions = values();
            int length = directions.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcCameraDirection dir = directions[i];
                if (dir.value == value) {
                    return dir;
                }
            }

            return CAMERA_INVALID;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Defaults: AUTO preference, front camera and the DEFAULT profile, with fps and four int
     * switches at -1.
     */
    public static class AliEngineCameraCapturerConfiguration {
        public AliRtcEngine.AliRtcCaptureOutputPreference preference;
        public AliRtcEngine.AliRtcCameraCaptureProfile cameraCaptureProfile;
        public AliRtcEngine.AliRtcCameraDirection cameraDirection;
        public int fps;
        public int disableVideoCaptureReverse;
        public int captureObserverOriginal;
        public int textureEncode;
        public int cameraTextureCapture;

        public AliEngineCameraCapturerConfiguration() {
            this.preference = AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO;
            this.cameraDirection = AliRtcEngine.AliRtcCameraDirection.CAMERA_FRONT;
            this.fps = -1;
            this.cameraCaptureProfile = AliRtcEngine.AliRtcCameraCaptureProfile.ALIRTC_CAMERA_CAPTURER_PROFILE_DEFAULT;
            this.disableVideoCaptureReverse = -1;
            this.captureObserverOriginal = -1;
            this.textureEncode = -1;
            this.cameraTextureCapture = -1;
        }
    }

    /**
     * textureId starts at 0 and the mirror mode at OnlyFront.
     */
    public static class AliRtcTextureInfo {
        public int textureId;
        public AliRtcRenderMirrorMode mirrorMode;

        public AliRtcTextureInfo() {
            this.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
        }
    }

    /**
     * Defaults: visible in preview, alpha 1.0 and not normalized. Both position fields stay null
     * until set.
     */
    public static class AliRtcWatermarkConfig {
        public boolean visibleInPreview;
        public AliRtcEngine.AliRtcRectPosition positionInLandscapeMode;
        public AliRtcEngine.AliRtcRectPosition positionInPortraitMode;
        public float alpha;
        public boolean normalized;

        public AliRtcWatermarkConfig() {
            this.visibleInPreview = true;
            this.alpha = 1.0F;
            this.normalized = false;
        }
    }

    /**
     * Four floats, all 0 until set.
     */
    public static class AliRtcRectPosition {
        public float x;
        public float y;
        public float width;
        public float height;
    }

    /**
     * No explicit values. The reverse lookup uses ordinal, so positions 0 to 8 are the only
     * numbers it knows.
     */
    public static enum AliRtcMpuState {
        AliRtcMpuStateStart,
        AliRtcMpuStateUpdate,
        AliRtcMpuStateStop,
        AliRtcMpuStateEnd,
        AliRtcMpuStateConnect,
        AliRtcMpuStateRunning,
        AliRtcMpuStateRecovering,
        AliRtcMpuStateFailed,
        AliRtcMpuStateUnknow;

        /**
         * Scans for a matching ordinal: 2 gives Stop, and any int outside 0 to 8 gives null.
         */
        public static AliRtcEngine.AliRtcMpuState getByValue(int value) {
            AliRtcEngine.AliRtcMpuState[] states = values();
            int length = states.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcMpuState state = states[i];
                if (value == state.ordinal()) {
                    return state;
                }
            }

            return null;
        }

        private AliRtcMpuState() {
        }
    }

    /**
     * Defaults: Auto render mode, OnlyFront mirroring, no rotation, background 0, no texture or
     * shared context, and beauty off. flip has no access modifier, so only classes in
     * com.alivc.rtc can set it. toString prints flip but not renderToSurfaceTexture or
     * rotationMode.
     */
    public static class AliRtcVideoCanvas {
        public int textureId = 0;
        public int textureWidth = 0;
        public int textureHeight = 0;
        public long sharedContext = 0L;
        public boolean enableBeauty = false;
        public View view;
        public boolean renderToSurfaceTexture = false;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
        public AliRtcRotationMode rotationMode;
        public int backgroundColor;
        boolean flip;

        public AliRtcVideoCanvas() {
            this.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
            this.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
            this.rotationMode = AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_0;
            this.backgroundColor = 0;
            this.flip = false;
        }

        @Override
        public String toString() {
            return "AliVideoCanvas{textureId=" + this.textureId + ", textureWidth=" + this.textureWidth + ", textureHeight=" + this.textureHeight + ", sharedContext=" + this.sharedContext + ", enableBeauty=" + this.enableBeauty + ", view=" + this.view + ", renderMode=" + this.renderMode + ", mirrorMode=" + this.mirrorMode + ", background=" + this.backgroundColor + ", flip=" + this.flip + '}';
        }
    }

    /**
     * Pairs a canvas with a user id and carries the video track as a plain int rather than as
     * AliRtcVideoTrack.
     */
    public static class AliRtcRemoteTextureInfo {
        public AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas;
        public String userId;
        public int videoTrack;
    }

    /**
     * Route values 0 to 6; the engine methods that use this type are deprecated.
     */
    public static enum AliRtcAudioRouteType {
        AliRtcAudioRouteType_Default(0),
        AliRtcAudioRouteType_Headset(1),
        AliRtcAudioRouteType_Earpiece(2),
        AliRtcAudioRouteType_HeadsetNoMic(3),
        AliRtcAudioRouteType_Speakerphone(4),
        AliRtcAudioRouteType_LoudSpeaker(5),
        AliRtcAudioRouteType_BlueTooth(6);

        private final int val;

        private AliRtcAudioRouteType(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * The numbers are positions 0 to 9 in declaration order.
     */
    public static enum AliRtcAudioEffectEqualizationBandFrequency {
        AliRtcSdk_AudioEffect_EqualizationBand31(0),
        AliRtcSdk_AudioEffect_EqualizationBand62(1),
        AliRtcSdk_AudioEffect_EqualizationBand125(2),
        AliRtcSdk_AudioEffect_EqualizationBand250(3),
        AliRtcSdk_AudioEffect_EqualizationBand500(4),
        AliRtcSdk_AudioEffect_EqualizationBand1K(5),
        AliRtcSdk_AudioEffect_EqualizationBand2K(6),
        AliRtcSdk_AudioEffect_EqualizationBand4K(7),
        AliRtcSdk_AudioEffect_EqualizationBand8K(8),
        AliRtcSdk_AudioEffect_EqualizationBand16K(9);

        private final int val;

        private AliRtcAudioEffectEqualizationBandFrequency(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Mode_Max (3) is declared after the three real modes.
     */
    public static enum AliRtcAudioEffectBeautifyMode {
        AliRtcSdk_AudioEffect_Beautify_Off(0),
        AliRtcSdk_AudioEffect_Beautify_Magnetic(1),
        AliRtcSdk_AudioEffect_Beautify_Fresh(2),
        AliRtcSdk_AudioEffect_Beautify_Mode_Max(3);

        private final int val;

        private AliRtcAudioEffectBeautifyMode(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Values 0 to 7 in declaration order; setAudioEffectReverbParamType pairs one of them with a
     * float.
     */
    public static enum AliRtcAudioEffectReverbParamType {
        AliRtcSdk_AudioEffect_Reverb_Room_Size(0),
        AliRtcSdk_AudioEffect_Reverb_Pre_Delay(1),
        AliRtcSdk_AudioEffect_Reverb_Reverberance(2),
        AliRtcSdk_AudioEffect_Reverb_Hf_Damping(3),
        AliRtcSdk_AudioEffect_Reverb_Tone_Low(4),
        AliRtcSdk_AudioEffect_Reverb_Tone_High(5),
        AliRtcSdk_AudioEffect_Reverb_Dry_Gain(6),
        AliRtcSdk_AudioEffect_Reverb_Wet_Gain(7);

        private final int val;

        private AliRtcAudioEffectReverbParamType(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcAudioEffectReverbMode {
        AliRtcSdk_AudioEffect_Reverb_Off(0),
        AliRtcSdk_AudioEffect_Reverb_Vocal_I(1),
        AliRtcSdk_AudioEffect_Reverb_Vocal_II(2),
        AliRtcSdk_AudioEffect_Reverb_Bathroom(3),
        AliRtcSdk_AudioEffect_Reverb_Small_Room_Bright(4),
        AliRtcSdk_AudioEffect_Reverb_Small_Room_Dark(5),
        AliRtcSdk_AudioEffect_Reverb_Medium_Room(6),
        AliRtcSdk_AudioEffect_Reverb_Large_Room(7),
        AliRtcSdk_AudioEffect_Reverb_Church_Hall(8);

        private final int val;

        private AliRtcAudioEffectReverbMode(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Modes 0 to 11, followed by MAX at 12.
     */
    public static enum AliRtcAudioEffectVoiceChangerMode {
        AliRtcSdk_AudioEffect_Voice_Changer_OFF(0),
        AliRtcSdk_AudioEffect_Voice_Changer_Oldman(1),
        AliRtcSdk_AudioEffect_Voice_Changer_Babyboy(2),
        AliRtcSdk_AudioEffect_Voice_Changer_Babygirl(3),
        AliRtcSdk_AudioEffect_Voice_Changer_Robot(4),
        AliRtcSdk_AudioEffect_Voice_Changer_Daimo(5),
        AliRtcSdk_AudioEffect_Voice_Changer_Ktv(6),
        AliRtcSdk_AudioEffect_Voice_Changer_Echo(7),
        AliRtcSdk_AudioEffect_Voice_Changer_Dialect(8),
        AliRtcSdk_AudioEffect_Voice_Changer_Howl(9),
        AliRtcSdk_AudioEffect_Voice_Changer_Electronic(10),
        AliRtcSdk_AudioEffect_Voice_Changer_Phonograph(11),
        AliRtcSdk_AudioEffect_Voice_Changer_MAX(12);

        private final int val;

        private AliRtcAudioEffectVoiceChangerMode(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Numbering starts at 1, so no entry has the value 0; no reverse lookup is defined.
     */
    public static enum AliRtcOnByeType {
        AliRtcByeTypeKickOff(1),
        AliRtcByeTypeDelChannel(2),
        AliRtcByeTypeRestoreSession(3),
        AliRtcByeTypeExpire(4),
        AliRtcByeTypeReconnect(5),
        AliRtcByeTypeBan(6);

        private final int mOnByeType;

        private AliRtcOnByeType(int type) {
            this.mOnByeType = type;
        }

        public int getValue() {
            return this.mOnByeType;
        }
    }

    /**
     * Defaults: whitening 0.4 and smoothness 0.5; the constructor sets nothing else.
     */
    public static class AliRtcBeautyConfig {
        public float whiteningLevel = 0.4F;
        public float smoothnessLevel = 0.5F;

        public AliRtcBeautyConfig() {
        }
    }

    /**
     * Both fields start null because the constructor is empty.
     */
    public static class AliRtcRecordVideoConfig {
        public AliRtcEngine.AliRtcVideoQuality quality;
        public AliRtcEngine.AliRtcRecordVideoEncodeMode encodeMode;

        public AliRtcRecordVideoConfig() {
        }
    }

    public static enum AliRtcRecordVideoEncodeMode {
        AliRtcRecordRawEncodeMode(0),
        AliRtcRecordReusingEncoderMode(1);

        private final int mEncodeMode;

        private AliRtcRecordVideoEncodeMode(int mode) {
            this.mEncodeMode = mode;
        }

        public int getValue() {
            return this.mEncodeMode;
        }
    }

    /**
     * Defaults: the 48000 sample-rate entry, mono, read-only mode, and userDefinedInfo set to the
     * MixExRender bit (2). Because userDefinedInfo is an int, mask bits can be combined, for
     * example 1 | 2 gives 3.
     */
    public static class AliRtcAudioFrameObserverConfig {
        public int userDefinedInfo;
        public AliRtcAudioSampleRate sampleRate;
        public AliRtcAudioNumChannel channels;
        public AliRtcAudioFrameObserverOperationMode mode;

        public AliRtcAudioFrameObserverConfig() {
            this.sampleRate = AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000;
            this.channels = AliRtcEngine.AliRtcAudioNumChannel.AliRtcMonoAudio;
            this.mode = AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeReadOnly;
            this.userDefinedInfo = AliRtcEngine.AliRtcAudioFrameObserverUserDefinedInfoBitMask.AliRtcAudioFrameObserverUserDefinedInfoBitMaskMixExRender.getValue();
        }
    }

    /**
     * Bit values 1 and 2, which fit together in one int.
     */
    public static enum AliRtcAudioFrameObserverUserDefinedInfoBitMask {
        AliRtcAudioFrameObserverUserDefinedInfoBitMaskMixExCapture(1),
        AliRtcAudioFrameObserverUserDefinedInfoBitMaskMixExRender(2);

        private final int value;

        private AliRtcAudioFrameObserverUserDefinedInfoBitMask(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcAudioFrameObserverOperationMode {
        AliRtcAudioDataObserverOperationModeReadOnly(0),
        AliRtcAudioDataObserverOperationModeWriteOnly(1),
        AliRtcAudioDataObserverOperationModeReadWrite(2);

        private final int value;

        private AliRtcAudioFrameObserverOperationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * sampleRate and quality start null, and the two Boolean fields are boxed, so they also start
     * null rather than false.
     */
    public static class AliRtcRecordAudioConfig {
        public AliRtcEngine.AliRtcAudioSampleRate sampleRate;
        public AliRtcEngine.AliRtcAudioQuality quality;
        public Boolean externalPcmCaptureRecording;
        public Boolean externalPcmRenderRecording;

        public AliRtcRecordAudioConfig() {
        }
    }

    /**
     * None is 0, video only 1, audio only 2 and all 3, so All equals the OR of the two single
     * modes.
     */
    public static enum AliRtcScreenShareMode {
        AliRtcScreenShareNoneMode(0),
        AliRtcScreenShareOnlyVideoMode(1),
        AliRtcScreenShareOnlyAudioMode(2),
        AliRtcScreenShareAllMode(3);

        private int value;

        private AliRtcScreenShareMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcCapturePipelineScaleMode {
        AliRtcCapturePipelineScaleModePre(0),
        AliRtcCapturePipelineScaleModePost(1);

        private final int value;

        private AliRtcCapturePipelineScaleMode(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcMuteLocalAudioMode {
        AliRtcMuteAudioModeDefault(0),
        AliRtcMuteAllAudioMode(1),
        AliRtcMuteOnlyMicAudioMode(2),
        AliRtcMuteLocalAudioMax(3);

        private final int value;

        private AliRtcMuteLocalAudioMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values step by 256 (0, 256, 512, 768, 1024, 1280), so each one is its position shifted left
     * by eight bits. Read the number with getValue, not ordinal.
     */
    public static enum AliRtcAudioScenario {
        AliRtcSceneDefaultMode(0),
        AliRtcSceneEducationMode(256),
        AliRtcSceneMediaMode(512),
        AliRtcSceneMusicMode(768),
        AliRtcSceneChatroomMode(1024),
        AliRtcSceneKtvMode(1280);

        private final int value;

        private AliRtcAudioScenario(int scenarioNum) {
            this.value = scenarioNum;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values jump from 1 to 16. For example, StereoHighQuality has ordinal 3 but value 17.
     */
    public static enum AliRtcAudioProfile {
        AliRtcEngineLowQualityMode(0),
        AliRtcEngineBasicQualityMode(1),
        AliRtcEngineHighQualityMode(16),
        AliRtcEngineStereoHighQualityMode(17),
        AliRtcEngineSuperHighQualityMode(18),
        AliRtcEngineStereoSuperHighQualityMode(19);

        private final int value;

        private AliRtcAudioProfile(int profileNum) {
            this.value = profileNum;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcVideoQuality {
        AliRtcVideoQualityDefault(0);

        private final int value;

        private AliRtcVideoQuality(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcAudioQuality {
        AliRtcAudioQualityLow(0),
        AliRtcAudioQualityMidium(1),
        AliRtcAudioQualityHigh(2);

        private final int value;

        private AliRtcAudioQuality(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcRecordFormat {
        AliRtcRecordFormatAAC(0),
        AliRtcRecordFormatWAV(1),
        AliRtcRecordFormatMP4(2);

        private final int value;

        private AliRtcRecordFormat(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcRecordType {
        AliRtcRecordTypeAudio(0),
        AliRtcRecordTypeVideo(1);

        private final int value;

        private AliRtcRecordType(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Each entry carries an id, not a rate in hertz: _48000 carries 6, and _12000 carries 7 after
     * the 44100 entry. getId is package-private, so only classes in com.alivc.rtc can read it.
     */
    public static enum AliRtcAudioSampleRate {
        AliRtcAudioSampleRate_8000(0),
        AliRtcAudioSampleRate_11025(1),
        AliRtcAudioSampleRate_16000(2),
        AliRtcAudioSampleRate_22050(3),
        AliRtcAudioSampleRate_32000(4),
        AliRtcAudioSampleRate_44100(5),
        AliRtcAudioSampleRate_48000(6),
        AliRtcAudioSampleRate_12000(7),
        AliRtcAudioSampleRate_24000(8),
        AliRtcAudioSampleRate_Unknown(100),
        AliRtcAudioSampleRate_Max(96000);

        private final int id;

        private AliRtcAudioSampleRate(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }
    }

    /**
     * The value is the channel count itself, 1 or 2.
     */
    public static enum AliRtcAudioNumChannel {
        AliRtcMonoAudio(1),
        AliRtcStereoAudio(2);

        private final int value;

        private AliRtcAudioNumChannel(int n) {
            this.value = n;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Levels run from 3 to 7, with None the highest value; setLogLevel skips its own log lines
     * when given None.
     */
    public static enum AliRtcLogLevel {
        AliRtcLogLevelInfo(3),
        AliRtcLogLevelWarn(4),
        AliRtcLogLevelError(5),
        AliRtcLogLevelFatal(6),
        AliRtcLogLevelNone(7);

        private final int value;

        private AliRtcLogLevel(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values are the rotation in degrees, from 0 to 270.
     */
    public static enum AliRtcRotationMode {
        AliRtcRotationMode_0(0),
        AliRtcRotationMode_90(90),
        AliRtcRotationMode_180(180),
        AliRtcRotationMode_270(270);

        private final int value;

        private AliRtcRotationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeOnlyFront(0),
        AliRtcRenderMirrorModeAllEnabled(1),
        AliRtcRenderMirrorModeAllDisable(2);

        private final int value;

        private AliRtcRenderMirrorMode(int mirrorMode) {
            this.value = mirrorMode;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * NoChange uses 99, outside the 0 to 3 run of the other modes.
     */
    public static enum AliRtcRenderMode {
        AliRtcRenderModeAuto(0),
        AliRtcRenderModeStretch(1),
        AliRtcRenderModeFill(2),
        AliRtcRenderModeClip(3),
        AliRtcRenderModeNoChange(99);

        private int renderMode;

        private AliRtcRenderMode(int index) {
            this.renderMode = index;
        }

        public int getValue() {
            return this.renderMode;
        }
    }

    /**
     * Unknow is 0 here, followed by Excellent at 1 through Disconnected at 6.
     */
    public static enum AliRtcTransportAudioQuality {
        AliRtcSdkAudioQualityUnknow(0),
        AliRtcSdkAudioQualityExcellent(1),
        AliRtcSdkAudioQualityGood(2),
        AliRtcSdkAudioQualityPoor(3),
        AliRtcSdkAudioQualityBad(4),
        AliRtcSdkAudioQualityVeryBad(5),
        AliRtcSdkAudioQualityDisconnected(6);

        private int quality;

        private AliRtcTransportAudioQuality(int i) {
            this.quality = i;
        }

        public int getValue() {
            return this.quality;
        }
    }

    /**
     * Unlike AliRtcTransportAudioQuality, Excellent is 0 here and Unknow comes last at 6.
     */
    public static enum AliRtcNetworkQuality {
        AliRtcNetworkExcellent(0),
        AliRtcNetworkGood(1),
        AliRtcNetworkPoor(2),
        AliRtcNetworkBad(3),
        AliRtcNetworkVeryBad(4),
        AliRtcNetworkDisconnected(5),
        AliRtcNetworkUnknow(6);

        private int transport;

        private AliRtcNetworkQuality(int i) {
            this.transport = i;
        }

        public int getValue() {
            return this.transport;
        }
    }

    public static enum AliRtcAudioTrack {
        AliRtcAudioTrackNo(0),
        AliRtcAudioTrackMic(1),
        AliRtcAudioTrackDual(2),
        AliRtcAudioTrackBoth(3);

        private final int audioTrack;

        private AliRtcAudioTrack(int audioTrack) {
            this.audioTrack = audioTrack;
        }

        /**
         * Positional, and positions 0 to 3 equal the values. Any other index falls back to No
         * silently, with no stack trace.
         */
        public static AliRtcEngine.AliRtcAudioTrack fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcAudioTrack track;
            try {
                track = values()[nativeIndex];
            } catch (Exception e) {
                track = AliRtcAudioTrackNo;
            }

            return track;
        }

        public int getValue() {
            return this.audioTrack;
        }
    }

    public static enum AliRtcVideoStreamType {
        AliRtcVideoStreamTypeNone(0),
        AliRtcVideoStreamTypeHigh(1),
        AliRtcVideoStreamTypeLow(2);

        private int videoStreamType;

        private AliRtcVideoStreamType(int type) {
            this.videoStreamType = type;
        }

        /**
         * Scans for a matching value. 0 gives None, but unknown ints fall back to High rather than
         * None.
         */
        public static AliRtcEngine.AliRtcVideoStreamType getAliRtcVideoStreamType(int value) {
            AliRtcEngine.AliRtcVideoStreamType[] types = values();
            int length = types.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcVideoStreamType type = types[i];
                if (type.getValue() == value) {
                    return type;
                }
            }

            return AliRtcVideoStreamTypeHigh;
        }

        public int getValue() {
            return this.videoStreamType;
        }
    }

    public static enum AliRtcUserOfflineReason {
        AliRtcUserOfflineQuit(0),
        AliRtcUserOfflineDropped(1),
        AliRtcUserOfflineBecomeAudience(2);

        private int offlineReason;

        private AliRtcUserOfflineReason(int reason) {
            this.offlineReason = reason;
        }

        /**
         * 0 and every unlisted int share the default branch and give Quit; for example, 5 returns
         * Quit.
         */
        public static AliRtcEngine.AliRtcUserOfflineReason fromValue(int nativeIndex) {
            switch (nativeIndex) {
                case 0:
                default:
                    return AliRtcUserOfflineQuit;
                case 1:
                    return AliRtcUserOfflineDropped;
                case 2:
                    return AliRtcUserOfflineBecomeAudience;
            }
        }

        public int getValue() {
            return this.offlineReason;
        }
    }

    public static enum AliRtcSubscribeState {
        AliRtcStatsSubscribeIdle(0),
        AliRtcStatsNoSubscribe(1),
        AliRtcStatsSubscribing(2),
        AliRtcStatsSubscribed(3);

        private final int subscribeState;

        private AliRtcSubscribeState(int state) {
            this.subscribeState = state;
        }

        public int getValue() {
            return this.subscribeState;
        }
    }

    public static enum AliRtcPublishStateChangedReason {
        AliRtcPublishStateChangedByUser(0),
        AliRtcPublishStateChangedByBan(1);

        private final int reason;

        private AliRtcPublishStateChangedReason(int r) {
            this.reason = r;
        }

        public int getValue() {
            return this.reason;
        }
    }

    public static enum AliRtcPublishState {
        AliRtcStatsPublishIdle(0),
        AliRtcStatsNoPublish(1),
        AliRtcStatsPublishing(2),
        AliRtcStatsPublished(3);

        private final int publishState;

        private AliRtcPublishState(int state) {
            this.publishState = state;
        }

        public int getValue() {
            return this.publishState;
        }
    }

    public static enum AliRtcVideoTrack {
        AliRtcVideoTrackNo(0),
        AliRtcVideoTrackCamera(1),
        AliRtcVideoTrackScreen(2),
        AliRtcVideoTrackBoth(3);

        private int videoTrack;

        private AliRtcVideoTrack(int track) {
            this.videoTrack = track;
        }

        /**
         * Scans for a matching value. Unknown ints fall back to No.
         */
        public static AliRtcEngine.AliRtcVideoTrack getAliRtcVideoTrack(int track) {
            AliRtcEngine.AliRtcVideoTrack[] tracks = values();
            int length = tracks.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcVideoTrack videoTrack = tracks[i];
                if (videoTrack.getValue() == track) {
                    return videoTrack;
                }
            }

            return AliRtcVideoTrackNo;
        }

        public int getValue() {
            return this.videoTrack;
        }
    }

    public static enum AliRtcConnectionStatusChangeReason {
        AliRtcConnectionChangedDummyReason(0),
        AliRtcConnectionMediaPathChanged(1),
        AliRtcConnectionSignalingHeartbeatTimeout(2),
        AliRtcConnectionSignalingHeartbeatAlive(3),
        AliRtcConnectionSignalingHttpDnsResolved(4),
        AliRtcConnectionSignalingHttpDnsFailure(5),
        AliRtcConnectionSignalingGslbFailure(6),
        AliRtcConnectionSignalingGslbSucccess(7),
        AliRtcConnectionSignalingJoinRoomFailure(8),
        AliRtcConnectionSignalingJoinRoomSuccess(9),
        AliRtcConnectionSignalingLeaveRoom(10),
        AliRtcConnectionSignalingConnecting(11),
        AliRtcConnectionChangedNetworkInterrupted(12);

        private int reason;

        private AliRtcConnectionStatusChangeReason(int r) {
            this.reason = r;
        }

        /**
         * Scans for a matching value. Unknown ints fall back to the dummy reason, 0.
         */
        public static AliRtcEngine.AliRtcConnectionStatusChangeReason getConnectionStatusChangeReason(int reason) {
            AliRtcEngine.AliRtcConnectionStatusChangeReason[] reasons = values();
            int length = reasons.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcConnectionStatusChangeReason r = reasons[i];
                if (r.getValue() == reason) {
                    return r;
                }
            }

            return AliRtcConnectionChangedDummyReason;
        }

        public int getValue() {
            return this.reason;
        }
    }

    public static enum AliRtcConnectionStatus {
        AliRtcConnectionStatusInit(0),
        AliRtcConnectionStatusDisconnected(1),
        AliRtcConnectionStatusConnecting(2),
        AliRtcConnectionStatusConnected(3),
        AliRtcConnectionStatusReconnecting(4),
        AliRtcConnectionStatusFailed(5);

        private final int connectionStatus;

        private AliRtcConnectionStatus(int status) {
            this.connectionStatus = status;
        }

        /**
         * Scans for a matching value. Unknown ints fall back to Init.
         */
        public static AliRtcEngine.AliRtcConnectionStatus getAliRtcConnectionStatus(int value) {
            AliRtcEngine.AliRtcConnectionStatus[] statuses = values();
            int length = statuses.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcConnectionStatus status = statuses[i];
                if (status.getValue() == value) {
                    return status;
                }
            }

            return AliRtcConnectionStatusInit;
        }

        public int getValue() {
            return this.connectionStatus;
        }
    }

    /**
     * onTextureCreate receives a context as a long. onTextureUpdate receives a texture id, the
     * size and the matching sample, and returns an int. onTextureDestroy takes nothing.
     */
    public interface AliRtcTextureObserver {
        void onTextureCreate(long context);

        int onTextureUpdate(int textureId, int width, int height, AliRtcEngine.AliRtcVideoSample videoSample);

        void onTextureDestroy();
    }

    /**
     * Every callback has a default body, so the class is abstract only by declaration. The sample
     * callbacks return false by default, and the onGet methods answer configuration questions with
     * the defaults below.
     */
    public abstract static class AliRtcVideoObserver {
        public AliRtcVideoObserver() {
        }

        public boolean onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return false;
        }

        public boolean onRemoteVideoSample(String endpointType, AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return false;
        }

        public boolean onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return false;
        }

        public boolean onPostEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoEncodedData sample) {
            return false;
        }

        public boolean onPreDecodeRemoteVideoSample(String endpointType, AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoEncodedData sample) {
            return false;
        }

        public boolean onGetIfUserFetchObserverData() {
            return false;
        }

        /**
         * Default format preference is I420.
         */
        public AliRtcEngine.AliRtcVideoFormat onGetVideoFormatPreference() {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
        }

        /**
         * Default alignment is AliRtcAlignmentDefault, whose value is 0.
         */
        public int onGetVideoAlignment() {
            return AliRtcEngine.AliRtcVideoObserAlignment.AliRtcAlignmentDefault.getValue();
        }

        /**
         * Returns a bit set built from AliRtcVideoObserPosition: PostCapture (1) OR PreRender (2)
         * gives 3. The encoder and decoder positions (4, 8 and 16) are therefore not part of the
         * default.
         */
        public int onGetObservedFramePosition() {
            return AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue() | AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue();
        }

        public boolean onGetObserverDataMirrorApplied() {
            return false;
        }

        public boolean onGetSmoothRenderingEnabled() {
            return false;
        }
    }

    public static enum AliRtcTrascodingPublishTaskStatus {
        AliRtcTrascodingPublishTaskStatusStart(0),
        AliRtcTrascodingPublishTaskStatusUpdate(1),
        AliRtcTrascodingPublishTaskStatusStop(2);

        private final int val;

        private AliRtcTrascodingPublishTaskStatus(int value) {
            this.val = value;
        }

        /**
         * Positional 0 to 2; anything else prints the exception and returns null.
         */
        public static AliRtcEngine.AliRtcTrascodingPublishTaskStatus fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcTrascodingPublishTaskStatus reason = null;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliEngineLiveTranscodingErrorCode {
        AliEngineLiveTranscodingErrorPublishOk(0),
        AliEngineLiveTranscodingErrorStreamNotFound(17825793),
        AliEngineLiveTranscodingErrorStreamAlreadyExist(17825794),
        AliEngineLiveTranscodingErrorInvalidParam(17825795),
        AliEngineLiveTranscodingErrorInternalError(17825796),
        AliEngineLiveTranscodingErrorRtmpServerError(17825797),
        AliEngineLiveTranscodingErrorRtmpStreamUrlError(17825798),
        AliEngineLiveTranscodingErrorPublishTimeout(17825799),
        AliEngineLiveTranscodingErrorNotAuthorized(17825800);

        private final int val;

        private AliEngineLiveTranscodingErrorCode(int value) {
            this.val = value;
        }

        /**
         * Compares the input against each entry's value in turn, because the values are not
         * positions and values() cannot be indexed by them. Any unmatched int returns InvalidParam
         * rather than null.
         */
        public static AliRtcEngine.AliEngineLiveTranscodingErrorCode fromNativeIndex(int nativeIndex) {
            if (nativeIndex == AliEngineLiveTranscodingErrorPublishOk.getValue()) {
                return AliEngineLiveTranscodingErrorPublishOk;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorStreamNotFound.getValue()) {
                return AliEngineLiveTranscodingErrorStreamNotFound;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorStreamAlreadyExist.getValue()) {
                return AliEngineLiveTranscodingErrorStreamAlreadyExist;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorInvalidParam.getValue()) {
                return AliEngineLiveTranscodingErrorInvalidParam;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorInternalError.getValue()) {
                return AliEngineLiveTranscodingErrorInternalError;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorRtmpServerError.getValue()) {
                return AliEngineLiveTranscodingErrorRtmpServerError;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorRtmpStreamUrlError.getValue()) {
                return AliEngineLiveTranscodingErrorRtmpStreamUrlError;
            } else if (nativeIndex == AliEngineLiveTranscodingErrorPublishTimeout.getValue()) {
                return AliEngineLiveTranscodingErrorPublishTimeout;
            } else {
                return nativeIndex == AliEngineLiveTranscodingErrorNotAuthorized.getValue() ? AliEngineLiveTranscodingErrorNotAuthorized : AliEngineLiveTranscodingErrorInvalidParam;
            }
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingState {
        AliRtcLiveTranscodingState_IDLE(0),
        AliRtcLiveTranscodingState_CONNNECT(1),
        AliRtcLiveTranscodingState_RUNNING(2),
        AliRtcLiveTranscodingState_RECOVERING(3),
        AliRtcLiveTranscodingState_FAILURE(4),
        AliRtcLiveTranscodingState_END(5);

        private final int val;

        private AliRtcLiveTranscodingState(int value) {
            this.val = value;
        }

        /**
         * Positional, and positions 0 to 5 equal the values; anything else prints the exception
         * and returns null.
         */
        public static AliRtcEngine.AliRtcLiveTranscodingState fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcLiveTranscodingState reason = null;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingMediaProcessMode {
        AliRtcLiveTranscodingNormal(0),
        AliRtcLiveTranscodingVirtualBackground(1);

        private final int val;

        private AliRtcLiveTranscodingMediaProcessMode(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingCropMode {
        AliRtcLiveTranscodingCrop(1),
        AliRtcLiveTranscodingFill(2);

        private final int val;

        private AliRtcLiveTranscodingCropMode(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Values 0 to 5 in declaration order; no reverse lookup is defined.
     */
    public static enum AliRtcLiveTranscodingFontType {
        NOTO_SERIF_CJKSC_REGULAR(0),
        ALIBABA_PUHUITI_REGULAR(1),
        ALIBABA_PUHUITI_BOLD(2),
        ALIBABA_PUHUITI_Heavy(3),
        ALIBABA_PUHUITI_LIGHT(4),
        ALIBABA_PUHUITI_MEDIUM(5);

        private final int val;

        private AliRtcLiveTranscodingFontType(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingSegmentType {
        AliRtcLiveTranscodingNoBody(0),
        AliRtcLiveTranscodingBody(1);

        private final int val;

        private AliRtcLiveTranscodingSegmentType(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Unlike AliRtcAudioSampleRate, each value here is the rate in hertz itself, from 48000 down
     * to 8000.
     */
    public static enum AliRtcLiveTranscodingAudioSampleRate {
        AliRtcLiveTranscoding_HZ_48000(48000),
        AliRtcLiveTranscoding_HZ_44100(44100),
        AliRtcLiveTranscoding_HZ_32000(32000),
        AliRtcLiveTranscoding_HZ_16000(16000),
        AliRtcLiveTranscoding_HZ_8000(8000);

        private final int val;

        private AliRtcLiveTranscodingAudioSampleRate(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingVideoCodec {
        AliRtcLiveTranscodingVideoCodec_H264(1),
        AliRtcLiveTranscodingVideoCodec_H265(2);

        private final int val;

        private AliRtcLiveTranscodingVideoCodec(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Values 0 to 17 follow declaration order, then Mixed jumps to 9999, so position 18 does not
     * equal its value.
     */
    public static enum AliRtcLiveTranscodingTaskProfile {
        AliRtcLiveTranscoding_Profile_1IN_1080P(0),
        AliRtcLiveTranscoding_Profile_1IN_720P(1),
        AliRtcLiveTranscoding_Profile_1IN_360P(2),
        AliRtcLiveTranscoding_Profile_2IN_1080P(3),
        AliRtcLiveTranscoding_Profile_2IN_720P(4),
        AliRtcLiveTranscoding_Profile_2IN_360P(5),
        AliRtcLiveTranscoding_Profile_4IN_1080P(6),
        AliRtcLiveTranscoding_Profile_4IN_720P(7),
        AliRtcLiveTranscoding_Profile_4IN_360P(8),
        AliRtcLiveTranscoding_Profile_9IN_1080P(9),
        AliRtcLiveTranscoding_Profile_9IN_720P(10),
        AliRtcLiveTranscoding_Profile_9IN_360P(11),
        AliRtcLiveTranscoding_Profile_12IN_1080P(12),
        AliRtcLiveTranscoding_Profile_12IN_720P(13),
        AliRtcLiveTranscoding_Profile_12IN_360P(14),
        AliRtcLiveTranscoding_Profile_16IN_1080P(15),
        AliRtcLiveTranscoding_Profile_16IN_720P(16),
        AliRtcLiveTranscoding_Profile_16IN_360P(17),
        AliRtcLiveTranscoding_Profile_Mixed(9999);

        private final int val;

        private AliRtcLiveTranscodingTaskProfile(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingSourceType {
        AliRtcLiveTranscodingCamera(0),
        AliRtcLiveTranscodingShareScreen(1);

        private final int val;

        private AliRtcLiveTranscodingSourceType(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingStreamType {
        AliRtcLiveTranscodingOrigin(0),
        AliRtcLiveTranscodingAudio(1),
        AliRtcLiveTranscodingVideo(2);

        private final int val;

        private AliRtcLiveTranscodingStreamType(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcLiveTranscodingMixMode {
        AliRtcLiveTranscodingSINGLE(0),
        AliRtcLiveTranscodingMIX(1);

        private final int val;

        private AliRtcLiveTranscodingMixMode(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Values come in groups with gaps (0 to 4, 16 to 19, 32, 48, 65535), so position and value
     * agree only for the first five entries.
     */
    public static enum AliRtcVideoCodecManufacturer {
        AliRtcVideoCodecManufactureropenH264(0),
        AliRtcVideoCodecManufacturerX264(1),
        AliRtcVideoCodecManufacturerX265(2),
        AliRtcVideoCodecManufacturerS265(3),
        AliRtcVideoCodecManufacturerFFMPEG(4),
        AliRtcVideoCodecManufacturerQsvIntel(16),
        AliRtcVideoCodecManufacturerNvidia(17),
        AliRtcVideoCodecManufacturerAMD(18),
        AliRtcVideoCodecManufacturerMicrosoft(19),
        AliRtcVideoCodecManufacturerVideoToolbox(32),
        AliRtcVideoCodecManufacturerMediaCodec(48),
        AliRtcVideoCodecManufacturerUnknown(65535);

        private final int val;

        private AliRtcVideoCodecManufacturer(int value) {
            this.val = value;
        }

        /**
         * Indexes by position, not by value. 5 gives QsvIntel, whose value is 16. 48 is out of
         * range for twelve entries, so it prints the exception and returns null.
         */
        public static AliRtcEngine.AliRtcVideoCodecManufacturer fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcVideoCodecManufacturer reason = null;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        /**
         * Scans for a matching value: 48 gives MediaCodec and 65535 gives Unknown. An unmatched
         * value throws IllegalArgumentException instead of returning a fallback.
         */
        public static AliRtcEngine.AliRtcVideoCodecManufacturer fromNativeValue(int nativeValue) {
            AliRtcEngine.AliRtcVideoCodecManufacturer[] manufacturers = values();
            int length = manufacturers.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcVideoCodecManufacturer manufacturer = manufacturers[i];
                if (manufacturer.getValue() == nativeValue) {
                    return manufacturer;
                }
            }

            throw new IllegalArgumentException("Invalid value: " + nativeValue);
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * UNKNOW (-1) is declared first, so each entry's position is its value plus one.
     */
    public static enum AliRtcVideoFormat {
        AliRtcVideoFormatUNKNOW(-1),
        AliRtcVideoFormatBGRA(0),
        AliRtcVideoFormatI420(1),
        AliRtcVideoFormatNV21(2),
        AliRtcVideoFormatNV12(3),
        AliRtcVideoFormatRGBA(4),
        AliRtcVideoFormatI422(5),
        AliRtcVideoFormatARGB(6),
        AliRtcVideoFormatABGR(7),
        AliRtcVideoFormatRGB24(8),
        AliRtcVideoFormatBGR24(9),
        AliRtcVideoFormatRGB565(10),
        AliRtcVideoFormatTextureOES(11),
        AliRtcVideoFormatTexture2D(12),
        AliRtcVideoFormatH264(13),
        AliRtcVideoFormatH265(14),
        AliRtcVideoFormatFile(15),
        AliRtcVideoFormatCVPixelBuffer(16);

        private final int val;

        private AliRtcVideoFormat(int value) {
            this.val = value;
        }

        /**
         * Adding one undoes that offset, so the native number equals the returned entry's value: 1
         * reads values()[2], which is I420, and -1 reads values()[0], which is UNKNOW. Anything
         * below -1 or above 16 prints the exception and returns null.
         */
        public static AliRtcEngine.AliRtcVideoFormat fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcVideoFormat format = null;

            try {
                format = values()[nativeIndex + 1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return format;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRtcVideoCodecKindType {
        AliRtcVideoCodecKind_UNKNOW(-1),
        AliRtcVideoCodecKind_Encoder(0),
        AliRtcVideoCodecKind_Decoder(1);

        private final int val;

        private AliRtcVideoCodecKindType(int value) {
            this.val = value;
        }

        /**
         * Same offset as AliRtcVideoFormat: 0 reads values()[1], which is Encoder. Inputs outside
         * -1 to 1 return null.
         */
        public static AliRtcEngine.AliRtcVideoCodecKindType fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcVideoCodecKindType type = null;

            try {
                type = values()[nativeIndex + 1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return type;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Alignment choices 0 to 4; onGetVideoAlignment returns Default's 0 unless it is overridden.
     */
    public static enum AliRtcVideoObserAlignment {
        AliRtcAlignmentDefault(0),
        AliRtcAlignmentEven(1),
        AliRtcAlignment4(2),
        AliRtcAlignment8(3),
        AliRtcAlignment16(4);

        private final int val;

        private AliRtcVideoObserAlignment(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Powers of two, so positions can be ORed into one int, as onGetObservedFramePosition does.
     */
    public static enum AliRtcVideoObserPosition {
        AliRtcPositionPostCapture(1),
        AliRtcPositionPreRender(2),
        AliRtcPositionPreEncoder(4),
        AliRtcPositionPostEncoder(8),
        AliRtcPositionPreDecoder(16);

        private final int val;

        private AliRtcVideoObserPosition(int value) {
            this.val = value;
        }

        public int getValue() {
            return this.val;
        }
    }

    public interface AliRtcDestroyCompletionObserver {
        void OnDestroyCompletion();
    }

    /**
     * Each callback receives an AliRtcAudioFrame and returns a boolean; only
     * onRemoteUserAudioFrame also receives a user id.
     */
    public interface AliRtcAudioFrameObserver {
        boolean onCapturedAudioFrame(AliRtcEngine.AliRtcAudioFrame frame);

        boolean onProcessCapturedAudioFrame(AliRtcEngine.AliRtcAudioFrame frame);

        boolean onPublishAudioFrame(AliRtcEngine.AliRtcAudioFrame frame);

        boolean onPlaybackAudioFrame(AliRtcEngine.AliRtcAudioFrame frame);

        boolean onMixedAllAudioFrame(AliRtcEngine.AliRtcAudioFrame frame);

        boolean onRemoteUserAudioFrame(String uid, AliRtcEngine.AliRtcAudioFrame frame);
    }

    public static class AliRtcChannelRelayConfiguration {
        /**
         * HashMap keyed by channel name, created with the object, so it is never null.
         */
        private Map<String, AliRtcAuthInfo> mDestChannelInfos = new HashMap<>();

        public AliRtcChannelRelayConfiguration() {
        }

        public void addDestChannelInfo(String channelName, AliRtcAuthInfo channelInfo) {
            // A repeated channel name replaces the earlier AliRtcAuthInfo instead of adding a
            // second entry, and HashMap also accepts a null name.
            this.mDestChannelInfos.put(channelName, channelInfo);
        }

        public void removeDestChannelInfo(String channelName) {
            // Removing a name that is not present does nothing.
            this.mDestChannelInfos.remove(channelName);
        }

        public void removeAllDestChannelInfo() {
            this.mDestChannelInfos.clear();
        }

        public Map<String, AliRtcAuthInfo> getDestChannelInfos() {
            // Returns the live map, not a copy, so changes made through it change this
            // configuration. Iteration order follows HashMap and is not insertion order.
            return this.mDestChannelInfos;
        }
    }

    public static enum AliRtcLogEnv {
        ENV_GLOBAL_DEFAULT(0),
        ENV_GLOBAL_OVERSEA(1);

        private final int value;

        private AliRtcLogEnv(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcEngineLocalDeviceExceptionType {
        AliEngineLocalDeviceExceptionTypeUnknown(0),
        AliEngineLocalDeviceExceptionTypeMicOpenFail(1),
        AliEngineLocalDeviceExceptionTypeMicInterrupt(2),
        AliEngineLocalDeviceExceptionTypeMicAuthFail(3),
        AliEngineLocalDeviceExceptionTypeMicNotAvailable(4),
        AliEngineLocalDeviceExceptionTypeSpeakerOpenFail(5),
        AliEngineLocalDeviceExceptionTypeSpeakerInterrupt(6),
        AliEngineLocalDeviceExceptionTypeSpeakerNotAvailable(7),
        AliEngineLocalDeviceExceptionTypeAudioDeviceException(8),
        AliEngineLocalDeviceExceptionTypeCameraOpenFail(9),
        AliEngineLocalDeviceExceptionTypeCameraInterrupt(10),
        AliEngineLocalDeviceExceptionTypeCameraAuthFail(11),
        AliEngineLocalDeviceExceptionTypeDisplayExecption(12),
        AliEngineLocalDeviceExceptionTypeVideoDeviceException(13);

        private final int value;

        private AliRtcEngineLocalDeviceExceptionType(int i) {
            this.value = i;
        }

        /**
         * Scans for a matching value. Unknown ints map to Unknown, 0.
         */
        public static AliRtcEngine.AliRtcEngineLocalDeviceExceptionType getAliRtcEngineLocalDeviceExceptionType(int value) {
            AliRtcEngine.AliRtcEngineLocalDeviceExceptionType[] types = values();
            int length = types.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcEngineLocalDeviceExceptionType type = types[i];
                if (type.getValue() == value) {
                    return type;
                }
            }

            return AliEngineLocalDeviceExceptionTypeUnknown;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum AliRtcEngineLocalDeviceType {
        AliEngineLocalDeviceTypeUnknown(0),
        AliEngineLocalDeviceTypeMic(1),
        AliEngineLocalDeviceTypeSpeaker(2),
        AliEngineLocalDeviceTypeAudioDevice(3),
        AliEngineLocalDeviceTypeCamera(4),
        AliEngineLocalDeviceTypeDisplay(5),
        AliEngineLocalDeviceTypeVideoDevice(6);

        private final int value;

        private AliRtcEngineLocalDeviceType(int i) {
            this.value = i;
        }

        /**
         * Scans for a matching value. Unknown ints map to Unknown, 0.
         */
        public static AliRtcEngine.AliRtcEngineLocalDeviceType getAliRtcEngineLocalDeviceType(int value) {
            AliRtcEngine.AliRtcEngineLocalDeviceType[] types = values();
            int length = types.length;

            for (int i = 0; i < length; ++i) {
                AliRtcEngine.AliRtcEngineLocalDeviceType type = types[i];
                if (type.getValue() == value) {
                    return type;
                }
            }

            return AliEngineLocalDeviceTypeUnknown;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Numbering starts at 3, so the values are not positions.
     */
    public static enum AliRtcChannelRelayState {
        AliRtcChannelRelayStateInit(3),
        AliRtcChannelRelayStateConnecting(4),
        AliRtcChannelRelayStateRunning(5),
        AliRtcChannelRelayStateFailure(6);

        private final int value;

        private AliRtcChannelRelayState(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * No explicit values; start, update and stop differ only by ordinal.
     */
    public static enum AliRtcChannelRelayEvent {
        AliRtcChannelRelayStart,
        AliRtcChannelRelayUpdate,
        AliRtcChannelRelayStop;

        private AliRtcChannelRelayEvent() {
        }
    }

    /**
     * Values are three-digit codes plus Unkonw at -1, while declaration positions run from 0 to
     * 10.
     */
    public static enum AliRtcFeedbackType {
        AliRtcFeedbackVideoDeviceFail(101),
        AliRtcFeedbackVideoNotRender(102),
        AliRtcFeedbackAudioDeviceFail(201),
        AliRtcFeedbackAudioNotRender(202),
        AliRtcFeedbackAudioEchoError(203),
        AliRtcFeedbackChannelTypeError(301),
        AliRtcFeedbackSdkTypeError(302),
        AliRtcFeedbackNetworkUnfluent(401),
        AliRtcFeedbackVideoBlurring(402),
        AliEngineFeedbackParcelableError(501),
        AliRtcFeedbackUnkonw(-1);

        private final int val;

        private AliRtcFeedbackType(int value) {
            this.val = value;
        }

        /**
         * Starts from Unkonw and indexes values() by position. 0 gives VideoDeviceFail, whose
         * value is 101. Passing 101 itself is out of range, prints the exception, and leaves
         * Unkonw.
         */
        public static AliRtcEngine.AliRtcFeedbackType fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcFeedbackType reason = AliRtcFeedbackUnkonw;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Fields start null until set.
     */
    public static class AliRtcAudioStutterStats {
        public String userId;
        public String desc;
        public AliRtcEngine.AliRtcAudioTrack audioTrack;
        public AliRtcEngine.AliRtcAudioModule reasonModule;
    }

    public static enum AliRtcAudioModule {
        AliRtcAudioModuleNone(0),
        AliRtcAudioModuleInput(1),
        AliRtcAudioModuleCallback(2),
        AliRtcAudioModuleNetwork(3),
        AliRtcAudioModuleSdk(4);

        private final int module;

        private AliRtcAudioModule(int i) {
            this.module = i;
        }

        /**
         * Positional 0 to 4. Out-of-range input falls back to None, and the exception is swallowed
         * without printing anything.
         */
        public static AliRtcEngine.AliRtcAudioModule fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRtcAudioModule module = AliRtcAudioModuleNone;

            try {
                module = values()[nativeIndex];
            } catch (Exception e) {
            }

            return module;
        }

        public int getValue() {
            return this.module;
        }
    }

    /**
     * Plain stats record. The empty constructor leaves every field at its Java default: 0, 0.0 or
     * null.
     */
    public static class AliRtcRemoteAudioStats {
        public AliRtcAudioTrack audioTrack;
        public int sampleRate;
        public int channels;
        public int quality;
        public int audioLossRate;
        public int rcvdBitrate;
        public int totalFrozenTimes;
        public int audioTotalFrozenTime;
        public int audioTotalFrozenRate;
        public int network_transport_delay;
        public int jitter_buffer_delay;
        public String userId;
        public int e2eDelay;
        public int rtt;
        public float packetLossRate;
        public long recvBytes;

        public AliRtcRemoteAudioStats() {
        }

        @Override
        public String toString() {
            return "RtcRemoteAudioStats{" +
                    "audioTrack=" + audioTrack +
                    ", sampleRate=" + sampleRate +
                    ", channels=" + channels +
                    ", quality=" + quality +
                    ", audioLossRate=" + audioLossRate +
                    ", rcvdBitrate=" + rcvdBitrate +
                    ", audioTotalFrozenTime=" + audioTotalFrozenTime +
                    ", audioTotalFrozenRate=" + audioTotalFrozenRate +
                    ", network_transport_delay=" + network_transport_delay +
                    ", e2eDelay=" + e2eDelay +
                    ", rtt=" + rtt +
                    ", packetLossRate=" + packetLossRate +
                    ", recvBytes=" + recvBytes +
                    ", jitter_buffer_delay=" + jitter_buffer_delay +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }

    /**
     * Counters start at 0; track starts null and the two encode bitrates start at 0.
     */
    public static class AliRtcLocalAudioStats {
        public AliRtcAudioTrack track;
        public int sentSamplerate = 0;
        public int numChannel = 0;
        public int sentBitrate = 0;
        public int sentLoss = 0;
        public int sentCount = 0;
        public int targetEncodeBitrate;
        public int actualEncodeBitrate;
        public int rtt = 0;
        public long sendBytes = 0L;

        public AliRtcLocalAudioStats() {
        }

        @Override
        public String toString() {
            return "RtcLocalAudioStats{" +
                    "track=" + track +
                    ", sentSamplerate=" + sentSamplerate +
                    ", numChannel=" + numChannel +
                    ", sentBitrate=" + sentBitrate +
                    ", sentLoss=" + sentLoss +
                    ", sentCount=" + sentCount +
                    ", targetEncodeBitrate=" + targetEncodeBitrate +
                    ", actualEncodeBitrate=" + actualEncodeBitrate +
                    ", rtt=" + rtt +
                    ", sendBytes=" + sendBytes +
                    '}';
        }

        /**
         * Sets track through AliRtcAudioTrack.fromNativeIndex, so an out-of-range int becomes
         * AliRtcAudioTrackNo instead of failing.
         */
        public void convertIntToEnum(int nativeIndex) {
            this.track = AliRtcAudioTrack.fromNativeIndex(nativeIndex);
        }
    }

    /**
     * Plain stats record. The empty constructor leaves every field at 0, 0.0 or null.
     */
    public static class AliRtcRemoteVideoStats {
        public AliRtcVideoTrack track;
        public int width;
        public int height;
        public int decodeFps;
        public int renderFps;
        public int frozenTimes;
        public int videoTotalFrozenTime;
        public int videoTotalFrozenRate;
        public String userId;
        public int e2eDelay;
        public float packetLossRate;
        public int recvBitrate;
        public long recvBytes;
        public int rtt;
        public float frameLossRate;
        public float rtpLoss;
        public float rtpCount;

        public AliRtcRemoteVideoStats() {
        }

        @Override
        public String toString() {
            return "RtcRemoteVideoStats{" +
                    "track=" + track +
                    ", width=" + width +
                    ", height=" + height +
                    ", decodeFps=" + decodeFps +
                    ", renderFps=" + renderFps +
                    ", frozenTimes=" + frozenTimes +
                    ", e2eDelay=" + e2eDelay +
                    ", packetLossRate=" + packetLossRate +
                    ", frozenTimes=" + frozenTimes +
                    ", recvBitrate=" + recvBitrate +
                    ", recvBytes=" + recvBytes +
                    ", rtt=" + rtt +
                    ", e2eDelay=" + e2eDelay +
                    ", frameLossRate=" + frameLossRate +
                    ", rtpLoss=" + rtpLoss +
                    ", rtpCount=" + rtpCount +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }

    /**
     * userId starts as an empty string rather than null, so toString prints userId=''.
     */
    public static class AliRtcLocalVideoStats {
        public String userId = "";
        public AliRtcVideoTrack track;
        public int captureWidth;
        public int captureHeight;
        public int encodeWidth;
        public int encodeHeight;
        public int targetEncodeBitrate;
        public int actualEncodeBitrate;
        public int sentBitrate;
        public int captureFps;
        public int sentFps;
        public int encodeFps;
        public int avgQp;
        public int renderFps;
        public long videoSendBytes;
        public int rtt;
        public int codeType;

        public AliRtcLocalVideoStats() {
        }

        @Override
        public String toString() {
            return "RtcLocalVideoStats{" +
                    "userId='" + userId + '\'' +
                    ", track=" + track +
                    ", captureWidth=" + captureWidth +
                    ", captureHeight=" + captureHeight +
                    ", encodeWidth=" + encodeWidth +
                    ", encodeHeight=" + encodeHeight +
                    ", targetEncodeBitrate=" + targetEncodeBitrate +
                    ", actualEncodeBitrate=" + actualEncodeBitrate +
                    ", sentBitrate=" + sentBitrate +
                    ", captureFps=" + captureFps +
                    ", sentFps=" + sentFps +
                    ", encodeFps=" + encodeFps +
                    ", renderFps=" + renderFps +
                    ", videoSendBytes=" + videoSendBytes +
                    ", rtt=" + rtt +
                    ", codeType=" + codeType +
                    '}';
        }
    }

    /**
     * Session-wide counters that start at 0; toString prints every one of them.
     */
    public static class AliRtcStats {
        public long availableSendKbitrate;
        public long sentKbitrate;
        public long rcvdKbitrate;
        public long sentBytes;
        public long rcvdBytes;
        public float cpuUsage;
        public float systemCpuUsage;
        public long videoRcvdKbitrate;
        public long videoSentKbitrate;
        public long callDuration;
        public long sentLossRate;
        public long sentLossPkts;
        public long sentExpectedPkts;
        public long rcvdLossRate;
        public long rcvdLossPkts;
        public long rcvdExpectedPkts;
        public long lastmileDelay;

        public AliRtcStats() {
        }

        @Override
        public String toString() {
            return "AliRtcStats{" +
                    "availableSendKbitrate=" + availableSendKbitrate +
                    ", sentKbitrate=" + sentKbitrate +
                    ", rcvdKbitrate=" + rcvdKbitrate +
                    ", sentBytes=" + sentBytes +
                    ", rcvdBytes=" + rcvdBytes +
                    ", cpuUsage=" + cpuUsage +
                    ", systemCpuUsage=" + systemCpuUsage +
                    ", videoRcvdKbitrate=" + videoRcvdKbitrate +
                    ", videoSentKbitrate=" + videoSentKbitrate +
                    ", callDuration=" + callDuration +
                    ", sentLossRate=" + sentLossRate +
                    ", sentLossPkts=" + sentLossPkts +
                    ", sent_expected_pkts=" + sentExpectedPkts +
                    ", rcvdLossRate=" + rcvdLossRate +
                    ", rcvdLossPkts=" + rcvdLossPkts +
                    ", rcvdExpectedPkts=" + rcvdExpectedPkts +
                    ", lastmileDelay=" + lastmileDelay +
                    '}';
        }
    }

    /**
     * One carrier for three kinds of input: byte buffers with line sizes, a file path held as
     * bytes, or a GL texture with a transform matrix, crop values and an EGL context. Every
     * constructor first sets format to I420 and lineSize to a four-slot array, then overwrites
     * what its kind needs.
     */
    public static class AliRtcRawDataFrame {
        public int cropLeft;
        public int cropTop;
        public int cropRight;
        public int cropBottom;
        public AliRtcVideoFormat format;
        public int width;
        public int height;
        public int rotation;
        public byte[] frame;
        public int videoFrameLength;
        public int[] lineSize;
        public long timestamp;
        public byte[] filePath;
        public int textureId;
        public float[] transformMatrix;
        public EGLContext eglContext14;
        public javax.microedition.khronos.egl.EGLContext eglContext10;

        public AliRtcRawDataFrame() {
            this.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
            this.lineSize = new int[4];
        }

        /**
         * lineSize becomes the caller's array itself, not a copy, so later changes to that array
         * show up here; the four-slot array built just before is dropped.
         */
        public AliRtcRawDataFrame(byte[] frame, AliRtcEngine.AliRtcVideoFormat format, int width, int height, int[] lineSize, int rotation, int videoFrameLength) {
            this.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
            this.lineSize = new int[4];
            this.frame = frame;
            this.format = format;
            this.width = width;
            this.height = height;
            this.lineSize = lineSize;
            this.rotation = rotation;
            this.videoFrameLength = videoFrameLength;
        }

        /**
         * Forces format to File and sets videoFrameLength to the byte length of filePath. When
         * filePath is null, the length stays 0.
         */
        public AliRtcRawDataFrame(byte[] filePath) {
            this.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
            this.lineSize = new int[4];
            this.filePath = filePath;
            this.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatFile;
            if (null != filePath) {
                this.videoFrameLength = filePath.length;
            }

        }

        /**
         * Texture form for an android.opengl EGLContext; eglContext10 stays null, since only the
         * other texture constructor fills it.
         */
        public AliRtcRawDataFrame(int textureId, AliRtcVideoFormat format, int width, int height, float[] transformMatrix, int cropLeft, int cropTop, int cropRight, int cropBottom, EGLContext eglContext14) {
            this.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
            this.lineSize = new int[4];
            this.textureId = textureId;
            this.format = format;
            this.width = width;
            this.height = height;
            this.cropLeft = cropLeft;
            this.cropTop = cropTop;
            this.cropRight = cropRight;
            this.cropBottom = cropBottom;
            this.eglContext14 = eglContext14;
            this.transformMatrix = transformMatrix;
        }

        /**
         * Same as the constructor above, but takes the javax.microedition EGLContext and leaves
         * eglContext14 null.
         */
        public AliRtcRawDataFrame(int textureId, AliRtcVideoFormat format, int width, int height, float[] transformMatrix, int cropLeft, int cropTop, int cropRight, int cropBottom, javax.microedition.khronos.egl.EGLContext eglContext10) {
            this.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
            this.lineSize = new int[4];
            this.textureId = textureId;
            this.format = format;
            this.width = width;
            this.height = height;
            this.cropLeft = cropLeft;
            this.cropTop = cropTop;
            this.cropRight = cropRight;
            this.cropBottom = cropBottom;
            this.eglContext10 = eglContext10;
            this.transformMatrix = transformMatrix;
        }
    }

    public static enum AliRtcRawDataStreamType {
        AliRTCSdkStreameTypeCapture,
        AliRTCSdkStreameTypeScreen;

        private AliRtcRawDataStreamType() {
        }
    }

    /**
     * Four strings, all null until set.
     */
    public static class AliRTCSdkAIAgentParam {
        public String agentId;
        public String region;
        public String action;
        public String params;

        public AliRTCSdkAIAgentParam() {
        }
    }

    /**
     * capabilityProfile starts at Default; the three strings start null.
     */
    public static class AliRTCSdkChannelParam {
        public String channelId;
        public String userId;
        public String userName;
        public AliCapabilityProfile capabilityProfile;

        public AliRTCSdkChannelParam() {
            this.capabilityProfile = AliCapabilityProfile.AliCapabilityProfileDefault;
        }
    }

    public static enum AliCapabilityProfile {
        AliCapabilityProfileDefault(0),
        AliCapabilityProfileAiHuman(1),
        AliCapabilityProfileAiRobot(2);

        private final int val;

        private AliCapabilityProfile(int value) {
            this.val = value;
        }

        /**
         * Positional 0 to 2; anything else prints the exception and returns null.
         */
        public static AliRtcEngine.AliCapabilityProfile fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliCapabilityProfile reason = null;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRTCSdkClientRole {
        AliRTCSdkInteractive(0),
        AliRTCSdkLive(1);

        private final int val;

        private AliRTCSdkClientRole(int value) {
            this.val = value;
        }

        /**
         * Positional 0 to 1; anything else prints the exception and returns null.
         */
        public static AliRtcEngine.AliRTCSdkClientRole fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRTCSdkClientRole reason = null;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        public int getValue() {
            return this.val;
        }
    }

    public static enum AliRTCSdkChannelProfile {
        AliRTCSdkCommunication(0),
        AliRTCSdkInteractiveLive(1),
        AliRTCSdkInteractiveWithLowLatencyLive(2);

        private final int val;

        private AliRTCSdkChannelProfile(int value) {
            this.val = value;
        }

        /**
         * Positional 0 to 2; anything else prints the exception and returns null.
         */
        public static AliRtcEngine.AliRTCSdkChannelProfile fromNativeIndex(int nativeIndex) {
            AliRtcEngine.AliRTCSdkChannelProfile reason = null;

            try {
                reason = values()[nativeIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reason;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * No explicit values: camera is ordinal 0 and screen share is ordinal 1.
     */
    public static enum AliRtcVideoSourceType {
        AliRTCSdkVideoSourceCameraType,
        AliRTCSdkVideoSourceScreenShareType;

        private AliRtcVideoSourceType() {
        }
    }

    /**
     * Video frame passed to observers. It can carry plane addresses as longs, a byte copy in data,
     * or texture id, matrix and context fields.
     */
    public static class AliRtcVideoSample {
        public long dataFrameY = 0L;
        public long dataFrameU = 0L;
        public long dataFrameV = 0L;
        public byte[] data;
        public AliRtcVideoFormat format;
        public int width;
        public int height;
        public int strideY;
        public int strideU;
        public int strideV;
        public int rotate;
        public long extraData;
        public long textureid;
        public float[] matrix;
        public long glContex;
        public int pictureId;

        public AliRtcVideoSample() {
            // fromNativeIndex(1) reads values()[2], so the default format is I420, not BGRA.
            this.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(1);
            this.width = 0;
            this.height = 0;
            this.strideY = 0;
            this.strideU = 0;
            this.strideV = 0;
            this.rotate = 0;
            this.extraData = 0L;
            this.textureid = 0L;
            this.glContex = 0L;
            this.pictureId = 0;
        }

        /**
         * Copies bufferLength bytes from the sample's buffer into a new array and takes over its
         * plane pointers, strides, size, rotation and extra data. The buffer must be at position
         * 0: after limit(bufferLength), get needs that many bytes remaining, otherwise it throws
         * BufferUnderflowException. When the method returns, the buffer is again at position 0
         * with limit bufferLength and holds the same bytes.
         */
        public void fillData(AliRtcVideoSampleInternal sample) {
            byte[] dataBytes = new byte[sample.bufferLength];
            ByteBuffer byteBuffer = sample.byteBufferLocalVideoFrame;
            byteBuffer.limit(sample.bufferLength);
            byteBuffer.get(dataBytes);
            // flip sets the limit to the number of bytes read and moves the position back to 0, so
            // the put below rewrites exactly that range.
            byteBuffer.flip();
            this.data = dataBytes;
            this.dataFrameY = sample.dataFrameY;
            this.dataFrameU = sample.dataFrameU;
            this.dataFrameV = sample.dataFrameV;
            // An out-of-range native format gives null here and overwrites the constructor's I420.
            this.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(sample.format);
            this.width = sample.width;
            this.height = sample.height;
            this.strideY = sample.strideY;
            this.strideU = sample.strideU;
            this.strideV = sample.strideV;
            this.rotate = sample.rotate;
            this.extraData = sample.extraData;
            // Writes the copy back over the same range; the flip after it resets the position to 0
            // again, with limit bufferLength.
            byteBuffer.put(dataBytes);
            byteBuffer.flip();
        }
    }

    /**
     * Audio frame carrying either a byte array or a long pointer. pushSequence, timeStamp and
     * generatedMuteFrame start at 0 or false.
     */
    public static class AliRtcAudioFrame {
        public long dataPtr = 0L;
        public byte[] data;
        public int numSamples;
        public int bytesPerSample;
        public int numChannels;
        public int samplesPerSec;
        public int dataSize;
        public int streamIndex;
        public int pushSequence = 0;
        public int sampleRate;
        public long timeStamp = 0L;
        public boolean generatedMuteFrame = false;

        public AliRtcAudioFrame() {
        }
    }

    /**
     * Defaults: not published, loopCycles -1, a start of 0 ms, and both volumes at 50.
     */
    public static class AliRtcAudioEffectConfig {
        public boolean needPublish = false;
        public int loopCycles = -1;
        public long startPosMs = 0L;
        public int publishVolume = 50;
        public int playoutVolume = 50;

        public AliRtcAudioEffectConfig() {
        }
    }

    public static class AliRtcAudioAccompanyConfig {
        public boolean onlyLocalPlay;
        public boolean replaceMic;
        public int loopCycles;
        public long startPosMs;
        public int publishVolume;
        public int playoutVolume;

        public AliRtcAudioAccompanyConfig() {
            this.onlyLocalPlay = false;
            this.replaceMic = false;
            this.loopCycles = -1;
            this.startPosMs = 0L;
            this.publishVolume = 50;
            this.playoutVolume = 50;
        }
    }

    /**
     * durationMs starts at 0 and filePath starts null.
     */
    public static class AliRtcAudioFileInfo {
        public String filePath;
        public long durationMs;

        public AliRtcAudioFileInfo() {
            this.durationMs = 0L;
        }
    }

    /**
     * Values 0 to 5 in declaration order, so ordinal and value agree.
     */
    public static enum AliRtcAudioSource {
        AliRtcAudioSourceCaptured(0),
        AliRtcAudioSourceProcessCaptured(1),
        AliRtcAudioSourcePub(2),
        AliRtcAudioSourcePlayback(3),
        AliRtcAudioSourceMixedAll(4),
        AliRtcAudioSourceRemoteUser(5);

        private int value;

        private AliRtcAudioSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * One entry per user; the public fields start at 0 or null.
     */
    public static class AliRtcAudioVolume {
        public String mUserId;
        public int mVolume;
        public int mSpeechstate;

        public AliRtcAudioVolume() {
        }
    }

    /**
     * Abstract only by declaration: onAudioDelayInfo has an empty body, so a subclass can override
     * nothing.
     */
    public abstract static class AliRtcAudioDelayObserver {
        public AliRtcAudioDelayObserver() {
        }

        public void onAudioDelayInfo(int type, long delay, long time) {
        }
    }

    /**
     * All three callbacks are empty by default, so a subclass overrides only the ones it needs.
     */
    public abstract static class AliRtcAudioVolumeObserver {
        public AliRtcAudioVolumeObserver() {
        }

        public void onAudioVolume(List<AliRtcEngine.AliRtcAudioVolume> volumes, int totalVolume) {
        }

        public void onActiveSpeaker(String uid) {
        }

        public void OnTestAudioVolume(int level) {
        }
    }

    public static enum AliRtcAudioAccompanyErrorCode {
        AliRtcAudioAccompanyNoError(0),
        AliRtcAudioAccompanyOpenFailed(-100),
        AliRtcAudioAccompanyDecodeFailed(-101);

        private int audioAccompanyErrorCode;

        private AliRtcAudioAccompanyErrorCode(int code) {
            this.audioAccompanyErrorCode = code;
        }

        /**
         * Handles only 0, -100 and -101; any other code returns null. The case 0 branch is last,
         * so its missing break changes nothing.
         */
        public static AliRtcEngine.AliRtcAudioAccompanyErrorCode fromNativeIndex(int code) {
            AliRtcEngine.AliRtcAudioAccompanyErrorCode errorCode = null;
            switch (code) {
                case -101:
                    errorCode = AliRtcAudioAccompanyDecodeFailed;
                    break;
                case -100:
                    errorCode = AliRtcAudioAccompanyOpenFailed;
                    break;
                case 0:
                    errorCode = AliRtcAudioAccompanyNoError;
            }
            return errorCode;
        }

        public int getValue() {
            return this.audioAccompanyErrorCode;
        }
    }

    public static enum AliRtcAudioAccompanyStateCode {
        AliRtcAudioAccompanyStarted(100),
        AliRtcAudioAccompanyStopped(101),
        AliRtcAudioAccompanyPaused(102),
        AliRtcAudioAccompanyResumed(103),
        AliRtcAudioAccompanyEnded(104),
        AliRtcAudioAccompanyBuffering(105),
        AliRtcAudioAccompanyBufferingEnd(106),
        AliRtcAudioAccompanyFailed(107);

        private int audioAccompanyStateCode;

        private AliRtcAudioAccompanyStateCode(int code) {
            this.audioAccompanyStateCode = code;
        }

        /**
         * Maps 100 through 107 one to one; any other code returns null.
         */
        public static AliRtcEngine.AliRtcAudioAccompanyStateCode fromNativeIndex(int code) {
            AliRtcEngine.AliRtcAudioAccompanyStateCode stateCode = null;
            switch (code) {
                case 100:
                    stateCode = AliRtcAudioAccompanyStarted;
                    break;
                case 101:
                    stateCode = AliRtcAudioAccompanyStopped;
                    break;
                case 102:
                    stateCode = AliRtcAudioAccompanyPaused;
                    break;
                case 103:
                    stateCode = AliRtcAudioAccompanyResumed;
                    break;
                case 104:
                    stateCode = AliRtcAudioAccompanyEnded;
                    break;
                case 105:
                    stateCode = AliRtcAudioAccompanyBuffering;
                    break;
                case 106:
                    stateCode = AliRtcAudioAccompanyBufferingEnd;
                    break;
                case 107:
                    stateCode = AliRtcAudioAccompanyFailed;
            }
            return stateCode;
        }

        public int getValue() {
            return this.audioAccompanyStateCode;
        }
    }

    public static enum AliRtcVideoPipelineMirrorMode {
        AliRtcVideoPipelineMirrorModeNoMirror(0),
        AliRtcVideoPipelineMirrorModeBothMirror(1),
        AliRtcVideoPipelineMirrorModeOnlyPreviewMirror(2),
        AliRtcVideoPipelineMirrorModeOnlyPublishMirror(3);

        private int mirrorMode;

        private AliRtcVideoPipelineMirrorMode(int mode) {
            this.mirrorMode = mode;
        }

        public int getValue() {
            return this.mirrorMode;
        }
    }

    public static enum AliRtcBokehScaleModel {
        AliRtcBokehScaleModelCrop(0),
        AliRtcBokehScaleModelFill(1);

        private int scaleMode;

        private AliRtcBokehScaleModel(int mode) {
            this.scaleMode = mode;
        }

        public int getValue() {
            return this.scaleMode;
        }
    }

    /**
     * No explicit values; ordinals 0 to 6 are the only numbers these entries carry.
     */
    public static enum AliRtcPluginOperationType {
        AliRtcPluginShared,
        AliRtcPluginPreOperation,
        AliRtcPluginPostOperation,
        AliRtcPluginEncodeOperation,
        AliRtcPluginDecodeOperation,
        AliRtcPluginRecord,
        AliRtcPluginRender;

        private AliRtcPluginOperationType() {
        }
    }

    /**
     * No explicit values; ordinals run from 0 to 4, with Max last.
     */
    public static enum AliRtcPluginDataType {
        AliRtcPluginDataTypeShared,
        AliRtcPluginDataTypeVideo,
        AliRtcPluginDataTypeAudio,
        AliRtcPluginDataTypeEncryption,
        AliRtcPluginDataTypeMax;

        private AliRtcPluginDataType() {
        }
    }

    /**
     * Success is 0, and the failure codes count down from -1 to -7.
     */
    public static enum AliRtcPluginErrorCode {
        AliRtcPluginErrorCodeSucces(0),
        AliRtcPluginErrorCodeFailed(-1),
        AliRtcPluginErrorNoFindPlugin(-2),
        AliRtcPluginErrorParameterError(-3),
        AliRtcPluginErrorLoadError(-4),
        AliRtcPluginErrorCreateError(-5),
        AliRtcPluginErrorInitError(-6),
        AliRtcPluginErrorInitTokenError(-7);

        private int value;

        private AliRtcPluginErrorCode(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }
}
