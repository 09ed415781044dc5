/*
 * start posts a registration to the main thread, and stop cancels it or unregisters whatever it
 * registered. pendingStart is shared between them: start sets it, register runs only if it is
 * still set and then clears it, and stop clears it as well. Because every method is synchronized,
 * a stop that comes between the post and its run makes the registration do nothing. A
 * SecurityException on listen leaves no system listener, so a later stop has nothing to
 * unregister. Call states other than idle, ringing and off-hook are dropped.
 */
package org.webrtc.utils.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.webrtc.utils.AlivcLog;

/**
 * Watches the phone's call state and tells a PhoneStateListener. The system listener is made and
 * registered on the main thread, whose looper delivers the changes.
 */
public class PhoneStateMonitor {
    private static final String TAG = "PhoneStateMonitor";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TelephonyManager telephonyManager;
    private android.telephony.PhoneStateListener systemListener;
    private Runnable pendingStart;

    public synchronized void start(Context context, PhoneStateListener listener) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || listener == null) {
            AlivcLog.e(TAG, "start: no telephony service or listener");
            return;
        }
        // Kept so stop can both take it off the queue and, by clearing it, stop a run that is
        // already waiting for the lock.
        pendingStart = () -> register(listener);
        mainHandler.post(pendingStart);
    }

    public synchronized void stop() {
        if (pendingStart != null) {
            mainHandler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        // LISTEN_NONE unregisters the listener. It is skipped when registration never ran or
        // failed.
        if (telephonyManager != null && systemListener != null) {
            telephonyManager.listen(systemListener, android.telephony.PhoneStateListener.LISTEN_NONE);
        }
        systemListener = null;
    }

    private synchronized void register(PhoneStateListener listener) {
        // Null here means stop ran after the post, so nothing is registered.
        if (pendingStart == null) {
            return;
        }
        pendingStart = null;
        systemListener = new android.telephony.PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        listener.onCallStateIdle();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        listener.onCallStateRinging();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        listener.onCallStateOffHook();
                        break;
                    default:
                        break;
                }
            }
        };
        try {
            telephonyManager.listen(systemListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            AlivcLog.e(TAG, "no permission to read the call state: " + e);
            // Left null so stop does not try to unregister a listener that was never added.
            systemListener = null;
        }
    }
}
