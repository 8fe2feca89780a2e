/*
 * Draws an expanding ring of ten one-pixel circles that fade outward, animated by a
 * self-rescheduling loop. Each handler message only invalidates, and each onDraw grows the radius
 * by step and queues the next message after frameTime ms. When the radius passes maxRadius it
 * restarts at minRadius, 60 dp. The view's context must be an Activity, since init reads the
 * display metrics through its window.
 */
package com.lanvotia.sameway.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

public class WaveView extends ImageView implements View.OnClickListener,Handler.Callback {

	public WaveView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	int radius = 0;
	Handler handler = new Handler(this);
	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public WaveView(Context context) {
		super(context);
		init();
	}
	
	DisplayMetrics outMetrics = new DisplayMetrics();
	
	int maxRadius = 0;
	int minRadius=0;
	int step=3;
	/**
	 * Delay in ms between frames; accelerate halves it by integer division (40, 20, 10, 5, 2, 1,
	 * 0), and reset restores 40.
	 */
	int frameTime = 40;
	/**
	 * Alpha falls from 0xFF to 0x1A, one circle per pixel outward, giving a ring 10 px wide that
	 * fades toward its outer edge.
	 */
	int[] color = {0xFFFFFFFF,0xE6FFFFFF,0xCCFFFFFF,0xB3FFFFFF,0x99FFFFFF,0x80FFFFFF,0x66FFFFFF,0x4DFFFFFF
			,0x33FFFFFF,0x1AFFFFFF};
	Paint paint = new Paint();
	
	public void accelerate(){
		frameTime /= 2;
	}
	
	public void reset(){
		frameTime = 40;
	}
	
	public void init(){
		setOnClickListener(this);
		setBackgroundColor(0);
		Activity context = (Activity)getContext();
		context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
		radius = minRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, outMetrics);
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Computed lazily on the first draw, once the width is known; e.g. a width of 400 gives
		// 195.
		if(maxRadius<=0)
			maxRadius = (getWidth()-10)/2;
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		for(int i=0;i<color.length;i++){
			paint.setColor(color[i]);
			canvas.drawCircle(getWidth()/2, getHeight()/2, radius+i, paint);
		}
		
		radius = radius+step;
		// Clearing pending messages first keeps at most one frame queued, so clicks do not stack
		// extra frames.
		handler.removeMessages(0);
		if(radius>maxRadius){
			radius = minRadius;
			handler.sendEmptyMessage(0);
		}else 
			handler.sendEmptyMessageDelayed(0, frameTime);
	}
	@Override
	public void onClick(View v) {
		handler.sendEmptyMessage(0);
	}
	@Override
	public boolean handleMessage(Message msg) {
		invalidate();
		return false;
	}

}
