package com.alivc.live.biz.manager;

import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.pusher.AlivcLivePushLogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one observer per pusher mode and tells it of configuration updates: the log level and
 * directory an operator sets remotely. Fetching the configuration from a server is not part of
 * this build; {@link #update(AlivcLiveMode, Configuration)} is where an update arrives.
 */
public class ConfigManager {

    public static class Configuration {
        public AlivcLivePushLogLevel logLevel;
        public String logDirPath;
    }

    public interface OnConfigurationUpdateObserver {
        void onLogLevelUpdated(Configuration configuration);

        void onConfigurationUpdated(Configuration configuration);

        void onLogDirPathUpdated(Configuration configuration);
    }

    /**
     * Guarded by the class lock; registering a mode again replaces its observer.
     */
    private static final Map<AlivcLiveMode, OnConfigurationUpdateObserver> OBSERVERS = new HashMap<>();

    /** Sets the mode's observer; null removes it. */
    public static synchronized void registerObserver(AlivcLiveMode mode, OnConfigurationUpdateObserver observer) {
        if (observer == null) {
            OBSERVERS.remove(mode);
        } else {
            OBSERVERS.put(mode, observer);
        }
    }

    /** Hands a configuration to the mode's observer. */
    public static void update(AlivcLiveMode mode, Configuration configuration) {
        OnConfigurationUpdateObserver observer;
        synchronized (ConfigManager.class) {
            observer = OBSERVERS.get(mode);
        }
        // The lock covers only the lookup, so a slow observer does not hold up registering on
        // other threads.
        if (observer == null || configuration == null) {
            return;
        }
        if (configuration.logLevel != null) {
            observer.onLogLevelUpdated(configuration);
        }
        if (configuration.logDirPath != null) {
            observer.onLogDirPathUpdated(configuration);
        }
        // Called on every update, after the specific callbacks, even when neither field is set.
        observer.onConfigurationUpdated(configuration);
    }
}
