/*
 * A non-cancelable dialog that shows one of two overlay panels, chosen by the mode string given to
 * the three-argument constructor. onCreate sets the layout first and then calls initView, because
 * the findViewById calls need the inflated content. The dialog closes only when one of the two
 * close icons is tapped.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;

public class SelectDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout rldynamic,rlpeople;
    private ImageView dynamic_delete,people_delete;
    private Context context;
    private String mode;

    public SelectDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Only this constructor sets mode; with the two-argument one, mode stays null and onCreate
     * changes neither panel's visibility.
     */
    public SelectDialog(Context context, int theme , String mode) {
    	super(context, theme);
    	this.context = context;
    	this.mode = mode;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_lead);
		// Back presses do not close it; the close icons are the only way out.
		setCancelable(false);
        initView();
		// Any mode other than "dynamic" or "people" leaves both panels at their layout-defined
		// visibility.
		if("dynamic".equals(mode)){
			rldynamic.setVisibility(View.VISIBLE);
			rlpeople.setVisibility(View.GONE);
		}else if("people".equals(mode)){
			rldynamic.setVisibility(View.GONE);
			rlpeople.setVisibility(View.VISIBLE);
		}
		
	}

	private void initView() {

		rldynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
		rlpeople = (RelativeLayout) findViewById(R.id.rl_people);
		dynamic_delete = (ImageView) findViewById(R.id.dynamic_delete);
		people_delete = (ImageView) findViewById(R.id.dynamic_faxiandelete);
		dynamic_delete.setOnClickListener(this);
		people_delete.setOnClickListener(this);

	}


    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.dynamic_delete:
			SelectDialog.this.cancel();
			break;
		case R.id.dynamic_faxiandelete:
			SelectDialog.this.cancel();
			break;
		default:
			break;
		}
    }

   
}
