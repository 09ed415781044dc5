package com.alivc.live.pusher;

/**
 * What a last-mile network probe measures.
 */
public class AlivcLiveNetworkQualityProbeConfig {
    /**
     * Both directions are probed by default, each expecting 1000 kbps.
     */
    public boolean probeUpLink = true;
    public boolean probeDownLink = true;
    /** Expected bandwidth, in kbps. */
    public int upLinkBandWidth = 1000;
    /** Expected bandwidth, in kbps. */
    public int downLinkBandWidth = 1000;
}
