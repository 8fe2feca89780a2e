/*
 * Shows a paged feed of dynamics posted for the user's chosen destination, fetched by POST and
 * mirrored as raw JSON in a per-user CacheDB row. A single static instance is handed out, and its
 * inflated view is reused across container changes. lazyLoad starts the first load once the view
 * exists and the fragment is visible. downRefreshData replaces the list with the first page, and
 * upLoadMoreData appends the next page using the last item's createTime as a cursor; both save the
 * response and switch the empty-state panel. Broadcasts, EventBus SupperNum events and activity
 * results edit the shared data list in place and then notify the adapter.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.friendsCircle.FragmentTuTong;
import com.lanvotia.sameway.activity.friendsCircle.friend.event.SupperNum;
import com.lanvotia.sameway.activity.mine.setting.DestinationActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.adapter.DestinationAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.DynamicModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.SelectDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as the pull-to-refresh listener, the load-more listener of the list footer, and the
 * scroll-to-top target of the parent screen.
 */
public class DestinationDynamicFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener, Fragment1.FragmentScrollTop{
	/**
	 * Shared instance returned by newInstance; onDestroy clears it only when it still points at
	 * the fragment being destroyed.
	 */
	static	 DestinationDynamicFragment fragment;
	private View view;//缓存Fragment view  
	/**
	 * Set only after initView has run, so lazyLoad does nothing until the views exist.
	 */
	private boolean isPrepared;
	private LoadMoreListView messageList;
	public static final int SUPPER_COMMENT_TAG = 10001;
	DestinationAdapter adapter;
	/**
	 * Sent as the pageSize body parameter of both requests, so each page asks for up to 10 items.
	 */
	private final int pageCount = 10;
	/**
	 * While true, upLoadMoreData omits currentTime and so asks for the first page. initCaChe sets
	 * it; failures, non-empty appends and every refresh response reset it to false.
	 */
	private boolean isLoad = false;
	/**
	 * The same list object is given to DestinationAdapter, so every change here shows up after
	 * notifyDataSetChanged; it is never reassigned.
	 */
	private ArrayList<DynamicInfoDB> data = new ArrayList<DynamicInfoDB>();
	/**
	 * Static and overwritten on every lazyLoad call; both requests and saveCache use it as the
	 * current user id.
	 */
	static String userId;
	/**
	 * Starts as "" and is later re-read from the UserConfig target area; it feeds both the
	 * destination and the postCode parameters.
	 */
	private String destination = "";
	private boolean isUpDestination = false;
	private TextView tvDestination;
	private LinearLayout  noDestination;
	private Button showDestination;
	private Button showDynamic;
	private SendDycReceiver sendDycReceiverDes;
	/**
	 * Creates the fragment only on the first call. The listener is stored in the arguments only
	 * then, so later calls get the existing instance and their listener is ignored.
	 */
	public static DestinationDynamicFragment newInstance(FragmentTuTong.OnStatusScrollListener listener) {  
		if(fragment == null){
			fragment =  new DestinationDynamicFragment();
			Bundle b = new Bundle();
			b.putSerializable("listener",listener);
			fragment.setArguments(b);
		}
        return fragment;  
    } 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup, the first lazyLoad and EventBus registration happen once per
		// instance, so a recreated container never registers the fragment twice.
		if (view == null) {
            // 加载fragment布局
            view = inflater.inflate(R.layout.layout_message2, container, false);  
            // 获取view
            initView(view);
            isPrepared = true;
    		lazyLoad();
    		EventBus.getDefault().register(this);
        }
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity  
        ViewGroup parent = (ViewGroup) view.getParent();  
        if (parent != null) {  
            parent.removeView(view);  
        }  
	return view;
	}
	SelectDialog dialog;
	/**
	 * Wires the list to the adapter and load-more callback, reads the current destination and
	 * passes the scroll listener from the arguments to the list.
	 */
	private void initView(View view) {
		dialog = new SelectDialog(getActivity(), R.style.TransparentDialogStyle,
				"dynamic");
		messageList = (LoadMoreListView) view
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		noDestination = (LinearLayout) view.findViewById(R.id.no_destination);
		tvDestination = (TextView) view.findViewById(R.id.tv_destination);
		showDestination = (Button) view.findViewById(R.id.show_destination);
		showDynamic = (Button) view.findViewById(R.id.show_dynamic);
		destination = UserConfig.getInstance(getActivity()).getTargetArea();
		adapter = new DestinationAdapter(getActivity(),data);
		messageList.setLoadMoreAdapter(adapter);
		messageList.setLoadMoreListener(this);
		// With no network at startup, the footer is put into its failed state straight away.
		if(!Utils.getInstance().isNetworkAvailable(getActivity())){
			messageList.loadMoreFail();
		}
		// Arguments are always set by newInstance, so the listener lookup has a Bundle to read
		// from.
		messageList
				.setHandleScrollTop((FragmentTuTong.OnStatusScrollListener) getArguments()
						.getSerializable("listener"));
	}
	/**
	 * Rebuilds the last saved response for the user from UserConfig. It returns items only when
	 * the stored JSON parses with resultCode "10000" and non-null data; otherwise it returns an
	 * empty list, never null.
	 */
	public  static List<DynamicInfoDB> getCacheDestnationDynamic(){
		   List<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();
		   List<CacheDB> caCheList = DataSupport
					.where("userId = ?",
							UserConfig.getInstance(SameWayApplication.getInstance()).getUserId()).find(CacheDB.class);
		   if(caCheList != null && caCheList.size() > 0){
				 CacheDB cachedb = caCheList.get(0);
				 if(cachedb.getDynamicDestinationJson()!= null){
					 DynamicModel dynmodel = JSON.parseObject(cachedb.getDynamicDestinationJson(), DynamicModel.class);
					 String resultCode = dynmodel.getResultCode();
					 if("10000".equals(resultCode) && dynmodel.getResult().getData() != null){
						 list.addAll(dynmodel.getResult().getData());
					 }
				 }
			}
		   return list;
	   }
	/**
	 * Reads the cache into data, marks the next page request as a first load and re-reads the
	 * destination. It then clears data again, so the list stays empty until downRefreshData's
	 * response arrives.
	 */
	private void initCaChe() {
		data.clear();
		data.addAll(getCacheDestnationDynamic());
		isLoad = true;
		destination = UserConfig.getInstance(getActivity()).getTargetArea();
		data.clear();
		downRefreshData();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receiver registration runs before the button listeners; both need the activity and views
		// to exist.
		initReceiver();
		initEvent();
	}
	
	/**
	 * Returns early when a receiver already exists, so one receiver is registered per instance;
	 * onDestroy unregisters it from the same activity.
	 */
	protected void initReceiver() {
		if (sendDycReceiverDes != null) {
			return;
		}
		sendDycReceiverDes = new SendDycReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SEND_DYNAMIC_ACTION");
		intentFilter.addAction("DYNAMIC_DELETE");
		intentFilter.addAction("UPDATE_DYNAMIC_ACTION");
		intentFilter.addAction("DYNAMIC_BLACK");
		intentFilter.addAction("DYNAMIC_SHIELD");
		intentFilter.addAction("NETWORK_FRAGMEN_STATE");
		intentFilter.addAction("UPDATE_DYNAMIC_TABLE");
		intentFilter.addAction("action_remark");
		getActivity().registerReceiver(sendDycReceiverDes, intentFilter);
	}
	/**
	 * Both buttons belong to the empty-state panel; one opens destination settings and the other
	 * opens the screen for posting a dynamic.
	 */
	public void initEvent() {
		showDestination.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DestinationActivity.class);
				startActivity(intent);
			}
		});
		showDynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DynamicSendActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 刷新查询更多
	 */
	private void upLoadMoreData() {
		// Builds the next-page request; destination and postCode go with every page, so paging
		// follows the destination that is current when the request is made.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		// 第一次加载 数据可能为0
		if(data.size()>0 && !isLoad){
			// Uses the createTime of the last shown item as the page cursor; with 10 items shown,
			// the 10th item's createTime is sent.
			params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
		}
		params.addBodyParameter("pageSize",
				String.valueOf(pageCount));
		params.addBodyParameter("destination", destination);

		// The postCode is derived from the destination by CommonUtils and sent next to it.
		String postCode = CommonUtils.getPostCodeFromJson(destination);
		params.addBodyParameter("postCode", postCode);
		String url = "http://api.app.example:5006/tutong/app/dynamic/queryAllPersonalDynamicByDestination";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild(){


			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A transport failure leaves the list as it is, resets isLoad and shows the retry
				// footer with a network toast.
				isLoad = false;
				messageList.loadMoreFail();
				Utils.getInstance().showTextToast(
						SameWayApplication.getContext().getString(R.string.error_network),
						SameWayApplication.getContext());
			}

		

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String responseString) {
				DynamicModel  listModel = JSON.parseObject(
				 responseInfo.result, DynamicModel.class);
				String resultCode =  listModel.getResultCode();
				LogUtil.i("xpp","目的地上拉数据："+"json=" + responseInfo.result);
				// Only resultCode "10000" saves the response and touches the list; the raw JSON is
				// cached so getCacheDestnationDynamic can rebuild it.
				if("10000".equals(resultCode)){
					saveCache(responseInfo.result);
					List<DynamicInfoDB> list =  listModel.getResult().getData();
					if(list != null && list.size() > 0){
						data.addAll(list);
						// expand "1" keeps the footer ready for another page; any other value ends
						// paging. For example, a page of 10 items with expand "1" calls
						// loadMoreStart.
						if (listModel.getExpand().equals("1")) {
							messageList.loadMoreStart();
						} else {
							messageList.loadMoreEnd();
						}
						// 刷新数据
						adapter.notifyDataSetChanged();
					    isLoad = false;
					}else{
						// An empty page ends paging without resetting isLoad.
						messageList.loadMoreEnd();
					}
					
					if (data.size() > 0) {
						noDestination.setVisibility(View.GONE);
					} else {
						noDestination.setVisibility(View.VISIBLE);
						// The empty panel has two variants: with no destination set it offers the
						// settings button, otherwise it offers the post button with a different
						// message.
						if (TextUtils.isEmpty(destination)) {
							showDestination.setVisibility(View.VISIBLE);
							showDynamic.setVisibility(View.GONE);
							tvDestination.setText("尴尬,还没设置目的地~");
							showDestination.setText("设置目的地");
						} else {
							showDestination.setVisibility(View.GONE);
							showDynamic.setVisibility(View.VISIBLE);
							tvDestination.setText("尴尬,目的地竟然没人发动态~");
						}
					}
				}else{
					// Codes "9999" and "9998" each show their own toast; any other non-"10000"
					// code only resets isLoad and shows the failed footer.
					if("9999".equals(resultCode)){
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast(
								SameWayApplication.getContext().getString(R.string.tip_server_fail),
								SameWayApplication.getContext());
					}else if("9998".equals(resultCode)){
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast("参数错误",
								SameWayApplication.getContext());
					}
					isLoad = false;
					messageList.loadMoreFail();
				}
			}

		});
		

	}
    /**
     * 下拉刷新数据
     */
	private void downRefreshData() {
		// Never sends currentTime, so it always asks for the first page regardless of isLoad.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		params.addBodyParameter("pageSize",
				String.valueOf(pageCount));
		params.addBodyParameter("destination", destination);

		String postCode = CommonUtils.getPostCodeFromJson(destination);
		params.addBodyParameter("postCode", postCode);
		String url = "http://api.app.example:5006/tutong/app/dynamic/queryAllPersonalDynamicByDestination?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isLoad = false;
				messageList.loadMoreFail();
				Utils.getInstance().showTextToast(
						SameWayApplication.getContext().getString(R.string.error_network),
						SameWayApplication.getContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String responseString) {
				DynamicModel  listModel = JSON.parseObject(
				 responseInfo.result, DynamicModel.class);
				String resultCode =  listModel.getResultCode();
				// Cleared for every parsed response, so the next loadMore pages from the last
				// item.
				isLoad = false;
				LogUtil.i("xpp","目的地下拉数据："+"json=" + responseInfo.result);
				if("10000".equals(resultCode)){
					saveCache(responseInfo.result);
					List<DynamicInfoDB> list =  listModel.getResult().getData();
					if(list != null && list.size() > 0){
						// The list is replaced only when the page is non-empty; an empty first
						// page keeps whatever items were already shown.
						data.clear();
						data.addAll(list);
						// An expand value other than "1" or "0" leaves the footer state unchanged.
						if(listModel.getExpand().equals("1")){
							messageList.loadMoreStart();
						}else if(listModel.getExpand().equals("0")){
							messageList.loadMoreEnd();
						}
						adapter.notifyDataSetChanged();
						// After replacing the list, the view jumps back to the first item.
						messageList.setSelection(0);
					}else{
						messageList.loadMoreEnd();
					}



					if (data.size()>0) {
						noDestination.setVisibility(View.GONE);
					} else {
						noDestination.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(destination)) {
							showDestination.setVisibility(View.VISIBLE);
							showDynamic.setVisibility(View.GONE);
							tvDestination.setText("尴尬,还没设置目的地~");
							showDestination.setText("设置目的地");
						} else {
							showDestination.setVisibility(View.GONE);
							showDynamic.setVisibility(View.VISIBLE);
							tvDestination.setText("尴尬,目的地竟然没人发动态~");
						}
					}
				}else if("9999".equals(resultCode)){
					messageList.loadMoreFail();
					Utils.getInstance().showTextToast(
							SameWayApplication.getContext().getString(R.string.tip_server_fail),
							SameWayApplication.getContext());
				}else if("9998".equals(resultCode)){
					messageList.loadMoreFail();
					Utils.getInstance().showTextToast("参数错误",
							SameWayApplication.getContext());
				}
			}

		});
	}

	@Override
	public void scrollTop() {
		// Guards against calls made before onCreateView has found the list.
		if(messageList!=null){
			messageList.setSelection(0);
		}
	}
	@Override
	public void loadMore() {
		upLoadMoreData();
	}
	/**下拉刷新**/
	@Override
	public void onRefresh() {
	    // Waits one second on a worker thread and then posts to the handler, so downRefreshData
	    // and its view updates run on the handler's thread.
	    new Thread(){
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
	 * Bound to the Looper of the thread that constructs the fragment; any message, whatever its
	 * what value, triggers a full refresh.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			downRefreshData();
		}
	};
	/**刷新目的地和数据**/
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the stored destination changed to a non-empty value. Changing from ""
		// to "X" refreshes, while clearing it to empty keeps the current list.
		String temp = destination;
		destination = UserConfig.getInstance(getActivity()).getTargetArea();
		if (!TextUtils.isEmpty(destination) && !temp.equals(destination)) {
			data.clear();
			isLoad = false;
			downRefreshData();
		}

	}
	/**
	 * EventBus calls this on the main thread; it updates the like count of the first adapter item
	 * whose id matches, then stops.
	 */
	public void onEventMainThread(final SupperNum event) {
		int dyn_id = event.getDyn_id();
		int supperNum = event.getSupper_num();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (dyn_id == adapter.getItem(i).getId()) {
				adapter.getItem(i).setGreatNumber(supperNum);
				adapter.notifyDataSetChanged();
				break;
			}

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration from onActivityCreated and the EventBus registration
		// from onCreateView.
		getActivity().unregisterReceiver(sendDycReceiverDes);
		EventBus.getDefault().unregister(this);
		if (fragment == this) {
			fragment = null;
		}
	}
	/**
	 * Upserts the user's cache row: if a row exists, updateAll writes the JSON to every row with
	 * this userId, otherwise a new row is saved.
	 */
	private void saveCache(String jsonStr) {
		List<CacheDB> cacheList = DataSupport
		.where("userId = ?", userId).limit(1)
		.find(CacheDB.class);
		if (cacheList != null && cacheList.size() > 0) {
			CacheDB cache = cacheList.get(0);
			cache.setDynamicDestinationJson(jsonStr);
			cache.updateAll("userId = ?", userId);
		} else {
			CacheDB cache = new CacheDB();
			cache.setUserId(userId);
			cache.setDynamicDestinationJson(jsonStr);
			cache.save();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			if (intent.hasExtra("result")) {
				// A "result" extra replaces the destination without reloading the list.
				destination = intent.getStringExtra("result");
			}
			if (intent.hasExtra("position")) {
				// The returned position indexes data directly; the item's four counters are copied
				// back, and the item is then removed if "delete" is true.
				int position = intent.getIntExtra("position", -1);
				boolean isDelete = intent.getBooleanExtra("delete", false);
				int greateState = intent.getIntExtra("greateState", 0);
				int greateNumber = intent.getIntExtra("greateNumber", 0);
				int commentsNumber = intent.getIntExtra("commentsNumber", 0);
				int collectState = intent.getIntExtra("collectState", 1);
				DynamicInfoDB dyc = data.get(position);
				dyc.setGreateState(greateState);
				dyc.setGreatNumber(greateNumber);
				dyc.setCommentsNumber(commentsNumber);
				dyc.setCollectState(collectState);
				data.set(position, dyc);
				adapter.notifyDataSetChanged();
				if (isDelete) {
					data.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void lazyLoad() {
		userId = UserConfig.getInstance(getActivity()).getUserId();
		if(!isPrepared || !isVisible) {
			return;
        }
		if(data.size() <= 0){
			initCaChe();
		}
	}

	/**
	 * 发送动态Receiver
	 */
	class SendDycReceiver extends BroadcastReceiver {

		/**
		 * Each action is tested with its own if, so one intent runs only the branch matching its
		 * action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("SEND_DYNAMIC_ACTION".equals(intent.getAction())) {
					downRefreshData();
				}
				if ("UPDATE_DYNAMIC_ACTION".equals(intent.getAction())) {
					// A destination change empties the list, re-reads the destination, clears the
					// application's update flag and resets isLoad before a full refresh.
					data.clear();
					LogUtil.i("sameway","data="+data);
					destination = UserConfig.getInstance(getActivity()).getTargetArea();
					isUpDestination = true;
					SameWayApplication.getInstance().setUpdateDestination(false);
					isLoad = false;
					downRefreshData();
				}
				if ("DYNAMIC_DELETE".equals(intent.getAction())) {
					String dycId = intent.getStringExtra("dynamicId");
					for (int i = 0; i < data.size(); i++) {
						// The extra holds the id as a string, so the numeric id is turned into a
						// string before comparing.
						if(("" + data.get(i).getId()).equals(dycId)){
							data.remove(i);
							adapter.notifyDataSetChanged();
						}
					}
					
				}
				if ("DYNAMIC_BLACK".equals(intent.getAction())) {
					String friendid = intent.getStringExtra("friendId");
					// Matches are collected first and removed afterwards, because removing from an
					// ArrayList while iterating it with for-each throws
					// ConcurrentModificationException.
					if (!data.isEmpty()) {
						ArrayList<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();
						for (DynamicInfoDB dyn : data) {
							if (!TextUtils.isEmpty(friendid)  && dyn.getUserId().equals(friendid)) {
								list.add(dyn);
							}
						}
						for (DynamicInfoDB t : list) {
							data.remove(t);
						}
						list.clear();
					}
					adapter.notifyDataSetChanged();
				}
				if ("DYNAMIC_SHIELD".equals(intent.getAction())) {
					String friendid = intent.getStringExtra("friendId");
					if (!data.isEmpty()) {
						ArrayList<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();
						for (DynamicInfoDB dyn : data) {
							if (!TextUtils.isEmpty(friendid) && dyn.getUserId().equals(friendid)) {
								list.add(dyn);
							}
						}
						for (DynamicInfoDB t : list) {
							data.remove(t);
						}
						list.clear();
					}
					adapter.notifyDataSetChanged();
				}
				// A network-state broadcast always refetches the first page.
				if("NETWORK_FRAGMEN_STATE".equals(intent.getAction())){
					downRefreshData();
				}
				if ("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())) {
					DynamicInfoDB dyc = (DynamicInfoDB) intent
							.getSerializableExtra("dynamic");
					for (int i = 0; i < data.size(); i++) {
						// Copies like state, like count, comment count and collect state onto the
						// existing item for the first matching id, keeping the list's own object.
						if (dyc.getId() == data.get(i).getId()) {
							DynamicInfoDB tempDyc = data.get(i);
							tempDyc.setGreateState(dyc.getGreateState());
							tempDyc.setGreatNumber(dyc.getGreatNumber());
							tempDyc.setCommentsNumber(dyc.getCommentsNumber());
							tempDyc.setCollectState(dyc.getCollectState());
							data.set(i, tempDyc);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				// Only redraws the rows; the list contents are unchanged.
				if("action_remark".equals(intent.getAction())){
					adapter.notifyDataSetChanged();
				}
				
			}

		}

	}

}
