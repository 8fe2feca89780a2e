/*
 * Builds a title-less, non-cancelable input dialog from the dialog_coin layout, with avatar,
 * title, message, text field, an action button and a close button. Builder inflates the layout,
 * finds the widgets and sets up the dialog in its constructor. Callers then fill the widgets
 * through the getters, set the button text and listener, and call show. The Builder itself handles
 * both buttons' clicks.
 */
package com.lanvotia.sameway.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class InputDialog extends Dialog{
    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
    }


    public static class Builder implements View.OnClickListener {
        Context mContext;

        TextView mTitle;
        TextView mDesc;
        EditText mContent;
        ImageButton mClose;
        ImageView mAvatar;
        Button mButton;
        InputDialog dialog;
        DialogInterface.OnClickListener btn1Listener = null;

        public Builder(Context context) {
            mContext = context;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.dialog_coin, null);


            // The Builder creates its dialog once, so create and getDialog always return this same
            // instance.
            dialog = new InputDialog(mContext, R.style.dialog_game_input_style);
            mAvatar = (ImageView) v.findViewById(R.id.avatar);
            mTitle = (TextView) v.findViewById(R.id.name);
            mDesc = (TextView) v.findViewById(R.id.message);
            mContent = (EditText)v.findViewById(R.id.content);
            mButton = (Button) v.findViewById(R.id.button);
            mClose = (ImageButton)v.findViewById(R.id.close);

            mButton.setOnClickListener(this);
            mClose.setOnClickListener(this);

            // The no-title feature is requested before setContentView, as Android requires window
            // features to be set before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Back press and outside touches do not close the dialog; only the close button or the
            // setCancelable method below changes that.
            dialog.setCancelable(false);
            // Opens the soft keyboard with the dialog and resizes the window so the text field
            // stays above it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        public TextView getTitle() {
            return mTitle;
        }
        public ImageView getImageView() {
            return mAvatar;
        }
        public String getContent(){
            return mContent.getText().toString();
        }
        public InputDialog getDialog(){
            return dialog;
        }

        public TextView getMessage() {
            return mDesc;
        }

        public EditText getEditText(){
            return mContent;
        }

        public void show() {
            dialog.show();
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mButton.setText(text);
            btn1Listener = listener;
        }

        public void setCancelable(boolean cancel){
            if(dialog != null){
                dialog.setCancelable(cancel);
            }
        }

        public InputDialog create() {
            return dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Close only dismisses; any text typed stays in mContent for getContent.
                case R.id.close:
                    dialog.dismiss();
                    break;
                // The action button does not dismiss the dialog; the listener gets the dialog and
                // the button id and must dismiss it itself if needed.
                case R.id.button:
                    if (btn1Listener != null) {
                        btn1Listener.onClick(dialog, v.getId());
                    }
                    break;
            }

        }
    }
}
