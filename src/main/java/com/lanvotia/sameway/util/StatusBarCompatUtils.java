package com.lanvotia.sameway.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏的颜色和沉浸式
 */
public class StatusBarCompatUtils {

	public static class StatusBarCompat {

		/**
		 * 设置状态栏颜色；透明时内容延伸到状态栏下面
		 *
		 * @param lightStatusBar 状态栏是浅色的(用深色的图标和文字)
		 */
		public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
			if (Build.VERSION.SDK_INT < 21) {
				return;
			}
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
			View decor = window.getDecorView();
			int ui = decor.getSystemUiVisibility();
			if (color == Color.TRANSPARENT) {
				ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			} else {
				ui &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= 23) {
				if (lightStatusBar) {
					ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
			}
			decor.setSystemUiVisibility(ui);
		}

		/**
		 * 界面内容是否给状态栏留出位置
		 */
		public static void setFitsSystemWindows(Window window, boolean fitSystemWindows) {
			ViewGroup contentView = (ViewGroup) window.findViewById(android.R.id.content);
			if (contentView == null) {
				return;
			}
			View child = contentView.getChildAt(0);
			if (child != null) {
				child.setFitsSystemWindows(fitSystemWindows);
				child.requestApplyInsets();
			}
		}
	}
}
