/*
 * Shows up to six photo cells for a travel plan post, where a null bitmap marks the trailing
 * add-photo placeholder. Bitmaps and their files sit in two parallel lists that must stay
 * index-aligned, and the delete dialog edits both together. Taps go to imageClickListener: an
 * empty cell asks the host to add a photo, a filled one to preview it, and a confirmed delete
 * reports its index after the lists change. Edit taps go to an optional listener set after
 * construction.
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

public class TravelplanSendImageAdapter extends CommonAdapter<Bitmap> {
	private Activity activity;
	private List<File> mFileDatas;
	private imageClickListener listener;
	private OnItemImageEditListenter onItemImageEditListenter;

	public TravelplanSendImageAdapter(Activity activity,List<Bitmap> mDatas,List<File> mFileDatas, int mLayoutId,imageClickListener listener) {
		super(activity, mDatas, mLayoutId);
		this.activity = activity;
		this.mFileDatas = mFileDatas;
		this.listener = listener;
	}
	

	@Override
	public int getCount() {
		// Caps the visible cells at six even when the list is longer, e.g. six photos plus a null
		// placeholder (seven items) shows only the six photos.
		int size = super.getCount()>6?6:super.getCount();
		return size;
	}

	@Override
	public void convert(ViewHolder helper, final Bitmap item, final int position) {
		ImageView img = helper.getView(R.id.send_item_img);
		TextView edit = helper.getView(R.id.send_item_edit);
		TextView del = helper.getView(R.id.send_item_del);
		TextView uploadTxt = helper.getView(R.id.send_item_upload_txt);
		// A null item is the placeholder cell: no image, delete and edit hidden, upload prompt
		// shown; both branches set every view because rows are recycled.
		if(item!=null){
			img.setImageBitmap(item);
			del.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			uploadTxt.setVisibility(View.GONE);
		}else {
			del.setVisibility(View.GONE);
			img.setImageBitmap(null);
			edit.setVisibility(View.GONE);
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
				if(item==null){
					// Passes the list size including the placeholder, e.g. three photos plus the
					// placeholder gives 4.
					listener.clickImage(mDatas.size());
				}else{
					listener.clickImageForLook(position);
				}
				
			}
		});
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemImageEditListenter != null) {
					onItemImageEditListenter.onItemImageEdit(v, position);
				}
			}
		});
	}
	
	private void showDelDialog(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("确定要删除这张照片吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// When the last item is a photo there is no placeholder, so appending null
						// to both lists first means the removal below leaves a placeholder at the
						// end, e.g. six photos become five plus a placeholder.
						if(mDatas.get(mDatas.size() - 1) != null){//列表已满没有添加占位，先补一个空占位
							mDatas.add(null);
							mFileDatas.add(null);
						}
						
						mDatas.remove(position);
						mFileDatas.remove(position);
						
						notifyDataSetChanged();
						
						// Called only after both lists have shrunk and the view was refreshed, so
						// the host sees the new contents along with the removed index.
						listener.clickDel(position);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		builder.setEditTextVisible(false);
		builder.create().show();
	}
	
	
	public interface imageClickListener{
		public void clickImage(int index);
		public void clickDel(int index);
		public void clickImageForLook(int index);
	}
	
	public interface OnItemImageEditListenter{
		public void onItemImageEdit(View view,int position);
	}
	
	public void setOnItemImageEditListenter(OnItemImageEditListenter onItemImageEditListenter){
		this.onItemImageEditListenter = onItemImageEditListenter;
	}
}
