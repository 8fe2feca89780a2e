/*
 * Shows a paged list of users fetched from a POST endpoint, with an optional header row chosen by
 * the isShowHeader argument that getInstence stores. onViewCreated builds the adapter and list,
 * then requests the first page, and each later page is requested through the list's loadMore
 * callback. Every successful response is appended to interestList, which the adapter renders
 * directly. The last loaded item's updateTime is sent as the cursor for the next request, so pages
 * depend on the order in which they were appended.
 */
package com.lanvotia.sameway.activity.message.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.FansModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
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

public class InterestFragment extends Fragment implements LoadMoreListView.LoadMoreListener{


	private LoadMoreListView listView;
	/**
	 * Shared with the adapter, which reads it on every redraw, so it must only change before a
	 * notifyDataSetChanged call; the shown code only ever appends to it.
	 */
	private List<FansDB> interestList=new ArrayList<FansDB>();
	private CommonAdapter<FansDB> interestAdapter;
	private String expand="";
	
	/**
	 * Storing the flag in the arguments Bundle lets it survive fragment recreation, and both init
	 * and the click handler read it back from there.
	 */
	public static InterestFragment getInstence(boolean isShowHeader){
		InterestFragment interest=new InterestFragment();
		Bundle arg=new Bundle();
		arg.putBoolean("isShowHeader", isShowHeader);
		interest.setArguments(arg);
		return interest;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_friend_interest, null);
		listView=(LoadMoreListView) view.findViewById(R.id.interest_listview);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run first, because the request callback uses listView and interestAdapter.
		init();
		loadInterestPeople();
	}

	private void init() {
		Bundle arg=getArguments();
		// A header occupies list position 0 and shifts every item down by one, which the click
		// handler below subtracts again.
		if(arg!=null&&arg.getBoolean("isShowHeader")){
			View head=View.inflate(getActivity(), R.layout.head_friend_interest, null);
			listView.addHeaderView(head);
		}
		interestAdapter=new CommonAdapter<FansDB>(getActivity(), interestList, R.layout.item_friend_interest) {
			@Override
			public void convert(ViewHolder helper, FansDB item,final int position) {
				RoundImageView head=helper.getView(R.id.headphoto);
				ImageView medal=helper.getView(R.id.medal);
				TextView nickName=helper.getView(R.id.nicename);
				LinearLayout sex_lev_ll=helper.getView(R.id.sex_lev_ll);
				ImageView sex=helper.getView(R.id.iv_sex);
				TextView lev=helper.getView(R.id.tv_level);
				TextView sign=helper.getView(R.id.sign);
				TextView time=helper.getView(R.id.time);
				
				ImgLoader.displayAvatar(head, item.getHeadIcon());
				String celebrityMedal=item.getCelebrityMedal();
				// Any value other than null, empty or "0" makes the medal visible; a value outside
				// "1" to "3" keeps whatever background the recycled view already had.
				if(!"0".equals(celebrityMedal)&&!"".equals(celebrityMedal)){
					medal.setVisibility(View.VISIBLE);
					if("1".equals(celebrityMedal)){
						medal.setBackgroundResource(R.drawable.pic_symbol_1);
					}else if("2".equals(celebrityMedal)){
						medal.setBackgroundResource(R.drawable.pic_symbol_3);
					}else if("3".equals(celebrityMedal)){
						medal.setBackgroundResource(R.drawable.pic_symbol_2);
					}
				}else{
					medal.setVisibility(View.GONE);
				}
				nickName.setText(item.getNickName());
				String sexStr=item.getSex();
				// Anything other than "M", including null, gets the second icon and background.
				if("M".equals(sexStr)){
					sex.setImageResource(R.drawable.ico_man);
					sex_lev_ll.setBackgroundResource(R.drawable.corner_theme_sex_man);
				}else{
					sex.setImageResource(R.drawable.ico_won);
					sex_lev_ll.setBackgroundResource(R.drawable.corner_theme_sex_woman);
				}
				lev.setText("Lv."+item.getLev());
				sign.setText(item.getSign());
				String times=item.getUpdateTime();
				// A null or empty updateTime shows a blank; otherwise the string is read as a long
				// and formatted by DataUtil.
				if(TextUtils.isEmpty(times)){
					time.setText("");
				}else{
					time.setText(DataUtil.formatTimeString2(getActivity(), Long.parseLong(times)));
				}
			}
		};
		listView.setLoadMoreAdapter(interestAdapter);
		listView.setLoadMoreListener(this);
		// Kept equal to the pageSize body parameter sent with each request.
		listView.setPageSize(10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting the header makes position an item index. With a header and 3 items,
				// position 3 gives 3 > 2, so the tap opens item 2, and footer positions fail this
				// test. Position 0 (the header) passes as 3 > -1, but the check below returns.
				if(interestList.size()>position-(getArguments().getBoolean("isShowHeader")?1:0)){
					Intent intent=new Intent(getActivity(), ProfileActivity.class);
					if(getArguments().getBoolean("isShowHeader")){
						if(position<=0){
							return;
						}
						intent.putExtra("friendId", interestList.get(position-1).getUserId());
					}else{
						intent.putExtra("friendId", interestList.get(position).getUserId());
					}
					startActivity(intent);
				}
			}
		});
	}

	//获取有趣的人
	private void loadInterestPeople() {
		LogUtil.e("LY", "调用的加载数据的方法。。。");
		HttpUtilsSign http=new HttpUtilsSign();
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
		params.addBodyParameter("pageSize", "10");
		// The first page is sent without a cursor; later pages send the updateTime of the last
		// item, e.g. item 9 after the first 10 have loaded.
		if(interestList.size()>0)
			params.addBodyParameter("updateTime", interestList.get(interestList.size()-1).getUpdateTime());
		String url="http://api.travelapp.example:5006/tutong/app/userPositionRecord/queryInterestingUser";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String message) {
				super.onFailure(exception, message);
				Utils.getInstance().showTextToast(R.string.error_network, getActivity());
				listView.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					FansModel interest=JSON.parseObject(responseInfo.result, FansModel.class);
					expand=interest.getExpand();
					String resultCode=interest.getResultCode();
					// Only this code appends rows; any other code reports failure to the list and
					// shows the server's message.
					if("10000".equals(resultCode)){
						List<FansDB> list=interest.getResult().getData1();
						interestList.addAll(list);
						listView.loadMoreState(list.size());
						// The adapter holds interestList itself, so it must be told after addAll
						// to show the new rows.
						interestAdapter.notifyDataSetChanged();
					}else{
						listView.loadMoreFail();
						Utils.getInstance().showTextToast(interest.getResultMsg(), getActivity());
					}
				} catch (Exception e) {
					
				}
			}
		});
	}

	/*加载更多*/
	@Override
	public void loadMore() {
		// Needs no page number because loadInterestPeople derives its cursor from what
		// interestList already holds.
		LogUtil.e("LY", "LOADMORE调用了加载数据的方法。。。");
		loadInterestPeople();
	}
}
