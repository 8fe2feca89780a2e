/*
 * Static helpers whose only state is the lazily built postcode map. Remark lookup falls back from
 * the app-wide remark map to a given name. Postcode lookup loads assets/postcode.txt once through
 * readAssets and normalises city names. Emoji rendering turns text tokens into ImageSpans. The
 * rest cover connectivity, folders, LitePal tag queries, JPEG saving, great-circle distance and
 * emulator detection.
 */
package com.lanvotia.sameway.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.SecondTagDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 备注名、城市邮编、表情文字、网络和文件等公共方法
 */
public class CommonUtils {

	/** 城市邮编表(assets/postcode.txt) */
	private static Map<String, String> postCodeMap;

	/** 表情图片的大小(dp) */
	private static final int EMOJI_SIZE = 20;
	/** 评论里表情图片的大小(dp) */
	private static final int EMOJI_SIZE_COMMENT = 18;

	/**
	 * 好友的备注名，没有备注时为""
	 */
	public static String handlRemark(String userId) {
		String remark = SameWayApplication.staticUserRemarkMap.get(userId);
		// A missing entry gives "" so callers can test it with TextUtils.isEmpty, as the overload
		// below does.
		return remark == null ? "" : remark;
	}

	/**
	 * 有备注名时用备注名，否则用name
	 */
	public static String handlRemark(String userId, String name) {
		String remark = handlRemark(userId);
		return TextUtils.isEmpty(remark) ? name : remark;
	}

	/**
	 * 城市的邮编，城市名带不带"市"都可以；查不到时为""
	 */
	public static synchronized String getPostCodeFromJson(String city) {
		if (TextUtils.isEmpty(city)) {
			return "";
		}
		// Built once on the first call, and the method is synchronized so two threads cannot both
		// build it. The map is assigned before parsing, so a JSON error leaves it empty or
		// partial, and it is never loaded again.
		if (postCodeMap == null) {
			postCodeMap = new HashMap<String, String>();
			try {
				JSONArray array = new JSONArray(readAssets("postcode.txt", SameWayApplication.getContext()));
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// The trailing 市 is stripped from every key and from every query, so "北京市" and
					// "北京" both find key "北京". A later entry with the same stripped name
					// overwrites an earlier one.
					postCodeMap.put(obj.getString("city").replaceAll("市$", ""), obj.getString("postCode"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String code = postCodeMap.get(city.trim().replaceAll("市$", ""));
		return code == null ? "" : code;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network counts; a network that exists but is not yet connected gives
		// false.
		return info != null && info.isConnected();
	}

	/**
	 * 把文字里的表情([微笑]这样的文字和#[face/png/f_static_NNN.png]#)换成图片
	 *
	 * @param textView  显示文字的控件，可以为null
	 * @param isComment 评论里的表情用小一号的图片
	 */
	public static SpannableStringBuilder handler(TextView textView, String content, Context context, boolean isComment) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content == null ? "" : content);
		if (TextUtils.isEmpty(content)) {
			return sb;
		}
		// Both passes below use this one size, which Utils.dip2px computes from 18 for comments or
		// 20 otherwise.
		int size = Utils.dip2px(context, isComment ? EMOJI_SIZE_COMMENT : EMOJI_SIZE);
		Matcher m = Pattern.compile(Constants.emojiALL).matcher(content);
		while (m.find()) {
			Integer resId = EmotionMap.textToPng.get(m.group());
			// A token the pattern matches but textToPng lacks stays as plain text.
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			sb.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher face = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)").matcher(content);
		while (face.find()) {
			// Strips the #[ and ]# wrappers, so "#[face/png/f_static_012.png]#" opens the asset
			// "face/png/f_static_012.png".
			String png = face.group().substring("#[".length(), face.group().length() - "]#".length());
			try {
				InputStream in = context.getAssets().open(png);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// A file that decodes to null gets no span. A missing asset throws IOException,
				// which is printed and skipped so the other faces still render.
				if (bitmap != null) {
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
					sb.setSpan(new ImageSpan(context, scaled), face.start(), face.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * 是动态表情时返回gif的路径(assets里)，否则为""
	 */
	public static String isGif(String content) {
		if (content == null) {
			return "";
		}
		String gif = EmotionMap.textToGif.get(content);
		return gif == null ? "" : gif;
	}

	/**
	 * 读assets里的文本文件(UTF-8)，读不出为""
	 */
	public static String readAssets(String fileName, Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads until -1, so the whole file is held in memory before it is decoded as UTF-8.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Closed in finally so the asset stream is released when reading fails too; an error
			// on close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 建应用的目录和图片、语音目录
	 */
	public static void createSDCardDir() {
		new File(FileAccessUtils.getAPPPath()).mkdirs();
		FileAccessUtils.getImagePath();
		FileAccessUtils.getVoicePath();
	}

	/**
	 * 本地保存的tagCode类的二级标签，name不为空时只要名字含name的
	 */
	public static List<SecondTagDB> getTagsFromJson(String tagCode, String name, Context context) {
		if (TextUtils.isEmpty(name)) {
			// Reads the local LitePal table, not JSON: the type 2 rows of the given tagCode.
			return DataSupport.where("type = 2 and tagCode = ?", tagCode).find(SecondTagDB.class);
		}
		// name is wrapped as "%name%", so "山" matches any tag name that contains it.
		return DataSupport.where("type = 2 and tagCode = ? and tagName like ?", tagCode, "%" + name + "%")
				.find(SecondTagDB.class);
	}

	/**
	 * 存成jpg
	 *
	 * @return 保存的文件
	 */
	public static File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Saved at quality 100. The stream is closed in finally even if compress or flush
			// throws, and the file passed in is returned unchanged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * 两个经纬度之间的距离，米
	 */
	public static double Distance(double long1, double lat1, double long2, double lat2) {
		final double R = 6378137.0; // 地球半径
		// Haversine formula, with longitude passed first. Two points one degree of latitude apart
		// on the same meridian give a = 0.017453 rad and about 111,319 m.
		double a = Math.toRadians(lat1) - Math.toRadians(lat2);
		double b = Math.toRadians(long1) - Math.toRadians(long2);
		double sa2 = Math.sin(a / 2.0);
		double sb2 = Math.sin(b / 2.0);
		return 2 * R * Math.asin(Math.sqrt(sa2 * sa2
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sb2 * sb2));
	}

	/**
	 * 是模拟器
	 */
	public static boolean checkEmulator(Context context) {
		// A single matching build property is enough to return true.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}
}
