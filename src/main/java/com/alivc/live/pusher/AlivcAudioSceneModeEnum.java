package com.alivc.live.pusher;

/**
 * Audio scenario; the order follows the engine's scenarios.
 */
public enum AlivcAudioSceneModeEnum {
    /**
     * Keep this order; it follows the engine's scenarios.
     */
    AUDIO_SCENE_DEFAULT_MODE,
    AUDIO_SCENE_EDUCATION_MODE,
    AUDIO_SCENE_MEDIA_MODE,
    AUDIO_SCENE_MUSIC_MODE,
    AUDIO_SCENE_CHATROOM_MODE,
    AUDIO_SCENE_KTV_MODE
}
