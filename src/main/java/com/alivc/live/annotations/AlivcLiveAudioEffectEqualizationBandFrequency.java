package com.alivc.live.annotations;

/**
 * Equalizer band; the order follows the engine's bands.
 */
public enum AlivcLiveAudioEffectEqualizationBandFrequency {
    /**
     * Ten bands; ordinals 0 to 9 must match the engine's band indexes.
     */
    BAND_31,
    BAND_62,
    BAND_125,
    BAND_250,
    BAND_500,
    BAND_1K,
    BAND_2K,
    BAND_4K,
    BAND_8K,
    BAND_16K
}
