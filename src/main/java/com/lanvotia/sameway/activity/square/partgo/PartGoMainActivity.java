/*
 * Shows a paged list of parties loaded from a server, with pull-to-refresh, load-more on scroll
 * and a title-bar popup to publish a party, open the user's own parties or search by city.
 * upLoadData posts the request, getArrayData turns the JSON array into PartGo objects, and they
 * are added to the shared data list that adapterMain renders and that the item click handler and
 * PartyRemoveBroadCastReceiver index into. Publishing goes through getUserInfo, which fetches the
 * user's level and identity status before deciding whether to open the publish screen. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityUploadActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.PartGo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.TitlePopup;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：Party-Go活动
 *
 */
public class PartGoMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Holds this activity; the anonymous listeners and HTTP callbacks use it for Toasts and
	 * Intents.
	 */
	private Context context;
	/**
	 * Non-cancelable progress dialog, shown only while getUserInfo's request is pending.
	 */
	private ProgressDialog ProDialog;

	/**
	 * Title-bar button (title_tick) reused here as the "more" button that opens titlePopup.
	 */
	private ImageButton more_txt;
	/** 分页条数 */
	protected final int pageCount =10;
	/**
	 * Backing list for adapterMain; list positions map directly to indexes here, so any change
	 * must be followed by notifyDataSetChanged.
	 */
	private ArrayList<PartGo> data = new ArrayList<PartGo>();
	private CommonAdapter<PartGo> adapterMain;
	/**下拉刷新使用*/
	private String flag = "";

	protected LoadMoreListView partGoList;
	private SwipeRefreshLayout swipeRefreshLayout;

	private PartyRemoveBroadCastReceiver receiver;

	/**
	 * bandIdentity and lev are re-read from UserConfig in onCreate and onResume, but getUserInfo
	 * decides on values it fetches from the server, not on these fields.
	 */
	private String bandIdentity = "";
	private String lev="";
	/**
	 * Compared with "Y" in upLoadData's empty-list branch.
	 */
	private String deleteFlag="";
	private TitlePopup titlePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before upLoadData because the request callbacks call methods on
		// partGoList, which initView assigns; adapterMain is created afterwards in initData.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partgo_main);
		context = this;
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("正在获取数据，请稍候...");
		ProDialog.setCancelable(false);
		bandIdentity = UserConfig.getInstance(this).getBandIdentityStatus();
		lev = UserConfig.getInstance().getLev();
		initView();
		upLoadData(true);
		initData();
		initEvent();
		// Listens for the "DEL_PARTY_GO" action; the matching unregisterReceiver in onDestroy
		// keeps registration paired with this activity's lifetime.
		receiver = new PartyRemoveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DEL_PARTY_GO");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		// Re-reading on resume picks up values saved elsewhere, such as by getUserInfo's save
		// call.
		bandIdentity = UserConfig.getInstance(this).getBandIdentityStatus();
		lev = UserConfig.getInstance().getLev();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**取消广播*/
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		more_txt = (ImageButton) findViewById(R.id.title_tick);
		partGoList = (LoadMoreListView) findViewById(R.id.partgo_main_listview);
		// Popup sized to wrap its content, which is set below from item_layout_menu_partgo.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.partygo_list_container);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		/**添加点击事件*/
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each menu entry first dismisses the popup, then checks the network; when offline
				// only a "network error" Toast is shown and nothing else happens.
				switch (view.getId()) {
					case R.id.tv_partygo_pub: {
						if (titlePopup != null) {
							titlePopup.dismiss();
						}
						if (!Utils.getInstance().isNetworkAvailable(context)) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						// Publishing is not opened directly; getUserInfo checks level and identity
						// status first.
						getUserInfo();
					}
					break;
					case R.id.tv_partygo_my: {
						if (titlePopup != null) {
							titlePopup.dismiss();
						}
						if (!Utils.getInstance().isNetworkAvailable(context)) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intents = new Intent(context, PartGoAboutMeParty.class);
						startActivity(intents);
						// finish() closes this list after opening the user's own parties, so Back
						// does not return here.
						finish();
					}
					break;
					case R.id.tv_partygo_search: {
						if (titlePopup != null) {
							titlePopup.dismiss();
						}
						if (!Utils.getInstance().isNetworkAvailable(context)) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						/**选择城市*/
						CityDialog cityDialog = new CityDialog(PartGoMainActivity.this);
						cityDialog.setTopTitleText("选择城市");
						// The confirmed city name arrives as dateStr and is passed on as the
						// "cityname" extra.
						cityDialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
							@Override
							public void OnConfirm(String dateStr) {
								Intent intent = new Intent(PartGoMainActivity.this, PartySearchByCityActivity.class);
								intent.putExtra("cityname", dateStr);
								startActivity(intent);
							}
						});
						cityDialog.show();
					}
					break;
				}
			}
		};
		// The three popup entries share one listener and are told apart by view id in its switch.
		View contentView = View.inflate(this, R.layout.item_layout_menu_partgo, null);
		View add_partgo  = contentView.findViewById(R.id.tv_partygo_pub);
		add_partgo.setOnClickListener(onClickListener);
		View my_partgo  = contentView.findViewById(R.id.tv_partygo_my);
		my_partgo.setOnClickListener(onClickListener);
		View search_partgo  = contentView.findViewById(R.id.tv_partygo_search);
		search_partgo.setOnClickListener(onClickListener);
		titlePopup.setContentView(contentView);
		titlePopup.setAnimationStyle(R.style.MyPopupAnimation);

		final ImageView  imgScrollTop = (ImageView) findViewById(R.id.id_img_partygo_scroll_top);
		if (partGoList != null  ) {
			partGoList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
				@Override
				public void handleScrollTop(int headerPosition) {
					// The scroll-to-top button appears once the reported position exceeds 3: a
					// value of 4 shows it, 3 or less hides it.
					if (headerPosition > 3) {
						// Visibility is changed only when it differs, so repeated scroll callbacks
						// do not reset it each time.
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
			public void onClick(View view) {
				// setSelection(0) jumps straight to the first row.
				if (partGoList != null && partGoList.getVisibility() == View.VISIBLE) {
					partGoList.setSelection(0);
				}
			}
		});
	}
	/**
	 * 设置用户数据
	 */
	private void initData() {
		/**设置界面title信息*/
		setTitleText("Party-Go");

		/**设置更多按钮显示*/
		more_txt.setImageResource(R.drawable.icon_more2);
		more_txt.setVisibility(View.VISIBLE);

		/**party列表*/
		adapterMain = new CommonAdapter<PartGo>(context, data, R.layout.item_partgo_main_) {
			@Override
			public void convert(ViewHolder helper, final PartGo item, int position) {
				ImageView item_partgo_main_img = helper.getView(R.id.item_partgo_main_img);
				RoundImageView item_partgo_main_userphoto = helper.getView(R.id.item_partgo_main_userphoto);
				TextView item_partgo_main_theme = helper.getView(R.id.item_partgo_main_theme);
				TextView item_partgo_main_time = helper.getView(R.id.item_partgo_main_time);
				TextView item_partgo_main_location = helper.getView(R.id.item_partgo_main_location);

				String photoPath = item.getUserPhoto();
				String theme = item.getPartGoTheme();
				String time = item.getPartGoTime();
				String location = item.getPartGoPosition();
				String imgTheme = item.getImgTheme();

				ImgLoader.display(item_partgo_main_img, imgTheme);
				item_partgo_main_theme.setText(theme);

				// getNowDate shortens the "yyyy-MM-dd HH:mm" party time to "MM-dd", or to "" if it
				// cannot be parsed.
				item_partgo_main_time.setText(getNowDate(time));
				item_partgo_main_location.setText(location);
				ImgLoader.displayAvatar(item_partgo_main_userphoto, photoPath);
				ImageView medal = helper.getView(R.id.iv_xunzhang);
				// Medal codes map to drawables: "1" to pic_symbol_1, "2" to pic_symbol_3, "3" to
				// pic_symbol_2. getArrayData defaults a missing celebrityMedal to "0", so parsed
				// items never have a null code here.
				if(item.getUserMedal().equals("1")){
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_1);
				}else if(item.getUserMedal().equals("2")){
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_3);
				}else if(item.getUserMedal().equals("3")){
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_2);
				}else{
					// Any other code, including the default "0", hides the medal.
					medal.setVisibility(View.GONE);
				}

			}
		};

		partGoList.setLoadMoreAdapter(adapterMain);
		// Load-more calls upLoadData(false), which continues from the createTime of the last
		// loaded item.
		partGoList.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void loadMore() {

				flag = "";
				upLoadData(false);
			}
		});
		// Page size 10 matches the pageSize body parameter that upLoadData sends.
		partGoList.setPageSize(pageCount);
	}
	/**
	 * 初始化事件响应
	 **/
	private void initEvent() {
		// Links the list to the swipe layout; onRefresh below is the swipe handler.
		partGoList.setRefreshLayout(swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		/**列表添加点击事件*/
		partGoList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,int position, long id) {
						if (!Utils.getInstance().isNetworkAvailable(context)) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						} else {
							// Positions at or beyond data.size() are ignored, so only rows backed
							// by a loaded item open PartyInfoActivity.
							if (position < data.size()) {
								Intent intent;
								intent = new Intent(context, PartyInfoActivity.class);
								intent.putExtra("partGoId", data.get(position)
										.getPartGoId());
								intent.putExtra("partGoCreateId", data.get(position).getCreateUserId());
								startActivity(intent);
							}
						}
					}
				});
		more_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				titlePopup.show(view);
			}
		});
	}
	/**
	 * 网络请求数据
	 */

	private void upLoadData(final boolean isRefresh) {
		// currentPageNum is always "1"; paging instead relies on the currentTime parameter added
		// below.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", "10");

		String url = "http://api.partygo.example:5006/tutong/app/partygo/queryPartyGoUp";

		// For load-more with items already loaded, currentTime is the createTime of the last item,
		// so the server is asked for entries relative to it; a refresh or an empty list sends no
		// currentTime and gets the first page.
		if (data.size() > 0&& !isRefresh) {
			LogUtil.i("sameway", "时间"+ data.get(data.size() - 1).getCreateTime());
			params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
		}

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String message) {
				// A failed request shows a Toast and tells the list the load failed.
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();

				partGoList.loadMoreFail();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String tag) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// "10000" means success; "9999" is handled as a server failure below.
					if ("10000".equals(resultCode)) {
						JSONArray array = json.getJSONArray("result");
						ArrayList<PartGo> dnclist = getArrayData(array);
						if (dnclist != null ) {
							if (dnclist.size() > 0) {
								 // The old list is cleared only when the response has items, so an
								 // empty refresh response keeps the current items and only calls
								 // loadMoreEnd.
								 if (isRefresh) {
									data.clear();
                                 }
                                // loadMoreState gets the count just received, e.g. 10 for a full
                                // page or 3 for a short one.
                                partGoList.loadMoreState(dnclist.size());
                                data.addAll(dnclist);
                                adapterMain.notifyDataSetChanged();
							} else {
								partGoList.loadMoreEnd();
							}
						}

						// With nothing loaded, load-more is ended; when deleteFlag is "Y" the
						// adapter is also notified before returning.
						if (data.size() <= 0) {
							if ("Y".equals(deleteFlag)) {
								adapterMain.notifyDataSetChanged();
								partGoList.loadMoreEnd();
								return ;
							}
							partGoList.loadMoreEnd();
						}
						// Returning here keeps a successful response from reaching the failure
						// handling at the end.
						return;
					} else if ("9999".equals(resultCode)) {
						partGoList.loadMoreFail();
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),context);
						return;
					}
				} catch (JSONException e) {
					partGoList.loadMoreFail();
					e.printStackTrace();
				}
				// Reached for any resultCode other than "10000" and "9999", and after a
				// JSONException.
				partGoList.loadMoreFail();
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),context);
			}
		});
}

	/**
	 * Turns each array element into a PartGo; a missing key becomes "" (celebrityMedal becomes
	 * "0"), and a null or empty array gives an empty list rather than null. It throws
	 * JSONException if an element is not an object.
	 */
	private ArrayList<PartGo> getArrayData(JSONArray result) throws JSONException {
		ArrayList<PartGo> list = new ArrayList<PartGo>();
		PartGo partGo;
		JSONObject obj;
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				obj = result.getJSONObject(i);
				partGo = new PartGo();
				partGo.setCreateUserId(obj.has("createUserId") ? obj.getString("createUserId") : "");
				partGo.setCreateTime(obj.has("createTime")?obj.getString("createTime"):"");
				partGo.setPartGoPosition(obj.has("targetArea")?obj.getString("targetArea"):"");
				partGo.setPartGoTheme(obj.has("partyName")?obj.getString("partyName"):"");
				partGo.setUserPhoto(obj.has("headIcon")?obj.getString("headIcon"):"");
				partGo.setPartGoTime(obj.has("partyTime")?obj.getString("partyTime"):"");
				partGo.setPartGoId(obj.has("id")?obj.getString("id"):"");
				partGo.setImgTheme(obj.has("imageCollection")?obj.getString("imageCollection"):"");
				partGo.setUserMedal(obj.has("celebrityMedal")?obj.getString("celebrityMedal"):"0");
				list.add(partGo);
			}
		}
		return list;
	}

	/**
	 * Parses with "yyyy-MM-dd HH:mm" and reformats as "MM-dd"; a ParseException is printed and
	 * leaves date null, which yields "".
	 */
	public static String getNowDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;

		SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd");
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return "";
		}
		String ctime = formatter1.format(date);
		return ctime;
	}

	@Override
	public void onRefresh() {
		// Reloads the first page via upLoadData(true), which replaces the list only if the
		// response has items; the spinner is hidden as soon as the request has been started.
		flag = "fresh";
		upLoadData(true);
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * dialog button点击事件响应函数
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(context, IdentityUploadActivity.class);
					startActivity(intent);
					dialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Replaced by a new builder each time getUserInfo shows a dialog.
	 */
	private CustomDialog.Builder builder;

	/**
	 * Posts the user id, saves the returned lev and ifBoundIdentityCar to UserConfig, then chooses
	 * one outcome: lev below 3 shows a level notice, status "0" or "3" asks to bind an ID card,
	 * "2" shows an under-review Toast, anything else opens PartGoPublishActivity. Example: lev 3
	 * with status "1" opens publishing.
	 */
	private void getUserInfo(){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// 用户ID
		params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
		ProDialog.show();

		String url = "http://api.partygo.example:5006/tutong/app/userInfo/queryIndividual";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String message) {
				// On failure only the progress dialog is closed; no message is shown.
				ProDialog.cancel();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String tag) {
				ProDialog.cancel();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "HomePageFragment "+"我的" + json.toString());
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						JSONObject resultJson = json.getJSONObject("result");
						String systemAccount = "";
						if (resultJson.has("systemAccount")) {
							systemAccount = resultJson.getString("systemAccount");
						}
						String userId = "";
						if (resultJson.has("id")) {
							userId = resultJson.getString("id");
						}
						String nickName = "";
						if (resultJson.has("nickName")) {
							nickName = resultJson.getString("nickName");
						}
						String sex = "";
						if (resultJson.has("sex")) {
							sex = resultJson.getString("sex");
						}
						String age = "";
						if (resultJson.has("age")) {
							age = resultJson.getString("age");
						}
						String integrity = "";
						if (resultJson.has("integrity")) {
							integrity = resultJson.getString("integrity");
						}
						// Defaults to "0" when absent, which leads to the ID-binding dialog.
						String ifBoundIdentityCar = "0";
						if (resultJson.has("ifBoundIdentityCar")) {
							ifBoundIdentityCar = resultJson.getString("ifBoundIdentityCar");
						}
						String certificationInfo = "";
						if (resultJson.has("certificationInfo")) {
							certificationInfo = resultJson.getString("certificationInfo");
						}
						// Defaults to 1 when absent, so the user is stopped by the level check.
						int lev = 1;
						if (resultJson.has("lev")) {
							lev = resultJson.getInt("lev");
						}
						// Saved before the checks, so onResume later reads these values from
						// UserConfig whichever branch runs.
						UserConfig.getInstance(context).setLev(lev+"");
						/**存储lev和ifBoundIdentityCar*/
						UserConfig.getInstance(context).setBandIdentityStatus(ifBoundIdentityCar);
						UserConfig.getInstance(context).save(context);
						// The level check comes first: a user below level 3 sees only the level
						// notice, whatever the identity status.
						if (lev < 3) {
							builder = new CustomDialog.Builder(PartGoMainActivity.this);
							builder.setTitle("提示");
							builder.setMessage("创建Party需要信用等级达到Lv.3，请核实");
							builder.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.setEditTextVisible(false);
							builder.create().show();
						} else if("0".equals(ifBoundIdentityCar) || "3".equals(ifBoundIdentityCar)) {
							builder = new CustomDialog.Builder(PartGoMainActivity.this);
							builder.setTitle("提示");
							builder.setMessage("为了保证party的真实性和安全性，需要绑定身份证才能发布party呢~");
							builder.setPositiveButton("绑定身份证",dialogButtonClickListener);
							builder.setNegativeButton("取消",dialogButtonClickListener);
							builder.setEditTextVisible(false);
							builder.create().show();
						}else if("2".equals(ifBoundIdentityCar)){

								Toast.makeText(context, "身份证正在审核中！", Toast.LENGTH_SHORT).show();
								if (titlePopup != null) {
									titlePopup.dismiss();
								}

						} else {
							Intent intent = new Intent(context, PartGoPublishActivity.class);
							startActivity(intent);
						}
					} else if (resultCode == 9999) {
						// A "9999" code shows regist_error1; any other code shows nothing.
						ProDialog.cancel();
						Toast.makeText(context, R.string.regist_error1, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles "DEL_PARTY_GO" broadcasts: entries whose id equals the "remove_party" extra are
	 * removed from data and the adapter is refreshed.
	 */
	class PartyRemoveBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("remove_party")) {
			  String partyID	=intent.getStringExtra("remove_party");
				if (partyID!=null) {
					for (int i = 0; i < data.size(); i++) {
						// Ids from getArrayData default to "", so equals is called on a non-null
						// id for parsed items.
						if(data.get(i).getPartGoId().equals(partyID)){
							data.remove(i);
							adapterMain.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
