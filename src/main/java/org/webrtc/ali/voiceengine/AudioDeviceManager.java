/*
 * Tracks which audio outputs are connected and picks one route for playback, then reports that
 * route to a RouteListener as an integer code. The outputs it tracks are Bluetooth through
 * BluetoothManager, wired headsets through the headset-plug broadcast and an output-device scan,
 * the speaker, and the earpiece when the device has telephony. startMonitor snapshots the current
 * mode, speaker and mic state and registers the listeners; stopMonitor removes them and restores
 * mic mute, while restoreAudioState puts speaker and mode back. Connection changes flow through
 * onDeviceConnectStatusChanged into updateAudioDeviceState, which rebuilds the available set,
 * chooses Bluetooth, then wired, then the user's or default choice, and applies it via
 * setAudioDeviceInternal2 and SpeakerphoneSetter. Phone-call, volume and audio-focus events are
 * also forwarded to the listener, and the call handler puts the speaker state back once a call
 * ends.
 */
package org.webrtc.ali.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

import org.webrtc.ali.AliVcBusinessType;
import org.webrtc.ali.HandlerProvider;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.phone.PhoneStateListener;
import org.webrtc.utils.phone.PhoneStateMonitor;

public class AudioDeviceManager {

    /**
     * Application context from ContextUtils; receivers are registered on it and
     * hasTelephonyFeature queries its PackageManager.
     */
    private Context    context;
    private AudioManager audioManager;
    private Handler    mainHandler;

    /**
     * When true, the constructor takes handler from HandlerProvider and speaker changes are posted
     * there; when false, handler stays null and every change runs on the caller's thread.
     */
    private boolean   async                  = false;
    /**
     * When true, the BluetoothManager is created in startMonitor but only started from
     * onBluetoothScoChanged, and checkAndUpdateConnectedDevices scans wired and Bluetooth outputs
     * in separate passes.
     */
    private boolean  delayedBluetooth         = false;
    private Handler handler;

    /**
     * Only when this is true, on API 26 or later, is an AudioFocusRequest built; focusUsage, if
     * above zero, becomes its AudioAttributes usage.
     */
    private boolean  focusEnabled          = false;
    private int     focusUsage       = 0;
    /**
     * The saved fields are a snapshot taken by startMonitor; MODE_INVALID means no snapshot yet,
     * and restoreAudioState then skips setMode.
     */
    private int     savedAudioMode          = AudioManager.MODE_INVALID;
    private boolean    savedSpeakerOn     = false;
    private boolean    savedMicMute       = false;

    /**
     * Route used when no Bluetooth or wired device is present and the user chose neither EARPIECE
     * nor SPEAKER_PHONE; setDefaultAudioDevice2 only ever stores SPEAKER_PHONE or EARPIECE here.
     */
    private AudioDevice defaultDevice      = AudioDevice.SPEAKER_PHONE;
    /**
     * Set by selectAudioDevice; updateAudioDeviceState resets it to NONE when a chosen Bluetooth
     * device is gone.
     */
    private AudioDevice       userSelectedDevice  = AudioDevice.NONE;
    /**
     * Volatile because route changes can come from receivers, the phone monitor, the main handler
     * and callers; it is read by applySpeakerphoneOn to pick the audio mode.
     */
    private volatile AudioDevice selectedDevice   = AudioDevice.NONE;
    /**
     * Replaced with a fresh set on each updateAudioDeviceState, not edited in place, except for
     * the Bluetooth removal when startAudio fails.
     */
    private Set<AudioDevice> availableDevices   = new HashSet<AudioDevice>();

    /**
     * Last value passed to applySpeakerphoneOn, overwritten with the real system state when a call
     * rings; it is reapplied when the call goes idle and on AUDIOFOCUS_GAIN for kRTC.
     */
    private boolean speakerOn; // setSpeakerphoneOn
    /**
     * Set on ringing or off-hook, cleared on idle so the speaker is restored only after an
     * interruption was actually seen.
     */
    private boolean interruptedByCall;

    /**
     * Value last handed to SpeakerphoneSetter; the delayed post-call runnable applies it again.
     */
    private boolean  speakerOnRequest         = true;
    private boolean  autoRouteSpeaker         = false;

    /**
     * Both flags start false and are compared in onWiredHeadsetChanged so repeated broadcasts with
     * the same state cause no route update.
     */
    private boolean wiredPlugged     = false;             // wiredHeadset on/off
    private boolean wiredMic         = false;             // wiredHeadset has mic or not

    /**
     * Starts as the system mode at construction and changes only through setAudioMode;
     * applySpeakerphoneOn uses it to choose between MODE_NORMAL and MODE_IN_COMMUNICATION and
     * never writes it.
     */
    private int audioMode;
    private BluetoothManager bluetoothManager = null;

    private AliVcBusinessType businessType = AliVcBusinessType.kUnknown;

    /**
     * Cached stream volumes, filled by the constructor and then by volume broadcasts; each
     * listener callback sends both values together.
     */
    private int mediaVolume = -1;
    private int voiceCallVolume = -1;


    /**
     * Guards routeListener in setRouteListener and in the route, interruption and focus callbacks.
     */
    private Object lock = new Object();
    private RouteListener routeListener = null;
    public interface RouteListener {
        /**
         * Receives the code from getDeviceCode, for example 4 for SPEAKER_PHONE or 0 for NONE.
         */
        void onAudioRouteChanged(int device);
        /**
         * true on ringing or off-hook, false when the call goes idle.
         */
        void onAudioInterrupted(boolean interrupted);

        /**
         * audio focus change callback
         *
         * @param focusChange one of the AudioManager AUDIOFOCUS_* values
         */
        void onAudioFocusChanged(int focusChange);

        /**
         * volume change callback
         *
         * @param mediaVolume on media stream
         * @param voiceCallVolume on voice call stream
         */
        void onAudioVolumeChanged(int mediaVolume, int voiceCallVolume);
    }

    /**
     * These stay null when not registered; the unregister methods check for null and clear them
     * afterwards.
     */
    private BroadcastReceiver wiredReceiver = null;
    private BroadcastReceiver volumeReceiver = null;
    private PhoneStateMonitor phoneStateMonitor = null;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    /**
     * Holds an AudioFocusRequest, cast where used; it is non-null only after a focus request was
     * built on API 26 or later with focusEnabled set.
     */
    private Object focusRequest = null;

    /** AudioDevice is the names of possible audio devices that we currently
     * support.
     *
     * NONE : no audio device selected of has connected
     * SPEAKER_PHONE : speaker in the phone
     * WIRED_HEADSET : Wired device mic
     * WIRED_HEADSET_NO_MIC : Wired device no mic
     * EARPIECE : Phone receiver
     * BLUETOOTH_SCO : Bluetooth headset
     * BLUETOOTH_A2DP : Bluetooth earphones
     */
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        WIRED_HEADSET_NO_MIC,
        EARPIECE,
        BLUETOOTH_SCO,
        BLUETOOTH_A2DP,
        /**
         * Reported as code 0 by getDeviceCode; setAudioDeviceInternal2 logs it as invalid and
         * leaves the speaker untouched.
         */
        NONE
    }


    /**
     * The device set is only logged; the listener receives just the numeric code of the selected
     * device.
     */
    private void notifyAudioDeviceChanged(AudioDevice device, Set<AudioDevice> devices) {
        AlivcLog.i("AliRtcAudioManager", "onAudioDeviceChanged, audioDevice: " + device +
                ", availableAudioDevices: " + devices);

        synchronized (lock) {
            if (routeListener != null) {
                routeListener.onAudioRouteChanged(getDeviceCode(device));
            }
        }
    }

    /**
     * Drops repeats; for example, if the startup scan already recorded a plugged headset with mic,
     * an identical plug broadcast returns here without a route update.
     */
    private void onWiredHeadsetChanged(boolean plugged, boolean hasMic) {
        AlivcLog.i("AliRtcAudioManager", "onWiredHeadSetChanged, plugged: " + plugged + ", mic: " + hasMic);

        if (wiredPlugged == plugged && wiredMic == hasMic) {
            AlivcLog.i("AliRtcAudioManager", "onWiredHeadSetChanged, WiredHead status is not changed!");
            return;
        }

        wiredPlugged = plugged;
        wiredMic = hasMic;

        // On a disconnect, onDeviceConnectStatusChanged refreshes the route only if the reported
        // device is the selected one.
        if (hasMic) { onDeviceConnectStatusChanged(AudioDevice.WIRED_HEADSET, plugged); }
        else { onDeviceConnectStatusChanged(AudioDevice.WIRED_HEADSET_NO_MIC, plugged); }
    }

    /**
     * Maps call states to interruption callbacks and saves or restores the speaker around a call.
     */
    private void onPhoneStateChanged(int phoneState) {
        AlivcLog.i("AliRtcAudioManager", "onPhoneStateChanged, state: " + phoneState);

        switch (phoneState) {
            case TelephonyManager.CALL_STATE_IDLE:
                synchronized (lock) {
                    if (routeListener != null) {
                        routeListener.onAudioInterrupted(false);
                    }
                }

                // Restores only after a ringing or off-hook was seen, so an idle event with no
                // call before it changes nothing.
                if (interruptedByCall) {
                    interruptedByCall = false;
                    // After an incoming call this is the system speaker state captured at ringing;
                    // after only an off-hook it is the last value this class applied.
                    setSpeakerphoneOn(speakerOn);

                    // Re-apply the requested speaker route a while after the call has ended.
                    Handler delayHandler = async ? handler : mainHandler;
                    // A delayed post is made only with a handler and either async mode or
                    // autoRouteSpeaker; the runnable rechecks autoRouteSpeaker when it runs, so in
                    // async mode without it the post does nothing. The setter call above runs
                    // first, so its callback clearing cannot cancel this post.
                    if (delayHandler != null && (async || autoRouteSpeaker)) {
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (autoRouteSpeaker && audioManager != null) {
                                    // Calls AudioManager directly, so no mode change and no
                                    // SpeakerphoneSetter are involved in this reapply.
                                    audioManager.setSpeakerphoneOn(speakerOnRequest);
                                }
                            }
                        }, 2000L);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                synchronized (lock) {
                    if (routeListener != null) {
                        routeListener.onAudioInterrupted(true);
                    }
                }

                // Reads the real speaker state before the call changes it; off-hook does not
                // overwrite it, so a ring followed by off-hook keeps the pre-call value.
                speakerOn = audioManager.isSpeakerphoneOn();
                interruptedByCall = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                synchronized (lock) {
                    if (routeListener != null) {
                        routeListener.onAudioInterrupted(true);
                    }
                }
                interruptedByCall = true;
                break;

            default:
                break;
        }
    }

    /**
     * Updates only the cache for the given stream and reports both cached values, so the other
     * stream's value comes from its last reading.
     */
    private void onVolumeChanged(int stream, int currentVolume) {
        try {
            if (stream == AudioManager.STREAM_MUSIC) {
                mediaVolume = currentVolume;
            } else if (stream == AudioManager.STREAM_VOICE_CALL) {
                voiceCallVolume = currentVolume;
            }
            if (routeListener != null) {
                routeListener.onAudioVolumeChanged(mediaVolume, voiceCallVolume);
            }
            AlivcLog.i("AliRtcAudioManager", "onAudioVolumeChanged, mediaVolume: " + mediaVolume + ", voiceCallVolume: " + voiceCallVolume);
        } catch (Exception e) {
            AlivcLog.i("AliRtcAudioManager", "onAudioVolumeChanged, get volume error: " + e.toString());
        }
    }

    /**
     * Maps the enum to the integer route codes sent to the listener; no device maps to 5, and NONE
     * falls to the default of 0.
     */
    private int getDeviceCode(AudioDevice device) {
        int code = 0;
        switch (device) {
            case WIRED_HEADSET:
                code = 1;
                break;
            case EARPIECE:
                code = 2;
                break;
            case WIRED_HEADSET_NO_MIC:
                code = 3;
                break;
            case SPEAKER_PHONE:
                code = 4;
                break;
            case BLUETOOTH_SCO:
                code = 6;
                break;
            case BLUETOOTH_A2DP:
                code = 7;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Only reads state: the initial stream volumes and mode are cached so the first callbacks
     * carry real values; no listener is registered until startMonitor.
     */
    public AudioDeviceManager(AliVcBusinessType businessType, boolean async, boolean delayedBluetooth,
                              boolean focusEnabled, int focusUsage) {
        AlivcLog.i("AliRtcAudioManager", "AliRtcAudioManager ctor, AlivcBusiness:" + businessType
        + " async: " + async + " delayblue:" + delayedBluetooth
        + " focus: " + focusEnabled + " usage: " + focusUsage);

        context = org.webrtc.ali.ContextUtils.getApplicationContext();
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        mainHandler = new Handler(Looper.getMainLooper());
        this.businessType = businessType;
        this.async = async;
        if (async) {
            handler = HandlerProvider.getHandler();
        }
        this.delayedBluetooth = delayedBluetooth;
        this.focusEnabled = focusEnabled;
        this.focusUsage = focusUsage;
        mediaVolume = getStreamVolume(AudioManager.STREAM_MUSIC);
        voiceCallVolume = getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        audioMode = audioManager.getMode();
    }

    /**
     * selectedDevice is written before the speaker call because applySpeakerphoneOn reads it to
     * choose the mode; swapping the order would pick the mode for the previous device.
     */
    private void setAudioDeviceInternal2(AudioDevice device) {
        AlivcLog.i("AliRtcAudioManager", "setAudioDeviceInternal(current audio device = " + selectedDevice + ")-(new audio device = " + device+ ")-(current devices = " + availableDevices.toString() + ")");

        selectedDevice = device;
        switch (device) {
            case SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                break;
            case EARPIECE:
                setSpeakerphoneOn(false);
                break;
            case BLUETOOTH_SCO:
                setSpeakerphoneOn(false);
                break;
            case BLUETOOTH_A2DP:
                setSpeakerphoneOn(false);
                break;
            case WIRED_HEADSET:
            case WIRED_HEADSET_NO_MIC:
                setSpeakerphoneOn(false);
                break;
            default:
                AlivcLog.e("AliRtcAudioManager", "Invalid audio device selection");
                break;
        }
    }

    /**
     * Always asks for the posted path; it is taken only when async was set at construction and a
     * handler exists.
     */
    private void setSpeakerphoneOn(boolean speakerOn) {
        applySpeakerphoneOn(speakerOn, true);
    }

    /**
     * Picks a target mode from selectedDevice and audioMode, then hands mode and speaker flag to
     * SpeakerphoneSetter. Example: speaker on with SPEAKER_PHONE selected and audioMode
     * MODE_NORMAL gives MODE_NORMAL, any other audioMode gives MODE_IN_COMMUNICATION.
     */
    private void applySpeakerphoneOn(final boolean speakerOn, boolean isAsync) {
        AlivcLog.i("AliRtcAudioManager", "setSpeakerphoneOn start : " + speakerOn + ", async : " + isAsync);

        // Assigns the field from the parameter of the same name.
        this.speakerOn = speakerOn;
        // The mode stays MODE_INVALID when no branch below matches, for example a speaker request
        // while the selected device is not SPEAKER_PHONE, or a NONE selection.
        int newMode = AudioManager.MODE_INVALID;
        if (speakerOn) {
            if (selectedDevice == AudioDevice.SPEAKER_PHONE) { // SPEAKER_PHONE
                if (audioMode == AudioManager.MODE_NORMAL) {
                    newMode = AudioManager.MODE_NORMAL;
                    AlivcLog.i("AliRtcAudioManager",
                            "setSpeakerphoneOn, SPEAKER_PHONE, STREAM_MUSIC, currentVolume = " + mediaVolume);
                } else {
                    newMode = AudioManager.MODE_IN_COMMUNICATION;
                    AlivcLog.i("AliRtcAudioManager",
                            "setSpeakerphoneOn, SPEAKER_PHONE, STREAM_VOICE_CALL, currentVolume = " + voiceCallVolume);
                }
            }
        } else {
            // Example: BLUETOOTH_SCO with audioMode MODE_NORMAL and the SCO flag on gives
            // MODE_NORMAL; if SCO is off or audioMode differs, MODE_IN_COMMUNICATION.
            if (selectedDevice == AudioDevice.BLUETOOTH_SCO) {
                if ((audioMode == AudioManager.MODE_NORMAL) && isBluetoothAvailable()) {
                    newMode = AudioManager.MODE_NORMAL;
                } else {
                    newMode = AudioManager.MODE_IN_COMMUNICATION;
                }
                AlivcLog.i("AliRtcAudioManager",
                        "setSpeakerphoneOff, BLUETOOTH, STREAM_VOICE_CALL, currentVolume = " + voiceCallVolume);
            }
            if (selectedDevice == AudioDevice.BLUETOOTH_A2DP) {
                newMode = AudioManager.MODE_NORMAL;
                AlivcLog.i("AliRtcAudioManager",
                        "setSpeakerphoneOff, BLUETOOTH, STREAM_MUSIC, currentVolume = " + mediaVolume);
            }
            if (selectedDevice == AudioDevice.WIRED_HEADSET || selectedDevice == AudioDevice.WIRED_HEADSET_NO_MIC) {
                // Wired routes keep whatever mode setAudioMode last stored.
                newMode = audioMode;
                if (audioMode == AudioManager.MODE_NORMAL) {
                    AlivcLog.i("AliRtcAudioManager",
                            "setSpeakerphoneOff, WIRED_HEADSET, STREAM_MUSIC, currentVolume = " + mediaVolume);
                } else {
                    AlivcLog.i("AliRtcAudioManager",
                            "::audio::setSpeakerphoneOff, WIRED_HEADSET, STREAM_VOICE_CALL, currentVolume = " + voiceCallVolume);
                }
            }
            if (selectedDevice == AudioDevice.EARPIECE) { // EARPIECE
                newMode = AudioManager.MODE_IN_COMMUNICATION;
                AlivcLog.i("AliRtcAudioManager",
                        "setSpeakerphoneOff, EARPIECE, STREAM_VOICE_CALL, currentVolume = " + voiceCallVolume);
            }
        }

        speakerOnRequest = speakerOn;

        // Drops any pending setter and the delayed post-call runnable even on the synchronous
        // path, so only the latest request takes effect.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (async && isAsync && handler != null) {
            handler.post(new SpeakerphoneSetter(newMode, speakerOnRequest, audioManager, this));

        } else {
            // Runs on the caller's thread; restoreAudioState relies on this path through isAsync
            // being false.
            new SpeakerphoneSetter(newMode, speakerOnRequest, audioManager, this).run();
        }

        AlivcLog.i("AliRtcAudioManager",
                "setSpeakerphoneOn end, status=" + speakerOnRequest + ", mode=" + newMode);
    }

    /**
     * Skips the AudioManager call when the mute state already matches.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    private boolean hasTelephonyFeature() {
        PackageManager pm = context.getPackageManager();
        boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return hasTelephony;
    }

    private int getStreamVolume(int streamType) {
        int currentVolume = audioManager.getStreamVolume(streamType);
        return currentVolume;
    }

    /**
     * Only called when Bluetooth permissions are present; if construction throws, bluetoothManager
     * stays null and every Bluetooth branch elsewhere is skipped.
     */
    private void registerBluetoothHeadsetListener() {
        AlivcLog.i("AliRtcAudioManager", "registerBluetoothHeadsetListener");

        try {
            bluetoothManager = new BluetoothManager(context, this, businessType);

            // In delayed mode the manager exists but is started later by onBluetoothScoChanged.
            if (!delayedBluetooth) {
                bluetoothManager.start();
            }
        } catch (Exception e) {
            AlivcLog.i("AliRtcAudioManager", "registerBluetoothHeadsetListener error: " + e.toString());
        }
    }

    private void unRegisterBluetoothHeadsetListener() {
        AlivcLog.i("AliRtcAudioManager", "unRegisterBluetoothHeadsetListener");

        try {
            if (bluetoothManager != null) {
                bluetoothManager.stop();
                bluetoothManager = null;
            }
        } catch (Exception e) {
            AlivcLog.i("AliRtcAudioManager", "unRegisterBluetoothHeadsetListener error: " + e.toString());
        }
    }

    private void registerWiredHeadsetListener() {
        AlivcLog.i("AliRtcAudioManager", "registerWiredHeadsetListener");

        try {
            wiredReceiver = new WiredHeadsetReceiver();
            registerReceiver(wiredReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        } catch (Exception e) {
            AlivcLog.i("AliRtcAudioManager", "registerWiredHeadsetListener error: " + e.toString());
        }
    }

    /**
     * One pass over the output devices that handles only the first match and then stops, in the
     * order the system returns them. Without delayedBluetooth every type is considered; with it,
     * false scans only wired types and true only Bluetooth. Example: delayedBluetooth true and
     * onlyBluetooth false gives true for the wired tests and false for the Bluetooth ones.
     */
    private void checkAndUpdateConnectedDevices(boolean onlyBluetooth) {
        AlivcLog.i("AliRtcAudioManager", "checkAndUpdateConnectedDevices");

        // AudioManager.getDevices needs API 23, so older devices rely on the receivers alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AlivcLog.i("AliRtcAudioManager", "Cannot get devices list under API 21.");
            return;
        }

        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if ((!delayedBluetooth || !onlyBluetooth) &&
                    device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {

                // HeadSet: mic
                onWiredHeadsetChanged(true, true);
                break;
            } else if ((!delayedBluetooth || !onlyBluetooth) &&
                    device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {

                // HeadPhones: no mic
                onWiredHeadsetChanged(true, false);
                break;
            } else if ((!delayedBluetooth || onlyBluetooth) &&
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {

                // Bluetooth: mic
                if (bluetoothManager != null) {
                    // The state is forced to HEADSET_AVAILABLE so the following update tries
                    // bluetoothManager.startAudio; with no manager, the loop still stops here
                    // without reporting the device.
                    bluetoothManager.setState(BluetoothManager.BluetoothState.HEADSET_AVAILABLE);
                    onDeviceConnectStatusChanged(AudioDevice.BLUETOOTH_SCO, true);
                }
                break;
            } else if ((!delayedBluetooth || onlyBluetooth) &&
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {

                // Bluetooth: no mic
                if (bluetoothManager != null) {
                    bluetoothManager.setState(BluetoothManager.BluetoothState.HEADSET_AVAILABLE);
                    onDeviceConnectStatusChanged(AudioDevice.BLUETOOTH_A2DP, true);
                }
                break;
            }
        }
    }

    private void unRegisterWiredHeadsetListener() {
        AlivcLog.i("AliRtcAudioManager", "unRegisterWiredHeadsetListener");

        try {
            if (wiredReceiver != null) {
                unregisterReceiver(wiredReceiver);
                wiredReceiver = null;
            }
        } catch (Exception e) {
            AlivcLog.i("AliRtcAudioManager", "unRegisterWiredHeadsetListener error: " + e.toString());
        }
    }

    private void registerVolumeChangeListener() {
        AlivcLog.i("AliRtcAudioManager", "registerVolumeChangeListener");

        try {
            IntentFilter intentFilter = new IntentFilter();
            // Action string of the system volume broadcast; VolumeReceiver reads its stream type
            // and value extras.
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            volumeReceiver = new VolumeReceiver();
            registerReceiver(volumeReceiver, intentFilter);
        } catch (Exception e) {
            AlivcLog.e("AliRtcAudioManager", "registerVolumeChangeListener error: " + e.toString());
        }
    }

    private void unRegisterVolumeChangeListener() {
        AlivcLog.i("AliRtcAudioManager", "unRegisterVolumeChangeListener");

        try {
            if (volumeReceiver != null) {
                unregisterReceiver(volumeReceiver);
                volumeReceiver = null;
            }
        } catch (Exception e) {
            AlivcLog.e("AliRtcAudioManager", "unRegisterVolumeChangeListener error: " + e.toString());
        }
    }

    /**
     * Routes each call-state callback into onPhoneStateChanged with the matching TelephonyManager
     * constant.
     */
    private void registerPhoneStateListener() {
        AlivcLog.i("AliRtcAudioManager", "registerPhoneStateListener");

        phoneStateMonitor = new PhoneStateMonitor();

        phoneStateMonitor.start(context, new PhoneStateListener() {
            @Override
            public void onCallStateIdle() {
                AlivcLog.i("AliRtcAudioManager", "onCallStateIdle");
                onPhoneStateChanged(TelephonyManager.CALL_STATE_IDLE);
            }

            @Override
            public void onCallStateRinging() {
                AlivcLog.i("AliRtcAudioManager", "onCallStateRinging");
                onPhoneStateChanged(TelephonyManager.CALL_STATE_RINGING);
            }

            @Override
            public void onCallStateOffHook() {
                AlivcLog.i("AliRtcAudioManager", "onCallStateOffHook");
                onPhoneStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
            }
        });
    }

    private void unRegisterPhoneStateListener() {
        AlivcLog.i("AliRtcAudioManager", "unRegisterPhoneStateListener");

        if (phoneStateMonitor != null) {
            phoneStateMonitor.stop();
        }
        phoneStateMonitor = null;
    }

    /**
     * Both receiver helpers do nothing when context is null.
     */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void setRouteListener(RouteListener listener) {
        synchronized (lock) {
            routeListener = listener;
        }
    }

    /**
     * Order matters: the snapshot is taken before the unmute so stopMonitor can restore the
     * caller's mute; the Bluetooth manager is created before the scan so the scan can set its
     * state. Always returns 0; audio focus is not requested here.
     */
    public int startMonitor() {
        savedAudioMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();

        setMicrophoneMute(false);

        AlivcLog.i("AliRtcAudioManager", "AliRtcAudioManager StartMonitor, mSavedAudioMode: " + savedAudioMode
                + ", mSavedIsSpeakerPhoneOn: " + savedSpeakerOn + ", mSavedIsMicrophoneMute: "
                + savedMicMute);

        // Clears the selection so the first update always sees a change and notifies the listener.
        selectedDevice = AudioDevice.NONE;
        availableDevices.clear();

        if (AudioUtils.hasBluetoothPermissions(context)) {
            registerBluetoothHeadsetListener();
        }
        checkAndUpdateConnectedDevices(false);

        registerWiredHeadsetListener();

        registerVolumeChangeListener();

        registerPhoneStateListener();

        return 0;
    }

    /**
     * Pending runnables are removed first so nothing posted earlier runs after the listeners are
     * gone. Only mic mute is restored here; speaker and mode come back through restoreAudioState.
     */
    public void stopMonitor() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        unRegisterBluetoothHeadsetListener();
        unRegisterWiredHeadsetListener();
        unRegisterVolumeChangeListener();
        unRegisterPhoneStateListener();
        unRegisterAudioFocusChangeListener();

        setMicrophoneMute(savedMicMute);
    }

    public void setAutoRouteSpeaker(boolean autoRouteSpeaker) {
        this.autoRouteSpeaker = autoRouteSpeaker;
    }

    /**
     * Restores speaker then mode; the speaker step runs synchronously with the mode picked for the
     * current selectedDevice, and the saved mode is written after it.
     */
    public void restoreAudioState() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Restore previously stored audio states.
        boolean isSpeakerphoneOn = savedSpeakerOn;
        applySpeakerphoneOn(isSpeakerphoneOn, false);

        if (null != audioManager) {
            if (savedAudioMode != AudioManager.MODE_INVALID) {
                audioManager.setMode(savedAudioMode);
            }
        }
    }

    /**
     * Stores the SCO flag in BluetoothManager; in delayed mode each call also starts the manager
     * and scans only Bluetooth outputs.
     */
    public void onBluetoothScoChanged(boolean on) {
        BluetoothManager.setBluetoothScoOn(on);
        if (delayedBluetooth && bluetoothManager != null) {
            bluetoothManager.start();
            checkAndUpdateConnectedDevices(true);
        }
    }


    /**
     * Reports the static SCO flag only while a manager exists; with no manager it returns false.
     */
    public boolean isBluetoothAvailable() {
        boolean isScoOn = false;
        if (bluetoothManager != null)
            isScoOn = BluetoothManager.isScoOn();
        return isScoOn;
    }

    /**
     * Only stores the mode; it takes effect at the next speaker change.
     */
    public void setAudioMode(int audioMode) {
        AlivcLog.i("AliRtcAudioManager", "[audio]::setMode old=" + this.audioMode + ", new=" + audioMode);
        this.audioMode = audioMode;
    }

    /**
     * EARPIECE falls back to SPEAKER_PHONE without telephony; any other value is logged and leaves
     * the default as it was, but the route is still recomputed.
     */
    public void setDefaultAudioDevice2(AudioDevice defaultDevice, boolean async) {
        switch (defaultDevice) {
            case SPEAKER_PHONE:
                this.defaultDevice = defaultDevice;
                break;
            case EARPIECE:
                if (hasTelephonyFeature()) {
                    this.defaultDevice = defaultDevice;
                } else {
                    this.defaultDevice = AudioDevice.SPEAKER_PHONE;
                }
                break;
            default:
                AlivcLog.e("AliRtcAudioManager", "Invalid default audio device selection");
                break;
        }

        AlivcLog.i("AliRtcAudioManager", "setDefaultAudioDevice(device=" + this.defaultDevice + ")");
        updateAudioDeviceState(async);
    }

    /**
     * A disconnect of a device that is not selected triggers no update, so availableDevices keeps
     * it until the next refresh. Example: unplugging a wired headset while Bluetooth is selected
     * changes nothing here.
     */
    public void onDeviceConnectStatusChanged(AudioDevice device, boolean connected) {
        AlivcLog.i("AliRtcAudioManager",
                "::audio::onDeviceConnectStatusChanged, device:" + device + ", connected "
                        + connected + ", select=" + selectedDevice);
        if (connected || device == selectedDevice) {
            updateAudioDeviceState(false);
        }
    }

    /**
     * An unavailable device is logged but still stored; the stored choice only affects the route
     * when no Bluetooth or wired device is present and it is EARPIECE or SPEAKER_PHONE. Always
     * returns 0.
     */
    public int selectAudioDevice(AudioDevice device, boolean async) {
        if (!availableDevices.contains(device)) {
            AlivcLog.e("AliRtcAudioManager", "Can not select " + device + " from available " + availableDevices);
        }
        userSelectedDevice = device;
        updateAudioDeviceState(async);
        return 0;
    }

    // Update list of possible audio devices and make new device selection.
    public void updateAudioDeviceState(boolean async) {
        AlivcLog.i("AliRtcAudioManager",
                "--- updateAudioDeviceState: " + async + ", wired headset=" + wiredPlugged
                        + ", headmic=" + wiredMic + ", BT state=" + (bluetoothManager == null
                        ? BluetoothManager.BluetoothState.UNINITIALIZED : bluetoothManager.getState()));
        AlivcLog.i("AliRtcAudioManager",
                "Device status: available=" + availableDevices + ", selected="
                        + selectedDevice + ", user selected=" + userSelectedDevice);

        if (bluetoothManager != null
                && (bluetoothManager.getState() == BluetoothManager.BluetoothState.HEADSET_AVAILABLE
                || bluetoothManager.getState() == BluetoothManager.BluetoothState.HEADSET_UNAVAILABLE
                || bluetoothManager.getState() == BluetoothManager.BluetoothState.DISCONNECTING)) {
            // Runs before the later state checks, so they all read the state left after reset.
            bluetoothManager.reset();
        }

        // Update the set of available audio devices.
        Set<AudioDevice> newAudioDevices = new HashSet<>();
        boolean hasBluetooth = false;

        if (bluetoothManager != null
                && (bluetoothManager.getState() == BluetoothManager.BluetoothState.CONNECTED
                || bluetoothManager.getState() == BluetoothManager.BluetoothState.CONNECTING
                || bluetoothManager.getState() == BluetoothManager.BluetoothState.HEADSET_AVAILABLE)) {
            // Type 1 adds BLUETOOTH_SCO and 2 adds BLUETOOTH_A2DP; any other type still marks
            // Bluetooth present but adds no Bluetooth entry.
            int deviceType = bluetoothManager.getDeviceType();
            if (1 == deviceType) {
                newAudioDevices.add(AudioDevice.BLUETOOTH_SCO);
            } else if (2 == deviceType){
                newAudioDevices.add(AudioDevice.BLUETOOTH_A2DP);
            }
            hasBluetooth = true;
        }

        if (wiredPlugged) {
            if (wiredMic) {
                newAudioDevices.add(AudioDevice.WIRED_HEADSET);
            } else {
                newAudioDevices.add(AudioDevice.WIRED_HEADSET_NO_MIC);
            }
        }

        // The speaker is always listed.
        newAudioDevices.add(AudioDevice.SPEAKER_PHONE);

        // The earpiece is listed only when neither Bluetooth nor a wired device is present and the
        // device has telephony.
        if (!hasBluetooth && !wiredPlugged) {
            if (hasTelephonyFeature()) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        }

        // Store state which is set to true if the device list has changed.
        boolean audioDeviceSetUpdated = !availableDevices.equals(newAudioDevices);
        // Update the existing audio device set.
        availableDevices = newAudioDevices;

        // A Bluetooth user choice is reset once the manager is gone or reports
        // HEADSET_UNAVAILABLE, so it does not persist into later selections.
        if ((bluetoothManager == null && userSelectedDevice == AudioDevice.BLUETOOTH_SCO)
                || (bluetoothManager != null
                && bluetoothManager.getState() == BluetoothManager.BluetoothState.HEADSET_UNAVAILABLE && userSelectedDevice == AudioDevice.BLUETOOTH_SCO)) {
            //Bluetooth is disconnected, bluetoothManager is null
            userSelectedDevice = AudioDevice.NONE;
        }

        if ((bluetoothManager == null && userSelectedDevice == AudioDevice.BLUETOOTH_A2DP)
                || (bluetoothManager != null
                && bluetoothManager.getState() == BluetoothManager.BluetoothState.HEADSET_UNAVAILABLE && userSelectedDevice == AudioDevice.BLUETOOTH_A2DP)) {
            //Bluetooth is disconnected, bluetoothManager is null
            userSelectedDevice = AudioDevice.NONE;
        }

        if (bluetoothManager != null) {
            boolean needBluetoothAudioStart = bluetoothManager.getState()
                    == BluetoothManager.BluetoothState.HEADSET_AVAILABLE;
            AlivcLog.i("AliRtcAudioManager",
                    "::audio::bluetoothManager.needBluetoothAudioStart : " + needBluetoothAudioStart + ", "
                            + userSelectedDevice + "， " + bluetoothManager.getState());

            // If startAudio fails, the Bluetooth entries are removed, the earpiece is added when
            // unwired with telephony, and a notification is forced.
            if (needBluetoothAudioStart) {
                if (!bluetoothManager.startAudio()) {
                    // Remove both BT devices from the list of available devices
                    // because SCO connection establishment has failed.
                    availableDevices.remove(AudioDevice.BLUETOOTH_SCO);
                    availableDevices.remove(AudioDevice.BLUETOOTH_A2DP);
                    if (!wiredPlugged && hasTelephonyFeature()) {
                        availableDevices.add(AudioDevice.EARPIECE);
                    }
                    audioDeviceSetUpdated = true;
                    AlivcLog.i("AliRtcAudioManager", "::audio::bluetoothManager.startAudio() failed");
                } else {
                    AlivcLog.i("AliRtcAudioManager", "::audio::bluetoothManager.startAudio()");
                }
            }
        }

        AudioDevice newAudioDevice = AudioDevice.NONE;

        // While connecting, this returns without switching or notifying, though availableDevices
        // was already replaced; a later update makes the selection.
        if (bluetoothManager != null
                && bluetoothManager.getState() == BluetoothManager.BluetoothState.CONNECTING) {
            AlivcLog.i("AliRtcAudioManager", "::audio::bluetoothManager.SCO_CONNECTING.");
            return;
        } else if (bluetoothManager != null
                && (bluetoothManager.getState() == BluetoothManager.BluetoothState.CONNECTED
                || bluetoothManager.getState() == BluetoothManager.BluetoothState.HEADSET_AVAILABLE)) {
            int deviceType = bluetoothManager.getDeviceType();
            if (1 == deviceType) {
                newAudioDevice = AudioDevice.BLUETOOTH_SCO;
            } else if (2 == deviceType){
                newAudioDevice = AudioDevice.BLUETOOTH_A2DP;
            }
        } else {
            if (!wiredPlugged) {
                // Priority without wired devices: user EARPIECE, then user SPEAKER_PHONE, then
                // defaultDevice. Example: user NONE with default EARPIECE gives EARPIECE.
                newAudioDevice = userSelectedDevice == AudioDevice.EARPIECE
                        ? AudioDevice.EARPIECE
                        : (userSelectedDevice == AudioDevice.SPEAKER_PHONE
                        ? AudioDevice.SPEAKER_PHONE
                        : defaultDevice);
            } else {
                // A plugged wired device wins over any user choice; without a mic it becomes
                // WIRED_HEADSET_NO_MIC.
                newAudioDevice = AudioDevice.WIRED_HEADSET;
                if (!wiredMic) {
                    newAudioDevice = AudioDevice.WIRED_HEADSET_NO_MIC;
                }
            }
        }

        // Switch to new device but only if there has been any changes.
        if (newAudioDevice != selectedDevice || audioDeviceSetUpdated || async) {
            // Do the required device switch.
            setAudioDeviceInternal2(newAudioDevice);
            AlivcLog.i("AliRtcAudioManager", "::audio::New device: " + newAudioDevices
                    + ", available=" + availableDevices
                    + ", selected=" + newAudioDevice);
            // Reads selectedDevice, which setAudioDeviceInternal2 set just above.
            notifyAudioDeviceChanged(selectedDevice, availableDevices);
        }

        AlivcLog.i("AliRtcAudioManager", "--- updateAudioDeviceState done");
    }

    /**
     * The focus listener is created once and reused. With focusEnabled on API 26 or later, a
     * request object is used with callbacks on the main handler; otherwise the legacy call on
     * STREAM_VOICE_CALL. Returns the AudioManager result, or -1 after releasing focus when the
     * request throws.
     */
    public int registerAudioFocusChangeListener() {
        AlivcLog.i("AliRtcAudioManager", "registerAudioFocusChangeListener");

        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    AlivcLog.i("AliRtcAudioManager", "onAudioFocusChange: " + AudioUtils.audioFocusChangeToString(focusChange));
                    String contentDesc;
                    synchronized (lock) {
                        try {
                            switch (focusChange) {
                                case AudioManager.AUDIOFOCUS_GAIN:
                                    contentDesc = "AUDIOFOCUS_GAIN";
                                    if (businessType == AliVcBusinessType.kRTC) {
                                        // On regaining focus in kRTC mode the last speaker state
                                        // is reapplied, while the lock is held.
                                        setSpeakerphoneOn(speakerOn);
                                    }

                                    break;
                                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                                    contentDesc = "AUDIOFOCUS_GAIN_TRANSIENT";
                                    break;
                                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                                    contentDesc = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                                    break;
                                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                                    contentDesc = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS:
                                    contentDesc = "AUDIOFOCUS_LOSS";
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                    contentDesc = "AUDIOFOCUS_LOSS_TRANSIENT";
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                    contentDesc = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                                    break;
                                default:
                                    contentDesc = "AUDIOFOCUS_INVALID";
                                    break;
                            }
                            AlivcLog.i("AliRtcAudioManager", "onAudioFocusChange: " + contentDesc);

                            if (routeListener != null) {
                                routeListener.onAudioFocusChanged(focusChange);
                            }
                        } catch (Exception e) {}
                    }
                }
            };
        }

        if (focusEnabled) {
            // Built only once; later calls reuse the same request and its listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest == null) {
                // Example: focusUsage 0 gives USAGE_VOICE_COMMUNICATION.
                int type = (focusUsage > 0) ? focusUsage : AudioAttributes.USAGE_VOICE_COMMUNICATION;
                AudioAttributes playbackAttributes = new AudioAttributes
                        .Builder()
                        .setUsage(type)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setOnAudioFocusChangeListener(focusListener, mainHandler)
                        .build();
            }
        }

        try {
            int ret;
            if (focusRequest != null) {
                ret = audioManager.requestAudioFocus((AudioFocusRequest) focusRequest);
            } else {
                ret = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            AlivcLog.i("AliRtcAudioManager", "requestAudioFocus: " + AudioUtils.permissionResultToString(ret)
                    + " request: " + focusRequest + " listen: " + focusListener);
            return ret;
        } catch (Exception e) {
            AlivcLog.e("AliRtcAudioManager", "registerAudioFocusChangeListener failed, error:  " + e.toString());
        }
        // release
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest((AudioFocusRequest) focusRequest);
            focusRequest = null;
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
        focusListener = null;

        return -1;
    }

    /**
     * Returns the abandon result, or -1 when nothing was registered or the call threw. Clearing
     * focusListener makes the next register build a new listener and request.
     */
    public int unRegisterAudioFocusChangeListener() {
        AlivcLog.i("AliRtcAudioManager", "unRegisterAudioFocusChangeListener");

        int ret = -1;

        try {
            if (focusRequest != null) {
                ret = audioManager.abandonAudioFocusRequest((AudioFocusRequest) focusRequest);
                focusRequest = null;
                AlivcLog.i("AliRtcAudioManager", "abandonAudioFocusRequest: ret=" + ret);
            } else if (focusListener != null) {
                ret = audioManager.abandonAudioFocus(focusListener);
                AlivcLog.i("AliRtcAudioManager", "abandonAudioFocus: ret=" + ret);
            }
            focusListener = null;
        } catch (Exception e) {
            AlivcLog.e("AliRtcAudioManager", "unRegisterAudioFocusChangeListener failed, error:  " + e.toString());
        }

        return ret;
    }

    /**
     * Only music and voice-call streams are forwarded; a missing stream extra reads as -1 and is
     * dropped, while a missing value extra passes -1 on.
     */
    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            int volumeValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);

            if (streamType == AudioManager.STREAM_MUSIC
                    || streamType == AudioManager.STREAM_VOICE_CALL) {
                onVolumeChanged(streamType, volumeValue);
            }
        }
    }

    /**
     * The plug action is a sticky broadcast, so registering delivers the current state at once;
     * the log marks that first delivery.
     */
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            int microhone = intent.getIntExtra("microphone", 0);
            String name = intent.getStringExtra("name");
            AlivcLog.i("AliRtcAudioManager", "WiredHeadsetReceiver onReceive , state = "
                    + (state == 0 ? "unplugged" : "plugged") + ", mic = "
                    + (microhone == 1 ? "mic" : "no mic")
                    + ", name = " + name + ", sb = " + isInitialStickyBroadcast());

            // Only 1 means plugged or has mic; any other value counts as unplugged or no mic.
            onWiredHeadsetChanged(state == 1 ? true : false, microhone == 1 ? true : false);
        }
    }

}
