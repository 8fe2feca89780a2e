/*
 * Sizes itself from a height in dp and fills its whole area with a vertical gradient.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 一条从上到下由透明渐变到白色的窄条，放在底部按钮栏上沿，让列表内容淡出
 */
public class LinearGradientView extends View {

	private final Paint paint = new Paint();
	private int heightDp = 10;

	public LinearGradientView(Context context) {
		super(context);
	}

	/** 高度，单位dp */
	public void setHeight(int heightDp) {
		this.heightDp = heightDp;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Converts dp to px, rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, and
		// adding 0.5 gives 28. The width follows the parent's spec as usual.
		int h = (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shader is rebuilt on each draw so it always spans the current height.
		paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.TRANSPARENT, Color.WHITE,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
