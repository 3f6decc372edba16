package com.selberel;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.selberel.utils.TextViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextViewUtilTest {
    private final TextView tv = new TextView(RuntimeEnvironment.getApplication());

    /** The one span of the given type covers start..end of the shown text. */
    private <T> T span(Class<T> type, int start, int end) {
        Spanned text = (Spanned) tv.getText();
        T[] spans = text.getSpans(0, text.length(), type);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void spansLandOnTheGivenRange() {
        TextViewUtil.setPartTextColor(tv, "price 100", 6, 9, Color.RED);
        assertEquals(Color.RED, span(ForegroundColorSpan.class, 6, 9).getForegroundColor());
        TextViewUtil.setPartBackgroundColor(tv, "price 100", 0, 5, Color.BLUE);
        assertEquals(Color.BLUE, span(BackgroundColorSpan.class, 0, 5).getBackgroundColor());
        TextViewUtil.setPartTextSize(tv, "price 100", 1, 2, 20);
        assertEquals(20, span(AbsoluteSizeSpan.class, 1, 2).getSize());
        TextViewUtil.setPartBoldAndItalic(tv.getContext(), tv, "price 100", 2, 4);
        assertEquals(Typeface.BOLD_ITALIC, span(StyleSpan.class, 2, 4).getStyle());
        TextViewUtil.setPartStrikethrough(tv.getContext(), tv, "price 100", 3, 5);
        span(StrikethroughSpan.class, 3, 5);
        TextViewUtil.setPartUnderLine(tv.getContext(), tv, "price 100", 0, 9);
        span(UnderlineSpan.class, 0, 9);
    }

    @Test
    public void indentAndImagesAddToTheText() {
        TextViewUtil.setIndent(tv, 2, "正文");
        assertEquals("　　正文", tv.getText().toString());
        TextViewUtil.setImage(tv.getContext(), tv, "[img]", R.drawable.loading, 40);
        assertEquals("　　正文[img]", tv.getText().toString());
        assertEquals(40, span(ImageSpan.class, 4, 9).getDrawable().getBounds().width());
    }
}
