/*
 * Shows one hot-topic page chosen by the "name" and "tagType" intent extras: it sets a header
 * background by tag type, fetches the full tag list from the server, and for the tag whose name
 * matches it shows the description and then requests its browse, like and photo counts. Below the
 * header, a ViewPager holds three topic fragments (news, female, male). A row of three tabs and a
 * scrolling indicator are kept in step with it from both tab clicks and page swipes. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, adjusts the shown counts and
 * triggers list refreshes after a post. The static flag is_mentopic_need_update defers the male
 * list's refresh until its tab is opened.
 */
package com.lanvotia.sameway.activity.square.flight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lanvotia.sameway.view.view.indicator.IndicatorView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 航班Activity
 *
 */
public class FlightFragment extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private TextView sign;
	private TextView picter;
	private TextView reader;
	private TextView supper;
	private ImageView back_txt;
	private ImageView send;
	private LinearLayout bgpic;

	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static FlightFragment flightActivity;
	private DisplayMetrics dm;
	private ViewPager pager;

	/**
	 * Holds the three page fragments in pager order: news at 0, female at 1, male at 2.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * The tab labels, in the same order as fragmentList, so a page index is also a tab index.
	 */
	private ArrayList<TextView> titleList = new ArrayList<TextView>();
	private RefMsgReceiver refMsgReceiver;
	private Context context;
	public IndicatorView mIndicator;
	private TextView mTabOne;
	private TextView mTabTwo;
	private TextView mTabThree;
	/**
	 * Parsed tag list from getInfo, rebuilt on each successful response.
	 */
	private List<TbTopicVo> tagData = new ArrayList<TbTopicVo>();
	/**
	 * Count entries from getCount; entries are appended and never cleared here.
	 */
	private List<TbTopicVo> countData = new ArrayList<TbTopicVo>();
	String name;
	String tagType;

	/**
	 * Set by the receiver after a post by a user whose sex is "M". It is consumed and reset when
	 * the third tab is clicked, so the male list refreshes once per post.
	 */
	public static boolean is_mentopic_need_update = false;

	private String myId;
	public static final String CANCELL_SUPPER_STATE = "CANCELL_SUPPER_STATE";
	public static final String IS_SUPPER_STATE = "IS_SUPPER_STATE";
	public static final String SEND_DYNAMIC_FLIGHT = "SEND_DYNAMIC_FLIGHT";
	public static final String SEND_DYNAMIC_FLIGHT_F = "SEND_DYNAMIC_FLIGHT_F";
	public static final String SEND_DYNAMIC_FLIGHT_M = "SEND_DYNAMIC_FLIGHT_M";
	public static final String SEND_DYNAMIC_FLIGHT_NEWS = "SEND_DYNAMIC_FLIGHT_NEWS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_topic);
		context = this;
		flightActivity = this;
		this.myId = UserConfig.getInstance(this.context).getUserId();
		// initView must run before initData, because initData writes into title and bgpic, colours
		// titleList and sets the pager's adapter.
		initView();
		initData();
		initReceiver();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back_txt = (ImageView) findViewById(R.id.back_button);
		send = (ImageView) findViewById(R.id.iv_send);
		bgpic = (LinearLayout) findViewById(R.id.topic_bg);
		title = (TextView) findViewById(R.id.title_text);
		sign = (TextView) findViewById(R.id.title_sign);

		picter = (TextView) findViewById(R.id.picter);
		reader = (TextView) findViewById(R.id.reader);
		supper = (TextView) findViewById(R.id.supper);

		pager = (ViewPager) findViewById(R.id.pager);
		dm = getResources().getDisplayMetrics();
		mIndicator = (IndicatorView) findViewById(R.id.indicator);
		mTabOne = (TextView) findViewById(R.id.tab_one);
		mTabTwo = (TextView) findViewById(R.id.tab_two);
		mTabThree = (TextView) findViewById(R.id.tab_three);
		titleList.add(mTabOne);
		titleList.add(mTabTwo);
		titleList.add(mTabThree);
		mTabOne.setOnClickListener(this);
		mTabTwo.setOnClickListener(this);
		mTabThree.setOnClickListener(this);

		pager.setCurrentItem(1);

	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		tagType = intent.getStringExtra("tagType");
		title.setText(name);

		// Tag types "1" to "4" each select a header picture. Any other value, or a missing extra,
		// leaves the layout's default background.
		if ("1".equals(tagType)) {
			bgpic.setBackgroundResource(R.drawable.pic1);
		} else if ("2".equals(tagType)) {
			bgpic.setBackgroundResource(R.drawable.pic2);
		} else if ("3".equals(tagType)) {
			bgpic.setBackgroundResource(R.drawable.pic3);
		} else if ("4".equals(tagType)) {
			bgpic.setBackgroundResource(R.drawable.pic4);
		}
		// The request is asynchronous, so the fragments below are built without waiting for the
		// description and counts.
		getInfo();

		fragmentList.add(NewsTopicFragment.newInstance(name, tagType));

		fragmentList.add(FemaleTopicFragment.newInstance(name, tagType));

		fragmentList.add(MenTopicFragment.newInstance(name, tagType));

		// A newly adapted pager shows page 0, so the first tab is highlighted to match.
		changeTitleBg(0);

		pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

	}

	/**
	 * 事件监听处理
	 */
	private void initEvent() {
		back_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlightFragment.this.finish();
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeTitleBg(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The indicator follows the finger continuously, while the tab colour changes only
				// when a page is selected.
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records a per-tag-type analytics event before opening the composer. No event is
				// sent for an unknown tag type, but the composer still opens.
				if ("1".equals(tagType)) {
					MobclickAgent.onEvent(context, "inform_click");// 发布的动态点击情况
				} else if ("2".equals(tagType)) {
					MobclickAgent.onEvent(context, "releasehotel_click");
				} else if ("3".equals(tagType)) {
					MobclickAgent.onEvent(context, "releasebrand_click");
				} else if ("4".equals(tagType)) {
					MobclickAgent.onEvent(context, "releasetravel_click");
				}
				Intent intent = new Intent(FlightFragment.this,
						DynamicSendActivity.class);
				// dynamicType "0" marks the post as a hot-topic post, and tagType routes it to
				// this topic.
				intent.putExtra("dynamicType", "0");// 发表热点动态
				intent.putExtra("tagType", tagType);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	/**
	 * 查询所有热点话题和话题描述
	 */
	public void getInfo() {
		HttpUtilsSign httpSign = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The request carries no body parameters, so every tag is returned and the match to this
		// page happens on the client.
		String url = "http://api.app.example:5006/tutong/app/hotTopicTag/queryAllHotTopicTag";
		httpSign.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String httpResult) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							// Only "10000" is treated as success. "9998" and "9999" show a toast,
							// other codes are ignored, and malformed JSON is only printed.
							if ("10000".equals(resultCode)) {
								JSONArray result = json.getJSONArray("result");
								LogUtil.i("test", "查询热点话题result:" + result);
								tagData.clear();
								for (int i = 0; i < result.length(); i++) {
									JSONObject obj = result.getJSONObject(i);
									TbTopicVo topic = new TbTopicVo();
									// Missing keys become empty strings, so tagName is never null
									// and the equals call below cannot throw on a missing name.
									topic.setTopicId(obj.has("id") ? obj
											.getString("id") : "");
									topic.setTopicName(obj.has("tagName") ? obj
											.getString("tagName") : "");
									topic.setTopicDescription(obj
											.has("tagDescription") ? obj
											.getString("tagDescription") : "");
									tagData.add(topic);
								}
								for (int i = 0; i < tagData.size(); i++) {
									String tagName = tagData.get(i)
											.getTopicName();
									// Every tag whose name equals the intent's name updates the
									// description and starts its own count request. For example,
									// two tags named the same would issue two getCount calls.
									if (tagName.equals(name)) {

										sign.setText(tagData.get(i)
												.getTopicDescription());
										LogUtil.i(
												"test",
												"查询热点话题TopicDescription:"
														+ tagData.get(i)
																.getTopicDescription());
										String tagId = tagData.get(i)
												.getTopicId();
										LogUtil.i("test", "查询热点话题tagId:"
												+ tagId);
										getCount(tagId);
									}
								}
							} else if ("9998".equals(resultCode)) {
								LogUtil.i("sameway", "9998");
								Utils.getInstance().showTextToast("参数错误!",
										getApplicationContext());
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!",
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 查询图片浏览数
	 */
	public void getCount(String tagId) {
		HttpUtilsSign httpSign = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// type "2" with operateType "1,2,3" asks for three statistics of the object identified by
		// tagId, and the response is split by opType below.
		params.addBodyParameter("type", "2");
		params.addBodyParameter("operateType", "1,2,3");
		params.addBodyParameter("objectId", tagId);

		String url = "http://api.app.example:5006/tutong/app/operateActionStat/queryOperateActionStatByType";
		httpSign.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo,
							String httpResult) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							LogUtil.i("test", "图片数，浏览数，点赞数json:" + json);
							LogUtil.i("sameway", "图片数，浏览数，点赞数json=" + json);
							String resultCode = json.getString("resultCode");
							if ("10000".equals(resultCode)) {
								JSONArray result = json.getJSONArray("result");
								for (int i = 0; i < result.length(); i++) {
									JSONObject obj = result.getJSONObject(i);
									TbTopicVo top = new TbTopicVo();
									top.setOpType(obj.has("opType") ? obj
											.getString("opType") : "");
									top.setCount(obj.has("operateCount") ? obj
											.getString("operateCount") : "");
									countData.add(top);
								}
								// opType "1" fills the browse label, "2" the like label and "3"
								// the photo label. For example, {"opType":"2","operateCount":"7"}
								// shows "点赞7" and sets supNum to 7, the base the receiver later
								// adds to or subtracts from. Since countData keeps older entries,
								// the last matching entry of each type sets the label.
								for (int i = 0; i < countData.size(); i++) {
									String type = countData.get(i).getOpType();
									if (type.equals("1")) {
										reader.setText("浏览"
												+ countData.get(i).getCount());
									}
									if (type.equals("2")) {
										supper.setText("点赞"
												+ countData.get(i).getCount());
										supNum = Integer.parseInt(countData
												.get(i).getCount());
									}
									if (type.equals("3")) {
										picter.setText("晒图"
												+ countData.get(i).getCount());
										Pnum = Integer.parseInt(countData
												.get(i).getCount());
									}
								}
							} else if ("9998".equals(resultCode)) {
								LogUtil.i("sameway", "9998");
								Utils.getInstance().showTextToast("参数错误!",
										getApplicationContext());
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("服务器异常!",
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * "DYNAMIC_DELETE" is registered alongside this class's own actions, and the receiver's
	 * branches decide what each one does.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IS_SUPPER_STATE);
		intentFilter.addAction(CANCELL_SUPPER_STATE);
		intentFilter.addAction(SEND_DYNAMIC_FLIGHT);
		intentFilter.addAction("DYNAMIC_DELETE");

		registerReceiver(refMsgReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is created in onCreate, so the null check only matters if onDestroy runs
		// without it having been registered.
		if (refMsgReceiver != null) {
			unregisterReceiver(refMsgReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the app inactive only when the whole app has gone to the background, not when this
		// activity is merely covered by another of its own screens.
		if (Utils.isBackground(getApplicationContext())) {
			SameWayApplication.isActive = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the login check once per return from the background, and sets the flag first so
		// later resumes skip it.
		if (!SameWayApplication.isActive) {
			SameWayApplication.isActive = true;
			systemCheckLogin();
		}
	}

	public enum ImageTextType {
		imageTextNew, junNan, meinv
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_one:
			changeTitleBg(0);
			pager.setCurrentItem(0);
			break;

		case R.id.tab_two:
			changeTitleBg(1);
			pager.setCurrentItem(1);
			break;

		case R.id.tab_three:
			changeTitleBg(2);
			pager.setCurrentItem(2);
			/******************* 此处添加判断男生发帖后该fragment刷新数据 ************************/
			LogUtil.i("topicdev",
					"men topic is need to refresh?" + is_mentopic_need_update);
			// The male list is refreshed only when a post set the flag and the current user's sex
			// is "M". Clearing the flag afterwards stops repeat refreshes on later clicks.
			if (is_mentopic_need_update
					&& UserConfig.getInstance(getApplicationContext())
							.getSex().equals("M")) {
				sendBroadcast(new Intent(SEND_DYNAMIC_FLIGHT_M));
				is_mentopic_need_update = false;
			}
			break;
		}

	}

	/**
	 * 改变标题栏背景颜色
	 * 
	 * @param position
	 */
	private void changeTitleBg(int position) {
		// All tabs are reset to grey first so that only the selected one keeps the highlight
		// colour. position must be 0 to 2, or titleList.get throws.
		for (int i = 0; i < titleList.size(); i++) {
			titleList.get(i).setTextColor(0xff666666);
		}
		titleList.get(position).setTextColor(
				getResources().getColor(R.color.main_left_text_checked));
	}

	/**
	 * Like and photo counts parsed in getCount, used as the base for the receiver's live updates.
	 */
	int supNum;
	int Pnum;

	/**
	 * 自定义广播接收器
	 * 
	 */
	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Likes and unlikes from other screens adjust the local count without a new request.
			// For example, a server count of 5 becomes "点赞6" after one like and returns to "点赞5"
			// after an unlike.
			if (IS_SUPPER_STATE.equals(intent.getAction())) {
				supNum = supNum + 1;
				supper.setText("点赞" + supNum);

			} else if (CANCELL_SUPPER_STATE.equals(intent.getAction())) {
				supNum = supNum - 1;
				supper.setText("点赞" + supNum);
			} else if (SEND_DYNAMIC_FLIGHT.equals(intent.getAction())) {
				// 发帖成功刷新最新数据
				pager.setCurrentItem(0);
				sendBroadcast(new Intent(SEND_DYNAMIC_FLIGHT_NEWS));

				// 发帖成功后，男士自动每次切换至经男和掘女界面中时，都需要刷新界面数据
				if (!is_mentopic_need_update
						&& UserConfig.getInstance(
								FlightFragment.this.getApplicationContext())
								.getSex().equals("M")) {
					is_mentopic_need_update = true;
				}
				// The shown photo count is derived as Pnum plus one, and Pnum itself is left
				// unchanged here. For example, a server count of 3 shows "晒图:4" after a post.
				picter.setText("晒图:" + (Pnum + 1));
			}
		}
	}

	/**
	 * Returns the prebuilt fragment instances from fragmentList rather than creating new ones, so
	 * the page count is that list's size, three here.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}
}
