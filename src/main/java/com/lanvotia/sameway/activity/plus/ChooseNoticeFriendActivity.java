/*
 * Lets the user pick up to 10 friends to notify and returns their ids to the caller. Ids chosen
 * earlier arrive in the "notice_userid" extra and go back under the same key with RESULT_OK. Every
 * resume, and every "UPDATE_CONTACTS_NUM" broadcast, fetches the friend list from the server. The
 * list is cached in friendData and fDb, FriendsDb rows are saved, and SourceDateList is rebuilt
 * sorted by first pinyin letter. The adapter draws letter headers from SourceDateList, and the
 * side bar jumps to a letter's first row. selectedUserId is the shared selection state that row
 * clicks, the title counter and the confirm button all read.
 */
package com.lanvotia.sameway.activity.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.FriendsDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lanvotia.sameway.view.sortlistview.CharacterParser;
import com.lanvotia.sameway.view.sortlistview.PinyinComparator;
import com.lanvotia.sameway.view.sortlistview.SideBar;
import com.lanvotia.sameway.view.sortlistview.SortModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择通知的途友
 */
public class ChooseNoticeFriendActivity extends BaseActivity {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private CommonAdapter<SortModel> adapter;
	private TextView empty;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reacts while this screen
	 * exists.
	 */
	private RefMsgReceiver refMsgReceiver; // 刷新好友列表
	private Context context;
	/**
	 * The launching intent. It is reused as the result intent when the selection is confirmed.
	 */
	Intent intent;
	/**
	 * Selected friend ids in click order. initData replaces this list with the caller's list when
	 * the extra is present.
	 */
	private ArrayList<String> selectedUserId = new ArrayList<String>(); // 选中用户的id
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	public List<Friend> friendData = new ArrayList<Friend>();
	/**
	 * Rows saved by getFriendList. Only the UPDATE_CONTACTS_NUM broadcast clears it.
	 */
	private List<FriendsDb> fDb = new ArrayList<FriendsDb>();
	/**
	 * Nicknames in the same order as friendData. filledData pairs them by index.
	 */
	private String[] data;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_friendlist);
		context = this;

		initView();

		initReceiver();

		initData();

		initEvent();

	}

	/**
	 * 初始化所有Receiver
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// A contacts-changed broadcast triggers a full refetch, while "action_remark" only redraws
		// the rows.
		intentFilter.addAction("UPDATE_CONTACTS_NUM");// 发送消息后刷新好友列表
		intentFilter.addAction("action_remark");
		registerReceiver(refMsgReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refMsgReceiver != null) {
			unregisterReceiver(refMsgReceiver);
		}
	}

	/**
	 * 设置布局
	 */
	private void initView() {

		setTitleText("联系人");

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		dialog.setBackgroundColor(0xa2737373); // 设置背景色
		sideBar.setTextView(dialog);

		sortListView = (ListView) findViewById(R.id.friend_list);

		empty = (TextView) findViewById(R.id.empty);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		intent = getIntent();
		selectedUserId.clear();
		// When the extra is present, the selection becomes the caller's list, so previously chosen
		// friends show as checked.
		selectedUserId = intent.hasExtra("notice_userid") ? intent
				.getStringArrayListExtra("notice_userid") : selectedUserId;
		// Replaces the "联系人" title set in initView with a "selected/10" counter.
		setTitleText("选择途友(" + selectedUserId.size() + "/10)");
		adapter = new CommonAdapter<SortModel>(context, SourceDateList,
				R.layout.item_choose_notice) {
			@Override
			public void convert(ViewHolder helper, SortModel item, int position) {
				LogUtil.i("LY", "执行convert方法");
				TextView name = (TextView) helper.getView(R.id.title);
				TextView tvLetter = (TextView) helper.getView(R.id.catalog);
				ImageView head = (ImageView) helper.getView(R.id.firend_list_img);
				RelativeLayout item_bg = (RelativeLayout) helper.getView(R.id.item_bg);
				View line = helper.getView(R.id.top_line);
				// Reads from SourceDateList by position. This is the same list the adapter was
				// built on.
				final SortModel mContent = SourceDateList.get(position);
				int section = getSectionForPosition(position);
				// Shows the letter header only on the first row of each letter. For example, with
				// letters A, A, B, rows 0 and 2 show a header and row 1 hides it.
				if (position == getPositionForSection(section)) {
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(mContent.getSortLetters());
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					// The divider spans the full width at a section start and is indented 17dp
					// inside a section.
					llp.setMargins(0, 0, 0, 0);
					line.setLayoutParams(llp);
				} else {
					tvLetter.setVisibility(View.GONE);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					llp.setMargins(Utils.dip2px(context, 17), 0, 0, 0);
					line.setLayoutParams(llp);
				}
				final ImageButton check = (ImageButton) helper.getView(R.id.check);
				final String userId = mContent.getFriendId();
				// The check icon is reset on every bind from selectedUserId because recycled row
				// views keep the previous row's icon.
				check.setImageResource(isCheck(userId) ? R.drawable.icon_xuanze_pre : R.drawable.icon_xuanze_nor); // 设置是否勾选
				// 备注
				final String remarkName = CommonUtils.handlRemark(mContent
						.getFriendId());
				if (!TextUtils.isEmpty(remarkName)) {
					name.setText(remarkName);
				} else {
					name.setText(mContent.getName());
				}
				ImgLoader.displayAvatar(head,
						mContent.getPhotoUrl());
				item_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean isCheck = isCheck(userId); // 判断是否已选中
						if (isCheck) {
							check.setImageResource(R.drawable.icon_xuanze_nor);
							selectedUserId.remove(userId);
						} else {
							// Caps the selection at 10. An 11th tap shows a toast and leaves both
							// the icon and the list unchanged.
							if (selectedUserId.size() >= 10) {
								Utils.getInstance().showTextToast("最多选择10位途友",
										context);
								return;
							}
							check.setImageResource(R.drawable.icon_xuanze_pre);
							selectedUserId.add(userId);
						}
						setTitleText("选择途友(" + selectedUserId.size() + "/10)");
					}
				});

			}
		};
		sortListView.setAdapter(adapter);

	}
	
	/**
	 * 判断用户是否已选中
	 */
	private boolean isCheck(String userid) {
		// Linear scan using equals, so userid must be non-null. Ids parsed in getFriendList
		// default to "".
		boolean isCheck = false;
		for (int i = 0; i < selectedUserId.size(); i++) {
			if (userid.equals(selectedUserId.get(i))) { // 已选中
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's first sort letter. filledData always sets this to a
		// single "A"–"Z" or "#".
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			// Returns the first index whose letter matches, or -1. For example, section 'B' over
			// letters A, A, B, C gives 2.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 设置监听事件
	 */
	private void initEvent() {
		titleNext.setText("确定");
		titleNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns the whole selection, including ids passed in by the caller.
				intent.putStringArrayListExtra("notice_userid", selectedUserId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// Letters with no matching row return -1 and leave the list where it is.
					int position = getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		// date must be index-aligned with friendData, because row i takes its photo and id from
		// friendData.get(i).
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);// 设置备注则在这设置
			sortModel.setPhotoUrl(friendData.get(i).getHeadIcon());
			sortModel.setFriendId(friendData.get(i).getUserId());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// "#" is the default, used when getting the first pinyin character throws.
			String sortString = "#";
			try {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} catch (Exception e) {

			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 获取好友列表
	 */
	private void getFriendList() {
		// The loading HUD is dismissed in both onSuccess and onFailure.
		SimpleHUD.showLoadingMessage(this, true);
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance(this)
				.getUserId());
		String url = "http://api.example:5006/tutong/app/friendRelation/queryFriend";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String responseString) {
						SimpleHUD.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int resultCode = jsonObject.getInt("resultCode");
							LogUtil.i("APP",
									"获取好友列表的数据" + jsonObject.toString());
							if (resultCode == 10000) {
								JSONArray jsonArray;
								jsonArray = jsonObject.getJSONArray("result");
								// Skips the rebuild when a list is already held and the server
								// returns the same number of entries. Only the count is compared.
								if (!(friendData.isEmpty())
										&& friendData.size() == jsonArray
												.length()) {
									// 不刷新
								} else {
									friendData.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										Friend friend = new Friend();
										FriendsDb friendsDb = new FriendsDb();
										JSONObject object;
										object = jsonArray.getJSONObject(i)
												.getJSONObject("userInfoVo");
										JSONObject friendobject = jsonArray
												.getJSONObject(i)
												.getJSONObject(
														"friendRelationVo");
										// Missing fields stay "", so a friend without "friendid"
										// gets an empty id.
										String nickName = "";
										String userId = "";
										String headIcon = "";
										if (object.has("nickName")) {
											nickName = object
													.getString("nickName");
										}
										// The friend's id comes from friendRelationVo, while the
										// nickname and avatar come from userInfoVo.
										if (friendobject.has("friendid")) {
											userId = friendobject
													.getString("friendid");
										}
										if (object.has("headIcon")) {
											headIcon = object
													.getString("headIcon");
										}
										friend.setNickName(nickName);
										friend.setUserId(userId);
										friend.setHeadIcon(headIcon);
										friendsDb.setNickName(nickName);
										friendsDb.setUserId(userId);
										friendsDb.setHeadIcon(headIcon);
										friendsDb
												.setMyId(UserConfig
														.getInstance(context)
														.getUserId());
										// 过滤掉小同
										if (!("小同".equals(nickName))) {
											fDb.add(friendsDb);
											friendData.add(friend);
										}
										// Every id from the response goes into the shared map,
										// including filtered ones.
										SameWayApplication.staticUserFriendMap
												.put(userId, "");
									}
									for (int i = 0; i < fDb.size(); i++) {
										FriendsDb f = fDb.get(i);
										f.saveOrUpdateCov(f);
									}
									// Built from friendData after filtering, so each index matches
									// the entry filledData reads.
									data = new String[friendData.size()];
									for (int i = 0; i < friendData.size(); i++) {
										data[i] = friendData.get(i)
												.getNickName();
									}
									SourceDateList.clear();
									SourceDateList.addAll(filledData(data));
									if (SourceDateList.size() > 0) {
										empty.setVisibility(View.GONE);
										// 根据a-z进行排序源数据
										Collections.sort(SourceDateList,
												pinyinComparator);
										adapter.notifyDataSetChanged();
									} else {
										// With no friends, the empty view is shown instead of
										// notifying the adapter.
										empty.setVisibility(View.VISIBLE);
									}
								}

							} else {
								Toast.makeText(context, R.string.error_network,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						SimpleHUD.dismiss();
						Toast.makeText(context, R.string.error_network,
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches each time the screen comes to the front. The count check in onSuccess decides
		// whether the rows are rebuilt.
		getFriendList();

	}

	/**
	 * 刷新好友列表及备注
	 */
	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_remark".equals(intent.getAction())) {
				// Rebinding makes convert read the remark names again. The data is not reloaded.
				adapter.notifyDataSetChanged();
			}
			if ("UPDATE_CONTACTS_NUM".equals(intent.getAction())) {
				// Emptying the caches defeats the same-count check, so the following getFriendList
				// always rebuilds the list.
				fDb.clear();
				friendData.clear();
				if (SourceDateList.size() > 0) {
					SourceDateList.clear();
					adapter.notifyDataSetChanged();
				}
				getFriendList();
			}
		}

	}

}
