/*
 * Image helpers for decoding files at reduced size, shrinking bitmaps toward a byte budget,
 * drawing views into bitmaps, saving JPEGs, resolving picked image URIs, converting to and from
 * Base64, and blurring. The blur works by shrinking the image, averaging the pixels and scaling it
 * back up. Saving uses FileAccessUtils for the default folder and Utils for random names and
 * toasts.
 */
package com.lanvotia.sameway.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、压缩、缩放、保存
 */
public class ImageUtil {

	/** 压缩后的最大字节数 */
	private static final int MAX_SIZE = 300 * 1024;
	/** 读小图时的目标宽高 */
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;

	/**
	 * 按480x800的大小读图片文件，读不出返回null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads width and height into options. The second decodes the pixels
		// with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 以inSampleSize缩小读图片文件
	 */
	public static Bitmap getSmallBitmap(String filePath, int inSampleSize) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Rounds each side's ratio to the target and takes the smaller one: 1920x1080 against 800 by
	 * 480 gives 2.4 and 2.25, both rounded to 2, so the image decodes at 960x540. The floor of 1
	 * covers an image 900 high but 100 wide, whose width ratio rounds to 0.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return Math.max(1, inSampleSize);
	}

	/**
	 * 图片(JPEG 100)大于300K时按比例缩小到300K以内
	 */
	public static Bitmap imageZoom(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Measures the JPEG size at quality 100 in memory only; the bitmap itself is not changed.
		double size = baos.toByteArray().length;
		if (size > MAX_SIZE) {
			// Bytes grow with area, so each side is divided by the square root of the ratio:
			// 1,228,800 bytes is 4 times 300K, so a 2000x1000 bitmap becomes 1000x500.
			double i = size / MAX_SIZE;
			return zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
		}
		return bitmap;
	}

	/**
	 * 缩放到newWidth x newHeight
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors, so the result takes the requested size even if the aspect
		// ratio changes.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * 缩放到newWidth x newHeight
	 */
	public static Bitmap scaleImage(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) {
			return null;
		}
		return zoomImage(bm, newWidth, newHeight);
	}

	/**
	 * 控件当前显示的图片
	 */
	public static Bitmap getViewBitmap(ImageView view, Activity activity) {
		Drawable drawable = view.getDrawable();
		// A bitmap drawable hands back its own bitmap. Other drawables are captured by drawing the
		// whole view.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return drawView(view);
	}

	/**
	 * 当前界面的截图
	 */
	public static Bitmap getCurActBitmap(Activity activity) {
		return drawView(activity.getWindow().getDecorView());
	}

	private static Bitmap drawView(View view) {
		// Sizes are held at 1 or more because createBitmap rejects zero, which a view that has not
		// been laid out reports.
		int w = Math.max(1, view.getWidth());
		int h = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存图片为jpg，文件名随机
	 *
	 * @param toGallery 存到系统相册并提示；否则存到dir
	 * @param dir       保存的目录，为null时存到应用的图片目录
	 * @return 保存的文件，失败时为null
	 */
	public static File saveFile(Bitmap bitmap, Activity activity, boolean toGallery, String dir) {
		if (bitmap == null) {
			return null;
		}
		File folder;
		// Folder choice: public pictures when toGallery, else dir, else the app image folder.
		if (toGallery) {
			folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else if (dir != null) {
			folder = new File(dir);
		} else {
			folder = new File(FileAccessUtils.getImagePath());
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, Utils.getInstance().getUUID() + ".jpg");
		// Only a gallery save tells the user about a failure; otherwise the caller just gets null.
		if (!writeJpeg(bitmap, file)) {
			if (toGallery) {
				Utils.getInstance().showTextToast("保存失败", activity);
			}
			return null;
		}
		if (toGallery) {
			// The scan broadcast asks the media scanner to index the new file so the gallery can
			// list it.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Utils.getInstance().showTextToast("图片已保存到" + folder.getAbsolutePath(), activity);
		}
		return file;
	}

	/**
	 * 把控件显示的图片存到系统相册
	 */
	public static void download(ImageView view, Activity activity) {
		saveFile(getViewBitmap(view, activity), activity, true, null);
	}

	private static boolean writeJpeg(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The return value of compress is ignored; only an IOException from opening, writing
			// or flushing makes this report failure.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// Closing in finally runs on both paths. A failing close is ignored and does
					// not change the result.
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 选图返回的uri对应的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// File URIs already hold the path; other URIs are looked up through the content resolver's
		// DATA column.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null. The cursor is closed on every path, including a throw
			// from getColumnIndexOrThrow.
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Base64字符串转图片
	 */
	public static Bitmap stringtoBitmap(String string) {
		try {
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片转Base64字符串(PNG)
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 毛玻璃效果：缩小后做两遍均值模糊再放大
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		// Works at one eighth size, so an 800x600 image is blurred at 100x75 and then scaled back
		// up, and the upscale smooths it further.
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// Two passes of radius 2 give a softer falloff than a single box pass.
		for (int pass = 0; pass < 2; pass++) {
			pixels = boxBlur(pixels, w, h, 2);
		}
		Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/**
	 * Averages each channel over the (2*radius+1) square around each pixel and skips positions off
	 * the edge. n is 25 inside but 9 at a corner for radius 2, so edges are not darkened, and n is
	 * never 0 because the pixel itself always counts.
	 */
	private static int[] boxBlur(int[] src, int w, int h, int radius) {
		int[] out = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -radius; dy <= radius; dy++) {
					int yy = y + dy;
					if (yy < 0 || yy >= h) {
						continue;
					}
					for (int dx = -radius; dx <= radius; dx++) {
						int xx = x + dx;
						if (xx < 0 || xx >= w) {
							continue;
						}
						int c = src[yy * w + xx];
						// Each channel is masked to 0..255; the sums stay far inside int range
						// because at most 25 values are added.
						a += (c >>> 24) & 0xff;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		return out;
	}
}
