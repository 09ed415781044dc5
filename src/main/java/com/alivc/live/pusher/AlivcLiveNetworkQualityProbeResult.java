package com.alivc.live.pusher;

/**
 * What a last-mile network probe measured.
 */
public class AlivcLiveNetworkQualityProbeResult {
    /** In ms. */
    public int rtt;
    /** In percent. */
    public int upLinkLossRate;
    /**
     * Uplink and downlink figures come in pairs: loss, jitter and bandwidth for each.
     */
    public int upLinkJitter;
    /** In kbps. */
    public int upLinkBandWidth;
    /** In percent. */
    public int downLinkLossRate;
    public int downLinkJitter;
    /** In kbps. */
    public int downLinkBandWidth;
}
