/*
 * A Toast whose view is an inflated toast_app layout holding a text view and an icon, shown
 * centred and pushed below the middle of the screen. The constructor inflates the layout and keeps
 * both child views. makeText builds such a toast, sets its duration and fills in the text. Every
 * text and icon setter writes to those kept views.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;

public class AppToast extends Toast {

	ImageView image;
	TextView mText;
	Context context;
	

	public AppToast(Context context) {
		super(context);
		init(context);
	}
	
	public void init(Context context){
		this.context = context;
        // getDimension returns a float that is cast to int before the multiply, so a dimension of
        // 20.5 px gives an offset of 20 * 3 = 60 px, not 61.
        setGravity(Gravity.CENTER, 0, (int) context.getResources().getDimension(R.dimen.dp_20) * 3);

		View v = View.inflate(context, R.layout.toast_app, null);
		setView(v);
		mText = (TextView) v.findViewById(R.id.text);
		image = (ImageView) v.findViewById(R.id.icon);
	}

	public static AppToast makeText(Context context, CharSequence text, int duration) {
		AppToast result = new AppToast(context);
		View v = View.inflate(context, R.layout.toast_app, null);
		result.setView(v);
		result.setDuration(duration);
		result.mText = (TextView) v.findViewById(R.id.text);
		result.image = (ImageView) v.findViewById(R.id.icon);
		result.mText.setText(text);
		return result;
	}

	@Override
	public void setText(int resId) {
		// Writes to the text view of the inflated layout.
		mText.setText(resId);
	}

	@Override
	public void setText(CharSequence s) {
		mText.setText(s);
	}

	public void setIcon(int resIcon) {
		// Writes to the icon of the inflated layout.
		image.setImageResource(resIcon);
	}

	public void setIconText(int resIcon, String text) {
		setIcon(resIcon);
		setText(text);
	}

}
