/*
 * Supplies the screen-share notification; returning null selects the default.
 */
package com.alivc.rtc.share;

import android.app.Notification;

import com.aliyun.aio.keep.API;

@API
public interface IScreenShareNotificationFactory
{
    Notification createNotification();
}
