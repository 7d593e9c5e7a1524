/*
 * Shows the classes the user can send a notice to and returns the one tapped to the screen that
 * opened this one. onCreate reads the stored session ids, binds the list view to the empty shared
 * list mListData, and posts one form request. The OkHttp callback runs off the main thread, so it
 * only forwards the raw body or an error text to the handler with code 1, 2 or 3. The handler then
 * parses a success body into maps, appends them to mListData and rebinds the list. A tap copies
 * that row's classCode, classType and className into the result intent and finishes.
 */
package com.soldaria.GTclass.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter6;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class MessageReceiverActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG="MessageReceiverActivity";
	private SharedPrenfenceUtil sp;
	private String userId;
	private String loginSignId;
	private String accountId;
	private String  messageType;
	private ImageButton btnBack;
	private TextView tvCancel;
	private ListView mListview;
	private OkHttpClient okHttpClient=new OkHttpClient();
	private Map<String, Object> mMap;
	private Adapter6 mAdapter;
	private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
	
	/**
	 * Result code for a chosen class; MessageSendActivity.onActivityResult only reads the extras
	 * when resultCode is 1, which is this value.
	 */
	public static final int BACK_FROM_DETAIL=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= 23) {//处理状态栏问题
			StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti),0);
			StatusBarUtil.setLightMode(this);//设置状态栏字体和图标呈黑色
		}else{
			StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti2),112);
		}
		setContentView(R.layout.activity_message_receiver);
		
		sp=new SharedPrenfenceUtil(this);	
		// Missing keys come back as empty strings, and those empty strings are still sent as form
		// fields in the list request.
		userId=sp.getStringValue("userId", "");
		loginSignId=sp.getStringValue("loginSignId", "");
		accountId=sp.getStringValue("accountId", "");

		initView();
		getAddClassNoticeNeedClassList();
	}

	private void initView() {
		btnBack=(ImageButton) findViewById(R.id.btn_back);
		tvCancel=(TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		mListview=(ListView) findViewById(R.id.list_view);
		// The adapter starts with the empty mListData and is replaced in
		// dealwithAddClassNoticeNeedClassList once rows arrive.
		mAdapter=new Adapter6(MessageReceiverActivity.this, mListview, mListData);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent=new Intent(MessageReceiverActivity.this,MessageSendActivity.class);
				
				// Position indexes mListData directly, so it must stay in step with what the
				// current adapter shows.
				Map<String,Object> map=mListData.get(position);
				intent.putExtra("classCode", String.valueOf(map.get("classCode")));
				intent.putExtra("classType", String.valueOf(map.get("classType")));
				intent.putExtra("className", String.valueOf(map.get("className")));
				// Finishing without a tap, through back or cancel, leaves the result unset, so the
				// caller gets RESULT_CANCELED and ignores it.
				setResult(BACK_FROM_DETAIL, intent);
				finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_cancel:
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	private void getAddClassNoticeNeedClassList(){
		
		// The same session fields and messageType "3" are also sent by MessageSendActivity when it
		// posts the notice.
		RequestBody body=new FormBody.Builder()
				.add("userId",userId)
				.add("loginSignId", loginSignId)
		        .add("accountId", accountId)
		        .add("messageType", "3")
		        .build();
		
		Request request=new Request.Builder()
				.url(StringVlue.getAddClassNoticeNeedClassList)
				.post(body)
				.build();
		// enqueue returns at once; both callbacks run on an OkHttp worker thread, so views are
		// only touched through the handler.
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {

				try {
					if (response.isSuccessful()) {
						
						// If reading the body throws, the exception is printed and reported through
						// the handler as a failed access.
						String result=response.body().string();						
						handler.obtainMessage(1, result).sendToTarget();
						
					}else {
						// The body of a non-2xx response is closed without being read; the user
						// just sees a generic server error.
						response.close();
						handler.obtainMessage(2, "服务器错误！").sendToTarget();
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
		})	;	
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and may update views. Code 1 carries the body text, and codes 2 and 3 carry a message
	 * that is shown as a toast.
	 */
	final Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				// Logs the whole response body.
				Log.d(TAG, msg.obj.toString());			
				dealwithAddClassNoticeNeedClassList(msg.obj);				
				break;
			case 2:
				ToastUtil.showShortToast(MessageReceiverActivity.this, msg.obj.toString());
				break;
			case 3:
				ToastUtil.showShortToast(MessageReceiverActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
		
	};
	
	private void dealwithAddClassNoticeNeedClassList(Object obj) {
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(obj.toString());
				// optString gives "" for a missing key, so the equals checks below never see null.
				String requestStatus=jsonObject.optString("requestStatus");
				String loginStatu=jsonObject.optString("loginStatu");
				// A success status takes priority; a login status of "1" sends the user to login;
				// any other reply shows requestBody as text.
				if (requestStatus.equals("success")) {
					
					// Throws JSONException if requestBody is not an array; the catch then shows a
					// server error.
					JSONArray requestBody=jsonObject.getJSONArray("requestBody");
							
							if (requestBody.length()>=1) {
								for (int i = 0; i < requestBody.length(); i++) {
									JSONObject object=requestBody.getJSONObject(i);
								
									mMap=new HashMap<String, Object>();
									mMap.put("classCode", object.optString("classCode"));
									mMap.put("classType", object.optString("classType"));
									mMap.put("className", object.optString("className"));
									// Inserting at i works because the list starts empty and i
									// equals its size, so rows keep the server's order.
									mListData.add(i, mMap);
								}
								// A new adapter is bound instead of notifying the old one, so the
								// list is rebuilt from mListData.
								mAdapter=new Adapter6(MessageReceiverActivity.this, mListview, mListData);
								mListview.setAdapter(mAdapter);
								
							}else {
								// An empty array leaves the list empty and only shows a toast.
								ToastUtil.showShortToast(MessageReceiverActivity.this,"暂时没有更新");
							}
					
					
				} else if(loginStatu.equals("1")) {
					((AppContext) getApplication()).startLogin(MessageReceiverActivity.this);
				}else {
					ToastUtil.showShortToast(MessageReceiverActivity.this,jsonObject.optString("requestBody"));
				}	
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showShortToast(MessageReceiverActivity.this, "服务器错误！");
			}
					
	}

	
}
