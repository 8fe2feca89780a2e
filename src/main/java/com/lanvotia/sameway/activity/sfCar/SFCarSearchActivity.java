/*
 * Collects the filters for a ride-share search (sex, driver or passenger, has photo, start time,
 * start city and end city) and hands them back to the caller as an SFCarSearchEvent on the default
 * EventBus. initData fills the widgets from the event passed in as extra "data". On submit, on the
 * title back button or on the back key, initSFCarSearch reads the widgets into a fresh event, and
 * isSearch then records whether the user asked for a search. The label text "不限" and the unmatched
 * radio labels both become empty strings in the event. initView must run first, because initData
 * and initEvent both use the view fields it sets.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.SFCarSearchEvent;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.DateTravelDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

public class SFCarSearchActivity extends BaseActivity {
	private RadioGroup rgSex;//性别
	private RadioGroup rgCarType;//找车主 找乘客
	private TextView tvStartTime;//出发时间
	private TextView tvStartCity;//出发城市
	private TextView tvEndCity;//目的地城市
	private RadioGroup rgPicture;//有照片
	
	private Button btSubmit;
	
	/**
	 * Holds the incoming criteria after initData. Each handler then replaces it with a new object,
	 * and initSFCarSearch writes into whatever this field points to, so it must be assigned before
	 * that call.
	 */
	private SFCarSearchEvent event;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfcar_search);
        
        initView();
        initData();
        initEvent();
	}

	private void initView() {
		setTitleText("条件筛选");
		titleNext.setText("清空");
		titleNext.setVisibility(View.VISIBLE);
		rgSex = (RadioGroup) findViewById(R.id.sfcar_search_rg_sex);
		rgCarType = (RadioGroup) findViewById(R.id.sfcar_search_rg_cartype);
		tvStartTime = (TextView) findViewById(R.id.sfcar_search_tx_starttime);
		tvStartCity = (TextView) findViewById(R.id.sfcar_search_tx_startcity);
		tvEndCity = (TextView) findViewById(R.id.sfcar_search_tx_endcity);
		rgPicture = (RadioGroup) findViewById(R.id.sfcar_search_rg_picture);
		
		btSubmit = (Button) findViewById(R.id.sfcar_search_bt_submit);
	}
	
	// 根据传入的搜索条件回显界面
	private void initData() {
		// This is null when no earlier criteria were passed, and then the layout's own checked
		// states and texts stay as they are.
		event = (SFCarSearchEvent)getIntent().getSerializableExtra("data");
		if(event != null) {
			// Each code maps back to radio child 2 (F, 1, Y) or child 4 (M, 2, N). This is the
			// reverse of the label mapping in initSFCarSearch. Any other code, including an empty
			// one, leaves the group unchanged.
			if("F".equals(event.sex)) {
				((RadioButton)rgSex.getChildAt(2)).setChecked(true);
			} else if("M".equals(event.sex)) {
				((RadioButton)rgSex.getChildAt(4)).setChecked(true);
			}
			if("1".equals(event.carType)) {
				((RadioButton)rgCarType.getChildAt(2)).setChecked(true);
			} else if("2".equals(event.carType)) {
				((RadioButton)rgCarType.getChildAt(4)).setChecked(true);
			}
			if("Y".equals(event.isPicture)) {
				((RadioButton)rgPicture.getChildAt(2)).setChecked(true);
			} else if("N".equals(event.isPicture)) {
				((RadioButton)rgPicture.getChildAt(4)).setChecked(true);
			}
			// An empty field keeps the text set in the layout.
			if(!TextUtils.isEmpty(event.startTime)) {
				tvStartTime.setText(event.startTime);
			}
			if(!TextUtils.isEmpty(event.startCity)) {
				tvStartCity.setText(event.startCity);
			}
			if(!TextUtils.isEmpty(event.endCity)) {
				tvEndCity.setText(event.endCity);
			}
			
		}
	}
	

	private void initEvent() {
		titleNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空条件
				RadioButton rbSex = (RadioButton)rgSex.getChildAt(0);
				RadioButton rbCarType = (RadioButton)rgCarType.getChildAt(0);
				RadioButton rbPicture = (RadioButton)rgPicture.getChildAt(0);
				rbSex.setChecked(true);
				rbCarType.setChecked(true);
				rbPicture.setChecked(true);
				// "不限" is the text that initSFCarSearch turns back into an empty string.
				tvStartTime.setText("不限");
				tvStartCity.setText("不限");
				tvEndCity.setText("不限");
			}
		});
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置结果
				event = new SFCarSearchEvent();
				initSFCarSearch();
				event.isSearch = false;
	        	// The event is posted before finish, so subscribers get the choices even when the
	        	// user leaves without submitting.
	        	EventBus.getDefault().post(event);
	        	finish();
			}
		});
		
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置结果
				event = new SFCarSearchEvent();
				initSFCarSearch();
				// isSearch true marks an explicit submit.
				event.isSearch = true;
	        	EventBus.getDefault().post(event);
	        	finish();
			}
		});
		
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date curDate = new Date();
		        Calendar cal=Calendar.getInstance();
		        cal.setTime(curDate);
		        // Calendar.add carries into the year when needed and clamps the day. So the range
		        // runs from now to the same day six months on, and the 31st of a month ends at the
		        // last day of the shorter month.
		        cal.add(Calendar.MONTH, 6);
				DateTravelDialog dialog = new DateTravelDialog(SFCarSearchActivity.this, curDate, cal.getTime());
				dialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
                    @Override
                    public void OnConfirm(Date date, String dateStr) {
                    	// The dialog's formatted string is kept as it is and later copied
                    	// unchanged into startTime.
                    	tvStartTime.setText(dateStr);
                    }
                });
	            dialog.show();
			}
		});
		
		tvStartCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityDialog dialog = new CityDialog(SFCarSearchActivity.this);
				dialog.setTopTitleText("选择出发城市");
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
                    @Override
                    public void OnConfirm(String dateStr) {
                    	// The chosen name becomes startCity unless it equals "不限".
                    	tvStartCity.setText(dateStr);
                    }
                });
				dialog.show();
			}
		});
		
		tvEndCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityDialog dialog = new CityDialog(SFCarSearchActivity.this);
				dialog.setTopTitleText("选择到达城市");
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
                    @Override
                    public void OnConfirm(String dateStr) {
                    	tvEndCity.setText(dateStr);
                    }
                });
				dialog.show();
			}
		});
	}
	
	
	/**
	 * Reads each group's checked button by its label and converts it to the code that initData
	 * reads back. Every group needs a checked button, or findViewById finds no view.
	 */
	private void initSFCarSearch() {
		// 性别
		RadioButton rbSex = (RadioButton)findViewById(rgSex.getCheckedRadioButtonId());
    	// For example, a button labelled "女" gives "F", and any other label, such as the no-filter
    	// choice, gives "".
    	String sex = rbSex.getText().toString();
    	if("男".equals(sex)) {
    		event.sex = "M";
    	} else if("女".equals(sex)) {
    		event.sex = "F";
    	} else {
    		event.sex = "";
    	}
    	
    	// 找车主/找乘客
    	RadioButton rbCarType = (RadioButton)findViewById(rgCarType.getCheckedRadioButtonId());
    	String carType = rbCarType.getText().toString();
    	if("找车主".equals(carType)) {
    		event.carType = "1";
    	} else if("找乘客".equals(carType)) {
    		event.carType = "2";
    	} else {
    		event.carType = "";
    	}
    	
    	// 是否有照片
    	RadioButton rbPicture = (RadioButton)findViewById(rgPicture.getCheckedRadioButtonId());
    	String picture = rbPicture.getText().toString();
    	if("有".equals(picture)) {
    		event.isPicture = "Y";
    	} else if("无".equals(picture)) {
    		event.isPicture = "N";
    	} else {
    		event.isPicture = "";
    	}
    	
    	// Any text other than "不限" passes through unchanged, so only the placeholder becomes "".
    	String startTime = tvStartTime.getText().toString();
    	if(!"不限".equals(startTime)) {
    		event.startTime = startTime;
    	} else {
    		event.startTime = "";
    	}
    	String startCity = tvStartCity.getText().toString();
    	if(!"不限".equals(startCity)) {
    		event.startCity = startCity;
    	} else {
    		event.startCity = "";
    	}
    	String endCity = tvEndCity.getText().toString();
    	if(!"不限".equals(endCity)) {
    		event.endCity = endCity;
    	} else {
    		event.endCity = "";
    	}
	}
	
	@Override
	public void onBackPressed() {
		// The back key gives the same result as the title back button: the current choices are
		// posted with isSearch false.
		super.onBackPressed();
		
		// 设置结果
		event = new SFCarSearchEvent();
		initSFCarSearch();
		event.isSearch = false;
    	EventBus.getDefault().post(event);
	}
}
