package com.alivc.live.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Loads images for the pusher (watermarks).
 */
public class BitmapUtils {

    /** @return the decoded image, or null when the path is empty or not an image */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // decodeFile returns null, not an exception, for a missing or undecodable file.
        return BitmapFactory.decodeFile(path);
    }
}
