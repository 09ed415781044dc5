package com.alivc.live.annotations;

/**
 * Audio quality; the order follows the engine's audio profiles.
 */
public enum AlivcLiveAudioProfileQualityMode {
    LOW_QUALITY_MODE,
    BASIC_QUALITY_MODE,
    HIGH_QUALITY_MODE,
    STEREO_HIGH_QUALITY_MODE,
    SUPER_HIGH_QUALITY_MODE,
    STEREO_SUPER_HIGH_QUALITY_MODE;

    /**
     * Picks the quality that carries a sample rate and channel count.
     *
     * @param superHigh whether the best quality of the channel count is wanted
     */
    public static AlivcLiveAudioProfileQualityMode getAudioProfileQualityMode(int sampleRate, int channels,
                                                                              boolean superHigh) {
        // Any count above 1 is stereo; 0 or a negative count is mono.
        boolean stereo = channels > 1;
        if (superHigh) {
            return stereo ? STEREO_SUPER_HIGH_QUALITY_MODE : SUPER_HIGH_QUALITY_MODE;
        }
        // No stereo low mode: 8000 Hz stereo also gets LOW_QUALITY_MODE.
        if (sampleRate <= 8000) {
            return LOW_QUALITY_MODE;
        }
        if (sampleRate <= 16000) {
            // E.g. 16000 Hz mono gives BASIC, 44100 Hz mono HIGH; stereo gets STEREO_HIGH either
            // way.
            return stereo ? STEREO_HIGH_QUALITY_MODE : BASIC_QUALITY_MODE;
        }
        return stereo ? STEREO_HIGH_QUALITY_MODE : HIGH_QUALITY_MODE;
    }
}
