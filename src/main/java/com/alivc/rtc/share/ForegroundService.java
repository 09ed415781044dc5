/*
 * Runs a started or bound service in the foreground, declaring the media-projection service type
 * on Android Q and later. Both onBind and onStartCommand build a notification and pass it to
 * startForeground under the fixed id 17. The notification comes from the factory registered on
 * ScreenShareControl when it yields one; otherwise a default is built from the app's icon and
 * label, and tapping it opens ScreenCaptureAssistantActivity. The "alirtc_push" channel is created
 * before any default notification is used on Android O and later. onDestroy leaves the foreground
 * state and removes the notification.
 */
package com.alivc.rtc.share;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.alivc.rtc.log.LogRouter;

public class ForegroundService extends Service {

    /**
     * A missing factory and a factory returning null both fall back to the default, so callers
     * always receive a notification.
     */
    private Notification buildNotification() {
        Notification notification = ScreenShareControl.getNotificationFactory() == null ? null : ScreenShareControl.getNotificationFactory().createNotification();
        if (notification == null) {
            notification = buildDefaultNotification();
        }
        return notification;
    }

    /**
     * Builds a high-priority notification whose title, ticker and text are all the app label and
     * whose icons come from one resource id.
     */
    private Notification buildDefaultNotification() {

        Intent notificationIntent = new Intent(this, ScreenCaptureAssistantActivity.class);
        PendingIntent pendingIntent = null;
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        ApplicationInfo applicationInfo = this.getApplicationContext().getApplicationInfo();
        int nIconResId = applicationInfo.icon;
        Bitmap iconBitmap = null;
        // If the app icon cannot be decoded to a non-empty bitmap, the platform default app icon
        // replaces it for both the large and small icon, keeping them consistent.
        try {
            iconBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), nIconResId);
            if (iconBitmap == null || iconBitmap.getByteCount() == 0) {
                LogRouter.logError("ForegroundService", "Couldn't load icon from icon of applicationInfo, use android default");
                nIconResId = android.R.drawable.sym_def_app_icon;
                iconBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), nIconResId);
            }
        } catch (Exception e) {
            nIconResId = android.R.drawable.sym_def_app_icon;
            iconBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), nIconResId);
        }
        // On Android O and later a notification needs an existing channel; creating a channel
        // whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("alirtc_push", "alirtc_push", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        String strAppName = this.getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo).toString();
        // Builder errors are only logged, and build still runs with whatever fields were set
        // before the failure.
        try {
            notificationBuilder
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(iconBitmap).setTicker(strAppName).setContentTitle(strAppName)
                    .setSmallIcon(nIconResId).setContentText(strAppName)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId("alirtc_push");
            }
        } catch (Exception ex) {
            LogRouter.logError("ForegroundService", "build exception msg:" + ex.getMessage());
        }
        Notification notification = notificationBuilder.build();
        // Assigning defaults after build replaces the DEFAULT_VIBRATE set on the builder, so only
        // the sound default remains.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Ongoing and no-clear flags stop the user from swiping the notification away while the
        // service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Binding also promotes the service to the foreground; the returned Binder has no methods, so
     * binding only keeps the service alive. A failing startForeground is logged and the bind still
     * succeeds.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogRouter.logInfo("ForegroundService", "onBind()");
        Notification notification = buildNotification();
        try {
            // The three-argument form declares the media-projection type, which must also be
            // declared for this service in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(17, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(17, notification);
            }
        } catch (Exception exception) {
            LogRouter.logError("ForegroundService", "onBind exception msg:" + exception.getMessage());
        }
        return new Binder();
    }

    /**
     * Same promotion as onBind, but the notification is first posted with notify under id 17;
     * startForeground reuses that id, so the same entry is taken over rather than a second one
     * added.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("alirtc_push", "alirtc_push", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = buildNotification();
        notificationManager.notify(17, notification);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(17, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(17, notification);
            }
        } catch (Exception exception) {
            LogRouter.logError("ForegroundService", "onStartCommand exception msg:" + exception.getMessage());
        }
        // Returns the base Service result, so restart behaviour is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }
}
