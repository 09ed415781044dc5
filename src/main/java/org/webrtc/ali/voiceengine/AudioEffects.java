package org.webrtc.ali.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import org.webrtc.utils.AlivcLog;

/**
 * The platform's echo canceller and noise suppressor on a recording's audio session. The switches
 * are kept and applied whenever effects are enabled on a session.
 */
public class AudioEffects {
    private static final String TAG = "AudioEffects";

    private AcousticEchoCanceler aec = null;
    private NoiseSuppressor ns = null;
    private boolean shouldEnableAec = false;
    private boolean shouldEnableNs = false;

    /** Null when the platform has neither effect. */
    public static AudioEffects create() {
        // One effect is enough to create the object; the setter for the missing effect then
        // returns false.
        if (!AcousticEchoCanceler.isAvailable() && !NoiseSuppressor.isAvailable()) {
            AlivcLog.i(TAG, "no built-in AEC or NS on this platform");
            return null;
        }
        return new AudioEffects();
    }

    /** Returns false when the platform has no echo canceller. */
    public boolean setAEC(boolean enable) {
        if (!AcousticEchoCanceler.isAvailable()) {
            return false;
        }
        // The switch is stored even with no session attached, so the next enable applies it.
        shouldEnableAec = enable;
        if (aec != null) {
            aec.setEnabled(enable);
        }
        return true;
    }

    /** Returns false when the platform has no noise suppressor. */
    public boolean setNS(boolean enable) {
        if (!NoiseSuppressor.isAvailable()) {
            return false;
        }
        shouldEnableNs = enable;
        if (ns != null) {
            ns.setEnabled(enable);
        }
        return true;
    }

    /** Attaches the effects to the session, each on or off as switched. */
    public void enable(int audioSession) {
        // Drops the effects on any earlier session first, so calling enable again doesn't leave
        // them attached.
        release();
        if (AcousticEchoCanceler.isAvailable()) {
            // create can return null even when the effect is available; that effect is then
            // skipped and logged as off.
            aec = AcousticEchoCanceler.create(audioSession);
            if (aec != null) {
                aec.setEnabled(shouldEnableAec);
            }
        }
        if (NoiseSuppressor.isAvailable()) {
            ns = NoiseSuppressor.create(audioSession);
            if (ns != null) {
                ns.setEnabled(shouldEnableNs);
            }
        }
        // Logs the effective state: on only when the effect exists and its switch is on.
        AlivcLog.i(TAG, "enable session " + audioSession + ": aec " + (aec != null && shouldEnableAec)
                + ", ns " + (ns != null && shouldEnableNs));
    }

    public void release() {
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (ns != null) {
            ns.release();
            ns = null;
        }
    }
}
