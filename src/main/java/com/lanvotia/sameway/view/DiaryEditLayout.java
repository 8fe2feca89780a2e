/*
 * Shows diary content as a vertical run of text and image children, in an edit mode or a show
 * mode. Content strings join text segments with the "<img>" marker, one marker per image.
 * setEditDiaryContent parses such a string into children, and getContent rebuilds it by reading
 * children at even positions as text and at odd positions as markers, so that round trip depends
 * on text and image children alternating. setMode must run before content is set, because it is
 * the only place that stores the context every added child is built with. In edit mode,
 * insertImage splits the focused text at its cursor. Clicks and focus changes go back through
 * EditImageListener with child or image positions.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.ImageInfo;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;

public class DiaryEditLayout extends LinearLayout {

    public static final int EDIT_MODE = 0;
    public static final int SHOW_MODE = 1;

    /**
     * Chosen once through setMode; every builder method branches on it.
     */
    private int mode=EDIT_MODE;

    private Context context;
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Delete buttons in the order their images were added, so a button's list position is its
     * image's position.
     */
    private ArrayList<View> views = new ArrayList<View>();


    /**
     * Image views in the order they were added; in edit mode each entry shares its position with
     * the matching delete button in views.
     */
    private ArrayList<ImageView> imageList = new ArrayList<ImageView>();


    /**
     * Child index of the edit text that last gained focus.
     */
    int currentIndex;
    public static final String SPACE_STRING="<img>";
    private final int SCALE = EDIT_MODE;
    private EditImageListener listener;
    int EMOJ_WIDTH = 20;
    /**
     * Child index after which the next inserted image goes; insertImage advances it and removeView
     * moves it back.
     */
    int insertIndex=0;
    /**
     * Measured width in pixels, used to give image containers a height that keeps the picture's
     * aspect ratio.
     */
    private int width;

    /**
     * Callbacks for the host: the insertion position when a text gains focus, a touched edit text
     * and its child index, an image click by list position, and a delete request with both the
     * list position and the container's child index.
     */
    public interface EditImageListener {
        void insertImgPosition(int index);
        void onTouchEditText(View v,int index);
        void onImageClick(int index);
        void delImage(int ImageIndex,int totalIndex);

    }

    public DiaryEditLayout(Context context) {
        super(context);
    }

    public DiaryEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiaryEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the mode and context, then builds the starting child for that mode.
     */
    public void setMode(int mode,Context context){
        this.mode=mode;
        init(context);
    }

    /**
     * Empties the children and both parallel lists together, so their positions stay in step.
     */
    public void clearContent(){
        removeAllViews();
        imageList.clear();
        views.clear();
    }

    /**
     * Edit mode starts with one empty hinted edit text at child 0; show mode starts with no
     * children.
     */
    private void init(Context context) {
        this.context=context;

        if (mode==EDIT_MODE) {
            EmotionEditText et = new EmotionEditText(context);
            et.setEmojSize(EMOJ_WIDTH);
            et.setBackgroundColor(Color.parseColor("#00000000"));
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            et.setLayoutParams(lp);
            et.setPadding(5, 0, 0, 10);
            et.setHint("正文");
            addView(et);

            et.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The starting edit text always sits at child 0, so focusing it points the
                        // insertion at the top.
                        currentIndex = 0;
                        insertIndex = currentIndex;
                        if (listener != null) {
                            listener.insertImgPosition(0);
                        }
                    }
                }
            });
        } else if (mode==SHOW_MODE) {
        }

       // Likely 0 when called before the first layout pass; onMeasure refreshes it.
       width = this.getMeasuredWidth();

    }

    private String makeTag() {
        String tag = String.valueOf(System.currentTimeMillis());
        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Kept current so image containers added later get heights from the real width.
        width = this.getMeasuredWidth();
    }

    /**
     * Builds children from content: each segment before a marker is followed by the image at the
     * same index of paths, or of imglist when isFromNet. Segments past the end of those lists get
     * no image.
     */
    public void setEditDiaryContent(String content, ArrayList<String> paths,boolean isFromNet,ArrayList<ImageInfo> imglist) {
        if (content.contains(SPACE_STRING)) {
            // The space after each marker stops split from dropping a trailing empty segment:
            // "a<img>" gives ["a"," "] and so keeps its image, where plain splitting would give
            // only ["a"]. "<img>b" gives ["", " b"], and the leading empty segment is kept.
            String[] contents = content.replace(SPACE_STRING, SPACE_STRING + " ").split(SPACE_STRING);
            // Removes the empty edit text that setMode added, so the parsed children start at
            // index 0.
            if (mode==EDIT_MODE&&contents.length > 0 && getChildCount() > 0) {
                removeViewAt(0);
            }
            for (int i = 0; i < contents.length; i++) {
                if (i < contents.length - 1) {
                    if (mode==EDIT_MODE) {
                        EmotionEditText et = addEditTextOnly(-1);
                        et.setEmojText(contents[i].trim(), EMOJ_WIDTH);
                    } else if (mode==SHOW_MODE) {
                        if (!TextUtils.isEmpty(contents[i])) {
                            // When the previous segment got no image, the last child is still a
                            // text view, so the text is merged into it rather than placed next to
                            // it.
                            if (getChildAt(getChildCount() - 1) instanceof EmotionTextView) {
                                EmotionTextView v = (EmotionTextView) getChildAt(getChildCount() - 1);
                                v.setEmojText(v.getText().toString() + contents[i], EMOJ_WIDTH);
                            }else {
                                EmotionTextView tv = addTextViewOnly();
                                tv.setEmojText(contents[i], EMOJ_WIDTH);
                            }

                        } else {
                            // An empty segment still gets a text view so text and image children
                            // keep alternating; the first one is hidden so the content does not
                            // open with a blank gap.
                            EmotionTextView tv = addTextViewOnly();
                            tv.setEmojText(contents[i], EMOJ_WIDTH);
                            if (i == 0) {
                                tv.setVisibility(GONE);
                            }
                        }
                    }

                    if (isFromNet){
                        if (i < paths.size() && i < imglist.size()) {
                            // Float division keeps the ratio: a 720x1080 image gives 1.5, and the
                            // container is 1.5 times the layout width tall before the image
                            // arrives.
                            float scale=(float)imglist.get(i).getHeight()/imglist.get(i).getWidth();
                            ImageView iv = addImageOnly(null, -1,scale);
                            String url = "http://res.images.example:5007/tt/img/middle_";

                            // Landscape images, and images more than twice as tall as wide, are
                            // requested with the "_720x0" suffix; the rest get "_0x720".
                            if (imglist.get(i).getWidth()>imglist.get(i).getHeight()){
                                url = url + imglist.get(i).getPath() + "_720x0";
                            }else if (imglist.get(i).getHeight()>imglist.get(i).getWidth()*2){
                                url = url + imglist.get(i).getPath() + "_720x0";
                            }else {
                                url = url + imglist.get(i).getPath() +"_0x720" ;
                            }
                            ImageLoader.getInstance().displayImage(url,iv);
                        }

                    }else {
                        if (i < paths.size()) {
                            // Reads the photo's rotation and turns the downsampled bitmap upright
                            // before it is shown.
                            int degree = PhotoUtils.getBitmapDegree(paths.get(i));
                            Bitmap bt = ImageUtil.getSmallBitmap(paths.get(i), 2);
                            bt = PhotoUtils.rotateBitmapByDegree(bt, degree);
                            // An empty path or a failed decode still gets an empty container, so
                            // the marker and the text that follows keep their places.
                            if (!TextUtils.isEmpty(paths.get(i)) && bt != null) {

                                ImageView iv = addImageOnly(bt, -1,0);
                                iv.setImageBitmap(bt);
                            } else {
                                addImageOnly(null, -1,0);
                            }

                        }
                    }

                } else {
                    if (mode==EDIT_MODE) {
                        EmotionEditText et = addEditTextOnly(-1);
                        et.setEmojText(contents[i].trim(), EMOJ_WIDTH);
                    } else if (mode==SHOW_MODE) {
                        // The final segment in show mode is added only when it holds more than
                        // whitespace, such as the lone space left after a trailing marker.
                        if (i == contents.length - 1) {
                            if (!TextUtils.isEmpty(contents[i].trim())) {
                                EmotionTextView tv = addTextViewOnly();
                                tv.setEmojText(contents[i], EMOJ_WIDTH);
                            }
                        } else {
                            EmotionTextView tv = addTextViewOnly();
                            tv.setEmojText(contents[i], EMOJ_WIDTH);
                        }
                    }
                }
            }
        } else {
            // Without a marker the content is a single text child; edit mode first clears the
            // starting edit text so only one remains.
            if (mode==EDIT_MODE) {
                if (getChildCount() > 0)
                    removeAllViews();
                EmotionEditText et = addEditTextOnly(-1);
                et.setEmojText(content.trim(), EMOJ_WIDTH);
            } else if (mode==SHOW_MODE) {
                EmotionTextView tv = addTextViewOnly();
                tv.setEmojText(content, EMOJ_WIDTH);
            }

        }
    }

    /**
     * Puts an image right after the focused position and, in edit mode, a new edit text right
     * after the image, then focuses that edit text. The path is kept as the image view's tag.
     */
    public void insertImage(String path,boolean insertText) {
        Bitmap bt = ImageUtil.getSmallBitmap(path, 2);
        // Pre-increment places the image one past insertIndex; the second increment below leaves
        // insertIndex on the new edit text, so a second insert goes after it.
        ImageView iv = addImageOnly(bt, ++insertIndex,0);
        iv.setImageBitmap(bt);
        iv.setTag(path);
        if (mode==EDIT_MODE) {
            EmotionEditText et = addEditTextOnly(++insertIndex);
            // With insertText, the focused text is split at its cursor: for "hello" with the
            // cursor at 2, "he" stays and "llo" moves into the new edit text below the image.
            if (getChildAt(currentIndex) instanceof EmotionEditText&&insertText) {
                EmotionEditText focusEt = (EmotionEditText) getChildAt(currentIndex);
                int selectIndex = focusEt.getSelectionStart();
                String s = focusEt.getText().toString();
                // Clamps the cursor into 0..length, because getSelectionStart can return -1 and
                // substring would throw outside that range.
                if (selectIndex>s.length()){
                    selectIndex=s.length();
                }
                if (selectIndex<0){
                    selectIndex=0;
                }
                String s1 = s.substring(0, selectIndex);
                String s2 = s.substring(selectIndex, s.length());
                focusEt.setEmojText(s1, EMOJ_WIDTH);
                focusEt.setSelection(selectIndex);
                et.setEmojText(s2, EMOJ_WIDTH);
                focusEt.clearFocus();
                Utils.getInstance().hideSoftKeyboard(et,context);
            }
            et.requestFocus();
        }
        invalidate();
    }

    public void setEditListener(EditImageListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps an image in a full-width RelativeLayout, records it in imageList, and adds the
     * container at index or at the end when index is -1. Edit mode adds a delete button; show mode
     * makes the image clickable.
     */
    private ImageView addImageOnly(Bitmap bt, int index,float scale) {
        RelativeLayout rel = new RelativeLayout(context);
        RelativeLayout.LayoutParams params;
        // With a bitmap the height follows its ratio: width 1080 and a 400x300 bitmap give 1080 *
        // 300 / 400 = 810 px. Without one, a scale of 0 means wrap content, and any other scale
        // gives width * scale.
        if (bt == null) {
            if (scale==0) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width*scale));
            }
        } else {
            float  btHeight= bt.getHeight();
            float btWidth=bt.getWidth();
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width*(btHeight/btWidth)));

        }

        // In edit mode the image sits 10 dp lower and 10 dp in from the right, so the button in
        // the top-right corner overlaps its edge.
        if(mode==EDIT_MODE){
            params.setMargins(0, Utils.dip2px(context, 10), Utils.dip2px(context, 10), 0);
        }

        ImageView iv = new ImageView(context);
        // The error drawable is the background, so it shows until a bitmap or loaded image covers
        // it.
        iv.setBackgroundResource(R.drawable.ic_error);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setContentDescription("img");

        rel.addView(iv,params);
        imageList.add(iv);

        if (mode==EDIT_MODE) {
            ImageView del = new ImageView(context);
            // The 60 x 60 px button is pinned to the container's top-right corner.
            RelativeLayout.LayoutParams dellp = new RelativeLayout.LayoutParams(60, 60);
            dellp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            del.setImageResource(R.drawable.travelplan_btn_del_nor);
            del.setBackgroundColor(Color.TRANSPARENT);
            rel.addView(del, dellp);
            this.views.add(del);
            del.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finds the button's position by identity in views and reports it with the
                    // container's current child index. removeView takes the child index and
                    // removeDelView the list position.
                    for (int i = 0; i < views.size(); i++) {
                        if (views.get(i) == v) {
                            if (listener != null) {
                                RelativeLayout rel = (RelativeLayout) v.getParent();
                                listener.delImage(i,indexOfChild(rel));
                                break;
                            }
                        }
                    }
                }
            });
        } else if (mode==SHOW_MODE) {
            // Reports the clicked image's position in imageList; nothing happens without a
            // listener.
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        for (int i = 0; i < imageList.size(); i++) {
                            if (imageList.get(i) == v) {
                                listener.onImageClick(i);
                                return;
                            }
                        }

                    }
                }
            });
        }

        if (index == -1) {
            addView(rel,lp);
        } else {
            addView(rel, index,lp);
        }

        return iv;
    }



    /**
     * Removes the image container at index. A non-empty edit text right after it is first appended
     * to the edit text before it, after a newline, so its text is kept.
     */
    public void removeView(int index) {
        View v = getChildAt(index + 1);
        if (v instanceof EditText) {
            String con = ((EditText) v).getText().toString()
                    .trim();
            // Checked only when a following edit text exists, and the merge is skipped when its
            // trimmed text is empty.
            if ((getChildAt(index - 1) instanceof EditText)
                    && !TextUtils.isEmpty(con)) {
                ((EditText) getChildAt(index - 1))
                        .setText(((EditText) getChildAt(index - 1))
                                .getText().toString()
                                + "\n" + con);
            }
            // The later child is removed first so that index still points at the container when it
            // is removed.
            removeViewAt(index + 1);
        }
        removeViewAt(index);
        // An image and its following text removed at or before the insertion point move it back
        // two places.
        if (index<=insertIndex) {
            insertIndex-=2;
        }

    }

    /**
     * Removes the same position from both parallel lists; pass the list position from delImage,
     * not the child index.
     */
    public void removeDelView(int index) {
        views.remove(index);
        imageList.remove(index);
    }

    /**
     * Adds an edit text with 10 dp vertical margins at index, or at the end for -1, and returns
     * it. A new LayoutParams is built so these margins do not touch the shared lp field.
     */
    private EmotionEditText addEditTextOnly(int index) {
        EmotionEditText et = new EmotionEditText(context);
        et.setEmojSize(EMOJ_WIDTH);
        et.setBackgroundColor(Color.parseColor("#00000000"));
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Utils.dip2px(context, 10), 0,
                Utils.dip2px(context, 10));
        et.setPadding(5, 0, 0, 10);
        String tag = makeTag();
        et.setTag(tag);

        et.setCursorVisible(true);
        // Builds the same edit text as the one init adds, plus a timestamp tag and cursor.
        if (index == -1) {
            addView(et,lp);
        } else {
            addView(et, index,lp);
        }

        et.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {

                    listener.onTouchEditText(v,((DiaryEditLayout) v.getParent()).indexOfChild(v));

                }
                // Returning false lets the edit text still handle the touch itself, for the cursor
                // and keyboard.
                return false;
            }
        });

        et.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Finds its own child index by identity on each focus, since inserts and
                    // removals shift positions. It then stores that index as both currentIndex and
                    // insertIndex.
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) == v) {
                            currentIndex = i;
                            insertIndex = currentIndex;
                            if (listener != null&&getChildAt(i+1) instanceof RelativeLayout) {
                                // the child after an edit text is expected to be an image container
                                ImageView childAt = (ImageView) ((RelativeLayout)getChildAt(i+1)).getChildAt(1);
                            }
                            if (listener != null) {
                                listener.insertImgPosition(currentIndex);
                            }
                            break;
                        }
                    }

                }
            }
        });
        return et;
    }

    /**
     * Show-mode text views are always added at the end, at 17 sp against 15 sp for edit texts.
     */
    private EmotionTextView addTextViewOnly() {
        EmotionTextView tv = new EmotionTextView(context);
        tv.setEmojSize(EMOJ_WIDTH);
        tv.setBackgroundColor(Color.parseColor("#00000000"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Utils.dip2px(context, 10), 0,
                Utils.dip2px(context, 10));
        tv.setPadding(5, 0, 0, 10);
        tv.setLayoutParams(lp);
        addView(tv);
        return tv;
    }



    /**
     * Rebuilds the marked-up string from the children; [text "a", image, text "b"] gives
     * "a<img>b".
     */
    public String getContent() {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < this.getChildCount(); i++) {
            // Every odd position counts as one image marker, whatever the child there is.
            if (i % 2 == 1) {
                content.append(SPACE_STRING);

            } else {
                if (mode==EDIT_MODE) {
                    if (this.getChildAt(i) instanceof EmotionEditText) {
                        EmotionEditText v = (EmotionEditText) getChildAt(i);
                        content.append(v.getText().toString());
                    }
                } else if (mode==SHOW_MODE) {
                    if (this.getChildAt(i) instanceof EmotionTextView) {
                        EmotionTextView v = (EmotionTextView) getChildAt(i);
                        content.append(v.getText().toString());
                    }
                }

            }
        }
        return content.toString();
    }

}
