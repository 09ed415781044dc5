package com.alivc.live.pusher;

/**
 * Marks a pusher class or field that the native engine uses.
 */
public @interface CalledByNative {
}
