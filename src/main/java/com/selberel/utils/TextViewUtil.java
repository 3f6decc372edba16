package com.selberel.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class TextViewUtil {
    /**
     * A full-width space. setIndent repeats it once per indent unit.
     */
    private static final String MARK = "　";
    /**
     * 首行缩进
     *
     * @param textView
     * @param number   几个全角空格
     * @param content
     */
    public static void setIndent(TextView textView, int number, String content) {
        // A number of 2 puts two full-width spaces before content; zero or a negative number adds
        // none.
        String mark = "";

        for (int i = 0; i < number; i++) {
            mark += MARK;
        }
        textView.setText(mark + content);
    }


    /**
     * 局部字符串改变颜色
     *
     * @param textView
     * @param content  要改变的字符串
     * @param start    改变的开始位置
     * @param end      改变的结束位置
     * @param color    要改变的颜色，如:Color.RED
     */
    public static void setPartTextColor(TextView textView, String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        // start and end are char offsets with end exclusive, and 0 <= start <= end <=
        // content.length() must hold or setSpan throws IndexOutOfBoundsException. For "price 100",
        // start 6 and end 9 color "100". EXCLUSIVE_EXCLUSIVE leaves text later inserted at either
        // edge outside the span. setText replaces any earlier text.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    /**
     * 局部字符串背景色改变
     *
     * @param textView
     * @param content  要改变的字符串
     * @param start    改变的开始位置
     * @param end      改变的结束位置
     * @param color    要改变的颜色，如:Color.RED
     */
    public static void setPartBackgroundColor(TextView textView, String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    /**
     * 局部字符串改变字体大小
     *
     * @param textView
     * @param content   要改变的字符串
     * @param start     改变的开始位置
     * @param end       改变的结束位置
     * @param textSize  要改变的字体大小，如:20
     */

    public static void setPartTextSize(TextView textView, String content, int start, int end, int textSize) {
        SpannableString spannableString = new SpannableString(content);
        // AbsoluteSizeSpan(int) takes pixels, so 20 means 20px, not 20sp; screen density is not
        // applied.
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    /**
     * 在字符串末尾添加图片
     *
     * @param context       上下文
     * @param textView      谁添加
     * @param bitmapResName 图片拼串名称
     * @param drawableId    图片id
     */
    public static void setImage(Context context, TextView textView, String bitmapResName, int drawableId) {
        // Uses the drawable's intrinsic size with bottom alignment. Unlike the span setters above,
        // append keeps existing text. The characters of bitmapResName stay in the text but are
        // drawn as the image.
        ImageSpan imageSpan = new ImageSpan(context, drawableId);
        SpannableString spannableString = new SpannableString(bitmapResName);
        spannableString.setSpan(imageSpan, 0, bitmapResName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);

    }


    /**
     * 在字符串末尾添加指定宽高的图片
     *
     * @param context       上下文
     * @param textView      谁添加图片
     * @param bitmapResName 图片拼串名称
     * @param drawableId    图片id
     * @param wh            指定宽高
     */

    public static void setImage(Context context, TextView textView, String bitmapResName, int drawableId, int wh) {
        SpannableString spannableString = new SpannableString(bitmapResName);
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // ImageSpan sizes the image from these bounds, in pixels. A wh of 40 draws a 40x40 px
        // image aligned to the baseline.
        drawable.setBounds(0, 0, wh, wh);
        ImageSpan imageSpan = new ImageSpan(drawable
                , ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, bitmapResName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }


    /**
     * 在字符串末尾添加指定宽高的图片
     *
     * @param context          上下文
     * @param textView         谁添加图片
     * @param bitmapResName    图片拼串名称
     * @param drawableId       图片id
     * @param width            指定宽
     * @param height           指定高
     */

    public static void setImage(Context context, TextView textView, String bitmapResName, int drawableId, int width, int height) {
        SpannableString spannableString = new SpannableString(bitmapResName);
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // Width and height are set independently in pixels, so the image can be stretched out of
        // its aspect ratio.
        drawable.setBounds(0, 0, width, height);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, bitmapResName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }


    /**
     * 部分字符串变换样式
     *
     * @param context
     * @param textView
     * @param content
     * @param start
     * @param end
     * @param type     加粗   Typeface.BOLD
     *                 倾斜   Typeface.ITALIC
     *                 加粗倾斜 Typeface.BOLD_ITALIC
     */
    public static void setPartTypeface(Context context, TextView textView, String content, int start, int end, int type) {
        SpannableString spannableString = new SpannableString(content);
        // type is a Typeface style constant: BOLD, ITALIC or BOLD_ITALIC. The wrappers below each
        // pass one of these.
        spannableString.setSpan(new StyleSpan(type), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

    }

    /**
     * 部分字符串加粗
     *
     * @param context
     * @param textView
     * @param content
     * @param start
     * @param end
     */
    public static void setPartBold(Context context, TextView textView, String content, int start, int end) {
        setPartTypeface(context, textView, content, start, end, Typeface.BOLD);
    }


    /**
     * 部分字符串倾斜
     *
     * @param context
     * @param textView
     * @param content
     * @param start
     * @param end
     */
    public static void setPartItalic(Context context, TextView textView, String content, int start, int end) {
        setPartTypeface(context, textView, content, start, end, Typeface.ITALIC);
    }

    /**
     * 部分字符串加粗且倾斜
     *
     * @param context
     * @param textView
     * @param content
     * @param start
     * @param end
     */
    public static void setPartBoldAndItalic(Context context, TextView textView, String content, int start, int end) {
        setPartTypeface(context, textView, content, start, end, Typeface.BOLD_ITALIC);
    }

    /**
     * 字符串部分删除线
     *
     * @param context
     * @param textView
     * @param content
     * @param start
     * @param end
     */
    public static void setPartStrikethrough(Context context, TextView textView, String content, int start, int end) {
        SpannableString spannableString = new SpannableString(content);
        // The same offset rules as setPartTextColor apply, and the whole content replaces the
        // TextView's text.
        spannableString.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    /**
     * 字符串添加下划线
     *
     * @param context
     * @param textView
     * @param content
     * @param start
     * @param end
     */
    public static void setPartUnderLine(Context context, TextView textView, String content, int start, int end) {
        SpannableString spanableString = new SpannableString(content);
        spanableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanableString);
    }

}
