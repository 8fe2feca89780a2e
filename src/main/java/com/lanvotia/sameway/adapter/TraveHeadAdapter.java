/*
 * Binds avatar rows whose only behaviour is a selection mark: tapping the avatar shows the mark
 * and tapping the mark hides it.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

public class TraveHeadAdapter extends CommonAdapter<String>{
	/**
	 * Four references to the same default drawable; convert does not read this array.
	 */
	int[] pic=new int[]{R.drawable.default_image1,R.drawable.default_image1,R.drawable.default_image1,R.drawable.default_image1};
	private Context context;
	private List<String> data;
	private int itemLayoutId; 
	public TraveHeadAdapter(Context context,List<String> data, int itemLayoutId) {
		super(context, data, itemLayoutId);
		this.context = context;
		this.data = data;
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * Neither the String item nor the position is read, so every row behaves alike.
	 */
	@Override
	public void convert(ViewHolder helper, final String item, int position) {
		
		RoundImageView  headIcon = helper.getView(R.id.headphoto);
		// Final so both listeners can toggle it; the selection lives only in this view's
		// visibility and is never written to the data list.
		final  ImageView iv= helper.getView(R.id.select);
		//头像列
		headIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv.setVisibility(View.VISIBLE);
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				iv.setVisibility(View.GONE);
			}
		});
	}

}
