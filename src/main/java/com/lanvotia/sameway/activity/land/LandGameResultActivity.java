/*
 * Shows the outcome of a land-grab ("rob") or trap-dig game round that an earlier screen passes in
 * through Intent extras: a numeric result code, a game type, a server message and a serialized
 * UserTerritory. onCreate binds the views, then showResult sets the title and background and posts
 * a delayed message to the Handler. handleMessage sends the message to the rob or dig handler,
 * which fills the dialog title, text and buttons according to the result code. On a win,
 * onLandGameSucc offers territory details, or chat and profile links when another user is attached
 * to the territory. On one rob code, challengeOwner posts a challenge request and rewrites the
 * same dialog from the server's reply.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Acts as its own Handler.Callback, so the delayed result messages posted in showResult come back
 * to handleMessage on the main thread and can update views directly.
 */
public class LandGameResultActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Extra keys and values that callers use to start this screen; GAME_TYPE holds either TYPE_ROB
     * or TYPE_DUG.
     */
    public final static String RESULT_CODE = "game_result";
    public final static String GAME_TYPE = "game_type";
    public final static String TYPE_ROB = "rob";
    public final static String TYPE_DUG = "dug";
    private static final int WHAT_ROB = 0;
    private static final int WHAT_DUG = 1;
    /**
     * Delay in milliseconds before the result dialog is filled in, so the background and animation
     * appear first.
     */
    int DELAY_TIME = 300;
    TextView dialogTitle;
    TextView dialogMessage;

    RelativeLayout root;
    TextView title;
    ImageView avatar;
    ImageButton button1;
    ImageButton button2;
    LinearLayout userInfoPanel;
    View dialogBody;

    /**
     * Result code from the launching Intent, defaulting to 0; 0 matches no case in either handler,
     * so only the dialog text set before the switch appears.
     */
    int resultCode = 0;
    /**
     * Set in onCreate but never read; showResult reads GAME_TYPE from the Intent again.
     */
    String action = TYPE_ROB;
    /**
     * Created on the main thread, so its messages are delivered to handleMessage on the UI thread.
     */
    Handler handler = new Handler(this);
    private int roleImageRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_result);
        // resultCode must be set before showResult posts its message, because both handlers branch
        // on it.
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        action = getIntent().getStringExtra(GAME_TYPE);
        // initView must run first: showResult and the delayed handlers all use the view fields it
        // assigns.
        initView();
        showResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            this.finish();
            break;

        default:
            break;
        }

    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    /**
     * Fills the dialog for the dig game. Code 10000 reuses the shared success path; any other code
     * shows the server message with a confirm button that opens the territory's detail screen.
     */
    private void handlerDugLandResult() {

        UserTerritory territory = (UserTerritory) this.getIntent()
                .getSerializableExtra("UserTerritory");
        String message = getIntent().getStringExtra("message");
        // The success path reads the territory's userInfo map, so a success result needs the
        // "UserTerritory" extra.
        if (resultCode == 10000) {
            onLandGameSucc(territory);
        } else {
            dialogMessage.setText(message);
            button2.setImageResource(R.drawable.dig_trap_btn_cfm);
            // Code 9994 gets its own title; every other failure code shares the generic one.
            dialogTitle
                    .setText(resultCode == 9994 ? "金币不足"
                            : "哎呀");
            dialogTitle
                    .setBackgroundResource(resultCode == 10000 ? R.drawable.popup_red
                            : R.drawable.popup_bule);
            // Reads the territory from the Intent again on click; type 1 opens the detail screen
            // in land mode, any other type in trap ("trip") mode.
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserTerritory territory = (UserTerritory) LandGameResultActivity.this
                            .getIntent()
                            .getSerializableExtra("UserTerritory");
                    Intent intent = new Intent(mContext,
                            LandInfoActivity.class);
                    intent.putExtra(LandInfoActivity.INTENT_LAND_ID, ""
                            + territory.getId());

                    intent.putExtra(LandInfoActivity.INTENT_LAND_TYPE,
                            territory.getType() == 1 ? LandInfoActivity.INTENT_TYPE_LAND
                                    : LandInfoActivity.INTENT_TYPE_TRIP);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Chooses the title and background from the game type, then posts WHAT_ROB or WHAT_DUG after
     * DELAY_TIME so the dialog is filled in a moment later. A missing or unknown type takes the
     * dig branch.
     */
    private void showResult() {

        if (TYPE_ROB.equals(getIntent().getStringExtra(GAME_TYPE))) {
            title.setText("抢领地");
            roleImageRes = "F".equals(UserConfig
                    .getInstance().getSex()) ? R.drawable.grabland_queen_right
                    : R.drawable.grabland_king;
            // Code 9997 gets the static trap background; every other rob result gets the animated
            // flag background.
            if (resultCode == 9997) {
                root.setBackgroundResource(R.drawable.dig_trap_bg1);
            } else {
                root.setBackgroundResource(R.drawable.land_info_flag_anim);
                // The cast holds only while land_info_flag_anim is an animation drawable, and
                // getBackground returns the drawable that was just set.
                AnimationDrawable ad = (AnimationDrawable) root.getBackground();
                ad.start();
            }
            handler.sendEmptyMessageDelayed(WHAT_ROB, DELAY_TIME);

        } else {
            title.setText("挖陷阱");
            root.setBackgroundResource(R.drawable.dig_trap_bg1);
            handler.sendEmptyMessageDelayed(WHAT_DUG, DELAY_TIME);

        }

    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all callbacks and messages drops a pending result message, so the handler never
        // updates views after the activity leaves the foreground.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fills the dialog for the rob game. The generic failure title and server message are set
     * first and replaced only on success. The switch then binds button2: 9998 challenges the
     * owner, 9997 opens details, 9994 closes the screen, and 10000 uses the shared success path.
     */
    public void handlerRobLandResult() {
        final UserTerritory territory = (UserTerritory) this.getIntent()
                .getSerializableExtra("UserTerritory");
        String message = getIntent().getStringExtra("message");
        dialogMessage.setText(message);
        dialogTitle.setText("哎呀");
        dialogTitle.setBackgroundResource(R.drawable.popup_bule);
        // For a code outside these cases, button2 keeps its layout image and no click listener,
        // leaving only the default failure text.
        switch (resultCode) {
        case 9998:
            // 9998 turns button2 into a challenge button that sends the challengeOwner request for
            // this territory.
            button2.setImageResource(R.drawable.game_btn_challenge_selector);
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    challengeOwner(territory);

                }
            });

            break;
        case 9997:
            button2.setImageResource(R.drawable.dig_trap_btn_cfm);
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserTerritory territory = (UserTerritory) LandGameResultActivity.this
                            .getIntent()
                            .getSerializableExtra("UserTerritory");
                    Intent intent = new Intent(LandGameResultActivity.this,
                            LandInfoActivity.class);
                    intent.putExtra(LandInfoActivity.INTENT_LAND_ID, ""
                            + territory.getId());

                    intent.putExtra(LandInfoActivity.INTENT_LAND_TYPE,
                            territory.getType() == 1 ? LandInfoActivity.INTENT_TYPE_LAND
                                    : LandInfoActivity.INTENT_TYPE_TRIP);
                    startActivity(intent);
                }
            });
            break;

        case 9994:
            button2.setImageResource(R.drawable.dig_trap_btn_cfm);
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            break;
        case 10000:
            onLandGameSucc(territory);
            break;
        default:
            break;
        }
    }

    /**
     * Builds the win dialog. When the territory's userInfo is empty or belongs to the current
     * user, the only action is a details button. Otherwise the other user's panel is shown, with
     * chat, profile and details actions.
     */
    private void onLandGameSucc(final UserTerritory territory) {

        dialogMessage.setText(getIntent().getStringExtra(
                "message"));
        dialogTitle.setText("恭喜你");
        dialogTitle.setBackgroundResource(R.drawable.popup_red);
        // The userId is compared with String.equals, which returns false when get("userId") is
        // null, so such a map takes the other-user branch.
        if (territory.getUserInfo().isEmpty()
                || UserConfig.getInstance().getUserId()
                        .equals(territory.getUserInfo().get("userId"))) {

            button2.setImageResource(territory.getType() == 1 ? R.drawable.game_btn_land_detail
                    : R.drawable.game_btn_trap_detail);
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserTerritory territory = (UserTerritory) LandGameResultActivity.this
                            .getIntent()
                            .getSerializableExtra("UserTerritory");
                    Intent intent = new Intent(LandGameResultActivity.this,
                            LandInfoActivity.class);
                    intent.putExtra(LandInfoActivity.INTENT_LAND_ID, ""
                            + territory.getId());

                    intent.putExtra(LandInfoActivity.INTENT_LAND_TYPE,
                            territory.getType() == 1 ? LandInfoActivity.INTENT_TYPE_LAND
                                    : LandInfoActivity.INTENT_TYPE_TRIP);
                    startActivity(intent);
                }
            });

        } else {
            // Uses the male chat image only for sex "M"; any other or missing value gets the other
            // image.
            button2.setImageResource("M".equals(territory.getUserInfo().get(
                    "sex")) ? R.drawable.game_btn_chat_man_selector
                    : R.drawable.game_btn_chat_women);

            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(LandGameResultActivity.this,
                            ChatActivity.class);
                    intent.putExtra("friendjid", territory.getUserInfo().get(
                            "userId"));
                    intent.putExtra("friendname", territory.getUserInfo().get(
                            "nickName"));
                    intent.putExtra("friendimg", territory.getUserInfo().get(
                            "headIcon"));
                    // The greeting is only sent with the first chat launch
                    if (button2.getTag() == null) {
                        intent.putExtra("sayHello", territory.getUserInfo()
                                .get("chatInfo"));
                    }
                    // Tagging button2 after the first launch makes later chat launches leave out
                    // the "sayHello" extra.
                    button2.setTag("clicked");
                    startActivity(intent);
                }
            });
            // Showing the user panel needs a taller dialog, so the body height is set to 290dp,
            // converted to pixels by Utils.dip2px.
            userInfoPanel.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) dialogBody
                    .getLayoutParams();
            param.height = Utils.dip2px(this, 290);
            dialogBody.setLayoutParams(param);
            button1.setImageResource(territory.getType() == 1 ? R.drawable.game_btn_land_detail
                    : R.drawable.game_btn_trap_detail);
            button1.setVisibility(View.VISIBLE);
            ImgLoader
                    .displayAvatar(avatar, territory.getUserInfo().get("headIcon"));
            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LandGameResultActivity.this,
                            ProfileActivity.class);
                    intent.putExtra("friendId", territory.getUserInfo().get(
                            "userId"));
                    startActivity(intent);

                }
            });
            // In this branch button1 takes over the details action, because button2 is now the
            // chat button.
            button1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserTerritory ut = (UserTerritory) getIntent()
                                .getSerializableExtra("UserTerritory");
                        Intent intent = new Intent(LandGameResultActivity.this,
                                LandInfoActivity.class);
                        intent.putExtra(LandInfoActivity.INTENT_LAND_TYPE, ut
                                .getType() == 1 ? LandInfoActivity.INTENT_TYPE_LAND
                                : LandInfoActivity.INTENT_TYPE_TRIP);
                        intent.putExtra(LandInfoActivity.INTENT_LAND_ID, ut.getId() + "");
                        startActivity(intent);

                    }
                });
        }
    }

    /**
     * Posts the current user id and the territory id to the challenge endpoint while a loading HUD
     * is shown. The reply rewrites the dialog in place: 9998 shows a loss, 10000 shows a win, and
     * any other code shows only a toast.
     */
    protected void challengeOwner(final UserTerritory territory) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("id", territory.getId() + "");
        SimpleHUD.showLoadingMessage(this, "挑战中...", false);
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.landgame.example:5006/game/app/landgrabordigtrap/challengeLord", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.getInstance().showTextToast(
                                R.string.error_network,
                                LandGameResultActivity.this.getApplication());
                        // The HUD is dismissed on both failure and success, so the loading message
                        // never stays on screen.
                        SimpleHUD.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resp) {
                        SimpleHUD.dismiss();

                        // The result is parsed with a generic Object payload, because only the
                        // result code is read.
                        HttpResp<Object> result = JSON.parseObject(
                                resp.result,
                                new TypeReference<HttpResp<Object>>() {
                                });

                        // This local shadows the resultCode field, so the field keeps the code the
                        // screen was launched with.
                        int resultCode = result.getResultCode();

                        if (resultCode == 9998) {
                            dialogTitle.setText("哎呀");
                            dialogTitle
                                    .setBackgroundResource(R.drawable.popup_bule);
                            dialogMessage
                                    .setText("挑战失败");
                            button2.setImageResource(R.drawable.game_btn_land_detail);
                            button2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(
                                            LandGameResultActivity.this,
                                            LandInfoActivity.class);

                                    // The loss button always opens the detail screen in land mode,
                                    // whatever the territory's type.
                                    intent.putExtra(
                                            LandInfoActivity.INTENT_LAND_ID, ""
                                                    + territory.getId());
                                    intent.putExtra(
                                            LandInfoActivity.INTENT_LAND_TYPE,
                                            LandInfoActivity.INTENT_TYPE_LAND);

                                    startActivity(intent);

                                }
                            });
                        } else if (10000 == resultCode) {// 占领土地成功
                            dialogTitle
                                    .setBackgroundResource(R.drawable.popup_red);
                            dialogTitle.setText("恭喜你");
                            dialogMessage.setText("你已成为该地的领主");
                            button2.setImageResource(R.drawable.dig_trap_btn_cfm);
                            button2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(
                                            LandGameResultActivity.this,
                                            LandInfoActivity.class);

                                    // No INTENT_LAND_TYPE is added here, so LandInfoActivity
                                    // starts with the trap background and switches to the land one
                                    // once its own request returns type 1.
                                    intent.putExtra(
                                            LandInfoActivity.INTENT_LAND_ID, ""
                                                    + territory.getId());

                                    startActivity(intent);

                                }
                            });
                        } else {
                            // Any code other than 9998 or 10000 leaves the dialog and its buttons
                            // unchanged and only shows a toast.
                            Utils.getInstance().showTextToast(
                                    R.string.tip_server_fail,
                                    LandGameResultActivity.this.getApplication());
                        }
                    }
                });
    }

    /**
     * Binds the view fields from activity_land_result; every later method expects these IDs to
     * exist in that layout.
     */
    private void initView() {
        // 初始化view
        root = (RelativeLayout) findViewById(R.id.root);
        button1 = (ImageButton) findViewById(R.id.button1);
        button2 = (ImageButton) findViewById(R.id.button2);
        dialogTitle = (TextView) findViewById(R.id.game_title);
        dialogMessage = (TextView) findViewById(R.id.message);
        userInfoPanel = (LinearLayout) findViewById(R.id.visiter_info);
        avatar = (ImageView) findViewById(R.id.avatar);
        title = (TextView) findViewById(R.id.title);
        dialogBody = findViewById(R.id.dialog_body);
    }

    /**
     * Messages come only from showResult; WHAT_ROB and WHAT_DUG choose the handler, and any other
     * value is ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case WHAT_ROB:
            handlerRobLandResult();
            break;
        case WHAT_DUG:
            handlerDugLandResult();
            break;

        default:
            break;
        }
        // Returning false lets the Handler run its own handleMessage as well; a plain Handler does
        // nothing there.
        return false;
    }

}
