/*
 * Shows a paged list of topics filtered by the "type" argument, backed by a single newest-first
 * list that a CommonAdapter draws into a LoadMoreListView. Data arrives by four paths.
 * downRefreshData prepends topics on first load, on swipe refresh and on the SEND_TIPIC_TYPE
 * broadcast. upLoadData appends topics when the list asks for more. EventBus inserts single new
 * topics at the top. Both requests send the createTime of the first or last item as a cursor.
 * Tapping a row opens TopicInfoActivity, whose result updates that row's counts in place.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.TbTopicVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 话题列表的Fragment，按"type"参数区分
public class FragmentSteryCircle extends Fragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.LoadMoreListener{
	
	protected LoadMoreListView messageList;
	private Date curDate = new Date();              // 当前时间
	private CommonAdapter<TbTopicVo> adapter;           // 消息列表的Adapter
	private Handler mHandler;
	/**
	 * The one list shared by the adapter, both loaders, the EventBus handler, deletion and the
	 * activity result. It is kept newest first, so index 0 and the last index serve as the time
	 * cursors for the two requests.
	 */
	private ArrayList<TbTopicVo> data = new ArrayList<TbTopicVo>();
	private CustomDialog.Builder builder;
	private DisplayMetrics dm;
	private String userId;
	/**
	 * Given to the list as its page size; the requests send the literal "10" separately.
	 */
	protected final int pageCount = 10;
	SendReceiver sendReceiver;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Becomes true only inside initData, after the adapter exists. Until then onEventMainThread
	 * ignores incoming topics, so no adapter call can happen before the adapter is created.
	 */
	private boolean isInit = false;

	/**
	 * Registration happens at construction, before any view exists, so events may arrive early;
	 * isInit is what keeps them out until initData has run.
	 */
	public FragmentSteryCircle() {
		EventBus.getDefault().register(this);
	}
 
	/**
	 * For example, newInstance("2") stores type "2". Every request sends that value, and every
	 * parsed topic is stamped with it.
	 */
	public static FragmentSteryCircle newInstance(String type){
		Bundle args=new Bundle();
		FragmentSteryCircle fragment=new FragmentSteryCircle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_stery_circle_home, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userId = UserConfig.getInstance(getActivity()).getUserId();
		// A missing user id becomes "-1", so every request still carries currentUserId.
		userId = userId == null ? "-1":userId;
		// initData must run before initReceiver and initEvent, because the broadcast handler uses
		// the adapter and the click listener reads data through messageList.
		initData();
		initReceiver();
		initEvent();
	}

	protected void initReceiver() {
		// 数据更新广播
		if (sendReceiver != null) {
			// sendReceiver outlives the view. If onActivityCreated runs again for this instance,
			// this check stops a second receiver from being registered.
			return;
		}
		sendReceiver = new SendReceiver();
		IntentFilter sendFilter = new IntentFilter();
		sendFilter.addAction("SEND_TIPIC_TYPE");
		getActivity().registerReceiver(sendReceiver, sendFilter);
	}
	
	public void onEventMainThread(TbTopicVo tutong) {
		// A topic whose type is "2" is only added in fragments made with newInstance("2"). It is
		// inserted at index 0 to keep the newest-first order the cursors depend on.
		if (tutong != null && getArguments().getString("type").equals(tutong.getType()) && isInit) {
			data.add(0, tutong);
			adapter.notifyDataSetChanged();
		}
	}

	private void initView(View view) {
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		messageList = (LoadMoreListView) view.findViewById(R.id.message_list1);
		final ImageView imgScrollTop = (ImageView) view.findViewById(R.id.id_img_sterycircle_scroll_top);
		if (messageList != null) {
			messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
				@Override
				public void handleScrollTop(int visibleItemCount) {
					// The count comes from the list. For example, 11 shows the scroll-to-top
					// button and 10 hides it. INVISIBLE keeps the button's layout space.
					if (visibleItemCount > 10) {
						if (imgScrollTop.getVisibility() != View.VISIBLE) {
							imgScrollTop.setVisibility(View.VISIBLE);
						}
					} else {
						if (imgScrollTop.getVisibility() != View.INVISIBLE) {
							imgScrollTop.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
		imgScrollTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageList != null) {
					messageList.setSelection(0);
				}
			}
		});
	}

	private void initData() {
		mHandler = new Handler();
		dm = getResources().getDisplayMetrics();
		adapter = new CommonAdapter<TbTopicVo>(getActivity(), data, R.layout.item_styc_main) {
			@Override
			public void convert(ViewHolder helper, final TbTopicVo item,final int position) {
				RoundImageView styc_item_photo = (RoundImageView) helper.getView(R.id.styc_item_photo);
				TextView styc_item_title = (TextView) helper.getView(R.id.styc_item_title);
				final TextView styc_item_delete = (TextView) helper.getView(R.id.styc_item_delete);
				TextView styc_item_content = (TextView) helper.getView(R.id.styc_item_content);
				//话题置顶
				styc_item_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, (item.getTopState() == 1 ? R.drawable.pic_hot_mark : 0), 0);
				String titleStr = item.getTopicName();
				//匿名
				if("1".equals(item.getAnonymityState())){
					// An anonymity state of "1" adds the suffix to the title and also stops the
					// avatar click from opening a profile.
					titleStr += "(匿名)";
				}
				styc_item_title.setText(titleStr);
				styc_item_content.setText(item.getTopicDescription());
				String photoPath = item.getUserInfo().getUserPhotoId();
				ImgLoader.displayAvatar(styc_item_photo, photoPath);
				
				// The delete control is hidden on every bound row. The listener below still wires
				// it to a confirmation dialog that passes this row's position to deleteData.
				styc_item_delete.setVisibility(View.GONE);
				
				styc_item_photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!"1".equals(item.getAnonymityState())){
							Intent profile = new Intent(getActivity(), ProfileActivity.class);
							profile.putExtra("friendId", item.getUserInfo().getUserId());
							startActivity(profile);
						}
					}
				});
				styc_item_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder = new CustomDialog.Builder(getActivity());
						builder.setTitle("提示");
						builder.setMessage("确定删除该话题吗？该话题下的所有贴纸及评论会被全部删除。");
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The position is the one captured when the row was bound.
								// deleteData removes that index once the server confirms.
								deleteData(item.getTopicId(),position);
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
						CustomDialog dialog = builder.create();
						dialog.show();
					}
				});
			}
		};
		messageList.setLoadMoreAdapter(adapter);
		messageList.setLoadMoreListener(this);
		messageList.setPageSize(pageCount);
		// The first download only starts when the list is empty. A recreated view that still holds
		// data reuses its rows without fetching again.
		if(data.size() <= 0){
			isInit = true;
			downRefreshData();
		}
	}

	private void initEvent() {
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions at or past data.size() are ignored, so any row beyond the data items
				// opens nothing.
				if (position < data.size()) {
					Intent topicInfoIntent = new Intent(getActivity(), TopicInfoActivity.class);
					topicInfoIntent.putExtra("curTopic", data.get(position));
					// The position travels to TopicInfoActivity and comes back in the result,
					// where onActivityResult uses it to find the row to update.
					topicInfoIntent.putExtra("position", position);
					startActivityForResult(topicInfoIntent, TopicInfoActivity.REQUEST_TOPICINFO);
				}
			}
		});
	}
	
	/**
	 * 上拉刷新数据
	 */
	private void upLoadData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		if (data.size() > 0) {
			// The cursor is the createTime of the last, oldest item. With an empty list, no
			// currentTime is sent.
			params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
		}
		params.addBodyParameter("type", getArguments().getString("type"));
		String url = "http://api.topics.example:5006/app/tbTopic/queryAllTopicByParams";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				messageList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Only "10000" counts as success. A non-empty result is appended after the
					// existing items.
					if ("10000".equals(resultCode)) {
						JSONArray jsonArr = json.getJSONArray("result");
						ArrayList<TbTopicVo> dnclist = getArrayData(jsonArr);
						if (dnclist != null && dnclist.size() > 0) {
							data.addAll(dnclist);
							adapter.notifyDataSetChanged();
						}
						// The list receives the number of topics that arrived, for example 10 for
						// a full page or 3 for a partial one, and uses it to set its footer state.
						messageList.loadMoreState(dnclist.size());
						// Returning skips the loadMoreFail call at the end. "9999", any other
						// code, or a JSON error falls through to it.
						return;
					} else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				messageList.loadMoreFail();
			}
		});
		
	}
	
	/**
	 * 下拉刷新数据
	 */
	private void downRefreshData() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The request always asks for page 1 and uses the createTime of the newest item as the
		// cursor.
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		if (data.size() > 0) {
			params.addBodyParameter("currentTime", data.get(0).getCreateTime());
		}
		params.addBodyParameter("type", getArguments().getString("type"));
		String url = "http://api.topics.example:5006/app/tbTopic/queryAllTopicDownByParams";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed refresh is reported through the same loadMoreFail call that loading
				// more uses.
				messageList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "下拉resultCode=" + json);
					if ("10000".equals(resultCode)) {
						JSONArray jsonArr = json.getJSONArray("result");
						ArrayList<TbTopicVo> dnclist = getArrayData(jsonArr);
						if (dnclist != null && dnclist.size() > 0) {
							// Inserting at index 0 places the whole batch above the old rows, in
							// the order the server returned it.
							data.addAll(0, dnclist);
							adapter.notifyDataSetChanged();
						}
						// optString returns "" for a missing key, so only an explicit "1" allows
						// further loading. Anything else ends it.
						if ("1".equals(json.optString("expand"))) {
							// 可以继续加载数据
							messageList.loadMoreStart();
						} else {
							// 加载结束,没有更多数据了
							messageList.loadMoreEnd();
						}
					} else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Missing fields default to "" or 0, so the adapter never reads null strings from these keys.
	 * Newlines are removed from topicName to keep the title on one line. The type comes from the
	 * fragment argument, not from the JSON. If an element is not an object, getJSONObject throws,
	 * and the caller's catch drops the whole batch.
	 */
	private ArrayList<TbTopicVo> getArrayData(JSONArray jsonArr) throws JSONException {
		ArrayList<TbTopicVo> listData = new ArrayList<TbTopicVo>();
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				TbTopicVo topic = new TbTopicVo();
				UserDB user = new UserDB();
				user.setUserId(jsonObj.has("userId") ? jsonObj.getString("userId") : "");
				user.setUserPhotoId(jsonObj.has("headIcon") ? jsonObj.getString("headIcon") : "");
				topic.setUserInfo(user);
				topic.setTopState(jsonObj.has("topState") ? jsonObj.getInt("topState") : 0);
				topic.setTopicName(jsonObj.has("topicName") ? jsonObj.getString("topicName").replace("\n", ""): "");
				topic.setTopicDescription(jsonObj.has("topicDescription") ? jsonObj.getString("topicDescription") : "");
				topic.setCreateTime(jsonObj.has("createTime") ? jsonObj.getString("createTime") : "");
				topic.setAnonymityState(jsonObj.has("anonymityState") ? jsonObj.getString("anonymityState") : "");
				topic.setTopicId(jsonObj.has("topicId") ? jsonObj.getString("topicId") : "");
				topic.setBrowseNumber(jsonObj.has("browseNumber") ? jsonObj.getString("browseNumber"):"");
				topic.setPasterNumber(jsonObj.has("pasterNumber") ? jsonObj.getString("pasterNumber"):"");
				topic.setType(getArguments().getString("type"));
				listData.add(topic);
			}
		}
		return listData;
	}

	private void deleteData(String TopicId,final int position) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("topicId", TopicId);
		String url = "http://api.topics.example:5006/app/tbTopic/deleteTopicByTopicId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if ("10000".equals(resultCode)) {
						// The row is removed by the index captured when the dialog opened.
						// Correctness depends on no insertions having shifted the list since then.
						data.remove(position);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast("删除成功", getActivity());
						return;
					} else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This toast covers codes other than "10000" and "9999", and JSON parse errors.
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	class SendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("SEND_TIPIC_TYPE".equals(intent.getAction())) {
					// Clearing first leaves downRefreshData with no cursor, so it fetches from the
					// start instead of around the old head.
					data.clear();
					adapter.notifyDataSetChanged();
					downRefreshData();
				}
			}
		}
	}	
	
	@Override
	public void loadMore() {
		upLoadData();
	}

	@Override
	public void onRefresh() {
		// The background thread waits one second and then hands off to handler, so the request
		// starts on the main thread. The spinner is hidden right after the request is sent, not
		// when its response arrives.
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
	 * A Handler built with no arguments binds to the thread that creates the fragment, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			downRefreshData();
			mSwipeLayout.setRefreshing(false);
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This removes the receiver that initReceiver registered with the activity.
		getActivity().unregisterReceiver(sendReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on resume shows any changes made to items while the fragment was not visible.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == TopicInfoActivity.REQUEST_TOPICINFO && data != null){
			// The position defaults to 0 if the result lacks it. The returned browse and paster
			// counts replace that row's values.
			TbTopicVo tutong = adapter.getItem(data.getIntExtra("position", 0));
			tutong.setBrowseNumber(data.getStringExtra("browseNumber"));
			tutong.setPasterNumber(data.getStringExtra("pasterNumber"));
			adapter.notifyDataSetChanged();
		}
	}

}
