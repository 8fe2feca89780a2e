/*
 * Lists all hot interest tags in a paged list, ten per request, and opens InterestMainActivity for
 * a tapped row. onCreate builds the list and adapter in init and then calls loadData. Each
 * response goes through pressJson, which appends rows to the shared data list and reads the
 * server's expand flag to tell the list whether more pages exist. Later pages come through
 * loadMore, using the createTime of the last loaded row as the cursor. The error view's reload
 * clears data and starts again from the first page.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.NetErrorView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestAllActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
	private Context context;
	private LoadMoreListView listview;
	private CommonAdapter<InterestWords> adapter;
	/**
	 * Backs the adapter directly; pressJson appends to it and the reload listener clears it, and
	 * its last element supplies the paging cursor.
	 */
	private ArrayList<InterestWords> data = new ArrayList<InterestWords>();
	private NetErrorView netError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_interest_all);
		setTitleText("所有感冒词");
		init();
		loadData();
	}

	/**
	 * Time of the previous title-bar click, used to detect a second click within one second.
	 */
	private long lastClickTime = 0;

	private void init() {
		listview = (LoadMoreListView) findViewById(R.id.list);
		netError = (NetErrorView) findViewById(R.id.netError);
		netError.setReloadListener(new NetErrorView.ReloadListener() {
			@Override
			public void reLoad() {
				// Clearing first makes loadData leave out createTime, so the request starts again
				// from the first page.
				data.clear();
				loadData();
				listview.loadMoreStart();
			}
		});
		adapter = new CommonAdapter<InterestWords>(this, data, R.layout.item_interest_attention) {
			@Override
			public void convert(ViewHolder helper, InterestWords item, int position) {
				ImageView img = (ImageView) helper.getView(R.id.img);
				TextView name = (TextView) helper.getView(R.id.name);
				TextView description = (TextView) helper.getView(R.id.description);
				TextView red_dot = (TextView) helper.getView(R.id.red_dot);
				InterestWords word = data.get(position);
				name.setText(word.getName());
				description.setText(word.getDescription());
				if (!TextUtils.isEmpty(word.getImgUrl())) {
					ImgLoader.displayCustom(img, word.getImgUrl(), 240);
				} else {
					img.setImageResource(R.drawable.topic_default_bg);
				}
				// pressJson always sets hasNew to false, so on this screen the red dot stays
				// hidden.
				if (word.isHasNew()) {
					red_dot.setVisibility(View.VISIBLE);
				} else {
					red_dot.setVisibility(View.GONE);
				}
			}
		};
		listview.setLoadMoreAdapter(adapter);
		listview.setPageSize(10);
		listview.setLoadMoreListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions at or past the end of data, so a click on any extra row the
				// list shows beyond its items does nothing.
				if (position < data.size()) {
					toInterest(data.get(position));
				}
			}
		});

        /* 顶部点击事件 */
		titleBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A second click within 1000 ms scrolls to the top. For example, clicks at 0 ms
				// and 600 ms scroll, while a gap of 1100 ms only records the new time.
				if (System.currentTimeMillis() - lastClickTime < 1000) {
					listview.smoothScrollToPosition(0);
				}
				lastClickTime = System.currentTimeMillis();
			}
		});
	}

	/**
	 * @param word 跳转感兴趣
	 */
	private void toInterest(InterestWords word) {
		Intent intent = new Intent(this, InterestMainActivity.class);
		intent.putExtra("title", word.getName());
		intent.putExtra("extid", word.getExtid() + "");
		// State is always sent as 1 here, whatever state the server returned for the tag.
		intent.putExtra("state", 1);
		startActivity(intent);
	}


	private void loadData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
		params.addBodyParameter("pageSize", "10");
		// The first page sends no createTime; later pages send the createTime of the last row
		// held, so the server continues after it.
		if (data.size() > 0) {
			params.addBodyParameter("createTime", data.get(data.size() - 1).getCreateTime());
		}
		String url = "http://api.tagservice.example:5006/app-server/app/tags/HotTagsList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String message) {
				Utils.getInstance().showTextToast(R.string.error_network, context);
				listview.loadMoreFail();
				// The full-screen error view appears only when nothing has been loaded; a failed
				// later page only marks the list's load-more as failed.
				if (data.size() <= 0) {
					netError.setVisibility(View.VISIBLE);
					netError.loadFail();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				String json = responseInfo.result;
				pressJson(json);
			}
		});
	}

	/**
	 * Server flag for more pages: 1 ends paging and 0 lets loadMore request the next page. optInt
	 * turns a missing value into 0. The starting value of 1 does not block the first page, because
	 * onCreate calls loadData directly.
	 */
	private int expand = 1;

	private void pressJson(String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				String resultCode = obj.optString("resultCode");
				// Only resultCode "10000" counts as success; any other code marks loading as
				// failed and shows a toast.
				if ("10000".equals(resultCode)) {
					expand = obj.optInt("expand");
					JSONObject subobj = obj.getJSONObject("result");
					JSONArray array = null;
					if (subobj.has("data")) {
						array = subobj.getJSONArray("data");
					}
					if (array != null) {
						// An empty array ends paging, but the expand check below still runs and
						// sets the final list state from the flag.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject hot = array.getJSONObject(i);
								InterestWords words = new InterestWords();

								words.setExtid(hot.optString("id"));
								words.setCreateTime(hot.optString("createTime"));
								words.setName(hot.optString("name"));
								words.setState(hot.optInt("state"));
								words.setHasNew(false);

								words.setImgUrl(hot.optString("image"));
								words.setDescription(hot.optString("description"));

								data.add(words);
							}
							adapter.notifyDataSetChanged();
						} else {
							listview.loadMoreEnd();
						}
						if (expand == 1) {
							listview.loadMoreEnd();
						} else {
							listview.loadMoreStart();
						}
					} else {
						listview.loadMoreFail();
					}
				} else {
					listview.loadMoreFail();
					Utils.getInstance().showTextToast("加载失败", context);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadMore() {
		// Requests another page only while the last response reported expand 0.
		if (expand == 0) {
			loadData();
		}
	}
}
