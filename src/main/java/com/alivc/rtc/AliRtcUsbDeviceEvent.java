package com.alivc.rtc;

/**
 * USB camera events an app can hand to the engine (deprecated API; the engine only keeps it).
 */
public class AliRtcUsbDeviceEvent {
}
