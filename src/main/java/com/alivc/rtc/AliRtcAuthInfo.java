package com.alivc.rtc;

/**
 * What a user needs to join a channel: the app, channel and user, and the token the app's server
 * issued for them (with its nonce, timestamp and role). The engine reads the fields by name.
 */
public class AliRtcAuthInfo {
    /**
     * Every string starts empty and the timestamp at zero, so a field the app does not set is
     * empty rather than null.
     */
    public String appId = "";
    public String channelId = "";
    public String nonce = "";
    public String token = "";
    public String userId = "";
    public long timestamp = 0;
    public String role = "";

    public AliRtcAuthInfo() {
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The token is left out, so that logging the auth info does not leak it.
     */
    @Override
    public String toString() {
        return "AliRtcAuthInfo{appId=" + appId + ", channelId=" + channelId + ", userId=" + userId
                + ", nonce=" + nonce + ", timestamp=" + timestamp + ", role=" + role + ", token=***}";
    }
}
