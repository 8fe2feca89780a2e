/*
 * Lists the user's own carpool posts as a time line and a "(role)route" line. A post in state "1"
 * shows a refresh button, and state "2" shows a state label. The refresh button calls
 * updateSendTime, which POSTs the post id and the current user id. On resultCode 10000 it shows
 * the server message and posts the item itself to EventBus with isUpdate set to "1"; any other
 * code only shows the message.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFCarMineAdapter extends CommonAdapter<SFCarInfoModel> {

	private Activity activity;
	/**
	 * Read from UserConfig once, when the adapter is built, and sent with every refresh request.
	 */
	private String userId;
	
	public SFCarMineAdapter(Activity activity, List<SFCarInfoModel> mDatas, int itemLayoutId) {
		super(activity, mDatas, itemLayoutId);
		this.activity = activity;
		userId = UserConfig.getInstance(activity).getUserId();
	}
	
	@Override
	public void convert(ViewHolder helper, final SFCarInfoModel item, int position) {
		TextView tvTime = helper.getView(R.id.sfcar_mine_tv_time);
		TextView tvContent = helper.getView(R.id.sfcar_mine_tv_content);
		TextView tvUpdate = helper.getView(R.id.sfcar_mine_tv_update);
		TextView tvState = helper.getView(R.id.sfcar_mine_tv_state);
		
		tvTime.setText(item.getDepaTime());
		String type;
		if ("1".equals(item.getType())) {
			type = "车主";
		} else {
			type = "乘客";
		}
		// Via places are used raw here, not cut to the city: with only the first via X, the line
		// reads "(driver)A-X-B".
		String wayCity = "";
		if (!TextUtils.isEmpty(item.getViaLandOne()) && !TextUtils.isEmpty(item.getViaLandTwo())) {
			wayCity = item.getViaLandOne() + "-" + item.getViaLandTwo() + "-";
		} else if (!TextUtils.isEmpty(item.getViaLandOne())) {
			wayCity = item.getViaLandOne() + "-";
		} else if (!TextUtils.isEmpty(item.getViaLandTwo())) {
			wayCity = item.getViaLandTwo() + "-";
		}
		String content = "(" + type + ")" + item.getDepaPlace() + "-" + wayCity + item.getDestPlace();
		tvContent.setText(content);
		// Both controls start hidden, so a reused row never keeps a button from an earlier item.
		tvUpdate.setVisibility(View.GONE);
		tvState.setVisibility(View.GONE);
		if ("1".equals(item.getState())) {
			tvUpdate.setVisibility(View.VISIBLE);
		} else if ("2".equals(item.getState())) {
			tvState.setVisibility(View.VISIBLE);
		}
		tvUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSendTime(item);
			}
		});
	}
	
	/**
	 * Sends the refresh on a callback; nothing in the list changes here, and any update is left to
	 * EventBus subscribers.
	 */
	private void updateSendTime(final SFCarInfoModel sfcar) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", sfcar.getId() + "");
		params.addBodyParameter("userId", userId);
		String url = "http://api.app.example:5006/tutong/app/freeRide/refurbishMyFreeRide";
		http.send(HttpRequest.HttpMethod.POST, url, params, 
				new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					int resultCode = json.getInt("resultCode");
					String resultMsg = json.getString("resultMsg");
					// Only 10000 counts as success; every other code just shows resultMsg.
					if (10000 == resultCode) {
						Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
						SFCarInfoModel sfcarinfo = new SFCarInfoModel();
						// The new instance is replaced by the bound item itself, so setIsUpdate
						// changes that row's model before it is posted.
						sfcarinfo = sfcar;
						sfcarinfo.setIsUpdate("1");
						EventBus.getDefault().post(sfcarinfo);
					} else {
						Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.getInstance().showTextToast(activity.getString(R.string.tip_network_fail), 
							SameWayApplication.getContext());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(activity.getString(R.string.tip_network_fail), 
						SameWayApplication.getContext());
			}
		});
	}

}
