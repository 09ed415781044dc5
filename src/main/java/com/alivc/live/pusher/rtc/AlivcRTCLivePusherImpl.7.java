package com.alivc.live.pusher.rtc;

import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.biz.logreport.ConnectFailEvent;
import com.alivc.live.biz.logreport.ConnectionLostEvent;
import com.alivc.live.biz.logreport.LowPerformanceEvent;
import com.alivc.live.biz.logreport.NetworkPoorEvent;
import com.alivc.live.biz.logreport.NetworkRecoveryEvent;
import com.alivc.live.biz.logreport.PushSystemErrorEvent;
import com.alivc.live.biz.logreport.ReconnectFailEvent;
import com.alivc.live.biz.logreport.ReconnectStartEvent;
import com.alivc.live.biz.logreport.ReconnectSuccessEvent;
import com.alivc.live.biz.logreport.SendDataTimeoutEvent;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcLiveNetworkQualityProbeResult;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.CalledByNative;
import com.alivc.rtc.AliRtcEngine;

import org.webrtc.utils.AlivcLog;

/**
 * Receives callbacks from the push engine. Each callback is logged, then sent to the registered
 * listeners through the matching CallbackHandler, and some are also reported as log events. Method
 * names are referenced from native code, so they must not be renamed.
 */
@CalledByNative
class AlivcRTCLivePusherImpl implements PusherApi, PushCallback {

    /**
     * 底层事件回调监听器。该类的方法用来代理外部 AlivcLivePushInfoListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushInfoListener> pushInfoCallbackHandler = new CallbackHandler<>();
    /**
     * 底层错误回调监听器。该类的方法用来代理外部 AlivcLivePushErrorListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushErrorListener> pushErrorCallbackHandler = new CallbackHandler<>();
    /**
     * 底层网络回调监听器。该类的方法用来代理外部 AlivcLivePushNetworkListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushNetworkListener> pushNetworkCallbackHandler = new CallbackHandler<>();
    /**
     * 底层BGM回调监听器。该类的方法用来代理外部 AlivcLivePushBGMListener 的方法调用。
     */
    private final CallbackHandler<AlivcLivePushBGMListener> pushBGMCallbackHandler = new CallbackHandler<>();

    /**
     * Decides how onRtcConnectionStatusFailed reports a failed RTC connection. While false, a
     * failure is reported as a lost connection. Once true, it is reported as a connect failure.
     */
    private boolean isPushSentFirstFrameEvent = false;  // flag of sending first frame
    /**
     * Set by onFirstAudioPacketSent, and only while pushing.
     */
    private boolean isPushSentAudioPacket = false;  // flag of sending first audio packet
    /**
     * Set by onFirstVideoPacketSent, and only while pushing.
     */
    private boolean isPushSentVideoPacket = false;  // flag of sending first video packet

    /**
     * May be null. Every report below is guarded by a null check, so listener callbacks still run
     * when no reporter is set.
     */
    private LiveEventReporter mLiveEventReporter = null;

    @Override
    public void onSystemError(final AlivcLivePushError error) {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushError] onSystemError: [" + error + "]");

        // Listeners are notified first. The report happens afterwards and only if a reporter
        // exists.
        pushErrorCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushErrorListener>() {
            @Override
            public void call(AlivcLivePushErrorListener listener) {
                listener.onSystemError(getLivePusherReference(), error);
            }
        });

        //"推流内部失败回调"
        if (mLiveEventReporter != null) {
            // The error code and message are copied into the event, so the report carries the same
            // error the listeners received.
            final PushSystemErrorEvent.Params builder = new PushSystemErrorEvent.Params();
            builder.errorCode = error.getCode();
            builder.errorMsg = error.getMsg();
            mLiveEventReporter.report(PushSystemErrorEvent.EVENT_ID, PushSystemErrorEvent.EVENT_NAME, PushSystemErrorEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 弱网回调
     */
    @Override
    public void onNetworkPoor() {
        AlivcLog.w("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onNetworkPoor");

        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onNetworkPoor(getLivePusherReference());
            }
        });

        //"弱网"
        if (mLiveEventReporter != null) {
            // This event carries no fields. An empty Params object is still built so buildArgs
            // gets a non-null argument.
            final NetworkPoorEvent.Params builder = new NetworkPoorEvent.Params();
            mLiveEventReporter.report(NetworkPoorEvent.EVENT_ID, NetworkPoorEvent.EVENT_NAME, NetworkPoorEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] rtc连接失败回调
     */
    @Override
    public void onRtcConnectionStatusFailed(AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
        /*
         * 判断 连接失败 所处的阶段
         *
         * 若已超过 "发送第一帧" 的阶段，则断网就通知为【无法恢复的断网】
         * * 连接失败
         *
         * 若未达到 "发送第一帧" 的阶段，则断网就通知为【可恢复的断网】
         * * 连接丢失（等待重连）
         */
        if (isPushSentFirstFrameEvent) {
            // -1 is the reason code reported when the engine gives no reason, so the fail event
            // always carries an integer code.
            int reasonV = -1;
            if (null != reason) {
                reasonV = reason.getValue();
            }
            // Reuses the public onConnectFail path, so listeners and the event reporter see the
            // same notification as any other connect failure.
            onConnectFail(reasonV, "rtc connection status failed, " + reasonV);
        } else {
            // Before the first frame has gone out, a failed status is reported as a lost
            // connection rather than a failure.
            onConnectionLost();
        }
    }

    /*
     * [Network] 网络断开回调
     */
    @Override
    public void onConnectFail(int i, String str) {
        // The int and String arguments are not passed to listeners. They are only recorded in the
        // ConnectFailEvent.
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onConnectFail");

        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onConnectFail(getLivePusherReference());
            }
        });

        //"网络断开"
        if (mLiveEventReporter != null) {
            final ConnectFailEvent.Params builder = new ConnectFailEvent.Params();
            // When called from onRtcConnectionStatusFailed, this is the engine's reason value, or
            // -1 when there was none.
            builder.errorCode = i;
            builder.errorMsg = str;
            mLiveEventReporter.report(ConnectFailEvent.EVENT_ID, ConnectFailEvent.EVENT_NAME, ConnectFailEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 网络恢复回调
     */
    @Override
    public void onConnectRecovery() {
        // The log text says onNetworkRecovery to match the listener method, not the name of this
        // callback.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onNetworkRecovery");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onNetworkRecovery(getLivePusherReference());
            }
        });

        //"网络恢复"
        if (mLiveEventReporter != null) {
            // This event has no fields, so an empty Params object is enough.
            final NetworkRecoveryEvent.Params builder = new NetworkRecoveryEvent.Params();
            mLiveEventReporter.report(NetworkRecoveryEvent.EVENT_ID, NetworkRecoveryEvent.EVENT_NAME, NetworkRecoveryEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 开始重连回调
     */
    @Override
    public void onReconnectStart() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onReconnectStart");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onReconnectStart(getLivePusherReference());
            }
        });

        //"开始重连"
        if (mLiveEventReporter != null) {
            // This event has no fields, so an empty Params object is enough.
            final ReconnectStartEvent.Params builder = new ReconnectStartEvent.Params();
            mLiveEventReporter.report(ReconnectStartEvent.EVENT_ID, ReconnectStartEvent.EVENT_NAME, ReconnectStartEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 重连成功回调
     */
    @Override
    public void onReconnectSuccess() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onReconnectSucceed");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onReconnectSucceed(getLivePusherReference());
            }
        });

        //"重连成功"
        if (mLiveEventReporter != null) {
            // This event has no fields, so an empty Params object is enough.
            final ReconnectSuccessEvent.Params builder = new ReconnectSuccessEvent.Params();
            mLiveEventReporter.report(ReconnectSuccessEvent.EVENT_ID, ReconnectSuccessEvent.EVENT_NAME, ReconnectSuccessEvent.buildArgs(builder));
        }
    }

    /**
     * Not an override. It is reached from onRtcConnectionStatusFailed when no first frame has been
     * sent yet.
     */
    public void onConnectionLost() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onConnectionLost");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onConnectionLost(getLivePusherReference());
            }
        });

        //"网络中断"
        if (mLiveEventReporter != null) {
            // This event has no fields, so an empty Params object is enough.
            final ConnectionLostEvent.Params builder = new ConnectionLostEvent.Params();
            mLiveEventReporter.report(ConnectionLostEvent.EVENT_ID, ConnectionLostEvent.EVENT_NAME, ConnectionLostEvent.buildArgs(builder));
        }
    }

    /*
     * [Network] 重连失败回调
     */
    public void onReconnectError() {
        // Listeners receive onReconnectFail, while this method is named onReconnectError. Keep
        // both names in mind when searching.
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onReconnectFail");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onReconnectFail(getLivePusherReference());
            }
        });

        //"重连失败"
        if (mLiveEventReporter != null) {
            // This event has no fields, so an empty Params object is enough.
            final ReconnectFailEvent.Params builder = new ReconnectFailEvent.Params();
            mLiveEventReporter.report(ReconnectFailEvent.EVENT_ID, ReconnectFailEvent.EVENT_NAME, ReconnectFailEvent.buildArgs(builder));
        }
    }

    @Override
    public void onConnectionStatusChange(final AlivcLiveConnectionStatus status, final AlivcLiveConnectionStatusChangeReason reason) {
        AlivcLog.w("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onConnectionStatusChange: [" + status + "][" + reason + "]");
        // Only listeners are notified. No log event is reported for status changes.
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {

            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onConnectionStatusChange(getLivePusherReference(), status, reason);
            }
        });
    }

    /*
     * 数据发送超时回调
     */
    public void onSendDataTimeout() {
        //"数据发送超时"
        if (mLiveEventReporter != null) {
            // This event is reported with null arguments, unlike the others, which pass a Params
            // object. Nothing is dispatched to listeners.
            mLiveEventReporter.report(SendDataTimeoutEvent.EVENT_ID, SendDataTimeoutEvent.EVENT_NAME, SendDataTimeoutEvent.buildArgs(null));
        }
    }

    @Override
    public void onNetworkQualityChange(AlivcLiveNetworkQuality new_val, AlivcLiveNetworkQuality old_val) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onNetworkQualityChange: [" + new_val + "][" + old_val + "]");
        // Unlike most callbacks here, the pusher reference is not passed, only the new and old
        // quality values.
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onNetworkQualityChanged(new_val, old_val);
            }
        });
    }

    /**
     * Returns null in every case.
     */
    public String onPushURLAuthenticationOverdue() {
        return null;
    }


    @Override
    public void onLowPerformance() {
        // "本地设备性能不足"
        if (mLiveEventReporter != null) {
            final LowPerformanceEvent.Params builder = new LowPerformanceEvent.Params();
            // The code and message come from a fixed SDK error constant, not from the engine.
            // Nothing is dispatched to listeners.
            AlivcLivePushError error = AlivcLivePushError.ALIVC_PUSHER_ERROR_SDK_LIVE_PUSH_LOW_PERFORMANCE;
            builder.errorCode = error.getCode();
            builder.errorMsg = error.getMsg();
            mLiveEventReporter.report(LowPerformanceEvent.EVENT_ID, LowPerformanceEvent.EVENT_NAME, LowPerformanceEvent.buildArgs(builder));
        }
    }

    @Override
    public void onFirstAudioPacketSent(int ptsMs) {
        // The flag is set only while pushing, so a packet reported outside a push session cannot
        // mark the first frame as sent.
        if (isPushing()) {
            isPushSentAudioPacket = true;
            // Called after each flag is set. It runs once for audio and once for video, in
            // whichever order the packets arrive.
            checkFirstFrameSent();
        }
    }

    @Override
    public void onFirstVideoPacketSent(int ptsMs) {
        // Same rule as for audio: the flag is set only while pushing.
        if (isPushing()) {
            isPushSentVideoPacket = true;
            checkFirstFrameSent();
        }
    }

    /*
     * 麦克风音量通知
     */
    @Override
    public void onMicrophoneVolumeUpdate(final int microphoneVolume) {
        // Dispatched with ThreadMode.SUB, as is the BGM progress callback. The other callbacks
        // here use the handler's default mode.
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onMicrophoneVolumeUpdate(getLivePusherReference(), microphoneVolume);
            }
        }, CallbackHandler.ThreadMode.SUB);
    }

    /*
     * 本地录制事件通知
     */
    @Override
    public void onLocalRecordEvent(final AlivcLiveRecordMediaEvent event, final String recordPath) {
        // The record path is logged as given and may be null.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onLocalRecordEvent: [" + event + "][" + recordPath + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onLocalRecordEvent(event, recordPath);
            }
        });
    }

    @Override
    public void onAudioPublishStateChanged(final AlivcLivePublishState oldState, final AlivcLivePublishState newState) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onAudioPublishStateChanged: [" + oldState + "->" + newState + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onAudioPublishStateChanged(oldState, newState);
            }
        });
    }

    @Override
    public void onVideoPublishStateChanged(final AlivcLivePublishState oldState, final AlivcLivePublishState newState) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onVideoPublishStateChanged: [" + oldState + "->" + newState + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onVideoPublishStateChanged(oldState, newState);
            }
        });
    }

    @Override
    public void onScreenSharePublishStateChanged(final AlivcLivePublishState oldState, final AlivcLivePublishState newState) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onScreenSharePublishStateChanged: [" + oldState + "->" + newState + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onScreenSharePublishStateChanged(oldState, newState);
            }
        });
    }

    @Override
    public void onDualAudioFramePushState(final boolean pushed) {
        // The log tag here is Callback-PushInfo, not CBK-PushInfo, and the text names the listener
        // method rather than this callback.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[Callback-PushInfo] onLocalDualAudioStreamPushState: [" + pushed + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onLocalDualAudioStreamPushState(getLivePusherReference(), pushed);
            }
        });
    }

    /*
     * 音乐播放开始时的回调通知
     */
    @Override
    public void onBGMStarted() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onBGMStarted");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onStarted();
            }
        });
    }

    /*
     * 音乐停止时的回调通知
     */
    @Override
    public void onBGMStopped() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onStopped");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onStopped();
            }
        });
    }

    /*
     * 音乐暂停时的回调通知
     */
    @Override
    public void onBGMPaused() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onPaused");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onPaused();
            }
        });
    }

    /*
     * 音乐继续时的回调通知
     */
    @Override
    public void onBGMResumed() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onResumed");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onResumed();
            }
        });
    }

    /*
     * 音乐播放过程中的播放进度回调
     */
    @Override
    public void onBGMProgress(final long progress, final long duration) {
        // This frequent callback is neither logged nor sent in the default mode. It uses
        // ThreadMode.SUB.
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onProgress(progress, duration);
            }
        }, CallbackHandler.ThreadMode.SUB);
    }

    /*
     * 音乐播放完时的回调通知
     */
    @Override
    public void onBGMCompleted() {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onCompleted");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onCompleted();
            }
        });
    }

    /*
     * 音乐打开失败时的回调通知
     */
    @Override
    public void onBGMOpenFailed() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onOpenFailed");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onOpenFailed();
            }
        });
    }

    /*
     * 音乐下载超时回调
     */
    public void onBGMDownloadTimeout() {
        // Not an override, so it is called directly rather than through the interface.
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushBGM] onDownloadTimeout");
        pushBGMCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushBGMListener>() {
            @Override
            public void call(AlivcLivePushBGMListener listener) {
                listener.onDownloadTimeout();
            }
        });
    }

    /*
     * 远端用户是否成功进入房间通知
     */
    @Override
    public void onRemoteUserEnterRoom(final String userId, final boolean enter) {
        // The user id is logged and forwarded unchanged. An enter value of false is also passed
        // through to listeners.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onRemoteUserEnterRoom:[" + userId + "][" + enter + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onRemoteUserEnterRoom(getLivePusherReference(), userId, enter);
            }
        });
    }

    /*
     * 远端用户音频轨道可用性回调
     */
    @Override
    public void onRemoteUserAudioStreamState(final String userId, final boolean available) {
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onRemoteUserAudioStreamState: [" + userId + "][" + available + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onRemoteUserAudioStream(getLivePusherReference(), userId, available);
            }
        });
    }

    /*
     * 远端用户视频轨道可用性回调
     */
    @Override
    public void onRemoteUserVideoStreamState(final String userId, final AlivcLivePlayVideoStreamType streamType, final boolean available) {
        // The stream type lets listeners tell apart several video tracks of one user.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushInfo] onRemoteUserVideoStreamState: [" + userId + "][" + streamType + "][" + available + "]");
        pushInfoCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushInfoListener>() {
            @Override
            public void call(AlivcLivePushInfoListener listener) {
                listener.onRemoteUserVideoStream(getLivePusherReference(), userId, streamType, available);
            }
        });
    }

    @Override
    public void onAuthInfoWillExpire() {
        // Dispatched to the network listener and logged at error level, although the token has not
        // expired yet.
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onPushURLTokenWillExpire");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onPushURLTokenWillExpire(getLivePusherReference());
            }
        });
    }

    @Override
    public void onAuthInfoExpired() {
        AlivcLog.e("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onPushURLTokenExpired");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onPushURLTokenExpired(getLivePusherReference());
            }
        });
    }

    /*
     * lastmile 探测网络质量结果回调
     */
    @Override
    public void onLastMileDetectResultWithQuality(final AliRtcEngine.AliRtcNetworkQuality quality) {
        // A null quality is dropped silently. Neither a log line nor a listener call is made.
        if (quality == null) {
            return;
        }
        // Converted from the engine's enum to the public AlivcLiveNetworkQuality before it is
        // logged or dispatched, so listeners never see the engine type.
        final AlivcLiveNetworkQuality mQuality = MirrorModeConverter.convert(quality);
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onLastMileDetectResultWithQuality: [" + mQuality + "]");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onLastMileDetectResultWithQuality(getLivePusherReference(), mQuality);
            }
        });
    }

    /*
     * lastmile 探测网络质量结果回调
     */
    @Override
    public void onLastMileDetectResultWithBandWidth(final int bandwidthEstimated, final AliRtcEngine.AlirtcNetworkQualityProbeResult result) {
        // A null result is dropped, even if a bandwidth estimate was given.
        if (result == null) {
            return;
        }
        // Each field is copied from the engine's result into a new public object. The engine names
        // map as follows: uplinkPacketLossRate to upLinkLossRate, upLinkAvailableBandwidth to
        // upLinkBandWidth, and the same for the downlink fields.
        final AlivcLiveNetworkQualityProbeResult mResult = new AlivcLiveNetworkQualityProbeResult();
        mResult.rtt = result.rtt;
        mResult.upLinkLossRate = result.uplinkPacketLossRate;
        mResult.upLinkJitter = result.upLinkJitter;
        mResult.upLinkBandWidth = result.upLinkAvailableBandwidth;
        mResult.downLinkLossRate = result.downLinkPacketLossRate;
        mResult.downLinkJitter = result.downLinkJitter;
        mResult.downLinkBandWidth = result.downLinkAvailableBandwidth;
        // The estimated bandwidth is passed separately from the per-link bandwidths in the result.
        AlivcLog.i("AlivcRTCLivePusherImpl", "[CBK-PushNetwork] onLastMileDetectResultWithBandWidth: [" + bandwidthEstimated + "][" + mResult + "]");
        pushNetworkCallbackHandler.dispatch(new CallbackHandler.Callback<AlivcLivePushNetworkListener>() {
            @Override
            public void call(AlivcLivePushNetworkListener listener) {
                listener.onLastMileDetectResultWithBandWidth(getLivePusherReference(), bandwidthEstimated, mResult);
            }
        });
    }

}
