package com.alivc.rtc;
import android.text.TextUtils;
import com.alivc.rtc.log.RtcLog;

public class AliRtcEngineImpl extends AliRtcEngine {
    /**
     * -1 means no orientation mode has been set yet through setDeviceOrientationMode.
     */
    static volatile int mOrientation = -1;

    private long mRtcEngineHandler = 0L;

    /*
    用于确保调用native相关接口时native对象存在，进而避免jni类型错误
     */
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;

        public ApiCallGuard(String apiName) {
            TIME_TRACE.write(apiName);
            // tryLock first so the common case never blocks; the blocking lock below is taken only
            // in the narrow state the check allows.
            locked = mEngineHandlerReadLock.tryLock();
            // Blocks for the read lock only while the engine state reads 1; in any other state a
            // failed tryLock leaves the guard unlocked and the call returns -1 at once instead of
            // waiting.
            if (!locked && mEngineHandlerState.get() == 1) {  // 拿不到锁且引擎状态为1时，阻塞等待锁
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        public boolean isActive() {
            // A call may proceed only if the lock was taken and the engine state is not 0; both
            // checks are needed because holding the lock alone does not mean a native engine
            // exists.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // The trace is flushed on every exit path, including the inactive one, because close
            // runs whenever the try block ends.
            TIME_TRACE.flush();
            // Unlocks only what this guard acquired, and clears the flag so a second close does
            // not unlock twice.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    @Override
    public void setDeviceOrientationMode(AliRtcOrientationMode mode) {
        // Stored in a static volatile field so the last chosen mode is visible to every thread and
        // every engine instance, before the native side is told.
        mOrientation = mode.getValue();
        RtcLog.logInfo("AliRTCEngine","[v]setDeviceOrientationMode: " + mode);
        // Passes the int value to the native overload; unlike the other APIs this path does not go
        // through ApiCallGuard.
        setDeviceOrientationMode(mode.getValue());
        RtcLog.logInfo("AliRTCEngine","[v][End]setDeviceOrientationMode");
    }
    @Override
    public int getAudioFileInfo(String fileName) {
        RtcLog.logInfo("AliRTCEngine","[API]getAudioFileInfo:fileName:" + fileName);
        // Empty or null file names are rejected before taking the guard, so no lock is acquired
        // and -1 is returned.
        if (TextUtils.isEmpty(fileName)) {
            RtcLog.logError("AliRTCEngine","[API][End][Result]getAudioFileInfo :-1");
            return -1;
        }
        // When the guard is inactive the native call is skipped and control falls through to the
        // -1 below after the guard closes.
        try (ApiCallGuard guard = new ApiCallGuard("getAudioFileInfo")) {
            if (guard.isActive()) {

                int result = nativeGetAudioFileInfo(mRtcEngineHandler, fileName);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]getAudioFileInfo:" + result);

                return result;
            }
        }

        // -1 is the shared failure value for both an empty name and an unavailable engine; callers
        // cannot tell the two apart from the return.
        return -1;
    }
    @Override
    public int playAudioFileTest(String filename) {
        RtcLog.logInfo("AliRTCEngine","[API]playAudioFile:fileName:" + filename);
        // Same early rejection as getAudioFileInfo: an empty name never reaches native code.
        if (TextUtils.isEmpty(filename)) {
            RtcLog.logError("AliRTCEngine","[API][End][Result]playAudioFile :-1");
            return -1;
        }
        try (ApiCallGuard guard = new ApiCallGuard("playAudioFileTest")) {
            if (guard.isActive()) {

                int result = nativePlayAudioFileTest(mRtcEngineHandler, filename);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]playAudioFile:" + result);

                return result;
            }
        }

        return -1;
    }
    @Override
    public int stopAudioFileTest() {
        // No argument to validate, so the guard is the only precondition; an inactive engine
        // yields -1.
        try (ApiCallGuard guard = new ApiCallGuard("stopAudioFileTest")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]stopAudioFile");

                int result = nativeStopAudioFileTest(mRtcEngineHandler);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]stopAudioFile:" + result);

                return result;
            }
        }

        return -1;
    }
    @Override
    public int startAudioAccompany(String filename, AliRtcAudioAccompanyConfig config) {
        // Logs every config field before validation, so config must be non-null here; a null
        // config throws before the file name check.
        RtcLog.logInfo("AliRTCEngine","[API]startAudioAccompany:fileName:" + filename + "&&onlyLocalPlay:" + config.onlyLocalPlay
        + "&&replaceMic:" + config.replaceMic + "&&loopCycles:" + config.loopCycles + "&&startPosMs:" + config.startPosMs
        + "&&publishVolume:" + config.publishVolume + "&&playoutVolume:" + config.playoutVolume);
        // Only the file name is validated; config values such as loopCycles, startPosMs and the
        // volumes are passed to native code unchecked.
        if (TextUtils.isEmpty(filename)) {
            RtcLog.logError("AliRTCEngine","[API][End][Result]startAudioAccompany :-1");
            return -1;
        }
        try (ApiCallGuard guard = new ApiCallGuard("startAudioAccompany")) {
            if (guard.isActive()) {

                // Argument order matters: publishVolume comes before playoutVolume, matching the
                // native signature rather than the log order.
                int result = nativeStartAudioAccompany(mRtcEngineHandler, filename, config.onlyLocalPlay, config.replaceMic
                        , config.loopCycles, config.startPosMs, config.publishVolume, config.playoutVolume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]startAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int stopAudioAccompany() {
        try (ApiCallGuard guard = new ApiCallGuard("stopAudioAccompany")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]stopAudioAccompany");

                int result = nativeStopAudioAccompany(mRtcEngineHandler);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]stopAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioAccompanyVolume(int volume) {
        // Volume is forwarded without range checks; any limits are left to the native layer.
        try (ApiCallGuard guard = new ApiCallGuard("setAudioAccompanyVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]setAudioAccompanyVolume:volume:" + volume);

                int result = nativeSetAudioAccompanyVolume(mRtcEngineHandler, volume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]setAudioAccompanyVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioAccompanyPublishVolume(int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioAccompanyPublishVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]setAudioAccompanyPublishVolume:volume:" + volume);

                int result = nativeSetAudioAccompanyPublishVolume(mRtcEngineHandler,volume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]setAudioAccompanyPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioAccompanyPublishVolume() {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioAccompanyPublishVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]getAudioAccompanyPublishVolume");

                // A getter that returns -1 when the engine is unavailable, so -1 cannot be
                // distinguished from a native result of -1.
                int result = nativeGetAudioAccompanyPublishVolume(mRtcEngineHandler);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]getAudioAccompanyPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioAccompanyPlayoutVolume(int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioAccompanyPlayoutVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]setAudioAccompanyPlayoutVolume:volume:" + volume);

                int result = nativeSetAudioAccompanyPlayoutVolume(mRtcEngineHandler,volume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]setAudioAccompanyPlayoutVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioAccompanyPlayoutVolume() {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioAccompanyPlayoutVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]getAudioAccompanyPlayoutVolume");

                int result = nativeGetAudioAccompanyPlayoutVolume(mRtcEngineHandler);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]getAudioAccompanyPlayoutVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int pauseAudioAccompany() {
        try (ApiCallGuard guard = new ApiCallGuard("pauseAudioAccompany")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]pauseAudioAccompany");

                int result = nativePauseAudioAccompany(mRtcEngineHandler);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]pauseAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int resumeAudioAccompany() {
        try (ApiCallGuard guard = new ApiCallGuard("resumeAudioAccompany")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]resumeAudioAccompany");

                int result = nativeResumeAudioAccompany(mRtcEngineHandler);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]resumeAudioAccompany:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int preloadAudioEffect(int soundId, String filePath) {
        // Unlike the accompany APIs, filePath is not checked for emptiness here and is logged and
        // passed as given.
        try (ApiCallGuard guard = new ApiCallGuard("preloadAudioEffect")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]preloadAudioEffect:soundId:" + soundId + "&&filePath:" + filePath);

                int result = nativePreloadAudioEffect(mRtcEngineHandler, soundId, filePath);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]preloadAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int unloadAudioEffect(int soundId) {
        try (ApiCallGuard guard = new ApiCallGuard("unloadAudioEffect")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]UnloadAudioEffect:soundId:" + soundId);

                int result = nativeUnloadAudioEffect(mRtcEngineHandler, soundId);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]UnloadAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int playAudioEffect(int soundId, String filePath, AliRtcAudioEffectConfig config) {
        try (ApiCallGuard guard = new ApiCallGuard("playAudioEffect")) {
            if (guard.isActive()) {
                // config is dereferenced inside the guarded block, so a null config throws only
                // when the engine is active; the guard still releases the lock during unwinding.
                RtcLog.logInfo("AliRTCEngine","[API]playAudioEffect:soundId:" + soundId + "&&filePath:" + filePath
                + "&&cycles:" + config.loopCycles + "&&publish:" + config.needPublish + "&&startPosMs:" + config.startPosMs
                + "&&playoutVolume:" + config.playoutVolume + "&&publishVolume:" + config.publishVolume);

                // As with accompany, publishVolume precedes playoutVolume in the native call.
                int result = nativePlayAudioEffect(mRtcEngineHandler, soundId, filePath, config.loopCycles,
                            config.needPublish, config.startPosMs, config.publishVolume, config.playoutVolume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]playAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int stopAudioEffect(int soundId) {
        try (ApiCallGuard guard = new ApiCallGuard("stopAudioEffect")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]StopAudioEffect:soundId:" + soundId);

                int result = nativeStopAudioEffect(mRtcEngineHandler,soundId);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]StopAudioEffect:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int stopAllAudioEffects() {
        try (ApiCallGuard guard = new ApiCallGuard("stopAllAudioEffects")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]stopAllAudioEffects");

                int result = nativeStopAllAudioEffects(mRtcEngineHandler);

                // The end log omits the result value, though the result is still returned.
                RtcLog.logInfo("AliRTCEngine","[API][End][Result]stopAllAudioEffects");

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioEffectPublishVolume(int soundId, int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioEffectPublishVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]SetAudioEffectPublishVolume:soundId:" + soundId + "&&volume:" + volume);

                // soundId selects the effect, presumably one loaded with preloadAudioEffect;
                // whether it must be loaded is decided by native code.
                int result = nativeSetAudioEffectPublishVolume(mRtcEngineHandler,soundId, volume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]SetAudioEffectPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int getAudioEffectPublishVolume(int soundId) {
        try (ApiCallGuard guard = new ApiCallGuard("getAudioEffectPublishVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]GetAudioEffectPublishVolume:soundId:" + soundId);

                int result = nativeGetAudioEffectPublishVolume(mRtcEngineHandler, soundId);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]GetAudioEffectPublishVolume:" + result);

                return result;
            }
        }

        return -1;
    }

    @Override
    public int setAudioEffectPlayoutVolume(int soundId, int volume) {
        try (ApiCallGuard guard = new ApiCallGuard("setAudioEffectPlayoutVolume")) {
            if (guard.isActive()) {
                RtcLog.logInfo("AliRTCEngine","[API]SetAudioEffectPlayoutVolume:soundId:" + soundId + "&&volume:" + volume);

                int result = nativeSetAudioEffectPlayoutVolume(mRtcEngineHandler, soundId, volume);

                RtcLog.logInfo("AliRTCEngine","[API][End][Result]SetAudioEffectPlayoutVolume:" + result);

                return result;
            }
        }

        return -1;
    }
}
