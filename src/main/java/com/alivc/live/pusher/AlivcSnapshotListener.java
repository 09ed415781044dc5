package com.alivc.live.pusher;

import android.graphics.Bitmap;

/**
 * Receives a snapshot of the pushed video.
 */
public interface AlivcSnapshotListener {
    void onSnapshot(Bitmap bitmap);
}
