/*
 * Shows the signed-in user's trips as a list grouped by month, where each row holds a grid of
 * every day from the trip's begin date to its end date. On create the views are built, the list
 * adapter is installed and, while the list is empty, the user id is posted to load trips; trips
 * posted through EventBus are inserted and the list is re-sorted by begin date and creation time.
 * The find button posts every trip's area, date range and id together and keeps the returned
 * per-day counts in arrayPeople, which the day grids read to mark days and open
 * CalendarPeopleActivity. Tapping a city enters its chat room, saving the returned messages before
 * opening ChatMutilActivity, and a long press deletes the trip after a confirm dialog.
 */
package com.lanvotia.sameway.activity.square.myroute;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.MutilChatDB;
import com.lanvotia.sameway.model.TravelVO;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.SPUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTableActivity extends BaseActivity {

	/**
	 * format parses begin and end dates and builds the day part of arrayPeople keys; format2
	 * parses creation times, used only to break ties between trips that begin on the same day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Indexed by Calendar.MONTH, which runs from 0 to 11, so month 0 picks the first entry and the
	 * twelve entries cover every value.
	 */
	private String[] months=new String[]{"一","二","三","四","五","六","七","八","九","十","十一","十二"};
	// UI控件
	private TextView titleNext;
	private LinearLayout calendar_tip_layout;
	private LinearLayout calendar_content_layout;
	private LinearLayout calendar_find;
	private LinearLayout calendar_add;
	private Button calendar_tip_add;
	private ListView calendar_listview;
	private LinearLayout calendar_tip_layout2;
	private TextView calendar_tip2_text;
	private ImageView calendar_tip2_img;
	private RelativeLayout calendar_tip_layout3;
	private TextView calendar_tip3_text;
	private ImageView calendar_tip_animation;
	
	private CommonAdapter<TravelVO> adapter;
	private ArrayList<TravelVO> data = new ArrayList<TravelVO>();
	private String userId;
	/**
	 * A single builder shared by the delete, no-partner and crowded-room dialogs; each use
	 * replaces it with a new Builder before showing.
	 */
	private CustomDialog.Builder builder;
	/**
	 * Null until findPeople succeeds; afterwards it maps keys of the form "<trip id>_<yyyy-MM-dd>"
	 * to an int count, and day cells whose count is 2 or more get a marker.
	 */
	private JSONObject arrayPeople;
	private ProgressDialog proDialog;
	private SameWayApplication application;
	/**
	 * Holds the most recent chat-room request so that cancelling the progress dialog can cancel
	 * it.
	 */
	private HttpHandler<String> enterChatHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_table);
		application = (SameWayApplication) getApplication();
		initView();
		initData();
		initEvent();
		// Registered after initData so the adapter already exists when the first event is
		// delivered; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Called by EventBus on the main thread with a trip posted elsewhere; a null event is ignored.
	 * The trip is added at index 0 and then the whole list is sorted, so its final position
	 * depends only on the comparator.
	 */
	public void onEventMainThread(TravelVO event){
		if (event != null) {
			data.add(0, event);
			if (data.size()>0) {
				calendar_tip_layout.setVisibility(View.GONE);
				calendar_content_layout.setVisibility(View.VISIBLE);
			}
			// Ascending by begin date; when two trips begin on the same day the one with the
			// earlier createTime comes first. If any of the strings fails to parse, the caught
			// exception leaves i at 0 and the pair is treated as equal.
			Collections.sort(data, new Comparator<TravelVO>() {
				@Override
				public int compare(TravelVO lhs, TravelVO rhs) {
					int i = 0;
					try {
						Date d1 = format.parse(lhs.getBeginDate());
						Date d2 = format.parse(rhs.getBeginDate());
						if (d1.compareTo(d2) == 0) {
							Date d3 = format2.parse(lhs.getCreateTime());
							Date d4 = format2.parse(rhs.getCreateTime());
							i = d3.compareTo(d4);
						} else {
							i = d1.compareTo(d2);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return i;
				}
			});
			// Notified after sorting so every row is rebound in the new order, which matters
			// because month headers and connector lines depend on neighbouring rows.
			adapter.notifyDataSetChanged();
			initTip();
		}
	}
	
	/**
	 * Each hint appears only when there is at least one trip and its stored flag is still "false",
	 * which is also the default when the key has never been written; the flags become "true" when
	 * the hints are dismissed in initEvent.
	 */
	private void initTip(){
		if(data.size()>0){
			String falg = SPUtils.get(getApplicationContext(), "calendar_tip1", "false")+"";
			String falg2 = SPUtils.get(getApplicationContext(), "calendar_tip2", "false")+"";
			if("false".equals(falg)){
				calendar_tip_layout2.setVisibility(View.VISIBLE);
			}
			if("false".equals(falg2)){
				calendar_tip_layout3.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initView() {
		setTitleText("我的行程表");
		titleNext = (TextView) findViewById(R.id.title_next);
		titleNext.setText("历史行程");
		calendar_tip_layout = (LinearLayout) findViewById(R.id.calendar_tip_layout);
		calendar_content_layout = (LinearLayout) findViewById(R.id.calendar_content_layout);
		calendar_find = (LinearLayout) findViewById(R.id.calendar_find);
		calendar_add = (LinearLayout) findViewById(R.id.calendar_add);
		
		calendar_tip_add = (Button) findViewById(R.id.calendar_tip_add);
		calendar_listview = (ListView) findViewById(R.id.calendar_listview);
		
		calendar_tip_layout2 = (LinearLayout) findViewById(R.id.calendar_tip_layout2);
		calendar_tip2_text = (TextView) findViewById(R.id.calendar_tip2_text);
		calendar_tip2_img = (ImageView) findViewById(R.id.calendar_tip2_img);
		String tipStr ="长按“城市”按钮，可删除相应行程";
		String colorStr="删除";
		SpannableStringBuilder buffer = new SpannableStringBuilder(tipStr);
		// Three spans colour the text before the highlighted word grey, the word red and the rest
		// grey; the word must stay inside tipStr, otherwise indexOf returns -1 and the span ranges
		// become invalid.
		buffer.setSpan(new ForegroundColorSpan(0xff868686), 0, tipStr.indexOf(colorStr),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		buffer.setSpan(new ForegroundColorSpan(Color.RED), tipStr.indexOf(colorStr), tipStr.indexOf(colorStr)+colorStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		buffer.setSpan(new ForegroundColorSpan(0xff868686), tipStr.indexOf(colorStr)+colorStr.length(), tipStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		calendar_tip2_text.setText(buffer);
		
		calendar_tip_layout3 = (RelativeLayout) findViewById(R.id.calendar_tip_layout3);
		calendar_tip3_text = (TextView) findViewById(R.id.calendar_tip3_text);
		String tip2Str ="戳这里，可以进入\n城市聊天室哦~";
		String color2Str="聊天室";
		SpannableStringBuilder buffer2 = new SpannableStringBuilder(tip2Str);
		// Same three-span pattern for the chat-room hint: white text with the highlighted word in
		// light blue; color2Str must likewise appear in tip2Str.
		buffer2.setSpan(new ForegroundColorSpan(0xffffffff), 0, tip2Str.indexOf(color2Str),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		buffer2.setSpan(new ForegroundColorSpan(0xff7dd9ff), tip2Str.indexOf(color2Str), tip2Str.indexOf(color2Str)+color2Str.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		buffer2.setSpan(new ForegroundColorSpan(0xffffffff), tip2Str.indexOf(color2Str)+color2Str.length(), tip2Str.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		calendar_tip3_text.setText(buffer2);
		calendar_tip_animation = (ImageView) findViewById(R.id.calendar_tip_animation);
		// The cast requires the layout to give this ImageView an AnimationDrawable; it is started
		// once here and runs for the life of the view.
		AnimationDrawable animationDrawable = (AnimationDrawable) calendar_tip_animation.getDrawable();
		animationDrawable.start();
		
		final ImageView imgScrollTop = (ImageView) findViewById(R.id.id_img_calendartable_scroll_top);
		if(calendar_listview != null) {
			calendar_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The back-to-top button appears once the last visible row's position exceeds
					// 8, that is from the tenth row on; the visibility checks avoid setting the
					// same value on every scroll callback.
					if (view.getLastVisiblePosition() > 8) {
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
			
			imgScrollTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (null != calendar_listview) {
						// setSelection(0) jumps straight to the first row without a smooth scroll.
						calendar_listview.setSelection(0);
					}
				}
			});
		}
	}

	private void initData() {
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
		// The empty-state tip stays hidden until the load result or a later deletion decides which
		// layout to show.
		calendar_tip_layout.setVisibility(View.GONE);
		// Binds one trip row. The month and year header is shown for the first row and whenever
		// the row's month differs from the previous row's month; line2 links down to the next row
		// and line3/line4 link up to the previous row, each only when that neighbour falls in the
		// same Calendar.MONTH.
		adapter = new CommonAdapter<TravelVO>(getApplicationContext(), data, R.layout.item_calendar) {
			@Override
			public void convert(ViewHolder helper, final TravelVO item, final int position) {
				TextView item_cal_month=helper.getView(R.id.item_cal_month);
				Button item_cal_target_city = helper.getView(R.id.item_cal_target_city);
				ImageView item_cal_cat_tip = helper.getView(R.id.item_cal_cat_tip);
				LinearLayout item_cal_layout_time = helper.getView(R.id.item_cal_layout_time);
				TextView item_cal_year = helper.getView(R.id.item_cal_year);
				
				View item_cal_line3 = helper.getView(R.id.item_cal_line3);
				View item_cal_line2 = helper.getView(R.id.item_cal_line2);
				View item_cal_line4 = helper.getView(R.id.item_cal_line4);
				// If the begin date fails to parse, the catch skips all header and connector
				// updates for this row, but the city button and day grid are still set up below.
				try {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(format.parse(item.getBeginDate()));
					item_cal_month.setText(months[calendar.get(Calendar.MONTH)]+"月");
					item_cal_year.setText(calendar.get(Calendar.YEAR)+"年");
					// The last row has no following row, so its downward connector is always
					// hidden.
					if(position+1 >= data.size()){
						item_cal_line2.setVisibility(View.GONE);
					}else{
						TravelVO prexTvo = data.get(position+1);
						Calendar calendar2 = Calendar.getInstance();
						calendar2.setTime(format.parse(prexTvo.getBeginDate()));
						if(calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)){
							item_cal_line2.setVisibility(View.VISIBLE);
						}else{
							item_cal_line2.setVisibility(View.GONE);
						}
					}
					// The first row always shows the header and the extra tip icon; line4 is
					// INVISIBLE rather than GONE so it keeps its space and the row's alignment
					// matches the other rows.
					if(position == 0){
						item_cal_cat_tip.setVisibility(View.VISIBLE);
						item_cal_layout_time.setVisibility(View.VISIBLE);
						item_cal_line3.setVisibility(View.GONE);
						item_cal_line4.setVisibility(View.INVISIBLE);
					}else{
						item_cal_cat_tip.setVisibility(View.GONE);
						TravelVO prexTvo = data.get(position-1);
						Calendar calendar2 = Calendar.getInstance();
						calendar2.setTime(format.parse(prexTvo.getBeginDate()));
						if(calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)){
							item_cal_layout_time.setVisibility(View.GONE);
							item_cal_line3.setVisibility(View.VISIBLE);
							item_cal_line4.setVisibility(View.VISIBLE);
						}else{
							item_cal_layout_time.setVisibility(View.VISIBLE);
							item_cal_line3.setVisibility(View.GONE);
							item_cal_line4.setVisibility(View.INVISIBLE);
						}
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				item_cal_target_city.setText(item.getTargetArea());
				item_cal_month.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				item_cal_target_city.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap enters the chat room for the trip's target area.
						enterMultiChatHistory(item.getTargetArea());
					}
				});
				item_cal_target_city.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press shows a confirm dialog, and returning true consumes the
						// event so no click follows. The confirm button passes deleteData the
						// position this row had when it was bound.
						builder = new CustomDialog.Builder(CalendarTableActivity.this);
						builder.setTitle("提示");
						builder.setMessage("你确定删除该行程吗？");
						builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteData(item.getId(),position);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						builder.setEditTextVisible(false);
						builder.create().show();
						return true;
					}
				});
					
				ArrayList<Date> gridData;
				try {
					// Builds the day list with getDates; if either date fails to parse, this row's
					// grid is given no new adapter.
					gridData = getDates(format.parse(item.getBeginDate()), format.parse(item.getEndDate()));
					GridForScrollView grid = (GridForScrollView)helper.getView(R.id.item_cal_gridview);
					// A fresh day adapter is made on every bind, so each grid always reflects the
					// current arrayPeople and the current day.
					CommonAdapter<Date> adapterAdapter = new CommonAdapter<Date>(getApplicationContext(), gridData, R.layout.item_calendar_day) {
						@Override
						public void convert(ViewHolder helper, final Date time, int position) {
							TextView calNum = (TextView) helper.getView(R.id.item_cal_num);
							TextView calTip = (TextView) helper.getView(R.id.item_cal_tip);
							// The tip and click listener are reset first so that a cell shows them
							// only when its own day meets the count test below.
							calTip.setVisibility(View.GONE);
							calNum.setOnClickListener(null);
							// Example: a trip with id 12 looks up the key "12_" followed by the
							// cell's yyyy-MM-dd day; a count of 2 or more shows the tip and makes
							// the number open CalendarPeopleActivity for that area and day.
							if(arrayPeople !=null && arrayPeople.has(item.getId()+"_" + format.format(time))){
								try {
									if(arrayPeople.getInt(item.getId()+"_" + format.format(time))>=2){
										calTip.setVisibility(View.VISIBLE);
										calNum.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(getApplicationContext(), CalendarPeopleActivity.class);
												intent.putExtra("targetArea", item.getTargetArea());
												intent.putExtra("targetDate",  format.format(time));
												startActivity(intent);
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(time);
							calNum.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
							// Starts from a plain background colour, then one of three states
							// replaces it: a cell on today's calendar day is green with white
							// text, an earlier cell is grey, and a later cell is white. Cells sit
							// at midnight, so today is caught by comparing formatted strings
							// before the instant checks run.
							calNum.setBackgroundColor(getResources().getColor(R.color.main_left_text_checked));
							if (format.format(time).equals(format.format(Calendar.getInstance().getTime()))) {
								calNum.setBackgroundResource(R.drawable.square_theme_green);
								calNum.setTextColor(getResources().getColor(R.color.white));
							} else if (Calendar.getInstance().after(calendar)) {
								calNum.setBackgroundResource(R.drawable.square_theme_grey);
								calNum.setTextColor(getResources().getColor(R.color.grey8));
							} else if (Calendar.getInstance().before(calendar)) {
								calNum.setBackgroundResource(R.drawable.square_theme_white);
								calNum.setTextColor(getResources().getColor(R.color.main_left_text_checked));
							}
						}
					};
					grid.setAdapter(adapterAdapter);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
			}
		};
		calendar_listview.setAdapter(adapter);		
		// Trips are fetched from the server only while the list is empty.
		if (data.size()<=0) {
			upLoadData();
		}
	}
	
	/**
	 * Returns every day from start to end inclusive, stepping one day at a time. Example: with
	 * start on day 1 and end on day 3 (both at midnight) the loop adds days 1 and 2 and stops when
	 * startCal reaches end, and the final add appends day 3, giving three entries. If end is not
	 * after start, the result holds only start.
	 */
	public  ArrayList<Date> getDates(Date start, Date end) {
		ArrayList<Date> result = new ArrayList<Date>();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(start);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(end);
		while (startCal.before(endCal)) {
			result.add(startCal.getTime());
			startCal.add(Calendar.DAY_OF_YEAR, 1);
		}
		result.add(startCal.getTime());
		return result;
	}
	
	private void initEvent() {
		titleNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), CalendarHistoryActivity.class));
			}
		});
		calendar_tip_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplication(), CalendarCreateActivity.class));
			}
		});
		calendar_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplication(), CalendarCreateActivity.class));
			}
		});
		calendar_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is logged before the request is sent.
				MobclickAgent.onEvent(getApplicationContext(), "passer_click");
				findPeople();
			}
		});
		calendar_tip2_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar_tip_layout2.setVisibility(View.GONE);
				// Saving "true" keeps initTip from showing this hint again.
				SPUtils.put(getApplicationContext(), "calendar_tip1", "true");
			}
		});
		calendar_tip_layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar_tip_layout3.setVisibility(View.GONE);
				SPUtils.put(getApplicationContext(), "calendar_tip2", "true");
			}
		});
	}
	
	/**
	 * Posts the user id to load the trip list. A failure shows the empty-state tip only when no
	 * trips are already shown. Result code "10000" with items appends them, and with no items
	 * shows the empty tip; "9999", any other code or a JSON error shows the server-failure toast.
	 */
	private void upLoadData(){
		com.lanvotia.sameway.util.HttpUtilsSign http = new com.lanvotia.sameway.util.HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		String url = "http://api.tripmate.example:5006/tripmate/app/mytravel/queryMyTravelByUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String err) {
				if(data.size()<=0){
					calendar_tip_layout.setVisibility(View.VISIBLE);
					calendar_content_layout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					final String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if ("10000".equals(resultCode)) {
						JSONArray array = json.getJSONArray("result");
						ArrayList<TravelVO> dnclist = getArrayData(array);
						if (null != dnclist && dnclist.size() > 0) {
							calendar_tip_layout.setVisibility(View.GONE);
							calendar_content_layout.setVisibility(View.VISIBLE);
							// Rows are appended in the order the server returns them; unlike the
							// EventBus path, no sort happens here.
							data.addAll(dnclist);
							adapter.notifyDataSetChanged();
							initTip();
						} else {
							calendar_tip_layout.setVisibility(View.VISIBLE);
							calendar_content_layout.setVisibility(View.GONE);
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
			}
		});
	}
	
	/**
	 * Turns each array element into a TravelVO, and any missing key becomes an empty string. A
	 * null or empty array returns an empty list, not null.
	 */
	private ArrayList<TravelVO> getArrayData(JSONArray result) throws JSONException {
		ArrayList<TravelVO> list = new ArrayList<TravelVO>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				TravelVO travel = new TravelVO();
				travel.setId(obj.has("id") ? obj.getString("id") : "");
				travel.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea") : "");
				travel.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
				travel.setBeginDate(obj.has("beginDate") ? obj.getString("beginDate") : "");
				travel.setEndDate(obj.has("endDate") ? obj.getString("endDate") : "");
				list.add(travel);
			}
		}
		return list;
	}
	
	/**
	 * Joins all target areas with ";" and removes the trailing separator; areas A and B give
	 * "A;B", and an empty list gives "".
	 */
	private String getArrayTargetArea() {
		String targets = "";
		for (int i = 0; i < data.size(); i++) {
			targets += data.get(i).getTargetArea() + ";";
		}
		if(data.size()>0){
			targets = targets.substring(0, targets.length()-1);
		}
		System.out.println("str="+targets);
		return targets;
	}
	
	/**
	 * Writes each trip as "begin,end" and joins trips with ";", so two trips give "b1,e1;b2,e2"
	 * after the final ";" is removed. All three join helpers walk data in the same order, so the
	 * area, date and id lists line up by position.
	 */
	private String getArrayTargetDate() {
		String dates = "";
		for (int i = 0; i < data.size(); i++) {
			dates += data.get(i).getBeginDate() + ",";
			dates += data.get(i).getEndDate()+ ";";
		}
		if(data.size()>0){
			dates = dates.substring(0, dates.length()-1);
		}
		System.out.println("str="+dates);
		return dates;
	}
	
	/**
	 * Joins the trip ids with ";" in the same order as the other two lists, without a trailing
	 * separator.
	 */
	private String getArrayId(){
		String ids = "";
		for (int i = 0; i < data.size(); i++) {
			ids += data.get(i).getId()+ ";";
		}
		if(data.size()>0){
			ids = ids.substring(0, ids.length()-1);
		}
		System.out.println("str="+ids);
		return ids;
	}
	
	/**
	 * Sends the three joined lists in one request. On result code "10000" the returned object
	 * replaces arrayPeople and the list is refreshed so the day grids redraw their markers. A
	 * missing or non-object result throws JSONException and falls through to the failure toast; a
	 * network failure does nothing.
	 */
	private void findPeople(){
		com.lanvotia.sameway.util.HttpUtilsSign http = new com.lanvotia.sameway.util.HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("targetArea", getArrayTargetArea());
		params.addBodyParameter("targetDate", getArrayTargetDate());
		params.addBodyParameter("id", getArrayId());
		String url = "http://api.tripmate.example:5006/tripmate/app/mytravel/queryMyTravelCountByDate";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String err) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					final String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if ("10000".equals(resultCode)) {
						arrayPeople = json.getJSONObject("result");
						if(arrayPeople !=null){
							adapter.notifyDataSetChanged();
						}else{
							builder = new CustomDialog.Builder(CalendarTableActivity.this);
							builder.setTitle("提示");
							builder.setMessage("暂时没有发现途同小伙伴呢，先喝杯茶缓缓吧~");
							builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setEditTextVisible(false);
							builder.create().show();
							
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
			}
		});
	}
	
	/**
	 * Posts the user id and trip id. On "10000" the row at the position captured at bind time is
	 * removed and the list is refreshed, switching to the empty-state tip once no trips remain.
	 * "9997" shows a no-permission toast, and other codes or JSON errors show the server-failure
	 * toast.
	 */
	private void deleteData(final String id,final int position){
		com.lanvotia.sameway.util.HttpUtilsSign http = new com.lanvotia.sameway.util.HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("id", id);
		String url = "http://api.tripmate.example:5006/tripmate/app/mytravel/deleteMyTravel";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String err) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,String message) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					final String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if ("10000".equals(resultCode)) {
						data.remove(position);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast("删除成功",getApplicationContext());
						if(data.size()<=0){
							calendar_tip_layout.setVisibility(View.VISIBLE);
							calendar_content_layout.setVisibility(View.GONE);
						}
						return;
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
						return;
					} else if ("9997".equals(resultCode)) {
						Utils.getInstance().showTextToast("当前用户无删除权限",getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
			}
		});
	}
	
	/**
	 * Requests entry to the chat room for a city, adding postCode only when CommonUtils returns a
	 * non-empty one. The progress dialog is shown before sending so that cancelling it can cancel
	 * enterChatHandler. Every path that reacts to the response first dismisses the dialog if it is
	 * showing.
	 */
	private void enterMultiChatHistory(final String city) {
		com.lanvotia.sameway.util.HttpUtilsSign http = new com.lanvotia.sameway.util.HttpUtilsSign();
		RequestParams params = new RequestParams();
		UserConfig user = UserConfig.getInstance(getApplicationContext());
		String postCode = CommonUtils.getPostCodeFromJson(city);
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("city", city);
		if (!TextUtils.isEmpty(postCode))
			params.addBodyParameter("postCode", postCode);
		
		String url = "http://api.tripmate.example:5006/tripmate/app/chat/enterChatRoom";
		LogUtil.i("multichat", "multichat request url==>"+ url +"?userId="+user.getUserId()+"&city="+city+"&postCode="+postCode);
		showProgressDialog();
		enterChatHandler = http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String err) {
						Utils.getInstance().showTextToast("进入聊天室失败,请重试!",getApplicationContext());
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String str) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							LogUtil.i("multichat", "json=" + json);
							String resultCode = json.getString("resultCode");
							if ("10000".equals(resultCode)) {
								Intent intent = new Intent(CalendarTableActivity.this,ChatMutilActivity.class);
								JSONObject result = json.getJSONObject("result");
								String groupId = result.getString("groupId");
								JSONArray message = result.getJSONArray("message");
	 
								for (int i = 0; i < message.length(); i++) {
	 
									// Each returned message is saved as a MutilChatDB row tied to
									// the current user and groupId, with msgStatus 0 and a new
									// sequence number from SameWayApplication.
									MutilChatDB muc = new MutilChatDB();
									JSONObject jo = message.getJSONObject(i);
									muc.setMyUser(userId);
									String fromUser = jo.getString("fromUser");
									muc.setFromUser(fromUser);
									muc.setFromImage(jo.getString("fromImage"));
									muc.setFromNick(jo.getString("fromImage"));
									muc.setMsgTime(jo.getLong("ts"));
									muc.setLocalMsgtime(System.currentTimeMillis());
									muc.setMsgseq(SameWayApplication.getMessageSequence());
									muc.setMsgBody(jo.getString("content"));
	
									// Messages from anyone other than the current user are marked
									// "left", and the user's own messages "right".
									if (!userId.equals(fromUser)) {
										muc.setTypeDir("left");
									} else {
										muc.setTypeDir("right");
									}
									muc.setGroupId(groupId);
									muc.setMsgStatus(0);
									muc.save();
									// Only the first message's ts is stored on the application as
									// the chat time.
									if (i == 0) {
										application.setChatMutilTime(jo.getLong("ts")+"");
									}
								}
								intent.putExtra("multi_chat_title", city);
								intent.putExtra("groupId", groupId);
								// The chat screen is started only after every message has been
								// saved and the dialog dismissed.
								intent.putExtra("topicType", "true");
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
								startActivity(intent);
								return;
							} else if ("9992".equals(resultCode)) {
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
								builder = new CustomDialog.Builder(CalendarTableActivity.this);
								builder.setTitle("提示");
								builder.setMessage("哎呀！人太挤了，等会再来吧");
								builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.setEditTextVisible(false);
								builder.create().show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						Utils.getInstance().showTextToast("进群失败,请重试",getApplicationContext());
					}
				});
	}
	
	/**
	 * The dialog is created once and reused on later calls. It is cancelable, and cancelling it
	 * also cancels the pending chat-room request, so that request's handler does not open the chat
	 * afterwards.
	 */
	private void showProgressDialog() {
		if (proDialog != null)
			proDialog.show();
		else {
			proDialog = new ProgressDialog(this);
			proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			proDialog.setMessage("加载中...");
			proDialog.setIndeterminate(false);
			proDialog.setCancelable(true);
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (enterChatHandler != null)
						enterChatHandler.cancel();
				}
			});
			proDialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate so EventBus stops delivering trips to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

}
