/*
 * Lets the user add a trip, made of a destination from a city dialog, an arrival date and a
 * leaving date, and saves it to the server from the title bar's save button. The click handlers
 * only write into the three TextViews, and the save handler reads them back, so the displayed text
 * holds all of the form's state. The date pickers limit arrival to the next six months and leaving
 * to within 14 days of arrival. The server checks the dates again and answers with result codes
 * that map to toasts. On success a TravelVO built from the submitted values and the server's new
 * id is posted on the default EventBus, and the screen closes.
 */
package com.lanvotia.sameway.activity.square.myroute;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.TravelVO;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.DateTravelDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程添加页面
 */
public class CalendarCreateActivity extends BaseActivity {

	private TextView titleNext;
	private TextView cal_cre_target_text, cal_cre_intime_text,
			cal_cre_outtime_text;
	private RelativeLayout cal_cre_target_layout, cal_cre_in_time,
			cal_cre_out_time;

	/**
	 * Read once in initData from UserConfig and sent with every save.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_create);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		// 标题栏
		setTitleText("添加行程");
		titleNext = (TextView) findViewById(R.id.title_next);
		titleNext.setText("保存");

		cal_cre_target_text = (TextView) findViewById(R.id.cal_cre_target_text);
		cal_cre_intime_text = (TextView) findViewById(R.id.cal_cre_intime_text);
		cal_cre_outtime_text = (TextView) findViewById(R.id.cal_cre_outtime_text);
		cal_cre_target_layout = (RelativeLayout) findViewById(R.id.cal_cre_target_layout);
		cal_cre_in_time = (RelativeLayout) findViewById(R.id.cal_cre_in_time);
		cal_cre_out_time = (RelativeLayout) findViewById(R.id.cal_cre_out_time);

	}

	private void initData() {
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
	}

	private void initEvent() {
		titleNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cal_cre_target_text_str = cal_cre_target_text.getText()
						.toString();
				String cal_cre_intime_text_str = cal_cre_intime_text.getText()
						.toString();
				String cal_cre_outtime_text_str = cal_cre_outtime_text.getText()
						.toString();
				// The checks run in order and stop at the first failure, so a tap shows at most
				// one toast; the network is checked before the form fields.
				if (!Utils.getInstance().isNetworkAvailable(
						getApplicationContext())) {
					Utils.getInstance().showTextToast("请检查网络连接",
							getApplicationContext());
				} else if (TextUtils.isEmpty(cal_cre_target_text_str)) {
					Utils.getInstance().showTextToast("请完整填写信息",
							getApplicationContext());
				} else if (TextUtils.isEmpty(cal_cre_intime_text_str)) {
					Utils.getInstance().showTextToast("请完整填写信息",
							getApplicationContext());
				} else if (TextUtils.isEmpty(cal_cre_outtime_text_str)) {
					Utils.getInstance().showTextToast("请完整填写信息",
							getApplicationContext());
				} else {
					saveData(cal_cre_target_text_str, cal_cre_intime_text_str,
							cal_cre_outtime_text_str);
				}
			}
		});

		cal_cre_target_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The current destination text is passed to the dialog, and confirming a choice
				// replaces the text.
				CityDialog dialog = new CityDialog(CalendarCreateActivity.this,
						cal_cre_target_text.getText().toString().trim());
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					@Override
					public void OnConfirm(String text) {
						cal_cre_target_text.setText(text);
					}
				});
				dialog.show();

			}
		});

		cal_cre_in_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date curDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(curDate);
				// Arrival can be picked from now up to six months ahead, the same span the server
				// rejects with code 9995.
				cal.add(Calendar.MONTH, 6);

				DateTravelDialog dialog = new DateTravelDialog(
						CalendarCreateActivity.this, curDate, cal.getTime());
				dialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
					@Override
					public void OnConfirm(Date date, String dateString) {
						cal_cre_intime_text.setText(dateString);
						// Clearing the leaving date forces the user to choose it again against the
						// new arrival, so an old leaving date can't fall outside the new window.
						cal_cre_outtime_text.setText("");
					}
				});
				dialog.show();

			}
		});

		cal_cre_out_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cal_cre_intime_text_str = cal_cre_intime_text.getText()
						.toString();

				// The leaving picker's range is built from the arrival date, so the picker isn't
				// opened until an arrival is set.
				if (TextUtils.isEmpty(cal_cre_intime_text_str)) {
					Utils.getInstance().showTextToast("请选择到达时间",
							getApplicationContext());
				} else {
					// The arrival text is parsed as yyyy-MM-dd. If it doesn't parse, both bounds
					// stay at the current moment.
					SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
					Date curDate = new Date();
					Calendar cal = Calendar.getInstance();
					try {
						curDate = simple.parse(cal_cre_intime_text_str);

						cal.setTime(curDate);
						// Adding 13 days allows a 14-day trip counting both ends. For example, an
						// arrival on day 1 allows leaving up to day 14, which matches the server's
						// 9993 limit.
						cal.add(Calendar.DAY_OF_YEAR, 13);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					DateTravelDialog dialog = new DateTravelDialog(
							CalendarCreateActivity.this, curDate, cal.getTime());
					dialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
						@Override
						public void OnConfirm(Date date, String dateString) {
							cal_cre_outtime_text.setText(dateString);
						}
					});
					dialog.show();
				}

			}
		});

	}

	/*
	 * 保存数据
	 */
	private void saveData(final String targetArea, final String beginDate,
			final String endDate) {

		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();

		params.addBodyParameter("userId", userId);
		params.addBodyParameter("targetArea", targetArea);
		params.addBodyParameter("beginDate", beginDate);
		params.addBodyParameter("endDate", endDate);
		// Disabled before the request so a second tap can't send the same trip twice. The failure
		// callback and each handled result code enable it again.
		titleNext.setClickable(false);

		String url = "http://api.travelapp.example:5006" + "/tutong/app/mytravel/insertMyTravel";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException exception, String errormsg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());
				titleNext.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String error) {

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String result = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Each known error code below enables save again and shows its own message.
					// The form keeps its values, so the user can change the dates and retry.
					if ("10000".equals(result)) {
						if (json.has("result")) {
							// The server returns the new trip's id as a plain string in result.
							String id = json.getString("result");
							EventBus.getDefault().post(
									getTravel(id, targetArea, beginDate,
											endDate));
						}
						titleNext.setClickable(true);
						// The screen closes on 10000 even when no id came back, but the event is
						// posted only when result is present.
						finish();
						// 添加成功
					} else if ("9999".equals(result)) {
						// 服务器错误
						titleNext.setClickable(true);
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getApplicationContext());
					} else if ("9996".equals(result)) {
						// 到达时间不能大于结束时间
						titleNext.setClickable(true);
						Utils.getInstance().showTextToast("到达时间不能大于结束时间",
								getApplicationContext());
					} else if ("9994".equals(result)) {
						// 到达时间不能晚于结束时间
						titleNext.setClickable(true);
						Utils.getInstance().showTextToast("到达时间不能晚于结束时间",
								getApplicationContext());
					} else if ("9995".equals(result)) {
						// 行程不能超过半年
						titleNext.setClickable(true);
						Utils.getInstance().showTextToast("行程不能超过半年",
								getApplicationContext());
					} else if ("9993".equals(result)) {
						// 一段行程不能超过14天
						titleNext.setClickable(true);
						Utils.getInstance().showTextToast("一段行程不能超过14天",
								getApplicationContext());
					} else if ("9991".equals(result)) {
						// 存在重复行程
						titleNext.setClickable(true);
						Utils.getInstance().showTextToast("存在重复行程",
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Builds the saved trip from the submitted strings and the returned id without fetching it
	 * again. createTime is the device's current time formatted through Utils.SimpleFormat.
	 */
	private TravelVO getTravel(String id, String targetArea, String beginDate,
			String endDate) {
		TravelVO travel = new TravelVO();
		travel.setId(id);
		travel.setTargetArea(targetArea);
		travel.setBeginDate(beginDate);
		travel.setEndDate(endDate);
		travel.setCreateTime(Utils.getInstance().SimpleFormat(new Date(), 7));
		return travel;
	}

}
