/*
 * Shows a non-cancelable publish menu with four entries. Each entry records an analytics event,
 * opens a different send activity from the hosting Activity, and then cancels the dialog; the add
 * button only cancels it. The Activity passed to a constructor is kept in act and serves as both
 * the inflation context and the starter of every launched screen. showDialog is separate from the
 * menu: it builds a CustomDialog asking the user to pick a destination and, on confirm, opens the
 * destination settings screen for a result.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.activity.plus.diary.DiarySendActivity;
import com.lanvotia.sameway.activity.plus.traveSnapshot.SnapshotSendActivity;
import com.lanvotia.sameway.activity.plus.travelPlan.TravelPlanSendActivity;
import com.umeng.analytics.MobclickAgent;

public class AddDialog extends Dialog implements android.view.View.OnClickListener {
    private RelativeLayout layout;
    /**
     * Hosting activity; every Intent in onClick is created with it and started through it, and
     * both constructors set it before onCreate can run.
     */
    private Activity act;

    public AddDialog(Activity act) {
        super(act);
        this.act = act;
    }

    public AddDialog(Activity act, int theme) {
        super(act, theme);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.dialog_add, null);
        setContentView(layout);
        // Back press does not close the menu; only the add button or one of the four entries
        // closes it, through cancel().
        setCancelable(false);
        initView();
    }

    private void initView() {
        ImageButton radio_add = (ImageButton) findViewById(R.id.radio_add);
        radio_add.setOnClickListener(this);
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl1);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl2);
        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl3);
        RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_add:
                this.cancel();
                break;

            case R.id.rl1:
                MobclickAgent.onEvent(act, "publish_article");
                Intent intent = new Intent(act, DynamicSendActivity.class);
                // Only this entry adds an extra: dynamicType, passed as the string "0" rather than
                // an integer.
                intent.putExtra("dynamicType", "0");
                act.startActivity(intent);
                // The activity is started before the dialog is cancelled, so the new screen opens
                // over the hosting Activity while the menu closes.
                this.cancel();
                break;

            case R.id.rl2:
                MobclickAgent.onEvent(act, "publish_project");
                Intent intent1 = new Intent(act, TravelPlanSendActivity.class);
                act.startActivity(intent1);
                this.cancel();
                break;

            case R.id.rl3:
                MobclickAgent.onEvent(act, "publish_photo");
                Intent intent2 = new Intent(act, SnapshotSendActivity.class);
                act.startActivity(intent2);
                this.cancel();
                break;

            case R.id.rl4:
                MobclickAgent.onEvent(act, "publish_status");
                Intent i = new Intent();
                i.setClass(act, DiarySendActivity.class);
                act.startActivity(i);
                this.cancel();
                break;

            default:
                break;
        }
    }

    public void showDialog(final Activity activity) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("未设置目的地");
        builder.setMessage("选择一个你想去的城市吧");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(act, NewsDestinationActivity.class);
                // The given activity, not act, starts the screen, so the result arrives in that
                // activity's onActivityResult with request code 0.
                activity.startActivityForResult(intent, 0);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
