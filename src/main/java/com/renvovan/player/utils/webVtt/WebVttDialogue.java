package com.renvovan.player.utils.webVtt;

import java.util.ArrayList;
import java.util.List;

/**
 * One cue: its identifier, its settings, its raw payload and the payload split into runs of text
 * that share the same tags.
 */
public class WebVttDialogue {
    public String mIdentifier = "";
    /**
     * Stays at its defaults when the cue has no timing line.
     */
    public VttCueSetting mCueSettings = new VttCueSetting();
    public String mContent = "";
    /**
     * In payload order. Only stretches of text make runs, so a payload of tags alone gives none.
     */
    public List<SplitInfo> mSplitInfos = new ArrayList<>();

    public static class SplitInfo {
        /**
         * Text of the run, with entities such as &amp; already decoded.
         */
        public String content = "";
        /** The classes of the open tags, outermost first. */
        public List<String> styleIds = new ArrayList<>();
        /** "b" or "i" for the innermost such tag around the run, else "". */
        public String pseudoClass = "";

        @Override
        public String toString() {
            return "SplitInfo{content=" + content + ", styleIds=" + styleIds + ", pseudoClass=" + pseudoClass + "}";
        }
    }

    @Override
    public String toString() {
        return "WebVttDialogue{identifier=" + mIdentifier + ", settings=" + mCueSettings
                + ", content=" + mContent + ", splits=" + mSplitInfos + "}";
    }
}
