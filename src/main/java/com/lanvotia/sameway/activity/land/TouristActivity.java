/*
 * Shows the users recorded for one item, identified by the "id" extra, and fetches them page by
 * page with signed POST requests. onCreate sets up the views, then initData reads the intent
 * extras, sends the first request and builds the row adapter over the shared data list. When
 * LoadMoreListView calls loadMore, the next page is fetched using the last row's updateTime as a
 * cursor. Both callbacks write into the same data list and totalNum, and tapping a row opens that
 * user's profile. A "name" extra of "子民" changes the empty text and the status bar style.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.TouristDB;
import com.lanvotia.sameway.model.TouristModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TouristActivity extends BaseActivity  implements LoadMoreListView.LoadMoreListener {

	private LoadMoreListView listview;
	private Context context;
	private TextView empty;
	/**
	 * id is sent with every request; name becomes the title prefix and selects the "子民" variant.
	 */
	String id;
	String name;
	TouristModel tourist;
    /**
     * Backing list of the adapter: the first load replaces its contents and each later page is
     * appended, so the adapter must be notified after every change.
     */
    List<TouristDB> data = new ArrayList<TouristDB>();
    /**
     * Holds only the latest load-more page until it is appended to data.
     */
    List<TouristDB> data1 = new ArrayList<TouristDB>();
    /**
     * Total count reported by the server, shown in the title as name(totalNum), e.g. "name(23)".
     */
    int totalNum;
    private CommonAdapter<TouristDB> adapter;
    /**
     * Read from the intent only for the "子民" variant; otherwise it keeps its default of 0.
     */
    int landOwnType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view gets the background colour before the content view is attached, so areas
        // the layout does not cover show it too.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#f5ead4"));
        setContentView(R.layout.activity_tourist);
        context = this;
        initView();
        initData();
    }
    
    @Override
	public StatusBarStyle getStatusBarStyle() {
		// Reads the "name" extra directly rather than the name field, so the result is right even
		// before initData has stored it.
		return "子民".equals(getIntent().getStringExtra("name"))?StatusBarStyle.STATUS_BAR_STYLE_GAME:StatusBarStyle.STATUS_BAR_STYLE_TRIP;
	}

    private void initView() {
        listview = (LoadMoreListView) findViewById(R.id.listview);
        empty = (TextView) findViewById(R.id.empty);
        // Only the top padding is replaced, converting 16dp to pixels for the device density; the
        // other three sides keep their layout values.
        listview.setPadding(listview.getPaddingLeft(), Utils.dip2px(this, 16),
				listview.getPaddingRight(), listview.getPaddingBottom());
    }

    private void initData() {
    	id=getIntent().getStringExtra("id");
    	name=getIntent().getStringExtra("name");
    	if ("子民".equals(name)) {
    		landOwnType=getIntent().getIntExtra("landOwnType",0);
    		empty.setText("你还没有子民");
		}else {
			empty.setText("这里还没有游客");
		}
    	// The request goes out before the adapter below is built; its callback uses adapter only
    	// when the response arrives, after this method has returned.
    	getIsRefVistorList();
    	adapter=new CommonAdapter<TouristDB>(context, data, R.layout.item_tourist) {
    		@Override
    		public void convert(ViewHolder helper, final TouristDB item, int position) {
    			TextView title = helper.getView(R.id.title);
    			LinearLayout ll = helper.getView(R.id.ll_item);
    			RoundImageView headIcon = helper.getView(R.id.avatar);
    			ImageView scarf = helper.getView(R.id.scarf);
    			TextView destination = helper.getView(R.id.destination);
    			TextView username = helper.getView(R.id.name);
    			TextView level = helper.getView(R.id.level);
    			ImageView celebritymedal= helper.getView(R.id.celebritymedal);
    			TextView time = helper.getView(R.id.time);
    			TextView content = helper.getView(R.id.content);
    			TextView view = helper.getView(R.id.view1);
    			
    			// Only the first row shows the title header, so the list has a single heading
    			// above all entries.
    			if (position == 0) {
    				title.setVisibility(View.VISIBLE);
    			}else {
    				title.setVisibility(View.GONE);
    			}
    			String photoId = item.getHeadIcon();
    			ImgLoader.displayAvatar(headIcon, photoId);
//    			围巾
    			String isSlave = item.getIsSlave();
    			// Only an isSlave value of "0" hides the scarf; any other value, null included,
    			// shows it. INVISIBLE keeps its space so rows stay aligned.
    			if("0".equals(isSlave)){
    				scarf.setVisibility(View.INVISIBLE);
    			}else{
    				scarf.setVisibility(View.VISIBLE);
    			}
    			String userName = item.getNickName();
    			// A remark name set for this user takes priority over the nickname.
    			String remarkName = CommonUtils.handlRemark(item.getUserId());
    			if (!TextUtils.isEmpty(remarkName)) {
    				username.setText(remarkName);
    			}else{
    				username.setText(userName);
    			}
    			
//    			等级与性别
                if ("M".equals(item.getSex())) {
                    Drawable nan = TouristActivity.this.context.getResources().getDrawable(R.drawable.ico_man);
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set to
                    // the minimum size first; otherwise the icon would have no size.
                    nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
                    level.setCompoundDrawables(nan, null, null, null);
                    level.setBackgroundResource(R.drawable.corner_theme_sex_man);
                }else{
                    Drawable nv = TouristActivity.this.context.getResources().getDrawable(R.drawable.ico_won);
                    nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
                    level.setCompoundDrawables(nv, null, null, null);
                    level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                }
                level.setText("Lv." + item.getLev());
    			String celeb = item.getCelebrityMedal();
    			// Medal codes do not map in numeric order: "2" shows pic_symbol_3 and "3" shows
    			// pic_symbol_2. Any other value hides the medal.
    			if ("1".equals(celeb)) {
    				celebritymedal.setVisibility(View.VISIBLE);
    				celebritymedal.setImageResource(R.drawable.pic_symbol_1);
    			}else if ("2".equals(celeb)) {
    				celebritymedal.setVisibility(View.VISIBLE);
    				celebritymedal.setImageResource(R.drawable.pic_symbol_3);
    			}else if ("3".equals(celeb)) {
    				celebritymedal.setVisibility(View.VISIBLE);
    				celebritymedal.setImageResource(R.drawable.pic_symbol_2);
    			}else{
    				celebritymedal.setVisibility(View.GONE);
    			}
    			
    			// Strips a trailing 市, e.g. "杭州市" becomes "杭州"; the pattern is anchored with $, so
    			// a 市 elsewhere in the name is kept.
    			destination.setText(item.getTargetArea().replaceAll("市$",""));
    			content.setText(item.getSign());
    			time.setText(DataUtil.formatTimeString(TouristActivity.this.context, item.getUpdateTime()));

    			// A new listener is attached on every bind so it captures this row's item rather
    			// than a recycled one.
    			ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(TouristActivity.this.context, ProfileActivity.class);
                        i.putExtra("friendId", item.getUserId());
                        startActivity(i);
                    }
                });
    		}
    	};
    	listview.setLoadMoreListener(this);
		listview.setLoadMoreAdapter(adapter);
    }

    /**
     * 查询游客记录
     */
    private void getIsRefVistorList() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("id", id);
    
        // The blocking loading HUD appears only on the first load and is dismissed in both
        // callbacks.
        SimpleHUD.showLoadingMessage(context, "加载中...", false);
        http.send(HttpRequest.HttpMethod.POST, "http://api.example:5006/tutong/app/landgrabordigtrap/landGrabAndDigTrapVistorList", params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException exception, String message) {
                super.onFailure(exception, message);
                SimpleHUD.dismiss();
                listview.loadMoreFail();
                Toast.makeText(context, R.string.tip_network_fail,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
            	SimpleHUD.dismiss();
                tourist = JSON.parseObject(responseInfo.result,TouristModel.class);
        		LogUtil.i("xpp",  "游客记录：" + "responseInfo.result=" + responseInfo.result);
                // Only the result code "10000" counts as success; any other code shows the
                // server's resultMsg and leaves the list unchanged.
                if ("10000".equals(tourist.getResultCode())) {
                	totalNum=tourist.getTotalNum();
                	setTitle(name+"("+totalNum+")");
                	// Clearing before addAll makes this call replace the list instead of
                	// appending, so calling it again reloads from the first page.
                	data.clear();
		    		data.addAll(tourist.getResult().getData1());
                    if (data.size() > 0) {
						// A page of exactly 10 rows is treated as full, so more may follow; a
						// shorter page ends loading, e.g. 7 rows calls loadMoreEnd.
						if(data.size() == 10){
							listview.loadMoreState(data.size());
						}else{
							listview.loadMoreEnd();
						}
                        adapter.notifyDataSetChanged();
                    }else{
                    	listview.loadMoreEnd();
                    }
                    // Visibility is switched after every successful load, so an empty result shows
                    // the empty text set in initData.
                    if (data.size() > 0) {
						listview.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
					}else{
				        listview.setVisibility(View.GONE);
				        empty.setVisibility(View.VISIBLE);
					}
                }else{
                		Utils.getInstance().showTextToast(tourist.getResultMsg(),context);
                }
            }
        });
    }
    
    /**
     * 加载更多游客记录
     */
    private void getLoadMoreVistorList() {
    	HttpUtilsSign http = new HttpUtilsSign();
    	RequestParams params = new RequestParams();
    	
    	params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
    	params.addBodyParameter("id", id);
    	// The last row's updateTime is sent as the cursor for the next page; with an empty list no
    	// cursor is sent and the request matches the first load.
    	if (data.size() > 0) {
			params.addBodyParameter("updateTime",data.get(data.size()-1).getUpdateTime()+"");
		}
    	http.send(HttpRequest.HttpMethod.POST, "http://api.example:5006/tutong/app/landgrabordigtrap/landGrabAndDigTrapVistorList", params, new RequestCallBackChild() {
    		@Override
    		public void onFailure(HttpException exception, String message) {
    			super.onFailure(exception, message);
    			// Failures here only reset the footer and show a toast; rows already loaded stay
    			// in place.
    			listview.loadMoreFail();
    			Utils.getInstance().showTextToast("请求失败,请稍后重试....", context);
    		}
    		
    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
    			tourist = JSON.parseObject(responseInfo.result,TouristModel.class);
    			LogUtil.i("xpp",  "游客记录：" + "responseInfo.result=" + responseInfo.result);
    			if ("10000".equals(tourist.getResultCode())) {
                	// totalNum is refreshed here, but the title text is set only by the first
                	// load.
                	totalNum=tourist.getTotalNum();
    				// data1 is cleared first so it holds only this page; appending it to data
    				// keeps the earlier pages.
    				data1.clear();
    				data1.addAll(tourist.getResult().getData1());
    				if (data1.size() > 0) {
		    			for (TouristDB bean : data1) {
                            data.add(bean);
		    			}
		    			// The full-page test uses this page's size, while loadMoreState receives
		    			// the running total, e.g. 10 new rows after 10 earlier passes 20.
		    			if(data1.size() == 10){
		    				listview.loadMoreState(data.size());
		    			}else{
		    				listview.loadMoreEnd();
		    			}
    					adapter.notifyDataSetChanged();
    				}else{
			    		listview.loadMoreEnd();
			    	}
    			}else{
    					Utils.getInstance().showTextToast(tourist.getResultMsg(),context);
    			}
    		}
    	});
    }

	@Override
	public void loadMore() {
		// Called by LoadMoreListView when it needs the next page; each call sends one request
		// keyed on the current last row.
		getLoadMoreVistorList();
	}

}
