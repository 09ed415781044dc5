package com.alivc.live.pusher;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app starts a live pusher: create it, configure it, init it. Without a licence (the licence
 * service is the stand-in in stubs/main) init refuses, which is what a user without one gets.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePushExample {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        AlivcLivePusher pusher = new AlivcLivePusher();
        AlivcLivePushConfig config = new AlivcLivePushConfig();
        config.setResolution(AlivcResolutionEnum.RESOLUTION_720P);
        System.out.println("config: " + config.getWidth() + "x" + config.getHeight() + ", "
                + config.getTargetVideoBitrate() + " kbps");
        // init can refuse by throwing IllegalStateException; the example prints the message and
        // goes on, so destroy below runs on both paths.
        try {
            pusher.init(context, config);
            System.out.println("init: done");
        } catch (IllegalStateException e) {
            System.out.println("init refused: " + e.getMessage());
        }
        // Reached after a successful init and after a refused one alike.
        pusher.destroy();
        System.out.println("destroy: done");
    }
}
