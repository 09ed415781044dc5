package com.alivc.component.custom;

/**
 * An app's filter on the pushed audio.
 */
public interface AlivcLivePushCustomAudioFilter {
}
