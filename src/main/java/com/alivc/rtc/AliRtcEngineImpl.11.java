package com.alivc.rtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;

import java.nio.ByteBuffer;
import org.webrtc.ali.j;

public class AliRtcEngineImpl extends AliRtcEngine {

    final static Object mListenerLock = new Object();
    private static final LogSink TIME_TRACE = new LogSink("AliRTCEngine");
    static Context mContext;
    private AliRtcEngineEventListener mEventListener;
    private boolean mSdk = true;

    /**
     * A value of 0 means no native engine exists. createChannel treats 0 as a failed creation.
     */
    private long mRtcEngineHandler = 0;
    private boolean mBeautifierOpened = false;

    // Holds the engine handler read lock for the duration of one API call.
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;

        public ApiCallGuard(String apiName) {
            TIME_TRACE.write(apiName);
            // Try without waiting first. Only when the state is 1 does the caller block for the
            // lock. In any other state a busy lock leaves the guard inactive, and the call returns
            // its default instead of waiting.
            locked = mEngineHandlerReadLock.tryLock();
            if (!locked && mEngineHandlerState.get() == 1) {
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        /**
         * Native calls run only while the lock is held and the state is not 0. The state is
         * checked after locking, so a state change made under the write lock is seen here.
         */
        public boolean isActive() {
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            // The trace is flushed whether or not the lock was taken, matching the write done in
            // the constructor.
            TIME_TRACE.flush();

            // Unlock only what was acquired. Unlocking a read lock this thread does not hold would
            // throw.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    public native long nativeCreate(Object object, String rtcConfig);
    public native void nativeDestroy(long nativePtr, AliRtcDestroyCompletionObserver observer);
    public native long nativeCreateChannel(Object object, String rtcConfig);
    public native void nativeDestroyChannel(long nativePtr);
    public native void nativeSetContext(long nativePtr, Context context);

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
        // -1 is returned whenever the guard is inactive, and the same default is used by the other
        // int calls here.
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

    @Override public boolean isBeautifierAvailable() {
        // Mirrors the check in setBeautyEffect. When it is true, enabling beauty always fails with
        // -1.
        return !org.webrtc.utils.a.a();
    }

    @Override public boolean isBeautifierEnabled() {
        return mBeautifierOpened;
    }

    @Override public int setBeautyEffect(boolean enable, AliRtcBeautyConfig config) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("setBeautyEffect")) {
            if (apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]setBeautyEffect:enable" + enable);
                if (!org.webrtc.utils.a.a()) {
                    // The flag is set before the native call and is kept even if that call fails.
                    // config must not be null.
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
        // The listener runs while mListenerLock is held, so a listener that blocks also blocks
        // anything else waiting on this lock.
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
                    // The bitmap is recycled as soon as the listener returns. A listener that
                    // keeps the image must copy it during the callback.
                    bitmap.recycle();
                } else {
                    // 截图返回为空
                    this.mEventListener.onSnapshotComplete(uid, AliRtcVideoTrack.getAliRtcVideoTrack(track), null, false);
                }
            }
        }
        // Always returns 0, whether or not a listener was set.
        return 0;
    }

    @Override public int snapshotVideo(String uid, AliRtcVideoTrack videoTrack) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("snapshotVideo")) {
            if (apiCallGuard.isActive()) {
                // Only a single concrete track can be captured. Both, No and null return -1, and
                // the guard is still closed by the try.
                if (videoTrack == null || videoTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth || videoTrack == AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    return -1;
                }
                LogRouter.logInfo("AliRTCEngine","[API][End][Result]snapshotVideo userId:" + uid + "trackType:" + videoTrack);
                // A null uid is sent to native code as an empty string.
                ret = nativeSnapshotVideo(mRtcEngineHandler, (null == uid) ? "" : uid, videoTrack.getValue());
            }
        }
        return ret;
    }

    @Override public AliRtcVideoFormat getVideoCodecType(AliRtcVideoCodecKindType codec_kind) {
        // UNKNOW is returned when the guard is inactive.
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

    @Override public AliRtcVideoCodecManufacturer getCurrentEncoderManufacturer(AliRtcVideoTrack videoTrack) {
        AliRtcVideoCodecManufacturer ret = AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerUnknown;

        try(ApiCallGuard apiCallGuard = new ApiCallGuard("getCurrentEncoderManufacturer")) {
            if (apiCallGuard.isActive()) {
                LogRouter.logInfo("AliRTCEngine",
                        "[API][End][Result]getCurrentEncoderManufacturer track:" + videoTrack.getValue());
                // Returning inside the try still runs close, so the lock is released before the
                // value reaches the caller.
                return AliRtcVideoCodecManufacturer.fromNativeValue(nativeGetCurrentEncoderManufacturer(mRtcEngineHandler, videoTrack.getValue()));
            }
        } return ret;
    }

    @Override public long getNetworkTime() {
        // 0 is returned when the guard is inactive.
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
    @Override public int sendMediaExtensionMsg(byte[] msg, int msg_size, int repeat_count, boolean key_frame_only) {
        int ret = -1;
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("sendMediaExtensionMsg")) {
            if (apiCallGuard.isActive()) {
                // Same native call as sendMediaExtensionMsgEx, with the channel id fixed at 5.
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

    @Override public void postFeedback(String uid, String appId, String channelId, AliRtcFeedbackType feedbackType, long time) {
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("postFeedback")) {
            if (apiCallGuard.isActive()) {
                // Null strings become empty strings before the native call. feedbackType is passed
                // by ordinal.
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
     * The feedback is posted through j.b, and the guard is only taken when the runnable runs. If
     * the engine has gone by then, the report is skipped.
     */
    public void internalReportFeedback(String uid, String appId, String channelId) {
        j.b(new Runnable() {
            @Override
            public void run() {
                try(ApiCallGuard apiCallGuard = new ApiCallGuard("internalReportFeedback")) {
                    if (apiCallGuard.isActive()) {
                        // Unlike postFeedback, the strings are passed as given, and the type is
                        // passed by getValue rather than ordinal.
                        nativePostFeedback(mRtcEngineHandler, uid, appId, channelId,
                                AliRtcFeedbackType.AliEngineFeedbackParcelableError.getValue(),
                                System.currentTimeMillis());
                    }
                }
            }
        });
    }

    @Override
    public AliRtcEngine createChannel(String rtcConfig) {
        // Channels can only be created from an instance whose mSdk is true. Other instances return
        // null.
        if (!mSdk) {
            return null;
        }
        try(ApiCallGuard apiCallGuard = new ApiCallGuard("createChannel")) {
            if (apiCallGuard.isActive()) {
                AliRtcEngineImpl channelEngine = new AliRtcEngineImpl(mContext, rtcConfig);
                // A handler of 0 means native creation failed. The partial channel is torn down
                // before null is returned.
                if (channelEngine.mRtcEngineHandler == 0) {
                    channelEngine.destroyChannel();
                    return null;
                }
                return channelEngine;
            }
        }
        return null;
    }

    @Override
    public void destroyChannel() {
        // Does nothing on an instance whose mSdk is true, so this path only destroys other
        // instances.
        if (mSdk) {
            return;
        }
        TIME_TRACE.write("destroyChannel");
        // The teardown runs inside destroyEngineInLock, not under an ApiCallGuard, so it does not
        // hold the read lock that it waits against.
        destroyEngineInLock(() -> {
            LogRouter.logError("AliRTCEngine", "destroyChannel: channel:"+mRtcEngineHandler+" enter");
            AliRtcEngineImpl.this.destroyEngine(null);
            LogRouter.logError("AliRTCEngine", "destroyChannel: channel:"+mRtcEngineHandler+" leave");
        });
        TIME_TRACE.flush();
    }
}
