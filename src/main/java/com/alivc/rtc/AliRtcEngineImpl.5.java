package com.alivc.rtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;
import com.alivc.rtc.log.LogRouter;

public class AliRtcEngineImpl extends AliRtcEngine {

	/**
	 * Native engine handle passed to every native call. It is read only while an ApiCallGuard is
	 * active.
	 */
	private long mRtcEngineHandler = 0;
	private AliRtcViewManager mAliRtcViewManager;
	/**
	 * Static, so every instance shares one context. isSpeakerOn treats null as speaker off.
	 */
	static Context mContext = null;

	/**
	 * Holds the engine handler read lock for the duration of an API call and traces its timing.
	 */
	private class ApiCallGuard implements AutoCloseable {
		private boolean locked = false;

		public ApiCallGuard(String methodName) {
			TIME_TRACE.write(methodName);
			// Try the read lock without blocking first; only when the handler state is 1 does the
			// guard wait for it. In any other state a contended lock leaves the guard inactive, so
			// the call returns its fallback value instead of blocking.
			locked = mEngineHandlerReadLock.tryLock();
			if (!locked && mEngineHandlerState.get() == 1) {
				mEngineHandlerReadLock.lock();
				locked = true;
			}
		}

		/**
		 * A call may reach native code only when the lock is held and the handler state is not 0.
		 * Taking the lock alone is not enough, because the state can read 0 after the lock is
		 * taken.
		 */
		public boolean isActive() {
			return locked && mEngineHandlerState.get() != 0;
		}

		@Override
		public void close() {
			// The timing trace is flushed on every exit, including the inactive path. The lock is
			// released only if this guard took it, so close is safe to run when tryLock failed.
			TIME_TRACE.flush();
			if (locked) {
				mEngineHandlerReadLock.unlock();
				locked = false;
			}
		}
	}

	@Override
	public int subscribeRemoteDestChannelAllStream(String channelId, AliRtcEngine.AliRtcVideoTrack track, boolean subAudio, boolean subVideo) {
		// An empty or null channel id is rejected with -1 before the lock is touched or a trace is
		// written.
		if (TextUtils.isEmpty(channelId))
			return -1;
		try (ApiCallGuard guard = new ApiCallGuard("subscribeRemoteDestChannelAllStream")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]subscribeRemoteDestChannelAllStream:channelId: " + channelId + " track:" + track
						+ " sub_audio:" + subAudio + " sub" + subVideo);
				// track must not be null, since getValue is called on it with no check.
				int ret = nativesubscribeRemoteDestChannelAllStream(mRtcEngineHandler, channelId, track.getValue(), subAudio, subVideo);
				LogRouter.logInfo("AliRTCEngine", "[API][End]subscribeRemoteDestChannelAllStream");
				return ret;
			}
		}
		// Reached when the guard is inactive. It gives the same -1 as an empty channel id, so
		// callers cannot tell the two apart.
		return -1;
	}

	@Override
	public String[] getOnlineRemoteUsers() {
		try (ApiCallGuard guard = new ApiCallGuard("getOnlineRemoteUsers")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]getOnlineRemoteUsers");
				return nativeGetOnlineRemoteUsers(mRtcEngineHandler);
			}
		}

		// Null means the engine was not active. It is not an empty user list.
		return null;

	}

	@Override
	public AliRtcRemoteUserInfo getUserInfo(String uid) {
		if (TextUtils.isEmpty(uid))
			return null;
		try (ApiCallGuard guard = new ApiCallGuard("getUserInfo")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]getUserInfo:uid:" + uid);
				// The remote canvases held by the view manager are copied onto the native result
				// only for uids it already tracks. For any other uid the result comes back without
				// canvases.
				AliRtcRemoteUserInfo result = nativeGetUserInfo(mRtcEngineHandler, uid);
				if (mAliRtcViewManager.hasParticipant(uid)) {
					result.setCameraCanvas(mAliRtcViewManager.getRemoteCameraCanvas(uid));
					result.setScreenCanvas(mAliRtcViewManager.getRemoteScreenCanvas(uid));
				}
				// result is dereferenced here and above without a null check, so a null from
				// nativeGetUserInfo would throw.
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getUserInfo:" + result.toString());
				return result;
			}
		}
		return null;
	}

	@Override
	public boolean isUserOnline(String uid) {
		if (TextUtils.isEmpty(uid))
			return false;
		try (ApiCallGuard guard = new ApiCallGuard("isUserOnline")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]]isUserOnline:uid: " + uid);
				boolean isOnline = nativeIsUserOnline(mRtcEngineHandler, uid);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isUserOnline:" + isOnline);
				return isOnline;
			}
		}
		return false;

	}

	@Override
	public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
		LogRouter.logInfo("AliRTCEngine", "[API]setDefaultAudioRoutetoSpeakerphone:enable: " + defaultToSpeaker);
		try (ApiCallGuard guard = new ApiCallGuard("setDefaultAudioRoutetoSpeakerphone")) {
			if (guard.isActive()) {
				// The native setter returns nothing, so 0 only means the call was made, not that
				// the route changed.
				nativeSetDefaultAudioRoutetoSpeakerphone(mRtcEngineHandler, defaultToSpeaker);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setDefaultAudioRoutetoSpeakerphone: " + 0);
				return 0;
			}
			LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setDefaultAudioRoutetoSpeakerphone: " + "SDK is null: " + -1);
		}
		return -1;
	}

	@Override
	public int enableSpeakerphone(boolean enable) {
		LogRouter.logInfo("AliRTCEngine", "[API]enableSpeakerphone:enable: " + enable);
		try (ApiCallGuard guard = new ApiCallGuard("enableSpeakerphone")) {
			if (guard.isActive()) {
				nativeEnableSpeakerphone(mRtcEngineHandler, enable);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableSpeakerphone: " + 0);
				return 0;
			}
			// This line runs only when the guard is inactive, because the active branch has
			// already returned.
			LogRouter.logInfo("AliRTCEngine", "[API][End][Result]enableSpeakerphone: " + "SDK is null: " + -1);
		}
		return -1;
	}

	@Override
	public boolean isSpeakerOn() {
		try (ApiCallGuard guard = new ApiCallGuard("isSpeakerOn")) {
			if (guard.isActive()) {
				// A null context gives false, the same value as an inactive engine.
				if (mContext == null) {
					return false;
				}
				LogRouter.logInfo("AliRTCEngine", "[API]isSpeakerOn");
				boolean speakerOn = false;
				AudioManager audioManager = (AudioManager) mContext.getApplicationContext()
						.getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					speakerOn = audioManager.isSpeakerphoneOn();
				}
				// The AudioManager reading is returned only on devices that report telephony.
				// Every other device answers true, whatever the speakerphone state.
				if (mContext.getApplicationContext().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isSpeakerOn:" + speakerOn);
					return speakerOn;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int switchCamera() {
		try (ApiCallGuard guard = new ApiCallGuard("switchCamera")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]switchCamera");
				int ret = nativeSwitchCamera(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]switchCamera:" + ret);
				return ret;
			}
		}
		return -1;
	}

	@Override
	public AliRtcCameraDirection getCurrentCameraDirection() {
		try (ApiCallGuard guard = new ApiCallGuard("getCurrentCameraDirection")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]getCurrentCameraDirection");
				// The native capture type is mapped through getByValue. What an unknown value maps
				// to depends on that method.
				AliRtcCameraDirection dstDirection = AliRtcCameraDirection
						.getByValue(nativeGetCaptureType(mRtcEngineHandler));
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]getCurrentCameraDirection:" + dstDirection);
				return dstDirection;
			}
		}
		// When the engine is inactive this reports the front camera, so the value cannot show that
		// the engine was unavailable.
		return AliRtcCameraDirection.CAMERA_FRONT;
	}

	@Override
	public int setCameraZoom(float factor) {
		try (ApiCallGuard guard = new ApiCallGuard("setCameraZoom")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]setCameraZoom:zoom: " + factor);
				// The zoom factor is passed on unchecked. No range check against
				// GetCameraMaxZoomFactor is done here.
				nativeSetCameraZoom(mRtcEngineHandler, factor);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraZoom:" + 0);
				return 0;
			}
		}
		return -1;
	}

	@Override
	public float GetCameraMaxZoomFactor() {
		try (ApiCallGuard guard = new ApiCallGuard("GetCameraMaxZoomFactor")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetCameraMaxZoomFactor");
				float maxZoom = nativeGetCameraMaxZoomFactor(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetCameraMaxZoomFactor:" + maxZoom);
				return maxZoom;
			}
		}
		// -1.0f marks an inactive engine. A native result of -1.0f could not be told apart from
		// it.
		return -1.0f;
	}

	@Override
	public float GetCurrentZoom() {
		try (ApiCallGuard guard = new ApiCallGuard("GetCurrentZoom")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetCameraMaxZoomFactor");
				float zoom = nativeGetCurrentZoom(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetCurrentZoom:" + zoom);
				return zoom;
			}
		}
		// Same -1.0f sentinel as the other float getters.
		return -1.0f;
	}

	@Override
	public int SetExposure(float factor) {
		try (ApiCallGuard guard = new ApiCallGuard("SetExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]SetExposure:exposure: " + factor);
				// The exposure value is forwarded without clamping to GetMinExposure or
				// GetMaxExposure. The 0 return only confirms the call was made.
				nativeSetExposure(mRtcEngineHandler, factor);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]SetExposure:" + 0);
				return 0;
			}
		}
		return -1;
	}

	@Override
	public float GetCurrentExposure() {
		try (ApiCallGuard guard = new ApiCallGuard("GetCurrentExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetCurrentExposure");
				float exposure = nativeGetCurrentExposure(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetCurrentExposure:" + exposure);
				return exposure;
			}
		}
		// -1.0f is also the sentinel here. It could overlap a real exposure value if the native
		// range includes negatives.
		return -1.0f;
	}

	@Override
	public float GetMinExposure() {
		try (ApiCallGuard guard = new ApiCallGuard("GetMinExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetMinExposure");
				float exposure = nativeGetMinExposure(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetMinExposure:" + exposure);
				return exposure;
			}
		}
		return -1.0f;
	}

	@Override
	public float GetMaxExposure() {
		try (ApiCallGuard guard = new ApiCallGuard("GetMaxExposure")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]GetMaxExposure");
				float exposure = nativeGetMaxExposure(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]GetMaxExposure:" + exposure);
				return exposure;
			}
		}
		return -1.0f;
	}

	@Override
	public int setCameraFlash(boolean flash) {
		try (ApiCallGuard guard = new ApiCallGuard("setCameraFlash")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]setCameraFlash:flash: " + flash);
				// The flash request is sent without checking isCameraTorchSupported first.
				nativeSetCameraFlash(mRtcEngineHandler, flash);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]setCameraFlash:" + 0);
				return 0;
			}
		}
		return -1;
	}

	@Override
	public boolean isCameraFocusPointSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraFocusPointSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]isCameraFocusPointSupported");
				boolean isCameraFocusPointSupported = nativeIsCameraFocusPointSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraFocusPointSupported:" + isCameraFocusPointSupported);
				return isCameraFocusPointSupported;
			}
		}
		// The capability queries report false when the engine is inactive, the same as "not
		// supported".
		return false;
	}

	@Override
	public boolean isCameraTorchSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraTorchSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]IsCameraTorchSupported");
				boolean isCameraTorchSupported = nativeIsCameraTorchSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]IsCameraTorchSupported:" + isCameraTorchSupported);
				return isCameraTorchSupported;
			}
		}
		return false;
	}

	@Override
	public boolean isCameraZoomSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraZoomSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]isCameraZoomSupported");
				boolean isCameraZoomSupported = nativeIsCameraZoomSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraZoomSupported:" + isCameraZoomSupported);
				return isCameraZoomSupported;
			}
		}
		return false;
	}

	@Override
	public boolean isCameraExposurePointSupported() {
		try (ApiCallGuard guard = new ApiCallGuard("isCameraExposurePointSupported")) {
			if (guard.isActive()) {
				LogRouter.logInfo("AliRTCEngine", "[API]isCameraExposurePointSupported");
				boolean isCameraExposurePointSupported = nativeIsCameraExposurePointSupported(mRtcEngineHandler);
				LogRouter.logInfo("AliRTCEngine", "[API][End][Result]isCameraExposurePointSupported:" + isCameraExposurePointSupported);
				return isCameraExposurePointSupported;
			}
		}
		return false;
	}

}
