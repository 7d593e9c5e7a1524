/*
 * Lets the student set the password of a parent account whose code arrives in the intent. The code
 * is shown read-only, the two password fields are checked on the device, and a valid pair is
 * posted with the session ids to modifyUserPassWord. doHandler installs viewHandler in onCreate
 * before any request can be made, and each reply comes back through it. The handler re-enables the
 * create button and passes a reply body to dealWithCreateParent. A success ends the screen, a lost
 * session goes to login, and any other reply keeps the screen open with the server's message.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建家长: the bind reply gave the parent account's code (parentCode); here the student sets its
 * password. Extras: loginSignId, accountId, userId, sign (1 = opened by BindParentActivity),
 * parentCode. On success the result is 1002, which BindParentActivity passes on.
 */
public class CreateParetnActivity extends RootBaseActivity implements View.OnClickListener {
	private static final String TAG = "CreateParetnActivity";
	/**
	 * Message code for the create request; its server-error and network-error replies arrive as
	 * CREATE_PARENT + 1 and + 2, that is 2 and 3, which the handler turns into toasts.
	 */
	private static final int CREATE_PARENT = 1;
	private ImageView btnBack;
	private TextView tvParentCode;
	private EditText etPassword1;
	private EditText etPassword2;
	private Button btCreate;
	private OkhttpUtil okhttpUtil;
	private String loginSignId, accountId, userId, parentCode;
	private int sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23 (M) the bar takes the theme colour with no alpha overlay, and light mode
			// turns its icons dark. Earlier releases keep light icons, so the else branch draws
			// the second colour under an alpha of 112.
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_create_parent);
		loginSignId = getIntent().getStringExtra("loginSignId");
		accountId = getIntent().getStringExtra("accountId");
		userId = getIntent().getStringExtra("userId");
		parentCode = getIntent().getStringExtra("parentCode");
		// sign is 0 when the extra is absent; a success then finishes without setting a result.
		sign = getIntent().getIntExtra("sign", 0);
		okhttpUtil = new OkhttpUtil(this);
		doHandler();
		initView();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		tvParentCode = (TextView) findViewById(R.id.tv_parent_code);
		etPassword1 = (EditText) findViewById(R.id.et_new_password);
		etPassword2 = (EditText) findViewById(R.id.et_new_password2);
		btCreate = (Button) findViewById(R.id.bt_create);
		tvParentCode.setText(parentCode);
		btnBack.setOnClickListener(this);
		btCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_create:
			// Both fields are trimmed, so surrounding spaces neither count toward the six
			// characters nor make the two entries differ.
			String strPassword1 = etPassword1.getText().toString().trim();
			String strPassword2 = etPassword2.getText().toString().trim();
			// The same password rules as UpdatePasswordActivity.
			if (strPassword1.length() < 6) {
				// Example: "abc12" has five characters and stops here, before the pattern check
				// and the match check are reached.
				ToastUtil.showShortToast(this, "密码不能少于6位!");
			} else if (!(strPassword1.matches(StringVlue.reg1) || strPassword1.matches(StringVlue.reg2)
					|| strPassword1.matches(StringVlue.reg3))) {
				ToastUtil.showShortToast(this, "密码只能为英文字母或者数字!");
			} else if (!strPassword2.equals(strPassword1)) {
				ToastUtil.showShortToast(this, "两次密码输入不一致!");
			} else {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("userId", userId);
				mMap.put("loginSignId", loginSignId);
				mMap.put("accountId", accountId);
				// The parent code is sent under the key userCode, next to the student's own
				// session values taken from the intent.
				mMap.put("userCode", parentCode);
				mMap.put("passWord", strPassword1);
				// The button stays disabled until the handler gets any message, so repeated taps
				// cannot post the request twice.
				btCreate.setEnabled(false);
				okhttpUtil.asynPost(StringVlue.modifyUserPassWord, mMap, CREATE_PARENT);
			}
			break;
		default:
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
				// Re-enabled for every message code, success included; on success the screen
				// finishes right after.
				btCreate.setEnabled(true);
				switch (msg.what) {
				case CREATE_PARENT:
					Log.d(TAG, msg.obj.toString());
					dealWithCreateParent(msg.obj);
					break;
				case CREATE_PARENT + 1:
				case CREATE_PARENT + 2:
					ToastUtil.showShortToast(CreateParetnActivity.this, msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
	}

	private void dealWithCreateParent(Object object) {
		try {
			JSONObject jsonObject = new JSONObject(object.toString());
			// optString gives "" for a missing key, so the equals checks below need no null test.
			String requestStatus = jsonObject.optString("requestStatus");
			String loginStatu = jsonObject.optString("loginStatu");
			if (requestStatus.equals("success")) {
				ToastUtil.showShortToast(this, "创建成功");
				if (sign == 1) {
					// Any caller other than sign 1 gets the default cancelled result.
					setResult(1002);
				}
				finish();
			} else if (loginStatu.equals("1")) {
				((AppContext) getApplication()).startLogin(this);
			} else {
				ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
			}
		} catch (JSONException e) {
			// A reply that is not JSON is only logged; the button is already enabled again, so the
			// user can retry.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		okhttpUtil.destory();
		super.onDestroy();
	}
}
