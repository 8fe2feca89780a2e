/*
 * Shows one avatar per Supper item; tapping an avatar opens ProfileActivity for that item's id.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.Supper;

import java.util.ArrayList;

public class SupperAdapter extends CommonAdapter<Supper>{
	/**
	 * The constructor also keeps the list, layout id and a caller-given id; convert reads only
	 * context and the item.
	 */
	private Context context;
	private ArrayList<Supper> data;
	private int itemLayoutId; 
	private String id;
	int dycPostion;
	public SupperAdapter(Context context,ArrayList<Supper> mDatas, int itemLayoutId, String id) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.data = mDatas;
		this.itemLayoutId = itemLayoutId;
		this.id = id;
	}

	@Override
	public void convert(ViewHolder helper, final Supper item, int position) {
		
		ImageView image = helper.getView(R.id.supper_image);
		String headIcon = item.getHeadIcon();
		ImgLoader.displayAvatar(image, headIcon);
		
		// Passes item.getId() under "friendId", the same key the other adapters use.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ProfileActivity.class);
				intent.putExtra("friendId", item.getId());
				context.startActivity(intent);
			}
		});
	}
}
