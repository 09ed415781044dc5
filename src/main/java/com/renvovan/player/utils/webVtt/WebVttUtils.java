/*
 * Turns WebVTT text into the data classes of this package. parseWebVttHeader splits normalised
 * text into blank-line separated blocks, checks the WEBVTT signature and hands STYLE bodies to
 * parseStyleBlock and REGION bodies to parseRegionBlock, which fill one WebVttHeader.
 * parseWebVttDialogue reads one cue against that header, so the header must be parsed first: a cue
 * keeps a region only when the header defines it. A cue's timing line goes through parseTimingLine
 * and its payload through splitPayload and addRun.
 */
package com.renvovan.player.utils.webVtt;

import android.graphics.Color;

import com.renvovan.player.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebVTT parsing: the file header (WEBVTT line, STYLE blocks with ::cue rules, REGION blocks) and
 * single cues (identifier, timing line with its settings, payload with its tags).
 */
public class WebVttUtils {
    private static final String TAG = "WebVttUtils";

    /**
     * Hours are optional with any number of digits, minutes and seconds run 00 to 59 and
     * milliseconds take three digits: "00:01.500" and "1:00:01.500" match, "00:60.000" and "0:1.5"
     * do not.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("(\\d+:)?[0-5]\\d:[0-5]\\d\\.\\d{3}");
    /**
     * Group 3 holds the settings and may be empty; the arrow needs whitespace on both sides.
     */
    private static final Pattern TIMING_LINE = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)$");
    private static final Pattern CSS_RULE = Pattern.compile("([^{}]+)\\{([^}]*)\\}");
    private static final Pattern CSS_COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
    /**
     * "12", "-1" and "1.5" match; ".5", "+1" and "1e3" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Parses a file header. A text without the WEBVTT line gives an empty header.
     */
    public static WebVttHeader parseWebVttHeader(String text) {
        WebVttHeader header = new WebVttHeader();
        // normalise turns null into "", and "".split still gives one block, so blocks[0] always
        // exists; lines of only spaces or tabs count as blank.
        String[] blocks = normalise(text).split("\n[ \t]*\n");
        String signature = blocks[0].split("\n", 2)[0];
        // "WEBVTT - subtitles" passes; "WEBVTTX" does not.
        if (!signature.equals("WEBVTT") && !signature.startsWith("WEBVTT ") && !signature.startsWith("WEBVTT\t")) {
            Logger.e(TAG, "not a WebVTT header, no WEBVTT line: " + signature);
            return header;
        }
        // Block 0 is the signature block; blocks other than STYLE and REGION, such as NOTE blocks,
        // are ignored.
        for (int i = 1; i < blocks.length; i++) {
            String[] parts = blocks[i].trim().split("\n", 2);
            String body = parts.length > 1 ? parts[1] : "";
            if (parts[0].trim().equals("STYLE")) {
                parseStyleBlock(header, body);
            } else if (parts[0].trim().equals("REGION")) {
                parseRegionBlock(header, body);
            }
        }
        return header;
    }

    /**
     * Parses one cue: an optional identifier line, the timing line with its settings, then the
     * payload. A text without a timing line is all payload. A malformed timing line gives a cue
     * with no content. A region the header does not define is dropped.
     */
    public static WebVttDialogue parseWebVttDialogue(WebVttHeader header, String text) {
        WebVttDialogue dialogue = new WebVttDialogue();
        // Leading newlines are dropped so the identifier or timing line sits at index 0; limit -1
        // keeps trailing empty lines, which are trimmed at the end.
        String[] lines = normalise(text).replaceAll("^\n+", "").split("\n", -1);
        int timingIndex = -1;
        // For "intro\n00:01.000 --> 00:02.000\nHi" timingIndex is 1, the identifier "intro" and
        // the payload "Hi"; with no arrow in either line, all the text is payload.
        for (int i = 0; i < Math.min(2, lines.length); i++) {
            if (lines[i].contains("-->")) {
                timingIndex = i;
                break;
            }
        }
        int payloadStart = 0;
        if (timingIndex >= 0) {
            if (timingIndex == 1) {
                dialogue.mIdentifier = lines[0].trim();
            }
            // parseTimingLine fails before touching the settings, so this cue keeps its
            // identifier, default settings, empty content and no runs.
            if (!parseTimingLine(lines[timingIndex], dialogue.mCueSettings, header)) {
                Logger.e(TAG, "malformed timing line, cue dropped: " + lines[timingIndex]);
                return dialogue;
            }
            payloadStart = timingIndex + 1;
        }
        StringBuilder payload = new StringBuilder();
        for (int i = payloadStart; i < lines.length; i++) {
            if (i > payloadStart) {
                payload.append('\n');
            }
            payload.append(lines[i]);
        }
        // Only trailing newlines go; inner blank lines stay, and mContent keeps tags and entities
        // as written.
        dialogue.mContent = payload.toString().replaceAll("\n+$", "");
        dialogue.mSplitInfos = splitPayload(dialogue.mContent);
        return dialogue;
    }

    private static String normalise(String text) {
        if (text == null) {
            return "";
        }
        // CRLF must be replaced before a lone CR: the other order turns each CRLF into two
        // newlines, so the header split would see a blank line after every line.
        return text.replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Returns false only for a line not in arrow form or with a bad timestamp; bad settings are
     * skipped one by one.
     */
    private static boolean parseTimingLine(String line, VttCueSetting settings, WebVttHeader header) {
        Matcher matcher = TIMING_LINE.matcher(line.trim());
        if (!matcher.matches() || !TIMESTAMP.matcher(matcher.group(1)).matches()
                || !TIMESTAMP.matcher(matcher.group(2)).matches()) {
            return false;
        }
        for (String token : matcher.group(3).trim().split("\\s+")) {
            int colon = token.indexOf(':');
            // Skips tokens without a colon, with an empty name or with an empty value, such as
            // ":x" or "line:".
            if (colon <= 0 || colon == token.length() - 1) {
                continue;
            }
            String name = token.substring(0, colon);
            String value = token.substring(colon + 1);
            // "line:10%,end" gives value "10%" and alignment "end"; without a comma the alignment
            // is "", which parseAlign makes INVALID.
            String[] valueAndAlign = value.split(",", 2);
            String align = valueAndAlign.length > 1 ? valueAndAlign[1] : "";
            switch (name) {
                case "line":
                    // "line:-1" gives -1 LINE_NUMBER, while "position:30" has no unit and gives
                    // auto.
                    settings.line = parseAutoValue(valueAndAlign[0], true);
                    settings.lineAlign = parseAlign(align);
                    break;
                case "position":
                    settings.position = parseAutoValue(valueAndAlign[0], false);
                    settings.positionAlign = parseAlign(align);
                    break;
                case "size":
                    // size takes the whole value, so "size:50%,x" ends in neither unit and reads
                    // as auto.
                    settings.size = parseAutoValue(value, false);
                    break;
                case "align":
                    settings.align = parseAlign(value);
                    break;
                case "region":
                    // A null header drops every region; a repeated setting overwrites the earlier
                    // one.
                    if (header != null && header.getRegion(value) != null) {
                        settings.region = value;
                    } else {
                        Logger.e(TAG, "region not in the header, ignored: " + value);
                    }
                    break;
                default:
                    Logger.d(TAG, "unknown cue setting ignored: " + token);
                    continue;
            }
            settings.hasSettings = true;
        }
        return true;
    }

    /**
     * "N%" is a percentage, "Npx" px, and a plain number a line number where lines are allowed.
     * auto and anything unreadable give 0 (auto).
     */
    private static VttCueSetting.WebVttAutoValue parseAutoValue(String value, boolean lineNumberAllowed) {
        VttCueSetting.WebVttValueType type;
        String number;
        // "%" is checked before "px"; a bare number counts as a line number only where allowed, so
        // for line even "auto" goes on to fail NUMBER and reads as auto.
        if (value.endsWith("%")) {
            type = VttCueSetting.WebVttValueType.PERCENTAGE;
            number = value.substring(0, value.length() - 1);
        } else if (value.endsWith("px")) {
            type = VttCueSetting.WebVttValueType.PX;
            number = value.substring(0, value.length() - 2);
        } else if (lineNumberAllowed) {
            type = VttCueSetting.WebVttValueType.LINE_NUMBER;
            number = value;
        } else {
            return new VttCueSetting.WebVttAutoValue();
        }
        // "12.5%" gives 12.5 PERCENTAGE and "-10%" gives -10; "%" or "abc%" gives auto.
        if (!NUMBER.matcher(number).matches()) {
            return new VttCueSetting.WebVttAutoValue();
        }
        return new VttCueSetting.WebVttAutoValue(Float.parseFloat(number), type);
    }

    /**
     * Matching is case-sensitive, so "Start" gives INVALID, as do "" and unknown words.
     */
    private static VttCueSetting.WebVttAlign parseAlign(String value) {
        switch (value) {
            case "start":
                return VttCueSetting.WebVttAlign.START;
            case "center":
            case "middle":
                return VttCueSetting.WebVttAlign.CENTER;
            case "end":
                return VttCueSetting.WebVttAlign.END;
            case "left":
            case "line-left":
                return VttCueSetting.WebVttAlign.LEFT;
            case "right":
            case "line-right":
                return VttCueSetting.WebVttAlign.RIGHT;
            default:
                return VttCueSetting.WebVttAlign.INVALID;
        }
    }

    /**
     * Splits the payload into runs of text under the same open tags. Each run carries the classes
     * of its open tags and "b" or "i" for the innermost such tag. Other tags are dropped and their
     * text kept; timestamp tags are skipped.
     */
    private static List<WebVttDialogue.SplitInfo> splitPayload(String payload) {
        List<WebVttDialogue.SplitInfo> runs = new ArrayList<>();
        // A stack of open tags, each stored as its name then its classes: "c.red.big" becomes
        // ["c", "red", "big"].
        List<String[]> openTags = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int pos = 0;
        while (pos < payload.length()) {
            char c = payload.charAt(pos);
            // A "<" opens a tag only when some ">" follows; otherwise it is text.
            int close = c == '<' ? payload.indexOf('>', pos) : -1;
            if (close < 0) {
                text.append(c);
                pos++;
                continue;
            }
            String tag = payload.substring(pos + 1, close).trim();
            pos = close + 1;
            // Timestamp tags such as "<00:01.000>" and "<>" are skipped without closing the run.
            if (tag.isEmpty() || Character.isDigit(tag.charAt(0))) {
                continue;
            }
            // The text so far becomes a run before the stack changes, so each run carries the tags
            // open while it was read: "<c.yellow>Hi <b>there</b></c>" gives "Hi " with [yellow],
            // then "there" with [yellow] and "b".
            addRun(runs, text, openTags);
            if (tag.startsWith("/")) {
                String name = tag.substring(1).trim();
                // Removes the most recently opened tag of that name; with no match nothing
                // changes.
                for (int i = openTags.size() - 1; i >= 0; i--) {
                    if (openTags.get(i)[0].equals(name)) {
                        openTags.remove(i);
                        break;
                    }
                }
            } else {
                // Text after the first whitespace, such as the name in "v Bob", is dropped before
                // splitting on dots.
                openTags.add(tag.split("[\\s]", 2)[0].split("\\."));
            }
        }
        addRun(runs, text, openTags);
        return runs;
    }

    private static void addRun(List<WebVttDialogue.SplitInfo> runs, StringBuilder text, List<String[]> openTags) {
        if (text.length() == 0) {
            return;
        }
        WebVttDialogue.SplitInfo run = new WebVttDialogue.SplitInfo();
        run.content = decodeEntities(text.toString());
        // Tags are visited outermost first, so the innermost "b" or "i" wins: "<i><b>x" gives "b".
        for (String[] tag : openTags) {
            for (int i = 1; i < tag.length; i++) {
                // "c..x" splits into ["c", "", "x"]; the empty class is skipped.
                if (!tag[i].isEmpty()) {
                    run.styleIds.add(tag[i]);
                }
            }
            if (tag[0].equals("b") || tag[0].equals("i")) {
                run.pseudoClass = tag[0];
            }
        }
        runs.add(run);
        text.setLength(0);
    }

    private static String decodeEntities(String text) {
        // "&amp;" goes last so "&amp;lt;" yields the text "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", "\u00A0")
                .replace("&lrm;", "\u200E").replace("&rlm;", "\u200F").replace("&amp;", "&");
    }

    private static void parseRegionBlock(WebVttHeader header, String body) {
        VttRegion region = new VttRegion();
        String id = "";
        for (String token : body.trim().split("\\s+")) {
            int colon = token.indexOf(':');
            // An empty value passes here, leaving the field at its default or, for id, an empty
            // id.
            if (colon <= 0) {
                continue;
            }
            String name = token.substring(0, colon);
            String value = token.substring(colon + 1);
            String[] pair = value.split(",", 2);
            switch (name) {
                case "id":
                    id = value;
                    break;
                case "width":
                    region.width = parsePercent(value, region.width);
                    break;
                case "lines":
                    // "lines:2.7" gives 2 and "lines:-1" gives -1; a non-number keeps the current
                    // count.
                    region.lines = NUMBER.matcher(value).matches() ? (int) Float.parseFloat(value) : region.lines;
                    break;
                case "regionanchor":
                    // Both anchor halves are needed; each falls back on its own, so "0%,x" sets X
                    // to 0 and keeps Y.
                    if (pair.length == 2) {
                        region.regionAnchorX = parsePercent(pair[0], region.regionAnchorX);
                        region.regionAnchorY = parsePercent(pair[1], region.regionAnchorY);
                    }
                    break;
                case "viewportanchor":
                    if (pair.length == 2) {
                        region.viewportAnchorX = parsePercent(pair[0], region.viewportAnchorX);
                        region.viewportAnchorY = parsePercent(pair[1], region.viewportAnchorY);
                    }
                    break;
                default:
                    break;
            }
        }
        if (id.isEmpty()) {
            Logger.e(TAG, "REGION without an id ignored");
            return;
        }
        // A later REGION with the same id replaces this one.
        header.mRegions.put(id, region);
    }

    private static float parsePercent(String value, float fallback) {
        // "50%" gives 50; "50" and "abc%" give the fallback; "150%" is kept as 150.
        if (!value.endsWith("%") || !NUMBER.matcher(value.substring(0, value.length() - 1)).matches()) {
            return fallback;
        }
        return Float.parseFloat(value.substring(0, value.length() - 1));
    }

    /**
     * Reads the ::cue rules: "::cue" is the default style, "::cue(.name)" and "::cue(#name)" the
     * style of that class or cue identifier. Other selectors are skipped.
     */
    private static void parseStyleBlock(WebVttHeader header, String css) {
        // Comments go first so braces inside them cannot cut or join rules.
        Matcher rule = CSS_RULE.matcher(CSS_COMMENT.matcher(css).replaceAll(""));
        while (rule.find()) {
            // Each selector of a list such as "::cue(.a), ::cue(#b)" gets all the declarations.
            for (String selector : rule.group(1).split(",")) {
                selector = selector.trim();
                VttCssStyle style;
                if (selector.equals("::cue")) {
                    // Several plain ::cue rules merge into this one object, later declarations
                    // overwriting earlier ones.
                    if (header.mDefaultStyle == null) {
                        header.mDefaultStyle = new VttCssStyle();
                    }
                    style = header.mDefaultStyle;
                } else if (selector.matches("::cue\\(\\s*[.#][^)\\s]+\\s*\\)")) {
                    // "::cue( .yellow )" gives "yellow"; the leading "." or "#" is dropped, so a
                    // class and an id of the same name share one entry.
                    String name = selector.substring(selector.indexOf('(') + 1, selector.length() - 1).trim().substring(1);
                    style = header.mStyles.get(name);
                    if (style == null) {
                        style = new VttCssStyle();
                        header.mStyles.put(name, style);
                    }
                } else {
                    Logger.d(TAG, "unsupported selector skipped: " + selector);
                    continue;
                }
                for (String declaration : rule.group(2).split(";")) {
                    int colon = declaration.indexOf(':');
                    // Pieces without a colon, such as the empty one after a final ";", are
                    // skipped.
                    if (colon > 0) {
                        applyDeclaration(style, declaration.substring(0, colon).trim().toLowerCase(Locale.US),
                                declaration.substring(colon + 1).trim());
                    }
                }
            }
        }
    }

    private static void applyDeclaration(VttCssStyle style, String name, String value) {
        String lower = value.toLowerCase(Locale.US);
        switch (name) {
            case "font-family":
                // Keeps the first family with one quote stripped from each end: "'Open Sans',
                // serif" gives Open Sans.
                style.fontName = value.split(",")[0].trim().replaceAll("^[\"']|[\"']$", "");
                style.styleFlags |= VttCssStyle.FLAG_FONT_NAME;
                break;
            case "font-size": {
                // "1.5em" sets fontSizeEm to 1.5; a keyword such as "large" returns without the
                // flag.
                Float size = parseNumberWithUnit(lower, "px");
                if (size != null) {
                    style.fontSizePx = size;
                } else if ((size = parseNumberWithUnit(lower, "em")) != null) {
                    style.fontSizeEm = size;
                } else if ((size = parseNumberWithUnit(lower, "%")) != null) {
                    style.fontSizePercent = size;
                } else {
                    return;
                }
                style.styleFlags |= VttCssStyle.FLAG_FONT_SIZE;
                break;
            }
            case "color": {
                Integer color = parseColor(lower);
                if (color != null) {
                    style.fontColor = color;
                    style.styleFlags |= VttCssStyle.FLAG_FONT_COLOR;
                }
                break;
            }
            case "font-style":
                // Any value sets the flag, so "normal" marks italic as set and off.
                style.mItalic = lower.equals("italic") || lower.equals("oblique");
                style.styleFlags |= VttCssStyle.FLAG_ITALIC;
                break;
            case "font-weight":
                // "700" and "bold" give true; "400" and "lighter" give false; the flag is set
                // either way.
                style.mBold = lower.equals("bold") || lower.equals("bolder")
                        || (NUMBER.matcher(lower).matches() && Float.parseFloat(lower) >= 600);
                style.styleFlags |= VttCssStyle.FLAG_BOLD;
                break;
            case "outline":
            case "outline-color":
            case "outline-width":
                // "outline: 2px solid #000" sets width 2 and colour 0xFF000000 and skips "solid";
                // "thin" sets nothing.
                for (String token : splitCssValue(lower)) {
                    Float width = parseNumberWithUnit(token, "px");
                    Integer color = width == null ? parseColor(token) : null;
                    if (width != null) {
                        style.outlineWidth = width;
                        style.styleFlags |= VttCssStyle.FLAG_OUTLINE_WIDTH;
                    } else if (color != null) {
                        style.outlineColor = color;
                        style.styleFlags |= VttCssStyle.FLAG_OUTLINE_COLOR;
                    }
                }
                break;
            case "text-shadow":
                // "x y [blur] colour": the shadow width is the largest of the lengths.
                for (String token : splitCssValue(lower)) {
                    Float length = parseNumberWithUnit(token, "px");
                    Integer color = length == null ? parseColor(token) : null;
                    if (length != null) {
                        // "1px 2px 3px black" gives 3 and "-4px 0 red" gives 4; the max also keeps
                        // a wider shadow from an earlier declaration.
                        style.shadowWidth = Math.max(style.shadowWidth, Math.abs(length));
                        style.styleFlags |= VttCssStyle.FLAG_SHADOW_WIDTH;
                    } else if (color != null) {
                        style.shadowColor = color;
                        style.styleFlags |= VttCssStyle.FLAG_SHADOW_COLOR;
                    }
                }
                break;
            case "background":
            case "background-color": {
                // The whole value must be one colour, so "url(a.png) red" sets nothing.
                Integer color = parseColor(lower);
                if (color != null) {
                    style.backgroundColor = color;
                    style.styleFlags |= VttCssStyle.FLAG_BACKGROUND_COLOR;
                }
                break;
            }
            default:
                Logger.d(TAG, "unsupported css property skipped: " + name);
        }
    }

    /** Splits a CSS value on spaces outside parentheses, so "rgba(0, 0, 0, 1)" stays one token. */
    private static List<String> splitCssValue(String value) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        // Whitespace inside parentheses stays in the token; runs of spaces outside give no empty
        // tokens.
        int depth = 0;
        for (char c : value.toCharArray()) {
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            if (Character.isWhitespace(c) && depth == 0) {
                if (token.length() > 0) {
                    tokens.add(token.toString());
                    token.setLength(0);
                }
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    /** "2px" with unit "px" gives 2; a bare 0 counts as px. Anything else gives null. */
    private static Float parseNumberWithUnit(String value, String unit) {
        if (unit.equals("px") && value.equals("0")) {
            return 0f;
        }
        if (!value.endsWith(unit)) {
            return null;
        }
        // Spaces before the unit are trimmed: "2 px" gives 2, "-1.5px" gives -1.5 and "px" alone
        // gives null.
        String number = value.substring(0, value.length() - unit.length()).trim();
        return NUMBER.matcher(number).matches() ? Float.parseFloat(number) : null;
    }

    /**
     * CSS colours: #rgb, #rgba, #rrggbb, #rrggbbaa, rgb(), rgba(), transparent and the colour
     * names Android knows. Returns ARGB, or null when the value is not a colour.
     */
    private static Integer parseColor(String value) {
        try {
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                // "#f80" becomes "ff8800" and "#f80c" becomes "ff8800cc", then they go on as long
                // forms.
                if (hex.length() == 3 || hex.length() == 4) {
                    StringBuilder full = new StringBuilder();
                    for (char c : hex.toCharArray()) {
                        full.append(c).append(c);
                    }
                    hex = full.toString();
                }
                if (hex.length() == 6) {
                    return 0xFF000000 | Integer.parseInt(hex, 16);
                }
                if (hex.length() == 8) {
                    // RRGGBBAA is read into a long, since values from 80000000 up overflow
                    // Integer.parseInt, then alpha moves to the top: "#ff880080" gives 0x80FF8800.
                    long rgba = Long.parseLong(hex, 16);
                    return (int) (((rgba & 0xFF) << 24) | (rgba >>> 8));
                }
                return null;
            }
            if (value.startsWith("rgb")) {
                // A missing ")" makes substring throw and a non-number makes parseInt throw; the
                // catch turns both into null.
                String[] parts = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
                if (parts.length < 3) {
                    return null;
                }
                // An alpha from 0 to 1 is scaled: 0.5 gives round(127.5) = 128; three arguments
                // give an opaque colour.
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            if (value.equals("transparent")) {
                return 0;
            }
            // Color.parseColor throws IllegalArgumentException for unknown names such as "hsl(0,
            // 0%, 0%)"; NumberFormatException from bad digits is its subclass, so all such cases
            // end in null.
            return Color.parseColor(value);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }
}
