/*
 * Animates a drawable sweeping down the padded area, driven by a Handler that handles message
 * 0x0101 every mInterval ms while isplaying is true and schedules the next tick itself. With a
 * gradient drawable on API 16 or later, the drawn rectangle grows downward from the top padding by
 * 3 px per tick and restarts from zero height. Otherwise a 2 px strip moves down 3 px per tick and
 * wraps to the top. The first onMeasure builds the rectangles and starts the loop; stop lets the
 * current chain end, and start begins a new one only once the view has been measured.
 */
package com.lanvotia.sameway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.lanvotia.sameway.R;

/**
 * This View draws a scan line that sweeps down the view.
 * used in
 *    <com.lanvotia.sameway.view.TouchScanView
 *         android:id="@+id/view1"
 *         android:layout_width="match_parent"
 *         android:layout_height="500dp"
 *         android:background="#00000000"
 *         android:padding="20dp"
 *         scan:scan_line="@drawable/scan_back"　　　　　　画扫描的线
 *         scan:interval="30"　　　　　　　　　　这里是刷新屏幕的时间
 *         scan:line_color="#F082B81D"/>　　　　　　　扫描线的颜色，需要用argb颜色
 *
 */
public class TouchScanView extends View{
	/**
	 * GradientDrawable.setColors needs API 16, so older devices fall back to a single color and
	 * the moving-strip mode.
	 */
	private static final boolean API_16 = Build.VERSION.SDK_INT >= 16;

	private float mAlpha =0f;
	private int mColor = 0;
	private Drawable mScanLine  = null;
	private Rect mBounds = null;
	private Rect mLineBounds = null;
	private int mGradientHight = 0;
	private int mMaxGradientHight = 0;
	private int mMaxGradientWidth = 0;
	private  long mInterval = 30;
	private boolean isplaying = false;
	/**
	 * Set on the first onMeasure, once mLineBounds and mBounds exist for the handler to use.
	 */
	private boolean playable = false;
	/**
	 * Chooses growing-rectangle mode when true and moving-strip mode when false.
	 */
	private boolean isGradientAble = true;
	/**
	 * Only the first onMeasure sends 0x0101; it then switches to 0x0102, which the handler
	 * ignores, so later measure passes do not start extra tick chains.
	 */
	private int msgId = 0x0101;

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x0101&&isplaying){				
				// Example: with the default 30 ms interval the rectangle grows 3 px every 30 ms,
				// about 100 px per second, and it is drawn once at full height before resetting.
				mGradientHight = mGradientHight+3;
				if(isGradientAble){
					mLineBounds.set(mLineBounds.left, mLineBounds.top, mLineBounds.right, mLineBounds.top+ mGradientHight);
					invalidate();
					if(mGradientHight>=mBounds.height()){
						mGradientHight=0;
					}
				}else {
					// Strip mode keeps the rectangle 2 px tall and moves its top; once the top
					// reaches the bottom of mBounds it jumps back to the top padding.
					mLineBounds.top = mLineBounds.top + 3;
					mLineBounds.set(mLineBounds.left, mLineBounds.top, mLineBounds.right, mLineBounds.top+ 2);
					invalidate();
					if(mLineBounds.top>=mBounds.bottom){
						mLineBounds.top = getPaddingTop();
					}
				}
				Message msg1 = Message.obtain();
				msg1.what = 0x0101;
				// Rescheduling only happens inside the isplaying check, so after stop the next
				// tick ends the chain.
				sendMessageDelayed(msg1, mInterval);
			}	
		};
	};

	public TouchScanView(Context context) {
		super(context);
	}
	
	public TouchScanView(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context,attrs);
	}
	
	public TouchScanView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init(context,attrs);
	}
	
	@SuppressLint("NewApi")
	public void init(Context context,AttributeSet attrs){
		TypedArray type = context.obtainStyledAttributes(attrs,R.styleable.TouchScanView);
		mAlpha = type.getFloat(R.styleable.TouchScanView_touchScanAlpha, 0);
		mColor = type.getColor(R.styleable.TouchScanView_touchScanColor, android.R.color.transparent);
		mInterval = type.getInt(R.styleable.TouchScanView_touchScanDelay, 30);
		int line_id = type.getResourceId(R.styleable.TouchScanView_touchScanBar, 0);
		if(line_id!=0){
			mScanLine = this.getResources().getDrawable(line_id);
		}else {
			mScanLine = null;
		}
		
		if(mScanLine!=null){
			if(mScanLine instanceof GradientDrawable){
				GradientDrawable gd = (GradientDrawable)mScanLine;

		        // touchScanAlpha is a 0 to 1 fraction scaled to 0 to 255 and placed in the top
		        // byte; e.g. 0.5 gives 127, so 0x7F000000 is ORed with the color. The second
		        // gradient color is the color with its alpha cleared, so the gradient fades to
		        // transparent.
		        int alpha = (int) (255f * mAlpha);
		        if (API_16) {
		            gd.setColors(new int[] { (alpha << 24) | mColor , mColor & 0x00FFFFFF });
		        } else {
		        	gd.setColor((alpha << 24) | mColor);
					isGradientAble = false;
		        }
				
			}else {
				isGradientAble = false;
			}
		}
		type.recycle();		
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = getPaddingLeft()+getPaddingRight()+widthSize;
		int height = getPaddingTop()+ getPaddingBottom()+ heightSize;
		mMaxGradientWidth = width -getPaddingLeft()-getPaddingRight();
		mMaxGradientHight = height-getPaddingTop()-getPaddingBottom();
		// The bottom is set on each tick by the handler, so it starts at 0 here; right is the
		// measured content width.
		mLineBounds = new Rect(getPaddingLeft(),getPaddingTop(),mMaxGradientWidth,0);
		mBounds = new Rect(0,0,width,height);
		setMeasuredDimension(width, height);
		isplaying = true;
		playable = true;
		mHandler.sendEmptyMessageDelayed(msgId, mInterval);
		msgId = 0x0102;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the first measure or when no touchScanBar drawable was given.
		if(mLineBounds!=null&&mScanLine!=null){
			mScanLine.setBounds(mLineBounds);
			mScanLine.draw(canvas);
		}
	}
	
	public void start(){
		isplaying = true;
		Message msg = mHandler.obtainMessage();
		msg.what = 0x0101;
		if(playable){
			mHandler.sendMessageDelayed(msg, mInterval);
		}
	}
	
	public void stop(){
		isplaying  = false;
	}

	public boolean playable(){
		return playable;
	}
}
