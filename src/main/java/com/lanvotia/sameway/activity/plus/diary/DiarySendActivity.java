/*
 * Lets a user compose a diary entry with a cover image, a title, mixed text and image content, an
 * optional interest word, a visibility level and share choices, then preview or publish it. The
 * draft lives in fields (files, urls, coverPath, interestWord, the views). saveAndDelDiary writes
 * it to a DiaryDB row keyed by the hashed user id, both every SPACE_TIME through handler message 2
 * and on lifecycle events, and loadLastData reads it back once on first window focus. Publishing
 * uploads the images one after another through upload(), which swaps each urls entry for the
 * server's result; after the last image it calls send(). The State field, onLayoutChange and the
 * KeyboardLinearLayout measure listener together decide when the keyboard, emoji panel and input
 * toolbar are visible.
 */
package com.lanvotia.sameway.activity.plus.diary;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvotia.sameway.tools.CrashUncaughtExceptionHandler;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.plus.diary.cutimg.ClipImageActivity;
import com.lanvotia.sameway.activity.square.interest.InterestSearchActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.model.DiaryDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.DiaryEditLayout;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.KeyboardLinearLayout;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 编辑预览发布草稿
 */
public class DiarySendActivity extends BaseActivity implements DiaryEditLayout.EditImageListener, View.OnLayoutChangeListener, Utils.DialogClickListener,  Handler.Callback {
    /**
     * Request codes for the two-button dialog that this activity answers as a DialogClickListener.
     * clickLeft and clickRight act only on REQUEST_CODE_SEND_FAILURE, which every upload or send
     * failure passes.
     */
    public static final int REQUEST_CODE_SEND_FAILURE = 0;
    public static final int REQUEST_CODE_SEND_TIMEOUT = 1;

    /**
     * Request codes checked in onActivityResult. The crop step that follows cover picking uses the
     * literal 110 instead of one of these constants.
     */
    public static final int REQUEST_CODE_PHOTO_GALLERY = 10002;  // 相册
    public static final int REQUEST_CODE_PHOTO_COVER = 10003;  // 封面
    public static final int INSERT_INTEREST_WORDS = 10004;  // 感兴趣词

    private Context context;
    private TextView send;
    private ImageView cover;//封面
    private EditText title;//标题
    private DiaryEditLayout content;//内容

    private TextView share_to;
    private CheckBox weixin,qzone,weibo;

    private RelativeLayout root;
    private KeyboardLinearLayout dynamic_send_kbll_main;

    /**
     * The EmotionEditText that had focus the last time the emoji button was tapped. It is handed
     * to listener so that picked faces go into that field.
     */
    private EmotionEditText et;

    /**
     * Static handle to the live instance. It is set at the end of onCreate and cleared in
     * onDestroy.
     */
    public static DiarySendActivity diarySendActivity;

    /**
     * The init order matters: initData reads the launch extras (canDel and others) that
     * initEvent's listeners test, and initStaticFaces must fill staticFacesList before
     * initViewPager splits it into pages. keyHeight is a third of the screen height, e.g. 1920 px
     * gives 640. onLayoutChange treats a root change larger than that as the keyboard opening or
     * closing. Registering on EventBus lets onEventMainThread save the draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_send);
        context = this;

        userid = UserConfig.getInstance().getUserId();

        initView();
        initData();
        initEvent();
        initStaticFaces();
        initViewPager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        keyHeight = outMetrics.heightPixels / 3;
        LogUtil.e("LY", Thread.currentThread().getId()+"");
        scrollToBottom();
        diarySendActivity = this;
        EventBus.getDefault().register(this);
    }

    /**
     * 加载上一次数据
     */
    private void loadLastData() {
        // The draft key is the MD5 of the user id, with "once" appended when canDel is false. This
        // is the same key saveAndDelDiary writes. Only the first matching row is restored.
        String uid = MD5Util.string2MD5(userid);
        if (!canDel) uid = uid+"once";
        List<DiaryDB> diarys = DataSupport.where("userid = ?", uid).find(DiaryDB.class);
        if (diarys != null && diarys.size() > 0) {
            DiaryDB diary = diarys.get(0);
            ArrayList<String> paths = new ArrayList<String>();
            // Image paths are stored joined by "@". Empty pieces are skipped, and each path goes
            // into both files and urls, so the two lists line up by index with the images content
            // shows.
            String[] oldpath = diary.getFilepaths().split("@");
            for (int i=0;i<oldpath.length;i++) {
                if (!TextUtils.isEmpty(oldpath[i])) {
                    paths.add(oldpath[i]);
                    files.add(new File(oldpath[i]));
                    urls.add(oldpath[i]);
                }
            }

            coverPath = diary.getCoverpath();
            // The cover keeps the bitmap's aspect ratio across root's measured width. For example,
            // width 1080 and a 500x300 bitmap give a height of 1080 * 0.6 = 648 px. The cover is
            // left unchanged when no bitmap can be decoded from coverPath.
            int width = root.getMeasuredWidth();
            Bitmap bt = ImageUtil.getSmallBitmap(coverPath);
            if (bt != null) {
                float btHeight = bt.getHeight();
                float btWidth = bt.getWidth();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width * (btHeight / btWidth)));
                cover.setLayoutParams(params);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cover.setImageBitmap(bt);
            }

            String titleStr = diary.getTitle();
            title.setText(titleStr);
            title.setSelection(titleStr.length());

            // The word is restored only when both its name and its id are non-empty. When the word
            // is meant to be hidden, it is kept in hiddenWords for preview() and not shown.
            String interestwords = diary.getInterestwords();
            String interestwordsid = diary.getInterestwordsid();
            if (!TextUtils.isEmpty(interestwords) && !TextUtils.isEmpty(interestwordsid)) {
                InterestWords words = new InterestWords();
                words.setName(interestwords);
                words.setExtid(interestwordsid);
                if (isHideInterestWord) {
                    hiddenWords = words;
                }else{
                    addInterestWords(words);
                }
            }
            content.setEditDiaryContent(diary.getContent(),paths,false,null);

            // These are the extras preview() writes. The title, or the content field at
            // curViewIndex (the first one when it is -1), gets its cursor back, clamped to the
            // text length: a saved selection of 50 on a 20-character field becomes 20. The soft
            // keyboard is then kept hidden.
            if (getIntent().hasExtra("focus_edit_text")) {
                if (getIntent().getIntExtra("focus_edit_text",0)==FOCUS_TITLE) {
                    title.setSelection(curViewSelection>title.getText().length()?title.getText().length():curViewSelection);
                }else{
                    EmotionEditText et = (EmotionEditText) content.getChildAt(curViewIndex==-1?0:curViewIndex);
                    if (et != null) {
                        et.setCursorVisible(true);
                        et.requestFocus();
                        et.setSelection(curViewSelection>et.getText().toString().length()?et.getText().toString().length():curViewSelection);
                    }
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * 查找保存的草稿
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs only on the first focus gain, because isLoadLastData is cleared whether or not
        // a draft was loaded. A draft is loaded when canDel is true or isLoadForce was passed. A
        // "once" draft (canDel false) has its row deleted right after loading, so it is restored
        // only a single time.
        if (hasFocus&&isLoadLastData) {
            if (canDel || isLoadForce) {
                loadLastData();
                if (!canDel) {
                    saveAndDelDiary(1, false);
                }
            }
            isLoadLastData = false;
        }
    }

    /**
     * Binds the views. Each of the three share checkboxes is shown only when Utils reports that
     * its package is installed.
     */
    private void initView() {
        send = (TextView) findViewById(R.id.title_next);
        cover = (ImageView) findViewById(R.id.add_cover);

        title = (EmotionEditText) findViewById(R.id.add_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        content = (DiaryEditLayout) findViewById(R.id.content);

        share_to = (TextView) findViewById(R.id.share_to);
        share_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        weixin = (CheckBox) findViewById(R.id.share_wechat);
        qzone = (CheckBox) findViewById(R.id.share_qzone);
        weibo = (CheckBox) findViewById(R.id.share_sina);
        limit = (TextView) findViewById(R.id.tv_limits1);

        root = (RelativeLayout) findViewById(R.id.root);
        dynamic_send_kbll_main = (KeyboardLinearLayout) findViewById(R.id.dynamic_send_kbll_main);
        input_assistant= (RelativeLayout) findViewById(R.id.input_assistant);
        chat_bottom_more= (LinearLayout) findViewById(R.id.chat_bottom_more);
        rl_limits= (LinearLayout) findViewById(R.id.rl_limits);
        insert_img= (ImageButton) findViewById(R.id.insert_img);
        insert_emoji= (ImageButton) findViewById(R.id.insert_emoji);
        hide_keybord = (ImageButton) findViewById(R.id.hide_keybord);
        insert_interest= (ImageButton) findViewById(R.id.insert_interest);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);

        interest_ll = (LinearLayout) findViewById(R.id.interest_ll);
        scrollview = (ScrollView) findViewById(R.id.scrollview);

        boolean weixinInstall = Utils.getInstance().isClientInstall(context,"com.tencent.mm");
        if (weixinInstall) {
            weixin.setVisibility(View.VISIBLE);
        }else{
            weixin.setVisibility(View.GONE);
        }
        boolean qzoneInstall = Utils.getInstance().isClientInstall(context,"com.qzone");
        if (qzoneInstall) {
            qzone.setVisibility(View.VISIBLE);
        }else{
            qzone.setVisibility(View.GONE);
        }
        boolean weiboInstall = Utils.getInstance().isClientInstall(context,"com.sina.weibo");
        if (weiboInstall) {
            weibo.setVisibility(View.VISIBLE);
        }else{
            weibo.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the launch extras. canDel defaults to true when the extra is absent, hideInterestWord
     * and isLoadForce default to false, and curViewIndex defaults to -1, which every lookup maps
     * to the first content field. An incoming interest word that has an id is wrapped in '#' and
     * kept in hiddenWords; it is added to the screen only when hideInterestWord is false.
     */
    private void initData() {
        setTitleText("途记");
        send.setText("预览");

        Intent intent = getIntent();
        String interest_word="";
        if (intent.hasExtra("interestWord")) {
            interest_word = intent.getStringExtra("interestWord");
        }
        String wordId="";
        if (intent.hasExtra("wordId")) {
            wordId = intent.getStringExtra("wordId");
        }
        isHideInterestWord = intent.hasExtra("hideInterestWord")&&intent.getBooleanExtra("hideInterestWord",false);
        canDel = (!intent.hasExtra("canDel")) || intent.getBooleanExtra("canDel",true);
        isLoadForce = intent.hasExtra("isLoadForce")&&intent.getBooleanExtra("isLoadForce",false);
        curViewIndex = intent.hasExtra("curViewIndex")?intent.getIntExtra("curViewIndex",-1):-1;
        curViewSelection = intent.hasExtra("curViewSelection")?intent.getIntExtra("curViewSelection",0):0;

        if (!TextUtils.isEmpty(interest_word) && !TextUtils.isEmpty(wordId)) {
            LogUtil.e("LY","收到感冒词--"+interest_word+" id--"+wordId);

            hiddenWords = new InterestWords();
            hiddenWords.setExtid(wordId);
            hiddenWords.setName("#" + interest_word + "#");

            if (!isHideInterestWord) {
                addInterestWords(hiddenWords);
            }
        }
    }

    // 键盘相关
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Follows the same steps as the default Activity dispatch: report user interaction on a
        // press, let the window's views handle the event, and otherwise fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The input toolbar (input_assistant) is hidden while the title has focus and shown when focus
     * leaves it. Whenever the toolbar is shown and canDel is false, insert_interest is hidden
     * again, so no interest word can be inserted into a non-deletable draft.
     */
    private void initEvent() {
        content.setEditListener(this);
        content.setMode(0,this);  // 初始化编辑

        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    input_assistant.setVisibility(View.GONE);
                }else{
                    input_assistant.setVisibility(View.VISIBLE);
                    if (!canDel) {
                        insert_interest.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 限制范围
        limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the visibility popup. Its x is two-thirds of the grandparent's width
                // (1080 gives 720), and its y is 160 dp above the limit label's top on screen.
                if (!getRightPop().isShowing()) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    ViewGroup parent = (ViewGroup) v.getParent();
                    ViewGroup pparent = (ViewGroup) parent.getParent();
                    location[0] = pparent.getWidth()/3*2;
                    getRightPop().showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - Utils.dip2px(context,160));
                } else {
                    getRightPop().dismiss();
                }
            }
        });

        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only warns once the title reaches 36 characters. It does not cut the text.
                if(s.toString().length()>=36){
                    Utils.getInstance().showTextToast("标题字数最多36个",context);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 隐藏键盘
        hide_keybord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard, its wrapper layout, the emoji panel and the toolbar
                // together. The state field is left unchanged.
                closeInput();
                dynamic_send_kbll_main.setVisibility(View.GONE);
                chat_bottom_more.setVisibility(View.GONE);
                input_assistant.setVisibility(View.GONE);
            }
        });

        // 插入图片
        insert_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A diary holds at most 30 images, and one pick adds at most 5. With 27 images
                // already present, the picker gets a maxcount of 3. state becomes KEYBOARD, so the
                // layout callbacks after returning treat the panel as closed.
                if (files.size()<30) {
                    chat_bottom_more.setVisibility(View.GONE);
                    int maxCount = 5;
                    if (30-files.size()<5) {
                        maxCount = 30-files.size();
                    }
                    Intent intent = new Intent(context, ChoosePhotoActivity.class);
                    intent.putExtra("maxcount", maxCount);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
                    input_assistant.setVisibility(View.GONE);
                    state = State.KEYBOARD;
                    closeInput();
                }else{
                    Utils.getInstance().showTextToast("每篇途记最多可以插入30张图片", context);
                }
            }
        });

        // 表情输入
        insert_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("LY", "执行点击事件 state="+state);
                // The focused view is cast to EmotionEditText and becomes the emoji listener's
                // target. From NONE or KEYBOARD the keyboard is closed first, and the panel is
                // shown 200 ms later so that it does not appear while the keyboard still takes
                // space. From PANEL the panel is hidden and the keyboard is reopened on that same
                // field.
                et = (EmotionEditText) getCurrentFocus();
                if (et!=null) {
                    listener.setEditText(et);
                }
                switch (state) {
                    case NONE:
                    case KEYBOARD://显示表情面板
                        //设置延迟确保键盘已经收缩
                        closeInput();
                        state = State.PANEL;
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                input_assistant.setVisibility(View.VISIBLE);
                                if (!canDel) {
                                    insert_interest.setVisibility(View.GONE);
                                }
                                chat_bottom_more.setVisibility(View.VISIBLE);
                                LogUtil.i("LY", "点击事件中显示表情和开关");
                            }
                        }, 200);
                        break;
                    case PANEL:
                        state = State.KEYBOARD;
                        chat_bottom_more.setVisibility(View.GONE);
                        input_assistant.setVisibility(View.VISIBLE);
                        if (!canDel) {
                            insert_interest.setVisibility(View.GONE);
                        }
                        showKeyboard(et);
                        LogUtil.i("LY", "点击事件中隐藏表情，显示表情开关");
                        break;
                }
            }
        });

        // 插入兴趣词
        insert_interest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the cursor of the current content field so addInterestWords can put it
                // back on return. A screenshot of this activity is stored in SameWayApplication
                // before InterestSearchActivity opens. The result arrives in onActivityResult
                // under INSERT_INTEREST_WORDS.
                EmotionEditText et = (EmotionEditText) content.getChildAt(curViewIndex == -1?0:curViewIndex);
                curViewSelection = et.getSelectionStart();
                Bitmap bitmap = ImageUtil.getCurActBitmap(DiarySendActivity.this);
                SameWayApplication.setInterestSearchBg(bitmap);
                Intent intent = new Intent(DiarySendActivity.this,InterestSearchActivity.class);
                intent.putExtra("where",1);
                startActivityForResult(intent,INSERT_INTEREST_WORDS);
            }
        });

        // 添加封面
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a cover takes two steps: a single-image pick here, then
                // ClipImageActivity, which onActivityResult launches with request code 110.
                Intent intent = new Intent(context, ChoosePhotoActivity.class);
                intent.putExtra("maxcount", 1);
                intent.putExtra("IS_SIMPLE_CHOOSE", true);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_COVER);
            }
        });

        // 预览途记
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: cover, title, content, then length. getContent()
                // contains a 5-character "<img>" tag per image, and these tags are not counted.
                // For example, 3 images and 30020 characters give 30005, which is over the 30000
                // limit. Before preview, the panel and toolbar are hidden and the content cursor
                // is recorded.
                if (TextUtils.isEmpty(coverPath)) {
                    Utils.getInstance().showTextToast("请添加封面", context);
                } else if (TextUtils.isEmpty(title.getText())) {
                    Utils.getInstance().showTextToast("标题不能为空", context);
                } else if (TextUtils.isEmpty(content.getContent())) {
                    Utils.getInstance().showTextToast("正文不能为空", context);
                } else {
                    int length = content.getContent().length();
                    int size = files.size();
                    String imgTag = "<img>";
                    if (length - size*imgTag.length()>30000) {
                        Utils.getInstance().showTextToast("每篇途记不能超过3万字", context);
                    }else{
                        if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                            chat_bottom_more.setVisibility(View.GONE);
                        }
                        if (input_assistant.getVisibility() == View.VISIBLE) {
                            input_assistant.setVisibility(View.GONE);
                        }
                        EmotionEditText et = (EmotionEditText) content.getChildAt(curViewIndex == -1?0:curViewIndex);
                        curViewSelection = et.getSelectionStart();
                        closeInput();
                        preview();  // 跳转到预览界面
                    }
                }
            }
        });

        root.addOnLayoutChangeListener(this);
        dynamic_send_kbll_main.setOnMeasureListener(new KeyboardLinearLayout.OnMeasureListener() {
            @Override
            public void onMeasure(int maxHeight, int oldHeight, int nowHeight) {
                // While the keyboard is up, the panel is sized to the keyboard height (maxHeight -
                // nowHeight) with a floor of 200 dp, e.g. 600 px at density 3. The height is set
                // only when the layout did not grow, so later opens of the panel match the
                // keyboard. In PANEL state the panel is kept visible across remeasures.
                switch (state) {
                    case KEYBOARD:
                        chat_bottom_more.setVisibility(View.GONE);
                        if (oldHeight >= nowHeight) {
                            // 按键盘高度调整表情面板高度，最小200dp
                            int h = maxHeight - nowHeight;
                            DisplayMetrics metric = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metric);
                            if (h < 200*metric.density) {
                                h = (int) (200*metric.density);
                            }
                            chat_bottom_more.getLayoutParams().height = h;
                        }
                        break;
                    case PANEL:
                        chat_bottom_more.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Pixel threshold for keyboard detection, set in onCreate.
     */
    private int keyHeight;
    /**
     * A zero old or new bottom is ignored. If the root shrinks by more than keyHeight, the
     * keyboard opened: state becomes KEYBOARD, the toolbar shows unless the title has focus or
     * nothing has focus, and the panel and visibility row are hidden. If it grows by more than
     * keyHeight, the keyboard closed: the toolbar follows the panel's visibility, state becomes
     * PANEL if the panel is open, and the visibility row reappears. The view changes are posted to
     * handler and run on a later pass of the main loop.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LogUtil.i("LY", "显示键盘  left="+left+"top="+top+" right="+right+" bottom="+bottom+" root.getHight()="+root.getMeasuredHeight());
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)){
            state = State.KEYBOARD;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dynamic_send_kbll_main.setVisibility(View.VISIBLE);
                    if (getCurrentFocus() != null) {
                        if (getCurrentFocus().getId() == R.id.add_title) {
                            input_assistant.setVisibility(View.GONE);
                        }else{
                            input_assistant.setVisibility(View.VISIBLE);
                            if (!canDel) {
                                insert_interest.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        input_assistant.setVisibility(View.GONE);
                    }
                    chat_bottom_more.setVisibility(View.GONE);
                    rl_limits.setVisibility(View.GONE);
                    LogUtil.i("LY", "显示键盘，表情隐藏，显示表情开关");
                }
            });
        } else if (oldBottom != 0 && bottom != 0 &&((bottom - oldBottom) > keyHeight)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (chat_bottom_more.getVisibility() == View.GONE) {
                        LogUtil.i("LY", "途记键盘隐藏，表情隐藏，隐藏开关");
                        input_assistant.setVisibility(View.GONE);
                    }else{
                        LogUtil.i("LY", "途记键盘隐藏，表情打开，显示开关");
                        input_assistant.setVisibility(View.VISIBLE);
                        if (!canDel) {
                            insert_interest.setVisibility(View.GONE);
                        }
                        state = State.PANEL;
                    }
                    rl_limits.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    /**
     * The single field that shows the interest word. addInterestWords creates it lazily, and it is
     * set back to null when the word is deleted, so null means no word is on screen.
     */
    private EmotionEditText editText;
    /**
     * These values are written under "focus_edit_text" by preview() and compared in loadLastData.
     */
    private final int FOCUS_TITLE = 0;
    private final int FOCUS_CONTENT = 1;
    /**
     * NONE means neither the keyboard nor the panel has been opened yet, KEYBOARD means the
     * keyboard is up and the panel is hidden, and PANEL means the emoji panel is showing.
     */
    enum State {
        NONE, KEYBOARD, PANEL;
    }
    private State state = State.NONE;

    /**
     * A face page is a 6 x 3 grid of 18 cells, and one cell is kept for delete, so each page holds
     * 17 faces.
     */
    private int columns = 6;
    private int rows = 3;
    private List<String> staticFacesList;
    private List<View> views = new ArrayList<View>();

    /**
     * Creates one grid page and one dot per page. Dots are 16 x 16 px with a 6 dp right margin.
     * The first dot starts selected, and PageChange moves the selection after that.
     */
    private void initViewPager() {
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16,16);
            params.rightMargin = Utils.Dp2Px(6);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    private TextView limit;
    private PopupWindow rightPopWindow;
    private LinearLayout chat_bottom_more;

    private ImageButton insert_interest;
    private RelativeLayout input_assistant;
    private ImageButton insert_img,insert_emoji,hide_keybord;

    private LinearLayout interest_ll;
    private LinearLayout rl_limits;

    private ScrollView scrollview;

    /**
     * The visibility level sent to preview: "1" is labelled public, "2" friends only and "3" only
     * me. It defaults to "1".
     */
    private String bowsePower = "1";
    /**
     * The popup is built once and cached. Each option sets bowsePower and updates the limit
     * label's text and icon to match, then dismisses the popup.
     */
    private PopupWindow getRightPop() {
        if (rightPopWindow != null) {
            return rightPopWindow;
        } else {
            View layout = View.inflate(this, R.layout.item_dycsend_pop, null);
            TextView bowsepower1 = (TextView) layout.findViewById(R.id.id_bowsepower1);
            TextView bowsepower2 = (TextView) layout.findViewById(R.id.id_bowsepower2);
            TextView bowsepower3 = (TextView) layout.findViewById(R.id.id_bowsepower3);

            bowsepower1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    bowsePower = "1";
                    limit.setText("公开");
                    limit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_public_gray, 0, 0, 0);
                    rightPopWindow.dismiss();
                }
            });
            bowsepower2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    bowsePower = "2";
                    limit.setText("仅好友");
                    limit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_friends_gray, 0, 0, 0);
                    rightPopWindow.dismiss();
                }
            });
            bowsepower3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    bowsePower = "3";
                    limit.setText("仅自己");
                    limit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_gray, 0, 0, 0);
                    rightPopWindow.dismiss();
                }
            });
            rightPopWindow = Utils.getInstance().getPopWindow2(layout, this);
        }
        return rightPopWindow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_GALLERY:
                if (data != null) {
                    // Only a result code of 100 counts. oncefiles is cleared first so that
                    // handleMessage inserts only this batch.
                    int code = data.getIntExtra("code", -1);
                    if (code == 100) {
                        ArrayList<String> list = data.getStringArrayListExtra("paths");
                        oncefiles.clear();
                        handleImage(list);
                    }
                }
                break;
            case INSERT_INTEREST_WORDS:  // 获取感兴趣词
                if (data != null && resultCode == RESULT_OK) {
                    // Needs RESULT_OK. The returned name is wrapped in '#' like the launch extra
                    // in initData, and the returned state is kept on the word.
                    String interestWords = "#" + data.getStringExtra("interestwords") + "#";
                    String tagId = data.getStringExtra("tagId");
                    int wordState = data.getIntExtra("state", 0);
                    InterestWords word = new InterestWords();
                    word.setExtid(tagId);
                    word.setName(interestWords);
                    word.setState(wordState);
                    addInterestWords(word);
                }
                break;
            case REQUEST_CODE_PHOTO_COVER:  // 裁剪封面
                if (data != null) {
                    // Only the first picked path is cropped, at a 5:3 aspect ratio. The result
                    // comes back under request code 110.
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    if (paths.size() > 0) {
                        Intent intent = new Intent(this, ClipImageActivity.class);
                        intent.putExtra("image_urls", paths.get(0));
                        intent.putExtra("widthForScale", 5);// 封面宽高比 5:3
                        intent.putExtra("heightForScale", 3);
                        startActivityForResult(intent, 110);
                    }
                }
                break;
            case 110:
                if (resultCode == RESULT_OK) {// 裁剪图片成功
                    // The cropped file is decoded and sized to root's width the same way
                    // loadLastData does. coverPath then points at the cropped file, and focus
                    // moves to the title.
                    int width = root.getMeasuredWidth();
                    File file = (File) data.getSerializableExtra("cutimage_bitmap");
                    Bitmap bt = BitmapFactory.decodeFile(file.getPath());
                    float btHeight = bt.getHeight();
                    float btWidth = bt.getWidth();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width * (btHeight / btWidth)));
                    cover.setLayoutParams(params);
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cover.setImageBitmap(bt);
                    coverPath = file.getPath();
                    title.requestFocus();
                }
                break;
        }
    }

    // 添加感兴趣词
    private void addInterestWords(InterestWords words) {
        // Replaces the current word and reuses the existing field if there is one, so interest_ll
        // never holds more than one word view. A LengthFilter set to the word's length stops extra
        // characters from being typed. The selection and focus listeners keep the cursor at or
        // after the end of the word. Afterwards, focus and the clamped cursor go back to the
        // content field at curViewIndex, and the keyboard is requested on the next loop pass.
        interestWord = words;
        boolean isNeedAddView = false;
        if (editText == null) {
            editText = new EmotionEditText(DiarySendActivity.this);
            isNeedAddView = true;
        }
        LogUtil.e("LY","插入显示感冒词--"+interestWord.getName()+" id--"+interestWord.getExtid());
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.parseColor("#308dff"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        editText.setPadding(Utils.dip2px(DiarySendActivity.this,10), Utils.dip2px(DiarySendActivity.this,10),Utils.dip2px(DiarySendActivity.this,10),0);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(interestWord.getName().length()) });
        editText.setEmojText(interestWord.getName(),20);

        if (isNeedAddView) {
            interest_ll.addView(editText);
        }
        editText.setListener(editTextSelectionListener);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the word field resets curViewIndex and curViewSelection to 0, so a
                // later return lands at the start of the first content field.
                isEditFocus = hasFocus;
                if (hasFocus) {
                    curViewSelection = 0;
                    curViewIndex = 0;
                    int cursorIndex = editText.getSelectionStart();
                    if (cursorIndex<interestWord.getName().length()) {
                        editText.setSelection(interestWord.getName().length());
                    }
                    editText.setEmojText(interestWord.getName(),20);
                }
            }
        });

        EmotionEditText et = (EmotionEditText) content.getChildAt(curViewIndex == -1?0:curViewIndex);
        if (et != null) {
            et.setCursorVisible(true);
            et.requestFocus();
            et.setSelection(curViewSelection>et.getText().toString().length()?et.getText().toString().length():curViewSelection);
            et.post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(et);
                }
            });
        }
    }

    private boolean isEditFocus;
    /**
     * A delete key-down on the focused word field, while its trimmed text equals the whole word,
     * removes the word when canDel is true. This clears interestWord, editText and interest_ll and
     * moves the cursor to the start of the first content field. When canDel is false the key is
     * still consumed, so the word cannot be erased one character at a time. All other keys go to
     * the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (editText != null && interestWord.getName() != null) {
            if (isEditFocus && event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                String inputText = editText.getText().toString().trim();
                if (interestWord.getName().equals(inputText)) {
                    if (canDel) {
                        interestWord = null;
                        editText.setListener(null);
                        interest_ll.removeAllViews();
                        editText = null;

                        EmotionEditText et = (EmotionEditText) content.getChildAt(0);
                        et.requestFocus();
                        et.setSelection(0);
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Keeps exactly one dot selected: the one whose index matches the page.
     */
    class PageChange implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        public void onPageSelected(int position) {
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }
    }

    /**
     * files holds local image files in content order. urls holds the entry at the same index, a
     * local path until upload replaces it with the server's result. oncefiles holds only the
     * latest batch from handleImage.
     */
    private ArrayList<File> files=new ArrayList<File>();
    private ArrayList<File> oncefiles=new ArrayList<File>();
    private ArrayList<String> urls=new ArrayList<String>();

    /**
     * An empty string means no cover. The preview check and onBackPressed test for this.
     */
    String coverPath="";

    private String userid;

    /**
     * isLoadLastData stays true until the first window focus. curViewIndex -1 stands for the first
     * content field. hiddenWords keeps a word that is not shown but is still passed on by
     * preview().
     */
    private boolean isLoadLastData = true;
    private InterestWords interestWord = null;
    private int curViewIndex = -1;
    private int curViewSelection = 0;
    private InterestWords hiddenWords = null;
    private boolean isHideInterestWord;
    private boolean canDel = true;
    private boolean isLoadForce = false;
    /**
     * When the cursor lands inside the word (index at most its length), it is moved to the end of
     * the word, or to the end of the trimmed text if that is shorter.
     */
    EmotionEditText.EditTextSelectionListener editTextSelectionListener = new EmotionEditText.EditTextSelectionListener() {
        @Override
        public void selectionIndex(int index) {
            if (interestWord!=null && index<=interestWord.getName().length()) {
                if (editText.getText().toString().trim().length() >= interestWord.getName().length()) {
                    editText.setSelection(interestWord.getName().length());
                }else{
                    editText.setSelection(editText.getText().toString().trim().length());
                }
            }
        }
    };

    /**
     * uploading_index is the image currently being uploaded, and it becomes files.size() once all
     * images are done, so a retry either resumes there or only resends the diary. totleSize is the
     * sum of the image sizes in bytes, and totleProgress accumulates upload progress against it.
     */
    private int uploading_index=0;
    private float totleSize = 0;
    private float totleProgress = 0;

    /**
     * Set by insertImgPosition. New images are inserted into files and urls at this index.
     */
    private int imagePosition = 0;  // 插入图片索引

    /**
     * Runs on a background thread. For each non-empty path it ensures the image directory exists,
     * decodes a reduced bitmap, rotates it by the degree PhotoUtils reports, and compresses it at
     * quality 50 into a new UUID-named jpg. The file is added to oncefiles and inserted into files
     * and urls at imagePosition. imagePosition advances only when the batch has more than one
     * path: starting at 2 with three images fills 2, 3 and 4 and leaves it at 5, while a single
     * image leaves it at 2. Message 0 then inserts the batch on the main thread.
     */
    private void handleImage(ArrayList<String> paths) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    if (!TextUtils.isEmpty(path)) {
                        File filePicture = new File(FileAccessUtils.getImagePath());
                        if (!filePicture.isDirectory()) {
                            filePicture.mkdir();
                        }
                        File file = new File(FileAccessUtils.getImagePath(), Utils.getInstance().getUUID() + ".jpg");
                        int degree = PhotoUtils.getBitmapDegree(path);
                        Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                        bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
                        if (bitmap == null) {
                            return;
                        }
                        NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true, 1);
                        oncefiles.add(file);
                        files.add(imagePosition,file);
                        urls.add(imagePosition,file.getPath());

                        if (paths.size() > 1) {
                            imagePosition++;
                            LogUtil.e("LY","imagePosition自增");
                        }
                        LogUtil.e("LY","图片集合中，第几张=="+imagePosition);
                    }
                }
                handler.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Created with this activity's main-thread looper, and the activity is its Callback.
     * SPACE_TIME is the autosave interval in milliseconds.
     */
    Handler handler = new Handler(this);
    private long SPACE_TIME = 10000;
    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 inserts each file of the latest batch into content in order, passing true only
        // for the last one.
        if (msg.what == 0) {
            for (int i = 0; i < oncefiles.size(); i++) {
                if (i == oncefiles.size() - 1) {
                    content.insertImage(oncefiles.get(i).getAbsolutePath(), true);
                } else {
                    content.insertImage(oncefiles.get(i).getAbsolutePath(), false);
                }

            }
        } else if (msg.what == 1) {
            // Message 1 shows upload progress and ends the HUD once it reaches 100.
            setDialogProgress(msg.arg1);
            if (msg.arg1 >= 100) {
                SimpleHUD.dismiss();
                send.setClickable(true);
            }
        } else if (msg.what == 2) {
            // Message 2 saves the draft and reschedules itself, so saving repeats every 10 s from
            // onResume until onStop removes it.
            saveAndDelDiary(0, false);
            handler.sendEmptyMessageDelayed(2, SPACE_TIME);
        }
        return false;
    }

    /**
     * Starts the autosave cycle and keeps the emoji panel closed when the screen comes back.
     */
    @Override
    protected void onResume() {
        handler.sendEmptyMessageDelayed(2, SPACE_TIME);
        super.onResume();

        if (chat_bottom_more!=null) {
            chat_bottom_more.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        handler.removeMessages(2);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        diarySendActivity = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Saves the draft whenever a CrashUncaughtExceptionHandler instance is posted on EventBus.
     */
    public void onEventMainThread(CrashUncaughtExceptionHandler instance) {
        saveAndDelDiary(0, false);
    }

    /**
     * Only deletable drafts are saved here. "once" drafts are saved only by the autosave and
     * explicit saves.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (canDel) {
            saveAndDelDiary(0, false);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A bottom sheet whose two buttons depend on flag. 2 offers save or clear (from back), 3
     * confirms deleting an image (from delImage), and 4 offers preview or publish. Flag 1 sets no
     * text and no action. The sheet is anchored at the bottom by setting y to the screen height,
     * and it spans the full width.
     */
    private void showBottomDialog(int flag, final int index, final int viewIndex) {
        View view = View.inflate(this, R.layout.photo_choose_dialog, null);
        final Button bt_one = (Button) view.findViewById(R.id.img_btn);
        final Button bt_two = (Button) view.findViewById(R.id.camera_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancle_btn);

        if (flag == 1) {
        } else if (flag == 2) {
            bt_one.setText("保存途记");
            bt_one.setTextColor(getResources().getColor(R.color.all_blue));
            bt_two.setText("清空途记");
            bt_two.setTextColor(getResources().getColor(R.color.red));
        } else if (flag == 3) {
            bt_one.setText("此照片将从途记中清除");
            bt_one.setTextSize(15);
            bt_one.setClickable(false);
            bt_one.setTextColor(getResources().getColor(R.color.gray1));
            bt_two.setText("删除");
            bt_two.setTextColor(getResources().getColor(R.color.red));
        } else if (flag == 4) {
            bt_one.setText("预览");
            bt_one.setTextColor(getResources().getColor(R.color.all_blue));
            bt_two.setText("发布");
            bt_two.setTextColor(getResources().getColor(R.color.red));
        }
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = Utils.getInstance().getScreenHeight(this);
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        bt_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For flag 3 the first button is only a label, so it returns without dismissing.
                if (flag == 1) {
                } else if (flag == 2) {//保存途记
                    saveAndDelDiary(0, true);
                    finish();
                } else if (flag == 3) {//此照片将从途记中清除
                    return;
                } else if (flag == 4) {//预览
                    preview();
                }
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (flag == 1) {
                } else if (flag == 2) {//清空途记
                    saveAndDelDiary(1, true);
                    finish();
                } else if (flag == 3) {//删除
                    // For flag 3, index is the image's position in files and urls, and viewIndex
                    // is the child position inside content. Both the view and the list entries are
                    // removed so the indexes stay aligned.
                    content.removeDelView(index);
                    content.removeView(viewIndex);
                    files.remove(index);
                    urls.remove(index);
                    Utils.getInstance().hideSoftKeyboard(v, context);
                } else if (flag == 4) {//发布
                    // For flag 4, the total byte size is summed for the progress percentage. The
                    // upload chain starts with image 0, or the diary is sent directly when there
                    // are no images. The send button stays disabled until the HUD reaches 100 or a
                    // failure re-enables it.
                    totleSize = 0;
                    for (int i = 0; i < files.size(); i++) {
                        totleSize += files.get(i).length();
                    }
                    setDialogProgress(0);
                    if (files.size() > 0) {
                        upload(files.get(0), 0);
                    } else {
                        send();//发布
                    }
                    send.setClickable(false);
                }
            }
        });
    }

    // 保存草稿到本地
    public void saveAndDelDiary(int state,boolean istoast) {
        // Its state parameter is separate from the State field: 0 inserts or updates the draft
        // row, and 1 deletes every row under the key. The key matches loadLastData's, "once"
        // suffix included. Paths are joined with "@" and the trailing one is removed, so files a
        // and b give "a@b". With no interest word, empty strings are stored, so a removed word is
        // not restored later. Only the first matching row is updated.
        String sp_name = MD5Util.string2MD5(UserConfig.getInstance().getUserId());
        if (!canDel) {
            sp_name = sp_name+"once";
        }
        String filepaths = "";
        if (state == 0) {
            if (files.size() > 0) {
                for (int i = 0; i < files.size(); i++) {
                    filepaths += files.get(i).getPath() + "@";
                }
                filepaths = filepaths.substring(0, filepaths.length() - 1);
            }
            List<DiaryDB> diarys = DataSupport.where("userid = ?", sp_name).find(DiaryDB.class);
            if (diarys != null && diarys.size() > 0) {
                DiaryDB diary = diarys.get(0);
                diary.setContent(content.getContent());
                diary.setCoverpath(coverPath);
                diary.setTitle(title.getText().toString());
                diary.setUserid(sp_name);
                diary.setFilepaths(filepaths);
                if (interestWord != null) {
                    diary.setInterestwords(interestWord.getName());
                    diary.setInterestwordsid(interestWord.getExtid());
                }else{
                    diary.setInterestwords("");
                    diary.setInterestwordsid("");
                }
                diary.update(diary.getId());
            }else{
                DiaryDB diary = new DiaryDB();
                diary.setContent(content.getContent());
                diary.setCoverpath(coverPath);
                diary.setTitle(title.getText().toString());
                diary.setFilepaths(filepaths);
                if (interestWord != null) {
                    diary.setInterestwords(interestWord.getName());
                    diary.setInterestwordsid(interestWord.getExtid());
                } else {
                    diary.setInterestwords("");
                    diary.setInterestwordsid("");
                }
                diary.setUserid(sp_name);
                diary.save();
            }

            if (istoast) {
                Utils.getInstance().showTextToast("保存成功",this);
            }
        } else if (state == 1) {
            List<DiaryDB> diarys = DataSupport.where("userid = ?", sp_name).find(DiaryDB.class);
            for (int i=0;i<diarys.size();i++) {
                DataSupport.delete(DiaryDB.class, diarys.get(i).getId());
            }
            if (istoast) {
                Utils.getInstance().showTextToast("清除成功",this);
            }
        }
    }

    /**
     * 点击预览时
     */
    private void preview() {
        // A hidden word is swapped into interestWord so the preview still receives it. The draft
        // is saved first, then the whole state goes out as extras and this activity finishes. The
        // focus extras record either the title cursor or the content field index and its cursor,
        // which loadLastData reads back.
        if (isHideInterestWord) {
            interestWord = hiddenWords;
        }
        saveAndDelDiary(0, false);
        ArrayList<String> filespath =new ArrayList<String>();
        for (int i=0;i<files.size();i++) {
            filespath.add(files.get(i).getPath());
        }
        Intent in = new Intent(DiarySendActivity.this,DiaryPreviewActivity.class);
        in.putExtra("title", title.getText().toString());
        in.putExtra("canDel",canDel);
        in.putExtra("content", content.getContent());
        in.putExtra("coverpath", coverPath);
        in.putExtra("filespath", filespath);
        in.putExtra("isweixinshare",weixin.isChecked());
        in.putExtra("isweiboshare",weibo.isChecked());
        in.putExtra("isqzoneshare",qzone.isChecked());
        in.putExtra("bowsePower",bowsePower);
        in.putExtra("interestwords",interestWord);
        in.putExtra("hideInterestWord",isHideInterestWord);
        if (title.hasFocus()) {
            in.putExtra("focus_edit_text",FOCUS_TITLE);
            in.putExtra("curViewSelection",title.getSelectionStart());
        }else{
            in.putExtra("focus_edit_text",FOCUS_CONTENT);
            in.putExtra("curViewIndex",curViewIndex);
            in.putExtra("curViewSelection",curViewSelection);
        }
        startActivity(in);

        finish();
        System.gc();
    }

    /**
     * DiaryEditLayout callback for removing an image. It opens the flag 3 confirmation sheet.
     */
    @Override
    public void delImage(int imageIndex,int index) {
        showBottomDialog(3, imageIndex,index);
    }

    @Override
    public void onImageClick(int index) {

    }

    /**
     * The names are written as an escaped pattern. replaceAll removes every backslash, so an entry
     * such as \[微笑\] becomes [微笑]. Splitting on '|' then gives 67 face names in display order.
     */
    @SuppressWarnings("unchecked")
    private void initStaticFaces() {
        staticFacesList = new ArrayList<String>();
        String mStaticFacesJson = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]" +
                "|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
        String[] staticFaces = mStaticFacesJson.replaceAll("\\\\|\\\\", "").split("\\|");
        for(String str:staticFaces){
            staticFacesList.add(str);
        }
    }

    // 表情
    private int getPagerCount() {
        // The result is the ceiling of count / 17, with 17 faces per page: 67 faces give 3 full
        // pages plus a remainder of 16, so 4 pages.
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1): count / (columns * rows - 1) + 1;
    }
    // 表情原点
    private ImageView dotsItem(int position) {
        // The dot's id is set to its page position.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }
    // 表情
    protected View viewPagerItem(int position) {
        // Page p shows faces [p*17, min((p+1)*17, size)) followed by the delete entry. Page 3 gets
        // faces 51 to 66, which is 16 faces plus delete. Every grid shares the same listener.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1) * (position + 1)));
        subList.add("emoji_del.png");  // 删除
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        gridview.setOnItemClickListener(listener);
        return gridview;
    }

    /**
     * The text is appended and then covered by an ImageSpan of the asset image. If the asset fails
     * to open, the plain text is returned without a span.
     */
    protected SpannableStringBuilder getFace(String png,String val_png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = val_png ;
            sb.append(tempText);
            sb.setSpan(new ImageSpan(this,BitmapFactory.decodeStream(getAssets().open(png))),
                    sb.length() - tempText.length(), sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        e.printStackTrace();
        }
        return sb;
    }

    /**
     * Built while the fields are initialised, when et is still null. The emoji button retargets it
     * with setEditText before the panel opens.
     */
    OnEmojiItemClickListener listener = new OnEmojiItemClickListener(et);

    /**
     * Posted so the scroll runs after the first layout pass.
     */
    private void scrollToBottom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no cover, title or content, a deletable draft closes at once and a "once" draft
        // asks first. Otherwise a deletable draft offers save or clear, and a "once" draft only
        // asks whether to give up.
        if (TextUtils.isEmpty(coverPath) && TextUtils.isEmpty(title.getText()) && TextUtils.isEmpty(content.getContent())) {
            if (canDel) finish();
            else exitDialog();
        }else if(canDel){
            showBottomDialog(2, -1, -1);
        }else {
            exitDialog();
        }
    }

    private void exitDialog() {
        // The left button ("放弃") finishes without saving. The right one keeps editing.
        Utils.getInstance().showTowBtnDialog(this,new Utils.DialogClickListener() {
            @Override
            public void clickRight(int requestCode) {}

            @Override
            public void clickLeft(int requestCode) {
                finish();
            }
        },2,"提示","你要放弃发布吗？","放弃","继续编辑");
    }

    /**
     * Focus must be on the view before the input method is asked to show.
     */
    public void showKeyboard(View view){
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    public void showSoftInputView(View view) {
        Window win = getWindow();
        // Shows the keyboard only when the window's soft input mode is exactly STATE_HIDDEN and
        // something has focus.
        if (win.getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public void clickLeft(int requestCode) {
        // In the failure dialog, the left button ("保存为草稿") saves the draft with a toast and closes
        // the screen.
        if (requestCode==REQUEST_CODE_SEND_FAILURE) {
            saveAndDelDiary(0, true);
            finish();
        }
    }

    @Override
    public void clickRight(int requestCode) {
        // The right button ("继续发布") retries. It resumes uploads at uploading_index, or, when every
        // image is already done (index equals size), resends only the diary at 99%.
        if (requestCode==REQUEST_CODE_SEND_FAILURE) {
            if (uploading_index<files.size()) {
                upload(files.get(uploading_index),uploading_index);
            }else if(uploading_index == files.size()){
                setDialogProgress(99);
                send();
            }
        }
    }

    private void setDialogProgress(int progress) {
        // The HUD text shows the percentage. At exactly 100 the HUD closes and the send button
        // works again.
        SimpleHUD.showLoadingMessage(context, "正在发布：" + progress + "%", false);
        if (100 == progress) {
            SimpleHUD.dismiss();
            send.setClickable(true);
        }
    }

    private void send(){
        // urls, which hold server results by this point, are joined with commas: [u1, u2, u3]
        // gives "u1,u2,u3". An empty list sends "".
        String images="";
        if(urls.size()>0){
            for(int i=0;i<urls.size();i++){
                if(i==urls.size()-1){
                    images=images+urls.get(i);
                }else{
                    images=images+urls.get(i)+",";
                }
            }
        }
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("bowsePower", bowsePower);
        // The cover goes up as a file in this request. The images are sent only as the joined
        // string in "imags".
        params.addBodyParameter("file1", new File(coverPath));
        params.addBodyParameter("title", title.getText().toString());
        params.addBodyParameter("content", content.getContent());
        final String targetArea = UserConfig.getInstance().getTargetArea();
        params.addBodyParameter("destination", targetArea);
        params.addBodyParameter("dynamicType", "9");
        params.addBodyParameter("imags", images);

        // Each location field is added only when it is non-empty.
        if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
            params.addBodyParameter("releasePlace",SameWayApplication.currentCity);
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
            params.addBodyParameter("postCode",SameWayApplication.currentCityPostCode);
        }
        if(!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(context))){
            params.addBodyParameter("latitude",SameWayApplication.getCurrentLatitude(context));
        }
        if(!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(context))){
            params.addBodyParameter("longitude",SameWayApplication.getCurrentLongitude(context));
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
            params.addBodyParameter("currentPostCode",SameWayApplication.currentCityPostCode);
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentAddress)) {
            params.addBodyParameter("currentAddress",SameWayApplication.currentAddress);
        }
        if (!TextUtils.isEmpty(SameWayApplication.province)) {
            params.addBodyParameter("province",SameWayApplication.province);
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
            params.addBodyParameter("city",SameWayApplication.currentCity);
        }
        if (!TextUtils.isEmpty(SameWayApplication.area)) {
            params.addBodyParameter("area",SameWayApplication.area);
        }

        String url = "http://api.travelapp.example:5006/app/travel/insertTravel";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                SimpleHUD.dismiss();
                send.setClickable(true);
                Utils.getInstance().showTextToast(R.string.error_network,context);
                Utils.getInstance().showTowBtnDialog(DiarySendActivity.this,DiarySendActivity.this,0,"提示","途记发布失败，是否继续发布","保存为草稿", "继续发布");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String textcontent) {
                // Only "10000" counts as success. On success the HUD shows 100, the draft rows are
                // deleted, an Intent carrying targetArea and isSendDynamic is posted on EventBus,
                // and the share dialog opens. The share text is the content with "<img>" tags
                // removed, or a fixed slogan if nothing is left. The share type is "1" if weixin
                // is checked, else "2" if qzone, else "3". "9999" and "9998" only show a toast and
                // leave the screen open.
                String json = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    SimpleHUD.dismiss();
                    send.setClickable(true);
                    if ("10000".equals(resultCode)) {
                        setDialogProgress(100);
                        Utils.getInstance().showTextToast("发布成功",context);
                        String coverUrl = obj.optString("shareImage");
                        saveAndDelDiary(1, false);
                        EventBus.getDefault().post(new Intent().putExtra("result",targetArea).putExtra("isSendDynamic", true));

                        String url = "http://admin.travelapp.example:5009/app/share/travelPage?dynamicId="+obj.getString("result");
                        String shareContent = content.getContent().replace("<img>","").trim();
                        if (TextUtils.isEmpty(shareContent.trim())) {
                            shareContent = "途同 – 高端真实出行交友";
                        }
                        UMengUtil.showShareDialog(MainActivity.mainActiviy,weixin.isChecked()?"1":(qzone.isChecked()?"2":"3"),shareContent,url,coverUrl,weixin.isChecked(),qzone.isChecked(),weibo.isChecked());

                        finish();
                    }else if("9999".equals(resultCode)){
                        Utils.getInstance().showTextToast("服务器异常",context);
                    }else if("9998".equals(resultCode)){
                        Utils.getInstance().showTextToast("参数错误",context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void upload(final File file, final int index) {
        // Recorded first so that clickRight can retry this exact image after a failure.
        uploading_index = index;
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("file1", file);

        String url = "http://api.travelapp.example:5006/app/travel/insertImg";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                SimpleHUD.dismiss();
                send.setClickable(true);
                Utils.getInstance().showTextToast(R.string.error_network,context);
                Utils.getInstance().showTowBtnDialog(DiarySendActivity.this,DiarySendActivity.this,0,"提示","途记发布失败，是否继续发布","保存为草稿", "继续发布");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is capped at 99 so that only send()'s success shows 100. Once the
                // upload stops and the progress counter has reached the total, 99 is shown and
                // both counters reset.
                if (isUploading) {
                    totleProgress += current;
                    float pr = totleProgress / totleSize;
                    int progress = (int) (pr * 100);
                    LogUtil.i("LY", "上传进度==>" + totleProgress + "*100/" + totleSize + "=" + progress);
                    if (progress >= 100) {
                        progress=99;
                    }
                    setDialogProgress(progress);
                } else if (totleProgress >= totleSize) {
                    setDialogProgress(99);
                    totleProgress = 0;
                    totleSize = 0;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String textcontent) {
                LogUtil.i("LY",responseInfo.result);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String resultCode = obj.optString("resultCode");
                    // On success the urls entry at this index becomes the server result. The next
                    // image is then uploaded; after the last one, uploading_index is set to the
                    // size and the diary is sent. Any other result code shows the failure dialog.
                    if ("10000".equals(resultCode)) {
                        String url = obj.optString("result");
                        urls.set(index,url);
                        if (index<files.size()-1) {
                            upload(files.get(index+1),index+1);
                        }else if(index==files.size()-1){
                            uploading_index=files.size();
                            send();
                        }
                    }else{
                        SimpleHUD.dismiss();
                        send.setClickable(true);
                        Utils.getInstance().showTowBtnDialog(DiarySendActivity.this,DiarySendActivity.this,0,"提示","途记发布失败，是否继续发布","保存为草稿", "继续发布");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SimpleHUD.dismiss();
                    send.setClickable(true);
                }
            }
        });
    }

    @Override
    public void insertImgPosition(int position) {
        // The position is halved with integer division, e.g. 5 gives 2, before it is used as the
        // insert index in files and urls.
        imagePosition = position/2;  // 多出一个editText
        LogUtil.e("LY","回调imagePosition=="+imagePosition);
    }

    @Override
    public void onTouchEditText(View v,int index) {
        // Tracks which content field and cursor position are current. The interest insert, preview
        // and addInterestWords all read these values.
        curViewIndex = index;
        input_assistant.setVisibility(View.VISIBLE);
        if (!canDel) {
            insert_interest.setVisibility(View.GONE);
        }
        curViewSelection = ((EmotionEditText)v).getSelectionStart();
    }
}
