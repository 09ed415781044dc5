/*
 * Wraps one AliRtcEngine in a process-wide singleton that both publishes the local stream and
 * plays remote streams. setupEngineWithConfig stores an AlivcLivePushConfig and builds the engine
 * from it, wiring the event listener, the notify listener and the volume, audio-frame and
 * video-sample observers. startPush then either joins an RTC channel, using credentials parsed
 * from the URL, or publishes through an RTS URL, depending on the config. Remote playback entries
 * live in remotePlayInfos; each subscribe call merges a user's camera and screen entries into a
 * single engine request, and co-streaming entries stay marked pending until pushing is active.
 * destroy stops pushing, destroys the engine and resets every field to its initial value.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alivc.live.annotations.AlivcLiveAudioCodecType;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.biz.utils.CallbackHandler.Callback;
import com.alivc.live.biz.utils.CallbackHandler.ListenerResultCallback;
import com.alivc.live.biz.utils.ThreadUtils;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.player.rtc.PlayerListener;
import com.alivc.live.player.rtc.PlayerRtcStream;
import com.alivc.live.pusher.AlivcAudioChannelEnum;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcEncodeType;
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig;
import com.alivc.live.pusher.AlivcLiveMixStream;
import com.alivc.live.pusher.AlivcLiveMixStreamType;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushAudioFrameListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushMonitorLevel;
import com.alivc.live.pusher.AlivcLivePushVideoConfig;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcSnapshotListener;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliEngineCameraCapturerConfiguration;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioProfile;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioScenario;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioVolume;
import com.alivc.rtc.AliRtcEngine.AliRtcCameraDirection;
import com.alivc.rtc.AliRtcEngine.AliRtcCaptureOutputPreference;
import com.alivc.rtc.AliRtcEngine.AliRtcExternalAudioStreamConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingMixMode;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingSourceType;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingTaskProfile;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingVideoCodec;
import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordAudioConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordVideoConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcRenderMirrorMode;
import com.alivc.rtc.AliRtcEngine.AliRtcRenderMode;
import com.alivc.rtc.AliRtcEngine.AliRtcRotationMode;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoCanvas;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoCodecKindType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoDimensions;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncoderConfiguration;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncoderMirrorMode;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcLiveTranscodingEncodeParam;
import com.alivc.rtc.AliRtcLiveTranscodingMixParam;
import com.alivc.rtc.AliRtcLiveTranscodingParam;
import com.alivc.rtc.AliRtcLiveTranscodingSingleParam;
import com.alivc.rtc.TranscodingImage;
import com.alivc.rtc.TranscodingUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

/**
 * RTC 引擎接口代理
 */
public class RtcEngineProxy {

    // 推流相关配置
    AlivcLivePushConfig pushConfig = null;

    /**
     * Built by buildVideoEncoderConfig, changed in place by setVideoMirror, updateVideoConfig,
     * changeVideoResolution and the bitrate setters, then pushed again through
     * applyVideoEncoderConfig. It stays null before setup and in audio-only mode, so those setters
     * do nothing in those cases.
     */
    private AliRtcVideoEncoderConfiguration encoderConfig = null;

    /**
     * Stored by setupEngineWithConfig and used by updatePlayView when it creates render canvases;
     * destroy sets it back to null.
     */
    private Context context = null;

    // push info
    String appId = null;

    /**
     * Filled from the parsed auth info before joinChannel. Each co-streaming subscribe compares it
     * with the entry's channelId: an equal value uses subscribeRemoteMediaStream, and a different
     * value uses subscribeRemoteDestChannelStream.
     */
    String channelId = null;

    /**
     * Local user id from the auth info. isPlayInfoValid rejects co-streaming entries that carry
     * this id, and the single-stream transcoding path and the mix task id both use it.
     */
    String userId = null;

    // 记录推流地址
    private String pushUrl = null;

    /**
     * Holds the previous result of isPushing, so that only changes in push status are logged.
     */
    private boolean lastPushStatus = false;

    /**
     * One of the three conditions isPushing checks in RTC mode; stopPush and destroy reset it to
     * false.
     */
    boolean rtcJoined = false;

    // RTC 推流到 RTS
    private boolean rtsPublishing = false;

    /**
     * Returned as-is by isPushing when the config enables RTS for interactive mode.
     */
    boolean rtsPushStatus = false;

    /**
     * Together with hasPendingMix below, cleared in startPush, stopPush and destroy.
     */
    boolean hasPendingPlay = false;

    boolean hasPendingMix = false;

    // 本地视频是否开启
    boolean localVideoEnabled = true;

    /**
     * -1 means no external audio stream. In external-main-stream mode initRtcEngine stores the id
     * returned by addExternalAudioStream here.
     */
    private int externalAudioStreamId = -1;

    /**
     * Receives push-side events such as microphone volume, remote track state, BGM progress and
     * push paused or resumed.
     */
    final CallbackHandler<PushCallback> pushListeners = new CallbackHandler<>();

    /**
     * Listeners receive every local audio-frame callback below. Each dispatch supplies false as
     * the fallback result that goes back to the engine.
     */
    private final CallbackHandler<AlivcLivePushAudioFrameListener> audioFrameListeners = new CallbackHandler<>();

    /**
     * Null until initRtcEngine runs and again after destroyRtcEngine. Most methods call
     * isEngineAvailable before touching it.
     */
    AliRtcEngine rtcEngine = null;

    // 在线远端用户
    final CopyOnWriteArrayList<RemoteUser> remoteUsers = new CopyOnWriteArrayList<>();

    // 远端流
    final CopyOnWriteArrayList<PlayerRtcStream> remotePlayInfos = new CopyOnWriteArrayList<>();

    // 截图相关
    final HashMap<String, AlivcSnapshotListener> snapshotListeners = new HashMap<>(4);

    /**
     * Fair lock, taken in this file only by destroyRtcEngine around the engine teardown.
     */
    private final ReentrantLock engineLock = new ReentrantLock(true);

    /**
     * Non-null only while startBgmProgressTimer's periodic task is active.
     */
    private ScheduledExecutorService bgmScheduler = null;

    /**
     * Statistics fields cleared on destroy; this file does not fill them.
     */
    AliRtcEngine.AliRtcLocalAudioStats localAudioStats = null;

    AliRtcEngine.AliRtcLocalVideoStats localVideoStats = null;

    // RTC 回调监听器
    private final AliRtcEngineEventListener engineEventListener = new RtcEngineEventHandler(this);

    /**
     * Created once with this proxy and attached in initRtcEngine; destroyRtcEngine detaches it
     * together with the event listener.
     */
    private final AliRtcEngineNotify engineNotify = new RtcNotifyListener(this);

    // 音量回调
    private final AliRtcEngine.AliRtcAudioVolumeObserver audioVolumeObserver = new AliRtcEngine.AliRtcAudioVolumeObserver() {
        // Each entry in the volume list is routed by user id. The id "0" goes to push listeners as
        // microphone volume, and any other id goes to that user's play entry, if one exists.
        @Override
        public void onAudioVolume(List<AliRtcAudioVolume> list, int totalVolume) {
            super.onAudioVolume(list, totalVolume);
            // Null entries are skipped so that one bad element does not stop delivery to the rest
            // of the list.
            for (final AliRtcAudioVolume volume : list) {
                if (volume == null) {
                    continue;
                }
                final String userId = volume.mUserId;
                final int volumeValue = volume.mVolume;
                // 本地麦克风音量
                if (TextUtils.equals(userId, "0")) {
                    pushListeners.dispatch(new Callback<PushCallback>() {
                        @Override
                        public void invoke(PushCallback listener) {
                            listener.onMicrophoneVolumeUpdate(volumeValue);
                        }
                    });
                    continue;
                }
                // 远端播放音量
                final PlayerRtcStream playInfo = findRemotePlayInfo(userId, null);
                // The lookup passes null as the stream type, so it returns the first listed entry
                // for the user, camera or screen. Only that entry's listeners get the volume;
                // users with no entry are ignored.
                if (playInfo == null) {
                    continue;
                }
                playInfo.listeners.dispatch(new Callback<PlayerListener>() {
                    @Override
                    public void invoke(PlayerListener listener) {
                        // The second argument is true whenever mSpeechstate is nonzero.
                        listener.onAudioVolume(volumeValue, volume.mSpeechstate != 0);
                    }
                });
            }
        }

        @Override
        public void onActiveSpeaker(String userId) {
            super.onActiveSpeaker(userId);
        }
    };

    // 视频数据回调
    private final AliRtcEngine.AliRtcVideoObserver videoSampleObserver = new AliRtcEngine.AliRtcVideoObserver() {
        @Override
        public boolean onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return super.onLocalVideoSample(sourceType, videoSample);
        }

        @Override
        public boolean onRemoteVideoSample(final String uid, AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            // The engine's source type is converted to a play stream type, so a frame reaches only
            // the entry registered for that exact user and type. Example: a screen frame from user
            // A is dropped if A has only a camera entry. The super result is returned either way.
            final AlivcLivePlayVideoStreamType type = MirrorModeConverter.convert(sourceType);
            final PlayerRtcStream playInfo = findRemotePlayInfo(uid, type);
            if (playInfo == null) {
                return super.onRemoteVideoSample(uid, sourceType, videoSample);
            }
            final AlivcLivePushVideoFrame frame = MirrorModeConverter.convert(videoSample);
            playInfo.listeners.dispatch(new Callback<PlayerListener>() {
                @Override
                public void invoke(PlayerListener listener) {
                    listener.onVideoFrame(frame);
                }
            });
            return super.onRemoteVideoSample(uid, sourceType, videoSample);
        }

        // 编码前视频数据
        @Override
        public boolean onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType sourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return super.onPreEncodeVideoSample(sourceType, videoSample);
        }

        @Override
        public boolean onGetIfUserFetchObserverData() {
            return super.onGetIfUserFetchObserverData();
        }

        @Override
        public AliRtcEngine.AliRtcVideoFormat onGetVideoFormatPreference() {
            return super.onGetVideoFormatPreference();
        }

        @Override
        public int onGetVideoAlignment() {
            return super.onGetVideoAlignment();
        }

        @Override
        public int onGetObservedFramePosition() {
            // 开启远端视频帧回调时，在渲染前回调
            if (null != pushConfig && pushConfig.isEnableRemoteVideoFrameCallback()) {
                return AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue();
            }
            return AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue();
        }

        @Override
        public boolean onGetObserverDataMirrorApplied() {
            return super.onGetObserverDataMirrorApplied();
        }

        @Override
        public boolean onGetSmoothRenderingEnabled() {
            return super.onGetSmoothRenderingEnabled();
        }
    };

    // 音频数据回调
    private final AliRtcEngine.AliRtcAudioFrameObserver audioFrameObserver = new AliRtcEngine.AliRtcAudioFrameObserver() {
        // 采集音频数据
        @Override
        public boolean onCapturedAudioFrame(AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame) {
            // The frame is converted once and the same object is handed to every listener. The
            // result of the listener dispatch, or false as the fallback, tells the engine how to
            // treat the frame. The four local-frame callbacks below follow the same pattern.
            final AlivcLivePushAudioFrame audioFrame = MirrorModeConverter.convert(aliRtcAudioFrame);
            return audioFrameListeners.dispatchForResult(new ListenerResultCallback<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean invoke(AlivcLivePushAudioFrameListener listener) {
                    return listener.onCapturedAudioFrame(audioFrame);
                }
            }, false);
        }

        // 处理采集音频数据
        @Override
        public boolean onProcessCapturedAudioFrame(AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame) {
            final AlivcLivePushAudioFrame audioFrame = MirrorModeConverter.convert(aliRtcAudioFrame);
            return audioFrameListeners.dispatchForResult(new ListenerResultCallback<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean invoke(AlivcLivePushAudioFrameListener listener) {
                    return listener.onProcessCapturedAudioFrame(audioFrame);
                }
            }, false);
        }

        // 即将推流数据
        @Override
        public boolean onPublishAudioFrame(AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame) {
            final AlivcLivePushAudioFrame audioFrame = MirrorModeConverter.convert(aliRtcAudioFrame);
            return audioFrameListeners.dispatchForResult(new ListenerResultCallback<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean invoke(AlivcLivePushAudioFrameListener listener) {
                    return listener.onPublishAudioFrame(audioFrame);
                }
            }, false);
        }

        // 播放音频数据
        @Override
        public boolean onPlaybackAudioFrame(AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame) {
            final AlivcLivePushAudioFrame audioFrame = MirrorModeConverter.convert(aliRtcAudioFrame);
            return audioFrameListeners.dispatchForResult(new ListenerResultCallback<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean invoke(AlivcLivePushAudioFrameListener listener) {
                    return listener.onPlaybackAudioFrame(audioFrame);
                }
            }, false);
        }

        // 混音音频数据
        @Override
        public boolean onMixedAllAudioFrame(AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame) {
            final AlivcLivePushAudioFrame audioFrame = MirrorModeConverter.convert(aliRtcAudioFrame);
            return audioFrameListeners.dispatchForResult(new ListenerResultCallback<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean invoke(AlivcLivePushAudioFrameListener listener) {
                    return listener.onMixedAllAudioFrame(audioFrame);
                }
            }, false);
        }

        @Override
        public boolean onRemoteUserAudioFrame(final String uid, AliRtcEngine.AliRtcAudioFrame aliRtcAudioFrame) {
            // With no play entry for the uid the method returns false before converting the frame.
            // Otherwise the type-agnostic lookup again picks the first entry of that user.
            final PlayerRtcStream playInfo = findRemotePlayInfo(uid, null);
            if (playInfo == null) {
                return false;
            }
            final AlivcLivePushAudioFrame audioFrame = MirrorModeConverter.convert(aliRtcAudioFrame);
            Boolean mixResult = playInfo.listeners.dispatchForResult(new ListenerResultCallback<PlayerListener, Boolean>() {
                @Override
                public Boolean invoke(PlayerListener listener) {
                    return listener.onAudioFrame(audioFrame);
                }
            }, false);
            return mixResult;
        }
    };

    /**
     * Holder-class singleton: the JVM creates the instance the first time getInstance touches
     * InstanceHolder, and class initialization runs only once even across threads.
     */
    private static class InstanceHolder {
        private static final RtcEngineProxy instance = new RtcEngineProxy();
    }

    /**
     * Private so that getInstance is the only way to obtain the proxy.
     */
    private RtcEngineProxy() {
    }

    public static RtcEngineProxy getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 开始推流
     *
     * @param info 推流凭证
     */
    private void startPushToRtcRoom(String info) {
        // Parses the credential string into auth info and returns silently if parsing yields null.
        // appId, channelId and userId are stored before joining, because later subscribe and mix
        // calls compare against or embed them. The converted push config is applied as an engine
        // parameter before joinChannel. The nickname falls back to userId when the config has
        // none. The join result is only logged; rtcJoined is not set here.
        AlivcLog.i("AlivcRTCEngineProxy", "startPushToRTCRoom");
        // 验证引擎
        if (!isEngineAvailable()) {
            return;
        }
        // 解析凭证
        AliRtcAuthInfo authInfo = MirrorModeConverter.convert(info);
        if (authInfo == null) {
            return;
        }
        appId = authInfo.appId;
        channelId = authInfo.channelId;
        userId = authInfo.userId;
        rtcEngine.setParameter(MirrorModeConverter.convert(pushConfig));
        // 使用用户设置的昵称
        String userName = pushConfig.getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = userId;
        }
        int result = rtcEngine.joinChannel(authInfo, userName);
        AlivcLog.i("AlivcRTCEngineProxy", "joinChannel: [end][" + result + "][" + userName + "]");
    }

    /**
     * 使用 RTS 推流
     *
     * @param rtsUrl 推流地址
     */
    private void startPushWithRtsUrl(String rtsUrl) {
        // rtsPublishing is set to true before publishing, whatever the publish result. Once set,
        // destroyIfNeed will not tear the engine down until it is called with tryDestroy true.
        AlivcLog.i("AlivcRTCEngineProxy", "startPushWithRtsUrl: " + rtsUrl);
        if (!isEngineAvailable()) {
            return;
        }
        rtsPublishing = true;
        rtcEngine.setParameter(MirrorModeConverter.convert(pushConfig));
        rtcEngine.PublishStreamByRtsUrl(rtsUrl);
    }

    /**
     * 退出 RTC 房间
     */
    private void stopPushToRtcRoom() {
        // Every listed play entry is unsubscribed first, while the engine is still in the channel,
        // and then the list is cleared. After that, local audio and video publishing are turned
        // off before leaveChannel, and the online-user list is emptied.
        AlivcLog.i("AlivcRTCEngineProxy", "stopPushToRTCRoom");
        for (PlayerRtcStream info : remotePlayInfos) {
            if (info != null) {
                unsubscribeRemoteStream(info);
            }
        }
        remotePlayInfos.clear();
        logRemotePlayInfos();

        if (rtcEngine != null) {
            rtcEngine.publishLocalAudioStream(false);
            rtcEngine.publishLocalVideoStream(false);
            rtcEngine.leaveChannel();
        }
        remoteUsers.clear();
        logOnlineRemoteUsers();
    }

    /**
     * 停止 rts 推流
     */
    private void stopPushWithRtsUrl() {
        // Stops the RTS publish using the stored pushUrl, not a new argument. If startPush never
        // stored a URL, nothing is sent to the engine.
        AlivcLog.i("AlivcRTCEngineProxy", "stopPushWithRtsUrl: [" + pushUrl + "]");
        if (TextUtils.isEmpty(pushUrl)) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push url");
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }
        int result = rtcEngine.StopPublishStreamByRtsUrl(pushUrl);
        AlivcLog.i("AlivcRTCEngineProxy", "stopPushWithRtsUrl: [end][" + result + "][" + pushUrl + "]");
    }

    //region 取消订阅远端流

    // 取消订阅并移除远端流
    private void removeRemotePlayInfo(String userId, AlivcLivePlayVideoStreamType streamType) {
        // Empty ids and unknown entries are ignored. The match is on user and stream type, so a
        // screen entry can be removed while the camera entry of the same user stays listed.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        final PlayerRtcStream info = findRemotePlayInfo(userId, streamType);
        if (info == null) {
            return;
        }

        // The entry is unsubscribed while still in the list, then removed, so the peer lookups
        // during unsubscription see the same list the subscribe calls saw.
        unsubscribeRemoteStream(info);
        remotePlayInfos.remove(info);
        AlivcLog.i("AlivcRTCEngineProxy", "[RemotePlayInfo][REM]: " + info);
        logRemotePlayInfos();
    }

    /**
     * 取消订阅远端流
     *
     * @param info 待取消状态的播放信息
     * @see #subscribeRemoteStream(PlayerRtcStream)
     */
    private void unsubscribeRemoteStream(PlayerRtcStream info) {
        // Rather than a plain unsubscribe, this re-issues the user's subscription without this
        // entry's track. If the paired stream is still playing, the user is re-subscribed with
        // only the paired video track and the paired entry's audio type. Example: camera and
        // screen entries of user A both playing, camera stopped → subscribe A with the screen
        // track and the screen entry's audio. Otherwise no video and no audio is requested. RTS
        // entries are stopped by user id instead.
        AlivcLog.i("AlivcRTCEngineProxy", "unsubscribeRemoteStream: " + info);
        if (!isEngineAvailable()) {
            return;
        }
        if (!isPlayInfoValid(info)) {
            return;
        }
        final String peerUserId = info.userId;
        final String peerChannelId = info.channelId;

        // The view is detached before the subscription changes, so this entry's surface does not
        // keep its binding.
        cleanVideoView(peerUserId, info.videoStreamType);

        int result = -1;
        if (info.playType == RemotePlayType.CO_STREAMING_USER) {
            if (isPeerStreamPlaying(info)) {
                AliRtcVideoTrack videoTrack = MirrorModeConverter.convert(getPairedVideoStreamType(info));
                AliRtcAudioTrack audioTrack = MirrorModeConverter.convert(getPeerAudioStreamType(info));
                if (TextUtils.equals(channelId, peerChannelId)) {
                    result = rtcEngine.subscribeRemoteMediaStream(peerUserId, videoTrack, audioTrack);
                } else {
                    result = rtcEngine.subscribeRemoteDestChannelStream(peerChannelId, peerUserId, videoTrack, audioTrack, true);
                }
            } else {
                if (TextUtils.equals(channelId, peerChannelId)) {
                    result = rtcEngine.subscribeRemoteMediaStream(peerUserId, AliRtcVideoTrack.AliRtcVideoTrackNo, AliRtcAudioTrack.AliRtcAudioTrackNo);
                } else {
                    result = rtcEngine.subscribeRemoteDestChannelStream(peerChannelId, peerUserId, AliRtcVideoTrack.AliRtcVideoTrackNo, AliRtcAudioTrack.AliRtcAudioTrackNo, false);
                }
            }
        } else if (info.playType == RemotePlayType.RTS_URL) {
            result = rtcEngine.StopSubscribeStreamByRtsUserId(peerUserId);
        }
        AlivcLog.i("AlivcRTCEngineProxy", "unsubscribeRemoteStream: [end][" + result + "]");
        // Same converter call updatePlayView uses to clear the previous window from the container.
        MirrorModeConverter.convert(info.viewContainer, info.videoCanvas);

        // Clearing the pending flag here means this entry no longer holds off destroyIfNeed.
        info.setSubscribePending(false);
        // 通知远端播放状态
        if (info.videoStreamType == AlivcLivePlayVideoStreamType.STREAM_SCREEN) {
            info.listeners.dispatch(new Callback<PlayerListener>() {
                @Override
                public void invoke(PlayerListener listener) {
                    listener.onVideoSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed, AliRtcEngine.AliRtcSubscribeState.AliRtcStatsNoSubscribe, 0);
                }
            });
        } else {
            info.listeners.dispatch(new Callback<PlayerListener>() {
                @Override
                public void invoke(PlayerListener listener) {
                    listener.onAudioSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed, AliRtcEngine.AliRtcSubscribeState.AliRtcStatsNoSubscribe, 0);
                }
            });
        }
        info.listeners.dispatch(new Callback<PlayerListener>() {
            @Override
            public void invoke(PlayerListener listener) {
                listener.onSubscribeStateChanged(AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed, AliRtcEngine.AliRtcSubscribeState.AliRtcStatsNoSubscribe, 0);
            }
        });
        notifyRemoteUserPlayState(info, false);
    }
    //endregion

    //region 订阅远端流

    /**
     * 订阅远端流
     *
     * @param info 远端信息
     * @see #isPlayInfoValid(PlayerRtcStream)
     */
    final void subscribeRemoteStream(PlayerRtcStream info) {
        // Package-visible entry point for starting a subscription. It picks the path by play type,
        // and an unknown type is only logged. The result is logged, not returned, so callers such
        // as startPlayWithPlayInfo cannot see a failure.
        AlivcLog.i("AlivcRTCEngineProxy", "subscribeRemoteStream: " + info);
        int result = -1;
        switch (info.playType) {
            case CO_STREAMING_USER:
                result = subscribeCoStreamingUser(info);
                break;
            case RTS_URL:
                result = subscribeRtsStream(info);
                break;
            default:
                AlivcLog.w("AlivcRTCEngineProxy", "Unknown play type: " + info.playType);
                break;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "subscribeRemoteStream: [end][" + result + "]");
    }

    // 订阅连麦用户的流
    private int subscribeCoStreamingUser(PlayerRtcStream info) {
        // Returns -1 for invalid entries. If the engine is missing or push status is not valid,
        // the entry is marked pending and -1 is returned without any engine call.
        if (!isPlayInfoValid(info)) {
            return -1;
        }
        if (!isEngineAvailable() || !isPushStatusValid()) {
            AlivcLog.w("AlivcRTCEngineProxy", "Current user has not entered the room yet, waiting for stream pushing before pulling the stream.");
            info.setSubscribePending(true);
            return -1;
        }

        // From here the subscription proceeds, so the pending mark is cleared and the view is
        // bound before the engine call.
        info.setSubscribePending(false);
        updatePlayView(info);

        // When the paired stream is already playing, one call requests both video tracks and the
        // two entries' audio types combined. Otherwise only this entry's video and audio types are
        // requested. Example: screen entry already playing, camera entry starting →
        // AliRtcVideoTrackBoth plus the combined audio type.
        boolean isPeerStreamPlaying = isPeerStreamPlaying(info);
        // 是否同时播放摄像头和屏幕共享流
        AliRtcVideoTrack videoTrack = isPeerStreamPlaying ? AliRtcVideoTrack.AliRtcVideoTrackBoth : MirrorModeConverter.convert(info.videoStreamType);
        AliRtcAudioTrack audioTrack = MirrorModeConverter.convert(isPeerStreamPlaying ? getCombinedAudioStreamType(info) : info.audioStreamType);
        AlivcLog.i("AlivcRTCEngineProxy", "subscribeCoStreamingUser: ["
                + channelId + ":" + info.channelId + "]["
                + info.userId + "]["
                + audioTrack + "]["
                + videoTrack + "]");

        // A user in a different channel is reached through the cross-channel call, with true as
        // its final argument; a user in the local channel is reached with the plain call.
        if (!TextUtils.equals(channelId, info.channelId)) {
            return rtcEngine.subscribeRemoteDestChannelStream(info.channelId, info.userId, videoTrack, audioTrack, true);
        } else {
            return rtcEngine.subscribeRemoteMediaStream(info.userId, videoTrack, audioTrack);
        }
    }

    // 通过 RTS 地址拉流
    private int subscribeRtsStream(PlayerRtcStream info) {
        // Unlike co-streaming, RTS pulls do not wait for push status: only entry validity and the
        // engine are checked. The view is bound before SubscribeStreamByRtsUrl starts the pull.
        if (!isPlayInfoValid(info)) {
            return -1;
        }
        if (!isEngineAvailable()) {
            return -1;
        }

        updatePlayView(info);
        // 开始订阅远端流，即开始拉流
        int result = rtcEngine.SubscribeStreamByRtsUrl(info.rtsUrl, info.userId);
        return result;
    }
    //endregion

    //region 订阅状态

    /**
     * 设置挂起状态标识
     *
     * @param info             播放信息
     * @param subscribePending 是否处于挂起状态
     */
    private void setPlayInfoPending(PlayerRtcStream info, boolean subscribePending) {
        // The flag is written on the listed entry that matches the argument's user and stream
        // type, not on the argument object. A caller holding a copy with the same key still
        // updates the stored entry, and an unlisted entry changes nothing.
        if (info == null) {
            return;
        }
        // 找到列表中对应的信息
        final PlayerRtcStream target = findRemotePlayInfo(info.userId, info.videoStreamType);
        if (target == null) {
            return;
        }
        target.subscribePending = subscribePending;
    }

    /**
     * 播放信息是否处于挂起状态
     *
     * @return 如果处于挂起状态则返回 true, 否则返回 false
     * @see #setPlayInfoPending(PlayerRtcStream, boolean)
     */
    private boolean isPlayInfoPending(PlayerRtcStream info) {
        // Reads the flag from the listed entry with the same user and stream type; it returns
        // false for null or unlisted entries.
        if (info == null) {
            return false;
        }
        // 找到列表中对应的信息
        final PlayerRtcStream target = findRemotePlayInfo(info.userId, info.videoStreamType);
        if (target == null) {
            return false;
        }
        return target.subscribePending;
    }
    //endregion

    /**
     * 初始化 RTC 引擎
     *
     * @param context 上下文
     */
    private void initRtcEngine(Context context) {
        // Requires a context and pushConfig; otherwise it logs and leaves the engine unset. Engine
        // extras are derived from the config: audio-only, external main stream, hardware encode,
        // AAC, 1080p and any custom extras. The converted string is handed to the engine. The
        // engine is then set to interactive live, default auto-subscribe is turned off, and
        // listeners and observers are attached. Audio setup depends on external-main-stream mode,
        // and video setup is skipped for audio-only pushes.
        AlivcLog.i("AlivcRTCEngineProxy", "initRTCEngine: " + AliRtcEngine.getSdkVersion());
        if (context == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid context");
            return;
        }
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return;
        }

        // 设定 H5 兼容模式
        AliRtcEngine.setH5CompatibleMode(pushConfig.isH5CompatibleMode() ? 1 : 0);

        // 引擎额外配置
        RtcExtraConfig extraConfig = new RtcExtraConfig();
        extraConfig.useRtsUrl = false;
        extraConfig.externMainStream = pushConfig.isExternMainStream();
        extraConfig.audioOnly = pushConfig.isAudioOnly();
        extraConfig.hardwareEncode = pushConfig.getVideoEncodeMode() == AlivcEncodeModeEnum.Encode_MODE_HARD;
        // H.265 is flagged only when both the H.265 type and hardware encoding are set. H.265 with
        // software encoding leaves h265 false.
        extraConfig.h265 = pushConfig.getVideoEncodeType() == AlivcEncodeType.Encode_TYPE_H265
                && pushConfig.getVideoEncodeMode() == AlivcEncodeModeEnum.Encode_MODE_HARD;
        extraConfig.aacCodec = pushConfig.getAudioCodecType() == AlivcLiveAudioCodecType.AAC;
        extraConfig.resolution1080p = pushConfig.getResolution() == AlivcResolutionEnum.RESOLUTION_1080P;
        HashMap<String, String> extras = pushConfig.getExtras();
        // Custom extras from the config are copied over the built-in keys that share their names.
        if (extras != null && !extras.isEmpty()) {
            extraConfig.extras.putAll(extras);
        }
        String extrasValue = MirrorModeConverter.convert(extraConfig);

        // An existing engine is reconfigured through setExtras. Otherwise a new one is created
        // with the application context, so the engine does not hold an Activity.
        if (rtcEngine != null) {
            AlivcLog.i("AlivcRTCEngineProxy", "rtc engine set extras: " + extrasValue);
            rtcEngine.setExtras(extrasValue);
        } else {
            AlivcLog.i("AlivcRTCEngineProxy", "rtc engine construct: " + extrasValue);
            rtcEngine = AliRtcEngine.getInstance(context.getApplicationContext(), extrasValue);
        }
        // Automatic subscription to all remote audio and video is turned off. Nothing plays until
        // this class calls subscribeRemoteMediaStream or subscribeRemoteDestChannelStream for a
        // specific user.
        rtcEngine.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive);
        rtcEngine.setClientRole(AliRtcEngine.AliRTCSdkClientRole.AliRTCSdkInteractive);
        rtcEngine.setDefaultSubscribeAllRemoteAudioStreams(false);
        rtcEngine.setDefaultSubscribeAllRemoteVideoStreams(false);
        // These registrations connect engine events to this proxy; destroyRtcEngine undoes them
        // before destroying the engine.
        rtcEngine.setRtcEngineEventListener(engineEventListener);
        rtcEngine.setRtcEngineNotify(engineNotify);
        rtcEngine.registerAudioVolumeObserver(audioVolumeObserver);
        rtcEngine.registerAudioFrameObserver(audioFrameObserver);
        rtcEngine.registerVideoSampleObserver(videoSampleObserver);

        // 监控等级为 NONE 时，关闭日志上传和统计上报
        if (pushConfig.getMonitorLevel() == AlivcLivePushMonitorLevel.NONE) {
            AliRtcEngine.enableUploadLog(false);
            rtcEngine.enableStatsReport(false);
        }

        // The JSON parameter switches on both publishing and subscribing over the data channel
        // when the config asks for it.
        if (pushConfig.isEnableDataChannelMessage()) {
            rtcEngine.setParameter("{\"data\":{\"enablePubDataChannel\":true,\"enableSubDataChannel\":true}}");
        }

        // 获取音频配置
        final int channels = pushConfig.getAudioChannels();
        final int sampleRate = pushConfig.getAudioSampleRate().getAudioSampleRate();

        // In external-main-stream mode, system audio recording is disabled, and an external audio
        // stream is added with the config's sample rate and channel count. Its id is kept for
        // later audio input. The speakerphone is turned off, and the camera track is switched to
        // an external video source. Otherwise an audio profile is chosen from the sample rate and
        // channel count, together with the scene mode.
        if (extraConfig.externMainStream) {
            rtcEngine.setParameter("{\"audio\":{\"enable_system_audio_device_record\":\"FALSE\"}}");

            AliRtcExternalAudioStreamConfig config = new AliRtcExternalAudioStreamConfig();
            config.sampleRate = sampleRate;
            config.channels = channels;
            int streamId = rtcEngine.addExternalAudioStream(config);
            setExternalAudioStreamId(streamId);
            AlivcLog.i("AlivcRTCEngineProxy", "inputStreamAudioData#addExternalAudioStream: [" + streamId + "][" + sampleRate + "][" + channels + "]");

            // 关闭扬声器
            rtcEngine.enableSpeakerphone(false);
            rtcEngine.setExternalVideoSource(true, false, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcRenderMode.AliRtcRenderModeAuto);
        } else {
            setAudioProfile(AlivcLiveAudioProfileQualityMode.getAudioProfileQualityMode(sampleRate, channels, false), pushConfig.getAudioSceneMode());
        }

        // 纯音频不需要视频相关的配置
        if (extraConfig.audioOnly) {
            // Publishing of local video is turned off, so no encoder config is built and
            // encoderConfig stays null.
            rtcEngine.publishLocalVideoStream(false);
        } else {
            // Runs in this order: buildVideoEncoderConfig sets the capturer configuration again,
            // this time with the preview preference and the same camera direction, and then
            // applies the encoder settings.
            setCameraCaptureConfig();
            buildVideoEncoderConfig();
        }

        // Neutral starting state: zoom at 1.0, flash off and encryption disabled.
        rtcEngine.setCameraZoom(1.0f);
        rtcEngine.setCameraFlash(false);
        rtcEngine.enableEncryption(false);
    }

    /**
     * 销毁 RTC 引擎
     */
    private void destroyRtcEngine() {
        // Under engineLock, listeners and observers are detached before destroy() so the engine
        // drops its references to this proxy, and the field is then set to null. Exceptions are
        // printed rather than rethrown, and the lock is released in finally on every path.
        AlivcLog.i("AlivcRTCEngineProxy", "destroyRTCEngine");
        engineLock.lock();
        try {
            if (rtcEngine != null) {
                rtcEngine.setRtcEngineEventListener(null);
                rtcEngine.setRtcEngineNotify(null);
                rtcEngine.unRegisterAudioVolumeObserver();
                rtcEngine.registerAudioFrameObserver(null);
                rtcEngine.registerVideoSampleObserver(null);
                rtcEngine.unRegisterVideoSampleObserver();
                rtcEngine.destroy();
                rtcEngine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            engineLock.unlock();
            AlivcLog.i("AlivcRTCEngineProxy", "destroyRTCEngine: [over] ^_^");
        }
    }

    /*
     * 设置相机采集配置及视频编码降级参数
     */
    private void setCameraCaptureConfig() {
        // The direction is rear only when the configured camera id equals the back camera's id,
        // and front otherwise. The codec-downgrade setting is then applied as a parameter and read
        // back by its key, for the log only.
        if (!isEngineAvailable()) {
            return;
        }
        AliEngineCameraCapturerConfiguration config = new AliEngineCameraCapturerConfiguration();
        if (pushConfig != null) {
            config.preference = MirrorModeConverter.convert(pushConfig.getCameraCaptureOutputPreference());
            config.cameraDirection = pushConfig.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId() ? AliRtcCameraDirection.CAMERA_REAR : AliRtcCameraDirection.CAMERA_FRONT;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "setCameraCaptureConfigureInternal: ["
                + config.preference + "]["
                + config.cameraDirection + "]"
        );

        rtcEngine.setCameraCapturerConfiguration(config);

        final String paramValue = MirrorModeConverter.convert(pushConfig.isEnableVideoCodecDowngrade());
        final int result = rtcEngine.setParameter(paramValue);
        final String logValue = rtcEngine.getParameter(MirrorModeConverter.downgradeParamKey());
        AlivcLog.i("AlivcRTCEngineProxy", "setVideoCodecDowngrade: [end][" + paramValue + "][" + result + "][" + logValue + "]");
    }

    private void buildVideoEncoderConfig() {
        // The encoder settings come from the push config. keyFrameInterval is the GOP in seconds
        // times 1000, so a GOP of 2 gives 2000. Orientation is fixed portrait when the preview
        // orientation equals the portrait value, and fixed landscape otherwise. The result is
        // stored in encoderConfig so later setters can change single fields and apply it again.
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }
        AliEngineCameraCapturerConfiguration config = new AliEngineCameraCapturerConfiguration();
        config.preference = AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PREVIEW;
        config.cameraDirection = pushConfig.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId() ? AliRtcCameraDirection.CAMERA_REAR : AliRtcCameraDirection.CAMERA_FRONT;
        rtcEngine.setCameraCapturerConfiguration(config);

        // 视频编码参数配置
        int width = pushConfig.getWidth();
        int height = pushConfig.getHeight();

        // 视频编码参数
        encoderConfig = new AliRtcVideoEncoderConfiguration();
        encoderConfig.dimensions = new AliRtcVideoDimensions(width, height);
        encoderConfig.frameRate = pushConfig.getFps();
        encoderConfig.bitrate = pushConfig.getTargetVideoBitrate();
        encoderConfig.minBitrate = pushConfig.getMinVideoBitrate();
        encoderConfig.keyFrameInterval = pushConfig.getVideoEncodeGop() * 1000;
        encoderConfig.mirrorMode = pushConfig.isPushMirror()
                ? AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeEnabled : AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
        encoderConfig.orientationMode = pushConfig.getPreviewOrientation() == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.getOrientation()
                ? AliRtcEngine.AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeFixedPortrait
                : AliRtcEngine.AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeFixedLandscape;
        applyVideoEncoderConfig();
    }

    private void applyVideoEncoderConfig() {
        // Does nothing until both the engine and encoderConfig exist. Every encoder setter in this
        // class goes through this method.
        if (rtcEngine == null || encoderConfig == null) {
            return;
        }

        final String logValue = MirrorModeConverter.convert(encoderConfig);
        AlivcLog.i("AlivcRTCEngineProxy", "setVideoEncoderConfiguration: [" + logValue + "]");
        rtcEngine.setVideoEncoderConfiguration(encoderConfig);
    }

    //region 视频窗口操作

    /**
     * 清理指定用户的视频窗口内容
     *
     * @param userId    用户 UID
     * @param videoType 窗口类型
     */
    private void cleanVideoView(String userId, AlivcLivePlayVideoStreamType videoType) {
        // Passing a null canvas for the user and converted track detaches any view bound to that
        // remote stream.
        if (!isEngineAvailable()) {
            return;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "[UI] cleanVideoView: [" + userId + "][" + videoType + "]");
        AliRtcVideoTrack videoTrack = MirrorModeConverter.convert(videoType);
        rtcEngine.setRemoteViewConfig(null, userId, videoTrack);
    }

    /**
     * 通知远端用户音频流状态
     *
     * @param remoteUser 用户
     * @param newTrack   新的音频流类型
     */
    void notifyRemoteUserAudioTrack(final RemoteUser remoteUser, AliRtcAudioTrack newTrack) {
        // Nothing happens for an invalid user, a null track or an unchanged track. Moving to no
        // audio reports "off" to push listeners; moving from no audio to the mic reports "on". Any
        // other change only updates the stored track, and the stored track is updated in every
        // case that gets past the early returns.
        if (remoteUser == null || TextUtils.isEmpty(remoteUser.userId)) {
            return;
        }
        if (newTrack == null || remoteUser.audioTrack == newTrack) {
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "notifyRemoteUserAudioTrack: [" + newTrack + "], " + remoteUser);
        if (newTrack == AliRtcAudioTrack.AliRtcAudioTrackNo) {
            // 远端主播状态 -> 关闭
            pushListeners.dispatch(new Callback<PushCallback>() {
                @Override
                public void invoke(PushCallback listener) {
                    listener.onRemoteUserAudioStreamState(remoteUser.userId, false);
                }
            });
        } else if (remoteUser.audioTrack == AliRtcAudioTrack.AliRtcAudioTrackNo && newTrack == AliRtcAudioTrack.AliRtcAudioTrackMic) {
            // 远端主播状态 -> 开启
            pushListeners.dispatch(new Callback<PushCallback>() {
                @Override
                public void invoke(PushCallback listener) {
                    listener.onRemoteUserAudioStreamState(remoteUser.userId, true);
                }
            });
        }
        remoteUser.audioTrack = newTrack;
    }

    /**
     * 通知远端用户视频流状态
     *
     * @param remoteUser 用户
     * @param newTrack   新流类型
     */
    void notifyRemoteUserVideoTrack(final RemoteUser remoteUser, AliRtcVideoTrack newTrack) {
        // Compares the user's stored video track with the new one. Moving to none reports the old
        // track's type as off and clears the camera view. Moving to a single track from both
        // reports the other type as off, and the entry for the stopped stream gets onUserOffline.
        // Moving to a single track from any other state reports it on and refreshes its entry's
        // view. Moving to both reports the newly added type on. The stored track is updated at the
        // end.
        if (remoteUser == null || TextUtils.isEmpty(remoteUser.userId)) {
            return;
        }
        if (newTrack == null || remoteUser.videoTrack == newTrack) {
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "notifyRemoteUserVideoTrack: [" + newTrack + "], " + remoteUser);
        if (newTrack == AliRtcVideoTrack.AliRtcVideoTrackNo) {
            // 视频流全部关闭
            final AlivcLivePlayVideoStreamType streamType = MirrorModeConverter.convert(remoteUser.videoTrack);
            pushListeners.dispatch(new Callback<PushCallback>() {
                @Override
                public void invoke(PushCallback listener) {
                    listener.onRemoteUserVideoStreamState(remoteUser.userId, streamType, false);
                }
            });
            cleanVideoView(remoteUser.userId, AlivcLivePlayVideoStreamType.STREAM_CAMERA);

        } else if (newTrack == AliRtcVideoTrack.AliRtcVideoTrackCamera || newTrack == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            if (remoteUser.videoTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                // 远端主播状态 -> 关闭某个流
                final AlivcLivePlayVideoStreamType streamType = MirrorModeConverter.convert(newTrack);
                final AlivcLivePlayVideoStreamType oppositeType = getOppositeVideoStreamType(streamType);
                pushListeners.dispatch(new Callback<PushCallback>() {
                    @Override
                    public void invoke(PushCallback listener) {
                        listener.onRemoteUserVideoStreamState(remoteUser.userId, oppositeType, false);
                    }
                });
                PlayerRtcStream info = findPeerPlayInfo(remoteUser.userId, streamType);
                if (info != null) {
                    // 远端关闭通知
                    info.listeners.dispatch(new Callback<PlayerListener>() {
                        @Override
                        public void invoke(PlayerListener listener) {
                            listener.onUserOffline(AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineQuit);
                        }
                    });
                }
            } else {
                // 远端主播状态 -> 开启某个流
                final AlivcLivePlayVideoStreamType streamType = MirrorModeConverter.convert(newTrack);
                pushListeners.dispatch(new Callback<PushCallback>() {
                    @Override
                    public void invoke(PushCallback listener) {
                        listener.onRemoteUserVideoStreamState(remoteUser.userId, streamType, true);
                    }
                });
                PlayerRtcStream info = findRemotePlayInfo(remoteUser.userId, streamType);
                updatePlayView(info);
            }
        } else if (newTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            // 远端主播状态 -> 开启双流
            final PlayerRtcStream oppositeInfo = findPeerPlayInfo(remoteUser.userId, MirrorModeConverter.convert(remoteUser.videoTrack));
            if (oppositeInfo != null) {
                pushListeners.dispatch(new Callback<PushCallback>() {
                    @Override
                    public void invoke(PushCallback listener) {
                        listener.onRemoteUserVideoStreamState(remoteUser.userId, oppositeInfo.videoStreamType, true);
                    }
                });
            }
            updatePlayView(oppositeInfo);
        }
        remoteUser.videoTrack = newTrack;
    }

    /**
     * 刷新指定用户的视频窗口内容
     *
     * @param playInfo 播放信息
     */
    public void updatePlayView(final PlayerRtcStream playInfo) {
        // The work is posted to the UI thread because it adds views to the container. Invalid
        // entries or entries without a play config stop the update; a null container only detaches
        // the remote view. Otherwise the old canvas is removed and a new one is built from the
        // play config. Mirroring is on for both cameras when isMirror is set, and front-only
        // otherwise. The canvas is stored on the entry and added to fill the container, and the
        // remote view is cleared and then bound to the new canvas.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlivcLog.i("AlivcRTCEngineProxy", "[UI] updatePlayView: [" + playInfo + "]");
                if (!isEngineAvailable()) {
                    return;
                }
                if (!isPlayInfoValid(playInfo)) {
                    return;
                }
                if (playInfo.playConfig == null) {
                    AlivcLog.e("AlivcRTCEngineProxy", "[UI] play config is null");
                    return;
                }

                if (playInfo.viewContainer == null) {
                    cleanVideoView(playInfo.userId, playInfo.videoStreamType);
                    return;
                }
                // 清除原有的窗口
                MirrorModeConverter.convert(playInfo.viewContainer, playInfo.videoCanvas);
                // 构造新的窗口
                // 设置渲染旋转模式
                AliRtcRotationMode rotationMode = MirrorModeConverter.convert(playInfo.playConfig.rotationMode);
                // 设置渲染镜像模式
                AliRtcRenderMirrorMode mirrorMode = playInfo.playConfig.isMirror ? AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
                AliRtcRenderMode renderMode = MirrorModeConverter.convert(playInfo.playConfig.renderMode);
                AliRtcVideoCanvas canvas = createRenderCanvas(context, playInfo.zOrderBelow, renderMode, mirrorMode, rotationMode);
                if (canvas == null || canvas.view == null) {
                    AlivcLog.e("AlivcRTCEngineProxy", "[UI] invalid video canvas, [" + canvas + "]");
                    return;
                }
                playInfo.videoCanvas = canvas;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                playInfo.viewContainer.addView(canvas.view, lp);
                AlivcLog.i("AlivcRTCEngineProxy", "[UI][ADD][SUB]: [" + playInfo.viewContainer + "][" + canvas.view + "]");

                AliRtcVideoTrack videoTrack = MirrorModeConverter.convert(playInfo.videoStreamType);
                rtcEngine.setRemoteViewConfig(null, playInfo.userId, videoTrack);
                rtcEngine.setRemoteViewConfig(canvas, playInfo.userId, videoTrack);
            }
        };
        ThreadUtils.runOnUiThread(runnable);
    }
    //endregion

    //region 用户查询

    // 根据 userId 获取远端用户实例
    RemoteUser findRemoteUser(String userId) {
        // Linear scan of the online users by exact id; it returns null for an empty id or no
        // match.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (RemoteUser remoteUser : remoteUsers) {
            if (TextUtils.equals(userId, remoteUser.userId)) {
                return remoteUser;
            }
        }
        return null;
    }

    // 根据 userId / videoStreamType 获取待播放用户流
    PlayerRtcStream findRemotePlayInfo(String userId, AlivcLivePlayVideoStreamType videoType) {
        // Returns the first entry in list order whose user matches; a null type accepts any stream
        // type. Example: with entries [A/camera, A/screen], (A, null) returns A/camera and (A,
        // screen) returns A/screen.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (PlayerRtcStream playInfo : remotePlayInfos) {
            if (TextUtils.equals(userId, playInfo.userId)) {
                if (videoType == null || videoType == playInfo.videoStreamType) {
                    return playInfo;
                }
            }
        }
        return null;
    }

    // 判断对方流是否在播放中
    private boolean isPeerStreamPlaying(PlayerRtcStream info) {
        // The paired type is screen for a camera entry and camera for any other type. The result
        // is true only if that paired entry is listed and currently playing, so a listed but
        // stopped peer does not count.
        if (info == null) {
            return false;
        }
        AlivcLivePlayVideoStreamType pairedType = info.videoStreamType == AlivcLivePlayVideoStreamType.STREAM_CAMERA
                ? AlivcLivePlayVideoStreamType.STREAM_SCREEN : AlivcLivePlayVideoStreamType.STREAM_CAMERA;
        PlayerRtcStream pair = findRemotePlayInfo(info.userId, pairedType);
        return pair != null && pair.isPlaying();
    }

    // 获取对方流的音频类型
    private AlivcLivePlayAudioStreamType getPeerAudioStreamType(PlayerRtcStream info) {
        // Returns STREAM_NONE when there is no opposite entry, so callers re-subscribe with no
        // audio from the peer.
        if (info == null) {
            return AlivcLivePlayAudioStreamType.STREAM_NONE;
        }
        PlayerRtcStream oppositeInfo = findPeerPlayInfo(info.userId, info.videoStreamType);
        if (oppositeInfo == null) {
            return AlivcLivePlayAudioStreamType.STREAM_NONE;
        }
        return oppositeInfo.audioStreamType;
    }

    // 获取与对方流合并后的音频类型
    private AlivcLivePlayAudioStreamType getCombinedAudioStreamType(PlayerRtcStream info) {
        // With no opposite entry, this entry's own audio type is used. Otherwise both types are
        // merged by combineAudioStreamTypes, so audio wanted by either entry stays in the single
        // subscribe request.
        if (info == null) {
            return AlivcLivePlayAudioStreamType.STREAM_NONE;
        }
        PlayerRtcStream oppositeInfo = findPeerPlayInfo(info.userId, info.videoStreamType);
        if (oppositeInfo == null) {
            return info.audioStreamType;
        }
        return AlivcLivePlayAudioStreamType.combineAudioStreamTypes(info.audioStreamType, oppositeInfo.audioStreamType);
    }

    // 获取对方流的视频类型
    private AlivcLivePlayVideoStreamType getPairedVideoStreamType(PlayerRtcStream info) {
        // Null for a null entry; otherwise the opposite of the entry's video type.
        if (info == null) {
            return null;
        }
        return getOppositeVideoStreamType(info.videoStreamType);
    }

    // 获取相反的流类型
    private AlivcLivePlayVideoStreamType getOppositeVideoStreamType(AlivcLivePlayVideoStreamType streamType) {
        // Only STREAM_CAMERA maps to screen. Every other value, including null, maps to camera.
        return streamType == AlivcLivePlayVideoStreamType.STREAM_CAMERA
                ? AlivcLivePlayVideoStreamType.STREAM_SCREEN : AlivcLivePlayVideoStreamType.STREAM_CAMERA;
    }

    // 查找流的对应信息
    private PlayerRtcStream findPeerPlayInfo(String userId, AlivcLivePlayVideoStreamType streamType) {
        // Finds the entry of the same user with the other stream type, for example the screen
        // entry when given camera.
        return findRemotePlayInfo(userId, getOppositeVideoStreamType(streamType));
    }
    //endregion

    //region 播放参数校验和状态通知

    /**
     * 播放参数是否有效
     */
    private boolean isPlayInfoValid(PlayerRtcStream info) {
        // Rules: the entry and its user id must be present, and the play type must be co-streaming
        // or RTS. Co-streaming also needs a channel id and a user id different from the local one,
        // and RTS needs a play URL. Each failure is logged with its reason.
        if (info == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid play info");
            return false;
        }
        String userId = info.userId;
        if (TextUtils.isEmpty(userId)) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid user id");
            return false;
        }
        RemotePlayType playStreamType = info.playType;
        if (playStreamType != RemotePlayType.CO_STREAMING_USER
                && playStreamType != RemotePlayType.RTS_URL) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid play type");
            return false;
        }
        if (playStreamType == RemotePlayType.CO_STREAMING_USER) {
            if (TextUtils.isEmpty(info.channelId)) {
                AlivcLog.e("AlivcRTCEngineProxy", "invalid channel id");
                return false;
            }
            if (TextUtils.equals(this.userId, userId)) {
                AlivcLog.e("AlivcRTCEngineProxy", "invalid user id, user id cannot be the same");
                return false;
            }
        } else if (playStreamType == RemotePlayType.RTS_URL) {
            if (TextUtils.isEmpty(info.rtsUrl)) {
                AlivcLog.e("AlivcRTCEngineProxy", "invalid rts play url");
                return false;
            }
        }
        return true;
    }

    /**
     * Logs and returns false while the engine is null, so callers can bail out with one check.
     */
    final boolean isEngineAvailable() {
        if (rtcEngine == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid RTC engine");
            return false;
        }
        return true;
    }

    /**
     * 当前是否推流
     */
    private boolean isPushStatusValid() {
        // Wraps isPushing with an error log. Callers use it to refuse or defer work that needs an
        // active push.
        if (!isPushing()) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push status");
            return false;
        }
        return true;
    }

    /**
     * 通知远端播放状态
     *
     * @param info    流信息
     * @param playing 是否在播放
     */
    void notifyRemoteUserPlayState(PlayerRtcStream info, boolean playing) {
        // Idempotent: a call that matches the current playing state does nothing, so listeners get
        // onStartPlay or onStopPlay only on real changes. On start, the user's current mute states
        // are replayed so a new player begins with the right video, audio and data mute flags.
        if (info == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "notifyRemoteUserPlayState: invalid play info");
            return;
        }

        if (playing == info.isPlaying()) {
            return;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "notifyRemoteUserPlayState: [" + playing + "], " + info);
        info.setPlaying(playing);

        if (playing) {
            info.listeners.dispatch(new Callback<PlayerListener>() {
                @Override
                public void invoke(PlayerListener listener) {
                    listener.onStartPlay();
                }
            });
            notifyMediaStreamMuteState(info);
        } else {
            info.listeners.dispatch(new Callback<PlayerListener>() {
                @Override
                public void invoke(PlayerListener listener) {
                    listener.onStopPlay();
                }
            });
        }
    }

    /**
     * 通知音视频播放状态
     *
     * @param info 播放信息
     */
    final void notifyMediaStreamMuteState(PlayerRtcStream info) {
        // Requires the entry's user to be in remoteUsers; otherwise it only logs. The video, audio
        // and data mute flags are sent in that order from the stored RemoteUser.
        if (info == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "notifyMediaStreamMuteState, invalid play info");
            return;
        }
        final RemoteUser user = findRemoteUser(info.userId);
        if (user == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "notifyMediaStreamMuteState, invalid user info");
            return;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "notifyMediaStreamMuteState: " + user);

        info.listeners.dispatch(new Callback<PlayerListener>() {
            @Override
            public void invoke(PlayerListener listener) {
                listener.onVideoMuted(user.videoMuted);
            }
        });
        info.listeners.dispatch(new Callback<PlayerListener>() {
            @Override
            public void invoke(PlayerListener listener) {
                listener.onAudioMuted(user.audioMuted);
            }
        });
        // 通知数据静音状态
        info.listeners.dispatch(new Callback<PlayerListener>() {
            @Override
            public void invoke(PlayerListener listener) {
                listener.onMediaMuteState(user.dataMuted);
            }
        });
    }

    /**
     * 记录远端播放信息
     */
    private void logRemotePlayInfos() {
        // Builds a one-line summary of every listed entry's channel, user and stream types for the
        // log.
        StringBuilder sb = new StringBuilder(16);
        for (PlayerRtcStream info : remotePlayInfos) {
            if (info == null) {
                continue;
            }
            sb.append(String.format("[%s, %s, %s, %s], ",
                    info.channelId,
                    info.userId,
                    info.videoStreamType,
                    info.audioStreamType));
        }
        AlivcLog.i("AlivcRTCEngineProxy", "[RemotePlayInfo][ALL]: " + sb.toString().trim());
    }

    /**
     * 记录在线远端用户
     */
    final void logOnlineRemoteUsers() {
        // Same summary for the online remote users, as channel and user pairs.
        StringBuilder sb = new StringBuilder(16);
        for (RemoteUser user : remoteUsers) {
            if (user == null) {
                continue;
            }
            sb.append(String.format("[%s, %s], ", user.channelId, user.userId));
        }
        AlivcLog.i("AlivcRTCEngineProxy", "[OnlineRemoteUser][ALL]: " + sb.toString().trim());
    }
    //endregion

    // 启动/停止 BGM 播放进度更新定时器
    final void startBgmProgressTimer() {
        // Any previous timer is stopped first, so only one progress task runs at a time. The task
        // starts at once and repeats every 30 ms. Each tick reads the accompaniment position and
        // duration from the engine and skips the tick while the engine is null.
        stopBgmProgressTimer();
        bgmScheduler = Executors.newScheduledThreadPool(8);

        bgmScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine != null) {
                    // 获取音乐当前播放位置
                    final long position = rtcEngine.getAudioAccompanyCurrentPosition();
                    // 获取音乐时长
                    final long duration = rtcEngine.getAudioAccompanyDuration();
                    pushListeners.dispatch(new Callback<PushCallback>() {
                        @Override
                        public void invoke(PushCallback listener) {
                            listener.onBGMProgress(position, duration);
                        }
                    });
                }
            }
        }, 0, 30, TimeUnit.MILLISECONDS);
    }

    final void stopBgmProgressTimer() {
        // Asks the scheduler to shut down, waits briefly, and forces shutdownNow if it has not
        // ended. An interrupt during the wait also forces shutdownNow.
        try {
            if (bgmScheduler != null) {
                bgmScheduler.shutdown();
                if (!bgmScheduler.awaitTermination(1000, TimeUnit.MICROSECONDS)) {
                    bgmScheduler.shutdownNow();
                }
                bgmScheduler = null;
            }
        } catch (InterruptedException e) {
            if (bgmScheduler != null) {
                bgmScheduler.shutdownNow();
            }
            e.printStackTrace();
        }
    }

    //region 公开接口

    public AliRtcEngine getRtcEngine() {
        // Returns null before setup and after destroy.
        return rtcEngine;
    }

    /**
     * 使用推流配置设定引擎
     *
     * @param context    上下文
     * @param pushConfig 推流配置
     */
    public void setupEngineWithConfig(Context context, AlivcLivePushConfig pushConfig) {
        // Ignored while an engine exists, even if a different config is passed; call destroy first
        // to apply a new one. pushConfig is stored before initRtcEngine because that method reads
        // the field, not a parameter.
        AlivcLog.i("AlivcRTCEngineProxy", "setupEngineWithConfig: " + pushConfig);
        if (rtcEngine != null) {
            AlivcLog.w("AlivcRTCEngineProxy", "rtc engine already exists!");
            return;
        }
        if (context == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid context");
            return;
        }
        this.pushConfig = pushConfig;
        this.context = context;
        initRtcEngine(context);
    }

    public void addPushListener(PushCallback listener) {
        // Push listeners stay registered until destroy clears them.
        pushListeners.add(listener);
    }

    public void addAudioFrameListener(AlivcLivePushAudioFrameListener listener) {
        audioFrameListeners.add(listener);
    }

    /**
     * 销毁实例
     */
    public void destroy() {
        // Order matters: the timer is stopped first, and stopPush runs while pushConfig and the
        // engine still exist, because isPushing and the RTS-or-RTC choice read them. Only then is
        // the engine destroyed and every field reset, leaving the singleton ready for another
        // setupEngineWithConfig.
        AlivcLog.i("AlivcRTCEngineProxy", "destroy");
        stopBgmProgressTimer();
        stopPush();
        destroyRtcEngine();
        pushConfig = null;
        encoderConfig = null;
        context = null;
        appId = null;
        channelId = null;
        userId = null;
        pushUrl = null;
        lastPushStatus = false;
        rtcJoined = false;
        hasPendingPlay = false;
        hasPendingMix = false;
        localVideoEnabled = true;
        localAudioStats = null;
        localVideoStats = null;
        externalAudioStreamId = -1;
        pushListeners.clear();
        audioFrameListeners.clear();

        for (Map.Entry<String, AlivcSnapshotListener> entry : snapshotListeners.entrySet()) {
            AlivcSnapshotListener listener = entry.getValue();
        }
        // Stored snapshot listeners are dropped without being called.
        snapshotListeners.clear();
    }

    /**
     * @param url 推流地址
     */
    public void startPush(String url) {
        // Rejects a second start while pushing, an empty URL or a missing config. The URL is
        // stored first so that stopPushWithRtsUrl, refreshPushUrlToken and getPushUrl see it. The
        // config flag chooses an RTS publish or a join to an RTC channel, with the URL used as the
        // credential string.
        if (isPushing()) {
            AlivcLog.e("AlivcRTCEngineProxy", "already pushed to this url");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push url");
            return;
        }
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return;
        }

        // 清除旧数据
        pushUrl = url;
        hasPendingPlay = false;
        hasPendingMix = false;
        if (pushConfig.isEnableRTSForInteractiveMode()) {
            // RTS 推流
            startPushWithRtsUrl(url);
        } else {
            // 通过 RTC 通道推流
            startPushToRtcRoom(url);
        }
    }

    /**
     * @see #stopPushToRtcRoom()
     * @see #stopPushWithRtsUrl()
     */
    public void stopPush() {
        // Does nothing unless isPushing is true. Local recording stops first, then the
        // mode-specific stop runs and the status flags go back to their defaults.
        // localVideoEnabled returns to true so the next push starts with video on.
        if (!isPushing()) {
            return;
        }

        // 停止本地录制
        stopLocalRecord();

        if (pushConfig != null && pushConfig.isEnableRTSForInteractiveMode()) {
            stopPushWithRtsUrl();
        } else {
            stopPushToRtcRoom();
        }
        lastPushStatus = false;
        rtcJoined = false;
        rtsPushStatus = false;
        hasPendingPlay = false;
        hasPendingMix = false;
        localVideoEnabled = true;
    }

    /**
     * 刷新推流鉴权信息
     *
     * @param info 推流凭证
     * @see #startPush(String)
     */
    public void refreshPushUrlToken(String info) {
        // Empty input and a missing engine are rejected. The new credentials are sent to the
        // engine, and pushUrl is replaced only when the engine returns 0, so a failed refresh
        // keeps the old value.
        AlivcLog.i("AlivcRTCEngineProxy", "refreshPushURLToken");

        if (TextUtils.isEmpty(info)) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push url");
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }
        // 设置新的鉴权地址
        AliRtcAuthInfo authInfo = MirrorModeConverter.convert(info);
        int result = rtcEngine.refreshAuthInfo(authInfo);
        if (result == 0) {
            pushUrl = info;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "refreshPushURLToken: [end][" + result + "]");
    }

    public String getPushUrl() {
        return pushUrl;
    }

    /**
     * 创建渲染窗口
     *
     * @param isBottom 是否置于底层
     */
    public AliRtcVideoCanvas createRenderCanvas(Context context, boolean isBottom, AliRtcRenderMode renderMode, AliRtcRenderMirrorMode mirrorMode, AliRtcRotationMode rotationMode) {
        // Returns null without an engine, without a context or without a surface. The surface uses
        // a transparent pixel format and background. With isBottom false it goes on top and over
        // media; with isBottom true both settings are off, so the surface sits below other views.
        AlivcLog.i("AlivcRTCEngineProxy", "[UI] createCanvas: [" + isBottom + "]");
        if (!isEngineAvailable()) {
            return null;
        }
        if (context == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "[UI] invalid context");
            return null;
        }
        AliRtcVideoCanvas canvas = new AliRtcVideoCanvas();
        SurfaceView surfaceView = rtcEngine.createRenderSurfaceView(context);
        if (surfaceView == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "[UI] invalid surfaceView");
            return null;
        }
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        canvas.view = surfaceView;
        surfaceView.setZOrderOnTop(!isBottom);
        surfaceView.setZOrderMediaOverlay(!isBottom);
        canvas.backgroundColor = 0x00000000;
        canvas.renderMode = renderMode;
        canvas.mirrorMode = mirrorMode;
        canvas.rotationMode = rotationMode;
        return canvas;
    }

    /**
     * 开始播放/合流
     *
     * @param info 播放信息
     * @return 0-表示开始流订阅成功，其它值表示失败
     */
    public int startPlayWithPlayInfo(PlayerRtcStream info) {
        // Invalid entries return -1. An entry with the same user and stream type is not added
        // twice, but the passed object is still subscribed. The method returns 0 after validation
        // even when the subscription is deferred as pending or fails later. Example: a second call
        // for A/camera logs a warning and re-subscribes A.
        AlivcLog.i("AlivcRTCEngineProxy", "startPlayWithPlayInfo: " + info);
        if (!isPlayInfoValid(info)) {
            return -1;
        }

        PlayerRtcStream target = findRemotePlayInfo(info.userId, info.videoStreamType);
        if (target != null) {
            AlivcLog.w("AlivcRTCEngineProxy", "found it already exists: " + target);
        } else {
            remotePlayInfos.add(info);
            AlivcLog.i("AlivcRTCEngineProxy", "[RemotePlayInfo][ADD]: " + info);
            logRemotePlayInfos();
        }
        subscribeRemoteStream(info);
        return 0;
    }

    /**
     * 停止播放/合流
     *
     * @param info 播放信息
     */
    public void stopPlayWithPlayInfo(PlayerRtcStream info) {
        // Removal and unsubscription go by the user and stream type of the passed entry, not by
        // object identity.
        AlivcLog.i("AlivcRTCEngineProxy", "stopPlayWithPlayInfo: " + info);
        if (!isPlayInfoValid(info)) {
            return;
        }
        removeRemotePlayInfo(info.userId, info.videoStreamType);
    }

    /**
     * 关闭指定远端声音
     *
     * @param info 播放信息
     * @see #unmuteRemoteAudio(PlayerRtcStream)
     */
    public void muteRemoteAudio(PlayerRtcStream info) {
        // Mutes playback of the user's audio by user id alone, so it affects every entry of that
        // user, camera or screen.
        if (!isPlayInfoValid(info)) {
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }
        rtcEngine.muteRemoteAudioPlaying(info.userId, true);
    }

    /**
     * 开启指定远端声音
     *
     * @param info 播放信息
     * @see #muteRemoteAudio(PlayerRtcStream)
     */
    public void unmuteRemoteAudio(PlayerRtcStream info) {
        // Counterpart of muteRemoteAudio; it also works by user id, for every entry of that user.
        if (!isPlayInfoValid(info)) {
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }
        rtcEngine.muteRemoteAudioPlaying(info.userId, false);
    }

    /**
     * @param info 播放信息
     */
    public void pauseVideoPlaying(PlayerRtcStream info) {
        // Detaches this entry's view and keeps the user's combined audio. With no playing peer,
        // the user is re-subscribed with no video and that audio. With a playing peer, the entry
        // listed under the same user and type decides the track. Finally the entry is marked
        // pending, which also keeps destroyIfNeed from destroying the engine.
        if (!isPlayInfoValid(info)) {
            return;
        }

        if (!isEngineAvailable()) {
            return;
        }
        String peerUserId = info.userId;
        String peerChannelId = info.channelId;
        cleanVideoView(peerUserId, info.videoStreamType);
        AliRtcAudioTrack audioTrack = MirrorModeConverter.convert(getCombinedAudioStreamType(info));


        if (!isPeerStreamPlaying(info)) {
            AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [single] " + info);
            if (TextUtils.equals(channelId, peerChannelId)) {
                rtcEngine.subscribeRemoteMediaStream(peerUserId, AliRtcVideoTrack.AliRtcVideoTrackNo, audioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(peerChannelId, peerUserId, AliRtcVideoTrack.AliRtcVideoTrackNo, audioTrack, true);
            }
            return;
        }

        PlayerRtcStream peerInfo = findRemotePlayInfo(peerUserId, info.videoStreamType);
        if (peerInfo == null) {
            return;
        }

        // If that entry is already pending, its own track is re-subscribed along with the audio.
        // Otherwise only the paired stream's video track is kept.
        if (isPlayInfoPending(peerInfo)) {
            AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [peer][play] " + info);
            AliRtcVideoTrack triggerTrack = MirrorModeConverter.convert(peerInfo.videoStreamType);
            if (TextUtils.equals(channelId, peerChannelId)) {
                rtcEngine.subscribeRemoteMediaStream(peerUserId, triggerTrack, audioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(peerChannelId, peerUserId, triggerTrack, audioTrack, true);
            }
        } else {
            AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [peer][pause] " + info);
            AliRtcVideoTrack pairedTrack = MirrorModeConverter.convert(getPairedVideoStreamType(info));
            if (TextUtils.equals(channelId, peerChannelId)) {
                rtcEngine.subscribeRemoteMediaStream(peerUserId, pairedTrack, audioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(peerChannelId, peerUserId, pairedTrack, audioTrack, true);
            }
        }
        setPlayInfoPending(info, true);
        AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [end] " + info);
    }

    /**
     * Without a playing peer, the full subscription runs again through subscribeRemoteStream. With
     * one, a pending listed entry also goes through subscribeRemoteStream, which then requests
     * both tracks. Otherwise the view is bound again and this entry's video track is requested
     * with the combined audio. In every path the pending mark is cleared at the end.
     */
    public void resumeVideoPlaying(PlayerRtcStream info) {
        if (!isPlayInfoValid(info)) {
            return;
        }

        boolean isPeerStreamPlaying = isPeerStreamPlaying(info);
        if (!isPeerStreamPlaying) {
            // 只有一个流时，重新订阅当前流
            AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [single] " + info);
            subscribeRemoteStream(info);
            return;
        }

        String peerUserId = info.userId;
        String peerChannelId = info.channelId;
        PlayerRtcStream peerInfo = findRemotePlayInfo(peerUserId, info.videoStreamType);
        if (peerInfo == null) {
            return;
        }

        if (isPlayInfoPending(peerInfo)) {
            AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [peer][play] " + info);
            subscribeRemoteStream(info);
        } else {
            AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [peer][pause] " + info);

            // 刷新播放视图
            updatePlayView(info);
            // 重新订阅远端的视频流
            AliRtcVideoTrack videoTrack = MirrorModeConverter.convert(info.videoStreamType);
            AliRtcAudioTrack audioTrack = MirrorModeConverter.convert(getCombinedAudioStreamType(info));
            if (TextUtils.equals(channelId, peerChannelId)) {
                rtcEngine.subscribeRemoteMediaStream(peerUserId, videoTrack, audioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(peerChannelId, peerUserId, videoTrack, audioTrack, true);
            }
        }
        setPlayInfoPending(info, false);
        AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [end] " + info);
    }

    /**
     * 设置播放音量
     */
    public int setPlayoutVolume(int volume) {
        // Returns -1 without calling anything when there is no engine; otherwise it returns the
        // engine's result.
        int result = -1;
        if (rtcEngine != null) {
            result = rtcEngine.setPlayoutVolume(volume);
        }
        AlivcLog.i("AlivcRTCEngineProxy", "setPlayoutVolume: [end][" + result + "][" + volume + "]");
        return result;
    }

    /**
     * 开启推流图片
     *
     * @param imageFile 图片路径
     */
    public void addPushImage(String imageFile) {
        // Skipped for an empty path, in external-main-stream mode, without an engine, or when the
        // path is not an existing file. Local video is turned off, the camera track is switched to
        // an external source and fed a raw frame that wraps the path string's UTF-8 bytes. Push
        // listeners then get onPushPaused.
        AlivcLog.i("AlivcRTCEngineProxy", "addPushImage: " + imageFile);
        if (TextUtils.isEmpty(imageFile)) {
            return;
        }
        // 外部音视频源模式下不处理
        if (pushConfig != null && pushConfig.isExternMainStream()) {
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }
        File file = new File(imageFile);
        if (!file.isFile() || !file.exists()) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid image file");
            return;
        }
        // 关闭本地视频
        enableLocalVideo(false);
        AliRtcRawDataFrame image = new AliRtcRawDataFrame(imageFile.getBytes(StandardCharsets.UTF_8));
        rtcEngine.setExternalVideoSource(true, false, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcRenderMode.AliRtcRenderModeAuto);
        rtcEngine.setExternalImageData(image, AliRtcVideoTrack.AliRtcVideoTrackCamera);
        pushListeners.dispatch(new Callback<PushCallback>() {
            @Override
            public void invoke(PushCallback listener) {
                listener.onPushPaused();
            }
        });
    }

    /**
     * 关闭推流图片
     */
    public void removePushImage() {
        // Reverses addPushImage. Local video is turned back on unless the push is audio-only, the
        // external source is turned off, and push listeners get onPushResumed. It has no check
        // that an image was set.
        AlivcLog.i("AlivcRTCEngineProxy", "removePushImage");
        // 外部音视频源模式下不处理
        if (pushConfig != null && pushConfig.isExternMainStream()) {
            return;
        }
        if (!isEngineAvailable()) {
            return;
        }

        // 恢复视频流
        boolean enableVideo = !(pushConfig != null && pushConfig.isAudioOnly());
        enableLocalVideo(enableVideo);
        rtcEngine.setExternalVideoSource(false, false, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcRenderMode.AliRtcRenderModeAuto);
        pushListeners.dispatch(new Callback<PushCallback>() {
            @Override
            public void invoke(PushCallback listener) {
                listener.onPushResumed();
            }
        });
    }

    /**
     * 开启/关闭本地视频
     *
     * @param enable 开启/关闭
     */
    public int enableLocalVideo(boolean enable) {
        // localVideoEnabled takes the requested value whatever the engine returns. stopPush and
        // destroy set it back to true.
        if (!isEngineAvailable()) {
            return -1;
        }
        int result = rtcEngine.enableLocalVideo(enable);
        AlivcLog.i("AlivcRTCEngineProxy", "enableLocalVideo: [end][" + result + "][" + localVideoEnabled + "->" + enable + "]");
        localVideoEnabled = enable;
        return result;
    }

    /**
     * 更新合流信息
     *
     * @param mixConfig 合流信息
     * @return 0 表示更新成功
     */
    public int setLiveMixTranscodingConfig(AlivcLiveTranscodingConfig mixConfig) {
        // Requires an active push and a config. With at least one mix stream, a mixed layout is
        // built; otherwise a single-stream output of the local camera is set, audio-only or the
        // original stream. Either way, the task is updated under an id built from appId,
        // channelId, userId and the audio-only flag.
        AlivcLog.i("AlivcRTCEngineProxy", "setLiveMixTranscodingConfig: " + mixConfig);
        if (!isPushStatusValid()) {
            return -1;
        }
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return -1;
        }
        boolean audioOnly = pushConfig.isAudioOnly();

        // 合流参数
        AliRtcLiveTranscodingParam transcodingParam = new AliRtcLiveTranscodingParam();
        // mixConfig is replaced by its conversion against pushConfig, and every later field read
        // uses the converted value.
        if (mixConfig != null && mixConfig.mixStreams != null && !mixConfig.mixStreams.isEmpty()) {
            mixConfig = MirrorModeConverter.convert(mixConfig, pushConfig);
            // 混流模式
            transcodingParam.mixMode = AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingMIX;
            AliRtcLiveTranscodingMixParam param = new AliRtcLiveTranscodingMixParam();
            // 合流输出模式
            param.mediaProcessMode = AliRtcEngine.AliRtcLiveTranscodingMediaProcessMode.AliRtcLiveTranscodingNormal;
            // 合流任务配置
            param.taskProfile = audioOnly
                    ? AliRtcLiveTranscodingTaskProfile.AliRtcLiveTranscoding_Profile_Mixed
                    : AliRtcLiveTranscodingTaskProfile.AliRtcLiveTranscoding_Profile_16IN_1080P;
            // 合流背景色
            param.backgroundColor = mixConfig.backgroundColor;

            // 裁剪模式
            param.cropMode = MirrorModeConverter.convert(mixConfig.cropMode);

            AliRtcLiveTranscodingEncodeParam encodeParam = new AliRtcLiveTranscodingEncodeParam();
            // 音频采样率
            encodeParam.audioSamplerate = MirrorModeConverter.convert(mixConfig.audioSampleRate);
            // 音频声道数
            encodeParam.audioChannels = mixConfig.audioChannel.getChannelCount();
            // 声音比特率, 单位: kbps
            int audioBitrate = mixConfig.audioBitrate / 1000;
            final int maxAudioMaxBitrate = 500;
            final int minAudioMaxBitrate = (mixConfig.audioChannel == AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO) ? 128 : 64;
            // The audio bitrate is converted from bps to kbps and clamped to [64 or 128, 500].
            // Example: 96000 gives 96, which stays 96 for mono but rises to 128 for stereo; 600000
            // gives 600, capped to 500.
            encodeParam.audioBitrate = Math.min(maxAudioMaxBitrate, Math.max(minAudioMaxBitrate, audioBitrate));

            // Video settings are left out for audio-only pushes. The bitrate is clamped to
            // 1..10000. The GOP becomes seconds times frame rate, capped at 60: 2 s at 25 fps
            // gives 50, and 3 s at 25 fps gives 60. The codec follows the local encoder: H.265 if
            // it reports H.265, H.264 otherwise.
            if (!audioOnly) {
                // 宽度
                encodeParam.videoWidth = mixConfig.videoWidth;
                // 高度
                encodeParam.videoHeight = mixConfig.videoHeight;
                // 视频帧率
                encodeParam.videoFramerate = mixConfig.videoFPS.getFps();
                // 视频码率
                encodeParam.videoBitrate = Math.max(Math.min(mixConfig.videoBitrate, 10 * 1000), 1);
                // GOP，单位: 帧
                encodeParam.videoGop = Math.min(mixConfig.videoGOP.getGop() * encodeParam.videoFramerate, 60);
                AliRtcLiveTranscodingVideoCodec videoCodec = rtcEngine.getVideoCodecType(AliRtcVideoCodecKindType.AliRtcVideoCodecKind_Encoder) == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatH265 ?
                        AliRtcLiveTranscodingVideoCodec.AliRtcLiveTranscodingVideoCodec_H265 : AliRtcLiveTranscodingVideoCodec.AliRtcLiveTranscodingVideoCodec_H264;
                // 使用与主播视频编码类型一致的编码格式
                encodeParam.videoCodec = videoCodec;
            }
            param.encodeParam = encodeParam;

            // 每个子区域的显示参数
            ArrayList<TranscodingUser> users = new ArrayList<>();
            // Each mix stream becomes one pane entry for its user and source type.
            for (AlivcLiveMixStream mixStream : mixConfig.mixStreams) {
                TranscodingUser user = new TranscodingUser();
                user.mUserId = mixStream.userId;
                user.sourceType = MirrorModeConverter.convert(mixStream.mixSourceType);
                // 音视频流时，额外添加该用户的音频流，并将当前流作为视频流
                if (mixStream.mixStreamType == AlivcLiveMixStreamType.AUDIO_VIDEO) {
                    // An audio-video stream is split into an audio entry and a video entry. The
                    // audio entry is added only once per user. Example: A/camera and A/screen both
                    // audio-video → one audio entry for A plus two video entries.
                    boolean hasAudioAdded = false;
                    for (TranscodingUser added : users) {
                        // 已经有该用户的音频流了
                        if (TextUtils.equals(added.getUserId(), mixStream.userId)
                                && added.streamType == AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio) {
                            hasAudioAdded = true;
                            break;
                        }
                    }
                    if (!hasAudioAdded) {
                        TranscodingUser audioUser = new TranscodingUser();
                        audioUser.mUserId = mixStream.userId;
                        audioUser.streamType = AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio;
                        users.add(audioUser);
                    }
                    user.streamType = AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingVideo;
                } else {
                    user.streamType = MirrorModeConverter.convert(mixStream.mixStreamType);
                }
                // 非纯音频流时，需要设置显示参数
                if (user.streamType != AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio) {
                    // Audio entries carry no layout, so position, z-order and size are copied only
                    // for video-bearing entries.
                    user.x = mixStream.x;
                    user.y = mixStream.y;
                    user.zOrder = mixStream.zOrder;
                    user.width = mixStream.width;
                    user.height = mixStream.height;
                }

                // 加入背景图片
                String backgroundImage = mixStream.backgroundImageUrl;
                // The pane's background image fills the pane from its own origin and is shown only
                // when the pane has no video.
                if (!TextUtils.isEmpty(backgroundImage)) {
                    TranscodingImage image = new TranscodingImage();
                    image.setUrl(backgroundImage);
                    image.setAlpha(1.0f);
                    image.setDisplay(TranscodingImage.DisplayType.WHEN_NO_VIDEO);
                    image.setX(0);
                    image.setY(0);
                    image.setWidth(mixStream.width);
                    image.setHeight(mixStream.height);
                    image.setZorder(0);
                    user.images = Collections.singletonList(image);
                }
                users.add(user);
            }
            param.users = users;
            // 记录相关信息
            for (TranscodingUser tmpTranscodingUser : users) {
                if (tmpTranscodingUser == null) {
                    continue;
                }
                AlivcLog.i("AlivcRTCEngineProxy", "[Pane][ADD]: ["
                        + tmpTranscodingUser.getUserId() + "]["
                        + tmpTranscodingUser.sourceType + "]["
                        + tmpTranscodingUser.streamType + "]["
                        + tmpTranscodingUser.x + ", " + tmpTranscodingUser.y
                        + ", " + tmpTranscodingUser.zOrder + ", "
                        + tmpTranscodingUser.width + "x" + tmpTranscodingUser.height + "]");
            }
            transcodingParam.mixParam = param;
        } else {
            // 单流输出
            transcodingParam.mixMode = AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingSINGLE;
            AliRtcLiveTranscodingSingleParam singleParam
                    = new AliRtcLiveTranscodingSingleParam();
            singleParam.sourceType = AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingCamera;
            singleParam.streamType = audioOnly
                    ? AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio
                    : AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingOrigin;
            // The single output names the local user, so it uses the userId stored at join time.
            singleParam.userId = userId;
            transcodingParam.singleParam = singleParam;
        }

        // 通过任务 ID 更新旁路推流参数
        final String info = MirrorModeConverter.generateMixTaskId(appId, channelId, userId, pushConfig != null && pushConfig.isAudioOnly());
        // The engine's return code is passed back to the caller, and 0 means the update succeeded.
        final int result = rtcEngine.updatePublishLiveStreamWithTaskId(info, transcodingParam);
        AlivcLog.i("AlivcRTCEngineProxy", "setLiveMixTranscodingConfig: [end][" + result + "][" + info + "]");
        return result;
    }

    /**
     * 设置视频镜像模式
     *
     * @param enable 是否开启
     */
    public void setVideoMirror(boolean enable) {
        // Has no effect until encoderConfig exists; otherwise only the mirror mode changes and the
        // whole config is applied again.
        if (encoderConfig != null) {
            encoderConfig.mirrorMode = enable ? AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeEnabled : AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
            applyVideoEncoderConfig();
        }
    }

    /**
     * 更新视频配置信息
     *
     * @param videoConfig 配置信息
     */
    public void updateVideoConfig(AlivcLivePushVideoConfig videoConfig) {
        // Only the fields the caller set are applied: a non-null resolution, positive bitrates and
        // frame rate, and a non-null GOP. Dimensions come from the interactive-mode tables, and
        // the GOP is converted to milliseconds, for example 3 → 3000. Nothing happens before
        // encoderConfig is built.
        if (videoConfig == null) {
            return;
        }
        if (encoderConfig == null) {
            return;
        }
        if (videoConfig.resolution != null) {
            final int width = AlivcResolutionEnum.getResolutionWidth(videoConfig.resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
            final int height = AlivcResolutionEnum.getResolutionHeight(videoConfig.resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
            encoderConfig.dimensions = new AliRtcVideoDimensions(width, height);
        }
        if (videoConfig.targetBitrate > 0) {
            encoderConfig.bitrate = videoConfig.targetBitrate;
        }
        if (videoConfig.minBitrate > 0) {
            encoderConfig.minBitrate = videoConfig.minBitrate;
        }
        if (videoConfig.fps > 0) {
            encoderConfig.frameRate = videoConfig.fps;
        }
        if (videoConfig.gop != null) {
            encoderConfig.keyFrameInterval = videoConfig.gop.getGop() * 1000;
        }
        applyVideoEncoderConfig();
    }

    /**
     * 修改分辨率
     *
     * @param resolution 分辨率
     */
    public void changeVideoResolution(AlivcResolutionEnum resolution) {
        // Besides the dimensions, the target and minimum bitrates are reset to the
        // interactive-mode table values for that resolution, replacing any bitrates set earlier.
        AlivcLog.i("AlivcRTCEngineProxy", "changeVideoResolution: " + resolution);
        if (encoderConfig != null) {
            AlivcLiveMode mode = AlivcLiveMode.AlivcLiveInteractiveMode;
            int width = AlivcResolutionEnum.getResolutionWidth(resolution, mode);
            int height = AlivcResolutionEnum.getResolutionHeight(resolution, mode);
            encoderConfig.dimensions = new AliRtcVideoDimensions(width, height);
            encoderConfig.bitrate = AlivcResolutionEnum.getTargetBitrate(resolution, mode);
            encoderConfig.minBitrate = AlivcResolutionEnum.getMinBitrate(resolution, mode);
            applyVideoEncoderConfig();
        }
    }

    /**
     * 设置目标视频码率
     *
     * @param bitrate 码率
     */
    public void setTargetVideoBitrate(int bitrate) {
        // Changes only the target bitrate, and only once encoderConfig exists.
        AlivcLog.i("AlivcRTCEngineProxy", "setTargetVideoBitrate: " + bitrate);
        if (encoderConfig != null) {
            encoderConfig.bitrate = bitrate;
            applyVideoEncoderConfig();
        }
    }

    /**
     * 设置最小视频码率
     *
     * @param bitrate 码率
     */
    public void setMinVideoBitrate(int bitrate) {
        // Changes only the minimum bitrate, under the same condition.
        AlivcLog.i("AlivcRTCEngineProxy", "setMinVideoBitrate: " + bitrate);
        if (encoderConfig != null) {
            encoderConfig.minBitrate = bitrate;
            applyVideoEncoderConfig();
        }
    }

    /**
     * 视频截图
     *
     * @param userId   用户 UID
     * @param type     媒体流类型
     * @param listener 回调
     * @see AlivcSnapshotListener
     */
    public int takeSnapshot(String userId, AlivcLivePlayVideoStreamType type, AlivcSnapshotListener listener) {
        // Allowed only while pushing. The listener is stored under the user id, so a second
        // snapshot for the same user replaces the earlier listener. The engine's return code is
        // returned.
        if (!isPushStatusValid()) {
            return -1;
        }
        snapshotListeners.put(userId, listener);
        final int result = rtcEngine.snapshotVideo(userId, MirrorModeConverter.convert(type));
        AlivcLog.i("AlivcRTCEngineProxy", "snapshot: [end][" + result + "][" + userId + "][" + type + "]");
        return result;
    }

    /**
     * @param localRecordConfig 本地录制配置
     * @return 开始录制成功返回 true，否则返回 false
     */
    public boolean startLocalRecord(AlivcLiveLocalRecordConfig localRecordConfig) {
        // Recording both captured and rendered external PCM uses the config's sample rate and
        // quality. Video uses the default quality and reuses the existing encoder. The method
        // returns true once the config passes isValid, whatever startRecord returns.
        if (!isEngineAvailable()) {
            return false;
        }
        if (localRecordConfig == null || !localRecordConfig.isValid()) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid local record config");
            return false;
        }

        // 音频录制配置
        AliRtcRecordAudioConfig audioConfig = new AliRtcRecordAudioConfig();
        audioConfig.externalPcmCaptureRecording = true;
        audioConfig.externalPcmRenderRecording = true;
        audioConfig.sampleRate = MirrorModeConverter.convertSampleRate(localRecordConfig.audioSampleRate);
        audioConfig.quality = MirrorModeConverter.convert(localRecordConfig.audioQuality);

        // 视频录制配置
        AliRtcRecordVideoConfig videoConfig = new AliRtcRecordVideoConfig();
        videoConfig.quality = AliRtcEngine.AliRtcVideoQuality.AliRtcVideoQualityDefault;
        videoConfig.encodeMode = AliRtcEngine.AliRtcRecordVideoEncodeMode.AliRtcRecordReusingEncoderMode;

        AliRtcEngine.AliRtcRecordType streamType = MirrorModeConverter.convert(localRecordConfig.streamType);
        AliRtcEngine.AliRtcRecordFormat mediaFormat = MirrorModeConverter.convert(localRecordConfig.mediaFormat);
        rtcEngine.startRecord(streamType, mediaFormat, localRecordConfig.storagePath,
                audioConfig, videoConfig, localRecordConfig.maxSize, localRecordConfig.maxDuration);
        return true;
    }

    /**
     * 停止本地录制
     */
    public void stopLocalRecord() {
        // stopPush calls this before tearing down the push, so recording ends with the stream.
        if (!isEngineAvailable()) {
            return;
        }
        rtcEngine.stopRecord();
    }

    public void setExternalAudioStreamId(int externalAudioStreamId) {
        // Holds the id from addExternalAudioStream; -1 means none.
        this.externalAudioStreamId = externalAudioStreamId;
    }

    public int getExternalAudioStreamId() {
        return externalAudioStreamId;
    }
    //endregion

    /**
     * 根据条件判断是否需要销毁
     *
     * @param tryDestroy 是否忽略 RTS 推流状态
     */
    public void destroyIfNeed(boolean tryDestroy) {
        // Passing true first clears rtsPublishing, so an RTS publish no longer blocks teardown.
        // Destruction is still put off while any listed entry is pending subscription, so it waits
        // until no entry is pending.
        AlivcLog.i("AlivcRTCEngineProxy", "destroyIfNeed: [" + tryDestroy + "]");

        // 清理相关状态
        if (tryDestroy) {
            rtsPublishing = false;
        }

        // RTS 正在推流中，不允许销毁
        if (rtsPublishing) {
            return;
        }

        // 是否需要延迟销毁
        for (PlayerRtcStream info : remotePlayInfos) {
            if (info == null) {
                continue;
            }
            if (info.subscribePending) {
                return;
            }
        }

        destroy();
    }

    /**
     * 设置音频 Profile
     *
     * @param qualityMode 音质模式
     * @param sceneMode   场景模式
     * @return 0 为成功， 否则失败。
     */
    public int setAudioProfile(AlivcLiveAudioProfileQualityMode qualityMode, AlivcAudioSceneModeEnum sceneMode) {
        // Returns -1 without an engine; otherwise the quality mode and scene are converted and the
        // engine's result is returned.
        if (rtcEngine != null) {
            AliRtcAudioProfile profile = MirrorModeConverter.convert(qualityMode);
            AliRtcAudioScenario scene = MirrorModeConverter.convert(sceneMode);
            AlivcLog.i("AlivcRTCEngineProxy", "setAudioProfileInternal: [" + profile + "][" + scene + "]");
            return rtcEngine.setAudioProfile(profile, scene);
        }
        return -1;
    }

    /**
     * 是否正在推流
     */
    public boolean isPushing() {
        // In RTS mode the result is rtsPushStatus. Otherwise it needs rtcJoined, an engine and an
        // engine that reports being in a call. The XOR with lastPushStatus logs only changes, so
        // frequent calls do not flood the log.
        boolean result;
        if (pushConfig != null && pushConfig.isEnableRTSForInteractiveMode()) {
            result = rtsPushStatus;
        } else {
            result = rtcJoined && rtcEngine != null && rtcEngine.isInCall();
        }
        if (result ^ lastPushStatus) {
            AlivcLog.w("AlivcRTCEngineProxy", "currentPushStatus: [" + lastPushStatus + "->" + result + "]");
            lastPushStatus = result;
        }
        return result;
    }
}
