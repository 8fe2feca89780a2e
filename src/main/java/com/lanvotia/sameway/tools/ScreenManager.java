/*
 * Singleton that keeps the open screens in a static Stack, created on the first push. Every method
 * synchronizes on the one instance, so pushes, removals and lookups from different threads do not
 * interleave.
 */
package com.lanvotia.sameway.tools;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开着的界面：BaseActivity创建时加入，销毁时移出；finishAll关闭全部
 */
public class ScreenManager {

	private static Stack<Activity> activityStack;
	private static ScreenManager instance;

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * 加入一个界面
	 */
	public synchronized void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 移出一个界面(不关闭它)
	 */
	public synchronized void removeActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 类名为simpleName的界面开着
	 */
	public synchronized boolean hasActivity(String simpleName) {
		if (activityStack == null) {
			return false;
		}
		for (Activity activity : activityStack) {
			// Matches on the simple class name only, so classes with the same name in different
			// packages count as one.
			if (activity.getClass().getSimpleName().equals(simpleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭全部界面
	 */
	public synchronized void finishAll() {
		if (activityStack == null) {
			return;
		}
		while (!activityStack.isEmpty()) {
			// Popping empties the stack as it goes, and activities already finishing are skipped
			// rather than finished twice.
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
