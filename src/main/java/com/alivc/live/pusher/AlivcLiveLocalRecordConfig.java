package com.alivc.live.pusher;

import android.text.TextUtils;

/**
 * A recording of the push to a local file.
 */
public class AlivcLiveLocalRecordConfig {
    public String storagePath;
    public AlivcLiveRecordStreamType streamType = AlivcLiveRecordStreamType.AUDIO_VIDEO;
    public AlivcLiveRecordMediaFormat mediaFormat = AlivcLiveRecordMediaFormat.MP4;
    public AlivcAudioSampleRateEnum audioSampleRate = AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000;
    public AlivcLiveRecordAudioQuality audioQuality = AlivcLiveRecordAudioQuality.MIDDLE;
    /** In bytes; 0 sets no limit. */
    public long maxSize = 0;
    /** In ms; 0 sets no limit. */
    public long maxDuration = 0;

    /**
     * False when storagePath is null or empty, or when a format field was set to null. Every
     * default passes, so storagePath is the one field a caller must set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(storagePath) && streamType != null && mediaFormat != null
                && audioSampleRate != null && audioQuality != null;
    }
}
