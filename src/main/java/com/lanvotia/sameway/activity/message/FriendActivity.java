/*
 * Shows the signed-in user's friends sorted by the pinyin initial of their nicknames, with a side
 * letter bar to jump through the list and a header row that opens the add-friend, interest, fans
 * and attention screens. Every onResume sends two POST requests. One fetches friends, saves them
 * as FriendsDb rows and rebuilds the sorted adapter. The other writes the attention and fans
 * counts into the header. A receiver registered in onCreate and unregistered in onDestroy redraws
 * rows on "action_remark", and on "UPDATE_CONTACTS_NUM" it clears the cached lists and refetches.
 */
package com.lanvotia.sameway.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.fans.AttentionActivity;
import com.lanvotia.sameway.activity.message.fans.FansActivity;
import com.lanvotia.sameway.activity.message.friend.AddFriendActivity;
import com.lanvotia.sameway.activity.message.friend.InterestActivity;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.FriendsDb;
import com.lanvotia.sameway.model.QueryUserInfoChatSet;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lanvotia.sameway.view.sortlistview.CharacterParser;
import com.lanvotia.sameway.view.sortlistview.PinyinComparator;
import com.lanvotia.sameway.view.sortlistview.SideBar;
import com.lanvotia.sameway.view.sortlistview.SortAdapter;
import com.lanvotia.sameway.view.sortlistview.SortModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友的信息
 */

public class FriendActivity extends BaseActivity {
    /**
     * Null until the first successful friend fetch, so the side bar listener and the receiver
     * check it before use.
     */
    public SortAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog, mClearEditText, interestPerson, fans, attention;
    private CharacterParser characterParser;
    /**
     * Built by filledData from the nickname array, sorted in place and given to the adapter as its
     * backing list.
     */
    private List<SortModel> SourceDateList;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Friends in response order; filledData reads photo and id from it by the same index as the
     * nickname array, so the two must stay aligned.
     */
    public List<Friend> friendData = new ArrayList<>();
    private Context context;
    private View headerView;
    private String[] data;
    /**
     * Rows saved after each fetch; only the UPDATE_CONTACTS_NUM branch of the receiver clears this
     * list.
     */
    private List<FriendsDb> fDb = new ArrayList<>();

    private void initData() {
    }

    private RefMsgReceiver refMsgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friendlist_item2);
        context = this;
        initView();
        initReceiver();
        initData();
        initEvent();
    }

    private void initReceiver() {
        refMsgReceiver = new RefMsgReceiver();
        IntentFilter ift = new IntentFilter();
        ift.addAction("UPDATE_CONTACTS_NUM");
        ift.addAction("action_remark");
        registerReceiver(refMsgReceiver, ift);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refMsgReceiver != null)
            unregisterReceiver(refMsgReceiver);
    }

    private void initView() {
        setTitleText("联系人");
        titleBack.setText("消息");
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        dialog.setBackgroundColor(0xa2737373);
        // The side bar shows the letter being touched in this overlay TextView.
        sideBar.setTextView(dialog);
        sortListView = (ListView) findViewById(R.id.friend_list);
        headerView = View.inflate(this, R.layout.header_friend, null);
        mClearEditText = (TextView) headerView.findViewById(R.id.filter_edit);
        interestPerson = (TextView) headerView.findViewById(R.id.interestperson);
        fans = (TextView) headerView.findViewById(R.id.fans);
        attention = (TextView) headerView.findViewById(R.id.attention);
        // The header with search, interest, fans and attention entries scrolls as the first row of
        // the list.
        sortListView.addHeaderView(headerView);
    }

    private void initEvent() {
        //感兴趣的人
        interestPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendActivity.this,InterestActivity.class));
            }
        });
        //粉丝
        fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendActivity.this,FansActivity.class)
                        .putExtra("friendId", UserConfig.getInstance().getUserId()));
            }
        });
        //关注
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendActivity.this,AttentionActivity.class)
                        .putExtra("friendId", UserConfig.getInstance().getUserId()));
            }
        });
        //右侧边栏的拖动事件
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // Jumps to the first row whose sort letter matches the touched letter; -1 is
                    // treated as no row with that letter.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }

            }
        });

        mClearEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(FriendActivity.this, AddFriendActivity.class));
            }
        });
    }

    /**
     * Turns nicknames into SortModel rows, taking photo and id from friendData at the same index.
     * The sort letter is the upper-cased first pinyin letter, so a name whose pinyin starts with
     * "zh" files under "Z", while one starting with a digit or symbol files under "#".
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            sortModel.setPhotoUrl(friendData.get(i).getHeadIcon());
            sortModel.setFriendId(friendData.get(i).getUserId());
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = "#";
            try {
                // An empty pinyin string makes substring throw, and the empty catch keeps the
                // default "#".
                sortString = pinyin.substring(0, 1).toUpperCase();
            } catch (Exception e) {
            }
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * With an empty filter, the whole source list is sorted and shown, and that list is the same
     * object, so it is sorted in place. Otherwise a row is kept when its name contains the filter
     * text or its pinyin starts with it, so "li" matches either way.
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    private void getFriendList() {
        // The loading overlay is dismissed in both onSuccess and onFailure.
        SimpleHUD.showLoadingMessage(FriendActivity.this, true);
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(FriendActivity.this).getUserId());
        String url = "http://api.server.example:5006/service/app/friendRelation/queryFriend";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // 10000 marks success; a missing key throws JSONException, which is only
                    // printed, so nothing on screen changes.
                    int code = json.getInt("resultCode");
                    LogUtil.i("APP", "获取好友列表的数据" + json.toString());
                    if (code == 10000) {
                        JSONArray arr = json.getJSONArray("result");
                        // The list is rebuilt only when it is empty or the friend count differs,
                        // so a response with the same number of friends as friendData leaves the
                        // list and adapter untouched.
                        if (friendData.isEmpty() || friendData.size() != (arr.length())) {
                            friendData.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                Friend f = new Friend();
                                FriendsDb fbDB = new FriendsDb();
                                // Each element must hold both objects, otherwise getJSONObject
                                // throws and the whole parse stops.
                                JSONObject jFriendDetailvo = arr.getJSONObject(i).getJSONObject("userInfoVo");
                                JSONObject jFriendvo = arr.getJSONObject(i).getJSONObject("friendRelationVo");
                                // Missing keys leave these as empty strings rather than failing.
                                String photoUrl = "", friendId = "", nickname = "";
                                if (jFriendDetailvo.has("nickName")) {
                                    nickname = jFriendDetailvo.getString("nickName");
                                }
                                if (jFriendvo.has("friendid")) {
                                    friendId = jFriendvo.getString("friendid");
                                }
                                if (jFriendDetailvo.has("headIcon")) {
                                    photoUrl = jFriendDetailvo.getString("headIcon");
                                }
                                f.setNickName(nickname);
                                f.setUserId(friendId);
                                f.setHeadIcon(photoUrl);
                                fbDB.setNickName(nickname);
                                fbDB.setUserId(friendId);
                                fbDB.setHeadIcon(photoUrl);
                                fbDB.setMyId(UserConfig.getInstance(context).getUserId());
                                fDb.add(fbDB);
                                friendData.add(f);
                                // Records each friend id in the application-wide map with an empty
                                // value.
                                SameWayApplication.staticUserFriendMap.put(friendId, "");
                            }
                            //把好友存入数据库
                            for (int i = 0; i < fDb.size(); i++) {
                                FriendsDb friend = fDb.get(i);
                                friend.saveOrUpdateCov(friend);
                            }
                            // Built from friendData in the same order, which keeps index i in
                            // filledData pointing at the matching friend.
                            data =new String[friendData.size()];
                            for (int i = 0; i < friendData.size(); i++) {
                                data[i] = friendData.get(i).getNickName();
                            }
                            SourceDateList = filledData(data);
                            if (SourceDateList != null) {
                                // 根据a-z进行排序源数据
                                Collections.sort(SourceDateList, pinyinComparator);
                                // A new adapter is created for every rebuild, and the side bar
                                // listener picks it up through the field.
                                adapter = new SortAdapter(context, SourceDateList);
                                sortListView.setAdapter(adapter);
                            }
                        }
                    } else
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                SimpleHUD.dismiss();
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取关注和粉丝的数量
     */
    private void UserRemarkInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(this).getUserId());
        String url = "http://api.server.example:5006/service/app/userAttention/queryUserRemarkByUserId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                QueryUserInfoChatSet q = JSON.parseObject(responseInfo.result, QueryUserInfoChatSet.class);
                int code = q.getResultCode();
                LogUtil.i("xpp", "关注和粉丝数：responseInfo.result=" + responseInfo.result);
                if (code == 10000) {
                    int attentionNum = 0;
                    if (q.getResult() != null)
                        attentionNum = q.getResult().getFollowInterestCount();
                    int fansNum = 0;
                    if (q.getResult() != null)
                        fansNum = q.getResult().getFansCount();
                    attention.setText("关注（" + attentionNum + "）");
                    fans.setText("粉丝（" + fansNum + "）");
                } else {
                    // Non-success codes show the server's own message instead of the generic
                    // network error.
                    Utils.getInstance().showTextToast(q.getResultMsg(), context);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(R.string.error_network, context);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen as well as after onCreate, so the list and counts
        // are refetched each time.
        getFriendList();
        UserRemarkInfo();
    }

    class RefMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_remark".equals(intent.getAction())) {
                // A remark change only redraws the existing rows; no data is fetched again.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            if ("UPDATE_CONTACTS_NUM".equals(intent.getAction())) {
                // Emptying friendData makes the check in onSuccess pass, so the following fetch
                // always rebuilds the list and adapter.
                fDb.clear();
                friendData.clear();
                if(SourceDateList!=null)
                    SourceDateList.clear();
                getFriendList();
                UserRemarkInfo();
            }
        }
    }
}
