/*
 * Masks the top two corners of the image into rounded ones on every draw, using a separate layer
 * and a DST_OUT paint to cut quarter circles out of square patches. width doubles as a flag: zero
 * means rf3 and rf4 must be rebuilt from the measured width, and setRadius sets it back to zero.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FootImageView extends ImageView {
    private Paint mPaint, mPaint1;

    public FootImageView(Context context) {
        super(context);
        init();
    }

    public FootImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FootImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#f5f5f5"));
        mPaint1.setColor(Color.parseColor("#f5f5f5"));
    }

    /**
     * radius is in pixels; rf1 and rf2 take their 15 and 30 px sizes from it as fields initialize.
     */
    private int radius = 15, width;
    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    RectF rf1 = new RectF(0, 0, radius, radius);
    RectF rf2 = new RectF(0, 0, radius * 2, radius * 2);
    private RectF rf3, rf4;

    public void setRadius(int radius) {
        this.radius = radius;
        rf1.set(0, 0, radius, radius);
        rf2.set(0, 0, radius * 2, radius * 2);
        width = 0;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the view still measures 0 wide, width stays 0 and the right rectangles are rebuilt on
        // each draw until a real width appears.
        if (width == 0) {
            width = this.getMeasuredWidth();
            rf3 = new RectF(width - radius, 0, width, radius);
            rf4 = new RectF(width - radius * 2, 0, width, radius * 2);
        }
        int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // The layer spans width by width from the top-left, while the patches reach only 2 x
        // radius down, so a 30 px wide view with radius 15 still holds them.
        canvas.saveLayer(0, 0, width, width, null, saveFlags);
        canvas.drawRect(rf1, mPaint);
        mPaint1.setStyle(Paint.Style.FILL);
        mPaint1.setXfermode(xfermode);
        // ------左上角﹀--------------------
        canvas.drawArc(rf2, 180f, 90f, true, mPaint1);
        // ------右上角﹀---------------------
        canvas.drawRect(rf3, mPaint);
        mPaint1.setStyle(Paint.Style.FILL);
        mPaint1.setXfermode(xfermode);
        // ------弧-----------------------
        canvas.drawArc(rf4, -90f, 90f, true, mPaint1);
    }
}
