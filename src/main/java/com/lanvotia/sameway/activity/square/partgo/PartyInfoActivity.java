/*
 * Loads one party's details from the server and lets the viewer act on that party, depending on
 * whether they created it and whether they have signed up. onCreate reads the party id and creator
 * id from the launching intent, then initView sends the detail request and binds the views, and
 * initEvent attaches the click handlers. The getPartGoInfo callback fills the screen and the
 * shared fields state, enroll, costs, counts and creator name and photo, which the click handlers
 * read later. The apply button leads to one of three paths: a delete with a reason (for the
 * creator), the sign-up screen, or cancelling a sign-up. A delete reports back through a
 * broadcast, and a cancel reports back through setResult.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.adapter.HorizontalScrollViewAdapter;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.MyHorizontalScrollView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyInfoActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate and used for toasts, dialogs, intents and every UserConfig
	 * lookup of the current user id.
	 */
	private Context context;

	private TextView pargoinfo_theme;
	private TextView partgoinfo_time, partgoinfo_location;
	private TextView partgoinfo_pay, partgoinfo_people_num,
			partgoinfo_people_list;
	private TextView partgoinfo_apply, partgoinfo_content;

	private TextView partgoinfo_pay_kc;
	private TextView partgoinfo_pay_man, partgoinfo_pay_woman;

	private LinearLayout partgoinfo_chat;
	private LinearLayout partgoinfo_report;
	/**
	 * The launching intent is kept so that cancelApply can add a "cancel" extra to it and hand it
	 * back through setResult.
	 */
	private Intent intent;
	/**
	 * Sent as the "id" or "partyGoId" body parameter in every request this screen makes.
	 */
	private String partGoId;
	/**
	 * Compared with the current user id in many places to decide between creator and participant
	 * behaviour; equals is called on it, so the launching intent must supply this extra.
	 */
	private String partGoCreateId;
	/**
	 * Filled from nickName and headIcon in the detail response and passed to ChatActivity, so they
	 * stay null until that response arrives.
	 */
	private String partGoCreateName;
	private String partGoCreatePhoto;
	/**
	 * Read from the response as strings, shown in the price labels and forwarded unchanged to
	 * PartGoApplyActivity.
	 */
	private String manCost, womanCost;

	/**
	 * Status badge that is hidden by default and only made visible for states "1", "3" and "4",
	 * each with its own drawable.
	 */
	private ImageView partygo_check;
	
    private String state;//“"1": 待审核 、“2”报名中、“3”审核未通过、“4”已过期
    
    /**
     * Starts as null and is filled from the response, defaulting to "0" when the key is missing;
     * the apply click and cancelApply both read and update it.
     */
    private String enroll;//报名状态 “0”:未报名  “1”:已报名

	private HorizontalScrollViewAdapter mAdapter;
	/**
	 * Refilled on each successful detail load; it backs both the horizontal image strip and the
	 * URL array sent to the image pager.
	 */
	private List<String> imageData = new ArrayList<String>();
	private MyHorizontalScrollView mHorizontalScrollView;
	
	/**
	 * Kept as the raw response string; cancelApply parses it as an integer to show the decreased
	 * count.
	 */
	private String partGoApplyPeople;
	private String partGoPeopleAllNum; // 报名总人数
	
	/**
	 * Only the participant's cancel path sets this to "CANCEL"; dialogButtonClickListener uses it
	 * to choose between cancelApply and deletePartGo.
	 */
	private String flag;// 取消报名 参数
	private CustomDialog.Builder builder;// 取消报名/删除确认dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_party_info);
		setTitleText("派对详情");
		context = this;
		intent = getIntent();
		// Both ids must be read before initView, because initView sends partGoId in the request
		// and compares partGoCreateId right away.
		partGoId = intent.getStringExtra("partGoId");
		partGoCreateId = intent.getStringExtra("partGoCreateId");
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		// The request is sent before the views are looked up; its callback only touches them once
		// the response comes back.
		getPartGoInfo();
		pargoinfo_theme = (TextView) findViewById(R.id.partgoinfo_theme);
		partgoinfo_time = (TextView) findViewById(R.id.partgoinfo_time);
		partgoinfo_location = (TextView) findViewById(R.id.partgoinfo_location);
		partgoinfo_pay = (TextView) findViewById(R.id.partgoinfo_pay);
		partgoinfo_people_num = (TextView) findViewById(R.id.partgoinfo_people_num);
		partgoinfo_people_list = (TextView) findViewById(R.id.partgoinfo_people_list);
		partgoinfo_apply = (TextView) findViewById(R.id.partgoinfo_apply);
		partgoinfo_content = (TextView) findViewById(R.id.partgoinfo_content);
		partgoinfo_chat = (LinearLayout) findViewById(R.id.partgoinfo_chat);
		partgoinfo_report = (LinearLayout) findViewById(R.id.partgoinfo_report);
		partygo_check = (ImageView) findViewById(R.id.partgo_check);
		partgoinfo_pay_kc = (TextView) findViewById(R.id.partgoinfo_pay_kc);
		partgoinfo_pay_man = (TextView) findViewById(R.id.partgoinfo_pay_man);
		partgoinfo_pay_woman = (TextView) findViewById(R.id.partgoinfo_pay_woman);
		
		// 判断是否为创建者
		if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
			partgoinfo_apply.setText("删除");
			partgoinfo_apply.setBackgroundResource(R.drawable.partygo_cancel);
		}
		mHorizontalScrollView=(MyHorizontalScrollView) findViewById(R.id.partgoinfo_horizontalScrollView);

	}

	private void initData() {
		
	}

	private void initEvent() {
		// 举报
		partgoinfo_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reporting is refused when the viewer is the creator; otherwise ReportActivity
				// gets the type "4" and the party id.
				if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
					Toast.makeText(context, "不能举报自己", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context,ReportActivity.class);
					intent.putExtra("activityType", "4");
					intent.putExtra("activityId", partGoId);
					startActivity(intent);
				}

			}
		});
		// 聊天
		partgoinfo_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chatting is refused when the viewer is the creator; otherwise the creator's id,
				// name and photo from the detail response open ChatActivity.
				if (partGoCreateId.equals(UserConfig.getInstance(context)
						.getUserId())) {
					Toast.makeText(context, "您不能和自己聊天", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Logs an analytics event with MobclickAgent before opening the chat.
					MobclickAgent.onEvent(context, "chatparty_click,partygo");
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("friendjid", partGoCreateId);
					intent.putExtra("friendname", partGoCreateName);
					intent.putExtra("friendimg", partGoCreatePhoto);
					startActivity(intent);
				}

			}
		});

		// 报名人数
		partgoinfo_people_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The participant list is only opened when a network is available.
				if (Utils.getInstance().isNetworkAvailable(context) == false) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					 Intent intent = new Intent(context,
					 PartGoPeopleListActivity.class);
					 intent.putExtra("partGoId", partGoId);
					 // These extras come from the detail response, so they are null if the list is
					 // opened before the response arrives.
					 intent.putExtra("enroll", enroll);
					 intent.putExtra("state", state);
					 intent.putExtra("partGoCreateId", partGoCreateId);
					 intent.putExtra("partGoApplyPeople", partGoApplyPeople);
					 intent.putExtra("partGoPeopleAllNum", partGoPeopleAllNum);
					 startActivity(intent);

				}

			}
		});

		// 申请
		partgoinfo_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every apply-button action needs the network, so the check is done first.
				if (Utils.getInstance().isNetworkAvailable(context) == false) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					// 派对创建者
					if (partGoCreateId.equals(UserConfig.getInstance(context)
							.getUserId())) {
						// 已过期
						if ("4".equals(state)) {
							builder = new CustomDialog.Builder(PartyInfoActivity.this);
							builder.setTitle("提示");
							builder.setMessage("该活动已过期，你确定删除该Party吗？");
							builder.setPositiveButton("确定", dialogButtonClickListener);
							builder.setNegativeButton("取消", dialogButtonClickListener);
							builder.setEditTextVisible(false);
							builder.create().show();
						} else {
							// 选择删除原因
							check();
						}
						// 非派对创建者

					} else {
						// 未报名 点击进入报名界面
						if ("0".equals(enroll)) {
							Intent intent = new Intent(context,PartGoApplyActivity.class);
							intent.putExtra("womanCost", womanCost);
							intent.putExtra("manCost", manCost);
							intent.putExtra("partGoId", partGoId);
							intent.putExtra("partGoCreateId", partGoCreateId);
							startActivityForResult(intent, 1000);
						// 已报名 点击取消报名
						} else if("1".equals(enroll)){
							flag = "CANCEL";
		    				builder = new CustomDialog.Builder(PartyInfoActivity.this);
		        		  	builder.setTitle("提示");
		        		  	builder.setMessage("确定要取消报名吗？");
		        		  	builder.setPositiveButton("确定",dialogButtonClickListener);
		    				builder.setNegativeButton("取消",dialogButtonClickListener);
		    				builder.setEditTextVisible(false);
		    				builder.create().show();
						}
					}
				}
			}
		});

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the sign-up screen with the result extra "1" reloads the details, so
        // the counts and button pick up the new sign-up; a null data intent is ignored.
        switch (requestCode) {
        case 1000:
        	if(data!=null) {
        		if("1".equals(data.getStringExtra("result"))) {
        			getPartGoInfo();
        		}
        	}           
            break;
        default:
            break;
        }
    }
	
	
	/**
	 * The chosen string itself is sent as del_reason, not its index.
	 */
	private String hobbies[] = { "时间冲突", "场地问题","报名人数过少", "经费问题","活动调整" };
    private int singleSelectedId =0;
    private void check(){
    	// 与默认选中项保持一致
    	singleSelectedId = 0;
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");

		builder.setSingleChoiceItems(hobbies, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Records each tap, so the confirm button sends the last item tapped.
				singleSelectedId = which;
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: tapping the third item sets which to 2, and "报名人数过少" is sent as the
				// reason.
				deletePartGo(hobbies[singleSelectedId]);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		
		builder.show();
    }
	
	/**
	 * Posts the party id and the current user id, then on success rebuilds the whole screen from
	 * the response; this is called once at start and again after a sign-up.
	 */
	private void getPartGoInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", partGoId);
		params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
		String url = "http://api.partyapp.example:5006/service/app/partygo/queryPartyGoInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String arg1) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							JSONObject result;
							// Only "10000" updates the screen; "9999" shows the tip_server_fail
							// toast, and any other code leaves the screen unchanged.
							if ("10000".equals(resultCode)) {
								// Cleared first so that a reload does not append the images a
								// second time.
								imageData.clear();
								result = json.getJSONObject("result");
								// Each missing key falls back to a default: the theme becomes
								// "暂无主题", enroll becomes "0", and the other fields become empty
								// strings.
								String partyGoTheme = result.has("partyName")?result.getString("partyName"):"暂无主题";
								String partyGoLocation = result.has("partyAddress")?result.getString("partyAddress"):"";
								partGoPeopleAllNum = result.has("partyPeople")?result.getString("partyPeople"):"";
								partGoApplyPeople = result.has("applayPepople")?result.getString("applayPepople"):"";
								String flightCost = result.has("flightCost")?result.getString("flightCost"):"";
								partGoCreatePhoto = result.has("headIcon")?result.getString("headIcon"):"";
								partGoCreateName = result.has("nickName")?result.getString("nickName"):"";
								manCost = result.has("manCost")?result.getString("manCost"):"";
								womanCost = result.has("womanCost")?result.getString("womanCost"):"";
								state = result.has("state")?result.getString("state"):"";
								String partGoTime = result.has("partyTime")?result.getString("partyTime"):"";
								String imageCollection = result.has("imageCollection")?result.getString("imageCollection"):"";
								enroll = result.has("enroll")?result.getString("enroll"):"0";
								// With String.split, "a.jpg,b.jpg" gives two entries, while an
								// empty imageCollection gives one empty-string entry.
								String[] images = imageCollection.split(",");
								
								for (int i=0;i<images.length;i++) {
									imageData.add(images[i]);
								}
								
								String content = result.has("content")?result.getString("content"):"";
								pargoinfo_theme.setText(partyGoTheme);
								partgoinfo_time.setText(partGoTime);
								partgoinfo_location.setText(partyGoLocation);
								partgoinfo_pay_kc.setText("空乘 " + flightCost+ "元/位");
								partgoinfo_pay_man.setText("男士 " + manCost+ "元/位");
								partgoinfo_pay_woman.setText("女士" + womanCost+ "元/位");
								// Shows the applied count over the total, for example "3/10位".
								partgoinfo_people_num.setText(partGoApplyPeople+ "/" + partGoPeopleAllNum + "位");
								// Spaces become &nbsp; so that Html.fromHtml keeps runs of spaces
								// instead of collapsing them into one.
								partgoinfo_content.setText(Html.fromHtml(content.replaceAll(" ", "&nbsp;")));
								// 长按复制主题
								pargoinfo_theme.setOnLongClickListener(new View.OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										String content = pargoinfo_theme.getText().toString();
										DataUtil.showCopyDialog(PartyInfoActivity.this,content);
										return false;
									}
								});
								// 长按复制派对详情
								partgoinfo_content.setOnLongClickListener(new View.OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										String content = partgoinfo_content.getText().toString();
										DataUtil.showCopyDialog(PartyInfoActivity.this,content);
										return false;
									}
								});
								// State decides the badge and button: the creator always gets
								// "删除", other users get a disabled button for states "4", "1" and
								// "3", and for state "2" the button depends on enroll.
								if ("4".equals(state)) {
									if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
										partgoinfo_apply.setText("删除");
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_cancel);
										
										partygo_check.setVisibility(View.VISIBLE);
										partygo_check.setBackgroundResource(R.drawable.partygo_end_icon);
									} else {
										partgoinfo_apply.setText("活动已结束");
										partygo_check.setVisibility(View.VISIBLE);
										partygo_check.setBackgroundResource(R.drawable.partygo_end_icon);
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_end);
										// Disabling the button in these three ways stops its click
										// listener from firing for a party that cannot be joined.
										partgoinfo_apply.setFocusable(false);
										partgoinfo_apply.setClickable(false);
										partgoinfo_apply.setEnabled(false);
									}
								}else if("1".equals(state)){
									if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
										partygo_check.setVisibility(View.VISIBLE);
										partygo_check.setBackgroundResource(R.drawable.partygo_shenhe);
										partgoinfo_apply.setText("删除");
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_cancel);
										
									} else {
										partygo_check.setVisibility(View.VISIBLE);
										partygo_check.setBackgroundResource(R.drawable.partygo_shenhe);
										partgoinfo_apply.setText("审核中");
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_end);
										partgoinfo_apply.setFocusable(false);
										partgoinfo_apply.setClickable(false);
										partgoinfo_apply.setEnabled(false);
									}
								} else if("3".equals(state)){
									if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
										partygo_check.setVisibility(View.VISIBLE);
										partygo_check.setBackgroundResource(R.drawable.partygo_shibai);
										partgoinfo_apply.setText("删除");
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_cancel);
										
									} else {
										partygo_check.setVisibility(View.VISIBLE);
										partygo_check.setBackgroundResource(R.drawable.partygo_shibai);
										partgoinfo_apply.setText("审核未通过");
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_end);
										partgoinfo_apply.setFocusable(false);
										partgoinfo_apply.setClickable(false);
										partgoinfo_apply.setEnabled(false);
									}
								} else if("2".equals(state)){
									if (partGoCreateId.equals(UserConfig.getInstance(context).getUserId())) {
										partgoinfo_apply.setText("删除");
										partgoinfo_apply.setBackgroundResource(R.drawable.partygo_cancel);
									} else {
										// With state "2", enroll "1" shows the cancel button and
										// any other value shows the sign-up button, which matches
										// the branches in the apply click handler.
										if("1".equals(enroll)) {
											partgoinfo_apply.setText("取消报名");
											partgoinfo_apply.setBackgroundResource(R.drawable.partygo_cancel);
										}else {
											partgoinfo_apply.setText("报名");
											partgoinfo_apply.setBackgroundResource(R.drawable.partgo_grey_btn_bg);
										}
									}
								}
								
								// A new adapter is built on each load from the just-refilled
								// imageData and handed to the scroll view.
								mAdapter=new HorizontalScrollViewAdapter(context,imageData);
		                        //添加适配器
		                        mHorizontalScrollView.initDatas(mAdapter);
		                        // 添加整体点击回调
		                        mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener()
		                        {
		                            @Override
		                            public void onClick(View view, int pos)
		                            {
		                                // Highlights the tapped item, then opens the pager at that
		                                // position over every image URL.
		                                view.setBackgroundColor(Color.parseColor("#1e88e5"));
		                                // The list is copied into an array because
		                                // ImagePagerActivity receives the URLs as a String[]
		                                // extra.
		                                String [] urls = new String[imageData.size()];
		                                if(imageData.size() >= 0){
		                                	for(int i=0;i<imageData.size();i++){
		                                		urls[i] = imageData.get(i);
		                                	}
		                                	imageBrower(pos, urls);
		                                }
		                            }
		                        });
		                        //添加滚动回调
		                        mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener()
		                        {
		                            @Override
		                            public void onCurrentImgChanged(int position, View viewIndicator)
		                            {
		                                // Highlights the indicator view the scroll view reports
		                                // for the image now shown.
		                                viewIndicator.setBackgroundColor(Color.parseColor("#1e88e5"));
		                            }
		                        });
								
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	/**
	 * Opens ImagePagerActivity, passing the URL array and the index to show first.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * Shared by the expired-delete dialog and the cancel-sign-up dialog; the value of flag tells
	 * the two apart.
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
			case -1:
				if ("CANCEL".equals(flag)) {
					cancelApply();
				} else {
					deletePartGo("已过期");
				}
				dialog.dismiss();
				break;
			case -2:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the party id, the current user id and the reason; on "10000" it sends a "DEL_PARTY_GO"
	 * broadcast carrying the party id and closes this screen.
	 */
	private void deletePartGo(String reason) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", partGoId);
		params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
		params.addBodyParameter("del_reason", reason);
		String url = "http://api.partyapp.example:5006/service/app/partygo/deletePartyGo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String arg1) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast("删除成功", context);
								Intent intent = new Intent("DEL_PARTY_GO");
							    intent.putExtra("remove_party", partGoId);
							    // The broadcast goes out before finish(), so any receiver
							    // registered for that action learns which party was removed.
							    sendBroadcast(intent);
							    finish();
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
							} else if ("9997".equals(resultCode)) { 
								Utils.getInstance().showTextToast("抱歉，您没有删除权限", context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	/**
	 * Posts the current user id as applyUserId together with the party id; on "10000" it updates
	 * this screen in place instead of reloading it.
	 */
	private void cancelApply() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("applyUserId", UserConfig.getInstance(context).getUserId());
		params.addBodyParameter("partyGoId", partGoId);
		String url = "http://api.partyapp.example:5006/service/app/partygo/cancelApplyPartyGo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String arg1) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							if ("10000".equals(resultCode)) {
								// Reset so that the next tap on the apply button opens the sign-up
								// screen instead of the cancel dialog.
								enroll = "0";
								Utils.getInstance().showTextToast("已取消报名", context);
								partgoinfo_apply.setText("报名");
								partgoinfo_apply.setBackgroundResource(R.drawable.partgo_grey_btn_bg);
								// Shows one fewer applicant than the stored count, for example "5"
								// and "10" become "4/10位".
								partgoinfo_people_num.setText((Integer.parseInt(partGoApplyPeople)-1) + "/" + partGoPeopleAllNum + "位");
								// The returned intent carries "cancel" = "1" with RESULT_OK, which
								// the caller receives when this screen finishes.
								intent.putExtra("cancel", "1");
								setResult(Activity.RESULT_OK, intent);
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
							} else if ("9997".equals(resultCode)) { 
								Utils.getInstance().showTextToast("抱歉，您没有删除权限", context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
