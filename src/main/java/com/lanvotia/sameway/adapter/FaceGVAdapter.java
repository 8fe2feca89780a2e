/*
 * Builds the grid cells of one emoji page, making a new view on every call without reusing
 * convertView. isAssetFile chooses the kind of cell. Asset pictures are decoded straight from the
 * app's assets, while face texts and the delete key are looked up as drawable resources. Both
 * kinds carry a GONE TextView, so the item's text or path can be read back from the cell without
 * being shown.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.util.EmotionMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One page of the emoji panel. An item is either a face's text ("[微笑]", drawn from
 * EmotionMap, or "emoji_del.png", the delete key): its cell is a FrameLayout whose first child is a
 * hidden TextView holding that text, over the picture; or a face picture file of the assets'
 * face/png folder ("f_static_001.png", or "emotion_del_normal.png"): its cell is a LinearLayout
 * of the picture and a hidden TextView holding the file's asset path.
 */
public class FaceGVAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * True for picture file names except the delete key: "f_static_001.png" gives true, while
	 * "emoji_del.png" and "[微笑]" give false and so take the resource path.
	 */
	private boolean isAssetFile(String item) {
		return item.endsWith(".png") && !"emoji_del.png".equals(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = list.get(position);
		// Picture and cell height in pixels: at a density of 2.0 the 32dp picture is 64px inside a
		// 96px-high cell.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, mContext.getResources().getDisplayMetrics());
		int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mContext.getResources().getDisplayMetrics());
		ImageView image = new ImageView(mContext);
		TextView text = new TextView(mContext);
		text.setVisibility(View.GONE);
		if (isAssetFile(item)) {
			String path = "face/png/" + item;
			text.setText(path);
			// A missing or unreadable asset only prints the error; the cell is still returned,
			// with an empty picture and its path text.
			try {
				InputStream in = mContext.getAssets().open(path);
				image.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
			layout.addView(image, new LinearLayout.LayoutParams(size, size));
			layout.addView(text);
			return layout;
		}
		text.setText(item);
		// A face text not found in EmotionMap gives null, which leaves the picture empty but keeps
		// the text in the cell.
		Integer resId = "emoji_del.png".equals(item) ? Integer.valueOf(R.drawable.emoji_del) : EmotionMap.textToPng.get(item);
		if (resId != null) {
			image.setImageResource(resId);
		}
		FrameLayout layout = new FrameLayout(mContext);
		// AbsListView params because the cell is the grid's direct child.
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
		layout.addView(text);
		layout.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		return layout;
	}
}
