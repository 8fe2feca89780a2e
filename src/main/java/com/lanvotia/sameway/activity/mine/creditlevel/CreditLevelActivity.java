/*
 * Shows the user's credit level: a rule page in a WebView, a horizontal pager of level cards, and
 * the current score from the server. onCreate binds the views and loads the rule page, then starts
 * the score request, then builds the pager. The reply to that request saves the returned level
 * into UserConfig and shows the score. initDate reads that same stored level to choose which card
 * is lit and where the pager starts.
 */
package com.lanvotia.sameway.activity.mine.creditlevel;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信用等级
 */
@SuppressLint("ResourceAsColor") public class CreditLevelActivity extends BaseActivity {

	private ViewPager viewpager;
	private TextView tvgrade;
	/**
	 * Card at pager position p shows entry p-1; the final empty entry belongs to the last card,
	 * labelled "更多".
	 */
	String[] strgrd={"0","100","384","750","1380","2400","3900","6000","9600","15600","24000",""};
	String photoId;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_level_authentic);
		initView();
		getScore();
		initDate();
	}
	protected void initView() {
		setTitleText("我的信用等级");
		titleBack.setText("我的");
		tvgrade= (TextView) findViewById(R.id.tv_grade);
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		
		//初始化权限规则view
        WebView webView = (WebView) findViewById(R.id.id_webview_authentical_rule);
        webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://api.credit.example:5006/app/certification/creditRating");
	}
	
	@SuppressWarnings("static-access") private void initDate() {
		photoId=UserConfig.getInstance(this).getUserPhotoUrl();
		String Lev=UserConfig.getInstance(this).getLev();
		// Throws NumberFormatException if the stored level is not a plain integer.
		final int lv=Integer.parseInt(Lev);
		
		// One view per page, built once: a transparent spacer at each end plus one card per strgrd
		// entry, giving 14 pages that instantiateItem and destroyItem add and remove by position.
		final List<View> views=new ArrayList<View>();
		views.add(View.inflate(this, R.layout.item_transparent, null));
		for(int i=0;i<strgrd.length;i++){
			views.add(View.inflate(this, R.layout.grade_listviewitem, null));
		}
		views.add(View.inflate(this, R.layout.item_transparent, null));
		
		viewpager.setAdapter(new PagerAdapter() {
			
			@Override public float getPageWidth(int position) {
				// Three pages fit across the pager, so the spacers let the first and last cards
				// sit in the middle slot.
				return 1f/3;
			}
			
			@Override public Object instantiateItem(ViewGroup container, final int position) {
				View v=views.get(position);
				container.addView(v);
				final View vLeft=ViewHolder.get(R.id.view_left, v);
				//头像
				RelativeLayout rlphoto=ViewHolder.get(R.id.rl_photo, v);
				RoundImageView headIcon=ViewHolder.get(R.id.iv_icon, v);
				TextView tvlev=ViewHolder.get(R.id.tv_lev, v);
				//评分
				RelativeLayout rlgrade=ViewHolder.get(R.id.rl_grade, v);
				TextView grade=ViewHolder.get(R.id.gradelev, v);
				
				// Spacer pages get no level content, only the left connector state below.
				if(position==0||position==strgrd.length+1){
				}else{
					TextView tv=ViewHolder.get(R.id.listview_gradelev, v);//等级
					final View vRight=ViewHolder.get(R.id.view_right, v);
					//点亮头像显示评分隐藏
					if(position==lv+1){
						ImgLoader.displayAvatar(headIcon, photoId);
						tvlev.setText("Lv."+lv);
						rlphoto.setVisibility(View.VISIBLE);
						rlgrade.setVisibility(View.INVISIBLE);
					}else{
						rlphoto.setVisibility(View.GONE);
						rlgrade.setVisibility(View.VISIBLE);
					}
					//点亮等级显示
					if(position==12){
						tv.setText("更多");
					}else{
						tv.setText("Lv."+(position-1));
					}
					grade.setText(strgrd[position-1]);
					// Cards below the user's level get a selected right connector and white label;
					// the left connector below also covers the user's own card, so the lit line
					// stops at its left edge.
					vRight.setSelected(position<lv+1);
					if(position<lv+1){
						tv.setBackgroundResource(R.drawable.corner_white);
						tv.setTextColor(Color.parseColor("#2380E8"));
					}else{
						tv.setBackgroundResource(R.drawable.corner_blue3);
						tv.setTextColor(Color.parseColor("#ffffff"));
					}
				}
				vLeft.setSelected(position<=lv+1);				
				return v;
			}
			
			@Override public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
			
			@Override public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override public int getCount() {
				return strgrd.length+2;
			}
		});
		
		// With pages one third wide, making page lv the leftmost visible page centres the user's
		// card; for lv=3, pages 3, 4 and 5 show with 4 in the middle.
		viewpager.setCurrentItem(lv);
	}
	//获取积分
	protected void getScore() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
		String url = "http://api.credit.example:5006/app/userInfo/queryCreditRating";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
					@Override public void onFailure(HttpException exception, String msg) {
						Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
					}

					@Override public void onCancelled() {
						super.onCancelled();
					}
					
					@Override public void onSuccess(ResponseInfo<String> responseInfo, String header) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							// Only "10000" updates data; "9998" and "9999" show a toast, and any
							// other code is ignored.
							if ("10000".equals(resultCode)) {
							    JSONObject obj=json.getJSONObject("result");
							    // optInt gives 0 when "lev" is missing or not a number, and that 0
							    // is still saved.
							    int lev=obj.optInt("lev");
							    String score=obj.optString("scores");
							    //更新等级保存
							    UserConfig.getInstance(getApplicationContext()).setLev(lev+"");
							    // Persists the new level so a later initDate starts from it.
							    UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());
								tvgrade.setText("当前积分:"+ score);
							}else if("9998".equals(resultCode)) {
								Utils.getInstance().showTextToast("params error!", getApplicationContext());
							} else if("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast("server error!", getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
