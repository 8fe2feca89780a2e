/*
 * Shows the users taking part in one tag, given as the "extid" extra, in a paged list with
 * pull-to-refresh, and opens ProfileActivity for a tapped user. onCreate must run initView,
 * initData and initEvent in that order before loadData(true). initEvent needs the list view from
 * initView, and every request sends the extId read in initData. loadData handles both cases: a
 * refresh fetches the first page and replaces rows once the response succeeds, and loading more
 * appends rows after the updateTime of the last row.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与用户
 *
 */
public class InterestJoinUserActivity extends BaseActivity {

	/**
	 * Shared by the adapter and the click listener. A refresh empties it only after a successful
	 * response, so old rows stay visible while the request runs.
	 */
	private ArrayList<JoinUser> data = new ArrayList<JoinUser>();
	private Context context;
	private LoadMoreListView listView;
	private CommonAdapter<JoinUser> adapter;
	private String extId;
	private SwipeRefreshLayout swipe_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_joinuser);
		context = this;
		initView();
		initData();
		initEvent();
		loadData(true);
	}

	private void initView() {
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is stopped at once, not when the response arrives.
				swipe_container.setRefreshing(false);
				loadData(true);
			}
		});
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	private void initData() {
		extId = getIntent().getStringExtra("extid");
		setTitleText("参与的用户");
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the end of data are ignored.
				if (position < data.size()) {
					Intent intent = new Intent(InterestJoinUserActivity.this, ProfileActivity.class);
					intent.putExtra("friendId", data.get(position).getUserId());
					startActivity(intent);
				}
			}
		});
		adapter = new CommonAdapter<JoinUser>(context, data, R.layout.item_interest_joinuser) {
			@Override
			public void convert(ViewHolder helper, JoinUser item, int position) {
				RoundImageView head = (RoundImageView) helper.getView(R.id.user_headphoto);
				TextView user_name = (TextView) helper.getView(R.id.user_name);
				TextView user_level = (TextView) helper.getView(R.id.user_level);
				TextView user_sign = (TextView) helper.getView(R.id.user_sign);
				ImgLoader.displayAvatar(head, item.getHeadicon());
				user_name.setText(item.getNickName());
				// The level gets a "Lv." prefix, so a lev of 3 reads "Lv.3".
				user_level.setText("Lv." + item.getLev());
				user_sign.setText(item.getSign());
				// Only the exact value "M" gets the male badge; any other sex value gets the
				// female styling.
				if ("M".equals(item.getSex())) {
					user_level.setBackgroundResource(R.drawable.corner_theme_sex_man);
					user_level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
				} else {
					user_level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					user_level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
				}
			}
		};
		listView.setLoadMoreAdapter(adapter);
		listView.setPageSize(10);
		listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void loadMore() {
				loadData(false);
			}
		});
	}

	/**
	 * @param isRefresh true 刷新，false加载更多
	 */
	private void loadData(final boolean isRefresh) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tagId", extId);
		// The updateTime cursor is sent only when loading more and rows exist. A refresh, or
		// loading more on an empty list, asks for the first page.
		if (!isRefresh && data.size() > 0) {
			params.addBodyParameter("updateTime", data.get(data.size() - 1).getUpdateTime());
		}
		String url = "http://api.tagservice.example:5006/app-server/app/tags/act_users/list";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String message) {
				// A network failure keeps the existing rows and only marks load-more as failed.
				Utils.getInstance().showTextToast(R.string.error_network, context);
				listView.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				String json = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(json);
					String resultCode = obj.optString("resultCode");
					if ("10000".equals(resultCode)) {
						// getJSONObject and getJSONArray throw if result or data is missing. That
						// lands in the catch below, which prints the error and leaves the list
						// unchanged.
						JSONArray arr = obj.getJSONObject("result").getJSONArray("data");
						// totalNum is read from the top level of the response, not from result.
						String totleNum = obj.optString("totalNum");
						setTitleText("参与的用户 (" + totleNum + ")");
						// Rows are cleared only here, after the response has parsed, so a failed
						// refresh keeps the rows already shown.
						if (isRefresh) {
							data.clear();
						}
						for (int i = 0; i < arr.length(); i++) {
							JoinUser ju = new JoinUser();
							JSONObject subobj = arr.getJSONObject(i);
							ju.setHeadicon(subobj.optString("headicon"));
							ju.setUserId(subobj.optString("userId"));
							ju.setNickName(subobj.optString("nickName"));
							ju.setLev(subobj.optString("lev"));
							ju.setSex(subobj.optString("sex"));
							ju.setSign(subobj.optString("sign"));
							ju.setTargetArea(subobj.optString("targetArea"));
							ju.setUpdateTime(subobj.optString("updateTime"));
							data.add(ju);
						}
						// Hands the list the number of rows in this page, alongside the page size
						// of 10 set in initEvent, before the adapter redraws.
						listView.loadMoreState(arr.length());
						adapter.notifyDataSetChanged();
					} else {
						// On any other result code, the server's resultMsg is shown as the toast.
						Utils.getInstance().showTextToast(obj.optString("resultMsg"), context);
						listView.loadMoreFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


}
