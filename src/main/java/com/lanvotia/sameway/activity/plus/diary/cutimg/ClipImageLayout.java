/*
 * Lets the user pan and pinch-zoom a loaded image under a fixed crop frame, then cuts out the
 * framed part. One Matrix is the shared state. fitImage resets it whenever the bitmap, view size
 * or frame ratio changes; drag and scale gestures post onto it; checkBorder pulls it back so the
 * image still covers the frame; clip draws the bitmap through the same matrix. dispatchDraw shades
 * everything outside the frame after the children have drawn.
 */
package com.lanvotia.sameway.activity.plus.diary.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 裁切图片：图片可拖动、缩放，中间一个宽高比为 widthForScale:heightForScale 的框
 * （左右各留20dp），框外变暗；clip() 返回框内的图片。图片总是盖满框。
 */
public class ClipImageLayout extends RelativeLayout {

	private ImageView mZoomImageView;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final RectF mFrame = new RectF();
	private final Paint mPaint = new Paint();
	private int mHorizontalPadding;
	private int hScale = 1, wScale = 1;
	/**
	 * The scale at which the image just covers the frame; pinch zoom is kept between this value
	 * and four times it.
	 */
	private float mMinScale = 1;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleGestureDetector;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		mZoomImageView = new ImageView(context);
		mZoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Example: with mMinScale 0.5 and a current scale of 1.8, a factor of 1.3
						// would give 2.34, which is above the cap of 2.0. The factor therefore
						// becomes 2.0 / 1.8, and the scale lands exactly on the cap.
						if (scale * factor < mMinScale) {
							factor = mMinScale / scale;
						} else if (scale * factor > mMinScale * 4) {
							factor = mMinScale * 4 / scale;
						}
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkBorder();
						mZoomImageView.setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	/** 裁切框的高宽比 */
	public void setHWScale(int heightForScale, int widthForScale) {
		this.hScale = heightForScale;
		this.wScale = widthForScale;
		computeFrame();
		fitImage();
	}

	public void setImageUrl(String url) {
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mBitmap = loadedImage;
				mZoomImageView.setImageBitmap(loadedImage);
				fitImage();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computeFrame();
		fitImage();
	}

	private void computeFrame() {
		float frameWidth = getWidth() - 2 * mHorizontalPadding;
		// Example: a view 1080 wide with mHorizontalPadding of 60 px gives a frame 960 wide. With
		// hScale 3 and wScale 4 the frame is 720 high, centered vertically.
		float frameHeight = frameWidth * hScale / wScale;
		float top = (getHeight() - frameHeight) / 2;
		mFrame.set(mHorizontalPadding, top, mHorizontalPadding + frameWidth, top + frameHeight);
		invalidate();
	}

	/** 图片缩放到刚好盖满框，居中 */
	private void fitImage() {
		// Returns early until both a bitmap and a laid-out frame exist, so whichever comes last,
		// the image load or onSizeChanged, performs the fit.
		if (mBitmap == null || mFrame.width() <= 0 || mFrame.height() <= 0) {
			return;
		}
		// Taking the larger ratio makes both sides at least as big as the frame. Example: a
		// 2000x1000 bitmap and a 960x720 frame give max(0.48, 0.72) = 0.72, so the image becomes
		// 1440x720 and overflows only sideways.
		float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mMinScale = scale;
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
				mFrame.centerY() - mBitmap.getHeight() * scale / 2);
		mZoomImageView.setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 移动后图片仍须盖满框 */
	private void checkBorder() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Each axis is corrected once: an image edge that has moved inside the frame is shifted
		// back by the gap. This relies on the image being at least as large as the frame, so both
		// edges cannot be inside at once.
		if (rect.left > mFrame.left) {
			dx = mFrame.left - rect.left;
		} else if (rect.right < mFrame.right) {
			dx = mFrame.right - rect.right;
		}
		if (rect.top > mFrame.top) {
			dy = mFrame.top - rect.top;
		} else if (rect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging is ignored during a pinch, but the last position is still updated, so the
			// first drag after a pinch does not jump.
			if (event.getPointerCount() == 1 && !mScaleGestureDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				checkBorder();
				mZoomImageView.setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 框外变暗
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
		// 边框
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		canvas.drawRect(mFrame, mPaint);
	}

	/** 裁切框内的图片 */
	public Bitmap clip() {
		// The output has the frame's size in view pixels, not the bitmap's resolution. Translating
		// by the frame's corner maps view coordinates onto it. Without a bitmap the result is an
		// empty bitmap of that size.
		Bitmap bitmap = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
		if (mBitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			canvas.translate(-mFrame.left, -mFrame.top);
			canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		return bitmap;
	}
}
