package com.renvovan.player.utils.webVtt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The text of one run of a cue and the style resolved for it. styleFlags uses VttCssStyle's flags
 * to tell which properties are set.
 */
public class VttContentAttribute implements Cloneable {
    public String text = "";
    /**
     * Kept in its own list per object; clone() gives the copy a new list.
     */
    public List<String> styleIds = new ArrayList<>();
    public int styleFlags = 0;
    public String fontName = "";
    public float fontSizePx = 0;
    public int mPrimaryColour = 0;
    public int mSecondaryColour = 0;
    public int mOutlineColour = 0;
    public int mShadowColor = 0;
    public int mBackColour = 0;
    public boolean mBold = false;
    public boolean mItalic = false;
    public boolean mUnderline = false;
    public boolean mStrikeOut = false;
    public float mOutlineWidthPx = 0;
    public float mShadowWidthPx = 0;

    /**
     * True when both draw the same way: every style property equal (text and style ids aside).
     */
    public boolean isSameStyle(VttContentAttribute other) {
        // Floats are compared with ==, so sizes or widths that differ only by rounding count as
        // different styles. fontName goes through Objects.equals, so a null name matches only
        // another null.
        return other != null
                && styleFlags == other.styleFlags
                && Objects.equals(fontName, other.fontName)
                && fontSizePx == other.fontSizePx
                && mPrimaryColour == other.mPrimaryColour
                && mSecondaryColour == other.mSecondaryColour
                && mOutlineColour == other.mOutlineColour
                && mShadowColor == other.mShadowColor
                && mBackColour == other.mBackColour
                && mBold == other.mBold
                && mItalic == other.mItalic
                && mUnderline == other.mUnderline
                && mStrikeOut == other.mStrikeOut
                && mOutlineWidthPx == other.mOutlineWidthPx
                && mShadowWidthPx == other.mShadowWidthPx;
    }

    @Override
    public VttContentAttribute clone() {
        try {
            VttContentAttribute copy = (VttContentAttribute) super.clone();
            // super.clone() copies fields as they are. Without a new list, the copy and the
            // original would share styleIds, and a change to one would show in the other.
            copy.styleIds = new ArrayList<>(styleIds);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen: the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "VttContentAttribute{text=" + text + ", styleIds=" + styleIds + ", flags=0x" + Integer.toHexString(styleFlags)
                + ", fontName=" + fontName + ", fontSizePx=" + fontSizePx
                + ", colour=#" + Integer.toHexString(mPrimaryColour) + ", bold=" + mBold + ", italic=" + mItalic
                + ", outline=" + mOutlineWidthPx + " #" + Integer.toHexString(mOutlineColour)
                + ", shadow=" + mShadowWidthPx + " #" + Integer.toHexString(mShadowColor)
                + ", back=#" + Integer.toHexString(mBackColour) + "}";
    }
}
