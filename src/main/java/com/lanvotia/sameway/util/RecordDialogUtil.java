/*
 * Shows a borderless 150dp-square dialog during voice recording. The dialog switches between a
 * recording panel, with a volume icon and a running chronometer, and a tip panel for the too-short
 * and cancel messages. The dialog is created in the constructor, but its layout is inflated lazily
 * on the first show(), so each display method calls show() before touching any view. The
 * chronometer's tag acts as a started flag, so repeated displayRecording calls start timing only
 * once; stopChronometer clears that flag. hide() measures from the chronometer base to keep the
 * dialog up for at least one second, deferring the hide through this class's Handler callback.
 */
package com.lanvotia.sameway.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class RecordDialogUtil implements Handler.Callback {
    private static final int WHAT_FINISH = 0;
    /**
     * Minimum visible time in milliseconds, measured from the chronometer base rather than from
     * when the dialog appeared.
     */
    private static final long DEFAULT_DISPLAY_TIME = 1000;
    static RecordDialogUtil inst;
    Context context;
    private View view;
    RelativeLayout recordPanel;
    LinearLayout tipsPanel;
    ImageView mVolume;
    TextView mText;
    Chronometer mChronometer;
    ImageView mImg;
    TextView mTip;

    Dialog dlg = null;

    Handler handler = null;

    public RecordDialogUtil(Context context) {
        // The Handler uses the constructing thread's looper, so the deferred hide in handleMessage
        // runs on that thread.
        handler = new Handler(this);
        this.context = context;
        dlg = new AlertDialog.Builder(context).create();
        // Non-cancelable, so a back press cannot close the dialog in the middle of a recording.
        dlg.setCancelable(false);
    }

    /**
     * Inflates the layout and caches the views of both panels; show() calls it only while view is
     * still null.
     */
    public void init() {
        view = View.inflate(context, R.layout.dialog_chat_record, null);

        recordPanel = (RelativeLayout) view.findViewById(R.id.panel_record);
        tipsPanel = (LinearLayout) view.findViewById(R.id.panel_tip);

        mVolume = (ImageView) view.findViewById(R.id.volume);
        mText = (TextView) view.findViewById(R.id.tips);
        mChronometer = (Chronometer) view.findViewById(R.id.time);

        mImg = (ImageView) view.findViewById(R.id.img);
        mTip = (TextView) view.findViewById(R.id.text);

        dlg.setContentView(view);
    }

    public void displayShortTime() {
        show();
        // hide() runs right after show(); if recording began 400 ms ago, a message is posted with
        // the full 1000 ms delay, so the tip stays visible for another second instead of
        // vanishing.
        hide();

        recordPanel.setVisibility(View.GONE);
        tipsPanel.setVisibility(View.VISIBLE);

        mImg.setImageResource(R.drawable.icon_clock);
        mTip.setText("说话时间太短");

        // Stopped after hide() has read the base; stopping does not reset the base.
        stopChronometer();
    }


    public void displayCancel() {
        show();

        recordPanel.setVisibility(View.GONE);
        tipsPanel.setVisibility(View.VISIBLE);

        mImg.setImageResource(R.drawable.icon_ashbin);
        mTip.setText("松开手指,取消发送");

    }
    public  void stopChronometer(){
        // A false tag marks the chronometer as stopped, so the next displayRecording resets its
        // base and restarts it.
        mChronometer.setTag(false);
        mChronometer.stop();
    }
    public void displayRecording(double volumn) {
        show();
        Object chronometerStartFlag = mChronometer.getTag();
        // A null tag means the chronometer has never been started.
        if(chronometerStartFlag == null || !(Boolean)chronometerStartFlag) {
            // Resetting the base makes both the displayed time and hide()'s one-second check count
            // from this recording's start.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            mChronometer.setTag(true);
        }

        recordPanel.setVisibility(View.VISIBLE);
        tipsPanel.setVisibility(View.GONE);

        int resid;
        // Four volume bands pick the icon: 40 gives icon 1, 50 gives icon 2, 60 gives icon 3, and
        // 65 or more gives icon 4.
        if (volumn < 45) {
            resid = (R.drawable.voice_icon_dynamic_1);
        } else if (volumn < 55) {
            resid = (R.drawable.voice_icon_dynamic_2);
        } else if (volumn < 65) {
            resid = (R.drawable.voice_icon_dynamic_3);
        } else {
            resid = (R.drawable.voice_icon_dynamic_4);
        }
        mVolume.setImageResource(resid);

    }

    void show() {
        dlg.show();
        // Runs on the first call only: inflates the views, sizes the window to 150dp square and
        // gives it a transparent background.
        if (view == null) {
            this.init();
            dlg.getWindow().setLayout(Utils.dip2px(context, 150),
                    Utils.dip2px(context, 150));
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void hide() {
        // keep the dialog visible for at least DEFAULT_DISPLAY_TIME
        if(SystemClock.elapsedRealtime() - mChronometer.getBase() < DEFAULT_DISPLAY_TIME) {
            // The delay is the full DEFAULT_DISPLAY_TIME, not the time remaining; the chronometer
            // keeps running until handleMessage stops it.
            handler.sendEmptyMessageDelayed(WHAT_FINISH, DEFAULT_DISPLAY_TIME);
        }else {
            dlg.hide();
            stopChronometer();
        }
    }

    /**
     * Closes the dialog at once, with no minimum display time, and leaves the chronometer
     * untouched.
     */
    public void dismiss(){
        dlg.dismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_FINISH:
                dlg.hide();
                stopChronometer();
                return false;
        }
        return false;
    }
}
