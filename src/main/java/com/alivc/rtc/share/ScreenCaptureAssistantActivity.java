/*
 * Asks the user for screen-capture consent on behalf of ScreenShareControl.instance and hands the
 * answer back to it. onCreate takes the shared control, fills in its MediaProjectionManager if
 * absent and launches the system capture intent with request code 1001. onActivityResult forwards
 * the result through setProjectionResult. On failure the share is stopped in its current mode and
 * errorListener receives code 16843859. The control is held weakly and the reference cleared
 * before finishing.
 */
package com.alivc.rtc.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.Window;

import com.alivc.rtc.log.LogRouter;

import java.lang.ref.WeakReference;

public class ScreenCaptureAssistantActivity extends Activity {

    /**
     * Weak so this activity does not keep the control reachable; set in onCreate and cleared when
     * the activity finishes.
     */
    public WeakReference<ScreenShareControl> shareControlRef;
    final String logTag = "ScreenCaptureAssistantActivity";

    public ScreenCaptureAssistantActivity() {
        super();
    }

    /**
     * Stops the share and reports the error only if the control is still reachable; the reference
     * is cleared and the activity finished in every case.
     */
    private void finishWithError(int errorCode, String msg) {
        ScreenShareControl shareControl = shareControlRef.get();
        if (shareControl != null) {
            shareControl.stopScreenShare(shareControl.shareMode);
            if (shareControl.errorListener != null) {
                shareControl.errorListener.onError(errorCode, msg);
            }
        }
        shareControlRef = null;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenShareControl shareControl =ScreenShareControl.instance;

        if (shareControl == null) {
            LogRouter.logError("ScreenCaptureAssistantActivity", "ScreenCaptureAssistantActivity onCreate shareControl = null");
            finish();
            return;
        }

        // At state 4 the activity closes without requesting consent or storing the reference.
        if(shareControl.state.get() == 4) {
            finish();
            return;
        }
        shareControlRef = new WeakReference<>(shareControl);
        // The manager is cached on the control and fetched here only when it is missing.
        if (shareControl.projectionManager == null) {
            shareControl.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        if (shareControl.projectionManager == null) {
            LogRouter.logError(logTag, "ScreenCaptureAssistantActivity onCreate mMediaProjectManager = null");
            return;
        }

        // The capture intent opens the system consent dialog; a missing dialog activity and any
        // other launch failure are logged differently but report the same code.
        try {
            startActivityForResult(shareControl.projectionManager.createScreenCaptureIntent(), 1001);
        }
        catch (ActivityNotFoundException exception) {
            LogRouter.logError("ScreenCaptureAssistantActivity", "ScreenCaptureAssistantActivity onCreate MediaProjectionPermissionActivity not exist");
            finishWithError(16843859, "MediaProjectionPermissionActivity not exist");
        } catch (Exception exception) {
            LogRouter.logError("ScreenCaptureAssistantActivity", "ScreenCaptureAssistantActivity onCreate startActivityForResult error");
            finishWithError(16843859, "startActivityForResult");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode is forwarded, so a denial (RESULT_CANCELED, usually with null data) still
        // reaches setProjectionResult; only another request code, a collected control or state 0
        // becomes an error.
        ScreenShareControl shareControl = shareControlRef.get();
        if (requestCode == 1001 && shareControl != null && shareControl.state.get() != 0) {
            shareControl.setProjectionResult(resultCode, data);
        } else {
            finishWithError(16843859, "MediaProjectionPermissionActivity not allow");
            LogRouter.logError("ScreenCaptureAssistantActivity", "Unknown request code: " + requestCode);
        }
        shareControlRef = null;
        finish();
    }
}
