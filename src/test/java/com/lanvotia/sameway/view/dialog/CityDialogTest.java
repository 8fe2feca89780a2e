package com.lanvotia.sameway.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.view.TosGallery;
import com.lanvotia.sameway.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a city: the wheels start on the city shown before; a city turned to and confirmed reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class CityDialogTest {

	private String picked;

	private static void drag(WheelView wheel, float fromY, float toY) {
		long t = 0;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, toY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void theCityTurnedToIsConfirmed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityDialog dialog = new CityDialog(activity, "广州市");
		dialog.setTopTitleText("选择城市");
		dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(String dateStr) {
				picked = dateStr;
			}
		});
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		// the city wheel of 广东省 starts on 广州市; turning it one city on shows 深圳市
		WheelView cities = (WheelView) dialog.findViewById(R.id.picker_month);
		float middle = cities.getHeight() / 2f;
		int itemHeight = cities.getChildAt(0).getHeight();
		drag(cities, middle, middle - itemHeight);
		assertEquals(1, cities.getSelectedItemPosition());

		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals("深圳市", picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmingAtOnceGivesTheCityShownBefore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityDialog dialog = new CityDialog(activity, "西安市");
		dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
			@Override
			public void OnConfirm(String dateStr) {
				picked = dateStr;
			}
		});
		dialog.show();
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals("西安市", picked);
	}

	@Test
	public void aWheelOfTallerItemsSpacesAndStepsThemByTheirHeight() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		// items whose layout declares 80 px, not the 50dp (50 px here) a wheel takes when it knows no item
		wheel.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "a", "b", "c", "d", "e" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView text = convertView != null ? (TextView) convertView : new TextView(getContext());
				text.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
				text.setText(getItem(position));
				return text;
			}
		});
		wheel.setSelection(2);
		new FrameLayout(activity).addView(wheel);
		wheel.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		wheel.layout(0, 0, 480, wheel.getMeasuredHeight());

		// five items tall, the selected one in the middle and the next one right below it
		assertEquals(400, wheel.getHeight());
		assertEquals(160, wheel.getSelectedView().getTop());
		assertEquals(240, wheel.getChildAt(wheel.indexOfChild(wheel.getSelectedView()) + 1).getTop());

		// turning it one item on brings the next one to the same place
		drag(wheel, 200, 120);
		assertEquals(3, wheel.getSelectedItemPosition());
		assertEquals("d", ((TextView) wheel.getSelectedView()).getText().toString());
		assertEquals(160, wheel.getSelectedView().getTop());
	}
}
