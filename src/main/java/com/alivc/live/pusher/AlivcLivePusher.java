/*
 * Wraps one implementation object, found by class name at construction, and forwards every public
 * call to it unchanged, returning its result as is. The wrapper keeps no state beyond that final
 * reference and catches nothing, so exceptions and return codes come straight from the
 * implementation. Construction links the two by handing this object to the implementation before
 * any other call can run.
 */
package com.alivc.live.pusher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alivc.component.custom.AlivcLivePushCustomAudioFilter;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.annotations.AlivcLiveAudioEffectBeautifyMode;
import com.alivc.live.annotations.AlivcLiveAudioEffectEqualizationBandFrequency;
import com.alivc.live.annotations.AlivcLiveAudioEffectReverbParamType;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveAudioSource;
import com.alivc.live.annotations.AlivcLiveChannelProfile;
import com.alivc.live.annotations.AlivcLiveMuteLocalAudioMode;
import com.alivc.live.annotations.AlivcLiveVideoCodecManufacturer;
import com.alivc.live.annotations.AlivcLiveVideoMirrorMode;
import com.alivc.live.biz.api.PusherApi;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;

import java.lang.reflect.Constructor;

/**
 * The live pusher an app creates. It creates the pusher of the interactive (RTC) mode and hands
 * each call on to it; listeners get this object as the pusher their events come from.
 */
public class AlivcLivePusher {

    /**
     * Loaded by name rather than referenced directly, so this class compiles without that class,
     * but constructing a pusher fails if the class is absent at run time.
     */
    private static final String RTC_PUSHER_CLASS = "com.alivc.live.pusher.rtc.AlivcRTCLivePusherImpl";

    /**
     * Final and set once in the constructor, so every call for the life of this object goes to the
     * same implementation, even after destroy.
     */
    private final PusherApi impl;

    public AlivcLivePusher() {
        try {
            // Looks up the no-argument constructor; getDeclaredConstructor also finds a non-public
            // one, which setAccessible on the next line makes callable.
            Constructor<?> constructor = Class.forName(RTC_PUSHER_CLASS).getDeclaredConstructor();
            constructor.setAccessible(true);
            // newInstance wraps any exception thrown inside that constructor in
            // InvocationTargetException, a ReflectiveOperationException, so it also ends in the
            // IllegalStateException below. A loaded class that is not a PusherApi fails this cast
            // with ClassCastException, which that catch does not take.
            impl = (PusherApi) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // Keeps the reflective failure as the cause, so its stack trace shows whether the
            // class was missing or its constructor failed.
            throw new IllegalStateException("no pusher for the interactive mode", e);
        }
        // Runs only after impl is assigned and before the constructor returns, so the
        // implementation has its wrapper before the app can register listeners or call init.
        impl.setLivePusherReference(this);
    }

    /**
     * Hands over the caller's config object itself; this class makes no copy.
     */
    public void init(Context context, AlivcLivePushConfig config) throws IllegalArgumentException, IllegalStateException {
        impl.init(context, config);
    }

    /**
     * Forwards the call without clearing impl, which is final, so this wrapper still points to the
     * same implementation afterwards.
     */
    public void destroy() throws IllegalStateException {
        impl.destroy();
    }

    /**
     * There are three preview entry points: a blocking form and an async form that take a
     * SurfaceView, and a FrameLayout form that also takes a context and a mirror flag.
     */
    public void startPreview(SurfaceView view) throws IllegalArgumentException, IllegalStateException {
        impl.startPreview(view);
    }

    public void startPreviewAsync(SurfaceView view) throws IllegalArgumentException, IllegalStateException {
        impl.startPreviewAsync(view);
    }

    public void startPreview(Context context, FrameLayout frameLayout, boolean mirror) throws IllegalArgumentException, IllegalStateException {
        impl.startPreview(context, frameLayout, mirror);
    }

    /**
     * Takes the same arguments as the FrameLayout form of startPreview but declares no exceptions.
     */
    public void updatePreview(Context context, FrameLayout frameLayout, boolean mirror) {
        impl.updatePreview(context, frameLayout, mirror);
    }

    public void stopPreview() throws IllegalStateException {
        impl.stopPreview();
    }

    /**
     * Each start call has a blocking form and an Async twin; both only forward, so any difference
     * between them lives in the implementation.
     */
    public void startPush(String rtmpUrl) throws IllegalArgumentException, IllegalStateException {
        impl.startPush(rtmpUrl);
    }

    public void startPushAsync(String rtmpUrl) throws IllegalArgumentException, IllegalStateException {
        impl.startPushAsync(rtmpUrl);
    }

    /**
     * restartPush takes no URL, while reconnectPushAsync below accepts one.
     */
    public void restartPush() throws IllegalStateException {
        impl.restartPush();
    }

    public void restartPushAsync() throws IllegalStateException {
        impl.restartPushAsync();
    }

    public void reconnectPushAsync(String rtmpUrl) throws IllegalStateException {
        impl.reconnectPushAsync(rtmpUrl);
    }

    public void stopPush() throws IllegalStateException {
        impl.stopPush();
    }

    /**
     * pause has no async twin, while resume has both resume and resumeAsync.
     */
    public void pause() throws IllegalStateException {
        impl.pause();
    }

    public void resume() throws IllegalStateException {
        impl.resume();
    }

    public void resumeAsync() throws IllegalStateException {
        impl.resumeAsync();
    }

    public void switchCamera() throws IllegalStateException {
        impl.switchCamera();
    }

    public void setAutoFocus(boolean autoFocus) throws IllegalStateException {
        impl.setAutoFocus(autoFocus);
    }

    /**
     * Forwards the two floats untouched; this class does no scaling or range check of x and y.
     */
    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) throws IllegalArgumentException, IllegalStateException {
        impl.focusCameraAtAdjustedPoint(x, y, autoFocus);
    }

    public void setZoom(int zoom) throws IllegalArgumentException, IllegalStateException {
        impl.setZoom(zoom);
    }

    /**
     * The zoom getters and setZoom only forward; the int values are whatever the implementation
     * uses.
     */
    public int getMaxZoom() throws IllegalStateException {
        return impl.getMaxZoom();
    }

    public int getCurrentZoom() throws IllegalStateException {
        return impl.getCurrentZoom();
    }

    public void setMute(boolean isMute) throws IllegalStateException {
        impl.setMute(isMute);
    }

    /**
     * This overload adds a mode and, unlike the one-argument form, declares no exception.
     */
    public void setMute(boolean isMute, AlivcLiveMuteLocalAudioMode mode) {
        impl.setMute(isMute, mode);
    }

    public boolean isCameraSupportFlash() {
        return impl.isCameraSupportFlash();
    }

    public void setFlash(boolean flash) throws IllegalStateException {
        impl.setFlash(flash);
    }

    public void setPushMirror(boolean isMirror) throws IllegalStateException {
        impl.setPushMirror(isMirror);
    }

    public void setPreviewMirror(boolean isMirror) throws IllegalStateException {
        impl.setPreviewMirror(isMirror);
    }

    /**
     * Sets mirroring with one AlivcLiveVideoMirrorMode, alongside the two boolean setters above,
     * and returns an int where they return nothing.
     */
    public int setVideoMirrorMode(AlivcLiveVideoMirrorMode mode) {
        return impl.setVideoMirrorMode(mode);
    }

    /**
     * setVideoConfig and getVideoConfig here act on the pusher and differ from
     * AlivcLivePushConfig's methods of the same name, which only set a field of the config object.
     */
    public void setVideoConfig(AlivcLivePushVideoConfig videoConfig) {
        impl.setVideoConfig(videoConfig);
    }

    public AlivcLivePushVideoConfig getVideoConfig() {
        return impl.getVideoConfig();
    }

    public void setTargetVideoBitrate(int targetVideoBitrate) throws IllegalArgumentException, IllegalStateException {
        impl.setTargetVideoBitrate(targetVideoBitrate);
    }

    public void setMinVideoBitrate(int minVideoBitrate) throws IllegalArgumentException, IllegalStateException {
        impl.setMinVideoBitrate(minVideoBitrate);
    }

    /**
     * Forwards the new URL string as given; no check or parsing happens here.
     */
    public void refreshPushURLToken(String url) {
        impl.refreshPushURLToken(url);
    }

    public boolean isCameraSupportAutoFocus() {
        return impl.isCameraSupportAutoFocus();
    }

    public boolean isPushing() throws IllegalStateException {
        return impl.isPushing();
    }

    public boolean isNetworkPushing() throws IllegalStateException {
        return impl.isNetworkPushing();
    }

    public void setCustomDetect(AlivcLivePushCustomDetect alivcLivePushCustomDetect) {
        impl.setCustomDetect(alivcLivePushCustomDetect);
    }

    public void setCustomFilter(AlivcLivePushCustomFilter alivcLivePushCustomFilter) {
        impl.setCustomFilter(alivcLivePushCustomFilter);
    }

    public void setCustomAudioFilter(AlivcLivePushCustomAudioFilter alivcLivePushCustomAudioFilter) {
        impl.setCustomAudioFilter(alivcLivePushCustomAudioFilter);
    }

    public AlivcLivePushStats getCurrentStatus() {
        return impl.getCurrentStatus();
    }

    /**
     * Listener setters forward the object as is; null is not checked here.
     */
    public void setLivePushErrorListener(AlivcLivePushErrorListener alivcLivePushErrorListener) {
        impl.setLivePushErrorListener(alivcLivePushErrorListener);
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener alivcLivePushInfoListener) {
        impl.setLivePushInfoListener(alivcLivePushInfoListener);
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener alivcLivePushNetworkListener) {
        impl.setLivePushNetworkListener(alivcLivePushNetworkListener);
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener alivcLivePushBGMListener) {
        impl.setLivePushBGMListener(alivcLivePushBGMListener);
    }

    public void setLivePushAudioFrameListener(AlivcLivePushAudioFrameListener alivcLivePushAudioFrameListener) {
        impl.setLivePushAudioFrameListener(alivcLivePushAudioFrameListener);
    }

    /**
     * RenderContextListener, like the other listeners, is kept by the implementation, not by this
     * class.
     */
    public void setLivePushRenderContextListener(RenderContextListener renderContextListener) {
        impl.setLivePushRenderContextListener(renderContextListener);
    }

    /**
     * Fetches statistics on demand, beside AlivcLivePushInfoListener.onPushStatistics.
     */
    public AlivcLivePushStatsInfo getLivePushStatsInfo() throws IllegalStateException {
        return impl.getLivePushStatsInfo();
    }

    public String getPushUrl() {
        return impl.getPushUrl();
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum alivcPreviewOrientation) {
        impl.setPreviewOrientation(alivcPreviewOrientation);
    }

    public int setAudioEffectVoiceChangeMode(AlivcLivePushAudioEffectVoiceChangeMode mode) {
        return impl.setAudioEffectVoiceChangeMode(mode);
    }

    public int setAudioEffectReverbMode(AlivcLivePushAudioEffectReverbMode mode) {
        return impl.setAudioEffectReverbMode(mode);
    }

    /**
     * There are two overloads, the path alone or a path with an AlivcLiveBGMConfig; only this one
     * declares IllegalStateException.
     */
    public int startBGMAsync(String bgmPath) throws IllegalStateException {
        return impl.startBGMAsync(bgmPath);
    }

    public int startBGMAsync(String bgmPath, AlivcLiveBGMConfig bgmConfig) {
        return impl.startBGMAsync(bgmPath, bgmConfig);
    }

    public void stopBGMAsync() throws IllegalStateException {
        impl.stopBGMAsync();
    }

    /**
     * Duration and position are ints here, while AlivcLivePushBGMListener.onProgress reports them
     * as longs.
     */
    public int getBGMDuration() {
        return impl.getBGMDuration();
    }

    public int getBGMCurrentPosition() {
        return impl.getBGMCurrentPosition();
    }

    public void pauseBGM() throws IllegalStateException {
        impl.pauseBGM();
    }

    public void resumeBGM() throws IllegalStateException {
        impl.resumeBGM();
    }

    public void setBGMLoop(boolean isLoop) throws IllegalStateException {
        impl.setBGMLoop(isLoop);
    }

    public void setBGMEarsBack(boolean isEarsBack) throws IllegalStateException {
        impl.setBGMEarsBack(isEarsBack);
    }

    /**
     * The volume is forwarded unchecked; AlivcLiveBGMConfig documents 0 to 100 for its own
     * volumes.
     */
    public void setBGMVolume(int volume) throws IllegalStateException, IllegalArgumentException {
        impl.setBGMVolume(volume);
    }

    public void setCaptureVolume(int volume) throws IllegalStateException, IllegalArgumentException {
        impl.setCaptureVolume(volume);
    }

    public void setAudioDenoise(boolean denoise) {
        impl.setAudioDenoise(denoise);
    }

    /**
     * Unlike setAudioDenoise, the intelligent denoise calls return the implementation's int code.
     */
    public int startIntelligentDenoise() {
        return impl.startIntelligentDenoise();
    }

    public int stopIntelligentDenoise() {
        return impl.stopIntelligentDenoise();
    }

    public void setQualityMode(AlivcQualityModeEnum mode) throws IllegalStateException {
        impl.setQualityMode(mode);
    }

    public void setPreviewMode(AlivcPreviewDisplayMode dm) throws IllegalStateException {
        impl.setPreviewMode(dm);
    }

    public void pauseScreenCapture() throws IllegalStateException {
        impl.pauseScreenCapture();
    }

    public void resumeScreenCapture() throws IllegalStateException {
        impl.resumeScreenCapture();
    }

    public AlivcEncodeType getVideoCodecType() {
        return impl.getVideoCodecType();
    }

    /**
     * Returns whatever error object the implementation keeps; AlivcLivePushError.getErrorByCode
     * maps raw codes to objects of that kind.
     */
    public AlivcLivePushError getLastError() {
        return impl.getLastError();
    }

    /**
     * Acts on the pusher, whereas AlivcLivePushConfig.setResolution only changes the config and
     * its bitrates.
     */
    public void changeResolution(AlivcResolutionEnum resolution) {
        impl.changeResolution(resolution);
    }

    /**
     * Two overloads place a watermark from a file path or from a Bitmap, using the same x, y and
     * width and no height, all forwarded as floats.
     */
    public int addWaterMark(String watermarkPath, float x, float y, float width) {
        return impl.addWaterMark(watermarkPath, x, y, width);
    }

    public int addWaterMark(Bitmap watermarkBitmap, float x, float y, float width) {
        return impl.addWaterMark(watermarkBitmap, x, y, width);
    }

    public void setWatermarkVisible(boolean visible) {
        impl.setWatermarkVisible(visible);
    }

    public int startCamera(SurfaceView surfaceView) throws IllegalStateException {
        return impl.startCamera(surfaceView);
    }

    public void stopCamera() {
        impl.stopCamera();
    }

    public void setScreenOrientation(int screenOrientation) {
        impl.setScreenOrientation(screenOrientation);
    }

    public int startCameraMix(float x, float y, float width, float height) {
        return impl.startCameraMix(x, y, width, height);
    }

    public void stopCameraMix() {
        impl.stopCameraMix();
    }

    /**
     * Returns a boolean, not an int code; AlivcLiveLocalRecordConfig.isValid checks the config's
     * required fields and is not called here.
     */
    public boolean startLocalRecord(AlivcLiveLocalRecordConfig config) {
        return impl.startLocalRecord(config);
    }

    public void stopLocalRecord() {
        impl.stopLocalRecord();
    }

    public int startScreenShare() {
        return impl.startScreenShare();
    }

    public int stopScreenShare() {
        return impl.stopScreenShare();
    }

    public int startLocalDualAudioStream() {
        return impl.startLocalDualAudioStream();
    }

    public int stopLocalDualAudioStream() {
        return impl.stopLocalDualAudioStream();
    }

    /**
     * Returns nothing itself; snapshotListener is handed on together with the size.
     */
    public void snapshot(int width, int height, AlivcSnapshotListener snapshotListener) {
        impl.snapshot(width, height, snapshotListener);
    }

    public void setExternalVideoSource(boolean enable, boolean ignoreInspect, AlivcLivePlayVideoStreamType videoStreamType, AlivcPreviewDisplayMode mode) {
        impl.setExternalVideoSource(enable, ignoreInspect, videoStreamType, mode);
    }

    public int pushExternalVideoFrame(AlivcLivePusherRawDataSample frame, AlivcLivePlayVideoStreamType videoStreamType) {
        return impl.pushExternalVideoFrame(frame, videoStreamType);
    }

    public int setMixedWithMic(boolean mixWithMic) {
        return impl.setMixedWithMic(mixWithMic);
    }

    /**
     * The four calls after this one take a stream id as their first int argument; this class
     * neither issues nor checks those ids.
     */
    public int addExternalAudioStream(AlivcLivePushExternalAudioStreamConfig config) {
        return impl.addExternalAudioStream(config);
    }

    /**
     * bytesPerSample defaults to 2 in AlivcLivePushAudioFrame, and the samples may sit either in
     * data or at dataPtr.
     */
    public int pushExternalAudioStream(int externalAudioStreamId, AlivcLivePushAudioFrame audioFrame) {
        return impl.pushExternalAudioStream(externalAudioStreamId, audioFrame);
    }

    public int setExternalAudioStreamPlayoutVolume(int externalAudioStreamId, int volume) {
        return impl.setExternalAudioStreamPlayoutVolume(externalAudioStreamId, volume);
    }

    public int setExternalAudioStreamPublishVolume(int externalAudioStreamId, int volume) {
        return impl.setExternalAudioStreamPublishVolume(externalAudioStreamId, volume);
    }

    public int removeExternalAudioStream(int streamId) {
        return impl.removeExternalAudioStream(streamId);
    }

    /**
     * The Ptr forms take a native address and the Data forms a Java array, with the same sizes,
     * pts and rotation otherwise; nothing here copies or checks them.
     */
    public void inputStreamVideoPtr(long dataPtr, int width, int height, int stride, int size, long pts, int rotation) {
        impl.inputStreamVideoPtr(dataPtr, width, height, stride, size, pts, rotation);
    }

    public void inputStreamVideoData(byte[] data, int width, int height, int stride, int size, long pts, int rotation) {
        impl.inputStreamVideoData(data, width, height, stride, size, pts, rotation);
    }

    /**
     * Audio input follows the same Ptr and Data split as the video calls above.
     */
    public void inputStreamAudioPtr(long dataPtr, int size, int sampleRate, int channels, long pts) {
        impl.inputStreamAudioPtr(dataPtr, size, sampleRate, channels, pts);
    }

    public void inputStreamAudioData(byte[] data, int size, int sampleRate, int channels, long pts) {
        impl.inputStreamAudioData(data, size, sampleRate, channels, pts);
    }

    /**
     * The four floats are forwarded as left, top, right and bottom, with no ordering check.
     */
    public int addDynamicsAddons(String filepath, float left, float top, float right, float bottom) {
        return impl.addDynamicsAddons(filepath, left, top, right, bottom);
    }

    public void removeDynamicsAddons(int effectId) {
        impl.removeDynamicsAddons(effectId);
    }

    /**
     * Exposure is set as an int; getSupportedMinExposure and getSupportedMaxExposure report bounds
     * that this class does not enforce.
     */
    public void setExposure(int value) {
        impl.setExposure(value);
    }

    public int getCurrentExposure() {
        return impl.getCurrentExposure();
    }

    public int getSupportedMinExposure() {
        return impl.getSupportedMinExposure();
    }

    public int getSupportedMaxExposure() {
        return impl.getSupportedMaxExposure();
    }

    public int enableSEIVideoStream(boolean enable) {
        return impl.enableSEIVideoStream(enable);
    }

    /**
     * The second overload only adds repeatTimes; both forward the message string unchanged.
     */
    public void sendMessage(String msg, int times, int indicator, boolean must) {
        impl.sendMessage(msg, times, indicator, must);
    }

    public void sendMessage(String msg, int times, int indicator, boolean must, int repeatTimes) {
        impl.sendMessage(msg, times, indicator, must, repeatTimes);
    }

    /**
     * Related setting: AlivcLivePushConfig.enableDataChannelMessage, off by default.
     */
    public int sendDataChannelMessage(String msg) {
        return impl.sendDataChannelMessage(msg);
    }

    /**
     * Returns the immediate int; AlivcLivePushInfoListener also has onSetLiveMixTranscodingConfig,
     * with a boolean result and a message.
     */
    public int setLiveMixTranscodingConfig(AlivcLiveTranscodingConfig config) {
        return impl.setLiveMixTranscodingConfig(config);
    }

    public int muteLocalCamera(boolean mute) {
        return impl.muteLocalCamera(mute);
    }

    public int enableLocalCamera(boolean enable) {
        return impl.enableLocalCamera(enable);
    }

    /**
     * startAudioCapture takes a boolean, while stopAudioCapture takes none.
     */
    public int startAudioCapture(boolean start) {
        return impl.startAudioCapture(start);
    }

    public int stopAudioCapture() {
        return impl.stopAudioCapture();
    }

    public int enableSpeakerphone(boolean enable) {
        return impl.enableSpeakerphone(enable);
    }

    public boolean isSpeakerphoneOn() {
        return impl.isSpeakerphoneOn();
    }

    public int setChannelProfile(AlivcLiveChannelProfile alivcLiveChannelProfile) {
        return impl.setChannelProfile(alivcLiveChannelProfile);
    }

    public int setAudioProfile(AlivcLiveAudioProfileQualityMode alivcLiveChannelProfile) {
        return impl.setAudioProfile(alivcLiveChannelProfile);
    }

    public int setAudioEffectPitchValue(double pitchValue) {
        return impl.setAudioEffectPitchValue(pitchValue);
    }

    public int setAudioEffectBeautifyMode(AlivcLiveAudioEffectBeautifyMode beautifyMode) {
        return impl.setAudioEffectBeautifyMode(beautifyMode);
    }

    public int setAudioEffectReverbParamType(AlivcLiveAudioEffectReverbParamType reverbParamType, float paramValue) {
        return impl.setAudioEffectReverbParamType(reverbParamType, paramValue);
    }

    public int setAudioEffectEqualizationParam(AlivcLiveAudioEffectEqualizationBandFrequency frequency, float gain) {
        return impl.setAudioEffectEqualizationParam(frequency, gain);
    }

    public int enableAudioVolumeIndication(int interval, int smooth, int reportVad) {
        return impl.enableAudioVolumeIndication(interval, smooth, reportVad);
    }

    /**
     * Pairs with setLivePushAudioFrameListener; the config defaults are the 48000 rate constant,
     * one channel and read only.
     */
    public int enableAudioFrameObserver(boolean enable, AlivcLiveAudioSource source, AlivcLiveAudioFrameObserverConfig config) {
        return impl.enableAudioFrameObserver(enable, source, config);
    }

    /**
     * Audio effects are addressed by an int id the caller supplies to preloadAudioEffect or
     * playAudioEffect; some later calls name it soundId.
     */
    public int preloadAudioEffect(int effectId, String path) {
        return impl.preloadAudioEffect(effectId, path);
    }

    public int unloadAudioEffect(int effectId) {
        return impl.unloadAudioEffect(effectId);
    }

    public int playAudioEffect(int effectId, String path, AlivcLiveAudioEffectConfig config) {
        return impl.playAudioEffect(effectId, path, config);
    }

    public int stopAudioEffect(int effectId) {
        return impl.stopAudioEffect(effectId);
    }

    public int stopAllAudioEffects() {
        return impl.stopAllAudioEffects();
    }

    public int setAudioEffectPublishVolume(int effectId, int volume) {
        return impl.setAudioEffectPublishVolume(effectId, volume);
    }

    public int getAudioEffectPublishVolume(int soundId) {
        return impl.getAudioEffectPublishVolume(soundId);
    }

    public int setAudioEffectPlayoutVolume(int soundId, int volume) {
        return impl.setAudioEffectPlayoutVolume(soundId, volume);
    }

    public int getAudioEffectPlayoutVolume(int soundId) {
        return impl.getAudioEffectPlayoutVolume(soundId);
    }

    public int setAllAudioEffectsPublishVolume(int volume) {
        return impl.setAllAudioEffectsPublishVolume(volume);
    }

    public int setAllAudioEffectsPlayoutVolume(int volume) {
        return impl.setAllAudioEffectsPlayoutVolume(volume);
    }

    public int pauseAudioEffect(int soundId) {
        return impl.pauseAudioEffect(soundId);
    }

    public int pauseAllAudioEffects() {
        return impl.pauseAllAudioEffects();
    }

    public int resumeAudioEffect(int soundId) {
        return impl.resumeAudioEffect(soundId);
    }

    public int resumeAllAudioEffects() {
        return impl.resumeAllAudioEffects();
    }

    /**
     * AlivcLivePushNetworkListener has two last-mile callbacks, one with a quality and one with an
     * AlivcLiveNetworkQualityProbeResult.
     */
    public int startLastMileDetect(AlivcLiveNetworkQualityProbeConfig config) {
        return impl.startLastMileDetect(config);
    }

    public int stopLastMileDetect() {
        return impl.stopLastMileDetect();
    }

    /**
     * isCameraStream picks which encoder is asked about; the answer comes from the implementation.
     */
    public AlivcLiveVideoCodecManufacturer getCurrentEncoderManufacturer(boolean isCameraStream) {
        return impl.getCurrentEncoderManufacturer(isCameraStream);
    }

    /**
     * Takes the settings as one string and forwards it unparsed; getParameter reads a value back
     * by key.
     */
    public int setParameter(String params) {
        return impl.setParameter(params);
    }

    public String getParameter(String paramKey) {
        return impl.getParameter(paramKey);
    }

    public String getLiveTraceId() {
        return impl.getLiveTraceId();
    }
}
