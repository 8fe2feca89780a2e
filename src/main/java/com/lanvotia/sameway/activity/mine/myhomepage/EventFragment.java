/*
 * Shows a paged list of invitations created by one user, fetched from a remote service, inside a
 * fragment built by newInstance(friendId). onCreateView reads the viewed user's id from the
 * arguments and the signed-in user's id from UserConfig, then wires the list view and its adapter.
 * Each onResume or load-more callback posts the current page number and appends the parsed records
 * to mData. mData and mAdapter are shared by the loader, the row handlers, deletion and
 * onActivityResult, which all edit mData by list position and then notify the adapter. Tapping a
 * row opens the detail screen, long-pressing one's own row offers deletion, and the publish button
 * starts the publish screen; their results patch or reset the list.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.activity.square.invite.PublishActivity2;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListViewSwipe;
import com.lanvotia.sameway.view.LoadMoreListViewSwipe.LoadMoreListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends Fragment implements LoadMoreListener{

	
    /*定义页面起始结果返回码和请求码*/
    private final int SUPPER_COMMENT_ResponCode =10000;//启动到评论页面，返回情况
    /**
     * Request code for the publish screen; a matching result with complete == 1 resets paging and
     * clears the list.
     */
    private final int PUBLIC_COMMENT_ResponCode =10001;
	
	
	
	protected LoadMoreListViewSwipe messageList;
    // 数据源
	protected List<Dynamic_info> mData = new ArrayList<Dynamic_info>();
    // 适配器
	protected CommonAdapter<Dynamic_info> mAdapter;

	// 上拉加载页数
	protected int upPageNum = 1;
	//往下拉页数PageNum
	protected int downPageNum = 1;
	// 每页的记录条数 
	protected final int pageCount = 10;
	
	/**
	 * Id of the signed-in user, compared with each row's creator to decide whether deletion is
	 * offered.
	 */
	protected String myId;
	/**
	 * Id of the user whose invitations are listed, sent as the "userId" request parameter.
	 */
	protected String userId;
	
	protected Button mButton = null;

	protected View mLayoutContainer = null;
	protected TextView mTxtView = null;
	
	/**
	 * Stores the viewed user's id under "friendId", which onCreateView reads back, so the fragment
	 * must be created here or have that argument set.
	 */
	public static final EventFragment newInstance(String friendId)
    {
    	EventFragment f = new EventFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("friendId", friendId);
        f.setArguments(bdl);
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_event, container, false);
		myId = UserConfig.getInstance(getActivity()).getUserId();
		// getArguments() is non-null only when the fragment came from newInstance or had arguments
		// set.
		userId = getArguments().getString("friendId");
		// initView must run before initData, because initData attaches the adapter to messageList,
		// which initView looks up.
		initView(view);
		initData();
		initEvent();
		return view;
	}
	
	private void initView(View view){
		messageList = (LoadMoreListViewSwipe) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		mButton = (Button)view.findViewById(R.id.id_btn_event_publish);
		mTxtView = (TextView)view.findViewById(R.id.id_txt_event_desc);
		mLayoutContainer = view.findViewById(R.id.id_layout_event_container);
		
		mButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PublishActivity2.class);
				// The result comes back under PUBLIC_COMMENT_ResponCode and is handled in
				// onActivityResult.
				startActivityForResult(intent,PUBLIC_COMMENT_ResponCode);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
	
	public void initEvent(){
	}
	
	
	/**
	 * Posts the viewed user's id, the page upPageNum and the signed-in user's id, and on success
	 * appends the page to mData and updates the list's load-more state and empty-state views.
	 */
	public void upLoad(){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("currentPageNum", upPageNum + "");
		params.addBodyParameter("greatPeople", myId);


		String url = "http://api.example-service.example:5006/tutong/app/activity/queryActivitiesByCreateUserId";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String message) {
				messageList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				// The response may arrive after the fragment is detached; returning early avoids
				// calls such as getString that need an attached activity.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if("10000".equals(resultCode)){
						LogUtil.i("chenyl", json.toString());
						ArrayList<Dynamic_info> dnclist = handleData(json,true);
						// handleData returns null for an empty "result" array, so both null and
						// empty mean no more rows and end loading.
						if (dnclist != null && dnclist.size() > 0) {
							mData.addAll(dnclist);
							mAdapter.notifyDataSetChanged();
							// With pageCount 10, a page of 10 rows can lead the list to expect
							// more, while fewer rows can mark the end, depending on how the list
							// view compares the count with the page size.
							messageList.loadMoreState(dnclist.size());
						}else{
							messageList.loadMoreEnd();
						}
						
						// The empty state is shown only when nothing at all has loaded; the
						// publish button appears only when the viewed user is the signed-in user.
						if(mData.size()<=0) {
							messageList.HintAll();
							
							if(userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
								mLayoutContainer.setVisibility(View.VISIBLE);
								mTxtView.setVisibility(View.VISIBLE);
								mTxtView.setText("这里很冷清呢，邀约发起来，旅途更热闹");
								mButton.setVisibility(View.VISIBLE);
							} else {
								mLayoutContainer.setVisibility(View.VISIBLE);
								mTxtView.setVisibility(View.VISIBLE);
								mTxtView.setText("暂无邀约");
								mButton.setVisibility(View.GONE);
							}
							
						} else {
							mLayoutContainer.setVisibility(View.GONE);
							mTxtView.setVisibility(View.GONE);
							mButton.setVisibility(View.GONE);
						}
						
						return;
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any other result code or a JSON parse error, such as a missing
				// "result" array.
				messageList.loadMoreFail();
			}
				
		});
	}
	
	/**
	 * 
	 * @param json
	 * @param isUp
	 *            ，true，表示请求类型是上拉
	 *            ，false表示请求类型是下拉
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<Dynamic_info> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		// getJSONArray throws when "result" is absent, and the caller catches that as a load
		// failure.
		JSONArray result = json.getJSONArray("result");
		ArrayList<Dynamic_info> arrayData = null;
		if (result.length() > 0) {
			if (isUp) {
				// Only upward loads advance the page, so a call with isUp false parses rows
				// without changing paging.
				upPageNum++;
			}
			arrayData = getArrayData(result);
		}
		return arrayData;
	}
	
	/**
	 * Maps each JSON object to a Dynamic_info, using an empty string for every key the object
	 * lacks; for example birthday feeds setAge and mode feeds setState.
	 */
	private ArrayList<Dynamic_info> getArrayData(JSONArray result) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		LogUtil.i("sameway", "我发布的邀约：list="+list);
		if(result != null && result.length() > 0)
		{
			for (int i=0;i< result.length();i++) {
				JSONObject obj = result.optJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setInvId(obj.has("id")?obj.getString("id"):"");
				dyc.setUserId(obj.has("userId")?obj.getString("userId"):"");
				dyc.setNickname(obj.has("nickName")?obj.getString("nickName"):"");
				dyc.setSex(obj.has("sex")?obj.getString("sex"):"");
				dyc.setAge(obj.has("birthday")?obj.getString("birthday"):"");
				dyc.setHeadphoto(obj.has("headIcon")?obj.getString("headIcon"):"");
				dyc.setTitle(obj.has("topic")?obj.getString("topic"):"");
				dyc.setTargetArea(obj.has("targetArea")?obj.getString("targetArea"):"");
				dyc.setAddrss(obj.has("address")?obj.getString("address"):"");
				dyc.setDescription(obj.has("description")?obj.getString("description"):"");
				dyc.setTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setDate(obj.has("beginTime")?obj.getString("beginTime"):"");
				dyc.setInviterSex(obj.has("inviterSex")?obj.getString("inviterSex"):"");
				dyc.setPayType(obj.has("payType")?obj.getString("payType"):"");
				dyc.setJoinNum(obj.has("joinNumber")?obj.getString("joinNumber"):"");
				dyc.setCommentNum(obj.has("commentNumber")?obj.getString("commentNumber"):"");
				dyc.setLevel(obj.has("lev")?obj.getString("lev"):"");
				dyc.setPicter(obj.has("imageCollection")?obj.getString("imageCollection"):"");
				dyc.setMedal(obj.has("medalName")?obj.getString("medalName"):"");
				dyc.setState(obj.has("mode")?obj.getString("mode"):"");
				dyc.setIsCollect(obj.has("collectState")?obj.getString("collectState"):"");
				dyc.setIsgreate(obj.has("isgreate")?obj.getString("isgreate"):"");
				dyc.setApplyState(obj.has("applyState")?obj.getString("applyState"):"");
				dyc.setCelebrityMedal(obj.has("celebrityMedal")?obj.getString("celebrityMedal"):"");
				list.add(dyc);
			}		
		}
		return list;
	}
	
	/**
	 * Left empty, so visibility changes trigger no loading; loading is driven by onResume and
	 * loadMore.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}
	
	/**
	 * Builds the row adapter over mData and hands it to the list view with this fragment as the
	 * load-more listener.
	 */
	private void initData(){
		mAdapter = new CommonAdapter<Dynamic_info>(getActivity(), mData,R.layout.fragment_event_item) {
			@Override
			public void convert(ViewHolder helper, Dynamic_info item,final int position) {
				LinearLayout ll = (LinearLayout) helper.getView(R.id.ll);
				TextView title = (TextView) helper.getView(R.id.id_txt_item_event_title);
				TextView time = (TextView) helper.getView(R.id.id_txt_item_event_time);
				TextView state = (TextView) helper.getView(R.id.id_txt_item_event_state);

				title.setText(item.getTitle());
				// Shows the begin time ("beginTime"), not the creation time, formatted by
				// DataUtil.formatTime2.
				time.setText(DataUtil.formatTime2(item.getDate()));
				
				// State "0" shows in-progress text in blue and "1" shows ended text in grey; any
				// other value sets no text or colour.
				if("0".equals(item.getState())) {
					state.setText("火热进行中");
					state.setTextColor(Color.parseColor("#2196f3"));
				} else if("1".equals(item.getState())) {
					state.setText("完满结束");
					state.setTextColor(Color.parseColor("#424242"));
				}
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),InviteInfoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("id", mData.get(position).getInvId());
						intent.putExtra("userId", mData.get(position).getUserId());
						intent.putExtra("dynamicInfo", mData.get(position));
						intent.putExtra("isComment", false);
						// The detail screen gets the opposite flag: a row with state "0" sends
						// "1", and every other state sends "0".
						intent.putExtra("state", mData.get(position).getState().equals("0") ? "1" :"0");
						// position is the row index in mData, which the detail screen returns so
						// onActivityResult can find the same row.
						startActivityForResult(intent,SUPPER_COMMENT_ResponCode);	
					}
					
				});
				ll.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String userid = mData.get(position).getUserId();
						String id = mData.get(position).getInvId();
						// 只有自己发布的邀约才能删除
						if(userid.equals(myId)) {
							showDeleteDialog(id, position);
						}
						// The long press is consumed only for the user's own rows; for other rows
						// false lets the view's normal handling continue.
						return userid.equals(myId);
					}
				});
			}
		};
		// The adapter must exist before the list view can load, because upLoad calls
		// mAdapter.notifyDataSetChanged on success.
		messageList.setLoadMoreAdapter(mAdapter);
		messageList.setLoadMoreListener(this);
		messageList.setPageSize(pageCount);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EventFragment"); // 统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the fragment requests the page at upPageNum and
		// appends it rather than reloading from page 1.
		upLoad();
		MobclickAgent.onPageStart("EventFragment"); // 统计页面
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Results from the detail screen carry the row position plus updated comment count, join
		// count, collect state and join state.
		case SUPPER_COMMENT_ResponCode:
			if(intent != null){
				if(intent.hasExtra("position")) {
					String commentnum = intent.getStringExtra("commentnum");
					String joinnum = intent.getStringExtra("joinnum");
					int position = intent.getIntExtra("position", -1);
					LogUtil.i("chenyl", "position = " + position);
					boolean delete = intent.getBooleanExtra("delete", false);
					String collect = intent.getStringExtra("collect");
					String isJoin = intent.getStringExtra("isjoin");
					// position is read only when the extra exists, so the -1 default is not used;
					// mData.get still requires the list to be unchanged since the detail screen
					// opened.
					Dynamic_info dyc = mData.get(position);
					dyc.setCommentNum(commentnum);
					dyc.setJoinNum(joinnum);
					dyc.setIsCollect(collect);
					dyc.setApplyState(isJoin);
					// Removing and re-adding the same object at the same index keeps the list
					// order while applying the updated fields.
					mData.remove(position);
					mData.add(position, dyc);
					mAdapter.notifyDataSetChanged();
					
					// When the detail screen reports deletion, the row at position is dropped; for
					// example position 3 removes the fourth row.
					if(delete) {
						mData.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				}

			}
			
			break;
		case PUBLIC_COMMENT_ResponCode:
			// Only result code 10002 with complete == 1 resets paging to page 1 and empties the
			// list, and the following onResume then fetches page 1 again.
			if(resultCode == 10002) {
				if(intent != null) {
					int complete = intent.getIntExtra("complete", 0);
					if(complete == 1) {
						upPageNum = 1;
						mData.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		default:
			break;
		}
	}

	@Override
	public void loadMore() {
		upLoad();
	}
	
	/**
	 * Shows a custom confirm dialog; cancel only closes it, and confirm closes it and sends the
	 * delete request for themeId.
	 */
	private void showDeleteDialog(final String themeId, final int position) {

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.customdialog, null);
		// LayoutInflater to inflate our custom view
		// AlertDialog:without a button
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("确定将该条记录从邀约中删除？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				DeleteMeet(themeId,position);
			}
		});

		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}
	/**
	 * Posts the invitation id for deletion, and on result code "10000" removes the row at position
	 * from mData; result codes "9998" and "9999" only show a toast.
	 */
	public void DeleteMeet(String themeId,final int position) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", themeId);

		String url = "http://api.example-service.example:5006/tutong/app/activity/deleteActivityInfo?";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String message) {
				if (getActivity() == null) {
					return;
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					String resultCode = json.getString("resultCode");
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast("删除成功!", getActivity());
						// The row is removed by the position captured when the dialog opened, so
						// mData must not have been reordered or shortened in the meantime.
						mData.remove(position);
						mAdapter.notifyDataSetChanged();
					}
					else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast("参数错误!", getActivity());
					}
					else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast("服务器异常!", getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
