package org.webrtc.utils.phone;

/**
 * Hears the phone's call state (TelephonyManager CALL_STATE_*).
 */
public interface PhoneStateListener {
    void onCallStateIdle();

    void onCallStateRinging();

    /**
     * A call is dialing, active or on hold.
     */
    void onCallStateOffHook();
}
