/*
 * Helpers for the mosaic editor: loadBitmap decodes a file downsampled to fit a size,
 * getTotateBitmap turns the result upright by an EXIF orientation value, and saveMyBitmap writes a
 * bitmap out as JPEG.
 */
package com.lanvotia.sameway.view.mosaicimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 马赛克编辑用的图片工具：按屏幕大小读图，按EXIF方向旋转，保存为jpg
 */
public class ImageUtil {

	/** 读图片，宽高不超过 maxWidth x maxHeight（按2的倍数缩小） */
	public static Bitmap loadBitmap(String filePath, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size, without allocating pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the factor until both sides fit: a 4000x3000 file with max 1080x1920 goes 1, 2,
		// then 4 (1000x750). A max of zero or less keeps 1.
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / inSampleSize > maxWidth || options.outHeight / inSampleSize > maxHeight)) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 按EXIF的方向旋转图片 */
	public static Bitmap getTotateBitmap(Bitmap bitmap, int orientation) {
		int degree = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		// Normal, flipped or unknown orientations and a null bitmap come back unchanged; otherwise
		// a new rotated bitmap is returned and the input is left as is.
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 保存为jpg */
	public static void saveMyBitmap(File f, Bitmap bitmap) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
}
