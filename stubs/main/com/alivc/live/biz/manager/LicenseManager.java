/*
 * Stand-in for the licence service, which can't be had here. It always refuses: no licence is
 * registered or verified, and there is no licence info. Nothing sets it otherwise.
 */
package com.alivc.live.biz.manager;

public class LicenseManager {

    public static class LicenseInfo {
        public String key;
        public String value;
        public String source;
    }

    public static boolean isLicenseRegistered() {
        return false;
    }

    public static boolean isLicenseVerified() {
        return false;
    }

    public static LicenseInfo getLicenseInfo() {
        return null;
    }
}
