/*
 * Lets the signed-in user change their password. Clicking submit checks the typed old password
 * against the one stored in shared preferences, validates the new one, and posts userId,
 * loginSignId, accountId and both passwords to modifyNewPassByOldPass through OkhttpUtil. The
 * reply is routed in viewHandler under BACK_FROM_DETAIL. dealWithModifyNewPassByOldPass then
 * finishes with result 1002 on success, starts login again when the server flags the session, or
 * shows the server's message.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改新密码的界面
 */

public class UpdatePasswordActivity extends RootBaseActivity implements View.OnClickListener {
	private static final String TAG = "UpdatePasswordActivity";
	/**
	 * This message what code is passed to asynPost and matched in viewHandler to route the
	 * password-change reply.
	 */
	public static final int BACK_FROM_DETAIL = 1;
	private ImageView btnBack;
	private EditText etPassword1;
	private EditText etPassword2;
	private String strPassword1,strPassword2,password;
	private OkhttpUtil okhttpUtil;
	private Map<String, String> mMap;
	private String userId,accountId,loginSignId,passWord,userCode;
	private SharedPrenfenceUtil sp;
	private Button tvSubmit;
	private EditText et_password;
	private TextView tvPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_update_password);
		sp=new SharedPrenfenceUtil(this);
		userId=sp.getStringValue("userId","");
		accountId=sp.getStringValue("accountId", "");
		userCode=	sp.getStringValue("userCode","");
		loginSignId=sp.getStringValue("loginSignId","");
		passWord= sp.getStringValue("passWord","");
		okhttpUtil=new OkhttpUtil(this);
		// viewHandler is assigned before initView wires the submit button, so it exists before any
		// request can be sent.
		doHandler();
		initView();
	}

	private void initView() {
		et_password = (EditText) findViewById(R.id.et_password);
		tvPhone = (TextView) findViewById(R.id.tv_phone);

		tvSubmit =(Button) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
		etPassword1 = (EditText) findViewById(R.id.et_new_password);
		etPassword2 = (EditText) findViewById(R.id.et_new_password2);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvPhone.setText(userCode);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_submit:
				password = et_password.getText().toString().trim();
				strPassword1 = etPassword1.getText().toString().trim();
				strPassword2 = etPassword2.getText().toString().trim();
				// Checks run in order, and the first failure shows its own toast and sends
				// nothing. The old password must match the stored one, the new password must have
				// at least 6 characters after trimming, it must match one of StringVlue's three
				// patterns, and the confirmation must be equal. For example, a new password of
				// "abc12" stops at the length check.
				if(TextUtils.equals(password,passWord)){
					if(strPassword1.length()>=6){
						if (strPassword1.matches(StringVlue.reg1)||strPassword1.matches(StringVlue.reg2)||strPassword1.matches(StringVlue.reg3)){
							if(strPassword2.equals(strPassword1)){
								mMap = new HashMap<String, String>();
								mMap.put("userId",userId);
								mMap.put("loginSignId",loginSignId);
								mMap.put("accountId",accountId);
								mMap.put("newPassWord",strPassword1);
								// The old password sent is the stored value, not the typed one;
								// the two are already known to be equal at this point.
								mMap.put("oldPassWord",passWord);
								okhttpUtil.asynPost(StringVlue.modifyNewPassByOldPass,mMap,BACK_FROM_DETAIL);
							}else{
								ToastUtil.showShortToast(this,"两次密码输入不一致!");
							}
						}else{
							ToastUtil.showShortToast(this,"新密码只能为英文字母或者数字!");
						}
					}else{
						ToastUtil.showShortToast(this,"新密码不能少于6位!");
					}
				}else{
					Toast.makeText(this, "输入原密码错误", Toast.LENGTH_LONG).show();
				}

				break;
		}
	}
	/**
	 * Description 处理Okhttp 返回的handler
	 */
	private void doHandler() {
		viewHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case BACK_FROM_DETAIL:
						Log.d(TAG, msg.obj.toString());
						dealWithModifyNewPassByOldPass(msg.obj);
						break;
					// Messages with what 2 or 3 carry text that is shown as a toast unchanged.
					case 2:
						ToastUtil.showShortToast(UpdatePasswordActivity.this, msg.obj.toString());
						break;
					case 3:
						ToastUtil.showShortToast(UpdatePasswordActivity.this, msg.obj.toString());
						break;
				}
			}
		};
	}

	/**
	 * optString yields an empty string for a missing key, so the equals calls below never see
	 * null. Text that is not valid JSON only prints a stack trace and shows nothing to the user.
	 */
	private void dealWithModifyNewPassByOldPass(Object object) {
		try {
			JSONObject jsonObject = new JSONObject(object.toString());
			String requestStatus = jsonObject.optString("requestStatus");
			String loginStatu = jsonObject.optString("loginStatu");
			//判断请求状态
			if (requestStatus.equals("success")) {
				ToastUtil.showShortToast(this, "修改成功，请重新登录");
				// Result code 1002 is returned to the calling activity before it finishes.
				setResult(1002);
				finish();
			} else {
				//后台检测为非正常用户状态时重新登录
				if (loginStatu.equals("1")) {
					((AppContext) getApplication()).startLogin(this);
				} else {
					//显示后台返回的错误信息
					ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy(){
		// Releases OkhttpUtil before the base class tears down the activity.
		okhttpUtil.destory();
		super.onDestroy();
	}
}
