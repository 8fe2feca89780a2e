/*
 * TextView that starts hidden, centres a fixed notice and handles its own clicks by calling the
 * reload listener.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Full-screen notice shown when a page's first load fails: a tap on it asks the screen to load
 * again (ReloadListener.reLoad). loadFail shows it, loadSuccess hides it.
 */
public class NetErrorView extends TextView implements View.OnClickListener {

	public interface ReloadListener {
		void reLoad();
	}

	private ReloadListener reloadListener;

	public NetErrorView(Context context) {
		// Delegates so that both constructors share the setup below.
		this(context, null);
	}

	public NetErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText("网络异常，点击重新加载");
		setVisibility(View.GONE);
		// The view is its own click listener and looks up the callback on each tap, so
		// setReloadListener can be called at any time.
		setOnClickListener(this);
	}

	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	public void loadFail() {
		setVisibility(View.VISIBLE);
	}

	public void loadSuccess() {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap does nothing.
		if (reloadListener != null) {
			reloadListener.reLoad();
		}
	}
}
