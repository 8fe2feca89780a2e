/*
 * Composes a short text post for one topic, with an emoji picker, and submits it to a server.
 * onCreate builds the views, reads the user, topic and anonymity values, then wires the click
 * handlers; the publish handler validates the text and calls send, which posts the form and, on a
 * success code, publishes a TopicPasterVo built by getPaster on the EventBus before closing. The
 * emoji panel is a ViewPager of grids built from staticFacesList, with a dot row kept in step by
 * PageChange. The isSend flag is shared between the publish click and the network callbacks so
 * that only one request runs at a time.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.model.TopicPasterVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建贴纸
 *
 */
public class TopicPasterSendActivity extends BaseActivity {

    private EmotionEditText paster_content;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private List<String> staticFacesList;
    private LinearLayout chat_bottom_more;
    private TextView top_face;
    private CustomDialog.Builder builder;
    private TextView titleNext;
    private String topicId; //话题id
    private String anonymityState; //匿名状态
    private String userId; //登录用户id
    /**
     * True from the moment a request is started until either network callback runs; the publish
     * handler refuses to send again while it is set.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_topic_paster);
        // initData, called two lines later, overwrites this with the "anonymityState" intent
        // extra, so this value only lasts while the views are being built.
        anonymityState = "1";
        // initView must run before initEvent because the handlers are attached to the views it
        // looks up, and before initData only because neither depends on the other.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        titleNext = (TextView) findViewById(R.id.title_next);
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("发布");
        paster_content = (EmotionEditText) findViewById(R.id.paster_content);
        top_face = (TextView) findViewById(R.id.top_face);
        chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        initStaticFaces();
        initViewPager();
    }

    private void initData() {
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        topicId = getIntent().getStringExtra("topicId");
        anonymityState = getIntent().getStringExtra("anonymityState");
        setTitleText("创建贴纸");
    }

    private void initEvent() {
        titleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (login, topic, empty text, length), so only the
                // first failing rule is shown as a toast and nothing is sent.
                String topicContent = paster_content.getText().toString();
                if (TextUtils.isEmpty(userId)) {
                    Utils.getInstance().showTextToast("您还未登录", getApplicationContext());
                } else if (TextUtils.isEmpty(topicId)) {
                    Utils.getInstance().showTextToast("该话题下无法创建贴纸", getApplicationContext());
                } else if (TextUtils.isEmpty(topicContent)) {
                    Utils.getInstance().showTextToast("请填写简介", getApplicationContext());
                } else if (topicContent.length() > 300) {
                    Utils.getInstance().showTextToast("不能超过300个字", getApplicationContext());
                } else {
                    if (isSend) {
                        Utils.getInstance().showTextToast("正在发布...", getApplicationContext());
                        return;
                    }
                    // Set before send so a second tap during the request hits the guard above;
                    // both callbacks in send clear it again.
                    isSend = true;
                    send(topicContent);
                    Utils.getInstance().hideSoftKeyboard(paster_content, getApplicationContext());
                }
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String topicContent = paster_content.getText().toString();
                // An empty editor closes at once; any text asks for confirmation first so typed
                // content is not lost by accident.
                if (TextUtils.isEmpty(topicContent)) {
                    finish();
                } else {
                    builder = new CustomDialog.Builder(TopicPasterSendActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("您当前正在编辑贴纸内容，确定要退出当前编辑？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setEditTextVisible(false);
                    builder.create().show();
                }
            }
        });

        top_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The emoji panel and the soft keyboard are kept mutually exclusive: showing the
                // panel hides the keyboard and hiding it brings the keyboard back.
                if (chat_bottom_more.getVisibility() == View.GONE) {
                    chat_bottom_more.setVisibility(View.VISIBLE);
                    Utils.getInstance().hideSoftKeyboard(paster_content,
                            getApplicationContext());
                } else {
                    chat_bottom_more.setVisibility(View.GONE);
                    Utils.getInstance().showSoftKeyboard(paster_content,
                            getApplicationContext());
                }
            }
        });

        paster_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes the emoji panel so it does not sit under the
                // keyboard that the tap opens.
                if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                    chat_bottom_more.setVisibility(View.GONE);
                }
            }
        });

    }

    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            // Clears every dot and then marks the selected one; this relies on dot i in
            // mDotsLayout matching page i, which initViewPager guarantees by adding both in the
            // same loop.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(page).setSelected(true);
        }

    }

    private void initStaticFaces() {
        staticFacesList = new ArrayList<String>();
        // Each name is written with escaped brackets, so the next step has to strip the
        // backslashes before the names can be used as plain text.
        String face = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|" +
                "\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|" +
                "\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|" +
                "\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|" +
                "\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|" +
                "\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|" +
                "\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|" +
                "\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
        // The regex matches a single backslash (both alternatives are the same), so every
        // backslash is removed and the string becomes "[微笑]|[憋嘴]|...".
        face = face.replaceAll("\\\\|\\\\", "");
        // Splitting on a literal pipe yields the bracketed names in order; with the names listed
        // above that gives 67 entries.
        String[] faces = face.split("\\|");
        for (String f : faces) {
            staticFacesList.add(f);
        }
    }

    /**
     * One grid view per emoji page, filled by initViewPager and handed to the pager adapter.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Each page shows columns * rows = 18 cells, of which one is always the delete icon, so a page
     * holds 17 emoji.
     */
    private int columns = 6;
    private int rows = 3;

    private void initViewPager() {
        // 获取页数
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            // Each dot is sized 16 by 16 in pixels, since raw LayoutParams values are not scaled
            // by density.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // Marks the first dot to match the pager's initial page; this needs at least one page,
        // which only holds when staticFacesList is not empty.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    private int getPagerCount() {
        int count = staticFacesList.size();
        // Ceiling division by the 17 emoji per page: with 67 names, 67 / 17 = 3 remainder 16, so 4
        // pages.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Takes the slice for this page and clamps the end to the list size; for page 3 with 67
        // names that is indices 51 to 67, giving 16 emoji instead of 17.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emoji_del.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new OnEmojiItemClickListener(paster_content));
        return gridview;
    }

    protected SpannableStringBuilder getFace(String png, String valPng) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = valPng;
            // The text is appended before the image is decoded, so if the asset cannot be opened
            // or decoded the result still holds the plain text without an image span.
            sb.append(tempText);
            sb.setSpan(
                    new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(
                            png))), sb.length() - tempText.length(),
                    sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's id is its page index, so ids in the dot row run 0, 1, 2 and so on.
        iv.setId(position);
        return iv;
    }

    /**
     * 发布内容
     *
     * @param pasterContent
     */
    private void send(final String pasterContent) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("topicId", topicId);
        params.addBodyParameter("anonymityState", anonymityState);
        params.addBodyParameter("pasterContent", pasterContent);
        String url = "http://api.app.example:5006/tutong/app/topicPaster/insertTopicPaster";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Clears the guard so the user can retry; no message is shown and the
                        // editor keeps its text.
                        isSend = false;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        // Cleared before parsing, so a JSONException below still leaves publishing
                        // possible again.
                        isSend = false;
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            // Only "10000" posts the new item and closes the screen; "9999" shows
                            // a server error toast, and any other code does nothing visible,
                            // leaving the screen open.
                            if ("10000".equals(resultCode)) {
                                String pasterId = "";
                                String headIcon = "";
                                String userName = "";
                                // Missing "result" or "pasterId" leaves all three values empty; if
                                // "pasterId" exists but "headIcon" or "userName" does not,
                                // getString throws, the catch below runs and no event is posted.
                                if (json.has("result")) {
                                    JSONObject obj = json.getJSONObject("result");
                                    if (obj.has("pasterId")) {
                                        pasterId = obj.getString("pasterId");
                                        headIcon = obj.getString("headIcon");
                                        userName = obj.getString("userName");
                                    }
                                }
                                // Subscribers receive a TopicPasterVo built locally from the sent
                                // text and the returned fields, so they can show the new item
                                // without reloading it.
                                EventBus.getDefault().post(
                                        getPaster(pasterContent, pasterId, headIcon, userName, anonymityState));
                                Utils.getInstance().showTextToast("发布贴纸成功", getApplicationContext());
                                finish();
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        getString(R.string.tip_server_fail), getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private TopicPasterVo getPaster(String pasterContent, String pasterId,
                                    String headIcon, String userName, String anonymityState) {
        TopicPasterVo topic = new TopicPasterVo();
        UserDB user = new UserDB();
        user.setUserId(userId);
        // For state "1" the name and photo come from the server reply and medal, sex and level are
        // blanked; any other value, including null, uses the logged-in user's saved profile.
        if ("1".equals(anonymityState)) {
            user.setUserPhotoId(headIcon);
            user.setUserName(userName);
            user.setUserMedal("");
            user.setUserSex("");
            user.setUserLevel("");
        } else {
            user.setUserPhotoId(UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl());
            user.setUserName(UserConfig.getInstance(getApplicationContext()).getNickName());
            user.setUserMedal(UserConfig.getInstance(getApplicationContext()).getModel());
            user.setUserSex(UserConfig.getInstance(getApplicationContext()).getSex());
            user.setUserLevel(UserConfig.getInstance(getApplicationContext()).getLev());
        }
        topic.setUserInfo(user);
        topic.setPasterContent(pasterContent);
        topic.setCreateTime(Utils.getInstance().SimpleFormat(new Date(),
                7));
        // The comment count starts at "0" because the item was only just created.
        topic.setCommentNumber("0");
        topic.setPasterId(pasterId);
        topic.setTopicAnonymityState(anonymityState);
        return topic;
    }

}
