/*
 * Shows up to six picked photos in a list, where a null entry in the bitmap list stands for the
 * "add photo" tile. The bitmap list and mFileDatas are kept index-aligned: a deletion removes the
 * same index from both, while convert reads only the bitmaps. Taps go to the host through
 * imageClickListener for pick, view and delete, and through the optional OnItemImageEditListenter
 * for edit. The host owns both lists and is told of a deletion only after the lists have changed.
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

public class DynamicSendImageAdapter extends CommonAdapter<Bitmap> {
    private Activity activity;

    /**
     * Files parallel to the bitmaps: entry i must belong to bitmap i, with a null at the add tile,
     * because a deletion changes both lists at the same index.
     */
    private List<File> mFileDatas = null;
    /**
     * Called without a null check in the click handlers, so the constructor must be given a
     * non-null listener.
     */
    private imageClickListener listener;

    public DynamicSendImageAdapter(Activity activity, List<Bitmap> mDatas, List<File> mFileDatas, int itemLayoutId, imageClickListener listener) {
        super(activity, mDatas, itemLayoutId);
        this.activity = activity;
        this.mFileDatas = mFileDatas;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Caps the rows at six. With six photos plus the trailing null (seven entries), positions
        // 0 to 5 show and the null is never bound, so a full list has no add tile.
        if (count > 6) {

            count = 6;
        }
        return count;
    }

    @Override
    public void convert(ViewHolder helper, final Bitmap item, final int position) {

        ImageView img = helper.getView(R.id.send_item_img);
        TextView del = helper.getView(R.id.send_item_del);
        TextView uploadTxt = helper.getView(R.id.send_item_upload_txt);

        final TextView edit = helper.getView(R.id.send_item_edit);
        // A null item is the add tile: delete and edit are hidden, and the image is cleared so a
        // reused row view shows no old photo.
        if (item != null) {
            img.setImageBitmap(item);
            del.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            uploadTxt.setVisibility(View.GONE);
        } else {
            del.setVisibility(View.GONE);
            img.setImageBitmap(null);
            edit.setVisibility(View.GONE);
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
                // The add tile passes the current list size, which counts the null entry itself; a
                // photo passes its own position for viewing.
                if (item == null) {
                    // 表示转到相册选择
                    listener.clickImage(mDatas.size());
                } else {
                    listener.clickImageForLook(position);
                }
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit listener may be set after construction or never, so it is read and
                // null-checked at tap time.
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // If the last entry is not null, the list is full and has no add tile, so one null
                // is appended to both lists before removing. Deleting index 2 from [b0..b5] gives
                // [b0,b1,b3,b4,b5,null]; deleting index 0 from [b0,b1,null] appends nothing and
                // gives [b1,null].
                if(mDatas.get(mDatas.size()-1) != null){
                    mDatas.add(null);
                    mFileDatas.add(null);
                }
                mDatas.remove(position);
                mFileDatas.remove(position);
                // The list is refreshed before the host is called, so clickDel receives the
                // removed position after both lists have already shrunk.
                notifyDataSetChanged();
                listener.clickDel(position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();

    }

    public interface imageClickListener {
        void clickDel(int position);

        void clickImage(int position);

        void clickImageForLook(int position);
    }

    public void setOnItemImageEditListenter(OnItemImageEditListenter onItemImageEditListenter) {
        this.onItemImageEditListenter = onItemImageEditListenter;
    }

    private OnItemImageEditListenter onItemImageEditListenter;

    public interface OnItemImageEditListenter {
        void onItemImageEdit(View view, int position);
    }

}
