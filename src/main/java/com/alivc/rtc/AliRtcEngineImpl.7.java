package com.alivc.rtc;

import java.nio.ByteBuffer;
import com.alivc.rtc.log.LogRouter;

public class AliRtcEngineImpl extends AliRtcEngine {

    private final Object mAudioVolumeLock;

    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    private AliRtcAudioDelayObserver mAliRtcAudioDelayObserver = null;
    private AliRtcTextureObserver mExternTextureObserver = null;
    private final Object mVideoTextureObserverLock;
    private java.nio.ByteBuffer byteBufferVideoTextureFrame = null;
    private AliRtcVideoObserverManager mAliRtcEngineVideoObserverManager;

    private long mRtcEngineHandler = 0;

    /**
     * API 调用期间持有引擎句柄读锁，防止引擎在调用过程中被销毁。
     */
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;

        public ApiCallGuard(String tag) {
            TIME_TRACE.write(tag);
            // Takes the lock without waiting first. It blocks only when the state is 1; in any
            // other state the guard stays unlocked and isActive() reports false.
            locked = mEngineHandlerReadLock.tryLock();
            if (!locked && mEngineHandlerState.get() == 1) {
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        public boolean isActive() {
            // The state is checked again after locking, because it may have changed while this
            // thread waited. Callers must return at once when this is false.
            return locked && (mEngineHandlerState.get() != 0);
        }

        @Override
        public void close() {
            TIME_TRACE.flush();
            // Unlock only what this guard acquired. Unlocking a lock this thread does not hold
            // would throw.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    @Override
    public void unRegisterAudioVolumeObserver() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("unRegisterAudioVolumeObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            // The observer field is nulled and the native callback removed under the same lock, so
            // other code holding mAudioVolumeLock sees both changes together.
            synchronized (mAudioVolumeLock) {
                LogRouter.logInfo("AliRTCEngine", "[API]UnRegisterAudioVolumeObserver");
                mAliRtcAudioVolumeObserver = null;
                nativeUnRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End]UnRegisterAudioVolumeObserver");
            }
        }
    }

    @Override
    public void registerAudioDelayObserver(AliRtcAudioDelayObserver audioDelayObserver) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("registerAudioDelayObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            // A null observer is logged as hash 0.
            LogRouter.logInfo("AliRTCEngine", "[API]registerAudioDelayObserver:observer:" + (audioDelayObserver != null ? audioDelayObserver.hashCode() : 0));
            // A null observer is ignored here. It does not unregister the current one; use
            // unRegisterAudioDelayObserver for that.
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

    @Override
    public void registerVideoSampleObserver(AliRtcVideoObserver videoSampleObserver) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("registerVideoSampleObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]RegisterVideoSampleObserver:observer:" + (videoSampleObserver != null ? videoSampleObserver.hashCode() : 0));
            // The observer manager is created lazily on the first registration.
            ensureRtcVideoObserverManager();
            mAliRtcEngineVideoObserverManager.setVideoObserver(videoSampleObserver, this);
            LogRouter.logInfo("AliRTCEngine", "[API][End]RegisterVideoSampleObserver");
        }
    }

    @Override
    public void unRegisterVideoSampleObserver() {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("unRegisterVideoSampleObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            // The manager may never have been created if no observer was registered.
            if (mAliRtcEngineVideoObserverManager != null) {
                mAliRtcEngineVideoObserverManager.clearVideoObserver(this);
            }
            LogRouter.logInfo("AliRTCEngine", "[API][End]UnRegisterVideoSampleObserver");
        }
    }

    @Override
    public boolean getVideoCaptureData(AliRtcVideoTrack videoTrack, AliRtcVideoSample videoSample) {
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("getVideoCaptureData")) {
            if (!apiCallGuard.isActive()) {
                return false;
            }
            // The field is read into a local once, so the null check and the later use see the
            // same object.
            AliRtcVideoObserverManager videoObserverManager = mAliRtcEngineVideoObserverManager;
            // Frames are fetched only while an observer is registered. Otherwise the call returns
            // false without reaching native code.
            if (videoObserverManager == null || !videoObserverManager.hasObserver()) {
                return false;
            }
            // videoTrack must be non-null, or getValue() throws while the guard is held. The guard
            // still releases the lock on close.
            AliRtcVideoSampleInternal videoSampleData = nativeGetVideoCaptureData(mRtcEngineHandler, videoTrack.getValue());
            // Native code returns null when no frame is available. In that case videoSample is
            // left untouched.
            if (videoSampleData == null) {
                return false;
            }
            videoSample.fillData(videoSampleData);
        }
        // This is reached only after fillData succeeds and the guard has closed.
        return true;
    }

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
            // Same contract as getVideoCaptureData, but it reads the frame before encoding.
            AliRtcVideoSampleInternal videoSampleData = nativeGetVideoPreEncoderData(mRtcEngineHandler, videoTrack.getValue());
            if (videoSampleData == null) {
                return false;
            }
            videoSample.fillData(videoSampleData);
        }
        return true;
    }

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
            // uid selects the remote stream whose rendered frame is read.
            AliRtcVideoSampleInternal videoSampleData = nativeGetVideoRenderData(mRtcEngineHandler, uid, videoTrack.getValue());
            if (videoSampleData == null) {
                return false;
            }
            videoSample.fillData(videoSampleData);
        }
        return true;
    }

    @Override
    public void registerLocalVideoTextureObserver(AliRtcTextureObserver textureObserver) {
        // A null observer means unregister, not a no-op.
        if (textureObserver == null) {
            unRegisterLocalVideoTextureObserver();
            return;
        }
        synchronized (mVideoTextureObserverLock) {
            // The handle is checked under the texture lock only. Native registration below still
            // goes through the guard.
            if (mRtcEngineHandler == 0) {
                return;
            }
            // Registering the same observer twice skips both the log line and the native callback
            // registration.
            if (mExternTextureObserver == textureObserver) {
                return;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]registerLocalVideoTextureObserver:&&observer: " + textureObserver.hashCode());
            // The direct buffer is created once and handed to native code. Later registrations
            // reuse it until unregistering drops it. Size: 1920 * 1080 * 6 = 12,441,600 bytes.
            if (byteBufferVideoTextureFrame == null) {
                java.nio.ByteBuffer byteBuffer = java.nio.ByteBuffer.allocateDirect(1920 * 1080 * 6);
                byteBufferVideoTextureFrame = byteBuffer;
                nativeSetVideoByteBuffer(byteBuffer);
            }
            // The observer is published before the native callback is registered, so a callback
            // that arrives early already finds it set.
            mExternTextureObserver = textureObserver;
        }
        // Native registration runs outside the texture lock, so the texture lock is never held
        // while waiting for the engine lock.
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("registerLocalVideoTextureObserver")) {
            if (!apiCallGuard.isActive()) {
                return;
            }
            nativeRegisterLocalVideoTextureCallback(mRtcEngineHandler);
        }
    }

    @Override
    public void unRegisterLocalVideoTextureObserver() {
        synchronized (mVideoTextureObserverLock) {
            // Nothing is registered, so the native call and the buffer reset are skipped.
            if (mExternTextureObserver == null) {
                return;
            }
        }
        // The native side is unregistered before the observer and buffer are cleared. This way
        // callbacks stop before their target disappears. If the engine is gone, the Java state is
        // still cleared.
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
                // clear() only resets position and limit. The memory is released once no
                // references remain, including the one held by native code.
                byteBuffer.clear();
                byteBufferVideoTextureFrame = null;
            }
        }
    }

    @Override
    public int setPublishVideoStreamAttribute(AliRtcVideoTrack videoTrack, byte[] extra) {
        // This logs before the guard, so videoTrack must be non-null even when the engine is
        // unavailable.
        LogRouter.logInfo("AliRTCEngine", "[API]setPublishVideoStreamAttribute track:" + videoTrack.getValue());
        try (ApiCallGuard apiCallGuard = new ApiCallGuard("setPublishVideoStreamAttribute")) {
            if (!apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setPublishVideoStreamAttribute mRtcEngineHandler is null");
                // -1 is returned when the engine is unavailable. Any other value is the native
                // result passed through.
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
        // This is logged before the guard, so the call is recorded even when it returns -1.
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
            // The mix-file flag goes to a separate native entry point from the no-argument
            // overload.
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
                // The stop and player methods log only after the guard check, so an unavailable
                // engine leaves no [API] line, only -1.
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

}
