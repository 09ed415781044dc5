package com.alivc.rtc;

import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Every engine call here runs inside an ApiCallGuard so that mRtcEngineHandler cannot be released
 * by a writer while a native call is using it.
 */
public class AliRtcEngineImpl extends AliRtcEngine{
    static final Object mListenerLock = new Object();
    private final static LogSink TIME_TRACE = new LogSink("AliRTCEngine");
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;

    private boolean mPreviewStarted = false;
    /**
     * native层引擎对象句柄
     */
    private long mRtcEngineHandler;
    /**
     * native层事件回调等句柄
     */
    private AliRtcEngineNativeCallback mEngineNativeCallback;
    private AliRtcEngine.AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    private AliRtcAudioObserverManager mAliRtcEngineAudioObserverManager;

    // Holds the engine handler read lock for the duration of one API call.
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;

        public ApiCallGuard(String apiName) {
            TIME_TRACE.write(apiName);
            // Try the read lock without blocking first; when it cannot be taken the call goes on
            // unlocked unless the state is 1, and isActive then reports false.
            locked =mEngineHandlerReadLock.tryLock();
            // while the engine handler is active, wait for the lock instead of giving up
            if(!locked &&mEngineHandlerState.get()==1){
                mEngineHandlerReadLock.lock();
                locked =true;
            }
        }

        public boolean isActive() {
            // Both conditions are needed: holding the lock alone is not enough once the state
            // reads 0, so callers return their failure value instead of passing the handle to
            // native code.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // Flush runs on every exit, including the early returns, so each write in the
            // constructor is paired with exactly one flush.
            TIME_TRACE.flush();
            // Unlock only what the constructor actually took; unlocking a lock not held would
            // throw.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    @Override
    public int setCameraFocusPoint(float x, float y) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("setCameraFocusPoint")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            // Focus and exposure points are rejected before preview starts, with -1, the same
            // value as an inactive engine, so the caller cannot tell the two cases apart by return
            // value.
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
     * This does not touch the engine or take the guard and always returns a new empty set.
     */
    @Override
    public Set<AliRtcAudioRouteType> getAudioRouteDevices() {
        final Set<AliRtcAudioRouteType> hashSet = new HashSet<>();
        LogRouter.logInfo("AliRTCEngine", "[API]getAudioRouteDevices");
        LogRouter.logInfo("AliRTCEngine", "[API][End]getAudioRouteDevices, devices: " + hashSet.toString());
        return hashSet;
    }

    /**
     * This always returns the default route; the native engine is not queried.
     */
    @Override
    public AliRtcAudioRouteType getCurrentAudioRouteDevice() {
        final AliRtcAudioRouteType device = AliRtcAudioRouteType.AliRtcAudioRouteType_Default;

        LogRouter.logInfo("AliRTCEngine", "[API]getCurrentAudioRouteDevice");
        LogRouter.logInfo("AliRTCEngine", "[API][End]getCurrentAudioRouteDevice, device: " + device.toString());
        return device;
    }

    /**
     * This always returns -1 without changing the route, and device must be non-null because of
     * the toString call in the log.
     */
    @Override
    public int setAudioRouteDevice(AliRtcAudioRouteType device) {
        final int ret = -1;

        LogRouter.logInfo("AliRTCEngine", "[API]setAudioRouteDevice, device: " + device.toString());
        LogRouter.logInfo("AliRTCEngine", "[API][End]setAudioRouteDevice: " + ret);
        return ret;
    }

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

    @Override
    public AliRtcConnectionStatus getCurrentConnectionStatus() {

        try (ApiCallGuard guardCheck = new ApiCallGuard("getCurrentConnectionStatus")) {
            if (!guardCheck.isActive()) {
                // With no active engine this reports Connected rather than an error or
                // disconnected status; callers must not treat this result as proof of a live
                // connection.
                return AliRtcConnectionStatus.AliRtcConnectionStatusConnected;
            }
            return AliRtcConnectionStatus.getAliRtcConnectionStatus(nativeGetCurrentConnectionStatus(mRtcEngineHandler));
        }
    }

    @Override
    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        // Holding the shared static lock makes storing the listener and passing it to the native
        // callback one atomic step with respect to setRtcEngineNotify.
        synchronized (mListenerLock) {
            // A null listener is ignored, so passing null cannot clear a previously set listener.
            if (null != listener) {

                LogRouter.logInfo("AliRTCEngine", "[API]setRtcEngineEventListener:listener:" + listener.hashCode());
                this.mEventListener = listener;
                mEngineNativeCallback.setEventListener(mEventListener);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setRtcEngineEventListener");

            }
        }
    }

    @Override
    public void setRtcEngineNotify(AliRtcEngineNotify listener) {
        // This takes the same static lock as setRtcEngineEventListener, so both listener updates
        // are serialized together, across all engine instances.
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
     * This runs without the guard, so it can be called whatever the engine state; the observer is
     * only stored in the manager, and null is passed through as is.
     */
    @Override
    public void registerAudioFrameObserver(AliRtcAudioFrameObserver audioFrameObserver) {
        LogRouter.logInfo("AliRTCEngine", "[API]registerAudioFrameObserver:observer:" + (audioFrameObserver != null ? audioFrameObserver.hashCode() : 0));
        // Unlike guarded calls, the trace write and flush are paired by hand here; an exception
        // from the manager would skip the flush.
        LogSink timeSink = TIME_TRACE;
        timeSink.write("registerAudioFrameObserver");
        ensureRtcAudioObserverManager();
        mAliRtcEngineAudioObserverManager.setAudioFrameObserver(audioFrameObserver);
        timeSink.flush();
    }

    @Override
    public int enableAudioFrameObserver(boolean enabled, AliRtcAudioSource audioSource, AliRtcAudioFrameObserverConfig config) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("enableAudioFrameObserver")) {
            if (!guardCheck.isActive()) {
                return -1;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]enableAudioFrameObserver: enable:" + enabled + " audioSource:" + audioSource.getValue() + " config: " + (null != config ? config.hashCode() : 0));
            int ret = 0;

            // A null config is replaced with a default one, because the native call always
            // receives a config object.
            if (null == config) {
                config = new AliRtcEngine.AliRtcAudioFrameObserverConfig();
            }
            ensureRtcAudioObserverManager();
            // The manager supplies the buffer for this source and enable flag, and it is handed to
            // native code, which fills it with frame data.
            ByteBuffer byteBuffer = mAliRtcEngineAudioObserverManager.getSourceBuffer(enabled, audioSource);

            nativeEnableAudioFrameObserver(mRtcEngineHandler,enabled, audioSource, config, byteBuffer);

            // This returns 0 whenever the engine is active, whatever the native call did, since
            // its result is not captured.
            return ret;
        }
    }

    @Override
    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer) {

        try (ApiCallGuard guardCheck = new ApiCallGuard("registerAudioVolumeObserver")) {
            if (!guardCheck.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]registerAudioVolumeObserver:observer:" + (observer!=null?observer.hashCode():0));

            // A null observer is ignored, so the old observer stays registered and the native
            // volume callback is not registered again.
            if(observer != null) {
                this.mAliRtcAudioVolumeObserver = observer;

                // Native registration happens only after the Java field is set, so a callback
                // arriving right away finds the observer in place.
                nativeRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
            }
        }
    }

}
