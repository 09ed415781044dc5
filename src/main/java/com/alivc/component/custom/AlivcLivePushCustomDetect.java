package com.alivc.component.custom;

/**
 * An app's detector on the camera texture (e.g. face detection); created and destroyed with the
 * texture's GL context.
 */
public interface AlivcLivePushCustomDetect {
    /**
     * Paired with customDetectDestroy over the life of the texture's GL context.
     */
    void customDetectCreate();

    void customDetectDestroy();
}
