/*
 * Turns a list of adapter views into a thumbnail block: one child is sized to keep the image's
 * aspect ratio, and two or more become square cells in a grid of up to three columns. setImgWH and
 * the constructor set the image size and scale that onMeasure and onLayout both read. setAdapter
 * builds the children once from the adapter and tags each with its position. onClick passes that
 * position to the item listener.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lanvotia.sameway.util.Utils;

public class ImageCollectionView extends ViewGroup implements View.OnClickListener{
    private Context context;
    AdapterView.OnItemClickListener onItemClickListener;
    BaseAdapter adapter;
    /**
     * Cap for the longer side of a lone image; init replaces it with Utils.Dp2Px(180), and scale
     * is derived from it.
     */
    float maxDimen = 540;           // 保持图片长宽比最大尺寸
    int imgWidth = 1280, imgHeight = 720;              // 单张图片尺寸
    /**
     * Divisor applied to imgWidth and imgHeight in the one-child case, so the longer side comes
     * out at maxDimen.
     */
    float scale = 1;          // 缩放比
    /**
     * Side of every square cell when there are several children, and also the row pitch (plus
     * vSpace) used in onLayout.
     */
    int itemWidth = 180;    // 单个Item宽度
    int hSpace = 10;      // 单个Item水平间距
    int vSpace = 10;      // 单个Item垂直间距

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public ImageCollectionView(Context context) {
        this(context,null);
    }

    public ImageCollectionView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ImageCollectionView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        maxDimen = Utils.Dp2Px(180);
        itemWidth = Utils.Dp2Px(80);
        vSpace = hSpace = Utils.Dp2Px(5);
        imgHeight = Utils.Dp2Px(640);
        imgWidth = Utils.Dp2Px(360);
        // Defaults to a portrait image, so scale is the converted 640 over the converted 180,
        // about 3.56, which gives a lone child about 360/3.56 ≈ 101 by 180 in the same units.
        scale = Math.max(imgWidth,imgHeight) / maxDimen;
    }

    public void setImgWH(int width, int height){
        imgWidth = width;
        imgHeight = height;
        // The longer side sets the scale. With maxDimen at 540, a 1280 x 720 image gives scale
        // 1280/540 ≈ 2.37, so the child is 540 x 303.
        int max = Math.max(width,height);
        scale = (max / maxDimen);
        // A zero size would give scale 0 and a division by zero in measure and layout, so it falls
        // back to 1.
        scale = scale == 0 ? 1 : scale;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = 0;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int totalHeight = 0;
        int widthMode = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = 0;
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int childCount = getChildCount();
        // A single child is measured at exactly the scaled image size, whatever its own layout
        // params say.
        if (childCount == 1) {
            // 长宽比一致
            int widthMeasureSpec_child = MeasureSpec.makeMeasureSpec((int) (imgWidth / scale), MeasureSpec.EXACTLY);
            int heightMeasureSpec_child = MeasureSpec.makeMeasureSpec((int) (imgHeight / scale), MeasureSpec.EXACTLY);
            View view = getChildAt(0);
            view.measure(widthMeasureSpec_child, heightMeasureSpec_child);
            totalHeight = view.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            totalWidth = view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        } else {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                // 跳过GONE状态的控件
                if (view.getVisibility() != View.GONE) {
                    // Each visible child is forced to an itemWidth square; the sums made in this
                    // loop are then replaced by the grid sizes below.
                    int dimen = itemWidth;
                    int widthMeasureSpec_child = MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY);
                    int heightMeasureSpec_child = MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY);
                    view.measure(widthMeasureSpec_child, heightMeasureSpec_child);
                    totalHeight += view.getMeasuredHeight();
                    totalWidth = Math.max(totalWidth, view.getMeasuredWidth());
                }
            }
            // Four children make a 2 x 2 block. Up to three make one row three cells wide. Five or
            // six make two rows, and seven or more make three rows. For example, five children
            // give a height of itemWidth*2+vSpace.
            if (childCount == 4) {
                totalHeight = itemWidth * 2 + vSpace;
                totalWidth = totalHeight;
            } else if (childCount < 4) {
                // Zero children also land here, so an empty view still reserves one row.
                totalHeight = itemWidth;
                totalWidth = itemWidth * 3 + hSpace * 2;
            } else if (childCount < 7) {
                totalHeight = itemWidth * 2 + vSpace;
                totalWidth = itemWidth * 3 + hSpace * 2;
            } else {
                totalHeight = itemWidth * 3 + vSpace * 2;
                totalWidth = itemWidth * 3 + hSpace * 2;
            }

            // 加上内边距
            totalHeight += getPaddingTop() + getPaddingBottom();
            totalWidth += getPaddingLeft() + getPaddingRight();
        }

        // 根据宽高模式设置实际宽高
        if (MeasureSpec.EXACTLY == widthMode) {
            totalWidth = widthSize;
        } else if (MeasureSpec.AT_MOST == widthMode) {
            totalWidth = Math.min(totalWidth, widthSize);
        }
        if (MeasureSpec.EXACTLY == heightMode) {
            totalHeight = heightSize;
        } else if (MeasureSpec.AT_MOST == heightMode) {
            totalHeight = Math.min(totalHeight, heightSize);
        }

        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        if (getChildCount() == 1) {
            View view = getChildAt(0);
            // Uses the same scaled size as onMeasure, so a lone child fills exactly the measured
            // content area.
            view.layout(childLeft, childTop, (int) (imgWidth / scale) + childLeft, (int) (imgHeight / scale) + childTop);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                // 对于4张只能允许2行2列显示
                if (getChildCount() == 4) {
                    if (i % 2 == 0 && i != 0) {
                        childLeft = getPaddingLeft();
                        childTop += itemWidth + vSpace;
                    } else if (i != 0) {
                        // Each cell moves right by the current child's width, which is itemWidth
                        // for every child, so columns stay aligned.
                        childLeft += hSpace + childWidth;
                    }
                } else {
                    if (i != 0 && i % 3 == 0) {
                        childLeft = getPaddingLeft();
                        childTop += itemWidth + vSpace;
                    } else if (i != 0) {
                        childLeft += hSpace + childWidth;
                    }
                }
                view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Old children are dropped before the new ones are built, so calling this again does not
        // stack cells.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++){
            // Each view is built fresh from the adapter with no view to reuse, and its position is
            // stored as a tag for onClick.
            View v = adapter.getView(i,null,null);
            v.setOnClickListener(this);
            v.setTag(i);
            addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // The position comes from the tag set in setAdapter, the view's id is passed as the
            // row id, and the parent argument is null.
            onItemClickListener.onItemClick(null,v,(Integer) v.getTag(),v.getId());
        }
    }
}
