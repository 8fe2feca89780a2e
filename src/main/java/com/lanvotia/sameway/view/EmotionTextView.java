/*
 * Shows message text with bracketed emoticon tags drawn as images; it is the display counterpart
 * of EmotionEditText. Empty content is set as "". Any other content goes to an updateText
 * overload, which replaces an unfinished tag at the end with a space and wraps every match of
 * Constants.emojiALL in a square image span. It can then add color spans, either over an explicit
 * start and length or as a two-color split at length when words is given. The exact text
 * "emoji_del.png" is shown as the delete icon instead. Unlike the edit field, updateText does not
 * set any text itself.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.util.Constants;
import com.lanvotia.sameway.util.EmotionMap;
import com.lanvotia.sameway.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionTextView extends TextView {

    private static int DEFAULT_EMOJ_WIDTH = 20;
    private static int DEFAULT_EMOJ_HEIGHT = DEFAULT_EMOJ_WIDTH;

    /**
     * Updated by the setters but not read when rendering; updateText sizes images from its size
     * argument.
     */
    int widthInDp = DEFAULT_EMOJ_WIDTH;
    int heightInDp = DEFAULT_EMOJ_HEIGHT;

    public EmotionTextView(Context context) {
        super(context);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWidthInPx(int width) {
        widthInDp = width;
    }

    public void setHeightInPx(int height) {
        heightInDp = height;
    }

    public void setEmojSize(int width, int height) {
        widthInDp = width;
        heightInDp = height;
        invalidate();
    }

    public void setEmojSize(int size) {
        heightInDp = size;
        widthInDp = size;
        invalidate();
    }

    public void setEmojText(String emojContent, int size, int start, int lenght, String color) {
        if (TextUtils.isEmpty(emojContent)) {
            setText("");
        } else {
            // Coloring is applied only if start is above zero, length is above zero and color is
            // non-empty.
            SpannableString ss = updateText(emojContent, size, start, lenght, color);
            setText(ss);
        }
    }

    public void setEmojText(String emojContent, int size) {
        if (TextUtils.isEmpty(emojContent)) {
            setText("");
        } else {
            // Length 0 and null words skip the color spans, leaving only image spans.
            SpannableString ss = updateText(emojContent, size, 0, null);
            setText(ss);
        }
    }

    public void setEmojText(String emojContent, int size, int length, InterestWords words) {
        if (TextUtils.isEmpty(emojContent)) {
            setText("");
        } else {
            SpannableString ss = updateText(emojContent, size, length, words);
            setText(ss);
        }
    }

    /**
     * 匹配表情
     */
    public SpannableString updateText(String msg, int size, int start, int length, String color) {
        int end = 0;
        SpannableString ss;
        ss = new SpannableString(msg);
        if (!TextUtils.isEmpty(msg)) {
            // Unlike the edit field, the partial tag is replaced by a space rather than removed,
            // so "ok[" becomes "ok ". The stored length drops by the partial tag's length minus
            // one.
            msg = msg.replaceAll("(\\[)[\\u4e00-\\u9fa5]{0,}$", " ");
            ss = new SpannableString(msg);
        }
        // The comparison uses the stripped text. On a match, the delete icon covers the whole text
        // and no tag scan runs.
        if ("emoji_del.png".equals(msg)) {
            Drawable drawable = getResources().getDrawable(R.drawable.emoji_del);
            drawable.setBounds(0, 0, Utils.dip2px(getContext(), size), Utils.dip2px(getContext
                    (), size));
            VerticalImageSpan span = new VerticalImageSpan(drawable);
            ss.setSpan(span, 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            try {
                Pattern pattern = Pattern.compile(Constants.emojiALL);
                Matcher matcher = pattern.matcher(msg);
                while (matcher.find()) {
                    String key = matcher.group();
                    // A tag missing from the map unboxes null and throws, and the catch returns
                    // plain text.
                    int imgPath = EmotionMap.textToPng.get(key).intValue();
                    end = matcher.end();
                    Drawable drawable = getResources().getDrawable(imgPath);
                    drawable.setBounds(0, 0, Utils.dip2px(getContext(), size), Utils.dip2px
                            (getContext(), size));
                    VerticalImageSpan span = new VerticalImageSpan(drawable);
                    ss.setSpan(span, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Start must be above zero, so a range beginning at the first character is never
                // colored. For example, start 3 and length 4 colors indices 3 to 6. A color string
                // that parseColor cannot read throws, and the whole result falls back to plain
                // text.
                if (start > 0 && length > 0 && !TextUtils.isEmpty(color)) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
                    ss.setSpan(colorSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ss = new SpannableString(msg);
            }
        }
        return ss;
    }

    public SpannableString updateText(String msg, int size, int length, InterestWords words) {
        int end = 0;
        SpannableString ss;
        ss = new SpannableString(msg);
        if (!TextUtils.isEmpty(msg)) {
            msg = msg.replaceAll("(\\[)[\\u4e00-\\u9fa5]{0,}$", " ");
            ss = new SpannableString(msg);
        }
        if ("emoji_del.png".equals(msg)) {
            Drawable drawable = getResources().getDrawable(R.drawable.emoji_del);
            drawable.setBounds(0, 0, Utils.dip2px(getContext(), size), Utils.dip2px(getContext
                    (), size));
            VerticalImageSpan span = new VerticalImageSpan(drawable);
            ss.setSpan(span, 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            try {
                Pattern pattern = Pattern.compile(Constants.emojiALL);
                Matcher matcher = pattern.matcher(msg);
                while (matcher.find()) {
                    String key = matcher.group();
                    int imgPath = EmotionMap.textToPng.get(key).intValue();
                    end = matcher.end();
                    Drawable drawable = getResources().getDrawable(imgPath);
                    drawable.setBounds(0, 0, Utils.dip2px(getContext(), size), Utils.dip2px
                            (getContext(), size));
                    VerticalImageSpan span = new VerticalImageSpan(drawable);
                    ss.setSpan(span, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Splits the text at length. With length 5 on a 12-character message, indices 0 to
                // 4 get the first color and 5 to 11 get black.
                if (words != null) {
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor
                            ("#308dff"));
                    ss.setSpan(colorSpan1, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor
                            ("#000000"));
                    // msg.length() is the stripped length, so the black span reaches the end. A
                    // length larger than it throws, and the catch drops every span.
                    ss.setSpan(colorSpan2, length, msg.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ss = new SpannableString(msg);
            }
        }
        return ss;
    }

}
