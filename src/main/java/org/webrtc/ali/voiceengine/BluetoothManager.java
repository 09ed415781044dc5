/*
 * Tracks Bluetooth headset (HFP) and A2DP connections and the SCO audio link through broadcasts,
 * keeping a small state machine that AudioDeviceManager reads and drives. start reads the current
 * profile states and registers the receiver; startAudio moves an available device to CONNECTING
 * over SCO, or straight to CONNECTED for A2DP. The SCO broadcast then turns CONNECTING into
 * CONNECTED, or a live or starting link into DISCONNECTING, which reset returns to an idle state.
 * Public methods and the receiver's bookkeeping share this object's lock, and the device manager
 * is told only after it is released.
 */
package org.webrtc.ali.voiceengine;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import org.webrtc.ali.AliVcBusinessType;
import org.webrtc.utils.AlivcLog;

/**
 * Follows Bluetooth headsets (HFP, with a mic, routed over SCO) and A2DP devices (playback only)
 * and their SCO audio link, and tells the AudioDeviceManager when one comes or goes.
 */
public class BluetoothManager {
    private static final String TAG = "AliRtcBluetoothManager";
    /** SCO start attempts per connected headset before Bluetooth audio counts as failed. */
    private static final int MAX_SCO_ATTEMPTS = 2;

    /**
     * UNINITIALIZED before start and after stop; HEADSET_AVAILABLE means a headset or an A2DP
     * device is connected with no audio started, so the name also covers A2DP.
     */
    public enum BluetoothState {
        UNINITIALIZED,
        HEADSET_AVAILABLE,
        HEADSET_UNAVAILABLE,
        DISCONNECTING,
        CONNECTED,
        CONNECTING
    }

    /**
     * Static and written only by setBluetoothScoOn; startAudio and stopScoAudio change the
     * AudioManager's SCO flag but not this one.
     */
    private static volatile boolean scoOn = false;

    private final Context context;
    private final AudioDeviceManager deviceManager;
    private final AliVcBusinessType businessType;
    /**
     * Checked for null before each SCO call below.
     */
    private final AudioManager audioManager;
    private BluetoothState state = BluetoothState.UNINITIALIZED;
    private boolean headsetConnected = false;
    private boolean a2dpConnected = false;
    private int scoAttempts = 0;
    private BroadcastReceiver receiver = null;

    public BluetoothManager(Context context, AudioDeviceManager deviceManager, AliVcBusinessType businessType) {
        this.context = context;
        this.deviceManager = deviceManager;
        this.businessType = businessType;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Set by the engine when it turns SCO on or off. */
    public static void setBluetoothScoOn(boolean on) {
        scoOn = on;
    }

    public static boolean isScoOn() {
        return scoOn;
    }

    /** Reads which devices are connected now and follows their changes. */
    public synchronized void start() {
        // A second start while the receiver is registered does nothing, so the profile states are
        // not read again.
        if (receiver != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter both flags stay false and the state becomes HEADSET_UNAVAILABLE.
        if (adapter != null) {
            headsetConnected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
            a2dpConnected = adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        }
        state = deviceConnected() ? BluetoothState.HEADSET_AVAILABLE : BluetoothState.HEADSET_UNAVAILABLE;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcast(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(receiver, filter);
        AlivcLog.i(TAG, "start, headset: " + headsetConnected + ", a2dp: " + a2dpConnected + ", state: " + state);
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        // SCO is stopped before the state goes to UNINITIALIZED, because stopScoAudio acts only
        // while the state is CONNECTING or CONNECTED.
        stopScoAudio();
        headsetConnected = false;
        a2dpConnected = false;
        state = BluetoothState.UNINITIALIZED;
    }

    public synchronized void setState(BluetoothState state) {
        // No transition is checked here; startAudio proceeds only from HEADSET_AVAILABLE.
        this.state = state;
    }

    public synchronized BluetoothState getState() {
        return state;
    }

    /**
     * Settles a state outside a connection (available, unavailable, disconnecting) to what the
     * connected devices say now.
     */
    public synchronized void reset() {
        // CONNECTING, CONNECTED and UNINITIALIZED are left as they are, so a live or starting link
        // is not overridden.
        if (state == BluetoothState.HEADSET_AVAILABLE || state == BluetoothState.HEADSET_UNAVAILABLE
                || state == BluetoothState.DISCONNECTING) {
            state = deviceConnected() ? BluetoothState.HEADSET_AVAILABLE : BluetoothState.HEADSET_UNAVAILABLE;
        }
    }

    /**
     * 1 for a headset over SCO, 2 for A2DP, 0 for none. RTC calls take a headset's mic over SCO;
     * other businesses play over A2DP when the device offers it.
     */
    public synchronized int getDeviceType() {
        // Example: in kRTC a headset plus A2DP gives 1; in any other business type the same pair
        // gives 2; a headset alone gives 1 and nothing connected gives 0.
        if (headsetConnected && (businessType == AliVcBusinessType.kRTC || !a2dpConnected)) {
            return 1;
        }
        return a2dpConnected ? 2 : 0;
    }

    /**
     * Starts Bluetooth audio for an available device: SCO for a headset (CONNECTING until the link
     * is up), nothing to start for A2DP (CONNECTED at once). False when nothing is available or SCO
     * failed too often for this headset.
     */
    public synchronized boolean startAudio() {
        if (state != BluetoothState.HEADSET_AVAILABLE) {
            return false;
        }
        int deviceType = getDeviceType();
        if (deviceType == 2) {
            state = BluetoothState.CONNECTED;
            return true;
        }
        // scoAttempts counts starts since the headset last connected or disconnected or SCO last
        // came up; two starts that each end in DISCONNECTING make the third return false until one
        // of those events clears it.
        if (deviceType != 1 || audioManager == null || scoAttempts >= MAX_SCO_ATTEMPTS) {
            return false;
        }
        scoAttempts++;
        state = BluetoothState.CONNECTING;
        // The link is only requested here; the state stays CONNECTING until
        // ACTION_SCO_AUDIO_STATE_UPDATED reports it connected.
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        AlivcLog.i(TAG, "startAudio, SCO attempt " + scoAttempts);
        return true;
    }

    private boolean deviceConnected() {
        return headsetConnected || a2dpConnected;
    }

    private void stopScoAudio() {
        if (audioManager != null && (state == BluetoothState.CONNECTING || state == BluetoothState.CONNECTED)) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }

    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        AudioDeviceManager.AudioDevice changed = null;
        boolean connected = false;
        boolean update = false;
        synchronized (this) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                // Intermediate profile states such as connecting or disconnecting are ignored;
                // only settled connect and disconnect events change anything.
                if (profileState == BluetoothProfile.STATE_CONNECTED || profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = profileState == BluetoothProfile.STATE_CONNECTED;
                    if (!connected) {
                        // SCO is stopped while the state still shows CONNECTING or CONNECTED,
                        // since the lines below reset it and stopScoAudio would then skip the
                        // stop.
                        stopScoAudio();
                    }
                    headsetConnected = connected;
                    // A headset change clears the attempt count, giving a reconnected headset
                    // MAX_SCO_ATTEMPTS fresh tries, and resets the state even if SCO was
                    // connected.
                    scoAttempts = 0;
                    state = deviceConnected() ? BluetoothState.HEADSET_AVAILABLE : BluetoothState.HEADSET_UNAVAILABLE;
                    changed = AudioDeviceManager.AudioDevice.BLUETOOTH_SCO;
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (profileState == BluetoothProfile.STATE_CONNECTED || profileState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = profileState == BluetoothProfile.STATE_CONNECTED;
                    a2dpConnected = connected;
                    // An A2DP change leaves a live or starting link alone and only refreshes the
                    // idle states.
                    if (state != BluetoothState.CONNECTED && state != BluetoothState.CONNECTING) {
                        state = deviceConnected() ? BluetoothState.HEADSET_AVAILABLE : BluetoothState.HEADSET_UNAVAILABLE;
                    }
                    changed = AudioDeviceManager.AudioDevice.BLUETOOTH_A2DP;
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                // An SCO connect moves the state only while CONNECTING; at any other state it is
                // ignored.
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED && state == BluetoothState.CONNECTING) {
                    state = BluetoothState.CONNECTED;
                    scoAttempts = 0;
                    update = true;
                } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                        && (state == BluetoothState.CONNECTED || state == BluetoothState.CONNECTING)) {
                    state = BluetoothState.DISCONNECTING;
                    update = true;
                }
            }
            AlivcLog.i(TAG, "onReceive " + action + ", state: " + state);
        }
        // The device manager is called outside this object's lock, as it calls back in.
        if (changed != null) {
            // A profile change reports which device changed and whether it connected; only an SCO
            // change that moved the state reaches updateAudioDeviceState.
            deviceManager.onDeviceConnectStatusChanged(changed, connected);
        } else if (update) {
            deviceManager.updateAudioDeviceState(false);
        }
    }
}
