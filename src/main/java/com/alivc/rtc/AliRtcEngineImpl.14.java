package com.alivc.rtc;

import android.view.ViewGroup;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AliRtcEngineImpl extends AliRtcEngine {
    /**
     * 0 marks a handle that must not be used; 1 lets API calls wait for the read lock when it is
     * contended.
     */
    private final AtomicInteger mEngineHandlerState = new AtomicInteger(0);
    private final ReentrantReadWriteLock.ReadLock mEngineHandlerReadLock;

    /**
     * Shared by all instances, so traces from every engine go to the same sink.
     */
    private static final LogSink TIME_TRACE = new LogSink("AliRTCEngine");

    /**
     * Native engine handle passed as the first argument of every native call; it is read under the
     * read lock taken by ApiCallGuard.
     */
    private long mRtcEngineHandler = 0;

    private AliRtcViewManager mAliRtcViewManager;

    @Override
    public int enablePlugin(final String pluginName, final String typeAndId, final int stage, final int sortPriority, final byte[] parameter) {
        // Every native call below follows the same pattern: open a guard, return the failure value
        // if it is inactive, and rely on try-with-resources to release the read lock on both
        // normal return and exception.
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

    @Override
    public long getBeautyEngine() {
        try (ApiCallGuard g = new ApiCallGuard("getBeautyEngine")) {
            // A blocked call yields 0 rather than -1, since the return value is a native handle
            // and 0 is the only null handle value.
            if (!g.isActive()) return 0;
            return nativeGetBeautyEngine(mRtcEngineHandler);
        }
    }

    @Override
    public void showDebugView(ViewGroup viewGroup, int logLevel, String key) {
        // This call takes no guard, so it neither waits on the read lock nor checks the engine
        // state before reaching the view manager.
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

    @Override
    public int enableBackgroundExchange(boolean enable, String filePath, AliRtcEngine.AliRtcBokehScaleModel aliRtcBokehScaleModel) {
        try (ApiCallGuard g = new ApiCallGuard("enableBackgroundExchange")) {
            if (!g.isActive()) return -1;
            // aliRtcBokehScaleModel is dereferenced for its value, so a null model throws before
            // the native call; the guard still releases the lock.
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

    @Override
    public int addExternalAudioStream(AliRtcEngine.AliRtcExternalAudioStreamConfig audioStreamConfig) {
        try (ApiCallGuard g = new ApiCallGuard("addExternalAudioStream")) {
            if (!g.isActive()) return -1;
            // The config object and its format are read field by field; a null config or null
            // format throws a NullPointerException inside the guard.
            int ret = nativeAddAudioStream(mRtcEngineHandler, audioStreamConfig.channels, audioStreamConfig.sampleRate,
                    audioStreamConfig.playoutVolume,audioStreamConfig.publishVolume, audioStreamConfig.publishStream,audioStreamConfig.enable3A,
                    audioStreamConfig.enableDataDrive, audioStreamConfig.format.getValue());
            LogRouter.logInfo("AliRTCEngine", "[API]addAudioStream ret : " + ret);
            return ret;
        }
    }

    @Override
    public int pushExternalAudioStreamRawData(int streamId, AliRtcEngine.AliRtcAudioFrame audioStreamFrame) {
        try (ApiCallGuard g = new ApiCallGuard("pushExternalAudioStreamRawData")) {
            if (!g.isActive()) return -1;
            // samplesPerSec wins when positive; otherwise sampleRate is used. A frame with
            // samplesPerSec 0 and sampleRate 48000 is pushed at 48000, while samplesPerSec 16000
            // overrides any sampleRate.
            int sampleRate = audioStreamFrame.samplesPerSec > 0 ? audioStreamFrame.samplesPerSec : audioStreamFrame.sampleRate;
            // No log line here, unlike the other calls, so per-frame pushes add no logging cost.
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
            // With no return value, a rejected call is silent to the caller.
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

    // Holds the engine handler read lock for the duration of one API call and traces its timing.
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;
        public ApiCallGuard(String apiName) {
            TIME_TRACE.write(apiName);
            // tryLock fails only while a writer holds the lock or is queued ahead; the call then
            // falls through instead of blocking unconditionally.
            locked = mEngineHandlerReadLock.tryLock();
            if (locked) return;

            // Only in state 1 does the call wait for the read lock; in any other state a contended
            // lock leaves the guard unlocked and the API returns its failure value without
            // touching the native handle.
            if (mEngineHandlerState.get() == 1) {
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        public boolean isActive() {
            // Both conditions are needed: holding the lock keeps the state from changing under the
            // call, and a state of 0 means the native handle must not be used even when the lock
            // was taken.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // The trace is flushed even when the lock was never taken, so rejected calls still
            // record their timing.
            TIME_TRACE.flush();
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

}
