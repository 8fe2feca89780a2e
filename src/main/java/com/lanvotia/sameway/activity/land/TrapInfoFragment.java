/*
 * Shows one trap's details in a fragment. newInstance packs a UserTerritory and an ownership code
 * into the arguments, and onCreateView inflates the layout once. initView reads those arguments to
 * fill the owner's name, avatar, message, coin count, held days and a nine-cell visitor grid.
 * initOwnerTrapInfo sets trapId, friendId, Trapname and the coordinates, and the click handlers
 * built in initEvent read them later, so those handlers depend on that fill having run. Coin
 * collection posts to the server and, on success, zeroes the shown coins and broadcasts the trap
 * id on EventBus; message edits go through UpdateLandNameActivity and come back through
 * onActivityResult.
 */
package com.lanvotia.sameway.activity.land;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.visitHere.VisitHereTerritoryMap;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.LandVisitor;
import com.lanvotia.sameway.model.TerrEvent;
import com.lanvotia.sameway.model.TerritoryInfo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.AppToast;
import com.lanvotia.sameway.view.GameStyleDialog;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 陷阱信息
 */
public class TrapInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * The inflated layout, kept across onCreateView calls so the views and listeners are built
	 * only once.
	 */
	View rootView;

	UserTerritory territtory = null;

	RoundImageView avatarImageView;

	public static final String INTENT_LAND_ID = "landId";
	private static final int REQUEST_UPDATE_LAND_NAME = 0;
	GridView gridview;
	TextView nicknameTxt;
	TextView descriptionTxt;
	TextView coinTxt;
	TextView title;
	private TextView text;
	private Context mContext;
	private ImageButton coin_get;
	private ImageButton land_posi;
	private ImageButton land_visitor;
	private TextView land_numText;
	/**
	 * String form of the territory id, sent as the id when collecting coins and carried to the
	 * visitor screen and the EventBus events.
	 */
	String trapId;
	String Trapname;
	/**
	 * Coordinates arrive as strings from the territory and stay null until initOwnerTrapInfo runs;
	 * the map button copes with that through its catch.
	 */
	String Latitude;
	String Longitude;

	int friendId;

	/**
	 * Visitor list from the territory; grid positions at or past its size are treated as empty
	 * cells.
	 */
	List<LandVisitor> lists;

	FrameLayout ownerPanel;

	/**
	 * Stores the territory and the ownership code in the arguments so they survive fragment
	 * re-creation. initView reads them back, and a landOwnType of 10000 turns on the owner
	 * controls.
	 */
	public static TrapInfoFragment newInstance(UserTerritory territory, int landOwnType) {
		Bundle data = new Bundle();
		TrapInfoFragment fragment = new TrapInfoFragment();
		data.putSerializable("territory", territory);
		data.putInt("landOwnType", landOwnType);
		fragment.setArguments(data);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a repeated call the cached view may still be attached to its old parent. Removing it
		// first avoids the exception a ViewGroup throws when a child that already has a parent is
		// added again.
		if (rootView == null) {
			mContext = getActivity();
			rootView = inflater.inflate(R.layout.activity_trap, null);
			initView();
			initEvent();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the hosting activity's intent, not the arguments. When its "dialog" extra is true,
		// a dialog with the "message" extra is shown over a 40% dim.
		Intent intent = getActivity().getIntent();
		boolean showDialog = intent.getBooleanExtra("dialog", false);
		if (showDialog) {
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
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.4f;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
		}
	}

	private void initView() {
		avatarImageView = (RoundImageView) rootView.findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(this);
		gridview = (GridView) rootView.findViewById(R.id.gridview);
		nicknameTxt = (TextView) rootView.findViewById(R.id.nickname);
		descriptionTxt = (TextView) rootView.findViewById(R.id.description);
		coinTxt = (TextView) rootView.findViewById(R.id.text_coin);
		title = (TextView) rootView.findViewById(R.id.title);
		text = (TextView) rootView.findViewById(R.id.text);
		coin_get = (ImageButton) rootView.findViewById(R.id.coin_get);
		land_numText = (TextView) rootView.findViewById(R.id.land_num);
		land_posi = (ImageButton) rootView.findViewById(R.id.land_posi);
		land_visitor = (ImageButton) rootView.findViewById(R.id.land_visitor);
		ownerPanel = (FrameLayout) rootView.findViewById(R.id.panel_owner);

		descriptionTxt.setOnClickListener(this);

		// A missing landOwnType defaults to 0, which takes the non-owner branch in
		// initOwnerTrapInfo.
		int landOwnType = getArguments().getInt("landOwnType", 0);
		UserTerritory territory = (UserTerritory) getArguments().getSerializable("territory");
		initOwnerTrapInfo(territory, landOwnType);

	}

	private void initEvent() {
		// This listener replaces the one set in initView, so avatar taps open the profile of
		// friendId taken from the territory.
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("friendId", "" + friendId);
				startActivity(intent);
			}

		});
		land_posi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VisitHereTerritoryMap.class);
				intent.putExtra("cityName", Trapname + "的陷阱");
				// If either coordinate is null or not numeric, the parse throws and the
				// coordinates are left out; the map still opens with only the city name.
				try {
					double Lon = Double.parseDouble(Longitude);
					double Lat = Double.parseDouble(Latitude);
					intent.putExtra("lon", Lon);
					intent.putExtra("lat", Lat);
				} catch (Exception e) {
					e.printStackTrace();

				}
				startActivity(intent);
			}

		});
		land_visitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TouristActivity.class);
				i.putExtra("id",trapId);
				i.putExtra("name", "游客");
				startActivity(i);
				// Hides the badge locally and posts a TerrEvent with this trap id, an empty name
				// and shock point "0", so EventBus subscribers can clear the same count.
				land_numText.setVisibility(View.GONE);
				TerrEvent terr = new TerrEvent();
				terr.setId(trapId);
				terr.setTerrName("");
				terr.setShockPoint("0");
				EventBus.getDefault().post(terr);
			}
		});
		coin_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 is sent as the request's type parameter together with this trap's id.
				collectCoins(2);
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid always reports nine cells, so taps on empty cells past the visitor list
				// are ignored.
				if (lists != null && position < lists.size()) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					intent.putExtra("friendId", "" + lists.get(position).getUserId());
					startActivity(intent);
				}
			}
		});

	}

	/*
	 * 显示陷阱详情，resultCode 为 10000 时显示主人面板
	 */
	protected void initOwnerTrapInfo(UserTerritory result, int resultCode) {
		LogUtil.d("sameway",  "陷阱详情：" + result);
		// A null territory leaves every view at its layout defaults and every trap field unset.
		if (result != null) {
			String land_num = result.getShockPoint();
			if (resultCode == 10000) {
				// The badge hides only for the exact string "0"; for example, "3" shows it with
				// the text 3.
				land_numText.setVisibility("0".equals(land_num) ? View.GONE : View.VISIBLE);
				land_numText.setText(land_num);
				ownerPanel.setVisibility(View.VISIBLE);

			} else {
				// Non-owners cannot tap the message to edit it, and they also lose its edit icon,
				// the owner panel and the badge.
				text.setText("TA 的奴隶");
				descriptionTxt.setEnabled(false);
				descriptionTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				ownerPanel.setVisibility(View.GONE);
				land_numText.setVisibility(View.GONE);
			}
			descriptionTxt.setText(result.getTerritoryName());
			nicknameTxt.setText(result.getNickName());

			friendId = result.getUserId();
			Trapname = result.getNickName();
			Latitude = result.getLatitude();
			Longitude = result.getLongitude();

			int count = result.getCoinCount();
			// Caps the display: 150 coins shows "99+", and 42 shows "42".
			coinTxt.setText(count > 99 ? "99+" : String.valueOf(count));
			ImgLoader.displayAvatar(avatarImageView, result.getHeadIcon());
			trapId = String.valueOf(result.getId());
			TextView ownDay = (TextView) rootView.findViewById(R.id.own_day);
			ownDay.setText(String.format(Locale.getDefault(),"累计占有时间:%d天", result.getTotalTime()));
			lists = result.getUserList();
			gridview.setAdapter(new ArrayAdapter<LandVisitor>(mContext, R.layout.item_gridview_trap,lists) {

				@Override
				
				public View getView(int position, View convertView, ViewGroup parent) {
					
					// Reuses recycled cells. Every call resets both the image and the scarf, so a
					// recycled cell never keeps the previous position's state.
					if (convertView == null) {
						convertView = View.inflate(mContext, R.layout.item_gridview_trap, null);
					}
					ImageView img = (ImageView) convertView.findViewById(R.id.avatar);
					ImageView scarf = (ImageView) convertView.findViewById(R.id.scarf);
					if (lists != null && position < lists.size()) {
						LandVisitor item = getItem(position);
						ImgLoader.displayAvatar(img,item.getHeadIcon());
						int save = item.getIsSlave();
						// The scarf marks visitors whose isSlave value is nonzero; INVISIBLE
						// rather than GONE keeps every cell the same size.
						if(save==0){
							scarf.setVisibility(View.INVISIBLE);
						}else {
							scarf.setVisibility(View.VISIBLE);
						}
					} else {
						img.setImageResource(R.drawable.gabland_circular);
						scarf.setVisibility(View.INVISIBLE);
					}
					return convertView;
				}

				@Override
				public int getCount() {
					// Fixed at nine cells whatever the list size. With four visitors, positions
					// 0–3 show avatars and positions 4–8 show the placeholder circle.
					return 9;
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// Taps on descriptionTxt take the default branch and open the editor.
		switch (v.getId()) {
		case R.id.avatar:
			if (territtory != null) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("friendId", "" + territtory.getUserId());
				startActivity(intent);
			}
	
			break;
		default:
			Intent intent = new Intent(getActivity(), UpdateLandNameActivity.class);
	
			// "dug" is not "land", so the editor runs in message mode with a 20-character limit
			// and no confirm dialog. The id comes from the host activity's landId extra, not from
			// trapId.
			intent.putExtra(UpdateLandNameActivity.EXTR_INTENT_WHERE, "dug");
			intent.putExtra(UpdateLandNameActivity.EXTR_INTENT_ID,
					getActivity().getIntent().getStringExtra(INTENT_LAND_ID));
			intent.putExtra(UpdateLandNameActivity.EXTR_INTENT_TXET, descriptionTxt.getText()
					.toString());
	
			startActivityForResult(intent, REQUEST_UPDATE_LAND_NAME);
			break;
		}
	
	}

	/**
	 * 收取金币
	 */
	private void collectCoins(int type) {
		// When offline, only a toast is shown and no request is sent.
		if (!Utils.getInstance().isNetworkAvailable(getActivity())) {
			Utils.getInstance().showTextToast("网络异常", getActivity());
		} else {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
			params.addBodyParameter("id", trapId);
			params.addBodyParameter("type", "" + type);
			http.send(HttpRequest.HttpMethod.POST, "http://api.app-server.example:5006/tutong/app/"
					+ "landgrabordigtrap/collectOneLordOrTrapCoins", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							SimpleHUD.showLoadingMessage(mContext, false);
						}

						@Override
						public void onFailure(HttpException exception, String msg) {
							SimpleHUD.dismiss();
							// The fragment may be detached by the time the callback returns;
							// getActivity is then null and no toast can be made.
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> resp) {
							HttpResp<Map<String, Integer>> result = JSON.parseObject(resp.result,
									new TypeReference<HttpResp<Map<String, Integer>>>() {
									});
							SimpleHUD.dismiss();
							// 9999 means a generic server failure. 10000 shows the server message,
							// zeroes the coin display and posts a TerritoryInfo with the trap id
							// for listeners. Any other code shows the server message.
							if (result.getResultCode() == 9999) {
								Utils.getInstance().showTextToast(R.string.tip_server_fail, mContext);
							} else if (result.getResultCode() == 10000) {
								AppToast toast = new AppToast(getActivity());
								toast.setText(result.getResultMsg());
								toast.show();
								coinTxt.setText("0");
								TerritoryInfo terr = new TerritoryInfo();
								terr.setId(trapId);
								EventBus.getDefault().post(terr);
							} else {
								Utils.getInstance().showTextToast(result.getResultMsg(),mContext);
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit started by this fragment updates the text, using the "content"
		// extra the editor sets before finishing.
		if (requestCode == REQUEST_UPDATE_LAND_NAME && resultCode == Activity.RESULT_OK) {
			descriptionTxt.setText(data.getStringExtra("content"));
		}
	}

}
