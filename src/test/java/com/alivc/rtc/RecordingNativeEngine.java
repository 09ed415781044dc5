/*
 * A Robolectric shadow of AliRtcEngineImpl that extends NativeEngineStandIn and overrides selected
 * native methods. Each override records a short "name:args" string in the static calls list, keeps
 * objects handed to it (relay infos, render config, PCM and texture buffers) in static fields, or
 * returns values the tests set beforehand (SDK version, CPU and memory interval, capture sample,
 * push-texture mode). Tests clear calls themselves and use find to read the newest entry with a
 * given prefix. The other static fields keep their last values across tests until something
 * assigns them again.
 */
package com.alivc.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine stand-in, also noting what reaches the native side for the calls the tests check.
 */
@Implements(value = AliRtcEngineImpl.class, isInAndroidSdk = false)
public class RecordingNativeEngine extends NativeEngineStandIn {
    /**
     * Entries are appended in call order, for example "localRender:1," followed by the render id.
     */
    public static final List<String> calls = new ArrayList<>();
    static AliRtcAuthInfo[] relayInfos;
    static String sdkVersion;
    /**
     * Returned by nativeGetCpuAndMemInterval; starts at 20 until a test changes it.
     */
    static int cpuAndMemInterval = 20;
    static com.alivc.rtc.internal.AliRendererConfig lastRenderConfig;
    static java.nio.ByteBuffer audioFrameBuffer;
    static java.nio.ByteBuffer textureFrameBuffer;
    /**
     * Returned as is from nativeGetVideoCaptureData; null until a test sets it.
     */
    static AliRtcVideoSampleInternal captureSample;
    /**
     * Read by nativeGetPushExternalVideoUseTexture; false unless a test sets it.
     */
    static boolean pushTextureMode = false;

    /**
     * Synchronized on the class, like find, so an append and a lookup on different threads never
     * overlap.
     */
    static synchronized void record(String call) {
        calls.add(call);
    }

    /**
     * Scans from the end, so the latest match wins. After two remote render configs,
     * find("remoteRender:") returns the second one; with no match it returns null.
     */
    public static synchronized String find(String prefix) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix)) {
                return calls.get(i);
            }
        }
        return null;
    }

    @Implementation
    protected static int nativeStartDnsPreload(String extras) {
        record("dns:" + extras);
        return 0;
    }

    @Implementation
    protected static int nativeSetH5CompatibleMode(int mode) {
        record("h5:" + mode);
        return 0;
    }

    @Implementation
    protected static String nativeGetSDKVersion() {
        // Returns whatever a test stored, or null if nothing was set.
        return sdkVersion;
    }

    @Implementation
    protected void nativePostFeedback(long nativePtr, String uid, String appId, String channelId, int type, long time) {
        record("feedback:" + uid + "," + channelId);
    }

    @Implementation
    protected int nativeSetAudioOnly(long nativePtr, boolean audioOnly) {
        record("audioOnly:" + audioOnly);
        return 0;
    }

    @Implementation
    protected int nativeStartNetworkQualityProbeTest(long nativePtr, boolean up, boolean down, int upKbps, int downKbps) {
        record("probe:" + up + "," + down + "," + upKbps + "," + downKbps);
        return 0;
    }

    @Implementation
    protected boolean nativeStartRecord(long nativePtr, int type, int format, String path, int sampleRate, int quality,
                                        int videoQuality, int encodeMode, boolean capturePcm, boolean renderPcm,
                                        long recordConfig, long appDrawKey) {
        // Records every argument except the native pointer, recordConfig and appDrawKey.
        record("record:" + type + "," + format + "," + path + "," + sampleRate + "," + quality + ","
                + videoQuality + "," + encodeMode + "," + capturePcm + "," + renderPcm);
        return true;
    }

    @Implementation
    protected int nativeStartChannelRelay(long nativePtr, AliRtcAuthInfo[] infos) {
        // Keeps the array the engine passed, without recording a call, so a test can inspect the
        // relay infos.
        relayInfos = infos;
        return 0;
    }

    @Implementation
    protected int nativePushAudioStreamRawData(long nativePtr, int streamId, byte[] data, int numSamples, int bytesPerSample,
                                               int channels, int sampleRate, int pushSequence, long timestamp, int dataSize) {
        // Records only the stream id, sample rate and channel count.
        record("pushAudio:" + streamId + "," + sampleRate + "," + channels);
        return 0;
    }

    @Implementation
    protected int nativeGetCpuAndMemInterval(long nativePtr) {
        return cpuAndMemInterval;
    }

    @Implementation
    protected void nativeApplicationWillBecomeActive(long nativePtr) {
        record("active");
    }

    @Implementation
    protected void nativeApplicationWillResignActive(long nativePtr) {
        record("resign");
    }

    @Implementation
    protected void nativeReportAppBackgroundState(long nativeCallback, boolean background) {
        record("background:" + background);
    }

    @Implementation
    protected void nativeSetCurrentNetworkStatus(long nativeCallback, int status) {
        record("networkStatus:" + status);
    }

    @Implementation
    protected void nativeSetCurrentNetworkType(long nativeCallback, int type) {
        record("networkType:" + type);
    }

    @Implementation
    protected void nativeSetDeviceOrientationMode(long nativePtr, int mode) {
        record("orientation:" + mode);
    }

    @Implementation
    protected void nativeSetLocalRenderConfig(long nativePtr, com.alivc.rtc.internal.AliRendererConfig config, int track) {
        lastRenderConfig = config;
        // A null config is recorded as the text "null" in place of its renderId.
        record("localRender:" + track + "," + (config == null ? "null" : config.renderId));
    }

    @Implementation
    protected void nativeSetRemoteRenderConfig(long nativePtr, com.alivc.rtc.internal.AliRendererConfig config, String uid, int track) {
        lastRenderConfig = config;
        // In the view tests, renderId equals the view's hashCode, or 0 when the canvas has no
        // view.
        record("remoteRender:" + uid + "," + track + "," + config.renderId);
    }

    @Implementation
    protected int nativeStartPreview(long nativePtr) {
        record("startPreview");
        return 0;
    }

    @Implementation
    protected int nativeStopPreview(long nativePtr) {
        record("stopPreview");
        return 0;
    }

    @Implementation
    protected int nativeSnapshotVideo(long nativePtr, String uid, int track) {
        record("snapshot:" + uid + "," + track);
        return 0;
    }

    @Implementation
    protected int nativeEnableAudioFrameObserver(long nativePtr, boolean enable, AliRtcEngine.AliRtcAudioSource source,
                                                 AliRtcEngine.AliRtcAudioFrameObserverConfig config, java.nio.ByteBuffer pcmData) {
        // Keeps the engine's PCM buffer, so a test can write captured audio into the same memory
        // the engine reads observer frames from.
        audioFrameBuffer = pcmData;
        record("audioObserver:" + enable + "," + source);
        return 0;
    }

    @Implementation
    protected static void nativeSetVideoByteBuffer(java.nio.ByteBuffer buffer) {
        // Keeps the texture frame buffer the engine passes, so a test can fill it before
        // OnTextureUpdateJNI.
        textureFrameBuffer = buffer;
    }

    @Implementation
    protected AliRtcVideoSampleInternal nativeGetVideoCaptureData(long nativePtr, int track) {
        return captureSample;
    }

    @Implementation
    protected int nativeStartScreenCapture(long nativePtr) {
        record("startScreenCapture");
        return 0;
    }

    @Implementation
    protected int nativeStopScreenCapture(long nativePtr) {
        record("stopScreenCapture");
        return 0;
    }

    @Implementation
    protected int nativePushExternalVideoFrame(long nativePtr, AliRtcEngine.AliRtcRawDataFrame frame, int track) {
        record("pushVideo:" + track + "," + frame.format + "," + frame.width + "x" + frame.height);
        return 0;
    }

    @Implementation
    protected int nativePushExternalVideoFrameWithTexture(long nativePtr, AliRtcEngine.AliRtcRawDataFrame frame, int track, boolean contextChanged) {
        record("pushTexture:" + track + "," + frame.format + "," + frame.textureId);
        return 0;
    }

    @Implementation
    protected int nativeAddAudioStream(long nativePtr, int channels, int sampleRate, int playoutVolume, int publishVolume,
                                       int publishStream, boolean enable3A, boolean enableDataDrive, int format) {
        record("addAudioStream:" + channels + "," + sampleRate + "," + playoutVolume + "," + publishVolume);
        // Returns 1, which the engine receives as this call's result.
        return 1;
    }

    @Implementation
    protected int nativeSetAudioStreamPublishVolume(long nativePtr, int streamId, int volume) {
        record("audioStreamVolume:" + streamId + "," + volume);
        return 0;
    }

    @Implementation
    protected boolean nativeGetPushExternalVideoUseTexture(long nativePtr) {
        return pushTextureMode;
    }
}
