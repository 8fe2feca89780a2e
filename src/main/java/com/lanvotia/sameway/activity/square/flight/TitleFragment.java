/*
 * Shows one topic screen: the topic name from the launching intent becomes the title and is mapped
 * to a tag type, which is handed to the three tab fragments and to the post screen. initView
 * builds the ViewPager and tab strip, initData fills the fragment list, and initEvent wires the
 * back and send buttons. getInfo posts for all hot-topic tags, picks the tag whose tagName equals
 * the intent name, shows its description and passes its id to getCount, which posts for stats and
 * writes them into the reader, supper and picter labels by operation type. onStop and onResume
 * share SameWayApplication.isActive to rerun the login check after returning from background.
 */
package com.lanvotia.sameway.activity.square.flight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.view.PagerSlidingTabStrip;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.model.TbTopicVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleFragment extends FragmentActivity {


	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ImageView back_txt,send;
	private TextView title,sign,picter,reader,supper;
	private ViewPager pager;
	private TopicPagerAdapter PageAdapter;
	private Context context;
	private String myId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_topic);
		context = this;
		myId = UserConfig.getInstance(context).getUserId();
		initView();
		initData();
		initEvent();
	}

	/**
	 * Backs the pager: getItem indexes this list by position, so it must hold one fragment per
	 * title before the pager first builds pages; initData fills it inside onCreate, after the
	 * adapter is set.
	 */
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();

	private void initView() {
		back_txt = (ImageView) findViewById(R.id.back_button);
		send = (ImageView) findViewById(R.id.iv_send);
		title = (TextView) findViewById(R.id.title_text);
		sign = (TextView) findViewById(R.id.title_sign);
		picter = (TextView) findViewById(R.id.picter);
		reader = (TextView) findViewById(R.id.reader);
		supper = (TextView) findViewById(R.id.supper);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		dm = getResources().getDisplayMetrics();
		PageAdapter = new TopicPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(PageAdapter);
		// The margin is in raw pixels, not converted from dp like the tab sizes below.
		pager.setPageMargin(18);
		tabs.setViewPager(pager);
		setTabsValue();
	}
	/**
	 * Both are set once in initData; tagType stays null when the name is none of the four topic
	 * names.
	 */
	String name,tagType;
	/**
	 * Refilled on each successful getInfo response; cleared first so repeated calls do not stack
	 * old tags.
	 */
	private List<TbTopicVo> tagData = new ArrayList<TbTopicVo>();
	private void initData() {
		name =  getIntent().getStringExtra("name");
		title.setText(name);
		// map the topic name to the tag type passed on when posting
		if(name.equals("飞行")){
			tagType="1";
		}else if(name.equals("酒店")){
			tagType="2";
		}
		if(name.equals("品牌")){
			tagType="3";
		}
		if(name.equals("旅途")){
			tagType="4";
		}
		// getInfo only starts an asynchronous request, so the fragments below are built before any
		// tag data arrives.
		getInfo();


		listFragment.clear();
		// Each fragment gets the same name and tagType; the list order must match the titles array
		// in TopicPagerAdapter.
		listFragment.add(NewsTopicFragment.newInstance(name, tagType));
		listFragment.add(FemaleTopicFragment.newInstance(name, tagType));
		listFragment.add(MenTopicFragment.newInstance(name, tagType));
	}
	private void initEvent() {
		back_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TitleFragment.this,DynamicSendActivity.class);
				// The send screen gets a fixed dynamicType of "5" plus this topic's tagType, null
				// when the name matched no known topic.
				intent.putExtra("dynamicType", "5");
				intent.putExtra("tagType",tagType);
				startActivity(intent);
			}
		});
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColorResource(R.color.transparent);
		// Converts dp to pixels for the current density, e.g. 14 dp at density 2.0 gives 28 px.
		tabs.setDividerPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
		tabs.setUnderlineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setUnderlineColorResource(R.color.actionbarline);
		tabs.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#1388e5"));
		// Passed as a plain number with no dp or sp conversion, unlike the text size above.
		tabs.setSelectedTextSize(18);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only to the fragment on the visible page, found by the pager's
		// current index.
		listFragment.get(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	public class TopicPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Fixes the page count at three via getCount, so listFragment must contain at least three
		 * entries.
		 */
		private final String[] titles = { "最新", "美女" ,"俊男"};

		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}

	public void getInfo(){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String  url = "http://api.backend.example:5006/tutong/app/hotTopicTag/queryAllHotTopicTag";

		http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getString throws JSONException if resultCode is absent; the catch below only
					// prints it, so the screen is left unchanged.
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						JSONArray result = json.getJSONArray("result");
						LogUtil.i("test", "查询热点话题result:" + result);
						tagData.clear();
						for (int i = 0; i < result.length(); i++) {
							JSONObject jsonObject = result
									.getJSONObject(i);
							TbTopicVo tbTopicVo = new TbTopicVo();
							// Missing fields default to empty strings, so the name match below
							// never meets a null topic name.
							tbTopicVo.setTopicId(jsonObject.has("id") ? jsonObject.getString("id") : "");
							tbTopicVo.setTopicName(jsonObject.has("tagName") ? jsonObject.getString("tagName") : "");
							tbTopicVo.setTopicDescription(jsonObject.has("tagDescription") ? jsonObject.getString("tagDescription") : "");

							tagData.add( tbTopicVo);
						}

						for(int i =0 ;i<tagData.size();i++){
							String title = tagData.get(i).getTopicName();
							// Every tag whose name equals the intent name updates sign and fires
							// its own getCount, so duplicate tag names mean several stats
							// requests.
							if(title.equals(name)){
								sign.setText(tagData.get(i).getTopicDescription());
								LogUtil.i("test", "查询热点话题TopicDescription:" + tagData.get(i).getTopicDescription());
								String tagId = tagData.get(i).getTopicId();
								LogUtil.i("test", "查询热点话题tagId:" + tagId);
								getCount(tagId);
							}
						}


					} else {
						// Only 9998 and 9999 show a toast; any other non-success code is ignored
						// silently.
						if ("9998".equals(resultCode)) {
							LogUtil.i("sameway", "9998");
							Utils.getInstance().showTextToast("参数错误!",
									getApplicationContext());
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("服务器异常!",
									getApplicationContext());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Never cleared, so each getCount response appends to the entries already here; the label loop
	 * then runs over all of them.
	 */
	private List<TbTopicVo> countData = new ArrayList<TbTopicVo>();
	public void getCount(String tagId){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "2");
		// Asks for three operation types at once; the response's opType values 1, 2 and 3 select
		// the browse, like and photo labels below.
		params.addBodyParameter("operateType", "1,2,3");
		params.addBodyParameter("objectId", tagId);
		String url = "http://api.backend.example:5006/tutong/app/operateActionStat/queryOperateActionStatByType";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String txt) {

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("test", "图片数，浏览数，点赞数json:"+json);
					LogUtil.i("sameway", "图片数，浏览数，点赞数json="+json);
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						JSONArray array = json.getJSONArray("result");

						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							TbTopicVo top = new TbTopicVo();
							top.setOpType(jo.has("opType") ? jo.getString("opType") : "");
							top.setCount(jo.has("operateCount") ? jo.getString("operateCount") : "");
							countData.add(top);
						}

						// Walks entries in order and overwrites the label on every match, so the
						// last entry for a type wins, e.g. opType "1" with counts "5" then "9"
						// leaves the browse label showing 9.
						for(int i = 0;i<countData.size();i++){
							String type = countData.get(i).getOpType();
							if(type.equals("1")){
								reader.setText("浏览"+countData.get(i).getCount());
							}
							if(type.equals("2")){
								supper.setText("点赞"+countData.get(i).getCount());
							}
							if(type.equals("3")){
								picter.setText("晒图"+countData.get(i).getCount());
							}

						}

					} else {
						if ("9998".equals(resultCode)) {
							LogUtil.i("sameway", "9998");
							Utils.getInstance().showTextToast("参数错误!",
									getApplicationContext());
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("服务器异常!",
									getApplicationContext());
						}


					}
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());

			}


		});
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Clears the flag only when the app went to the background, so the next onResume runs
		// the login check again.
		if (Utils.isBackground(getApplicationContext())) {
			SameWayApplication.isActive = false;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs the login check only once per return from background, because the flag is set back
		// to true before the check.
		if (!SameWayApplication.isActive) {
			SameWayApplication.isActive = true;
			BaseActivity.systemCheckLogin();
		}

	}
}
