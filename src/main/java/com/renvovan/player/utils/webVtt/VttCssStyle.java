/*
 * Holds what one ::cue rule sets, as filled by WebVttUtils.applyDeclaration, which sets each field
 * together with its bit in styleFlags, so a reader can tell a field left at its zero default from
 * one the rule set.
 */
package com.renvovan.player.utils.webVtt;

/**
 * The properties of one ::cue rule of a STYLE block. styleFlags tells which of them the rule sets.
 */
public class VttCssStyle {
    /**
     * Each flag is a distinct single bit, so several combine with |: a rule setting color and
     * font-weight gives 0x4 | 0x20 = 0x24.
     */
    public static final int FLAG_FONT_NAME = 1;
    public static final int FLAG_FONT_SIZE = 2;
    public static final int FLAG_FONT_COLOR = 4;
    public static final int FLAG_ITALIC = 0x10;
    public static final int FLAG_BOLD = 0x20;
    public static final int FLAG_OUTLINE_COLOR = 0x40;
    public static final int FLAG_OUTLINE_WIDTH = 0x100;
    public static final int FLAG_SHADOW_COLOR = 0x200;
    public static final int FLAG_SHADOW_WIDTH = 0x800;
    public static final int FLAG_BACKGROUND_COLOR = 0x1000;

    public int styleFlags = 0;
    public String fontName = "";
    /**
     * A font-size declaration writes only the field of the unit it parsed (px, then em, then %)
     * and leaves the other two as they were; FLAG_FONT_SIZE covers all three.
     */
    public float fontSizePx = 0;
    public float fontSizeEm = 0;
    public float fontSizePercent = 0;
    /** Colours are ARGB. */
    public int fontColor = 0;
    public int outlineColor = 0;
    public int shadowColor = 0;
    public int backgroundColor = 0;
    public boolean mItalic = false;
    public boolean mBold = false;
    public float outlineWidth = 0;
    public float shadowWidth = 0;

    @Override
    public String toString() {
        return "VttCssStyle{flags=0x" + Integer.toHexString(styleFlags) + ", fontName=" + fontName
                + ", size=" + fontSizePx + "px/" + fontSizeEm + "em/" + fontSizePercent + "%"
                + ", color=#" + Integer.toHexString(fontColor) + ", italic=" + mItalic + ", bold=" + mBold
                + ", outline=" + outlineWidth + " #" + Integer.toHexString(outlineColor)
                + ", shadow=" + shadowWidth + " #" + Integer.toHexString(shadowColor)
                + ", background=#" + Integer.toHexString(backgroundColor) + "}";
    }
}
