/*
 * Shows the signed-in user's conversations in a swipe-to-delete list, read from the local LitePal
 * store with the newest first. onCreateView finds the list. onActivityCreated then builds the
 * image options, loads covdata, binds the adapter and swipe menu, wires the click and delete
 * handlers, and registers a receiver. covdata is the one list shared by the adapter, both click
 * handlers and the receiver, so each change to it is followed by notifyDataSetChanged. A
 * covRefAction broadcast reloads covdata from the store using the same filter as the first load.
 */
package com.lanvotia.sameway.message;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.ApplyManagerActivity;
import com.lanvotia.sameway.activity.ChatActivity;
import com.lanvotia.sameway.activity.InviteNotificationActivity;
import com.lanvotia.sameway.activity.MessageBoardNotificationActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.common.AnimateFirstDisplayListener;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 会话列表
 */
public class ConversationFragment extends Fragment {
    // =================================================变量===============================================
    public static final String covRefAction = "com.lanvotia.sameway.COVREFACTION";
    /**
     * listview
     */
    private SwipeMenuListView listview;
    /**
     * covAdapter
     */
    public CommonAdapter<ConversationDb> converAdapter;
    /**
     * 列表数据
     */
    public List<ConversationDb> covdata = new ArrayList<ConversationDb>();
    /**
     * 用户ID
     */
    private String userId;
    /**
     * optionRounded
     */
    private DisplayImageOptions optionRounded;
    /**
     * listener
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * 消息改变的监听
     */
    private CovBroadCastReceiver covBroadCastReceiver;

    // ==================================================方法=================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_friendlist_item1, container, false);
        initView(v);
        return v;
    }

    /**
     * The order matters: initData needs the listview found in initView, initEvent reads
     * converAdapter built by initData, and the receiver is registered last so a reload cannot run
     * before the adapter exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();

        initEvent();

        initBroadCastReceiver();
    }

    private void initView(View v) {
        listview = (SwipeMenuListView) v.findViewById(R.id.conversation_list);
    }

    /**
     * Builds the rounded avatar options, fills covdata, creates the row adapter and attaches the
     * one-item swipe menu.
     */
    private void initData() {
        // imageloader
        optionRounded = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.me_ico_jz)
                .showImageForEmptyUri(R.drawable.me_ico_jz).showImageOnFail(R.drawable.me_ico_jz)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();

        // Kept in a field because the receiver's reload query reuses it.
        userId = UserConfig.getInstance(getActivity()).getUserId();

        // Clearing first keeps a repeated call from duplicating rows.
        covdata.clear();
        List<ConversationDb> list = DataSupport.where("userId = ?", userId).order("covTime desc").find(ConversationDb.class);
        for (int i = 0; i < list.size(); i++) {
            String type = list.get(i).getCovType();

            // Rows with an empty type are dropped and types "20" and "30" are skipped. For
            // example, stored types "0", "20", "" and "31" leave covdata holding only the "0" and
            // "31" rows, still in time order.
            if (!TextUtils.isEmpty(type)) {
                if ("20".equals(type) || "30".equals(type)) {
                    continue;
                }

                covdata.add(list.get(i));
            }

        }

        // Each row is drawn from covdata; the handlers below change covdata in place and then call
        // notifyDataSetChanged on this adapter.
        converAdapter = new CommonAdapter<ConversationDb>(getActivity(), covdata,
                R.layout.item_conversation) {

            // Runs for every visible row, and row views are reused, so each view that one type
            // changes must be reset for the others.
            @Override
            public void convert(ViewHolder helper, ConversationDb item, int po) {
                // 设置数据
                TextView name = (TextView) helper.getView(R.id.name);
                TextView time = (TextView) helper.getView(R.id.time);
                TextView content = (TextView) helper.getView(R.id.content);
                ImageView photo = (ImageView) helper.getView(R.id.photo);
                TextView covNum = (TextView) helper.getView(R.id.cov_num);

                name.setText(item.getUserName());

                String dtime = DataUtil
                        .formatTimeString(getActivity(), item.getCovTime());
                time.setText(dtime);

                String contentText = item.getCovContent();

                content.setText(CommonUtils.handler(content, contentText, mContext,
                        false));

                // Reset for every row because a reused view may still be multi-line from an
                // earlier type "31" row.
                content.setSingleLine(true);

                String photoId = item.getCovPhoto();
                // Only type "0" loads a remote avatar. A value that already starts with "http" is
                // used as the URL, and any other value is appended to the image server's "narrow_"
                // path. Types "10", "21", "31" and "40" show fixed drawables, and an empty photo
                // id loads nothing.
                if ("0".equals(item.getCovType())) {
                    if (!TextUtils.isEmpty(photoId)) {
                        if (photoId.startsWith("http")) {
                            ImageLoader.getInstance()
                                       .displayImage(photoId, photo, optionRounded,
                                               animateFirstListener);
                        } else {
                            ImageLoader.getInstance()
                                       .displayImage(
                                               "http://res.app.example:5007/tt/img/narrow_" +
                                                       photoId, photo, optionRounded,
                                               animateFirstListener);
                        }
                    }
                } else if ("10".equals(item.getCovType())) {
                    photo.setImageResource(R.drawable.new_ico_xt);
                } else if ("21".equals(item.getCovType())) {
                    photo.setImageResource(R.drawable.new_ico_notice);
                } else if ("31".equals(item.getCovType())) {
                    content.setSingleLine(false);
                    photo.setImageResource(R.drawable.new_ico_oy);
                } else if ("40".equals(item.getCovType())) {
                    photo.setImageResource(R.drawable.new_ico_gl);
                }

                // The unread badge shows the count when it is positive, so 5 shows "5". A count of
                // zero or below hides the badge and writes "0".
                int num = item.getUnreadCount();
                if (num > 0) {
                    covNum.setText(num + "");
                    covNum.setVisibility(View.VISIBLE);
                } else {
                    covNum.setText("0");
                    covNum.setVisibility(View.GONE);
                }

            }
        };

        listview.setAdapter(converAdapter);

        // The menu has a single delete item, which is index 0 in the click handler.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 37)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };

        listview.setMenuCreator(creator);
    }

    /**
     * Wires swipe-delete and row taps. Both use the row position as an index into covdata, so
     * covdata must match the rows on screen.
     */
    private void initEvent() {
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // The stored row is deleted by its id before it is removed from covdata, so
                    // the store and the list stay in step.
                    case 0:
                        // delete
                        DataSupport.delete(ConversationDb.class,
                                covdata.get(position).getId());
                        covdata.remove(position);
                        converAdapter.notifyDataSetChanged();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The type chooses the screen. Types "0" and "10" both open ChatActivity with the
                // friend id, name and photo. "21", "31" and "40" open their own screens with no
                // extras, and other types open nothing.
                String type = covdata.get(position).getCovType();

                if ("0".equals(type)) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("friendjid", covdata.get(position).getFriendId());
                    intent.putExtra("friendname", covdata.get(position).getUserName());
                    intent.putExtra("friendimg", covdata.get(position).getCovPhoto());
                    startActivity(intent);
                } else if ("10".equals(type)) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("friendjid", covdata.get(position).getFriendId());
                    intent.putExtra("friendname", covdata.get(position).getUserName());
                    intent.putExtra("friendimg", covdata.get(position).getCovPhoto());
                    startActivity(intent);
                } else if ("21".equals(type)) {
                    // 留言盒子
                    Intent mIntent = new Intent(getActivity(), MessageBoardNotificationActivity
                            .class);
                    startActivity(mIntent);
                } else if ("31".equals(type)) {
                    startActivity(new Intent(getActivity(), InviteNotificationActivity.class));
                } else if ("40".equals(type)) {
                    // 群聊申请管理
                    Intent intent = new Intent(getActivity(), ApplyManagerActivity.class);
                    startActivity(intent);
                }

                // 标记为已读
                if (covdata != null && covdata.size() > position) {
                    // The row is marked read after the screen is started. Removing it and adding
                    // it back at the same index keeps the list order, saveOrUpdateCov stores the
                    // zero count, and the refresh hides the badge.
                    ConversationDb cov = covdata.get(position);
                    cov.setUnreadCount(0);
                    covdata.remove(position);
                    covdata.add(position, cov);
                    cov.saveOrUpdateCov(cov);
                    converAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Any earlier receiver is unregistered first so a repeated call does not leave two live
     * receivers.
     */
    private void initBroadCastReceiver() {
        if (covBroadCastReceiver != null) {
            getActivity().unregisterReceiver(covBroadCastReceiver);
        }
        covBroadCastReceiver = new CovBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(covRefAction);

        getActivity().registerReceiver(covBroadCastReceiver, intentFilter);
    }

    /**
     * Unregisters from the same activity the receiver was registered on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (covBroadCastReceiver != null) {
            getActivity().unregisterReceiver(covBroadCastReceiver);
        }
    }

    /**
     * Converts density-independent pixels with the screen density, and the cast drops any
     * fraction. For example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * covBroadCastReceiver
     */
    public class CovBroadCastReceiver extends BroadcastReceiver {

        /**
         * Rebuilds covdata with the same query and type filter as initData and refreshes the
         * existing adapter, so the list shows what is now stored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (covRefAction.equals(intent.getAction())) {
                covdata.clear();
                List<ConversationDb> list = DataSupport.where("userId = ?", userId).order("covTime desc").find(ConversationDb.class);
                for (int i = 0; i < list.size(); i++) {
                    String type = list.get(i).getCovType();

                    if (!TextUtils.isEmpty(type)) {
                        if ("20".equals(type) || "30".equals(type)) {
                            continue;
                        }

                        covdata.add(list.get(i));
                    }

                }

                converAdapter.notifyDataSetChanged();
            }
        }
    }

}
