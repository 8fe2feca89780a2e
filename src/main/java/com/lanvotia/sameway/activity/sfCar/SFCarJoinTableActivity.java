/*
 * Shows a paged list of the people who applied to a ride posting named by the "SFId" intent extra.
 * Each page is fetched by a signed POST request and appended to a list shown in a load-more list
 * view. onCreate reads the current user id and both extras before initView builds the adapter and
 * starts the first fetch. initData sets the title and initEvent wires the clicks. Whether the
 * current user is the posting's creator decides both the title and whether phone numbers show.
 * currentPageNum advances only after a successful non-empty page.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.SFCarBaoMingModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SFCarJoinTableActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener{

	private LoadMoreListView sfcar_join_people_list;

    /**
     * Backing list shared with the adapter; each page is appended here, and click positions index
     * into it.
     */
    private List<SFCarBaoMingModel.Result.SFBaoMingInfo> userList = new ArrayList<SFCarBaoMingModel.Result.SFBaoMingInfo>();
	private CommonAdapter<SFCarBaoMingModel.Result.SFBaoMingInfo> adapter;
	/**
	 * Sent as pageSize and also given to the list view, which uses it when judging whether more
	 * pages may follow.
	 */
	private int pageCount = 10 ;
	/**
	 * One-based number of the next page to request.
	 */
	private int currentPageNum = 1;
    private String userId;
    private String SFId;
    private String SFCreatUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sfcarjointable);
		// Set before initView, because the adapter and the first request both read it.
		userId = UserConfig.getInstance(this).getUserId();
		SFId=getIntent().getStringExtra("SFId");
		SFCreatUserId=getIntent().getStringExtra("SFCreateUserId");
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		// Same creator comparison as in convert, so the title and the phone column always agree.
		if (userId.equals(SFCreatUserId)) {
			setTitleText("报名管理");
		} else {
			setTitleText("报名列表");
		}
	}
	private void initView() {
		sfcar_join_people_list = (LoadMoreListView) findViewById(R.id.sfcar_join_people_list);
		adapter = new CommonAdapter<SFCarBaoMingModel.Result.SFBaoMingInfo>(this, userList, R.layout.item_sfcarjointable) {

			@Override
			public void convert(ViewHolder helper, SFCarBaoMingModel.Result.SFBaoMingInfo item, int position) {
				RoundImageView photo = helper.getView(R.id.sfcar_joinInfo_riv_photo);
				TextView name = helper.getView(R.id.sfcar_joinInfo_tv_name);
				LinearLayout sexlayout = helper.getView(R.id.sfcar_joinInfo_tv_llsex);
				TextView usersex = helper.getView(R.id.sfcar_joinInfo_tv_sex);
				TextView lv = helper.getView(R.id.sfcar_joinInfo_tv_lv);
				TextView phone = helper.getView(R.id.sfcar_joinInfo_tv_phone);
				TextView view = helper.getView(R.id.sfcar_joinInfo_tv_time);

				String photoId=item.getHeadIcon();
				ImgLoader.displayAvatar(photo, photoId);
				name.setText(item.getNickName());
				// Any sex value other than "M", null included, gets the woman style.
				if ("M".equals(item.getSex())) {
					sexlayout.setBackgroundResource(R.drawable.corner_theme_sex_man);
					usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
				} else {
					sexlayout.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
				}
				lv.setText("Lv." + item.getLev());
				// Only the posting's creator sees applicants' phone numbers, drawn underlined.
				if (userId.equals(SFCreatUserId)){
					phone.setVisibility(View.VISIBLE);
					phone.setText(item.getMobilePhone());
					phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					phone.getPaint().setAntiAlias(true);
				} else {
					phone.setVisibility(View.GONE);
				}
				ImageView medal = helper.getView(R.id.iv_xuzha);
				// Medal values 1, 2 and 3 each pick a drawable (2 shows pic_symbol_3 and 3 shows
				// pic_symbol_2); every other value hides the image.
				if (item.getCelebrityMedal() == 1) {
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_1);
				}
				else if (item.getCelebrityMedal() == 2) {
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_3);
				}
				else if (item.getCelebrityMedal() == 3) {
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_2);
				} else {
					medal.setVisibility(View.GONE);
				}
			}
		};

		sfcar_join_people_list.setLoadMoreAdapter(adapter);
		sfcar_join_people_list.setLoadMoreListener(this);
		sfcar_join_people_list.setPageSize(pageCount);


		// The first page is requested only after the adapter and load-more listener are attached,
		// so its result has somewhere to go.
		getJoinInfo();
	}

	public void initEvent() {
		sfcar_join_people_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions with no loaded entry behind them are ignored.
				if(userList.size() > position){
					Intent intent = new Intent(SFCarJoinTableActivity.this, ProfileActivity.class);
					intent.putExtra("friendId", userList.get(position).getUserId());
					LogUtil.i("sameway", "点击报名头像：userId=" + userList.get(position).getUserId());
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void getJoinInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("freeRideId",SFId);
		// Both numbers go as strings; the first call sends currentPageNum 1 with pageSize 10.
		params.addBodyParameter("currentPageNum", "" + currentPageNum);
		params.addBodyParameter("pageSize", "" + pageCount);
		String url = "http://api.carpool.example:5006/tutong/app/freeRideComment/queryApplyFreeRideList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure only shows a toast and does not call loadMoreFail.
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),SFCarJoinTableActivity.this);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					SFCarBaoMingModel baominglist=JSON.parseObject(responseInfo.result, SFCarBaoMingModel.class);

					// 10000 is the only result code treated as success.
					if (10000 == baominglist.getResultCode()) {
						// For example, 10 rows on page 1 are appended and the next request asks
						// for page 2; an empty page calls loadMoreEnd and leaves the page number
						// unchanged.
						if (baominglist.getResult().getData().size()>0) {
							currentPageNum += 1;
							userList.addAll(baominglist.getResult().getData());
							adapter.notifyDataSetChanged();
							sfcar_join_people_list.loadMoreState(baominglist.getResult().getData().size());
						}else{
							sfcar_join_people_list.loadMoreEnd();
						}
						// Returning here skips the loadMoreFail call below, which is meant for the
						// other outcomes.
						return;
					}else{
						Utils.getInstance().showTextToast(baominglist.getResultMsg(),SFCarJoinTableActivity.this);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after a non-success code or any exception while parsing or reading the
				// response; currentPageNum is unchanged, so the next load retries the same page.
				sfcar_join_people_list.loadMoreFail();
			}
		});
	}
	@Override
	public void loadMore() {
		getJoinInfo();
	}

}
