/*
 * Lists the rides the current user has published, one page at a time, and lets the user open or
 * delete one. upLoadMoreData posts userId, currentPageNum and pageSize and appends each non-empty
 * page to listData, advancing currentPageNum only then, so a failed or empty page is asked for
 * again with the same number. A long press asks for confirmation and then posts a delete; on
 * success that same object is removed from listData. The activity stays registered with EventBus
 * from onCreate to onDestroy, and an SFCarInfoModel event drops the entry with the matching id
 * when its delState is "Y". After every load or delete, the tip view and the list swap visibility
 * depending on whether listData is empty.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.SFCarMineAdapter;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.SFCarListModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFCarMineActivity extends BaseActivity {

	private LoadMoreListView sfcarMineLmlvList;
	private TextView sfcarMineTvTip;

	/**
	 * Shared by the adapter, the click handlers, both network callbacks and the EventBus handler;
	 * all of them run on the main thread.
	 */
	private List<SFCarInfoModel> listData = new ArrayList<SFCarInfoModel>();
	private SFCarMineAdapter adapter;
	private String userId;
	private int pageSize = 10;
	/**
	 * One-based number of the next page to request. After two non-empty pages it is 3, and an
	 * empty, failed or non-10000 response leaves it unchanged.
	 */
	private int currentPageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfcar_mine);
		// Registration here pairs with unregister in onDestroy, so events reach this instance only
		// while it exists.
		EventBus.getDefault().register(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		sfcarMineLmlvList = (LoadMoreListView) findViewById(R.id.sfcar_mine_lmlv_list);
		sfcarMineTvTip = (TextView) findViewById(R.id.sfcar_mine_tv_tip);
	}

	private void initData() {
		setTitleText("我的拼车");
		// titleBack is inherited from BaseActivity and is relabelled here.
		titleBack.setText("我的");
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
		adapter = new SFCarMineAdapter(this, listData, R.layout.item_sfcar_mine);
		sfcarMineLmlvList.setLoadMoreAdapter(adapter);
		sfcarMineLmlvList.setPageSize(pageSize);
		// The first page is requested only after userId and the adapter are set, since both the
		// request and the callback need them.
		upLoadMoreData();
	}

	private void initEvent() {
		sfcarMineLmlvList.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void loadMore() {
				upLoadMoreData();
			}
		});
		sfcarMineLmlvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long presses on positions past the loaded data, such as an extra list row, open
				// no dialog.
				if (position < listData.size()) {
					showIsDelDialog(listData.get(position));
				}
				// Returning true marks the long press as handled, so releasing the press does not
				// also fire the item click and open the detail screen.
				return true;
			}
		});
		sfcarMineLmlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < listData.size()) {
					Intent intent = new Intent(getApplicationContext(), SFCarInfoActivity.class);
					// The extra is passed as Serializable, so SFCarInfoModel must implement it or
					// the cast throws ClassCastException.
					intent.putExtra("sfCarInfoModel", (Serializable) listData.get(position));
					startActivity(intent);
				}
			}
		});
	}

	//上拉加载更多数据
	private void upLoadMoreData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("currentPageNum", "" + currentPageNum);//当前页码
		params.addBodyParameter("pageSize", "" + pageSize);
		String url = "http://api.carpool.example:5006/tutong/app/freeRide/queryMyFreeRide";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				sfcarMineLmlvList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				SFCarListModel sfCarListModel = JSON.parseObject(responseInfo.result, SFCarListModel.class);
				int resultCode = sfCarListModel.getResultCode();
				LogUtil.i("sameway", "上拉数据：json=" + responseInfo.result);
				if (10000 == resultCode) {
					List<SFCarInfoModel> tempList = sfCarListModel.getResult().getData();
					if (tempList != null && tempList.size() > 0) {
						// Incremented before appending: a first page of 10 items moves
						// currentPageNum from 1 to 2, so the next loadMore asks for page 2.
						currentPageNum += 1;
						listData.addAll(tempList);
						adapter.notifyDataSetChanged();
						sfcarMineLmlvList.loadMoreState(tempList.size());
					} else {
						sfcarMineLmlvList.loadMoreEnd();
					}
				} else {
					sfcarMineLmlvList.loadMoreFail();
				}
				// Runs after every response, failures included, so the tip replaces the list
				// whenever nothing has been loaded yet.
				if (listData.size() <= 0) {
					sfcarMineTvTip.setVisibility(View.VISIBLE);
					sfcarMineLmlvList.setVisibility(View.GONE);
				} else {
					sfcarMineTvTip.setVisibility(View.GONE);
					sfcarMineLmlvList.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 显示是否删除弹框
	 *
	 * @param sfcar
	 */
	private void showIsDelDialog(final SFCarInfoModel sfcar) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除你所发布的这条拼车信息吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
										int which) {
						// The dialog is closed first; deleteData only starts an asynchronous
						// request and the list changes later in its callback.
						dialog.dismiss();
						deleteData(sfcar);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		builder.setEditTextVisible(false);
		builder.create().show();
	}

	/**
	 * 删除数据
	 *
	 * @param sfcar
	 */
	private void deleteData(final SFCarInfoModel sfcar) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The id is turned into a string by appending it to "", because body parameters are
		// strings.
		params.addBodyParameter("id", sfcar.getId() + "");
		params.addBodyParameter("userId", userId);
		String url = "http://api.carpool.example:5006/tutong/app/freeRide/deleteMyFreeRide";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SameWayApplication.getContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					int resultCode = json.getInt("resultCode");
					String resultMsg = json.getString("resultMsg");
					if (10000 == resultCode) {
						// Removes the first element equal to sfcar, which is the object taken from
						// listData at the long press, then redraws the list.
						listData.remove(sfcar);
						adapter.notifyDataSetChanged();
					} else {
						Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after a parse error too, so the visibility always matches what
				// listData now holds.
				if (listData.size() <= 0) {
					sfcarMineTvTip.setVisibility(View.VISIBLE);
					sfcarMineLmlvList.setVisibility(View.GONE);
				} else {
					sfcarMineTvTip.setVisibility(View.GONE);
					sfcarMineLmlvList.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 通知更新适配器数据列表
	 *
	 * @param model
	 */
	public void onEventMainThread(SFCarInfoModel model) {
		// A null model, or one whose id matches no entry, removes nothing, but the adapter is
		// still refreshed below.
		for (int i = 0; i < listData.size(); i++) {
			if (model != null && model.getId() == listData.get(i).getId()) {
				// 此时这里二次判断是否删除
				if (model != null && model.getDelState().equals("Y")) {
					listData.remove(i);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy, which ends the registration made in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
