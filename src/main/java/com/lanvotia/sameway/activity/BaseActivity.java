/*
 * Base for the app's screens. On create it registers with ScreenManager and colours the status
 * bar. setContentView then wraps the caller's layout in a frame with a title bar above a content
 * area, and a GenericStatusLayout lies over that content. Subclasses shape the frame by overriding
 * hasActionBar, getStatusBarStyle and showTitleBarDivider, which are read while onCreate and
 * setContentView run. Taps outside a focused EditText close the keyboard, and a double tap on the
 * title bar calls scrollTop.
 */
package com.lanvotia.sameway.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.ScreenManager;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.StatusBarCompatUtils.StatusBarCompat;
import com.lanvotia.sameway.view.GenericStatusLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 界面的基类：setContentView的布局放在标题栏(返回、标题、右边按钮)下面；hasActionBar
 * 返回false时没有标题栏。状态栏的样式由getStatusBarStyle决定。
 */
public class BaseActivity extends FragmentActivity {

	/** 用户信息接口，systemCheckLogin用它检查登录是否还有效 */
	private static final String CHECK_LOGIN_URL = "http://api.appserver.example:5006/tutong/app/userInfo/queryUserInfo";

	protected Context mContext;
	/** 等待框 */
	protected ProgressDialog waitDialog;

	/** 根布局(标题栏和内容) */
	private RelativeLayout baseLayout;
	protected RelativeLayout titleBarLayout;
	protected FrameLayout contentLayout;
	/** setContentView放进来的布局 */
	protected View mContentView;
	protected TextView titleBack;
	protected TextView titleText;
	protected TextView titleNext;
	protected TextView titleCancel;
	protected View titleDivider;
	/** 内容上的加载状态层 */
	protected GenericStatusLayout genericStatusLayout;
	/** 上次点标题栏的时间，双击标题栏回到顶部 */
	private long lastTitleClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Created before any subclass code runs, so onDestroy can dismiss it without a null check.
		waitDialog = new ProgressDialog(this);
		// Pushed here and removed in onDestroy, so ScreenManager holds each screen only while it
		// lives.
		ScreenManager.getScreenManager().pushActivity(this);
		// Runs before any setContentView, so the style is applied even on screens without a title
		// bar.
		initStatusBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity goes away is dismissed so it does not outlive
		// its window.
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		ScreenManager.getScreenManager().removeActivity(this);
	}

	/**
	 * 是否有标题栏
	 */
	public boolean hasActionBar() {
		return true;
	}

	/**
	 * 状态栏的样式
	 */
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_NORMAL;
	}

	/**
	 * 标题栏下面是否显示分隔线
	 */
	protected boolean showTitleBarDivider() {
		return true;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Without a title bar the layout goes straight into the window, and the first child of
		// android.R.id.content is the inflated root, kept as mContentView.
		if (!hasActionBar()) {
			super.setContentView(layoutResID);
			mContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			return;
		}
		initTitleLayout();
		// Inflated against contentLayout but not attached; addContent then attaches it with
		// MATCH_PARENT in both directions, overriding the root's own size.
		mContentView = LayoutInflater.from(this).inflate(layoutResID, contentLayout, false);
		addContent();
	}

	@Override
	public void setContentView(View view) {
		if (!hasActionBar()) {
			super.setContentView(view);
			mContentView = view;
			return;
		}
		initTitleLayout();
		mContentView = view;
		addContent();
	}

	private void initTitleLayout() {
		baseLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.base_title_layout, null);
		titleBarLayout = (RelativeLayout) baseLayout.findViewById(R.id.base_title_bar);
		contentLayout = (FrameLayout) baseLayout.findViewById(R.id.content_layout);
		titleBack = (TextView) baseLayout.findViewById(R.id.title_back);
		titleText = (TextView) baseLayout.findViewById(R.id.title_text);
		titleNext = (TextView) baseLayout.findViewById(R.id.title_next);
		// 右边的按钮有了文字就显示(很多界面直接给titleNext设文字)
		titleNext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text sets GONE, so clearing titleNext's text also removes the button from
				// the layout.
				titleNext.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		titleCancel = (TextView) baseLayout.findViewById(R.id.title_cancel);
		titleDivider = baseLayout.findViewById(R.id.title_divider);
		titleDivider.setVisibility(showTitleBarDivider() ? View.VISIBLE : View.GONE);
		// Picks up a label set in the manifest or by an earlier setTitle; later setTitle calls are
		// mirrored by the override below.
		titleText.setText(getTitle());
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1秒内点两次算双击
				if (System.currentTimeMillis() - lastTitleClickTime < 1000) {
					scrollTop();
				}
				// The time is stored after every tap, so quick taps keep scrolling. Taps at 0, 600
				// and 1200 ms give two scrolls, because each of the last two comes within 1000 ms
				// of the one before it.
				lastTitleClickTime = System.currentTimeMillis();
			}
		});

		StatusBarStyle style = getStatusBarStyle();
		if (style == StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT) {
			// 透明样式：内容铺满，标题栏盖在上面
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			// An anchor of 0 drops the BELOW rule from the layout file, so the content starts at
			// the top edge and the title bar lies over it.
			params.addRule(RelativeLayout.BELOW, 0);
			contentLayout.setLayoutParams(params);
			// 画在内容上面；不改子控件的顺序，findViewById仍先找到标题栏里的控件
			titleBarLayout.setTranslationZ(1);
		} else if (style == StatusBarStyle.STATUS_BAR_STYLE_GAME || style == StatusBarStyle.STATUS_BAR_STYLE_TRIP) {
			// Game and trip styles paint the bar the same colour as the status bar and switch all
			// title texts and the back arrow to white.
			titleBarLayout.setBackgroundColor(getStatusBarColor(style));
			titleBack.setTextColor(Color.WHITE);
			titleText.setTextColor(Color.WHITE);
			titleNext.setTextColor(Color.WHITE);
			titleCancel.setTextColor(Color.WHITE);
			titleBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
		}
	}

	private void addContent() {
		// Content is added first and the status layer second, so the status layer draws on top and
		// can cover the content.
		contentLayout.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		genericStatusLayout = new GenericStatusLayout(this);
		contentLayout.addView(genericStatusLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(baseLayout);
	}

	private void initStatusBar() {
		StatusBarStyle style = getStatusBarStyle();
		StatusBarCompat.setStatusBarColor(this, getStatusBarColor(style),
				style == StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT);
	}

	private int getStatusBarColor(StatusBarStyle style) {
		switch (style) {
			case STATUS_BAR_STYLE_TRANSPARENT:
				return Color.TRANSPARENT;
			case STATUS_BAR_STYLE_GAME:
				return getResources().getColor(R.color.status_bar_game);
			case STATUS_BAR_STYLE_TRIP:
				return getResources().getColor(R.color.tool_bar_color_trip);
			default:
				return getResources().getColor(R.color.tool_bar_color);
		}
	}

	/**
	 * 双击标题栏时回到列表顶部，有列表的界面覆盖它
	 */
	public void scrollTop() {
	}

	/**
	 * 点输入框以外的地方时是否收起软键盘
	 */
	public boolean shouldDispathEvent() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so one gesture closes the keyboard at most once; the event
		// is always passed on, so the touched view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && shouldDispathEvent()) {
			View v = getCurrentFocus();
			if (v instanceof EditText && !isTouchInView(v, ev)) {
				closeInput();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchInView(View v, MotionEvent ev) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		// Screen coordinates are used on both sides, so the test holds whatever parent the
		// EditText has; touches on the edges count as inside.
		return x >= location[0] && x <= location[0] + v.getWidth()
				&& y >= location[1] && y <= location[1] + v.getHeight();
	}

	/**
	 * 设置标题
	 */
	public void setTitleText(String text) {
		// titleText is set only by setContentView on a screen with a title bar, so call this after
		// that.
		titleText.setText(text);
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * 显示标题栏右边的文字按钮
	 */
	public void setTitleRight(String text) {
		titleNext.setText(text);
		titleNext.setVisibility(View.VISIBLE);
	}

	public void setTitleRight(int resId) {
		setTitleRight(getString(resId));
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// Unchecked cast: the caller's variable type decides T, so a mismatched type fails with
		// ClassCastException at the assignment.
		return (T) findViewById(id);
	}

	/**
	 * 状态栏高度(像素)
	 */
	public int getStatusBarHeight() {
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 关闭软键盘
	 */
	public void closeInput() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// With nothing focused there is no window token to pass, so the call is skipped.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 隐藏底部导航栏(全屏)
	 */
	public void hideNavBar() {
		// IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing these flags,
		// and the LAYOUT flags keep the content from jumping when the bars hide.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 应用回到前台时检查登录是否还有效：带着登录令牌请求一次用户信息，令牌失效(30008)时
	 * RequestCallBackChild提示重新登录
	 */
	public static void systemCheckLogin() {
		String userId = UserConfig.getInstance().getUserId();
		// No stored user id means nobody is logged in, so no request is sent.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		RequestParams params = new RequestParams();
		// The same id is sent both as the user being queried and as the logged-in user.
		params.addBodyParameter("id", userId);
		params.addBodyParameter("loginId", userId);
		new HttpUtilsSign().send(HttpRequest.HttpMethod.POST, CHECK_LOGIN_URL, params, new RequestCallBackChild() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
			}
		});
	}
}
