/*
 * Shows a feed of friends' posts in a pull-to-refresh list. It fills the list from an HTTP service
 * and, when offline, from a JSON snapshot cached per user in the local database. The first time
 * the page becomes visible, it either restores that snapshot or fetches the first page of older
 * posts. Pulling up appends older posts, keyed by the time of the last item. Pulling down prepends
 * newer posts, keyed by the first item's time, and then refreshes like counts, comment counts,
 * like state and deletion for the loaded posts. The shared data list backs the adapter; network
 * responses, broadcasts and results from the detail screen edit it in place and then notify the
 * adapter.
 */
package com.lanvotia.sameway.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.DynamicInfoActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.FriendPageActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DynamicFragment extends Fragment{
	
	private XListView messageList;
	/**
	 * Backing list for the feed adapter. Newest posts sit at index 0, because pull-down results
	 * are inserted at the front and pull-up results are appended at the end.
	 */
	private ArrayList<DynamicDB>data=new ArrayList<DynamicDB>();
	private CommonAdapter<DynamicDB>adapter;
	/**
	 * Overwritten each time a row is bound, so it only ever holds the image grid adapter of the
	 * most recently bound row.
	 */
	private CommonAdapter<String>adapterGrid;
	/**
	 * Sent as currentPageNum by pull-up requests; while it equals 1, a pull-up response is also
	 * written to the offline cache.
	 */
	private int upPageNum=1;
	private int downPageNum=1;
	private Handler mHandler;								//延迟加载时需要用到的Handler
	/**
	 * Re-read from UserConfig whenever the page becomes visible; it is used by every request and
	 * cache query here.
	 */
	private String userId;
	private final int pageCount=10;
	private DisplayImageOptions options;
	private DisplayImageOptions optionRounded;
	/**
	 * One listener shared by all rows, so the fade-in plays only the first time each image URI
	 * finishes loading.
	 */
	private ImageLoadingListener animateFirstListener=new AnimateFirstDisplayListener();
	private RefMsgReceiver refMsgReceiver;
	/**
	 * Time shown as the list's refresh label; only a pull-down request replaces it.
	 */
	private Date curDate=new Date();
	public static final String DYNAMIC_FRAGMEN_TREFMSGATION="DYNAMIC_FRAGMEN_TREFMSGATION";
	/**
	 * Makes the first load on visibility happen once per fragment instance.
	 */
	private boolean isInit=false;
	/**
	 * Request code for the detail screen. onActivityResult recognizes the reply by its position
	 * extra instead.
	 */
	private final int SUPPER_COMMENT_TAG_FRI=9998;
	/**
	 * Shown in place of the list when a pull-up response leaves the data list empty.
	 */
	private TextView noDynamicTip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain message_list3 and no_dynamic_tip for initView to find.
		View view=inflater.inflate(R.layout.layout_message3, container, false);
		initView(view);
		return view;
	}
	
	
	private void initView(View view){
		messageList=(XListView)view.findViewById(R.id.message_list3);
		noDynamicTip=(TextView)view.findViewById(R.id.no_dynamic_tip);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run before initEvent, because it creates mHandler and the adapter, which
		// the refresh listeners use.
		initData();
		initEvent();
		initReceiver();
	}
	
	/**
	 * Each time the page becomes visible, the current user ID is refreshed; the initial load runs
	 * only on the first visible call.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			userId=UserConfig.getInstance(getActivity()).getUserId();
			if(!isInit){
				if(!Utils.getInstance().isNetworkAvailable(getActivity())){
					// Takes the first cached row for this user; handleData keeps at most one row
					// per user by updating in place.
					List<CacheDB> cacheList=DataSupport.where("userId = ?",userId).find(CacheDB.class);
					if(cacheList!=null&&cacheList.size()>0){
						CacheDB cache=cacheList.get(0);
						if(cache.getFriendDynamicJson()!=null){
							JSONArray array;
							try {
								// The snapshot is the raw result array of a first pull-up page, so
								// it is parsed the same way a network response is.
								array = new JSONArray(cache.getFriendDynamicJson());
								data.clear();
								data.addAll(getArrayData(array) );
								// The adapter is null if this runs before onActivityCreated; the
								// filled list is then shown once initData attaches the adapter.
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					upLoadMoreDynamic();
				}
				// Set even when offline with no cache, so later visibility changes do not retry;
				// the user has to pull to load.
				isInit=true;
			}
		}
	}
	
	
	
	/**
	 * New-post broadcasts trigger a pull-down load; delete broadcasts remove one row. The receiver
	 * is registered on the activity and released in onDestroy.
	 */
	private void initReceiver(){
		refMsgReceiver=new RefMsgReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("SEND_DYNAMIC_ACTION");
		filter.addAction("DYNAMIC_DELETE");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}
	
	private void initData(){
		mHandler=new Handler();
		// The initial refresh label shows the time this fragment was created.
		messageList.setRefreshTime(DataUtil.formatTimeString(getActivity(),curDate.getTime()));
		// Grid images use a square placeholder, while avatars use optionRounded with a 10-pixel
		// corner radius.
		options=new DisplayImageOptions.Builder()
												.showImageOnLoading(R.drawable.pic)
												.showImageForEmptyUri(R.drawable.pic)
												.showImageOnFail(R.drawable.pic)
												.cacheInMemory(true)
												.cacheOnDisk(true)
												.considerExifParams(true)
												.build();
		optionRounded=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dabai)
		.showImageForEmptyUri(R.drawable.dabai)
		.showImageOnFail(R.drawable.dabai)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
		
		// Binds one post: the avatar, up to three images, text, like and comment counts, and click
		// targets for the profile, image viewer, detail screen and like action.
		adapter=new CommonAdapter<DynamicDB>(getActivity(),data,R.layout.item_personal_dynamic) {
			
			@Override
			public void convert(ViewHolder helper, final DynamicDB item, final int position) {
				
				// Final because the image click listener reads it later to build the URL list for
				// the pager.
				final ArrayList<String> dataGrid=new ArrayList<String>();
				ImageView photo=helper.getView(R.id.dyc_photo);
				TextView username=helper.getView(R.id.dyc_username);
				TextView userage=helper.getView(R.id.dyc_userage);
				TextView time=helper.getView(R.id.dyc_time);
				TextView destination=helper.getView(R.id.dyc_destination);
				TextView message=helper.getView(R.id.dyc_message);
				GridForScrollView image=helper.getView(R.id.dyc_image);
				TextView location=helper.getView(R.id.dyc_location);
				TextView delete=helper.getView(R.id.dyc_delete);
				TextView supper=helper.getView(R.id.dyc_supper);
				TextView comment=helper.getView(R.id.dyc_comment);
				final LinearLayout dynamicItemLayout=helper.getView(R.id.dynamic_item_layout);
				
				final String photoId=item.getUserInfo().getUserPhotoId();
				if(!TextUtils.isEmpty(photoId)){
					
					// Absolute URLs are loaded as given; a bare ID is appended to the image
					// service's narrow_ path.
					if(photoId.startsWith("http")){
						ImageLoader.getInstance().displayImage(photoId, photo,
								optionRounded, animateFirstListener);
					}else{
						ImageLoader.getInstance().displayImage("http://res.appserver.example:5007/tt/img/narrow_"+photoId, photo,
								optionRounded, animateFirstListener);
					}
				}else{
					// An empty photo ID skips the loader and shows the stub drawable directly.
					photo.setImageResource(R.drawable.ic_stub);
				}
				
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),FriendPageActivity.class);
						intent.putExtra("friendId", item.getUserInfo().getUserId());
						startActivity(intent);
					}
				});
				
				
				// The imageCollection field is comma-separated, and only indexes 0 to 2 are
				// examined. For example, "a,,b,c" keeps [a, b]: the empty entry is dropped and c
				// is at index 3. An empty string splits to [""] and adds nothing.
				String[] imageStr=item.getDycImageStr().split(",");
				for(int i=0;i<imageStr.length;i++){
					if(i<3&&!TextUtils.isEmpty(imageStr[i])){
						dataGrid.add(imageStr[i]);
					}
				}
				
				// A fresh grid adapter is built every time the row is bound, over that row's own
				// image list.
				adapterGrid=new CommonAdapter<String>(getActivity(), dataGrid, R.layout.item_dynamic_image) {
					
					@Override
					public void convert(ViewHolder helper, String item, final int position) {
						ImageView choose=helper.getView(R.id.choose_image);
						
						ImageLoader.getInstance().displayImage("http://res.appserver.example:5007/tt/img/narrow_"+item, choose,
								options, animateFirstListener);
						
						choose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The URL array has the same length as the grid list, so the
								// clicked grid position still points at the right image. Entries
								// equal to "add" are left null.
								String[] urls=new String[dataGrid.size()];
								for(int i=0;i<dataGrid.size();i++){
									if(!"add".equals(dataGrid.get(i)))
										urls[i]=dataGrid.get(i);
								}
								imageBrower(position, urls);
							}
						});
					}
				};
				image.setAdapter(adapterGrid);
				
				username.setText(item.getUserInfo().getUserName());
				userage.setText(item.getUserInfo().getUserAge());
				time.setText(DataUtil.formatTimeString(getActivity(),item.getDycTime()));
				destination.setText("目的地："+item.getDycDestination());
				// Messages longer than 140 characters are cut to their first 140 characters plus
				// "...". A 200-character message therefore shows as 143 characters.
				if(item.getDycMessage().length()>140){
					SpannableStringBuilder style=new SpannableStringBuilder(item.getDycMessage().substring(0, 140)+"...");
					
					message.setText(style);
				}else{
					message.setText(item.getDycMessage());
				}
				location.setText(item.getDycLocation());
				supper.setText("赞("+item.getDycSupperNum()+")");
				comment.setText("评论("+item.getDycCommentNum()+")");
				
				String sex=item.getUserInfo().getUserSex();
				// Only "F" gets the female styling; any other value, including an empty one, gets
				// the male badge and icon.
				if("F".equals(sex)){
					userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
				}else{
					userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
					userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
				}
				
				
				// The delete control is hidden for every row in this feed.
				delete.setVisibility(View.GONE);
				
				
				dynamicItemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),DynamicInfoActivity.class);
						// Position is echoed back by the detail screen, and onActivityResult uses
						// it to patch this row.
						intent.putExtra("dynamicId", item.getId());
						intent.putExtra("position", position);
						intent.putExtra("commentNum", item.getDycCommentNum());
						intent.putExtra("friendId", item.getUserInfo().getUserId());
						intent.putExtra("isSupper", item.getGreateState());
						startActivityForResult(intent,SUPPER_COMMENT_TAG_FRI);
					}
				});
				// State "1" shows ico_lik, and every other value shows the red icon. A successful
				// like sets the state to "0".
				if("1".equals(item.getGreateState())){
					supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik, 0, 0, 0);
				}else{
					supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik_red, 0, 0, 0);
				}
				
				supper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the userId field as it is at click time, not as it was when the
						// row was bound.
						dynamicSupper(item, userId, position);
					}
				});
			}
		};
		
		messageList.setPullLoadEnable(true); //设置可以上拉加载更多
		messageList.setAdapter(adapter);
	}
	
	/**
	 * Opens the pager with the URL array, starting at the tapped grid index.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}
	
/**
 * The URI list is static, so it is shared by every fragment instance and grows with each distinct
 * image loaded in the process.
 */
private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms, only when this URI has not been recorded
					// yet.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Both gestures wait one second before sending a request. onLoad runs right after the
	 * asynchronous send, so the indicators stop before the response arrives.
	 */
	private void initEvent(){
		messageList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				//刷新处理
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						downLoadMoreDynamic();
						onLoad();
					}
				}, 1000);
			}
			
			@Override
			public void onLoadMore() {
				//加载更多
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						upLoadMoreDynamic();
						onLoad();
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * Stops both indicators. The label shows curDate, which only a pull-down request updates.
	 */
	private void onLoad(){
		messageList.stopRefresh();
		messageList.stopLoadMore();
		messageList.setRefreshTime(DataUtil.formatTimeString(getActivity(), curDate.getTime()));
	}
	
	
	/**
	 * Asks the server for current counts and states of every loaded post, sending the IDs split by
	 * pay type. Empty ID lists and an empty user ID are left out of the request.
	 */
	private void downRefDynamicData(){
		final HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		String perIds=getDycPersonalIds();
		if(perIds.length()>0){
			params.addBodyParameter("personalDynamicId",perIds);
		}
		String offIds=getDycOfficialIds();
		if(offIds.length()>0){
			params.addBodyParameter("officialDynamicId",offIds);
		}
		if(!TextUtils.isEmpty(userId)){
			params.addBodyParameter("userId",userId);
		}
		
		final String url="http://api.appserver.example:5003/service/app/dynamic/queryGreatAndCommentByDynamicId";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json=new JSONObject(response.result);
					String resultCode=json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+json);
					if("10000".equals(resultCode)){
						ArrayList<DynamicDB> dnclist=handleRefData(json);
						// An empty merged list leaves the current rows unchanged rather than
						// clearing them.
						if(dnclist!=null&&dnclist.size()>0){
							data.clear();
							data.addAll(dnclist);
							adapter.notifyDataSetChanged();
						}
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Collects the updates from the officialDynamic and personalDynamic arrays. It then walks data
	 * in order and copies comment count, like count, delete state and like state onto the post
	 * with the same ID; the first match wins. Posts with no update keep their values, and the
	 * objects in data are modified directly.
	 */
	private ArrayList<DynamicDB> handleRefData(JSONObject json) throws JSONException{
		JSONObject result;
		
		JSONArray resultOfficial=null;
		JSONArray resultPersonal=null;
		ArrayList<DynamicDB> list=new ArrayList<DynamicDB>();
		
		// A missing result is treated as an empty object, so both arrays are skipped and no update
		// is applied.
		if(json.has("result")){
			result=json.getJSONObject("result");
		}else{
			result=new JSONObject();
		}
		
		if(result.has("officialDynamic")){
			resultOfficial=result.getJSONArray("officialDynamic");
		}
		
		if(resultOfficial!=null&&resultOfficial.length()>0){
			for(int i=0;i<resultOfficial.length();i++){
				JSONObject obj=resultOfficial.getJSONObject(i);
				DynamicDB dyc=new DynamicDB();
				dyc.setId(obj.has("dynamicId")?obj.getString("dynamicId"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDeleteState(obj.has("state")?obj.getString("state"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				list.add(dyc);
			}
		}
		
		if(result.has("personalDynamic")){
			resultPersonal=result.getJSONArray("personalDynamic");
		}
		
		if(resultPersonal!=null&&resultPersonal.length()>0){
			for(int i=0;i<resultPersonal.length();i++){
				JSONObject obj=resultPersonal.getJSONObject(i);
				DynamicDB dyc=new DynamicDB();
				dyc.setId(obj.has("dynamicId")?obj.getString("dynamicId"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDeleteState(obj.has("state")?obj.getString("state"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				list.add(dyc);
			}
		}
		
		ArrayList<DynamicDB> list2=new ArrayList<DynamicDB>();
		for(int i=0;i<data.size();i++){
			DynamicDB dd=data.get(i);
			for(int j=0;j<list.size();j++){
				DynamicDB temp=list.get(j);
				if(dd.getId().equals(temp.getId())){
					dd.setDycCommentNum(temp.getDycCommentNum());
					dd.setDycSupperNum(temp.getDycSupperNum());
					dd.setDeleteState(temp.getDeleteState());
					dd.setGreateState(temp.getGreateState());
					break;
				}
			}
			// Drops posts whose delete state is "Y". For example, if data holds IDs a, b and c and
			// the response marks b as "Y", the result is [a, c].
			if(!"Y".equals(dd.getDeleteState())){
				list2.add(dd);
			}
		}
		return list2;
	}
	
	/**
	 * Joins the IDs of posts whose payType is not "1". Each ID is prefixed with a comma and the
	 * leading comma is removed, so IDs 5 and 7 give "5,7". Empty data gives "".
	 */
	private String getDycPersonalIds(){
		String str="";
		if(data!=null&&data.size()>0){
			for(int i=0;i<data.size();i++){
				if(!"1".equals(data.get(i).getDycPayType())){
					str+=","+data.get(i).getId();
				}
			}
			if(str.length()>0){
				str=str.substring(1);
			}
			System.out.println("getDycPersonalIdsstr="+str);
			return str;
		}
		return str;
	}
	
	/**
	 * Same joining as for personal IDs, but it keeps only posts whose payType is exactly "1".
	 */
	private String getDycOfficialIds(){
		String str="";
		if(data!=null&&data.size()>0){
			for(int i=0;i<data.size();i++){
				if("1".equals(data.get(i).getDycPayType())){
					str+=","+data.get(i).getId();
				}
			}
			if(str.length()>0){
				str=str.substring(1);
			}
			System.out.println("getDycOfficialIds="+str);
			return str;
		}
		return str;
	}
	
	/**
	 * Prevents overlapping pull-down requests, which can come from both the gesture and the
	 * new-post broadcast. Both callbacks clear it before starting the count refresh.
	 */
	private boolean isLoad=false;
	/*
	 * 下拉刷新动态
	 */
	private synchronized void downLoadMoreDynamic(){
		if(!isLoad){
			isLoad=true;
			final HttpUtils http=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("currentPageNum", downPageNum+"");
			params.addBodyParameter("pageSize", "10");
			params.addBodyParameter("userId", userId);
			// Resetting the time here makes the next refresh label show when this request started.
			curDate=new Date();
			if(data.size()>0){
				// The newest post's time is the cursor for newer posts; an empty string is sent
				// when the list is empty.
				params.addBodyParameter("currentTime", data.get(0).getDycTime());
			}else{
				params.addBodyParameter("currentTime","");
			}
			
			final String url="http://api.appserver.example:5003/service/app/dynamic/queryAllDynamicByFriendAndOperate";
			
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					isLoad=false;
					// Even when the request fails, the counts of the rows already shown are
					// refreshed.
					downRefDynamicData();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject json=new JSONObject(response.result);
						String resultCode=json.getString("resultCode");
						LogUtil.i("sameway", "resultCode="+resultCode);
						if("10000".equals(resultCode)){
							ArrayList<DynamicDB> dnclist=handleData(json,false);
							if(dnclist!=null&&dnclist.size()>0){
								// Newer posts go to the front in the order the server returned
								// them.
								data.addAll(0,dnclist);
							}
							adapter.notifyDataSetChanged();
						}else if("9999".equals(resultCode)){
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isLoad=false;
					// Runs after the prepend, so the count refresh also covers the posts just
					// added.
					downRefDynamicData();
				}
			});
		}
	}
	
	
	/*
	 * 上拉获取更多动态
	 */
	private void upLoadMoreDynamic(){
		final HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("currentPageNum", upPageNum+"");
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("userId", userId);
		
		
		if(data.size()>0){
			// The oldest post's time is the cursor for older posts; an empty string is sent when
			// the list is empty.
			params.addBodyParameter("currentTime", data.get(data.size()-1).getDycTime());
		}else{
			params.addBodyParameter("currentTime","");
		}
			
		final String url="http://api.appserver.example:5003/service/app/dynamic/queryAllDynamicByFriend";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json=new JSONObject(response.result);
					String resultCode=json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					if("10000".equals(resultCode)){
						ArrayList<DynamicDB> dnclist=handleData(json,true);
						
						if(dnclist!=null&&dnclist.size()>0){
							data.addAll(dnclist);
							adapter.notifyDataSetChanged();
						}
						// The empty-state tip is toggled only by pull-up responses, after any new
						// rows are appended.
						if(data.size()<=0){
							noDynamicTip.setVisibility(View.VISIBLE);
							messageList.setVisibility(View.GONE);
						}else{
							noDynamicTip.setVisibility(View.GONE);
							messageList.setVisibility(View.VISIBLE);
						}
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sends a like for one post with operateType "0". On success it updates the row's count and
	 * state locally instead of reloading.
	 */
	private void dynamicSupper(final DynamicDB dyc,String userid,final int position){
		final HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("dynamicId",dyc.getId());
		params.addBodyParameter("greatePeople",userid);
		params.addBodyParameter("type",dyc.getDycType());
		params.addBodyParameter("operateType","0");
		params.addBodyParameter("greateNickName",UserConfig.getInstance(getActivity()).getNickName());
		params.addBodyParameter("dynamicUserId",dyc.getUserInfo().getUserId());
		
		final String url="http://api.appserver.example:5003/service/app/greate/insertGreateInfo";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json=new JSONObject(response.result);
					String resultCode=json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast("点赞成功", getActivity());
						// Increments the count as text: an empty count becomes "1", and "4"
						// becomes "5".
						dyc.setDycSupperNum((TextUtils.isEmpty(dyc.getDycSupperNum())?1:Integer.parseInt(dyc.getDycSupperNum())+1)+"");
						dyc.setGreateState("0");
						// Removes and re-inserts the same object at the same index, then notifies
						// the adapter so the row redraws.
						data.remove(position);
						data.add(position,dyc);
						adapter.notifyDataSetChanged();
						return;
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
						return;
					}else if("11999".equals(resultCode)){
						Utils.getInstance().showTextToast("不可重复点赞", getActivity());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a JSON parse error or an unrecognized result code.
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
			}
		});
	}
	
	//处理返回的数据
	private ArrayList<DynamicDB> handleData(JSONObject json,boolean isUp) throws JSONException{
		// Parses the result array. On a first-page pull-up with a non-empty result, it also stores
		// the array as this user's offline snapshot. It returns null when the array is empty, and
		// callers check for that.
		JSONArray result=json.getJSONArray("result");
		if(result.length()>0){
			// Only the first pull-up page is cached. An existing row for the user is overwritten,
			// otherwise a new row is saved.
			if(isUp&&upPageNum==1){//在上拉第一页的时候，保存信息
				List<CacheDB> cacheList=DataSupport.where("userId = ?",userId).limit(1).find(CacheDB.class);
				if(cacheList!=null&&cacheList.size()>0){
					CacheDB cache=cacheList.get(0);
					cache.setFriendDynamicJson(result.toString());
					cache.updateAll("userId = ?", userId);
				}else{
					CacheDB cache=new CacheDB();
					cache.setUserId(userId);
					cache.setFriendDynamicJson(result.toString());
					cache.save();
				}
			}
			return getArrayData(result);
		}else{
			// An empty pull-up page disables further pull-up loading; an empty pull-down page only
			// shows a toast.
			if(isUp){
				messageList.setPullLoadEnable(false);
				Utils.getInstance().showTextToast("暂无更多动态", getActivity());
			}else{
				Utils.getInstance().showTextToast("暂未有最新动态", getActivity());
			}
			return null;
		}
	}
	
	/**
	 * Converts each element into a post with its author. Any missing key becomes "". It is used
	 * for both network pages and the cached snapshot.
	 */
	private ArrayList<DynamicDB> getArrayData(JSONArray result) throws JSONException{
		ArrayList<DynamicDB> list=new ArrayList<DynamicDB>();
		if(result!=null&&result.length()>0){
			for(int i=0;i<result.length();i++){
				JSONObject obj=result.getJSONObject(i);
				DynamicDB dyc=new DynamicDB();
				UserDB user=new UserDB();
				user.setUserId(obj.has("userId")?obj.getString("userId"):"");
				user.setUserName(obj.has("nickName")?obj.getString("nickName"):"");
				// The birthday string is stored as the user's age and shown unchanged in the age
				// badge.
				user.setUserAge(obj.has("birthday")?obj.getString("birthday"):"");
				user.setUserSex(obj.has("sex")?obj.getString("sex"):"");
				user.setUserPhotoId(obj.has("headIcon")?obj.getString("headIcon"):"");
				dyc.setUserInfo(user);
				dyc.setId(obj.has("id")?obj.getString("id"):"");
				dyc.setDycType(obj.has("type")?obj.getString("type"):"");
				dyc.setDycDestination(obj.has("destination")?obj.getString("destination"):"");
				dyc.setDycLocation(obj.has("releasePlace")?obj.getString("releasePlace"):"");
				dyc.setDycMessage(obj.has("content")?obj.getString("content"):"");
				dyc.setDycSupperNum(obj.has("greatNumber")?obj.getString("greatNumber"):"");
				dyc.setDycTime(obj.has("createTime")?obj.getString("createTime"):"");
				dyc.setDycCommentNum(obj.has("commentsNumber")?obj.getString("commentsNumber"):"");
				dyc.setDycImageStr(obj.has("imageCollection")?obj.getString("imageCollection"):"");
				dyc.setGreateState(obj.has("greateState")?obj.getString("greateState"):"");
				dyc.setDycPayType(obj.has("payType")?obj.getString("payType"):"");
				list.add(dyc);
			}
		}
		return list;
	}
	
	/**
	 * Patches the row at the returned position with the like count, comment count and like state
	 * from the detail screen. A missing like state becomes "".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(intent != null && intent.hasExtra("position")){
			int position=intent.getIntExtra("position", -1);
			String suppernum=intent.getStringExtra("suppernum");
			String commentnum=intent.getStringExtra("commentnum");
			String greateState=intent.hasExtra("isSupper")?intent.getStringExtra("isSupper"):"";
			DynamicDB dyc=data.get(position);
			dyc.setDycSupperNum(suppernum);
			dyc.setDycCommentNum(commentnum);
			dyc.setGreateState(greateState);
			data.remove(position);
			data.add(position,dyc);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in onActivityCreated.
		getActivity().unregisterReceiver(refMsgReceiver);
	}
	
	class RefMsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A newly sent post is picked up through a pull-down load.
			if("SEND_DYNAMIC_ACTION".equals(intent.getAction())){
				downLoadMoreDynamic();
			}
			if("DYNAMIC_DELETE".equals(intent.getAction())){
				if(intent!=null&&intent.hasExtra("dynamicId")){
					String dynamicId=intent.getStringExtra("dynamicId");
					int index=-1;
					// Scans the whole list, so if an ID appears twice, the last match is the one
					// removed.
					for(int i=0;i<data.size();i++){
						if(dynamicId!=null&&dynamicId.equals(data.get(i).getId())){
							index=i;
						}
					}
					if(index!=-1){
						data.remove(index);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
