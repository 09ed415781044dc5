/*
 * Tests WebVttResolver under Robolectric with native graphics, so text measures and draws real
 * pixels. Each test starts from a resolver with a 1000 by 1000 display and HEADER's styles and
 * region. A cue is turned into a VttTextView and added to a RelativeLayout, as a subtitle overlay
 * would hold it. Assertions read the view's spans and its RelativeLayout rules and margins. They
 * also check that a dismissed view is reused for the next cue.
 */
package com.renvovan.player.utils.webVtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvovan.player.utils.ass.BorderedSpan;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebVttResolverTest {
    /**
     * Sets a green default cue colour, a yellow class with a 40px size, a boxed class with a red
     * background and a 3px blue outline, a class with no properties, and the region left.
     */
    private static final String HEADER = "WEBVTT\n\n"
            + "STYLE\n::cue { color: #00ff00 }\n"
            + "::cue(.yellow) { color: #ffff00; font-size: 40px }\n"
            + "::cue(.boxed) { background-color: #ff0000; outline: 3px #0000ff }\n"
            + "::cue(.empty) { }\n\n"
            + "REGION\nid:left width:40% lines:3 regionanchor:0%,100% viewportanchor:10%,90%\n";

    private RelativeLayout overlay;
    private WebVttResolver resolver;

    @Before
    public void setUp() {
        // The overlay gives each view a RelativeLayout parent, so dismiss has something to remove
        // it from.
        overlay = new RelativeLayout(RuntimeEnvironment.getApplication());
        resolver = new WebVttResolver(RuntimeEnvironment.getApplication());
        // A 1000 by 1000 display maps percentages directly to pixels: 20% is 200.
        resolver.setVideoDisplaySize(1000, 1000);
        resolver.setVttHeader(HEADER);
    }

    private VttTextView show(String cue) {
        VttTextView view = resolver.setVttDialogue(cue);
        overlay.addView(view);
        return view;
    }

    private static <T> T[] spans(View view, Class<T> type) {
        Spanned text = (Spanned) ((VttTextView) view).getText();
        return text.getSpans(0, text.length(), type);
    }

    private static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void headerStylesAndRegionsAreFoundById() {
        WebVttHeader header = resolver.getVttHeader();
        assertEquals(0xFF00FF00, header.mDefaultStyle.fontColor);
        assertEquals(0xFFFFFF00, header.getStyle("yellow").fontColor);
        assertEquals(40f, header.getStyle("yellow").fontSizePx, 0f);
        // Region width and anchors are kept as percentages, not pixels.
        assertEquals(40f, header.getRegion("left").width, 0f);
        assertEquals(90f, header.getRegion("left").viewportAnchorY, 0f);
        assertNull(header.getStyle("missing"));
        assertNull(header.getRegion("missing"));
    }

    @Test
    public void classStyleAndBoldTagBecomeSpansEvenUnderANumberedCue() {
        // The cue identifier 7 before the timing line is skipped, so only the payload becomes
        // text.
        VttTextView view = show("7\n00:00:01.000 --> 00:00:02.000\n<c.yellow>Hello <b>there</b></c>");
        assertEquals("Hello there", view.getText().toString());
        for (ForegroundColorSpan span : spans(view, ForegroundColorSpan.class)) {
            assertEquals(0xFFFFFF00, span.getForegroundColor());
        }
        // The class's 40px size becomes an absolute size span.
        assertEquals(40, spans(view, AbsoluteSizeSpan.class)[0].getSize());
        StyleSpan[] styles = spans(view, StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        Spanned text = (Spanned) view.getText();
        // Bold starts at 6, the length of "Hello ", so tags are stripped while span offsets follow
        // the visible text.
        assertEquals(6, text.getSpanStart(styles[0]));
    }

    @Test
    public void defaultStyleAndBottomCentreWithoutSettings() {
        VttTextView view = show("00:00:01.000 --> 00:00:02.000\nplain");
        assertEquals(0xFF00FF00, spans(view, ForegroundColorSpan.class)[0].getForegroundColor());
        // One line height (5.33% of 1000px) is the default font size.
        assertEquals(53, spans(view, AbsoluteSizeSpan.class)[0].getSize());
        int[] rules = params(view).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // The default bottom margin is one line height, 53 pixels on this display.
        assertEquals(53, params(view).bottomMargin);
    }

    @Test
    public void lineAndPositionPlaceTheCue() {
        VttTextView view = show("00:00:01.000 --> 00:00:02.000 line:20% position:30% align:start\ntext");
        assertEquals(300, params(view).leftMargin);
        assertEquals(200, params(view).topMargin);
        assertEquals(RelativeLayout.TRUE, params(view).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void regionCentresTheCueInTheRegion() {
        VttTextView view = show("00:00:01.000 --> 00:00:02.000 region:left\nin the region");
        int width = view.getMeasuredWidth();
        // Region centre x = 10% of 1000 + 400/2; y = 90% of 1000 - 3 lines of 53.3px.
        assertEquals(300 - width / 2, params(view).leftMargin, 1);
        // 900 minus 3 lines of 53.3 gives 740.1, which rounds to 740.
        assertEquals(740, params(view).topMargin);
    }

    @Test
    public void unknownRegionFallsBackToTheCueSettings() {
        VttTextView view = show("00:00:01.000 --> 00:00:02.000 region:nowhere line:40%\ntext");
        assertEquals(400, params(view).topMargin);
    }

    @Test
    public void styleWithoutFlagsGivesTheDefaults() {
        VttTextView view = show("00:00:01.000 --> 00:00:02.000\n<c.empty>text</c>");
        // A matched class with no properties gives white, not the green of ::cue.
        assertEquals(0xFFFFFFFF, spans(view, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void thaiTextGetsTheWiderLineSpacing() {
        VttTextView thai = show("00:00:01.000 --> 00:00:02.000\n\u0E2A\u0E27\u0E31\u0E2A\u0E14\u0E35");
        // Thai letters switch the view to the enlarged line spacing.
        assertEquals(WebVttResolver.DEFAULT_ENLARGE_LINE_SPACE_FACTOR, thai.getLineSpacingMultiplier(), 0f);
        resolver.dismiss(thai);
        VttTextView latin = show("00:00:01.000 --> 00:00:02.000\nhello");
        // The dismissed view is handed out again, and the next check shows its spacing is reset to
        // 1.0 for Latin text.
        assertSame(thai, latin);
        assertEquals(1.0f, latin.getLineSpacingMultiplier(), 0f);
    }

    @Test
    public void borderedSpanDrawsBackgroundAndOutline() {
        VttTextView view = show("00:00:01.000 --> 00:00:02.000\n<c.boxed>Boxed</c>");
        // The boxed class's background and outline make the text a BorderedSpan.
        assertEquals(1, spans(view, BorderedSpan.class).length);
        // The view is laid out at its measured size and drawn into a bitmap. The bitmap is then
        // scanned for exact red and blue pixels, from the background and the outline.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        boolean red = false;
        boolean blue = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                red |= pixel == 0xFFFF0000;
                blue |= pixel == 0xFF0000FF;
            }
        }
        assertTrue("background drawn", red);
        assertTrue("outline drawn", blue);

        // A run's trailing space stays where no line break follows it.
        VttTextView words = show("00:00:03.000 --> 00:00:04.000\n<c.boxed>Plain <i>italic</i> and <u>under</u></c>");
        // Text split by the italic and underline tags keeps its spaces between runs.
        assertEquals("Plain italic and under", words.getText().toString());
    }

    @Test
    public void aFontFromTheAppsFontMapIsUsedForPlainAndBorderedText() {
        // The font map links a font-family name to the app's typeface. The new header replaces
        // HEADER for this test.
        resolver.setFontTypeMap(Collections.singletonMap("Mono", Typeface.MONOSPACE));
        resolver.setVttHeader("WEBVTT\n\nSTYLE\n::cue(.mono) { font-family: Mono }\n"
                + "::cue(.boxed) { font-family: Mono; background-color: #ff0000 }\n");
        VttTextView plain = show("00:00:01.000 --> 00:00:02.000\n<c.mono>iiii</c>");
        // Plain text gets a TypefaceSpan holding the same mapped typeface instance.
        assertSame(Typeface.MONOSPACE, spans(plain, TypefaceSpan.class)[0].getTypeface());

        VttTextView boxed = show("00:00:03.000 --> 00:00:04.000\n<c.boxed>iiii</c>");
        Paint mono = new Paint();
        mono.setTypeface(Typeface.MONOSPACE);
        mono.setTextSize(53);
        assertEquals(Math.round(mono.measureText("iiii")),
                spans(boxed, BorderedSpan.class)[0].getSize(new Paint(), "iiii", 0, 4, null));
    }

    @Test
    public void dismissTakesTheViewOffAndReusesIt() {
        VttTextView first = show("00:00:01.000 --> 00:00:02.000\none");
        resolver.dismiss(first);
        // Dismissing detaches the view from the overlay.
        assertNull(first.getParent());
        assertEquals(0, overlay.getChildCount());
        // setVttDialogue is called directly, without show, to check what the reused view keeps.
        VttTextView second = resolver.setVttDialogue("00:00:03.000 --> 00:00:04.000\ntwo");
        assertSame(first, second);
        // The reused view keeps layout params of its own, and its text is replaced.
        assertNotNull(second.getLayoutParams());
        assertEquals("two", second.getText().toString());
    }
}
