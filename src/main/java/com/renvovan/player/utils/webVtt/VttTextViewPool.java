package com.renvovan.player.utils.webVtt;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * Reuses the views of dismissed cues.
 */
public class VttTextViewPool {
    private final Context mContext;
    private final ArrayDeque<VttTextView> mFreeViews = new ArrayDeque<>();

    public VttTextViewPool(Context context) {
        mContext = context;
    }

    /** A free view, or a new one when none is free. */
    public VttTextView obtain() {
        VttTextView view = mFreeViews.poll();
        return view != null ? view : new VttTextView(mContext);
    }

    /**
     * Takes the view off the screen, clears its text and keeps it for the next cue.
     */
    public void recycle(VttTextView view) {
        // A view still attached to a parent cannot be added to another one, so it is detached
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setText("");
        view.setContent("");
        // A view recycled twice must not be queued twice, or two cues would get the same view.
        if (!mFreeViews.contains(view)) {
            mFreeViews.push(view);
        }
    }
}
