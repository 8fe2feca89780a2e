/*
 * Turns a string into a QR code bitmap with ZXing and shows it in a white dialog above a hint
 * line. show builds everything on each call; encode is the only step that can fail, and on failure
 * no dialog appears.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Context;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 个人二维码：把地址画成二维码显示在对话框里，点一下关闭
 */
public class QRCodeDialog {

	public static void show(String content, Context activity) {
		// Side of the square: three fifths of the screen width, e.g. 648 px on a 1080 px screen.
		int size = activity.getResources().getDisplayMetrics().widthPixels * 3 / 5;
		Bitmap bitmap;
		try {
			bitmap = encode(content, size);
		} catch (WriterException e) {
			// On WriterException the stack trace is printed and show returns without making a
			// dialog.
			e.printStackTrace();
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
		layout.setPadding(pad, pad, pad, pad);

		ImageView image = new ImageView(activity);
		image.setImageBitmap(bitmap);
		layout.addView(image, new LinearLayout.LayoutParams(size, size));

		TextView tip = new TextView(activity);
		tip.setText("扫一扫上面的二维码，加我为好友");
		tip.setTextColor(0xFF666666);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, pad / 2, 0, 0);
		layout.addView(tip);

		// A tap anywhere on the card closes it, and with setCanceledOnTouchOutside a tap outside
		// closes it too.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private static Bitmap encode(String content, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		// The bitmap takes the matrix's own width and height rather than size, so pixels and
		// matrix always match.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major layout: pixel (x, y) is at y * w + x, black for a set module and white
				// otherwise.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
