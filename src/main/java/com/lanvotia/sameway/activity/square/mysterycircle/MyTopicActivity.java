/*
 * Lists the topics the current user started, gathered across the four topic types, and lets the
 * user open or delete them. A refresh clears the loading buffer and runs loadType as a chain of
 * requests. Each response keeps the user's own topics, then asks for the next page of the same
 * type or moves on to the next type. Only after the last type is the buffer copied into data and
 * shown. data backs the adapter and is changed by deletes and by results from TopicInfoActivity;
 * loading only collects topics during a refresh.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.TbTopicVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的话题：空乘密语里自己发起的话题(四个分类)，可以进入话题，也可以删除。
 */
public class MyTopicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The topic types are queried in this order, and a refresh runs through all of them one
	 * request at a time.
	 */
	private static final String[] TYPES = { "1", "2", "3", "4" };

	private SwipeRefreshLayout mSwipeLayout;
	private LoadMoreListView messageList;
	private CommonAdapter<TbTopicVo> adapter;
	private ArrayList<TbTopicVo> data = new ArrayList<TbTopicVo>();
	/**
	 * Collects topics across the whole request chain, so the visible list is replaced in one step
	 * rather than type by type.
	 */
	private ArrayList<TbTopicVo> loading = new ArrayList<TbTopicVo>();
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_stery_circle_home);
		setTitleText("我的话题");
		userId = UserConfig.getInstance(this).getUserId();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		messageList = (LoadMoreListView) findViewById(R.id.message_list1);
		adapter = new CommonAdapter<TbTopicVo>(this, data, R.layout.item_styc_main) {
			@Override
			public void convert(ViewHolder helper, final TbTopicVo item, final int position) {
				RoundImageView photo = (RoundImageView) helper.getView(R.id.styc_item_photo);
				TextView title = (TextView) helper.getView(R.id.styc_item_title);
				TextView content = (TextView) helper.getView(R.id.styc_item_content);
				TextView delete = (TextView) helper.getView(R.id.styc_item_delete);
				String titleStr = item.getTopicName();
				if ("1".equals(item.getAnonymityState())) {
					titleStr += "(匿名)";
				}
				title.setText(titleStr);
				content.setText(item.getTopicDescription());
				ImgLoader.displayAvatar(photo, item.getUserInfo().getUserPhotoId());
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(item);
					}
				});
			}
		};
		messageList.setLoadMoreAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the size of data are ignored, so only rows backed by a
				// topic open one.
				if (position < data.size()) {
					Intent intent = new Intent(MyTopicActivity.this, TopicInfoActivity.class);
					// The position is sent along and read back in onActivityResult to find which
					// row to update.
					intent.putExtra("curTopic", data.get(position));
					intent.putExtra("position", position);
					startActivityForResult(intent, TopicInfoActivity.REQUEST_TOPICINFO);
				}
			}
		});
		findViewById(R.id.id_img_sterycircle_scroll_top).setVisibility(View.GONE);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Clears only the buffer. The shown data stays until the chain finishes, so an early
		// failure leaves the old list visible.
		loading.clear();
		loadType(0, null);
	}

	/**
	 * Reads the topics of TYPES[index] page by page (a page ends at the createTime of its last
	 * topic) and keeps the user's own; after the last type the list shows them.
	 */
	private void loadType(final int index, final String currentTime) {
		// Reached once every type is done: the collected topics replace the shown list in one
		// step, and both progress indicators stop.
		if (index >= TYPES.length) {
			data.clear();
			data.addAll(loading);
			adapter.notifyDataSetChanged();
			messageList.loadMoreEnd();
			mSwipeLayout.setRefreshing(false);
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		params.addBodyParameter("type", TYPES[index]);
		String url;
		// A null time means the first page of a type, fetched by page number. Later pages are
		// fetched from the createTime of the previous page's last topic.
		if (currentTime == null) {
			params.addBodyParameter("currentPageNum", "1");
			url = "http://api.topics.example:5006/app/tbTopic/queryAllTopicDownByParams";
		} else {
			params.addBodyParameter("currentTime", currentTime);
			url = "http://api.topics.example:5006/app/tbTopic/queryAllTopicByParams";
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), MyTopicActivity.this);
				mSwipeLayout.setRefreshing(false);
				messageList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String result) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A non-success code goes to onFailure with no exception, which stops the
					// chain. Topics already collected stay in loading until the next refresh
					// clears it.
					if (!"10000".equals(json.getString("resultCode"))) {
						onFailure(null, json.optString("resultMsg"));
						return;
					}
					JSONArray array = json.optJSONArray("result");
					// An empty page ends the current type and starts the next type from its first
					// page.
					if (array == null || array.length() == 0) {
						loadType(index + 1, null);
						return;
					}
					String lastTime = null;
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Recorded for every topic, not only the user's own, because paging
						// follows the last item of the page as the server returned it.
						lastTime = obj.optString("createTime");
						if (userId != null && userId.equals(obj.optString("userId"))) {
							loading.add(getTopic(obj, TYPES[index]));
						}
					}
					// a page that ends where the last one did means no older topics are left
					if (lastTime.equals(currentTime)) {
						loadType(index + 1, null);
					} else {
						loadType(index, lastTime);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response ends the chain the same way a network failure does.
					onFailure(null, e.getMessage());
				}
			}
		});
	}

	private TbTopicVo getTopic(JSONObject obj, String type) {
		TbTopicVo topic = new TbTopicVo();
		UserDB user = new UserDB();
		user.setUserId(obj.optString("userId"));
		user.setUserPhotoId(obj.optString("headIcon"));
		topic.setUserInfo(user);
		topic.setTopState(obj.optInt("topState"));
		topic.setTopicName(obj.optString("topicName").replace("\n", ""));
		topic.setTopicDescription(obj.optString("topicDescription"));
		topic.setCreateTime(obj.optString("createTime"));
		topic.setAnonymityState(obj.optString("anonymityState"));
		topic.setTopicId(obj.optString("topicId"));
		topic.setBrowseNumber(obj.optString("browseNumber", "0"));
		topic.setPasterNumber(obj.optString("pasterNumber", "0"));
		// The type comes from the request, not from the JSON, so each topic records which entry of
		// TYPES it was found under.
		topic.setType(type);
		return topic;
	}

	private void confirmDelete(final TbTopicVo item) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除该话题吗？该话题下的所有贴纸及评论会被全部删除。");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTopic(item);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setEditTextVisible(false);
		builder.create().show();
	}

	private void deleteTopic(final TbTopicVo item) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("topicId", item.getTopicId());
		String url = "http://api.topics.example:5006/app/tbTopic/deleteTopicByTopicId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), MyTopicActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String result) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if ("10000".equals(json.getString("resultCode"))) {
						// The item is removed from data by equals and the list is refreshed
						// without a reload. The SEND_TIPIC_TYPE broadcast then goes out to any
						// receivers registered for that action.
						data.remove(item);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast("删除成功", MyTopicActivity.this);
						sendBroadcast(new Intent("SEND_TIPIC_TYPE"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any result other than success, including an unreadable response, falls through
				// to the server-failure toast.
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), MyTopicActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == TopicInfoActivity.REQUEST_TOPICINFO && intent != null) {
			// Defaults to 0 when the result carries no position. The size check skips positions
			// beyond the list, for example after a delete has shortened it.
			int position = intent.getIntExtra("position", 0);
			if (position < data.size()) {
				data.get(position).setBrowseNumber(intent.getStringExtra("browseNumber"));
				data.get(position).setPasterNumber(intent.getStringExtra("pasterNumber"));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
