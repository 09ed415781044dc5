/*
 * Tracks the device's active network through connectivity broadcasts, sorts it into a coarse
 * NetworkType and tells registered observers when it changes. A single shared instance keeps the
 * last seen type and a map of observers keyed by increasing ids. startMonitoring takes one reading
 * and then registers for broadcasts, and each broadcast repeats that reading. Observers are called
 * only when the type differs from the previous reading.
 */
package com.alivc.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alivc.rtc.log.LogRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkStateReceiver extends BroadcastReceiver{
    public enum NetworkType {
        NetworkType_UNKNOWN,
        NetworkType_ETHERNET,
        NetworkType_WIFI,
        NetworkType_2G,
        NetworkType_4G,
        NetworkType_3G,
        NetworkType_5G,
        NetworkType_UNKNOWN_CELLULAR,
        NetworkType_BLUETOOTH,
        NetworkType_NONE,
    }

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();
    /**
     * Last seen type. It starts as UNKNOWN, so the first reading that finds no network (NONE)
     * still counts as a change.
     */
    private NetworkType networkType = NetworkType.NetworkType_UNKNOWN;
    private volatile boolean isRegistered = false;
    /**
     * Id source for observers; ids start at 1 and only grow, so a removed id is never handed out
     * again.
     */
    private volatile long observerIdCounter = 0L;
    public interface NetworkChangeObserver {
        void onNetworkAvailabilityChanged(NetworkInfo networkInfo, boolean available);
        void onNetworkTypeChanged(NetworkInfo networkInfo, NetworkType networkType);
    }
    /**
     * Observer map, guarded by its own monitor rather than the instance lock used by start and
     * stop.
     */
    private final Map<Long, NetworkChangeObserver> observers = new HashMap<>();
    private static class SingletonHolder {
        private static final NetworkStateReceiver instance = new NetworkStateReceiver();
    }

    public static NetworkStateReceiver getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A missing network, or one neither connected nor connecting, maps to NONE. Mobile networks
     * are split by subtype, and any subtype not listed maps to UNKNOWN_CELLULAR.
     */
    private static NetworkType getNetworkType(NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return NetworkType.NetworkType_NONE;
        }

        final int type = networkInfo.getType();
        switch (type) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.NetworkType_BLUETOOTH;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NetworkType_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NetworkType_WIFI;
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkType.NetworkType_4G;
            case ConnectivityManager.TYPE_MOBILE:
            {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.NetworkType_4G;
                    // subtype 20 is NR (5G)
                    case 20:
                        return NetworkType.NetworkType_5G;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.NetworkType_2G;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return NetworkType.NetworkType_3G;
                    default:
                        return NetworkType.NetworkType_UNKNOWN_CELLULAR;
                }
            }
            default:
                return NetworkType.NetworkType_UNKNOWN;
        }
    }

    /**
     * Both NONE and UNKNOWN count as unavailable, while UNKNOWN_CELLULAR counts as available.
     */
    private static boolean isNetworkAvailable(NetworkType networkType) {
        return networkType != NetworkType.NetworkType_NONE
                && networkType != NetworkType.NetworkType_UNKNOWN;
    }

    /**
     * Failing to reach the connectivity service is logged and leaves the stored type unchanged. On
     * a change, every non-null observer gets the type callback, and the availability callback goes
     * first only when availability flipped. For example, WIFI to 4G sends only the type callback,
     * while WIFI to NONE sends both.
     */
    private void updateNetworkState(Context context) {
        final NetworkInfo networkInfo;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ex) {
            LogRouter.logError(TAG, "update network state error " + ex);
            return;
        }
        final NetworkType currentNetworkType = getNetworkType(networkInfo);
        if (currentNetworkType != networkType) {
            boolean wasAvailable = isNetworkAvailable(networkType);
            boolean isAvailable = isNetworkAvailable(currentNetworkType);
            LogRouter.logDebug(TAG, String.format("network state change available(%b->%b), type(%s->%s)", wasAvailable, isAvailable, networkType, currentNetworkType));
            networkType = currentNetworkType;
            synchronized (observers) {
                // Iterating a copy of the entries lets an observer add or remove observers from
                // inside its callback, because the monitor is re-entrant, without a
                // ConcurrentModificationException.
                for (Map.Entry<Long, NetworkChangeObserver> entry : new ArrayList<>(observers.entrySet())) {
                    if (null == entry.getValue()) {
                        continue;
                    }
                    if (wasAvailable != isAvailable) {
                        entry.getValue().onNetworkAvailabilityChanged(networkInfo, isAvailable);
                    }
                    entry.getValue().onNetworkTypeChanged(networkInfo, networkType);
                }
            }
        }
    }

    /**
     * A null observer is stored and gets an id, but it is skipped when changes are sent.
     */
    public long addObserver(NetworkChangeObserver observer) {
        synchronized (observers) {
            final long observerId = observerIdCounter + 1;
            observerIdCounter = observerId;
            LogRouter.logDebug(TAG, "AddObserver with id " + observerId);
            observers.put(observerId, observer);
            return observerId;
        }
    }

    public boolean removeObserver(final long observerId) {
        synchronized (observers) {
            if (observers.containsKey(observerId)) {
                LogRouter.logDebug(TAG, "RemoveObserver with id " + observerId);
                observers.remove(observerId);
                return true;
            } else {
                LogRouter.logDebug(TAG, "Can not found observer for remove with id " + observerId);
                return false;
            }
        }
    }

    /**
     * Returns true if already registered or if registration succeeds, and false for a null context
     * or a failed registration. The stored type is refreshed before the receiver is registered.
     */
    public synchronized boolean startMonitoring(Context context) {
        if (isRegistered) {
            return true;
        }

        if (null == context) {
            return false;
        }

        LogRouter.logDebug(TAG, "Start");

        // update once before register broadcast listener
        updateNetworkState(context);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(this, intentFilter);
            isRegistered = true;
            return true;
        } catch (Throwable ex) {
            LogRouter.logError(TAG, "Start receiver network callback error " + ex);
        }
        return false;
    }

    /**
     * The registered flag is cleared even if unregistering throws, so a later startMonitoring will
     * register again.
     */
    public synchronized void stopMonitoring(Context context) {
        if (!isRegistered || null == context) {
            return;
        }

        LogRouter.logDebug(TAG, "Stop");
        try {
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            LogRouter.logError(TAG, "unregisterReceiver error " + ex);
        }
        isRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkState(context);
    }
}
