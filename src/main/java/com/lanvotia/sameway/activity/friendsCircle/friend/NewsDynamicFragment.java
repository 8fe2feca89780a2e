/*
 * Shows the current user's feed of dynamics as a paged list. It first fills the list from a
 * per-user JSON cache row, then refreshes from the server, and it appends further pages when the
 * list asks for more. Page requests are keyed by the last item's createTime, and each successful
 * page response is written back to the cache. Broadcasts and EventBus events patch the same
 * in-memory list and then ask the adapter to redraw. The view, the broadcast receiver and the
 * EventBus registration are created once, and onDestroy releases them along with the static
 * instance.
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
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.friendsCircle.FragmentTuTong;
import com.lanvotia.sameway.activity.friendsCircle.friend.event.SupperNum;
import com.lanvotia.sameway.activity.square.interest.AttentionEvent;
import com.lanvotia.sameway.adapter.DynamicAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.DynamicModel;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.SelectDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NewsDynamicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener, Fragment1.FragmentScrollTop {

	/**
	 * Inflated once and reused across onCreateView calls; cleared in onDestroy so the next
	 * creation inflates again.
	 */
	private View view;
	private LoadMoreListView messageList;
	/**
	 * Backing list handed to DynamicAdapter; refreshes replace its contents, load-more appends to
	 * it, and the receiver and event handlers edit it in place.
	 */
	private ArrayList<DynamicInfoDB> data = new ArrayList<DynamicInfoDB>();
	private DynamicAdapter adapter;
	/**
	 * Single shared instance returned by newInstance; onDestroy resets it only when it is still
	 * this object.
	 */
	static NewsDynamicFragment fragment;
	private String userId;
	private SendDycReceiver sendDycReceiverDes;
	/**
	 * Page size sent as pageSize on both refresh and load-more, so each request asks for at most
	 * 10 items.
	 */
	private final int pageCount = 10;
	SelectDialog dialog;
	/**
	 * Set only after initView has run, so lazyLoad cannot touch messageList or the adapter before
	 * they exist.
	 */
	private boolean isPrepared;
	/**
	 * Set to true right after the cache load and reset when a response arrives; while it is true,
	 * load-more omits currentTime, so the server returns the first page instead of the page after
	 * the last item.
	 */
	private boolean isLoad = false;
	public static final int SUPPER_COMMENT_TAG = 10001;
	/**
	 * Creates the fragment and stores the scroll listener in its arguments only on the first call;
	 * later calls return the same instance and ignore the listener they pass.
	 */
	public static NewsDynamicFragment newInstance(FragmentTuTong.OnStatusScrollListener onStatusScrollListener) {
		if (null == fragment) {
			fragment = new NewsDynamicFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("listener", onStatusScrollListener);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	/**
	 * Handler with no explicit Looper, bound to the thread that builds the fragment; onRefresh
	 * posts to it so downRefreshData starts on that thread and not on the sleeping worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downRefreshData();
		}
	};

	/**
	 * Loads only when the view is prepared, isVisible is set and the list is still empty, so a
	 * revisit that already holds data does not reload from the cache.
	 */
	@Override
	protected void lazyLoad() {
		userId = UserConfig.getInstance(getActivity()).getUserId();
		if (isPrepared && isVisible) {
			if (data.size() <= 0) {
				initCaChe();
			}
		}
	}
	/**
	 * Reads the first cache row for this user and shows its stored feed JSON before the network
	 * answers, but only when the stored resultCode is "10000" and the data list is non-null.
	 * Either way it sets isLoad and starts a refresh.
	 */
	private void initCaChe(){
		List<CacheDB> cacheList=DataSupport.where("userId = ?", userId).find(CacheDB.class);
		if (cacheList!=null&&cacheList.size()>0) {
			CacheDB cache=cacheList.get(0);
			if (cache.getDynamicNewsJson()!=null) {
				// The cached string is a full server response, the same text saveCache stores, so
				// it parses with the same DynamicModel shape as a live reply.
				DynamicModel dynmodel=JSON.parseObject(cache.getDynamicNewsJson(),DynamicModel.class);
				if ("10000".equals(dynmodel.getResultCode()) && dynmodel.getResult().getData() != null) {
					List<DynamicInfoDB> list=dynmodel.getResult().getData();
					data.clear();
					data.addAll(list);
				}
			}
		}
		// Set before the refresh so that a load-more fired while the refresh is pending asks for
		// the first page.
		isLoad = true;
		downRefreshData();
	}
	/**
	 * Returns the index in newData of the first entry whose dynamicType is "10" when enough time
	 * has passed since the stored "oldtime", and returns -1 in every other case. The cached feed
	 * supplies the interval, and the time is saved to SharedPreferences the first time it is seen.
	 */
	private int isShowInterestEnter(List<DynamicInfoDB> newData){
		LogUtil.i("LY", "开始检查");
		//当前数据 的定位
		int extid=-1;
		int index=-1;
		long time=0;
		// Only the first type "10" entry counts; its extId, position and the "time" field of its
		// ext JSON are kept, and the loop stops there.
		for (int i = 0; i < newData.size(); i++) {
			DynamicInfoDB info=newData.get(i);
			if ("10".equals(info.getDynamicType())) {//如果该数据有入口
				extid=info.getExtId();
				index=i;
				LogUtil.i("LY", "得到extid="+extid+"index="+i);
				//读取当前数据的时间
				String ext=info.getExt();
				try {
					// If ext is not valid JSON, time stays 0, but extId and index are already set.
					JSONObject obj=new JSONObject(ext);
					time=obj.optLong("time");
					LogUtil.i("LY", "当前数据时间tiem="+time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// With no type "10" entry in the new data, there is nothing to compare and the method
		// gives -1.
		if(extid==-1){
			LogUtil.i("LY", "当前数据没有检查到入口数据");
			return -1;
		}else{//判断本地缓存是否包含有改兴趣数据
			//根据10000成功 且 包含有DynamicInfoDB是10的 确定tervalTime
			List<CacheDB> cacheList=DataSupport.where("userId = ?", userId).find(CacheDB.class);
			if (cacheList!=null&&cacheList.size()>0) {
				CacheDB cache=cacheList.get(0);
				if (cache.getDynamicNewsJson()!=null) {
					DynamicModel dynmodel=JSON.parseObject(cache.getDynamicNewsJson(),DynamicModel.class);
					if ("10000".equals(dynmodel.getResultCode())) {
						data.clear();
						List<DynamicInfoDB> list=dynmodel.getResult().getData();
						for (int i = 0; i < list.size(); i++) {
							DynamicInfoDB info=list.get(i);
							if ("10".equals(info.getDynamicType())) {//如果该数据有入口
								// If the first cached type "10" entry has a different extId, the
								// method returns -1 at once without reading any interval.
								if(extid==info.getExtId()){//与新的数据是同一个数据
									LogUtil.i("LY", "extid相同");
									String ext=info.getExt();
									try {
										JSONObject obj=new JSONObject(ext);
										JSONArray arr=obj.getJSONArray("data");
										JSONObject subobj=arr.getJSONObject(0);
										//间隔时间
										int tervalTime=subobj.optInt("tervalTime");
										LogUtil.i("LY", "旧数据中有效时间tervalTime="+tervalTime);
										//得到保存本地的数据时间
										String oldtime=Utils.getInstance().getSharedPreferences(MD5Util.string2MD5(userId), "oldtime", "",getActivity());
										LogUtil.i("LY", "上次保存的时间oldtime="+oldtime);
										// On the first check no time is stored yet: the current
										// time is saved and -1 is returned, so the entry only
										// appears on a later check.
										if(TextUtils.isEmpty(oldtime)){
											LogUtil.i("LY", "第一次保存时间time="+time);
											Utils.getInstance().editSharedPreferences(MD5Util.string2MD5(userId), "oldtime", String.valueOf(time),getActivity());
											return -1;
										}else{
											// The threshold is tervalTime × 60000. For example,
											// tervalTime 30 gives 1,800,000; with oldtime
											// 1,000,000 and time 3,000,000 the difference is
											// 2,000,000, which is over the threshold, so index is
											// returned.
											if(time-Long.parseLong(oldtime)>1000*60*tervalTime){//超过有效时间，返回index
												LogUtil.i("LY", "超过有效时间，返回index");
												return index;
											}else{
												//不允许 更新
												return -1;
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										break;
									}
								}else{
									return -1;
								}
							}
						}
					}
				}
			}
			System.gc();
			LogUtil.i("LY", "检查结束");
			return -1;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the view, list and adapter only on the first call; lazyLoad and EventBus
		// registration run once here, so later calls skip them.
		if (null == view) {
			view = inflater.inflate(R.layout.layout_message2, container, false);
			initView(view);
			isPrepared = true;
			lazyLoad();
			EventBus.getDefault().register(this);
			
		}
		// The cached view can still be attached to the container of an earlier creation; Android
		// throws if a view with a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	/**
	 * The receiver and the scroll listener are set up here, after the view exists, because
	 * initEvent writes into messageList.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initReceiver();
		initEvent();
	}

	/**
	 * The adapter is built over the same data field, so later changes to data are followed by
	 * notifyDataSetChanged calls.
	 */
	public void initView(View view) {
		dialog = new SelectDialog(getActivity(), R.style.TransparentDialogStyle, "dynamic");
		userId = UserConfig.getInstance(getActivity()).getUserId();
		messageList = (LoadMoreListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		adapter = new DynamicAdapter(getActivity(), data);
		messageList.setLoadMoreAdapter(adapter);
		messageList.setLoadMoreListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		loadNewState();
	}
	
	/**
	 * Runs on every resume and posts the parsed response on EventBus for other subscribers; this
	 * fragment does not read it, and network failures are ignored.
	 */
	private void loadNewState(){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params= new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance(getActivity()).getUserId());
		params.addBodyParameter("destination", UserConfig.getInstance(getActivity()).getTargetArea());
		http.send(HttpRequest.HttpMethod.POST, "http://api.service.example:5006/tutong/app/dynamic/queryTypeNewConent", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {}
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				// The response body is parsed as an HttpResp holding a string-to-integer map; a
				// null parse result is not posted.
				HttpResp<Map<String, Integer>> result = JSON.parseObject(resp.result, new TypeReference<HttpResp<Map<String, Integer>>>(){});
				if(null != result){
					EventBus.getDefault().post(result);
				}
			}
		});
	}
	
	/** 初始化广播监听动作 */
	protected void initReceiver() {
		// Guard against a second registration if onActivityCreated runs again while the receiver
		// is still held.
		if (sendDycReceiverDes != null) {
			return;
		}
		sendDycReceiverDes = new SendDycReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_DYNAMIC_ACTION");
		filter.addAction("SENDING_DYNAMIC_ACTION");
		filter.addAction("SENDSUCCESS_DYNAMIC_ACTION");
		filter.addAction("SENDFAILE_DYNAMIC_ACTION");
		filter.addAction("DYNAMIC_DELETE");
		filter.addAction("DYNAMIC_BLACK");
		filter.addAction("DYNAMIC_SHIELD");
		filter.addAction("NETWORK_FRAGMEN_STATE");
		filter.addAction("UPDATE_DYNAMIC_TABLE");
		filter.addAction("action_remark");
		// Registration requires the app's send-dynamic permission, so only senders holding it
		// reach this receiver.
		getActivity().registerReceiver(sendDycReceiverDes, filter, SameWayApplication.SEND_DYNAMIC_PERMISSION, null);
	}

	/** 初始化事件 */
	public void initEvent() {
		// Reads back the listener stored by newInstance; getArguments is non-null only for
		// instances created there.
		FragmentTuTong.OnStatusScrollListener listener = (FragmentTuTong.OnStatusScrollListener) getArguments().getSerializable("listener");
		messageList.setHandleScrollTop(listener);
	}

	/**
	 * Fetches the next page and appends it to data. The end marker "1" in expand keeps load-more
	 * enabled and "0" ends it.
	 */
	private void upLoadMoreData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		// Paging cursor: with 10 items the request sends the createTime of item 9 and pageSize 10;
		// with an empty list, or while isLoad is set, no cursor is sent.
		if (data.size() > 0&&!isLoad) {
			params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
		}
		params.addBodyParameter("pageSize", pageCount + "");
		String url = "http://api.service.example:5006/tutong/app/dynamic/queryAllPersonalDynamicByCurrentTime";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException e, String arg1) {
				isLoad = false;
				messageList.loadMoreFail();
				Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());
			}
			@Override
			public void onSuccess(ResponseInfo<String> response, String arg1) {
				LogUtil.i("xpp","最新上拉数据："+"json="+response.result);
				
				DynamicModel listModel = JSON.parseObject(response.result, DynamicModel.class);
				String resultCode = listModel.getResultCode();
				if ("10000".equals(resultCode)) {
					List<DynamicInfoDB> list = listModel.getResult().getData();
					if (list != null && list.size() > 0) {
						data.addAll(list);
						// An expand value other than "1" or "0" leaves the list's load-more state
						// unchanged for this page.
						if(listModel.getExpand().equals("1")){
							messageList.loadMoreStart();
						}else if(listModel.getExpand().equals("0")){
							messageList.loadMoreEnd();
						}
						adapter.notifyDataSetChanged();
						isLoad = false;
					} else {
						messageList.loadMoreEnd();
					}
					// The page is cached even when it came back empty, so the cache row holds only
					// the latest page response, not the whole list.
					saveCache(response.result);
				} else {
					if ("9999".equals(resultCode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.tip_server_fail),SameWayApplication.getContext());
					} else if ("9998".equals(resultCode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
					}
					// Any non-success code also marks load-more failed here, including the two
					// codes already handled above.
					isLoad = false;
					messageList.loadMoreFail();
				}
			}
		});
	}

	/**
	 * Reloads the first page with no time cursor and replaces data with it. An empty success keeps
	 * the old items and ends load-more, and the response is then cached.
	 */
	private void downRefreshData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		params.addBodyParameter("pageSize", pageCount + "");
		String url = "http://api.service.example:5006/tutong/app/dynamic/queryAllPersonalDynamicByCurrentTime";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException e, String arg1) {
				isLoad = false;
				messageList.loadMoreFail();
				Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());
			}
			@Override
			public void onSuccess(ResponseInfo<String> response, String arg1) {
				LogUtil.i("xpp","最新下拉数据："+"json="+response.result);
				
				DynamicModel listModel = JSON.parseObject(response.result, DynamicModel.class);
				String resultCode = listModel.getResultCode();
				// Cleared on every reply, so later load-more requests send the time cursor again.
				isLoad = false;
				if ("10000".equals(resultCode)) {
					List<DynamicInfoDB> list = listModel.getResult().getData();
					if (list != null && list.size() > 0) {
						data.clear();
						data.addAll(list);
						// Jumps back to the top because the list contents were replaced.
						messageList.setSelection(0);
						isLoad = false;
						if(listModel.getExpand().equals("1")){
							messageList.loadMoreStart();
						}else {
							messageList.loadMoreEnd();
						}
						adapter.notifyDataSetChanged();
	
					} else {
						messageList.loadMoreEnd();
					}
					saveCache(response.result);
				} else {
					if ("9999".equals(resultCode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.tip_server_fail), SameWayApplication.getContext());
					} else if ("9998".equals(resultCode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
					}
				}
			}
		});
	}

	/**
	 * Handles broadcasts from the send, delete, block, shield, network and detail screens by
	 * editing data in place. The action is compared against each name in turn.
	 */
	class SendDycReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				if ("SEND_DYNAMIC_ACTION".equals(intent.getAction())) {
					downRefreshData();
				}
				if ("SENDING_DYNAMIC_ACTION".equals(intent.getAction())) {
					// A sending item is matched by id; if it is not found it goes to the top,
					// otherwise it replaces the matched entry, and in both cases its state is 1.
					DynamicInfoDB dycInfo = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
					if (null != dycInfo) {
						int index = -1;
						for (int i = 0; i < data.size(); i++) {
							if (dycInfo.getId() == data.get(i).getId()) {
								index = i;
								break;
							}
						}
						dycInfo.dycSendState = 1;
						if (index == -1) {
							data.add(0, dycInfo);
						} else {
							data.set(index, dycInfo);
						}
						adapter.notifyDataSetChanged();
					}
				} else if ("SENDSUCCESS_DYNAMIC_ACTION".equals(intent.getAction())) {
					String dycId = intent.getStringExtra("dycId");
					DynamicInfoDB dycInfo = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
					if (null != dycInfo) {
						for (int i = 0; i < data.size(); i++) {
							if (dycInfo.getId() == data.get(i).getId()) {
								try {
									// After a send, the local id is replaced by the server id from
									// dycId; if dycId is not a number, the id becomes -1.
									dycInfo.setId(Integer.parseInt(dycId));
								} catch (NumberFormatException e) {
									e.printStackTrace();
									dycInfo.setId(-1);
								}
								// State 3 marks a sent item and state 2 a failed one; the item is
								// only replaced if its old id is still in data.
								dycInfo.dycSendState = 3;
								data.set(i, dycInfo);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						messageList.setSelection(0);
					}

				} else if ("SENDFAILE_DYNAMIC_ACTION".equals(intent.getAction())) {
					DynamicInfoDB dycInfo = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
					if (null != dycInfo) {
						for (int i = 0; i < data.size(); i++) {
							if (dycInfo.getId() == data.get(i).getId()) {
								dycInfo.dycSendState = 2;
								data.set(i, dycInfo);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				if ("DYNAMIC_DELETE".equals(intent.getAction())) {
					// Ids are compared as strings, so the int id of each item is turned to text
					// before matching dynamicId.
					String dycId = intent.getStringExtra("dynamicId");
					for (int i = 0; i < data.size(); i++) {
						if(("" + data.get(i).getId()).equals(dycId)){
							data.remove(i);
							adapter.notifyDataSetChanged();
						}
					}
				}
				if ("DYNAMIC_BLACK".equals(intent.getAction())) {
					String friendid = intent.getStringExtra("friendId");
					if (!data.isEmpty()) {
						// Matches are gathered first and removed afterwards, because removing from
						// data inside the for-each loop would throw
						// ConcurrentModificationException. An empty friendId matches nothing.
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
				if ("DYNAMIC_SHIELD".equals(intent.getAction())) {
					// Same removal as the block case, by the author's user id; both actions drop
					// every item of that user from the list.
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
				if ("NETWORK_FRAGMEN_STATE".equals(intent.getAction())) {
					downRefreshData();
				}
				if ("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())) {
					// Only the counts and the like and collect states are copied into the existing
					// item, so its other fields stay as loaded.
					DynamicInfoDB dyc = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
					for (int i = 0; i < data.size(); i++) {
						if(dyc.getId() == data.get(i).getId()){
							DynamicInfoDB tempDyc = data.get(i);
							tempDyc.setGreateState(dyc.getGreateState());
							tempDyc.setGreatNumber(dyc.getGreatNumber());
							tempDyc.setCommentsNumber(dyc.getCommentsNumber());
							tempDyc.setCollectState(dyc.getCollectState());
							data.set(i, tempDyc);
							adapter.notifyDataSetChanged();
							// Rebinds just the visible row with this id, on top of the full
							// adapter refresh above.
							updateSingleRow(messageList, dyc.getId() + "", adapter);
							break;
						}
					}
				}
				if ("action_remark".equals(intent.getAction())) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Ignores any negative index, such as the -1 "not found" value, and removes by position
	 * otherwise.
	 */
	private void removeData(int index, List<DynamicInfoDB> list) {
		if (-1 == index) {
			return;
		}
		if (index < 0) {
			return;
		}
		list.remove(index);
	}

	/**
	 * Public entry point that lets other screens force a first-page reload.
	 */
	public void RefDynamic() {
		downRefreshData();
	}

	@Override
	public void scrollTop() {
		if (null != messageList) {
			messageList.setSelection(0);
		}
	}

	@Override
	public void loadMore() {
		upLoadMoreData();

	}

	// 设置刷新时动作和调用监听器
	@Override
	public void onRefresh() {
		// Waits one second on a worker thread, then hands off through the handler, so the refresh
		// request starts about a second after the pull.
		new Thread() {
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
	 * Keeps one cache row per user: if a row exists, every row for that userId gets the new JSON;
	 * if not, a new row is saved.
	 */
	private void saveCache(String jsonStr){
		List<CacheDB> cacheList=DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
		if (cacheList!=null&&cacheList.size()>0) {
			CacheDB cache=cacheList.get(0);
			cache.setDynamicNewsJson(jsonStr);
			cache.updateAll("userId = ?", userId);
		}else{
			CacheDB cache=new CacheDB();
			cache.setUserId(userId);
			cache.setDynamicNewsJson(jsonStr);
			cache.save();
		}
	}
/**
 * 
 * 刷新单条数据
 */
	public void updateSingleRow(ListView listView, String id, BaseAdapter adapter) {
		// Scans only the visible positions for the item with this id and rebinds its child view.
		// For example, with first visible 5, last 9 and a match at 7, child index 2 is rebound.
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int j = listView.getLastVisiblePosition();
			for (int i = start; i <= j; i++) {
				DynamicInfoDB dyc = (DynamicInfoDB)listView.getItemAtPosition(i);
				if (dyc != null && id.equals(String.valueOf(dyc.getId()))) {
					View view = listView.getChildAt(i - start);
					adapter.getView(i, view, listView);
					return;
				}
			}
		}
	}
		/**
		 * Finds the first item of dynamicType "10", sets "state" on the entry in its ext data
		 * array whose extId equals the event id, writes the JSON back and redraws. It returns
		 * after that first type "10" item even if no entry matched.
		 */
		public void onEventMainThread(AttentionEvent event){
			String id=event.getId();
			int state=event.getState();
			for (int i = 0; i < data.size(); i++) {
				DynamicInfoDB info=data.get(i);
				if ("10".equals(info.getDynamicType())) {//如果该数据有入口
					try {
						String ext=info.getExt();
						JSONObject obj=new JSONObject(ext);
						JSONArray data1=obj.getJSONArray("data");
						for (int j = 0; j < data1.length(); j++) {
							JSONObject subobj=data1.getJSONObject(j);
							if(id.equals(subobj.optString("extId"))){
								subobj.put("state", String.valueOf(state));
								break;
							}
						}
						String newExt=obj.toString();
						info.setExt(newExt);
						adapter.notifyDataSetChanged();
						// On a JSON error the loop goes on, so a later type "10" item can still be
						// updated.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				
			}
		}
		/**
		 * Finds the item with the event's dynamic id through the adapter and sets its like count
		 * to the event value; only the first match is changed.
		 */
		public void onEventMainThread(SupperNum event){
			int dyn_id = event.getDyn_id();
			int supper_num = event.getSupper_num();
			for (int i = 0; i < adapter.getCount(); i++) {
				if(dyn_id == adapter.getItem(i).getId()){
					adapter.getItem(i).setGreatNumber(supper_num);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	/**
	 * Undoes the setup done in onActivityCreated and onCreateView, then clears the view so a new
	 * creation inflates a new one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(sendDycReceiverDes);
		sendDycReceiverDes = null;
		EventBus.getDefault().unregister(this);
		view = null;
		// Clears the static instance only if it still points here, so a newer instance is not
		// dropped.
		if (fragment == this) {
			fragment = null;
		}
	}
}
