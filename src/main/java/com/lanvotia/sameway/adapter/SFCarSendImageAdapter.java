/*
 * Backs a photo grid where each Bitmap entry is a chosen photo and a null entry is the add slot,
 * with mFileDatas holding the matching File at the same index. Binding shows either the photo with
 * a delete button or the upload prompt. Taps go to an optional SFCarImageClickListener. Deletion
 * goes through a confirm dialog that edits both lists in step, and each refresh reports the entry
 * count to an optional count listener.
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

public class SFCarSendImageAdapter extends CommonAdapter<Bitmap> {

    private SFCarImageClickListener listener;
    private Activity activity;
    /**
     * Index i here matches index i of mDatas; the delete dialog edits this list object in place,
     * so the caller's list changes too.
     */
    private List<File> mFileDatas;
    private OnImageCountChangeListenter onImageCountChangeListenter;

    public SFCarSendImageAdapter(Activity activity, List<Bitmap> mDatas, List<File> mFileDatas, int itemLayoutId) {
        this(null, activity, mDatas, mFileDatas, itemLayoutId);
    }

    public SFCarSendImageAdapter(SFCarImageClickListener listener, Activity activity, List<Bitmap> mDatas, List<File> mFileDatas, int itemLayoutId) {
        super(activity, mDatas, itemLayoutId);
        this.listener = listener;
        this.activity = activity;
        this.mFileDatas = mFileDatas;
    }

    /**
     * Item and position are final because the click handlers and the delete dialog run after this
     * bind returns.
     */
    @Override
    public void convert(ViewHolder helper, final Bitmap item, final int position) {
        ImageView img = (ImageView) helper.getView(R.id.image);
        TextView del = (TextView) helper.getView(R.id.item_sfcar_send_image_tv_del);
        TextView uploadtext=(TextView) helper.getView(R.id.send_item_upload_txt);
        if (item != null) {
            img.setImageBitmap(item);
            del.setVisibility(View.VISIBLE);
            uploadtext.setVisibility(View.GONE);
        } else {
            del.setVisibility(View.GONE);
            uploadtext.setVisibility(View.VISIBLE);
            // Clearing the bitmap keeps a reused row from showing its previous photo.
            img.setImageBitmap(null);
        }
        // Also set on the add slot, where the delete button is hidden.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog(position);
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 4-argument form has no click listener.
                if (listener == null)
                    return;
                // The add slot reports the file list size, with the slot counted; a photo reports
                // its own position for viewing.
                if (item == null) {
                    listener.clickImage(mFileDatas.size());
                } else {
                    listener.clickImageForLook(position);
                }
            }
        });
    }

    /**
     * Only confirming changes the lists; position is the one captured when the row was bound.
     */
    private void showDelDialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("确定要删除这张照片吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Example: [a, b, c] with no slot first becomes [a, b, c, null], then removing
                // index 1 gives [a, c, null], so an add slot comes back; [a, null] with index 0
                // removed gives [null].
                if (mDatas.get(mDatas.size() - 1) != null) {
                    mDatas.add(null);
                    mFileDatas.add(null);
                }
                mDatas.remove(position);
                mFileDatas.remove(position);
                // The refresh also fires the count listener through the override below, and
                // clickDel is told the index afterwards.
                notifyDataSetChanged();
                if (listener != null)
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

    /**
     * Overridden so every refresh, including the one after a delete, reports the new entry count.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Entries include the add slot, so 1 means no photo yet.
        if (onImageCountChangeListenter != null)
            onImageCountChangeListenter.onImageCountChange(mDatas.size());
    }

    /**
     * Reports the current count at once, so the listener passed must be non-null.
     */
    public void setOnImageCountChangeListenter(OnImageCountChangeListenter onImageCountChangeListenter) {
        this.onImageCountChangeListenter = onImageCountChangeListenter;
        onImageCountChangeListenter.onImageCountChange(mDatas.size());
    }

    public interface OnImageCountChangeListenter {
        public void onImageCountChange(int count);
    }

    /**
     * clickImage gets the file count for the add slot, clickImageForLook the tapped photo's
     * position, and clickDel the removed position.
     */
    public interface SFCarImageClickListener {
        public void clickImage(int position);

        public void clickImageForLook(int position);

        public void clickDel(int position);
    }
}
