/*
 * Relays RTC engine callbacks to the push callbacks and per-stream player listeners kept on a
 * shared RtcEngineProxy. Each override calls the superclass handler first, then usually logs and
 * dispatches through CallbackHandler. Events about a remote stream are routed by looking up its
 * PlayerRtcStream by user ID and stream type, and are dropped when nothing plays that stream.
 * Along the way the class keeps proxy state current: it adds and removes RemoteUser records,
 * stores their mute and video flags, and caches the latest local stats. It also starts and stops
 * the proxy's BGM progress timer as accompaniment state changes, and stops local recording when a
 * record event reports an error.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.player.rtc.PlayerListener;
import com.alivc.live.player.rtc.PlayerRtcStream;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyStateCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioFileInfo;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioRouteType;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcDataChannelMsg;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcStats;
import com.alivc.rtc.AliRtcEngine.AliRtcUserOfflineReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineNotify;

import org.webrtc.utils.AlivcLog;

/** RTC 引擎回调，转发给推流回调及播放监听 */
class RtcNotifyListener extends AliRtcEngineNotify {

  /**
   * Log tag for every AlivcLog call in this class; it names the engine proxy rather than this
   * listener, so these entries appear under the proxy's name.
   */
  private static final String TAG = "AlivcRTCEngineProxy";

  /**
   * Single shared state holder for this listener: every lookup, cached value and dispatch in the
   * handlers below goes through it, so the listener keeps no state of its own.
   */
  final RtcEngineProxy proxy;

  /**
   * Only stores the proxy; nothing here registers the listener with the engine.
   */
  RtcNotifyListener(RtcEngineProxy proxy) {

    this.proxy = proxy;
  }

  /**
   * 远端用户上线通知。
   * @param uid 远端用户ID
   * @param elapsed 该回调触发到当前的时间，单位为毫秒
   */
  @Override
  public void onRemoteUserOnLineNotify(final String uid, int elapsed) {
    super.onRemoteUserOnLineNotify(uid, elapsed);
    AlivcLog.i(TAG, "onRemoteUserOnLineNotify: [" + uid + "]");
    // The enter-room callback fires on every online notice, including a repeat notice for a user
    // who is already recorded, and it runs before the user list is touched.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onRemoteUserEnterRoom(uid, true);
      }
    });
    // 用户不存在就记录，用户上线就记录
    if (null == proxy.findRemoteUser(uid)) {
      // A record is created only when the user ID is not yet in remoteUsers, so duplicate online
      // notices never add a second entry; the record is stamped with the proxy's current channel
      // ID.
      RemoteUser user = new RemoteUser();
      user.userId = uid;
      user.channelId = proxy.channelId;
      proxy.remoteUsers.add(user);
      AlivcLog.i(TAG, "[OnlineRemoteUser][ADD]: " + user);
      proxy.logOnlineRemoteUsers();
    } else {
      // 远端流上线，本地通知一下缓存中流的静音状态
      PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
      // For a user already known, the online notice is treated as the stream coming back, and the
      // cached mute state of the camera play stream is pushed out again.
      proxy.notifyMediaStreamMuteState(playInfo);
    }
  }

  /**
   * 通知用户下线事件。
   * @param uid 下线用户ID
   * @param reason 下线原因
   *
   * @note 用户下线时，需要根据下线原因等，执行相关逻辑操作。
   */
  @Override
  public void onRemoteUserOffLineNotify(final String uid, final AliRtcUserOfflineReason reason) {
    super.onRemoteUserOffLineNotify(uid, reason);
    AlivcLog.i(TAG, "onRemoteUserOffLineNotify: [" + uid + "] " + reason);
    // The record is removed only if one exists; an offline notice for an unknown user skips
    // removal but still reaches the push callbacks below.
    RemoteUser user = proxy.findRemoteUser(uid);
    if (null != user) {
      // 移除下线用户
      proxy.remoteUsers.remove(user);
      AlivcLog.i(TAG, "[OnlineRemoteUser][REM]: " + user);
      proxy.logOnlineRemoteUsers();
    }
    // The leave event reuses onRemoteUserEnterRoom with false, so push callbacks tell enter from
    // leave by the flag alone.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onRemoteUserEnterRoom(uid, false);
      }
    });
    // 若正在播放下线用户的流，通知对应的播放监听
    PlayerRtcStream cameraInfo = proxy.findRemotePlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    // Camera and screen play streams are looked up separately because one user may be playing
    // both; each found stream gets onUserOffline with the same engine reason.
    if (null != cameraInfo) {
      cameraInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onUserOffline(reason);
        }
      });
    }
    PlayerRtcStream screenInfo = proxy.findRemotePlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_SCREEN);
    if (null != screenInfo) {
      screenInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onUserOffline(reason);
        }
      });
    }
  }

  /**
   * 远端用户资源变更通知。
   * @param uid 远端用户ID
   * @param audioTrack 远端用户音频资源类型。当用户未发布音频时，为Invalid状态。
   * @param videoTrack 远端用户视频资源类型。当用户未发布视频时，为Invalid状态
   *
   * @note 该回调可获取指定用户的音、视频资源发布或取消发布的状态。
   *
   * 当远端用户开始或停止音、视频资源的发布时，触发该回调。
   */
  @Override
  public void onRemoteTrackAvailableNotify(String uid, AliRtcAudioTrack audioTrack,
      AliRtcVideoTrack videoTrack) {
    super.onRemoteTrackAvailableNotify(uid, audioTrack, videoTrack);
    // The user record is looked up before logging so the log line shows the cached record next to
    // the new tracks; the record is passed on as found.
    RemoteUser user = proxy.findRemoteUser(uid);
    AlivcLog.i(TAG, "onRemoteTrackAvailableNotify: [" + uid + "][" + audioTrack + ", " + videoTrack
        + "] "
        + user);
    // Audio is handled before video; both calls get the same user record and leave all track
    // handling to the proxy.
    proxy.notifyRemoteUserAudioTrack(user, audioTrack);
    proxy.notifyRemoteUserVideoTrack(user, videoTrack);
  }

  /**
   * 首帧解码渲染后，会触发调用该回调，您可在该回调中获取视频渲染相关信息。
   * @param uid 视频流所属user id
   * @param track 视频流资源类型
   * @param width 视频流宽
   * @param height 视频流高
   * @param elapsed 耗时，本地调用joinChannel到完成首帧解码的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcVideoTrack track, int width,
      int height, int elapsed) {
    super.onFirstRemoteVideoFrameDrawn(uid, track, width, height, elapsed);
    AlivcLog.i(TAG, "onFirstRemoteVideoFrameDrawn: [" + uid + "][" + track + "][" + width + "x"
        + height
        + "]");
    // The engine video track is converted to a player stream type, so a camera frame and a screen
    // frame reach their own play streams.
    AlivcLivePlayVideoStreamType streamType = MirrorModeConverter.convert(track);
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, streamType);
    // With no matching play stream the event is dropped and the proxy's play state is left
    // unchanged.
    if (null == playInfo) {
      return;
    }

    playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
      @Override
      public void invoke(PlayerListener listener) {
        listener.onFirstVideoFrameDrawn();
      }
    });
    // The play state is marked true only after the stream's listeners have been told the first
    // frame was drawn.
    proxy.notifyRemoteUserPlayState(playInfo, true);
  }

  /**
   * 本端发送视频首帧解析后，会触发调用该回调。您可在该回调中获取首帧渲染相关的信息，包括视频帧的宽、高以及渲染显示的耗时。
   * @param width 视频流宽
   * @param height 视频流高
   * @param elapsed 耗时，本地调用joinChannel到完成首帧解码的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {
    super.onFirstLocalVideoFrameDrawn(width, height, elapsed);
    AlivcLog.i(TAG, "onFirstLocalVideoFrameDrawn: [" + width + "x" + height + "]");
    // One engine event yields two push callbacks in a fixed order: preview started, then first
    // frame previewed, so preview start is signalled here by the first local frame drawn.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onPreviewStarted();
      }
    });
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onFirstFramePreviewed();
      }
    });
  }

  /**
   * 首帧视频到来时，会触发调用该回调。您可在该回调中获取流开始播放的时间。
   * @param userId 远端用户ID
   * @param videoTrack 远端视频流资源类型
   * @param timeCost 耗时，本地调用joinChannel到完成首帧解码的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstVideoFrameReceived(String userId, AliRtcVideoTrack videoTrack, int timeCost) {
    // Passed to the superclass only; nothing is logged or forwarded.
    super.onFirstVideoFrameReceived(userId, videoTrack, timeCost);
  }

  /**
   * 首包视频发送成功后，会触发调用该回调。您可在该回调中获取首帧视频的推流耗时。
   * @param uid 本地用户ID
   * @param videoTrack 本地视频流资源类型
   * @param elapsedTime 耗时，本地调用joinChannel到完成首帧发送的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstVideoPacketSent(String uid, AliRtcVideoTrack videoTrack, final int elapsedTime) {
    super.onFirstVideoPacketSent(uid, videoTrack, elapsedTime);
    AlivcLog
        .i(TAG, "onFirstVideoPacketSent: [" + uid + "][" + videoTrack + "][" + elapsedTime + "ms]");
    // 摄像头采集的视频包
    if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
      // Only camera packets reach push callbacks; the first packet of any other track is logged
      // and otherwise ignored.
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onFirstVideoPacketSent(elapsedTime);
        }
      });
    }
  }

  /**
   * 首包音频发送成功后，会触发调用该回调。您可在该回调中获取首帧音频的推流耗时。
   * @param uid 本端用户ID
   * @param elapsedTime 耗时，本地调用joinChannel到完成首帧发送的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstAudioPacketSent(String uid, final int elapsedTime) {
    super.onFirstAudioPacketSent(uid, elapsedTime);
    AlivcLog.i(TAG, "onFirstAudioPacketSent: [" + uid + "][" + elapsedTime + "ms]");
    // Unlike video, the first audio packet is forwarded without any track check.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onFirstAudioPacketSent(elapsedTime);
      }
    });
  }

  /**
   * 首包视频到来时，会触发调用该回调。您可在该回调中获取流开始播放的时间。
   * @param uid 远端用户ID
   * @param videoTrack 远端视频流资源类型
   * @param elapsedTime 耗时，本地调用joinChannel到完成首帧解码的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstVideoPacketReceived(String uid, AliRtcVideoTrack videoTrack, int elapsedTime) {
    super.onFirstVideoPacketReceived(uid, videoTrack, elapsedTime);
    AlivcLog
        .i(TAG, "onFirstVideoPacketReceived: [" + uid + "][" + videoTrack + "][" + elapsedTime
            + "ms]");
    // The track is mapped to a stream type so only the matching camera or screen play stream hears
    // of the first packet.
    AlivcLivePlayVideoStreamType streamType =
        MirrorModeConverter.convert(videoTrack);
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, streamType);
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onFirstVideoPacketReceived();
        }
      });
    }
  }

  /**
   * 拉首包音频数据包时，会触发调用该回调。您可在该回调中获取拉流首包耗时。
   * @param uid 远端用户ID
   * @param timeCost 耗时，本地调用joinChannel到完成首帧解码的时间间隔，单位为毫秒
   */
  @Override
  public void onFirstAudioPacketReceived(String uid, int timeCost) {
    super.onFirstAudioPacketReceived(uid, timeCost);
    AlivcLog.i(TAG, "onFirstAudioPacketReceived: [" + uid + "][" + timeCost + "ms]");
    // Audio is not tied to a camera or screen track, so the lookup passes null for the stream
    // type.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, null);
    if (null == playInfo) {
      return;
    }
    playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
      @Override
      public void invoke(PlayerListener listener) {
        listener.onFirstAudioPacketReceived();
      }
    });
  }

  /**
   * 远端用户首包音频解码过程中，会触发调用该回调。您可在该回调中获取首包音频解码耗时。
   * @param uid 远端用户ID
   * @param elapsedTime 耗时，本地调用joinChannel至远端首包解码的时间间隔
   */
  @Override
  public void onFirstRemoteAudioDecoded(String uid, int elapsedTime) {
    super.onFirstRemoteAudioDecoded(uid, elapsedTime);
    AlivcLog.i(TAG, "onFirstRemoteAudioDecoded: [" + uid + "]");
    // Looked up with no stream type, as for the first audio packet; without a play stream the
    // event ends after logging.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, null);
    if (null == playInfo) {
      return;
    }
    playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
      @Override
      public void invoke(PlayerListener listener) {
        listener.onFirstAudioDecoded();
      }
    });
  }

  /**
   * 异常通知，该通知无需主动监听。当SDK发生内部异常时，该事件被通知。
   * @param error 错误码
   */
  @Override
  public void onBye(final int error) {
    super.onBye(error);
    AlivcLog.w(TAG, "onBye: [" + error + "]");
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onBye(error);
      }
    });
  }

  /**
   * 媒体扩展信息回调。
   * @param uid 发送此消息的用户ID
   * @param msgType 媒体扩展信息消息类型
   * @param msg 消息内容
   */
  @Override
  public void onMediaExtensionMsgReceived(final String uid, final int msgType, final byte[] msg) {
    super.onMediaExtensionMsgReceived(uid, msgType, msg);
    // The message is forwarded only when a play stream exists for the sender and the payload is
    // non-null; the type code is passed through unchanged.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, null);
    if (null != playInfo && null != msg) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onMediaExtensionMsg(msgType, msg);
        }
      });
    }
  }

  /**
   * 收到数据通道消息的回调
   * @param uid 远端用户ID
   * @param msg 具体消息数据
   */
  @Override
  public void onDataChannelMessage(String uid, final AliRtcDataChannelMsg msg) {
    super.onDataChannelMessage(uid, msg);
    // Only the payload reaches listeners; a null message or null data is dropped.
    final PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, null);
    if (null != playInfo && null != msg && null != msg.data) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onDataMessage(msg.data);
        }
      });
    }
  }

  /**
   * SDK运行时状态通知。
   * @param statsInfo 音视频总体统计数据。
   *
   * @note 该回调用于向用户反馈通话状态或质量。
   */
  @Override
  public void onAliRtcStats(final AliRtcStats statsInfo) {
    super.onAliRtcStats(statsInfo);
    // Push listeners receive the overall stats through StatsCallback, built with this listener and
    // the stats object.
    proxy.pushListeners.dispatch(new StatsCallback(this, statsInfo));
    // The same overall stats object goes to every play stream in remotePlayInfos, since these
    // stats are not tied to one remote user.
    for (PlayerRtcStream playInfo : proxy.remotePlayInfos) {
      final PlayerRtcStream rtcStream = playInfo;
      // Null entries in the list are skipped.
      if (null != rtcStream) {
        rtcStream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
          @Override
          public void invoke(PlayerListener listener) {
            listener.onStats(statsInfo);
          }
        });
      }
    }
  }

  /**
   * 用户音频状态回调。
   * @param uid 远端用户ID
   * @param mute 静音状态
   *
   * @note 用户远程开启、关闭语音（或静音）状态时，触发此回调。
   */
  @Override
  public void onUserAudioMuted(String uid, final boolean mute) {
    super.onUserAudioMuted(uid, mute);
    AlivcLog.i(TAG, "onUserAudioMuted: [" + uid + "][" + mute + "]");
    // Mute changes reach only the user's camera play stream; a screen play stream for the same
    // user is not notified.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onAudioMuted(mute);
        }
      });
    }
    // The flag is cached on the user record, which stays in remoteUsers until an offline notice
    // removes it; with no record the change is only forwarded.
    RemoteUser user = proxy.findRemoteUser(uid);
    if (null != user) {
      user.audioMuted = mute;
    }
  }

  /**
   * 用户视频状态回调。
   * @param uid 远端用户ID。
   * @param mute 视频禁推状态。
   *
   * @note 用户远程开启、关闭视频（或禁推）状态时，触发此回调。
   */
  @Override
  public void onUserVideoMuted(String uid, final boolean mute) {
    super.onUserVideoMuted(uid, mute);
    AlivcLog.i(TAG, "onUserVideoMuted: [" + uid + "][" + mute + "]");
    // As with audio, only the camera play stream is notified of the video mute change.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onVideoMuted(mute);
        }
      });
    }
    // Cached on the record as videoMuted, separate from the videoEnabled flag set by the next
    // handler.
    RemoteUser user = proxy.findRemoteUser(uid);
    if (null != user) {
      user.videoMuted = mute;
    }
  }

  /**
   * 用户视频开关回调
   * @param uid 远端用户ID
   * @param enable 远端用户视频开关状态
   *
   * @note 偏好禁播，不进行视频流的接收及解码操作，本地不渲染画面但不影响音频。
   */
  @Override
  public void onUserVideoEnabled(final String uid, final boolean enable) {
    super.onUserVideoEnabled(uid, enable);
    AlivcLog.i(TAG, "onUserVideoEnabled: [" + uid + "][" + enable + "]");
    // Camera stream only; this reports the remote user's video switch, not a mute.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onVideoEnabled(enable);
        }
      });
    }
    // Stored as videoEnabled on the record when the user is known.
    RemoteUser user = proxy.findRemoteUser(uid);
    if (null != user) {
      user.videoEnabled = enable;
    }
  }

  /**
   * 监听被其他程序打断开始
   */
  @Override
  public void onUserAudioInterruptedBegin(String s) {
    // This and the next three handlers for interruption and foreground or background changes only
    // call the superclass.
    super.onUserAudioInterruptedBegin(s);
  }

  /**
   * 监听被其他程序打断结束
   */
  @Override
  public void onUserAudioInterruptedEnded(String s) {
    super.onUserAudioInterruptedEnded(s);
  }

  /**
   * 即将进入后台
   */
  @Override
  public void onUserWillResignActive(String s) {
    super.onUserWillResignActive(s);
  }

  /**
   * 将要进入前台
   */
  @Override
  public void onUserWillBecomeActive(String s) {
    super.onUserWillBecomeActive(s);
  }

  /**
   * 混音进度回调
   * @param state 播放状态
   * @param error 错误信息
   */
  @Override
  public void onAudioAccompanyStateChanged(AliRtcAudioAccompanyStateCode state,
                                           AliRtcAudioAccompanyErrorCode error) {
    super.onAudioAccompanyStateChanged(state, error);
    // The error code is logged before the state; the error is not used to choose a branch.
    AlivcLog.i(TAG, "onAudioAccompanyStateChanged: [" + error + "][" + state + "]");
    // Started starts the proxy's BGM progress timer; Stopped, Ended and Failed stop it; Paused and
    // Resumed only notify, leaving the timer as it is. Any other state is logged and ignored.
    if (state == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyStarted) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onBGMStarted();
        }
      });
      // The timer starts after the started callback has been dispatched.
      proxy.startBgmProgressTimer();
    } else if (state == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyStopped) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onBGMStopped();
        }
      });
      proxy.stopBgmProgressTimer();
    } else if (state == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyPaused) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onBGMPaused();
        }
      });
    } else if (state == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyResumed) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onBGMResumed();
        }
      });
    } else if (state == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyEnded) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          // Ended is reported to push callbacks as completed, distinct from an explicit stop.
          callback.onBGMCompleted();
        }
      });
      // The timer is stopped after the completed callback, as in the stopped branch.
      proxy.stopBgmProgressTimer();
    } else if (state == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyFailed) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          // A failed state is reported as a failure to open the file and also stops the timer.
          callback.onBGMOpenFailed();
        }
      });
      proxy.stopBgmProgressTimer();
    }
  }

  /**
   * 打开音乐文件的信息
   * @param aliRtcAudioFileInfo 音乐文件信息
   * @param error 错误码
   */
  @Override
  public void onAudioFileInfo(AliRtcAudioFileInfo aliRtcAudioFileInfo, AliRtcAudioAccompanyErrorCode error) {
    // File info and its error code are passed to the superclass only; this and the next three
    // handlers do nothing further.
    super.onAudioFileInfo(aliRtcAudioFileInfo, error);
  }

  /**
   * 远端用户播放音乐开始回调
   * @param uid 远端用户ID
   */
  @Override
  public void onRemoteAudioAccompanyStarted(String uid) {
    super.onRemoteAudioAccompanyStarted(uid);
  }

  /**
   * 远端用户播放音乐结束回调
   * @param uid 远端用户ID
   */
  @Override
  public void onRemoteAudioAccompanyFinished(String uid) {
    super.onRemoteAudioAccompanyFinished(uid);
  }

  /**
   * 音效播放完成回调
   * @param soundId 音效ID
   */
  @Override
  public void onAudioEffectFinished(int soundId) {
    super.onAudioEffectFinished(soundId);
  }

  /**
   * 录像事件回调。
   * @param type 回调事件类型
   * @param state 回调状态
   */
  @Override
  public void onMediaRecordEvent(int type, final String state) {
    super.onMediaRecordEvent(type, state);
    AlivcLog.i(TAG, "onMediaRecordEvent: [" + type + "] " + state);
    // The raw type code is converted once and the same event object is used for both the callback
    // and the error check.
    final AlivcLiveRecordMediaEvent event = AlivcLiveRecordMediaEvent.fromValue(type);
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onLocalRecordEvent(event, state);
      }
    });
    // Local recording is stopped only after listeners have received the event, so they see the
    // error before the stop.
    if (event.isOccurError()) {
      proxy.stopLocalRecord();
    }
  }

  /**
   * 获取本地音频数据回调, 缓存最新数据
   * @param stats 本地音频传输数据
   */
  @Override
  public void onRtcLocalAudioStats(AliRtcLocalAudioStats stats) {
    super.onRtcLocalAudioStats(stats);
    // Only the latest stats are kept; each call overwrites the previous value and nothing is
    // dispatched.
    proxy.localAudioStats = stats;
  }

  /**
   * 获取本地视频数据回调, 缓存最新数据
   * @param stats 本地视频传输数据
   */
  @Override
  public void onRtcLocalVideoStats(AliRtcLocalVideoStats stats) {
    super.onRtcLocalVideoStats(stats);
    // Cached the same way as audio stats, replacing the previous value.
    proxy.localVideoStats = stats;
  }

  /**
   * 获取远端视频数据回调
   * @param stats 远端视频传输数据
   */
  @Override
  public void onRtcRemoteVideoStats(final AliRtcRemoteVideoStats stats) {
    super.onRtcRemoteVideoStats(stats);
    // A null stats object ends the handler before its userId is read.
    if (null == stats) {
      return;
    }
    // Remote video stats are routed by the user ID inside the stats to the camera play stream
    // only.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(stats.userId, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onRemoteVideoStats(stats);
        }
      });
    }
  }

  /**
   * 获取远端音频数据回调
   * @param stats 远端音频传输数据
   */
  @Override
  public void onRtcRemoteAudioStats(final AliRtcRemoteAudioStats stats) {
    super.onRtcRemoteAudioStats(stats);
    if (null == stats) {
      return;
    }
    // Remote audio stats go to the camera play stream as well, so a user seen only on a screen
    // stream receives none.
    PlayerRtcStream playInfo = proxy.findRemotePlayInfo(stats.userId, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onRemoteAudioStats(stats);
        }
      });
    }
  }

  /**
   * Audio focus, route and channel relay changes below are passed to the superclass only.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    super.onAudioFocusChange(focusChange);
  }

  /**
   * 音频路由改变回调
   * @param type 当前音频路由
   */
  @Override
  public void onAudioRouteChanged(AliRtcAudioRouteType type) {
    super.onAudioRouteChanged(type);
  }

  /**
   * 跨频道连麦状态回调
   * @param state 状态码
   * @param error 错误信息
   * @param room 回调房间号
   */
  @Override
  public void onChannelRelayStateChanged(int state, int error, String room) {
    super.onChannelRelayStateChanged(state, error, room);
  }

  /**
   * 跨频道连麦事件回调
   * @param event 回调事件
   */
  @Override
  public void onChannelRelayEvent(int event) {
    super.onChannelRelayEvent(event);
  }

  /**
   * 远端视频变化回调
   * @param uid 远端用户ID
   * @param state 状态码
   * @param reason 回调错误信息
   * @param track 回调通道ID
   */
  @Override
  public void onRemoteVideoChanged(String uid, AliRtcVideoTrack track, AliRtcVideoState state, AliRtcVideoReason reason) {
    // Remote video state changes are passed to the superclass only; the reason and track are not
    // used here.
    super.onRemoteVideoChanged(uid, track, state, reason);
  }

  /**
   * token即将过期回调
   */
  @Override
  public void onAuthInfoWillExpire() {
    super.onAuthInfoWillExpire();
    AlivcLog.w(TAG, "onAuthInfoWillExpire");
    // Both auth handlers forward to push callbacks without touching proxy state; the coming expiry
    // is logged as a warning, the expiry itself as an error.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onAuthInfoWillExpire();
      }
    });
  }

  /**
   * token过期回调
   */
  @Override
  public void onAuthInfoExpired() {
    super.onAuthInfoExpired();
    AlivcLog.e(TAG, "onAuthInfoExpired");
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onAuthInfoExpired();
      }
    });
  }

  /**
   * 视频分辨率改变回调
   *
   * @param uid 对应userid
   * @param track 对应Track类型
   * @param width 分辨率宽度
   * @param height 分辨率高度
   */
  @Override
  public void onVideoResolutionChanged(String uid, AliRtcVideoTrack track, final int width, final int height) {
    super.onVideoResolutionChanged(uid, track, width, height);
    AlivcLog.i(TAG, "onVideoResolutionChanged: [" + uid + "][" + track + "][" + width + "x" + height
        + "]");
    // The track is mapped to a stream type so the new width and height reach the camera or screen
    // play stream it belongs to; without a match the change is only logged.
    final PlayerRtcStream playInfo = proxy.findRemotePlayInfo(uid, MirrorModeConverter.convert(track));
    if (null != playInfo) {
      playInfo.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onVideoResolutionChanged(width, height);
        }
      });
    }
  }
}
