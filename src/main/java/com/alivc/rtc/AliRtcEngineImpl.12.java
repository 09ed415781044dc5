package com.alivc.rtc;

import com.alivc.rtc.log.LogRouter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import org.webrtc.ali.SurfaceTextureHelper;

public class AliRtcEngineImpl extends AliRtcEngine {
    
    /**
     * May be null. Every frame callback below checks it first and drops the frame when it is
     * unset.
     */
    private AudioFrameDispatcher mAliRtcEngineAudioObserverManager;

    /**
     * Guards mAliRtcAudioVolumeObserver in the volume callbacks below. Code that replaces the
     * observer must take this lock, or a callback may see a half-updated reference or run after
     * the observer is swapped out.
     */
    private final Object mAudioVolumeLock;
    /**
     * Read only under mAudioVolumeLock in this class. When it is null, parsed volume data is
     * discarded.
     */
    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;

    /**
     * Each native method is bound by its name and parameter types, so renaming one, reordering its
     * parameters or changing a type breaks the link to the native library even when the Java code
     * still compiles. Every call passes the engine handle as nativePtr first.
     */
    public native int nativeSetCameraCapturerConfiguration(long nativePtr,int index, int resWidth,int resHeight, int preferenceWidth, int preferenceHeight,
            int reserverdWidth, int reserverdHeight, int captureOritation);

    public native int nativeGetCaptureType(long nativePtr);

    public native int nativeSwitchCamera(long nativePtr);
    public native int nativeSetCameraZoom(long nativePtr, float zoom);
    public native float nativeGetCameraMaxZoomFactor(long nativePtr);
    public native float nativeGetCurrentZoom(long nativePtr);
    public native int nativeSetExposure(long nativePtr, float exposure);
    public native float nativeGetCurrentExposure(long nativePtr);
    public native float nativeGetMinExposure(long nativePtr);
    public native float nativeGetMaxExposure(long nativePtr);
    public native int nativeSetCameraFlash(long nativePtr, boolean flash);
    public native boolean nativeIsCameraZoomSupported(long nativePtr);
    public native boolean nativeIsCameraTorchSupported(long nativePtr);
    public native boolean nativeIsCameraFocusPointSupported(long nativePtr);
    public native boolean nativeIsCameraExposurePointSupported(long nativePtr);
    public native int nativeSetCameraFocusPoint(long nativePtr, float x, float y);
    public native int nativeSetCameraExposurePoint(long nativePtr, float x, float y);
    public native boolean nativeIsCameraAutoFocusFaceModeSupported(long nativePtr);
    public native boolean nativeSetCameraAutoFocusFaceModeEnabled(long nativePtr, boolean enableFaceMode);

    public native int nativeSetRecordingVolume(long nativePtr, int volume);
    public native int nativeSetPlayoutVolume(long nativePtr, int volume);
    public native int nativeSetAudioProfile(long nativePtr, int profile, int audioScenario);
    /**
     * enable_spectrum and smooth are passed as ints, not booleans, so callers must supply the
     * values the native side expects.
     */
    public native int nativeSetVolumeCallbackIntervalMs(long nativePtr, int interval, int enable_spectrum,
                                                 int smooth);
    public native int nativeSetAudioEffectReverbMode(long nativePtr, int reverb_mode);
    public native int nativeSetAudioEffectReverbParamType(long nativePtr, AliRtcAudioEffectReverbParamType paramType, float value);
    public native int nativeSetAudioEffectBeautifyMode(long nativePtr, int beauty_mode);
    public native int nativeSetAudioEffectEqualizationParam(long nativePtr, AliRtcAudioEffectEqualizationBandFrequency bandType, float bandGain);
    public native int nativeSetAudioEffectVoiceChangerMode(long nativePtr, int voice_mode);
    public native int nativeSetAudioEffectPitchValue(long nativePtr, double pitch);
    public native void nativeSetExternalVideoSource(long nativePtr, boolean enable, boolean enableMix, int externalVideoInputType, int source);
    public native int nativePushExternalVideoFrame(long nativePtr, AliRtcRawDataFrame videoFrame, int externalFrameType);
    public native int nativeSetExternalImageData(long nativePtr, AliRtcRawDataFrame videoFrame, int externalFrameType);
    public native int nativePushExternalVideoFrameWithTexture(long nativePtr, AliRtcRawDataFrame videoFrame, int externalFrameType, boolean isFront);
    public native int nativePushExternalRemoveEGLContext(long nativePtr, int externalVideoInputType,boolean liveClearExternalTextures);
    public native int nativeGetAudioAccompanyDuration(long nativePtr);
    public native int nativeGetAudioAccompanyCurrentPosition(long nativePtr);
    public native int nativeSetAudioAccompanyPosition(long nativePtr, int position);
    public native int nativeEnableAudioDTX(long nativePtr, boolean enable);
    public native int nativeEnableAudioAMD(long nativePtr, boolean enable);
    public native int nativeAddVideoWatermark(long nativePtr, int AliRtcVideoTrack, String watermarkParams, AliRtcWatermarkConfig watermarkConfig);
    public native int nativeClearVideoWatermark(long nativePtr, int AliRtcVideoTrack);
    public native int nativeSetPublishImage(long nativePtr, String path);
    public native int nativeSetRemoteAudioVolume(long nativePtr, String userId, int volume);
    public native int nativeEnableRemoteAudio(long nativePtr, String userId, boolean enable);
    public native int nativeSetDefaultAudioRoutetoSpeakerphone(long nativePtr, boolean enable);
    public native void nativeEnableSpeakerphone(long nativePtr, boolean enable);
    public native boolean nativeIsAudioOnly(long nativePtr);
    public native boolean nativeIsInCall(long nativePtr);
    public native int nativeStartPreview(long nativePtr);
    public native int nativeStopPreview(long nativePtr);
    public native int nativeEnableLocalVideo(long nativePtr, boolean enable);
    public native int nativeEnableVideoCapture(long nativePtr, boolean enable);
    public native int nativeMuteLocalCamera(long nativePtr, boolean mute, int AliRtcVideoTrack);
    public native int nativePublishLocalVideoStream(long nativePtr, boolean enable);
    public native boolean nativeIsCameraOn(long nativePtr);
    public native int nativePublishLocalAudioStream(long nativePtr, boolean enable);
    public native int nativePublishStreamByRtsUrl(long nativePtr, String url);
    public native int nativeStopPublishStreamByRtsUrl(long nativePtr, String url);
    public native int nativeSubscribeStreamByRtsUrl(long nativePtr, String rtsUrl, String displayName, boolean enable);
    public native int nativeStopSubscribeStreamByRtsUserId(long nativePtr, String rtsUrl);
    public native int nativePauseRtsStreamByRtsUserId(long nativePtr, String rtsUrl);
    public native int nativeResumeRtsStreamByRtsUserId(long nativePtr, String rtsUrl);
    public native int nativePublishLocalDualAudioStream(long nativePtr, boolean enable);
    public native int nativeSetVideoMirrorMode(long nativePtr, int mode);
    public native int nativeMuteLocalMic(long nativePtr, boolean mute, int AliRtcVideoTrack);
    public native int nativeStartScreenCapture(long nativePtr);
    public native int nativeStopScreenCapture(long nativePtr);
    public native void nativeSetCapturePipelineScaleMode(long nativePtr, int mode);
    /**
     * The nineteen values after nativePtr are positional ints and booleans with no grouping, so
     * callers must keep this exact order. Swapping two ints of the same type still compiles and
     * binds, and would configure the encoder with the wrong values without any error.
     */
    public native int nativeSetVideoEncoderConfiguration(long nativePtr, int width, int height, int width2, int height2, int width3, int width4,
            boolean is_MultiStream, int HlastGopFirstFrame_us, int HlastRefInterFrameIdx, int HReInterContinuousSend,
            int HduscardFrame, int HExterWidth, int HExterHeight, int MlastGopFirstFrame_us, int MlastRefInterFrameIdx,
            int MReInterContinuousSend, int MdiscardFrame, int MExterWidth);
    public native int nativeSetScreenShareEncoderConfiguration(long nativePtr, int fps, int bitrate, int width, int height,
            int HExterWidth, boolean multiStream, int HExterHeight);
    public native int nativeSetVideoDecoderConfiguration(long nativePtr, int fps, int width, int height);
    public native boolean nativeIsLocalVideoStreamPublished(long nativePtr);
    public native boolean nativeIsScreenSharePublished(long nativePtr);
    public native boolean nativeIsLocalAudioStreamPublished(long nativePtr);
    public native boolean nativeIsLocalDualAudioStreamPublished(long nativePtr);
    public native int nativePublishLocalDualStream(long nativePtr, boolean enable);
    public native boolean nativeIsDualStreamPublished(long nativePtr);
    public native int nativeSetRemoteVideoStreamType(long nativePtr, String uid, int streamType);
    public native int nativeSetRemoteDefaultVideoStreamType(long nativePtr, int streamType);
    public native int nativeSetDefaultSubscribeAllRemoteAudioStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeAllRemoteAudioStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeAllRemoteDualAudioStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeRemoteAudioStream(long nativePtr, String uid, boolean subscribe);
    public native int nativeSubscribeRemoteAudioStreams(long nativePtr, String uid, int type, boolean subscribe);
    public native int nativeSetDefaultSubscribeAllRemoteVideoStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeAllRemoteVideoStreams(long nativePtr, boolean subscribe);
    public native int nativeSubscribeRemoteVideoStream(long nativePtr, String uid, int type, boolean subscribe);
    public native int nativeSubscribeRemoteMediaStream(long nativePtr, String uid, int type, boolean subscribe, boolean subscribeSub);
    public native int nativeSubscribeRemoteMediaStream2(long nativePtr, String uid, int AliRtcVideoTrack, boolean enable, int subAliRtcVideoTrack, boolean enableSub);
    public native int nativeSubscribeRemoteMediaStream3(long nativePtr, String uid, int mediaAliRtcVideoTrack, int subMediaAliRtcVideoTrack);
    public native int nativesubscribeRemoteDestChannelStream(long nativePtr, String channelId,String uid, int AliRtcVideoTrack, boolean enable, boolean subscribeSub);
    public native int nativesubscribeRemoteDestChannelStream2(long nativePtr, String channelId,String uid,int mediaAliRtcVideoTrack, int subMediaAliRtcVideoTrack,boolean enableDatachannel);
    public native int nativesubscribeRemoteDestChannelAllStream(long nativePtr, String channelId, int AliRtcVideoTrack, boolean enable, boolean subscribeSub);
    public native AliRtcRemoteUserInfo nativeGetUserInfo(long nativePtr, String uid);
    public native String[] nativeGetOnlineRemoteUsers(long nativePtr);
    public native boolean nativeIsUserOnline(long nativePtr, String uid);
    public native boolean nativeIsSpeakerOn(long nativePtr);
    public native int nativeSetAudioDeviceType(long nativePtr, int audioCategory, int audioMode, boolean enableAudioCaptureWithRecordingConfig);
    public native int nativeRespondMessageNotification(long nativePtr, String messageId, String content, String userId);
    public native int nativeUplinkChannelMessage(long nativePtr, String googleImKey, String message);
    public native int nativeSetBeautyEffect(long nativePtr, boolean beautyOn, float beautyWhite, float beautyBuffing);
    public native int nativeSendMediaExtensionMsg(long nativePtr, byte[] data, int repeatCount, int timeout, boolean immediately, int mediaAliRtcVideoTrack);
    public native int nativeGetVideoCodecType(long nativePtr, int mediaAliRtcVideoTrack);
    public native int nativeGetCurrentEncoderManufacturer(long nativePtr, int mediaAliRtcVideoTrack);
    public native long nativeGetNetworkTime(long nativePtr);
    public native int nativeGetCpuAndMemInterval(long nativePtr);
    public native int nativeSendDataChannelMsg(long nativePtr, AliRtcDataChannelMsg dataChannelMsg);
    public native void nativePostFeedback(long nativePtr, String feedback, String feedbackId, String credential, int score, long feedbackTime);
    public native int nativeGetCurrentConnectionStatus(long nativePtr);
    public native void nativeRegisterAudioVolumeCaptureCallback(long nativePtr);
    public native void nativeRegisterAudioDelayCallback(long nativePtr);
    public native void nativeEnableAEC(long nativePtr, boolean enable);
    public native void nativeEnableAGC(long nativePtr, boolean enable);
    public native void nativeEnableANS(long nativePtr, boolean enable);
    public native int nativeSetPublishVideoStreamAttribute(long nativePtr, int attr, byte[] buffer);
    public native void nativeUnRegisterAudioVolumeCaptureCallback(long nativePtr);
    public native void nativeUnRegisterAudioDelayCallback(long nativePtr);
    public native void nativeRegisterVideoCallback(long nativePtr);
    public native void nativeUnRegisterVideoCallback(long nativePtr);
    /**
     * pcmData is handed to native code together with the observer configuration. The buffer must
     * stay referenced on the Java side for as long as the observer is enabled.
     */
    public native int  nativeEnableAudioFrameObserver(long nativePtr, boolean enable, AliRtcAudioSource audio_source, AliRtcAudioFrameObserverConfig aliRtcAudioFrameObserverConfig, ByteBuffer pcmData);
    public native AliRtcVideoSampleInternal nativeGetVideoCaptureData(long nativePtr, int AliRtcVideoTrack);
    public native AliRtcVideoSampleInternal nativeGetVideoPreEncoderData(long nativePtr, int mediaAliRtcVideoTrack);
    public native AliRtcVideoSampleInternal nativeGetVideoRenderData(long nativePtr, String uid, int AliRtcVideoTrack);
    public native int nativeRequestAudioFocus(long nativePtr);
    public native int nativeAbandonAudioFocus(long nativePtr);
    public native void nativeRegisterLocalVideoTextureCallback(long nativePtr);
    public native void nativeUnRegisterLocalVideoTextureCallback(long nativePtr);
    public native int nativeStartAudioCapture(long nativePtr);
    public native int nativeStartAudioCapture2(long nativePtr, boolean enableWithRecording);
    public native int nativeStartAudioCaptureTest(long nativePtr);
    public native int nativeStopAudioCapture(long nativePtr);
    public native int nativeStopAudioCaptureTest(long nativePtr);
    public native int nativeStartAudioPlayer(long nativePtr);
    public native int nativeStopAudioPlayer(long nativePtr);
    public native void nativeSetDeviceOrientationMode(long nativePtr, int mode);

    public native int nativeGetAudioFileInfo(long nativePtr, String filePath);
    public native int nativePlayAudioFileTest(long nativePtr, String filePath);
    public native int nativeStopAudioFileTest(long nativePtr);
    public native int nativeStartAudioAccompany(long nativePtr, String path, boolean enableLoop, boolean enableBlednMixing, int publishCount, long startPos, int localPlayVolume, int remotePlayVolume);
    public native int nativeStopAudioAccompany(long nativePtr);
    public native int nativeSetAudioAccompanyVolume(long nativePtr, int volume);
    public native int nativeGetAudioAccompanyVolume(long nativePtr);
    public native int nativeSetAudioAccompanyPublishVolume(long nativePtr, int publishVolume);
    public native int nativeGetAudioAccompanyPublishVolume(long nativePtr);
    public native int nativeSetAudioAccompanyPlayoutVolume(long nativePtr, int playoutVolume);
    public native int nativeGetAudioAccompanyPlayoutVolume(long nativePtr);
    public native int nativePauseAudioAccompany(long nativePtr);
    public native int nativeResumeAudioAccompany(long nativePtr);
    public native int nativePreloadAudioEffect(long nativePtr, int id, String path);
    public native int nativeUnloadAudioEffect(long nativePtr, int id);
    public native int nativePlayAudioEffect(long nativePtr, int id, String path, int publishCount, boolean enableLoop, long startPos, int localPlayVolume, int remotePlayVolume);
    public native int nativeStopAudioEffect(long nativePtr, int id);
    public native int nativeStopAllAudioEffects(long nativePtr);
    public native int nativeSetAudioEffectPublishVolume(long nativePtr, int id, int volume);
    public native int nativeGetAudioEffectPublishVolume(long nativePtr, int id);
    public native int nativeSetAudioEffectPlayoutVolume(long nativePtr, int id, int playoutVolume);
    public native int nativeGetAudioEffectPlayoutVolume(long nativePtr, int id);
    public native int nativeSetAllAudioEffectsPublishVolume(long nativePtr, int volume);
    public native int nativeSetAllAudioEffectsPlayoutVolume(long nativePtr, int playoutVolume);
    public native int nativePauseAudioEffect(long nativePtr, int id);
    public native int nativePauseAllAudioEffects(long nativePtr);
    public native int nativeResumeAudioEffect(long nativePtr, int id);
    public native int nativeResumeAllAudioEffects(long nativePtr);
    public native int nativeEnableEarBack(long nativePtr, boolean enableEarBack);
    public native int nativeSetEarBackVolume(long nativePtr, int volume);
    public native int nativeStartIntelligentDenoise(long nativePtr);
    public native void nativeStopIntelligentDenoise(long nativePtr);

    public native int nativeEnableMusicMode(long nativePtr, boolean bEnable);
    public native int nativeSetChannelProfile(long nativePtr, AliRTCSdkChannelProfile profile);
    public native int nativeSetClientRole(long nativePtr, AliRTCSdkClientRole role);
    public native int nativeGetClientRole(long nativePtr);
    /**
     * mediaType and mediaAliRtcVideoTrack are raw ints standing for the types named in the inline
     * comments. Pass the int those types map to, since the compiler does not check them here.
     */
    public native boolean nativeStartRecord(long nativePtr, int mediaType/*MediaType*/, int mediaAliRtcVideoTrack/*AliRtcVideoTrack*/, String uid,
                                            int width, int height, int frameRate, int videoBitrateKbs,
                                            boolean isInterval, boolean isLoop, long duration, long notifyDuration);
    public native int nativeStopRecord(long nativePtr);
    public native void nativeApplicationWillBecomeActive(long nativePtr);
    public native void nativeApplicationWillResignActive(long nativePtr);
    public native void nativeReportAppBackgroundState(long nativePtr, boolean bBackground);

    public native int nativeMuteAllRemoteAudioPlaying(long nativePtr, boolean bMute);
    public native int nativeMuteAllRemoteVideoRendering(long nativePtr, boolean bMute);

    public native int nativeStartNetworkQualityProbeTest(long nativePtr, boolean sendFlag,boolean receiveFlag,int maxTestTime, int time);
    public native int nativeStopNetworkQualityProbeTest(long nativePtr);

    public native int nativeSnapshotVideo(long nativePtr, String uid, int mediaAliRtcVideoTrack);
    public native void nativeSetCurrentNetworkStatus(long nativePtr, int status);
    public native void nativeSetCurrentNetworkType(long nativePtr, int type);

    /**
     * Takes the full list of auth infos. nativeUpdateChannelRelay also takes a whole list rather
     * than a change set.
     */
    public native int nativeStartChannelRelay(long nativePtr, AliRtcAuthInfo[] infoList);
    public native int nativeUpdateChannelRelay(long nativePtr, AliRtcAuthInfo[] infoList);
    public native int nativeStopChannelRelay(long nativePtr);

    public native int nativeRefreshAuthInfo(long nativePtr, AliRtcAuthInfo authInfo);
    public native int nativeRefreshAuthInfoV2(long nativePtr, String authInfo);

    public native int nativeEnablePlugin(long nativePtr, String pluginName, String pluginPath, int type, int priority, byte[] buffer);
    public native int nativeRemovePlugin(long nativePtr, int pluginId);
    public native int nativeSetPluginOption(long nativePtr, int pluginId, int type, byte[] buffer);
    public native int nativeGetPluginOption(long nativePtr, int pluginId, int type, byte[] buffer);
    public native long nativeGetBeautyEngine(long nativePtr);

    public native void nativeShowDebugView(long nativePtr, String uid, int videoTrack);

    public native int nativeEnableEncryption(long nativePtr, boolean bEnable);
    public native int nativeEnableBackgroundExchange(long nativePtr, boolean bEnable, String id, int mode);
    public native int nativeEnableBackgroundBlur(long nativePtr, boolean bEnable, int level);

    /**
     * Returns an int that the index-based stream methods below take as their index argument.
     */
    public native int nativeAddAudioStream(long nativePtr, int sample_format, int samples_per_sec, int avg_bytes_per_sec, int block_align, int bits_per_sample, boolean is_float, boolean loop_play, int interval);
    /**
     * size is passed next to data and should not exceed data.length. The format arguments describe
     * this chunk and may differ from those given to nativeAddAudioStream.
     */
    public native int nativePushAudioStreamRawData(long nativePtr, int index, byte[] data, int size, int sample_format, int samples_per_sec, int channels, int bits_per_sample, long timestamp, int loop_play);
    public native int nativeSetAudioStreamPlayoutVolume(long nativePtr, int index, int playout_volume);
    public native int nativeGetAudioStreamPlayoutVolume(long nativePtr, int index);
    public native int nativeSetAudioStreamPublishVolume(long nativePtr, int index, int publish_volume);
    public native int nativeGetAudioStreamPublishVolume(long nativePtr, int index);
    public native int nativeRemoveAudioStream(long nativePtr, int index);
    public native void nativeClearAudioStreamBuffer(long nativePtr, int index, int is_clear_play);

    public native int nativeEnableSEIVideoStream(long nativePtr, boolean enable);
    public native int nativeSetSubscribeRemoteAudioStreamAllowList(long nativePtr, String[] uidList);
    public native int nativeSetSubscribeRemoteAudioStreamBlockList(long nativePtr, String[] uidList);
    public native int nativeSetSubscribeRemoteVideoStreamAllowList(long nativePtr, String[] uidList);
    public native int nativeSetSubscribeRemoteVideoStreamBlockList(long nativePtr, String[] uidList);

    public native int nativeSetAudioCapability(long nativePtr, AliRtcEngine.AliRtcAudioCapability audioCapablity);

    public native String nativeGetExtraParamWithKey(long nativePtr, String queryKey);

    /**
     * May return the helper that external texture frames are drawn into. screenMode selects which
     * helper is returned.
     */
    public native SurfaceTextureHelper nativeGetExternalSurfaceTextureHelper(long nativePtr, int screenMode);

    // 解析字节数组并封装成AliRtcAudioVolume对象

    public void OnAudioCaptureVolumeDataJNI(byte[] speaker) {
        synchronized (mAudioVolumeLock) {
            // A null buffer is dropped without logging or any observer call, unlike a parsed
            // buffer with no entries, which is logged below.
            if(speaker != null) {
                com.alivc.rtc.internal.AudioVolumeParcel p = new com.alivc.rtc.internal.AudioVolumeParcel();
                p.unmarshall(speaker);

                // A failed parse is only reported. Processing continues with whatever entries and
                // count the parcel holds, so the observer can still be called after a failure.
                if(p.hasFailed()) {
                    internalReportFeedback("", "", "onAudioVolume Parcelable Exception");
                }

                if (p.entries != null) {
                    // The list is built even when no observer is registered. An empty entries
                    // array still produces a call to the observer with an empty list.
                    ArrayList<AliRtcAudioVolume> speakers = new ArrayList<AliRtcAudioVolume>();

                    // The parcel fields are reused under other names: name holds the user id,
                    // offset the volume and size the speech state. Reading a different field here
                    // changes what the observer receives.
                    for (int index = 0; index < p.entries.length; index++) {
                        AliRtcAudioVolume temp = new AliRtcAudioVolume();
                        temp.mUserId = p.entries[index].name;
                        temp.mVolume = p.entries[index].offset;
                        temp.mSpeechstate = p.entries[index].size;
                        speakers.add(temp);
                    }

                    if (mAliRtcAudioVolumeObserver != null) {
                        // The second argument is the count parsed from the parcel, not
                        // speakers.size(). The two can differ, so observers should not assume they
                        // are equal.
                        mAliRtcAudioVolumeObserver.onAudioVolume(speakers, p.count);
                    }
                }
                else {
                    // Only a missing entries array is logged. A null input buffer returns earlier
                    // without a log line.
                    LogRouter.logInfo("AliRTCEngine", "OnAudioCaptureVolumeDataJNI,audio speakers volume is null.");
                }
            }
        }
    }

    /**
     * Takes the same lock as OnAudioCaptureVolumeDataJNI, so test volume values and normal volume
     * lists never reach the observer at the same time. No callback happens when no observer is
     * set.
     */
    public void OnTestAudioCaptureVolumeDataJNI(int volume) {
        synchronized (mAudioVolumeLock) {
            if (mAliRtcAudioVolumeObserver != null) {
                mAliRtcAudioVolumeObserver.OnTestAudioVolume(volume);
            }
        }
    }

    /**
     * Returns without dispatching when no audio frame dispatcher is set, so captured frames are
     * dropped rather than queued. This method holds no lock, unlike the volume callbacks above.
     * The parameters are forwarded unchanged and in the same order, so any dispatcher method
     * signature must keep that order.
     */
    public void OnCapturedAudioFrameJNI(long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchCapturedFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);

    }

    /**
     * Same drop-when-unset rule as OnCapturedAudioFrameJNI. This method forwards the processed
     * capture stage to its own dispatcher method.
     */
    public void OnProcessCapturedAudioFrameJNI( long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchProcessCapturedFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);
    }

    /**
     * Same drop-when-unset rule as OnCapturedAudioFrameJNI. This method forwards the publish
     * stage.
     */
    public void OnPublishAudioFrameJNI(long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchPublishFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);
    }

    /**
     * Same drop-when-unset rule as OnCapturedAudioFrameJNI. This method forwards the playback
     * stage.
     */
    public void OnPlaybackAudioFrameJNI(long timestamp, int sample_rate, int sample_bits, int num_channels, int num_frames, int sample_format, boolean is_interleaved) {
        if (mAliRtcEngineAudioObserverManager == null) {
            return;
        }

        mAliRtcEngineAudioObserverManager.dispatchPlaybackFrame(timestamp, sample_rate, sample_bits, num_channels, num_frames, sample_format, is_interleaved);
    }

}
