package org.webrtc.ali.voiceengine;

import org.webrtc.ali.AliVcBusinessType;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

/**
 * The engine's audio manager, created and driven by the native engine. It owns the
 * AudioDeviceManager, made with the engine's settings, and is its route listener: route,
 * interruption, focus and volume changes go on to the engine while UI callbacks are enabled.
 */
@CalledByNative
public class WebRtcAudioManager implements AudioDeviceManager.RouteListener {
    private static final String TAG = "WebRtcAudioManager";

    /** Set while an engine lives: its constructor turns it on, its destroy off. */
    public static volatile boolean mUiCallbackEnable = false;

    /**
     * Handle handed back to the engine on every callback; this class never frees it.
     */
    private final long nativeAudioManager;
    /**
     * Passed to the AudioDeviceManager and to each routing call.
     */
    private final boolean async;
    private final AudioDeviceManager deviceManager;

    @CalledByNative
    WebRtcAudioManager(long nativeAudioManager, int businessType, boolean async, boolean delayedBluetooth,
                       boolean focusEnabled, int focusUsage) {
        this.nativeAudioManager = nativeAudioManager;
        this.async = async;
        // businessType is an ordinal of AliVcBusinessType; a value outside it throws.
        deviceManager = new AudioDeviceManager(AliVcBusinessType.values()[businessType], async, delayedBluetooth,
                focusEnabled, focusUsage);
        // Listening from construction, so every change after startMonitor reaches the engine,
        // subject to mUiCallbackEnable.
        deviceManager.setRouteListener(this);
    }

    /**
     * Starts following devices, calls and volumes, takes audio focus and routes to the default
     * device (the speaker unless defaultToSpeaker is false).
     */
    @CalledByNative
    int startMonitor(boolean defaultToSpeaker) {
        AlivcLog.i(TAG, "startMonitor, default speaker: " + defaultToSpeaker);
        int ret = deviceManager.startMonitor();
        // The startMonitor result is returned as is; focus and default routing are set even when
        // it reports failure.
        deviceManager.registerAudioFocusChangeListener();
        deviceManager.setDefaultAudioDevice2(defaultToSpeaker
                ? AudioDeviceManager.AudioDevice.SPEAKER_PHONE : AudioDeviceManager.AudioDevice.EARPIECE, async);
        return ret;
    }

    /** Stops following and gives back the audio state found at start. */
    @CalledByNative
    void stopMonitor() {
        AlivcLog.i(TAG, "stopMonitor");
        deviceManager.stopMonitor();
        deviceManager.restoreAudioState();
    }

    /** The speaker, or the earpiece, unless a headset takes the route. */
    @CalledByNative
    int setSpeakerphoneOn(boolean on) {
        // Returns the device manager's code for the selection.
        return deviceManager.selectAudioDevice(on
                ? AudioDeviceManager.AudioDevice.SPEAKER_PHONE : AudioDeviceManager.AudioDevice.EARPIECE, async);
    }

    /** AudioManager.MODE_*, used from the next route change. */
    @CalledByNative
    void setAudioMode(int mode) {
        deviceManager.setAudioMode(mode);
    }

    @CalledByNative
    void onBluetoothScoChanged(boolean on) {
        // Passed straight to the device manager.
        deviceManager.onBluetoothScoChanged(on);
    }

    @Override
    public void onAudioRouteChanged(int device) {
        // The flag is static, so it gates the callbacks of every instance; while it is off, events
        // are dropped, not queued.
        if (mUiCallbackEnable) {
            nativeOnAudioRouteChanged(nativeAudioManager, device);
        }
    }

    @Override
    public void onAudioInterrupted(boolean interrupted) {
        if (mUiCallbackEnable) {
            nativeOnAudioInterrupted(nativeAudioManager, interrupted);
        }
    }

    @Override
    public void onAudioFocusChanged(int focusChange) {
        if (mUiCallbackEnable) {
            nativeOnAudioFocusChanged(nativeAudioManager, focusChange);
        }
    }

    @Override
    public void onAudioVolumeChanged(int mediaVolume, int voiceCallVolume) {
        if (mUiCallbackEnable) {
            nativeOnAudioVolumeChanged(nativeAudioManager, mediaVolume, voiceCallVolume);
        }
    }

    private native void nativeOnAudioRouteChanged(long nativeAudioManager, int device);

    private native void nativeOnAudioInterrupted(long nativeAudioManager, boolean interrupted);

    private native void nativeOnAudioFocusChanged(long nativeAudioManager, int focusChange);

    private native void nativeOnAudioVolumeChanged(long nativeAudioManager, int mediaVolume, int voiceCallVolume);
}
