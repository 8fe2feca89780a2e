/*
 * Extends the text field so that bracketed emoticon tags in its text are drawn as images. Both
 * updateText overloads first strip an unfinished tag at the end of the text and set that plain
 * text on the field. They then scan for a fixed list of tags and attach an image span over each
 * match, looking up the drawable id in EmotionMap.textToPng. The setEmojText methods store the
 * size and set the returned spans as the field's text. A paste is re-rendered through the same
 * path, and cursor moves are passed to an optional listener.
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
import android.widget.EditText;

import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.util.EmotionMap;
import com.lanvotia.sameway.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionEditText extends EditText {

    /**
     * Default image edge length in dp, used for both width and height until a setter or
     * setEmojText replaces it.
     */
    private static int DEFAULT_EMOJ_WIDTH = 20;
    private static int DEFAULT_EMOJ_HEIGHT = DEFAULT_EMOJ_WIDTH;

    /**
     * Current image size, shared by every setter and by the paste handler; each setEmojText call
     * overwrites both fields with its size.
     */
    int widthInDp = DEFAULT_EMOJ_WIDTH;
    int heightInDp = DEFAULT_EMOJ_HEIGHT;

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the value; images already in the text keep their size until the text is rendered
     * again.
     */
    public void setWidthInPx(int width) {
        widthInDp = width;
    }

    public void setHeightInPx(int height) {
        heightInDp = height;
    }

    /**
     * invalidate only redraws the view; spans already built keep the bounds they were created
     * with.
     */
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

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The framework performs the action first, so on paste the clipboard text is already in
        // the field when it is re-rendered below.
        boolean consume = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                // Re-render emoji spans for pasted text and move the cursor to the end
                setEmojText(getText().toString(), widthInDp);
                // setText resets the cursor, so it is put after the last character. The length is
                // read after re-rendering because stripping a trailing partial tag can shorten the
                // text.
                setSelection(getText().toString().length());
                break;
        }
        // Returns the framework's result unchanged for every menu id, including paste.
        return consume;
    }

    /**
     * The one size is stored as both width and height, so every image is square.
     */
    public void setEmojText(String text, int size) {
        widthInDp = size;
        heightInDp = size;
        SpannableString ss = updateText(text, size);
        setText(ss);
    }

    public void setEmojText(String text, int size, int length, InterestWords words) {
        widthInDp = size;
        heightInDp = size;
        SpannableString ss = updateText(text, size, length, words);
        setText(ss);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only the start of the selection is reported, so the end of a range selection is not
        // passed on.
        if (selectionListener != null) {
            selectionListener.selectionIndex(selStart);
        }
    }

    public void setListener(EditTextSelectionListener listener) {
        selectionListener = listener;
    }

    private EditTextSelectionListener selectionListener;

    public interface EditTextSelectionListener {
        void selectionIndex(int selectionStart);
    }

    /**
     * 匹配表情
     */
    public SpannableString updateText(String msg, int size) {
        int start = 0;
        int end = 0;
        SpannableString ss;
        ss = new SpannableString(msg);
        try {
            if (!TextUtils.isEmpty(msg)) {
                // Removes a "[" at the very end of the text together with any CJK ideographs after
                // it, which is a tag still being typed; for example "ok[" becomes "ok". A complete
                // tag ends in "]", so it is kept.
                msg = msg.replaceAll("(\\[)[\\u4e00-\\u9fa5]{0,}$", "");
                ss = new SpannableString(msg);
            }
            // Puts the stripped plain text on the field before any spans exist; setEmojText then
            // replaces it with the returned spans.
            setText(msg);
            // Compiled on every call. Each alternative is a literal bracketed tag, so every match
            // is a whole tag that is used directly as the map key.
            Pattern pattern = Pattern.compile("\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]");
            Matcher matcher = pattern.matcher(msg);
            while (matcher.find()) {
                String key = matcher.group();
                // If a matched tag has no map entry, unboxing null throws, and the catch returns
                // the text with no image spans at all.
                int imgPath = EmotionMap.textToPng.get(key).intValue();
                start = matcher.start();
                end = matcher.end();
                Drawable drawable = getResources().getDrawable(imgPath);
                // The same dp size is converted to pixels for both edges.
                drawable.setBounds(0, 0, Utils.dip2px(getContext(), size), Utils.dip2px(getContext(),
                        size));
                VerticalImageSpan span = new VerticalImageSpan(drawable);
                // EXCLUSIVE_EXCLUSIVE keeps characters typed right next to an image from being
                // pulled into its span.
                ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the result is unstyled text built from the already stripped message.
            ss = new SpannableString(msg);
        }
        return ss;
    }

    public SpannableString updateText(String msg, int size, int length, InterestWords words) {
        int start = 0;
        int end = 0;
        SpannableString ss;
        ss = new SpannableString(msg);
        try {
            if (!TextUtils.isEmpty(msg)) {
                msg = msg.replaceAll("(\\[)[\\u4e00-\\u9fa5]{0,}$", "");
                ss = new SpannableString(msg);
            }
            setText(msg);
            Pattern pattern = Pattern.compile("\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]");
            Matcher matcher = pattern.matcher(msg);
            while (matcher.find()) {
                String key = matcher.group();
                int imgPath = EmotionMap.textToPng.get(key).intValue();
                start = matcher.start();
                end = matcher.end();
                Drawable drawable = getResources().getDrawable(imgPath);
                drawable.setBounds(0, 0, Utils.dip2px(getContext(), size), Utils.dip2px(getContext(),
                        size));
                VerticalImageSpan span = new VerticalImageSpan(drawable);
                ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Colors indices 0 up to length. A length longer than the stripped text makes setSpan
            // throw, and the catch then drops every span.
            if (length > 0)
            {
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#1e88e5"));
                ss.setSpan(blueSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ss = new SpannableString(msg);
        }
        return ss;
    }

}
