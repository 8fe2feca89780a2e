/*
 * Shows the user's celebrity, real-name identity and profession verification statuses on one
 * screen and sends each tap to the matching flow. Status codes are read from UserConfig into three
 * int fields by initData. updateUI turns each code into a label and color, and the click listeners
 * pick a screen by the same code. The cached config is drawn first, then two POST requests refresh
 * it: queryBindingInformation writes the server's binding result back into UserConfig and redraws,
 * and getPosition fetches the job fields used by the profession row and its success screen.
 * onActivityResult updates the identity status locally when the upload or success screen returns.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 身份认证的总页面
 * 此页面有名人认证，实名认证，职业认证
 *
 */
public class IdentityAuthenticStatusActivity extends BaseActivity {

	/**
	 * Clickable rows, one per verification type; initEvent attaches their listeners, so initView
	 * must run before it.
	 */
	private View mLayoutCelebrity = null;
	private View mLayoutProfession = null;
	private View mLayoutIdentity = null;
	
	/**
	 *  0未认证 1已认证 2认证中 3被驳回
	 */
	// 职业认证，从用户配置读取
	private int mProfessionStatus = -1;

	// 实名认证，从用户配置读取
	private int mIdentityStatus = -1;
	/**
	 * Celebrity status, same 0 to 3 codes as above; it stays -1 when the config value is empty,
	 * and then updateUI matches no case for it.
	 */
	private int mCelebrityStatus = -1;

	/**
	 * Right-hand status labels, rewritten by updateUI, getPosition and onActivityResult.
	 */
	private TextView mTxtCelebrityStatus = null;
	private TextView mTxtIdentityStatus = null;
	private TextView mTxtProfessionStatus = null;

	/**
	 * Passed as the "IdentityNo" extra to the identity success screen; set from config in initData
	 * and from the server response in queryBindingInformation.
	 */
	private String mUserIdentityNo = null;

	/**
	 * Celebrity title shown as the celebrity label when its status is 1; stays null if the config
	 * holds none.
	 */
	String celebrityname;
	/**
	 * Job details filled by getPosition and forwarded as extras to the profession success screen;
	 * they stay empty strings until that request succeeds while profession status is 1.
	 */
	private String companyName = "";
	private String departmentName = "";
	private String position = "";
	private String titleName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_authentic_status);
		setTitleText("身份认证");
		// initData must run before updateUI so the fields hold config values, and initView before
		// initEvent and updateUI, which use the views it finds; the two requests are asynchronous
		// and redraw when they return.
		initData();
		initView();
		initEvent();
		updateUI();
		getPosition();
		queryBindingInformation();//获取绑定信息
	}

	private void initView() {
		mLayoutCelebrity = this.findViewById(R.id.id_identity_authentic_status_layout_celebrity);
		mLayoutProfession = this.findViewById(R.id.id_identity_authentic_status_layout_profession);
		mLayoutIdentity = this.findViewById(R.id.id_identity_authentic_status_layout_identity);

		mTxtIdentityStatus = (TextView) this.findViewById(R.id.id_identity_authentic_status_txt_identity_right);
		mTxtProfessionStatus = (TextView) this.findViewById(R.id.id_identity_authentic_status_txt_profession_right);
		mTxtCelebrityStatus = (TextView) this.findViewById(R.id.id_identity_authentic_status_txt_celebrity_right);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// A field is overwritten only when its config string is non-empty, so an empty value keeps
		// the previous field value (-1 on first load); a non-numeric string would make
		// Integer.parseInt throw.
		UserConfig user = UserConfig.getInstance(getApplicationContext());
		if (!TextUtils.isEmpty(user.getBandIdentityStatus()))
			mIdentityStatus = Integer.parseInt(user.getBandIdentityStatus());
		if (!TextUtils.isEmpty(user.getBandCelebrityDetails()))
			celebrityname = user.getBandCelebrityDetails();
		if (!TextUtils.isEmpty(user.getBandCelebrityStatus()))
			mCelebrityStatus = Integer.parseInt(user.getBandCelebrityStatus());
		if (!TextUtils.isEmpty(user.getIfBoundVocational()))
			mProfessionStatus = Integer.parseInt(user.getIfBoundVocational());
		if (!TextUtils.isEmpty(user.getBandIdentityStatus()))
			mUserIdentityNo = user.getBandIdentity();
	}

	/**
	 * 点击事件
	 */
	private void initEvent() {
		// All three rows dispatch the same way: status 2 shows a wait toast, 1 opens the success
		// screen, and any other value (0, 3 or -1) opens the application screen for a result.
		mLayoutCelebrity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 根据认证状态跳转到对应页面
				if (mCelebrityStatus == 2) {
					Utils.getInstance().showTextToast("认证中，请耐心等候",getApplicationContext());
				} else if (mCelebrityStatus == 1) {
					startActivity(new Intent(IdentityAuthenticStatusActivity.this,FamousApproveSuccessActivity.class));
				} else {
					// Request codes 1000 here and 0 below have no case in onActivityResult, so
					// this screen relies on onResume rereading UserConfig when it returns.
					startActivityForResult(new Intent(IdentityAuthenticStatusActivity.this, FamousApproveActivity.class),1000);
				}

			}
		});
		mLayoutProfession.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProfessionStatus == 2) {
					Utils.getInstance().showTextToast("认证中，请耐心等候",getApplicationContext());
				} else if (mProfessionStatus == 1) {
					// These extras come from getPosition; if that request has not succeeded they
					// are empty strings.
					Intent intent2 = new Intent(IdentityAuthenticStatusActivity.this,ProfessionApproveSuccessActivity.class);
					intent2.putExtra("companyName", companyName);
					intent2.putExtra("departmentName", departmentName);
					intent2.putExtra("position", position);
					intent2.putExtra("titleName", titleName);
					startActivity(intent2);
				} else {
					startActivityForResult(new Intent(IdentityAuthenticStatusActivity.this, ProfessionApprove.class), 0);
				}

			}
		});
		mLayoutIdentity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIdentityStatus == 2) {
					Utils.getInstance().showTextToast("认证中，请耐心等候",getApplicationContext());
				} else if (mIdentityStatus == 1) {
					Intent intent1 = new Intent(IdentityAuthenticStatusActivity.this,IdentityStatusSuccessful.class);
					intent1.putExtra("IdentityNo", mUserIdentityNo);
					// Request code 1002: a result code 1001 from this screen resets identity to
					// unverified in onActivityResult.
					startActivityForResult(intent1, 1002);
				} else {
					// Request code 2000: a result code 1012 from the upload screen marks identity
					// as pending.
					startActivityForResult(new Intent(IdentityAuthenticStatusActivity.this,IdentityUploadActivity.class), 2000);
				}
			}
		});
	}

	/**
	 * 查询绑定信息
	 */
	private void queryBindingInformation() {
		// Sends the user id as "id" and shows a cancelable wait dialog, which the failure, cancel
		// and success callbacks each dismiss.
		HttpUtilsSign httpUtilsSign = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserConfig.getInstance(getApplicationContext()).getUserId());
		String httpUrl = "http://api.tutong.example:5006/tutong/app/userInfo/queryBinding";
		waitDialog.setMessage("");
		waitDialog.setCancelable(true);
		waitDialog.show();
		httpUtilsSign.send(HttpRequest.HttpMethod.POST, httpUrl, params,
				new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						waitDialog.dismiss();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						waitDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String arg1) {
						waitDialog.dismiss();
						try {
							LogUtil.i("devlog", "json=" + responseInfo.result);
							// A JSONException from parsing is caught and ignored below, so a
							// malformed response leaves the screen as drawn from cached config.
							IdentityAuthenticStatusModel identityStatusModel = JSON.parseObject(responseInfo.result,IdentityAuthenticStatusModel.class);
							// Only resultCode 10000 is handled as success; any other code shows
							// the server's resultMsg as a toast.
							if (identityStatusModel.getResultCode() == 10000) {
								// save must come before initData, which rereads the fields from
								// UserConfig; getPosition is sent again because profession status
								// may now be 1, then updateUI redraws all three rows.
								identityStatusModel.getResult().save(IdentityAuthenticStatusActivity.this);
								mUserIdentityNo = identityStatusModel.getResult().getIdentityCardNo();
								initData();
								getPosition();
								updateUI();
							} else {
								Utils.getInstance().showTextToast(identityStatusModel.getResultMsg(), IdentityAuthenticStatusActivity.this);
							}
						} catch (JSONException e) {
						}
					}
				});
	}

	/**
	 * Rereads config and redraws, which picks up status changes made while a child screen was
	 * open; on first start it follows onCreate, so initData, getPosition and updateUI run a second
	 * time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		getPosition();
		updateUI();
	}

	/**
	 * 获取从业认证的职位信息
	 */
	private void getPosition() {

		// Requests the job details by "userId", without a wait dialog.
		HttpUtilsSign httpUtilsSignlogin = new HttpUtilsSign();
		RequestParams params = new RequestParams();

		params.addBodyParameter("userId", UserConfig.getInstance(
				getApplicationContext()).getUserId());
		String httpUrl = "http://api.tutong.example:5006/tutong/app/certification/queryPositionNoTime";
		httpUtilsSignlogin.send(HttpRequest.HttpMethod.POST, httpUrl, params,
				new RequestCallBackChild() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,String arg1) {
						try {
							// getString and getJSONObject throw when a key is missing; the catch
							// below prints the trace and leaves the label unchanged.
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							// Fields fill only if the string code is "10000" and profession status
							// is already 1 when the response arrives; the label then becomes
							// titleName, replacing updateUI's text, e.g. position "Engineer" first
							// shows "某公司-Engineer" and then titleName.
							if ("10000".equals(resultCode) && mProfessionStatus == 1) {
								JSONObject obj = json.getJSONObject("result");
								mTxtProfessionStatus.setTextColor(Color.BLACK);
								position = obj.optString("position");
								departmentName = obj.optString("departmentName");
								titleName = obj.optString("titleName");
								companyName = obj.optString("companyName");

								mTxtProfessionStatus.setText(titleName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On network failure only a toast is shown; the profession label keeps
						// whatever updateUI drew.
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),getApplicationContext());
					}
				});
	}

	/**
	 * 认证UI的更新
	 * 0为未认证
	 * 1为成功
	 * 2为等待
	 * 3为失败
	 */
	private void updateUI() {
		
		// Each status is checked against 0 to 3 with separate ifs; any other value, such as the
		// initial -1, changes neither text nor color.
		if (mIdentityStatus == 0) {
			mTxtIdentityStatus.setTextColor(Color.RED);
			mTxtIdentityStatus.setText("未认证");
		}
		
		if (mIdentityStatus == 1) {
			mTxtIdentityStatus.setTextColor(Color.BLACK);
			mTxtIdentityStatus.setText("已认证");
		}
		if (mIdentityStatus == 2) {
			mTxtIdentityStatus.setTextColor(Color.GRAY);
			mTxtIdentityStatus.setText("认证中");
		}
		if (mIdentityStatus == 3) {
			mTxtIdentityStatus.setTextColor(Color.RED);
			mTxtIdentityStatus.setText("被驳回");
		}
		if (mProfessionStatus == 0) {
			mTxtProfessionStatus.setTextColor(Color.RED);
			mTxtProfessionStatus.setText("未认证");
		}
		if (mProfessionStatus == 1) {
			mTxtProfessionStatus.setTextColor(Color.BLACK);
			// Uses the cached position field, so before getPosition succeeds this shows "某公司-"
			// followed by an empty string.
			mTxtProfessionStatus.setText("某公司-" + position);
		}
		if (mProfessionStatus == 2) {
			mTxtProfessionStatus.setTextColor(Color.GRAY);
			mTxtProfessionStatus.setText("认证中");
		}
		if (mProfessionStatus == 3) {
			mTxtProfessionStatus.setTextColor(Color.RED);
			mTxtProfessionStatus.setText("被驳回");
		}
		if (mCelebrityStatus == 0) {
			mTxtCelebrityStatus.setTextColor(Color.RED);
			mTxtCelebrityStatus.setText("未认证");
		}
		if (mCelebrityStatus == 1) {
			mTxtCelebrityStatus.setTextColor(Color.BLACK);
			// celebrityname is null here if no title was ever stored in config.
			mTxtCelebrityStatus.setText(celebrityname);
		}
		if (mCelebrityStatus == 2) {
			mTxtCelebrityStatus.setTextColor(Color.GRAY);
			mTxtCelebrityStatus.setText("认证中");
		}
		if (mCelebrityStatus == 3) {
			mTxtCelebrityStatus.setTextColor(Color.RED);
			mTxtCelebrityStatus.setText("被驳回");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the identity request codes 2000 and 1002 are handled; any other request code
		// changes nothing here.
		switch (requestCode) {
		case 2000:
			if (resultCode == 1012) {
				// Marks identity pending and stores it in UserConfig before any server refresh;
				// onResume runs after this callback and redraws the label through updateUI in
				// gray.
				mIdentityStatus = 2;// 认证中
				mTxtIdentityStatus.setTextColor(Color.BLACK);
				mTxtIdentityStatus.setText("认证中");
				UserConfig.getInstance(this).setBandIdentityStatus("" + mIdentityStatus);
				// 保存到用户配置
				UserConfig.getInstance(this).save(this);
			}
			break;
		case 1002:
			// Result 1001 from the success screen resets identity to 0 and stores it, so the next
			// initData reads unverified.
			if (resultCode == 1001) {
				mTxtIdentityStatus.setTextColor(Color.RED);
				mTxtIdentityStatus.setText(getResources().getString(R.string.authentic_status_unauthentic));
				mIdentityStatus = 0;
				UserConfig.getInstance(this).setBandIdentityStatus("" + mIdentityStatus);
				// 保存到用户配置
				UserConfig.getInstance(this).save(this);
			}
			break;
		}

	}

	/**
	 * 返回数据的解析
	 *
	 */
	public static class IdentityAuthenticStatusModel implements Serializable {

		/**
		 * fastjson fills this model from the binding response; result is read only when resultCode
		 * is 10000.
		 */
		public static final long serialVersionUID = 1L;

		public int resultCode;

		public String resultMsg;

		public Result result;

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public Result getResult() {
			return result;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		public static class Result implements Serializable {

			public static final long serialVersionUID = 1L;
			/**
			 * Status values use the same 0 to 3 codes as the activity's status fields; save stores
			 * them as strings for initData to parse.
			 */
			public int ifBoundIdentityCar;// 实名状态
			public int ifBoundVocational;// 从业状态
			public int ifBoundCelebrity;// 名人状态
			public String certificationInfo;// 名人头衔
			public String companyName;// 公司名
			public String identityCardNo;// 身份证号
			/**
			 * Stored in UserConfig through setModel by save.
			 */
			public int medal;// 认证

			public int getIfBoundIdentityCar() {
				return ifBoundIdentityCar;
			}

			public void setIfBoundIdentityCar(int ifBoundIdentityCar) {
				this.ifBoundIdentityCar = ifBoundIdentityCar;
			}

			public int getIfBoundVocational() {
				return ifBoundVocational;
			}

			public void setIfBoundVocational(int ifBoundVocational) {
				this.ifBoundVocational = ifBoundVocational;
			}

			public int getIfBoundCelebrity() {
				return ifBoundCelebrity;
			}

			public void setIfBoundCelebrity(int ifBoundCelebrity) {
				this.ifBoundCelebrity = ifBoundCelebrity;
			}

			public String getCertificationInfo() {
				return certificationInfo;
			}

			public void setCertificationInfo(String certificationInfo) {
				this.certificationInfo = certificationInfo;
			}

			public String getCompanyName() {
				return companyName;
			}

			public void setCompanyName(String companyName) {
				this.companyName = companyName;
			}

			public String getIdentityCardNo() {
				return identityCardNo;
			}

			public void setIdentityCardNo(String identityCardNo) {
				this.identityCardNo = identityCardNo;
			}

			public int getMedal() {
				return medal;
			}

			public void setMedal(int medal) {
				this.medal = medal;
			}

			/**
			 * 把返回数据保存到用户配置
			 * @param context 上下文
			 */
			public void save(Context context) {
				// Each int is stored as its decimal string, e.g. 2 becomes "2", so initData can
				// parse it back.
				UserConfig.getInstance(context).setBandCelebrityStatus("" + ifBoundCelebrity);
				UserConfig.getInstance(context).setBandIdentityStatus("" + ifBoundIdentityCar);
				UserConfig.getInstance(context).setBandIdentity(identityCardNo);
				UserConfig.getInstance(context).setIfBoundVocational("" + ifBoundVocational);
				// Prefixing "" turns a null companyName into the text "null".
				UserConfig.getInstance(context).setBandCompanyName("" + companyName);
				// certificationInfo is written only when non-empty, so a title stored earlier is
				// kept when the server sends none.
				if (!TextUtils.isEmpty(certificationInfo)) {
					UserConfig.getInstance(context).setBandCelebrityDetails("" + certificationInfo);
				}
				UserConfig.getInstance(context).setModel("" + medal);
				// Called after all setters, so the config is saved once with every field updated.
				UserConfig.getInstance(context).save(context);
			}

		}
	}

}
