/*
 * Shows one territory's details in a card whose size and extra controls depend on an ownership
 * type. newInstance stores the territory and that type as fragment arguments; onCreateView
 * inflates the card once, and initView reads those arguments and fills the views through
 * initLandInfo. onActivityCreated then takes the land id, and an optional message dialog, from the
 * host activity's intent. Clicks route through onClick to renaming the land, the map, the visitor
 * list or a coin-collect POST. Renames and visitor views are broadcast on EventBus as TerrEvent,
 * and a successful collect posts a TerritoryInfo, each keyed by the intent's land id rather than
 * the territory's own id.
 */
package com.lanvotia.sameway.activity.land;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.visitHere.VisitHereTerritoryMap;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.TerrEvent;
import com.lanvotia.sameway.model.TerritoryInfo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.AppToast;
import com.lanvotia.sameway.view.GameStyleDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.Map;

public class RobLandInfoFragment extends Fragment implements View.OnClickListener {
	private static final int REQUEST_UPDATE_LAND_NAME = 0;
	public static final String INTENT_LAND_ID = "landId";
	TextView landname, username, title, land_visitercount;
	ImageButton collectButton;
	View rootView;
	View dialogBody;
	Button coinCount;
	ImageView avatar, landAvatar, flag;
	RelativeLayout visitorButton;
	private ImageButton locationButton;
	/**
	 * landId starts as an empty string until onActivityCreated replaces it with the intent extra.
	 * Latitude and Longitude stay strings and are only parsed when the location button is clicked.
	 */
	String landId = "", Latitude, Longitude;
	private UserTerritory territory;
	/**
	 * Only the value 10000 shows the coin panel, collect button, edit icon and visitor badge and
	 * uses the taller card; any other value hides them.
	 */
	int landOwnType;
	View collectionViewPanel;
	
	/**
	 * Both values go through the arguments Bundle, so they are restored when the fragment is
	 * recreated; initView reads them back.
	 */
	public static RobLandInfoFragment newInstance(UserTerritory territory, int landOwnType) {
		Bundle data = new Bundle();
		RobLandInfoFragment landInfo = new RobLandInfoFragment();
		data.putSerializable("territory", territory);
		data.putInt("landOwnType", landOwnType);
		landInfo.setArguments(data);
		return landInfo;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflation and initView run only for the first call on this instance. Later calls reuse
		// the cached view and first detach it from its old parent, because a view that still has a
		// parent cannot be added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_land_info, null);
			initView();
		} else {
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so landId is set only after the views exist; the click
		// handlers and the collect request read it later.
		Intent intent = getActivity().getIntent();
		landId = intent.getStringExtra(INTENT_LAND_ID);
		// When the host intent has dialog=true, a one-button dialog shows the intent's "message"
		// text, and the button only dismisses it.
		if(intent.getBooleanExtra("dialog", false)){
			GameStyleDialog.Builder builder = new GameStyleDialog.Builder(getActivity());
			builder.setTitle("哎呀");
			builder.setTitleBg(R.drawable.grabland_title_blue);
			builder.setMessage(intent.getStringExtra("message"));
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			GameStyleDialog dialog = builder.create();
			// Darkens the screen behind the dialog to 40% with FLAG_DIM_BEHIND before showing it.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
	           lp.dimAmount=0.4f;
	          window.setAttributes(lp);
	          window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
		}
	}
	
	private void initView() {
		title = (TextView) rootView.findViewById(R.id.title);
		collectButton = (ImageButton) rootView.findViewById(R.id.collect_btn);
		dialogBody = rootView.findViewById(R.id.dialog_body);
		username = (TextView) rootView.findViewById(R.id.username);
		landname = (TextView) rootView.findViewById(R.id.land_name);
		flag = (ImageView) rootView.findViewById(R.id.flag);
		coinCount = (Button) rootView.findViewById(R.id.coin_count);
		avatar = (ImageView) rootView.findViewById(R.id.avatar);
		landAvatar = (ImageView) rootView.findViewById(R.id.land_avatar);
		land_visitercount = (TextView) rootView.findViewById(R.id.land_visitercount);
		landname.setOnClickListener(this);
		locationButton = (ImageButton) rootView.findViewById(R.id.land_location);
		locationButton.setOnClickListener(this);
		visitorButton = (RelativeLayout) rootView.findViewById(R.id.land_visitor);
		visitorButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		collectionViewPanel = rootView.findViewById(R.id.collection_coin);
		
		// The flag image in the layout must be an AnimationDrawable, or this cast throws; start()
		// plays its frames.
		AnimationDrawable ad = (AnimationDrawable) flag.getDrawable();
		ad.start();
		// getArguments() is non-null only when the fragment was built through newInstance.
		landOwnType = getArguments().getInt("landOwnType", 0);
		territory = (UserTerritory) getArguments().getSerializable("territory");
		initLandInfo(territory, landOwnType);
	}
	
	private void initLandInfo(final UserTerritory territory, int landOwnType) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogBody.getLayoutParams();
		// The card body is 354dp for type 10000 and 315dp otherwise, converted to pixels for the
		// layout params.
		params.height = landOwnType == 10000 ? Utils.dip2px(getActivity(), 354)
				: Utils.dip2px(getActivity(), 315);
		dialogBody.setLayoutParams(params);
		
		collectionViewPanel.setVisibility(10000 == landOwnType ? View.VISIBLE : View.GONE);
		
		landname.setText(territory.getTerritoryName());
		collectButton.setVisibility(landOwnType == 10000 ? View.VISIBLE : View.GONE);
		TextView ownDay = (TextView) rootView.findViewById(R.id.own_day);
		ownDay.setText(String.format(Locale.getDefault(), "累计占有时间:%d天",
				territory.getTotalTime()));
		// The edit icon appears only when isUpdate is "0" and the type is 10000; onClick checks
		// the same "0" before it opens the rename screen.
		if ("0".equals(territory.getIsUpdate()) && landOwnType == 10000)
			landname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grabland_edit, 0);
		int count = territory.getCoinCount();
		// The badge is capped at two digits: 150 shows "99+" and 42 shows "42". A negative count
		// or another type leaves the badge as the layout defines it.
		if (count >= 0 && landOwnType == 10000) {
			coinCount.setText(count > 99 ? "99+" : String.valueOf(count));
			coinCount.setVisibility(View.VISIBLE);
		}
		ImgLoader.displayAvatar(avatar,territory.getHeadIcon());
		username.setText(territory.getNickName());
		Latitude = territory.getLatitude();
		Longitude = territory.getLongitude();
		// Opens the owner's profile, passing the user id as a string under "friendId".
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("friendId", String.valueOf(territory.getUserId()));
				startActivity(intent);
			}
		});
		// count is reused for the shock point, which arrives as a string. Integer.parseInt throws
		// NumberFormatException on null or non-numeric text, so count stays 0 and the badge is
		// hidden.
		count = 0;
		try {
			count = Integer.parseInt(territory.getShockPoint());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// For example, "5" shows a badge of 5, "120" shows "99+", and "0" or "abc" hides it.
		if (count > 0 && landOwnType == 10000) {
			land_visitercount.setVisibility(View.VISIBLE);
			land_visitercount.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			land_visitercount.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.land_name:
			// 更改地名
			if(territory!=null&&"0".equals(territory.getIsUpdate())){
				Intent intent = new Intent(getActivity(), UpdateLandNameActivity.class);
				intent.putExtra("EXTR_INTENT_WHERE", "land");
				intent.putExtra("EXTR_INTENT_ID", "" +  territory.getId() );
				intent.putExtra("EXTR_INTENT_TXET", landname.getText().toString());
				startActivityForResult(intent, REQUEST_UPDATE_LAND_NAME);
			}
			break;
		case R.id.avatar:
			if (territory != null) {
				Intent intent2 = new Intent(getActivity(), ProfileActivity.class);
				intent2.putExtra("friendId", "" + territory.getUserId());
				startActivity(intent2);
			}
			break;
		// Both coordinates must parse before either is added. If Longitude parses but Latitude is
		// null or invalid, the map opens with only the land name under "cityName".
		case R.id.land_location: {
			// 定位
			Intent intent = new Intent(getActivity(), VisitHereTerritoryMap.class);
			intent.putExtra("cityName", landname.getText().toString());
			try {
				double lon = Double.parseDouble(Longitude);
				double lat = Double.parseDouble(Latitude);
				intent.putExtra("lon", lon);
				intent.putExtra("lat", lat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
			break;
		// Opening the visitor list clears the local badge and posts a TerrEvent with shock point
		// "0", so listeners can reset their count for this land.
		case R.id.land_visitor: {
			// 查看来此人
			Intent intent = new Intent(getActivity(), TouristActivity.class);
			intent.putExtra("id", landId);
			intent.putExtra("name", "子民");
			intent.putExtra("landOwnType",landOwnType);
			startActivity(intent);
			if (land_visitercount != null) {
				land_visitercount.setVisibility(View.GONE);
			}
			TerrEvent terr = new TerrEvent();
			terr.setId(landId);
			terr.setTerrName(landname.getText().toString());
			terr.setShockPoint("0");
			EventBus.getDefault().post(terr);
		}
			break;
		case R.id.collect_btn: {
			collectCoins(1);
		}
			break;
		}
	}
	
	/**
	 * Stops with a toast when there is no network. Otherwise it POSTs the current user id, landId
	 * and type; the loading HUD shown in onStart is dismissed in both callbacks.
	 */
	private void collectCoins(final int type) {
		if (!Utils.getInstance().isNetworkAvailable(getActivity())) {
			Utils.getInstance()
					.showTextToast("网络异常", getActivity());
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
		params.addBodyParameter("id", landId);
		params.addBodyParameter("type", type + "");
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.landgame.example:5006/tutong/app/landgrabordigtrap/collectOneLordOrTrapCoins", params,
				new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				SimpleHUD.showLoadingMessage(getActivity(), false);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				SimpleHUD.dismiss();
				// The HUD is dismissed first; the toast is skipped once the fragment is detached,
				// because a toast needs a Context.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.error_network,Toast.LENGTH_SHORT)
				.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				// The body is parsed as HttpResp with a map payload, but only the result code and
				// message are read.
				HttpResp<Map<String, Integer>> result = JSON.parseObject(resp.result,
						new TypeReference<HttpResp<Map<String, Integer>>>() {
						});
				SimpleHUD.dismiss();
				// 9999 shows a generic server-failure toast. 10000 zeroes the coin badge, shows
				// the server's message and posts a TerritoryInfo carrying only the land id. Any
				// other code shows the server's message.
				if (result.getResultCode() == 9999) {
					Utils.getInstance()
							.showTextToast(R.string.tip_server_fail, getActivity());
				} else if (result.getResultCode() == 10000) {
					coinCount.setText("0");
					AppToast toast = new AppToast(getActivity());
					toast.setText(result.getResultMsg());
					toast.show();
					//通知数量更新
					TerritoryInfo terr = new TerritoryInfo();
					terr.setId(landId);
					EventBus.getDefault().post(terr);
				} else {
					Utils.getInstance().showTextToast(result.getResultMsg(), getActivity());
				}
			}
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_UPDATE_LAND_NAME: {
			if (resultCode == Activity.RESULT_OK) {
				// On success, shows the new name from the "content" extra, removes the edit icon
				// and posts a TerrEvent with the new name and the territory's shock point, which
				// is left unchanged.
				landname.setText(data.getStringExtra("content"));
				landname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				TerrEvent terr = new TerrEvent();
				terr.setId(landId);
				terr.setTerrName(landname.getText().toString());
				terr.setShockPoint(territory.getShockPoint());
				EventBus.getDefault().post(terr);
			}
		}
			break;
		}
	}
}
