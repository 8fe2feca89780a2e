/*
 * Builds each page of a ViewPager in code from an AdItem: a center-cropped picture filling a
 * FrameLayout, with the title centered over it in white 16sp text with a black shadow.
 * instantiateItem adds the page to the container and returns the page itself. isViewFromObject
 * then matches it by identity, and destroyItem removes it again.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.AdItem;

import java.util.List;

/**
 * The pages of the hot topics row of the post feed: each page shows a topic's picture and title;
 * a tap opens the topic (InterestMainActivity with its title and extid).
 */
public class AdPagerAdapter extends PagerAdapter {

	private List<AdItem> data;
	private Activity context;

	public AdPagerAdapter(List<AdItem> data, Activity context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager can take the adapter before data arrives;
		// instantiateItem still reads the list directly.
		return data == null ? 0 : data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click listener keeps this page's item; the page opens the topic it was
		// built for.
		final AdItem item = data.get(position);
		FrameLayout page = new FrameLayout(context);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImgLoader.display(image, item.getBackGroundImg());
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setShadowLayer(2, 1, 1, Color.BLACK);
		page.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the Activity, so no new-task flag is needed; the title and extid
				// extras name the topic to open.
				Intent intent = new Intent(context, InterestMainActivity.class);
				intent.putExtra("title", item.getTitle());
				intent.putExtra("extid", item.getExtId());
				context.startActivity(intent);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
