/*
 * Binds a grid of report photos, shown four at most, in which a null Bitmap entry stands for the
 * "add photo" cell. convert fills each cell from its Bitmap and sends taps to the
 * ReportImageClickListener, which picks, previews or is told of a deletion. Deleting goes through
 * a confirmation dialog that edits mDatas and mFileDatas together. The two lists must therefore
 * keep the same length and order, so each index names the same photo in both.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.view.dialog.CustomDialog;

import java.io.File;
import java.util.List;

public class ReportImageAdapter extends CommonAdapter<Bitmap> {

	/**
	 * Receives the add, preview and delete events; it is called without a null check, so it must
	 * be set.
	 */
	private ReportImageClickListener listener;
	private Activity activity;
	private List<File> mFileDatas;//已添加的图片文件，与列表数据源一一对应
	
	/**
	 * 
	 * @param listener
	 * @param activity
	 * @param mDatas 列表数据源
	 * @param mFileDatas 已添加的图片文件
	 * @param itemLayoutId
	 */
	public ReportImageAdapter(ReportImageClickListener listener, final Activity activity, List<Bitmap> mDatas,
							List<File> mFileDatas, int itemLayoutId) {
		super(activity, mDatas, itemLayoutId);
		this.listener = listener;
		this.activity = activity;
		this.mFileDatas = mFileDatas;
	}
	
	/**
	 * Caps the visible cells at four, so any entry past index 3 is never drawn.
	 */
	@Override
    public int getCount() {
		int count = super.getCount();
		if (count > 4) {
			count = 4;
		}
        return count;
    }

	@Override
	public void convert(ViewHolder helper, final Bitmap item, final int position) {
		ImageView img = helper.getView(R.id.choose_image);
		TextView del = helper.getView(R.id.item_sfcar_send_image_tv_del);
		TextView uploadTxt = helper.getView(R.id.send_item_upload_txt);
		// A real photo shows its bitmap and the delete button; a null entry clears the image and
		// shows the upload prompt instead.
		if (item != null) {
			img.setImageBitmap(item);
			del.setVisibility(View.VISIBLE);
			uploadTxt.setVisibility(View.GONE);
		} else {
			del.setVisibility(View.GONE);
			img.setImageBitmap(null);
			uploadTxt.setVisibility(View.VISIBLE);
		}
		
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelDialog(position);
			}
		});
		
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the placeholder cell the listener gets mDatas.size(), the full list length,
				// not the cell's position.
				if (item == null) {
					listener.clickImage(mDatas.size());
				} else {
					listener.clickImageForLook(position);
				}
			}
		});
	}
	
	/**
	 * The lists change only when the positive button is pressed; cancelling just closes the
	 * dialog.
	 */
	private void showDelDialog(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("确定要删除这张照片吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 列表已满时末尾没有添加占位，删除前先补上
				if (mDatas.get(mDatas.size() - 1) != null) {
					mDatas.add(null);
					mFileDatas.add(null);
				}
				// Example: four photos and no placeholder, deleting position 1. A null is appended
				// to each list (size 5), then index 1 is removed, leaving three photos and the
				// placeholder at index 3.
				mDatas.remove(position);
				mFileDatas.remove(position);
				notifyDataSetChanged();
				// The listener is told only after both lists and the view are updated.
				listener.clickDel(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setEditTextVisible(false);
		builder.create().show();
	}
	
	public interface ReportImageClickListener {
		void clickImage(int position);
		void clickImageForLook(int position);
		void clickDel(int position);
	}

}
