/*
 * Static audio helpers. The class keeps process-wide audio state (microphone mute, routing flag,
 * input and output sample rates), which a static initializer sets and synchronized getters read.
 * It also checks the running API level, checks runtime permissions (including the Bluetooth ones),
 * and turns integer state codes into readable strings for logging.
 */
package org.webrtc.ali.voiceengine;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build.VERSION;
import android.os.Process;

import org.webrtc.utils.AlivcLog;

public final class AudioUtils {
    /**
     * Read once at class load from SDK_INT, so every isAtLeastApi check compares against the
     * device's platform level, not the app's target SDK.
     */
    private static final int sdkVersion;
    private static boolean audioRoutingActive;
    private static boolean microphoneMuted;
    private static int sampleRate;
    private static int outputSampleRate;

    public AudioUtils() {
    }

    /**
     * These getters are static synchronized, so they lock the AudioUtils class object. Writes made
     * under that same lock are visible here.
     */
    public static synchronized boolean getMicrophoneMuted() {
        return microphoneMuted;
    }

    public static synchronized int getOutputSampleRate() {
        return outputSampleRate;
    }

    public static synchronized boolean getAudioRoutingActive() {
        return audioRoutingActive;
    }

    public static synchronized int getSampleRate() {
        return sampleRate;
    }

    public static boolean isAtLeastApi17() {
        return sdkVersion >= 17;
    }

    public static boolean isAtLeastApi21() {
        return sdkVersion >= 21;
    }

    public static boolean isAtLeastApi23() {
        return sdkVersion >= 23;
    }

    public static boolean isAtLeastApi26() {
        return sdkVersion >= 26;
    }

    /**
     * For example, a thread named worker with id 42 gives "@[name=worker, id=42]".
     */
    public static String describeCurrentThread() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static boolean hasPermission(Context context, String permission) {
        // The check uses this process's pid and uid. A result of 0 is
        // PackageManager.PERMISSION_GRANTED; any other result, such as denied, yields false.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == 0;
    }

    public static AudioManager getAudioManager(Context context) {
        // "audio" is the value of Context.AUDIO_SERVICE.
        return (AudioManager)context.getSystemService("audio");
    }

    public static void checkCondition(boolean state) {
        // Throws an unchecked exception, so callers can use it as an inline assertion without
        // declaring throws.
        if (!state) {
            throw new IllegalStateException("Expected condition to be true");
        }
    }

    public static void sleepQuietly(long milliseconds) {
        try {
            // If the sleep is interrupted, the exception is swallowed and the method returns
            // early. The thread's interrupted status stays cleared.
            Thread.sleep(milliseconds);
        } catch (InterruptedException ignored) {
        }

    }

    public static boolean hasBluetoothPermissions(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        int apiLevel = VERSION.SDK_INT;
        // The legacy BLUETOOTH permission is only checked unless both device and target are API 31+.
        boolean checkLegacyBluetoothPermission;
        // Worked cases: device 31 with target 30 checks both BLUETOOTH_CONNECT and BLUETOOTH.
        // Device 30 checks only BLUETOOTH. Device and target both 31 or higher check only
        // BLUETOOTH_CONNECT.
        if (apiLevel >= 31 && targetSdkVersion >= 31) {
            checkLegacyBluetoothPermission = false;
        } else {
            checkLegacyBluetoothPermission = true;
        }

        // The first missing permission is logged with both API levels, and the method returns
        // false without checking further.
        if (apiLevel >= 31 && !hasPermission(context, "android.permission.BLUETOOTH_CONNECT")) {
            AlivcLog.e("WebRtcAudioUtils", "lacks BLUETOOTH_CONNECT permission, API =" + apiLevel + ", target =" + targetSdkVersion);
            return false;
        } else if (checkLegacyBluetoothPermission && !hasPermission(context, "android.permission.BLUETOOTH")) {
            AlivcLog.e("WebRtcAudioUtils", "lacks BLUETOOTH permission, API=" + apiLevel + ", target =" + targetSdkVersion);
            return false;
        } else {
            return true;
        }
    }

    // Covers both profile connection states (0-3) and adapter states (10-13).
    public static String audioStateToString(int state) {
        switch(state) {
        case 0:
            return "DISCONNECTED";
        case 1:
            return "CONNECTING";
        case 2:
            return "CONNECTED";
        case 3:
            return "DISCONNECTING";
        default:
            // Codes outside 0..3 fall through to this second switch, so adapter states share the
            // method. For example, 12 maps to "ON", and 5 maps to "INVALID".
            switch(state) {
            case 10:
                return "OFF";
            case 11:
                return "TURNING_ON";
            case 12:
                return "ON";
            case 13:
                return "TURNING_OFF";
            default:
                return "INVALID";
            }
        }
    }

    public static String connectionStateToString(int state) {
        switch(state) {
        // Here -1 is ERROR, and 1 and 2 are ordered opposite to the profile states above: 1 is
        // CONNECTED and 2 is CONNECTING.
        case -1:
            return "ERROR";
        case 0:
            return "DISCONNECTED";
        case 1:
            return "CONNECTED";
        case 2:
            return "CONNECTING";
        default:
            return "INVALID";
        }
    }

    public static String audioFocusChangeToString(int focusChange) {
        switch(focusChange) {
        case -3:
            return "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
        case -2:
            return "AUDIOFOCUS_LOSS_TRANSIENT";
        case -1:
            return "AUDIOFOCUS_LOSS";
        // Zero and every unlisted code share this branch. The case order does not change which
        // string a value maps to.
        case 0:
        default:
            return "AUDIOFOCUS_INVALID";
        case 1:
            return "AUDIOFOCUS_GAIN";
        case 2:
            return "AUDIOFOCUS_GAIN_TRANSIENT";
        case 3:
            return "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
        case 4:
            return "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
        }
    }

    public static String permissionResultToString(int permissionResult) {
        // Only codes 0 to 2 have names; anything else reports "UNKNOWN".
        switch(permissionResult) {
        case 0:
            return "FAILED";
        case 1:
            return "GRANTED";
        case 2:
            return "DELAYED";
        default:
            return "UNKNOWN";
        }
    }

    static {
        sdkVersion = VERSION.SDK_INT;
        audioRoutingActive = false;
        microphoneMuted = false;
        // Both rates start at 16000 Hz, so the getters return that value until the fields are
        // changed.
        sampleRate = 16000;
        outputSampleRate = 16000;

    }
}
