package com.renvovan.player.utils.webVtt;

/**
 * Where a cue goes on the display, in px. A posX or posY of 0 or less means not set.
 */
public class VttLocationAttribute {
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    /** posX is the centre of the text, not its left edge. */
    public static final int ALIGN_TO_CENTER = 3;

    /**
     * So a position of exactly 0 reads as not set.
     */
    public float posX = 0;
    public float posY = 0;
    /**
     * Holds one of the ALIGN_ constants above; centre unless set.
     */
    public int mAlignment = ALIGN_CENTER;

    @Override
    public String toString() {
        return "VttLocationAttribute{posX=" + posX + ", posY=" + posY + ", alignment=" + mAlignment + "}";
    }
}
