/*
 * Builds a dialog anchored at the bottom of the screen. It shows either a pair of buttons or a
 * single button, depending on which of the positive and negative labels were set, plus a cancel
 * button that dismisses it. Builder collects the labels and listeners. create then inflates the
 * layout, sizes and animates the window, and wires each visible button to call its listener with
 * the dialog and the matching button constant. The Builder's setters take effect only if they run
 * before create, because create reads their values once.
 */
package com.lanvotia.sameway.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvotia.sameway.R;

public class BottomChooseDialog extends Dialog {
    public BottomChooseDialog(Context context) {
        super(context);
    }

    public BottomChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String confirm_btnText;
        private String cancel_btnText;
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The resource id is resolved through context.getText at call time, so the label is fixed
         * here rather than in create.
         */
        public Builder setPositiveButton(int confirm_btnText, DialogInterface.OnClickListener listener) {
            this.confirm_btnText = (String) context.getText(confirm_btnText);
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String confirm_btnText, DialogInterface.OnClickListener listener) {
            this.confirm_btnText = confirm_btnText;
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int cancel_btnText, DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context.getText(cancel_btnText);
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String cancel_btnText, DialogInterface.OnClickListener listener) {
            this.cancel_btnText = cancel_btnText;
            this.cancel_btnClickListener = listener;
            return this;
        }

        @SuppressLint("WrongViewCast")
        public BottomChooseDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final BottomChooseDialog dialog = new BottomChooseDialog(context, R.style.transparentFrameWindowStyle);
            View layout = inflater.inflate(R.layout.dialog_bottom_choose, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //---set the dialog to display at the bottom of the screen---
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            // The window attributes are edited in place and then reapplied through
            // onWindowAttributesChanged, giving a full-width window as tall as its content.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = context.getResources().getDisplayMetrics().widthPixels;

            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(wl);
            // Tapping outside the window also dismisses the dialog, in addition to the cancel
            // button below.
            dialog.setCanceledOnTouchOutside(true);
            Button btOntBt = (Button) layout.findViewById(R.id.dialog_bottom_choose_bt_onebt);
            Button btTwoBt1 = (Button) layout.findViewById(R.id.dialog_bottom_choose_bt_twobt1);
            Button btTwoBt2 = (Button) layout.findViewById(R.id.dialog_bottom_choose_bt_twobt2);
            Button btCancel = (Button) layout.findViewById(R.id.dialog_bottom_choose_bt_cancel);
            LinearLayout llTwoBt = (LinearLayout) layout.findViewById(R.id.dialog_bottom_choose_ll_twobt);
            // Both layouts start hidden, so the branches below show exactly one of them, or
            // neither when no label was set.
            btOntBt.setVisibility(View.GONE);
            llTwoBt.setVisibility(View.GONE);
            // Two labels give the side-by-side pair: the positive text on the first button and the
            // negative text on the second.
            if (confirm_btnText != null && cancel_btnText != null) {
                llTwoBt.setVisibility(View.VISIBLE);
                btTwoBt1.setText(confirm_btnText);
                btTwoBt2.setText(cancel_btnText);
                // A button whose listener is null gets no click handler, so tapping it does
                // nothing; these handlers never dismiss, so a listener that wants the dialog
                // closed must do it itself.
                if (confirm_btnClickListener != null) {
                    btTwoBt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives this dialog and BUTTON_POSITIVE, following the
                            // DialogInterface convention for button callbacks.
                            confirm_btnClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

                if (cancel_btnClickListener != null) {
                    btTwoBt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel_btnClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else if (confirm_btnText != null) {
                // Only the positive label was set: the single button shows it and reports
                // BUTTON_POSITIVE.
                btOntBt.setVisibility(View.VISIBLE);
                btOntBt.setText(confirm_btnText);
                if (confirm_btnClickListener != null) {
                    btOntBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirm_btnClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

            } else if (cancel_btnText != null) {
                // Only the negative label was set: the same single button is reused and reports
                // BUTTON_NEGATIVE instead.
                btOntBt.setVisibility(View.VISIBLE);
                btOntBt.setText(cancel_btnText);
                if (cancel_btnClickListener != null) {
                    btOntBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel_btnClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            // The cancel button is wired whatever labels were set and only dismisses; it calls
            // neither listener.
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
