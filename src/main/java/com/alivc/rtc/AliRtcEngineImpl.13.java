package com.alivc.rtc;

import android.content.Intent;
import com.alivc.rtc.internal.StringRecord;
import com.alivc.rtc.log.LogRouter;
import com.alivc.rtc.share.IScreenShareNotificationFactory;
import com.alivc.rtc.share.ScreenShareControl;
import com.alivc.rtc.share.ScreenShareManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class AliRtcEngineImpl extends AliRtcEngine {

    static final Object mListenerLock = new Object();

    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;
    private String mExtras = "";

    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    private AliRtcAudioDelayObserver mAliRtcAudioDelayObserver = null;
    private AliRtcDestroyCompletionObserver mDestoryObserver;
    private long mRtcEngineHandler = 0L;

    private ScreenShareManager mScreenShareManager;
    private AliRtcEngineAudioObserverManager mAliRtcEngineAudioObserverManager;
    private AliRtcEngineVideoObserverManager mAliRtcEngineVideoObserverManager;

    private final Object mVideoTextureObserverLock;
    private final Object mAudioVolumeLock;
    private AliRtcTextureObserver mExternTextureObserver = null;
    private ByteBuffer byteBufferVideoTextureFrame;

    private class ApiCallGuard implements AutoCloseable {
        private boolean locked = false;
        public ApiCallGuard(String key) {
            TIME_TRACE.write(key);
            // tryLock takes the read lock at once when no writer holds it; a failed try falls
            // through to the state check below instead of blocking.
            locked = mEngineHandlerReadLock.tryLock();

            if (!locked) {
                // Wait for the read lock only while the handler state is 1.
                if (mEngineHandlerState.get() == 1) {
                    // This blocks until the writer releases the lock. In any other state the guard
                    // stays unlocked and isActive() reports false, so the call returns at once
                    // instead of waiting.
                    mEngineHandlerReadLock.lock();
                    locked = true;
                }
            }
        }
        public boolean isActive() {
            // Both conditions are needed: holding the read lock is not enough, because state 0
            // means the handler is unusable even when the lock was taken.
            return locked && mEngineHandlerState.get() != 0;
        }
        @Override
        public void close() {
            // The trace is flushed on every exit, including the early returns that the
            // try-with-resources blocks take when the guard is inactive.
            TIME_TRACE.flush();
            // The lock is released only if this guard acquired it; the flag is cleared so a second
            // close() cannot unlock twice.
            if (locked) {
                mEngineHandlerReadLock.unlock();
                locked = false;
            }
        }
    }

    public void OnRemoteUserAudioFrameJNI(final String uid, final long timestamp, final int sampleRateHz,
                                          final int numChannels, final int bytesPerSample, final int numSamplesPerChannel,
                                          final int bufferSize, final int channelIndex, boolean isMutedStream) {
        // The field is read once into a local so a concurrent reset cannot null it between the
        // check and the dispatch. The video callbacks below follow the same pattern.
        AliRtcEngineAudioObserverManager manager = mAliRtcEngineAudioObserverManager;
        if (null == manager) {
            return;
        }
        manager.dispatchRemoteUserFrame(uid, timestamp, sampleRateHz, numChannels,
                bytesPerSample, numSamplesPerChannel, bufferSize, channelIndex, isMutedStream);
    }

    public void OnAudioFocusChangedJNI(final int focusChange) {
        // The listener is invoked while holding mListenerLock, so a listener callback must not
        // block on anything waiting for that lock.
        synchronized(mListenerLock) {
            AliRtcEngineNotify listener = mNotifyListener;
            if (null != listener) {
                listener.onAudioFocusChange(focusChange);
            }
        }
    }

    public void OnMixedAllAudioFrameJNI(final long timestamp, final int sampleRateHz, final int numChannels,
                                        final int bytesPerSample, final int numSamplesPerChannel, final int bufferSize, boolean isMutedStream) {
        AliRtcEngineAudioObserverManager manager = mAliRtcEngineAudioObserverManager;
        if (null == manager) {
            return;
        }
        manager.dispatchMixedAllFrame(timestamp, sampleRateHz, numChannels,
                bytesPerSample, numSamplesPerChannel, bufferSize, isMutedStream);
    }
    public boolean GetIfUserFetchObserverDataJNI() {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.isUserFetchObserverData();
    }

    public int GetObservedFramePositionJNI() {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            // -1 is returned to the native side as the "no manager" value for this and the other
            // integer getters. The boolean getters return false instead.
            return -1;
        }
        return manager.getObservedFramePosition();
    }

    public int GetVideoAlignmentJNI() {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return -1;
        }
        return manager.getVideoAlignment();
    }

    public int GetVideoFormatPreferenceJNI() {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return -1;
        }
        return manager.getVideoFormatPreference();
    }

    public boolean GetObserverDataMirrorAppliedJNI() {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.isDataMirrorApplied();
    }

    public boolean GetSmoothRenderingEnabledJNI() {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.isSmoothRenderingEnabled();
    }

    public boolean OnRemoteVideoSampleJNI(ByteBuffer y, ByteBuffer u, String sourceid, int width, int height,
                                       int yStride, int uStride, int vStride, int videoFormat, long timeStamp,
                                       long ntp_timeStamp, long renderTimeMs, int width_c, int height_c, int width_aligned, int height_aligned, long extraData, long userData, float[] matrix, long metaDataHandlerIndex) {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverRemoteVideoSample(y, u, sourceid, width, height,
                yStride, uStride, vStride, videoFormat, timeStamp, ntp_timeStamp, renderTimeMs, width_c, height_c, width_aligned, height_aligned, extraData, userData, matrix, metaDataHandlerIndex);
    }

    public boolean OnRemoteVideoPreDecodeSampleJNI(ByteBuffer y, String sourceid, int width, int height,
                                       int yStride, int uStride, int vStride, int videoFormat, int frameType) {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverPreDecodeSample(sourceid, width, y, height,
                yStride, uStride, vStride, videoFormat, frameType);
    }

    public boolean OnCaptureVideoSampleJNI(ByteBuffer y, int[] strides,
                                        int width, int height, int videoFormat, int frameType, int rotate,
                                        long timeStamp, long ntp_timeStamp, long renderTimeMs, int width_c, int height_c, int width_aligned, int height_aligned, long extraData, long userData, float[] matrix, long metaDataHandlerIndex) {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverLocalVideoSample(y, strides,
                width, height, videoFormat, frameType, rotate,
                timeStamp, ntp_timeStamp, renderTimeMs, width_c, height_c, width_aligned, height_aligned, extraData, userData, matrix, metaDataHandlerIndex);
    }

    public boolean OnPreEncodeVideoSampleJNI(ByteBuffer buffer,
                                        int width, int height, int videoFormat, int frameType, int rotate,
                                        long timeStamp, long ntp_timeStamp, long renderTimeMs, int width_c, int height_c, int width_aligned, int height_aligned, long extraData, long userData, float[] matrix, long metaDataHandlerIndex) {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverPreEncodeSample(buffer,
                width, height, videoFormat, frameType, rotate,
                timeStamp, ntp_timeStamp, renderTimeMs, width_c, height_c, width_aligned, height_aligned, extraData, userData, matrix, metaDataHandlerIndex);
    }

     public boolean OnPostEncodeVideoFrameJNI(int frameType, ByteBuffer buffer, int width, int height, int videoFormat, int rotate, int width_aligned, int height_aligned, long timeStamp, int videotrackId, int ret, float cropLeft, float cropTop, float cropRight, float cropBottom) {
        AliRtcEngineVideoObserverManager manager = mAliRtcEngineVideoObserverManager;
        if (manager == null) {
            return false;
        }
        return manager.deliverPostEncodeSample(frameType, buffer, width, height, videoFormat, rotate, width_aligned, height_aligned, timeStamp, videotrackId, ret, cropLeft, cropTop, cropRight, cropBottom);
    }

    public void OnTextureCreateJNI(long texture){
        synchronized(mVideoTextureObserverLock) {
            AliRtcTextureObserver observer = mExternTextureObserver;
            if (null != observer) {
                observer.onTextureCreate(texture);
            }
        }
    }

    public int OnTextureUpdateJNI(int textureId, int textureFormat, int textureType, int bufferLength, int videoFormat, int width, int height, long bufferY, long bufferU, long bufferV, int strideY, int strideU, int strideV, int rotation, long time, float[] matrix){
        synchronized(mVideoTextureObserverLock) {
            if (mExternTextureObserver != null) {
                byte[] texturebuffer = new byte[bufferLength];
                // The shared buffer is read up to bufferLength bytes into a fresh array and then
                // flipped, so its position and limit are reset for the next native write. Each
                // observer call gets its own copy of the bytes, while the Y/U/V fields stay raw
                // native addresses.
                byteBufferVideoTextureFrame.limit(bufferLength);
                byteBufferVideoTextureFrame.get(texturebuffer);
                byteBufferVideoTextureFrame.flip();
                AliRtcVideoSample sample = new AliRtcVideoSample();
                sample.dataFrameY = bufferY;
                sample.dataFrameU = bufferU;
                sample.dataFrameV = bufferV;
                sample.data = texturebuffer;
                sample.format = AliRtcVideoFormat.fromNativeIndex(videoFormat);
                sample.width = width;
                sample.height = height;
                sample.strideY =strideY;
                sample.strideU = strideU;
                sample.strideV = strideV;
                sample.rotate = rotation;
                sample.extraData = time;
                sample.textureid = textureId;
                if (matrix != null) {
                    // The matrix is copied so the observer never holds the array passed in from
                    // the native side.
                    sample.matrix = Arrays.copyOf(matrix, matrix.length);
                }

                // The observer's return value becomes the texture id handed back to the native
                // side.
                return mExternTextureObserver.onTextureUpdate(textureId, textureFormat, textureType, sample);
            }
            // With no observer registered, the incoming texture id is returned unchanged.
            return textureId;
        }
    }

    public void OnTextureDestroyJNI(){
        synchronized(mVideoTextureObserverLock) {
            AliRtcTextureObserver observer = mExternTextureObserver;
            if (null != observer) {
                observer.onTextureDestroy();
            }
        }
    }

    public void OnActiveSpeakerJNI(byte[] data) {
        synchronized(mAudioVolumeLock) {
            AliRtcAudioVolumeObserver observer = mAliRtcAudioVolumeObserver;
            if (null != observer) {
                StringRecord userid = new StringRecord();
                userid.unmarshall(data);
                // On a failed unmarshall the problem is reported, but the observer is still
                // notified with whatever text was decoded.
                if (userid.hasFailed()) {
                    internalReportFeedback(userid.text, "", "onActiveSpeaker Parcelable Exception");
                }
                observer.onActiveSpeaker(userid.text);
            }
        }
    }

    @Override
    public int startScreenShare(Intent data, AliRtcScreenShareMode mode) {
        try (ApiCallGuard c = new ApiCallGuard("startScreenShare")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;
            // The call is rejected in three cases: None mode, not being in a call, or an
            // audio-only engine asking for any mode other than audio-only sharing.
            if (mode == AliRtcScreenShareMode.AliRtcScreenShareNoneMode || !isInCall() || (isAudioOnly() && mode != AliRtcScreenShareMode.AliRtcScreenShareOnlyAudioMode)) {
                return ret;
            }
            // The manager is created lazily on the first accepted request and then reused. It
            // captures the handler, listener and lock as they are at that moment.
            if (mScreenShareManager == null) {
                mScreenShareManager = new ScreenShareManager(mRtcEngineHandler, this, mEventListener, mListenerLock);
            }
            LogRouter.logInfo("AliRTCEngine", "[API]startScreenShare, screenShareMode: " + mode);
            ret = mScreenShareManager.requestScreenShare(data, mode, mExtras);
            LogRouter.logInfo("AliRTCEngine", "[API][End]startScreenShare");
            return ret;
        }
    }

    @Override
    public int startScreenShare(Intent data, AliRtcScreenShareMode mode, IScreenShareNotificationFactory factory) {
        // The factory is set globally before delegating, so it stays in effect even if the share
        // request below is rejected.
        ScreenShareControl.setNotificationFactory(factory);
        return startScreenShare(data, mode);
    }

    @Override
    public int startScreenShare() {
        // The no-argument form shares video only and passes no Intent.
        return startScreenShare(null, AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode);
    }

    @Override
    public int startScreenShare(Intent data) {
        return startScreenShare(data, AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode);
    }

    @Override
    public int stopScreenShare() {
        try (ApiCallGuard c = new ApiCallGuard("stopScreenShare")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;
            if (!isInCall()) {
                return ret;
            }
            LogRouter.logInfo("AliRTCEngine", "[API]stopScreenShare");
            ScreenShareManager mgr = mScreenShareManager;
            if (null != mgr) {
                // If no share was ever started the manager is null, and -1 is returned.
                ret = mgr.stopScreenShare();
            }
            LogRouter.logInfo("AliRTCEngine", "[API][End]stopScreenShare");
            return ret;
        }
    }

    /**
     * This method takes no ApiCallGuard; it only reaches the manager if one was already created,
     * and returns -1 otherwise.
     */
    @Override
    public int setAudioShareVolume(int volume) {
        int ret = -1;
        ScreenShareManager mgr = mScreenShareManager;
        if (mgr != null) {
            ret = mgr.setAudioPublishVolume(volume);
        }
        return ret;
    }

    @Override
    public int requestAudioFocus() {
        try (ApiCallGuard c = new ApiCallGuard("requestAudioFocus")) {
            if (!c.isActive()) {
                return 0;
            }
            int ret = nativeRequestAudioFocus(mRtcEngineHandler);
            // A native result of -1 is mapped to 0, so callers cannot tell that outcome apart from
            // an inactive guard, which also returns 0.
            if (ret == -1) {
                ret = 0;
            }
            return ret;
        }
    }

    @Override
    public int abandonAudioFocus() {
        try (ApiCallGuard c = new ApiCallGuard("abandonAudioFocus")) {
            if (!c.isActive()) {
                return 0;
            }
            int ret = nativeAbandonAudioFocus(mRtcEngineHandler);
            if (ret == -1) {
                ret = 0;
            }
            return ret;
        }
    }
    public void OnAudioDelayInfoJNI(int user_id, long startTimeMs, long endTimeMs) {
        synchronized (mListenerLock) {
            AliRtcAudioDelayObserver observer = mAliRtcAudioDelayObserver;
            if (null != observer) {
                // The logged delay is the span in milliseconds, for example start 1000 and end
                // 1150 logs delay_ms=150.
                LogRouter.logInfo("AliRTCEngine", "onAudioDelayInfo, id=" + user_id + ", delay_ms="+(endTimeMs - startTimeMs));
                observer.onAudioDelayInfo(user_id, startTimeMs, endTimeMs);
            }
        }
    }

    public void OnDestroyCompletionJNI() {
        LogRouter.logInfo("AliRTCEngine", "on destroy success");
        // The observer is read without mListenerLock. The local copy only prevents a null check
        // racing with a change to the field.
        AliRtcDestroyCompletionObserver observer = mDestoryObserver;
        if (null != observer) {
            observer.OnDestroyCompletion();
        }
    }

    @Override
    public int startChannelRelay(AliRtcChannelRelayConfiguration config){
        try (ApiCallGuard c = new ApiCallGuard("startChannelRelay")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;

            // A null config, or one with no destination channels, skips the native call and
            // returns -1.
            if( config != null ) {
                Map<String, AliRtcAuthInfo> chs = config.getDestChannelInfos();
                LogRouter.logInfo("AliRTCEngine", "[API]startChannelRelay:channel size : "+ chs.size());
                if (chs.size() > 0) {
                    AliRtcAuthInfo[] channelInfos = new AliRtcAuthInfo[chs.size()];
                    int j =0;
                    // Each entry is copied into a new AliRtcAuthInfo, so the native call never
                    // sees the caller's objects. The array order follows the map's iteration
                    // order.
                    for(AliRtcAuthInfo info : chs.values()) {
                        AliRtcAuthInfo aliRtcAuthInfo = new AliRtcAuthInfo();
                        aliRtcAuthInfo.appId = info.appId;
                        aliRtcAuthInfo.channelId = info.channelId;
                        aliRtcAuthInfo.nonce = info.nonce;
                        aliRtcAuthInfo.token = info.token;
                        aliRtcAuthInfo.userId = info.userId;
                        aliRtcAuthInfo.timestamp = info.timestamp;
                        aliRtcAuthInfo.role = info.role;
                        channelInfos[j] = aliRtcAuthInfo;
                        j++;
                    }
                    ret = nativeStartChannelRelay(mRtcEngineHandler, channelInfos);
                }
            }
            LogRouter.logInfo("AliRTCEngine", "[API]startChannelRelay ret : "+ ret);
            return ret;
        }
    }

    @Override
    public int updateChannelRelay(AliRtcChannelRelayConfiguration config) {
        try (ApiCallGuard c = new ApiCallGuard("updateChannelRelay")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = -1;

            if (config != null) {
                Map<String, AliRtcAuthInfo> chs = config.getDestChannelInfos();
                LogRouter.logInfo("AliRTCEngine", "[API]updateChannelRelay:channel size : " + chs.size());
                if (chs.size() > 0) {
                    // This uses the same copy and empty-map rules as startChannelRelay.
                    AliRtcAuthInfo[] channelInfos = new AliRtcAuthInfo[chs.size()];
                    int j = 0;
                    for (AliRtcAuthInfo info : chs.values()) {

                        AliRtcAuthInfo aliRtcAuthInfo = new AliRtcAuthInfo();
                        aliRtcAuthInfo.appId = info.appId;
                        aliRtcAuthInfo.channelId = info.channelId;
                        aliRtcAuthInfo.nonce = info.nonce;
                        aliRtcAuthInfo.token = info.token;
                        aliRtcAuthInfo.userId = info.userId;
                        aliRtcAuthInfo.timestamp = info.timestamp;
                        aliRtcAuthInfo.role = info.role;
                        channelInfos[j] = aliRtcAuthInfo;
                        j++;
                    }

                    ret = nativeUpdateChannelRelay(mRtcEngineHandler, channelInfos);
                }
            }
            LogRouter.logInfo("AliRTCEngine", "[API]updateChannelRelay ret : " + ret);
            return ret;
        }
    }

    @Override
    public int stopChannelRelay() {
        try (ApiCallGuard c = new ApiCallGuard("stopChannelRelay")) {
            if (!c.isActive()) {
                return -1;
            }
            int ret = nativeStopChannelRelay(mRtcEngineHandler);
            LogRouter.logInfo("AliRTCEngine", "[API]stopChannelRelay ret : "+ ret);
            return ret;
        }
    }
}
