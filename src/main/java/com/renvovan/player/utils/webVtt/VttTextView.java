package com.renvovan.player.utils.webVtt;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The view one cue is shown in: it wraps its content, shows several lines centred and draws the
 * spans it is given.
 */
public class VttTextView extends TextView {
    private String mContent = "";

    public VttTextView(Context context) {
        super(context);
        // Centres each line of a multi-line cue; setSingleLine(false) lets the text break over
        // lines.
        setGravity(Gravity.CENTER);
        setSingleLine(false);
    }

    /**
     * Keeps the raw cue text this view shows.
     */
    public void setContent(String content) {
        // null is kept as "", so toString never prints null.
        mContent = content == null ? "" : content;
    }

    @Override
    public String toString() {
        return "VttTextView{content=" + mContent + ", text=" + getText() + "}";
    }
}
