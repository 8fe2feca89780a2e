/*
 * Turns a press-and-hold on the button into recording callbacks. A press starts tracking, moves
 * report whether the finger has gone more than MIN_DELTA_Y pixels up or down from the press point,
 * and a release ends with either cancel (past the limit) or confirm. currentState tracks normal,
 * held and moving, and lastY holds the press point that every distance is measured from. forceStop
 * ends a hold from code by feeding a synthetic release through the same touch path.
 */
package com.lanvotia.sameway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 录音按钮
 */
@SuppressLint("ClickableViewAccessibility")
public class RecordButton extends Button {

	public static final int STATE_NORMAL = 1;
	public static final int STATE_DOWN = 2;
	public static final int STATE_MOING = 3;
	/**
	 * Set after a forced stop so leftover move and release events from the real finger report
	 * nothing; cleared on the next accepted press.
	 */
	boolean isForceStop = false;
	int currentState = STATE_NORMAL;
	/**
	 * Vertical distance in pixels, counted both up and down from the press point, past which a
	 * release cancels instead of confirming.
	 */
	public final int MIN_DELTA_Y = 120;

	float lastX;
	float lastY;

	OnPressedListener onPressedListener;
	
	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * record button status listener
	 * 
	 * @param onPressedListener
	 */
	public void setOnPressedListener(OnPressedListener onPressedListener) {
		this.onPressedListener = onPressedListener;
	}

	/**
	 * @return State of the record button
	 */
	public int getCurrentState() {
		return currentState;
	}
	
	/**
	 *强制停止
	 */
	public void forceStop() {
		
		// The synthetic release is dispatched before isForceStop is set, so it takes the normal
		// release branch: its y equals lastY, the distance is 0, and onConfirm fires before the
		// state returns to normal.
		if (currentState == STATE_DOWN || currentState == STATE_MOING) {
			long uptime = SystemClock.uptimeMillis();
			MotionEvent upEvent = MotionEvent.obtain(uptime, uptime,
					MotionEvent.ACTION_UP, lastX+5, lastY, 0);// 制造一个抬起事件
			dispatchTouchEvent(upEvent);
			upEvent.recycle();
			isForceStop = true;
		}
		

	}
	
	/**
	 * Time of the last handled release, including a forced one, used to throttle new presses.
	 */
	long lastUpTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		 System.out.println("MotionEvent=>" + event.getAction() +
		 "currentState"+currentState);
		float moveDeltaY = 0f;
		boolean ret = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A rejected press, from a non-normal state or too soon after a release, falls through
			// to return true, so it is swallowed without reaching the Button's own handling.
			if (currentState == STATE_NORMAL) {
				
				// ignore presses within 500 ms of the last release
				if(System.currentTimeMillis()-lastUpTime>500){
					lastX = event.getX();
					lastY = event.getY();

					if (onPressedListener != null) {
						onPressedListener.onPressed();
					}
					isForceStop = false;
					currentState = STATE_DOWN;
					break;
				}

			}

			return ret;

		case MotionEvent.ACTION_UP:
			if (currentState == STATE_MOING || currentState == STATE_DOWN) {
				// Example: pressed at y=300 and released at y=150 gives 150 > 120, so onCancel;
				// released at y=250 gives 50, so onConfirm.
				moveDeltaY = Math.abs(event.getY() - lastY);
				if (!isForceStop) {
					if (onPressedListener != null) {
						if (moveDeltaY > MIN_DELTA_Y) {
							onPressedListener.onCancel();
						} else {
							onPressedListener.onConfirm();
						}
					}
					currentState = STATE_NORMAL;
					
					lastUpTime = System.currentTimeMillis();
				}

			}

			break;
		case MotionEvent.ACTION_MOVE:

			if (!isForceStop && (currentState == STATE_DOWN || currentState == STATE_MOING)) {
				moveDeltaY = Math.abs(event.getY() - lastY);
				if (onPressedListener != null) {
					if (moveDeltaY > MIN_DELTA_Y) {
						onPressedListener.onMovingOver();
					} else {
						onPressedListener.onMoving();
					}
				}
				currentState = STATE_MOING;
				break;
			}

			return ret;
		// A cancel from the parent confirms a hold in progress rather than cancelling it, then
		// resets the state.
		case MotionEvent.ACTION_CANCEL:

			if (onPressedListener != null) {
				if (currentState == STATE_MOING || currentState == STATE_DOWN) {
					onPressedListener.onConfirm();
				}
			}
			currentState = STATE_NORMAL;

			break;

		}

		// Release events never reach Button.onTouchEvent, so the view's own click handling does
		// not run for them; rejected presses and moves returned earlier also skip it.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	/**
	 * 按钮监听接口
	 */
	public interface OnPressedListener {

		public void onPressed();

		public void onMoving();

		public void onMovingOver();

		public void onConfirm();

		public void onCancel();

	}

}
