/*
 * Shows a focusable popup that lists image folders, with a check mark on the current one. The list
 * and adapter are built once from the datas list passed in, which is kept by reference, so the
 * rows reflect that same list. setCurFloder moves the check mark by refreshing the adapter. A row
 * tap passes the folder at that position to OnImageDirSelected if one is set; the popup does
 * nothing else on a tap.
 */
package com.lanvotia.sameway.activity.plus.choosephoto;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.plus.choosephoto.util.ImageFloder;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择图片文件夹的弹窗：每个文件夹显示第一张图片、名字和张数，当前文件夹打勾；
 * 点击一个文件夹回调OnImageDirSelected.selected。
 */
public class ListImageDirPopupWindow extends PopupWindow {

	private ListView mListDir;
	private List<ImageFloder> mDatas;
	private ImageFloder curFloder;
	private OnImageDirSelected mImageDirSelected;
	private CommonAdapter<ImageFloder> adapter;

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		super(convertView, width, height, true);
		this.mDatas = datas;
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setTouchable(true);
		setOutsideTouchable(true);
		initViews(convertView);
	}

	private void initViews(View convertView) {
		mListDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		adapter = new CommonAdapter<ImageFloder>(convertView.getContext(), mDatas, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageFloder item, int position) {
				TextView name = helper.getView(R.id.id_dir_item_name);
				TextView count = helper.getView(R.id.id_dir_item_count);
				ImageView image = helper.getView(R.id.id_dir_item_image);
				ImageView choose = helper.getView(R.id.id_dir_choose);
				// Names set by ImageFloder keep the leading slash of the last path segment, so the
				// slash is cut off for display; a name without one is shown as is.
				name.setText(item.getName().startsWith("/") ? item.getName().substring(1) : item.getName());
				count.setText(item.getCount() + "张");
				// The error image is set first, so a recycled row does not keep the previous
				// folder's picture when this folder has no first image path.
				image.setImageResource(R.drawable.ic_error);
				if (!TextUtils.isEmpty(item.getFirstImagePath())) {
					ImageLoader.getInstance().displayImage("file://" + item.getFirstImagePath(), image);
				}
				// The check uses identity, so it shows only when setCurFloder received the same
				// object that is in the list.
				choose.setVisibility(item == curFloder ? View.VISIBLE : View.GONE);
			}
		};
		mListDir.setAdapter(adapter);
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setCurFloder(ImageFloder curFloder) {
		this.curFloder = curFloder;
		adapter.notifyDataSetChanged();
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}
}
