package com.alivc.rtc.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alivc.rtc.log.LogRouter;

/**
 * Starts what a screen share needs from the system for its control: the activity that asks the
 * user for the projection, and the media-projection foreground service, which must run before the
 * projection may start (Android 10 and later). The projection starts once the service is bound.
 */
class ScreenShareService {
    private static final String TAG = "ScreenShareService";
    static ScreenShareService instance;

    private ScreenShareControl control;
    private ServiceConnection connection;

    void attachControl(ScreenShareControl control) {
        this.control = control;
    }

    void requestProjectionActivity() {
        Context context = org.webrtc.ali.ContextUtils.getApplicationContext();
        Intent intent = new Intent(context, ScreenCaptureAssistantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void startService() {
        Context context = org.webrtc.ali.ContextUtils.getApplicationContext();
        if (connection != null) {
            control.initProjectionOrReport();
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogRouter.logInfo(TAG, "foreground service connected");
                control.initProjectionOrReport();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogRouter.logInfo(TAG, "foreground service disconnected");
            }
        };
        if (!context.bindService(new Intent(context, ForegroundService.class), connection, Context.BIND_AUTO_CREATE)) {
            LogRouter.logError(TAG, "bind foreground service failed");
            connection = null;
            control.initProjectionOrReport();
        }
    }

    void stopService() {
        if (connection != null) {
            org.webrtc.ali.ContextUtils.getApplicationContext().unbindService(connection);
            connection = null;
        }
    }
}
