package com.alivc.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine's hardware info (part of the bundled native library), which
 * can't be had here. A Robolectric shadow of AliRtcHardwareInfo, registered in
 * robolectric.properties: creating the native side hands its handle to the engine's device
 * monitor, which reports device and network changes through it; destroying it takes the handle
 * back.
 */
@Implements(value = AliRtcHardwareInfo.class, isInAndroidSdk = false)
public class NativeHardwareInfoStandIn {
    private static final AtomicLong nextHandle = new AtomicLong(0x2000);

    @RealObject
    private AliRtcHardwareInfo hardwareInfo;

    private DeviceMonitor deviceMonitor() {
        return ReflectionHelpers.getField(hardwareInfo, "deviceMonitor");
    }

    @Implementation
    protected void nativeCreateHardWareInfo() {
        deviceMonitor().setNativeCallback(nextHandle.getAndIncrement());
    }

    @Implementation
    protected void nativeDestroyHardWareInfo() {
        deviceMonitor().setNativeCallback(0L);
    }
}
