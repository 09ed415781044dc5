/*
 * Turns callbacks from the RTC engine into push-listener and player-listener callbacks, reading
 * and updating state held on one shared RtcEngineProxy. Most overrides call the superclass, log
 * the event, and convert engine enums through MirrorModeConverter. They then dispatch either to
 * proxy.pushListeners for local push events or to the listeners of a PlayerRtcStream found with
 * proxy.findRemotePlayInfo for remote-user events. A successful join sets rtcJoined, publishes
 * local audio and video, reports push start and subscribes any queued remote streams; a successful
 * leave clears rtcJoined and reports push stop. The proxy flags hasPendingMix and hasPendingPlay
 * make poor-network and reconnect notices fire once per episode, each paired with a single
 * recovery notice.
 */
package com.alivc.live.pusher.rtc;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.player.rtc.PlayerListener;
import com.alivc.live.player.rtc.PlayerRtcStream;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcSnapshotListener;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;

import org.webrtc.utils.AlivcLog;

/**
 * Keeps no mutable state of its own: every flag it reads or writes, and every listener it
 * dispatches to, lives on the proxy passed to the constructor.
 */
class RtcEngineEventHandler extends AliRtcEngineEventListener {
  // trace log tag of this event handler file
  private static final String TAG = "AlivcRTCEngineProxy";
  /**
   * Set once in the constructor and never reassigned; all callbacks share this proxy's fields and
   * listener sets.
   */
  final RtcEngineProxy proxy;

  RtcEngineEventHandler(RtcEngineProxy proxy) {
    this.proxy = proxy;
  }

  /**
   * 当加入频道的结果
   *
   * @param result 加入频道的结果
   * @param channel 目标频道
   * @param userId 目标用户
   * @param elapsed 事件耗时
   */
  @Override
  public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
    super.onJoinChannelResult(result, channel, userId, elapsed);
    AlivcLog.i(TAG, "onJoinChannelResult: [" + result + "][" + channel + ", " + userId + "]");
    // 非0被认为是加入频道失败，不处理
    if (result != 0) {
      return;
    }

    // Checked only after a successful result; if the proxy reports the engine unavailable, nothing
    // is published, no push-start callback is sent, and rtcJoined stays unchanged.
    if(!proxy.isEngineAvailable()) {
      return;
    }

    // Marked joined before publishing and dispatching; only a successful leave result sets it back
    // to false.
    proxy.rtcJoined = true;

    // publish local stream
    boolean isAudioOnly = proxy.pushConfig != null ? proxy.pushConfig.isAudioOnly() : false;
    // Local video is on only when both the proxy flag allows it and the push is not audio-only;
    // for example localVideoEnabled true with audio-only true gives false.
    proxy.enableLocalVideo(proxy.localVideoEnabled && !isAudioOnly);

    // Audio is published in every case; a nonzero return is only logged and does not stop the
    // push-start dispatch below.
    int ret = proxy.rtcEngine.publishLocalAudioStream(true);
    if (ret != 0) {
      AlivcLog.e(TAG, "publish local audio stream to rtc room failed, ret: " + ret);
    }
    // The video publish flag depends only on audio-only, not on localVideoEnabled, so with the
    // camera disabled the video stream is still marked for publishing.
    ret = proxy.rtcEngine.publishLocalVideoStream(!isAudioOnly);
    if (ret != 0) {
      AlivcLog.e(TAG, "publish local video stream to rtc room failed, ret: " + ret);
    }

    // hook, 加入channel后调用它
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onPushStarted();
      }
    });

    // Remote streams registered before the join finished are subscribed here; null entries and
    // streams whose shouldSubscribe returns false are skipped.
    for (PlayerRtcStream stream : proxy.remotePlayInfos) {
      PlayerRtcStream tmp = stream;
      if (tmp != null && tmp.shouldSubscribe()) {
        proxy.subscribeRemoteStream(tmp);
      }
    }
  }

  /**
   * 当用户离开channel的结果
   *
   * @param result 离开结果
   * @param stats  统计信息
   */
  @Override
  public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
    super.onLeaveChannelResult(result, stats);
    AlivcLog.i(TAG, "onLeaveChannelResult: [" + result + "]");

    // 非0被认为是离开频道失败，不处理
    if (result != 0) {
      return;
    }

    // Only a successful leave clears the joined flag and reports push stop; a failed leave leaves
    // rtcJoined true and notifies nobody.
    proxy.rtcJoined = false;

    // hook, 取推流结束回调
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onPushStopped();
      }
    });
  }

  /**
   * 通过url的方式推流
   *
   * @param url   推流的url
   * @param error 错误码
   */
  @Override
  public void onPublishStreamByRtsUrlResult(String url, final int error) {
    super.onPublishStreamByRtsUrlResult(url, error);
    AlivcLog.i(TAG, "onPublishStreamByRtsUrlResult: [" + error + "] " + url);
    // True only for error 0; any failure code leaves the RTS push marked as not running.
    proxy.rtsPushStatus = (error == 0);

    // Success becomes onPushStarted and any other code becomes onError with the engine's
    // description of that code.
    proxy.pushListeners.dispatch(new PublishResultCallback(error));
  }

  /**
   * 停止rts推流
   *
   * @param url 推流的url
   * @param error 错误码
   */
  @Override
  public void onStopPublishStreamByRtsUrlResult(String url, final int error) {
    super.onStopPublishStreamByRtsUrlResult(url, error);
    AlivcLog.i(TAG, "onStopPublishStreamByRtsUrlResult: [" + error + "]," + url);
    // Cleared whatever the result, so even a failed stop marks RTS push as not running.
    proxy.rtsPushStatus = false;

    // A zero code reports push stopped; a nonzero code is sent as onError with the engine's
    // description instead of a stop.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        if (error == 0) {
          callback.onPushStopped();
        } else {
          callback.onError(error, AliRtcEngine.getErrorDescription(error));
        }
      }
    });
  }

  /**
   * 拉rts流的结果
   *
   * @param url 拉流的url
   * @param error 错误码
   */
  @Override
  public void onSubscribeStreamByRtsUrlResult(String url, final int error) {
    super.onSubscribeStreamByRtsUrlResult(url, error);
    AlivcLog.i(TAG, "onSubscribeStreamByRtsUrlResult: [" + error + "][" + url + "]");

    // The URL itself is the lookup key, with no stream type; if no registered play info matches,
    // the result is dropped.
    PlayerRtcStream playerRtcStream = proxy.findRemotePlayInfo(url, null);
    if (playerRtcStream == null) {
      return;
    }

    // A failure goes to that stream's listeners with a fixed message, while success marks the
    // remote user as playing.
    if (error != 0) {
      playerRtcStream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
        @Override
        public void invoke(PlayerListener listener) {
          listener.onError(error, "subscribe stream by rts url error");
        }
      });
    } else {
      proxy.notifyRemoteUserPlayState(playerRtcStream, true);
    }
  }

  /**
   * 停止拉用户流的回调
   *
   * @param uid    用户的uid
   * @param result 错误码
   */
  @Override
  public void onStopSubscribeStreamByRtsUrlResult(String uid, int result) {
    super.onStopSubscribeStreamByRtsUrlResult(uid, result);
    AlivcLog.i(TAG, "onStopSubscribeStreamByRtsUrlResult: [" + result + "][" + uid + "]");

    // A failed stop is only logged; the play state is changed only when the stop succeeded.
    if (result != 0) {
      return;
    }

    // The uid argument is the lookup key, and whatever the lookup returns is passed straight on to
    // mark the user as not playing.
    PlayerRtcStream playerRtcStream = proxy.findRemotePlayInfo(uid, null);
    proxy.notifyRemoteUserPlayState(playerRtcStream, false);
  }

  /**
   * 音频发布状态发生变更
   *
   * @param audioTrack 音频流
   * @param oldState   状态发生改变前的状态
   * @param newState   状态发生改变后的状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 当前推流对应的频道名
   */
  @Override
  public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack audioTrack,
      AliRtcEngine.AliRtcPublishState oldState,
      AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channelName) {
    super.onAudioPublishStateChanged(audioTrack, oldState, newState, elapseSinceLastState,
        channelName);
    AlivcLog.i(TAG, "onAudioPublishStateChanged: [" + channelName + "][" + audioTrack + "][" + oldState + "->" + newState + "]");
    // Only the dual audio track is acted on; state changes of any other audio track are just
    // logged.
    if (audioTrack == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackDual) {
      // Fires only on crossing the Published boundary: entering it (for example Publishing to
      // Published) reports true, leaving it (Published to Idle) reports false, and moves between
      // two non-published states report nothing.
      if (oldState != AliRtcEngine.AliRtcPublishState.AliRtcStatsPublished &&
          newState == AliRtcEngine.AliRtcPublishState.AliRtcStatsPublished) {
        proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
          @Override
          public void invoke(PushCallback callback) {
            callback.onDualAudioFramePushState(true);
          }
        });
      } else if (oldState == AliRtcEngine.AliRtcPublishState.AliRtcStatsPublished &&
          newState != AliRtcEngine.AliRtcPublishState.AliRtcStatsPublished) {
        proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
          @Override
          public void invoke(PushCallback callback) {
            callback.onDualAudioFramePushState(false);
          }
        });
      }
    }
  }

  /**
   * 音频流发布状态改变
   * @param oldState 之前的状态
   * @param newState 改变之后的状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
      AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channelName) {
    super.onAudioPublishStateChanged(oldState, newState, elapseSinceLastState, channelName);
    AlivcLog.i(TAG, "onAudioPublishStateChanged: [" + channelName + "][" + oldState + "->" + newState + "][" + elapseSinceLastState + "][" + channelName + "]");
    // Converted once outside the dispatch so every listener gets the same values; they are final
    // so the anonymous callback can capture them.
    final AlivcLivePublishState old = MirrorModeConverter.convertPublishState(oldState);
    final AlivcLivePublishState current = MirrorModeConverter.convertPublishState(newState);
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onAudioPublishStateChanged(old, current);
      }
    });
  }

  /**
   * 视频流发布状态变更回调
   * @param oldState 之前的状态
   * @param newState 改变之后的状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
      AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channelName) {
    super.onVideoPublishStateChanged(oldState, newState, elapseSinceLastState, channelName);
    AlivcLog.i(TAG, "onVideoPublishStateChanged: [" + channelName + "][" + oldState + "->" + newState + "][" + elapseSinceLastState + "][" + channelName + "]");
    final AlivcLivePublishState old = MirrorModeConverter.convertPublishState(oldState);
    final AlivcLivePublishState current = MirrorModeConverter.convertPublishState(newState);
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onVideoPublishStateChanged(old, current);
      }
    });
  }

  /**
   * 双流状态的变更回调
   * @param oldState 旧状态
   * @param newState 新状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
      AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channelName) {
    // Passed only to the superclass; dual-stream publish changes are neither logged nor forwarded.
    super.onDualStreamPublishStateChanged(oldState, newState, elapseSinceLastState, channelName);
  }

  /**
   * 辅流状态的变更回调
   * @param oldState 旧状态
   * @param newState 新状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
      AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channelName) {
    super.onScreenSharePublishStateChanged(oldState, newState, elapseSinceLastState, channelName);
    AlivcLog.i(TAG, "onScreenSharePublishStateChanged: [" + channelName + "][" + oldState + "->" + newState + "][" + elapseSinceLastState + "][" + channelName + "]");
    // Handled the same way as audio and video publish changes, but delivered through the
    // screen-share callback.
    final AlivcLivePublishState old = MirrorModeConverter.convertPublishState(oldState);
    final AlivcLivePublishState current = MirrorModeConverter.convertPublishState(newState);
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onScreenSharePublishStateChanged(old, current);
      }
    });
  }

  /**
   * 订阅音频流的状态变更回调
   * @param uid  目标用户
   * @param oldState  之前的状态
   * @param newState 新的状态
   * @param elapseSinceLastState   前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onAudioSubscribeStateChanged(String uid, final AliRtcEngine.AliRtcSubscribeState oldState,
      final AliRtcEngine.AliRtcSubscribeState newState, final int elapseSinceLastState, String channelName) {
    super.onAudioSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channelName);
    // Audio lookup uses a null stream type, while video and screen-share lookups ask for the
    // camera and screen types.
    final PlayerRtcStream stream = proxy.findRemotePlayInfo(uid, null);
    if (stream == null) {
      return;
    }
    // Listeners get every raw state change, including moves out of Subscribed.
    stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
      @Override
      public void invoke(PlayerListener listener) {
        listener.onAudioSubscribeStateChanged(oldState, newState, elapseSinceLastState);
      }
    });

    // Play state is set only on entering Subscribed, for example Subscribing to Subscribed;
    // leaving Subscribed never marks the user as stopped here.
    if (oldState != AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed &&
        newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed) {
      proxy.notifyRemoteUserPlayState(stream, true);
    }
  }

  /**
   * 订阅视频流的状态变更回调
   * @param uid 目标用户
   * @param oldState 之前的状态
   * @param newState 新的状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onVideoSubscribeStateChanged(String uid, final AliRtcEngine.AliRtcSubscribeState oldState,
      final AliRtcEngine.AliRtcSubscribeState newState, final int elapseSinceLastState, String channelName) {
    super.onVideoSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channelName);
    // Camera video changes are matched only to a play info registered for the camera stream type.
    final PlayerRtcStream stream = proxy.findRemotePlayInfo(uid,
        AlivcLivePlayVideoStreamType.STREAM_CAMERA);
    if (stream == null) {
      return;
    }

    // Every camera subscribe change goes to the stream's listeners, and play state is set only on
    // entering Subscribed.
    stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
      @Override
      public void invoke(PlayerListener listener) {
        listener.onVideoSubscribeStateChanged(oldState, newState, elapseSinceLastState);
      }
    });
    if (oldState != AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed &&
        newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed) {
      proxy.notifyRemoteUserPlayState(stream, true);
    }
  }

  @Override
  public void onSubscribeStreamTypeChanged(String uid, AliRtcEngine.AliRtcVideoStreamType oldType,
      AliRtcEngine.AliRtcVideoStreamType newType, int elapseSinceLastState, String channelName) {
    // Stream-type changes are passed only to the superclass and not forwarded.
    super.onSubscribeStreamTypeChanged(uid, oldType, newType, elapseSinceLastState, channelName);
  }

  /**
   * 屏幕分享流订阅的状态变更回调
   * @param uid 目标用户
   * @param oldState 之前的状态
   * @param newState 新的状态
   * @param elapseSinceLastState 前一次状态改变到现在的时间间隔，单位：ms
   * @param channelName 频道名
   */
  @Override
  public void onScreenShareSubscribeStateChanged(String uid,
      final AliRtcEngine.AliRtcSubscribeState oldState, final AliRtcEngine.AliRtcSubscribeState newState,
      final int elapseSinceLastState, String channelName) {
    super.onScreenShareSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channelName);

    // Screen-share changes are matched only to a play info registered for the screen stream type,
    // so the camera entry of the same user is not notified.
    final PlayerRtcStream stream = proxy.findRemotePlayInfo(uid,
        AlivcLivePlayVideoStreamType.STREAM_SCREEN);
    if (stream == null) {
      return;
    }
    stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
      @Override
      public void invoke(PlayerListener listener) {
        listener.onScreenShareSubscribeStateChanged(oldState, newState, elapseSinceLastState);
      }
    });
    if (oldState != AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed &&
        newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed) {
      proxy.notifyRemoteUserPlayState(stream, true);

    }
  }

  /**
   * 网络状态回调，包括本地和远端用户。
   * @param uid 目标用户
   * @param upQuality 上行网络质量
   * @param downQuality 下行网络质量
   */
  @Override
  public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality,
      AliRtcEngine.AliRtcNetworkQuality downQuality) {
    super.onNetworkQualityChanged(uid, upQuality, downQuality);
    // empty uid means report of local.
    boolean local = TextUtils.isEmpty(uid) || TextUtils.equals(proxy.userId, uid);

    // l holds the converted uplink quality and c the converted downlink quality, in that order for
    // both listener types.
    final AlivcLiveNetworkQuality l = MirrorModeConverter.convertNetworkQuality(upQuality);
    final AlivcLiveNetworkQuality c = MirrorModeConverter.convertNetworkQuality(downQuality);
    if (local) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onNetworkQualityChange(l, c);
        }
      });
      // Poor, Bad and VeryBad uplink count as degraded, while Excellent and Good count as
      // recovered; any other value leaves hasPendingMix untouched.
      if (upQuality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkPoor
          || upQuality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkBad
          || upQuality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkVeryBad) {
        // The flag makes only the first degraded report in a run send onNetworkPoor. It is set
        // even when the push is audio-only or has no config, where no poor notice is sent. For
        // example, an audio-only push seeing Poor then Good sends no onNetworkPoor but still sends
        // one onConnectRecovery.
        if (!proxy.hasPendingMix) {
          proxy.hasPendingMix = true;
          if (proxy.pushConfig != null && !proxy.pushConfig.isAudioOnly()) {
            proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
              @Override
              public void invoke(PushCallback callback) {
                callback.onNetworkPoor();
              }
            });
          }
        }
      } else if (upQuality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkExcellent
          || upQuality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood) {
        // Recovery is reported once, and only after a degraded report set the flag; a Good report
        // without an earlier degradation sends nothing.
        if (proxy.hasPendingMix) {
          proxy.hasPendingMix = false;
          proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
            @Override
            public void invoke(PushCallback callback) {
              callback.onConnectRecovery();
            }
          });
        }
      }
    } else {
      // Remote users only get the quality pair; the degrade and recovery tracking above applies
      // only to the local uplink. An unknown uid is dropped.
      final PlayerRtcStream stream = proxy.findRemotePlayInfo(uid, null);
      if (stream != null) {
        stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
          @Override
          public void invoke(PlayerListener listener) {
            listener.onNetworkQualityChange(l, c);
          }
        });
      }
    }
  }

  /**
   * 警告回调。
   * @param warn 警告信息
   * @param message 警告描述
   */
  @Override
  public void onOccurWarning(int warn, String message) {
    // Warnings go only to the superclass; they are neither logged here nor forwarded.
    super.onOccurWarning(warn, message);
  }

  /**
   * 错误回调,发生异常错误时，SDK向应用程序发送此回调。
   * @param error 具体错误
   * @param message 消息描述
   */
  @Override
  public void onOccurError(int error, final String message) {
    super.onOccurError(error, message);
    // The code is logged in both hex and decimal.
    AlivcLog.e(TAG, "onOccurError: [0x0" + Integer.toHexString(error) + "][" + error + "][" + message + "]");
    // Copied into a final local so the anonymous callbacks can capture it.
    final int errorCode = error;
    // 频道无效
    if (error == 33620485) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onConnectFail(errorCode, TextUtils.isEmpty(message) ? "channel is invalid"
              : message);
        }
      });
    // 订阅音频流失败，message 为远端用户
    } else if (error == 16844113) {
      // For subscribe failures the message is used as the remote user id; if no play info matches,
      // the error is dropped and push listeners are not told.
      final PlayerRtcStream stream = proxy.findRemotePlayInfo(message, null);
      if (stream != null) {
        stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
          @Override
          public void invoke(PlayerListener listener) {
            listener.onError(errorCode,
                "subscribe audio stream failed");
          }
        });
      }
    // 订阅视频流失败
    } else if (error == 16844114) {
      // Camera failures are matched to the camera play info of the user named in the message, with
      // a fixed error text.
      final PlayerRtcStream stream = proxy.findRemotePlayInfo(message,
          AlivcLivePlayVideoStreamType.STREAM_CAMERA);
      if (stream != null) {
        stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
          @Override
          public void invoke(PlayerListener listener) {
            listener.onError(errorCode,
                "subscribe video stream failed");
          }
        });
      }
    // 订阅屏幕分享流失败
    } else if (error == 16844116) {
      // Screen-share failures are matched to the screen play info of the user named in the
      // message.
      final PlayerRtcStream stream = proxy.findRemotePlayInfo(message,
          AlivcLivePlayVideoStreamType.STREAM_SCREEN);
      if (stream != null) {
        stream.listeners.dispatch(new CallbackHandler.Callback<PlayerListener>() {
          @Override
          public void invoke(PlayerListener listener) {
            listener.onError(errorCode,
                "subscribe screen share stream failed");
          }
        });
      }
    } else {
      // Every other code reaches push listeners with the engine's message unchanged.
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onError(errorCode, message);
        }
      });
    }
  }

  /**
   * 性能低回调
   */
  @Override
  public void onPerformanceLow() {
    super.onPerformanceLow();
    AlivcLog.w(TAG, "onPerformanceLow");
    // Low performance is forwarded to push listeners, but its recovery below is only logged.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onLowPerformance();
      }
    });
  }

  /**
   * 性能恢复
   */
  @Override
  public void onPermormanceRecovery() {
    // Only logged; no recovery callback is sent to push listeners.
    super.onPermormanceRecovery();
    AlivcLog.w(TAG, "onPerformanceRecovery");
  }

  /**
   * 当Rtc连接丢失时回调此函数
   */
  @Override
  public void onConnectionLost() {
    // The lost, retry and recovered callbacks only log; the reconnect notices come from
    // onConnectionStatusChange.
    super.onConnectionLost();
    AlivcLog.e(TAG, "onConnectionLost");
  }

  /**
   * SDK正在尝试重新连接媒体服务器
   */
  @Override
  public void onTryToReconnect() {
    super.onTryToReconnect();
    AlivcLog.w(TAG, "onTryToReconnect");
  }

  /**
   * SDK重新连接媒体服务器成功
   */
  @Override
  public void onConnectionRecovery() {
    super.onConnectionRecovery();
    AlivcLog.w(TAG, "onConnectionRecovery");
  }

  /**
   * 当Rtc连接状态发生改变
   * @param status 当前的连接状态
   * @param reason 引起连接状态改变的原因。
   */
  @Override
  public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status,
      final AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
    super.onConnectionStatusChange(status, reason);
    AlivcLog.w(TAG, "onConnectionStatusChange: [" + status + "] " + reason);
    // The converted status and reason always go out first, before any of the specific notices
    // below.
    final AlivcLiveConnectionStatus s = MirrorModeConverter.convertConnectionStatus(status);
    final AlivcLiveConnectionStatusChangeReason r = MirrorModeConverter.convertConnectionStatusChangeReason(reason);
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onConnectionStatusChange(s, r);
      }
    });

    // The failure notice carries the engine's own reason enum, not the converted reason sent just
    // above.
    if (status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusFailed) {
      proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
        @Override
        public void invoke(PushCallback callback) {
          callback.onRtcConnectionStatusFailed(reason);
        }
      });

    } else if (status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting) {
      // 重连
      if (!proxy.hasPendingPlay) {
        // The flag makes repeated Reconnecting reports send one onReconnectStart until a Connected
        // status clears it.
        proxy.hasPendingPlay = true;
        proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
          @Override
          public void invoke(PushCallback callback) {
            callback.onReconnectStart();
          }
        });
      }
    } else if (status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected) {
      // 重连成功
      if(proxy.hasPendingPlay) {
        // Success is reported only after a reconnect started; a first Connected status sends
        // nothing. Trace: Reconnecting, Reconnecting, Connected gives one start and one success.
        proxy.hasPendingPlay = false;
        proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
          @Override
          public void invoke(PushCallback callback) {
            callback.onReconnectSuccess();
          }
        });
      }
    }
  }


  /**
   * 角色切换完成通知。
   * @param oldRole 之前的角色
   * @param newRole 当前角色
   */
  @Override
  public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole,
      AliRtcEngine.AliRTCSdkClientRole newRole) {
    // Role changes are passed only to the superclass.
    super.onUpdateRoleNotify(oldRole, newRole);
  }

  /**
   * 截屏完成回调
   * @param userId 用户
   * @param streamType 视频流类型
   * @param bitmap 截图
   * @param saveSuccess 是否成功
   */
  @Override
  public void onSnapshotComplete(String userId, AliRtcEngine.AliRtcVideoTrack streamType,
      Bitmap bitmap, boolean saveSuccess) {
    super.onSnapshotComplete(userId, streamType, bitmap, saveSuccess);

    AlivcLog.i(TAG, "onSnapshotComplete: [" + saveSuccess + "][" + userId + "][" + streamType + "]");
    // Failed saves and null or recycled bitmaps return before the lookup, so the listener for that
    // user stays registered for a later snapshot.
    if (!saveSuccess) {
      return;
    }

    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }

    // Listeners are keyed by user id and used once: after delivery the entry is removed, so
    // another snapshot for that user needs a new registration.
    AlivcSnapshotListener listener = proxy.snapshotListeners.get(userId);
    if (listener != null) {
      listener.onSnapshot(bitmap);
      proxy.snapshotListeners.remove(userId);
    }
  }

  /**
   * 混流状态回调
   * @param taskId 任务id
   * @param status 状态
   * @param errCode 错误码
   */
  @Override
  public void onPublishLiveStreamStateChanged(String taskId,
      AliRtcEngine.AliRtcLiveTranscodingState status, AliRtcEngine.AliEngineLiveTranscodingErrorCode errCode) {
    // Passed only to the superclass; the WithTaskId variant below does the forwarding.
    super.onPublishLiveStreamStateChanged(taskId, status, errCode);
  }

  /**
   * 混流任务状态回调
   * @param taskId 任务id
   * @param status 状态
   */
  @Override
  public void onPublishTaskStateChanged(String taskId, AliRtcEngine.AliRtcTrascodingPublishTaskStatus status) {
    // Passed only to the superclass; the WithTaskId variant below handles matching tasks.
    super.onPublishTaskStateChanged(taskId, status);
  }

  /**
   * 混流状态回调
   * @param taskId 任务id
   * @param status 状态
   * @param errCode 错误码
   */
  @Override
  public void onPublishLiveStreamStateChangedWithTaskId(final String taskId,
      final AliRtcEngine.AliRtcLiveTranscodingState status, final AliRtcEngine.AliEngineLiveTranscodingErrorCode errCode) {
    super.onPublishLiveStreamStateChangedWithTaskId(taskId, status, errCode);
    // The expected mix task id is built from appId, channelId, userId and the audio-only flag,
    // which is false with no config. Here it is only logged next to the reported id.
    String targetTaskId = MirrorModeConverter.generateMixTaskId(proxy.appId, proxy.channelId, proxy.userId,
        proxy.pushConfig != null ? proxy.pushConfig.isAudioOnly() : false);
    AlivcLog.i(TAG, "onPublishLiveStreamStateChangedWithTaskId: [" + status + "][" + errCode + "][" + taskId + ", " + targetTaskId + "]");
    // Dispatched for any task id, with status and error code turned into ints through getValue.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onLiveMixTranscodingStateChanged(taskId, status.getValue(), errCode.getValue());
      }
    });
  }

  /**
   * 混流任务状态回调
   * @param taskId 任务id
   * @param status 状态
   */
  @Override
  public void onPublishTaskStateChangedWithTaskId(String taskId,
      AliRtcEngine.AliRtcTrascodingPublishTaskStatus status) {
    super.onPublishTaskStateChangedWithTaskId(taskId, status);
    // Same expected id as above, built here to pick out this pusher's own mix task.
    String targetTaskId = MirrorModeConverter.generateMixTaskId(proxy.appId, proxy.channelId, proxy.userId,
        proxy.pushConfig != null ? proxy.pushConfig.isAudioOnly() : false);
    AlivcLog.i(TAG, "onPublishTaskStateChangedWithTaskId: [" + status + "][" + taskId + ", " + targetTaskId + "]");
    // Only this pusher's own task with status Update triggers a successful config-update callback;
    // other statuses and other task ids are only logged.
    if (TextUtils.equals(taskId, targetTaskId)) {
      if (status == AliRtcEngine.AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate) {
        proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
          @Override
          public void invoke(PushCallback callback) {
            callback.onUpdateLiveMixTranscodingConfig(true, null);
          }
        });
      }
    }
  }

  @Override
  public void OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType deviceType,
      AliRtcEngine.AliRtcEngineLocalDeviceExceptionType deviceExceptionType, String deviceId) {
    super.OnLocalDeviceException(deviceType, deviceExceptionType, deviceId);
    AlivcLog.e(TAG, "OnLocalDeviceException: [" + deviceType + "][" + deviceExceptionType + "] " + deviceId);
    // The exception type and device id are turned into a push error; the device type only goes to
    // the log.
    final AlivcLivePushError error = MirrorModeConverter.convertDeviceException(deviceExceptionType, deviceId);
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onSystemError(error);
      }
    });
  }

  @Override
  public void onNetworkQualityProbeTest(final AliRtcEngine.AliRtcNetworkQuality quality) {
    super.onNetworkQualityProbeTest(quality);
    AlivcLog.i(TAG, "onNetworkQualityProbeTest: [" + quality + "]");
    // The engine's quality value is passed unconverted, unlike the converted values sent by
    // onNetworkQualityChanged.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onLastMileDetectResultWithQuality(quality);
      }
    });
  }

  @Override
  public void onNetworkQualityProbeTestResult(final int code, final AliRtcEngine.AlirtcNetworkQualityProbeResult result) {
    super.onNetworkQualityProbeTestResult(code, result);
    AlivcLog.i(TAG, "onNetworkQualityProbeTestResult: [" + code + "][" + result + "]");
    // The probe code and result object are forwarded unchanged to push listeners.
    proxy.pushListeners.dispatch(new CallbackHandler.Callback<PushCallback>() {
      @Override
      public void invoke(PushCallback callback) {
        callback.onLastMileDetectResultWithBandWidth(code, result);
      }
    });
  }

  // 按url推流结果通知推流回调
  private class PublishResultCallback implements CallbackHandler.Callback<PushCallback> {

    /**
     * Error code captured when the callback is built; 0 means the URL push succeeded.
     */
    private final int error;

    private PublishResultCallback(int error) {
      this.error = error;
    }

    @Override
    public void invoke(PushCallback callback) {
      // Zero maps to push started and any other code to onError with the engine's description,
      // mirroring the stop handler's mapping.
      if (error == 0) {
        callback.onPushStarted();
      } else {
        callback.onError(error, AliRtcEngine.getErrorDescription(error));
      }
    }
  }
}
