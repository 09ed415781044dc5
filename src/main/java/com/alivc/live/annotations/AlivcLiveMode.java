package com.alivc.live.annotations;

/**
 * The pusher's mode: basic live push, or interactive push through the RTC engine.
 */
public enum AlivcLiveMode {
    /**
     * getName gives "basic" or "interactive", not the constant's name().
     */
    AlivcLiveBasicMode("basic"),
    AlivcLiveInteractiveMode("interactive");

    private final String name;

    AlivcLiveMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
