/*
 * Lists the current user's conversations with strangers, read from the LitePal table StrangerCovDB
 * newest first. The receiver is registered in onCreate and unregistered in onDestroy. While the
 * screen is open, a broadcast on strangerCovAction reloads the list. Opening a conversation zeroes
 * and saves its unread count, tells the conversation list to subtract the old count, then starts
 * ChatActivity in stranger mode.
 */
package com.lanvotia.sameway.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.StrangerCovDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.XTAvatarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 陌生人消息：未关注的人发来的会话列表，点击进入聊天
 */
public class StrangerCovActivity extends BaseActivity {

    /**
     * The receiver below listens for this action; any broadcast carrying it triggers a full
     * reload.
     */
    public static final String strangerCovAction = "com.lanvotia.sameway.model.STRANGERCOVDB";

    private ListView listview;
    /**
     * Backing list of the adapter; loadData refills it in place so the adapter keeps the same list
     * object.
     */
    private List<StrangerCovDB> covdata = new ArrayList<>();
    private CommonAdapter<StrangerCovDB> adapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_cov);
        setTitleText("陌生人消息");
        int unread = getIntent().getIntExtra("count", 0);
        // The back button shows the unread total from extra "count": 0 gives "消息", 7 gives "消息(7)"
        // and 150 gives "消息(99+)".
        titleBack.setText(unread == 0 ? "消息" : unread > 99 ? "消息(99+)" : String.format(Locale.getDefault(), "消息(%d)", unread));
        userId = UserConfig.getInstance(this).getUserId();
        listview = (ListView) findViewById(R.id.stranger_list);
        adapter = new CommonAdapter<StrangerCovDB>(this, covdata, R.layout.item_conversation) {
            @Override
            public void convert(ViewHolder helper, StrangerCovDB item, int position) {
                TextView name = helper.getView(R.id.name);
                TextView time = helper.getView(R.id.time);
                EmotionTextView content = helper.getView(R.id.content);
                XTAvatarView photo = helper.getView(R.id.photo);
                TextView covNum = helper.getView(R.id.cov_num);
                name.setText(item.getUserName());
                // Null or empty times show blank instead of reaching the formatter.
                time.setText(TextUtils.isEmpty(item.getCovTime()) ? "" : DataUtil.formatForConversation(item.getCovTime()));
                // Null content becomes empty text before emoji rendering.
                content.setEmojText(item.getCovContent() == null ? "" : item.getCovContent(), 20);
                content.setSingleLine(true);
                photo.setAvatar(item.getCovPhoto());
                if (item.getUnreadCount() > 0) {
                    covNum.setVisibility(View.VISIBLE);
                    // Counts under 10 get the smaller dot, 10 and up the wider one, and text over
                    // 99 is capped. For example, 5 gives a small dot "5", 42 a wide dot "42", and
                    // 120 a wide dot "99+".
                    covNum.setBackgroundResource(item.getUnreadCount() < 10 ? R.drawable.icon_hongdian1 : R.drawable.icon_hongdian2);
                    covNum.setText(item.getUnreadCount() > 99 ? "99+" : "" + item.getUnreadCount());
                } else {
                    covNum.setVisibility(View.GONE);
                }
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StrangerCovDB item = covdata.get(position);
                // 会话列表里陌生人会话的未读数减去这一个会话的
                sendBroadcast(new Intent(ConversationFragment.covRefAction).putExtra("unreadcount", item.getUnreadCount()));
                // The broadcast above carries the count before it is zeroed, so these two steps
                // must stay in this order.
                item.setUnreadCount(0);
                // Saved so that the next reload from the table keeps the conversation marked as
                // read.
                item.updateCov(item);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(StrangerCovActivity.this, ChatActivity.class);
                intent.putExtra("friendjid", item.getFriendId());
                intent.putExtra("friendname", item.getUserName());
                intent.putExtra("friendimg", item.getCovPhoto());
                intent.putExtra("isStranger", true);
                startActivity(intent);
            }
        });
        registerReceiver(receiver, new IntentFilter(strangerCovAction));
        loadData();
    }

    private void loadData() {
        covdata.clear();
        // Only rows for the logged-in userId, sorted by covTime descending as the database
        // compares it.
        covdata.addAll(DataSupport.where("userId = ?", userId).order("covTime desc").find(StrangerCovDB.class));
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so broadcasts stop reaching a destroyed screen.
        unregisterReceiver(receiver);
    }
}
