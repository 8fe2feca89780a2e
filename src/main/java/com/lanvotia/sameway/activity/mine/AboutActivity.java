/*
 * Shows the installed version and the about-screen actions, and on creation asks the server
 * whether a newer version exists. checkVersin stores the returned version, description, download
 * address and update state in fields and reveals newVersion. The update click only opens
 * showDialog while that view is visible, so those fields are filled before they are read.
 * showDialog starts UpdateService with the download address, either as an optional choice or, when
 * updateState is "2", as the only button on a dialog that cannot be cancelled. The remaining
 * clicks open the store listing, a share panel, help or the service agreement.
 */
package com.lanvotia.sameway.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.WanzhuanEntranceActivity;
import com.lanvotia.sameway.activity.login.ProtocolActivity;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.services.UpdateService;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Filled only by the "10001" response branch and null until then.
	 */
	String version,description,uploadAddr,updateState;
	TextView mVersion;
	View newVersion;
	/**
	 * The page that shared links point to; it is passed to the share setup in onClick.
	 */
	private String url="http://admin.travelapp.example:5009/tutong/app/share/appSharePage";
	private String shareContent="在旅途中找到一个走心的人";//友盟的分享内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleText("关于我们");
		
		((TextView)findViewById(R.id.about_version)).setText("途同 "+getAppVersionName());
		mVersion=(TextView) findView(R.id.version);
		newVersion=findViewById(R.id.view_new_version);
		
		// Sends the same versionName that is displayed above, which is an empty string if the
		// package lookup failed.
		checkVersin(getAppVersionName());
	}
	public String getAppVersionName() {    
        String versionName = "";   
        PackageManager pm = this.getPackageManager();
        try{
            PackageInfo  packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName ;      
        } catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
        
        return versionName;
   } 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_version:// 版本更新
			// Visibility works as the readiness flag: newVersion is shown only after the update
			// fields were parsed.
			if (newVersion.getVisibility() == View.VISIBLE) {
				showDialog(version,description,uploadAddr,updateState);
			}
			break;
		case R.id.about_like:// 赞赏
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" +getPackageName()));
			// judge returns true when no activity can handle the market intent; a toast is shown
			// in that case because startActivity would throw ActivityNotFoundException.
			if (judge(this, intent)) {
				Utils.getInstance().showTextToast("没有找到应用市场", this);
			} else {
				startActivity(intent);
			}
			break;
		case R.id.about_share:// 分享
			// 初始化平台
			UMengUtil.initData(this,shareContent, url, "http://api.travelapp.example:5003/tutong/img/512.png", UMengUtil.title);
			// Limits the share panel to the five listed platforms before it opens.
			UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
			UMengUtil.mController.openShare(this, new MSnsPostListener(this));
			break;
		case R.id.about_help:// 帮助
			startActivity(new Intent(this, WanzhuanEntranceActivity.class));
			break;
		case R.id.about_law:// 服务协议
			startActivity(new Intent(this, ProtocolActivity.class));
			break;
		}
	}
	public boolean judge(Context context, Intent intent) {
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		// Treats both a null and an empty resolver list as "nothing can handle this".
		if (infos == null || infos.size() <= 0) {
			return true;
		}
		return false;
	}
	
	
	private void showDialog(String version,String description,final String uploadAddr,String updateState){
		final RelativeLayout layout=(RelativeLayout) View.inflate(this, R.layout.dialog_update,null);
		final Dialog dialog=new AlertDialog.Builder(this).create();
        // AlertDialog installs its own content when it is first shown, so the custom layout is set
        // after show(); setting it earlier would be replaced.
        dialog.show();
        dialog.getWindow().setContentView(layout);

        TextView tv_update_message=(TextView) layout.findViewById(R.id.update_message);
        tv_update_message.setText(description);
        final Button bt_cancle=(Button) layout.findViewById(R.id.dialog_update_bt_cancle);
        Button bt_ok=(Button) layout.findViewById(R.id.dialog_update_bt_ok);
        final Button bt_qiangzhiOK=(Button) layout.findViewById(R.id.dialog_update_bt_qiangzhiok);
        
        // Becomes the setCancelable value below: false blocks the back key and outside touches, so
        // a forced update leaves only the download button.
        boolean coerce=true;//是否可以触摸空白处取消Dialog
        if("2".equals(updateState)){//强制更新
        	coerce=false;
        	bt_qiangzhiOK.setVisibility(View.VISIBLE);
        	bt_cancle.setVisibility(View.GONE);
        	bt_ok.setVisibility(View.GONE);
        	bt_qiangzhiOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(AboutActivity.this, UpdateService.class);
	        		it.putExtra("uploadAddr", uploadAddr);
	        		startService(it);
	        		// The dialog stays open during a forced update, so the button is disabled to
	        		// stop a second service start.
	        		bt_qiangzhiOK.setText("正在下载...");
	        		bt_qiangzhiOK.setEnabled(false);
				}
			});
        }else{//正常更新
        	bt_cancle.setVisibility(View.VISIBLE);
        	bt_ok.setVisibility(View.VISIBLE);
        	bt_qiangzhiOK.setVisibility(View.GONE);
        	bt_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!"2".equals(updateState))
						dialog.dismiss();
				}
			});
        	bt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(AboutActivity.this, UpdateService.class);
	        		it.putExtra("uploadAddr", uploadAddr);
	        		startService(it);
					dialog.dismiss();
				}
			});
        }
        // Applied once both branches have configured their buttons, using the value the
        // forced-update branch may have cleared.
        dialog.setCancelable(coerce);
	}
	
	public void checkVersin(String _version){
		HttpUtilsSign http=new HttpUtilsSign();
		RequestParams params=new RequestParams();
		params.addBodyParameter("phoneType", "1");
		params.addBodyParameter("currentVersion", _version);
    	String url="http://api.travelapp.example:5006/tutong/app/system/checkSystemVersionUpdate";
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBackChild() {
			/**
			 * 获取数据失败时回调
			 */
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Uses the application context for the toast, because the callback can run after
				// the activity has gone.
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					String resultCode=json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+resultCode);
					// Hides newVersion, so later taps on the update row do nothing.
					if("10000".equals(resultCode)){
						mVersion.setText("");
						newVersion.setVisibility(View.GONE);
						
						mVersion.setText("已是最新版本");
					}else if("10001".equals(resultCode)){
						mVersion.setText("发现最新版本");
						JSONObject obj=json.getJSONObject("result");
						version=obj.getString("version");
						description=obj.getString("description");
						uploadAddr=obj.getString("uploadAddr");
						updateState=obj.has("updateState")?obj.getString("updateState"):"";
						newVersion.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
