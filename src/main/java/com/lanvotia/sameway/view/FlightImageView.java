/*
 * Draws a flight route card over the image: departure and destination names, start and end labels,
 * the total distance and a centered bitmap, and can then mask the top two corners into rounded
 * ones. Callers hand over a FlightObject and a color mode through setImageData, which stores them
 * and triggers a redraw. onDraw lays everything out again on each pass from the view size and the
 * display metrics taken at construction. Before drawing the names it writes their split lines back
 * into the shared FlightObject. The corner mask is drawn after the content and does not depend on
 * a FlightObject being set.
 */
package com.lanvotia.sameway.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.util.Utils;

public class FlightImageView extends ImageView {
    /**
     * Refreshed from getWidth and getHeight on each content draw, then overwritten with the
     * measured size when corners are drawn; rf3 and rf4 take the measured width.
     */
    int width, height;
    /**
     * Null until setImageData is called; while it is null, onDraw skips all text and bitmap
     * drawing.
     */
    FlightObject flightObject = null;
    Paint paint;
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Both bitmaps are decoded for each view instance as its fields initialize; bm is drawn when
     * whichColor is 0 and bm1 for any other value.
     */
    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_optimization);
    Bitmap bm1 = BitmapFactory.decodeResource(getResources(),
            R.drawable.itinerary_pic_airplane);
    /**
     * 0 selects black text with no overlay; any other value first fills the whole view with
     * half-transparent black and then uses white text.
     */
    int whichColor = 0;

    public FlightImageView(Context context) {
        super(context);
        initWithContent(context);
    }

    public FlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContent(context);
    }

    public FlightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithContent(context);
    }

    /**
     * The metrics come from the Activity's display when the context is an Activity. Otherwise
     * they are copied from the resources, and onDraw uses them for every dp and sp conversion.
     */
    private void initWithContent(Context context) {
        if ((context instanceof Activity)) {
            Display dis = ((Activity) context).getWindow().getWindowManager()
                    .getDefaultDisplay();
            dis.getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        // All three paints are created here, so onDraw relies on every constructor reaching this
        // method; mPaint and mPaint1 share the corner mask color.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#f5f5f5"));
        mPaint1.setColor(Color.parseColor("#f5f5f5"));
    }

    Paint mPaint, mPaint1;
    private boolean isDrawCorner = false;

    /**
     * Toggles the rounded-corner mask, which onDraw draws last, over the image and any flight
     * content.
     */
    public void setIsDrawCorner(boolean flag) {
        isDrawCorner = flag;
        invalidate();
    }

    /**
     * The radius is in pixels, not dp. rf1 and rf2 take their size from the value 15 when the view
     * is built: rf1 is 15x15 and rf2 is 30x30. setRadius rebuilds them.
     */
    int radius = 15;
    float testDp = 0, testDpPlan = 0;
    RectF rf1 = new RectF(0, 0, radius, radius);
    RectF rf2 = new RectF(0, 0, radius * 2, radius * 2);
    /**
     * DST_OUT erases destination pixels wherever the source paints, which is how the quarter
     * circles cut into the square corner patches.
     */
    PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * Updates the left rectangles in place and drops rf3 and rf4, so the next corner draw rebuilds
     * them from the new radius and the current measured width.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        rf1.set(0, 0, radius, radius);
        rf2.set(0, 0, radius * 2, radius * 2);
        rf3 = null;
        rf4 = null;
        invalidate();
    }

    /**
     * Reused across draws; only its height is read, as the gap below the baseline for the second
     * line of a wrapped name.
     */
    Rect rect = new Rect();
    RectF rf3 = null;
    RectF rf4 = null;

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The density values are recomputed on every draw, so at density 2.0 testDp is 60 px and
        // testDpPlan 50 px; each vertical position below adds one of them to a fraction of the
        // height.
        if (flightObject != null && metrics != null) {
            // 将30dp和25dp转换为像素
            testDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    metrics);
            testDpPlan = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    25, metrics);
            width = getWidth();
            height = getHeight();
            // 执行重置
            paint.reset();
            // reset clears the alignment, color and size left by the previous pass, so each draw
            // starts from defaults before the bold 15sp name style is applied.
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // 字号15sp转换为像素
            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 15, metrics));
            //对机场名字进行判断
            if (Utils.isContainChinese(flightObject.departure)) {
                // Names judged Chinese by Utils.isContainChinese wrap after 4 characters and other
                // names after 12. A name up to the limit stays on one line; a longer one, shorter
                // than twice the limit, puts the rest on a second line; from twice the limit on,
                // the second line keeps only the next 3 (or 11) characters plus "...". For
                // example, a 9-character Chinese name gives dep1 = characters 0-3 and dep2 =
                // characters 4-6 followed by "...". departure must be non-null here because
                // length() is called on it.
                if (flightObject.departure.length()>4){
                    if (flightObject.departure.length()<8) {
                        flightObject.setDep1(flightObject.departure.substring(0,4));
                        flightObject.setDep2(flightObject.departure.substring(4,flightObject.departure.length()));
                    }else  {
                        flightObject.setDep1(flightObject.departure.substring(0,4));
                        flightObject.setDep2(flightObject.departure.substring(4,7)+"...");
                    }
                }
            } else {
                // A 30-character name gives dep1 = characters 0-11 and dep2 = characters 12-22
                // plus "..."; a 20-character name splits into 12 and 8.
                if (flightObject.departure.length()>12) {
                    if (flightObject.departure.length()<24) {
                        flightObject.setDep1(flightObject.departure.substring(0,12));
                        flightObject.setDep2(flightObject.departure.substring(12,flightObject.departure.length()));
                    }else  {
                        flightObject.setDep1(flightObject.departure.substring(0,12));
                        flightObject.setDep2(flightObject.departure.substring(12,23)+"...");
                    }
                }
            }
            // Destination follows the same limits and fills des1 and des2; it must also be
            // non-null.
            if (Utils.isContainChinese(flightObject.destination)) {
                if (flightObject.destination.length()>4) {
                    if (flightObject.destination.length()<8){
                        flightObject.setDes1(flightObject.destination.substring(0,4));
                        flightObject.setDes2(flightObject.destination.substring(4,flightObject.destination.length()));
                    } else {
                        flightObject.setDes1(flightObject.destination.substring(0, 4));
                        flightObject.setDes2(flightObject.destination.substring(4, 7) + "...");
                    }
                }
            } else {
                if (flightObject.destination.length()>12) {
                    if (flightObject.destination.length()<24){
                        flightObject.setDes1(flightObject.destination.substring(0,12));
                        flightObject.setDes2(flightObject.destination.substring(12,flightObject.destination.length()));
                    } else {
                        flightObject.setDes1(flightObject.destination.substring(0,12));
                        flightObject.setDes2(flightObject.destination.substring(12,23)+"...");
                    }
                }
            }
            //设置画笔居中
            paint.setTextAlign(Paint.Align.CENTER);
            // Bounds come from the first departure character at the 15sp bold size and also space
            // the destination lines; with an empty departure the bounds from the previous draw
            // remain, and on the first draw they are all zero.
            if (!TextUtils.isEmpty(flightObject.departure)) {
                paint.getTextBounds(flightObject.departure, 0, 1, rect);
            }
            //设置图框颜色
            if (whichColor == 0) {
                paint.setColor(Color.BLACK);
            } else {
                // The overlay covers the whole view at alpha 0x7f and is drawn before any text, so
                // the white text stays on top of it.
                paint.setColor(Color.argb(0x7f, 0, 0, 0));
                canvas.drawRect(0, 0, width, height, paint);
                paint.setColor(Color.WHITE);
            }
            // The line choice repeats the split thresholds above, so dep1 and dep2 are only read
            // right after they were filled. Names are centered at 19% of the width, x 76 on a 400
            // px view; the two-line layout raises the first line by 15 px and lowers the second by
            // the character height.
            if (Utils.isContainChinese(flightObject.departure)) {
                if (flightObject.departure.length()>4) {
                    canvas.drawText(flightObject.getDep1(), width * 0.19f,
                            (height * 0.22f + testDp-15), paint);
                    canvas.drawText(flightObject.getDep2(), width * 0.19f,
                            (height * 0.22f + testDp+rect.height()), paint);
                }else {
                    canvas.drawText(flightObject.getDeparture(), width * 0.19f,
                            (height * 0.22f + testDp), paint);
                }
            }else{
                if (flightObject.departure.length()>12) {
                    canvas.drawText(flightObject.getDep1(), width * 0.19f,
                            (height * 0.22f + testDp-15), paint);
                    canvas.drawText(flightObject.getDep2(), width * 0.19f,
                            (height * 0.22f + testDp+rect.height()), paint);
                }else {
                    canvas.drawText(flightObject.getDeparture(), width * 0.19f,
                            (height * 0.22f + testDp), paint);
                }
            }

            // Destination names are centered at 81% of the width, x 324 on a 400 px view, and use
            // the departure character height for their line spacing.
            if (Utils.isContainChinese(flightObject.destination)) {
                if (flightObject.destination.length()>4) {
                    canvas.drawText(flightObject.getDes1(), width * 0.81f,
                            (height * 0.22f + testDp-15), paint);
                    canvas.drawText(flightObject.getDes2(), width * 0.81f,
                            (height * 0.22f + testDp+rect.height()), paint);
                }else {
                    canvas.drawText(flightObject.getDestination(), width * 0.81f,
                            (height * 0.22f + testDp), paint);
                }
            }else {
                if (flightObject.destination.length()>12) {
                    canvas.drawText(flightObject.getDes1(), width * 0.81f,
                            (height * 0.22f + testDp - 15), paint);
                    canvas.drawText(flightObject.getDes2(), width * 0.81f,
                            (height * 0.22f + testDp + rect.height()), paint);
                } else {
                    canvas.drawText(flightObject.getDestination(), width * 0.81f,
                            (height * 0.22f + testDp), paint);
                }
            }
            // Labels and distance switch to regular 11sp with LEFT alignment, so their x values
            // are left edges; all three share one baseline at 43.8% of the height plus testDp.
            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 11, metrics));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT);
            canvas.drawText("起点", width * 0.145f, 0.438f * height + testDp,
                    paint);
            canvas.drawText("终点", width * 0.789f, 0.438f * height + testDp,
                    paint);
            // Measuring the full string centers it: on a 300 px view, text 100 px wide starts at x
            // 100.
            float textWidth = paint.measureText("总里程:"
                    + flightObject.distance + "km");
            canvas.drawText("总里程:" + flightObject.distance + "km",
                    (width - textWidth) / 2f, 0.438f * height + testDp, paint);

            // The bitmap is centered horizontally with integer division; with height 200 and
            // density 2.0, bm's top is 36 + 50 = 86 px and bm1's is 36 + 60 = 96 px.
            if (whichColor == 0) {
                canvas.drawBitmap(bm, (getWidth() - bm.getWidth()) / 2,
                        0.18f * getHeight() + testDpPlan, paint);
            } else {
                canvas.drawBitmap(bm1, (getWidth() - bm1.getWidth()) / 2,
                        0.18f * getHeight() + testDp, paint);
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
            // 恢复
            canvas.restore();
        }
        // The mask goes into its own layer so that DST_OUT erases only the patches drawn there,
        // not the image below. In each corner a radius-sized square is filled with the mask color,
        // then a quarter pie of a circle with that radius, centered on the square's inner corner,
        // is cut out, leaving only the part outside the rounded edge. With radius 15 the left pie
        // is centered at (15,15) and sweeps from 180 to 270 degrees over rf1.
        if (isDrawCorner) {
            int saveFlags = Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
            canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null,
                    saveFlags);
            // The measured size replaces the values taken from getWidth and getHeight earlier in
            // this draw.
            width = this.getMeasuredWidth();
            height = this.getMeasuredHeight();
            canvas.drawRect(rf1, mPaint);
            mPaint1.setStyle(Paint.Style.FILL);
            mPaint1.setXfermode(pdf);
            // ------左上角﹀--------------------
            canvas.drawArc(rf2, 180f, 90f, true, mPaint1);
            // ------右上角﹀---------------------
            if (rf3 == null) {
                // rf3 and rf4 are built on the first corner draw from the measured width, then
                // reused until setRadius clears them. For example, radius 15 and width 300 give
                // rf3 (285,0,300,15) and rf4 (270,0,300,30).
                rf3 = new RectF(width - radius, 0, width, radius);
            }
            if (rf4 == null) {
                rf4 = new RectF(width - radius * 2, 0, width, radius * 2);
            }
            canvas.drawRect(rf3, mPaint);
            mPaint1.setStyle(Paint.Style.FILL);
            mPaint1.setXfermode(pdf);
            // ------弧-----------------------
            canvas.drawArc(rf4, -90f, 90f, true, mPaint1);
        }
    }

    /**
     * Stores the reference as given, so later changes to the object show on the next redraw;
     * onDraw also writes dep1, dep2, des1 and des2 into it.
     */
    public void setImageData(FlightObject fo, int whichColor) {
        flightObject = fo;
        this.whichColor = whichColor;
        invalidate();
    }

    /**
     * Route data for the view. Names lose one trailing 市 in the constructor and in setDeparture
     * and setDestination; the line fields are filled by onDraw rather than by callers.
     */
    public static class FlightObject {
        String departure;
        String destination;
        String distance;
        //分别存储机场名字第一行，第二行的内容
        String dep1,dep2;
        String des1,des2;

        public String getDes2() {
            return des2;
        }

        public void setDes2(String des2) {
            this.des2 = des2;
        }

        public String getDep2() {
            return dep2;
        }

        public void setDep2(String dep2) {
            this.dep2 = dep2;
        }

        public String getDes1() {
            return des1;
        }

        public void setDes1(String des1) {
            this.des1 = des1;
        }

        public String getDep1() {
            return dep1;
        }

        public void setDep1(String dep1) {
            this.dep1 = dep1;
        }

        public String getDeparture() {
            return departure;
        }

        public void setDeparture(String departure) {
            // Only one trailing 市 is removed, so 上海市 becomes 上海; a null argument throws
            // NullPointerException at endsWith.
            if (departure.endsWith("市")) {
                this.departure = departure.substring(0,
                        departure.length() - 1);
            } else {
                this.departure = departure;
            }
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) {
            if (destination.endsWith("市")) {
                this.destination = destination.substring(0,
                        destination.length() - 1);
            } else {
                this.destination = destination;
            }
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        /**
         * Applies the same suffix stripping as the setters; distance is stored as given and later
         * printed between 总里程: and km.
         */
        public FlightObject(String departure, String destination,
                            String distance) {
            super();


            if (departure.endsWith("市")) {
                this.departure = departure
                        .substring(0, departure.length() - 1);
            } else {
                this.departure = departure;
            }
            if (destination.endsWith("市")) {
                this.destination = destination.substring(0,
                        destination.length() - 1);
            } else {
                this.destination = destination;
            }
            this.distance = distance;
        }

        @Override
        public String toString() {
            return "FlightObject [departure=" + departure + ", destination="
                    + destination + ", distance=" + distance + "]";
        }
    }
}
