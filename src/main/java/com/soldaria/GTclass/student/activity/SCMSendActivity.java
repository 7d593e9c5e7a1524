/*
 * Collects a meeting's title, content, host, attending classes and start time, and posts them as
 * one form to the notice endpoint. Host and classes come back from picker screens through
 * onActivityResult, and the time comes from a date dialog chained to a time dialog. Title and
 * content are read from the edit boxes only when send is tapped. The OkHttp callback runs off the
 * main thread and hands each outcome to handler as a numbered message. A success sets sendState
 * and leaves through backType, the same exit that the back arrow and the back key use. After each
 * send attempt, TimeCount locks the send button for thirty seconds.
 */
package com.soldaria.GTclass.student.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起校务会议. Started by SCMListActivity or TMessageSchoolMettingActivity (type 0), or by
 * PMMListActivity or TMessageFamilyActivity (type 1) for a parents' meeting (发起家长会). The host
 * comes from SCMMasterActivity or PMMMasterActivity (result 2: id, name), the classes from
 * SCMReceiverActivity or PMMReceiverActivity (result 1: attendantUserIdClass, className). Sent to
 * doAddClassNotice with messageType 4 (1 for a parents' meeting); every exit returns result 1 with
 * sendState (1 = sent), on which the list reloads.
 */
public class SCMSendActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SCMSendActivity";
	/**
	 * Request code for the class picker and also the result code onActivityResult expects from it.
	 * The dispatch there checks only resultCode, so the picker must finish with 1.
	 */
	public static final int BACK_FROM_DETAIL = 1;
	/**
	 * Request code for the host picker; onActivityResult treats any result code 2 with data as a
	 * host choice.
	 */
	private static final int BACK_FROM_MASTER = 2;
	private EditText etTitle; // 会议主题
	private EditText etContent; // 会议内容
	private TextView tvMaster; // 主持人
	private TextView tvReceiver; // 参会班级
	private TextView tvBeginTime; // 会议时间
	private TextView tvSend; // 发送
	private ImageButton btnBack; // 返回
	private TimeCount time; // 计时器
	private SharedPrenfenceUtil sp;
	private String userId;
	private String loginSignId;
	private String accountId;
	/**
	 * These selection strings start as "", and the send check reads "" as not chosen.
	 * onActivityResult maps missing extras back to "" so that rule holds.
	 */
	private String compere = ""; // 主持人id
	private String compereName = "";
	private String attendantUserIdClass = ""; // 班级id "1,2,3"
	private String attendantUserName = ""; // 班级名字
	private String beginTime = "";
	private String title = "";
	private String content = "";
	/**
	 * Stays -1 unless the server reports success; backType sends it either way.
	 */
	private int sendState = -1; // 1代表发送成功
	private boolean parentsMeeting; // type 1: 家长会
	private OkHttpClient okHttpClient = new OkHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 23) {// 处理状态栏问题
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_scmsend);
		// 30000 ms counted in 1000 ms ticks: the send button is locked for thirty seconds after
		// each send attempt.
		time = new TimeCount(30000, 1000);
		sp = new SharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		accountId = sp.getStringValue("accountId", "");
		// type is 0 when absent, meaning a school council meeting. Only 1 switches the title, the
		// pickers and messageType to a parents' meeting.
		parentsMeeting = getIntent().getIntExtra("type", 0) == 1;
		initView();
	}

	private void initView() {
		etTitle = (EditText) findViewById(R.id.et_title);
		etContent = (EditText) findViewById(R.id.et_content);
		tvMaster = (TextView) findViewById(R.id.tv_master);
		tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
		tvSend = (TextView) findViewById(R.id.tv_send);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		tvMaster.setOnClickListener(this);
		tvReceiver.setOnClickListener(this);
		tvBeginTime.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		if (parentsMeeting) {
			((TextView) findViewById(R.id.tv_title)).setText("发起家长会");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backType();
			break;
		case R.id.tv_master:
			startActivityForResult(new Intent(this, parentsMeeting ? PMMMasterActivity.class
					: SCMMasterActivity.class), BACK_FROM_MASTER);
			break;
		case R.id.tv_receiver:
			startActivityForResult(new Intent(this, parentsMeeting ? PMMReceiverActivity.class
					: SCMReceiverActivity.class), BACK_FROM_DETAIL);
			break;
		case R.id.tv_begin_time:
			pickBeginTime();
			break;
		case R.id.tv_send:
			title = etTitle.getText().toString().trim();
			content = etContent.getText().toString().trim();
			// Only the first missing field is reported.
			if (title.equals("")) {
				ToastUtil.showShortToast(this, "请填写会议主题!");
			} else if (compere.equals("")) {
				ToastUtil.showShortToast(this, "请选择主持人!");
			} else if (attendantUserIdClass.equals("")) {
				ToastUtil.showShortToast(this, "请选择参会班级!");
			} else if (beginTime.equals("")) {
				ToastUtil.showShortToast(this, "请选择会议时间!");
			} else if (content.equals("")) {
				ToastUtil.showShortToast(this, "请填写会议内容!");
			} else {
				doAddSchoolCouncil();
				// The lock starts before any reply arrives, so a failed send can only be retried
				// once the count ends.
				time.start();
			}
			break;
		default:
			break;
		}
	}

	/** 选择会议时间: a date, then a time; shown as "yyyy-MM-dd HH:mm". */
	private void pickBeginTime() {
		// c only supplies the dialogs' starting values: today, and the current hour and minute.
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				new TimePickerDialog(SCMSendActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// DatePicker months count from 0, hence month + 1: month 0 and day 7
						// become 01 and 07, and hour 9 minute 5 become 09:05. The fixed locale
						// keeps the digits the same whatever the device language.
						beginTime = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
								year, month + 1, day, hour, minute);
						tvBeginTime.setText(beginTime);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 发送校务会议. The field names are those of the school-council rows the server lists.
	 */
	private void doAddSchoolCouncil() {
		RequestBody body = new FormBody.Builder().add("userId", userId)
				.add("loginSignId", loginSignId).add("accountId", accountId)
				.add("messageType", parentsMeeting ? "1" : "4").add("title", title)
				.add("content", content)
				.add("compere", compere)
				.add("compereName", compereName)
				.add("beginTime", beginTime)
				.add("attendantUserIdClass", attendantUserIdClass)
				.add("attendantUserName", attendantUserName)
				.build();
		// enqueue returns at once; the callback below runs on an OkHttp worker thread, not the
		// main thread.
		Request request = new Request.Builder().url(StringVlue.doAddClassNotice).post(body).build();
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						// string() reads the whole body and closes it; the text goes to the main
						// thread as message 1.
						handler.obtainMessage(1, response.body().string()).sendToTarget();
					} else {
						// The unread body of an error response is closed here, then reported as
						// message 2.
						response.close();
						handler.obtainMessage(2, "服务器错误").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while reading the body is reported the same way as a network
					// failure, as message 3.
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
	 * Created together with the activity on the main thread, so messages from the worker thread
	 * are handled there, where toasts and views may be touched.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d(TAG, msg.obj.toString());
				dealwithDoAddSchoolCouncil(msg.obj);
				break;
			case 2:
			case 3:
				ToastUtil.showShortToast(SCMSendActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void dealwithDoAddSchoolCouncil(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());
			String requestStatus = jsonObject.optString("requestStatus");
			String loginStatu = jsonObject.optString("loginStatu");
			if (requestStatus.equals("success")) {
				ToastUtil.showShortToast(this, "发送成功");
				// Set before backType so the returned extras carry 1 and the list reloads.
				sendState = 1;
				backType();
			} else if (loginStatu.equals("1")) {
				((AppContext) getApplication()).startLogin(this);
			} else {
				ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that closes without setting data returns null here, and the current choices are
		// kept.
		if (data == null) {
			return;
		}
		if (resultCode == BACK_FROM_MASTER) {
			// A missing id or name becomes "", so the send check still reports that no host is
			// chosen.
			compere = data.getStringExtra("id") == null ? "" : data.getStringExtra("id");
			compereName = data.getStringExtra("name") == null ? "" : data.getStringExtra("name");
			tvMaster.setText(compereName);
		} else if (resultCode == BACK_FROM_DETAIL) {
			attendantUserIdClass = data.getStringExtra("attendantUserIdClass");
			attendantUserName = data.getStringExtra("className");
			// Nothing checked comes back as two empty strings.
			if (TextUtils.isEmpty(attendantUserIdClass) || attendantUserName == null) {
				attendantUserIdClass = "";
				attendantUserName = "";
			}
			tvReceiver.setText(attendantUserName);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and makes the button tappable again when the thirty seconds are
			// over.
			tvSend.setText("发送");
			tvSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Cleared on every tick, so the button stays locked for the whole count.
			tvSend.setClickable(false);
			// Whole seconds by integer division: 15400 ms left shows "15秒".
			tvSend.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/** Result 1 with sendState back to the list that started it. */
	private void backType() {
		// The class named here routes nothing: setResult only hands the extras to whichever list
		// started this screen.
		Intent intent = new Intent(this, SCMListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sendState", sendState);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over so that leaving this way also returns result 1 with
		// sendState, not the default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backType();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued messages keeps a late tick or reply from
		// reaching a finished screen.
		time.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
