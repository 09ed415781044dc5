/*
 * Draws a span's one line of subtitle text boxed, shadowed and outlined, with the look taken from
 * a BorderStyle that the span reads on every call. getSize and draw each copy the caller's paint
 * and apply the style's font to the copy, so the TextView's own paint stays unchanged. getSize
 * widens the width and line metrics by the outline and shadow padding. draw then uses that room to
 * paint the background box, the shadow, the outline and the fill, in that order.
 */
package com.renvovan.player.utils.ass;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

/**
 * Draws its text with a background box, a shadow and an outline around it, in the colours and
 * widths of its BorderStyle. The text is one line: callers break it into lines beforehand.
 */
public class BorderedSpan extends ReplacementSpan {

    /**
     * Plain mutable fields with no copy taken, so a change made after the span exists shows at its
     * next measure and draw. Colours are ARGB ints, and a back colour of 0 means no box is drawn.
     */
    public static class BorderStyle {
        public String fontName = "";
        /** The app's typeface for fontName; null to look the family up by name. */
        public Typeface typeface = null;
        public float fontSize = 0;
        public int mPrimaryColour = 0xFFFFFFFF;
        public int mBackColor = 0;
        public int mSecondaryColour = 0;
        public int mOutlineColour = 0xFF000000;
        public int mShadowColor = 0x80000000;
        public boolean mBold = false;
        public boolean mItalic = false;
        public boolean mUnderline = false;
        public boolean mStrikeOut = false;
        /** Thai and other glyphs drawn above the line: the box gets a quarter of the size more on top. */
        public boolean isUpperGlyph = false;
        public float mOutlineWidth = 0;
        public float mShadowWidth = 0;
    }

    private final BorderStyle mStyle;

    public BorderedSpan(BorderStyle style) {
        mStyle = style;
    }

    /** Room on each side for the outline and the shadow. */
    private float padding() {
        // Negative widths count as zero. For example, outline 3 and shadow 2 give 5 pixels on each
        // side, so getSize adds 10 to the width.
        return Math.max(mStyle.mOutlineWidth, 0) + Math.max(mStyle.mShadowWidth, 0);
    }

    private void applyFont(Paint paint) {
        // The flags combine by OR, so bold plus italic gives BOLD|ITALIC, which is
        // Typeface.BOLD_ITALIC.
        int typefaceStyle = (mStyle.mBold ? Typeface.BOLD : 0) | (mStyle.mItalic ? Typeface.ITALIC : 0);
        paint.setTypeface(mStyle.typeface != null ? Typeface.create(mStyle.typeface, typefaceStyle)
                : Typeface.create(mStyle.fontName, typefaceStyle));
        // A size of zero or less keeps the text size of the paint passed in.
        if (mStyle.fontSize > 0) {
            paint.setTextSize(mStyle.fontSize);
        }
        paint.setUnderlineText(mStyle.mUnderline);
        paint.setStrikeThruText(mStyle.mStrikeOut);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint measure = new Paint(paint);
        applyFont(measure);
        if (fm != null) {
            Paint.FontMetricsInt metrics = measure.getFontMetricsInt();
            // The extra room is a quarter of the text size, rounded. At size 40, ascent and top
            // move 10 pixels further up.
            int extraTop = mStyle.isUpperGlyph ? Math.round(measure.getTextSize() / 4) : 0;
            int pad = Math.round(padding());
            // Ascent and top are negative, so subtracting moves them up. Only the top side gets
            // extraTop, while both sides get the padding.
            fm.ascent = metrics.ascent - pad - extraTop;
            fm.top = metrics.top - pad - extraTop;
            fm.descent = metrics.descent + pad;
            fm.bottom = metrics.bottom + pad;
            fm.leading = metrics.leading;
        }
        // For text 100 pixels wide with a padding of 5, the reported width is 110.
        return Math.round(measure.measureText(text, start, end) + 2 * padding());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint draw = new Paint(paint);
        applyFont(draw);
        float pad = padding();
        float textWidth = draw.measureText(text, start, end);
        // The text starts one padding in from the span's left edge, which leaves room for the
        // outline and the shadow on that side.
        float textX = x + pad;

        if (mStyle.mBackColor != 0) {
            draw.setStyle(Paint.Style.FILL);
            draw.setColor(mStyle.mBackColor);
            // The box covers the span's full width, padding included, and the line's full height
            // from top to bottom.
            canvas.drawRect(x, top, x + textWidth + 2 * pad, bottom, draw);
        }
        if (mStyle.mShadowWidth > 0) {
            draw.setStyle(Paint.Style.FILL_AND_STROKE);
            // The shadow is stroked as wide as the outline so it matches the outlined glyph shape.
            // It is offset right and down by the shadow width.
            draw.setStrokeWidth(Math.max(mStyle.mOutlineWidth, 0) * 2);
            draw.setColor(mStyle.mShadowColor);
            canvas.drawText(text, start, end, textX + mStyle.mShadowWidth, y + mStyle.mShadowWidth, draw);
        }
        if (mStyle.mOutlineWidth > 0) {
            draw.setStyle(Paint.Style.STROKE);
            draw.setStrokeJoin(Paint.Join.ROUND);
            // A stroke is centred on the glyph edge, so doubling the width puts one full outline
            // width outside the glyph. The round join keeps sharp corners from spiking.
            draw.setStrokeWidth(mStyle.mOutlineWidth * 2);
            draw.setColor(mStyle.mOutlineColour);
            canvas.drawText(text, start, end, textX, y, draw);
        }
        // The fill is drawn last so it covers the inner half of the outline stroke. The stroke
        // width is reset because the shadow or outline steps may have changed it.
        draw.setStyle(Paint.Style.FILL);
        draw.setStrokeWidth(0);
        draw.setColor(mStyle.mPrimaryColour);
        canvas.drawText(text, start, end, textX, y, draw);
    }
}
