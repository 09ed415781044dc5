/*
 * Checks how WebVttUtils parses a WebVTT header and single cues. For the header that means regions
 * and ::cue style rules; for a cue it means the identifier, the timing line and its settings, and
 * a payload split into styled runs. HEADER is parsed once and shared by every test, and the cue
 * tests pass it to parseWebVttDialogue.
 */
package com.renvovan.player.utils.webVtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebVttUtilsTest {
    /**
     * One rule with two selectors, #intro and .a; a second REGION with no id; a hex-color rule;
     * and a tag selector, ::cue(b).
     */
    private static final WebVttHeader HEADER = WebVttUtils.parseWebVttHeader(
            "WEBVTT - a title\nKind: captions\n\nREGION\nid:r1 width:50%\n\nREGION\nwidth:10%\n\n"
                    + "STYLE\n/* comment */ ::cue(#intro), ::cue(.a) { color: rgba(255, 0, 0, 0.5);"
                    + " font-weight: 700; font-style: italic; text-shadow: 1px -3px black; font-size: 2em }\n"
                    + "::cue(.hex) { color: #11223344; background: #abc }\n::cue(b) { color: red }\n");

    @Test
    public void headerRules() {
        VttCssStyle a = HEADER.getStyle("a");
        // The rgba alpha of 0.5 becomes 0x80 (0.5 × 255 = 127.5, rounded up to 128), placed ahead
        // of red 0xFF.
        assertEquals(0x80FF0000, a.fontColor);
        assertTrue(a.mBold);
        assertTrue(a.mItalic);
        // The offsets 1px and -3px give a shadow width of 3, and the named color black becomes
        // opaque 0xFF000000.
        assertEquals(3f, a.shadowWidth, 0f);
        assertEquals(0xFF000000, a.shadowColor);
        assertEquals(2f, a.fontSizeEm, 0f);
        // styleFlags must hold exactly these six bits, no more.
        assertEquals(0x2 | 0x4 | 0x10 | 0x20 | 0x200 | 0x800, a.styleFlags);
        // #intro shares the rule with .a, so it gets the same color.
        assertEquals(a.fontColor, HEADER.getStyle("intro").fontColor);
        // #rrggbbaa puts alpha last; #abc is short for #aabbcc.
        assertEquals(0x44112233, HEADER.getStyle("hex").fontColor);
        assertEquals(0xFFAABBCC, HEADER.getStyle("hex").backgroundColor);
        // Tag selectors are not supported; a REGION without an id is dropped.
        assertNull(HEADER.getStyle("b"));
        assertEquals(1, HEADER.mRegions.size());
        assertNull(HEADER.mDefaultStyle);
    }

    @Test
    public void missingWebVttLineGivesAnEmptyHeader() {
        // The input has a ::cue rule but no WEBVTT first line, so nothing is parsed: no default
        // style and no styles.
        WebVttHeader header = WebVttUtils.parseWebVttHeader("STYLE\n::cue { color: red }\n");
        assertNull(header.mDefaultStyle);
        assertTrue(header.mStyles.isEmpty());
    }

    @Test
    public void cueSettingsAreReadWithTheirUnitsAndAligns() {
        WebVttDialogue cue = WebVttUtils.parseWebVttDialogue(HEADER,
                "id-1\n01:00:01.000 --> 01:00:02.500 line:-2,end position:25%,line-right size:40% align:left region:r1 vertical:rl\ntext");
        VttCueSetting settings = cue.mCueSettings;
        assertEquals("id-1", cue.mIdentifier);
        assertTrue(settings.hasSettings);
        assertEquals(-2f, settings.line.getValue(), 0f);
        assertEquals(VttCueSetting.WebVttValueType.LINE_NUMBER, settings.line.getType());
        assertEquals(VttCueSetting.WebVttAlign.END, settings.lineAlign);
        assertEquals(25f, settings.position.getValue(), 0f);
        assertEquals(VttCueSetting.WebVttAlign.RIGHT, settings.positionAlign);
        assertEquals(VttCueSetting.WebVttValueType.PERCENTAGE, settings.size.getType());
        assertEquals(VttCueSetting.WebVttAlign.LEFT, settings.align);
        assertEquals("r1", settings.region);

        // A timing line with no settings leaves hasSettings false, and a missing identifier is an
        // empty string rather than null.
        WebVttDialogue plain = WebVttUtils.parseWebVttDialogue(HEADER, "00:01.000 --> 00:02.000\ntext");
        assertFalse(plain.mCueSettings.hasSettings);
        assertEquals("", plain.mIdentifier);
    }

    @Test
    public void malformedTimingDropsTheCue() {
        // The start time 00:01 lacks the fraction that 00:01.000 has, so the whole cue is dropped:
        // no content, no runs, and the line:10% setting is ignored.
        WebVttDialogue cue = WebVttUtils.parseWebVttDialogue(HEADER, "00:01 --> 00:00:02.000 line:10%\ntext");
        assertEquals("", cue.mContent);
        assertTrue(cue.mSplitInfos.isEmpty());
        assertFalse(cue.mCueSettings.hasSettings);
    }

    @Test
    public void payloadSplitsIntoRunsByTags() {
        // The payload holds a voice tag with class loud, nested class and italic tags, a timestamp
        // tag, an unknown u tag, and escaped entities across a line break.
        WebVttDialogue cue = WebVttUtils.parseWebVttDialogue(HEADER, "00:00:01.000 --> 00:00:02.000\n"
                + "<v.loud Bob>one <c.a.hex><i>two</i></c> <00:00:01.500><u>three</u> &lt;4&gt; &amp;\nfive</v>");
        StringBuilder text = new StringBuilder();
        for (WebVttDialogue.SplitInfo run : cue.mSplitInfos) {
            text.append(run.content);
        }
        // The unknown <u> tag and the timestamp tag are dropped, their text kept.
        assertEquals("one two three <4> &\nfive", text.toString());
        assertEquals("one ", cue.mSplitInfos.get(0).content);
        // Runs take the classes of their enclosing tags in order: first the voice tag's loud, then
        // c's a and hex.
        assertEquals(Arrays.asList("loud"), cue.mSplitInfos.get(0).styleIds);
        assertEquals("", cue.mSplitInfos.get(0).pseudoClass);
        assertEquals("two", cue.mSplitInfos.get(1).content);
        assertEquals(Arrays.asList("loud", "a", "hex"), cue.mSplitInfos.get(1).styleIds);
        // The italic tag goes into pseudoClass, not styleIds.
        assertEquals("i", cue.mSplitInfos.get(1).pseudoClass);
        // Run 3 comes after </c> has closed, so it carries only loud again.
        assertEquals(Arrays.asList("loud"), cue.mSplitInfos.get(3).styleIds);

        // Input with no timing line still gives a run holding the raw text, with the lone < kept
        // as it is.
        WebVttDialogue bare = WebVttUtils.parseWebVttDialogue(HEADER, "only a payload, a < b");
        assertFalse(bare.mCueSettings.hasSettings);
        assertEquals("only a payload, a < b", bare.mSplitInfos.get(0).content);
    }
}
