/*
 * Presents a frameless sheet at the bottom of the screen, built from an AlertDialog, that
 * highlights one of four items and shows or hides an unread dot. Callers set the highlighted index
 * and the dot through setSelectIndex or setHasAttentionRedDot before showing; onStart applies both
 * each time the sheet appears, and dismiss clears the dot flag. A click on the cancel view
 * dismisses the sheet.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.lanvotia.sameway.R;

public class BottomAlertDialog extends DialogFragment implements View.OnClickListener {
    Context context;
    View unread;

    public void setHasAttentionRedDot(boolean hasAttentionRedDot) {
        this.hasAttentionRedDot = hasAttentionRedDot;
    }

    private int fragmentIndex = 0;
    /**
     * Positions match fragmentIndex: 0 is fragment_all and 3 is fragment_attention.
     */
    int[] itemIds = new int[]{R.id.fragment_all, R.id.fragment_destination,R.id.fragment_city,R.id.fragment_attention};
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }
    private boolean hasAttentionRedDot = false;
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().
                    getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout(dm.widthPixels,
                    getDialog().getWindow().getAttributes().height);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
            // The item at fragmentIndex is marked selected and the rest are cleared, e.g. index 2
            // selects fragment_city; this overrides the fragment_all selection made in
            // onCreateDialog.
            for(int i = 0;i<itemIds.length;i++){
                View item =  dialog.getWindow().getDecorView().findViewById(itemIds[i]);
                item.setSelected(i==fragmentIndex);

            }
            // unread was looked up in onCreateDialog, which the fragment runs before onStart, so
            // it is assigned by this point.
            unread.setVisibility(hasAttentionRedDot?View.VISIBLE:View.GONE);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the flag so the dot stays hidden on the next show unless a caller sets it again.
        hasAttentionRedDot = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(),R.layout.dialog_fragment_tutong,null);
        builder.setView(view);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.fragment_all).setSelected(true);
        unread = view.findViewById(R.id.unread);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    public void setSelectIndex(int fragmentIndex,boolean hasUnread) {
        this.fragmentIndex = fragmentIndex;
        hasAttentionRedDot = hasUnread;
    }
}
