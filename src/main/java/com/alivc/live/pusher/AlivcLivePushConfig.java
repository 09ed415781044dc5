/*
 * Holds every push setting as a private field with a plain getter and setter. The defaults form a
 * complete 540P interactive setup, so an app changes only what it needs before handing the object
 * to init. No setter checks ranges. setResolution is the one setter that also rewrites other
 * fields, recomputing the three bitrates, and setCameraType turns its enum into an int id. Width
 * and height are not stored; they are looked up from the resolution each time, always in
 * interactive mode, the one mode this class uses.
 */
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveAudioCodecType;
import com.alivc.live.annotations.AlivcLiveMode;

import java.util.HashMap;

/**
 * What a pusher pushes and how; handed to {@code AlivcLivePusher.init}.
 */
public class AlivcLivePushConfig {
    /** Push resolution. */
    private AlivcResolutionEnum resolution = AlivcResolutionEnum.RESOLUTION_540P;
    /**
     * Kept as a plain frame count taken from the enum, so setFps stores any int, including values
     * no AlivcFpsEnum constant has; the default is the count of FPS_20.
     */
    private int fps = AlivcFpsEnum.FPS_20.getFps();
    /** Key frame interval, in seconds. */
    private int videoEncodeGop = AlivcVideoEncodeGopEnum.GOP_TWO.getGop();
    /** In kbps. */
    private int targetVideoBitrate = AlivcResolutionEnum.getTargetBitrate(AlivcResolutionEnum.RESOLUTION_540P, AlivcLiveMode.AlivcLiveInteractiveMode);
    /** In kbps. */
    private int minVideoBitrate = AlivcResolutionEnum.getMinBitrate(AlivcResolutionEnum.RESOLUTION_540P, AlivcLiveMode.AlivcLiveInteractiveMode);
    /** In kbps. */
    private int initialVideoBitrate = AlivcResolutionEnum.getInitBitrate(AlivcResolutionEnum.RESOLUTION_540P, AlivcLiveMode.AlivcLiveInteractiveMode);
    /**
     * Starts as QM_RESOLUTION_FIRST; AlivcLivePusher.setQualityMode is the call for a running
     * pusher.
     */
    private AlivcQualityModeEnum qualityMode = AlivcQualityModeEnum.QM_RESOLUTION_FIRST;
    /** Encoder settings that override the resolution's. */
    private AlivcLivePushVideoConfig videoConfig = null;
    /**
     * The encoder defaults are hardware mode with the H264 type, and each can be changed by its
     * setter before init.
     */
    private AlivcEncodeModeEnum videoEncodeMode = AlivcEncodeModeEnum.Encode_MODE_HARD;
    private AlivcEncodeType videoEncodeType = AlivcEncodeType.Encode_TYPE_H264;
    /** Whether the engine may fall back to another codec. */
    private boolean enableVideoCodecDowngrade = true;
    /** A camera id of AlivcLivePushCameraTypeEnum. */
    private int cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
    /**
     * Starts from the PREVIEW preference and is stored as the enum itself, unlike cameraType
     * above.
     */
    private AlivcCameraCaptureOutputPreference cameraCaptureOutputPreference = AlivcCameraCaptureOutputPreference.PREVIEW;
    /** In degrees. */
    private int previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.getOrientation();
    /** In degrees. */
    private int previewRotation = AlivcPreviewRotationEnum.ROTATION_0.getRotation();
    /**
     * Preview starts with ASPECT_FIT; AlivcLivePusher.setPreviewMode takes the same enum for a
     * running pusher.
     */
    private AlivcPreviewDisplayMode previewDisplayMode = AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT;
    /**
     * Preview and push mirroring are two separate switches, both off, so the local view and the
     * pushed image can be set independently.
     */
    private boolean previewMirror = false;
    private boolean pushMirror = false;
    /**
     * Only the starting flash state; AlivcLivePusher has its own setFlash for later changes.
     */
    private boolean flash = false;
    /**
     * Audio defaults are the 48000 rate constant, two channels and AAC; the sample rate stays an
     * enum, while the channel count is stored as a bare int.
     */
    private AlivcAudioSampleRateEnum audioSampleRate = AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000;
    private int audioChannels = AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO.getChannelCount();
    private AlivcLiveAudioCodecType audioCodecType = AlivcLiveAudioCodecType.AAC;
    private AlivcAudioSceneModeEnum audioSceneMode = AlivcAudioSceneModeEnum.AUDIO_SCENE_DEFAULT_MODE;
    private boolean audioOnly = false;
    private boolean videoOnly = false;
    /** Whether the app pushes its own audio and video instead of the camera and microphone. */
    private boolean externMainStream = false;
    /** Pixel format of the frames an app pushes. */
    private AlivcImageFormat alivcExternMainImageFormat = AlivcImageFormat.IMAGE_FORMAT_YUV420P;
    /**
     * The retry count and the interval below are stored as given; with the defaults that means 5
     * retries spaced 1000 ms apart.
     */
    private int connectRetryCount = 5;
    /** In ms. */
    private int connectRetryInterval = 1000;
    /** Path of the image pushed while paused. */
    private String pausePushImage = null;
    /** The name shown to the others in the channel; the user id when empty. */
    private String userName = null;
    /** Whether the push URL is an RTS address instead of RTC auth info. */
    private boolean enableRTSForInteractiveMode = false;
    /**
     * Off until enabled here, before the config goes to init.
     */
    private boolean enableDataChannelMessage = false;
    private boolean enableRemoteVideoFrameCallback = false;
    /**
     * Off by default; it is passed along with the rest of the config at init.
     */
    private boolean h5CompatibleMode = false;
    /**
     * Reporting starts at ALL; NONE is the enum's other value.
     */
    private AlivcLivePushMonitorLevel monitorLevel = AlivcLivePushMonitorLevel.ALL;
    /** Settings handed to the engine as they are. */
    private HashMap<String, String> extras = null;

    public AlivcResolutionEnum getResolution() {
        return resolution;
    }

    /** Also sets the bitrates to the resolution's; set them after it to differ. */
    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
        // Interactive mode is fixed here, as it is in the field defaults and in getWidth and
        // getHeight, so every lookup in this class uses the same mode.
        AlivcLiveMode mode = AlivcLiveMode.AlivcLiveInteractiveMode;
        // The three lookups run on every call, even when the resolution does not change. For
        // example, setResolution(540P), then setTargetVideoBitrate(1200), then setResolution(540P)
        // again leaves the target at the table value, not 1200.
        targetVideoBitrate = AlivcResolutionEnum.getTargetBitrate(resolution, mode);
        minVideoBitrate = AlivcResolutionEnum.getMinBitrate(resolution, mode);
        initialVideoBitrate = AlivcResolutionEnum.getInitBitrate(resolution, mode);
    }

    public int getWidth() {
        // Computed from the resolution on every call and never stored, so it always matches the
        // latest setResolution; there is no setter for width or height.
        return AlivcResolutionEnum.getResolutionWidth(resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
    }

    public int getHeight() {
        // The same lookup as getWidth, but for the height.
        return AlivcResolutionEnum.getResolutionHeight(resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getVideoEncodeGop() {
        return videoEncodeGop;
    }

    public void setVideoEncodeGop(int videoEncodeGop) {
        this.videoEncodeGop = videoEncodeGop;
    }

    public int getTargetVideoBitrate() {
        return targetVideoBitrate;
    }

    public void setTargetVideoBitrate(int targetVideoBitrate) {
        this.targetVideoBitrate = targetVideoBitrate;
    }

    public int getMinVideoBitrate() {
        return minVideoBitrate;
    }

    public void setMinVideoBitrate(int minVideoBitrate) {
        this.minVideoBitrate = minVideoBitrate;
    }

    public int getInitialVideoBitrate() {
        return initialVideoBitrate;
    }

    public void setInitialVideoBitrate(int initialVideoBitrate) {
        this.initialVideoBitrate = initialVideoBitrate;
    }

    public AlivcQualityModeEnum getQualityMode() {
        return qualityMode;
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
        this.qualityMode = qualityMode;
    }

    public AlivcLivePushVideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setVideoConfig(AlivcLivePushVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public AlivcEncodeModeEnum getVideoEncodeMode() {
        return videoEncodeMode;
    }

    public void setVideoEncodeMode(AlivcEncodeModeEnum videoEncodeMode) {
        this.videoEncodeMode = videoEncodeMode;
    }

    public AlivcEncodeType getVideoEncodeType() {
        return videoEncodeType;
    }

    public void setVideoEncodeType(AlivcEncodeType videoEncodeType) {
        this.videoEncodeType = videoEncodeType;
    }

    public boolean isEnableVideoCodecDowngrade() {
        return enableVideoCodecDowngrade;
    }

    public void setEnableVideoCodecDowngrade(boolean enableVideoCodecDowngrade) {
        this.enableVideoCodecDowngrade = enableVideoCodecDowngrade;
    }

    /**
     * Returns the int id, not the enum. Compare it with getCameraId() of an
     * AlivcLivePushCameraTypeEnum constant, for example 1 for CAMERA_TYPE_FRONT, the default.
     */
    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraType) {
        // A null argument throws NullPointerException on this line before the field is touched, so
        // the previous id is kept.
        this.cameraType = cameraType.getCameraId();
    }

    public AlivcCameraCaptureOutputPreference getCameraCaptureOutputPreference() {
        return cameraCaptureOutputPreference;
    }

    public void setCameraCaptureOutputPreference(AlivcCameraCaptureOutputPreference cameraCaptureOutputPreference) {
        this.cameraCaptureOutputPreference = cameraCaptureOutputPreference;
    }

    public int getPreviewOrientation() {
        return previewOrientation;
    }

    public void setPreviewOrientation(int previewOrientation) {
        // Takes raw degrees, unlike setCameraType; AlivcPreviewOrientationEnum.getOrientation()
        // gives the kind of value the default uses.
        this.previewOrientation = previewOrientation;
    }

    public int getPreviewRotation() {
        return previewRotation;
    }

    public void setPreviewRotation(int previewRotation) {
        // Also raw degrees; the default is the value of ROTATION_0.
        this.previewRotation = previewRotation;
    }

    public AlivcPreviewDisplayMode getPreviewDisplayMode() {
        return previewDisplayMode;
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode previewDisplayMode) {
        this.previewDisplayMode = previewDisplayMode;
    }

    public boolean isPreviewMirror() {
        return previewMirror;
    }

    public void setPreviewMirror(boolean previewMirror) {
        this.previewMirror = previewMirror;
    }

    public boolean isPushMirror() {
        return pushMirror;
    }

    public void setPushMirror(boolean pushMirror) {
        this.pushMirror = pushMirror;
    }

    public boolean isFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public AlivcAudioSampleRateEnum getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(AlivcAudioSampleRateEnum audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    /**
     * Stores the count unchecked. Passing a getChannelCount() value keeps it within what
     * AlivcAudioChannelEnum offers, such as 2 for the default.
     */
    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public AlivcLiveAudioCodecType getAudioCodecType() {
        return audioCodecType;
    }

    public void setAudioCodecType(AlivcLiveAudioCodecType audioCodecType) {
        this.audioCodecType = audioCodecType;
    }

    public AlivcAudioSceneModeEnum getAudioSceneMode() {
        return audioSceneMode;
    }

    public void setAudioSceneMode(AlivcAudioSceneModeEnum audioSceneMode) {
        this.audioSceneMode = audioSceneMode;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isVideoOnly() {
        return videoOnly;
    }

    public void setVideoOnly(boolean videoOnly) {
        this.videoOnly = videoOnly;
    }

    public boolean isExternMainStream() {
        return externMainStream;
    }

    public void setExternMainStream(boolean externMainStream) {
        // Read together with alivcExternMainImageFormat, which gives the format of those frames;
        // AlivcLivePusher offers inputStreamVideoData and related calls for sending them.
        this.externMainStream = externMainStream;
    }

    public AlivcImageFormat getAlivcExternMainImageFormat() {
        return alivcExternMainImageFormat;
    }

    public void setAlivcExternMainImageFormat(AlivcImageFormat alivcExternMainImageFormat) {
        this.alivcExternMainImageFormat = alivcExternMainImageFormat;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public void setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public void setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
    }

    public String getPausePushImage() {
        return pausePushImage;
    }

    public void setPausePushImage(String pausePushImage) {
        // Holds the path string only; no file is opened or checked here, and null, the default, is
        // stored as is.
        this.pausePushImage = pausePushImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Null by default, and stored as given.
        this.userName = userName;
    }

    public boolean isEnableRTSForInteractiveMode() {
        return enableRTSForInteractiveMode;
    }

    public void setEnableRTSForInteractiveMode(boolean enableRTSForInteractiveMode) {
        this.enableRTSForInteractiveMode = enableRTSForInteractiveMode;
    }

    public boolean isEnableDataChannelMessage() {
        return enableDataChannelMessage;
    }

    public void setEnableDataChannelMessage(boolean enableDataChannelMessage) {
        this.enableDataChannelMessage = enableDataChannelMessage;
    }

    public boolean isEnableRemoteVideoFrameCallback() {
        return enableRemoteVideoFrameCallback;
    }

    public void setEnableRemoteVideoFrameCallback(boolean enableRemoteVideoFrameCallback) {
        this.enableRemoteVideoFrameCallback = enableRemoteVideoFrameCallback;
    }

    public boolean isH5CompatibleMode() {
        return h5CompatibleMode;
    }

    public void setH5CompatibleMode(boolean h5CompatibleMode) {
        this.h5CompatibleMode = h5CompatibleMode;
    }

    public AlivcLivePushMonitorLevel getMonitorLevel() {
        return monitorLevel;
    }

    public void setMonitorLevel(AlivcLivePushMonitorLevel monitorLevel) {
        this.monitorLevel = monitorLevel;
    }

    /**
     * Returns the same map object the config holds, not a copy, so edits made through it change
     * this config.
     */
    public HashMap<String, String> getExtras() {
        return extras;
    }

    /**
     * Keeps the caller's map by reference, so later changes the caller makes to it show through
     * this config; null clears it.
     */
    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }
}
