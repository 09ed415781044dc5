package com.alivc.live.pusher;

/**
 * Told about the render context the pusher draws its video in.
 */
public interface RenderContextListener {
}
