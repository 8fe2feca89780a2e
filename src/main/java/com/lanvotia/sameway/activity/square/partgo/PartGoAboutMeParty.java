/*
 * Shows two paged lists of the current user's party records, one for parties the user created and
 * one for parties the user joined, with a radio group switching which list is visible. onCreate
 * runs initView, initData and initEvent in that order; initData builds both adapters and fetches
 * the first created-list page, and initEvent wires load-more, item clicks, tab switching and swipe
 * deletion. Both lists grow only through upLoadMyData and upLoadJoinData, which POST the current
 * page number and append the parsed result. Deletion shares state across dialogs and callbacks:
 * the row index in myPosition and the active tab in flag.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.PartGo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.XListView;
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

public class PartGoAboutMeParty extends BaseActivity
{
	private Context context;
	private RadioGroup radio_group;
	private ImageView title_bar_menu_btn;
	private XListView my_publish_listview, join_party_listview;
	private RadioButton radio_new_info;

	/**
	 * Captured once when the activity is constructed and never updated, so every refresh-time
	 * label set in this class shows the same instant.
	 */
	private Date curDate = new Date();
	private Handler myHandler;
	private CommonAdapter<PartGo> adapterMy;
	private ArrayList<PartGo> dataMy = new ArrayList<PartGo>();
	private CommonAdapter<PartGo> adapterJoin;
	private ArrayList<PartGo> dataJoin = new ArrayList<PartGo>();

	private DisplayMetrics dm;
	private Handler joinHandler;
	private TextView no_data;
	/**
	 * Either "MY" or "JOIN", set by the radio group; dialogButtonClickListener reads it to decide
	 * whether a confirmed dialog deletes from the created list or shows the joined-list notice.
	 */
	private String flag = "MY";

	protected final int pageCount = 10; // 设定每页数据的条数为10
	/**
	 * Both counters start at 1 and advance only when a request returns a non-empty page, so a
	 * failed or empty request asks for the same page again next time.
	 */
	private int currentMyPageNum = 1; // 我发布的 当前要显示第几页的数据
	private int currentJoinPageNum = 1; // 我参与的 当前要显示第几页的数据
	private CustomDialog.Builder builder;

	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_partgo_about_party);
		context = this;
		// Sent as the userId parameter on every list and delete request, so it must be read before
		// initData triggers the first load.
		userId = UserConfig.getInstance(context).getUserId();
		// initView must run first because initData attaches adapters to the list views it looks
		// up, and initEvent sets listeners on those same views.
		initView();
		initData();
		initEvent();
	}

	@Override
	public boolean hasActionBar()
	{
		return false;
	}

	private void initView()
	{

		radio_group = (RadioGroup) findViewById(R.id.radio_group_info);
		title_bar_menu_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);

		my_publish_listview = (XListView) findViewById(R.id.partgo_aboutme_listview);
		join_party_listview = (XListView) findViewById(R.id.partgo_joinparty_listview);
		radio_new_info = (RadioButton) findViewById(R.id.radio_new_info);
		no_data = (TextView) findViewById(R.id.no_data);
	}

	private void initData()
	{
		myHandler = new Handler();
		joinHandler = new Handler();
		dm = this.getResources().getDisplayMetrics();

		adapterMy = new CommonAdapter<PartGo>(context, dataMy,
				R.layout.item_partgo_search)
		{
			@SuppressLint("ResourceAsColor")
			@Override
			public void convert(ViewHolder helper, PartGo item, int position)
			{
				RoundImageView partgo_item_photo = helper
						.getView(R.id.partgo_item_photo);
				TextView partgo_item_theme = helper
						.getView(R.id.partgo_item_theme);
				TextView partgo_item_time = helper
						.getView(R.id.partgo_item_time);
				TextView partgo_item_location = helper
						.getView(R.id.partgo_item_location);
				TextView partgo_state = helper.getView(R.id.partgo_state);
				LinearLayout icon_layout = helper.getView(R.id.icon_layout);
				LinearLayout icon_layout2 = helper.getView(R.id.icon_layout2);
				ImageView icon_time_img = helper.getView(R.id.icon_time_img);
				ImageView icon_location_img = helper
						.getView(R.id.icon_location_img);

				partgo_state.setVisibility(View.VISIBLE);
				String photoPath = item.getUserPhoto();
				String theme = item.getPartGoTheme();
				String time = item.getPartGoTime();
				String location = item.getPartGoPosition();
				String state = item.getPartyGoState();
				// Maps the created-list state code to a label and colour; state "4" greys out the
				// whole row. Any other code leaves the label text the recycled view already had.
				if ("1".equals(state))
				{
					partgo_state.setText("审核中");
					partgo_state.setTextColor(getResources().getColor(
							R.color.party_shenhe));
				}
				else if ("2".equals(state))
				{
					partgo_state.setText("进行中");
					partgo_state.setTextColor(getResources().getColor(
							R.color.partgo_over));
				}
				else if ("3".equals(state))
				{
					partgo_state.setText("未通过");
					partgo_state.setTextColor(Color.RED);
				}
				else if ("4".equals(state))
				{
					// setBackgroundResource can replace a view's padding with the background
					// drawable's padding, so the current padding is read here and put back after
					// the gray background is applied.
					int bottom = icon_layout.getPaddingBottom();
					int top = icon_layout.getPaddingTop();
					int right = icon_layout.getPaddingRight();
					int left = icon_layout.getPaddingLeft();

					int bottom2 = icon_layout2.getPaddingBottom();
					int top2 = icon_layout2.getPaddingTop();
					int right2 = icon_layout2.getPaddingRight();
					int left2 = icon_layout2.getPaddingLeft();

					partgo_state.setText("已结束");
					partgo_item_theme.setTextColor(getResources().getColor(
							R.color.gray));
					partgo_state.setTextColor(getResources().getColor(
							R.color.gray));
					partgo_item_time.setTextColor(getResources().getColor(
							R.color.gray));
					partgo_item_location.setTextColor(getResources().getColor(
							R.color.gray));
					icon_layout.setBackgroundResource(R.drawable.gray_bg);
					icon_layout2.setBackgroundResource(R.drawable.gray_bg);

					icon_time_img.setImageResource(R.drawable.party_time_icon_gray);
					icon_location_img
							.setImageResource(R.drawable.patgo_location_icon_gray);

					icon_layout.setPadding(left, top, right, bottom);
					icon_layout2.setPadding(left2, top2, right2, bottom2);
				}
				partgo_item_theme.setText(theme);
				// The raw server time is shortened to month and day by getNowDate, or shown
				// unchanged if it does not parse.
				partgo_item_time.setText(getNowDate(time));

				partgo_item_location.setText(location);

				ImgLoader.displayAvatar(partgo_item_photo, photoPath);
			}
		};

		adapterJoin = new CommonAdapter<PartGo>(context, dataJoin,
				R.layout.item_partgo_search)
		{
			@SuppressLint("ResourceAsColor")
			@Override
			public void convert(ViewHolder helper, PartGo item, int position)
			{
				RoundImageView partgo_item_photo = helper
						.getView(R.id.partgo_item_photo);
				TextView partgo_item_theme = helper
						.getView(R.id.partgo_item_theme);
				TextView partgo_item_time = helper
						.getView(R.id.partgo_item_time);
				TextView partgo_item_location = helper
						.getView(R.id.partgo_item_location);
				TextView partgo_state = helper.getView(R.id.partgo_state);

				LinearLayout icon_layout = helper.getView(R.id.icon_layout);
				LinearLayout icon_layout2 = helper.getView(R.id.icon_layout2);
				ImageView icon_time_img = helper.getView(R.id.icon_time_img);
				ImageView icon_location_img = helper
						.getView(R.id.icon_location_img);

				partgo_state.setVisibility(View.VISIBLE);
				String photoPath = item.getUserPhoto();
				String theme = item.getPartGoTheme();
				String time = item.getPartGoTime();
				String location = item.getPartGoPosition();
				String state = item.getPartyGoState();
				// The joined list uses its own code mapping: "1" is shown as pending and "2" greys
				// the row like state "4" does in the created list.
				if ("1".equals(state))
				{
					partgo_state.setText("待参与");
					partgo_state.setTextColor(getResources().getColor(
							R.color.main_left_text_checked));
				}
				else if ("2".equals(state))
				{
					// Saved for the same reason as in the created-list adapter: the gray
					// background would otherwise change the row's padding.
					int bottom = icon_layout.getPaddingBottom();
					int top = icon_layout.getPaddingTop();
					int right = icon_layout.getPaddingRight();
					int left = icon_layout.getPaddingLeft();

					int bottom2 = icon_layout2.getPaddingBottom();
					int top2 = icon_layout2.getPaddingTop();
					int right2 = icon_layout2.getPaddingRight();
					int left2 = icon_layout2.getPaddingLeft();

					partgo_state.setText("已赴约");
					partgo_item_theme.setTextColor(getResources().getColor(
							R.color.gray));
					partgo_item_time.setTextColor(getResources().getColor(
							R.color.gray));
					partgo_item_location.setTextColor(getResources().getColor(
							R.color.gray));
					partgo_state.setTextColor(getResources().getColor(
							R.color.gray));
					icon_layout.setBackgroundResource(R.drawable.gray_bg);
					icon_layout2.setBackgroundResource(R.drawable.gray_bg);

					icon_time_img.setImageResource(R.drawable.party_time_icon_gray);
					icon_location_img
							.setImageResource(R.drawable.patgo_location_icon_gray);

					icon_layout.setPadding(left, top, right, bottom);
					icon_layout2.setPadding(left2, top2, right2, bottom2);
				}
				partgo_item_theme.setText(theme);
				partgo_item_time.setText(getNowDate(time));

				partgo_item_location.setText(location);
				ImgLoader.displayAvatar(partgo_item_photo, photoPath);
			}
		};

		// Builds one swipe action of 90 dp width; its position in the menu is 0, which is the
		// index the menu click listeners switch on.
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{

				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};

		// flag is still its initial "MY" at this point, so only the created list gets a refresh
		// time here.
		if ("MY".equals(flag))
		{
			my_publish_listview.setRefreshTime(DataUtil.formatTimeString(
					context, curDate.getTime()));
		}
		else
		{
			join_party_listview.setRefreshTime(DataUtil.formatTimeString(
					context, curDate.getTime()));
		}

		// Only the created list receives the swipe menu creator; the joined list gets a menu click
		// listener below but no creator.
		my_publish_listview.setMenuCreator(creator);
		my_publish_listview.setAdapter(adapterMy);
		join_party_listview.setAdapter(adapterJoin);

		// Pull-to-refresh is off and only pull-up loading is used; the upload callbacks turn
		// loading off once a short page arrives.
		my_publish_listview.setPullRefreshEnable(false);
		join_party_listview.setPullRefreshEnable(false);
		my_publish_listview.setPullLoadEnable(true);
		join_party_listview.setPullLoadEnable(true);

		// The lists start empty, so this always fetches page 1 of the created list on first
		// creation; the joined list loads only when its tab is chosen.
		if (dataMy.size() <= 0)
		{
			upLoadMyData();
		}
	}

	private void initEvent()
	{
		title_bar_menu_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		my_publish_listview
				.setXListViewListener(new XListView.IXListViewListener()
				{

					@Override
					public void onRefresh()
					{
						myHandler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
							}
						}, 1000);
					}

					@Override
					public void onLoadMore()
					{
						// After a one second delay the next page is requested; onLoadMy runs right
						// after the request is sent, because the xUtils send call returns before
						// its callback fires.
						myHandler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								upLoadMyData();
								onLoadMy();
							}
						}, 1000);
					}
				});

		join_party_listview
				.setXListViewListener(new XListView.IXListViewListener()
				{

					@Override
					public void onRefresh()
					{
						joinHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
							}
						}, 1000);
					}

					@Override
					public void onLoadMore()
					{
						joinHandler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								upLoadJoinData();
								onLoadJoin();
							}
						}, 1000);
					}
				});
		my_publish_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id)
			{
				Intent intent = new Intent(PartGoAboutMeParty.this,
						PartyInfoActivity.class);
				// The click position is one higher than the data index, so the first data row
				// arrives as position 1 and reads dataMy[0]; the raw position is passed on and
				// comes back in onActivityResult.
				intent.putExtra("partGoId", dataMy.get(position - 1)
						.getPartGoId());
				intent.putExtra("partGoCreateId", dataMy.get(position - 1)
						.getCreateUserId());
				intent.putExtra("position", position);
				// Request code 1000 tells onActivityResult to remove the row from dataMy when the
				// detail screen reports a delete.
				PartGoAboutMeParty.this.startActivityForResult(intent, 1000);
			}
		});
		join_party_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id)
			{
				Intent intent = new Intent(PartGoAboutMeParty.this,
						PartyInfoActivity.class);
				intent.putExtra("partGoId", dataJoin.get(position - 1)
						.getPartGoId());
				intent.putExtra("partGoCreateId", dataJoin.get(position - 1)
						.getCreateUserId());
				intent.putExtra("position", position);
				// Request code 800 marks a joined-list detail launch, matched in onActivityResult
				// against a "cancel" result.
				PartGoAboutMeParty.this.startActivityForResult(intent, 800);

			}
		});

		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						// Each switch triggers another request with the tab's current page
						// counter, so returning to a tab appends its next page rather than
						// reloading page 1.
						switch (checkedId)
						{

						case R.id.radio_new_info:
							flag = "MY";
							my_publish_listview.setVisibility(View.VISIBLE);
							join_party_listview.setVisibility(View.GONE);
							upLoadMyData();
							break;
						case R.id.radio_friend_info:
							flag = "JOIN";
							my_publish_listview.setVisibility(View.GONE);
							join_party_listview.setVisibility(View.VISIBLE);
							upLoadJoinData();
							break;

						}
					}
				});

		my_publish_listview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index)
					{
						switch (index)
						{
						case 0:
							// Stored so the dialog callbacks and deletePartGo's success handler
							// can find the same row later; unlike the click handler, the swipe
							// menu position is used as a dataMy index without subtracting one.
							myPosition = position;
							// Parties in state "4" get a plain confirmation and are deleted with
							// an empty reason; all other states go through check() to pick
							// deletion reasons.
							if ("4".equals(dataMy.get(myPosition).getPartyGoState()))
							{
								builder = new CustomDialog.Builder(
										PartGoAboutMeParty.this);
								builder.setTitle("提示");
								builder.setMessage("该活动已过期，你确定删除该Party吗？");
								builder.setPositiveButton("确定",
										dialogButtonClickListener);
								builder.setNegativeButton("取消",
										dialogButtonClickListener);
								builder.setEditTextVisible(false);
								builder.create().show();
							}
							else
							{
								check();
							}

							break;
						}
						return false;
					}
				});

		join_party_listview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index)
					{
						switch (index)
						{
						case 0:
							joinPosition = index;
							builder = new CustomDialog.Builder(
									PartGoAboutMeParty.this);
							builder.setTitle("提示");
							builder.setMessage("该活动已过期，你确定删除该Party吗？");
							builder.setPositiveButton("确定",
									dialogButtonClickListener);
							builder.setNegativeButton("取消",
									dialogButtonClickListener);
							builder.setEditTextVisible(false);
							builder.create().show();
							break;
						}
						return false;
					}
				});
	}

	/**
	 * 我发布界面 刷新时间设置
	 */
	private void onLoadMy()
	{
		// Stops both the refresh and load-more indicators and stamps the fixed curDate as the
		// refresh time.
		my_publish_listview.stopRefresh();
		my_publish_listview.stopLoadMore();
		my_publish_listview.setRefreshTime(DataUtil.formatTimeString(context,
				curDate.getTime()));
	}

	/**
	 * 我参与界面，刷新时间 设置
	 */
	private void onLoadJoin()
	{
		join_party_listview.stopRefresh();
		join_party_listview.stopLoadMore();
		join_party_listview.setRefreshTime(DataUtil.formatTimeString(context,
				curDate.getTime()));
	}

	// 选择删除原因
	private void check()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("提示");
		final String[] hobbies =
		{ "时间冲突", "场地问题", "报名人数过少", "经费问题", "活动调整" };
		// Collects the ticked reasons as the dialog is used and is read once when the positive
		// button is pressed.
		final StringBuffer sb = new StringBuffer(100);
		builder.setMultiChoiceItems(hobbies, null,
				new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked)
					{
						if (isChecked)
						{
							// Only ticks append; unticking leaves earlier text, and each entry is
							// followed by ", ". Ticking items 0 then 2 gives hobbies[0] + ", " +
							// hobbies[2] + ", ".
							sb.append(hobbies[which] + ", ");
						}
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Uses myPosition set by the swipe handler before this dialog opened; nothing in
				// this dialog changes it.
				deletePartGo(dataMy.get(myPosition).getPartGoId(), sb
						.toString());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface v, int view)
			{
			}
		});
		builder.show();
	}

	private int myPosition;

	/**
	 * 删除我发布的Party
	 */
	private void deletePartGo(String partGoId, String choices)
	{
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", partGoId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("del_reason", choices);
		String url = "http://api.partyapp.example:5006/service/app/partygo/deletePartyGo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild()
				{
					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String str)
					{
						try
						{
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							// Only "10000" removes the row locally; "9999" and "9997" show
							// messages, and any other code or a parse error leaves the list
							// unchanged with no message.
							if ("10000".equals(resultCode))
							{
								Utils.getInstance().showTextToast("删除成功",
										context);
								// The row is removed by index myPosition, so the list must not
								// have been reordered between the swipe and this response.
								dataMy.remove(myPosition);
								adapterMy.notifyDataSetChanged();
							}
							else if ("9999".equals(resultCode))
							{
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
							}
							else if ("9997".equals(resultCode))
							{
								Utils.getInstance().showTextToast(
										"抱歉，您没有删除权限", context);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 上拉加载 我发布界面
	 */
	private void upLoadMyData()
	{
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The page number goes out as text; with pageCount unused here, the page size is the
		// literal "10" below and the end check compares with 10, so changing page size means
		// changing both.
		params.addBodyParameter("currentPageNum", "" + currentMyPageNum);
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("userId", userId);

		String url = "http://api.partyapp.example:5006/service/app/partygo/queryMyPartyGo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String str)
					{

						try
						{
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							// On "10000" the page is appended and the method returns; "9999" shows
							// a toast and returns; every other code and any JSONException falls
							// through to the generic failure toast at the end.
							if ("10000".equals(resultCode))
							{
								JSONArray array = json.getJSONArray("result");
								ArrayList<PartGo> dnclist = getArrayData(array);
								if (dnclist != null && dnclist.size() > 0)
								{
									currentMyPageNum++;
									dataMy.addAll(dnclist);
									adapterMy.notifyDataSetChanged();
								}
								// A page shorter than 10 marks the end of data. With 23 records
								// the pages hold 10, 10 and 3 items; the third turns load-more off
								// and leaves the counter at 4.
								if (dnclist == null || dnclist.size() < 10)
								{
									my_publish_listview.setPullLoadEnable(false);
								}
								// no_data is one view shared by both tabs, so the list loaded last
								// decides whether it is shown.
								if (dataMy.size() == 0)
								{
									no_data.setVisibility(View.VISIBLE);
									my_publish_listview.setVisibility(View.GONE);
								}
								else
								{
									my_publish_listview.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
								}
								return;
							}
							else if ("9999".equals(resultCode))
							{
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
								return;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// Reached only when the result code was neither handled branch or the JSON
						// could not be parsed.
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					}
				});
	}

	/**
	 * 上拉加载 我参与的实现
	 */
	private void upLoadJoinData()
	{
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPageNum", "" + currentJoinPageNum);
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("userId", userId);

		String url = "http://api.partyapp.example:5006/service/app/partygo/queryMyTakeInPartyGo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String str)
					{

						try
						{
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							// Same flow as the created-list callback, but it updates
							// currentJoinPageNum, dataJoin and the joined list view.
							if ("10000".equals(resultCode))
							{
								JSONArray array = json.getJSONArray("result");
								ArrayList<PartGo> dnclist = getArrayData(array);
								if (dnclist != null && dnclist.size() > 0)
								{
									currentJoinPageNum++;
									dataJoin.addAll(dnclist);
									adapterJoin.notifyDataSetChanged();
								}
								if (dnclist == null || dnclist.size() < 10)
								{
									join_party_listview.setPullLoadEnable(false);
								}
								if (dataJoin.size() == 0)
								{
									no_data.setVisibility(View.VISIBLE);
									join_party_listview.setVisibility(View.GONE);
								}
								else
								{
									no_data.setVisibility(View.GONE);
									join_party_listview
											.setVisibility(View.VISIBLE);
								}
								return;
							}
							else if ("9999".equals(resultCode))
							{
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
								return;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					}
				});
	}

	/**
	 * 解析Party数据
	 * 
	 * @param result Party数据数组
	 * @return 解析出的Party列表
	 * @throws JSONException
	 */
	private ArrayList<PartGo> getArrayData(JSONArray result)
			throws JSONException
	{
		// Always returns a list, empty for a null or empty array. Each missing key becomes an
		// empty string, so an object lacking "state" gets a state the adapters match to no branch.
		ArrayList<PartGo> list = new ArrayList<PartGo>();
		if (result != null && result.length() > 0)
		{
			for (int i = 0; i < result.length(); i++)
			{
				// getJSONObject throws JSONException if an element is not an object, which ends
				// parsing and is caught by the caller.
				JSONObject obj = result.getJSONObject(i);
				PartGo partGo = new PartGo();
				partGo.setCreateUserId(obj.has("createUserId") ? obj
						.getString("createUserId") : "");
				partGo.setCreateTime(obj.has("createTime") ? obj
						.getString("createTime") : "");
				partGo.setPartGoPosition(obj.has("targetArea") ? obj
						.getString("targetArea") : "");
				partGo.setPartGoTheme(obj.has("partyName") ? obj
						.getString("partyName") : "");
				partGo.setUserPhoto(obj.has("headIcon") ? obj
						.getString("headIcon") : "");
				partGo.setPartGoTime(obj.has("partyTime") ? obj
						.getString("partyTime") : "");
				partGo.setPartGoId(obj.has("id") ? obj.getString("id") : "");
				partGo.setImgTheme(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");
				partGo.setPartyGoState(obj.has("state") ? obj
						.getString("state") : "");
				partGo.setPartyPeople(obj.has("partyPeople") ? obj
						.getString("partyPeople") : "");
				partGo.setApplayPepople(obj.has("applayPepople") ? obj
						.getString("applayPepople") : "");
				list.add(partGo);
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match the startActivityForResult calls in the two item click handlers.
		switch (requestCode)
		{
		case 1000:// 我发布删除返回
			if (null != data && "1".equals(data.getStringExtra("delete")))
			{
				// The position extra is expected to be the row position sent at launch, so
				// subtracting one turns it back into the data index, as in the click handler.
				dataMy.remove(data.getIntExtra("position", -1) - 1);
				adapterMy.notifyDataSetChanged();
			}
			break;
		case 800:// 我参与取消返回
			if (null != data && "1".equals(data.getStringExtra("cancel")))
			{
				dataJoin.remove(data.getIntExtra("position", -1) - 1);
				adapterJoin.notifyDataSetChanged();
			}
			break;
		}
	}

	// 我参与的Party删除
	private int joinPosition;

	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The switch relies on the dialogs reporting the standard DialogInterface button
			// constants for their positive and negative buttons.
			switch (which)
			{
			case AlertDialog.BUTTON_POSITIVE:
				// Reached from the state "4" confirmation; the empty string is sent as the delete
				// reason.
				if ("MY".equals(flag))
				{
					deletePartGo(dataMy.get(myPosition).getPartGoId(), "");
				}
				else if ("JOIN".equals(flag))
				{
					// In the joined tab the confirmation opens a further notice dialog that reuses
					// this same listener, so its buttons come back through this switch.
					builder = new CustomDialog.Builder(PartGoAboutMeParty.this);
					builder.setTitle("提示");
					builder.setMessage("如需取消报名请进入party详情页面进行操作。该操作仅删除此条party记录");
					builder.setPositiveButton("确定",
							dialogButtonClickListener);
					builder.setNegativeButton("取消",
							dialogButtonClickListener);
					builder.setEditTextVisible(false);
					builder.create().show();
				}
				dialog.dismiss();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Converts text of the form year-month-day hour:minute to month-day; text that does not parse
	 * is returned unchanged.
	 */
	public static String getNowDate(String str)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date date = null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd");
		try
		{
			// parse reads only as much of the string as the pattern needs, so trailing text such
			// as seconds does not cause a failure.
			date = formatter.parse(str);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		if (date == null)
		{
			return str;
		}
		return formatter1.format(date);
	}

	private int dp2px(int dp)
	{
		// Converts density-independent pixels to device pixels and truncates; at density 2.0, 90
		// dp becomes 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
