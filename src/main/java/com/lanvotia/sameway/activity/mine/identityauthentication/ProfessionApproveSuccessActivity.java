/*
 * Shows the profession details the user has had approved, namely company, department and title,
 * taken from the launching Intent. It also offers a button that reopens the profession approval
 * screen in update mode. onCreate sets the layout and title, then binds the views, fills them from
 * the extras and wires the button, in that order, because initData and initEvent use the views
 * initView looks up.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;

public class ProfessionApproveSuccessActivity extends BaseActivity {
    private Button updata_Btn;
    private TextView profession_Name;
    private TextView profession_bumen;
    private TextView profession_touxian;
    private String userId;
    /**
     * Kept so the anonymous click listener can build its Intent from this activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_approve_success);
        context=this;
        setTitleText("职业认证");
        titleBack.setText("我的");
        userId=UserConfig.getInstance(context).getUserId();
        initView();
        initData();
        initEvent();
    }

    private void initView(){
        profession_Name= (TextView) findViewById(R.id.profession_success_name);
        profession_bumen= (TextView) findViewById(R.id.profession_success_bumen);
        profession_touxian= (TextView) findViewById(R.id.profession_success_touxian);
        updata_Btn= (Button) findViewById(R.id.profession_success_ubdate_btn);
    }
    private void initData(){
        Intent intent=getIntent();
        // A missing extra gives null, and the TextView then shows empty text rather than failing.
        profession_Name.setText(intent.getStringExtra("companyName"));
        profession_bumen.setText(intent.getStringExtra("departmentName"));
        profession_touxian.setText(intent.getStringExtra("titleName"));
    }
    private void initEvent(){
        updata_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra "UPDATE" = "1" is what separates this launch from a first-time
                // approval, and finish() removes this screen so Back from the approval screen does
                // not return to stale details.
                Intent intent=new Intent(context,ProfessionApprove.class);
                intent.putExtra("UPDATE","1");
                startActivity(intent);
                finish();
            }
        });
    }
}
