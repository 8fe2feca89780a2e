/*
 * Shows the tags a user has used on that user's home page as a staggered grid, and opens
 * LabelFragmentActivity for the tapped tag. newInstance stores the user id in the fragment
 * arguments, and onCreateView reads it back. onCreateView also builds the adapter over the datas
 * list and shows the empty-state text. Each onResume calls getTagInfo, which clears and refills
 * that same list object and then calls notifyDataSetChanged, so the grid redraws without a new
 * adapter.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.LabelStaggeredGridViewAdapter;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.staggeredgridview.StaggeredGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的主页的标签列表
 */
public class LabelFragment extends Fragment {

    /**
     * The grid's item positions index straight into datas in the click listener, so the adapter
     * and datas must stay the same length.
     */
    protected StaggeredGridView mGridview = null;

    protected TextView no_label_tv = null;

    /**
     * Shared by the adapter, the click listener and getTagInfo. It is created in onCreateView, so
     * every other use must come after that.
     */
    protected ArrayList<Tag> datas = null;

    protected ProgressDialog dialog = null;

    protected LabelStaggeredGridViewAdapter adapter = null;

    /**
     * Id of the user whose tags are shown. It is sent as the server's userId and compared with the
     * logged-in id to pick the empty-state message.
     */
    protected String userId;

    /**
     * Create instances through this method: onCreateView reads "friendId" from the arguments, and
     * a fragment built any other way has no arguments to read.
     */
    public static final LabelFragment newInstance(String friendId) {
        LabelFragment f = new LabelFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("friendId", friendId);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: datas and userId must be set before initData, which reads userId and
        // hands datas to the adapter. Tags themselves load later, in onResume.
        View view = inflater.inflate(R.layout.fragment_label, container, false);
        datas = new ArrayList<Tag>();
        userId = getArguments().getString("friendId");
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        mGridview = (StaggeredGridView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        no_label_tv = (TextView) view.findViewById(R.id.id_txt_label_no_label);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initEvent() {
        mGridview.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                // These three extras are what LabelFragmentActivity reads in initView for its
                // title and its requests.
                Intent intent = new Intent(LabelFragment.this.getActivity(), LabelFragmentActivity.class);
                intent.putExtra("tagName", datas.get(position).tagName);
                intent.putExtra("tagId", datas.get(position).tagId);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
    }

    /**
     * At this point datas was just created, so the empty-state text is always shown here. The
     * own-profile message is used when userId equals the logged-in user's id, and the other
     * message otherwise. getTagInfo hides the text once tags arrive.
     */
    private void initData() {
        if (!datas.isEmpty()) {
            no_label_tv.setVisibility(View.GONE);
        } else {
            no_label_tv.setVisibility(View.VISIBLE);
            if (userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
                no_label_tv.setText("啊哦,你还没给自己的图片贴过标签呢～");
            } else {
                no_label_tv.setText("暂无标签");
            }
        }
        // Built once; later loads change datas in place and notify this adapter.
        adapter = new LabelStaggeredGridViewAdapter(getActivity().getApplicationContext(), R.id.id_gridview_item_label, datas);
        mGridview.setAdapter(adapter);


    }

    /**
     * Posts the profile owner's id as userId and the viewer's id as loginId, then rebuilds datas
     * from the "result" array.
     */
    private void getTagInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("loginId", UserConfig.getInstance(getActivity()).getUserId());
        String url = "http://api.travel.example:5006/tutong/app/tag/queryUsedTag";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                // The response can arrive after the fragment is detached. Later steps need
                // getActivity() for UserConfig and the toast, so the callback stops here in that
                // case.
                if (!LabelFragment.this.isAdded() || LabelFragment.this.getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("chenyl", "标签：" + json.toString());
                    // Only "10000" rebuilds the list and "9999" shows the server-failure toast.
                    // Any other code, or a JSON error, leaves datas and the grid as they were.
                    if ("10000".equals(resultCode)) {
                        JSONArray array = json.getJSONArray("result");

                        // Clearing first keeps repeated onResume calls from stacking duplicates.
                        // For example, three tags returned on each of two resumes still leave
                        // three tags.
                        datas.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            Tag tag = new Tag();
                            tag.tagName = obj.optString("tagName");
                            // The id comes from the "id" field; optString gives an empty string
                            // when either field is missing.
                            tag.tagId = obj.optString("id");
                            datas.add(tag);
                        }

                        // Repeats initData's empty-state choice because a reload can leave the
                        // list empty.
                        if (datas.isEmpty()) {
                            no_label_tv.setVisibility(View.VISIBLE);
                            if (userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
                                no_label_tv.setText("啊哦,你还没给自己的图片贴过标签呢～");
                            } else {
                                no_label_tv.setText("暂无标签");
                            }
                        } else {
                            no_label_tv.setVisibility(View.GONE);
                            LogUtil.i("chenyl", "setAdapter");


                        }
                        // Runs after both branches, so the grid shows an empty list as well as a
                        // full one.
                        adapter.notifyDataSetChanged();
                    } else if ("9999".equals(resultCode)){
                        Utils.getInstance().showTextToast(LabelFragment.this.getString(R.string.tip_server_fail), LabelFragment.this.getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LabelFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on every resume, so returning from a tag's detail screen refreshes the
        // grid.
        getTagInfo();
        MobclickAgent.onPageStart("LabelFragment");
    }

    /**
     * Plain holder for one tag. Its two fields become the tagName and tagId extras on click.
     */
    public class Tag {
        public String tagName;
        public String tagId;
    }
}
