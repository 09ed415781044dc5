package com.alivc.rtc;

import android.text.TextUtils;
import com.alivc.rtc.log.LogRouter;

// Public API methods that publish local streams and subscribe to remote audio, video and media
// streams. Each one checks an API call guard, logs the call, forwards it to a native engine
// method and then logs the result. The members below are declared elsewhere in the class and
// are used by this code:
//   private static final com.alivc.rtc.log.LogSink TIME_TRACE
//   private final AtomicInteger mEngineHandlerState
//   private final ReentrantReadWriteLock.ReadLock mEngineHandlerReadLock
//   public native boolean nativeIsLocalAudioStreamPublished(long engineHandle)
//   public native boolean nativeIsLocalDualAudioStreamPublished(long engineHandle)
//   public native int nativePublishLocalDualStream(long engineHandle, boolean enable)
//   public native boolean nativeIsDualStreamPublished(long engineHandle)
//   public native int nativeSetRemoteVideoStreamType(long engineHandle, String uid, int streamType)
//   public native int nativeSetRemoteDefaultVideoStreamType(long engineHandle, int streamType)
//   public native int nativeSetDefaultSubscribeAllRemoteAudioStreams(long engineHandle, boolean sub)
//   public native int nativeSubscribeAllRemoteAudioStreams(long engineHandle, boolean sub)
//   public native int nativeSubscribeAllRemoteDualAudioStreams(long engineHandle, boolean sub)
//   public native int nativeSubscribeRemoteAudioStream(long engineHandle, String uid, boolean sub)
//   public native int nativeSubscribeRemoteAudioStreams(long engineHandle, String uid, int track, boolean sub)
//   public native int nativeSetDefaultSubscribeAllRemoteVideoStreams(long engineHandle, boolean sub)
//   public native int nativeSubscribeAllRemoteVideoStreams(long engineHandle, boolean sub)
//   public native int nativeSubscribeRemoteVideoStream(long engineHandle, String uid, int track, boolean sub)
//   public native int nativeSubscribeRemoteMediaStream(long engineHandle, String uid, int track, boolean subVideo, boolean subAudio)
//   public native int nativeSubscribeRemoteMediaStream2(long engineHandle, String uid, int videoTrack, boolean subVideo, int audioTrack, boolean subAudio)
//   public native int nativeSubscribeRemoteMediaStream3(long engineHandle, String uid, int videoTrack, int audioTrack)
//   public native int nativesubscribeRemoteDestChannelStream(long engineHandle, String channelId, String uid, int track, boolean subAudio, boolean sub)
//   public native int nativesubscribeRemoteDestChannelStream2(long engineHandle, String channelId, String uid, int videoTrack, int audioTrack, boolean sub)
public class AliRtcEngineImpl extends AliRtcEngine {

    /**
     * The engine handle passed to every native call. It starts at 0. The methods below never pass
     * it without first getting an active ApiCallGuard, so a call is refused instead of being
     * forwarded while the state is 0 or the lock could not be taken.
     */
    private long mRtcEngineHandler = 0L;

    /**
     * 表示 JNI 调用前和调用结束后需要标记 API 事件的类型。
     * 使用一注册一销毁的形式标记，调用开始注册，结束时销毁。
     */
    private class ApiCallGuard implements AutoCloseable {

        /**
         * Records whether this guard holds the read lock. close() unlocks only when this is true,
         * so a guard that never got the lock can never release a read hold it does not own.
         */
        private boolean locked = false;

        /**
         * 注册事件
         * @param api 事件 id
         */
        public ApiCallGuard(String api){
            // The trace event is written before any lock attempt, so calls that are later rejected
            // as inactive still appear in the trace. close() always flushes it, whether or not the
            // lock was taken.
            TIME_TRACE.write(api);

            // 先尝试加读锁；失败时仅在引擎状态为 1 时阻塞等待
            this.locked = mEngineHandlerReadLock.tryLock();
            if (!this.locked) {
                if (mEngineHandlerState.get() == 1) {
                    // This blocks until the write lock is released. Any thread holding that write
                    // lock must not call these APIs, or this wait never ends.
                    mEngineHandlerReadLock.lock();
                    this.locked = true;
                }
            }
        }

        public boolean isActive() {
            // Both conditions are needed. Holding the lock is not enough, because the state is
            // read again here. A state of 0 marks the guard inactive even after lock() succeeded,
            // so a call that waited on the lock is still refused if the state has changed to 0 in
            // the meantime.
            return this.locked && mEngineHandlerState.get() != 0;
        }

        /**
         * 销毁事件
         */
        @Override
        public void close() {
            // This runs on every exit from the try-with-resources block: early returns, normal
            // returns, and exceptions such as a NullPointerException from a null enum argument.
            // Because of that, the read lock is never left held by a failed call.
            TIME_TRACE.flush();

            if(this.locked) {
                // Releasing while the lock is still held means any thread waiting for the write
                // lock stays blocked until every in-flight native call has returned.
                mEngineHandlerReadLock.unlock();
                this.locked = false;
            }
        }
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
                // An inactive engine gives false here, the same value the native call returns for
                // an unpublished stream. Callers cannot tell the two apart.
                return false;
            }

            LogRouter.info("AliRTCEngine", "[API]isLocalAudioStreamPublished");
            boolean res = nativeIsLocalAudioStreamPublished(mRtcEngineHandler);
            LogRouter.info("AliRTCEngine", "[API][End][Result]isLocalAudioStreamPublished:" + res);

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

            LogRouter.info("AliRTCEngine", "[API]isLocalDualAudioStreamPublished");
            boolean res = nativeIsLocalDualAudioStreamPublished(mRtcEngineHandler);
            LogRouter.info("AliRTCEngine", "[API][End][Result]isLocalDualAudioStreamPublished:" + res);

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
                // The native result is not used here; this method returns 0 whenever the guard is
                // active.
                return -1;
            }

            LogRouter.info("AliRTCEngine", "[API]publishLocalDualStream: enable:" + enable);
            nativePublishLocalDualStream(mRtcEngineHandler, enable);
            LogRouter.info("AliRTCEngine", "[API][End][Result]publishLocalDualStream:0");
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

            // The log tag used here differs from the method name, so log searches must use the
            // name isDualStreamModeEnabled.
            LogRouter.info("AliRTCEngine", "[API]isDualStreamModeEnabled");
            boolean result = nativeIsDualStreamPublished(mRtcEngineHandler);

            LogRouter.info("AliRTCEngine", "[API][End][Result]isDualStreamModeEnabled:"+result);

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
        // An empty or null uid is rejected before the guard is created. No trace event is written
        // and no lock is taken for it. The streamType argument is not checked, so passing null
        // throws inside the guarded block.
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("setRemoteVideoStreamType")){
            if(!event.isActive()) {
                return -1;
            }

            LogRouter.info("AliRTCEngine", "[API]setRemoteVideoStream:uid: " + uid + "&&streamType: " + streamType);
            // getValue() is called on the enum without a null check. A null type throws a
            // NullPointerException, and the guard is still closed.
            int result = nativeSetRemoteVideoStreamType(mRtcEngineHandler, uid, streamType.getValue());
            LogRouter.info("AliRTCEngine", "[API][End]setRemoteVideoStream");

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

            LogRouter.info("AliRTCEngine", "[API]setRemoteDefaultVideoStreamType:streamType: " + streamType);
            // A null streamType throws a NullPointerException here. The read lock is still
            // released, because the guard closes on any exit.
            int result = nativeSetRemoteDefaultVideoStreamType(mRtcEngineHandler, streamType.getValue());
            LogRouter.info("AliRTCEngine", "[API][End]setRemoteDefaultVideoStreamType");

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
            
            LogRouter.info("AliRTCEngine", "[API]setDefaultSubscribeAllRemoteAudioStreams:sub: " + sub);
            int result = nativeSetDefaultSubscribeAllRemoteAudioStreams(mRtcEngineHandler, sub);
            LogRouter.info("AliRTCEngine", "[API][End]setDefaultSubscribeAllRemoteAudioStreams");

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

            LogRouter.info("AliRTCEngine", "[API]subscribeAllRemoteAudioStreams:sub: " + sub);
            int result = nativeSubscribeAllRemoteAudioStreams(mRtcEngineHandler, sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeAllRemoteAudioStreams");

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

            LogRouter.info("AliRTCEngine", "[API]subscribeAllRemoteDualAudioStreams:sub: " + sub);
            int result = nativeSubscribeAllRemoteDualAudioStreams(mRtcEngineHandler, sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeAllRemoteDualAudioStreams");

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
        // This overload takes no track and goes to a separate native entry from the overload with
        // a track.
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteAudioStream")){
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.info("AliRTCEngine", "[API]subscribeRemoteAudioStream:uid: " + uid + " sub:" + sub);

            int result = nativeSubscribeRemoteAudioStream(mRtcEngineHandler, uid, sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeRemoteAudioStream");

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

            LogRouter.info("AliRTCEngine", "[API]subscribeRemoteAudioStream:uid: " + uid + " track:" + audioTrack + " sub:" + sub);
            // The track is passed as its integer value. It maps to the plural-named native method,
            // unlike the two-argument overload.
            int result = nativeSubscribeRemoteAudioStreams(mRtcEngineHandler, uid, audioTrack.getValue(), sub);

            LogRouter.info("AliRTCEngine", "[API][End]subscribeRemoteAudioStream");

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

            LogRouter.info("AliRTCEngine", "[API]setDefaultSubscribeAllRemoteVideoStreams:sub: " + sub);
            int result = nativeSetDefaultSubscribeAllRemoteVideoStreams(mRtcEngineHandler, sub);
            LogRouter.info("AliRTCEngine", "[API][End]setDefaultSubscribeAllRemoteVideoStreams");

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

            LogRouter.info("AliRTCEngine", "[API]subscribeAllRemoteVideoStreams:sub: " + sub);
            int result = nativeSubscribeAllRemoteVideoStreams(mRtcEngineHandler, sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeAllRemoteVideoStreams");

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
        // As in the other per-user methods, an empty uid returns -1 before any trace event is
        // written or lock is taken.
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteVideoStream")){
            if (!event.isActive()) {
                return -1;
            }

            LogRouter.info("AliRTCEngine", "[API]subscribeRemoteVideoStream:uid: " + uid + " track:" + videoTrack + " sub:" + sub);
            int result = nativeSubscribeRemoteVideoStream(mRtcEngineHandler, uid, videoTrack.getValue(), sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeRemoteVideoStream");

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

            LogRouter.info("AliRTCEngine", "[API]SubscribeRemoteMediaStream:uid: " + uid + " track:" + videoTrack + " subVideo:" + sub + ",subAudio" + sub_audio);
            // The video and audio flags are passed separately, so one call can subscribe to video
            // and unsubscribe from audio.
            int result = nativeSubscribeRemoteMediaStream(mRtcEngineHandler, uid, videoTrack.getValue(), sub, sub_audio);
            LogRouter.info("AliRTCEngine", "[API][End]SubscribeRemoteMediaStream");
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

            LogRouter.info("AliRTCEngine", "[API]SubscribeRemoteMediaStream:uid: " + uid + " videoTrack:" + videoTrack + " subVideo:" + subVideo + " audioTrack:" + audioTrack + ",subAudio" + subAudio);
            // Both tracks and both flags are forwarded in a single native call, so the video and
            // audio choices are applied together.
            int result = nativeSubscribeRemoteMediaStream2(mRtcEngineHandler, uid,
                    videoTrack.getValue(), subVideo, audioTrack.getValue(), subAudio);
            LogRouter.info("AliRTCEngine", "[API][End]SubscribeRemoteMediaStream");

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
            LogRouter.info("AliRTCEngine", "[API]SubscribeRemoteMediaStream:uid: " + uid + " videoTrack:" + videoTrack + " audioTrack:" + audioTrack);
            // No subscribe flags are passed here; only the two track values reach native code.
            int result = nativeSubscribeRemoteMediaStream3(mRtcEngineHandler, uid, videoTrack.getValue(), audioTrack.getValue());
            LogRouter.info("AliRTCEngine", "[API][End]SubscribeRemoteMediaStream");

            return result;
        }
    }

    @Override
    public int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, boolean audioTrack, boolean sub) {
        // Only the uid is checked. channelId goes to native code as given, including when it is
        // empty or null.
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteDestChannelStream")){
            if (!event.isActive()) {
                return -1;
            }
            LogRouter.info("AliRTCEngine", "[API]subscribeRemoteDestChannelStream:channelId: " + channelId + " uid: " + uid + " track:" + videoTrack + " sub_audio:" + audioTrack + " sub" + sub);
            // Here the boolean named audioTrack is passed as the audio subscribe flag, and the log
            // labels it sub_audio.
            int result = nativesubscribeRemoteDestChannelStream(mRtcEngineHandler, channelId, uid, videoTrack.getValue(), audioTrack, sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeRemoteDestChannelStream");
            return result;
        }
    }

    @Override
    public int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack Audio, boolean sub) {
        // Only the uid is checked here as well. channelId is forwarded unchanged.
        if(TextUtils.isEmpty(uid)) {
            return -1;
        }

        try (ApiCallGuard event = new ApiCallGuard("subscribeRemoteDestChannelStream")) {
            if (!event.isActive()) {
                return -1;
            }
            LogRouter.info("AliRTCEngine", "[API]subscribeRemoteDestChannelStream:channelId: " + channelId + " uid: " + uid + " videoTrack:" + videoTrack + " audioTrack:" + Audio + " sub" + sub);
            // A null Audio or videoTrack throws a NullPointerException here before the native
            // call, and the guard still releases its lock.
            int result = nativesubscribeRemoteDestChannelStream2(mRtcEngineHandler, channelId, uid, videoTrack.getValue(), Audio.getValue(), sub);
            LogRouter.info("AliRTCEngine", "[API][End]subscribeRemoteDestChannelStream");
            return result;
        }
    }

}
