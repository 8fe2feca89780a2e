/*
 * Shows a pull-to-refresh, load-more list of carpool posts, kept in the shared data list and drawn
 * by an SFCarListAdapter. The first page is loaded in onCreate. Scrolling to the end calls
 * upLoadMoreData, which appends the next page using the last row's updateTime as a cursor. A swipe
 * gesture calls downRefreshData after a one-second delay, and that call replaces the whole list.
 * EventBus events and local broadcasts from other screens change, remove or reload rows, apply
 * search filters (stored in event and sent with every later request), or open a share dialog after
 * a post is sent.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.adapter.SFCarListAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.SFCarListModel;
import com.lanvotia.sameway.model.SFCarSearchEvent;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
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

/**
 * 拼车
 */
public class SFCarActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	private LoadMoreListView messageList;
	/**
	 * Backing list shared by the adapter, the item-click handler and both request callbacks, so it
	 * must be changed only on the main thread and followed by notifyDataSetChanged.
	 */
	private ArrayList<SFCarInfoModel> data = new ArrayList<SFCarInfoModel>();
	private BaseAdapter adapter;
	private SwipeRefreshLayout invite_swipe_container;
	private ImageView ivScrollTop;
	private String userId;
	private Context context;
	/**
	 * Given to the list view as its page size, matching the "10" sent as pageSize in both
	 * requests.
	 */
	private final int pageCount = 10;
	private boolean isInit = false;
	/**
	 * When true, the next load-more request omits updateTime and its result replaces the list
	 * instead of being appended; both callbacks reset it to false.
	 */
	private boolean isLoad = false;
	/**
	 * Set to "0" when a load-more returns no rows or a refresh returns rows; downRefreshData reads
	 * it to decide whether to re-enable load-more.
	 */
	private String isLastRow = "1";
	/**
	 * Only read and cleared in downRefreshData, where an empty refresh result ends load-more only
	 * while this is true.
	 */
	private boolean isSelectTop = false;
	/**
	 * String form of the last clicked row index, recorded when the detail screen is opened.
	 */
	private String position = "";
	/**
	 * Current search filters from SFCarSearchEvent; null means requests carry only userId and
	 * paging fields.
	 */
	private SFCarSearchEvent event ;
    /**
     * Registered in initEvent and unregistered in onDestroy; the null check there covers a destroy
     * before initEvent ran.
     */
    private BroadcastReceiver receiver = null;
    
    private ImageView ivSFFilter = null ;
    private ImageView ivSFnew = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sfcar_list);
		context = this;
		// Registering before the first request means search, update and send events are received
		// as soon as the screen exists; onDestroy undoes this.
		EventBus.getDefault().register(this);
		// initView must run first because initData and initEvent use the views it finds, and
		// initData must create the adapter before upLoadMoreData's callback calls
		// notifyDataSetChanged.
		initView();
		initData();
		upLoadMoreData();
		initEvent();
	}

	private void initView() {
		setTitleText("拼车");
		messageList = (LoadMoreListView) findViewById(R.id.sfcar_list_lmlv_message);
		invite_swipe_container = (SwipeRefreshLayout) findViewById(R.id.sfcar_list_srl_container);
		invite_swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		ivScrollTop = (ImageView) findViewById(R.id.sfcar_list_iv_scrolltop);
		
		ivSFFilter = (ImageView)findViewById(R.id.title_filter) ;
		ivSFnew = (ImageView)findViewById(R.id.title_new) ;
		ivSFFilter.setVisibility(View.VISIBLE) ;
		ivSFnew.setVisibility(View.VISIBLE) ;
		titleBack.setText("发现");
	}

	/**
	 * Passes the current filters, possibly null, to the search screen; the filters come back later
	 * as an SFCarSearchEvent.
	 */
	public void onSearch(View v){
		Intent intent = new Intent(this, SFCarSearchActivity.class) ;
		intent.putExtra("data",event) ;
		startActivity(intent) ;
	}
	
	private void initEvent() {
		messageList.setRefreshLayout(invite_swipe_container);
		messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
			@Override
			public void handleScrollTop(int position) {
				// The scroll-to-top button appears once the reported position exceeds 3, so at
				// position 4 it shows and at 3 it hides; the visibility checks avoid setting the
				// same state again.
				if (position > 3) {
					if (ivScrollTop.getVisibility() != View.VISIBLE) {
						ivScrollTop.setVisibility(View.VISIBLE);
					}
				} else if (ivScrollTop.getVisibility() != View.INVISIBLE) {
					ivScrollTop.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		ivSFFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearch(v);
			}
		});
		
		ivSFnew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SFCarActivity.this, SFCarSelectChengKeOrCheZhu.class));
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
				// userId is read once in initData, so a login made after that is not seen here;
				// without an id the user is sent to login and this screen is closed.
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(context, LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!", context);
					finish();
				} else {
					// Guards against a position beyond the list, such as a footer row added by the
					// load-more view.
					if (data.size() > position) {
						Intent intent = new Intent(context, SFCarInfoActivity.class);
						intent.putExtra("sfCarInfoModel", (Serializable) data.get(position));
						intent.putExtra("position", position);
						// The index travels with the request so onActivityResult can update that
						// same row when the detail screen returns.
						startActivityForResult(intent, SFCarListAdapter.REQUEST_CAR_INFO);
						SFCarActivity.this.position = position + "";
					}
				}
			}
		});
		invite_swipe_container.setOnRefreshListener(this);
		messageList.setLoadMoreListener(this);
		
		  // "action_remark" only redraws the list; "SFCAR_SEND_SUCCESS" opens a share dialog for
		  // the post just sent.
		  receiver = new BroadcastReceiver() {

		        @Override
		        public void onReceive(Context context, Intent intent) {
		            if("action_remark".equals(intent.getAction())) {
		            	adapter.notifyDataSetChanged();
		            }
		            if ("SFCAR_SEND_SUCCESS".equals(intent.getAction())) {
						boolean isWeChatShare = intent.getBooleanExtra("isWeChatShare", false);
						boolean isQzoneShare = intent.getBooleanExtra("isQzoneShare", false);
						boolean isSinaShare = intent.getBooleanExtra("isSinaShare", false);
				        // The first true flag picks the channel code passed to the dialog, "1",
				        // "2" or "3" in that order, so with the first and third flags set the code
				        // is "1"; all three flags are still passed on.
				        if (isWeChatShare || isQzoneShare || isSinaShare) {
				        	 String shareImage =intent.getStringExtra("shareimage");
				        	 String url = "http://admin.carpool.example:5009/tutong/app/share/freeRidePage?freeRideId=" + intent.getStringExtra("sfcarId") + "&userId=" + UserConfig.getInstance().getUserId();
				        	if (isWeChatShare)
								UMengUtil.showShareDialog((Activity) context, "1", "#发布拼车#",
										url, shareImage, isWeChatShare, isQzoneShare, isSinaShare);
							else if (isQzoneShare)
								UMengUtil.showShareDialog((Activity) context, "2", "#发布拼车#",
										url, shareImage, isWeChatShare, isQzoneShare, isSinaShare);
							else if (isSinaShare)
								UMengUtil.showShareDialog((Activity) context, "3", "#发布拼车#",
										url, shareImage, isWeChatShare, isQzoneShare, isSinaShare);
								
						}
				      
						
					}
		        }
		    };
		    IntentFilter filter = new IntentFilter() ;
		    filter.addAction("action_remark") ;
		    filter.addAction("SFCAR_SEND_SUCCESS") ;
		    context.registerReceiver(receiver, filter) ;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the receiver and the EventBus subscriber stops callbacks into a destroyed
		// activity.
		if(receiver != null) context.unregisterReceiver(receiver) ;
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void scrollTop() {
		if (messageList != null) {
			messageList.setSelection(0);
		}
	}

	protected void initData() {
		// The user id is fixed here and sent with every list request.
		userId = UserConfig.getInstance(context).getUserId();
		adapter = new SFCarListAdapter(this, data, R.layout.item_sfcar_fragment);

		messageList.setPageSize(pageCount);
		messageList.setLoadMoreAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Intent parameter shadows the data list field, so data here is the returned result,
		// not the rows.
		if (requestCode == SFCarListAdapter.REQUEST_CAR_INFO) {
			if (data == null)
				return;
			// A missing position extra falls back to row 0; the comment and join counts returned
			// by the detail screen are copied onto that row.
			int position = data.getIntExtra("position", 0);
			SFCarInfoModel model = (SFCarInfoModel) adapter.getItem(position);
			model.setCommentNumber(data.getStringExtra("commentCount"));
			model.setJoinNumber(data.getStringExtra("joinCount"));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 上拉加载更多
	 */
	private void upLoadMoreData() {

		HttpUtilsSign http = new HttpUtilsSign() ;
        RequestParams params = new RequestParams() ;
        params.addBodyParameter("userId", userId);
		// Cursor paging: with 10 rows loaded, the request sends data.get(9)'s updateTime, while
		// currentPageNum stays "1".
		if (data.size() > 0 && !isLoad) {
			params.addBodyParameter("updateTime", data.get(data.size() - 1).getUpdateTime());
		}
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", "10");
		// Each filter is sent only when non-empty, and a start or end city also sends a post code
		// derived from the same string by CommonUtils.getPostCodeFromJson.
		if(event != null){
			if(!TextUtils.isEmpty(event.sex)){
				params.addBodyParameter("sex", event.sex) ;
			}
			if(!TextUtils.isEmpty(event.carType)){
				params.addBodyParameter("type", event.carType);
			}
			if(!TextUtils.isEmpty(event.startTime)){
				params.addBodyParameter("depaTime", event.startTime);
			}
			if(!TextUtils.isEmpty(event.startCity)){
				params.addBodyParameter("depaPlace", event.startCity);
				params.addBodyParameter("depaPlacePostCode",CommonUtils.getPostCodeFromJson(event.startCity));
			}
			if(!TextUtils.isEmpty(event.endCity)){
				params.addBodyParameter("destPlace", event.endCity);
				params.addBodyParameter("destPlacePostCode",CommonUtils.getPostCodeFromJson(event.endCity));
			}
			if(!TextUtils.isEmpty(event.isPicture)){
				params.addBodyParameter("isImage", event.isPicture);
			}
		}
		String url = "http://api.carpool.example:5006/tutong/app/freeRide/searchUpFreeRide" ;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String body) {
				SFCarListModel sfCarModel = JSON.parseObject(responseInfo.result, SFCarListModel.class);
				int resultCode = sfCarModel.getResultCode() ;
		    	LogUtil.i("sameway", "上拉数据：json=" + responseInfo.result);
		    	// Only result code 10000 is handled as data; the list of rows is read from
		    	// result.data.
		    	if (10000 == resultCode) {
					List<SFCarInfoModel> list = sfCarModel.getResult().getData();
					if (list != null && list.size() > 0) {
						if (isLoad) {
							data.clear();
						}
						data.addAll(list);
						adapter.notifyDataSetChanged();
						// Passing the page size lets the list view judge whether more pages may
						// follow.
						messageList.loadMoreState(list.size());
						isLoad = false;
					} else {
						// An empty page ends load-more and swaps in the empty view, which shows
						// only while the list has no rows.
						isLastRow = "0";
						messageList.loadMoreEnd();
						messageList.setEmptyView(findViewById(R.id.empty));
					}
		    	} else {
					if (9999 == resultCode) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SameWayApplication.getContext());
					} else if (9998 == resultCode) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
					}
					// Any code other than 10000 marks the load as failed so the footer can be
					// retried, with a toast for 9999 and 9998.
					isLoad = false;
					messageList.loadMoreFail();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isLoad = false;
				messageList.loadMoreFail();
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	
	private void downRefreshData() {
		
		HttpUtilsSign http = new HttpUtilsSign() ;
        RequestParams params = new RequestParams() ;
        // No updateTime is sent, so the server returns the first page for the current filters.
        params.addBodyParameter("userId", userId);
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", "10");
		if(event != null){
			if(!TextUtils.isEmpty(event.sex)){
				params.addBodyParameter("sex", event.sex) ;
			}
			if(!TextUtils.isEmpty(event.carType)){
				params.addBodyParameter("type", event.carType);
			}
			if(!TextUtils.isEmpty(event.startTime)){
				params.addBodyParameter("depaTime", event.startTime);
			}
			if(!TextUtils.isEmpty(event.startCity)){
				params.addBodyParameter("depaPlace", event.startCity);
				params.addBodyParameter("depaPlacePostCode",CommonUtils.getPostCodeFromJson(event.startCity));
			}
			if(!TextUtils.isEmpty(event.endCity)){
				params.addBodyParameter("destPlace", event.endCity);
				params.addBodyParameter("destPlacePostCode",CommonUtils.getPostCodeFromJson(event.endCity));
			}
			if(!TextUtils.isEmpty(event.isPicture)){
				params.addBodyParameter("isImage", event.isPicture);
			}
		}
		String url = "http://api.carpool.example:5006/tutong/app/freeRide/searchDownFreeRide" ;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,final String body) {
				SFCarListModel sfCarModel = JSON.parseObject(responseInfo.result, SFCarListModel.class);
				int resultCode = sfCarModel.getResultCode() ;
		    	LogUtil.i("sameway", "下拉数据：json=" + responseInfo.result);
		    	if (10000 == resultCode) {
					List<SFCarInfoModel> list = sfCarModel.getResult().getData();
					if (list != null && list.size() > 0) {
						// Because isLastRow is set to "0" just before it is checked, loadMoreStart
						// always runs when a refresh returns rows, re-enabling paging that an
						// earlier empty page had ended.
						isLastRow = "0";
						data.clear();
						data.addAll(list);
						adapter.notifyDataSetChanged();
						// The list jumps back to the top, since the replaced rows start a new
						// first page.
						messageList.setSelection(0);
						isLoad = false;

						if (isLastRow.equals("0")) {
							messageList.loadMoreStart();
						}
					} else {
						// An empty refresh keeps the old rows on screen.
						if (isSelectTop) {
						
							messageList.loadMoreEnd();
							isSelectTop = false;
						}
					}
				} else if (9999 == resultCode) {
					Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SameWayApplication.getContext());
				} else if (9998 == resultCode) {
					Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void saveCache(final String jsonStr) {
		List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
		if (cacheList != null && cacheList.size() > 0) {
			CacheDB cache = cacheList.get(0);
			cache.setDestinaDynamicJson(jsonStr);
			cache.updateAll("userId = ?", userId);
		} else {
			CacheDB cache = new CacheDB();
			cache.setUserId(userId);
			cache.setDestinaDynamicJson(jsonStr);
			cache.save();
		}
	}

	@Override
	public void loadMore() {
		upLoadMoreData();
	}

	@Override
	public void onRefresh() {
		// Short delay before the refresh is carried out on the main thread
		new Thread() {
			// The background thread only waits one second, then posts to the handler so the
			// request starts and the spinner is touched on the main thread.
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so it handles messages
	 * on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 重新获取数据
			downRefreshData();
			// The spinner stops as soon as the request is sent, not when its response arrives.
			invite_swipe_container.setRefreshing(false);
		}
	};
	
	public void onEventMainThread(SFCarSearchEvent event) {
		// Search results replace the list: rows are cleared first, so the following upLoadMoreData
		// sends no updateTime and appends onto an empty list.
		if ( event != null && event.isSearch ) {
			data.clear() ;
			adapter.notifyDataSetChanged();
			// Stored filters apply to every later load-more and refresh until another search event
			// arrives.
			this.event = event ;
			upLoadMoreData();
		}
	}

	 public void onEventMainThread(SFCarInfoModel model) {
		 // Finds the first row with the same id and copies its collect state (only values 0 or 1)
		 // and an enroll state of "0"; other values leave the row unchanged.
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
		
		// getIsUpdate "1" reloads the whole first page; a getDelState of "Y" removes the matching
		// row locally.
		if (model != null && model.getIsUpdate().equals("1")) {
			downRefreshData();
		}
		
		if (model != null && model.getDelState().equals("Y")) {
			for (int i = 0; i < data.size(); i++) {
				if (model.getId() == data.get(i).getId()) {
					data.remove(i);
					break;
				}
			}
		}
		 adapter.notifyDataSetChanged();
	 }
	 
	 public void onEventMainThread(SFCarSendActivity.SFCarSendEvent event) {
		 // A successful send reloads the first page so the new post appears.
		 if (event != null && event.isSend) {
			 downRefreshData();
		}
	 }
}
