package com.alivc.rtc;

/**
 * The engine's view of the device's hardware, backed by the engine's DeviceMonitor; the native
 * side is created with the engine and destroyed with it.
 */
public class AliRtcHardwareInfo {
    private final DeviceMonitor deviceMonitor;

    public AliRtcHardwareInfo(DeviceMonitor deviceMonitor) {
        this.deviceMonitor = deviceMonitor;
    }

    public native void nativeCreateHardWareInfo();

    public native void nativeDestroyHardWareInfo();
}
