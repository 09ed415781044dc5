package org.webrtc.ali.voiceengine;

import android.media.AudioManager;

import org.webrtc.utils.AlivcLog;

/**
 * Applies an audio mode and a speaker state to the AudioManager. MODE_INVALID leaves the mode as
 * it is. A speaker-off request while Bluetooth SCO is on also routes the call audio over SCO.
 */
public class SpeakerphoneSetter implements Runnable {
    private final int audioMode;
    private final boolean speakerOn;
    private final AudioManager audioManager;
    private final AudioDeviceManager deviceManager;

    public SpeakerphoneSetter(int audioMode, boolean speakerOn, AudioManager audioManager, AudioDeviceManager deviceManager) {
        this.audioMode = audioMode;
        this.speakerOn = speakerOn;
        this.audioManager = audioManager;
        this.deviceManager = deviceManager;
    }

    @Override
    public void run() {
        // Nothing to act on: the task ends without logging.
        if (audioManager == null) {
            return;
        }
        try {
            // The mode goes first, so the speaker and SCO changes below are made under the new
            // mode.
            if (audioMode != AudioManager.MODE_INVALID && audioManager.getMode() != audioMode) {
                audioManager.setMode(audioMode);
            }
            if (audioManager.isSpeakerphoneOn() != speakerOn) {
                audioManager.setSpeakerphoneOn(speakerOn);
            }
            // SCO is only ever turned on here; a speaker-on request leaves it as it is.
            if (!speakerOn && deviceManager != null && deviceManager.isBluetoothAvailable()) {
                audioManager.setBluetoothScoOn(true);
            }
            AlivcLog.i("AliRtcAudioManager", "SpeakerphoneSetter mode=" + audioManager.getMode() + ", speaker=" + speakerOn);
        } catch (Exception e) {
            // A throwing step leaves the later ones undone; the failure is only logged.
            AlivcLog.e("AliRtcAudioManager", "SpeakerphoneSetter error: " + e);
        }
    }
}
