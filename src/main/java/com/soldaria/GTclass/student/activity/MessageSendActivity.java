/*
 * Builds a class notice from a title, a content text and a receiver class picked in
 * MessageReceiverActivity, then posts it to the server. Send checks the three fields in order,
 * enqueues the request and starts a 30-second timer that keeps the send button disabled. The
 * response goes to the handler on the main thread. On success sendState becomes 1 and backType
 * returns it, with result code 1, to whichever screen the "type" extra names. The picked class is
 * held in releaseClass and classType until the request is built.
 */
package com.soldaria.GTclass.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MessageSendActivity";
	private SharedPrenfenceUtil sp;
	private String userId;
	private String loginSignId;
	private String accountId;
	private EditText etTitle;
	private EditText etContent;
	private TextView tvReceiver;
	private TextView tvSend;
	private ImageButton btnBack;
	private ImageButton btnAdd;
	private OkHttpClient okHttpClient = new OkHttpClient();
	private TimeCount time;
	private String receiver = "";
	private String releaseClass;
	private String classType;
	private String className;
	private String releaseContent = "";
	/**
	 * Always sent as "0"; nothing in this class changes it.
	 */
	private String receipt = "0";
	private int type = -1;//判断从哪个页面返回  0代表从消息列表页面返回  1代表从消息详情页面返回
	/**
	 * Stays -1 unless a send succeeds, so callers receive -1 when the user leaves without sending.
	 */
	private int sendState= -1;//判断是否发送成功  1代表发送成功
	private String title = "";

	public static final int BACK_FROM_DETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 23) {// 处理状态栏问题
			StatusBarUtil.setColor(this,
					getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);// 设置状态栏字体和图标呈黑色
		} else {
			StatusBarUtil.setColor(this,
					getResources().getColor(R.color.chenjinzhuti2), 112);
		}

		setContentView(R.layout.activity_message_send);
		// 30000 ms in 1000 ms steps; for example 12500 ms left shows "12秒" through integer
		// division.
		time=new TimeCount(30000, 1000);
		sp = new SharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		accountId = sp.getStringValue("accountId", "");
		// Bundle.getInt returns 0 for a missing key, so a launch without "type" behaves like a
		// return to the message list. A launch with no extras at all fails here.
		type = getIntent().getExtras().getInt("type");
		initView();
			}

	private void initView() {
		etTitle = (EditText) findViewById(R.id.et_title);
		etContent = (EditText) findViewById(R.id.et_content);
		tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		tvSend = (TextView) findViewById(R.id.tv_send);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnAdd = (ImageButton) findViewById(R.id.btn_add);

		btnAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent intent = new Intent(MessageSendActivity.this,
					MessageReceiverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 0);// 点击加号进入接收人列表页面
			intent.putExtras(bundle);
			// onActivityResult checks only resultCode, not this request code.
			startActivityForResult(intent, BACK_FROM_DETAIL);
			break;
		case R.id.btn_back:
			backType();
			break;
		case R.id.tv_send:
			// The receiver text is set only by onActivityResult, so an empty label means no class
			// has been picked.
			receiver = tvReceiver.getText().toString().trim();
			title = etTitle.getText().toString().trim();
			releaseContent = etContent.getText().toString().trim();

			// The fields are checked as receiver, then title, then content, and only the first
			// empty one is reported.
			if (!receiver.equals("")) {

				if (!title.equals("")) {

					if (!releaseContent.equals("")) {

						doAddClassNotice();//进行网络请求  发送通知	
						// The timer starts whatever the request's outcome; each tick disables
						// tvSend, so repeat sends are blocked until it finishes.
						time.start();//跑起计时器
						
					}else {
						ToastUtil.showLongToast(MessageSendActivity.this, "请填写通知内容!");
					}
				}else {
					ToastUtil.showLongToast(MessageSendActivity.this, "请填写通知标题!");
				}
			}else {
				ToastUtil.showLongToast(MessageSendActivity.this, "请选择收件人!");
			}
			
			break;

		default:
			break;
		}

	}

	private void doAddClassNotice() {

		// releaseClass and classType come from the class picked in MessageReceiverActivity.
		RequestBody body = new FormBody.Builder().add("userId", userId)
				.add("loginSignId", loginSignId).add("accountId", accountId)
				.add("messageType", "3").add("title", title)
				.add("releaseContent", releaseContent)
				.add("releaseClass", releaseClass)
				.add("classType", classType)
				.add("receipt", receipt)
				.build();

		Request request = new Request.Builder()
				.url(StringVlue.doAddClassNotice).post(body).build();
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {

				try {
					if (response.isSuccessful()) {

						String result = response.body().string();
						handler.obtainMessage(1, result).sendToTarget();

					} else {

						response.close();
						handler.obtainMessage(2, "服务器错误").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(3, "访问服务失败！").sendToTarget();
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {

				handler.obtainMessage(3, "访问服务失败！").sendToTarget();
			}
		});

	}

	/**
	 * Created on the main thread with the activity, so its messages run where views may be
	 * changed. The codes match those sent by the callback above.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				Log.d(TAG, msg.obj.toString());
				dealwithDoAddClassNotice(msg.obj);

				break;
			case 2:
				ToastUtil.showShortToast(MessageSendActivity.this,
						msg.obj.toString());
				break;
			case 3:
				ToastUtil.showShortToast(MessageSendActivity.this,
						msg.obj.toString());
				break;
			default:
				break;
			}
		}

	};

	private void dealwithDoAddClassNotice(Object obj) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(obj.toString());
			String requestStatus = jsonObject.optString("requestStatus");
			String loginStatu = jsonObject.optString("loginStatu");

			if (requestStatus.equals("success")) {

				// The result is discarded; this call only makes a non-array requestBody throw,
				// which skips the success toast and the return to the caller.
				jsonObject.getJSONArray("requestBody");
				ToastUtil.showShortToast(MessageSendActivity.this, "发送成功");
				sendState=1;
				backType();

			} else if (loginStatu.equals("1")) {
				((AppContext) getApplication())
						.startLogin(MessageSendActivity.this);
			} else {
				ToastUtil.showShortToast(MessageSendActivity.this,
						jsonObject.optString("requestBody"));
			}
		} catch (JSONException e) {
			// A parse failure is only printed, with no toast, and the screen stays open.
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 matches MessageReceiverActivity.BACK_FROM_DETAIL; a cancelled pick returns
		// RESULT_CANCELED (0) and keeps the previous choice.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			releaseClass = bundle.getString("classCode");
			classType = bundle.getString("classType");
			className = bundle.getString("className");
			tvReceiver.setText(className);
		}

	}
	
	/**
	 * Inner class so that onTick and onFinish can reach tvSend.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			tvSend.setText("发送");
			tvSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			tvSend.setClickable(false);
			tvSend.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
/**
 * Type 0 sends the result toward the list page and type 1 toward the detail page. Both use result
 * code 1 and carry sendState. For any other value it neither sets a result nor finishes.
 */
private void backType(){
	
	switch (type) {
	case 0:
		
		Intent intent = new Intent(this, MessageListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sendState", sendState);//sendState根据网络是否请求成功得到
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
		
		
		break;
	case 1:
		
		Intent intent1 = new Intent(this, MessageDetailActivity.class);
		Bundle bundle1 = new Bundle();
		bundle1.putInt("sendState", sendState);
		intent1.putExtras(bundle1);
		setResult(1, intent1);
		finish();
		
		break;

	default:
		break;
	}
}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backType sets the result first, and the key still reaches super, so for unknown types
		// the default back handling alone closes the page.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {//按下物理返回键
			backType();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching tvSend after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
}
