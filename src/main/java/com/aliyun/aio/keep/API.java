package com.aliyun.aio.keep;

/**
 * Marks a public API type that an app implements or calls.
 */
public @interface API {
}
