/*
 * Lets the user pick one or more classes and hands their codes and names back to the activity that
 * opened this screen. onCreate reads the login fields from SharedPreferences and posts a
 * class-list request with messageType 4. OkHttp's background callback forwards the raw reply or an
 * error text to the main-thread handler, which parses it into mListData and binds Adapter7.
 * Adapter7 reports checkbox taps through checkGroup. The confirm button calls
 * getAttendantUserIdClass, which joins the checked rows, returns them through setResult and
 * finishes.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter7;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCMReceiverActivity extends RootBaseActivity implements View.OnClickListener, Adapter7.CheckInterface {

	private static final String TAG = "SCMReceiverActivity";
	//控件
	private ListView mListview;
	private TextView tvSure;
	private ImageButton btnBack;

	private SharedPrenfenceUtil sp;

	private String userId;
	private String accountId;
	private String loginSignId;
	/**
	 * Empty until confirm is pressed, then holds the checked class names joined with commas.
	 */
	private String ClassName;//班级名称的集合

	/**
	 * Empty until confirm is pressed, then holds the checked class codes joined with commas, in
	 * the same order as ClassName.
	 */
	private String attendantUserIdClass;
    public static final int BACK_FROM_DETAIL = 1;  //返回
	private Map<String, Object> mMap;
	private Adapter7 mAdapter;
	private OkHttpClient okHttpClient = new OkHttpClient();

	/**
	 * Holds one map per class with keys classCode, classType, className and check. A row's index
	 * here is the position that Adapter7 passes to checkGroup.
	 */
	private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 23) {
			StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti),0); //设置状态栏颜色
			StatusBarUtil.setLightMode(this); //将状态栏图标设置为黑色
		}else{
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}

		setContentView(R.layout.activity_scmreceiver);

		sp = new SharedPrenfenceUtil(this);

		// Each value defaults to an empty string when nothing is stored, and is then sent as an
		// empty form field.
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		accountId = sp.getStringValue("accountId", "");


		initView();
		// Runs after initView, so mListview already exists when the reply is bound.
		getAddNoticeNeedClassList();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		tvSure.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		mListview = (ListView) findViewById(R.id.list_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_sure:
			getAttendantUserIdClass();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views. The OkHttp callbacks only post to it. Code 1 carries the raw body, code 2 a
	 * non-2xx status and code 3 a network or read failure.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d(TAG, msg.obj.toString());
				dealwithAddClassNoticeNeedClassList(msg.obj);
				break;
			case 2:
				ToastUtil.showShortToast(SCMReceiverActivity.this , msg.obj.toString());
				break;
			case 3:
				ToastUtil.showShortToast(SCMReceiverActivity.this , msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	//拿到这个需求的班级列表
	private void getAddNoticeNeedClassList() {
		RequestBody formBody = new FormBody.Builder()
				.add("userId", userId)
				.add("loginSignId", loginSignId)
				.add("accountId", accountId)
				.add("messageType", "4")
				.build();
		Request request = new Request.Builder()
				.url(StringVlue.getAddClassNoticeNeedClassList)
				.post(formBody)
				.build();
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.obtainMessage(3, "访问服务失败！").sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here, off the main thread. If reading throws, the exception is
				// printed and the failed-connection message is posted, so a toast appears.
				try {
					if (response.isSuccessful()) {
						handler.obtainMessage(1, response.body().string()).sendToTarget();
					} else {
						// The body is not read on this path, so the response is closed here to
						// release its connection.
						response.close();
						handler.obtainMessage(2, "服务器错误！").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(3, "访问服务失败！").sendToTarget();
				}
			}
		});
	}
	//处理班级
	private void dealwithAddClassNoticeNeedClassList(Object json) {
		try {
			// optString returns "" for a missing key, so a reply without requestStatus takes the
			// failure branch.
			JSONObject jobjRoot = new JSONObject(json.toString());
			String requestStatus = jobjRoot.optString("requestStatus");//请求状态
			String loginStatu = jobjRoot.optString("loginStatu");//登录状态，如果是1，重新登录
			// A non-success status and an empty array both check loginStatu (restart login) and
			// otherwise show requestBody as a toast.
			if (requestStatus.equals("success")) {
				// If requestBody is not an array, getJSONArray throws and the catch below shows
				// "服务器错误！".
				JSONArray jsonArray = jobjRoot.getJSONArray("requestBody");
				if (jsonArray.length() >= 1) {
					for (int i = 0 ; i < jsonArray.length() ; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						mMap = new HashMap<String, Object>();
						mMap.put("classCode", jsonObject.optString("classCode"));//班级id
						mMap.put("classType", jsonObject.optString("classType"));
						mMap.put("className", jsonObject.optString("className"));//班级名字
						mMap.put("check", false);
						// The list starts empty and i counts up from 0, so rows keep the server's
						// order, and each row starts unchecked.
						mListData.add(i,mMap);
					}
					// The adapter is bound only when at least one class came back. An empty reply
					// leaves the list view without an adapter.
					mAdapter = new Adapter7(this, mListview ,mListData);
					mListview.setAdapter(mAdapter);
					mAdapter.setCheckInterface(this);
				} else {
					if (loginStatu.equals("1")) {
						((AppContext) getApplication()).startLogin(this);
					}else {
						ToastUtil.showShortToast(this, jobjRoot.optString("requestBody"));
					}
				}
			} else if (loginStatu.equals("1")) {
				((AppContext) getApplication()).startLogin(this);
			} else {
				ToastUtil.showShortToast(this, jobjRoot.optString("requestBody"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showShortToast(this, "服务器错误！");
		}
	}

	@Override
	public void checkGroup(int position, boolean isChecked) {
		// The row map is updated in place. notifyDataSetChanged then redraws the list so each
		// checkbox shows the stored check value.
		Map<String,Object> map = mListData.get(position);
		map.put("check", isChecked);
		map.put("classCode",String.valueOf(map.get("classCode")));
		map.put("className",String.valueOf(map.get("className")));
		mListData.set(position,map);
		mAdapter.notifyDataSetChanged();
		
	}

	public void getAttendantUserIdClass() {
		final List<String> mListId = new ArrayList<String>();
		final List<String> mListName = new ArrayList<String>();
		StringBuffer strName = new StringBuffer();
		StringBuffer strId = new StringBuffer();

		for (int i = 0; i < mListData.size(); i++) {
			Map<String, Object> map = mListData.get(i);
			// Every row has a Boolean check, set when the list is built and changed by checkGroup,
			// so the cast and unboxing always find a value.
			if ((Boolean) map.get("check") == true) {
				mListId.add(String.valueOf(map.get("classCode")));
				mListName.add(String.valueOf(map.get("className")));
			}
		}

		Log.d(TAG, mListName.toString());
		// A comma goes before every element except the first. For example, checked codes "12" and
		// "15" named A and B give "12,15" and "A,B". With nothing checked, both strings stay empty
		// and are still returned.
		for (int i = 0; i < mListId.size(); i++) {
			if (i > 0) {
				strName.append(",");
				strId.append(",");
			}
			strName.append(mListName.get(i));
			strId.append(mListId.get(i));
		}
		attendantUserIdClass = strId.toString();//班级id集合 "1,2,3,4,5"这种格式
		ClassName = strName.toString();//班级名字 ，"1班级名字,2班级名字,3班级名字"这种格式


		Intent intent = new Intent(SCMReceiverActivity.this, SCMSendActivity.class);

        intent.putExtra("attendantUserIdClass",attendantUserIdClass);//班级id
        intent.putExtra("className", ClassName);//班级名字

        // The result code is 1, and the two extras carry the joined codes and names.
        SCMReceiverActivity.this.setResult(1, intent);

		finish();
	}
}
