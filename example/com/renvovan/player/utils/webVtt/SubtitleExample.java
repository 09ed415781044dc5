/*
 * Renders two WebVTT cues through WebVttResolver onto a RelativeLayout overlay. The resolver first
 * gets a 1280x720 display size and a header with STYLE and REGION blocks. It then turns each cue
 * into a VttTextView, whose measured size and margins are printed before the view is dismissed.
 * The final child count shows what dismissing left on the overlay.
 */
package com.renvovan.player.utils.webVtt;

import android.content.Context;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A player's subtitle overlay: a header and two cues rendered into a RelativeLayout of the display
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleExample {
    @Test
    public void renderTwoCues() {
        Context context = RuntimeEnvironment.getApplication();
        RelativeLayout overlay = new RelativeLayout(context);
        WebVttResolver resolver = new WebVttResolver(context);
        resolver.setVideoDisplaySize(1280, 720);
        resolver.setVttHeader("WEBVTT\n\n"
                + "STYLE\n::cue { color: white; font-family: sans-serif }\n"
                + "::cue(.yellow) { color: #ffff00; outline: 2px solid black }\n\n"
                + "REGION\nid:top width:60% lines:2 regionanchor:50%,0% viewportanchor:50%,10%\n");
        System.out.println("header: " + resolver.getVttHeader());

        // The second cue names the header's top region and the yellow class from its cue style;
        // the first uses only bold.
        String[] cues = {
                "1\n00:00:01.000 --> 00:00:04.000\nHello <b>world</b>",
                "2\n00:00:05.000 --> 00:00:08.000 region:top\n<c.yellow>A cue in the top region</c>",
        };
        for (String cue : cues) {
            VttTextView view = resolver.setVttDialogue(cue);
            // Adding the view first gives it layout params from the overlay if it has none; the
            // cast on the next line assumes they are RelativeLayout params.
            overlay.addView(view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            System.out.println("cue text: \"" + view.getText() + "\" size " + view.getMeasuredWidth() + "x"
                    + view.getMeasuredHeight() + " left " + params.leftMargin + " top " + params.topMargin
                    + " bottom " + params.bottomMargin);
            resolver.dismiss(view);
        }
        System.out.println("views left on the overlay after dismiss: " + overlay.getChildCount());
    }
}
