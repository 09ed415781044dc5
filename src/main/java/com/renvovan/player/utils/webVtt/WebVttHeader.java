package com.renvovan.player.utils.webVtt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header of a WebVTT file: the ::cue styles by class or id name, the plain ::cue rule and the
 * regions by id.
 */
public class WebVttHeader {
    /** The plain ::cue rule; null when the header has none. */
    public VttCssStyle mDefaultStyle;
    /**
     * Keyed by the name without its . or #, so ::cue(.a) and ::cue(#a) fill the same entry.
     */
    public final Map<String, VttCssStyle> mStyles = new LinkedHashMap<>();
    /**
     * A later REGION with the same id replaces the earlier one.
     */
    public final Map<String, VttRegion> mRegions = new LinkedHashMap<>();

    /** The style of ::cue(.id) or ::cue(#id), or null. */
    public VttCssStyle getStyle(String id) {
        return mStyles.get(id);
    }

    /** The region with this id, or null. */
    public VttRegion getRegion(String id) {
        return mRegions.get(id);
    }

    @Override
    public String toString() {
        return "WebVttHeader{defaultStyle=" + mDefaultStyle + ", styles=" + mStyles + ", regions=" + mRegions + "}";
    }
}
