/*
 * Shows a paged, filterable list of ride-share posts (SFCarInfoModel) in a pull-to-refresh list
 * that also loads more items on scroll. On first visibility the list is filled from a per-user
 * cached JSON response, then upLoadMoreData fetches from the server. upLoadMoreData either appends
 * the next page or, while isLoad is true, replaces the list. downRefreshData always replaces the
 * list with the newest page. Each successful response is written back to the cache by saveCache.
 * EventBus events, received between onCreateView and onDestroyView, set search filters, patch or
 * remove single items, or trigger a refresh.
 */
package com.lanvotia.sameway.activity.friendsCircle.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.plus.SFCarSendActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarInfoActivity;
import com.lanvotia.sameway.adapter.SFCarListAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.SFCarListModel;
import com.lanvotia.sameway.model.SFCarSearchEvent;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SFCarFragment extends Fragment implements LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener, Fragment1.FragmentScrollTop {

	/**
	 * Backing data for the adapter, both requests and every event handler; list positions here are
	 * the positions used by the item click handler.
	 */
	private ArrayList<SFCarInfoModel> data = new ArrayList<SFCarInfoModel>();

	private CommonAdapter<SFCarInfoModel> adapter;
	private LoadMoreListView messageList;
	private ImageView ivScrollTop;

	/**
	 * Sent as pageSize on every request and also given to messageList, so both sides agree on how
	 * many rows make a full page.
	 */
	private final int pageCount = 10;
	private String userId;

	//解决切换页面重新初始化问题
	private boolean isInit = false;

	private SwipeRefreshLayout invite_swipe_container;
	/**
	 * While true, the next non-empty load-more response replaces data instead of appending, and no
	 * updateTime cursor is sent; it is cleared after that response, on failure, or on an error
	 * code.
	 */
	private boolean isLoad = false;//是否是上拉加载更多

	/**
	 * Null until a search event arrives; once set, its non-empty fields filter every later
	 * load-more and refresh request.
	 */
	private SFCarSearchEvent event;//搜索信息
	private String isLastRow = "1";
	private boolean isSelectTop = false;//选择完筛选确定后是否滑到了顶部
	private String position = "";//点击列表的那一项

	/**
	 * Becoming visible re-reads userId. On the first visit, or whenever the list is empty, it
	 * shows cached items straight away and then requests fresh data to replace them.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			userId = UserConfig.getInstance(getActivity()).getUserId();
			if (!isInit || data.size() <= 0) {
				List<CacheDB> list = DataSupport.where("userId = ?", userId).find(CacheDB.class);
				if (list != null && list.size() > 0) {
					CacheDB cacheDB = list.get(0);
					if (cacheDB.getDestinaDynamicJson() != null) {
						SFCarListModel sfCarListModel = JSON.parseObject(cacheDB.getDestinaDynamicJson(), SFCarListModel.class);
						// 10000 is the success code, the same one the request callbacks check
						// before using a result.
						if (10000 == sfCarListModel.getResultCode()) {
							data.clear();
							data.addAll(sfCarListModel.getResult().getData());
						}
					}
				}
				// Setting isLoad first makes the request go out without updateTime and makes its
				// response replace the cached items. For example, 10 cached rows are swapped for
				// the 10 rows returned.
				isLoad = true;
				upLoadMoreData();
				isInit = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration here is paired with the unregister call in onDestroyView, so the
		// onEventMainThread handlers only run while the view exists.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_sfcar_list, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs here, after onCreateView has called initView, because it needs messageList
		// to be found already.
		initData();
		initEvent();
	}

	private void initView(View view) {
		messageList = (LoadMoreListView) view.findViewById(R.id.sfcar_list_lmlv_message);
		//下拉刷新
		invite_swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.sfcar_list_srl_container);
		invite_swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		//置顶按钮
		ivScrollTop = (ImageView) view.findViewById(R.id.sfcar_list_iv_scrolltop);
	}

	private void initEvent() {
		messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {

			@Override
			public void handleScrollTop(int currentPosition) {
				// The scroll-to-top button appears once the current position passes 3. INVISIBLE
				// hides it but keeps its layout space, and the visibility checks skip redundant
				// set calls.
				if (currentPosition > 3) {
					if (ivScrollTop.getVisibility() != View.VISIBLE) {
						ivScrollTop.setVisibility(View.VISIBLE);
					}
				} else {
					if (ivScrollTop.getVisibility() != View.INVISIBLE) {
						ivScrollTop.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		ivScrollTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (messageList != null) {
					messageList.setSelection(0);
				}
			}
		});

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断用户是否登录、传入顺路拼车ID
				if (TextUtils.isEmpty(userId)) {
					// Without a user id, the user is sent to login and the host activity is
					// closed, so no detail page opens.
					startActivity(new Intent(getActivity(), LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
					getActivity().finish();
				} else {
					// Guards against a click position past the end of data, which would otherwise
					// throw IndexOutOfBoundsException.
					if (data.size() > position) {
						Intent i = new Intent(getActivity(), SFCarInfoActivity.class);
						// The cast needs SFCarInfoModel to implement Serializable; otherwise it
						// throws ClassCastException when the item is clicked.
						i.putExtra("sfCarInfoModel", (Serializable) data.get(position));
						startActivity(i);

						SFCarFragment.this.position = position + "";
					}
				}
			}
		});

		invite_swipe_container.setOnRefreshListener(this);//刷新
		messageList.setLoadMoreListener(this);//上拉
	}

	@Override
	public void scrollTop() {
		if (messageList != null) {
			messageList.setSelection(0);
		}
	}

	protected void initData() {
		userId = UserConfig.getInstance(getActivity()).getUserId();
		// The adapter is built on this same data list, so later changes to data are shown after
		// notifyDataSetChanged.
		adapter = new SFCarListAdapter(getActivity(), data, R.layout.item_sfcar_fragment);
		messageList.setPageSize(pageCount);
		messageList.setLoadMoreAdapter(adapter);
	}

	/**
	 * 上拉加载更多数据
	 */
	private void upLoadMoreData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();//请求参数封装
		params.addBodyParameter("userId", userId);
		// When appending to a non-empty list, the last item's updateTime acts as a cursor, while
		// currentPageNum stays "1". For example, with 10 rows loaded, the request carries the 10th
		// row's updateTime.
		if (data.size() > 0 && !isLoad) {
			params.addBodyParameter("updateTime", data.get(data.size() - 1).getUpdateTime());
		}
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", pageCount + "");

		if (event != null) {//设置搜索后的参数
			// Each filter is sent only when non-empty. Cities also send a post code looked up from
			// the city value. downRefreshData repeats this block, so the two must be kept in step.
			if (!TextUtils.isEmpty(event.sex)) {
				params.addBodyParameter("sex", event.sex);
			}
			if (!TextUtils.isEmpty(event.carType)) {
				params.addBodyParameter("type", event.carType);
			}
			if (!TextUtils.isEmpty(event.startTime)) {
				params.addBodyParameter("depaTime", event.startTime);
			}
			if (!TextUtils.isEmpty(event.startCity)) {
				params.addBodyParameter("depaPlace", event.startCity);
				params.addBodyParameter("depaPlacePostCode", CommonUtils.getPostCodeFromJson(event.startCity));
			}
			if (!TextUtils.isEmpty(event.endCity)) {
				params.addBodyParameter("destPlace", event.endCity);
				params.addBodyParameter("destPlacePostCode", CommonUtils.getPostCodeFromJson(event.endCity));
			}
			if (!TextUtils.isEmpty(event.isPicture)) {
				params.addBodyParameter("isImage", event.isPicture);
			}
		}

		String url = "http://api.carpool.example:5006/tutong/app/freeRide/searchUpFreeRide";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Clearing isLoad on failure means the next attempt appends to, rather than
				// replaces, what is shown.
				isLoad = false;
				messageList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String payLoad) {
				SFCarListModel sfCarListModel = JSON.parseObject(responseInfo.result, SFCarListModel.class);
				int resultCode = sfCarListModel.getResultCode();
				LogUtil.i("sameway", "上拉数据：json=" + responseInfo.result);
				if (10000 == resultCode) {//请求成功
					// The raw JSON of the latest successful response overwrites the previous
					// cache, including load-more pages and filtered results.
					saveCache(responseInfo.result);

					List<SFCarInfoModel> loadMoreData = sfCarListModel.getResult().getData();
					if (loadMoreData != null && loadMoreData.size() > 0) {
						if (isLoad) {//点击上拉取数据时清空数据
							data.clear();
						}
						data.addAll(loadMoreData);
						adapter.notifyDataSetChanged();//刷新列表
						// Passes the number of rows just received so the list can update its
						// load-more footer state.
						messageList.loadMoreState(loadMoreData.size());//改变上拉操作状态
						isLoad = false;
					} else {//加载完毕
						// A successful but empty page ends loading. isLoad is left unchanged on
						// this path.
						isLastRow = "0";
						messageList.loadMoreEnd();
					}
				} else {
					// Only 9999 and 9998 show a toast. Any other non-success code falls through
					// silently to the reset and loadMoreFail below.
					if ("9999".equals(String.valueOf(resultCode))) {//失败;
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SameWayApplication.getContext());
					} else if ("9998".equals(String.valueOf(resultCode))) {//参数错误
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
					}
					isLoad = false;
					messageList.loadMoreFail();
				}
			}

		});

	}

	/**
	 * 向下拉刷新数据
	 */
	private void downRefreshData() {
		// Always asks for the first page with no updateTime cursor, so a non-empty result replaces
		// the whole list and scrolls it to the top.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();//请求参数封装
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", pageCount + "");


		if (event != null) {//设置搜索后的参数
			if (!TextUtils.isEmpty(event.sex)) {
				params.addBodyParameter("sex", event.sex);
			}
			if (!TextUtils.isEmpty(event.carType)) {
				params.addBodyParameter("type", event.carType);
			}
			if (!TextUtils.isEmpty(event.startTime)) {
				params.addBodyParameter("depaTime", event.startTime);
			}
			if (!TextUtils.isEmpty(event.startCity)) {
				params.addBodyParameter("depaPlace", event.startCity);
				params.addBodyParameter("depaPlacePostCode",CommonUtils.getPostCodeFromJson(event.startCity));
			}
			if (!TextUtils.isEmpty(event.endCity)) {
				params.addBodyParameter("destPlace", event.endCity);
				params.addBodyParameter("destPlacePostCode",CommonUtils.getPostCodeFromJson(event.endCity));

			}
			if (!TextUtils.isEmpty(event.isPicture)) {
				params.addBodyParameter("isImage", event.isPicture);
			}
		}

		String url = "http://api.carpool.example:5006/tutong/app//freeRide/searchDownFreeRide";//下拉刷新
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			// A failed refresh changes neither the data nor the list state.
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String payLoad) {
				SFCarListModel sfCarListModel = JSON.parseObject(responseInfo.result, SFCarListModel.class);
				int resultCode = sfCarListModel.getResultCode();
				LogUtil.i("sameway", "下拉数据：json=" + responseInfo.result);
				if (10000 == resultCode) {//请求成功
					saveCache(responseInfo.result);

					List<SFCarInfoModel> downRefreshData = sfCarListModel.getResult().getData();
					if (downRefreshData != null && downRefreshData.size() > 0) {
						// isLastRow is set to "0" just before the check below, so loadMoreStart
						// always runs after a non-empty refresh, re-enabling loading after an
						// earlier loadMoreEnd.
						isLastRow = "0";
						data.clear();
						data.addAll(downRefreshData);
						adapter.notifyDataSetChanged();//刷新列表
						messageList.setSelection(0);
						isLoad = false;
						if (isLastRow.equals("0")) {
							messageList.loadMoreStart();
						}
					} else {//加载完毕
						if (isSelectTop) {//选择完过滤条件，滑动到顶部了，就让上拉加载回到初始状态
							messageList.loadMoreEnd();
							isSelectTop = false;
						}
					}
				} else if ("9999".equals(String.valueOf(resultCode))) {//系统错误
					Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SameWayApplication.getContext());
				} else if ("9998".equals(String.valueOf(resultCode))) {//参数错误
					Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
				}
			}

		});

	}

	/**
	 * 保存数据到缓存中
	 */
	private void saveCache(String jsonStr) {
		// Keeps one cache entry per userId. An existing row gets the new JSON via updateAll, which
		// writes to every row matching that userId; otherwise a new row is saved.
		List<CacheDB> list = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
		if (list != null && list.size() > 0) {
			CacheDB cacheDB = list.get(0);
			cacheDB.setDestinaDynamicJson(jsonStr);
			cacheDB.updateAll("userId = ?", userId);
		} else {
			CacheDB cacheDB = new CacheDB();
			cacheDB.setUserId(userId);
			cacheDB.setDestinaDynamicJson(jsonStr);
			cacheDB.save();
		}
	}

	@Override
	public void loadMore() {
		// Called by the list when the user scrolls to the end. isLoad is normally false here, so
		// results are appended.
		upLoadMoreData();
	}

	@Override
	public void onRefresh() {
		// Waits one second on a background thread, then signals the handler so the request is
		// started on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created without a Looper argument, this Handler binds to the thread that constructs the
	 * fragment, so handleMessage runs there. It treats any message the same way.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			downRefreshData();//刷新
			// The spinner is hidden as soon as the request is sent, not when its response arrives.
			invite_swipe_container.setRefreshing(false);
		}
	};

	/**
	 * 搜索完成加载并清空原始数据
	 */
	public void onEventMainThread(SFCarSearchEvent event) {
		// Clearing data first means upLoadMoreData sends no updateTime, so the first page matching
		// the new filters is loaded. The stored event keeps those filters for later requests.
		if (event != null && event.isSearch) {
			data.clear();
			adapter.notifyDataSetChanged();
			this.event = event;
			upLoadMoreData();
		}
	}

	/**
	 * 改变数据
	 */
	public void onEventMainThread(SFCarInfoModel model) {
		// Finds the item with the same id and copies the collect state only when it is 0 or 1.
		// Enrolment is only ever moved to "0".
		for (int i = 0; i < data.size(); i++) {
			if (model != null && model.getId() == data.get(i).getId()) {
				if (model.getCollectState() == 0) {
					data.get(i).setCollectState(0);
				} else if (model.getCollectState() == 1) {
					data.get(i).setCollectState(1);
				}
				if (model.getIsEnroll().equals("0")) {
					data.get(i).setIsEnroll("0");
				}
				break;
			}
		}

		if (model != null && model.getIsUpdate().equals("1")) {
			// This refresh is asynchronous, so the deletion below still acts on the current list
			// before the new page arrives.
			downRefreshData();//刷新数据
		}

		if (model != null && model.getDelState().equals("Y")) {
			for (int i = 0; i < data.size(); i++) {
				if (model.getId() == data.get(i).getId()) {
					data.remove(i);//删除
					break;
				}
			}
		}

		adapter.notifyDataSetChanged();//刷新数据
	}

	/**
	 * 刷新数据
	 */
	public void onEventMainThread(SFCarSendActivity.SFCarSendEvent event) {
		// After a new post is sent, reloads the first page so the post can appear at the top.
		if (event != null && event.isSend) {
			downRefreshData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here matches the registration in onCreateView, so a recreated view
		// registers again without doubling up.
		EventBus.getDefault().unregister(this);
	}
}
