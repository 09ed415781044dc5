package com.alivc.rtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.log.LogSink;
import org.webrtc.sdk.SophonSurfaceTextureFakeView;
import org.webrtc.sdk.SophonSurfaceView;
import org.webrtc.sdk.SophonTextureView;

public class AliRtcEngineImpl extends AliRtcEngine {
    private final static LogSink TIME_TRACE = new LogSink("AliRTCEngine");

    private AliRtcViewManager mAliRtcViewManager;
    // 是否已经启动了预览
    private boolean mPreviewStarted = false;
    private long mRtcEngineHandler = 0;

    // API 调用期间持有引擎句柄读锁；状态为 1 时即使 tryLock 失败也会阻塞等待
    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;

        public ApiCallGuard(String traceName) {
            TIME_TRACE.write(traceName);
            // tryLock returns false at once when the lock cannot be taken. In that case locked
            // stays false unless the state check below takes the lock the blocking way.
            locked = mEngineHandlerReadLock.tryLock();
            if (!locked && mEngineHandlerState.get() == 1) {
                mEngineHandlerReadLock.lock();
                locked = true;
            }
        }

        public boolean isActive() {
            // A call may touch the native handle only while this holds: the lock is held and the
            // state is not 0. If the lock is held but the state is 0, the call must still fail.
            return locked && mEngineHandlerState.get() != 0;
        }

        @Override
        public void close() {
            TIME_TRACE.flush();
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    @Override
    public int joinChannel(String token, String channelId, String userId, String userName) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine",
                "[API]joinChannel:token:***&channelId:" + channelId + "&userId:" + userId + "&userName:" + userName);
        // The start time is taken before the guard is built. The cost reported to native code
        // therefore includes any time spent waiting for the read lock.
        long clientJoinStartTs = System.currentTimeMillis();

        try (ApiCallGuard apiCall = new ApiCallGuard("joinChannelWithChannelId")) {
            if (apiCall.isActive()) {
                ret = nativeJoinChannelV2(mRtcEngineHandler, token, channelId, userId, userName);
                // The join cost is sent only after the native join returns, and whatever the join
                // result was.
                nativeSetJoinChannelCost(mRtcEngineHandler, clientJoinStartTs, System.currentTimeMillis());
                LogRouter.logInfo("AliRTCEngine", "[API][End]joinChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]joinChannel:mRtcEngineHandler is null");
                // Returning here still closes the guard, so the trace is flushed and no lock is
                // left held.
                return ret;
            }
        }
        return ret;
    }

    @Override
    public int joinChannel(String token, AliRTCSdkChannelParam channelParam) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine",
                "[API]joinChannel:token:***&channelId:" + channelParam.channelId + "&userId:" + channelParam.userId
                        + "&userName:" + channelParam.userName + "&capabilityProfile:" + channelParam.capabilityProfile);
        long clientJoinStartTs = System.currentTimeMillis();

        try (ApiCallGuard apiCall = new ApiCallGuard("joinChannelWithChannelParam")) {
            if (apiCall.isActive()) {
                ret = nativeJoinChannelV3(mRtcEngineHandler, token, channelParam);
                nativeSetJoinChannelCost(mRtcEngineHandler, clientJoinStartTs, System.currentTimeMillis());
                LogRouter.logInfo("AliRTCEngine", "[API][End]joinChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]joinChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    @Override
    public int joinAIChannel(String token, AliRTCSdkChannelParam channelParam, AliRTCSdkAIAgentParam aiAgentParam) {
        int ret = -1;
        // The log tag and text say joinChannel, the same as the other join methods. Only the agent
        // fields tell this call apart in the log.
        LogRouter.logInfo("AliRTCEngine",
                "[API]joinChannel:token:***&channelId:" + channelParam.channelId + "&userId:" + channelParam.userId
                        + "&userName:" + channelParam.userName + "&capabilityProfile:" + channelParam.capabilityProfile
                        + "&agentId:" + aiAgentParam.agentId
                        + "&region:" + aiAgentParam.region + "&action:" + aiAgentParam.action
                        + "&parans:" + aiAgentParam.params);
        // As with the other joins, timing starts before the lock is taken.
        long clientJoinStartTs = System.currentTimeMillis();

        try (ApiCallGuard apiCall = new ApiCallGuard("joinAIChannel")) {
            if (apiCall.isActive()) {
                ret = nativeJoinChannelV4(mRtcEngineHandler, token, channelParam, aiAgentParam);
                nativeSetJoinChannelCost(mRtcEngineHandler, clientJoinStartTs, System.currentTimeMillis());
                LogRouter.logInfo("AliRTCEngine", "[API][End]joinChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]joinChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    @Override
    public int setParameter(String param) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]setParameter:param : " + param);

        try (ApiCallGuard apiCall = new ApiCallGuard("setParameter")) {
            if (apiCall.isActive()) {
                ret = nativeSetParameter(mRtcEngineHandler, param);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setParameter");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]setParameter:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    @Override
    public String getParameter(String param) {
        // When the engine is not active this returns an empty string, not null, so callers cannot
        // tell a missing value from an empty one.
        String result = "";
        LogRouter.logInfo("AliRTCEngine", "[API]getParameter:param : " + param);

        try (ApiCallGuard apiCall = new ApiCallGuard("getParameter")) {
            if (apiCall.isActive()) {
                result = nativeGetParameter(mRtcEngineHandler, param);
                LogRouter.logInfo("AliRTCEngine", "[API][End]getParameter");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]getParameter:mRtcEngineHandler is null");
                return result;
            }
        }
        return result;
    }

    @Override
    public int setExtras(String extras) {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]setExtras extras : " + extras);

        try (ApiCallGuard apiCall = new ApiCallGuard("setExtras")) {
            if (apiCall.isActive()) {
                ret = nativeSetExtras(mRtcEngineHandler, extras);
                LogRouter.logInfo("AliRTCEngine", "[API][End]setExtras ret : " + ret);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]setExtras:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    @Override
    public int switchChannel(AliRtcAuthInfo authinfo) {
        int ret = -1;
        // authinfo must be non-null, because toString is called before any engine check.
        LogRouter.logInfo("AliRTCEngine", "[API]switchChannel authInfo : " + authinfo.toString());

        try (ApiCallGuard apiCall = new ApiCallGuard("switchChannel")) {
            if (apiCall.isActive()) {
                ret = nativeSwitchChannel(mRtcEngineHandler, authinfo);
                LogRouter.logInfo("AliRTCEngine", "[API][End]switchChannel ret : " + ret);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]switchChannel:mRtcEngineHandler is null");
                return ret;
            }
        }
        return ret;
    }

    @Override
    public int leaveChannel() {
        int ret = -1;
        LogRouter.logInfo("AliRTCEngine", "[API]leaveChannel");

        try (ApiCallGuard apiCall = new ApiCallGuard("leaveChannel")) {
            if (apiCall.isActive()) {
                // Only this call catches exceptions from native code. Any exception is printed and
                // ret stays -1, and the guard still unlocks.
                try {
                    ret = nativeLeaveChannel(mRtcEngineHandler, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogRouter.logInfo("AliRTCEngine", "[API][End]leaveChannel");
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API]leaveChannel:mRtcEngineHandler is null");
                return ret;
            }
        }

        return ret;
    }

    @Override
    public boolean isInCall() {
        // Reports false when the engine is not active, the same as not being in a call.
        boolean isInIndeed = false;
        try (ApiCallGuard apiCall = new ApiCallGuard("isInCall")) {
            if (apiCall.isActive()) {
                isInIndeed = nativeIsInCall(mRtcEngineHandler);
            }
        }
        return isInIndeed;
    }

    @Override
    public int setCameraCapturerConfiguration(AliEngineCameraCapturerConfiguration config) {
        int ret = -1;
        try (ApiCallGuard apiCall = new ApiCallGuard("setCameraCapturerConfiguration")) {
            if (apiCall.isActive()) {
                // config and its preference, cameraDirection and cameraCaptureProfile must all be
                // non-null, because getValue is called on each. When the engine is not active this
                // returns -1 and logs nothing.
                ret = nativeSetCameraCapturerConfiguration(mRtcEngineHandler, config.preference.getValue(),
                        config.cameraDirection.getValue(), config.fps, config.cameraCaptureProfile.getValue(),
                        config.disableVideoCaptureReverse, config.captureObserverOriginal, config.textureEncode,
                        config.cameraTextureCapture);
            }
        }

        return ret;
    }

    @Override
    public SurfaceView createRenderSurfaceView(Context context) {
        TIME_TRACE.write("createRenderSurfaceView");
        // The view is built from the application context, not the context passed in. No guard or
        // lock is taken, because no native handle is used.
        SophonSurfaceView sophonSurfaceView = new SophonSurfaceView(context.getApplicationContext());
        TIME_TRACE.flush();
        return sophonSurfaceView;
    }

    @Override
    public TextureView createRenderTextureView(Context context) {
        TIME_TRACE.write("createRenderTextureView");
        SophonTextureView sophonTextureView = new SophonTextureView(context.getApplicationContext());
        TIME_TRACE.flush();

        return sophonTextureView;
    }

    @Override
    public View createRenderSurfaceTexture(Context context, SurfaceTexture surfaceTexture) {
        TIME_TRACE.write("createRenderSurfaceTextureFakeView");
        // As above, this uses the application context and needs no engine lock.
        SophonSurfaceTextureFakeView sophonSurfaceTextureFakeView = new SophonSurfaceTextureFakeView(context.getApplicationContext(), surfaceTexture);
        TIME_TRACE.flush();

        return sophonSurfaceTextureFakeView;
    }



    @Override
    public int setLocalViewConfig(AliRtcVideoCanvas local_canvas, AliRtcVideoTrack track) {
        try (ApiCallGuard apiCall = new ApiCallGuard("setLocalViewConfig")) {
            if (apiCall.isActive()) {
                // A null canvas is logged as "null", so logging alone does not fail on null.
                // checkVideoCanvas runs before the view manager sees the canvas.
                LogRouter.logInfo("AliRTCEngine",
                        "[API]setLocalViewConfig:canvas:" + (local_canvas == null ? "null" : local_canvas.toString()) + "&&videoTrack:" + track);
                checkVideoCanvas(local_canvas);
                mAliRtcViewManager.setLocalViewConfig(local_canvas, track, this);
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setLocalViewConfig:0");
                // Always returns 0 once the view manager call returns; no native result is checked
                // here.
                return 0;
            } else {
                // Returns -1 without logging.
                return -1;
            }
        }
    }

    @Override
    public int startPreview() {
        int ret = -1;
        try (ApiCallGuard apiCall = new ApiCallGuard("startPreview")) {
            if (apiCall.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]startPreview");
                ret = nativeStartPreview(mRtcEngineHandler);
                // The flag is set even if nativeStartPreview returned an error. The end log
                // reports 0 no matter what ret is.
                mPreviewStarted = true;
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]startPreview:0");
            }
        }

        return ret;
    }

    @Override
    public int stopPreview() {
        int nRet = -1;

        try (ApiCallGuard apiCall = new ApiCallGuard("stopPreview")) {
            if (apiCall.isActive()) {
                LogRouter.logInfo("AliRTCEngine", "[API]stopPreview");
                nRet = nativeStopPreview(mRtcEngineHandler);
                // The flag is cleared whatever nativeStopPreview returned.
                mPreviewStarted = false;
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]stopPreview:0");
            }
        }

        return nRet;
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        LogRouter.logInfo("AliRTCEngine", "[API]enableLocalVideo:enabled:" + enable);
        try (ApiCallGuard apiCall = new ApiCallGuard("enableLocalVideo")) {
            if (apiCall.isActive()) {
                // The native result is returned as it is, and the guard closes on the way out.
                return nativeEnableLocalVideo(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableLocalVideo: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int enableVideoCapture(boolean enable) {
        LogRouter.logInfo("AliRTCEngine", "[API]enableVideoCapture:enabled:" + enable);
        try (ApiCallGuard apiCall = new ApiCallGuard("enableVideoCapture")) {
            if (apiCall.isActive()) {
                return nativeEnableVideoCapture(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableVideoCapture: SDK is null:-1");
                return -1;
            }
        }
    }


    @Override
    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        LogRouter.logInfo("AliRTCEngine", "[API]muteLocalCamera:mute:" + mute + "&&VideoTrack:" + track);
        try (ApiCallGuard apiCall = new ApiCallGuard("muteLocalCamera")) {
            if (apiCall.isActive()) {
                // track must be non-null, because getValue is called on it.
                return nativeMuteLocalCamera(mRtcEngineHandler, mute, track.getValue());
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteLocalCamera: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int publishLocalVideoStream(boolean enable) {
        try (ApiCallGuard apiCall = new ApiCallGuard("publishLocalVideoStream")) {
            if (apiCall.isActive()) {
                return nativePublishLocalVideoStream(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]publishLocalVideoStream: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int muteLocalMic(boolean enable, AliRtcMuteLocalAudioMode mode) {
        // The log text has no separator before "mode". mode must be non-null, because getValue is
        // called on it.
        LogRouter.logInfo("AliRTCEngine", "[API]muteLocalMic:mute:" + enable + "mode:" + mode);
        try (ApiCallGuard apiCall = new ApiCallGuard("muteLocalMic")) {
            if (apiCall.isActive()) {
                int ret = nativeMuteLocalMic(mRtcEngineHandler, enable, mode.getValue());
                // Logs 0 as the result even when ret is not 0; the actual native value is what
                // gets returned.
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteLocalMic:0");
                return ret;
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]muteLocalMic: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public boolean isCameraOn() {
        try (ApiCallGuard apiCall = new ApiCallGuard("isCameraOn")) {
            if (apiCall.isActive()) {
                // The result is logged only when the engine is active; the inactive path returns
                // false without a log.
                boolean bIsCameraOn = nativeIsCameraOn(mRtcEngineHandler);
                LogRouter.logInfo("AliRTCEngine", "[API][Result]isCameraOn:" + bIsCameraOn);
                return bIsCameraOn;
            } else {
                return false;
            }
        }
    }

    @Override
    public int publishLocalAudioStream(boolean enable) {
        try (ApiCallGuard apiCall = new ApiCallGuard("publishLocalAudioStream")) {
            if (apiCall.isActive()) {
                return nativePublishLocalAudioStream(mRtcEngineHandler, enable);
            } else {
                LogRouter.logInfo("AliRTCEngine", "[API][End][Result]publishLocalAudioStream: SDK is null:-1");
                return -1;
            }
        }
    }
}
