/*
 * Loads a picture scaled to fit ww x hh, and from it a pixelated copy that serves only as the
 * BitmapShader of the stroke paint. Finger strokes are painted with that shader onto a transparent
 * layer of the same size, so they reveal the mosaic exactly under the finger. onDraw stacks the
 * picture and that layer at 0,0 and the view measures to the picture's size, so touch coordinates
 * equal bitmap coordinates. load sets up all this state and runs again on revocation, discarding
 * strokes.
 */
package com.lanvotia.sameway.view.mosaicimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 打马赛克：显示一张图片（按 ww x hh 缩放），手指涂过的地方变成马赛克。
 * sourceBitmap 是图片，sourceBitmapCopy 是涂出来的马赛克层（其余透明），
 * combineBitmap 把两层合成一张图。笔画粗细是基础宽度乘 setStrokeMultiples 的倍数，
 * 调节时在中间显示笔画大小的圆，removeStrokeView 去掉它。
 */
public class MosaicImageView extends View {

	public Bitmap sourceBitmap;
	public Bitmap sourceBitmapCopy;
	private Bitmap mosaicBitmap;
	/**
	 * Draws into sourceBitmapCopy; stays null when the picture can't be decoded, and touches are
	 * then refused.
	 */
	private Canvas copyCanvas;
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float baseStrokeWidth;
	private float strokeMultiples = 1.0F;
	private boolean showStrokeView = false;

	public MosaicImageView(Context context, AttributeSet attrs, String filePath, int ww, int hh) {
		super(context, attrs);
		baseStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				context.getResources().getDisplayMetrics());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		previewPaint.setStyle(Paint.Style.STROKE);
		previewPaint.setColor(Color.WHITE);
		previewPaint.setStrokeWidth(3);
		load(filePath, ww, hh);
	}

	private void load(String filePath, int ww, int hh) {
		Bitmap bitmap = ImageUtil.loadBitmap(filePath, ww, hh);
		// On a failed decode every earlier bitmap is kept as it was.
		if (bitmap == null) {
			return;
		}
		// Fits inside ww x hh, scaling up as well as down: 1000x750 into 1080x1920 gives 1.08, so
		// 1080x810.
		float scale = Math.min((float) ww / bitmap.getWidth(), (float) hh / bitmap.getHeight());
		int w = Math.max(1, (int) (bitmap.getWidth() * scale));
		int h = Math.max(1, (int) (bitmap.getHeight() * scale));
		sourceBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// 马赛克图：缩小后不插值放大
		int block = Math.max(1, Math.max(w, h) / 40);
		Bitmap small = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, w / block), Math.max(1, h / block), false);
		mosaicBitmap = Bitmap.createScaledBitmap(small, w, h, false);
		sourceBitmapCopy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		copyCanvas = new Canvas(sourceBitmapCopy);
		strokePaint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Reapplied so the chosen multiple survives a reload.
		strokePaint.setStrokeWidth(baseStrokeWidth * strokeMultiples);
		path.reset();
	}

	public void setStrokeMultiples(float multiples) {
		strokeMultiples = multiples;
		strokePaint.setStrokeWidth(baseStrokeWidth * strokeMultiples);
		showStrokeView = true;
		invalidate();
	}

	/** 去掉笔画大小的提示 */
	public void removeStrokeView() {
		showStrokeView = false;
		invalidate();
	}

	/** 把 foreground 画到 background 上，得到新的一张图 */
	public Bitmap combineBitmap(Bitmap foreground, Bitmap background) {
		// A mutable copy, so background itself is never drawn on; foreground is drawn at 0,0 and a
		// null one yields just the copy.
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		if (foreground != null) {
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(foreground, 0, 0, null);
		}
		return result;
	}

	/** 撤销：重新读图片，去掉所有涂抹 */
	public void revocation(String filePath, int ww, int hh) {
		load(filePath, ww, hh);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (sourceBitmap == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		if (sourceBitmapCopy != null && !sourceBitmapCopy.isRecycled()) {
			canvas.drawBitmap(sourceBitmapCopy, 0, 0, null);
		}
		if (showStrokeView) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, strokePaint.getStrokeWidth() / 2, previewPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (copyCanvas == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showStrokeView = false;
			path.reset();
			path.moveTo(x, y);
			// A tiny segment so a tap without movement still paints a round dot.
			path.lineTo(x + 0.1f, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			path.lineTo(x, y);
			copyCanvas.drawPath(path, strokePaint);
			path.reset();
			invalidate();
			return true;
		}
		// Each move repaints the whole path since the down point; repainting the same shader
		// pixels leaves them unchanged.
		copyCanvas.drawPath(path, strokePaint);
		invalidate();
		return true;
	}
}
