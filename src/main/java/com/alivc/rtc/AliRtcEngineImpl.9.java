package com.alivc.rtc;

import com.alivc.rtc.log.LogRouter;

// Audio effect, ear-back, denoise, mute, network probe and auth refresh API methods of the
// engine implementation, each wrapped in an ApiCallGuard that traces the call.
// Members used here, declared in other parts of the class:
//   private static final com.alivc.rtc.log.LogSink TIME_TRACE
//   private final AtomicInteger mEngineHandlerState
//   private final ReentrantReadWriteLock.ReadLock mEngineHandlerReadLock
//   public native int nativeGetAudioEffectPlayoutVolume(long handle, int soundId)
//   public native int nativeSetAllAudioEffectsPublishVolume(long handle, int volume)
//   public native int nativeSetAllAudioEffectsPlayoutVolume(long handle, int volume)
//   public native int nativePauseAudioEffect(long handle, int soundId)
//   public native int nativePauseAllAudioEffects(long handle)
//   public native int nativeResumeAudioEffect(long handle, int soundId)
//   public native int nativeResumeAllAudioEffects(long handle)
//   public native int nativeEnableEarBack(long handle, boolean enable)
//   public native int nativeSetEarBackVolume(long handle, int volume)
//   public native int nativeStartIntelligentDenoise(long handle)
//   public native void nativeStopIntelligentDenoise(long handle)
//   public native int nativeEnableMusicMode(long handle, boolean enable)
//   public native int nativeSetChannelProfile(long handle, AliRtcEngine.AliRTCSdkChannelProfile profile)
//   public native int nativeSetClientRole(long handle, AliRtcEngine.AliRTCSdkClientRole role)
//   public native int nativeGetClientRole(long handle)
//   public native int nativeMuteAllRemoteAudioPlaying(long handle, boolean mute)
//   public native int nativeMuteAllRemoteVideoRendering(long handle, boolean mute)
//   public native int nativeStartNetworkQualityProbeTest(long handle, boolean probeUplink, boolean probeDownlink, int expectedUplinkBitrateKbps, int expectedDownlinkBitrateKbps)
//   public native int nativeStopNetworkQualityProbeTest(long handle)
//   public native int nativeRefreshAuthInfo(long handle, AliRtcAuthInfo info)
//   public native int nativeRefreshAuthInfoV2(long handle, String token)
public class AliRtcEngineImpl extends AliRtcEngine {

    private long mRtcEngineHandler = 0;

    // Holds the engine handler read lock for the duration of one API call and traces it.
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;
        public ApiCallGuard(String log) {
            TIME_TRACE.write(log);
            // tryLock does not block, so a writer holding the lock makes the call fall through to
            // the -1 or default path unless the state check below applies.
            locked = mEngineHandlerReadLock.tryLock();
            // state 1: wait for the lock instead of giving up
            if(!locked && mEngineHandlerState.get() == 1) {
                // This blocking wait happens while the caller's thread is inside an API method; it
                // ends only when the write lock is released.
                mEngineHandlerReadLock.lock();
                // Set only after lock() returns, so close() never unlocks a lock this guard did
                // not acquire.
                locked = true;
            }
        }

        // usable only when locked and the handler state is not 0
        public boolean isActive() {
            // A read lock alone is not enough: the handler state is read again under the lock, so
            // a call that won the lock after the state dropped to 0 still reports inactive.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // The trace is flushed on every exit path, including the early returns from inside the
            // try block and the inactive path.
            TIME_TRACE.flush();
            // Unlock only when this guard took the lock; calling unlock on a
            // ReentrantReadWriteLock read lock not held by this thread throws
            // IllegalMonitorStateException.
            if(locked) {
                mEngineHandlerReadLock.unlock();
                // Cleared so a second close() on the same guard does not unlock twice.
                locked = false;
            }
        }

    }

    @Override
    public int getAudioEffectPlayoutVolume(int soundId) {
        // Every method below follows the same shape: when the guard is inactive, nothing is logged
        // and -1 is returned without touching the native layer.
        try(ApiCallGuard callGuard = new ApiCallGuard("getAudioEffectPlayoutVolume")) {
            if (callGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]GetAudioEffectPlayoutVolume:soundId:" + soundId);
                int res = nativeGetAudioEffectPlayoutVolume(mRtcEngineHandler, soundId);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetAudioEffectPlayoutVolume:" + res);
                return res;
            }
        }
        // -1 here means the guard was not active; it is also what a caller sees when the engine is
        // not usable, so it cannot be told apart from a native -1.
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
                // Unlike the other methods, this call and the stop call below write no [API] log
                // lines, only the guard's trace entry.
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

    @Override
    public int setChannelProfile(AliRTCSdkChannelProfile channel_profile) {
        try(ApiCallGuard callGuard = new ApiCallGuard("setChannelProfile")) {
            if (callGuard.isActive()) {
                // channel_profile is dereferenced for logging before the native call, so a null
                // argument throws NullPointerException inside the guard, which still releases the
                // lock.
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
                // Same as above: a null client_role throws here, after the lock is taken and
                // before the native call.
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
                // The whole auth_info, as rendered by its toString(), is written to the log; a
                // null auth_info throws NullPointerException here.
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
                // A null token is passed through to the native layer unchanged; only the log line
                // distinguishes null from non-null.
                int res = nativeRefreshAuthInfoV2(mRtcEngineHandler, authStr);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]refreshAuthInfo:" + res);
                return res;
            }
        }
        return -1;
    }

    @Override
    public AliRTCSdkClientRole getCurrentClientRole() {
        try(ApiCallGuard callGuard = new ApiCallGuard("getCurrentClientRole")) {
            if (callGuard.isActive()) {
                // The raw native return is mapped through fromNativeIndex; what happens for an
                // index with no matching role depends on that method.
                return AliRTCSdkClientRole.fromNativeIndex(nativeGetClientRole(mRtcEngineHandler));
            }
        }
        // When the guard is inactive this reports AliRTCSdkInteractive rather than an error, so
        // callers cannot detect that the engine was unusable.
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

    @Override
    public int startNetworkQualityProbeTest(AlirtcNetworkQualityProbeConfig config) {

        // Logged before any validation and before the guard, so this line appears even for
        // rejected configs and inactive engines; a null config throws here.
        LogRouter.logInfo("AliRTCEngine","[API]startNetworkQualityProbeTest uplink "+config.probeUplink+" uplinkKbps "+config.expectedUplinkBitrateKbps
                +" downlink "+config.probeDownlink+" downlinkKbps "+config.expectedDownlinkBitrateKbps);

        // A direction that is probed must have a positive expected bitrate, e.g. probeUplink=true
        // with expectedUplinkBitrateKbps=0 is rejected. A direction not probed may carry any
        // value, including 0 or negative.
        if((config.probeUplink && config.expectedUplinkBitrateKbps <= 0) || (config.probeDownlink && config.expectedDownlinkBitrateKbps <= 0)) {
            // Rejected before the guard is created, so no trace entry is written and the lock is
            // never touched.
            return -1;
        }
        try(ApiCallGuard callGuard = new ApiCallGuard("startNetworkQualityProbeTest")) {
            if (callGuard.isActive()) {
                int ret = nativeStartNetworkQualityProbeTest(mRtcEngineHandler, config.probeUplink, config.probeDownlink, config.expectedUplinkBitrateKbps, config.expectedDownlinkBitrateKbps);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startNetworkQualityProbeTest:" + ret);
                return ret;
            } else {
                // Unlike the other methods, the inactive path here is logged; it is taken both
                // when the lock was not acquired and when the handler state is 0.
                LogRouter.logInfo("AliRTCEngine", "[API]startNetworkQualityProbeTest mRtcEngineHandle is null");
            }
        }
        return -1;
    }
    @Override
    public int stopNetworkQualityProbeTest() {
        try(ApiCallGuard callGuard = new ApiCallGuard("stopNetworkQualityProbeTest")) {
            if (callGuard.isActive()) {
                // The log tags in this method use the start method's name, so stop calls appear in
                // the log under startNetworkQualityProbeTest.
                LogRouter.logInfo("AliRTCEngine", "[API]startNetworkQualityProbeTest");
                int ret = nativeStopNetworkQualityProbeTest(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startNetworkQualityProbeTest:" + ret);
                return ret;
            }
        }
        return -1;
    }
}
