package com.alivc.rtc;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.alivc.rtc.log.FileDirectoryResolver;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import com.alivc.rtc.loader.StartupTiming;
import com.alivc.rtc.share.ScreenShareManager;

import org.webrtc.ali.EglBase14;
import org.webrtc.ali.voiceengine.WebRtcAudioManager;

public class AliRtcEngineImpl extends AliRtcEngine {
    private static final String TAG = "AliRTCEngine";
    static final Object mListenerLock = new Object();
    private static final LogSink TIME_TRACE = new LogSink(TAG);
    private long mRtcEngineHandler;
    private DeviceMonitor mDeviceMonitor;
    private AliRtcEngine.AliRtcDestroyCompletionObserver mDestoryObserver;
    private ScreenShareManager mScreenShareManager;

    private final ReentrantReadWriteLock mEngineHandlerRWLock;
    private final ReentrantReadWriteLock.ReadLock mEngineHandlerReadLock;
    private final ReentrantReadWriteLock.WriteLock mEngineHandlerWriteLock;


    /**
     * Moves the state from 1 (created) to 2 (destroying) before taking the write lock, so a second
     * or concurrent destroy returns here instead of queuing behind the first. A destroy while the
     * state is 0 (never created or already destroyed) is rejected the same way.
     */
    private void destroyEngineInLock(Runnable handle) {
        // 1: created -> 2: destroying
        if(!mEngineHandlerState.compareAndSet(1, 2)){
            Log.e(TAG,"CAN NOT destroy multi time");
            return;
        }
        // The write lock waits for every ApiCallGuard that holds the read lock. So when handle
        // runs, no API call can still be using mRtcEngineHandler.
        mEngineHandlerWriteLock.lock();
        try {
            handle.run();
        } finally {
            // back to 0: not created
            mEngineHandlerState.set(0);
            mEngineHandlerWriteLock.unlock();
        }
    }

    private void ensureRtcAudioObserverManager() {
        if (mAliRtcEngineAudioObserverManager == null) {
            mAliRtcEngineAudioObserverManager = new AudioFrameDispatcher();
        }
    }

    private void ensureRtcVideoObserverManager() {
        if (mAliRtcEngineVideoObserverManager == null) {
            mAliRtcEngineVideoObserverManager = new AliRtcVideoObserverManager(mRtcEngineHandler);
        }
    }

    /**
     * Runs inside destroyEngineInLock, under the write lock. The event and notify listeners are
     * cleared before the native destroy, so native callbacks cannot reach them afterwards.
     */
    private void destroyEngine(AliRtcEngine.AliRtcDestroyCompletionObserver observer) {
        mDeviceMonitor.stop();

        if (mSdk) {
            if (mContext != null) {
                mContext = null;
            }
        }

        if (mAliRtcExternalPushHelper != null) {
            mAliRtcExternalPushHelper.destroyExternalEnv();
            mAliRtcExternalPushHelper = null;
        }
        if (mScreenShareManager != null) {
            mScreenShareManager.startScreenShare();
        }
        if (mPreviewStarted) {
            stopPreview();
        }
        if (mHardwareInfo != null) {
            mHardwareInfo.nativeDestroyHardWareInfo();
            mHardwareInfo = null;
        }
        if (mRtcEngineHandler != 0) {
            //remove listener before destroy,avoid notify after destroy call
            synchronized (mListenerLock) {
                mEngineNativeCallback.setEventListener(null);
                if (mEventListener != null) {
                    mEventListener = null;
                }
                mEngineNativeCallback.setNotifyListener(null);
                if (mNotifyListener != null) {
                    mNotifyListener = null;
                }
            }

            // The native destroy's exceptions are only printed. The handle is still zeroed and the
            // view manager still cleared, so the Java side always ends up in the destroyed state.
            try {
                if (mSdk) {
                    // Only the engine that owns the SDK (mSdk) passes the completion observer. A
                    // channel destroy never reports completion to it.
                    mDestoryObserver = observer;
                    nativeDestroy(mRtcEngineHandler, observer);
                } else {
                    nativeDestroyChannel(mRtcEngineHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRtcEngineHandler = 0;
            if (mAliRtcViewManager != null) {
                mAliRtcViewManager.clearAll();
                mAliRtcViewManager = null;
            }
        }


        // Only the instance that owns the SDK releases the shared mInstance, so destroying a
        // channel leaves the main engine reachable.
        if (mSdk) {
            if (mInstance != null) {
                mInstance = null;
            }
        }
    }

    private void setDeviceOrientationMode(int mode) {
        try (ApiCallGuard guard = new ApiCallGuard("setDeviceOrientationMode")){
            if (guard.isActive()) {
                LogRouter.logInfo(TAG, "[v]private setDeviceOrientationMode: " + mode);
                nativeSetDeviceOrientationMode(mRtcEngineHandler, mode);
                LogRouter.logInfo(TAG, "[v][End]private setDeviceOrientationMode");
            }
        }
    }

    /**
     * Maps the native track code to the enum. The code 3 is not accepted, because both tracks are
     * reported as 4, so 3 and any other value throw.
     */
    private static AliRtcEngine.AliRtcVideoTrack swapTrack(int mainTrack) {
        AliRtcEngine.AliRtcVideoTrack ret = null;
        switch (mainTrack) {
            case 0:  //无视频资源
                ret = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
                break;
            case 1:  //主流，摄像头采集
                ret = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                break;
            case 2:  //辅流，屏幕共享
                ret = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                break;
            case 4:  //主流和辅流都有
                ret = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mainTrack);
        }
        return ret;
    }

    private ByteBuffer byteBufferVideoTextureFrame;


    public static native int nativeStartDnsPreload(String appId);

    public static native int nativeStopDnsPreload();

    public static native int nativeSetH5CompatibleMode(int mode);

    public static native int nativeGetH5CompatibleMode();

    public static native String nativeGetSDKVersion();


    public static native String nativeGetErrorDescription(int errorCode);

    public static native void nativeSetVideoByteBuffer(ByteBuffer buffer);

    native private boolean nativeGetPushExternalVideoUseTexture(long ptr);

    //Internal
    native private void nativeSetJoinChannelCost(long ptr, long tbtime, long sdktoVideoView);

    native private void nativeSetRootDir(String rootDir);

    /**
     * 3840 * 2160 = 8,294,400, the pixel count of a 4K frame.
     */
    private static final int LOCAL_VIDEO_DEFAULT_BUFFER_SIZE = 3840 * 2160;
    private static final int REMOTE_VIDEO_DEFAULT_BUFFER_SIZE = 3840 * 2160;
    private static final String RTC_LOCAL_UID = "0";


    private String mExtras = "";
    private boolean mSdk = true;

    private boolean mPreviewStarted = false;


    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;

    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    private AliRtcAudioDelayObserver mAliRtcAudioDelayObserver = null;

    private AliRtcTextureObserver mExternTextureObserver = null;

    private AliRtcEngineNativeCallback mEngineNativeCallback;

    private AliRtcViewManager mAliRtcViewManager;

    private ExternalVideoTextureHelper mAliRtcExternalPushHelper;

    private AudioFrameDispatcher mAliRtcEngineAudioObserverManager;
    private AliRtcVideoObserverManager mAliRtcEngineVideoObserverManager;
    private AliRtcHardwareInfo mHardwareInfo;

    static volatile int mOrientation = -1;

    /**
     * The constructor catches any exception during setup. Even after a failure, it still reports
     * start timings with whatever mRtcEngineHandler holds, which may be 0.
     */
    public AliRtcEngineImpl(Context context, String extension) {
        mEngineHandlerRWLock = new ReentrantReadWriteLock();
        mEngineHandlerReadLock = mEngineHandlerRWLock.readLock();
        mEngineHandlerWriteLock = mEngineHandlerRWLock.writeLock();
        LogSink currentSink = TIME_TRACE;
        currentSink.write("Create");
        LogRouter.logInfo(TAG, "[API] ctor");
        try {
            currentSink.write("jsonParseStart");
            WebRtcAudioManager.mUiCallbackEnable = true;

            // Any engine created while mInstance is already set becomes a channel (mSdk false).
            // That engine skips the global context setup and, in destroyEngine, leaves mContext
            // and mInstance in place.
            if (mInstance != null) {
                mSdk = false;
            }

            if (!TextUtils.isEmpty(extension)) {
                mExtras = extension;
            }
            // Holds the application context, not the caller's, because mContext is static and
            // outlives any single Activity.
            mContext = context.getApplicationContext();

            //初始化全局OpenGL上下文
            org.webrtc.ali.j.a(() -> EglBase14.prepareEglEnv(false));


            if (mSdk) {
                org.webrtc.ali.b.a(mContext);
                nativeSetContext(0L, mContext);
            }


            nativeSetRootDir(FileDirectoryResolver.resolveRootDir(mContext.getApplicationContext()));

            StartupTiming.ctorTime = StartupTiming.startupTime = System.currentTimeMillis();

            currentSink.flush();

            mDeviceMonitor = new DeviceMonitor();
            mHardwareInfo = new AliRtcHardwareInfo(mDeviceMonitor);
            mEngineNativeCallback = new AliRtcEngineNativeCallback(this);

            currentSink.write("native_create");

            innerCreate(mExtras);

            StartupTiming.createEndTime = StartupTiming.createTime = System.currentTimeMillis();
            currentSink.flush();

            currentSink.write("deviceMonitor");
            // The native value is read only when the extras mention the key. Any value other than
            // "false" (case-insensitive), including null, turns the orientation monitor off.
            if (mExtras.contains("close_orientation_listener")) {
                String listenerEnableStr = nativeGetExtraParamWithKey(mRtcEngineHandler, "close_orientation_listener");
                mDeviceMonitor.setOrientationMonitorEnabled(!"false".equalsIgnoreCase(listenerEnableStr));
            }
            mDeviceMonitor.start(this, mRtcEngineHandler, mSdk);


            currentSink.flush();


        } catch (Exception e) {
            LogRouter.logError(TAG, "[API] cotr Exception ");
        }
        LogRouter.logInfo(TAG, "[API] ctor end");

        StartupTiming.ctorEndTime = System.currentTimeMillis();


        nativeSetEngineStart(mRtcEngineHandler, StartupTiming.onCreateTime, StartupTiming.ctorEndTime,
                StartupTiming.activityCreateTime, StartupTiming.activityStartTime, StartupTiming.activityResumeTime,
                StartupTiming.startupTime, StartupTiming.ctorTime, StartupTiming.createTime,
                StartupTiming.createEndTime, StartupTiming.ctorEndTime);

        TIME_TRACE.flush();
    }

    // 0: not created, 1: created, 2: destroying
    private final AtomicInteger mEngineHandlerState = new AtomicInteger(0);
    private final Object mVideoTextureObserverLock = new Object();
    private boolean mBeautifierOpened = false;

    /**
     * Wraps each public API call in the read side of mEngineHandlerRWLock. Use it only with
     * try-with-resources, so close() releases the lock on every return path.
     */
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;
        public ApiCallGuard(String apiName) {
            TIME_TRACE.write(apiName);
            // If tryLock succeeds, the call proceeds at once. If it fails, a writer (destroy)
            // holds or is waiting for the lock.
            locked = mEngineHandlerReadLock.tryLock();
            // wait for the lock only while the engine is in the created state
            if(!locked && (mEngineHandlerState.get() == 1)) {
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        /**
         * Even with the lock held, the call runs only while the state is not 0. Once a destroy has
         * finished, the handle is already 0 and no native call uses it.
         */
        public boolean isActive() {
            return locked && (mEngineHandlerState.get() != 0);
        }

        @Override
        public void close() {
            TIME_TRACE.flush();
            // Unlocks only what the constructor actually acquired. Calling close() a second time
            // does nothing.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    /**
     * Fills each null mode on the canvas with a default, changing the caller's object in place. A
     * null canvas is left as it is.
     */
    private void checkVideoCanvas(AliRtcVideoCanvas canvas) {
        if (canvas != null) {
            if (canvas.rotationMode == null) {
                LogRouter.logWarn(TAG, "[API]checkVideoCanvas: rotationMode null");
                canvas.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
            }
            if (canvas.mirrorMode == null) {
                LogRouter.logWarn(TAG, "[API]checkVideoCanvas: mirrorMode null");
                canvas.mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
            }
            if (canvas.renderMode == null) {
                LogRouter.logWarn(TAG, "[API]checkVideoCanvas: renderMode null");
                canvas.renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
            }
        }
    }

    @Override
    public void destroy() {
        final LogSink currentSink = TIME_TRACE;
        currentSink.write("destroy");
        destoryPrivate(null);
        currentSink.flush();
    }

    /**
     * The native callback is detached from the device monitor before the lock is taken. That way
     * device events stop reaching the handle while destroy waits for in-flight API calls.
     */
    private void destoryPrivate(final AliRtcDestroyCompletionObserver observer) {
        WebRtcAudioManager.mUiCallbackEnable = false;
        mDeviceMonitor.setNativeCallback(0L);
        destroyEngineInLock(()->{
            LogRouter.logInfo(TAG, "[API]destroy");
            unRegisterLocalVideoTextureObserver();
            destroyEngine(observer);
            LogRouter.logInfo(TAG, "[API][End]destroy");
        });
    }

    /**
     * 销毁AliRTCSDK
     */
    @Override
    public void destroy(AliRtcDestroyCompletionObserver observer) {
        final LogSink currentSink = TIME_TRACE;
        currentSink.write("destroyWithObserver");
        destoryPrivate(observer);
        currentSink.flush();
    }


    /**
     * Posted through org.webrtc.ali.j.a. The native orientation is updated only when forceUpdate
     * is set or the rotation changed since the last update.
     */
    void updateViewOrientation(final boolean forceUpdate) {
        org.webrtc.ali.j.a(() -> {
            Context context = mContext;
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                if (display == null) {
                    LogRouter.logError(TAG, "[v]updateViewOrientation display is null!");
                } else {
                    int ori = display.getRotation();
                    if (forceUpdate || (ori != mCheckOrientation)) {

                        LogRouter.logInfo(TAG, "[v]updateViewOrientation forceUpdate(" + forceUpdate
                                + ") display getRotation=" + ori + ",mCheckOrientation=" + mCheckOrientation);
                        // Only auto mode or the unset value (-1) follows the display rotation. A
                        // fixed orientation mode only logs, and mCheckOrientation stays unchanged.
                        if ((mOrientation == AliRtcOrientationMode.AliRtcOrientationModeAuto.getValue()) || (mOrientation == -1)) {
                            mCheckOrientation = ori;
                            setDeviceOrientationMode(ori);

                        } else {
                            LogRouter.logInfo(TAG, "[v]updateViewOrientation mOrientation=" + ori
                                    + ",mCheckOrientation=" + mCheckOrientation + ",mOrientation=" + mOrientation);
                        }
                    }
                }
            } else {
                LogRouter.logError(TAG, "[v]updateViewOrientation context is null");
            }
        });
    }

    static Context mContext;

    private static volatile int mCheckOrientation = -1;

    @Override
    @Deprecated
    public void setUsbDeviceEvent(AliRtcUsbDeviceEvent devEvents) {
    }

    @Override
    @Deprecated
    public AliRtcUsbDeviceEvent getUsbDeviceEvent() {
        LogRouter.logInfo(TAG, "[API]getUsbDeviceEvent");
        return null;
    }

    @Override
    @Deprecated
    public boolean isUsbDeviceDetected() {
        return false;
    }

    @Override
    public void enableStatsReport(boolean enable) {
        LogRouter.logInfo(TAG, "[API]enableStatsReport:enable:" + enable);
        try (ApiCallGuard guard = new ApiCallGuard("enableStatsReport")){
            if (guard.isActive()) {
                nativeEnableStatsReport(mRtcEngineHandler, enable);
                LogRouter.logInfo(TAG, "[API][End][Result]enableStatsReport");
            } else {
                LogRouter.logInfo(TAG, "[API]enableStatsReport:mRtcEngineHandler is null");
            }
        }
    }

    @Override
    public int setAudioOnlyMode(boolean audioOnly) {
        LogRouter.logInfo(TAG, "[API]setAudioOnlyMode:audioOnly:" + audioOnly);
        try (ApiCallGuard guard = new ApiCallGuard("setAudioOnlyMode")){
            if (guard.isActive()) {
                // Audio-only mode can only be changed before joining. During a call, this returns
                // -1 without touching the native engine.
                if (isInCall()) {
                    LogRouter.logInfo(TAG,
                            "[API][End][Result]setAudioOnlyMode: should set before join channel.&&audioOnly: "
                            + audioOnly + ":-1");
                    return -1;
                }
                int ret = nativeSetAudioOnly(mRtcEngineHandler, audioOnly);
                LogRouter.logInfo(TAG, "[API][End][Result]setAudioOnlyMod:" + ret);
                return ret;
            }
            LogRouter.logInfo(TAG, "[API]setAudioOnlyMode:mRtcEngineHandler is null");
        }
        return -1;
    }

    @Override
    public boolean isAudioOnly() {
        try (ApiCallGuard guard = new ApiCallGuard("isAudioOnly")){
            if (guard.isActive()) {
                boolean ret = nativeIsAudioOnly(mRtcEngineHandler);
                LogRouter.logInfo(TAG, "[API][Result]isAudioOnly:" + ret);
                return ret;
            }
            LogRouter.logInfo(TAG, "[API]isAudioOnly:mRtcEngineHandler is null");
        }
        return false;
    }

    @Override
    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        // authInfo is dereferenced before the guard, so a null authInfo throws
        // NullPointerException rather than returning -1.
        LogRouter.logInfo(TAG, "[API]joinChannel:authInfo" + authInfo.toString() + "&userName:" + userName);
        try (ApiCallGuard guard = new ApiCallGuard("joinChannel")){
            if (guard.isActive()) {
                LogRouter.setAppId(authInfo.getAppId());
                int ret = nativeJoinChannel(mRtcEngineHandler, authInfo, userName);
                LogRouter.logInfo(TAG, "[API][End]joinChannel");
                return ret;
            }
            LogRouter.logInfo(TAG, "[API]joinChannel:mRtcEngineHandler is null");
        }
        return -1;
    }


    /**
     * Creates the native engine once, through the CAS from state 0 to 1. The instance that saw
     * mInstance already set (mSdk false) creates a channel instead of a full engine.
     */
    private void innerCreate(String extras) {

        String assertExtras = extras;
        // A null extras string is passed to the native create as an empty string.
        if (TextUtils.isEmpty(assertExtras)) {
            assertExtras = "";
        }

        // 0: not created -> 1: created
        if (!mEngineHandlerState.compareAndSet(0, 1)) {
            Log.e(TAG,"CAN NOT create multi time");
            return;
        }

        final LogSink currentSink = TIME_TRACE;
        currentSink.write("innerCreate");

        if (mSdk){
            mHardwareInfo.nativeCreateHardWareInfo();
            mRtcEngineHandler = nativeCreate(mEngineNativeCallback, assertExtras);
        } else {
            mRtcEngineHandler = nativeCreateChannel(mEngineNativeCallback, assertExtras);
        }

        // A failed native create leaves mRtcEngineHandler at 0 while the state stays 1 (created).
        // Callers must check the handle as well as the state.
        if (0 == mRtcEngineHandler) {
            LogRouter.logInfo(TAG, "innerCreate init fail isSdk:" + mSdk + " !");
            currentSink.flush();
            return;
        }


        mAliRtcViewManager = new AliRtcViewManager(mRtcEngineHandler);

        LogRouter.logInfo(TAG, "log init" + " issdk " + mSdk + " !,"
                + " [API]getCurrentThreadID:"
                + (Looper.getMainLooper().getThread().getId()));




        if (mContext == null) {
            LogRouter.logInfo(TAG, "log init");
            currentSink.flush();
            return;
        }

        if (!mSdk) {
            currentSink.flush();
            return;
        }

        LogRouter.logInfo(TAG, "AliRtcEngine init end");
        currentSink.flush();
    }

    private final Object mAudioVolumeLock = new Object();
    private final int DEFAULT_SEI_PAYLOAD_TYPE = 5;

    native private void nativeSetEngineStart(long ptr, long onCreate, long createRet, long activitycreat,
                                             long activityStart, long activitResume, long startup, long ctor,
                                             long ctorEnd, long createEnd, long jniInit);
}
