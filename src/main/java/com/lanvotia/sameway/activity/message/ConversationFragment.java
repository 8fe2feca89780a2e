package com.lanvotia.sameway.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.JoinTableActivity;
import com.lanvotia.sameway.activity.message.conversation.FansNotificationActivity;
import com.lanvotia.sameway.activity.message.conversation.InviteNotificationActivity;
import com.lanvotia.sameway.activity.message.conversation.MessageBoardNotificationActivity;
import com.lanvotia.sameway.activity.message.conversation.SFCarNotificationActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserInfoChange;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.Constants;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.XTAvatarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ConversationFragment extends Fragment {

    public List<ConversationDb> covdata = new ArrayList<>();
    protected static final int REQUEST_GO_CHAT = 0;
    public CommonAdapter<ConversationDb> converAdapter;
    private SwipeMenuListView listview;
    private RadioButton radio_friend;

    private RefListViewReceiver refListViewReceiver;
    private CovBroadCastReceiver covBroadCastReceiver;

    public static final String covRefAction = "com.lanvotia.sameway.COVREFACTION";

    // 系统消息
    public static final String ConversationTypeSyStem = "10";
    // 普通聊天
    public static final String ConversationTypeNormal = "0";
    // 途友圈通知
    public static final String ConversationTypeMessage = "21";
    // 邀约通知
    public static final String ConversationTypeInvite = "31";
    // 申请 类型
    public static final String ConversationTypeApply = "40";
    // 粉丝通知
    public static final String ConversationTypeFans = "50";
    // 拼车通知
    public static final String ConversationTypeSFCar = "61";
    // 陌生人会话
    public static final String ConversationTypeStranger = "70";
    // 出行通知
    public static final String ConversationTypeTravel = "80";
    // 29110 帐号
    public static final String ConversationTypePolice = "29110";

    private String userId;

    public static ConversationFragment newInstance() {
        Bundle args = new Bundle();
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ConversationFragment() {
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initEvent();
        initBroadCastReceiver();
        EventBus.getDefault().register(this);
    }

    //刷新头像和昵称
    public void onEventMainThread(UserInfoChange ui) {
        if (ui != null) {
            for (ConversationDb item : covdata) {
                if (String.valueOf(ui.getId()).equals(item.getFriendId())) {
                    item.setCovPhoto(ui.getAvatar());
                    item.setUserName(ui.getNick());
                    item.update(item.getId());
                    if (converAdapter != null) {
                        converAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    public void onEventMainThread(ConversationEvent ce) {
        if (ce != null) {
            for (ConversationDb item : covdata) {
                if (ce.getConversationType().equals(item.getCovType())) {
                    item.setCovContent(ce.getContent());
                    item.setCovTime("");
                    item.update(item.getId());
                    if (converAdapter != null) {
                        converAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }


    public void onEventMainThread(ConversationDb data) {
        for (ConversationDb item : covdata) {
            if (item.getFriendId().equals(data.getFriendId())) {
                item.setMedal(data.getMedal());
                item.save();
                converAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void initView(View view) {
        listview = (SwipeMenuListView) view.findViewById(R.id.conversation_list);

        radio_friend = (RadioButton) view.findViewById(R.id.radio_friend);
        radio_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendActivity.class));
            }
        });

    }

    private void initData() {
        userId = UserConfig.getInstance(getActivity()).getUserId();
        List<ConversationDb> list = DataSupport.where("userId = ?", userId)
                .order("covTime desc").find(ConversationDb.class);
        if (covdata != null)
            covdata.clear();
        for (int i = 0; i < list.size(); i++) {
            ConversationDb cdb = list.get(i);
            String type = cdb.getCovType();
            if (TextUtils.isEmpty(type) || "20".equals(type) || "30".equals(type)) {
                continue;
            }
            if ("0".equals(type)) {
                if (TextUtils.isEmpty(cdb.getCovPhoto()) || "null".equals(cdb.getCovPhoto())) {
                    List<ChatDb> listChatInfo = DataSupport.where("typedir = 'left' and userAccount= ? and myAccount = ? and fromImg <> -9999",
                            cdb.getFriendId(), cdb.getUserId()).limit(1).find(ChatDb.class);
                    if (listChatInfo != null && listChatInfo.size() > 0) {
                        cdb.setCovPhoto(listChatInfo.get(0).getFromImg());
                    }
                }
            }
            covdata.add(cdb);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        converAdapter = new CommonAdapter<ConversationDb>(getActivity(), covdata, R.layout.item_conversation) {
            @Override
            public void convert(ViewHolder helper, ConversationDb item, int position) {
                TextView name = helper.getView(R.id.name);
                TextView time = helper.getView(R.id.time);
                EmotionTextView content = helper.getView(R.id.content);
                XTAvatarView photo = helper.getView(R.id.photo);
                TextView covNum = helper.getView(R.id.cov_num);

                String remarkName = CommonUtils.handlRemark(item.getFriendId());

                if (TextUtils.isEmpty(remarkName)) {
                    remarkName = item.getUserName();
                }
                if (remarkName.length() > 8) {
                    remarkName = remarkName.substring(0, 8) + "...";
                }

                name.setText(remarkName);
                String dtime = item.getCovTime();
                if (!TextUtils.isEmpty(dtime)) {
                    dtime = DataUtil.formatForConversation(item.getCovTime());
                }
                time.setText(dtime);

                String contentText = item.getCovContent();

                LogUtil.i("devuser", contentText);

                if (contentText.contains("#geo$")) {
                    contentText = contentText.subSequence(contentText.
                            lastIndexOf("$") + 1, contentText.length()).toString();
                }
                String covType = item.getCovType();

                if (contentText.contains("<image>")) {
                    content.setText("[图片]");
                } else {
                    if ("70".equals(covType)) {
                        if (!TextUtils.isEmpty(CommonUtils.isGif(contentText))) {//是否gif表情
                            content.setEmojText(contentText, 20);
                        } else {
                            content.setEmojText(contentText.replace("<past>", ""), 20);
                        }
                    } else {
                        if (contentText.matches(Constants.emojiALL)) {
                            if (contentText.matches("\\[微笑]|\\[憋嘴]|\\[色]|\\[发呆]|\\[得意]|\\[大哭]|\\[脸红]|\\[闭嘴]|\\[睡]|\\[难过]|\\[又哭又笑]|\\[发怒]|\\[生气]|\\[鬼脸]|\\[亲亲]|\\[龇牙]|\\[质疑]|\\[惊讶]|\\[汗]|\\[抓狂]|\\[吐]|\\[偷笑]|\\[傻笑]|\\[可爱]|\\[鄙视]|\\[风化]|\\[坏笑]|\\[惊恐]|\\[大笑]|\\[虚]|\\[问号]|\\[晕]|\\[安慰]|\\[衰]|\\[害怕]|\\[敲打]|\\[拜拜]|\\[抠鼻]|\\[鼓掌]|\\[糗]|\\[阴险]|\\[可怜]|\\[无聊]|\\[尴尬]|\\[抱抱]|\\[如花]|\\[真棒]|\\[好的]|\\[胜利]|\\[握手]|\\[抱拳]|\\[勾引]|\\[心]|\\[心碎]|\\[玫瑰]|\\[凋谢]|\\[啤酒]|\\[礼物]|\\[篮球]|\\[足球]|\\[钻戒]|\\[钞票]|\\[小礼花]|\\[红包]|\\[飞机]|\\[小汽车]|\\[高铁]")) {
                                content.setEmojText(contentText, 20);
                            } else {
                                content.setText("[表情]");
                            }
                        } else {
                            content.setEmojText(contentText, 20);
                        }
                    }
                }

                content.setSingleLine(true);
                String photoId = item.getCovPhoto();
                photo.setTag("");
                if ("29110".equals(covType) || "10".equals(covType)) {
                    photo.setAvatar(photoId);
                } else {
                    if ("0".equals(covType)) {
                        photo.setAvatar(photoId, item.getMedal());
                    } else if ("21".equals(covType)) {
                        photo.setAvatar(R.drawable.icon_xiaoxi_tuyouquantongzhi);
                        name.setText("途友圈通知");
                    } else if ("80".equals(covType)) {
                        photo.setAvatar(R.drawable.icon_xiaoxi_haoyouxingcheng);
                        name.setText("好友行程通知");
                    } else if ("31".equals(covType)) {
                        content.setSingleLine(false);
                        photo.setAvatar(R.drawable.icon_xiaoxi_yaoyuetongzhi);
                    } else if ("40".equals(covType)) {
                        photo.setAvatar(R.drawable.new_ico_gl);
                    } else if ("50".equals(covType)) {
                        photo.setAvatar(R.drawable.icon_xiaoxi_guangzhutongzhi);
                        name.setText("关注通知");
                    } else if ("61".equals(covType)) {
                        photo.setAvatar(R.drawable.icon_xiaoxi_pingchetongzhi);
                    } else if ("70".equals(covType)) {
                        photo.setAvatar(R.drawable.icon_xiaoxi_moshnegren);
                        name.setText("陌生人消息");
                    } else {
                        photo.setAvatar(R.drawable.dabai);
                    }
                }

                covNum.setVisibility(View.VISIBLE);
                covNum.setBackgroundResource(item.getUnreadCount() < 10 ?
                        R.drawable.icon_hongdian1 : R.drawable.icon_hongdian2);

                if (item.getUnreadCount() > 99) {
                    covNum.setText("99+");
                } else if (item.getUnreadCount() > 0) {
                    covNum.setText("" + item.getUnreadCount());
                } else {
                    covNum.setText("0");
                    covNum.setVisibility(View.GONE);
                }
            }
        };
        listview.setAdapter(converAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                openItem.setWidth(dp2px(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        listview.setMenuCreator(creator);
    }

    private void refreshData() {
        initData();
        SameWayApplication.getInstance().sendBroadcast(new Intent("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION"));
    }

    public int getUnreadCount() {
        int unreadCount = 0;
        for (ConversationDb data : covdata) {
            unreadCount += data.getUnreadCount();
        }
        return unreadCount;
    }

    private void initEvent() {
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DataSupport.delete(ConversationDb.class,
                                covdata.get(position).getId());
                        DataSupport.deleteAll(ChatDb.class, "userAccount = ? and myAccount = ? ",
                                covdata.get(position).getFriendId(),
                                covdata.get(position).getUserId());
                        covdata.remove(position);
                        converAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationDb item = covdata.get(position);
                String type = item.getCovType();
                if ("0".equals(type) || "10".equals(type) || "29110".equals(type)) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("friendjid", item.getFriendId());
                    intent.putExtra("friendname", item.getUserName());
                    intent.putExtra("friendimg", item.getCovPhoto());
                    intent.putExtra("medal", item.getMedal());
                    intent.putExtra("count", getUnreadCount() - item.getUnreadCount());
                    intent.putExtra("cov_type", type);
                    intent.putExtra("conversation", true);
                    startActivityForResult(intent, REQUEST_GO_CHAT);
                } else if ("21".equals(type)) {
                    startActivity(new Intent(getActivity(), MessageBoardNotificationActivity.class).putExtra("count", getUnreadCount() - item.getUnreadCount()));
                } else if ("31".equals(type)) {
                    startActivity(new Intent(getActivity(), InviteNotificationActivity.class).putExtra("count", getUnreadCount() - item.getUnreadCount()));
                } else if ("40".equals(type)) {
                    startActivity(new Intent(getActivity(), JoinTableActivity.class).putExtra("userId", item.getUserId())
                            .putExtra("themeId", item.getActivityId()).putExtra("time", item.getBeginTime()));
                } else if ("50".equals(type)) {
                    startActivity(new Intent(getActivity(), FansNotificationActivity.class).putExtra("count", getUnreadCount() - item.getUnreadCount()));
                } else if ("61".equals(type)) {
                    startActivity(new Intent(getActivity(), SFCarNotificationActivity.class).putExtra("count", getUnreadCount() - item.getUnreadCount()));
                } else if ("70".equals(type)) {
                    startActivity(new Intent(getActivity(), StrangerCovActivity.class).putExtra("count", getUnreadCount() - item.getUnreadCount()));
                } else if ("80".equals(type)) {
                    startActivity(new Intent(getActivity(), TravelNoticeActivity.class).putExtra("count", getUnreadCount() - item.getUnreadCount()));
                }

                if (covdata != null && covdata.size() > position) {
                    if (item.getCovType().equals("70") || item.getCovType().equals("21")) {
                        if (item.getCovType().equals("21")) {
                            item.setUnreadCount(0);
                            item.updateCov(item);
                            converAdapter.notifyDataSetChanged();
                        }
                    } else {
                        item.setUnreadCount(0);
                        covdata.set(position, item);
                        item.updateCov(item);
                        converAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initBroadCastReceiver() {

        refListViewReceiver = new RefListViewReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.delete.chatinfo");// 删除单一好友的聊天记录
        intentFilter2.addAction("action_remark");// 设置备注
        getActivity().registerReceiver(refListViewReceiver, intentFilter2);

        covBroadCastReceiver = new CovBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(covRefAction);// 更新文字聊天
        getActivity().registerReceiver(covBroadCastReceiver, intentFilter);

    }

    public class CovBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (covRefAction.equals(intent.getAction())) {
                covdata.clear();
                List<ConversationDb> list = DataSupport.where("userId = ?", userId)
                        .order("covTime desc").find(ConversationDb.class);
                for (int i = 0; i < list.size(); i++) {
                    ConversationDb cdb = list.get(i);
                    String type = cdb.getCovType();
                    if (TextUtils.isEmpty(type) || "20".equals(type) || "30".equals(type)) {
                        continue;
                    }
                    if ("0".equals(type)) {
                        if (TextUtils.isEmpty(cdb.getCovPhoto()) || "null".equals(cdb.getCovPhoto())) {
                            List<ChatDb> listChatInfo = DataSupport.where("typedir = 'left' and userAccount= ? and myAccount = ? and fromImg <> -9999",
                                    cdb.getFriendId(), cdb.getUserId()).limit(1).find(ChatDb.class);
                            if (listChatInfo != null && listChatInfo.size() > 0) {
                                cdb.setCovPhoto(listChatInfo.get(0).getFromImg());
                            }
                        }
                    } else if ("70".equals(type)) {
                        if (intent.hasExtra("unreadcount")) {
                            int unreadCount = cdb.getUnreadCount() - intent.getIntExtra("unreadcount", 0);
                            cdb.setUnreadCount(unreadCount);
                            if (unreadCount == 0) {
                                cdb.setCovContent("");
                            }
                            cdb.updateCov(cdb);
                        }
                    }
                    covdata.add(cdb);
                }
                converAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (covBroadCastReceiver != null) {
            getActivity().unregisterReceiver(covBroadCastReceiver);
        }

        if (refListViewReceiver != null) {
            getActivity().unregisterReceiver(refListViewReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    class RefListViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.delete.chatinfo")) {
                int friendId = intent.getIntExtra("friendId", 0);
                for (int i = 0; i < covdata.size(); i++) {
                    if (covdata.get(i).getFriendId().equals("" + friendId)) {
                        covdata.get(i).setCovContent("");
                        converAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            if ("action_remark".equals(intent.getAction())) {//修改备注 刷新ListView
                converAdapter.notifyDataSetChanged();
            }
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
