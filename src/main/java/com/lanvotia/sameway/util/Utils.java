package com.lanvotia.sameway.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.ScreenManager;
import com.lanvotia.sameway.view.dialog.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 常用工具：提示、对话框、尺寸、键盘、设置的存取、系统状态
 */
public class Utils {

	private static Utils instance;

	private Toast toast;

	/** 通知的渠道 */
	private static final String CHANNEL_ID = "sameway_message";
	/** 新消息通知的id */
	private static final int MSG_NOTIFY_ID = 1;
	/** 推送通知的id */
	private static final int PUSH_NOTIFY_ID = 2;
	/** 角标通知的id */
	private static final int BADGE_NOTIFY_ID = 3;

	/**
	 * 两个按钮的对话框的点击回调，requestCode是showTowBtnDialog传入的
	 */
	public interface DialogClickListener {
		void clickLeft(int requestCode);

		void clickRight(int requestCode);
	}

	private Utils() {
	}

	public static synchronized Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	// ---------------------------------------------------------------- 提示

	/**
	 * 显示提示，新的提示替换还在显示的
	 */
	public void showTextToast(String msg, Context context) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void showTextToast(int resId, Context context) {
		showTextToast(context.getString(resId), context);
	}

	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 输入框抖动，提示输入有误
	 */
	public void startShake(Context context, View view) {
		TranslateAnimation shake = new TranslateAnimation(0, dip2px(context, 10), 0, 0);
		shake.setDuration(700);
		shake.setInterpolator(new CycleInterpolator(7));
		view.startAnimation(shake);
	}

	// ---------------------------------------------------------------- 对话框

	/**
	 * 有左右两个按钮的对话框，点击后关闭并回调listener
	 */
	public void showTowBtnDialog(Activity activity, final DialogClickListener listener, final int requestCode,
			String title, String message, String leftText, String rightText) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.clickLeft(requestCode);
			}
		});
		builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.clickRight(requestCode);
			}
		});
		builder.create().show();
	}

	/**
	 * 提示打开GPS，确定后进入系统的位置设置
	 */
	public void showOpenGpsDialog(final Activity activity) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("为了更准确的定位，请打开GPS");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.create().show();
	}

	/**
	 * 提示先绑定手机号，确定后进入绑定手机
	 */
	public static void showIsBindPhoneDialog(final Activity activity) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("为了您的安全，请先绑定手机号码！");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("绑定手机", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, NewsRegisterActivity.class);
				intent.putExtra("type", "bindphone");
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 有相机权限
	 */
	public boolean hasCameraPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 提示没有相机权限，确定后进入本应用的系统设置
	 */
	public void showCameraPersimission(final Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("无法使用相机，请在设置中允许途同使用相机");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						android.net.Uri.fromParts("package", context.getPackageName(), null));
				context.startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * 宽度占满屏幕的弹出窗口，点外面关闭
	 */
	public PopupWindow getPopWindow(View view, Activity activity) {
		PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		return pop;
	}

	/**
	 * 按内容大小的弹出窗口，点外面关闭
	 */
	public PopupWindow getPopWindow2(View view, Activity activity) {
		PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		return pop;
	}

	// ---------------------------------------------------------------- 尺寸

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int Dp2Px(float dp) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int dp2px(int dp, Context activity) {
		return dip2px(activity, dp);
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	// ---------------------------------------------------------------- 键盘

	public void hideSoftKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showSoftKeyboard(View view, Context context) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	// ---------------------------------------------------------------- 本地设置

	/**
	 * 读文件name里key的值
	 */
	public String getSharedPreferences(String name, String key, String defValue, Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 把value存到文件name的key下
	 */
	public void editSharedPreferences(String name, String key, String value, Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public void removeSharedPreferences(String name, String key, Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}

	/**
	 * 记下推送是否已绑定
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences("sameway", Context.MODE_PRIVATE);
		sp.edit().putBoolean("bind_flag", flag).commit();
	}

	// ---------------------------------------------------------------- 字符串和日期

	/**
	 * 手机号：1开头的11位数字，第二位3-9
	 */
	public boolean isMobileNO(String mobiles) {
		return !TextUtils.isEmpty(mobiles) && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 密码只能是字母、数字和英文符号(不含空格和汉字)
	 */
	public boolean isABCOrSign(String str) {
		return !TextUtils.isEmpty(str) && Pattern.matches("^[\\x21-\\x7e]+$", str);
	}

	/**
	 * 含有汉字
	 */
	public static boolean isContainChinese(String str) {
		return str != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	/**
	 * 城市名去掉末尾的"市"，空的返回""
	 */
	public String getCityIntercept(String city) {
		if (TextUtils.isEmpty(city)) {
			return "";
		}
		return city.replaceAll("市$", "");
	}

	/**
	 * 格式化日期：1 yyyy-MM-dd，4 yyyy-MM-dd HH:mm，7 yyyy-MM-dd HH:mm:ss
	 */
	public String SimpleFormat(Date date, int type) {
		String pattern;
		switch (type) {
			case 1:
				pattern = "yyyy-MM-dd";
				break;
			case 4:
				pattern = "yyyy-MM-dd HH:mm";
				break;
			default:
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 两个经纬度之间的距离，公里，保留一位小数
	 */
	public String getDistance(double lng1, double lat1, double lng2, double lat2) {
		double km = CommonUtils.Distance(lng1, lat1, lng2, lat2) / 1000;
		return new DecimalFormat("0.0").format(km);
	}

	public String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 本地生成的id：时间戳(秒)加三位随机数
	 */
	public int getOnlyId() {
		int seconds = (int) (System.currentTimeMillis() / 1000 % 1000000);
		return seconds * 1000 + new Random().nextInt(1000);
	}

	/**
	 * 签名用的设备标识，第一次用时生成并保存
	 */
	public String getUUIDForSign(Context context) {
		String uuid = getSharedPreferences("device", "uuid_for_sign", "", context);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			editSharedPreferences("device", "uuid_for_sign", uuid, context);
		}
		return uuid;
	}

	/**
	 * 当前用户的勋章(0-没有 1-名人 2-网红)
	 */
	public int getDycMedal(Context context) {
		return UserConfig.getInstance(context).getCelebrityMedal();
	}

	// ---------------------------------------------------------------- 系统状态

	public boolean isNetworkAvailable(Context context) {
		return CommonUtils.isNetworkAvailable(context);
	}

	public TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 已安装包名为packageName的应用
	 */
	public boolean isClientInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * GPS或网络定位打开了
	 */
	public static boolean isOPenGPS(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}

	/**
	 * 系统允许模拟位置
	 */
	public static boolean getAllowMockLocation(Context context) {
		return "1".equals(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION));
	}

	/**
	 * 本应用在前台
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 本应用在后台运行
	 */
	public static boolean isBackground(Context context) {
		return !isTopActivity(context);
	}

	/**
	 * 名为className的界面开着(只比较类名，不比较包名)
	 */
	public boolean isActivityLauncher(Context context, String className) {
		String simpleName = className.substring(className.lastIndexOf('.') + 1);
		return ScreenManager.getScreenManager().hasActivity(simpleName);
	}

	// ---------------------------------------------------------------- 图片

	/**
	 * 读资源图片，用RGB_565省内存
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 把图片存成图片目录下的fileName.jpg，失败时返回null
	 */
	public File saveDrawableToSD(Drawable drawable, String fileName) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			if (w <= 0 || h <= 0) {
				return null;
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		File file = new File(FileAccessUtils.getImagePath(), fileName + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	// ---------------------------------------------------------------- 声音和通知

	/**
	 * 按新消息提醒的设置响铃、振动
	 */
	public static void AlertMessageType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sameway", Context.MODE_PRIVATE);
		if (!sp.getBoolean("message_is_open", true)) {
			return;
		}
		if (sp.getBoolean("message_is_sound", true)) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (sp.getBoolean("message_is_vibrate", true)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
		}
	}

	/**
	 * 聊天消息的通知，点击打开intent
	 */
	public void showMsgNotification(Intent intent, int icon, String tickerText, String contentTitle, String contentText) {
		notify(MSG_NOTIFY_ID, true, intent, icon, tickerText, contentTitle, contentText);
	}

	/**
	 * 推送的通知
	 *
	 * @param isDeskNotify 是否在通知栏显示
	 * @param autoCancel   点击后是否消失
	 */
	public void showNotification(boolean isDeskNotify, boolean autoCancel, Intent intent, int icon,
			String tickerText, String contentTitle, String contentText) {
		if (!isDeskNotify) {
			return;
		}
		notify(PUSH_NOTIFY_ID, autoCancel, intent, icon, tickerText, contentTitle, contentText);
	}

	/**
	 * 应用图标的角标：有新消息时显示一条不响铃的通知
	 */
	public void updateBadge(int icon) {
		Context context = SameWayApplication.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		notify(BADGE_NOTIFY_ID, true, intent, icon, null, "途同", "您有新的消息");
	}

	private void notify(int id, boolean autoCancel, Intent intent, int icon, String tickerText,
			String contentTitle, String contentText) {
		Context context = SameWayApplication.getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(icon)
				.setTicker(tickerText)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pi)
				.setAutoCancel(autoCancel)
				.setWhen(System.currentTimeMillis());
		nm.notify(id, builder.build());
	}
}
