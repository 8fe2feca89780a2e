/*
 * Shows the current user's own published invites as a paged list. Pages are fetched from a server
 * endpoint and drawn by a CommonAdapter bound to covdata. onActivityCreated builds the adapter and
 * requests the first page, and the list asks for each later page through loadMore. upPageNum only
 * moves on when a page returns rows. Tapping a row opens the invite detail screen, and its
 * returned extras update that row; a long press confirms, then deletes on the server and drops the
 * row by position. The empty-state text and the list swap visibility whenever covdata is refilled
 * or shrinks.
 */
package com.lanvotia.sameway.activity.mine.myinvite;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's load-more listener so the list view can request the next page through
 * loadMore.
 */
public class PublicFragment extends Fragment implements LoadMoreListViewSwipe.LoadMoreListener{
    private LoadMoreListViewSwipe messageList;// 动态列表
    public CommonAdapter<Dynamic_info> converAdapter;
    /**
     * Shared by the adapter, the fetch, the delete and the result handler; every position used
     * here indexes this list directly.
     */
    public List<Dynamic_info> covdata = new ArrayList<Dynamic_info>();// 动态列表数据
    private String myId;
    private TextView tvempt;
    /**
     * Passed to startActivityForResult, but onActivityResult does not check it and keys on the
     * "position" extra instead.
     */
    private final int SUPPER_COMMENT_ResponCode = 10000;// 打开邀约详情的请求码
    /**
     * Next page to request, starting at 1; a failed or empty page leaves it unchanged, so the same
     * page is asked for again.
     */
    private int upPageNum = 1;
    /**
     * Only given to the list view as its page size; the server request does not send it.
     */
    private int pageCount = 10;
    
    public PublicFragment() {
    	
    }

	public static final String covRefAction = "com.lanvotia.sameway.COVREFACTION";//会话刷新action

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout holds two lists and a title; initView keeps only the load-more list visible.
		View view = inflater.inflate(R.layout.fragment_friendlist_item1,container, false);
        initView(view);
		return view;
	}
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs after onCreateView, so messageList and tvempt already exist when it wires
		// them up.
		initData();
	}



	private void initView(View view) {
		SwipeMenuListView listview =(SwipeMenuListView)view.findViewById(R.id.conversation_list);
		messageList = (LoadMoreListViewSwipe)view.findViewById(R.id.messageboard_praise_listview);
		listview.setVisibility(View.GONE);
		messageList.setVisibility(View.VISIBLE);
		View title = view.findViewById(R.id.title_for_messagellist);
		title.setVisibility(View.GONE);
		tvempt = (TextView) view.findViewById(R.id.tv_empt);
	}
	
	private void initData() {
		myId = UserConfig.getInstance(getActivity()).getUserId();
		// The adapter wraps covdata itself, so changing covdata and calling notifyDataSetChanged
		// is enough to redraw.
		converAdapter = new CommonAdapter<Dynamic_info>(getActivity(), covdata,R.layout.item_public) {

			@Override
			public void convert(ViewHolder helper, final Dynamic_info item,
					final int position) {
				LinearLayout ll = helper.getView(R.id.ll);
				TextView content = helper.getView(R.id.content);
				TextView time = helper.getView(R.id.time);
				TextView mode = helper.getView(R.id.mark);
				TextView covNum = helper.getView(R.id.cov_num);
				content.setText(item.getTitle());
				time.setText(DataUtil.formatTime2(item.getDate()));
				// Only states "0" and "1" set the mark's text and color; any other value sets
				// neither.
				if ("0".equals(item.getState())) {// 是否已经开始
					mode.setText("火热进行中");
					mode.setTextColor(Color.parseColor("#2196f3"));
				} else if ("1".equals(item.getState())) {
					mode.setText("完满结束");
					mode.setTextColor(Color.parseColor("#424242"));
				}
				content.setSingleLine(true);
				covNum.setVisibility(View.GONE);
				// The click reads covdata at the position captured when the row was bound.
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),InviteInfoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("id", covdata.get(position).getInvId());
						intent.putExtra("userId", covdata.get(position).getUserId());
						intent.putExtra("dynamicInfo", covdata.get(position));
						intent.putExtra("isComment", false);
						// The detail screen gets the opposite flag: state "0" sends "1", and any
						// other value sends "0".
						intent.putExtra("state", item.getState().equals("0") ? "1" : "0");
						startActivityForResult(intent, SUPPER_COMMENT_ResponCode);
					}
				});
				ll.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						String id =item.getInvId();
						showDeleteDialog(id,position);
						// Returning true consumes the long press so the click listener does not
						// also fire.
						return true;
					}
				});
			}

		};
		messageList.setLoadMoreListener(this);
		messageList.setPageSize(pageCount);
		messageList.setLoadMoreAdapter(converAdapter);
		getInviteInfo();
	}
	
	/**
	 * Posts the user id twice, as the requester and as the creator to filter by, plus the current
	 * page number.
	 */
	private void getInviteInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 当前用户id
		params.addBodyParameter("userId",myId);
		// 页面
		params.addBodyParameter("currentPageNum",upPageNum + "");
		// 本人id查询本人的邀约
		params.addBodyParameter("greatPeople", myId);
		String url = "http://api.service.example:5006/tutong/app/activity/queryActivitiesByCreateUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The reply can arrive after the fragment has left its activity; getString
						// and the toast need that context, so the callback stops here.
						if (getActivity() == null) {
							return;
						}
						Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String text) {
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							LogUtil.i("sameway", "我发布的邀约：json=" + json);
							String resultCode = json.getString("resultCode");
							// Example: the first page returns 10 rows, so covdata grows by 10,
							// upPageNum becomes 2 and loadMoreState gets 10. An empty page calls
							// loadMoreEnd and keeps the page number.
							if ("10000".equals(resultCode)) {
								ArrayList<Dynamic_info> dnclist = handleData(json, true);
								if (dnclist != null && dnclist.size() > 0) {
									covdata.addAll(dnclist);
									converAdapter.notifyDataSetChanged();
									messageList.loadMoreState(dnclist.size());
								} else {
									messageList.loadMoreEnd();
								}
								// Visibility follows the whole of covdata, so an empty later page
								// still leaves earlier rows shown.
								if (covdata.size() > 0) {
									tvempt.setVisibility(View.GONE);
									messageList.setVisibility(View.VISIBLE);
								} else {
									tvempt.setVisibility(View.VISIBLE);
									messageList.setVisibility(View.GONE);
								}
								// These returns skip loadMoreFail, which is reached only on a JSON
								// error or a result code not handled above.
								return ;
							} else if ("9998".equals(resultCode)) {
								Utils.getInstance().showTextToast("参数错误!", getActivity());
								return ;
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!", getActivity());
								return ;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						messageList.loadMoreFail();
					}
				});
	}

	/**
	 * Returns null for an empty "result" array. A missing key throws, which the caller catches and
	 * reports as a load failure. isUp decides whether the page counter advances.
	 */
	private ArrayList<Dynamic_info> handleData(JSONObject json, boolean isUp)throws JSONException {
		ArrayList<Dynamic_info> dnclist = null;
		JSONArray result = json.getJSONArray("result");
		if (result.length() > 0) {
			if (isUp) {
				upPageNum++;
			}
			dnclist = getArrayData(result);
		}
		return dnclist;
	}
	
	/**
	 * Every missing key becomes an empty string. Note the remaps: beginTime goes to date, mode to
	 * state, birthday to age.
	 */
	private ArrayList<Dynamic_info> getArrayData(JSONArray result) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		// Logs the list while it is still empty, before any row is added.
		LogUtil.i("sameway", "我发布的邀约：list=" + list);
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setInvId(obj.has("id") ? obj.getString("id") : "");
				dyc.setUserId(  obj.has("userId") ? obj.getString("userId") : "");
				dyc.setNickname(obj.has("nickName") ? obj.getString("nickName"): "");
				dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
				dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
				dyc.setHeadphoto(obj.has("headIcon") ? obj.getString("headIcon") : "");
				dyc.setTitle(obj.has("topic") ? obj.getString("topic") : "");
				dyc.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea") : "");
				dyc.setAddrss(obj.has("address") ? obj.getString("address") : "");
				dyc.setDescription(obj.has("description") ? obj .getString("description") : "");
				dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
				dyc.setDate(obj.has("beginTime") ? obj.getString("beginTime") : "");
				dyc.setInviterSex(obj.has("inviterSex") ? obj .getString("inviterSex") : "");
				dyc.setPayType(obj.has("payType") ? obj.getString("payType") : "");
				dyc.setJoinNum(obj.has("joinNumber") ? obj .getString("joinNumber") : "");
				dyc.setCommentNum(obj.has("commentNumber") ? obj .getString("commentNumber") : "");
				dyc.setLevel(obj.has("lev") ? obj.getString("lev") : "");
				dyc.setPicter(obj.has("imageCollection") ? obj .getString("imageCollection") : "");
				dyc.setMedal(obj.has("medalName") ? obj.getString("medalName") : "");
				dyc.setCelebrityMedal(obj.has("celebrityMedal") ? obj.getString("celebrityMedal") : "");
				dyc.setState(obj.has("mode") ? obj.getString("mode") : "");
				dyc.setIsCollect(obj.has("collectState") ? obj .getString("collectState") : "");
				dyc.setApplyState(obj.has("applyState") ? obj.getString("applyState") : "");
				list.add(dyc);
			}
		}
		return list;
	}

	/**
	 * Deletes on the server by invite id; the row is later removed by the position captured when
	 * that row was bound.
	 */
	public void DeleteMeet(String themeId,final int position) {// 删除发布的邀约信息
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 邀约主题id
		params.addBodyParameter("id", themeId);
		String url = "http://api.service.example:5006/tutong/app/activity/deleteActivityInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() == null) {
							return;
						}
						Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String text) {
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							LogUtil.i("sameway", "json=" + json);
							String resultCode = json.getString("resultCode");
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast("删除成功!", getActivity());
								// Removal goes by index rather than by id, so position must still
								// point at the deleted invite.
								covdata.remove(position);
								converAdapter.notifyDataSetChanged();
								if(covdata.size()>0){
									tvempt.setVisibility(View.GONE);
									messageList.setVisibility(View.VISIBLE);
								}else{
									tvempt.setVisibility(View.VISIBLE);
									messageList.setVisibility(View.GONE);
								}
							} else if ("9998".equals(resultCode)) {
								Utils.getInstance().showTextToast("参数错误!",getActivity());
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!",getActivity());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	

	
	@SuppressWarnings("deprecation")
	private void showDeleteDialog(final String themeId,final int position) {// 取消提示
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.customdialog, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("确定将该条记录从'我发布的'邀约中删除？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
				DeleteMeet(themeId,position);
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results carrying a "position" extra are handled; neither the request code nor the
		// result code is checked.
		if (intent != null && intent.hasExtra("position")) {
			String commentnum = intent.getStringExtra("commentnum");
			String joinnum = intent.getStringExtra("joinnum");
			int position = intent.getIntExtra("position", -1);
			boolean delete = intent.getBooleanExtra("delete",false);
			String collect = intent.getStringExtra("collect");
			// The row keeps its other fields; comment count, join count and collect state are
			// replaced with whatever extras came back, even null.
			Dynamic_info dyc = covdata.get(position);
			dyc.setCommentNum(commentnum);
			dyc.setJoinNum(joinnum);
			dyc.setIsCollect(collect);
			// The same object is removed and reinserted at its index, then removed again if the
			// detail screen reported a delete.
			covdata.remove(position);
			covdata.add(position, dyc);
			converAdapter.notifyDataSetChanged();
			if(delete == true){
				covdata.remove(position);
				converAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void loadMore() {
		// Each call requests the page held in upPageNum, which only a non-empty reply advances.
		getInviteInfo();
	}
}
