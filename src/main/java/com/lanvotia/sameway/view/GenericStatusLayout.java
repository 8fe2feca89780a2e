/*
 * Builds an overlay with a centred progress bar and a centred error text. showLoading and
 * showError choose which child is visible before showing the overlay, and hideLoading hides the
 * whole overlay whichever child was shown.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * BaseActivity的加载状态层，盖在界面内容上：加载中显示进度圈，出错显示提示，平时隐藏
 */
public class GenericStatusLayout extends FrameLayout {

	private final ProgressBar loadingView;
	private final TextView errorView;

	public GenericStatusLayout(Context context) {
		super(context);
		// Clickable, so while it is visible it takes the taps that would otherwise reach the
		// content underneath.
		setClickable(true);
		loadingView = new ProgressBar(context);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		errorView = new TextView(context);
		errorView.setText("加载失败，请稍后重试");
		errorView.setTextColor(Color.GRAY);
		addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Starts hidden until one of the show methods is called.
		setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		setVisibility(View.GONE);
	}

	public void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}
}
