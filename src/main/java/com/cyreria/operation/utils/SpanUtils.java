package com.cyreria.operation.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.ColorInt;

/**
 * 富文本构建：样式设置作用于最后一次追加的文字段。
 */
public final class SpanUtils {

    private static final String LINE_SEPARATOR = "\n";

    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * 当前文字段起点
     */
    private int mStart;
    private boolean mHasColor;
    private int mColor;
    private boolean mBold;

    public SpanUtils append(CharSequence text) {
        applyLast();
        mBuilder.append(text);
        return this;
    }

    public SpanUtils appendLine() {
        return append(LINE_SEPARATOR);
    }

    public SpanUtils appendLine(CharSequence text) {
        append(text);
        mBuilder.append(LINE_SEPARATOR);
        return this;
    }

    public SpanUtils setForegroundColor(@ColorInt int color) {
        mColor = color;
        mHasColor = true;
        return this;
    }

    public SpanUtils setBold() {
        mBold = true;
        return this;
    }

    public SpannableStringBuilder create() {
        applyLast();
        return mBuilder;
    }

    /**
     * 把已设置的样式应用到当前文字段，并开始新的一段
     */
    private void applyLast() {
        int end = mBuilder.length();
        if (mHasColor) {
            mBuilder.setSpan(new ForegroundColorSpan(mColor), mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mBold) {
            mBuilder.setSpan(new StyleSpan(Typeface.BOLD), mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mStart = end;
        mHasColor = false;
        mBold = false;
    }
}
