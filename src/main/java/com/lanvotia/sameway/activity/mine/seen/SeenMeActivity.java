/*
 * Shows the visitor summary: total and today's counts, plus a list of visitors grouped by creation
 * date. Each time the activity comes to the foreground, onResume posts the user id and the
 * response rebuilds the screen. A zero total hides the list and shows a placeholder layout
 * instead. Parsed entries are tagged so the first entry of each date differs from the ones after
 * it, and later entries also get an end flag from a running count compared against pageCount. The
 * shared list is then replaced entirely and the adapter is notified.
 */
package com.lanvotia.sameway.activity.mine.seen;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.SeenListViewAdapter;
import com.lanvotia.sameway.model.SeenUserlist;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谁看过我
 * SeenMeActivity
 */
public class SeenMeActivity extends BaseActivity{
	ArrayList<SeenUserlist> data = new ArrayList<SeenUserlist>();
	SeenListViewAdapter adapter;
	private TextView totalNum,todayNum;
	String userId;
	String visiter_num;
	/**
	 * Running position within the current date group. It is a field, so it keeps its value between
	 * entries and across fetches, and it is reset only by the grouping loop.
	 */
	int count;
	private LoadMoreListView listview;
	private LinearLayout ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seenme);

		initView();
		initData();
	}



	/**
	 * initView
	 */
	private void initView() {
		totalNum = (TextView) findViewById(R.id.totalnum);
		todayNum = (TextView) findViewById(R.id.todaynum);
		listview = (LoadMoreListView) findViewById(R.id.listview);
		ll = (LinearLayout)findViewById(R.id.ll);


	}

	/**
	 * initData
	 */
	private void initData() {

		setTitleText("谁看过我");
		userId = UserConfig.getInstance(this).getUserId();
		// titleBack comes from BaseActivity.
		titleBack.setText("我的");
		//创建适配器
		adapter = new SeenListViewAdapter(this, data, R.layout.seen_item);

		// No load-more listener is registered. The whole list is replaced on every fetch.
		listview.setAdapter(adapter);
	}


	private void getUserInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		String url = "http://api.service.example:5006/tutong/app/userInfo/queryUserVistorByUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(SeenMeActivity.this, R
						.string.tip_network_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "谁看过我列表" + json.toString());
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						JSONObject result=json.getJSONObject("result");
						int vistorAllCount=result.getInt("vistorAllCount");
						int vistorDateCount=result.getInt("vistorDateCount");
						int pageCount=result.getInt("pageCount");
						//修改数据
						totalNum.setText("总访客量: " + vistorAllCount);
						todayNum.setText("今日访客量: " + vistorDateCount);
						// A total of 0 swaps in the ll placeholder. Otherwise the list is shown
						// and the placeholder hidden.
						if(vistorAllCount==0){
							listview.setVisibility(View.GONE);
							ll.setVisibility(View.VISIBLE);
						}else{
							listview.setVisibility(View.VISIBLE);
							ll.setVisibility(View.GONE);
						}
						
						List<SeenUserlist> list = getData(result);
						//日期集合
						List<String> ll=new ArrayList<String>();
						for(int i=0;i<list.size();i++){
							String time=list.get(i).getCreateTime();
							// Example with pageCount 2 and three entries on the same date: the
							// first gets tag "0" and count 1. The second gets tag "1", count 2,
							// and end "1". The third reaches count 3, which is above 2, so it gets
							// end "0" and count resets to 0. The first entry of a date never has
							// setEnd called.
							if(!ll.contains(time)){
								ll.add(time);
								list.get(i).setTag("0");
								count=1;
							}else{
								list.get(i).setTag("1");
								++count;
								if(count>pageCount){
									list.get(i).setEnd("0");
									count = 0;
								}else{
									list.get(i).setEnd("1");
								}
							}
						}
						// Replacing rather than appending keeps a refetch on resume from
						// duplicating rows.
						data.clear();
						data.addAll(list);
						adapter.notifyDataSetChanged();
					} else if (resultCode == 9998) {
						Toast.makeText(SeenMeActivity.this, R.string.reset_fail_5,
								Toast.LENGTH_SHORT).show();
					} else if (resultCode == 9999) {
						Toast.makeText(SeenMeActivity.this, R.string.reset_fail_6,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Reads the "userlist" array nested in the result object, using the same defaults for missing
	 * fields as the detail screen.
	 */
	private List<SeenUserlist> getData(JSONObject s) throws JSONException {
		List<SeenUserlist> list = new ArrayList<>();
		JSONArray array = s.getJSONArray("userlist");
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.getJSONObject(i);
				SeenUserlist seen = new SeenUserlist();
				seen.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				seen.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
				seen.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
				seen.setSex(obj.has("sex") ? obj.getString("sex") : "");
				seen.setContent(obj.has("content") ? obj.getString("content") : "");
				seen.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
				seen.setUpdateTime(obj.has("updateTime") ? obj.getLong("updateTime") : 0l);
				seen.setLev(obj.has("lev") ? obj.getInt("lev") : 0);
				list.add(seen);
			}
		}
		return list;
	}





	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the counts and list on first launch and
		// on every later return to the foreground.
		getUserInfo();
	}

}
