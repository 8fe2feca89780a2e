/*
 * Shows the signed-in user's joined activities as a paged list loaded from the server by POST,
 * with swipe-to-delete and a detail screen. initView finds the views, then onActivityCreated runs
 * initData, which builds the adapter over covdata and loads the first page, and initEvent, which
 * wires the swipe menu. getInviteInfo sends the user id and upPageNum, and handleData and
 * getArrayData turn the JSON "result" array into Dynamic_info rows appended to covdata. upPageNum
 * advances only when a page comes back non-empty. Deletion goes from showDeleteDialog to
 * DeleteMeet, and onActivityResult writes changes from the detail screen back into covdata by
 * position.
 */
package com.lanvotia.sameway.activity.mine.myinvite;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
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
 * 我参与的
 * 
 */
public class TakeFragment extends Fragment implements LoadMoreListViewSwipe.LoadMoreListener {
	public static final String covRefAction = "com.lanvotia.sameway.COVREFACTION";

	private LoadMoreListViewSwipe messageList;

	private TextView tvempt;
	/**
	 * 邀约adapter
	 */
	public CommonAdapter<Dynamic_info> converAdapter;
	/**
	 * 邀约数据源
	 */
	public List<Dynamic_info> covdata = new ArrayList<Dynamic_info>();

	/**
	 * Filled from UserConfig in initData and sent as both "userId" and "greatPeople" on every page
	 * request.
	 */
	private String myId;

	/**
	 * Request code for the detail screen; onActivityResult acts on any returned intent that has a
	 * "position" extra, whatever the request code.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000;
	// 标识当前页
	private int upPageNum = 1;
	// 默认每页10条数据
	private int pageCount = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout holds two lists; initView hides the swipe conversation list and its title and
		// shows only the load-more list, so every later call goes through messageList.
		View view = inflater.inflate(R.layout.fragment_friendlist_item1,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData needs getActivity() and the views from initView, so it runs here rather than in
		// onCreateView; initEvent comes after because it registers on the same list.
		initData();
		initEvent();
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		SwipeMenuListView messagelist = (SwipeMenuListView) view
				.findViewById(R.id.conversation_list);
		messagelist.setVisibility(View.GONE);
		view.findViewById(R.id.title_for_messagellist).setVisibility(
				View.GONE);

		messageList = (LoadMoreListViewSwipe) view
				.findViewById(R.id.messageboard_praise_listview);
		messageList.setVisibility(View.VISIBLE);
		
		tvempt = (TextView) view.findViewById(R.id.tv_empt);

	}

	/**
	 * 初始化信息
	 */
	private void initData() {
		myId = UserConfig.getInstance(getActivity()).getUserId();
		// The adapter wraps the covdata instance itself, so later addAll and remove calls on
		// covdata show up after notifyDataSetChanged without a new adapter.
		converAdapter = new CommonAdapter<Dynamic_info>(getActivity(), covdata,
                R.layout.item_public) {

			@Override
			public void convert(ViewHolder helper, final Dynamic_info item,
                                final int position) {
				LinearLayout ll = (LinearLayout) helper.getView(R.id.ll);
				TextView content = (TextView) helper.getView(R.id.content);
				TextView time = (TextView) helper.getView(R.id.time);
				TextView mode = (TextView) helper.getView(R.id.mark);
				TextView covNum = (TextView) helper.getView(R.id.cov_num);

				content.setText(item.getTitle());
				time.setText(DataUtil.formatTime2(item.getDate()));
				// Mode "0" shows the running label in blue and "1" the finished label in grey; any
				// other value, including the "" default from parsing, leaves the mark text as it
				// was.
				if ("0".equals(item.getState())) {
					mode.setText("火热进行中");
					mode.setTextColor(Color.parseColor("#2196f3"));
				} else if ("1".equals(item.getState())) {
					mode.setText("完满结束");
					mode.setTextColor(Color.parseColor("#424242"));
				}

				content.setSingleLine(true);
				covNum.setVisibility(View.GONE);
				ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the row's position, ids and the whole Dynamic_info to the detail
						// screen; onActivityResult later uses the same position to find the row
						// again.
						Intent intent = new Intent(getActivity(),
								InviteInfoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("id", covdata.get(position).getInvId());
						intent.putExtra("userId", covdata.get(position)
								.getUserId());
						intent.putExtra("dynamicInfo", covdata.get(position));
						intent.putExtra("isComment", false);
						// Sends the opposite of the row's state: "0" becomes "1", and anything
						// else, including "", becomes "0".
						intent.putExtra("state", item.getState().equals("0") ? ("1")
								: ("0"));
						startActivityForResult(intent,
								SUPPER_COMMENT_ResponCode);
					}
				});

			}

		};
		// The page size of 10 is given to the list so it can judge from the row count passed to
		// loadMoreState whether more pages follow.
		messageList.setLoadMoreAdapter(converAdapter);
		messageList.setLoadMoreListener(this);
		messageList.setPageSize(pageCount);
		// Only loads when covdata is empty, so a fragment that keeps its field list while its view
		// is rebuilt shows the cached rows instead of fetching page 1 again.
		if (covdata.size() <= 0) {
			getInviteInfo();
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		/*
		 * 侧滑菜单的回调
		 */
		messageList
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position,
                                                   SwipeMenu menu, int index) {
						// Menu item 0 is the only action; its title goes to showDeleteDialog as
						// themeId and is finally posted as the "id" parameter.
						switch (index) {
						case 0:
							String theme = covdata.get(position).getTitle();
							final String id = covdata.get(position)
									.getInvId();
							showDeleteDialog(theme, position, id);
							break;
						}
						return false;
					}
				});
	}

	/**
	 * 将dp转换为px
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	private void getInviteInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The first call sends currentPageNum=1 and pageSize=10; after a non-empty page handleData
		// raises upPageNum to 2, so the next loadMore asks for page 2.
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("currentPageNum", "" + upPageNum);
		params.addBodyParameter("pageSize", "" + pageCount);
		params.addBodyParameter("greatPeople", myId);
		String url = "http://api.service.example:5006/tutong/app/activity/queryActivitiesByJoinUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The reply can arrive after the fragment is detached; getString and the toast
				// need an attached activity, so the callback stops here.
				if (getActivity() == null) {
					return;
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String b) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "我参与的邀约：json=" + json);
					String resultCode = json.getString("resultCode");
					// On "10000" new rows are appended and the list footer is told how many came;
					// an empty or null batch marks the end of paging.
					if ("10000".equals(resultCode)) {
						ArrayList<Dynamic_info> dnclist = handleData(json,
								true);
						if (dnclist != null && dnclist.size() > 0) {
							covdata.addAll(dnclist);
							converAdapter.notifyDataSetChanged();
							messageList.loadMoreState(dnclist.size());
						} else {
							messageList.loadMoreEnd();
						}
						// Switches between the empty-state text and the list from the total row
						// count, not from the size of this batch.
						if (covdata.size() > 0) {
							tvempt.setVisibility(View.GONE);
							messageList.setVisibility(View.VISIBLE);
						} else {
							tvempt.setVisibility(View.VISIBLE);
							messageList.setVisibility(View.GONE);
						}
						// Each known result code returns, so loadMoreFail below runs only after a
						// JSONException or an unknown resultCode.
						return;
					} else if ("9998".equals(resultCode)) {
						// 参数错误
						Utils.getInstance().showTextToast("参数错误!",
								getActivity());
						return;
					} else if ("9999".equals(resultCode)) {
						// 服务器异常
						Utils.getInstance().showTextToast("服务器异常!",
								getActivity());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when parsing fails (for example when "resultCode" or "result" is
				// missing) or the code is not 10000, 9998 or 9999.
				messageList.loadMoreFail();
			}

		});

	}

	/**
	 * Returns null for an empty "result" array, which the caller treats as the end of the list;
	 * the page counter goes up only for a non-empty array and only when isUp is true.
	 */
	private ArrayList<Dynamic_info> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		JSONArray result = json.getJSONArray("result");
		ArrayList<Dynamic_info> arrayData = null;
		if (result.length() > 0) {
			if (isUp) {
				upPageNum++;
			}
			arrayData = getArrayData(result);
		}
		return arrayData;
	}

	/**
	 * Each field falls back to "" when its key is absent, so setters never get null from here;
	 * org.json's getString turns numeric values into their text form.
	 */
	private ArrayList<Dynamic_info> getArrayData(JSONArray result) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setInvId(obj.has("activityId") ? obj
						.getString("activityId") : "");
				dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				dyc.setNickname(obj.has("nickName") ? obj.getString("nickName")
						: "");
				dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
				dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
				dyc.setHeadphoto(obj.has("headIcon") ? obj
						.getString("headIcon") : "");
				dyc.setTitle(obj.has("topic") ? obj.getString("topic") : "");
				dyc.setTargetArea(obj.has("targetArea") ? obj
						.getString("targetArea") : "");
				dyc.setAddrss(obj.has("address") ? obj.getString("address")
						: "");
				dyc.setDescription(obj.has("description") ? obj
						.getString("description") : "");
				dyc.setTime(obj.has("createTime") ? obj
						.getString("createTime") : "");
				dyc.setDate(obj.has("beginTime") ? obj.getString("beginTime")
						: "");
				dyc.setInviterSex(obj.has("inviterSex") ? obj
						.getString("inviterSex") : "");
				// 付款方式
				dyc.setPayType(obj.has("payType") ? obj.getString("payType")
						: "");
				dyc.setJoinNum(obj.has("joinNumber") ? obj
						.getString("joinNumber") : "");
				dyc.setCommentNum(obj.has("commentNumber") ? obj
						.getString("commentNumber") : "");
				// 经验值
				dyc.setLevel(obj.has("lev") ? obj.getString("lev") : "");
				// 图片地址
				dyc.setPicter(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");
				// 勋章
				dyc.setMedal(obj.has("medalName") ? obj.getString("medalName")
						: "");
				// 名人勋章
				dyc.setCelebrityMedal(obj.has("celebrityMedal") ? obj
						.getString("celebrityMedal") : "");
				// 活动状态，0：进行中，1：已结束
				dyc.setState(obj.has("mode") ? obj.getString("mode") : "");
				// 收藏
				dyc.setIsCollect(obj.has("collectState") ? obj
						.getString("collectState") : "");
				dyc.setApplyState(obj.has("applyState") ? obj
						.getString("applyState") : "");

				list.add(dyc);
			}
		}
		return list;
	}

	/**
	 * 删除我参与的邀约
	 * 
	 * @param themeId
	 *            邀约的主题
	 * @param position
	 *            条目位置
	 * @param activityId
	 *            邀约的id
	 */
	public void DeleteMeet(String themeId, final int position,
                           final String activityId) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// themeId carries the activity title from the swipe handler, sent here as "id" next to the
		// activity's own id.
		params.addBodyParameter("id", themeId);
		params.addBodyParameter("activityId", activityId);
		String url = "http://api.service.example:5006/tutong/app/applyActivity/deleteApplyActivityById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() == null) {
					return;
				}
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String b) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("删除成功!",
								getActivity());
						// Removes the row at the position captured when the menu was opened; this
						// relies on covdata not having shifted before that point since then, and
						// appended pages do not shift it.
						covdata.remove(position);
						converAdapter.notifyDataSetChanged();
					} else if ("9998".equals(resultCode)) {
						// 参数错误
						Utils.getInstance().showTextToast("参数错误!",
								getActivity());
					} else if ("9999".equals(resultCode)) {
						// 服务器异常
						Utils.getInstance().showTextToast("服务器异常!",
								getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void showDeleteDialog(final String themeId, final int position,
                                  final String activityId) {
		// Built without title or buttons of its own; the inflated custom layout supplies the
		// message and both buttons.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.customdialog, null);
		((TextView) view.findViewById(R.id.message)).setText("确定将该条记录从'我参与的'中删除？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog closes before the request is sent; the outcome is reported only by
				// the toasts in DeleteMeet's callback.
				dialog.cancel();
				DeleteMeet(themeId, position, activityId);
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
		// The detail screen returns the row position it was launched with, plus new counts,
		// collect state and a delete flag.
		if (intent != null) {
			if (intent.hasExtra("position")) {
				String commentnum = intent.getStringExtra("commentnum");
				String joinnum = intent.getStringExtra("joinnum");
				int position = intent.getIntExtra("position", -1);
				boolean delete = intent.getBooleanExtra("delete", false);
				String collect = intent.getStringExtra("collect");
				// Updates the row in place, then removes and re-inserts it at the same index so
				// the order stays unchanged; if the delete flag is set, the row is then dropped.
				Dynamic_info dyc = covdata.get(position);
				dyc.setCommentNum(commentnum);
				dyc.setJoinNum(joinnum);
				dyc.setIsCollect(collect);
				covdata.remove(position);
				covdata.add(position, dyc);
				converAdapter.notifyDataSetChanged();
				if (delete) {
					covdata.remove(position);
					converAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Called by the list when the user reaches the bottom; it reuses getInviteInfo, which asks for
	 * the page in upPageNum.
	 */
	@Override
	public void loadMore() {
		//上拉加载更多
		getInviteInfo();
	}
}
