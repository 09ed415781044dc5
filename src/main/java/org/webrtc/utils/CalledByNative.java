package org.webrtc.utils;

/**
 * Marks a class, constructor, method or field that the native engine uses.
 */
public @interface CalledByNative {
}
