/*
 * Shows the user's friends, fetched from a server and sorted by pinyin initial, with a side letter
 * bar and a search box. onActivityCreated starts the POST request, wires the events and registers
 * a receiver for refresh and new-friend broadcasts. On success the response fills friendData and
 * fDb in parallel and fDb is saved locally. The nicknames then become SortModel rows through
 * filledData, and a new SortAdapter is set on the list. SourceDateList and adapter stay null until
 * the first successful response, so the side bar and filter handlers return early before then. The
 * new-friend badge follows the "ishasfriend" shared preference.
 */
package com.lanvotia.sameway.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.message.friend.FriendsApplyActivity;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.FriendsDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.view.sortlistview.CharacterParser;
import com.lanvotia.sameway.view.sortlistview.ClearEditText;
import com.lanvotia.sameway.view.sortlistview.PinyinComparator;
import com.lanvotia.sameway.view.sortlistview.SideBar;
import com.lanvotia.sameway.view.sortlistview.SortAdapter;
import com.lanvotia.sameway.view.sortlistview.SortModel;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class FriendFragment extends Fragment {
    // =================================================变量===============================================
    private SideBar sideBar;
    /**
     * Floating label that the side bar fills with the letter being touched.
     */
    private TextView dialog;
    public SortAdapter adapter;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    /**
     * Full sorted friend list that filterData always filters from. It is null until the first
     * successful response.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    /**
     * 好友列表数据
     */
    public List<Friend> friendData = new ArrayList<>();
    /**
     * 数据库中的好友列表数据
     */
    private List<FriendsDb> fDb = new ArrayList<>();
    /**
     * View属性
     */
    private ListView sortListView;
    /**
     * Nicknames in the same order as friendData, so index i in both refers to the same friend.
     */
    private String[] data;

    /**
     * 界面刷新的action
     */
    public static final String friendRefAction = "com.lanvotia.sameway.FRIENDACTION";
    /**
     * 新朋友的action
     */
    public final static String friendNewAction = "com.lanvotia.sameway.FRIENDNEWACTION";

    /**
     * Handles friendRefAction and friendNewAction. It is registered in initReceiver and
     * unregistered in onDestroy.
     */
    private RefMsgReceiver refMsgReceiver;

    private RelativeLayout new_friends_layout;
    private TextView newFriendDisp;
    //==================================================方法=================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_friendlist_old, container, false);
        initView(v);
        return v;
    }

    /**
     * initData starts the request, but the response arrives later, so the handlers wired in
     * initEvent must cope with a null adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();

        initEvent();

        initReceiver();
    }

    /**
     * One receiver covers both actions; onReceive tells them apart by the intent action.
     */
    private void initReceiver() {
        refMsgReceiver = new RefMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(friendRefAction);
        filter.addAction(friendNewAction);
        getActivity().registerReceiver(refMsgReceiver, filter);
    }

    /**
     * Finds the views and creates the pinyin helpers that filledData and filterData need.
     */
    private void initView(View v) {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        new_friends_layout = (RelativeLayout) v.findViewById(R.id.new_friends_layout);

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        dialog = (TextView) v.findViewById(R.id.dialog);
        dialog.setBackgroundColor(0xA2737373);
        sideBar.setTextView(dialog);
        sortListView = (ListView) v.findViewById(R.id.country_lvcountry);

        mClearEditText = (ClearEditText) v.findViewById(R.id.filter_edit);

        newFriendDisp = (TextView) v.findViewById(R.id.new_friend_disp);
    }

    /**
     * The request runs asynchronously, so the list is filled later in onSuccess. The badge is
     * shown only when the stored preference is "true", and it is hidden when the preference is
     * missing because the default is "false".
     */
    private void initData() {
        // 获取好友列表的数据
        getFriendList();

        String ishasfriend = Utils.getInstance().getSharedPreferences("sameway", "ishasfriend", "false", getActivity());
        if ("true".equals(ishasfriend)) {
            newFriendDisp.setVisibility(View.VISIBLE);
        } else {
            newFriendDisp.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the new-friend entry, the side letter bar, row taps and the search box.
     */
    private void initEvent() {
        // 好友申请的页面
        new_friends_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendsApplyActivity.class));
                // Only the badge is hidden here. The preference is not changed, so a later
                // initData call or a friendNewAction broadcast reads it again.
                newFriendDisp.setVisibility(View.GONE);
            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Touches before the first response have no adapter to search and are
                        // ignored.
                        if (adapter == null) {
                            return;
                        }
                        // 该字母首次出现的位置
                        int position = adapter.getPositionForSection(
                                s.charAt(0));
                        // -1 means no row starts with that letter, and the list is then left where
                        // it is.
                        if (position != -1) {
                            sortListView.setSelection(position);
                        }
                    }
                });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                LogUtil.i("APP", "好友的ID" + friendData.get(position).getUserId());

                // 点击了跳转到聊天界面
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The extras come from the adapter row at the tapped position, which is the sorted
                // and possibly filtered entry.
                intent.putExtra("friendjid", ((SortModel) adapter.getItem(position)).getFriendId());
                intent.putExtra("friendname", ((SortModel) adapter.getItem(position)).getName());
                intent.putExtra("friendimg", ((SortModel) adapter.getItem(position)).getPhotoUrl());
                startActivity(intent);
            }
        });

        // list按名字检索设置
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Filters on every change, so each keystroke re-sorts and resets the list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Turns nicknames into SortModel rows. The photo and id are taken from friendData at the same
     * index, so date must be in friendData order. The first pinyin letter in upper case becomes
     * the section letter, and "#" is used otherwise.
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            sortModel.setPhotoUrl(friendData.get(i).getUserPhoto());
            sortModel.setFriendId(friendData.get(i).getUserId());
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = "#";
            try {
                // Any failure here, such as an empty pinyin string where substring(0, 1) throws,
                // leaves the default "#".
                sortString = pinyin.substring(0, 1).toUpperCase();
            } catch (Exception e) {
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // Only a single letter A to Z is kept, so a name whose pinyin starts with "1" goes
                // under "#".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Nothing to filter until the first response has built both the list and the adapter.
        if (SourceDateList == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<>();

        // Empty input shows the full list again. filterDateList then refers to SourceDateList
        // itself, so the sort below reorders that list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches when its name contains the input anywhere, or when the pinyin from
                // getSelling starts with it. Both checks are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter is given the new list; SourceDateList is kept for the next filter.
        adapter.updateListView(filterDateList);
    }

    /**
     * 获取好友列表的数据
     */
    private void getFriendList() {
        // Sends the current user id and, on a success code, rebuilds friendData, fDb,
        // SourceDateList and the adapter. Results are appended, so callers must clear the lists
        // before calling again.
        HttpUtils http = new HttpUtils();

        //传递默认的参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(getActivity()).getUserId());

        String url = "http://api.app.example:5003/server/app/friendRelation/queryFriend";

        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response can arrive after the fragment is detached, and then there
                        // is no context for the database, toast or adapter.
                        if (getActivity() == null) {
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // A missing or non-numeric resultCode throws JSONException, which is
                            // caught below and only logged.
                            int resultCode = json.getInt("resultCode");

                            LogUtil.i("APP", "获取好友列表的数据" + json.toString());

                            // 10000 is treated as success; any other code shows the network error
                            // toast.
                            if (resultCode == 10000) {// 成功

                                // 封装好友的数据
                                JSONArray result = json.getJSONArray("result");

                                for (int i = 0; i < result.length(); i++) {
                                    Friend friend = new Friend();
                                    FriendsDb friendDb = new FriendsDb();
                                    String nickName;
                                    String userId;
                                    String headIcon;

                                    // If either nested object is missing, JSONException aborts the
                                    // loop. Entries already added stay in friendData and fDb, and
                                    // no adapter is built.
                                    JSONObject userInfoVo = result.getJSONObject(i).getJSONObject("userInfoVo");
                                    JSONObject friendRelationVo = result.getJSONObject(i).getJSONObject("friendRelationVo");

                                    // Missing fields become empty strings rather than failing the
                                    // whole response.
                                    if (userInfoVo.has("nickName")) {
                                        nickName = userInfoVo.getString("nickName");
                                    } else {
                                        nickName = "";
                                    }

                                    // The friend id is read from the relation object, while the
                                    // name and photo come from the user info object.
                                    if (friendRelationVo.has("friendid")) {
                                        userId = friendRelationVo.getString("friendid");
                                    } else {
                                        userId = "";
                                    }

                                    if (userInfoVo.has("headIcon")) {
                                        headIcon = userInfoVo.getString("headIcon");
                                    } else {
                                        headIcon = "";
                                    }

                                    // 存储联系人
                                    friend.setNickName(nickName);
                                    friend.setUserId(userId);
                                    friend.setUserPhoto(headIcon);

                                    // 存储到数据库
                                    friendDb.setNickName(nickName);
                                    friendDb.setUserId(userId);
                                    friendDb.setHeadIcon(headIcon);
                                    // Each saved row is tagged with the signed-in user's id so
                                    // rows from different accounts can be told apart.
                                    friendDb.setMyId(UserConfig.getInstance(getActivity()).getUserId());

                                    fDb.add(friendDb);

                                    friendData.add(friend);

                                }

                                // 保存到数据库中
                                for (int k = 0; k < fDb.size(); k++) {
                                    // Each accumulated row is passed to saveOrUpdateCov one at a
                                    // time.
                                    FriendsDb friendDb = fDb.get(k);
                                    friendDb.saveOrUpdateCov(friendDb);
                                }

                                // Rebuilt from friendData so that filledData can index both arrays
                                // with the same i.
                                data = new String[friendData.size()];
                                for (int i = 0; i < friendData.size(); i++) {
                                    data[i] = friendData.get(i).getNickName();
                                }

                                // 填充排序用的数据
                                SourceDateList = filledData(data);

                                // 根据a-z进行排序
                                if (SourceDateList != null) {
                                    // A new adapter is created on every success rather than
                                    // updating the old one.
                                    Collections.sort(SourceDateList, pinyinComparator);
                                    adapter = new SortAdapter(getActivity(), SourceDateList);
                                    sortListView.setAdapter(adapter);
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged, so the list keeps whatever it showed
                            // before.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Same detachment check as onSuccess before showing the failure toast.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unregisters from the activity the receiver was registered on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refMsgReceiver != null) {
            getActivity().unregisterReceiver(refMsgReceiver);
        }
    }

    /**
     * 广播接收者，接收界面刷新的通知
     */
    class RefMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears both lists and SourceDateList before fetching again, because onSuccess
            // appends to friendData and fDb instead of replacing them.
            if (friendRefAction.equals(intent.getAction())) {
                // 重新获取好友列表
                fDb.clear();
                friendData.clear();
                if (SourceDateList != null) {
                    SourceDateList.clear();
                }
                getFriendList();

            } else if (friendNewAction.equals(intent.getAction())) {
                // 添加新的好友消息
                String ishasfriend = Utils.getInstance().getSharedPreferences("sameway", "ishasfriend", "false", getActivity());
                // Re-reads the same preference as initData, so the badge shows only while it is
                // "true".
                if ("true".equals(ishasfriend)) {
                    newFriendDisp.setVisibility(View.VISIBLE);
                } else {
                    newFriendDisp.setVisibility(View.GONE);
                }
            }
        }
    }

}
