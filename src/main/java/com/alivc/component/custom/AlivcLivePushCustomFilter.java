package com.alivc.component.custom;

/**
 * An app's filter on the camera texture (e.g. beauty); created and destroyed with the texture's
 * GL context.
 */
public interface AlivcLivePushCustomFilter {
    void customFilterCreate();

    /**
     * @return the texture to push instead of {@code textureId}
     */
    int customFilterProcess(int textureId, int width, int height, long extra);

    void customFilterDestroy();
}
