/*
 * Converts between the pusher's public types and the RTC engine's: enums, audio and video frames,
 * configs, preview views, and the JSON or plain text parameters the engine reads. Enum pairs that
 * share an order go through byOrder; the rest use explicit switches, a lookup by built constant
 * name, or a match on the constant's name. Frame and config converters build a new engine or
 * pusher object and copy fields across, working out derived values such as line sizes, data sizes
 * and defaults along the way. Every member is static and nothing keeps state between calls, so the
 * calls can happen in any order.
 */
package com.alivc.live.pusher.rtc;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alivc.live.annotations.AlivcLiveAudioEffectBeautifyMode;
import com.alivc.live.annotations.AlivcLiveAudioEffectEqualizationBandFrequency;
import com.alivc.live.annotations.AlivcLiveAudioEffectReverbParamType;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveAudioSource;
import com.alivc.live.annotations.AlivcLiveChannelProfile;
import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveMuteLocalAudioMode;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLiveVideoCodecManufacturer;
import com.alivc.live.annotations.AlivcLiveVideoMirrorMode;
import com.alivc.live.annotations.LiveStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayRenderMode;
import com.alivc.live.player.annotations.AlivcLivePlayRotationMode;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcAudioChannelEnum;
import com.alivc.live.pusher.AlivcAudioSampleRateEnum;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcCameraCaptureOutputPreference;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcImageFormat;
import com.alivc.live.pusher.AlivcLiveAudioEffectConfig;
import com.alivc.live.pusher.AlivcLiveAudioFrameObserverConfig;
import com.alivc.live.pusher.AlivcLiveMixSourceType;
import com.alivc.live.pusher.AlivcLiveMixStreamType;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushAudioEffectReverbMode;
import com.alivc.live.pusher.AlivcLivePushAudioEffectVoiceChangeMode;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushExternalAudioStreamConfig;
import com.alivc.live.pusher.AlivcLivePushLogLevel;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.live.pusher.AlivcLivePusherRawDataSample;
import com.alivc.live.pusher.AlivcLiveRecordAudioQuality;
import com.alivc.live.pusher.AlivcLiveRecordMediaFormat;
import com.alivc.live.pusher.AlivcLiveRecordStreamType;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcLiveTranscodingCropModeEnum;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewRotationEnum;
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Maps the pusher's types to the engine's and back. Most pusher enums list their constants in the
 * engine's order and are mapped by position.
 */
class MirrorModeConverter {

    /**
     * Shared by downgradeParamKey and the boolean convert, so the parameter key that is read and
     * the one that is written always match.
     */
    private static final String CODEC_DOWNGRADE_KEY = "enable_codec_downgrade";

    /**
     * Picks the target constant at the same ordinal, for example the third source constant gives
     * the third target constant. A null value gives null. The target enum must have a constant at
     * that ordinal; otherwise the array index throws ArrayIndexOutOfBoundsException.
     */
    private static <E extends Enum<E>> E byOrder(Enum<?> value, Class<E> type) {
        return value == null ? null : type.getEnumConstants()[value.ordinal()];
    }

    /**
     * The engine's extras take flags as the strings TRUE and FALSE, not as JSON booleans.
     */
    private static String flag(boolean value) {
        return value ? "TRUE" : "FALSE";
    }

    //region enums, pusher to engine

    static AliRtcEngine.AliRtcLogLevel toLogLevel(AlivcLivePushLogLevel level) {
        // Mapped by switch rather than by order; any level not listed here falls to the default
        // branch.
        switch (level) {
            case AlivcLivePushLogLevelWarn:
                return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelWarn;
            case AlivcLivePushLogLevelError:
                return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelError;
            case AlivcLivePushLogLevelFatal:
                return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelFatal;
            case AlivcLivePushLogLevelNone:
                return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelNone;
            default:
                // The engine logs nothing finer than info.
                return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo;
        }
    }

    /**
     * Mapped by switch because the names differ: ASPECT_FILL becomes Clip, ASPECT_FIT becomes
     * Fill, and AUTO or any other mode becomes Auto.
     */
    static AliRtcEngine.AliRtcRenderMode toRenderMode(AlivcPreviewDisplayMode mode) {
        switch (mode) {
            case ALIVC_LIVE_PUSHER_PREVIEW_SCALE_FILL:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeStretch;
            case ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeClip;
            case ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
            default:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
    }

    /**
     * A mirrored preview follows the front camera: while it captures, only the front camera's
     * picture is mirrored, so a later switch to the back camera shows it unmirrored.
     */
    static AliRtcEngine.AliRtcRenderMirrorMode toMirrorMode(boolean isCameraFront, boolean mirror) {
        // With mirroring off, neither camera's picture is mirrored, whichever camera is in use.
        if (!mirror) {
            return AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
        }
        // With mirroring on and the back camera capturing, every picture is mirrored.
        return isCameraFront ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront
                : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
    }

    /**
     * Mapped by position, so ROTATION_90 gives the engine's second rotation mode.
     */
    static AliRtcEngine.AliRtcRotationMode toRotationMode(AlivcPreviewRotationEnum rotation) {
        return byOrder(rotation, AliRtcEngine.AliRtcRotationMode.class);
    }

    static AliRtcEngine.AliRtcMuteLocalAudioMode toMuteMode(AlivcLiveMuteLocalAudioMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcMuteLocalAudioMode.class);
    }

    static AliRtcEngine.AliRtcVideoPipelineMirrorMode toRtcMirrorMode(AlivcLiveVideoMirrorMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcVideoPipelineMirrorMode.class);
    }

    static AliRtcEngine.AliRtcAudioEffectVoiceChangerMode toVoiceChangerMode(AlivcLivePushAudioEffectVoiceChangeMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.class);
    }

    static AliRtcEngine.AliRtcAudioEffectReverbMode toReverbMode(AlivcLivePushAudioEffectReverbMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcAudioEffectReverbMode.class);
    }

    static AliRtcEngine.AliRTCSdkChannelProfile toRtcChannelProfile(AlivcLiveChannelProfile profile) {
        return byOrder(profile, AliRtcEngine.AliRTCSdkChannelProfile.class);
    }

    static AliRtcEngine.AliRtcAudioEffectBeautifyMode toRtcBeautifyMode(AlivcLiveAudioEffectBeautifyMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcAudioEffectBeautifyMode.class);
    }

    static AliRtcEngine.AliRtcAudioEffectReverbParamType toRtcReverbParamType(AlivcLiveAudioEffectReverbParamType type) {
        return byOrder(type, AliRtcEngine.AliRtcAudioEffectReverbParamType.class);
    }

    static AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency toRtcEqualizationBandFrequency(
            AlivcLiveAudioEffectEqualizationBandFrequency frequency) {
        return byOrder(frequency, AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.class);
    }

    static AliRtcEngine.AliRtcAudioSource toRtcAudioSource(AlivcLiveAudioSource source) {
        return byOrder(source, AliRtcEngine.AliRtcAudioSource.class);
    }

    /**
     * YUV420P, and any format not listed, maps to I420.
     */
    static AliRtcEngine.AliRtcVideoFormat toRtcVideoFormat(AlivcImageFormat format) {
        switch (format) {
            case IMAGE_FORMAT_RGBA:
                return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA;
            case IMAGE_FORMAT_BGRA:
                return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatBGRA;
            case IMAGE_FORMAT_YUVNV21:
                return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV21;
            case IMAGE_FORMAT_YUVNV12:
                return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV12;
            default:
                return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
        }
    }

    /**
     * Anything other than STREAM_SCREEN, including null, maps to the camera track, because the
     * comparison uses ==.
     */
    static AliRtcEngine.AliRtcVideoTrack convert(AlivcLivePlayVideoStreamType type) {
        return type == AlivcLivePlayVideoStreamType.STREAM_SCREEN ? AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen
                : AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
    }

    static AliRtcEngine.AliRtcAudioTrack convert(AlivcLivePlayAudioStreamType type) {
        return byOrder(type, AliRtcEngine.AliRtcAudioTrack.class);
    }

    static AliRtcEngine.AliRtcRotationMode convert(AlivcLivePlayRotationMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcRotationMode.class);
    }

    static AliRtcEngine.AliRtcRenderMode convert(AlivcLivePlayRenderMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcRenderMode.class);
    }

    static AliRtcEngine.AliRtcCaptureOutputPreference convert(AlivcCameraCaptureOutputPreference preference) {
        return byOrder(preference, AliRtcEngine.AliRtcCaptureOutputPreference.class);
    }

    static AliRtcEngine.AliRtcLiveTranscodingCropMode convert(AlivcLiveTranscodingCropModeEnum mode) {
        return byOrder(mode, AliRtcEngine.AliRtcLiveTranscodingCropMode.class);
    }

    /**
     * Builds the engine constant's name from the rate: a rate of 48000 looks up
     * AliRtcLiveTranscoding_HZ_48000. Enum.valueOf throws IllegalArgumentException when no
     * constant has that name.
     */
    static AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate convert(AlivcAudioSampleRateEnum sampleRate) {
        return AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate.valueOf(
                "AliRtcLiveTranscoding_HZ_" + sampleRate.getAudioSampleRate());
    }

    /**
     * Works the same way as the transcoding lookup, but with the prefix AliRtcAudioSampleRate_, so
     * an unmatched rate also throws IllegalArgumentException.
     */
    static AliRtcEngine.AliRtcAudioSampleRate convertSampleRate(AlivcAudioSampleRateEnum sampleRate) {
        return AliRtcEngine.AliRtcAudioSampleRate.valueOf("AliRtcAudioSampleRate_" + sampleRate.getAudioSampleRate());
    }

    static AliRtcEngine.AliRtcLiveTranscodingSourceType convert(AlivcLiveMixSourceType type) {
        return byOrder(type, AliRtcEngine.AliRtcLiveTranscodingSourceType.class);
    }

    /** {@link AlivcLiveMixStreamType#AUDIO_VIDEO} has no single engine type; callers split it. */
    static AliRtcEngine.AliRtcLiveTranscodingStreamType convert(AlivcLiveMixStreamType type) {
        return byOrder(type, AliRtcEngine.AliRtcLiveTranscodingStreamType.class);
    }

    static AliRtcEngine.AliRtcAudioQuality convert(AlivcLiveRecordAudioQuality quality) {
        return byOrder(quality, AliRtcEngine.AliRtcAudioQuality.class);
    }

    static AliRtcEngine.AliRtcRecordType convert(AlivcLiveRecordStreamType type) {
        return byOrder(type, AliRtcEngine.AliRtcRecordType.class);
    }

    static AliRtcEngine.AliRtcRecordFormat convert(AlivcLiveRecordMediaFormat format) {
        return byOrder(format, AliRtcEngine.AliRtcRecordFormat.class);
    }

    static AliRtcEngine.AliRtcAudioProfile convert(AlivcLiveAudioProfileQualityMode mode) {
        return byOrder(mode, AliRtcEngine.AliRtcAudioProfile.class);
    }

    static AliRtcEngine.AliRtcAudioScenario convert(AlivcAudioSceneModeEnum mode) {
        return byOrder(mode, AliRtcEngine.AliRtcAudioScenario.class);
    }
    //endregion

    //region enums, engine to pusher

    static AlivcLivePlayVideoStreamType convert(AliRtcEngine.AliRtcVideoTrack track) {
        // Only the screen track maps to STREAM_SCREEN; every other track, including null, maps to
        // STREAM_CAMERA.
        return track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen ? AlivcLivePlayVideoStreamType.STREAM_SCREEN
                : AlivcLivePlayVideoStreamType.STREAM_CAMERA;
    }

    static AlivcLivePlayVideoStreamType convert(AliRtcEngine.AliRtcVideoSourceType type) {
        // Only the screen-share source type counts as a screen stream.
        return type == AliRtcEngine.AliRtcVideoSourceType.AliRTCSdkVideoSourceScreenShareType
                ? AlivcLivePlayVideoStreamType.STREAM_SCREEN : AlivcLivePlayVideoStreamType.STREAM_CAMERA;
    }

    static AlivcLiveNetworkQuality convertNetworkQuality(AliRtcEngine.AliRtcNetworkQuality quality) {
        return byOrder(quality, AlivcLiveNetworkQuality.class);
    }

    static AlivcLivePublishState convertPublishState(AliRtcEngine.AliRtcPublishState state) {
        return byOrder(state, AlivcLivePublishState.class);
    }

    static AlivcLiveConnectionStatus convertConnectionStatus(AliRtcEngine.AliRtcConnectionStatus status) {
        return byOrder(status, AlivcLiveConnectionStatus.class);
    }

    static AlivcLiveConnectionStatusChangeReason convertConnectionStatusChangeReason(
            AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
        return byOrder(reason, AlivcLiveConnectionStatusChangeReason.class);
    }

    static AlivcLiveVideoCodecManufacturer toLiveCodecManufacturer(AliRtcEngine.AliRtcVideoCodecManufacturer manufacturer) {
        // A null manufacturer gives UNKNOWN here, unlike byOrder, which would pass null through.
        return manufacturer == null ? AlivcLiveVideoCodecManufacturer.UNKNOWN
                : byOrder(manufacturer, AlivcLiveVideoCodecManufacturer.class);
    }

    /**
     * Sorts the exception by matching its constant's name: a name containing Mic is checked first,
     * then Speaker, then Camera, and anything else, including a null type, becomes the generic
     * device error.
     */
    static AlivcLivePushError convertDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceExceptionType type,
                                                     String deviceId) {
        AlivcLivePushError kind;
        // String.valueOf turns a null type into the text null, so the contains checks below never
        // meet a null.
        String name = String.valueOf(type);
        if (name.contains("Mic")) {
            kind = AlivcLivePushError.ALIVC_PUSHER_ERROR_SDK_MIC_EXCEPTION;
        } else if (name.contains("Speaker")) {
            kind = AlivcLivePushError.ALIVC_PUSHER_ERROR_SDK_SPEAKER_EXCEPTION;
        } else if (name.contains("Camera")) {
            kind = AlivcLivePushError.ALIVC_PUSHER_ERROR_SDK_CAMERA_EXCEPTION;
        } else {
            kind = AlivcLivePushError.ALIVC_PUSHER_ERROR_SDK_DEVICE_EXCEPTION;
        }
        // The message adds the engine type and the device id to the kind's text, for example a
        // camera error for device 0 ends with ": <type> [0]". A null device id shows as [null].
        return new AlivcLivePushError(kind.getCode(), kind.getMsg() + ": " + type + " [" + deviceId + "]");
    }
    //endregion

    //region frames and configs

    static AliRtcEngine.AliRtcRawDataFrame toRawDataFrame(AlivcLivePusherRawDataSample sample) {
        // Wraps the app's buffer in an engine frame without copying it; line sizes are filled from
        // the format below.
        AliRtcEngine.AliRtcRawDataFrame frame = new AliRtcEngine.AliRtcRawDataFrame();
        frame.format = toRtcVideoFormat(sample.format);
        frame.width = sample.width;
        frame.height = sample.height;
        frame.rotation = sample.rotation;
        frame.frame = sample.data;
        // A null buffer gives a length of 0 instead of throwing.
        frame.videoFrameLength = sample.data == null ? 0 : sample.data.length;
        frame.timestamp = sample.timestamp;
        // Line sizes are bytes per row for each plane and assume rows with no padding.
        switch (sample.format) {
            case IMAGE_FORMAT_RGBA:
            case IMAGE_FORMAT_BGRA:
                // Packed four-byte pixels in one plane: a width of 640 gives 2560 bytes per row.
                frame.lineSize = new int[]{sample.width * 4, 0, 0};
                break;
            case IMAGE_FORMAT_YUVNV21:
            case IMAGE_FORMAT_YUVNV12:
                // A full-width Y plane plus one interleaved chroma plane whose rows carry width/2
                // pairs of two bytes, so both strides equal the width, for example 640 and 640.
                frame.lineSize = new int[]{sample.width, sample.width, 0};
                break;
            default:
                // Three-plane I420: a width of 640 gives {640, 320, 320}; an odd width such as 641
                // gives half strides of 320, because integer division rounds down.
                frame.lineSize = new int[]{sample.width, sample.width / 2, sample.width / 2};
                break;
        }
        return frame;
    }

    static AliRtcEngine.AliRtcExternalAudioStreamConfig toExternalAudioStreamConfig(AlivcLivePushExternalAudioStreamConfig config) {
        // Copies the four fields one for one; the engine object's other fields keep their
        // defaults.
        AliRtcEngine.AliRtcExternalAudioStreamConfig rtcConfig = new AliRtcEngine.AliRtcExternalAudioStreamConfig();
        rtcConfig.channels = config.channels;
        rtcConfig.sampleRate = config.sampleRate;
        rtcConfig.playoutVolume = config.playoutVolume;
        rtcConfig.publishVolume = config.publishVolume;
        return rtcConfig;
    }

    /**
     * The engine frame gets the same rate in both of its rate fields, so readers of either field
     * agree.
     */
    static AliRtcEngine.AliRtcAudioFrame toAudioFrame(AlivcLivePushAudioFrame frame) {
        AliRtcEngine.AliRtcAudioFrame rtcFrame = new AliRtcEngine.AliRtcAudioFrame();
        rtcFrame.data = frame.data;
        rtcFrame.dataPtr = frame.dataPtr;
        rtcFrame.numSamples = frame.numOfSamples;
        rtcFrame.bytesPerSample = frame.bytesPerSample;
        rtcFrame.numChannels = frame.numOfChannels;
        rtcFrame.samplesPerSec = frame.sampleRate;
        rtcFrame.sampleRate = frame.sampleRate;
        // Without a Java array the size is worked out: 480 samples of 2 bytes on 2 channels gives
        // 1920 bytes.
        rtcFrame.dataSize = frame.data != null ? frame.data.length
                : frame.numOfSamples * frame.bytesPerSample * frame.numOfChannels;
        rtcFrame.timeStamp = frame.timestamp;
        return rtcFrame;
    }

    static AlivcLivePushAudioFrame convert(AliRtcEngine.AliRtcAudioFrame rtcFrame) {
        AlivcLivePushAudioFrame frame = new AlivcLivePushAudioFrame();
        frame.data = rtcFrame.data;
        frame.dataPtr = rtcFrame.dataPtr;
        frame.numOfSamples = rtcFrame.numSamples;
        frame.bytesPerSample = rtcFrame.bytesPerSample;
        frame.numOfChannels = rtcFrame.numChannels;
        // Prefers samplesPerSec and falls back to sampleRate when that is zero or negative.
        frame.sampleRate = rtcFrame.samplesPerSec > 0 ? rtcFrame.samplesPerSec : rtcFrame.sampleRate;
        frame.timestamp = rtcFrame.timeStamp;
        return frame;
    }

    static AlivcLivePushVideoFrame convert(AliRtcEngine.AliRtcVideoSample sample) {
        AlivcLivePushVideoFrame frame = new AlivcLivePushVideoFrame();
        frame.data = sample.data;
        frame.width = sample.width;
        frame.height = sample.height;
        frame.strideY = sample.strideY;
        frame.strideU = sample.strideU;
        frame.strideV = sample.strideV;
        frame.rotation = sample.rotate;
        // The engine's format is kept as its text name; a null format becomes the text null.
        frame.format = String.valueOf(sample.format);
        // The texture id is cast to the int field the pusher frame holds.
        frame.textureId = (int) sample.textureid;
        return frame;
    }

    static AliRtcEngine.AliRtcAudioFrameObserverConfig toRtcAudioFrameObserverConfig(AlivcLiveAudioFrameObserverConfig config) {
        AliRtcEngine.AliRtcAudioFrameObserverConfig rtcConfig = new AliRtcEngine.AliRtcAudioFrameObserverConfig();
        // A null config leaves the engine's default observer settings in place.
        if (config == null) {
            return rtcConfig;
        }
        rtcConfig.sampleRate = convertSampleRate(config.sampleRate);
        // Only AUDIO_CHANNEL_TWO gives stereo; any other value, including null, gives mono.
        rtcConfig.channels = config.channels == AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO
                ? AliRtcEngine.AliRtcAudioNumChannel.AliRtcStereoAudio : AliRtcEngine.AliRtcAudioNumChannel.AliRtcMonoAudio;
        // Read-write lets the observer change the audio data, while read-only only lets it look.
        rtcConfig.mode = config.readWrite
                ? AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeReadWrite
                : AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeReadOnly;
        return rtcConfig;
    }

    static AliRtcEngine.AliRtcAudioEffectConfig toRtcAudioEffectConfig(AlivcLiveAudioEffectConfig config) {
        AliRtcEngine.AliRtcAudioEffectConfig rtcConfig = new AliRtcEngine.AliRtcAudioEffectConfig();
        // A null config leaves every engine default in place.
        if (config == null) {
            return rtcConfig;
        }
        rtcConfig.needPublish = config.needPublish;
        rtcConfig.loopCycles = config.loopCycles;
        rtcConfig.startPosMs = config.startPosMs;
        rtcConfig.publishVolume = config.publishVolume;
        rtcConfig.playoutVolume = config.playoutVolume;
        return rtcConfig;
    }

    /** @return a copy whose unset fields take the push config's values */
    static AlivcLiveTranscodingConfig convert(AlivcLiveTranscodingConfig mixConfig, AlivcLivePushConfig pushConfig) {
        // The stream list is the same list object as mixConfig's, so later changes to it show in
        // both configs.
        AlivcLiveTranscodingConfig config = new AlivcLiveTranscodingConfig();
        config.mixStreams = mixConfig.mixStreams;
        config.backgroundColor = mixConfig.backgroundColor;
        config.cropMode = mixConfig.cropMode != null ? mixConfig.cropMode : AlivcLiveTranscodingCropModeEnum.CROP;
        config.audioSampleRate = mixConfig.audioSampleRate != null ? mixConfig.audioSampleRate : pushConfig.getAudioSampleRate();
        // With no channel set, a push config of one channel gives mono, and any other count gives
        // stereo.
        config.audioChannel = mixConfig.audioChannel != null ? mixConfig.audioChannel
                : pushConfig.getAudioChannels() == 1 ? AlivcAudioChannelEnum.AUDIO_CHANNEL_ONE : AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO;
        // The default is 64000 bps per channel: stereo gives 128000, mono 64000.
        config.audioBitrate = mixConfig.audioBitrate > 0 ? mixConfig.audioBitrate : 64000 * config.audioChannel.getChannelCount();
        // A width, height or bitrate of zero or below counts as unset and takes the push config's
        // value.
        config.videoWidth = mixConfig.videoWidth > 0 ? mixConfig.videoWidth : pushConfig.getWidth();
        config.videoHeight = mixConfig.videoHeight > 0 ? mixConfig.videoHeight : pushConfig.getHeight();
        config.videoBitrate = mixConfig.videoBitrate > 0 ? mixConfig.videoBitrate : pushConfig.getTargetVideoBitrate();
        config.videoFPS = mixConfig.videoFPS;
        // The loop has no break, so the last FPS constant whose rate equals the push config's is
        // used; if none matches, the rate stays FPS_20.
        if (config.videoFPS == null) {
            config.videoFPS = AlivcFpsEnum.FPS_20;
            for (AlivcFpsEnum fps : AlivcFpsEnum.values()) {
                if (fps.getFps() == pushConfig.getFps()) {
                    config.videoFPS = fps;
                }
            }
        }
        config.videoGOP = mixConfig.videoGOP;
        // Matches the push config's interval in seconds, for example 3 gives GOP_THREE; an
        // interval with no matching constant keeps GOP_TWO.
        if (config.videoGOP == null) {
            config.videoGOP = AlivcVideoEncodeGopEnum.GOP_TWO;
            for (AlivcVideoEncodeGopEnum gop : AlivcVideoEncodeGopEnum.values()) {
                if (gop.getGop() == pushConfig.getVideoEncodeGop()) {
                    config.videoGOP = gop;
                }
            }
        }
        return config;
    }
    //endregion

    //region views

    /** Takes the canvas's view out of the container it was put in. */
    static void convert(FrameLayout container, AliRtcEngine.AliRtcVideoCanvas canvas) {
        // A missing canvas or a canvas without a view leaves nothing to detach.
        if (canvas == null || canvas.view == null) {
            return;
        }
        View view = canvas.view;
        // A view can have only one parent, and Android throws when a view that still has a parent
        // is added elsewhere. So the view is removed from the given container, or else from
        // whatever ViewGroup holds it now; a detached view is left alone.
        if (container != null && view.getParent() == container) {
            container.removeView(view);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
    //endregion

    //region strings the engine takes

    /**
     * Reads RTC auth info from a push URL:
     * {@code artc://<host>/<path>/<channelId>?appId=&userId=&timestamp=&token=[&nonce=][&role=]}.
     *
     * @return null when the URL is not such a URL or misses the app, user or token
     */
    static AliRtcAuthInfo convert(String url) {
        // Only URLs that start with the RTC stream prefix are read; other push URLs give null.
        if (TextUtils.isEmpty(url) || !url.startsWith(LiveStreamType.AlivcLiveStreamRtc.getPrefix())) {
            return null;
        }
        Uri uri = Uri.parse(url);
        AliRtcAuthInfo info = new AliRtcAuthInfo();
        info.channelId = uri.getLastPathSegment();
        info.appId = uri.getQueryParameter("appId");
        info.userId = uri.getQueryParameter("userId");
        info.token = uri.getQueryParameter("token");
        if (TextUtils.isEmpty(info.channelId) || TextUtils.isEmpty(info.appId)
                || TextUtils.isEmpty(info.userId) || TextUtils.isEmpty(info.token)) {
            return null;
        }
        String nonce = uri.getQueryParameter("nonce");
        String role = uri.getQueryParameter("role");
        // Missing nonce and role become empty strings rather than null.
        info.nonce = nonce == null ? "" : nonce;
        info.role = role == null ? "" : role;
        try {
            // Long.parseLong throws NumberFormatException for a missing timestamp as well as a
            // non-numeric one, so either case gives null.
            info.timestamp = Long.parseLong(uri.getQueryParameter("timestamp"));
        } catch (NumberFormatException e) {
            return null;
        }
        return info;
    }

    /** @return the id of this user's mix task: one per user and channel, audio-only or not */
    static String generateMixTaskId(String appId, String channelId, String userId, boolean audioOnly) {
        // App a, channel c and user u give a_c_u_audio for audio-only and a_c_u_av otherwise, so
        // the two kinds of task get separate ids.
        return appId + "_" + channelId + "_" + userId + (audioOnly ? "_audio" : "_av");
    }

    /** @return the engine parameters of the push config's reconnection settings */
    static String convert(AlivcLivePushConfig config) {
        try {
            // Produces {"net":{"connect_retry_count":N,"connect_retry_interval_ms":M}} from the
            // push config's retry count and interval.
            JSONObject net = new JSONObject();
            net.put("connect_retry_count", config.getConnectRetryCount());
            net.put("connect_retry_interval_ms", config.getConnectRetryInterval());
            return new JSONObject().put("net", net).toString();
        } catch (JSONException e) {
            // On a JSON failure an empty object is sent, leaving the engine's own settings in
            // place.
            return "{}";
        }
    }

    /** @return the extras the engine is built with */
    static String convert(RtcExtraConfig extraConfig) {
        try {
            JSONObject extras = new JSONObject();
            extras.put("use_rts_url", flag(extraConfig.useRtsUrl));
            extras.put("extern_main_stream", flag(extraConfig.externMainStream));
            extras.put("audio_only", flag(extraConfig.audioOnly));
            extras.put("hardware_encode", flag(extraConfig.hardwareEncode));
            extras.put("h265", flag(extraConfig.h265));
            extras.put("aac_codec", flag(extraConfig.aacCodec));
            extras.put("resolution_1080p", flag(extraConfig.resolution1080p));
            // The free-form extras are put after the fixed flags, and JSONObject.put replaces an
            // existing key, so an extra named like a flag, such as audio_only, wins.
            for (Map.Entry<String, String> entry : extraConfig.extras.entrySet()) {
                extras.put(entry.getKey(), entry.getValue());
            }
            return extras.toString();
        } catch (JSONException e) {
            // An empty object means no extras are applied.
            return "{}";
        }
    }

    static String downgradeParamKey() {
        return CODEC_DOWNGRADE_KEY;
    }

    /** @return the engine parameter that allows or forbids a codec fallback */
    static String convert(boolean enableVideoCodecDowngrade) {
        // Built as plain text: true gives {"video":{"enable_codec_downgrade":"TRUE"}}.
        return "{\"video\":{\"" + CODEC_DOWNGRADE_KEY + "\":\"" + flag(enableVideoCodecDowngrade) + "\"}}";
    }

    /** @return the encoder configuration, for the log */
    static String convert(AliRtcEngine.AliRtcVideoEncoderConfiguration config) {
        // Gives text such as 720x1280@20, bitrate 1500 (min 600), key frame every 2000 ms, then
        // the mirror and orientation mode names.
        return config.dimensions.width + "x" + config.dimensions.height + "@" + config.frameRate
                + ", bitrate " + config.bitrate + " (min " + config.minBitrate + ")"
                + ", key frame every " + config.keyFrameInterval + " ms"
                + ", " + config.mirrorMode + ", " + config.orientationMode;
    }
    //endregion
}
