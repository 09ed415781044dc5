package com.alivc.rtc;

/**
 * Marks a class whose fields the native engine reads by name.
 */
public @interface Visible {
}
