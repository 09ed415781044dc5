package com.alivc.live.pusher;

import java.util.ArrayList;

/**
 * A mixed (transcoded) stream: its streams and encoding. Unset fields take the push config's.
 */
public class AlivcLiveTranscodingConfig {
    /**
     * MirrorModeConverter fills zero or null fields from the push config; this list is shared, not
     * copied.
     */
    public ArrayList<AlivcLiveMixStream> mixStreams;
    public int backgroundColor;
    public AlivcLiveTranscodingCropModeEnum cropMode;
    public AlivcAudioSampleRateEnum audioSampleRate;
    public AlivcAudioChannelEnum audioChannel;
    /** In bps. */
    public int audioBitrate;
    public int videoWidth;
    public int videoHeight;
    public AlivcFpsEnum videoFPS;
    /** In kbps. */
    public int videoBitrate;
    public AlivcVideoEncodeGopEnum videoGOP;

    @Override
    public String toString() {
        // Counts the streams, and shows zero when the list is null.
        return "AlivcLiveTranscodingConfig{streams=" + (mixStreams == null ? 0 : mixStreams.size())
                + ", " + videoWidth + "x" + videoHeight + ", videoBitrate=" + videoBitrate
                + ", audioBitrate=" + audioBitrate + "}";
    }
}
