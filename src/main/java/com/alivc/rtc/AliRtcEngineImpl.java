/*
 * Exposes the engine API as a Java layer over a native engine addressed by mRtcEngineHandler. Most
 * public calls open an ApiCallGuard, which holds the read lock and checks a state of 0 (not
 * created), 1 (created) or 2 (destroying). The native call runs only while the guard is active;
 * otherwise a fallback such as -1, false or null is returned. innerCreate moves the state from 0
 * to 1 and gets the handle. destroyEngineInLock moves it to 2, takes the write lock so running
 * calls finish, tears down, and resets it to 0. Methods ending in JNI are called from native code
 * and hand data to registered observers.
 */
package com.alivc.rtc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.internal.StringRecord;
import com.alivc.rtc.loader.StartupTiming;
import com.alivc.rtc.log.FileDirectoryResolver;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import com.alivc.rtc.share.IScreenShareNotificationFactory;
import com.alivc.rtc.share.ScreenShareControl;
import com.alivc.rtc.share.ScreenShareManager;

import org.webrtc.ali.EglBase14;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.voiceengine.WebRtcAudioManager;
import org.webrtc.sdk.SophonSurfaceTextureFakeView;
import org.webrtc.sdk.SophonSurfaceView;
import org.webrtc.sdk.SophonTextureView;

/**
 * The primary engine and every channel engine are instances of this class. mSdk tells them apart
 * and selects nativeCreate and nativeDestroy for the primary engine, or nativeCreateChannel and
 * nativeDestroyChannel for a channel engine.
 */
public class AliRtcEngineImpl extends AliRtcEngine {
    private static final String TAG = "AliRTCEngine";
    /**
     * Static, so every instance, primary and channels alike, uses one monitor. It covers listener
     * assignment, the clearing of listeners in destroyEngine, and the JNI callbacks that read
     * mEventListener, mNotifyListener or mAliRtcAudioDelayObserver. The same object is handed to
     * ScreenShareManager in startScreenShare.
     */
    static final Object mListenerLock = new Object();

    /**
     * Shared timing trace. Each traced step calls write with a label before its work and flush
     * after it. ApiCallGuard does this for every guarded call, writing in its constructor and
     * flushing in close.
     */
    private static final LogSink TIME_TRACE = new LogSink(TAG);

    /**
     * Native engine handle. It is nonzero after a successful nativeCreate or nativeCreateChannel
     * and is set back to 0 by destroyEngine. The native instance methods receive it as their first
     * argument.
     */
    private long mRtcEngineHandler;
    /**
     * Created in the constructor before innerCreate and started with the handle afterwards.
     * destoryPrivate sets its native callback to 0 before the write lock is requested, and
     * destroyEngine stops it as its first step.
     */
    private DeviceMonitor mDeviceMonitor;
    /**
     * Lets OnDestroyCompletionJNI reach the observer passed to destroy. It is assigned just before
     * nativeDestroy, so it is already set when native code reports completion.
     */
    private AliRtcEngine.AliRtcDestroyCompletionObserver mDestoryObserver;
    /**
     * Created lazily by the first startScreenShare that passes its checks. destroyEngine stops any
     * share through it, and setExternalVideoSource uses it to leave video-only share mode.
     */
    private ScreenShareManager mScreenShareManager;

    /**
     * The read side is held by each ApiCallGuard for the length of one API call. The write side is
     * taken only in destroyEngineInLock, so teardown waits until every guard that holds the read
     * lock has closed.
     */
    private final ReentrantReadWriteLock mEngineHandlerRWLock;
    private final ReentrantReadWriteLock.ReadLock mEngineHandlerReadLock;
    private final ReentrantReadWriteLock.WriteLock mEngineHandlerWriteLock;


    /**
     * Runs a teardown step at most once per created engine. The compare-and-set from 1 to 2
     * rejects a second or concurrent destroy, as well as a destroy of an engine that was never
     * created. The state is set to 2 before the write lock is requested, so guards opened
     * meanwhile do not wait for the lock. It is reset to 0 in finally even if handle throws, after
     * which every guard reports inactive.
     */
    private void destroyEngineInLock(Runnable handle) {
        // 1: created -> 2: destroying
        if(!mEngineHandlerState.compareAndSet(1, 2)){
            // Reached when the state is 0 or 2: never created, already destroyed, or a destroy in
            // progress on another thread.
            Log.e(TAG,"CAN NOT destroy multi time");
            return;
        }
        // Waits for every ApiCallGuard that currently holds the read lock to close. The thread
        // holding the write lock may still take the read lock itself. That is why guards opened by
        // stopPreview or unRegisterLocalVideoTextureObserver inside handle succeed, and with the
        // state at 2 they count as active.
        mEngineHandlerWriteLock.lock();
        try {
            // handle runs with the write lock held, so no other thread holds the read lock while
            // it runs.
            handle.run();
        } finally {
            // back to 0: not created
            mEngineHandlerState.set(0);
            mEngineHandlerWriteLock.unlock();
        }
    }

    /**
     * Creates the audio frame dispatcher on first use. registerAudioFrameObserver and
     * enableAudioFrameObserver both call this, and the JNI audio callbacks return early while the
     * field is still null.
     */
    private void ensureRtcAudioObserverManager() {
        if (mAliRtcEngineAudioObserverManager == null) {
            mAliRtcEngineAudioObserverManager = new AudioFrameDispatcher();
        }
    }

    /**
     * Creates the video observer manager on first use, bound to the handle current at that moment.
     * The JNI video callbacks and the get*Data methods treat a null manager as having no observer.
     */
    private void ensureRtcVideoObserverManager() {
        if (mAliRtcEngineVideoObserverManager == null) {
            mAliRtcEngineVideoObserverManager = new AliRtcVideoObserverManager(mRtcEngineHandler);
        }
    }

    /**
     * Tears down in a fixed order: device monitor, context, external push helper, screen share,
     * preview, hardware info, listeners, native engine, views, and finally mInstance. It runs
     * inside destroyEngineInLock with the state at 2, so guarded calls made here, such as
     * stopPreview, still reach native code. The handle is zeroed only after nativeDestroy or
     * nativeDestroyChannel.
     */
    private void destroyEngine(AliRtcEngine.AliRtcDestroyCompletionObserver observer) {
        mDeviceMonitor.stop();

        // Only the primary engine clears the static context. Channel engines leave it in place for
        // the primary and for other channels.
        if (mSdk) {
            if (mContext != null) {
                mContext = null;
            }
        }

        // Destroyed and dropped while the handle is still valid. setExternalVideoSource and
        // pushExternalVideoFrame build a new helper if they find null.
        if (mAliRtcExternalPushHelper != null) {
            mAliRtcExternalPushHelper.destroyExternalEnv();
            mAliRtcExternalPushHelper = null;
        }
        // Any running share is stopped. The manager object itself is kept in the field.
        if (mScreenShareManager != null) {
            mScreenShareManager.stopScreenShare();
        }
        // stopPreview runs through a guard that is still active here, because the state is 2 and
        // this thread holds the write lock. The native preview is therefore stopped and
        // mPreviewStarted is reset.
        if (mPreviewStarted) {
            stopPreview();
        }
        // Each instance builds its own AliRtcHardwareInfo in the constructor. innerCreate calls
        // nativeCreateHardWareInfo on it only for the primary engine.
        if (mHardwareInfo != null) {
            mHardwareInfo.nativeDestroyHardWareInfo();
            mHardwareInfo = null;
        }
        // Skipped when creation never produced a handle, so neither nativeDestroy nor
        // nativeDestroyChannel is called with 0.
        if (mRtcEngineHandler != 0) {
            //remove listener before destroy,avoid notify after destroy call
            synchronized (mListenerLock) {
                // The callback's listeners and the fields are cleared under mListenerLock. A JNI
                // callback that synchronizes on the same lock, such as onSnapshotCompleteJni or
                // OnAudioFocusChangedJNI, therefore either finishes before this point or sees null
                // afterwards.
                mEngineNativeCallback.setEventListener(null);
                if (mEventListener != null) {
                    mEventListener = null;
                }
                mEngineNativeCallback.setNotifyListener(null);
                if (mNotifyListener != null) {
                    mNotifyListener = null;
                }
            }

            try {
                // The primary engine uses nativeDestroy and can report completion through the
                // observer. A channel engine uses nativeDestroyChannel, and its mDestoryObserver
                // stays null.
                if (mSdk) {
                    mDestoryObserver = observer;
                    nativeDestroy(mRtcEngineHandler, observer);
                } else {
                    nativeDestroyChannel(mRtcEngineHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // innerCreate runs only from the constructor, so this instance never gets a new handle
            // after this point.
            mRtcEngineHandler = 0;
            // The view manager is cleared only when there was a handle, which is also the only
            // case in which innerCreate built one.
            if (mAliRtcViewManager != null) {
                mAliRtcViewManager.clearAll();
                mAliRtcViewManager = null;
            }
        }


        // The primary engine releases the global mInstance reference here; channel engines leave
        // it alone.
        if (mSdk) {
            if (mInstance != null) {
                mInstance = null;
            }
        }
    }

    /**
     * Pushes an integer orientation to native code under a guard. updateViewOrientation passes a
     * display rotation and the public overload passes an AliRtcOrientationMode value, so the
     * native side receives whichever integer the caller chose.
     */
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
     * Maps native track codes to AliRtcVideoTrack. Code 3, and any code outside 0, 1, 2 and 4,
     * throws IllegalStateException. For example, 4 yields AliRtcVideoTrackBoth.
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

    /**
     * Direct buffer shared with native code for local texture frames. It is allocated in
     * registerLocalVideoTextureObserver, read in OnTextureUpdateJNI and dropped in
     * unRegisterLocalVideoTextureObserver, each time under mVideoTextureObserverLock.
     */
    private ByteBuffer byteBufferVideoTextureFrame;


    /**
     * Static native entry points that take no engine handle and can run before any instance
     * exists.
     */
    public static native int nativeStartDnsPreload(String appId);

    public static native int nativeStopDnsPreload();

    public static native int nativeSetH5CompatibleMode(int mode);

    public static native int nativeGetH5CompatibleMode();

    public static native String nativeGetSDKVersion();


    public static native String nativeGetErrorDescription(int errorCode);

    /**
     * Hands native code the direct buffer that OnTextureUpdateJNI later reads frame bytes from.
     * registerLocalVideoTextureObserver calls it once per allocation.
     */
    public static native void nativeSetVideoByteBuffer(ByteBuffer buffer);

    /**
     * Reports whether the native configuration has externally pushed video use textures. It is
     * read each time the external push helper is created.
     */
    native private boolean nativeGetPushExternalVideoUseTexture(long ptr);

    //Internal
    native private void nativeSetJoinChannelCost(long ptr, long tbtime, long sdktoVideoView);

    /**
     * Gives native code the disk directory chosen by FileDirectoryResolver. The constructor calls
     * it before innerCreate.
     */
    native private void nativeSetRootDir(String rootDir);

    /**
     * 3840 × 2160 = 8,294,400, the pixel count of one 3840-by-2160 frame.
     */
    private static final int LOCAL_VIDEO_DEFAULT_BUFFER_SIZE = 3840 * 2160;
    private static final int REMOTE_VIDEO_DEFAULT_BUFFER_SIZE = 3840 * 2160;
    private static final String RTC_LOCAL_UID = "0";


    /**
     * Creation extras. The value stays "" when the constructor gets an empty or null string. It is
     * passed to innerCreate, searched for close_orientation_listener, and forwarded with screen
     * share requests.
     */
    private String mExtras = "";
    /**
     * True for the primary engine and false for channel engines. The constructor fixes it by
     * checking whether mInstance was already set.
     */
    private boolean mSdk = true;
    // 是否已经启动了预览
    private boolean mPreviewStarted = false;


    /**
     * Listener fields are written and read under mListenerLock. Setting a null listener is
     * ignored, so only destroyEngine clears them.
     */
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;
    /**
     * Read by the volume and active-speaker JNI callbacks under mAudioVolumeLock, and cleared
     * under that lock by unRegisterAudioVolumeObserver.
     */
    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    /**
     * Read by OnAudioDelayInfoJNI under mListenerLock.
     */
    private AliRtcAudioDelayObserver mAliRtcAudioDelayObserver = null;

    /**
     * Set and cleared under mVideoTextureObserverLock. Whether it is set decides if
     * OnTextureUpdateJNI builds a sample or returns the texture id unchanged.
     */
    private AliRtcTextureObserver mExternTextureObserver = null;
    /**
     * native层事件回调等句柄
     */
    private AliRtcEngineNativeCallback mEngineNativeCallback;

    /**
     * Bound to the handle. innerCreate builds it only after getting a nonzero handle, and
     * destroyEngine clears it.
     */
    private AliRtcViewManager mAliRtcViewManager;

    /**
     * Created lazily by setExternalVideoSource or pushExternalVideoFrame, with its mode read from
     * native configuration at creation.
     */
    private ExternalVideoTextureHelper mAliRtcExternalPushHelper;
    
    private AudioFrameDispatcher mAliRtcEngineAudioObserverManager;
    private AliRtcVideoObserverManager mAliRtcEngineVideoObserverManager;
    private AliRtcHardwareInfo mHardwareInfo;
    /**
     * Static: the last AliRtcOrientationMode value set by any instance, or -1 until one is set.
     * While it is -1 or the Auto value, updateViewOrientation follows the display rotation.
     */
    static volatile int mOrientation = -1;

    /**
     * Builds the locks and decides primary versus channel. It then stores the application context,
     * prepares shared EGL, creates the native engine through innerCreate and starts device
     * monitoring. Errors in these steps are logged and swallowed, so a caller can get an object
     * whose handle is still 0; createChannel checks for that.
     */
    public AliRtcEngineImpl(Context context, String extension) {
        // Built before the try block, so they exist even if a later step throws.
        mEngineHandlerRWLock = new ReentrantReadWriteLock();
        mEngineHandlerReadLock = mEngineHandlerRWLock.readLock();
        mEngineHandlerWriteLock = mEngineHandlerRWLock.writeLock();
        LogSink currentSink = TIME_TRACE;
        currentSink.write("Create");
        LogRouter.logInfo(TAG, "[API] ctor");
        try {
            currentSink.write("jsonParseStart");
            // Static flag for audio UI callbacks. destoryPrivate sets it back to false.
            WebRtcAudioManager.mUiCallbackEnable = true;

            // An existing mInstance means a primary engine is already present, so this instance
            // becomes a channel engine.
            if (mInstance != null) {
                mSdk = false;
            }

            // Only a non-empty extension replaces the default "" held in mExtras.
            if (!TextUtils.isEmpty(extension)) {
                mExtras = extension;
            }
            // Stored in a static field, so every instance shares the application context assigned
            // last.
            mContext = context.getApplicationContext();

            //初始化全局OpenGL上下文
            ThreadUtils.runInBackground(() -> EglBase14.prepareEglEnv(false));


            // Global context setup happens only for the primary engine. nativeSetContext gets 0 as
            // the handle because no native engine exists yet.
            if (mSdk) {
                org.webrtc.ali.ContextUtils.initialize(mContext);
                nativeSetContext(0L, mContext);
            }


            nativeSetRootDir(FileDirectoryResolver.getDiskFileDir(mContext.getApplicationContext()));

            // ctorTime and startupTime receive the same instant.
            StartupTiming.ctorTime = StartupTiming.startupTime = System.currentTimeMillis();

            currentSink.flush();

            // The monitor, hardware info and native callback must exist before innerCreate, which
            // uses mHardwareInfo and passes mEngineNativeCallback to nativeCreate.
            mDeviceMonitor = new DeviceMonitor();
            mHardwareInfo = new AliRtcHardwareInfo(mDeviceMonitor);
            mEngineNativeCallback = new AliRtcEngineNativeCallback(this);

            currentSink.write("native_create");

            // On a zero handle innerCreate returns early. The constructor still continues and
            // starts the device monitor with that handle.
            innerCreate(mExtras);

            // createEndTime and createTime both take the instant right after innerCreate returns.
            StartupTiming.createEndTime = StartupTiming.createTime = System.currentTimeMillis();
            currentSink.flush();

            currentSink.write("deviceMonitor");
            // The native value is read only when the key appears in the extras text. The monitor
            // is enabled when that value equals "false" ignoring case. So
            // close_orientation_listener=false keeps it on, while any other value, such as "true",
            // turns it off.
            if (mExtras.contains("close_orientation_listener")) {
                String listenerEnableStr = nativeGetExtraParamWithKey(mRtcEngineHandler, "close_orientation_listener");
                mDeviceMonitor.setOrientationMonitorEnabled("false".equalsIgnoreCase(listenerEnableStr));
            }
            // Started for both kinds of engine, with mSdk passed along.
            mDeviceMonitor.start(this, mRtcEngineHandler, mSdk);


            currentSink.flush();


        } catch (Exception e) {
            // Any exception above ends here and is only logged; nothing done before it is rolled
            // back.
            LogRouter.logError(TAG, "[API] cotr Exception ");
        }
        LogRouter.logInfo(TAG, "[API] ctor end");

        // Stamped after the try block, so it is set even when a step threw.
        StartupTiming.ctorEndTime = System.currentTimeMillis();


        // Reports the collected startup stamps to native code together with the handle, which is 0
        // if creation failed.
        nativeSetEngineStart(mRtcEngineHandler, StartupTiming.onCreateTime, StartupTiming.ctorEndTime,
                StartupTiming.activityCreateTime, StartupTiming.activityStartTime, StartupTiming.activityResumeTime,
                StartupTiming.startupTime, StartupTiming.ctorTime, StartupTiming.createTime,
                StartupTiming.createEndTime, StartupTiming.ctorEndTime);

        TIME_TRACE.flush();
    }
    /**
     * Lifecycle state: 0 not created, 1 created, 2 destroying. Java runs field initializers before
     * the constructor body, so this is already 0 when the constructor reaches innerCreate, even
     * though it is declared below the constructor.
     */
    private final AtomicInteger mEngineHandlerState = new AtomicInteger(0);
    /**
     * Guards mExternTextureObserver and byteBufferVideoTextureFrame between API threads and the
     * texture JNI callbacks. Like the other field initializers, it exists before the constructor
     * body runs.
     */
    private final Object mVideoTextureObserverLock = new Object();
    /**
     * Last enable value accepted by setBeautyEffect. isBeautifierEnabled returns it without asking
     * native code.
     */
    private boolean mBeautifierOpened = false;

    /**
     * Try-with-resources gate around each native call. The constructor tries the read lock without
     * waiting, and waits for it only while the state is 1. While destroying with the write lock
     * held by another thread, tryLock fails and no wait happens, so the guard is inactive. After
     * destroy, with the state at 0, tryLock succeeds but isActive is false.
     */
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;
        public ApiCallGuard(String apiName) {
            TIME_TRACE.write(apiName);
            locked = mEngineHandlerReadLock.tryLock();
            // wait for the lock only while the engine is in the created state
            if(!locked && (mEngineHandlerState.get() == 1)) {
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        /**
         * A lock held while the state is 2 still counts as active. That lets teardown code running
         * under the write lock use the guarded methods.
         */
        public boolean isActive() {
            return locked && (mEngineHandlerState.get() != 0);
        }

        /**
         * Try-with-resources calls close even when the guarded body throws, for example on a null
         * enum argument. The read lock is therefore released and the trace flushed on every path.
         */
        @Override
        public void close() {
            TIME_TRACE.flush();
            // Only a lock this guard actually took is released, so an inactive guard releases
            // nothing and a second close does nothing.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    /**
     * Fills null rotation, mirror and render modes in the caller's canvas object itself. The
     * defaults (rotation 0, mirror front only, render auto) therefore remain on the canvas after
     * the call. A null canvas is left as it is.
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

    /**
     * Destroys without a completion observer; destroy(observer) takes the same path with an
     * observer passed to nativeDestroy.
     */
    @Override
    public void destroy() {
        final LogSink currentSink = TIME_TRACE;
        currentSink.write("destroy");
        // Passing null means no completion callback is delivered.
        destoryPrivate(null);
        currentSink.flush();
    }

    /**
     * Disables audio UI callbacks and gives the device monitor a 0 native callback before asking
     * for the write lock. It then unregisters the texture observer and tears down inside
     * destroyEngineInLock. A repeated call, or a call on an engine that never reached state 1,
     * still runs the first two steps but skips the teardown.
     */
    private void destoryPrivate(final AliRtcDestroyCompletionObserver observer) {
        // Static flag, so this affects every instance; each constructor sets it back to true.
        WebRtcAudioManager.mUiCallbackEnable = false;
        // Runs even when destroyEngineInLock then refuses because the engine is not in state 1.
        mDeviceMonitor.setNativeCallback(0L);
        destroyEngineInLock(()->{
            LogRouter.logInfo(TAG, "[API]destroy");
            // Runs before destroyEngine, while the handle is still valid. Its guard is active
            // because this thread holds the write lock and the state is 2.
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
        // On a channel engine destroyEngine uses nativeDestroyChannel, so the observer is not
        // stored and no completion is reported.
        destoryPrivate(observer);
        currentSink.flush();
    }


    /**
     * Posted through ThreadUtils.runInBackground. The native orientation is updated only when
     * forceUpdate is set or the rotation changed since the last update.
     */
    void updateViewOrientation(final boolean forceUpdate) {
        // The work runs on a background thread, and the static mContext is read when it runs. If
        // the primary engine has been destroyed by then, the context is null and only an error is
        // logged.
        ThreadUtils.runInBackground(() -> {
            Context context = mContext;
            // Null after the primary engine's destroyEngine has cleared the static context.
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // A missing WindowManager is treated like a missing display: an error is logged
                // and nothing is sent.
                Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                if (display == null) {
                    LogRouter.logError(TAG, "[v]updateViewOrientation display is null!");
                } else {
                    // Display.getRotation returns one of the four ROTATION_ constants, 0 to 3.
                    // mCheckOrientation starts at -1, so the first run on any instance passes this
                    // check.
                    int ori = display.getRotation();
                    if (forceUpdate || (ori != mCheckOrientation)) {

                        LogRouter.logInfo(TAG, "[v]updateViewOrientation forceUpdate(" + forceUpdate
                                + ") display getRotation=" + ori + ",mCheckOrientation=" + mCheckOrientation);
                        // Only automatic mode, or no mode set yet (-1), applies the rotation.
                        // Example: mode unset, rotation 1, last value 0 gives mCheckOrientation 1,
                        // and 1 goes to native code. With a fixed mode the rotation is only logged
                        // and mCheckOrientation is left unchanged, so every later call logs again.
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
    /**
     * Static application context shared by all instances. Each constructor sets it, and the
     * primary engine's destroyEngine clears it.
     */
    static Context mContext;

    /**
     * Static last display rotation sent to native code, -1 until the first update, shared by all
     * instances.
     */
    private static volatile int mCheckOrientation = -1;

    /**
     * Empty body; the USB device event is ignored.
     */
    @Override
    @Deprecated
    public void setUsbDeviceEvent(AliRtcUsbDeviceEvent devEvents) {
    }

    /**
     * Returns null on every call.
     */
    @Override
    @Deprecated
    public AliRtcUsbDeviceEvent getUsbDeviceEvent() {
        LogRouter.logInfo(TAG, "[API]getUsbDeviceEvent");
        return null;
    }

    /**
     * Returns false on every call.
     */
    @Override
    @Deprecated
    public boolean isUsbDeviceDetected() {
        return false;
    }

    /**
     * Returns nothing, so an inactive engine shows up only in the log.
     */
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

    /**
     * Allowed only before joining. isInCall opens a second guard on the same thread, which
     * succeeds because the read lock is reentrant. A true result returns -1 without touching
     * native state.
     */
    @Override
    public int setAudioOnlyMode(boolean audioOnly) {
        LogRouter.logInfo(TAG, "[API]setAudioOnlyMode:audioOnly:" + audioOnly);
        try (ApiCallGuard guard = new ApiCallGuard("setAudioOnlyMode")){
            if (guard.isActive()) {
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

    /**
     * authInfo is read for the log before the guard, so it must not be null. The app id is given
     * to LogRouter for log upload before the native join.
     */
    @Override
    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        LogRouter.logInfo(TAG, "[API]joinChannel:authInfo" + authInfo.toString() + "&userName:" + userName);
        try (ApiCallGuard guard = new ApiCallGuard("joinChannel")){
            if (guard.isActive()) {
                LogRouter.setUploadAppId(authInfo.getAppId());
                int ret = nativeJoinChannel(mRtcEngineHandler, authInfo, userName);
                LogRouter.logInfo(TAG, "[API][End]joinChannel");
                return ret;
            }
            LogRouter.logInfo(TAG, "[API]joinChannel:mRtcEngineHandler is null");
        }
        return -1;
    }


    /**
     * Moves the state from 0 to 1 and obtains the native handle; a second call returns before any
     * native work. The primary engine also creates native hardware info and calls nativeCreate,
     * while a channel calls nativeCreateChannel. On a zero handle the state stays 1 and
     * mAliRtcViewManager stays null.
     */
    private void innerCreate(String extras) {

        // Null or empty extras become "", so the native create call receives a non-null string.
        String assertExtras = extras;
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

        if (0 == mRtcEngineHandler) {
            LogRouter.logInfo(TAG, "innerCreate init fail isSdk:" + mSdk + " !");
            currentSink.flush();
            return;
        }


        // The view manager needs a valid handle, so it is built only after the zero check.
        mAliRtcViewManager = new AliRtcViewManager(mRtcEngineHandler);

        LogRouter.logInfo(TAG, "log init" + " issdk " + mSdk + " !,"
                + " [API]getCurrentThreadID:"
                + (Looper.getMainLooper().getThread().getId()));




        // Every return path flushes TIME_TRACE, matching the write made at the top of the method.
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

    /**
     * Guards mAliRtcAudioVolumeObserver between unRegisterAudioVolumeObserver and the volume and
     * active-speaker JNI callbacks.
     */
    private final Object mAudioVolumeLock = new Object();
    /**
     * Holds 5, the same value sendMediaExtensionMsg passes as its channel argument.
     */
    private final int DEFAULT_SEI_PAYLOAD_TYPE = 5;

    native private void nativeSetEngineStart(long ptr, long onCreate, long createRet, long activitycreat,
                                             long activityStart, long activitResume, long startup, long ctor,
                                             long ctorEnd, long createEnd, long jniInit);

    /**
     * Records the wall-clock time before the native join and reports it with the time after it to
     * nativeSetJoinChannelCost. For example, a join that takes 120 ms gives stamps 120 ms apart.
     * The token is logged as ***.
     */
    @Override
    public int joinChannel(String token, String channelId, String userId, String userName) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine",
                "[API]joinChannel:token:***&channelId:" + channelId + "&userId:" + userId + "&userName:" + userName);
        long clientJoinStartTs = System.currentTimeMillis();

        try (ApiCallGuard apiCall = new ApiCallGuard("joinChannelWithChannelId")) {
            if (apiCall.isActive()) {
                ret = nativeJoinChannelV2(mRtcEngineHandler, token, channelId, userId, userName);
                // The cost is reported whatever the join returns, including an error code.
                nativeSetJoinChannelCost(mRtcEngineHandler, clientJoinStartTs, System.currentTimeMillis());
                LogRouter.logInfo("AliRTCEngine", "[API][End]joinChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]joinChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    /**
     * Uses the same timing as the token-and-ids overload. channelParam is read for the log before
     * the guard, so it must not be null.
     */
    @Override
    public int joinChannel(String token, AliRTCSdkChannelParam channelParam) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine",
                "[API]joinChannel:token:***&channelId:" + channelParam.channelId + "&userId:" + channelParam.userId
                        + "&userName:" + channelParam.userName + "&capabilityProfile:" + channelParam.capabilityProfile);
        long clientJoinStartTs = System.currentTimeMillis();

        try (ApiCallGuard apiCall = new ApiCallGuard("joinChannelWithChannelParam")) {
            if (apiCall.isActive()) {
                ret = nativeJoinChannelV3(mRtcEngineHandler, token, channelParam);
                nativeSetJoinChannelCost(mRtcEngineHandler, clientJoinStartTs, System.currentTimeMillis());
                LogRouter.logInfo("AliRTCEngine", "[API][End]joinChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]joinChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    /**
     * Same as the channelParam join with AI agent parameters added. Both objects are read for
     * logging before the guard, so neither may be null.
     */
    @Override
    public int joinAIChannel(String token, AliRTCSdkChannelParam channelParam, AliRTCSdkAIAgentParam aiAgentParam) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine",
                "[API]joinChannel:token:***&channelId:" + channelParam.channelId + "&userId:" + channelParam.userId
                        + "&userName:" + channelParam.userName + "&capabilityProfile:" + channelParam.capabilityProfile
                        + "&agentId:" + aiAgentParam.agentId
                        + "&region:" + aiAgentParam.region + "&action:" + aiAgentParam.action
                        + "&parans:" + aiAgentParam.params);
        long clientJoinStartTs = System.currentTimeMillis();

        try (ApiCallGuard apiCall = new ApiCallGuard("joinAIChannel")) {
            if (apiCall.isActive()) {
                ret = nativeJoinChannelV4(mRtcEngineHandler, token, channelParam, aiAgentParam);
                nativeSetJoinChannelCost(mRtcEngineHandler, clientJoinStartTs, System.currentTimeMillis());
                LogRouter.logInfo("AliRTCEngine", "[API][End]joinChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]joinChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    @Override
    public int setParameter(String param) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]setParameter:param : " + param);

        try (ApiCallGuard apiCall = new ApiCallGuard("setParameter")) {
            if (apiCall.isActive()) {
                ret = nativeSetParameter(mRtcEngineHandler, param);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setParameter");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]setParameter:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    /**
     * Falls back to an empty string, not null, when the guard is inactive.
     */
    @Override
    public String getParameter(String param) {
        String result = "";
        LogRouter.logInfo("AliRTCEngine", "[API]getParameter:param : " + param);

        try (ApiCallGuard apiCall = new ApiCallGuard("getParameter")) {
            if (apiCall.isActive()) {
                result = nativeGetParameter(mRtcEngineHandler, param);
                LogRouter.logInfo("AliRTCEngine", "[API][End]getParameter");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]getParameter:mRtcEngineHandler is null");
                return result;
            }
        }
        return result;
    }

    @Override
    public int setExtras(String extras) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]setExtras extras : " + extras);

        try (ApiCallGuard apiCall = new ApiCallGuard("setExtras")) {
            if (apiCall.isActive()) {
                ret = nativeSetExtras(mRtcEngineHandler, extras);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setExtras ret : " + ret);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]setExtras:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    /**
     * authinfo.toString() runs before the guard, so authinfo must not be null.
     */
    @Override
    public int switchChannel(AliRtcAuthInfo authinfo) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]switchChannel authInfo : " + authinfo.toString());

        try (ApiCallGuard apiCall = new ApiCallGuard("switchChannel")) {
            if (apiCall.isActive()) {
                ret = nativeSwitchChannel(mRtcEngineHandler, authinfo);
                LogRouter.logInfo("AliRTCEngine", "[API][End]switchChannel ret : " + ret);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]switchChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    /**
     * Passes a timeout of 0 ms to the native leave. If the native call throws, the exception is
     * printed and -1 is returned, because ret keeps its initial value.
     */
    @Override
    public int leaveChannel() {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]leaveChannel");

        try (ApiCallGuard apiCall = new ApiCallGuard("leaveChannel")) {
            if (apiCall.isActive()) {
                try {
                    ret = nativeLeaveChannel(mRtcEngineHandler, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogRouter.logInfo("AliRTCEngine", "[API][End]leaveChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]leaveChannel:mRtcEngineHandler is null");
                return ret;
            }
        }

        return ret;
    }

    /**
     * Also used by setAudioOnlyMode, startScreenShare and stopScreenShare, which call it from
     * inside their own guard. It reports false whenever its guard is inactive.
     */
    @Override
    public boolean isInCall() {
        boolean isInIndeed = false;
        try (ApiCallGuard apiCall = new ApiCallGuard("isInCall")) {
            if (apiCall.isActive()) {
                isInIndeed = nativeIsInCall(mRtcEngineHandler);
            }
        }
        return isInIndeed;
    }

    /**
     * Unpacks the enum fields to their integer values, so config and its preference,
     * cameraDirection and cameraCaptureProfile must be non-null. Nothing is logged.
     */
    @Override
    public int setCameraCapturerConfiguration(AliEngineCameraCapturerConfiguration config) {
        int ret = -1;
        try (ApiCallGuard apiCall = new ApiCallGuard("setCameraCapturerConfiguration")) {
            if (apiCall.isActive()) {
                ret = nativeSetCameraCapturerConfiguration(mRtcEngineHandler, config.preference.getValue(),
                        config.cameraDirection.getValue(), config.fps, config.cameraCaptureProfile.getValue(),
                        config.disableVideoCaptureReverse, config.captureObserverOriginal, config.textureEncode,
                        config.cameraTextureCapture);
            }
        }

        return ret;
    }

    /**
     * View creation needs no engine handle and no guard. The application context of the given
     * context is used, so the view does not hold the caller's context.
     */
    @Override
    public SurfaceView createRenderSurfaceView(Context context) {
        TIME_TRACE.write("createRenderSurfaceView");
        SophonSurfaceView sophonSurfaceView = new SophonSurfaceView(context.getApplicationContext());
        TIME_TRACE.flush();
        return sophonSurfaceView;
    }

    @Override
    public TextureView createRenderTextureView(Context context) {
        TIME_TRACE.write("createRenderTextureView");
        SophonTextureView sophonTextureView = new SophonTextureView(context.getApplicationContext());
        TIME_TRACE.flush();

        return sophonTextureView;
    }

    @Override
    public View createRenderSurfaceTexture(Context context, SurfaceTexture surfaceTexture) {
        TIME_TRACE.write("createRenderSurfaceTextureFakeView");
        SophonSurfaceTextureFakeView sophonSurfaceTextureFakeView = new SophonSurfaceTextureFakeView(context.getApplicationContext(), surfaceTexture);
        TIME_TRACE.flush();

        return sophonSurfaceTextureFakeView;
    }



    /**
     * Logs the canvas, normalizes it and hands it to the view manager. The result is 0 whenever
     * the guard is active, because the view manager's outcome is not returned.
     */
    @Override
    public int setLocalViewConfig(AliRtcVideoCanvas local_canvas, AliRtcVideoTrack track) {
        try (ApiCallGuard apiCall = new ApiCallGuard("setLocalViewConfig")) {
            if (apiCall.isActive()) {
                LogRouter.logInfo("AliRTCEngine",
                        "[API]setLocalViewConfig:canvas:" + (local_canvas == null ? "null" : local_canvas.toString()) + "&&videoTrack:" + track);
                checkVideoCanvas(local_canvas);
                mAliRtcViewManager.setLocalViewConfig(local_canvas, track, this);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setLocalViewConfig:0");
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * mPreviewStarted is set to true after the native call whatever it returns. destroyEngine and
     * the focus and exposure point setters read that flag.
     */
    @Override
    public int startPreview() {
        int ret = -1;
        try (ApiCallGuard apiCall = new ApiCallGuard("startPreview")) {
            if (apiCall.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startPreview");
                ret = nativeStartPreview(mRtcEngineHandler);
                mPreviewStarted = true;
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startPreview:0");
            }
        }

        return ret;
    }

    /**
     * Clears mPreviewStarted after the native call. destroyEngine calls this only while the flag
     * is set.
     */
    @Override
    public int stopPreview() {
        int nRet = -1;

        try (ApiCallGuard apiCall = new ApiCallGuard("stopPreview")) {
            if (apiCall.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]stopPreview");
                nRet = nativeStopPreview(mRtcEngineHandler);
                mPreviewStarted = false;
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopPreview:0");
            }
        }

        return nRet;
    }

    /**
     * Returns the native result directly. Only the inactive case is logged on the way out.
     */
    @Override
    public int enableLocalVideo(boolean enable) {
        LogRouter.logInfo("AliRTCEngine", "[API]enableLocalVideo:enabled:" + enable);
        try (ApiCallGuard apiCall = new ApiCallGuard("enableLocalVideo")) {
            if (apiCall.isActive()) {
                return nativeEnableLocalVideo(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableLocalVideo: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int enableVideoCapture(boolean enable) {
        LogRouter.logInfo("AliRTCEngine", "[API]enableVideoCapture:enabled:" + enable);
        try (ApiCallGuard apiCall = new ApiCallGuard("enableVideoCapture")) {
            if (apiCall.isActive()) {
                return nativeEnableVideoCapture(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableVideoCapture: SDK is null:-1");
                return -1;
            }
        }
    }


    @Override
    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        LogRouter.logInfo("AliRTCEngine", "[API]muteLocalCamera:mute:" + mute + "&&VideoTrack:" + track);
        try (ApiCallGuard apiCall = new ApiCallGuard("muteLocalCamera")) {
            if (apiCall.isActive()) {
                return nativeMuteLocalCamera(mRtcEngineHandler, mute, track.getValue());
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteLocalCamera: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int publishLocalVideoStream(boolean enable) {
        try (ApiCallGuard apiCall = new ApiCallGuard("publishLocalVideoStream")) {
            if (apiCall.isActive()) {
                return nativePublishLocalVideoStream(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]publishLocalVideoStream: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int muteLocalMic(boolean enable, AliRtcMuteLocalAudioMode mode) {
        LogRouter.logInfo("AliRTCEngine", "[API]muteLocalMic:mute:" + enable + "mode:" + mode);
        try (ApiCallGuard apiCall = new ApiCallGuard("muteLocalMic")) {
            if (apiCall.isActive()) {
                int ret = nativeMuteLocalMic(mRtcEngineHandler, enable, mode.getValue());
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteLocalMic:0");
                return ret;
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteLocalMic: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public boolean isCameraOn() {
        try (ApiCallGuard apiCall = new ApiCallGuard("isCameraOn")) {
            if (apiCall.isActive()) {
                boolean bIsCameraOn = nativeIsCameraOn(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][Result]isCameraOn:" + bIsCameraOn);
                return bIsCameraOn;
            } else {
                return false;
            }
        }
    }

    @Override
    public int publishLocalAudioStream(boolean enable) {
        try (ApiCallGuard apiCall = new ApiCallGuard("publishLocalAudioStream")) {
            if (apiCall.isActive()) {
                return nativePublishLocalAudioStream(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]publishLocalAudioStream: SDK is null:-1");
                return -1;
            }
        }
    }

    // 通过RTS地址推流
    @Override
    public int PublishStreamByRtsUrl(String rtsUrl) {
        LogRouter.logInfo("AliRTCEngine", "[API]PublishStreamByRtsUrl:rtsUrl:" + rtsUrl);

        try (ApiCallGuard callGuard = new ApiCallGuard("PublishStreamByRtsUrl")) {
            if(callGuard.isActive()) {
                return nativePublishStreamByRtsUrl(mRtcEngineHandler, rtsUrl);
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]PublishStreamByRtsUrl: SDK is null:-1");
                return -1;
            }
        }
    }

    // 停止通过RTS地址推流
    @Override
    public int StopPublishStreamByRtsUrl(String rtsUrl) {
        LogRouter.logInfo("AliRTCEngine", "[API]StopPublishStreamByRtsUrl:rtsUrl:" + rtsUrl);

        try (ApiCallGuard callGuard = new ApiCallGuard("StopPublishStreamByRtsUrl")) {
            if(callGuard.isActive()) {
                return nativeStopPublishStreamByRtsUrl(mRtcEngineHandler, rtsUrl);
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]StopPublishStreamByRtsUrl: SDK is null:-1");
                return -1;
            }
        }
    }

    // 通过RTS地址订阅拉流
    @Override
    public int SubscribeStreamByRtsUrl(String rtsUrl, String uid) {
        // Delegates with autoSubscribeVideo set to false. The guard and the native call are in the
        // three-argument overload.
        LogRouter.logInfo("AliRTCEngine", "[API]SubscribeStreamByRtsUrl:rtsUrl:" + rtsUrl + "uid:" + uid);

        return SubscribeStreamByRtsUrl(rtsUrl, uid, false);
    }

    @Override
    public int SubscribeStreamByRtsUrl(String rtsUrl, String uid, boolean autoSubscribeVideo) {
        LogRouter.logInfo("AliRTCEngine", "[API]SubscribeStreamByRtsUrl:rtsUrl:" + rtsUrl + "uid:" + uid  + "preLoad:" + autoSubscribeVideo);

        try (ApiCallGuard callGuard = new ApiCallGuard("SubscribeStreamByRtsUrl")) {
            if(callGuard.isActive()) {
                return nativeSubscribeStreamByRtsUrl(mRtcEngineHandler, rtsUrl, uid, autoSubscribeVideo);
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]SubscribeStreamByRtsUrl: SDK is null:-1");
                return -1;
            }
        }
    }

    // 停止订阅RTS拉流
    @Override
    public int StopSubscribeStreamByRtsUserId(String uid) {
        LogRouter.logInfo("AliRTCEngine", "[API]StopSubscribeStreamByRtsUserId:uid:" + uid);

        try (ApiCallGuard callGuard = new ApiCallGuard("StopSubscribeStreamByRtsUserId")) {
            if(callGuard.isActive()) {
                return nativeStopSubscribeStreamByRtsUserId(mRtcEngineHandler, uid);
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]StopSubscribeStreamByRtsUserId: SDK is null:-1");
                return -1;
            }
        }
    }

    // 暂停RTS拉流
    @Override
    public int PauseRtsStreamByRtsUserId(String uid) {
        LogRouter.logInfo("AliRTCEngine", "[API]PauseRtsStreamByRtsUserId:uid:" + uid);

        try (ApiCallGuard callGuard = new ApiCallGuard("PauseRtsStreamByRtsUserId")) {
            if(callGuard.isActive()) {
                return nativePauseRtsStreamByRtsUserId(mRtcEngineHandler, uid);
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]PauseRtsStreamByRtsUserId: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int ResumeRtsStreamByRtsUserId(String uid) {
        LogRouter.logInfo("AliRTCEngine", "[API]ResumeRtsStreamByRtsUserId:uid:" + uid);

        try (ApiCallGuard callGuard = new ApiCallGuard("ResumeRtsStreamByRtsUserId")) {
            if(callGuard.isActive()) {
                return nativeResumeRtsStreamByRtsUserId(mRtcEngineHandler, uid);
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]ResumeRtsStreamByRtsUserId: SDK is null:-1");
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
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]publishLocalDualAudioStream: SDK is null:-1");
                return -1;
            }
        }
    }

    // 设置视频镜像接口
    @Override
    public int setVideoMirrorMode(AliRtcVideoPipelineMirrorMode mirrorMode) {

        try (ApiCallGuard callGuard = new ApiCallGuard("setVideoMirrorMode")) {
            if(callGuard.isActive()) {
                return nativeSetVideoMirrorMode(mRtcEngineHandler, mirrorMode.getValue());
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setVideoMirrorMode: SDK is null:-1");
                return -1;
            }
        }
    }


    // 设置视频前处理到输出编码质量模式
    @Override
    public void setCapturePipelineScaleMode(AliRtcCapturePipelineScaleMode pipelineScaleMode) {

        try (ApiCallGuard callGuard = new ApiCallGuard("setCapturePipelineScaleMode")) {
            if(callGuard.isActive()) {
                nativeSetCapturePipelineScaleMode(mRtcEngineHandler, pipelineScaleMode.getValue());
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCapturePipelineScaleMode: SDK is null:-1");
            }
        }
    }

    /**
     * Fills null mirror, rotation and orientation modes on the caller's object itself, then
     * flattens the configuration into native arguments. dimensions, encodeCodecType and codecType
     * get no defaults, so they must be set.
     */
    @Override
    public int setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration videoEncoderConfiguration) {

        try(ApiCallGuard callGuard = new ApiCallGuard("setVideoEncoderConfiguration")){
            if(callGuard.isActive()){
                if (videoEncoderConfiguration.mirrorMode == null) {
                    videoEncoderConfiguration.mirrorMode = AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
                }

                if (videoEncoderConfiguration.rotationMode == null) {
                    videoEncoderConfiguration.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
                }

                if (videoEncoderConfiguration.orientationMode == null) {
                    videoEncoderConfiguration.orientationMode = AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeAdaptive;
                }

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
        return -1;
    }

    /**
     * Only rotationMode is defaulted, to 0, and the default is written back to the caller's
     * object. dimensions must be set because it is read for the log.
     */
    @Override
    public int setScreenShareEncoderConfiguration(AliRtcScreenShareEncoderConfiguration configuration) {

        try (ApiCallGuard callGuard = new ApiCallGuard("setScreenShareEncoderConfiguration")) {
            if(callGuard.isActive()){
                int ret = 0;

                if (configuration.rotationMode == null) {
                    LogRouter.logWarn("AliRTCEngine", "[API]setScreenShareEncoderConfiguration: rotationMode null");
                    configuration.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
                }

                LogRouter.logInfo("AliRTCEngine", "[API]setScreenShareEncoderConfiguration:width:" + configuration.dimensions.width +
                        "&&height:" + configuration.dimensions.height + "&&fps:" + configuration.frameRate + "&&bitrate:" + configuration.bitrate + "&&rotation:" + configuration.rotationMode.getValue());
                ret = nativeSetScreenShareEncoderConfiguration(mRtcEngineHandler, configuration.dimensions.width,
                        configuration.dimensions.height, configuration.frameRate, configuration.bitrate,
                        configuration.keyFrameInterval, configuration.forceStrictKeyFrameInterval, configuration.rotationMode.getValue());

                LogRouter.logInfo("AliRTCEngine", "[API][End]setScreenShareEncoderConfiguration");
                return ret;
            }
            return -1;
        }
    }

    /**
     * codecType must be non-null; it is read for both the log and the native call. The native
     * result is discarded.
     */
    @Override
    public void setVideoDecoderConfiguration(AliRtcVideoDecoderConfiguration videoDecoderConfiguration){

        try (ApiCallGuard callGuard = new ApiCallGuard("setVideoDecoderConfiguration")) {
            if(callGuard.isActive()){
                LogRouter.logInfo("AliRTCEngine", "[API]setVideoDecoderConfiguration:codecType:" + videoDecoderConfiguration.codecType.getValue() +
                        "&&enableHardwareDecoderBframe:" + videoDecoderConfiguration.enableHardwareDecoderBframe +
                        "&&textureBindContext:" + videoDecoderConfiguration.textureBindContext);
                nativeSetVideoDecoderConfiguration(mRtcEngineHandler, videoDecoderConfiguration.codecType.getValue(),
                        videoDecoderConfiguration.enableHardwareDecoderBframe, videoDecoderConfiguration.textureBindContext);

                LogRouter.logInfo("AliRTCEngine", "[API][End]setVideoDecoderConfiguration");
            }
        }
    }

    /**
     * Only a single camera or screen track is accepted; No and Both are rejected with -1 before
     * the guard. The canvas is normalized before the guard too, so its modes are filled in even if
     * the engine turns out to be inactive.
     */
    @Override
    public int setRemoteViewConfig(AliRtcVideoCanvas viewCanvas, String uid, AliRtcVideoTrack track) {

        LogRouter.logInfo("AliRTCEngine", "[API]setRemoteViewConfig:canvas:" + (viewCanvas == null ? null : viewCanvas.toString()) + "&&uid:" + uid + "&&VideoTrack:" +  track);

        if (track == AliRtcVideoTrack.AliRtcVideoTrackNo || track == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: error video track:-1");
            return -1;
        }

        checkVideoCanvas(viewCanvas);

        try (ApiCallGuard callGuard = new ApiCallGuard("setRemoteViewConfig")) {
            if(callGuard.isActive()) {
                int ret = mAliRtcViewManager.setRemoteViewConfig(viewCanvas, uid, track, this);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRemoteViewConfig:0");
                return ret;
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: SDK is null:-1");
                return -1;
            }
        }
    }

    /**
     * An empty or null uid is rejected before the guard, so no trace entry is written. The volume
     * goes to native code as given.
     */
    @Override
    public int setRemoteAudioVolume(String uid, int volume) {
        LogRouter.logInfo("AliRTCEngine", "[API]setRemoteAudioVolume:uid:" + uid + "&&volume:" + volume);

        if(TextUtils.isEmpty(uid)) {
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume: uid is empty");
            return -1;
        }

        try (ApiCallGuard callGuard = new ApiCallGuard("setRemoteAudioVolume")) {
            if(callGuard.isActive()) {
                int ret = nativeSetRemoteAudioVolume(mRtcEngineHandler, uid, volume);

                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume:0");

                return ret;
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume: SDK is null" + -1);
                return -1;
            }
        }
    }

    /**
     * Same empty-uid check as setRemoteAudioVolume; isMute goes straight to
     * nativeEnableRemoteAudio.
     */
    @Override
    public int muteRemoteAudioPlaying(String uid, boolean isMute) {
        LogRouter.logInfo("AliRTCEngine", "[API]muteRemoteAudioPlaying:uid:" + uid + "&&mute:" + isMute);

        if(TextUtils.isEmpty(uid)) {
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying: uid is empty");
            return -1;
        }

        try (ApiCallGuard callGuard = new ApiCallGuard("muteRemoteAudioPlaying")) {
            if(callGuard.isActive()) {
                int ret = nativeEnableRemoteAudio(mRtcEngineHandler, uid, isMute);

                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying:" + ret);
                return ret;
            }
            else{
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying: SDK is null" + -1);
                return -1;
            }
        }
    }

    @Override
    public boolean isLocalVideoStreamPublished() {

        try (ApiCallGuard callGuard = new ApiCallGuard("isLocalVideoStreamPublished")) {
            if(callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]isLocalVideoStreamPublished");

                boolean ret = nativeIsLocalVideoStreamPublished(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isLocalVideoStreamPublished:" + ret);
                return ret;
            }
        }
        return false;
    }

    @Override
    public boolean isScreenSharePublished() {

        try (ApiCallGuard callGuard = new ApiCallGuard("isScreenSharePublished")) {
            if(callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]isScreenSharePublished");

                boolean ret = nativeIsScreenSharePublished(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isScreenSharePublished:" + ret);
                return ret;
            }
        }
        return false;
    }

    /**
     * 判断本地音频流是否发布成功。
     *
     * @return
     * true：本地音频流发布成功。
     * false：本地音频流发布失败。
     */
    @Override
    public boolean isLocalAudioStreamPublished() {
        try (ApiCallGuard event = new ApiCallGuard("isLocalAudioStreamPublished")) {
            if(!event.isActive()) {
                return false;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]isLocalAudioStreamPublished");
            boolean res = nativeIsLocalAudioStreamPublished(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isLocalAudioStreamPublished:" + res);

            return res;
        }
    }

    /**
     * 判断本地小流是否发布成功。
     * @note 需要开启小流模式发布
     *
     * @return
     * true：本地小流发布成功。
     * false：本地小流发布失败。
     */
    @Override
    public boolean isLocalDualAudioStreamPublished() {
        try(ApiCallGuard event = new ApiCallGuard("isLocalDualAudioStreamPublished")) {
            if(!event.isActive()) {
                return false;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]isLocalDualAudioStreamPublished");
            boolean res = nativeIsLocalDualAudioStreamPublished(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isLocalDualAudioStreamPublished:" + res);

            return res;
        }
    }

    /**
     * 发布或停止发布小流。
     * @param enable
     * true：小流发布成功。
     * false：小流停止发布。
     *
     * @return
     * 0：接口调用成功
     * <0：接口调用失败
     */
    @Override
    public int publishLocalDualStream(boolean enable) {
        try(ApiCallGuard event = new ApiCallGuard("publishLocalDualStream")){
            if(!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]publishLocalDualStream: enable:" + enable);
            // The native result is dropped; the method reports 0 whenever the guard is active.
            nativePublishLocalDualStream(mRtcEngineHandler, enable);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]publishLocalDualStream:0");
            return 0;
        }
    }

    /**
     * 判断本地小流是否发布成功。
     * @note 需要开启小流模式发布
     *
     * @return
     * true：本地小流发布成功。
     * false：本地小流发布失败。
     */
    @Override
    public boolean isDualStreamPublished() {
        try (ApiCallGuard event = new ApiCallGuard("isDualStreamPublished")){
            if(!event.isActive()) {
                return false;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]isDualStreamModeEnabled");
            boolean result = nativeIsDualStreamPublished(mRtcEngineHandler);

            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isDualStreamModeEnabled:"+result);

            return result;
        }
    }

    /**
     * 设置要订阅的远端流类型。
     * <p>
     * 默认情况下，下行网络环境差时只会接收主流，如需订阅小流必须调用此函数；
     * 如果只订阅小流而不订阅主流，需要将(@link{AliRTCSdk.setRemoteDefaultVideoStreamType}的defaultType参数设为AliRtcVideoStreamLow;
     * 如果要订阅大分辨率的小流，(@link{AliRTCSdk.setVideoEncoderConfiguration}视频编码参数就需要将dualStreamMode参数设置为AliRtcLowStreamBigHighStreamSmall;。
     *
     * @param uid 订阅来源用户id。
     * @param streamType  视频流类型，详见 {@link AliRtcVideoStreamType}
     *
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int setRemoteVideoStreamType(String uid, AliRtcVideoStreamType streamType) {
        // An empty uid is rejected before the guard, so no trace entry is written for it.
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("setRemoteVideoStreamType")){
            if(!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]setRemoteVideoStream:uid: " + uid + "&&streamType: " + streamType);
            int result = nativeSetRemoteVideoStreamType(mRtcEngineHandler, uid, streamType.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API][End]setRemoteVideoStream");

            return result;
        }
    }

    /**
     * 设置要订阅的远端流类型。
     *
     * 默认情况下，下行网络环境差时只会接收主流。
     * 如果只订阅小流而不订阅主流，需要将(@link{AliRTCSdk.setRemoteDefaultVideoStreamType}的defaultType参数设为AliRtcVideoStreamLow;
     * 如果要订阅大分辨率的小流，(@link{AliRTCSdk.setVideoEncoderConfiguration}视频编码参数就需要将dualStreamMode参数设置为AliRtcLowStreamBigHighStreamSmall;
     * @param streamType 订阅的情况的视频流分辨率类型。详见 {@link AliRtcVideoStreamType}
     * @note 接口可动态调用，调用后对全局订阅的远端用户有效。
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int setRemoteDefaultVideoStreamType(AliRtcVideoStreamType streamType) {
        try(ApiCallGuard event = new ApiCallGuard("setRemoteDefaultVideoStreamType")){
            if(!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]setRemoteDefaultVideoStreamType:streamType: " + streamType);
            int result = nativeSetRemoteDefaultVideoStreamType(mRtcEngineHandler, streamType.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API][End]setRemoteDefaultVideoStreamType");

            return result;
        }
    }

    /**
     * 设置默认的音频订阅状态。
     * 设置后……，默认订阅所有远端用户音频。
     *
     * @param sub true：默认订阅；false：默认不订阅。
     * 
     * @note 接口可动态调用
     * 
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int setDefaultSubscribeAllRemoteAudioStreams(boolean sub) {
        try (ApiCallGuard event = new ApiCallGuard("setDefaultSubscribeAllRemoteAudioStreams")){
            if (!event.isActive()) {
                return -1;
            }
            
            LogRouter.logInfo("AliRTCEngine", "[API]setDefaultSubscribeAllRemoteAudioStreams:sub: " + sub);
            int result = nativeSetDefaultSubscribeAllRemoteAudioStreams(mRtcEngineHandler, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]setDefaultSubscribeAllRemoteAudioStreams");

            return result;
        }
    }

    /**
     * 订阅所有远端用户的音频流。
     *
     * @param sub true：订阅；false：停止订阅。
     * 
     * @note 接口可动态调用，调用后对全局订阅的远端用户有效。正常订阅后使用停止订阅，可使用在房间内无人说话时，停止本地音频播放。
     * 
     * @return 
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeAllRemoteAudioStreams(boolean sub) {
        try (ApiCallGuard event = new ApiCallGuard("subscribeAllRemoteAudioStreams")) {
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]subscribeAllRemoteAudioStreams:sub: " + sub);
            int result = nativeSubscribeAllRemoteAudioStreams(mRtcEngineHandler, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeAllRemoteAudioStreams");

            return result;
        }
    }

    /**
     * 订阅所有远端用户的音频小流。
     *
     * @param sub true：订阅；false：停止订阅。
     *
     * @note 接口可动态调用，调用后对全局订阅的远端用户有效。正常订阅后使用停止订阅，可使用在房间内无人说话时，停止本地音频播放。
     *
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeAllRemoteDualAudioStreams(boolean sub) {
        try (ApiCallGuard event = new ApiCallGuard("subscribeAllRemoteDualAudioStreams")) {
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]subscribeAllRemoteDualAudioStreams:sub: " + sub);
            int result = nativeSubscribeAllRemoteDualAudioStreams(mRtcEngineHandler, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeAllRemoteDualAudioStreams");

            return result;
        }
    }

    /**
     * 开始订阅远端音频流，删除此接口后使用 {@see subscribeRemoteAudioStream:audioTrack:enable}
     * 
     * @param uid 订阅来源用户id。
     * @param sub true：订阅该来源用户音频；false：不订阅。
     * 
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeRemoteAudioStream(String uid, boolean sub) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteAudioStream")){
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteAudioStream:uid: " + uid + " sub:" + sub);

            int result = nativeSubscribeRemoteAudioStream(mRtcEngineHandler, uid, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteAudioStream");

            return result;
        }
    }

    /**
     * 开始订阅远端音频流。
     * 默认订阅主流走，可用于对小流进行订阅。
     * 
     * @param uid       订阅来源用户id。
     * @param audioTrack 音频流类型。详见 {@link AliRtcAudioTrack}
     * @param sub        true：订阅该来源用户音视频；false：不订阅。
     * 
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeRemoteAudioStream(String uid, AliRtcAudioTrack audioTrack, boolean sub) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteAudioStream")){
            if(!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteAudioStream:uid: " + uid + " track:" + audioTrack + " sub:" + sub);
            int result = nativeSubscribeRemoteAudioStreams(mRtcEngineHandler, uid, audioTrack.getValue(), sub);

            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteAudioStream");

            return result;
        }
    }

    /**
     * 设置默认的视频订阅状态。
     * 设置后……，默认订阅所有远端用户视频。
     *
     * @param sub true：默认订阅；false：默认不订阅。
     * 
     * @note 接口可动态调用
     * 
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int setDefaultSubscribeAllRemoteVideoStreams(boolean sub) {
        try (ApiCallGuard event = new ApiCallGuard("setDefaultSubscribeAllRemoteVideoStreams")) {
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]setDefaultSubscribeAllRemoteVideoStreams:sub: " + sub);
            int result = nativeSetDefaultSubscribeAllRemoteVideoStreams(mRtcEngineHandler, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]setDefaultSubscribeAllRemoteVideoStreams");

            return result;
        }
    }

    /**
     * 订阅所有远端用户的视频流。
     *
     * @param sub      true:订阅；false:停止订阅
     *
     * @note 接口可动态调用，调用后对全局订阅的远端用户有效。正常订阅后使用停止订阅，可使用在房间内无人说话时，停止本地视频播放。
     * 
     * @return
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeAllRemoteVideoStreams(boolean sub) {
        try (ApiCallGuard event = new ApiCallGuard("subscribeAllRemoteVideoStreams")) {
            if(!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]subscribeAllRemoteVideoStreams:sub: " + sub);
            int result = nativeSubscribeAllRemoteVideoStreams(mRtcEngineHandler, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeAllRemoteVideoStreams");

            return result;
        }
    }

    /**
     * 设置要订阅的远端流类型。
     *  默认订阅主流，可用于对小流进行订阅。
     * @param uid 订阅来源用户id。
     * @param videoTrack 视频流类型，详见 {@link AliRtcVideoTrack}
     * @param sub true:订阅;false:停止订阅
     * 
     * @return 
     * 0：方法调用成功。
     * <0：方法调用失败。 
     */
    @Override
    public int subscribeRemoteVideoStream(String uid, AliRtcVideoTrack videoTrack, boolean sub) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteVideoStream")){
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteVideoStream:uid: " + uid + " track:" + videoTrack + " sub:" + sub);
            int result = nativeSubscribeRemoteVideoStream(mRtcEngineHandler, uid, videoTrack.getValue(), sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteVideoStream");

            return result;
        }
    }

    /**
     * 开始订阅远程音视频流
     * 默认订阅视频主流和音频流，可用于对音视频小流、辅流等进行订阅。
     *
     * @param uid 订阅来源用户id。
     * @param videoTrack 视频轨道类型。详见 {@link AliRtcVideoTrack}
     * @param sub true：订阅该来源用户视频；false：不订阅。
     * @param sub_audio true：订阅该来源用户音频；false：不订阅。
     * 
     * @return 
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, boolean sub, boolean sub_audio) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteMediaStream")){
            if (!event.isActive() ) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]SubscribeRemoteMediaStream:uid: " + uid + " track:" + videoTrack + " subVideo:" + sub + ",subAudio" + sub_audio);
            int result = nativeSubscribeRemoteMediaStream(mRtcEngineHandler, uid, videoTrack.getValue(), sub, sub_audio);
            LogRouter.logInfo("AliRTCEngine", "[API][End]SubscribeRemoteMediaStream");
            return result;
        }
    }

    /**
     * 开始订阅远程音视频流，可用于对音视频小流、辅流等进行订阅。
     *
     * @param uid 订阅来源用户id。
     * @param videoTrack 视频流类型。详见 {@link AliRtcVideoTrack}
     * @param subVideo true：订阅该来源用户视频；false：不订阅。
     * @param audioTrack 音频流类型。详见 {@link AliRtcAudioTrack}
     * @param subAudio true：订阅该来源用户音频；false：不订阅。
     * 
     * @return 
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, boolean subVideo, AliRtcAudioTrack audioTrack, boolean subAudio) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteMediaStream")) {
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.logInfo("AliRTCEngine", "[API]SubscribeRemoteMediaStream:uid: " + uid + " videoTrack:" + videoTrack + " subVideo:" + subVideo + " audioTrack:" + audioTrack + ",subAudio" + subAudio);
            int result = nativeSubscribeRemoteMediaStream2(mRtcEngineHandler, uid,
                    videoTrack.getValue(), subVideo, audioTrack.getValue(), subAudio);
            LogRouter.logInfo("AliRTCEngine", "[API][End]SubscribeRemoteMediaStream");

            return result;
        }
    }

    /**
     * 开始订阅远程音视频流，可用于对音视频小流、辅流等进行订阅。
     *
     * @param uid 订阅来源用户id。
     * @param videoTrack 视频流类型。详见 {@link AliRtcVideoTrack}
     * @param audioTrack 音频流类型。详见 {@link AliRtcAudioTrack}
     * 
     * @return 
     * 0：方法调用成功。
     * <0：方法调用失败。
     */
    @Override
    public int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteMediaStream")){
            if (!event.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]SubscribeRemoteMediaStream:uid: " + uid + " videoTrack:" + videoTrack + " audioTrack:" + audioTrack);
            int result = nativeSubscribeRemoteMediaStream3(mRtcEngineHandler, uid, videoTrack.getValue(), audioTrack.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API][End]SubscribeRemoteMediaStream");

            return result;
        }
    }

    /**
     * Only uid is checked for emptiness; channelId goes to native code as given.
     */
    @Override
    public int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, boolean audioTrack, boolean sub) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteDestChannelStream")){
            if (!event.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteDestChannelStream:channelId: " + channelId + " uid: " + uid + " track:" + videoTrack + " sub_audio:" + audioTrack + " sub" + sub);
            int result = nativesubscribeRemoteDestChannelStream(mRtcEngineHandler, channelId, uid, videoTrack.getValue(), audioTrack, sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteDestChannelStream");
            return result;
        }
    }

    /**
     * Same uid check as the boolean-audio overload. Audio must be non-null because its integer
     * value is read.
     */
    @Override
    public int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack Audio, boolean sub) {
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteDestChannelStream")) {
            if (!event.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteDestChannelStream:channelId: " + channelId + " uid: " + uid + " videoTrack:" + videoTrack + " audioTrack:" + Audio + " sub" + sub);
            int result = nativesubscribeRemoteDestChannelStream2(mRtcEngineHandler, channelId, uid, videoTrack.getValue(), Audio.getValue(), sub);
            LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteDestChannelStream");
            return result;
        }
    }

	/**
	 * Here channelId is the value checked, since there is no uid; an empty id returns -1 before
	 * the guard.
	 */
	@Override
	public int subscribeRemoteDestChannelAllStream(String channelId, AliRtcEngine.AliRtcVideoTrack track, boolean subAudio, boolean subVideo) {
		if (TextUtils.isEmpty(channelId))
			return -1;
		try (ApiCallGuard guard = new ApiCallGuard("subscribeRemoteDestChannelAllStream")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteDestChannelAllStream:channelId: " + channelId + " track:" + track
						+ " sub_audio:" + subAudio + " sub" + subVideo);
				int ret = nativesubscribeRemoteDestChannelAllStream(mRtcEngineHandler, channelId, track.getValue(), subAudio, subVideo);
				LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteDestChannelAllStream");
				return ret;
			}
		}
		return -1;
	}

	/**
	 * Returns null, not an empty array, when the guard is inactive.
	 */
	@Override
	public String[] getOnlineRemoteUsers() {
		try (ApiCallGuard guard = new ApiCallGuard("getOnlineRemoteUsers")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]getOnlineRemoteUsers");
				return nativeGetOnlineRemoteUsers(mRtcEngineHandler);
			}
		}

		return null;

	}

	/**
	 * Combines native user data with the canvases this engine holds. When the view manager knows
	 * the uid, its camera and screen canvases are set on the result.
	 */
	@Override
	public AliRtcRemoteUserInfo getUserInfo(String uid) {
		if (TextUtils.isEmpty(uid))
			return null;
		try (ApiCallGuard guard = new ApiCallGuard("getUserInfo")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]getUserInfo:uid:" + uid);
				AliRtcRemoteUserInfo result = nativeGetUserInfo(mRtcEngineHandler, uid);
				if (mAliRtcViewManager.hasParticipant(uid)) {
					result.setCameraCanvas(mAliRtcViewManager.getRemoteCameraCanvas(uid));
					result.setScreenCanvas(mAliRtcViewManager.getRemoteScreenCanvas(uid));
				}
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getUserInfo:" + result.toString());
				return result;
			}
		}
		return null;
	}

	/**
	 * An empty uid gives false before the guard.
	 */
	@Override
	public boolean isUserOnline(String uid) {
		if (TextUtils.isEmpty(uid))
			return false;
		try (ApiCallGuard guard = new ApiCallGuard("isUserOnline")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]]isUserOnline:uid: " + uid);
				boolean isOnline = nativeIsUserOnline(mRtcEngineHandler, uid);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isUserOnline:" + isOnline);
				return isOnline;
			}
		}
		return false;

	}

	/**
	 * The native result is discarded, so 0 only means the call reached native code.
	 */
	@Override
	public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
		LogRouter.logInfo("AliRTCEngine", "[API]setDefaultAudioRoutetoSpeakerphone:enable: " + defaultToSpeaker);
		try (ApiCallGuard guard = new ApiCallGuard("setDefaultAudioRoutetoSpeakerphone")) {
			if (guard.isActive()) {
				nativeSetDefaultAudioRoutetoSpeakerphone(mRtcEngineHandler, defaultToSpeaker);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setDefaultAudioRoutetoSpeakerphone: " + 0);
				return 0;
			}
			LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setDefaultAudioRoutetoSpeakerphone: " + "SDK is null: " + -1);
		}
		return -1;
	}

	@Override
	public int enableSpeakerphone(boolean enable) {
		LogRouter.logInfo("AliRTCEngine", "[API]enableSpeakerphone:enable: " + enable);
		try (ApiCallGuard guard = new ApiCallGuard("enableSpeakerphone")) {
			if (guard.isActive()) {
				nativeEnableSpeakerphone(mRtcEngineHandler, enable);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableSpeakerphone: " + 0);
				return 0;
			}
			LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableSpeakerphone: " + "SDK is null: " + -1);
		}
		return -1;
	}

	/**
	 * Answers from the platform AudioManager, not from native code. Once past the guard and
	 * context checks, a device without the telephony feature reports true even with speakerphone
	 * off. With telephony, the AudioManager state is returned, or false if the service is
	 * unavailable.
	 */
	@Override
	public boolean isSpeakerOn() {
		try (ApiCallGuard guard = new ApiCallGuard("isSpeakerOn")) {
			if (guard.isActive()) {
				if (mContext == null) {
					return false;
				}
				LogRouter.logInfo("AliRTCEngine", "[API]isSpeakerOn");
				boolean speakerOn = false;
				AudioManager audioManager = (AudioManager) mContext.getApplicationContext()
						.getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					speakerOn = audioManager.isSpeakerphoneOn();
				}
				if (mContext.getApplicationContext().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isSpeakerOn:" + speakerOn);
					return speakerOn;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int switchCamera() {
		try (ApiCallGuard guard = new ApiCallGuard("switchCamera")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]switchCamera");
				int ret = nativeSwitchCamera(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]switchCamera:" + ret);
				return ret;
			}
		}
		return -1;
	}

	/**
	 * Falls back to the front camera when the guard is inactive.
	 */
	@Override
	public AliRtcCameraDirection getCurrentCameraDirection() {
		try (ApiCallGuard guard = new ApiCallGuard("getCurrentCameraDirection")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]getCurrentCameraDirection");
				AliRtcCameraDirection dstDirection = AliRtcCameraDirection
						.getByValue(nativeGetCaptureType(mRtcEngineHandler));
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getCurrentCameraDirection:" + dstDirection);
				return dstDirection;
			}
		}
		return AliRtcCameraDirection.CAMERA_FRONT;
	}

	@Override
	public int setCameraZoom(float factor) {
		try (ApiCallGuard guard = new ApiCallGuard("setCameraZoom")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]setCameraZoom:zoom: " + factor);
				nativeSetCameraZoom(mRtcEngineHandler, factor);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraZoom:" + 0);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * The zoom and exposure getters here return -1.0f when the guard is inactive, and the native
	 * value otherwise.
	 */
	@Override
	public float GetCameraMaxZoomFactor() {
		try (ApiCallGuard guard = new ApiCallGuard("GetCameraMaxZoomFactor")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetCameraMaxZoomFactor");
				float maxZoom = nativeGetCameraMaxZoomFactor(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetCameraMaxZoomFactor:" + maxZoom);
				return maxZoom;
			}
		}
		return -1.0f;
	}

	@Override
	public float GetCurrentZoom() {
		try (ApiCallGuard guard = new ApiCallGuard("GetCurrentZoom")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetCameraMaxZoomFactor");
				float zoom = nativeGetCurrentZoom(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetCurrentZoom:" + zoom);
				return zoom;
			}
		}
		return -1.0f;
	}

	@Override
	public int SetExposure(float factor) {
		try (ApiCallGuard guard = new ApiCallGuard("SetExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]SetExposure:exposure: " + factor);
				nativeSetExposure(mRtcEngineHandler, factor);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]SetExposure:" + 0);
				return 0;
			}
		}
		return -1;
	}

	@Override
	public float GetCurrentExposure() {
		try (ApiCallGuard guard = new ApiCallGuard("GetCurrentExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetCurrentExposure");
				float exposure = nativeGetCurrentExposure(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetCurrentExposure:" + exposure);
				return exposure;
			}
		}
		return -1.0f;
	}

	@Override
	public float GetMinExposure() {
		try (ApiCallGuard guard = new ApiCallGuard("GetMinExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetMinExposure");
				float exposure = nativeGetMinExposure(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetMinExposure:" + exposure);
				return exposure;
			}
		}
		return -1.0f;
	}

	@Override
	public float GetMaxExposure() {
		try (ApiCallGuard guard = new ApiCallGuard("GetMaxExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetMaxExposure");
				float exposure = nativeGetMaxExposure(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetMaxExposure:" + exposure);
				return exposure;
			}
		}
		return -1.0f;
	}

	/**
	 * The native status is dropped; 0 only means the call was made. The zoom and exposure setters
	 * do the same.
	 */
	@Override
	public int setCameraFlash(boolean flash) {
		try (ApiCallGuard guard = new ApiCallGuard("setCameraFlash")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]setCameraFlash:flash: " + flash);
				nativeSetCameraFlash(mRtcEngineHandler, flash);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraFlash:" + 0);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * The camera support queries return false when the guard is inactive.
	 */
	@Override
	public boolean isCameraFocusPointSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraFocusPointSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]isCameraFocusPointSupported");
				boolean isCameraFocusPointSupported = nativeIsCameraFocusPointSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraFocusPointSupported:" + isCameraFocusPointSupported);
				return isCameraFocusPointSupported;
			}
		}
		return false;
	}

	@Override
	public boolean isCameraTorchSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraTorchSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]IsCameraTorchSupported");
				boolean isCameraTorchSupported = nativeIsCameraTorchSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]IsCameraTorchSupported:" + isCameraTorchSupported);
				return isCameraTorchSupported;
			}
		}
		return false;
	}

	@Override
	public boolean isCameraZoomSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraZoomSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]isCameraZoomSupported");
				boolean isCameraZoomSupported = nativeIsCameraZoomSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraZoomSupported:" + isCameraZoomSupported);
				return isCameraZoomSupported;
			}
		}
		return false;
	}

	@Override
	public boolean isCameraExposurePointSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraExposurePointSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]isCameraExposurePointSupported");
				boolean isCameraExposurePointSupported = nativeIsCameraExposurePointSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraExposurePointSupported:" + isCameraExposurePointSupported);
				return isCameraExposurePointSupported;
			}
		}
		return false;
	}

    /**
     * Needs both an active engine and a started preview. If startPreview has not set
     * mPreviewStarted, the method logs a warning and returns -1. x and y go to native code as
     * given.
     */
    @Override
    public int setCameraFocusPoint(float x, float y) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setCameraFocusPoint")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            if (!mPreviewStarted) {
                LogRouter.logWarn("AliRTCEngine", "[API]setCameraFocusPoint: preview " + mPreviewStarted);
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setCameraFocusPoint:x:" + x + "&&y:" + y);
            int ret = nativeSetCameraFocusPoint(mRtcEngineHandler, x, y);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraFocusPoint" + ret);
            return ret;
        }
    }

    /**
     * Same preview requirement as setCameraFocusPoint.
     */
    @Override
    public int setCameraExposurePoint(float x, float y) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setCameraExposurePoint")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            if (!mPreviewStarted) {
                LogRouter.logWarn("AliRTCEngine", "[API]setCameraExposurePoint: preview " + mPreviewStarted);
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setCameraExposurePoint:x:" + x + "&&y: " + y);
            int ret = nativeSetCameraExposurePoint(mRtcEngineHandler, x, y);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraExposurePoint:" + ret);
            return ret;
        }
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {

        try (ApiCallGuard guardCheck = new ApiCallGuard("isCameraAutoFocusFaceModeSupported")) {
            if (!guardCheck.isActive()) {
                return false;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]isCameraAutoFocusFaceModeSupported");
            boolean ret = nativeIsCameraAutoFocusFaceModeSupported(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraAutoFocusFaceModeSupported:" + ret);
            return ret;
        }
    }

    /**
     * Returns the native boolean, and false when the guard is inactive.
     */
    @Override
    public boolean setCameraAutoFocusFaceModeEnabled(boolean enable) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setCameraAutoFocusFaceModeEnabled")) {
            if (!guardCheck.isActive()) {
                return false;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setCameraAutoFocusFaceModeEnabled :" + enable);
            boolean ret = nativeSetCameraAutoFocusFaceModeEnabled(mRtcEngineHandler, enable);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraAutoFocusFaceModeEnabled " + ret);
            return ret;
        }
    }

    /**
     * No range check is made here; the volume goes to native code as given.
     */
    @Override
    public int setRecordingVolume(int volume) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setRecordingVolume")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setRecordingVolume: volume:" + volume);
            int ret = nativeSetRecordingVolume(mRtcEngineHandler, volume);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setRecordingVolume:" + ret);
            return ret;
        }
    }

    @Override
    public int setPlayoutVolume(int volume) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setPlayoutVolume")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setPlayoutVolume: volume:" + volume);
            int ret = nativeSetPlayoutVolume(mRtcEngineHandler, volume);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setPlayoutVolume:" + ret);
            return ret;
        }
    }

    /**
     * Both enums must be non-null, since their integer values are passed.
     */
    @Override
    public int setAudioProfile(AliRtcAudioProfile engine_mode, AliRtcAudioScenario scene_mode) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setAudioProfile")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioProfile: engine_mode = " + engine_mode + ", scene_mode = " + scene_mode);
            int ret = nativeSetAudioProfile(mRtcEngineHandler, engine_mode.getValue(), scene_mode.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAudioProfile:" + ret);
            return ret;
        }
    }

    /**
     * Returns a new, empty set on every call. No native query is made and no guard is opened.
     */
    @Override
    public Set<AliRtcAudioRouteType> getAudioRouteDevices() {
        final Set<AliRtcAudioRouteType> hashSet = new HashSet<>();
        LogRouter.logInfo("AliRTCEngine", "[API]getAudioRouteDevices");
        LogRouter.logInfo("AliRTCEngine", "[API][End]getAudioRouteDevices, devices: " + hashSet.toString());
        return hashSet;
    }

    /**
     * Returns the default route type on every call, without asking native code.
     */
    @Override
    public AliRtcAudioRouteType getCurrentAudioRouteDevice() {
        final AliRtcAudioRouteType device = AliRtcAudioRouteType.AliRtcAudioRouteType_Default;

        LogRouter.logInfo("AliRTCEngine", "[API]getCurrentAudioRouteDevice");
        LogRouter.logInfo("AliRTCEngine", "[API][End]getCurrentAudioRouteDevice, device: " + device.toString());
        return device;
    }

    /**
     * Changes nothing and returns -1 on every call. device must be non-null because it is logged.
     */
    @Override
    public int setAudioRouteDevice(AliRtcAudioRouteType device) {
        final int ret = -1;

        LogRouter.logInfo("AliRTCEngine", "[API]setAudioRouteDevice, device: " + device.toString());
        LogRouter.logInfo("AliRTCEngine", "[API][End]setAudioRouteDevice: " + ret);
        return ret;
    }

    /**
     * The three values go to nativeSetVolumeCallbackIntervalMs in the order interval, smooth,
     * report_vad.
     */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, int report_vad) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("enableAudioVolumeIndication")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]enableAudioVolumeIndication:interval:" + interval + "&&smooth:" + smooth + "&& report_vad:" + report_vad);
            int ret = nativeSetVolumeCallbackIntervalMs(mRtcEngineHandler, interval, smooth, report_vad);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableAudioVolumeIndication:" + ret);
            return ret;
        }
    }

    @Override
    public int setAudioEffectReverbMode(AliRtcAudioEffectReverbMode mode) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setAudioEffectReverbMode")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioEffectReverbMode:mode:" + mode);
            int ret = nativeSetAudioEffectReverbMode(mRtcEngineHandler, mode.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAudioEffectReverbMode:" + ret);
            return ret;
        }
    }

    /**
     * The enum object itself goes to native code, not its integer value;
     * setAudioEffectEqualizationParam does the same.
     */
    @Override
    public int setAudioEffectReverbParamType(AliRtcAudioEffectReverbParamType type, float value) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setAudioEffectReverbParamType")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioEffectReverbMode:mode:" + type + "&&value:" + value);
            int ret = nativeSetAudioEffectReverbParamType(mRtcEngineHandler, type, value);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAudioEffectReverbMode:" + ret);
            return ret;
        }
    }

    @Override
    public int setAudioEffectBeautifyMode(AliRtcAudioEffectBeautifyMode mode) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setAudioEffectBeautifyMode")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioEffectBeautifyMode:mode:" + mode);
            int ret = nativeSetAudioEffectBeautifyMode(mRtcEngineHandler, mode.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAudioEffectBeautifyMode:" + ret);
            return ret;
        }
    }

    @Override
    public int setAudioEffectEqualizationParam(AliRtcAudioEffectEqualizationBandFrequency bandIndex, float value) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setAudioEffectEqualizationParam")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioEffectEqualizationParam:bandIndex:" + bandIndex + "&&value:" + value);
            int ret = nativeSetAudioEffectEqualizationParam(mRtcEngineHandler, bandIndex, value);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAudioEffectEqualizationParam:" + ret);
            return ret;
        }
    }

    /**
     * Reports Connected, not a disconnected status, when the guard is inactive.
     */
    @Override
    public AliRtcConnectionStatus getCurrentConnectionStatus() {

        try (ApiCallGuard guardCheck = new ApiCallGuard("getCurrentConnectionStatus")) {
            if (!guardCheck.isActive()) {
                return AliRtcConnectionStatus.AliRtcConnectionStatusConnected;
            }
            return AliRtcConnectionStatus.getAliRtcConnectionStatus(nativeGetCurrentConnectionStatus(mRtcEngineHandler));
        }
    }

    /**
     * A null listener is ignored, so the previous one stays. Holding mListenerLock keeps the
     * assignment from interleaving with destroyEngine's clearing and with JNI callbacks that read
     * the listener.
     */
    @Override
    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        synchronized (mListenerLock) {
            if (null != listener) {

                LogRouter.logInfo("AliRTCEngine", "[API]setRtcEngineEventListener:listener:" + listener.hashCode());
                this.mEventListener = listener;
                mEngineNativeCallback.setEventListener(mEventListener);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setRtcEngineEventListener");

            }
        }
    }

    /**
     * Same rules as setRtcEngineEventListener, applied to the notify listener.
     */
    @Override
    public void setRtcEngineNotify(AliRtcEngineNotify listener) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            if (null != listener) {
                LogRouter.logInfo("AliRTCEngine", "[API]setRtcEngineNotify:listener:" + listener.hashCode());
                this.mNotifyListener = listener;
                mEngineNativeCallback.setNotifyListener(mNotifyListener);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setRtcEngineNotify");
            }
        }
    }

    /**
     * Opens no guard, so it works before creation and after destroy. The dispatcher is created on
     * demand and receives the observer, null included.
     */
    @Override
    public void registerAudioFrameObserver(AliRtcAudioFrameObserver audioFrameObserver) {
        LogRouter.logInfo("AliRTCEngine", "[API]registerAudioFrameObserver:observer:" + (audioFrameObserver != null ? audioFrameObserver.hashCode() : 0));
        LogSink timeSink = TIME_TRACE;
        timeSink.write("registerAudioFrameObserver");
        ensureRtcAudioObserverManager();
        mAliRtcEngineAudioObserverManager.setAudioFrameObserver(audioFrameObserver);
        timeSink.flush();
    }

    /**
     * A null config is replaced with a default one. The dispatcher supplies the buffer for this
     * source, and the method returns 0 whenever the guard is active because the native result is
     * not used.
     */
    @Override
    public int enableAudioFrameObserver(boolean enabled, AliRtcAudioSource audioSource, AliRtcAudioFrameObserverConfig config) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("enableAudioFrameObserver")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]enableAudioFrameObserver: enable:" + enabled + " audioSource:" + audioSource.getValue() + " config: " + (null != config ? config.hashCode() : 0));
            int ret = 0;

            if (null == config) {
                config = new AliRtcEngine.AliRtcAudioFrameObserverConfig();
            }
            ensureRtcAudioObserverManager();
            ByteBuffer byteBuffer = mAliRtcEngineAudioObserverManager.getSourceBuffer(enabled, audioSource);

            nativeEnableAudioFrameObserver(mRtcEngineHandler,enabled, audioSource, config, byteBuffer);

            return ret;
        }
    }

    /**
     * A null observer is ignored, so unRegisterAudioVolumeObserver is the way to clear it. The
     * field is written without mAudioVolumeLock, then native capture callbacks are registered.
     */
    @Override
    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("registerAudioVolumeObserver")) {
            if (!guardCheck.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]registerAudioVolumeObserver:observer:" + (observer!=null?observer.hashCode():0));

            if(observer != null) {
                this.mAliRtcAudioVolumeObserver = observer;

                nativeRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
            }
        }
    }

    /**
     * The observer is cleared under mAudioVolumeLock, and the volume and active-speaker callbacks
     * hold that lock while they run. Once this returns, none of them can still be delivering to
     * the old observer.
     */
    @Override
    public void unRegisterAudioVolumeObserver() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("unRegisterAudioVolumeObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            synchronized (mAudioVolumeLock) {
                LogRouter.logInfo("AliRTCEngine", "[API]UnRegisterAudioVolumeObserver");
                mAliRtcAudioVolumeObserver = null;
                nativeUnRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End]UnRegisterAudioVolumeObserver");
            }
        }
    }

    /**
     * A null observer is ignored; unRegisterAudioDelayObserver clears the current one.
     */
    @Override
    public void registerAudioDelayObserver(AliRtcAudioDelayObserver audioDelayObserver) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("registerAudioDelayObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]registerAudioDelayObserver:observer:" + (audioDelayObserver != null ? audioDelayObserver.hashCode() : 0));
            if (audioDelayObserver == null) {
                return;
            }
            mAliRtcAudioDelayObserver = audioDelayObserver;
            nativeRegisterAudioDelayCallback(mRtcEngineHandler);
        }
    }

    @Override
    public void unRegisterAudioDelayObserver() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("unRegisterAudioDelayObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]unRegisterAudioDelayObserver");
            mAliRtcAudioDelayObserver = null;
            nativeUnRegisterAudioDelayCallback(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End]unRegisterAudioDelayObserver");
        }
    }

    /**
     * 开启/关闭 AEC（Acoustic Echo Cancellation，声学回音消除）。
     * @param isAecOn true:开启; false:关闭
     */
    @Override
    public void EnableAEC(boolean isAecOn) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("EnableAEC")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]EnableAEC,enable=" + isAecOn);
            nativeEnableAEC(mRtcEngineHandler, isAecOn);
            LogRouter.logInfo("AliRTCEngine", "[API][End]EnableAEC");
        }
    }

    /**
     * 开启/关闭 AGC（Automatic Gain Control，自动增益控制）。
     * @param isAgcOn true:开启; false:关闭
     */
    @Override
    public void EnableAGC(boolean isAgcOn) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("EnableAGC")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]EnableAGC,enable=" + isAgcOn);
            nativeEnableAGC(mRtcEngineHandler, isAgcOn);
            LogRouter.logInfo("AliRTCEngine", "[API][End]EnableAGC");
        }
    }

    /**
     * 开启/关闭 ANS
     * @param isAnsOn true:开启; false:关闭
     */
    @Override
    public void EnableANS(boolean isAnsOn) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("EnableANS")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]EnableANS,enable=" + isAnsOn);
            nativeEnableANS(mRtcEngineHandler, isAnsOn);
            LogRouter.logInfo("AliRTCEngine", "[API][End]EnableANS");
        }
    }

    /**
     * Creates the video observer manager on demand and hands it the observer and this engine; null
     * is passed on as well.
     */
    @Override
    public void registerVideoSampleObserver(AliRtcVideoObserver videoSampleObserver) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("registerVideoSampleObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]RegisterVideoSampleObserver:observer:" + (videoSampleObserver != null ? videoSampleObserver.hashCode() : 0));
            ensureRtcVideoObserverManager();
            mAliRtcEngineVideoObserverManager.setVideoObserver(videoSampleObserver, this);
            LogRouter.logInfo("AliRTCEngine", "[API][End]RegisterVideoSampleObserver");
        }
    }

    /**
     * Makes no native call of its own; the manager clears its observer with this engine.
     */
    @Override
    public void unRegisterVideoSampleObserver() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("unRegisterVideoSampleObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            if (mAliRtcEngineVideoObserverManager != null) {
                mAliRtcEngineVideoObserverManager.clearVideoObserver(this);
            }
            LogRouter.logInfo("AliRTCEngine", "[API][End]UnRegisterVideoSampleObserver");
        }
    }

    /**
     * Returns false unless a video observer is registered and native code has a sample for the
     * track. The sample is copied into the caller's videoSample, and true is returned after the
     * guard closes.
     */
    @Override
    public boolean getVideoCaptureData(AliRtcVideoTrack videoTrack, AliRtcVideoSample videoSample) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("getVideoCaptureData")) {
            if (!apiCallGuard.isActive()) {
                return false;
            }
            AliRtcVideoObserverManager videoObserverManager = mAliRtcEngineVideoObserverManager;
            // The manager is read into a local once, so the check and the later steps see the same
            // reference.
            if (videoObserverManager == null || !videoObserverManager.hasObserver()) {
                return false;
            }
            // A null sample from native code also yields false, and videoSample is left untouched.
            AliRtcVideoSampleInternal videoSampleData = nativeGetVideoCaptureData(mRtcEngineHandler, videoTrack.getValue());
            if (videoSampleData == null) {
                return false;
            }
            videoSample.fillData(videoSampleData);
        }
        return true;
    }

    /**
     * Same rules as getVideoCaptureData, applied to pre-encode data.
     */
    @Override
    public boolean getVideoPreEncoderData(AliRtcVideoTrack videoTrack, AliRtcVideoSample videoSample) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("getVideoPreEncoderData")) {
            if (!apiCallGuard.isActive()) {
                return false;
            }
            AliRtcVideoObserverManager videoObserverManager = mAliRtcEngineVideoObserverManager;
            if (videoObserverManager == null || !videoObserverManager.hasObserver()) {
                return false;
            }
            AliRtcVideoSampleInternal videoSampleData = nativeGetVideoPreEncoderData(mRtcEngineHandler, videoTrack.getValue());
            if (videoSampleData == null) {
                return false;
            }
            videoSample.fillData(videoSampleData);
        }
        return true;
    }

    /**
     * Same rules as getVideoCaptureData, applied to the render data of the given uid.
     */
    @Override
    public boolean getVideoRenderData(String uid, AliRtcVideoTrack videoTrack, AliRtcVideoSample videoSample) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("getVideoRenderData")) {
            if (!apiCallGuard.isActive()) {
                return false;
            }
            AliRtcVideoObserverManager videoObserverManager = mAliRtcEngineVideoObserverManager;
            if (videoObserverManager == null || !videoObserverManager.hasObserver()) {
                return false;
            }
            AliRtcVideoSampleInternal videoSampleData = nativeGetVideoRenderData(mRtcEngineHandler, uid, videoTrack.getValue());
            if (videoSampleData == null) {
                return false;
            }
            videoSample.fillData(videoSampleData);
        }
        return true;
    }

    /**
     * A null observer means unregister, and registering the same observer again returns before any
     * native call. The first registration allocates a direct buffer of 1920 × 1080 × 6 =
     * 12,441,600 bytes and hands it to native code; later registrations reuse it. The native
     * callback is then registered under a guard, outside the texture lock.
     */
    @Override
    public void registerLocalVideoTextureObserver(AliRtcTextureObserver textureObserver) {
        if (textureObserver == null) {
            unRegisterLocalVideoTextureObserver();
            return;
        }
        synchronized (mVideoTextureObserverLock) {
            // Checked under the texture lock without a guard. A destroyed engine has handle 0 and
            // returns here.
            if (mRtcEngineHandler == 0) {
                return;
            }
            // Compared by reference, so an equal but distinct observer object replaces the current
            // one.
            if (mExternTextureObserver == textureObserver) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]registerLocalVideoTextureObserver:&&observer: " + textureObserver.hashCode());
            if (byteBufferVideoTextureFrame == null) {
                java.nio.ByteBuffer byteBuffer = java.nio.ByteBuffer.allocateDirect(1920 * 1080 * 6);
                byteBufferVideoTextureFrame = byteBuffer;
                nativeSetVideoByteBuffer(byteBuffer);
            }
            mExternTextureObserver = textureObserver;
        }
        // The guard is opened after the texture lock is released, so the lock is never held while
        // the read lock is taken.
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("registerLocalVideoTextureObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            nativeRegisterLocalVideoTextureCallback(mRtcEngineHandler);
        }
    }

    /**
     * Three steps: return if nothing is registered, unregister the native callback under a guard,
     * then clear the observer and buffer under the texture lock. The native call is made without
     * holding mVideoTextureObserverLock, the lock the texture JNI callbacks take.
     */
    @Override
    public void unRegisterLocalVideoTextureObserver() {
        synchronized (mVideoTextureObserverLock) {
            // With nothing registered there is no native call and no trace entry.
            if (mExternTextureObserver == null) {
                return;
            }
        }
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("unRegisterLocalVideoTextureObserver")) {
            if (apiCallGuard.isActive()) {
                nativeUnRegisterLocalVideoTextureCallback(mRtcEngineHandler);
            }
        }
        synchronized (mVideoTextureObserverLock) {
            LogRouter.logInfo("AliRTCEngine", "unRegisterLocalVideoTextureObserver");
            mExternTextureObserver = null;
            if (byteBufferVideoTextureFrame != null) {
                java.nio.ByteBuffer byteBuffer = byteBufferVideoTextureFrame;
                // clear resets position and limit; it does not zero the contents.
                byteBuffer.clear();
                byteBufferVideoTextureFrame = null;
            }
        }
    }

    /**
     * videoTrack is read for the log before the guard, so it must be non-null; extra goes to
     * native code as given.
     */
    @Override
    public int setPublishVideoStreamAttribute(AliRtcVideoTrack videoTrack, byte[] extra) {
        LogRouter.logInfo("AliRTCEngine", "[API]setPublishVideoStreamAttribute track:" + videoTrack.getValue());
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("setPublishVideoStreamAttribute")) {
            if (!apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setPublishVideoStreamAttribute mRtcEngineHandler is null");
                return -1;
            }
            int ret = nativeSetPublishVideoStreamAttribute(mRtcEngineHandler, videoTrack.getValue(), extra);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setPublishVideoStreamAttribute:" + ret);
            return ret;
        }
    }

    /**
     * 开启音频采集
     * @return native 调用结果，引擎不可用时返回 -1
     */
    @Override
    public int startAudioCapture() {
        LogRouter.logInfo("AliRTCEngine", "[API]startAudioCapture");
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("startAudioCapture")) {
            if (!apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startAudioCapture: mRtcEngineHandler is null");
                return -1;
            }
            int ret = nativeStartAudioCapture(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startAudioCapture:" + ret);
            return ret;
        }
    }

    @Override
    public int startAudioCapture(boolean enabledMixFile) {
        LogRouter.logInfo("AliRTCEngine", "[API]startAudioCapture:" + enabledMixFile);
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("startAudioCapture")) {
            if (!apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startAudioCapture: mRtcEngineHandler is null");
                return -1;
            }
            int ret = nativeStartAudioCapture2(mRtcEngineHandler, enabledMixFile);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startAudioCapture:" + ret);
            return ret;
        }
    }

    @Override
    public int startAudioCaptureTest() {
        LogRouter.logInfo("AliRTCEngine", "[API]startAudioCaptureTest");
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("startAudioCaptureTest")) {
            if (!apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startAudioCaptureTest mRtcEngineHandler is null");
                return -1;
            }
            int ret = nativeStartAudioCaptureTest(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startAudioCaptureTest:" + ret);
            return ret;
        }
    }

    /**
     *关闭音频采集测试
     * @return native 调用结果，引擎不可用时返回 -1
     */
    @Override
    public int stopAudioCaptureTest() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("stopAudioCaptureTest")) {
            if (!apiCallGuard.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]stopAudioCaptureTest");
            int ret = nativeStopAudioCaptureTest(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopAudioCaptureTest:" + ret);
            return ret;
        }
    }

    /**
     *关闭音频采集
     * @return native 调用结果，引擎不可用时返回 -1
     */
    @Override
    public int stopAudioCapture() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("stopAudioCapture")) {
            if (!apiCallGuard.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]stopAudioCapture");
            int ret = nativeStopAudioCapture(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopAudioCapture:" + ret);
            return ret;
        }
    }

    /**
     *开启音频播放
     * @return native 调用结果，引擎不可用时返回 -1
     */
    @Override
    public int startAudioPlayer() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("startAudioPlayer")) {
            if (!apiCallGuard.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]startAudioPlayer");
            int ret = nativeStartAudioPlayer(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startAudioPlayer:" + ret);
            return ret;
        }
    }

    /**
     *关闭音频播放
     * @return native 调用结果，引擎不可用时返回 -1
     */
    @Override
    public int stopAudioPlayer() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("stopAudioPlayer")) {
            if (!apiCallGuard.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]stopAudioPlayer");
            int ret = nativeStopAudioPlayer(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopAudioPlayer:" + ret);
            return ret;
        }
    }

    /**
     * Stores the mode in the static mOrientation first. Any value other than Auto then stops
     * updateViewOrientation from following the display rotation, for every instance. The mode's
     * value is then sent to native code.
     */
    @Override
    public void setDeviceOrientationMode(AliRtcOrientationMode mode) {
        mOrientation = mode.getValue();
        LogRouter.logInfo("AliRTCEngine","[v]setDeviceOrientationMode: " + mode);
        setDeviceOrientationMode(mode.getValue());
        LogRouter.logInfo("AliRTCEngine","[v][End]setDeviceOrientationMode");
    }
    /**
     * An empty or null name returns -1 before the guard.
     */
    @Override
    public int getAudioFileInfo(String fileName) {
        LogRouter.logInfo("AliRTCEngine","[API]getAudioFileInfo:fileName:" + fileName);
        if (TextUtils.isEmpty(fileName)) {
            LogRouter.logError("AliRTCEngine","[API][End][Result]getAudioFileInfo :-1");
            return -1;
        }
        try (ApiCallGuard guard = new ApiCallGuard("getAudioFileInfo")) {
            if (guard.isActive()) {

                int result = nativeGetAudioFileInfo(mRtcEngineHandler, fileName);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]getAudioFileInfo:" + result);

                return result;
            }
        }

        return -1;
    }
    /**
     * Same empty-name check as getAudioFileInfo.
     */
    @Override
    public int playAudioFileTest(String filename) {
        LogRouter.logInfo("AliRTCEngine","[API]playAudioFile:fileName:" + filename);
        if (TextUtils.isEmpty(filename)) {
            LogRouter.logError("AliRTCEngine","[API][End][Result]playAudioFile :-1");
            return -1;
        }
        try (ApiCallGuard guard = new ApiCallGuard("playAudioFileTest")) {
            if (guard.isActive()) {

                int result = nativePlayAudioFileTest(mRtcEngineHandler, filename);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]playAudioFile:" + result);

                return result;
            }
        }

        return -1;
    }
    @Override
    public int stopAudioFileTest() {
        try (ApiCallGuard guard = new ApiCallGuard("stopAudioFileTest")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]stopAudioFile");

                int result = nativeStopAudioFileTest(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]stopAudioFile:" + result);

                return result;
            }
        }

        return -1;
    }
    /**
     * config is read for the log before the filename check, so it must not be null. Its fields go
     * to native code in the order onlyLocalPlay, replaceMic, loopCycles, startPosMs,
     * publishVolume, playoutVolume.
     */
    @Override
    public int startAudioAccompany(String filename, AliRtcAudioAccompanyConfig config) {
        LogRouter.logInfo("AliRTCEngine","[API]startAudioAccompany:fileName:" + filename + "&&onlyLocalPlay:" + config.onlyLocalPlay
        + "&&replaceMic:" + config.replaceMic + "&&loopCycles:" + config.loopCycles + "&&startPosMs:" + config.startPosMs
        + "&&publishVolume:" + config.publishVolume + "&&playoutVolume:" + config.playoutVolume);
        if (TextUtils.isEmpty(filename)) {
            LogRouter.logError("AliRTCEngine","[API][End][Result]startAudioAccompany :-1");
            return -1;
        }
        try (ApiCallGuard guard = new ApiCallGuard("startAudioAccompany")) {
            if (guard.isActive()) {

                int result = nativeStartAudioAccompany(mRtcEngineHandler, filename, config.onlyLocalPlay, config.replaceMic
                        , config.loopCycles, config.startPosMs, config.publishVolume, config.playoutVolume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]startAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int stopAudioAccompany() {
        try (ApiCallGuard guard = new ApiCallGuard("stopAudioAccompany")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]stopAudioAccompany");

                int result = nativeStopAudioAccompany(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]stopAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    /**
     * The accompaniment volume setters and getters all follow one pattern: log, call native code,
     * log the result, or return -1 when inactive.
     */
    @Override
    public int setAudioAccompanyVolume(int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioAccompanyVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]setAudioAccompanyVolume:volume:" + volume);

                int result = nativeSetAudioAccompanyVolume(mRtcEngineHandler, volume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]setAudioAccompanyVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioAccompanyPublishVolume(int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioAccompanyPublishVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]setAudioAccompanyPublishVolume:volume:" + volume);

                int result = nativeSetAudioAccompanyPublishVolume(mRtcEngineHandler,volume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]setAudioAccompanyPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioAccompanyPublishVolume() {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioAccompanyPublishVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]getAudioAccompanyPublishVolume");

                int result = nativeGetAudioAccompanyPublishVolume(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]getAudioAccompanyPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioAccompanyPlayoutVolume(int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioAccompanyPlayoutVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]setAudioAccompanyPlayoutVolume:volume:" + volume);

                int result = nativeSetAudioAccompanyPlayoutVolume(mRtcEngineHandler,volume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]setAudioAccompanyPlayoutVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioAccompanyPlayoutVolume() {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioAccompanyPlayoutVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]getAudioAccompanyPlayoutVolume");

                int result = nativeGetAudioAccompanyPlayoutVolume(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]getAudioAccompanyPlayoutVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int pauseAudioAccompany() {
        try (ApiCallGuard guard = new ApiCallGuard("pauseAudioAccompany")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]pauseAudioAccompany");

                int result = nativePauseAudioAccompany(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]pauseAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int resumeAudioAccompany() {
        try (ApiCallGuard guard = new ApiCallGuard("resumeAudioAccompany")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]resumeAudioAccompany");

                int result = nativeResumeAudioAccompany(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]resumeAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    /**
     * soundId names the effect in the later play, stop, pause, resume and volume calls, which all
     * take the same id.
     */
    @Override
    public int preloadAudioEffect(int soundId, String filePath) {
        try (ApiCallGuard guard = new ApiCallGuard("preloadAudioEffect")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]preloadAudioEffect:soundId:" + soundId + "&&filePath:" + filePath);

                int result = nativePreloadAudioEffect(mRtcEngineHandler, soundId, filePath);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]preloadAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int unloadAudioEffect(int soundId) {
        try (ApiCallGuard guard = new ApiCallGuard("unloadAudioEffect")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]UnloadAudioEffect:soundId:" + soundId);

                int result = nativeUnloadAudioEffect(mRtcEngineHandler, soundId);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]UnloadAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    /**
     * config must be non-null. Its fields go to native code in the order loopCycles, needPublish,
     * startPosMs, publishVolume, playoutVolume.
     */
    @Override
    public int playAudioEffect(int soundId, String filePath, AliRtcAudioEffectConfig config) {
        try (ApiCallGuard guard = new ApiCallGuard("playAudioEffect")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]playAudioEffect:soundId:" + soundId + "&&filePath:" + filePath
                + "&&cycles:" + config.loopCycles + "&&publish:" + config.needPublish + "&&startPosMs:" + config.startPosMs
                + "&&playoutVolume:" + config.playoutVolume + "&&publishVolume:" + config.publishVolume);

                int result = nativePlayAudioEffect(mRtcEngineHandler, soundId, filePath, config.loopCycles,
                            config.needPublish, config.startPosMs, config.publishVolume, config.playoutVolume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]playAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int stopAudioEffect(int soundId) {
        try (ApiCallGuard guard = new ApiCallGuard("stopAudioEffect")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]StopAudioEffect:soundId:" + soundId);

                int result = nativeStopAudioEffect(mRtcEngineHandler,soundId);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]StopAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int stopAllAudioEffects() {
        try (ApiCallGuard guard = new ApiCallGuard("stopAllAudioEffects")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]stopAllAudioEffects");

                int result = nativeStopAllAudioEffects(mRtcEngineHandler);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]stopAllAudioEffects");

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioEffectPublishVolume(int soundId, int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioEffectPublishVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]SetAudioEffectPublishVolume:soundId:" + soundId + "&&volume:" + volume);

                int result = nativeSetAudioEffectPublishVolume(mRtcEngineHandler,soundId, volume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]SetAudioEffectPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioEffectPublishVolume(int soundId) {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioEffectPublishVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]GetAudioEffectPublishVolume:soundId:" + soundId);

                int result = nativeGetAudioEffectPublishVolume(mRtcEngineHandler, soundId);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]GetAudioEffectPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioEffectPlayoutVolume(int soundId, int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioEffectPlayoutVolume")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine","[API]SetAudioEffectPlayoutVolume:soundId:" + soundId + "&&volume:" + volume);

                int result = nativeSetAudioEffectPlayoutVolume(mRtcEngineHandler, soundId, volume);

                LogRouter.logInfo("AliRTCEngine","[API][End][Result]SetAudioEffectPlayoutVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioEffectPlayoutVolume(int soundId) {
        try(ApiCallGuard callGuard = new ApiCallGuard("getAudioEffectPlayoutVolume")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]GetAudioEffectPlayoutVolume:soundId:" + soundId);
                int res = nativeGetAudioEffectPlayoutVolume(mRtcEngineHandler, soundId);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetAudioEffectPlayoutVolume:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int setAllAudioEffectsPublishVolume(int volume) {
        try(ApiCallGuard callGuard = new ApiCallGuard("setAllAudioEffectsPublishVolume")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setAllAudioEffectsPublishVolume:volume:" + volume);
                int res = nativeSetAllAudioEffectsPublishVolume(mRtcEngineHandler, volume);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAllAudioEffectsPublishVolume:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int setAllAudioEffectsPlayoutVolume(int volume) {
        try(ApiCallGuard callGuard = new ApiCallGuard("setAllAudioEffectsPlayoutVolume")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setAllAudioEffectsPlayoutVolume:soundId:" + volume);
                int res = nativeSetAllAudioEffectsPlayoutVolume(mRtcEngineHandler, volume);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setAllAudioEffectsPlayoutVolume:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int pauseAudioEffect(int soundId) {
        try(ApiCallGuard callGuard = new ApiCallGuard("pauseAudioEffect")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]PauseAudioEffect:soundId:" + soundId);
                int res = nativePauseAudioEffect(mRtcEngineHandler, soundId);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]PauseAudioEffect:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int pauseAllAudioEffects() {
        try(ApiCallGuard callGuard = new ApiCallGuard("pauseAllAudioEffects")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]PauseAllAudioEffects");
                int res = nativePauseAllAudioEffects(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]PauseAllAudioEffects");
                return res;
            }
        }
        return -1;
    }

    @Override
    public int resumeAudioEffect(int soundId) {
        try(ApiCallGuard callGuard = new ApiCallGuard("resumeAudioEffect")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]ResumeAudioEffect:soundId:" + soundId);
                int res = nativeResumeAudioEffect(mRtcEngineHandler, soundId);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]ResumeAudioEffect:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int resumeAllAudioEffects() {
        try(ApiCallGuard callGuard = new ApiCallGuard("resumeAllAudioEffects")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]ResumeAllAudioEffects");
                int res = nativeResumeAllAudioEffects(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]ResumeAllAudioEffects:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int enableEarBack(boolean enable) {
        try(ApiCallGuard callGuard = new ApiCallGuard("enableEarBack")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]enableEarBack:enable:" + enable);
                int res = nativeEnableEarBack(mRtcEngineHandler, enable);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableEarBack:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int setEarBackVolume(int volume) {
        try(ApiCallGuard callGuard = new ApiCallGuard("setEarBackVolume")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setEarBackVolume:volume:" + volume);
                int res = nativeSetEarBackVolume(mRtcEngineHandler, volume);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setEarBackVolume:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int startIntelligentDenoise() {
        try(ApiCallGuard callGuard = new ApiCallGuard("startIntelligentDenoise")) {
            if (callGuard.isActive()) {
                return nativeStartIntelligentDenoise(mRtcEngineHandler);
            }
        }
        return -1;
    }

    @Override
    public void stopIntelligentDenoise() {
        try(ApiCallGuard callGuard = new ApiCallGuard("stopIntelligentDenoise")) {
            if (callGuard.isActive()) {
                nativeStopIntelligentDenoise(mRtcEngineHandler);
            }
        }
    }

    @Override
    public int enableMusicMode(boolean enable) {
        try(ApiCallGuard callGuard = new ApiCallGuard("enableMusicMode")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]enableMusicMode:enable:" + enable);
                int res = nativeEnableMusicMode(mRtcEngineHandler, enable);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableMusicMode:" + res);
                return res;
            }
        }
        return -1;
    }

    /**
     * The enum object itself goes to native code. It must be non-null because its value is logged.
     */
    @Override
    public int setChannelProfile(AliRTCSdkChannelProfile channel_profile) {
        try(ApiCallGuard callGuard = new ApiCallGuard("setChannelProfile")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setChannelProfile:channel_profile:" + channel_profile.getValue());
                int res = nativeSetChannelProfile(mRtcEngineHandler, channel_profile);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setChannelProfile:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int setClientRole(AliRTCSdkClientRole client_role) {
        try(ApiCallGuard callGuard = new ApiCallGuard("setClientRole")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setClientRole:client_role:" + client_role.getValue());
                int res = nativeSetClientRole(mRtcEngineHandler, client_role);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setClientRole:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int refreshAuthInfo(AliRtcAuthInfo auth_info){
        try(ApiCallGuard callGuard = new ApiCallGuard("refreshAuthInfo")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]refreshAuthInfo:auth_info:" + auth_info.toString());
                int res = nativeRefreshAuthInfo(mRtcEngineHandler, auth_info);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]refreshAuthInfo:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int refreshAuthInfo(String authStr){
        try(ApiCallGuard callGuard = new ApiCallGuard("refreshAuthInfo")) {
            if (callGuard.isActive()) {
                // the token itself is not written to the log
                LogRouter.logInfo("AliRTCEngine", "[API]refreshAuthInfo:token:" + (authStr == null ? "null" : "***"));
                int res = nativeRefreshAuthInfoV2(mRtcEngineHandler, authStr);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]refreshAuthInfo:" + res);
                return res;
            }
        }
        return -1;
    }

    /**
     * Falls back to the interactive role when the guard is inactive.
     */
    @Override
    public AliRTCSdkClientRole getCurrentClientRole() {
        try(ApiCallGuard callGuard = new ApiCallGuard("getCurrentClientRole")) {
            if (callGuard.isActive()) {
                return AliRTCSdkClientRole.fromNativeIndex(nativeGetClientRole(mRtcEngineHandler));
            }
        }
        return AliRTCSdkClientRole.AliRTCSdkInteractive;
    }

    @Override
    public int muteAllRemoteAudioPlaying(boolean mute) {
        try(ApiCallGuard callGuard = new ApiCallGuard("muteAllRemoteAudioPlaying")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]muteAllRemoteAudioPlaying:mute:" + mute);
                int res = nativeMuteAllRemoteAudioPlaying(mRtcEngineHandler, mute);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteAllRemoteAudioPlaying:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public int muteAllRemoteVideoRendering(boolean mute) {
        try(ApiCallGuard callGuard = new ApiCallGuard("muteAllRemoteVideoRendering")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]muteAllRemoteVideoRendering:mute:" + mute);
                int res = nativeMuteAllRemoteVideoRendering(mRtcEngineHandler, mute);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteAllRemoteVideoRendering:" + res);
                return res;
            }
        }
        return -1;
    }

    /**
     * Each enabled direction needs a positive expected bitrate. Example: probeUplink true with
     * expectedUplinkBitrateKbps 0 returns -1 before any guard. With probeUplink false, a bitrate
     * of 0 passes this check.
     */
    @Override
    public int startNetworkQualityProbeTest(AlirtcNetworkQualityProbeConfig config) {

        LogRouter.logInfo("AliRTCEngine","[API]startNetworkQualityProbeTest uplink "+config.probeUplink+" uplinkKbps "+config.expectedUplinkBitrateKbps
                +" downlink "+config.probeDownlink+" downlinkKbps "+config.expectedDownlinkBitrateKbps);

        if((config.probeUplink && config.expectedUplinkBitrateKbps <= 0) || (config.probeDownlink && config.expectedDownlinkBitrateKbps <= 0)) {
            return -1;
        }
        try(ApiCallGuard callGuard = new ApiCallGuard("startNetworkQualityProbeTest")) {
            if (callGuard.isActive()) {
                int ret = nativeStartNetworkQualityProbeTest(mRtcEngineHandler, config.probeUplink, config.probeDownlink, config.expectedUplinkBitrateKbps, config.expectedDownlinkBitrateKbps);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startNetworkQualityProbeTest:" + ret);
                return ret;
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]startNetworkQualityProbeTest mRtcEngineHandle is null");
            }
        }
        return -1;
    }
    @Override
    public int stopNetworkQualityProbeTest() {
        try(ApiCallGuard callGuard = new ApiCallGuard("stopNetworkQualityProbeTest")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startNetworkQualityProbeTest");
                int ret = nativeStopNetworkQualityProbeTest(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startNetworkQualityProbeTest:" + ret);
                return ret;
            }
        }
        return -1;
    }

    /**
     * Missing configs fall back to defaults. Without audioConfig the call uses sampleRate 16000,
     * protocol 0, capture recording off and render recording on. Without videoConfig, codeRate and
     * videoModel are 0. recordType and recordFormat must be non-null.
     */
    @Override
    public boolean startRecord(AliRtcRecordType recordType, AliRtcRecordFormat recordFormat, String filePath,
            AliRtcRecordAudioConfig audioConfig, AliRtcRecordVideoConfig videoConfig, long recordConfig, long appDrawKey) {
        try (ApiCallGuard guard = new ApiCallGuard("startRecord")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startRecord:filePath:" + filePath
                    + "&&recordType:" + recordType + "&&recordFormat:" + recordFormat);

                int ntype = recordType.getValue();
                int itype = recordFormat.getValue();
                int sampleRate = 16000;
                int protocol = 0;
                int codeRate = 0;
                int videoModel = 0;
                boolean externalPcmCaptureRecording = false;
                boolean externalPcmRenderRecording = true;
                if(audioConfig != null){
                    // The sample rate enum is read with getId, while the other enums use getValue.
                    sampleRate = audioConfig.sampleRate.getId();
                    protocol = audioConfig.quality.getValue();
                    externalPcmCaptureRecording = audioConfig.externalPcmCaptureRecording;
                    externalPcmRenderRecording = audioConfig.externalPcmRenderRecording;
                }
                if(videoConfig != null){
                    codeRate = videoConfig.quality.getValue();
                    videoModel = videoConfig.encodeMode.getValue();
                }
                boolean state = nativeStartRecord(mRtcEngineHandler, ntype, itype, filePath, sampleRate, protocol, codeRate, videoModel, externalPcmCaptureRecording, externalPcmRenderRecording, recordConfig, appDrawKey);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]StartRecord:" + state);
                return state;
            }
        }
        return false;
    }

    /**
     * The native result is discarded. As in joinChannel(authInfo), the app id goes to LogRouter
     * first, so aliRtcAuthInfo must be non-null.
     */
    @Override
    public void startLiveStreaming(AliRtcAuthInfo aliRtcAuthInfo) {
        try (ApiCallGuard guard = new ApiCallGuard("startLiveStreaming")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startLiveStreaming:aliRtcAuthInfo:" + aliRtcAuthInfo.toString());

                LogRouter.setUploadAppId(aliRtcAuthInfo.getAppId());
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
        return -1;
    }


    /**
     * url and param are passed through as given; the url is not logged.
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

    /**
     * The task-id variants mirror the url variants but address the stream by taskId.
     */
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

    /**
     * Returns null when the guard is inactive, otherwise the native integer converted by
     * fromNativeIndex.
     */
    @Override
    public AliRtcEngine.AliRtcLiveTranscodingState getPublishLiveStreamState(String url) {
        try (ApiCallGuard guard = new ApiCallGuard("getPublishLiveStreamState")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]getPublishLiveStreamState");
                int ret = nativeGetPublishLiveStreamState(mRtcEngineHandler, url);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getPublishLiveStreamState:" + ret);
                return AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(ret);
            } else {
                LogRouter.logError("AliRTCEngine", "[API]getPublishLiveStreamState:does not initialize or it may be destroyed");
            }
        }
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
                nativeStopRecord(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End]stopRecord");
            } else {
                LogRouter.logError("AliRTCEngine", "[API]stopRecord:does not initialize or it may be destroyed");
            }
        }
    }

    /**
     * The canvas needs a nonzero textureId or a view; with neither the method returns -1. The
     * canvas is logged before checkVideoCanvas, so it must not be null.
     */
    @Override
    public int setLiveStreamingViewConfig(AliRtcEngine.AliRtcVideoCanvas aliRtcVideoCanvas, String uid) {
        try (ApiCallGuard guard = new ApiCallGuard("setLiveStreamingViewConfig")) {
            if (guard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setLiveStreamingViewConfig:canvas:" + aliRtcVideoCanvas.toString() + "&&uid:" + uid);

                checkVideoCanvas(aliRtcVideoCanvas);
                if (aliRtcVideoCanvas.textureId != 0 || aliRtcVideoCanvas.view != null) {
                    mAliRtcViewManager.addLiveDisplayWindow(uid, aliRtcVideoCanvas, this);
                    LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig:" + 0);
                    return 0;
                }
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

    /**
     * On first use, builds the push helper and sets its mode from the native texture
     * configuration. Enabling an external source on the screen track also ends a video-only screen
     * share, if a manager exists, before native code switches the source. streamType and
     * renderMode must be non-null.
     */
    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcEngine.AliRtcVideoTrack streamType, AliRtcEngine.AliRtcRenderMode renderMode) {
        LogRouter.logInfo("AliRTCEngine", "setExternalVideoSource enable=" + enable + "\uff0cuseTexture=" + useTexture + "\uff0cstreamType=" + streamType + "\uff0crenderMode=" + renderMode);
        try (ApiCallGuard guard = new ApiCallGuard("setExternalVideoSource")) {
            if (guard.isActive()) {
                // The helper is built once per engine until destroyEngine drops it.
                if (mAliRtcExternalPushHelper == null){
                    mAliRtcExternalPushHelper = new ExternalVideoTextureHelper(this, mRtcEngineHandler);
                    boolean pushTextureMode = nativeGetPushExternalVideoUseTexture(mRtcEngineHandler);
                    LogRouter.logInfo("AliRTCEngine","video gray config, pushTextureMode:" + pushTextureMode);
                    mAliRtcExternalPushHelper.setHandlerMode(pushTextureMode);
                }
                mAliRtcExternalPushHelper.setExternalVideoSource(enable, useTexture, streamType);

                if (enable && streamType == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && mScreenShareManager != null) {
                    mScreenShareManager.stopScreenShareMode(AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode);
                }
                nativeSetExternalVideoSource(mRtcEngineHandler, enable, useTexture, streamType.getValue(), renderMode.getValue());
            }
        }
    }

    /**
     * Goes straight to native code rather than through the push helper used by
     * pushExternalVideoFrame.
     */
    @Override
    public int setExternalImageData(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        try (ApiCallGuard guard = new ApiCallGuard("setExternalImageData")) {
            if (guard.isActive()) {
                return nativeSetExternalImageData(mRtcEngineHandler, frame, videoTrack.getValue());
            } else {
                LogRouter.logError("AliRTCEngine", "[EVF], error mRtcEngineHandler == 0 ");
            }
        }
        return -1;
    }

    /**
     * Builds the helper the same way when setExternalVideoSource has not; the helper then decides
     * how the frame reaches native code.
     */
    @Override
    public int pushExternalVideoFrame(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        try (ApiCallGuard guard = new ApiCallGuard("pushExternalVideoFrame")) {
            if (guard.isActive()) {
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
                return nativeGetAudioAccompanyDuration(mRtcEngineHandler);
            } else {
                return -1;
            }
        }
    }

    /**
     * nativeCreate and nativeDestroy serve the primary engine; nativeCreateChannel and
     * nativeDestroyChannel serve channel engines. A created handle of 0 means failure.
     */
    public native long nativeCreate(Object object, String rtcConfig);
    public native void nativeDestroy(long nativePtr, AliRtcDestroyCompletionObserver observer);
    public native long nativeCreateChannel(Object object, String rtcConfig);
    public native void nativeDestroyChannel(long nativePtr);
    public native void nativeSetContext(long nativePtr, Context context);

    /**
     * These natives take the engine handle as nativePtr; the wrappers in this class pass
     * mRtcEngineHandler.
     */
    public native void nativeEnableStatsReport(long nativePtr, boolean enable);

    public native int nativeSetAudioOnly(long nativePtr, boolean bAudioOnly);

    public native int nativeJoinChannel(long nativePtr, AliRtcAuthInfo authInfo, String userName);

    public native int nativeJoinChannelV2(long nativePtr, String channelId, String userId, String channelKey, String userName);

    public native int nativeJoinChannelV3(long nativePtr, String userId, AliRTCSdkChannelParam channelParam);

    public native int nativeJoinChannelV4(long nativePtr, String userId, AliRTCSdkChannelParam channelParam, AliRTCSdkAIAgentParam param);

    public native int nativeSetParameter(long nativePtr, String parameters);

    public native String nativeGetParameter(long nativePtr, String parameters);

    public native int nativeSetExtras(long nativePtr, String extras);

    public native int nativeSwitchChannel(long nativePtr, AliRtcAuthInfo authInfo);

    public native int nativeLeaveChannel(long nativePtr, long timeoutMs);

    public native void nativeSetRemoteRenderConfig(long nativePtr, AliRendererConfig renderConfig, String viewTag, int cameraType);

    public native void nativeUpdateRenderConfig(long nativePtr, AliRendererConfig renderConfig);

    public native void nativeSetLocalRenderConfig(long nativePtr, AliRendererConfig renderConfig, int videotrack);

    public native void nativeSetLiveStreamingRenderConfig(long nativePtr, AliRendererConfig renderConfig);

    public native void nativeUpdateLiveStreamingRenderConfig(long nativePtr,
            AliRendererConfig renderConfig,
            String viewTag);

    public native int nativeStartLiveStreaming(long nativePtr, AliRtcAuthInfo authInfo);
    public native int nativeStopLiveStreaming(long nativePtr);

    public native int nativeStartPublishLiveStream(long nativePtr, String targetUrl, AliRtcLiveTranscodingParam param);

    public native int nativeUpdatePublishLiveStream(long nativePtr, String targetUrl, AliRtcLiveTranscodingParam param);

    public native int nativeUpdatePublishLiveStreamWithTaskId(long nativePtr, String taskId, AliRtcLiveTranscodingParam param);

    public native int nativeStopPublishLiveStream(long nativePtr, String targetUrl);

    public native int nativeStopPublishLiveStreamWithTaskId(long nativePtr, String taskId);

    public native int nativeGetPublishLiveStreamState(long nativePtr, String targetUrl);

    public native int nativeGetPublishLiveStreamStateWithTaskId(long nativePtr, String taskId);

    @Override
    public int  getAudioAccompanyCurrentPosition() {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("getAudioAccompanyCurrentPosition")) {
            if (apiCallGuard.isActive()) {
                ret = nativeGetAudioAccompanyCurrentPosition(mRtcEngineHandler);
            }
        }
        return ret;
    }

    @Override public int setAudioAccompanyPosition(int positionMs) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("setAudioAccompanyPosition")) {
            if (apiCallGuard.isActive()) {
                ret = nativeSetAudioAccompanyPosition(mRtcEngineHandler, positionMs);
            }
        }
        return ret;
    }

    @Override public int enableAudioDTX(boolean enble) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("enableAudioDTX")) {
            if (apiCallGuard.isActive()) {
                ret = nativeEnableAudioDTX(mRtcEngineHandler, enble);
            }
        }
        return ret;
    }

    @Override public int enableAudioAMD(boolean enable) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("enableAudioAMD")) {
            if (apiCallGuard.isActive()) {
                ret = nativeEnableAudioAMD(mRtcEngineHandler, enable);
            }
        }
        return ret;
    }

    /**
     * videoTrack must be non-null; the image path and config go to native code as given.
     */
    @Override public int addVideoWatermark(AliRtcVideoTrack videoTrack, String mWaterMarkImagePath, AliRtcWatermarkConfig watermarkConfig) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("addVideoWatermark")) {
            if (apiCallGuard.isActive()) {
                ret = nativeAddVideoWatermark(mRtcEngineHandler, videoTrack.getValue(), mWaterMarkImagePath, watermarkConfig);
            }
        }
        return ret;
    }
    @Override public int clearVideoWatermark(AliRtcVideoTrack videoTrack) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("clearVideoWatermark")) {
            if (apiCallGuard.isActive()) {
                ret = nativeClearVideoWatermark(mRtcEngineHandler, videoTrack.getValue());
            }
        }
        return ret;
    }

    @Override public int setPublishImage(String path) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("setPublishImage")) {
            if (apiCallGuard.isActive()) {
                ret = nativeSetPublishImage(mRtcEngineHandler, path);
            }
        }
        return ret;
    }

    /**
     * Answers from the platform version alone, false on KitKat or older and true otherwise, so no
     * guard is needed.
     */
    @Override public boolean isBeautifierAvailable() {
        return !org.webrtc.utils.SystemVersion.isKitKatOrOlder();
    }

    @Override public boolean isBeautifierEnabled() {
        return mBeautifierOpened;
    }

    /**
     * On KitKat or older the call is refused with -1 and mBeautifierOpened is left alone.
     * Otherwise config must be non-null, since its whitening and smoothness levels are read.
     */
    @Override public int setBeautyEffect(boolean enable, AliRtcBeautyConfig config) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("setBeautyEffect")) {
            if (apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setBeautyEffect:enable" + enable);
                if (!org.webrtc.utils.SystemVersion.isKitKatOrOlder()) {
                    mBeautifierOpened = enable;
                    ret = nativeSetBeautyEffect(mRtcEngineHandler, enable, config.whiteningLevel, config.smoothnessLevel);
                } else {
                    LogRouter.logInfo("AliRTCEngine", "setBeautyEffect fail,build version is 4.4.4.");
                }
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setBeautyEffect ret:" + ret);
            }
        }
        return ret;
    }

    // jni be called to call SnapsShotlistener in onSnapshotComplete
    public int onSnapshotCompleteJni(String uid, int track, byte[] rgba, int width, int height) {
        // Holding mListenerLock keeps destroyEngine from clearing mEventListener during delivery.
        // A non-empty rgba array becomes an ARGB_8888 bitmap of width × height, which needs at
        // least 4 bytes per pixel; for example, 640 × 360 needs 921,600 bytes. An empty or null
        // array reports failure with a null bitmap.
        synchronized (mListenerLock) {
            if (this.mEventListener != null) {
                if (rgba != null && rgba.length != 0) {
                    // pixel rgba ==> byte, that mean, per pixel 4 bytes!
                    // java not support uint8, but we can use bytebuffer
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
                    LogRouter.logInfo("AliRTCEngine", "[API][End][Result]onSnapshotCompletedJni width " + width
                            + " height " + height);
                    AliRtcEngineEventListener eventListener = this.mEventListener;
                    AliRtcVideoTrack videoTrack = AliRtcVideoTrack.getAliRtcVideoTrack(track);
                    eventListener.onSnapshotComplete(uid, videoTrack, bitmap, true);
                    // Recycled as soon as the listener returns, so a listener that wants the
                    // pixels later has to copy the bitmap inside the callback.
                    bitmap.recycle();
                } else {
                    // 截图返回为空
                    this.mEventListener.onSnapshotComplete(uid, AliRtcVideoTrack.getAliRtcVideoTrack(track), null, false);
                }
            }
        }
        return 0;
    }

    /**
     * Only a single camera or screen track is accepted; null, Both and No return -1. A null uid is
     * sent as an empty string.
     */
    @Override public int snapshotVideo(String uid, AliRtcVideoTrack videoTrack) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("snapshotVideo")) {
            if (apiCallGuard.isActive()) {
                if (videoTrack == null || videoTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth || videoTrack == AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    return -1;
                }
                LogRouter.logInfo("AliRTCEngine","[API][End][Result]snapshotVideo userId:" + uid + "trackType:" + videoTrack);
                ret = nativeSnapshotVideo(mRtcEngineHandler, (null == uid) ? "" : uid, videoTrack.getValue());
            }
        }
        return ret;
    }

    /**
     * Falls back to AliRtcVideoFormatUNKNOW when the guard is inactive.
     */
    @Override public AliRtcVideoFormat getVideoCodecType(AliRtcVideoCodecKindType codec_kind) {
        AliRtcVideoFormat format = AliRtcVideoFormat.AliRtcVideoFormatUNKNOW;

        try(ApiCallGuard apiCallGuard = new ApiCallGuard("getVideoCodecType")) {
            if (apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine",
                        "[API][End][Result]getVideoCodecType codec_kind:" + codec_kind.getValue());
                format = AliRtcVideoFormat.fromNativeIndex(nativeGetVideoCodecType(mRtcEngineHandler, codec_kind.getValue()));
            }
        }
        return format;
    }

    /**
     * Returns the native manufacturer directly when active, else Unknown.
     */
    @Override public AliRtcVideoCodecManufacturer getCurrentEncoderManufacturer(AliRtcVideoTrack videoTrack) {
        AliRtcVideoCodecManufacturer ret = AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerUnknown;

        try(ApiCallGuard apiCallGuard = new ApiCallGuard("getCurrentEncoderManufacturer")) {
            if (apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine",
                        "[API][End][Result]getCurrentEncoderManufacturer track:" + videoTrack.getValue());
                return AliRtcVideoCodecManufacturer.fromNativeValue(nativeGetCurrentEncoderManufacturer(mRtcEngineHandler, videoTrack.getValue()));
            }
        } return ret;
    }

    /**
     * Returns 0 when the guard is inactive.
     */
    @Override public long getNetworkTime() {
        long ret = 0l;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("getNetworkTime")) {
            if (apiCallGuard.isActive()) {
                ret = nativeGetNetworkTime(mRtcEngineHandler);
            }
        }
        return ret;
    }

    @Override
    public int sendDataChannelMsg(AliRtcDataChannelMsg msg) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("sendDataChannelMsg")) {
            if (apiCallGuard.isActive()) {
                ret = nativeSendDataChannelMsg(mRtcEngineHandler, msg);
            }
        }
        return ret;
    }

    @Override public int sendMediaExtensionMsgEx(byte[] msg, int msg_size, int repeat_count, boolean key_frame_only, int channel_id) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("sendMediaExtensionMsgEx")) {
            if (apiCallGuard.isActive()) {
                ret = nativeSendMediaExtensionMsg(mRtcEngineHandler, msg, msg_size, repeat_count, key_frame_only, channel_id);
            }
        }
        return ret;
    }
    /**
     * Sends on channel 5, the value also held by DEFAULT_SEI_PAYLOAD_TYPE; sendMediaExtensionMsgEx
     * lets the caller choose the channel.
     */
    @Override public int sendMediaExtensionMsg(byte[] msg, int msg_size, int repeat_count, boolean key_frame_only) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("sendMediaExtensionMsg")) {
            if (apiCallGuard.isActive()) {
                ret = nativeSendMediaExtensionMsg(mRtcEngineHandler, msg, msg_size, repeat_count, key_frame_only, 5);
            }
        }
        return ret;
    }

    @Override public int respondMessageNotification(String targetUserId, String messageId, String message) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("respondMessageNotification")) {
            if (apiCallGuard.isActive()) {
                ret = nativeRespondMessageNotification(mRtcEngineHandler, targetUserId, messageId, message);
            }
        }
        return ret;
    }

    @Override public int uplinkChannelMessage(String messageId, String message) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("uplinkChannelMessage")) {
            if (apiCallGuard.isActive()) {
                ret = nativeUplinkChannelMessage(mRtcEngineHandler, messageId, message);
            }
        }
        return ret;
    }

    /**
     * Null strings are sent as empty. The feedback type goes as its ordinal, while
     * internalReportFeedback sends the type's getValue.
     */
    @Override public void postFeedback(String uid, String appId, String channelId, AliRtcFeedbackType feedbackType, long time) {
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("postFeedback")) {
            if (apiCallGuard.isActive()) {
                nativePostFeedback(mRtcEngineHandler,
                        (null == uid) ? "" : uid,
                        (null == appId) ? "" : appId,
                        (null == channelId) ? "" : channelId,
                        feedbackType.ordinal(),
                        time);
            }
        }
    }
    /**
     * The feedback is posted through ThreadUtils.runInSecondBackground, and the guard is only
     * taken when the runnable runs. If the engine has gone by then, the report is skipped.
     */
    public void internalReportFeedback(String uid, String appId, String channelId) {
        ThreadUtils.runInSecondBackground(new Runnable() {
            @Override
            public void run() {
                try(ApiCallGuard apiCallGuard = new ApiCallGuard("internalReportFeedback")) {
                    if (apiCallGuard.isActive()) {
                        // The JNI callbacks in this class pass a failure description as the third
                        // argument.
                        nativePostFeedback(mRtcEngineHandler, uid, appId, channelId,
                                AliRtcFeedbackType.AliEngineFeedbackParcelableError.getValue(),
                                System.currentTimeMillis());
                    }
                }
            }
        });
    }

    /**
     * Only the primary engine creates channels; a channel engine returns null. The constructor
     * marks the new instance as a channel engine when mInstance is set. If the new instance got no
     * native handle, it is destroyed at once and null is returned.
     */
    @Override
    public AliRtcEngine createChannel(String rtcConfig) {
        if (!mSdk) {
            return null;
        }
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("createChannel")) {
            if (apiCallGuard.isActive()) {
                // The new engine's constructor runs on this thread while this guard holds the
                // primary engine's read lock. A destroy of the primary waits until the constructor
                // returns.
                AliRtcEngineImpl channelEngine = new AliRtcEngineImpl(mContext, rtcConfig);
                if (channelEngine.mRtcEngineHandler == 0) {
                    channelEngine.destroyChannel();
                    return null;
                }
                return channelEngine;
            }
        }
        return null;
    }

    /**
     * Does nothing on the primary engine. On a channel it runs the same teardown as destroy,
     * without an observer and without destoryPrivate's audio flag and device monitor steps.
     */
    @Override
    public void destroyChannel() {
        if (mSdk) {
            return;
        }
        TIME_TRACE.write("destroyChannel");
        destroyEngineInLock(() -> {
            // The enter log shows the handle before destroyEngine zeroes it; the leave log shows
            // 0.
            LogRouter.logError("AliRTCEngine", "destroyChannel: channel:"+mRtcEngineHandler+" enter");
            AliRtcEngineImpl.this.destroyEngine(null);
            LogRouter.logError("AliRTCEngine", "destroyChannel: channel:"+mRtcEngineHandler+" leave");
        });
        TIME_TRACE.flush();
    }

    /**
     * The camera wrappers above drop the int status of the zoom, exposure and flash setters.
     */
    public native int nativeSetCameraCapturerConfiguration(long nativePtr,int index, int resWidth,int resHeight, int preferenceWidth, int preferenceHeight,
            int reserverdWidth, int reserverdHeight, int captureOritation);

    public native int nativeGetCaptureType(long nativePtr);

    public native int nativeSwitchCamera(long nativePtr);
    public native int nativeSetCameraZoom(long nativePtr, float zoom);
    public native float nativeGetCameraMaxZoomFactor(long nativePtr);
    public native float nativeGetCurrentZoom(long nativePtr);
    public native int nativeSetExposure(long nativePtr, float exposure);
    public native float nativeGetCurrentExposure(long nativePtr);
    public native float nativeGetMinExposure(long nativePtr);
    public native float nativeGetMaxExposure(long nativePtr);
    public native int nativeSetCameraFlash(long nativePtr, boolean flash);
    public native boolean nativeIsCameraZoomSupported(long nativePtr);
    public native boolean nativeIsCameraTorchSupported(long nativePtr);
    public native boolean nativeIsCameraFocusPointSupported(long nativePtr);
    public native boolean nativeIsCameraExposurePointSupported(long nativePtr);
    public native int nativeSetCameraFocusPoint(long nativePtr, float x, float y);
    public native int nativeSetCameraExposurePoint(long nativePtr, float x, float y);
    public native boolean nativeIsCameraAutoFocusFaceModeSupported(long nativePtr);
    public native boolean nativeSetCameraAutoFocusFaceModeEnabled(long nativePtr, boolean enableFaceMode);

    public native int nativeSetRecordingVolume(long nativePtr, int volume);
    public native int nativeSetPlayoutVolume(long nativePtr, int volume);
    public native int nativeSetAudioProfile(long nativePtr, int profile, int audioScenario);
    public native int nativeSetVolumeCallbackIntervalMs(long nativePtr, int interval, int enable_spectrum,
                                                 int smooth);
    public native int nativeSetAudioEffectReverbMode(long nativePtr, int reverb_mode);
    public native int nativeSetAudioEffectReverbParamType(long nativePtr, AliRtcAudioEffectReverbParamType paramType, float value);
    public native int nativeSetAudioEffectBeautifyMode(long nativePtr, int beauty_mode);
    public native int nativeSetAudioEffectEqualizationParam(long nativePtr, AliRtcAudioEffectEqualizationBandFrequency bandType, float bandGain);
    public native int nativeSetAudioEffectVoiceChangerMode(long nativePtr, int voice_mode);
    public native int nativeSetAudioEffectPitchValue(long nativePtr, double pitch);
    public native void nativeSetExternalVideoSource(long nativePtr, boolean enable, boolean enableMix, int externalVideoInputType, int source);
    public native int nativePushExternalVideoFrame(long nativePtr, AliRtcRawDataFrame videoFrame, int externalFrameType);
    public native int nativeSetExternalImageData(long nativePtr, AliRtcRawDataFrame videoFrame, int externalFrameType);
    public native int nativePushExternalVideoFrameWithTexture(long nativePtr, AliRtcRawDataFrame videoFrame, int externalFrameType, boolean isFront);
    public native int nativePushExternalRemoveEGLContext(long nativePtr, int externalVideoInputType,boolean liveClearExternalTextures);
    public native int nativeGetAudioAccompanyDuration(long nativePtr);
    public native int nativeGetAudioAccompanyCurrentPosition(long nativePtr);
    public native int nativeSetAudioAccompanyPosition(long nativePtr, int position);
    public native int nativeEnableAudioDTX(long nativePtr, boolean enable);
    public native int nativeEnableAudioAMD(long nativePtr, boolean enable);
    public native int nativeAddVideoWatermark(long nativePtr, int AliRtcVideoTrack, String watermarkParams, AliRtcWatermarkConfig watermarkConfig);
    public native int nativeClearVideoWatermark(long nativePtr, int AliRtcVideoTrack);
    public native int nativeSetPublishImage(long nativePtr, String path);
    public native int nativeSetRemoteAudioVolume(long nativePtr, String userId, int volume);
    public native int nativeEnableRemoteAudio(long nativePtr, String userId, boolean enable);
    public native int nativeSetDefaultAudioRoutetoSpeakerphone(long nativePtr, boolean enable);
    public native void nativeEnableSpeakerphone(long nativePtr, boolean enable);
    public native boolean nativeIsAudioOnly(long nativePtr);
    public native boolean nativeIsInCall(long nativePtr);
    public native int nativeStartPreview(long nativePtr);
    public native int nativeStopPreview(long nativePtr);
    public native int nativeEnableLocalVideo(long nativePtr, boolean enable);
    public native int nativeEnableVideoCapture(long nativePtr, boolean enable);
    public native int nativeMuteLocalCamera(long nativePtr, boolean mute, int AliRtcVideoTrack);
    public native int nativePublishLocalVideoStream(long nativePtr, boolean enable);
    public native boolean nativeIsCameraOn(long nativePtr);
    public native int nativePublishLocalAudioStream(long nativePtr, boolean enable);
    public native int nativePublishStreamByRtsUrl(long nativePtr, String url);
    public native int nativeStopPublishStreamByRtsUrl(long nativePtr, String url);
    public native int nativeSubscribeStreamByRtsUrl(long nativePtr, String rtsUrl, String displayName, boolean enable);
    public native int nativeStopSubscribeStreamByRtsUserId(long nativePtr, String rtsUrl);
    public native int nativePauseRtsStreamByRtsUserId(long nativePtr, String rtsUrl);
    public native int nativeResumeRtsStreamByRtsUserId(long nativePtr, String rtsUrl);
    public native int nativePublishLocalDualAudioStream(long nativePtr, boolean enable);
    public native int nativeSetVideoMirrorMode(long nativePtr, int mode);
    public native int nativeMuteLocalMic(long nativePtr, boolean mute, int AliRtcVideoTrack);
    public native int nativeStartScreenCapture(long nativePtr);
    public native int nativeStopScreenCapture(long nativePtr);
    public native void nativeSetCapturePipelineScaleMode(long nativePtr, int mode);
    public native int nativeSetVideoEncoderConfiguration(long nativePtr, int width, int height, int width2, int height2, int width3, int width4,
            boolean is_MultiStream, int HlastGopFirstFrame_us, int HlastRefInterFrameIdx, int HReInterContinuousSend,
            int HduscardFrame, int HExterWidth, int HExterHeight, int MlastGopFirstFrame_us, int MlastRefInterFrameIdx,
            int MReInterContinuousSend, int MdiscardFrame, int MExterWidth);
    public native int nativeSetScreenShareEncoderConfiguration(long nativePtr, int fps, int bitrate, int width, int height,
            int HExterWidth, boolean multiStream, int HExterHeight);
    public native int nativeSetVideoDecoderConfiguration(long nativePtr, int fps, int width, int height);
    public native boolean nativeIsLocalVideoStreamPublished(long nativePtr);
    public native boolean nativeIsScreenSharePublished(long nativePtr);
    public native boolean nativeIsLocalAudioStreamPublished(long nativePtr);
    public native boolean nativeIsLocalDualAudioStreamPublished(long nativePtr);
    public native int nativePublishLocalDualStream(long nativePtr, boolean enable);
    public native boolean nativeIsDualStreamPublished(long nativePtr);
    public native int nativeSetRemoteVideoStreamType(long nativePtr, String uid, int streamType);
    public native int nativeSetRemoteDefaultVideoStreamType(long nativePtr, int streamType);
    public native int nativeSetDefaultSubscribeAllRemoteAudioStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeAllRemoteAudioStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeAllRemoteDualAudioStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeRemoteAudioStream(long nativePtr, String uid, boolean subscribe);
    public native int nativeSubscribeRemoteAudioStreams(long nativePtr, String uid, int type, boolean subscribe);
    public native int nativeSetDefaultSubscribeAllRemoteVideoStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeAllRemoteVideoStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeRemoteVideoStream(long nativePtr, String uid, int type, boolean subscribe);
    public native int nativeSubscribeRemoteMediaStream(long nativePtr, String uid, int type, boolean subscribe, boolean subscribeSub);
    public native int nativeSubscribeRemoteMediaStream2(long nativePtr, String uid, int AliRtcVideoTrack, boolean enable, int subAliRtcVideoTrack, boolean enableSub);
    public native int nativeSubscribeRemoteMediaStream3(long nativePtr, String uid, int mediaAliRtcVideoTrack, int subMediaAliRtcVideoTrack);
    public native int nativesubscribeRemoteDestChannelStream(long nativePtr, String channelId,String uid, int AliRtcVideoTrack, boolean enable, boolean subscribeSub);
    public native int nativesubscribeRemoteDestChannelStream2(long nativePtr, String channelId,String uid,int mediaAliRtcVideoTrack, int subMediaAliRtcVideoTrack,boolean enableDatachannel);
    public native int nativesubscribeRemoteDestChannelAllStream(long nativePtr, String channelId, int AliRtcVideoTrack, boolean enable, boolean subscribeSub);
    public native AliRtcRemoteUserInfo nativeGetUserInfo(long nativePtr, String uid);
    public native String[] nativeGetOnlineRemoteUsers(long nativePtr);
    public native boolean nativeIsUserOnline(long nativePtr, String uid);
    public native boolean nativeIsSpeakerOn(long nativePtr);
    public native int nativeSetAudioDeviceType(long nativePtr, int audioCategory, int audioMode, boolean enableAudioCaptureWithRecordingConfig);
    public native int nativeRespondMessageNotification(long nativePtr, String messageId, String content, String userId);
    public native int nativeUplinkChannelMessage(long nativePtr, String googleImKey, String message);
    public native int nativeSetBeautyEffect(long nativePtr, boolean beautyOn, float beautyWhite, float beautyBuffing);
    public native int nativeSendMediaExtensionMsg(long nativePtr, byte[] data, int repeatCount, int timeout, boolean immediately, int mediaAliRtcVideoTrack);
    public native int nativeGetVideoCodecType(long nativePtr, int mediaAliRtcVideoTrack);
    public native int nativeGetCurrentEncoderManufacturer(long nativePtr, int mediaAliRtcVideoTrack);
    public native long nativeGetNetworkTime(long nativePtr);
    public native int nativeGetCpuAndMemInterval(long nativePtr);
    public native int nativeSendDataChannelMsg(long nativePtr, AliRtcDataChannelMsg dataChannelMsg);
    public native void nativePostFeedback(long nativePtr, String feedback, String feedbackId, String credential, int score, long feedbackTime);
    public native int nativeGetCurrentConnectionStatus(long nativePtr);
    public native void nativeRegisterAudioVolumeCaptureCallback(long nativePtr);
    public native void nativeRegisterAudioDelayCallback(long nativePtr);
    public native void nativeEnableAEC(long nativePtr, boolean enable);
    public native void nativeEnableAGC(long nativePtr, boolean enable);
    public native void nativeEnableANS(long nativePtr, boolean enable);
    public native int nativeSetPublishVideoStreamAttribute(long nativePtr, int attr, byte[] buffer);
    public native void nativeUnRegisterAudioVolumeCaptureCallback(long nativePtr);
    public native void nativeUnRegisterAudioDelayCallback(long nativePtr);
    public native void nativeRegisterVideoCallback(long nativePtr);
    public native void nativeUnRegisterVideoCallback(long nativePtr);
    public native int  nativeEnableAudioFrameObserver(long nativePtr, boolean enable, AliRtcAudioSource audio_source, AliRtcAudioFrameObserverConfig aliRtcAudioFrameObserverConfig, ByteBuffer pcmData);
    public native AliRtcVideoSampleInternal nativeGetVideoCaptureData(long nativePtr, int AliRtcVideoTrack);
    public native AliRtcVideoSampleInternal nativeGetVideoPreEncoderData(long nativePtr, int mediaAliRtcVideoTrack);
    public native AliRtcVideoSampleInternal nativeGetVideoRenderData(long nativePtr, String uid, int AliRtcVideoTrack);
    public native int nativeRequestAudioFocus(long nativePtr);
    public native int nativeAbandonAudioFocus(long nativePtr);
    public native void nativeRegisterLocalVideoTextureCallback(long nativePtr);
    public native void nativeUnRegisterLocalVideoTextureCallback(long nativePtr);
    public native int nativeStartAudioCapture(long nativePtr);
    public native int nativeStartAudioCapture2(long nativePtr, boolean enableWithRecording);
    public native int nativeStartAudioCaptureTest(long nativePtr);
    public native int nativeStopAudioCapture(long nativePtr);
    public native int nativeStopAudioCaptureTest(long nativePtr);
    public native int nativeStartAudioPlayer(long nativePtr);
    public native int nativeStopAudioPlayer(long nativePtr);
    public native void nativeSetDeviceOrientationMode(long nativePtr, int mode);

    public native int nativeGetAudioFileInfo(long nativePtr, String filePath);
    public native int nativePlayAudioFileTest(long nativePtr, String filePath);
    public native int nativeStopAudioFileTest(long nativePtr);
    public native int nativeStartAudioAccompany(long nativePtr, String path, boolean enableLoop, boolean enableBlednMixing, int publishCount, long startPos, int localPlayVolume, int remotePlayVolume);
    public native int nativeStopAudioAccompany(long nativePtr);
    public native int nativeSetAudioAccompanyVolume(long nativePtr, int volume);
    public native int nativeGetAudioAccompanyVolume(long nativePtr);
    public native int nativeSetAudioAccompanyPublishVolume(long nativePtr, int publishVolume);
    public native int nativeGetAudioAccompanyPublishVolume(long nativePtr);
    public native int nativeSetAudioAccompanyPlayoutVolume(long nativePtr, int playoutVolume);
    public native int nativeGetAudioAccompanyPlayoutVolume(long nativePtr);
    public native int nativePauseAudioAccompany(long nativePtr);
    public native int nativeResumeAudioAccompany(long nativePtr);
    public native int nativePreloadAudioEffect(long nativePtr, int id, String path);
    public native int nativeUnloadAudioEffect(long nativePtr, int id);
    public native int nativePlayAudioEffect(long nativePtr, int id, String path, int publishCount, boolean enableLoop, long startPos, int localPlayVolume, int remotePlayVolume);
    public native int nativeStopAudioEffect(long nativePtr, int id);
    public native int nativeStopAllAudioEffects(long nativePtr);
    public native int nativeSetAudioEffectPublishVolume(long nativePtr, int id, int volume);
    public native int nativeGetAudioEffectPublishVolume(long nativePtr, int id);
    public native int nativeSetAudioEffectPlayoutVolume(long nativePtr, int id, int playoutVolume);
    public native int nativeGetAudioEffectPlayoutVolume(long nativePtr, int id);
    public native int nativeSetAllAudioEffectsPublishVolume(long nativePtr, int volume);
    public native int nativeSetAllAudioEffectsPlayoutVolume(long nativePtr, int playoutVolume);
    public native int nativePauseAudioEffect(long nativePtr, int id);
    public native int nativePauseAllAudioEffects(long nativePtr);
    public native int nativeResumeAudioEffect(long nativePtr, int id);
    public native int nativeResumeAllAudioEffects(long nativePtr);
    public native int nativeEnableEarBack(long nativePtr, boolean enableEarBack);
    public native int nativeSetEarBackVolume(long nativePtr, int volume);
    public native int nativeStartIntelligentDenoise(long nativePtr);
    public native void nativeStopIntelligentDenoise(long nativePtr);

    public native int nativeEnableMusicMode(long nativePtr, boolean bEnable);
    public native int nativeSetChannelProfile(long nativePtr, AliRTCSdkChannelProfile profile);
    public native int nativeSetClientRole(long nativePtr, AliRTCSdkClientRole role);
    public native int nativeGetClientRole(long nativePtr);
    public native boolean nativeStartRecord(long nativePtr, int mediaType/*MediaType*/, int mediaAliRtcVideoTrack/*AliRtcVideoTrack*/, String uid,
                                            int width, int height, int frameRate, int videoBitrateKbs,
                                            boolean isInterval, boolean isLoop, long duration, long notifyDuration);
    public native int nativeStopRecord(long nativePtr);
    public native void nativeApplicationWillBecomeActive(long nativePtr);
    public native void nativeApplicationWillResignActive(long nativePtr);
    public native void nativeReportAppBackgroundState(long nativePtr, boolean bBackground);

    public native int nativeMuteAllRemoteAudioPlaying(long nativePtr, boolean bMute);
    public native int nativeMuteAllRemoteVideoRendering(long nativePtr, boolean bMute);

    public native int nativeStartNetworkQualityProbeTest(long nativePtr, boolean sendFlag,boolean receiveFlag,int maxTestTime, int time);
    public native int nativeStopNetworkQualityProbeTest(long nativePtr);

    public native int nativeSnapshotVideo(long nativePtr, String uid, int mediaAliRtcVideoTrack);
    public native void nativeSetCurrentNetworkStatus(long nativePtr, int status);
    public native void nativeSetCurrentNetworkType(long nativePtr, int type);

    public native int nativeStartChannelRelay(long nativePtr, AliRtcAuthInfo[] infoList);
    public native int nativeUpdateChannelRelay(long nativePtr, AliRtcAuthInfo[] infoList);
    public native int nativeStopChannelRelay(long nativePtr);

    public native int nativeRefreshAuthInfo(long nativePtr, AliRtcAuthInfo authInfo);
    public native int nativeRefreshAuthInfoV2(long nativePtr, String authInfo);

    public native int nativeEnablePlugin(long nativePtr, String pluginName, String pluginPath, int type, int priority, byte[] buffer);
    public native int nativeRemovePlugin(long nativePtr, int pluginId);
    public native int nativeSetPluginOption(long nativePtr, int pluginId, int type, byte[] buffer);
    public native int nativeGetPluginOption(long nativePtr, int pluginId, int type, byte[] buffer);
    public native long nativeGetBeautyEngine(long nativePtr);

    public native void nativeShowDebugView(long nativePtr, String uid, int videoTrack);

    public native int nativeEnableEncryption(long nativePtr, boolean bEnable);
    public native int nativeEnableBackgroundExchange(long nativePtr, boolean bEnable, String id, int mode);
    public native int nativeEnableBackgroundBlur(long nativePtr, boolean bEnable, int level);

    public native int nativeAddAudioStream(long nativePtr, int sample_format, int samples_per_sec, int avg_bytes_per_sec, int block_align, int bits_per_sample, boolean is_float, boolean loop_play, int interval);
    public native int nativePushAudioStreamRawData(long nativePtr, int index, byte[] data, int size, int sample_format, int samples_per_sec, int channels, int bits_per_sample, long timestamp, int loop_play);
    public native int nativeSetAudioStreamPlayoutVolume(long nativePtr, int index, int playout_volume);
    public native int nativeGetAudioStreamPlayoutVolume(long nativePtr, int index);
    public native int nativeSetAudioStreamPublishVolume(long nativePtr, int index, int publish_volume);
    public native int nativeGetAudioStreamPublishVolume(long nativePtr, int index);
    public native int nativeRemoveAudioStream(long nativePtr, int index);
    public native void nativeClearAudioStreamBuffer(long nativePtr, int index, int is_clear_play);

    public native int nativeEnableSEIVideoStream(long nativePtr, boolean enable);
    public native int nativeSetSubscribeRemoteAudioStreamAllowList(long nativePtr, String[] uidList);
    public native int nativeSetSubscribeRemoteAudioStreamBlockList(long nativePtr, String[] uidList);
    public native int nativeSetSubscribeRemoteVideoStreamAllowList(long nativePtr, String[] uidList);
    public native int nativeSetSubscribeRemoteVideoStreamBlockList(long nativePtr, String[] uidList);

    public native int nativeSetAudioCapability(long nativePtr, AliRtcEngine.AliRtcAudioCapability audioCapablity);

    public native String nativeGetExtraParamWithKey(long nativePtr, String queryKey);

    public native SurfaceTextureHelper nativeGetExternalSurfaceTextureHelper(long nativePtr, int screenMode);

    // 解析字节数组并封装成AliRtcAudioVolume对象

    public void OnAudioCaptureVolumeDataJNI(byte[] speaker) {
        // Runs under mAudioVolumeLock, so unRegisterAudioVolumeObserver cannot clear the observer
        // mid-delivery. A null array is ignored.
        synchronized (mAudioVolumeLock) {
            if(speaker != null) {
                com.alivc.rtc.internal.EntryListRecord p = new com.alivc.rtc.internal.EntryListRecord();
                p.unmarshall(speaker);

                // A parse failure is reported through internalReportFeedback, but any parsed
                // entries are still delivered.
                if(p.hasFailed()) {
                    internalReportFeedback("", "", "onAudioVolume Parcelable Exception");
                }

                if (p.entries != null) {
                    ArrayList<AliRtcAudioVolume> speakers = new ArrayList<AliRtcAudioVolume>();

                    // Each record entry maps to one AliRtcAudioVolume: name to user id, offset to
                    // volume, size to speech state. p.count, not the list size, is passed to the
                    // observer as the second argument.
                    for (int index = 0; index < p.entries.length; index++) {
                        AliRtcAudioVolume temp = new AliRtcAudioVolume();
                        temp.mUserId = p.entries[index].name;
                        temp.mVolume = p.entries[index].offset;
                        temp.mSpeechstate = p.entries[index].size;
                        speakers.add(temp);
                    }

                    // The list is built even with no observer set and is then dropped.
                    if (mAliRtcAudioVolumeObserver != null) {
                        mAliRtcAudioVolumeObserver.onAudioVolume(speakers, p.count);
                    }
                }
                else {
                    LogRouter.logInfo("AliRTCEngine", "OnAudioCaptureVolumeDataJNI,audio speakers volume is null.");
                }
            }
        }
    }

    public void OnTestAudioCaptureVolumeDataJNI(int volume) {
        synchronized (mAudioVolumeLock) {
            if (mAliRtcAudioVolumeObserver != null) {
                mAliRtcAudioVolumeObserver.OnTestAudioVolume(volume);
            }
        }
    }

    /**
     * The audio frame callbacks return at once until registerAudioFrameObserver or
     * enableAudioFrameObserver has created the dispatcher.
     */
    public void OnCapturedAudioFrameJNI(long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchCapturedFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);

    }

    public void OnProcessCapturedAudioFrameJNI( long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchProcessCapturedFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);
    }

    public void OnPublishAudioFrameJNI(long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchPublishFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);
    }

    public void OnPlaybackAudioFrameJNI(long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchPlaybackFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);
    }

    /**
     * Reads the field into a local once, so one dispatcher reference is used for both the check
     * and the call.
     */
    public void OnRemoteUserAudioFrameJNI(final String uid, final long timestamp, final int sampleRateHz,
                                          final int numChannels, final int bytesPerSample, final int numSamplesPerChannel,
                                          final int bufferSize, final int channelIndex, boolean isMutedStream) {
        AudioFrameDispatcher manager = mAliRtcEngineAudioObserverManager;
        if (null == manager) {
            return;
        }
        manager.dispatchRemoteUserFrame(uid, timestamp, sampleRateHz, numChannels,
                bytesPerSample, numSamplesPerChannel, bufferSize, channelIndex, isMutedStream);
    }

    /**
     * Delivered under mListenerLock, like the snapshot callback, so it cannot interleave with
     * destroyEngine clearing the notify listener.
     */
    public void OnAudioFocusChangedJNI(final int focusChange) {
        synchronized(mListenerLock) {
            AliRtcEngineNotify listener = mNotifyListener;
            if (null != listener) {
                listener.onAudioFocusChange(focusChange);
            }
        }
    }

    public void OnMixedAllAudioFrameJNI(final long timestamp, final int sampleRateHz, final int numChannels,
                                        final int bytesPerSample, final int numSamplesPerChannel, final int bufferSize, boolean isMutedStream) {
        AudioFrameDispatcher manager = mAliRtcEngineAudioObserverManager;
        if (null == manager) {
            return;
        }
        manager.dispatchMixedAllFrame(timestamp, sampleRateHz, numChannels,
                bytesPerSample, numSamplesPerChannel, bufferSize, isMutedStream);
    }
    /**
     * Video configuration queries from native code. With no manager each returns its fallback:
     * false for flags, -1 for numbers.
     */
    public boolean GetIfUserFetchObserverDataJNI() {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.isUserFetchObserverData();
    }

    public int GetObservedFramePositionJNI() {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return -1;
        }
        return manager.getObservedFramePosition();
    }

    public int GetVideoAlignmentJNI() {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return -1;
        }
        return manager.getVideoAlignment();
    }

    public int GetVideoFormatPreferenceJNI() {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return -1;
        }
        return manager.getVideoFormatPreference();
    }

    public boolean GetObserverDataMirrorAppliedJNI() {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.isDataMirrorApplied();
    }

    public boolean GetSmoothRenderingEnabledJNI() {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.isSmoothRenderingEnabled();
    }

    /**
     * The video sample callbacks return false when there is no manager; otherwise the manager's
     * answer goes back to native code.
     */
    public boolean OnRemoteVideoSampleJNI(ByteBuffer y, ByteBuffer u, String sourceid, int width, int height,
                                       int yStride, int uStride, int vStride, int videoFormat, long timeStamp,
                                       long ntp_timeStamp, long renderTimeMs, int width_c, int height_c, int width_aligned, int height_aligned, long extraData, long userData, float[] matrix, long metaDataHandlerIndex) {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverRemoteVideoSample(y, u, sourceid, width, height,
                yStride, uStride, vStride, videoFormat, timeStamp, ntp_timeStamp, renderTimeMs, width_c, height_c, width_aligned, height_aligned, extraData, userData, matrix, metaDataHandlerIndex);
    }

    /**
     * Forwarded with the arguments reordered: sourceid first, then width, the buffer and height.
     */
    public boolean OnRemoteVideoPreDecodeSampleJNI(ByteBuffer y, String sourceid, int width, int height,
                                       int yStride, int uStride, int vStride, int videoFormat, int frameType) {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverPreDecodeSample(sourceid, width, y, height,
                yStride, uStride, vStride, videoFormat, frameType);
    }

    public boolean OnCaptureVideoSampleJNI(ByteBuffer y, int[] strides,
                                        int width, int height, int videoFormat, int frameType, int rotate,
                                        long timeStamp, long ntp_timeStamp, long renderTimeMs, int width_c, int height_c, int width_aligned, int height_aligned, long extraData, long userData, float[] matrix, long metaDataHandlerIndex) {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverLocalVideoSample(y, strides,
                width, height, videoFormat, frameType, rotate,
                timeStamp, ntp_timeStamp, renderTimeMs, width_c, height_c, width_aligned, height_aligned, extraData, userData, matrix, metaDataHandlerIndex);
    }

    public boolean OnPreEncodeVideoSampleJNI(ByteBuffer buffer,
                                        int width, int height, int videoFormat, int frameType, int rotate,
                                        long timeStamp, long ntp_timeStamp, long renderTimeMs, int width_c, int height_c, int width_aligned, int height_aligned, long extraData, long userData, float[] matrix, long metaDataHandlerIndex) {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverPreEncodeSample(buffer,
                width, height, videoFormat, frameType, rotate,
                timeStamp, ntp_timeStamp, renderTimeMs, width_c, height_c, width_aligned, height_aligned, extraData, userData, matrix, metaDataHandlerIndex);
    }

     public boolean OnPostEncodeVideoFrameJNI(int frameType, ByteBuffer buffer, int width, int height, int videoFormat, int rotate, int width_aligned, int height_aligned, long timeStamp, int videotrackId, int ret, float cropLeft, float cropTop, float cropRight, float cropBottom) {
        AliRtcVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverPostEncodeSample(frameType, buffer, width, height, videoFormat, rotate, width_aligned, height_aligned, timeStamp, videotrackId, ret, cropLeft, cropTop, cropRight, cropBottom);
    }

    /**
     * The texture lifecycle callbacks deliver to the observer under mVideoTextureObserverLock, so
     * registration and unregistration cannot change it during delivery.
     */
    public void OnTextureCreateJNI(long texture){
        synchronized(mVideoTextureObserverLock) {
            AliRtcTextureObserver observer = mExternTextureObserver;
            if (null != observer) {
                observer.onTextureCreate(texture);
            }
        }
    }

    /**
     * With an observer set, copies bufferLength bytes from the shared direct buffer into a new
     * array and builds a sample around it. Without one, returns textureId unchanged. bufferLength
     * may not exceed the buffer's capacity of 12,441,600 bytes, or limit throws. The observer's
     * return value goes back to native code.
     */
    public int OnTextureUpdateJNI(int textureId, int textureFormat, int textureType, int bufferLength, int videoFormat, int width, int height, long bufferY, long bufferU, long bufferV, int strideY, int strideU, int strideV, int rotation, long time, float[] matrix){
        synchronized(mVideoTextureObserverLock) {
            if (mExternTextureObserver != null) {
                byte[] texturebuffer = new byte[bufferLength];
                // limit followed by get reads bytes 0 to bufferLength−1. flip then sets the limit
                // to bufferLength and the position to 0, ready for the next frame. For example, a
                // 3,110,400-byte frame leaves limit 3,110,400 and position 0.
                byteBufferVideoTextureFrame.limit(bufferLength);
                byteBufferVideoTextureFrame.get(texturebuffer);
                byteBufferVideoTextureFrame.flip();
                AliRtcVideoSample sample = new AliRtcVideoSample();
                sample.dataFrameY = bufferY;
                sample.dataFrameU = bufferU;
                sample.dataFrameV = bufferV;
                sample.data = texturebuffer;
                sample.format = AliRtcVideoFormat.fromNativeIndex(videoFormat);
                sample.width = width;
                sample.height = height;
                sample.strideY =strideY;
                sample.strideU = strideU;
                sample.strideV = strideV;
                sample.rotate = rotation;
                sample.extraData = time;
                sample.textureid = textureId;
                if (matrix != null) {
                    // Copied, so the sample does not share the caller's array.
                    sample.matrix = Arrays.copyOf(matrix, matrix.length);
                }

                return mExternTextureObserver.onTextureUpdate(textureId, width, height, sample);
            }
            return textureId;
        }
    }

    public void OnTextureDestroyJNI(){
        synchronized(mVideoTextureObserverLock) {
            AliRtcTextureObserver observer = mExternTextureObserver;
            if (null != observer) {
                observer.onTextureDestroy();
            }
        }
    }

    /**
     * Delivered under mAudioVolumeLock. A parse failure is reported, and the parsed text, whatever
     * it holds, is still passed to the observer.
     */
    public void OnActiveSpeakerJNI(byte[] data) {
        synchronized(mAudioVolumeLock) {
            AliRtcAudioVolumeObserver observer = mAliRtcAudioVolumeObserver;
            if (null != observer) {
                StringRecord userid = new StringRecord();
                userid.unmarshall(data);
                if (userid.hasFailed()) {
                    internalReportFeedback(userid.text, "", "onActiveSpeaker Parcelable Exception");
                }
                observer.onActiveSpeaker(userid.text);
            }
        }
    }

    /**
     * Refused with -1 for NoneMode, when not in a call, or when the engine is audio-only and the
     * mode is not audio-only. Example: an audio-only engine asking for video-only mode gets -1.
     * The manager receives the handle, this engine, the current event listener and the shared
     * listener lock; the extras string goes with the request.
     */
    @Override
    public int startScreenShare(Intent data, AliRtcScreenShareMode mode) {
        try (ApiCallGuard c = new ApiCallGuard("startScreenShare")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;
            if (mode == AliRtcScreenShareMode.AliRtcScreenShareNoneMode || !isInCall() || (isAudioOnly() && mode != AliRtcScreenShareMode.AliRtcScreenShareOnlyAudioMode)) {
                return ret;
            }
            // Created after the checks, so a refused request never builds a manager.
            if (mScreenShareManager == null) {
                mScreenShareManager = new ScreenShareManager(mRtcEngineHandler, this, mEventListener, mListenerLock);
            }
            LogRouter.logInfo("AliRTCEngine", "[API]startScreenShare, screenShareMode: " + mode);
            ret = mScreenShareManager.requestScreenShare(data, mode, mExtras);
            LogRouter.logInfo("AliRTCEngine", "[API][End]startScreenShare");
            return ret;
        }
    }

    /**
     * Passes the factory to ScreenShareControl through a static call, then starts through the
     * two-argument overload.
     */
    @Override
    public int startScreenShare(Intent data, AliRtcScreenShareMode mode, IScreenShareNotificationFactory factory) {
        ScreenShareControl.setNotificationFactory(factory);
        return startScreenShare(data, mode);
    }

    @Override
    public int startScreenShare() {
        return startScreenShare(null, AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode);
    }

    @Override
    public int startScreenShare(Intent data) {
        return startScreenShare(data, AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode);
    }

    /**
     * Returns -1 when not in a call or when no share manager was ever created. destroyEngine stops
     * a share without these checks.
     */
    @Override
    public int stopScreenShare() {
        try (ApiCallGuard c = new ApiCallGuard("stopScreenShare")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;
            if (!isInCall()) {
                return ret;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]stopScreenShare");
            ScreenShareManager mgr = mScreenShareManager;
            if (null != mgr) {
                ret = mgr.stopScreenShare();
            }
            LogRouter.logInfo("AliRTCEngine", "[API][End]stopScreenShare");
            return ret;
        }
    }

    /**
     * Opens no guard. It acts only once a share manager exists and otherwise returns -1.
     */
    @Override
    public int setAudioShareVolume(int volume) {
        int ret = -1;
        ScreenShareManager mgr = mScreenShareManager;
        if (mgr != null) {
            ret = mgr.setAudioPublishVolume(volume);
        }
        return ret;
    }

    /**
     * Both an inactive engine and a native -1 yield 0; any other native value is returned as is.
     * abandonAudioFocus follows the same mapping.
     */
    @Override
    public int requestAudioFocus() {
        try (ApiCallGuard c = new ApiCallGuard("requestAudioFocus")) {
            if (!c.isActive()) {
                return 0;
            }
            int ret = nativeRequestAudioFocus(mRtcEngineHandler);
            if (ret == -1) {
                ret = 0;
            }
            return ret;
        }
    }

    @Override
    public int abandonAudioFocus() {
        try (ApiCallGuard c = new ApiCallGuard("abandonAudioFocus")) {
            if (!c.isActive()) {
                return 0;
            }
            int ret = nativeAbandonAudioFocus(mRtcEngineHandler);
            if (ret == -1) {
                ret = 0;
            }
            return ret;
        }
    }
    /**
     * Delivered under mListenerLock. The log shows endTimeMs minus startTimeMs; for example,
     * 1,000,250 and 1,000,430 give 180.
     */
    public void OnAudioDelayInfoJNI(int user_id, long startTimeMs, long endTimeMs) {
        synchronized (mListenerLock) {
            AliRtcAudioDelayObserver observer = mAliRtcAudioDelayObserver;
            if (null != observer) {
                LogRouter.logInfo("AliRTCEngine", "onAudioDelayInfo, id=" + user_id + ", delay_ms="+(endTimeMs - startTimeMs));
                observer.onAudioDelayInfo(user_id, startTimeMs, endTimeMs);
            }
        }
    }

    /**
     * Reads mDestoryObserver without a lock. It is set before nativeDestroy and stays null after a
     * destroy without an observer and on channel engines.
     */
    public void OnDestroyCompletionJNI() {
        LogRouter.logInfo("AliRTCEngine", "on destroy success");
        AliRtcDestroyCompletionObserver observer = mDestoryObserver;
        if (null != observer) {
            observer.OnDestroyCompletion();
        }
    }

    /**
     * Copies each destination's seven auth fields (appId, channelId, nonce, token, userId,
     * timestamp, role) into new objects, in the map's iteration order. The resulting array goes to
     * native code; two entries give a two-element array. A null config or an empty map returns -1
     * without a native call.
     */
    @Override
    public int startChannelRelay(AliRtcChannelRelayConfiguration config){
        try (ApiCallGuard c = new ApiCallGuard("startChannelRelay")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;

            if( config != null ) {
                Map<String, AliRtcAuthInfo> chs = config.getDestChannelInfos();
                LogRouter.logInfo("AliRTCEngine", "[API]startChannelRelay:channel size : "+ chs.size());
                if (chs.size() > 0) {
                    AliRtcAuthInfo[] channelInfos = new AliRtcAuthInfo[chs.size()];
                    int j =0;
                    for(AliRtcAuthInfo info : chs.values()) {
                        AliRtcAuthInfo aliRtcAuthInfo = new AliRtcAuthInfo();
                        aliRtcAuthInfo.appId = info.appId;
                        aliRtcAuthInfo.channelId = info.channelId;
                        aliRtcAuthInfo.nonce = info.nonce;
                        aliRtcAuthInfo.token = info.token;
                        aliRtcAuthInfo.userId = info.userId;
                        aliRtcAuthInfo.timestamp = info.timestamp;
                        aliRtcAuthInfo.role = info.role;
                        channelInfos[j] = aliRtcAuthInfo;
                        j++;
                    }
                    ret = nativeStartChannelRelay(mRtcEngineHandler, channelInfos);
                }
            }
            LogRouter.logInfo("AliRTCEngine", "[API]startChannelRelay ret : "+ ret);
            return ret;
        }
    }

    /**
     * Same copying and empty checks as startChannelRelay, sent to the update call.
     */
    @Override
    public int updateChannelRelay(AliRtcChannelRelayConfiguration config) {
        try (ApiCallGuard c = new ApiCallGuard("updateChannelRelay")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;

            if (config != null) {
                Map<String, AliRtcAuthInfo> chs = config.getDestChannelInfos();
                LogRouter.logInfo("AliRTCEngine", "[API]updateChannelRelay:channel size : " + chs.size());
                if (chs.size() > 0) {
                    AliRtcAuthInfo[] channelInfos = new AliRtcAuthInfo[chs.size()];
                    int j = 0;
                    for (AliRtcAuthInfo info : chs.values()) {

                        AliRtcAuthInfo aliRtcAuthInfo = new AliRtcAuthInfo();
                        aliRtcAuthInfo.appId = info.appId;
                        aliRtcAuthInfo.channelId = info.channelId;
                        aliRtcAuthInfo.nonce = info.nonce;
                        aliRtcAuthInfo.token = info.token;
                        aliRtcAuthInfo.userId = info.userId;
                        aliRtcAuthInfo.timestamp = info.timestamp;
                        aliRtcAuthInfo.role = info.role;
                        channelInfos[j] = aliRtcAuthInfo;
                        j++;
                    }

                    ret = nativeUpdateChannelRelay(mRtcEngineHandler, channelInfos);
                }
            }
            LogRouter.logInfo("AliRTCEngine", "[API]updateChannelRelay ret : " + ret);
            return ret;
        }
    }

    @Override
    public int stopChannelRelay() {
        try (ApiCallGuard c = new ApiCallGuard("stopChannelRelay")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = nativeStopChannelRelay(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API]stopChannelRelay ret : "+ ret);
            return ret;
        }
    }

    @Override
    public int enablePlugin(final String pluginName, final String typeAndId, final int stage, final int sortPriority, final byte[] parameter) {
        try (ApiCallGuard g = new ApiCallGuard("enablePlugin")) {
            if (!g.isActive()) return -1;
            int ret = nativeEnablePlugin(mRtcEngineHandler, pluginName, typeAndId, stage, sortPriority, parameter);
            LogRouter.logInfo("AliRTCEngine", "[API]enablePlugin ret : " + ret);
            return ret;
        }
    }

    @Override
    public int removePlugin(int stage) {
        try (ApiCallGuard g = new ApiCallGuard("removePlugin")) {
            if (!g.isActive()) return -1;
            int ret = nativeRemovePlugin(mRtcEngineHandler, stage);
            LogRouter.logInfo("AliRTCEngine", "[API]removePlugin ret : " + ret);
            return ret;
        }
    }

    @Override
    public int setPluginOption(int stage, int sortPriority, byte[] parameter) {
        try (ApiCallGuard g = new ApiCallGuard("setPluginOption")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetPluginOption(mRtcEngineHandler, stage, sortPriority, parameter);
            LogRouter.logInfo("AliRTCEngine", "[API]setPluginOption ret : " + ret);
            return ret;
        }
    }

    @Override
    public int getPluginOption(int stage, int sortPriority, byte[] parameter) {
        try (ApiCallGuard g = new ApiCallGuard("getPluginOption")) {
            if (!g.isActive()) return -1;
            int ret = nativeGetPluginOption(mRtcEngineHandler, stage, sortPriority, parameter);
            LogRouter.logInfo("AliRTCEngine", "[API]getPluginOption ret : " + ret);
            return ret;
        }
    }

    /**
     * Returns 0 when the guard is inactive, otherwise the native value unchanged.
     */
    @Override
    public long getBeautyEngine() {
        try (ApiCallGuard g = new ApiCallGuard("getBeautyEngine")) {
            if (!g.isActive()) return 0;
            return nativeGetBeautyEngine(mRtcEngineHandler);
        }
    }

    /**
     * Opens no guard and calls the view manager directly, so it needs a created engine whose view
     * manager is set.
     */
    @Override
    public void showDebugView(ViewGroup viewGroup, int logLevel, String key) {
        mAliRtcViewManager.showDebugView(viewGroup, logLevel, key, this);
    }

    @Override
    public int enableEncryption(boolean enable) {
        try (ApiCallGuard g = new ApiCallGuard("enableEncryption")) {
            if (!g.isActive()) return -1;
            int ret = nativeEnableEncryption(mRtcEngineHandler, enable);
            LogRouter.logInfo("AliRTCEngine", "[API]enableEncryption ret : " + ret);
            return ret;
        }
    }

    /**
     * aliRtcBokehScaleModel must be non-null, since its integer value is passed.
     */
    @Override
    public int enableBackgroundExchange(boolean enable, String filePath, AliRtcEngine.AliRtcBokehScaleModel aliRtcBokehScaleModel) {
        try (ApiCallGuard g = new ApiCallGuard("enableBackgroundExchange")) {
            if (!g.isActive()) return -1;
            int ret = nativeEnableBackgroundExchange(mRtcEngineHandler, enable, filePath, aliRtcBokehScaleModel.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API]enableBackgroundExchange ret : " + ret);
            return ret;
        }
    }

    @Override
    public int enableBackgroundBlur(boolean enable, int modle) {
        try (ApiCallGuard g = new ApiCallGuard("enableBackgroundBlur")) {
            if (!g.isActive()) return -1;
            int ret = nativeEnableBackgroundBlur(mRtcEngineHandler, enable, modle);
            LogRouter.logInfo("AliRTCEngine", "[API]enableBackgroundExchange ret : " + ret);
            return ret;
        }
    }

    /**
     * Passes the config fields in the order channels, sampleRate, playoutVolume, publishVolume,
     * publishStream, enable3A, enableDataDrive, then the format value.
     */
    @Override
    public int addExternalAudioStream(AliRtcEngine.AliRtcExternalAudioStreamConfig audioStreamConfig) {
        try (ApiCallGuard g = new ApiCallGuard("addExternalAudioStream")) {
            if (!g.isActive()) return -1;
            int ret = nativeAddAudioStream(mRtcEngineHandler, audioStreamConfig.channels, audioStreamConfig.sampleRate,
                    audioStreamConfig.playoutVolume,audioStreamConfig.publishVolume, audioStreamConfig.publishStream,audioStreamConfig.enable3A,
                    audioStreamConfig.enableDataDrive, audioStreamConfig.format.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API]addAudioStream ret : " + ret);
            return ret;
        }
    }

    /**
     * Uses samplesPerSec when it is positive, else sampleRate. Example: samplesPerSec 0 with
     * sampleRate 48000 sends 48000, and samplesPerSec 44100 sends 44100 whatever sampleRate holds.
     * The native result is returned without logging.
     */
    @Override
    public int pushExternalAudioStreamRawData(int streamId, AliRtcEngine.AliRtcAudioFrame audioStreamFrame) {
        try (ApiCallGuard g = new ApiCallGuard("pushExternalAudioStreamRawData")) {
            if (!g.isActive()) return -1;
            int sampleRate = audioStreamFrame.samplesPerSec > 0 ? audioStreamFrame.samplesPerSec : audioStreamFrame.sampleRate;
            return nativePushAudioStreamRawData(mRtcEngineHandler, streamId, audioStreamFrame.data, audioStreamFrame.numSamples
                    , audioStreamFrame.bytesPerSample, audioStreamFrame.numChannels, sampleRate, audioStreamFrame.pushSequence, audioStreamFrame.timeStamp, audioStreamFrame.dataSize);
        }
    }

    @Override
    public int setExternalAudioStreamPlayoutVolume(int streamId, int volume) {
        try (ApiCallGuard g = new ApiCallGuard("setExternalAudioStreamPlayoutVolume")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetAudioStreamPlayoutVolume(mRtcEngineHandler, streamId, volume);
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioStreamPlayoutVolume, streamId: " + streamId + ", volume: " + volume + ", ret : " + ret);
            return ret;
        }
    }

    @Override
    public int getExternalAudioStreamPlayoutVolume(int streamId) {
        try (ApiCallGuard g = new ApiCallGuard("getExternalAudioStreamPlayoutVolume")) {
            if (!g.isActive()) return -1;
            int ret = nativeGetAudioStreamPlayoutVolume(mRtcEngineHandler, streamId);
            LogRouter.logInfo("AliRTCEngine", "[API]getExternalAudioStreamPlayoutVolume, streamId: " + streamId + ", ret : " + ret);
            return ret;
        }
    }

    @Override
    public int setExternalAudioStreamPublishVolume(int streamId, int volume) {
        try (ApiCallGuard g = new ApiCallGuard("setExternalAudioStreamPublishVolume")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetAudioStreamPublishVolume(mRtcEngineHandler, streamId, volume);
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioStreamPublishVolume, streamId: " + streamId + ", volume: " + volume + ", ret : " + ret);
            return ret;
        }
    }

    @Override
    public int getExternalAudioStreamPublishVolume(int streamId) {
        try (ApiCallGuard g = new ApiCallGuard("getExternalAudioStreamPublishVolume")) {
            if (!g.isActive()) return -1;
            int ret = nativeGetAudioStreamPublishVolume(mRtcEngineHandler, streamId);
            LogRouter.logInfo("AliRTCEngine", "[API]getExternalAudioStreamPublishVolume, streamId: " + streamId + ", ret : " + ret);
            return ret;
        }
    }

    @Override
    public int removeExternalAudioStream(int streamId) {
        try (ApiCallGuard g = new ApiCallGuard("removeExternalAudioStream")) {
            if (!g.isActive()) return -1;
            int ret = nativeRemoveAudioStream(mRtcEngineHandler, streamId);
            LogRouter.logInfo("AliRTCEngine", "[API]removeAudioStream, streamId: " + streamId + ", ret : " + ret);
            return ret;
        }
    }

    @Override
    public void clearExternalAudioStreamBuffer(int streamId, int clearBufferedAudioInMillisecond) {
        try (ApiCallGuard g = new ApiCallGuard("clearExternalAudioStreamBuffer")) {
            if (!g.isActive()) return;
            nativeClearAudioStreamBuffer(mRtcEngineHandler, streamId, clearBufferedAudioInMillisecond);
            LogRouter.logInfo("AliRTCEngine", "[API]clearExternalAudioStreamBuffer, streamId: " + streamId);
        }
    }

    @Override
    public int enableSEIVideoStream(boolean sei) {
        try (ApiCallGuard g = new ApiCallGuard("enableSEIVideoStream")) {
            if (!g.isActive()) return -1;
            int ret = nativeEnableSEIVideoStream(mRtcEngineHandler, sei);
            LogRouter.logInfo("AliRTCEngine", "[API]removeAudioStream, streamId: " + sei + ", ret : " + ret);
            return ret;
        }
    }

    /**
     * The allow and block lists go to native code as given, null included.
     */
    @Override
    public int setSubscribeRemoteAudioStreamAllowList(String[] allowList) {
        try (ApiCallGuard g = new ApiCallGuard("setSubscribeRemoteAudioStreamAllowList")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetSubscribeRemoteAudioStreamAllowList(mRtcEngineHandler, allowList);
            LogRouter.logInfo("AliRTCEngine", "[API]setSubscribeRemoteAudioStreamAllowList ret : " + ret);
            return ret;
        }
    }


    @Override
    public int setSubscribeRemoteAudioStreamBlockList(String[] blockList) {
        try (ApiCallGuard g = new ApiCallGuard("setSubscribeRemoteAudioStreamBlockList")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetSubscribeRemoteAudioStreamBlockList(mRtcEngineHandler, blockList);
            LogRouter.logInfo("AliRTCEngine", "[API]setSubscribeRemoteAudioStreamBlockList ret : " + ret);
            return ret;
        }
    }

    @Override
    public int setSubscribeRemoteVideoStreamAllowList(String[] allowList) {
        try (ApiCallGuard g = new ApiCallGuard("setSubscribeRemoteVideoStreamAllowList")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetSubscribeRemoteVideoStreamAllowList(mRtcEngineHandler, allowList);
            LogRouter.logInfo("AliRTCEngine", "[API]setSubscribeRemoteVideoStreamAllowList ret : " + ret);
            return ret;
        }
    }

    @Override
    public int setSubscribeRemoteVideoStreamBlockList(String[] blockList) {
        try (ApiCallGuard g = new ApiCallGuard("setSubscribeRemoteVideoStreamBlockList")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetSubscribeRemoteVideoStreamBlockList(mRtcEngineHandler, blockList);
            LogRouter.logInfo("AliRTCEngine", "[API]setSubscribeRemoteVideoStreamBlockList ret : " + ret);
            return ret;
        }
    }

    @Override
    public int setAudioCapability(AliRtcEngine.AliRtcAudioCapability aliRtcAudioCapability){
        try (ApiCallGuard g = new ApiCallGuard("setSubscribeRemoteVideoStreamBlockList")) {
            if (!g.isActive()) return -1;
            int ret = nativeSetAudioCapability(mRtcEngineHandler, aliRtcAudioCapability);
            LogRouter.logInfo("AliRTCEngine", "[API]setAudioCapability ret : " + ret);
            return ret;
        }
    }
}
