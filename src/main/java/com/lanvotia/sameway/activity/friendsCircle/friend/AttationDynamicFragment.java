/*
 * Shows a paged list of feed entries from followed users, first filled from a per-user database
 * cache and then replaced by a fresh first page from the server. Pull-to-refresh waits one second
 * on a worker thread, then posts to a Handler that runs the network refresh. Scrolling to the end
 * fetches older entries, using the last entry's creation time as the cursor. A broadcast receiver
 * and EventBus subscriptions keep the shared in-memory list in step with edits made on other
 * screens. One static instance is reused until it is destroyed.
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

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.friendsCircle.FragmentTuTong;
import com.lanvotia.sameway.activity.friendsCircle.friend.event.SupperNum;
import com.lanvotia.sameway.adapter.AttationAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.DynamicModel;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.UserConfig;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class AttationDynamicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.LoadMoreListener,Fragment1.FragmentScrollTop{
	/**
	 * Static and shared by all instances; lazyLoad reassigns it, and both requests and saveCache
	 * read it.
	 */
	private static String userId;
	private LoadMoreListView messageList;
	/**
	 * The same list object is handed to AttationAdapter, so every change here must be followed by
	 * notifyDataSetChanged to appear on screen.
	 */
	private ArrayList<DynamicInfoDB> data=new ArrayList<DynamicInfoDB>();
	private AttationAdapter adapter;
	private final int pageCount=10;
	/**
	 * True while the list holds only cached entries, so upLoadMoreData omits the currentTime
	 * cursor and asks for the first page again; each finished request clears it.
	 */
	private boolean isLoad=false;
    private View view;

    SelectDialog dialog;
    private boolean isPrepared;
    private SendDycReceiver sendDycReceiverDes;

	public static final int SUPPER_COMMENT_TAG = 10001;

	static AttationDynamicFragment fragment ;

	/**
	 * Only the first call creates the fragment and stores its listener; later calls return the
	 * same instance and ignore their argument until onDestroy clears the static field.
	 */
	public static AttationDynamicFragment newInstance(FragmentTuTong.OnStatusScrollListener onStatusScrollListener){
		if(fragment==null){
			fragment=new AttationDynamicFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("listener",onStatusScrollListener);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so initView, lazyLoad and the EventBus registration
        // run once per instance and not on every view re-creation.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_message2, container, false);
            initView(view);
            // 创建完成，并且view视图 初始化完毕 设置可见
            isPrepared = true;
            lazyLoad();
			EventBus.getDefault().register(this);
        }
        // A kept view may still be attached to its previous container, and Android refuses to add
        // a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both run after the activity exists because initReceiver needs getActivity() and
		// initEvent needs messageList from onCreateView.
		initReceiver();
		initEvent();
	}

	public void  initView(View view){
        dialog = new SelectDialog(getActivity(), R.style.TransparentDialogStyle,"dynamic");
		messageList = (LoadMoreListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		adapter = new AttationAdapter(getActivity(), data);

		messageList.setLoadMoreAdapter(adapter);
		messageList.setLoadMoreListener(this);
	}

	/**
	 * The null check keeps a second onActivityCreated from registering the receiver twice;
	 * onDestroy unregisters this single instance.
	 */
	protected void initReceiver() {
		if (sendDycReceiverDes != null) {
			return;
		}
		sendDycReceiverDes = new SendDycReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("SEND_DYNAMIC_ACTION");
		intent.addAction("DYNAMIC_DELETE");
		intent.addAction("DYNAMIC_BLACK");
		intent.addAction("DYNAMIC_SHIELD");
		intent.addAction("NETWORK_FRAGMEN_STATE");
		intent.addAction("UPDATE_DYNAMIC_TABLE");
		intent.addAction("action_remark");
		getActivity().registerReceiver(sendDycReceiverDes, intent);

	}

	public void initEvent() {
		// Relies on the arguments bundle set in newInstance; a fragment built any other way has no
		// arguments here.
		FragmentTuTong.OnStatusScrollListener onStatusScrollListener = (FragmentTuTong.OnStatusScrollListener) getArguments()
				.getSerializable("listener");
		messageList.setHandleScrollTop(onStatusScrollListener);
	}


	/**
	 * Asks for the next older page; for example, with ten entries whose last createTime is T, it
	 * sends currentTime=T and pageSize=10.
	 */
	private void upLoadMoreData() {
		messageList.setVisibility(View.VISIBLE);
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		if (data.size()>0&&!isLoad) {
			params.addBodyParameter("currentTime", data.get(data.size()-1).getCreateTime());
		}
		params.addBodyParameter("pageSize", pageCount+"");
		String url = "http://api.sameway.example:5006/tutong/app/dynamic/queryPersonalDyNamicOfFriendByParamsNew";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				isLoad=false;
				messageList.loadMoreFail();
				Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
				DynamicModel listModel = JSON.parseObject(responseInfo.result, DynamicModel.class);
				String restcode = listModel.getResultCode();
				LogUtil.i("xpp","关注上拉数据：json="+responseInfo.result);
				// Only result code 10000 caches the body and appends entries; any other code
				// leaves the list untouched.
				if ("10000".equals(restcode)) {
					saveCache(responseInfo.result);
					List<DynamicInfoDB> list = listModel.getResult().getData();
					if (list != null&& list.size() > 0) {
						data.addAll(list);
						adapter.notifyDataSetChanged();
						// An expand value of "1" keeps load-more active; any other value ends
						// paging.
						if (listModel.getExpand().equals("1")) {
							messageList.loadMoreStart();
						} else {
							messageList.loadMoreEnd();
						}
						messageList.loadMoreState(list.size());
						isLoad=false;
					}else {
						messageList.loadMoreEnd();
					}
				}else {
					if ("9999".equals(restcode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast( SameWayApplication.getContext().getString(R.string.tip_server_fail), SameWayApplication.getContext());
					}else if ("9998".equals(restcode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
					}
					isLoad=false;
					messageList.loadMoreFail();
				}
				
			}
			
		});
		
	}

	/**
	 * Always requests the first page without a cursor and replaces the whole list on success.
	 */
	private void downRefreshData() {
		messageList.setVisibility(View.VISIBLE);
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", userId);
		params.addBodyParameter("pageSize", pageCount+"");
		String url = "http://api.sameway.example:5006/tutong/app/dynamic/queryPersonalDyNamicOfFriendByParamsNew";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isLoad=false;
				messageList.loadMoreFail();
				Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				DynamicModel dyn = JSON.parseObject(responseInfo.result, DynamicModel.class);
				String resultCode = dyn.getResultCode();
				isLoad=false;
				LogUtil.i("xpp","关注下拉数据：json="+responseInfo.result);
				if ("10000".equals(resultCode)) {
					saveCache(responseInfo.result);
					List<DynamicInfoDB> list = dyn.getResult().getData();
					// An empty first page keeps the current entries, possibly the cached ones, and
					// only ends paging.
					if (list != null && list.size() > 0) {
						data.clear();
						data.addAll(list);
						if(data.size()>0){
							// Publishes the id of the newest entry under friendNewId, with
							// destinationNewId set to 0, for EventBus subscribers elsewhere.
							HttpResp<Map<String, Integer>> httpres = new HttpResp<>();
							Map<String, Integer> maps = new HashMap<>();
							maps.put("destinationNewId", 0);
							maps.put("friendNewId", data.get(0).getId());
							httpres.setResult(maps);
							EventBus.getDefault().post(httpres);
						}

						if (dyn.getExpand().equals("1")) {
							messageList.loadMoreStart();
						} else {
							messageList.loadMoreEnd();
						}
						adapter.notifyDataSetChanged();
						messageList.setSelection(0);
						isLoad=false;
					}else {
						 messageList.loadMoreEnd();
					}
				}else if ("9999".equals(resultCode)) {
					messageList.loadMoreFail();
					Utils.getInstance().showTextToast( SameWayApplication.getContext().getString(R.string.tip_server_fail), SameWayApplication.getContext());
				}else if ("9998".equals(resultCode)) {
					messageList.loadMoreFail();
					Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
				}

			}
		});

	}

	@Override
	public void scrollTop() {

		if(messageList!=null){

			messageList.setSelection(0);
		}
	}

	@Override
	public void loadMore() {
		upLoadMoreData();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * refresh runs there and not on the sleeping worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downRefreshData();
		}
	};

	@Override
	public void onRefresh() {
		// The one-second delay runs off the caller's thread; an interrupt is only logged and the
		// refresh message is still sent.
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
	 * Upserts one CacheDB row keyed by userId; each call overwrites the stored JSON, so the cache
	 * holds only the most recent response body.
	 */
	private void saveCache(String jsonstr) {
		List<CacheDB> caches = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
		if (caches != null && caches.size() > 0) {
			CacheDB cacheDb = caches.get(0);
			cacheDb.setDynamicAttationJson(jsonstr);
			cacheDb.updateAll("userId = ?", userId);
		}else {
			CacheDB cacheDb = new CacheDB();
			cacheDb.setUserId(userId);
			cacheDb.setDynamicAttationJson(jsonstr);
			cacheDb.save();
		}
	}

	/**
	 * Each registered action is matched by its own if-block; SEND_DYNAMIC_ACTION and
	 * NETWORK_FRAGMEN_STATE both reload the first page.
	 */
	class SendDycReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null) {

				if("SEND_DYNAMIC_ACTION".equals(intent.getAction())){
					downRefreshData();
				}

				if("DYNAMIC_DELETE".equals(intent.getAction())){
					String dycId=intent.getStringExtra("dynamicId");
					for (int i = 0; i < data.size(); i++) {
						// The entry id is turned into a string to compare it with the dynamicId
						// extra.
						if ((data.get(i).getId()+"").equals(dycId)) {
							data.remove(i);
							adapter.notifyDataSetChanged();
						}
					}
				}

				if("DYNAMIC_BLACK".equals(intent.getAction())){
					String friendid = intent.getStringExtra("friendId");
					if(!data.isEmpty()){
						// Matches are collected first and removed afterwards, because removing
						// from an ArrayList inside its for-each loop throws
						// ConcurrentModificationException.
						ArrayList<DynamicInfoDB> delDatas = new ArrayList<DynamicInfoDB>();
						for (DynamicInfoDB dynacmicDo : data) {
							// An empty or missing friendId matches nothing, so the list stays
							// unchanged.
							if (!TextUtils.isEmpty(friendid)&&dynacmicDo.getUserId().equals(friendid)) {
								delDatas.add(dynacmicDo);
							}
						}
						for(DynamicInfoDB t : delDatas){
							data.remove(t);
						}
						delDatas.clear();
					}
					adapter.notifyDataSetChanged();

				}

				// Handled exactly like DYNAMIC_BLACK: every entry whose author matches friendId is
				// removed.
				if("DYNAMIC_SHIELD".equals(intent.getAction())){

					String friendid = intent.getStringExtra("friendId");

					if(!data.isEmpty()){
						ArrayList<DynamicInfoDB> delDatas = new ArrayList<DynamicInfoDB>();
						for (DynamicInfoDB dynacmicDo : data) {
							if (!TextUtils.isEmpty(friendid)&&dynacmicDo.getUserId().equals(friendid)) {
								delDatas.add(dynacmicDo);
							}
						}
						for(DynamicInfoDB t : delDatas){
							data.remove(t);
						}
						delDatas.clear();
					}
					adapter.notifyDataSetChanged();
				}

				if("NETWORK_FRAGMEN_STATE".equals(intent.getAction())){
					downRefreshData();
				}
				if("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())){
					// Copies the like state, like count, comment count and collect state onto the
					// first entry with the same id, then stops searching.
					DynamicInfoDB dyc = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
					for (int i = 0; i < data.size(); i++) {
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

				// Only a redraw; the adapter reads the new values at render time.
				if("action_remark".equals(intent.getAction())){
					adapter.notifyDataSetChanged();
				}
			}
			
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(sendDycReceiverDes);
		EventBus.getDefault().unregister(this);
		// Clears the static instance only when it is this one, so the next newInstance call builds
		// a fresh fragment.
		if (fragment == this) {
			fragment = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Returned extras overwrite the counters of the entry at position; missing values default
		// to 0, except collectState, which defaults to 1. When delete is true, the entry is then
		// removed.
		if (intent!=null&&intent.hasExtra("position")) {
			int position = intent.getIntExtra("position",-1);
			boolean delete = intent.getBooleanExtra("delete",false);
			int greateState = intent.getIntExtra("greateState",0);
			int greatNumber = intent.getIntExtra("greateNumber",0);
			int commentsNumber = intent.getIntExtra("commentsNumber",0);
			int collectState = intent.getIntExtra("collectState",1);

			DynamicInfoDB dyc = data.get(position);
			dyc.setGreateState(greateState);
			dyc.setGreatNumber(greatNumber);
			dyc.setCommentsNumber(commentsNumber);
			dyc.setCollectState(collectState);
			data.set(position, dyc);

			adapter.notifyDataSetChanged();
			if (delete) {
				data.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void lazyLoad() {
		// userId is refreshed on every call, even when loading is skipped; the list loads only
		// once the view is ready, the fragment is visible and the list is still empty.
		userId = UserConfig.getInstance(getActivity()).getUserId();
		if(!isPrepared||!isVisible ||data.size()>0){
			return;
		}
		initCaChe();
	}

	/**
	 * Reads with the application-wide user id and never returns null; an empty list comes back
	 * when there is no cached row, no stored JSON, or a stored code other than 10000.
	 */
	public static List<DynamicInfoDB> getCacheDynamicInfo() {
		List<DynamicInfoDB> data1 = new ArrayList<DynamicInfoDB>();
		List<CacheDB> caches = DataSupport.where("userId = ?",UserConfig.getInstance(SameWayApplication.getInstance()).getUserId()).find(CacheDB.class);
		if (caches != null && caches.size() > 0) {
			CacheDB cacheDb = caches.get(0);
			if (cacheDb.getDynamicAttationJson()!=null) {
				DynamicModel dynmodel = JSON.parseObject(cacheDb.getDynamicAttationJson(), DynamicModel.class);
				if ("10000".equals(dynmodel.getResultCode()) && dynmodel.getResult().getData() != null) {
					data1.addAll(dynmodel.getResult().getData());
				}
			}
		}
		return data1;
	}
	/**
	 * Cached entries appear immediately, isLoad makes an early load-more request the first page,
	 * and the network refresh then replaces the list.
	 */
	private void initCaChe() {
		data.clear();
		data.addAll(getCacheDynamicInfo());
		isLoad=true;
		downRefreshData();
	}

	/**
	 * EventBus delivers onEventMainThread handlers on the main thread; this updates the like count
	 * of the first adapter item with a matching id, and the adapter items are the same objects as
	 * in the list.
	 */
	public void onEventMainThread(SupperNum event){
		int dyn_id = event.getDyn_id();
		int supper_num = event.getSupper_num();
		for (int i = 0; i < adapter.getCount();i++){
			if(dyn_id==adapter.getItem(i).getId()){
			adapter.getItem(i).setGreatNumber(supper_num);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
