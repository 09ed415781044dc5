package com.aliyun.aio.keep;

/**
 * Marks code that the native engine calls, so that it is kept as it is.
 */
public @interface CalledByNative {
}
