package com.aliyun.aio.keep;

/**
 * Marks code that must stay visible under its name to the native engine.
 */
public @interface Visible {
}
