/*
 * Shows the user's friends for a land game and lets them invite a friend, give coins or ask a
 * friend for coins. The intent's action extra picks the mode. onCreate reads the extra and
 * initView wires the list and its empty view. initData then sets the title, fetches the coin
 * balance in give mode, builds an adapter over friendData and requests the friend list. Each row's
 * button calls the handler for the mode, and every handler ends by building a notice message with
 * genarateMessage and opening ChatActivity with it. In invite mode a hint row sits at list
 * position 0, so row positions run one ahead of friendData indexes.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.XTMessage;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.InputDialog;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity{
    /**
     * Intent extra keys and their values. INTENT_GAME_TYPE picks rob or dug and only changes which
     * invite notice is sent. INTENT_ACTION_TYPE picks invite, give or get and decides the title,
     * button text, click handler and which list endpoint is called.
     */
    public static final String INTENT_GAME_TYPE = "game";
    public static final String INTENT_ACTION_TYPE = "action";
    public static final String INTENT_GAME_ROB_LAND = "rob";
    public static final String INTENT_GAME_DUG_LAND = "dug";
    public static final String INTENT_ACTION_GIVE = "give";
    public static final String INTENT_ACTION_GET = "get";
    public static final String INTENT_ACTION_INVITE = "invite";
    /**
     * Request code passed with every ChatActivity launch from this screen, whatever the mode.
     */
    public static final int REQUEST_CODE_INVITE = 0;

    String action = INTENT_GAME_ROB_LAND;
    private ArrayAdapter<Friend> adapter;
    private Context context;
    private TextView empty;
    private LoadMoreListView listview;
    SwipeRefreshLayout refreshLayout;
    /**
     * Holds the action extra; isInvite and every give/get check read this field, so it must be set
     * in initData before the adapter is built or any request is sent.
     */
    String titleName;
    //金币总数量
    int coinCount = 0;
    UserConfig conf = UserConfig.getInstance();

    /**
     * Backing list of the adapter. Fetched friends are appended here and invited friends removed,
     * and each change must be followed by notifyDataSetChanged.
     */
    public List<Friend> friendData = new ArrayList<Friend>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);
        context = this;
        action = getIntent().getStringExtra(INTENT_ACTION_TYPE);
        // initView must run first, because initData pads the list, changes the empty view and
        // attaches the adapter.
        initView();
        initData();
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_GAME;
    }

    private void initView() {
        listview = (LoadMoreListView) findViewById(R.id.listview);
        empty = (TextView) findViewById(R.id.empty);
        empty.setText("你还没有好友哦~");
        listview.setEmptyView(empty);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        // Pull to refresh is turned off; the list is loaded once, from initData.
        refreshLayout.setEnabled(false);
        refreshLayout.setBackgroundColor(Color.parseColor("#F5EAD4"));
    }

    @Override
    public boolean showTitleBarDivider() {
        return false;
    }

    private void initData() {
        titleName = getIntent().getStringExtra(INTENT_ACTION_TYPE);
        // Sets a 16dp top gap. In invite mode clip-to-padding is turned off below, so rows scroll
        // through this gap.
        listview.setPadding(listview.getPaddingLeft(), Utils.dip2px(this, 16),listview.getPaddingRight(),listview.getPaddingBottom());
        if (isInvite()) {
            setTitle("邀请好友 ");
            empty.setGravity(Gravity.TOP|Gravity.START);
            // Keeps the soft keyboard hidden when the invite screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            listview.setClipToPadding(false);
        } else if (INTENT_ACTION_GIVE.equals(titleName)) {
            setTitle("赠送金币");
            // The balance is requested only in give mode, because only the gift dialog uses
            // coinCount.
            getCoins();
        } else if (INTENT_ACTION_GET.equals(titleName)) {
            setTitle("向好友要金币 ");
        }

        adapter = new ArrayAdapter<Friend>(this, R.layout.friendlist_listview_item, friendData) {

            @Override
            public int getCount() {
                // Invite mode adds a hint row at position 0. For example, with 3 friends the list
                // has 4 rows, and rows 1 to 3 show friends 0 to 2.
                return  isInvite() ? super.getCount() + 1 : super.getCount();
            }

            /**
             *
             * getView()
             * 在Android平台中，Adpater提供了getView()方法来提供每一个表项的  视图
             * 用户自定义这个视图进而控制每一项的外观和响应事件。
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // The hint row is a new TextView on every call. It is tagged so the recycling
                // check below can tell it apart from a friend row.
                if(isInvite() && position == 0){
                    TextView textView = new TextView(mContext);
                    view = textView;
                    textView.setText("成功邀请一位好友玩此游戏,系统将赠送你10个金币");
                    int padding = Utils.Dp2Px(13);
                    textView.setPadding(padding,padding,padding,0);
                    textView.setTextColor(Color.parseColor("#0A0A08"));
                    textView.setTag(R.id.tag_item_msg_position,position);
                }else{
                    //避免顶部TextView View 和他复用一个view
                    if (convertView == null || convertView.getTag(R.id.tag_item_msg_position) != null) {
                        // A recycled hint TextView has no avatar, name or button children, so the
                        // findViewById calls below need a freshly inflated row in that case.
                        convertView = View.inflate(mContext, R.layout.friendlist_listview_item, null);
                    }
                    RoundImageView headIcon = (RoundImageView) convertView.findViewById(R.id.headphoto);
                    TextView name = (TextView) convertView.findViewById(R.id.nickname);
                    Button button = (Button) convertView.findViewById(R.id.button);
                    //获取当前项的好友
                    Friend friend = getItem(isInvite() ? position - 1 : position);
                    //昵称和头像
                    String userPhoto = friend.getHeadIcon();
                    ImgLoader.displayAvatar(headIcon, userPhoto);
                    // A remark name stored for this user id is shown in place of the server
                    // nickname.
                    String remarkName = CommonUtils.handlRemark(friend.getUserId());
                    if (!TextUtils.isEmpty(remarkName)) {
                        name.setText(remarkName);
                    } else {
                        name.setText(friend.getNickName());
                    }

                    if (isInvite()) {
                        button.setText("邀请");
                    } else if (INTENT_ACTION_GIVE.equals(titleName)) {
                        button.setText("赠送");
                    } else if (INTENT_ACTION_GET.equals(titleName)) {
                        button.setText("我要");
                    }
                    // The click handler gets the row position. inviteFriend subtracts one for the
                    // hint row; give and get modes have no hint row, so there the position already
                    // is the friend index.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isInvite()){
                                inviteFriend(position);
                            }else if(INTENT_ACTION_GIVE.equals(titleName)){
                                giveFiendCoin(position);
                            }else{
                                getCoinFromFriend(position);
                            }
                        }
                    });
                    view = convertView;
                }

                return view;
            }
        };
        listview.setAdapter(adapter);
        // The request is sent after the adapter is attached, and its response appends to
        // friendData.
        getFriendList();
    }

    /**
     * 获取金币个数
     */
    private void getCoins() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Posts the user id to the coins endpoint; a failed request leaves coinCount unchanged.
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.host.example:5006/tutong/app/landgrabordigtrap/myCoins";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                HttpResp<Map<String, Integer>> httpResp = JSON.parseObject(resp.result, new TypeReference<HttpResp<Map<String, Integer>>>() {
                });

                //保存金币个数
                if (httpResp.getResultCode() == 10000) {
                    // Result code 10000 means success everywhere in this class; here the result
                    // map's coins entry becomes the balance.
                    coinCount = httpResp.getResult().get("coins");
                } else {
                    Utils.getInstance().showTextToast("服务器异常,请稍后重试....", mContext);
                }
            }
        });
    }

    /**
     * 向好友要金币
     */
    private void getCoinFromFriend(final int position) {
        // Opens an input dialog headed with the friend's avatar and nickname. The typed note
        // becomes the chat text, or the hint sentence if the note is left empty.
        final InputDialog.Builder builder = new InputDialog.Builder(mContext);
        final EditText editText = builder.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint("喂，送我一些金币去玩挖陷阱吧");
        final Friend item = adapter.getItem(position);
        ImgLoader.displayAvatar(builder.getImageView(), item.getHeadIcon());
        builder.getTitle().setText(item.getNickName());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeInput();
                String content = builder.getContent();
                if(TextUtils.isEmpty(content)){
                    content = "喂，送我一些金币去玩挖陷阱吧";
                }
                // Uses template 2 with the get-coin notice type, so genarateMessage titles the
                // notice as a request for coins. The chat screen receives the message plus the
                // friend's id, name and avatar.
                ChatDb chatMessage = genarateMessage(adapter.getItem(position), content, XTMessage.Notice.Type1.TYPE_GET_COIN.getValue(), 2, "赠送金币");
                chatMessage.setMyAccount(conf.getUserId());
                Intent intent = new Intent(FriendListActivity.this, ChatActivity.class);
                intent.putExtra("message", chatMessage);
                intent.putExtra("friendjid", chatMessage.getUserAccount());
                intent.putExtra("friendname", item.getNickName());
                intent.putExtra("friendimg", item.getHeadIcon());
                startActivityForResult(intent,REQUEST_CODE_INVITE);
                builder.getDialog().dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 赠送好友金币
     */
    private void giveFiendCoin(final int position) {
        // Gift dialog. A visible message line shows the current balance, and the edit field
        // accepts digits only, capped by coinCount as the user types.
        final Friend item = adapter.getItem(position);
        final InputDialog.Builder builder = new InputDialog.Builder(mContext);
        final TextView message = builder.getMessage();
        message.setVisibility(View.VISIBLE);
        final EditText editText = builder.getEditText();
        editText.setHint("输入金币数量");
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Leading zeros are stripped only when inserting at the start. A 0 typed into an
                // empty field becomes empty, so the amount never begins with 0.
                if (dstart == 0) {
                    source = source.toString().replaceAll("^0+", "");
                }
                try {
                    // The candidate number is the current text with the new characters appended.
                    // With coinCount 50 and the field holding "4", typing 8 gives 48 and is kept;
                    // with the field holding "5", typing 9 gives 59 and is dropped with a toast.
                    // While coinCount is still 0, every nonzero digit is dropped.
                    Long l =  Long.parseLong(editText.getText().toString() + source);
                    if (l > coinCount) {
                        Utils.getInstance().showTextToast("赠送数量必须小于你拥有的金币数", mContext);
                        source = "";
                    }
                } catch (NumberFormatException e) {
                    // Parsing fails on an empty string, such as a stripped leading zero typed into
                    // an empty field, or on a value beyond the long range. Either way the typed
                    // characters are discarded.
                    source = "";
                }
                return source;
            }
        }});
        // The balance text is set once when the dialog opens; a later getCoins response does not
        // update it.
        message.setText(String.format("你当前有%d个金币",coinCount));
        ImgLoader.displayAvatar(builder.getImageView(), item.getHeadIcon());
        builder.getTitle().setText(item.getNickName());
        builder.setPositiveButton("赠送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Repeats the empty and balance checks before sending; the request starts only
                // when the network is available.
                String content = builder.getContent();
                if(TextUtils.isEmpty(content)){
                    Utils.getInstance().showTextToast("请输入要赠送的金币数量",mContext);
                    return ;
                }else if (Long.valueOf(content) > coinCount) {
                    Utils.getInstance().showTextToast("你的金币数不足",mContext);
                    return;
                }
                if (!Utils.getInstance().isNetworkAvailable(mContext)) {
                    Utils.getInstance().showTextToast(R.string.error_network, mContext);
                } else {
                    giveSomeOneCoins(position,builder);
                }
            }
        });

        builder.create().show();
    }

    private void giveSomeOneCoins(final int position,final InputDialog.Builder builder) {
        HttpUtilsSign http = new HttpUtilsSign();
        final Friend item = adapter.getItem(position);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("friendId", item.getUserId());
        // The filter keeps the text to digits no larger than the int coinCount, so the amount
        // parses as an int.
        final Integer count = Integer.parseInt(builder.getContent());
        params.addBodyParameter("coin", String.valueOf(count));
        String url = "http://api.host.example:5006/tutong/app/landgrabordigtrap/giftGoldToFriend";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                HttpResp<Map<String, Object>> httpResp = JSON.parseObject(resp.result, new TypeReference<HttpResp<Map<String, Object>>>() {
                });
                int resultCode = httpResp.getResultCode();
                // On success the dialog closes, the local balance drops by the amount (for example
                // 50 minus 20 leaves 30 for the next gift), and a give-coin notice opens in chat.
                if(resultCode == 10000){
                    builder.getDialog().dismiss();
                    coinCount -= count;
                    String content = String.format(Locale.getDefault(),"我已经赠送你%d金币,你可以用金币去挖陷阱哦",count);
                    ChatDb chatMessage = genarateMessage(adapter.getItem(position), content, XTMessage.Notice.Type1.TYPE_GIVE_COIN.getValue(), 2, "查看金币记录");
                    chatMessage.setMyAccount(conf.getUserId());
                    Intent intent = new Intent(FriendListActivity.this, ChatActivity.class);
                    intent.putExtra("message", chatMessage);
                    intent.putExtra("friendjid", chatMessage.getUserAccount());
                    intent.putExtra("friendname", item.getNickName());
                    intent.putExtra("friendimg", item.getHeadIcon());
                    startActivityForResult(intent,REQUEST_CODE_INVITE);
                }else if(9997 == resultCode || 9998 ==resultCode){
                    Utils.getInstance().showTextToast(httpResp.getResultMsg(), mContext);
                } else {
                    Utils.getInstance().showTextToast(R.string.tip_server_fail, mContext);
                }
            }
        });
    }

    /**
     * Only the dug value selects the dug invite notice. The rob value, or a missing game extra,
     * selects the rob invite.
     */
    public boolean isDugLand() {
        return INTENT_GAME_DUG_LAND.equals(getIntent().getStringExtra(INTENT_GAME_TYPE)) ;
    }
    /**
     * 邀请好友
     */
    private void inviteFriend(int pos) {
        //列表第一项是提示文字，好友从第二项开始
        Friend item = adapter.getItem(pos-1);
        String content = "快来玩趣味社交吧";
        String linktxt = "点击进入趣味社交首页";
        int noticeType = isDugLand() ? XTMessage.Notice.Type1.TYPE_DUG_LAND_INVITE.getValue(): XTMessage.Notice.Type1.TYPE_ROB_LAND_INVITE.getValue();
        Intent intent = new Intent(this, ChatActivity.class);
        // Invites use template 3, while both coin messages use template 2.
        ChatDb chatMessage = genarateMessage(item, content, noticeType, 3, linktxt);
        intent.putExtra("message", chatMessage);
        intent.putExtra("friendjid", chatMessage.getUserAccount());
        intent.putExtra("friendname", item.getNickName());
        intent.putExtra("friendimg", item.getHeadIcon());
        startActivityForResult(intent,REQUEST_CODE_INVITE);
        // After the chat is launched, the invited friend is removed and the list redrawn, so each
        // friend can be invited only once per visit to this screen.
        friendData.remove(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds an outgoing text ChatDb from the current user's photo, nickname and id, with status
     * 1, addressed to the friend's user id. Its ext JSON holds an XTMessage of the given template
     * with one notice that carries the content, link text, type, an empty image and jump 1.
     */
    public ChatDb genarateMessage(Friend item, String content,int noticeType,int templeteType, String linktxt) {
        ChatDb chatMessage = ChatDb.message(conf.getUserPhotoUrl(), conf.getNickName(), content, MessageType.TYPE_TEXT_NORMAL);
        chatMessage.setMyAccount(conf.getUserId());
        chatMessage.setMsgStatus(1);
        //添加扩展字段
        XTMessage extMsg = new XTMessage();
        List<XTMessage.Notice> data = new ArrayList<>();
        XTMessage.Notice noitce = new XTMessage.Notice();
        noitce.setContent(content);
        noitce.setJumptitle(linktxt);
        // Only the get-coin type gets the request title; every other type, invites included, gets
        // the gift title.
        noitce.setTitle(noticeType == XTMessage.Notice.Type1.TYPE_GET_COIN.getValue() ? "向你要金币" : "送你金币");
        noitce.setType(noticeType);
        noitce.setImg("");
        noitce.setJump(1);
        data.add(noitce);
        extMsg.setData(data);
        extMsg.setTemplate(templeteType);
        chatMessage.setUserAccount(item.getUserId());
        chatMessage.setExtJSON(JSON.toJSONString(extMsg));
        return chatMessage;
    }

    //从服务器获取好友列表
    private void getFriendList() {
        // Invite mode asks for the friends who can still be invited, and the other modes ask for
        // the plain friend list. Both use the same base URL.
        String s = isInvite() ? "landgrabordigtrap/inviteFriendsList" : "landgrabordigtrap/friendsList";
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
        String url = "http://api.host.example:5006/tutong/app/" + s;
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure and a non-10000 code show the same network error toast.
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String body) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    int resultCode = json.getInt("resultCode");
                    LogUtil.i("APP", "获取好友列表的数据" + json.toString());
                    if (resultCode == 10000) {
                        //成功
                        List<Friend> list ;
                        if (isInvite()) {
                            String str = json.getJSONObject("result").getJSONArray("data").toString();
                            // In invite mode fastjson maps the data array straight to Friend
                            // objects; the other modes parse it through getData.
                            list =  JSON.parseObject(str,new TypeReference<List<Friend>>(){});
                            empty.setText("暂无可邀请的好友，你的好友都在玩此游戏");
                            empty.setTextColor(Color.parseColor("#545047"));
                            if(list.isEmpty()){
                                // Because of the hint row, getCount never returns 0, so the
                                // ListView would never show its empty view by itself. The empty
                                // view is therefore detached and placed under the hint row by
                                // hand. The cast below requires the empty view's parent to be a
                                // RelativeLayout.
                                listview.setEmptyView(null);
                                empty.setVisibility(View.VISIBLE);
                                empty.setGravity(Gravity.TOP|Gravity.LEFT);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) empty.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layoutParams.topMargin = Utils.dip2px(mContext,50);
                                layoutParams.leftMargin = Utils.Dp2Px(26);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                empty.setLayoutParams(layoutParams);
                            }
                        } else {
                            list = getData(json);
                        }
                        // Appends rather than replaces, so each call adds to what is already
                        // shown; only initData calls this method.
                        friendData.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        //失败
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 把返回的json解析成好友列表
     */
    private List<Friend> getData(JSONObject json) throws JSONException {
        List<Friend> list = new ArrayList<Friend>();
        JSONArray jsonArray = json.getJSONObject("result").getJSONArray("data");
        if (!list.isEmpty() && list.size() == jsonArray.length()) {

        } else {
            list.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                Friend contacts = new Friend();
                JSONObject object = jsonArray.getJSONObject(i);

                // A missing nickName or headIcon becomes an empty string, and a missing userId
                // becomes "0" through optInt.
                String nickname = object.optString("nickName", "");
                String userId = String.valueOf(object.optInt("userId"));
                String userPhoto = object.optString("headIcon", "");
                contacts.setNickName(nickname);
                contacts.setUserId(userId);
                contacts.setHeadIcon(userPhoto);
                // The account with id 1 is left out of the list, but like every other entry it is
                // still recorded in the friend map below.
                if (!"1".equals(userId)) {
                    list.add(contacts);
                }
                // This notifies the adapter over friendData, which does not hold these entries
                // yet; they appear after the caller's addAll.
                adapter.notifyDataSetChanged();
                SameWayApplication.staticUserFriendMap.put(userId, "");
            }
        }
        return list;
    }

    /**
     * Reads titleName, so it returns false until initData has set that field.
     */
    private boolean isInvite() {
        return INTENT_ACTION_INVITE.equals(titleName);
    }
}
