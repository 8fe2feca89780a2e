/*
 * Lets the user pick a destination city from a hot-destination grid fetched from the server, an
 * alphabetized list of domestic cities read from the citys.txt asset, or a separate search screen.
 * The "destination" extra picks both the title and what a tap does: type 1 posts the city to the
 * server and opens TravelActivity, type 2 opens or returns to DugLandActivity, and the other types
 * hand the name back to the caller. onCreate must run initView, initData and initEvent in that
 * order, because data loading fills views that initView looks up and the listeners read lists that
 * initData fills.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.activity.TravelActivity;
import com.lanvotia.sameway.activity.land.DugLandActivity;
import com.lanvotia.sameway.adapter.DestinationSortAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.HotDestination;
import com.lanvotia.sameway.model.HotDestinationModel;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.MaxHeightGridView;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDestinationActivity extends BaseActivity {
	private Context context;
	private TextView tv_toast, locationText, hotText, hotcity, tv_city;
	private ListView sortListView;
	private MaxHeightGridView gridview;
	private SideBar sidebar;
	private CommonAdapter<HotDestination> hotAdapter;
	public DestinationSortAdapter sortAdapter;
	/**
	 * Hot destinations shown in the grid, appended by the getDestinationName callback; grid click
	 * positions index this list directly.
	 */
	List<HotDestination> data = new ArrayList<HotDestination>();
	/**
	 * Models behind the alphabetized list, rebuilt by initData2 from citList and sorted before
	 * sortAdapter is created over this same list object.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Domestic city names from citys.txt; they feed the sorted list and are also passed to the
	 * search screen.
	 */
	private ArrayList<String> citList = new ArrayList<String>();
	/**
	 * Overseas city names from country.txt; they are only handed to the search screen and never
	 * appear in this screen's list.
	 */
	private ArrayList<String> countryList = new ArrayList<String>();
	private LinearLayout ll_seach;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * 目的地界面类型：1:更改目的地；2;挖陷阱3:想去的城市
	 */
	int destinationType = 0;// Intent传过来的界面类型
	/**
	 * Value of the "logintype" extra, forwarded unchanged to the search screen and to
	 * TravelActivity.
	 */
	int loginType;
	
	/**
	 * The launching Intent, reused as the result Intent so the caller gets back its own extras
	 * plus "result".
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdestination);
		context = this;
		// Must be set before initData, which reads the "destination" and "logintype" extras from
		// it.
		intent=getIntent();
		instance = this;
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		locationText = (TextView) findViewById(R.id.des_location);
		hotText = (TextView) findViewById(R.id.des_hot);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		sortListView = (ListView) findViewById(R.id.listview);
		// One header row holds the search box, the hint text, the hot label and the hot grid, so
		// every list position is one higher than its sortAdapter index.
		View view = View.inflate(this, R.layout.des_listviewhead, null);
		tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		ll_seach = (LinearLayout) view.findViewById(R.id.ll_seach);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		hotcity = (TextView) view.findViewById(R.id.des_hotcity);
		gridview = (MaxHeightGridView) view.findViewById(R.id.des_gridview);
		sortListView.addHeaderView(view);
	}

	private void initData() {
		myId = UserConfig.getInstance(context).getUserId();
		// A missing extra gives 0, which falls to the last else branch below: the "change
		// destination" title and the plain return-result behaviour.
		destinationType = intent.getIntExtra("destination", 0);// 界面类型：1:修改目的地；2:挖陷阱3，想去的城市
		loginType = intent.getIntExtra("logintype", 0);

		tv_city.setHint("搜索城市名称(国内/国外)");
		// Type 2 also shows tv_toast; types 2 and 4 share a title but differ in how the result is
		// delivered.
		if (destinationType == 1) {
			setTitle("选择一个你想去的地方");
		} else if (destinationType == 2) {
			setTitle("挖陷阱");
			tv_toast.setVisibility(View.VISIBLE);
		} else if (destinationType == 3) {
			setTitle("想去的城市");
		} else if (destinationType == 4) {
			setTitle("挖陷阱");
		} else {
			setTitle("更改目的地");
		}

		
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Both asset lists are parsed synchronously here, so SourceDateList is full before
		// sortAdapter is built.
		initData2();
		initOtherCountryCities();
		// Created before getDestinationName starts, because its asynchronous callback calls
		// notifyDataSetChanged on this adapter.
		hotAdapter = new CommonAdapter<HotDestination>(this, data, R.layout.des_gridview_item) {
			@Override
			public void convert(ViewHolder helper, HotDestination item, int position) {
				TextView hotname = helper.getView(R.id.des_hotname);
				hotname.setText(item.getTargetArea());
			}

		};
		gridview.setAdapter(hotAdapter);
		getDestinationName();

		sortAdapter = new DestinationSortAdapter(context, SourceDateList);
		sortListView.setAdapter(sortAdapter);
	}

	@Override
	public StatusBarStyle getStatusBarStyle() {
		// Reads the extra straight from getIntent() rather than from destinationType, so the
		// result does not depend on initData having already run.
		return getIntent().getIntExtra("destination", 0) == 2 ? StatusBarStyle.STATUS_BAR_STYLE_TRIP : StatusBarStyle.STATUS_BAR_STYLE_NORMAL;
	}

	private void initEvent() {
		// 点击搜索
		ll_seach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("ZZQ", "preStart");
				// The search screen gets the same type and login extras plus both city lists; its
				// pick comes back through onActivityResult with DestinationResponCode.
				Intent intent = new Intent(NewsDestinationActivity.this, CitySeachActivity.class);
				intent.putExtra("destination", destinationType);
				intent.putExtra("logintype", loginType);
				intent.putStringArrayListExtra("cities", citList);
				intent.putStringArrayListExtra("countrycities", countryList);
				startActivityForResult(intent, DestinationResponCode);
				LogUtil.d("ZZQ", "endStart");
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so position maps straight into data.
				String destination = data.get(position).getTargetArea();
				if (destinationType == 1) {// 更改目的地
					setDestination(myId, destination);
				} else if (destinationType == 2) {// 挖陷阱
					// Rejects the current city with or without the "市" suffix; for example, with
					// currentCity "成都市", tapping "成都" formats to "成都市" and is refused.
					if (destination.equals(SameWayApplication.currentCity) || String.format("%s市", destination).equals(SameWayApplication.currentCity)) {
						Utils.getInstance().showTextToast( "除了当前所在城市，其他城市都可挖陷阱哦", mContext);
						return;
					}
					Intent intent = new Intent(NewsDestinationActivity.this, DugLandActivity.class);
					intent.putExtra("result", destination);
					// With the "newActivity" extra set, DugLandActivity is started fresh;
					// otherwise the Intent goes back to the caller as the result, and this screen
					// finishes in both cases.
					if(getIntent().getBooleanExtra("newActivity", false)){
						startActivity(intent);
					}else{
						setResult(RESULT_OK, intent);
					}
					finish();
				}else if(destinationType==4){
					// Type 4 applies the same current-city check as type 2 but only returns the
					// name through the launching Intent.
					if (destination.equals(SameWayApplication.currentCity) || String.format("%s市", destination).equals(SameWayApplication.currentCity)) {
						Utils.getInstance().showTextToast( "除了当前所在城市，其他城市都可挖陷阱哦", mContext);
						return;
					}
					
					if (intent != null) {
						intent.putExtra("result", destination);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
				else {
					if (intent != null) {
						intent.putExtra("result", destination);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});

		// 定位
		locationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 is the header row, so both the location and hot labels scroll back to
				// the search box and hot grid.
				if (sortListView.getAdapter().getCount() > 0) {
					sortListView.setSelection(0);
				}
			}
		});

		// 热门
		hotText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortListView.getAdapter().getCount() > 0) {
					sortListView.setSelection(0);
				}
			}
		});

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (sortAdapter.getCount() > 0) {
					// The adapter index is shifted by one for the header; if "C" first appears at
					// adapter index 5, the list jumps to row 6, and -1 (letter absent) leaves the
					// list where it is.
					int position = sortAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position + 1);// 额外加的HeaderView占了一行
					}
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one for the header row; tapping list row 1 reads the first SortModel.
				String cityName = ((SortModel) sortAdapter.getItem(position - 1)).getName();

				if (destinationType == 1) {// 更改目的地
					setDestination(myId, cityName);
				} else if (destinationType == 2) {// 挖陷阱
					if (cityName.equals(SameWayApplication.currentCity) || String.format("%s市", cityName).equals(SameWayApplication.currentCity)) {
						Utils.getInstance().showTextToast( "除了当前所在城市，其他城市都可挖陷阱哦", mContext);
						return;
					}
					Intent intent = new Intent(NewsDestinationActivity.this, DugLandActivity.class);
					intent.putExtra("result", cityName);
					if(getIntent().getBooleanExtra("newActivity", false)){
						startActivity(intent);
					}else{
						setResult(RESULT_OK, intent);
					}
					finish();
				}else if(destinationType==4){
					if (cityName.equals(SameWayApplication.currentCity) || String.format("%s市", cityName).equals(SameWayApplication.currentCity)) {
						Utils.getInstance().showTextToast( "除了当前所在城市，其他城市都可挖陷阱哦", mContext);
						return;
					}
					
					if (intent != null) {
						intent.putExtra("result", cityName);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
				else {
					if (intent != null) {
						intent.putExtra("result", cityName);
						setResult(RESULT_OK, intent);
					}
					finish();
				}

			}
		});
	}

	/**
	 * 获取热门目的地
	 */
	private void getDestinationName() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String url = "http://api.server.example:5006/tutong/app/targetArea/queryAllTargetArea";
		// The loading HUD is dismissed in both callbacks, so it never stays up after the request
		// ends.
		SimpleHUD.showLoadingMessage(context, "正在获取数据，请稍候...", false);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				SimpleHUD.dismiss();
				Utils.getInstance().showTextToast( getString(R.string.tip_network_fail), context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				SimpleHUD.dismiss();
				try {
					HotDestinationModel info = JSON.parseObject(responseInfo.result, HotDestinationModel.class);

					String resultCode = info.getResultCode();

					LogUtil.i("sameway", "查询最热目的地：" + responseInfo.result);

					// Only resultCode "10000" fills the grid, "9998" and "9999" show toasts, and
					// any other code changes nothing on screen.
					if ("10000".equals(resultCode)) {
						List<HotDestination> fansdata = info.getResult().getData();
						// Results are appended, never replaced, so a second call would duplicate
						// the entries.
						if (fansdata.size() > 0) {
							data.addAll(fansdata);
							hotAdapter.notifyDataSetChanged();
						}
						// The hot label and grid are hidden while data is empty, so an empty reply
						// leaves no blank grid area.
						if (data.size() > 0) {
							hotcity.setVisibility(View.VISIBLE);
							gridview.setVisibility(View.VISIBLE);
						} else {
							hotcity.setVisibility(View.GONE);
							gridview.setVisibility(View.GONE);
						}

					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("参数错误！", SameWayApplication.getContext());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!", SameWayApplication.getContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param citList 城市名称列表
	 * @return 带排序字母的城市列表
	 */
	private List<SortModel> filledData(List<String> citList) {
		LogUtil.i("xpp", "城市集合citList=" + citList);
		List<SortModel> mSortList = new ArrayList<SortModel>();
		// Builds one SortModel per name in input order; sorting is left to the caller.
		for (int i = 0; i < citList.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(citList.get(i));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(citList.get(i));
			// If getSelling gives null or an empty string, substring throws, the catch keeps "#",
			// and the name is filed under "#".
			String sortString = "#";
			try {
				sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			} catch (Exception e) {
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// The whole uppercased pinyin is stored, not just its first letter; pinyin
				// "chengdu" gives sortString "C" and sortLetters "CHENGDU".
				sortModel.setSortLetters(pinyin.toUpperCase(Locale.getDefault()));
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void initData2() {
		try {
			// The asset is a JSON array of objects, each holding a "Cities" array whose objects
			// carry a "city" string.
			JSONArray jsonarray = new JSONArray(CommonUtils.readAssets("citys.txt", context));
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				JSONArray array1 = jsonObject.getJSONArray("Cities");
				for (int j = 0; j < array1.length(); j++) {
					JSONObject jsonObject2 = array1.getJSONObject(j);
					String city = jsonObject2.getString("city");
					citList.add(city);
				}
			}
			// Cleared first so the list holds only this parse; citList is not cleared, so calling
			// this again would add duplicates.
			SourceDateList.clear();
			SourceDateList.addAll(filledData(citList));

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	* Description:添加海外城市
	 */
	private void initOtherCountryCities(){
		try {
			// Same asset format as citys.txt; a malformed file leaves countryList with whatever
			// was read before the error.
			JSONArray jsonarray = new JSONArray(CommonUtils.readAssets("country.txt", context));
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				JSONArray array1 = jsonObject.getJSONArray("Cities");
				for (int j = 0; j < array1.length(); j++) {
					JSONObject jsonObject2 = array1.getJSONObject(j);
					String city = jsonObject2.getString("city");
					countryList.add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Forwards the search screen's pick to this screen's caller and finishes; if the search
		// returns no Intent, this screen stays open.
		case DestinationResponCode:
			if (data != null) {
				String result = data.getStringExtra(resultKey);
				if (intent != null) {
					intent.putExtra("result", result);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			break;
		}
	}

	public static final String resultKey = "result";
	public static final int DestinationResponCode = 10001;
	public static final String UPDATE_DESTINATION_ATION = "com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION";
	public static NewsDestinationActivity instance = null;

	String myId;

	/**
	 * 设置目的地
	 */
	private void setDestination(String id, final String destination) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The server receives the user id read in initData and the chosen city name as form body
		// parameters.
		params.addBodyParameter("userId", id);
		params.addBodyParameter("destination", destination);
		String url = "http://api.server.example:5006/tutong/app/areabase/updateUserDestination?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast( getString(R.string.tip_network_fail), context);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "设置目的地:" + responseInfo.result);
					// On "10000" the new target area is saved to UserConfig before TravelActivity
					// opens, so that screen can read it; "9999" only shows a toast and the user
					// can pick again.
					if ("10000".equals(resultCode)) {
						Toast.makeText(context, "设置目的地成功！", Toast.LENGTH_SHORT).show();

						UserConfig.getInstance(context).setTargetArea(destination);
						UserConfig.getInstance(context).save(context);

						Intent i = new Intent(NewsDestinationActivity.this, TravelActivity.class);
						i.putExtra("logintype", loginType);
						startActivity(i);
						finish();
						// Also closes ChooseDestinationActivity through its static instance, so
						// going back does not return to the earlier picker.
						ChooseDestinationActivity.instance.finish();
					} else if ("9999".equals(resultCode)) {
						Toast.makeText(context, "设置目的地失败，请重试!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
