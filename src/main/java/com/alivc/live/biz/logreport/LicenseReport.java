/*
 * Holds only the STATUS event type, with no event name. toParams passes the key, value and source
 * strings, null wherever unset, to ReportParams.of in one object.
 */
package com.alivc.live.biz.logreport;

import com.alivc.live.biz.logreport.core.ReportParams;
import com.alivc.live.pusher.AlivcLivePushConstants;

import java.util.HashMap;

/**
 * Report: the licence in use.
 */
public class LicenseReport {
    public static final AlivcLivePushConstants.EventType EVENT_LICENSE = AlivcLivePushConstants.EventType.STATUS;

    public static class LicenseReportData {
        public String key;
        public String value;
        public String source;
    }

    public static HashMap<String, String> toParams(LicenseReportData params) {
        return ReportParams.of(params);
    }
}
