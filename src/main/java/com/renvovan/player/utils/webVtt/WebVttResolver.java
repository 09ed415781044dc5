/*
 * Turns one WebVTT cue into a styled, positioned TextView drawn over the video. setVttDialogue
 * takes a view from a pool and parses the cue against the current header. It then resolves one
 * content attribute per text run, applying class styles first, the pseudo class next and defaults
 * last, plus one location taken from the cue settings or a named region. renderSubtitleContent
 * then builds spans, sets the text and line spacing, measures the view and builds RelativeLayout
 * params. Pixel sizes come from the video size held in fields, which stays -1 until
 * setVideoDisplaySize is called. Protected hooks let subclasses replace single steps, and views
 * return to the pool through dismiss.
 */
package com.renvovan.player.utils.webVtt;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovan.player.utils.Logger;
import com.renvovan.player.utils.ass.BorderedSpan;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 把字幕渲染成TextView，在视频上显示字幕
 */
public class WebVttResolver {

    // 类常量
    private static final String TAG = "WebVttResolver";

    /**
     * -1 marks a size not yet set. Guards such as width > 0 in applyRegionToAttribute then skip
     * placement, and the max text width truncates to 0, since (int)(-1 * 0.7f) is 0.
     */
    private static final int DEFAULT_VIDEO_WIDTH = -1;
    private static final int DEFAULT_VIDEO_HEIGHT = -1;
    /**
     * Share of the video width a line may take before wrapping. On a 1920 px wide video this gives
     * a 1344 px limit.
     */
    private static final float DEFAULT_MAX_SHOWING_WIDTH_FACTOR = 0.7f;
    
    /** 包含特殊字符时的行间距因子 */
    public static final float DEFAULT_ENLARGE_LINE_SPACE_FACTOR = 1.25f;
    /** 默认的行间距像素值 */
    private static final float DEFAULT_LINE_SPACE_PIXELS = 0.0F;
    /** 默认的行间距因子 */
    private static final float DEFAULT_LINE_SPACE_FACTOR = 1.0F;
    

    /**
     * The pool is built from the same context and supplies every view that setVttDialogue returns.
     */
    public WebVttResolver(Context context) {

        mContext = context;
        mTextViewPool = new VttTextViewPool(context);
    }


    public void destroy(){

    }

    /**
     * 设置字体类型映射表
     * @param fontTypeMap 字体类型映射表，key为字体名称，value为对应的Typeface对象
     */
    public void setFontTypeMap(Map<String, Typeface> fontTypeMap) {

        // The map is read at render time by getFontTypeface. A null map is accepted, and every run
        // then gets the family-name TypefaceSpan instead of an app typeface.
        mFontTypeface = fontTypeMap;
    }

    /**
     * 设置VTT字幕头文本
     * <p>用于解析VTT文件的头部信息，包括WEBVTT标识和其他元数据。</p>
     * @param vttHeaderString VTT字幕头文本内容
     */
    public void setVttHeader(String vttHeaderString) {

        // Replaces the header for cues rendered after this call; spans already set on earlier
        // views are not rebuilt.
        mVttHeader = WebVttUtils.parseWebVttHeader(vttHeaderString);
    }

    /**
     * 获取VTT字幕头
     * <p>返回当前设置的VTT字幕头对象。</p>
     * @return VTT字幕头对象
     */
    public WebVttHeader getVttHeader(){
        return mVttHeader;
    }

    /**
     * 将TextView对象放回对象池
     * <p>当字幕不再显示时，将TextView对象回收到对象池中以便重用。</p>
     * @param vttTextView 要回收的VttTextView对象
     */
    public void dismiss(VttTextView vttTextView) {
        // Null is ignored. Every non-null view goes back to the pool for a later setVttDialogue to
        // reuse.
        if(vttTextView != null)
            mTextViewPool.recycle(vttTextView);
    }

    /**
     * 设置视频显示区域的宽度和高度
     * <p>用于确定字幕显示的位置和大小。</p>
     * @param width 视频宽度(px)
     * @param height 视频高度(px)
     */
    public void setVideoDisplaySize(int width, int height) {
        // The values are only stored here and are read when the next cue is rendered, so views
        // already laid out keep their old margins.
        videoDisplayWidth = width;
        videoDisplayHeight = height;
    }

    /**
     * 设置VTT字幕对话内容并渲染字幕
     * <p>将VTT格式的字幕对话内容解析并渲染到TextView中显示。</p>
     * @param vttDialogueString VTT字幕对话内容
     * @return 渲染好字幕内容的VttTextView对象
     */
    public VttTextView setVttDialogue(String vttDialogueString) {
        // 从对象池获取字幕视图
        VttTextView vttTextView = mTextViewPool.obtain();
        // The raw cue text is stored on the view before parsing, so a cue skipped below still
        // returns a view holding its source.
        vttTextView.setContent(vttDialogueString);
        // Parsed against the current header, which supplies styles and regions by name.
        WebVttDialogue vttDialogue = WebVttUtils.parseWebVttDialogue(mVttHeader, vttDialogueString);
        Logger.d(TAG, "vttDialogue:" + vttDialogue.toString());
        // 检查是否应该跳过渲染
        if (shouldSkipRendering(vttDialogue)) {
            // The view returned here has only had setContent applied: this class sets no text,
            // spans or layout params on it.
            return vttTextView;
        }

        // solveAttributes fills these: one entry per non-empty run, in run order, and a single
        // location for the whole cue.
        LinkedList<VttContentAttribute> contentAttributes = new LinkedList<>();
        VttLocationAttribute locationAttribute = new VttLocationAttribute();
        solveAttributes(contentAttributes, locationAttribute, vttDialogue, mVttHeader);
        Logger.d(TAG, "contentAttributes: " + contentAttributes.toString());
        Logger.d(TAG, "locationAttribute: " + locationAttribute.toString());
        // 设置字幕内容并渲染到TextView中
        renderSubtitleContent(vttTextView, contentAttributes, locationAttribute);
        return vttTextView;
    }
    
    /**
     * 解析对话的内容属性和位置属性
     * @param contentAttributes 输出的内容属性列表
     * @param locationAttribute 输出的位置属性
     * @param vttDialogue VTT对话对象
     * @param vttHeader VTT字幕头
     */
    private void solveAttributes(LinkedList<VttContentAttribute> contentAttributes,
            VttLocationAttribute locationAttribute,
            WebVttDialogue vttDialogue, WebVttHeader vttHeader) {
        // 遍历分段信息，每段可能是一段新的内容样式
        for (int i = 0; i < vttDialogue.mSplitInfos.size(); i++) {
            // Each split is one run of text with its own class list and pseudo class, as parsed
            // from the cue.
            WebVttDialogue.SplitInfo splitInfo = vttDialogue.mSplitInfos.get(i);
            // Empty runs get no attribute, so the list can be shorter than mSplitInfos.
            if(TextUtils.isEmpty(splitInfo.content))
                continue;

            VttContentAttribute contentAttribute = new VttContentAttribute();
            contentAttribute.text = splitInfo.content;
            // 添加在dialogue中获得的style ids
            for (int j = 0; j < splitInfo.styleIds.size(); j++){
                // Order matters. applyStyleToAttribute keeps the first value set for each
                // property, so ids earlier in this list take priority.
                contentAttribute.styleIds.add(splitInfo.styleIds.get(j));
            }
            // 如果dialogue有identifier，则使用dialogue的identifier作为基础样式
            // It goes after the run's classes, so they win; a numbered cue keeps its class styles.
            if(!vttDialogue.mIdentifier.isEmpty()){
                contentAttribute.styleIds.add(vttDialogue.mIdentifier);
            }
            // 分别应用style和pseudoClass到contentAttribute中
            solveContentAttribute(contentAttribute, vttHeader);
            // The pseudo class is applied after the styles, so <b> or <i> forces bold or italic
            // even when a class set it false. Defaults come last and fill only the font, size and
            // colour left unset.
            applyPseudoClassToAttribute(contentAttribute, splitInfo.pseudoClass);
            // 未设置的属性使用默认值
            tryApplyDefaultContentAttribute(contentAttribute);
            // 添加到contentAttributes中
            contentAttributes.add(contentAttribute);
        }

        // Location is resolved once per cue and does not depend on the runs.
        solveLocationAttribute(locationAttribute, vttDialogue, vttHeader);
        Logger.d(TAG, "locationAttribute: " + locationAttribute.toString());
    }


    /**
     * 应用样式到内容属性
     * <p>将VTT样式应用到内容属性对象中。</p>
     * @param contentAttribute 内容属性对象
     * @param vttHeader VTT字幕头
     */
    private void solveContentAttribute(VttContentAttribute contentAttribute,
            WebVttHeader vttHeader) {
        // With no header no style applies, and tryApplyDefaultContentAttribute later fills the
        // font, size and colour.
        if (vttHeader == null){
            Logger.d(TAG, "get a null header when solveContentAttribute");
            return;
        }

        Logger.d(TAG, "header: " + vttHeader.toString());
        // 应用每个id对应的style到属性中
        boolean styleFound = false;
        // Every id found in the header is applied in list order, and a flag already set blocks
        // later writes. If class c1 sets the colour and the identifier's style sets colour and
        // bold, the run gets c1's colour and the identifier's bold.
        for(String styleId : contentAttribute.styleIds){
            VttCssStyle style = vttHeader.getStyle(styleId);
            if (style != null) {
                styleFound = true;
                applyStyleToAttribute(contentAttribute, style);
            }
        }

        // The header's default style is used only when no id matched. A matching style that sets
        // no flags still counts as found.
        if (!styleFound) {
            // 使用默认样式
            applyStyleToAttribute(contentAttribute, vttHeader.mDefaultStyle);
        }
    }


    /**
     * A region takes precedence. When the named region exists, the cue's own line, position and
     * align are not read.
     */
    private void solveLocationAttribute(VttLocationAttribute locationAttribute,
            WebVttDialogue vttDialogue, WebVttHeader vttHeader) {
        if(!vttDialogue.mCueSettings.hasSettings)
            return;
        // 只保存位置信息
        if(vttDialogue.mCueSettings.region.isEmpty() ||
                vttHeader.getRegion(vttDialogue.mCueSettings.region) == null){
            // An empty region name, or one the header does not know, falls back to the cue
            // settings.
            applyCueSettingToAttribute(locationAttribute, vttDialogue.mCueSettings);
        } else
            applyRegionToAttribute(locationAttribute, vttHeader.getRegion(vttDialogue.mCueSettings.region));
    }

    /**
     * Converts line into a vertical pixel offset and position into a horizontal one. Values of 0
     * or below leave the location field untouched.
     */
    private void applyCueSettingToAttribute(VttLocationAttribute locationAttribute,
            VttCueSetting cueSettings) {
        if(!cueSettings.hasSettings)
            return;

        // line is measured against the video height; position, below, is measured against the
        // width.
        if(cueSettings.line.getValue() > 0){
            locationAttribute.posY = getPxFromLinePosition(cueSettings.line, cueSettings.lineAlign, videoDisplayHeight);
        }

        if(cueSettings.position.getValue() > 0){
            locationAttribute.posX = getPxFromLinePosition(cueSettings.position, cueSettings.positionAlign, videoDisplayWidth);
        }

        // An INVALID align keeps whatever mAlignment already holds. Any value outside the named
        // cases maps to ALIGN_START.
        if(cueSettings.align != VttCueSetting.WebVttAlign.INVALID){
            if(cueSettings.align == VttCueSetting.WebVttAlign.LEFT ||
               cueSettings.align == VttCueSetting.WebVttAlign.START){
                locationAttribute.mAlignment = VttLocationAttribute.ALIGN_START;
            }else if(cueSettings.align == VttCueSetting.WebVttAlign.CENTER){
                locationAttribute.mAlignment = VttLocationAttribute.ALIGN_CENTER;
            }else if(cueSettings.align == VttCueSetting.WebVttAlign.RIGHT ||
                    cueSettings.align == VttCueSetting.WebVttAlign.END){
                locationAttribute.mAlignment = VttLocationAttribute.ALIGN_END;
            }else{
                locationAttribute.mAlignment = VttLocationAttribute.ALIGN_START;
            }
        }
    }

    /**
     * Sets posX to the region's horizontal centre and marks it ALIGN_TO_CENTER, so getLayoutParams
     * subtracts half the text width. posY becomes the region's top edge.
     */
    private void applyRegionToAttribute(VttLocationAttribute locationAttribute,
            VttRegion region) {
        // 横向： x = viewportAnchorX * videoWidth + width/2 - regionAnchorX * width
        float width  = region.width * videoDisplayWidth / 100.0F;
        // Distance from the region's anchor point to its centre. With a width of 768 px,
        // regionAnchorX 0 gives 384 and regionAnchorX 100 gives -384.
        float diff = width/2 - region.regionAnchorX * width / 100.0F ;
        // Horizontal placement is skipped when width is 0 or below, as it is while
        // videoDisplayWidth is still -1. Example: width 40 on a 1920 px video gives 768 px, and
        // viewportAnchorX 10 with regionAnchorX 0 gives posX = 384 + 192 = 576, the region's
        // centre.
        if(width > 0){
            locationAttribute.posX = diff + region.viewportAnchorX * videoDisplayWidth / 100.0F;
            locationAttribute.mAlignment = VttLocationAttribute.ALIGN_TO_CENTER;
        }

        // INFO: 高度目前不考虑对齐, 一行的高度 line_height = 5.33% 视频高度
        // regionAnchorY 对应的是region的哪个位置, viewportAnchorY 对应于屏幕上的哪个位置
        // y = viewportAnchorY * videoHeight - regionAnchorY * lines * line_height
        float height = region.lines * 0.0533f * videoDisplayHeight ;
        // Part of the region height that lies above its anchor point. Example: 3 lines on a 1080
        // px video give a height of about 172.7 px, and regionAnchorY 100 puts all of it above the
        // anchor.
        float diff01 = region.regionAnchorY * height / 100.0F ;
        if(height > 0){
            // With viewportAnchorY 90 the anchor sits at 972 px, so posY = 972 - 172.7, about 799
            // px, the region's top.
            locationAttribute.posY = region.viewportAnchorY * videoDisplayHeight / 100.0F - diff01;
        }

        Logger.d(TAG, "regionAnchorX: " + region.regionAnchorX + " regionAnchorY: " + region.regionAnchorY
                + " viewportAnchorX: " + region.viewportAnchorX + " viewportAnchorY: " + region.viewportAnchorY);
        Logger.d(TAG, "posX: " + locationAttribute.posX + " posY: " + locationAttribute.posY);
    }

    /**
     * Converts the value to pixels on one axis, then shifts it by the align. START or LEFT keep
     * it, CENTER subtracts half the axis, and RIGHT or END subtract the whole axis. On a 1080 px
     * height, 80% gives 864; CENTER turns it into 324 and END into -216, which getLayoutParams
     * treats as unset.
     */
    private float getPxFromLinePosition(VttCueSetting.WebVttAutoValue line, VttCueSetting.WebVttAlign lineAlign, int videoDisplayHeight) {
        // Zero or negative values return 0, which callers read as no position.
        if(line.getValue() <= 0)
            return 0;
        if(lineAlign == VttCueSetting.WebVttAlign.LEFT ||
                lineAlign == VttCueSetting.WebVttAlign.START){
            return getPxFromAutoValue(line, videoDisplayHeight);
        } else if(lineAlign == VttCueSetting.WebVttAlign.CENTER){
            return getPxFromAutoValue(line, videoDisplayHeight) - videoDisplayHeight / 2f;
        } else if(lineAlign == VttCueSetting.WebVttAlign.RIGHT ||
                lineAlign == VttCueSetting.WebVttAlign.END){
            return getPxFromAutoValue(line, videoDisplayHeight) - videoDisplayHeight;
        } else
            return getPxFromAutoValue(line, videoDisplayHeight);
    }

    /**
     * Converts by unit type: a percentage of the given axis length, a pixel value as is, or a line
     * count at 5.33% of the video height per line.
     */
    private float getPxFromAutoValue(VttCueSetting.WebVttAutoValue autoValue, int videoDisplayHeight) {
        if(autoValue.getValue() <= 0)
            return 0;
        if(autoValue.getType() == VttCueSetting.WebVttValueType.PERCENTAGE)
            return videoDisplayHeight * autoValue.getValue() / 100;
        if(autoValue.getType() == VttCueSetting.WebVttValueType.PX){
            return autoValue.getValue();
        }
        // This branch reads the field this.videoDisplayHeight, not the parameter, so a line count
        // is scaled by the video height on either axis. Example: 2 lines on a 1080 px video give
        // about 115 px.
        if(autoValue.getType() == VttCueSetting.WebVttValueType.LINE_NUMBER){
            // 行号按每行5.33%的视频显示高度换算
            return autoValue.getValue() * 0.0533f * this.videoDisplayHeight;
        }
        // Any other unit type yields 0, read as no position.
        return 0;
    }


    /**
     * Turns the cue's size setting into pixels by the same unit rules, always against the video
     * height. On a 1080 px video, 50% gives 540 and 2 lines give about 115, while a pixel value
     * passes through. No settings, a value of 0 or below, or another unit give 0.
     */
    private float getFonSizePxFromCueSetting(VttCueSetting cueSettings) {
        if(!cueSettings.hasSettings)
            return 0;
        if(cueSettings.size.getValue() > 0){
            if(cueSettings.size.getType() == VttCueSetting.WebVttValueType.PERCENTAGE){
                return (videoDisplayHeight * cueSettings.size.getValue() / 100);
            }
            if(cueSettings.size.getType() == VttCueSetting.WebVttValueType.LINE_NUMBER){
                return videoDisplayHeight *  cueSettings.size.getValue() * 0.0533f;
            }
            if(cueSettings.size.getType() == VttCueSetting.WebVttValueType.PX){
                return cueSettings.size.getValue();
            }
        }
        return 0;
    }

    /**
     * 应用样式到属性
     * <p>将VTT样式应用到内容属性中。</p>
     * @param attribute 内容属性对象
     * @param style VTT样式对象
     */
    private void applyStyleToAttribute(VttContentAttribute attribute, VttCssStyle style) {
        // Copies each property the style defines unless an earlier style already set it. The
        // attribute's styleFlags record which properties are taken, using the same bit values as
        // the style's flags.
        if(style == null)
            return;
        // A style with no flags has nothing to copy.
        if(style.styleFlags == 0){
            Logger.d(TAG, "appleStyleToAttributes return due to style not set any value");
            return; // 样式没有设置任何值，无需处理
        }

        // 应用字体
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 1)) {
            // Bit 1 is the font name. Bits 2, 4, 0x10, 0x20, 0x40, 0x100, 0x200, 0x800 and 0x1000
            // below are size, colour, italic, bold, outline colour, outline width, shadow colour,
            // shadow width and background. tryApplyDefaultContentAttribute and
            // applyPseudoClassToAttribute test and set these same bits.
            attribute.fontName = style.fontName;
            attribute.styleFlags |= 1;
        }

        // 应用字号
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 2)) {
            // A pixel size wins over em, and em over percent; em and percent are scaled from the
            // 5.33% line height. On a 1080 px video, 1em and 100% both give about 57.6 px.
            if(style.fontSizePx != 0)
                attribute.fontSizePx = style.fontSizePx;
            else if(style.fontSizeEm != 0)
                attribute.fontSizePx = style.fontSizeEm * 0.0533f * videoDisplayHeight;
            else if(style.fontSizePercent != 0)
                attribute.fontSizePx = style.fontSizePercent * 0.0533f * videoDisplayHeight / 100;
            // The flag is set even when all three sizes are 0. A later style or the default size
            // then leaves the attribute's current size in place.
            attribute.styleFlags |= 2;
        }

        // 应用字体颜色
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 4)) {
            attribute.mPrimaryColour = style.fontColor;
            attribute.styleFlags |= 4;
        }

        // 应用斜体
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x10)) {
            attribute.mItalic = style.mItalic;
            attribute.styleFlags |= 0x10;
        }

        // 应用加粗
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x20)) {
            attribute.mBold = style.mBold;
            attribute.styleFlags |= 0x20;
        }

        // 应用描边颜色
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x40)) {
            attribute.mOutlineColour = style.outlineColor;
            attribute.styleFlags |= 0x40;
        }

        // 应用描边宽度
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x100)) {
            attribute.mOutlineWidthPx = style.outlineWidth;
            attribute.styleFlags |= 0x100;
        }

        // 应用阴影颜色
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x200)) {
            attribute.mShadowColor = style.shadowColor;
            attribute.styleFlags |= 0x200;
        }

        // 应用阴影宽度
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x800)) {
            attribute.mShadowWidthPx = style.shadowWidth;
            attribute.styleFlags |= 0x800;
        }

        // 应用背景颜色
        if(isContentAttributesShouldApply(attribute.styleFlags, style.styleFlags, 0x1000)) {
            attribute.mBackColour = style.backgroundColor;
            attribute.styleFlags |= 0x1000;
        }
    }


    /**
     * 尝试应用默认样式到属性
     * <p>当属性中未设置某些样式时，使用默认值。</p>
     * @param attribute 内容属性对象
     */
    private void tryApplyDefaultContentAttribute(VttContentAttribute attribute) {
        // Only the font, size and colour get defaults here. Bold, italic, outline, shadow and
        // background keep the attribute's own values when no style set them.
        if((attribute.styleFlags & 1) == 0) {
            attribute.fontName = "Arial";
            attribute.styleFlags |= 1;
        }

        if((attribute.styleFlags & 2) == 0) {
            // One line height, 5.33% of the video height, is about 57.6 px on a 1080 px video.
            attribute.fontSizePx = videoDisplayHeight * 0.0533f;
            attribute.styleFlags |= 2;
        }

        if((attribute.styleFlags & 4) == 0) {
            // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
            attribute.mPrimaryColour = -1;
            attribute.styleFlags |= 4;
        }
    }

    /**
     * Unlike styles, these writes ignore flags already set, so the tag overrides any class value
     * for bold or italic.
     */
    private void applyPseudoClassToAttribute(VttContentAttribute attribute, String pseudoClass) {
        // 应用伪类
        // 仅支持b和i
        if(pseudoClass.equals("b")){
            attribute.mBold = true;
            attribute.styleFlags |= 0x20;
        } else if(pseudoClass.equals("i")){
            attribute.mItalic = true;
            attribute.styleFlags |= 0x10;
        }
    }

    /**
     * 检查内容属性是否应该应用
     * <p>判断某个样式属性是否应该应用到内容属性中。</p>
     * @param attributeStyleFlag 属性样式标志
     * @param vttStyleFlag VTT样式标志
     * @param flag 要检查的标志
     * @return 如果应该应用则返回true，否则返回false
     */
    private boolean isContentAttributesShouldApply(int attributeStyleFlag, int vttStyleFlag, int flag) {
        // 保留先设置的
        if((attributeStyleFlag & flag) == 0 && (vttStyleFlag & flag) != 0)
            return true;
        
        // Example: attribute flags 0x4 with style flags 0x6 give true for bit 2 (size unset, style
        // has it) and false for bit 4 (colour already set).
        return false;
    }


    /**
     * 从内容属性列表生成最终字符串
     * <p>处理VTT内容属性列表，生成最终的字幕文本。</p>
     * @param contentAttributes VTT内容属性列表
     * @param maxWidth 最大宽度(px)
     * @return SpannableStringBuilder对象，包含格式化后的字幕内容
     */
    private SpannableStringBuilder getFinalStr(LinkedList<VttContentAttribute> contentAttributes, int maxWidth, AtomicBoolean hasUpperGlyph) {
        // Appends one span run per attribute after merging. hasUpperGlyph is an output: it turns
        // true once any run holds Thai text and then stays true.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        int startIndex = 0;
        // startIndex and endIndex bound the current run in the builder. endIndex moves only after
        // any line splitting, so the spans cover inserted newlines.
        int endIndex = 0;

        // 合并样式相同的内容属性
        mergeListToOneIfSameStyle(contentAttributes);

        // mergeListToOneIfSameStyle may have replaced the whole list with a single run before this
        // loop.
        for (VttContentAttribute contentAttribute : contentAttributes) {
            Logger.d(TAG, "getFinalStr, contentAttribute: " + contentAttribute.toString());
            if (contentAttribute.text.isEmpty())
                continue;

            // 检查是否包含泰文等需要增加行距的特殊字符
            if(hasUpperGlyph.get() == false)
                hasUpperGlyph.set(isContainsUpperGlyphCharacters(contentAttribute.text));

            // Runs with an outline, a shadow or a background are drawn through BorderedSpan. These
            // runs get explicit newlines at maxWidth from splitTextIntoLines, measured with
            // createTextPaint's Paint, instead of relying on TextView wrapping.
            boolean hasBorder = contentAttribute.mOutlineWidthPx > 0 || contentAttribute.mShadowWidthPx > 0 || contentAttribute.mBackColour != 0;
            if (hasBorder) {
                // 使用统一方法分割文本
                String textAfterSplit = splitTextIntoLines(contentAttribute.text, maxWidth, createTextPaint(contentAttribute));
                // The stored text is replaced, so the attribute keeps the split form after this
                // call.
                contentAttribute.text = textAfterSplit;
                Logger.d(TAG, "getFinalText after split: " + contentAttribute.text);
            }

            // The length is read after splitting. Reading it earlier would end the spans short of
            // the added newlines.
            endIndex = endIndex + contentAttribute.text.length();
            //设置文本
            spannableStringBuilder.append(contentAttribute.text);
            // 添加边框效果（描边、阴影、背景色）
            if(hasBorder){
                // Uses the upper-glyph flag as known at this run. A Thai run later in the cue does
                // not change border styles already built for earlier runs.
                BorderedSpan.BorderStyle borderStyle = createBorderStyle(contentAttribute, hasUpperGlyph.get());
                spannableStringBuilder.setSpan(createBorderSpan(borderStyle), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Plain spans for font, size, colour, bold, italic, underline and strike-through go on
            // every run, bordered or not.
            applyTextSpans(spannableStringBuilder, contentAttribute, startIndex, endIndex);

            startIndex = startIndex + contentAttribute.text.length();
        }

        return spannableStringBuilder;
    }

    /**
     * Tests a supplementary code point against the listed extension blocks. Gaps between the
     * blocks, and all other code points, return false.
     */
    private static boolean isCJKExtendedCodePoint(int codePoint) {
        return (codePoint >= 0x20000 && codePoint <= 0x2A6DF)  // CJK扩展B区
                || (codePoint >= 0x2A700 && codePoint <= 0x2B73F) // CJK扩展C区
                || (codePoint >= 0x2B740 && codePoint <= 0x2B81F) // CJK扩展D区
                || (codePoint >= 0x2B820 && codePoint <= 0x2CEAF) // CJK扩展E区
                || (codePoint >= 0x2CEB0 && codePoint <= 0x2EBEF); // CJK扩展F区
    }

    /**
     * Returns at the first char in the Thai block. One such char anywhere in a run is enough to
     * enlarge the line spacing of the whole view.
     */
    private static boolean isContainsUpperGlyphCharacters(String s) {
        for (int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            // 判断是否在泰语 Unicode 范围内
            if (c >= '\u0E00' && c <= '\u0E7F') {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符串是否全部为汉字、标点、日文
     * @param s 待检测的字符串
     * @return 如果全部是汉字、标点、日文返回true，否则返回false
     */
    private static boolean isOnlyCJKAndPunctuation(String s) {
        // Returns false at the first char outside the accepted sets, so an empty string gives
        // true. Latin letters and digits are not accepted: "你好，世界!" gives true, "你好 abc" gives
        // false.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            
            // 处理代理对（surrogate pairs）
            if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                // A well-formed pair is judged as one code point and both chars are consumed. A
                // high surrogate with no low surrogate after it falls through to the BMP checks,
                // and none of them accepts a surrogate char.
                char lowSurrogate = s.charAt(i + 1);
                if (Character.isLowSurrogate(lowSurrogate)) {
                    int codePoint = Character.toCodePoint(c, lowSurrogate);
                    if (!isCJKExtendedCodePoint(codePoint)) {
                        return false;
                    }
                    i++; // 跳过下一个字符
                    continue;
                }
            }

            // 判断是否为汉字、平假名、片假名、汉字、全角字符、部分符号
            boolean isValid = (c >= '\u3040' && c <= '\u309F') // 平假名
                    || (c >= '\u30A0' && c <= '\u30FF') // 片假名
                    || (c >= '\u31F0' && c <= '\u31FF') // 片假名扩展
                    || (c >= '\u4E00' && c <= '\u9FFF') // 汉字
                    || (c >= '\u3400' && c <= '\u4DBF') // 汉字扩展
                    || (c >= '\uFF00' && c <= '\uFFEF') // 全角字符
                    || (c >= '\u3130' && c <= '\u318F') // 朝鲜文
                    || (c >= '\uAC00' && c <= '\uD7AF') // 韩文
                    || (c >= '\u3000' && c <= '\u303F') // CJK符号和标点
                    || (c >= '\u3200' && c <= '\u32FF') // 增补区域
                    || (c >= '\u3300' && c <= '\u33FF') // 增补区域
                    || (c >= '\u2600' && c <= '\u26FF') // 杂项符号
                    || (c >= '\u2700' && c <= '\u27BF') // 装饰符号
                    || (c >= '\u2300' && c <= '\u23FF') // 技术符号
                    || (c >= '\u2000' && c <= '\u206F') // 常规标点补充
                    || (c >= '\u2100' && c <= '\u214F') // 字母符号
                    || (c >= '\u2190' && c <= '\u21FF') // 箭头
                    || "!@#$%^&*()_+-=[]{}|;':\\\",./<>?`~".indexOf(c) != -1 // 英文标点
                    || Character.isWhitespace(c) // 空白字符
                    || Character.getType(c) == Character.OTHER_PUNCTUATION // 其他标点
                    || Character.getType(c) == Character.START_PUNCTUATION // 开始标点
                    || Character.getType(c) == Character.END_PUNCTUATION // 结束标点
                    || Character.getType(c) == Character.OTHER_SYMBOL; // 其他符号

            if (!isValid) {
                return false;
            }
        }
        return true;
    }


    /**
     * 获取布局参数
     * <p>根据内容属性和视频显示尺寸，生成字幕显示的布局参数。</p>
     * @param locationAttribute 位置属性对象
     * @param textWidth 文本宽度(px)
     * @param textHeight 文本高度(px)
     * @return 布局参数对象
     */
    private RelativeLayout.LayoutParams getLayoutParams(VttLocationAttribute locationAttribute, float textWidth, float textHeight) {
        // Params start as WRAP_CONTENT in both directions; the margins and rules below then place
        // the view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Only positive positions count. A value of 0 or below from the converters means the axis
        // is unset.
        if(locationAttribute.posX > 0 || locationAttribute.posY > 0) {
            int alignment = locationAttribute.mAlignment;

            if (locationAttribute.posX > 0) {
                if(alignment == VttLocationAttribute.ALIGN_START ||
                   alignment == VttLocationAttribute.ALIGN_CENTER ||
                   alignment == VttLocationAttribute.ALIGN_END ){
                    // START, CENTER and END all put the view's left edge at posX. Only region
                    // placement (ALIGN_TO_CENTER) treats posX as the centre.
                    layoutParams.leftMargin = (int) locationAttribute.posX;
                }else if(alignment == VttLocationAttribute.ALIGN_TO_CENTER){
                    // Example: posX 576 with 400 px of text gives a leftMargin of 376.
                    layoutParams.leftMargin = (int) (locationAttribute.posX - textWidth / 2);
                }else{
                    layoutParams.leftMargin = (int) locationAttribute.posX;
                }
            }

            // posY is used as the top edge whatever the alignment.
            if (locationAttribute.posY > 0) {
                layoutParams.topMargin = (int) locationAttribute.posY;
            }
        }

        // 应用默认位置
        if (locationAttribute.posX <= 0) {
            // 位置缺失时居中显示
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else {
            // 位置有效时使用绝对定位，和左边对齐
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // On a 1080 px video the bottom margin works out to (int) 57.56, which is 57 px.
        if (locationAttribute.posY <= 0) {
            // 位置缺失时放到底部
            // 距离底部5.33%
            layoutParams.bottomMargin = (int)(videoDisplayHeight * 0.0533f);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // 边界处理（确保不超出视频区域）
        if (layoutParams.leftMargin + textWidth >= videoDisplayWidth) {
            // Pulls a view that would run past the right edge back inside. Example: leftMargin
            // 1800 with 300 px of text on a 1920 px video gives 1620; text wider than the video
            // gives 0.
            layoutParams.leftMargin = Math.max(
                    videoDisplayWidth - (int)textWidth, 0);
        }

        // Covers negative margins, such as a centred posX smaller than half the text width.
        if(layoutParams.leftMargin <= 0)
            layoutParams.leftMargin = 0;

        // A top margin of 0, or one at or beyond the video height, falls back to bottom anchoring,
        // the same as no position.
        if(layoutParams.topMargin <= 0 || layoutParams.topMargin >= videoDisplayHeight){
            layoutParams.bottomMargin = (int)(videoDisplayHeight * 0.0533f);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        String margin = layoutParams.leftMargin + ":" + layoutParams.topMargin + ":" + layoutParams.rightMargin + ":" + layoutParams.bottomMargin;
        Logger.d(TAG, "layoutParams margin: L Top R Bottom " + margin);

        return layoutParams;
    }

    /**
     * 合并样式相同的内容属性列表
     * <p>所有非空内容属性样式相同时，合并为一个内容属性。</p>
     * @param contentAttributes 内容属性列表
     */
    protected void mergeListToOneIfSameStyle(LinkedList<VttContentAttribute> contentAttributes) {
        // Collapses the list to one run only when every run, other than empty ones and a bare
        // "\n", has the same style. Otherwise the list is left as it is.
        if (contentAttributes == null || contentAttributes.isEmpty())
            return;

        if (contentAttributes.size() < 2)
            return;

        VttContentAttribute styleAttribute = null;
        for (VttContentAttribute contentAttribute : contentAttributes) {
            // 检查属性有效性
            if (contentAttribute == null)
                return;

            // Empty and newline-only runs are not compared, so their styles do not block a merge.
            if (contentAttribute.text == null
                    || contentAttribute.text.isEmpty()
                    || "\n".equals(contentAttribute.text))
                continue;

            // The first non-blank run becomes the style template, both for the comparison and for
            // the merged run.
            if (styleAttribute == null) {
                styleAttribute = contentAttribute;
                continue;
            }

            // A single differing style stops the merge and leaves every run untouched.
            if (!styleAttribute.isSameStyle(contentAttribute))
                return;
        }

        // When every run is blank there is nothing to merge.
        if (styleAttribute == null)
            return;

        VttContentAttribute newContentAttribute = styleAttribute.clone();

        // The text of all runs is joined in order, newline runs included. Example: "Hello ", "\n"
        // and "world" with one style become a single run "Hello \nworld" that carries the first
        // run's style.
        StringBuilder newContent = new StringBuilder();
        for (VttContentAttribute contentAttribute : contentAttributes) {
            if (contentAttribute == null || contentAttribute.text == null)
                continue;

            newContent.append(contentAttribute.text);
        }

        newContentAttribute.text = newContent.toString();

        // The list is changed in place, so callers see a single element afterwards.
        contentAttributes.clear();
        contentAttributes.add(newContentAttribute);
    }

    /**
     * 通用文本分割方法
     * @param text 要分割的文本
     * @param maxWidth 最大宽度
     * @param textPaint 用于测量的Paint对象
     * @return 分割后的文本
     */
    protected String splitTextIntoLines(String text, int maxWidth, Paint textPaint) {
        // Null and empty input are returned as given.
        if (text == null || text.isEmpty()) {
            return text;
        }

        if (text.equals("\n")) {
            return text;
        }

        // CRLF and CR become LF. The -1 limit keeps trailing empty pieces, so a text that ends in
        // a newline still ends in one.
        String[] split = text.replace("\r\n", "\n")
                .replace('\r', '\n')
                .split("\n", -1);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            String paragraph = split[i];
            // An empty piece between two newlines keeps its blank line, so "a\n\nb" comes back as
            // "a\n\nb".
            if (paragraph.isEmpty()) {
                if (i < split.length - 1) {
                    sb.append('\n');
                }
                continue;
            }

            int len = paragraph.length();
            int start = 0;
            while (start < len) {
                // breakText counts how many chars from start fit within maxWidth, measured
                // forwards.
                int charCount = textPaint.breakText(paragraph, start, len, true, maxWidth, null);
                // Each line takes at least one char. A char wider than maxWidth, or a maxWidth of
                // 0, still moves start forward, so the loop ends.
                if (charCount <= 0)
                    charCount = 1;

                int end = start + charCount;

                // 尽量避免把单词从中间切开（如果中间没有空白）
                if (!isOnlyCJKAndPunctuation(paragraph) && end < len && !Character.isWhitespace(paragraph.charAt(end))) {
                    // For text that is not all CJK and punctuation, a cut inside a word moves back
                    // to just after the last whitespace on the line; with no whitespace the hard
                    // cut stays. Example: "hello world" with room for 8 chars cuts at index 8,
                    // inside "world", finds the space at 5 and ends the line at 6, giving "hello"
                    // and "world".
                    int lastBreak = -1;
                    for (int i2 = end; i2 > start; i2--) {
                        if (Character.isWhitespace(paragraph.charAt(i2 - 1))) {
                            lastBreak = i2;
                            break;
                        }
                    }
                    // lastBreak > start ensures the line is never left empty.
                    if (lastBreak > start) {
                        end = lastBreak;
                    }
                }

                String part = paragraph.substring(start, end);

                int trimEnd = part.length();
                // Trailing whitespace is trimmed where a line break follows, so the break space is
                // not drawn; the run's last piece keeps it. Leading whitespace of the next line is
                // kept.
                boolean breakFollows = end < len || i < split.length - 1;
                while (breakFollows && trimEnd > 0 && Character.isWhitespace(part.charAt(trimEnd - 1))) {
                    trimEnd--;
                }

                String partToAppend = part.substring(0, trimEnd);

                sb.append(partToAppend);

                // A newline is added here only while the paragraph has text left; the separator
                // between paragraphs is added below.
                start = end;
                if (start < len) {
                    sb.append('\n');
                }
            }

            if (i < split.length - 1) {
                sb.append('\n');
            }
        }

        return sb.toString();
    }

    //==================== 模板方法模式实现 ====================

    /**
     * 检查是否应该跳过渲染
     * <p>子类可以重写此方法来自定义跳过渲染的条件。</p>
     * @param vttDialogue VTT对话对象
     * @return true表示跳过渲染，false表示继续渲染
     */
    protected boolean shouldSkipRendering(WebVttDialogue vttDialogue) {
        // 默认实现：检查DrawingCommands
        if (vttDialogue.mContent.contains("{\\p0}")) {
            // A cue containing the "{\p0}" marker is not rendered, and setVttDialogue returns the
            // view with no text or layout set.
            Logger.e(TAG, "DrawingCommands not support");
            return true;
        }
        return false;
    }

    /**
     * 渲染字幕内容（模板方法）
     * <p>定义字幕渲染的标准流程，子类可以通过重写钩子方法来自定义特定步骤。</p>
     * @param vttTextView 文本视图对象
     * @param contentAttributes 内容属性列表
     * @param locationAttribute 位置属性
     */
    protected void renderSubtitleContent(VttTextView vttTextView, LinkedList<VttContentAttribute> contentAttributes, VttLocationAttribute locationAttribute) {
        // 1. 计算最大宽度
        int subtitleMaxWidth = calculateMaxTextWidth();

        // 2. 生成文本内容
        AtomicBoolean hasUpperGlyph = new AtomicBoolean(false);
        // customizeStyledTextSlot receives the text createStyledText has already built, and
        // hasUpperGlyph is filled during that build, before the line spacing reads it. The steps
        // must keep this order: text and spacing change the measured size, and the layout params
        // use the measured width to centre and clamp the view.
        SpannableStringBuilder spannableStringBuilder = customizeStyledTextSlot(contentAttributes,
                createStyledText(contentAttributes, subtitleMaxWidth, hasUpperGlyph), subtitleMaxWidth, hasUpperGlyph);

        // 3. 设置到TextView
        applyTextContent(vttTextView, spannableStringBuilder, subtitleMaxWidth);

        // 4. 应用动态样式
        applyLineSpacing(vttTextView, hasUpperGlyph.get());

        // 5. 测量尺寸
        measureTextView(vttTextView, subtitleMaxWidth);

        // 6. 设置布局
        setupSubtitleLayout(vttTextView, locationAttribute);

        // 7. 定制TextView布局
        customizeTextViewLayoutSlot(vttTextView, (RelativeLayout.LayoutParams) vttTextView.getLayoutParams(), locationAttribute, contentAttributes);
    }

    /**
     * 计算最大文本宽度
     * <p>子类可以重写此方法来自定义最大宽度计算逻辑。</p>
     * @return 最大文本宽度
     */
    protected int calculateMaxTextWidth() {
        // 最大宽度为视频显示宽度的70%
        return (int) (videoDisplayWidth * DEFAULT_MAX_SHOWING_WIDTH_FACTOR);
    }

    /**
     * 创建带样式的文本内容
     * <p>子类可以重写此方法来自定义文本内容生成逻辑。</p>
     * @param contentAttributes 内容属性列表
     * @param maxTextWidth 最大文本宽度
     * @return 带样式的SpannableStringBuilder
     */
    protected SpannableStringBuilder createStyledText(LinkedList<VttContentAttribute> contentAttributes, int maxTextWidth, AtomicBoolean hasUpperGlyph) {
        // 默认实现
        return getFinalStr(contentAttributes, maxTextWidth, hasUpperGlyph);
    }

    /**
     * 应用文本内容到TextView
     * <p>子类可以重写此方法来自定义文本应用逻辑。</p>
     * @param vttTextView 文本视图对象
     * @param spannableStringBuilder 带样式的文本
     * @param maxTextWidth 最大文本宽度
     */
    protected void applyTextContent(VttTextView vttTextView, SpannableStringBuilder spannableStringBuilder, int maxTextWidth) {
        // 设置文本内容
        vttTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // The same max width bounds TextView wrapping for runs without borders and the AT_MOST
        // measure below.
        vttTextView.setMaxWidth(maxTextWidth);
        Logger.d(TAG, "maxWidth: " + vttTextView.getMaxWidth());

        // 配置行为和样式
        applyTextWrapping(vttTextView);
        // Centre gravity centres each line within the view's own measured width.
        applyTextAlignment(vttTextView);
    }

    /**
     * 应用文本换行设置
     * <p>子类可以重写此方法来自定义换行行为。</p>
     * @param vttTextView 文本视图对象
     */
    protected void applyTextWrapping(VttTextView vttTextView) {
        // 默认实现：允许换行
        vttTextView.setEllipsize(null);
        // Ellipsize and single-line are set on every render, so the result does not depend on what
        // a reused pooled view held before.
        vttTextView.setSingleLine(false);
    }

    /**
     * 应用文本对齐设置
     * <p>子类可以重写此方法来自定义文本对齐方式。</p>
     * @param vttTextView 文本视图对象
     */
    protected void applyTextAlignment(VttTextView vttTextView) {
        // 默认实现：居中
        vttTextView.setGravity(android.view.Gravity.CENTER);
    }

    /**
     * 应用行间距设置
     * <p>子类可以重写此方法来自定义行间距。</p>
     * @param vttTextView 文本视图对象
     * @param hasUpperGlyph 是否包含上字符
     */
    protected void applyLineSpacing(VttTextView vttTextView, boolean hasUpperGlyph) {
        if (hasUpperGlyph) {
            Logger.d(TAG, "text hasUpperGlyph");
            // Both branches set the spacing explicitly, so a pooled view does not keep the 1.25
            // multiplier from an earlier Thai cue.
            vttTextView.setLineSpacing(getUpperGlyphLineSpacingPixels(), getUpperGlyphLineSpacingMultiplier());
        } else {
            vttTextView.setLineSpacing(DEFAULT_LINE_SPACE_PIXELS, DEFAULT_LINE_SPACE_FACTOR);
        }
    }

    /**
     * 获取包含上字符时的行间距像素值
     * <p>子类可以重写此方法来自定义行间距像素值。</p>
     * @return 行间距像素值
     */
    protected float getUpperGlyphLineSpacingPixels() {
        return DEFAULT_LINE_SPACE_PIXELS;
    }

    /**
     * 获取包含上字符时的行间距因子
     * <p>子类可以重写此方法来自定义行间距因子。</p>
     * @return 行间距因子
     */
    protected float getUpperGlyphLineSpacingMultiplier() {
        return DEFAULT_ENLARGE_LINE_SPACE_FACTOR;
    }

    /**
     * 测量TextView尺寸
     * <p>子类可以重写此方法来自定义测量逻辑。</p>
     * @param vttTextView 文本视图对象
     * @param maxTextWidth 最大文本宽度
     */
    protected void measureTextView(VttTextView vttTextView, int maxTextWidth) {
        // 使用AT_MOST测量模式，宽度不超过最大文本宽度
        vttTextView.measure(
                View.MeasureSpec.makeMeasureSpec(maxTextWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Height is measured UNSPECIFIED, so it grows with the number of lines, while the width
        // stays at most maxTextWidth.
        float textWidth = vttTextView.getMeasuredWidth();
        float textHeight = vttTextView.getMeasuredHeight();

        Logger.d(TAG, "Initial measure - w: " + textWidth + ", h: " + textHeight);

        // 调用钩子方法，供子类处理测量结果
        onTextViewMeasured(vttTextView, textWidth, textHeight);
    }

    /**
     * TextView测量完成后的回调
     * <p>子类可以重写此方法来处理测量结果。</p>
     * @param vttTextView 文本视图对象
     * @param textWidth 文本宽度
     * @param textHeight 文本高度
     */
    protected void onTextViewMeasured(VttTextView vttTextView, float textWidth, float textHeight) {
        // 默认实现：无操作
    }

    /**
     * 设置字幕布局
     * <p>子类可以重写此方法来自定义布局设置逻辑。</p>
     * @param vttTextView 文本视图对象
     * @param locationAttribute 位置属性
     */
    protected void setupSubtitleLayout(VttTextView vttTextView, VttLocationAttribute locationAttribute) {
        // Reads the sizes measureTextView just produced; this relies on measuring having run
        // first.
        RelativeLayout.LayoutParams layoutParams = createLayoutParams(locationAttribute, vttTextView.getMeasuredWidth(), vttTextView.getMeasuredHeight());
        applyLayoutParams(vttTextView, layoutParams);
    }

    /**
     * 创建布局参数
     * <p>子类可以重写此方法来自定义布局参数创建逻辑。</p>
     * @param locationAttribute 位置属性
     * @param textWidth 文本宽度
     * @param textHeight 文本高度
     * @return 布局参数
     */
    protected RelativeLayout.LayoutParams createLayoutParams(VttLocationAttribute locationAttribute, float textWidth, float textHeight) {
        return getLayoutParams(locationAttribute, textWidth, textHeight);
    }

    /**
     * 应用布局参数
     * <p>子类可以重写此方法来自定义布局参数应用逻辑。</p>
     * @param vttTextView 文本视图对象
     * @param layoutParams 布局参数
     */
    protected void applyLayoutParams(VttTextView vttTextView, RelativeLayout.LayoutParams layoutParams) {
        vttTextView.setLayoutParams(layoutParams);
    }

    /**
     * 定制TextView布局
     * <p>子类可以重写此方法来自定义TextView布局。</p>
     * @param vttTextView 文本视图对象
     * @param layoutParams 布局参数
     * @param locationAttribute 位置属性
     * @param contentAttributes 内容属性列表
     */
    protected void customizeTextViewLayoutSlot(VttTextView vttTextView, RelativeLayout.LayoutParams layoutParams, VttLocationAttribute locationAttribute, LinkedList<VttContentAttribute> contentAttributes) {
        // 默认实现：无操作
    }

    //==================== 子钩子方法 ====================

    /**
     * 创建文本画笔
     * <p>子类可以重写此方法来自定义文本画笔创建逻辑。</p>
     * @param attribute 内容属性对象
     * @return 文本画笔对象
     */
    protected Paint createTextPaint(VttContentAttribute attribute) {
        Paint textPaint = new Paint();
        // Only the size is set, not the typeface, bold or italic. Widths used by
        // splitTextIntoLines therefore come from the default typeface at the run's size.
        textPaint.setTextSize(attribute.fontSizePx);
        return textPaint;
    }

    /**
     * 定制化风格文本插槽
     * <p>子类可以重写此方法来自定义文本渲染逻辑。</p>
     * @param contentAttributes 内容属性列表
     * @param spannableStringBuilder 带样式的文本
     * @param maxTextWidth 最大文本宽度
     * @return 定制化后的文本
     */
    protected SpannableStringBuilder customizeStyledTextSlot(LinkedList<VttContentAttribute> contentAttributes, SpannableStringBuilder spannableStringBuilder, int maxTextWidth, AtomicBoolean hasUpperGlyph) {
        return spannableStringBuilder;
    }

    /**
     * 创建边框样式
     * <p>子类可以重写此方法来自定义边框样式创建逻辑。</p>
     * @param contentAttribute 内容属性对象
     * @return 边框样式对象
     */
    protected BorderedSpan.BorderStyle createBorderStyle(VttContentAttribute contentAttribute, boolean hasUpperGlyph) {
        // Copies the run's resolved properties. isUpperGlyph passes on whether Thai text had been
        // seen in the cue by this run.
        BorderedSpan.BorderStyle borderStyle = new BorderedSpan.BorderStyle();
        borderStyle.fontName = contentAttribute.fontName;
        borderStyle.typeface = getFontTypeface(contentAttribute.fontName);
        borderStyle.fontSize = contentAttribute.fontSizePx;
        borderStyle.mPrimaryColour = contentAttribute.mPrimaryColour;
        borderStyle.mBackColor = contentAttribute.mBackColour;
        borderStyle.mSecondaryColour = contentAttribute.mSecondaryColour;
        borderStyle.mBold = contentAttribute.mBold;
        borderStyle.mItalic = contentAttribute.mItalic;
        borderStyle.mUnderline = contentAttribute.mUnderline;
        borderStyle.mStrikeOut = contentAttribute.mStrikeOut;
        borderStyle.mOutlineColour = contentAttribute.mOutlineColour;
        borderStyle.mOutlineWidth = contentAttribute.mOutlineWidthPx;
        borderStyle.isUpperGlyph = hasUpperGlyph;
        // Shadow width and colour are copied only for a positive width; otherwise the BorderStyle
        // keeps its own values.
        if(contentAttribute.mShadowWidthPx > 0){
            borderStyle.mShadowWidth = contentAttribute.mShadowWidthPx;
            borderStyle.mShadowColor = contentAttribute.mShadowColor;
        }
        return borderStyle;
    }

    /** The app's typeface for this font name, or null when setFontTypeMap gave none. */
    private Typeface getFontTypeface(String fontName) {
        return mFontTypeface == null ? null : mFontTypeface.get(fontName);
    }

    /**
     * 创建边框Span
     * <p>子类可以重写此方法来自定义边框Span创建逻辑。</p>
     * @param borderStyle 边框样式
     * @return 边框Span
     */
    protected BorderedSpan createBorderSpan(BorderedSpan.BorderStyle borderStyle) {
        return new BorderedSpan(borderStyle);
    }

    /**
     * 应用文本跨度
     * <p>子类可以重写此方法来自定义文本跨度应用逻辑。</p>
     * @param spannableStringBuilder 带样式的文本
     * @param contentAttribute 内容属性对象
     * @param startIndex 开始索引
     * @param endIndex 结束索引
     */
    protected void applyTextSpans(SpannableStringBuilder spannableStringBuilder, VttContentAttribute contentAttribute, int startIndex, int endIndex) {
        // 应用字体样式: the app's typeface of that name, where one is set, else the family name
        Typeface typeface = getFontTypeface(contentAttribute.fontName);
        // TypefaceSpan(Typeface) exists only from API 28, so older versions always get the
        // family-name span.
        if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            spannableStringBuilder.setSpan(new TypefaceSpan(typeface), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.setSpan(new TypefaceSpan(contentAttribute.fontName), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // AbsoluteSizeSpan takes whole pixels here, so 57.56 px becomes 57.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)contentAttribute.fontSizePx), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(contentAttribute.mPrimaryColour), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Bold and italic share one StyleSpan when both are set.
        if (contentAttribute.mBold && contentAttribute.mItalic) {
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (contentAttribute.mBold) {
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (contentAttribute.mItalic) {
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 应用下划线
        if (contentAttribute.mUnderline) {
            spannableStringBuilder.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 应用删除线
        if (contentAttribute.mStrikeOut) {
            spannableStringBuilder.setSpan(new StrikethroughSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
            
        // 阴影和背景由BorderedSpan处理

    }

    /**
     * VTT文本视图的对象池
     */
    private VttTextViewPool mTextViewPool;
    /**
     * 应用上下文
     */
    private Context mContext;

    /**
     * 字体类型映射表
     * <p>存储字体名称到Typeface对象的映射，用于字幕渲染时设置字体。</p>
     */
    private Map<String, Typeface> mFontTypeface = new HashMap<>();

    /**
     * 当前VTT字幕头
     * <p>存储当前使用的VTT字幕头信息。</p>
     */
    private WebVttHeader mVttHeader = new WebVttHeader();

    /**
     * 视频显示宽度
     * <p>存储视频显示区域的宽度，用于计算字幕位置。</p>
     */
    private int videoDisplayWidth = DEFAULT_VIDEO_WIDTH;
    /**
     * 视频显示高度
     * <p>存储视频显示区域的高度，用于计算字幕位置。</p>
     */
    private int videoDisplayHeight = DEFAULT_VIDEO_HEIGHT;
}
