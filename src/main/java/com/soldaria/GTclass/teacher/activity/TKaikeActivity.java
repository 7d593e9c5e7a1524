/*
 * Shows the teacher's classes as a single-choice list and opens the live-broadcast screen for the
 * picked class. onCreate binds the adapter and the start-button listener, then posts the stored
 * userId and loginSignId to the class-list endpoint. The OkHttp callback passes the body or an
 * error text to the inherited handler, and processData sends bodies to detailMsg, which replaces
 * requestBody and refreshes the adapter. requestBody is shared state: the adapter's check callback
 * marks one entry in it, and the start button reads that entry to fill the launch intent.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.KaikeClassListAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.TClassListBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TKaikeActivity extends BaseActivity{
	private OkHttpClient okHttpClient;
	private TSharedPrenfenceUtil sp;
	private String userId;
	private String loginSignId;
	ListView class_list;
	KaikeClassListAdapter adapter;
	LinearLayout kaike_now;
	/**
	 * Holds the last class list from the server and also the selection state, since both the check
	 * callback and the start button use the beans' check flags. detailMsg replaces it wholesale on
	 * each successful reply.
	 */
	private List<TClassListBean.RequestBodyBean> requestBody = new ArrayList<>();
	/**
	 * Message codes from the network callback to processData: SUCCESS carries the raw JSON body,
	 * ERROR a toast text.
	 */
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;


	@Override
	protected void findId() {
		super.findId();
		class_list = (ListView) findViewById(R.id.class_list);
		kaike_now = (LinearLayout) findViewById(R.id.kaike_now);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_activity_kaike);
		// iinitData must run first because it creates the client and reads the credentials that
		// requestClassList puts in the form.
		iinitData();
		initListener();
		requestClassList();
	}

	private void initListener() {
		kaike_now.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.kaike_now:
					boolean isCheck = false;
					// Takes the first checked bean, which is the selected class because onCheck
					// clears the others on every pick. The break stops the loop after it whether
					// or not the launch happened.
					for (TClassListBean.RequestBodyBean requestBodyBean : requestBody) {
						if (requestBodyBean.isCheck()){
							// The live screen opens only on API 21 and later; older devices get a
							// toast, but isCheck is still set, so the choose-a-class prompt does
							// not also appear.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								Intent intent = new Intent(TKaikeActivity.this,TLiveBroadcastActivity.class);
								intent.putExtra("id",requestBodyBean.getId());
								intent.putExtra("classCode",requestBodyBean.getClassCode());
								intent.putExtra("className",requestBodyBean.getClassName());
								intent.putExtra("classType",requestBodyBean.getClassType());
								startActivity(intent);
							} else {
								TToastUtil.showShortToast(TKaikeActivity.this, "设备版本过低");
							}
							isCheck = true;
							break;
						}
					}
					if (isCheck == false){
						TToastUtil.showShortToast(TKaikeActivity.this,"请选择班组");
					}
					break;
					default:
						break;
			}
		}
	};

	private void iinitData(){
		okHttpClient = new OkHttpClient();
		sp = new TSharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		adapter = new KaikeClassListAdapter(this);
		class_list.setAdapter(adapter);
		// Makes the list single-choice: every bean is unchecked, then the tapped one is checked.
		// position indexes requestBody directly, so the adapter rows must match the list that
		// detailMsg passes to upList.
		adapter.setOnCheckListener(new KaikeClassListAdapter.OnCheckListener() {
			@Override
			public void onCheck(int position) {
				for (TClassListBean.RequestBodyBean bean : requestBody) {
					bean.setCheck(false);
				}
				requestBody.get(position).setCheck(true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void requestClassList() {
		RequestBody requestBody = new FormBody.Builder()
				.add("userId", userId)
				.add("loginSignId", loginSignId)
				.build();

		Request request = new Request.Builder()
				.url(Constants.REQUEST_CLASS_LIST_N)
				.post(requestBody)
				.build();

		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// OkHttp runs these callbacks off the main thread, so results go to the inherited
				// handler as messages, and the UI work happens in processData.
				handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						// string() reads the whole body and closes it; the error branch never
						// reads the body, so it closes it explicitly. Any exception while reading
						// falls to the catch and is reported as a network failure.
						handler.obtainMessage(SUCCESS, response.body().string()).sendToTarget();
					} else {
						response.body().close();
						handler.obtainMessage(ERROR, "服务器错误！").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
				}
			}
		});
	}

	@Override
	protected void processData(Message msg) {
		super.processData(msg);
		switch (msg.what) {
			case SUCCESS:
				Log.e("jfy", msg.obj.toString());
				detailMsg(msg.obj.toString());
				break;
			case ERROR:
				TToastUtil.showShortToast(TKaikeActivity.this, msg.obj.toString());
				break;
			default:
				break;
		}
	}

	/**
	 * A "success" status replaces the list and refreshes the adapter. Otherwise a loginStatu of
	 * "1" sends the user to login. A body that is not JSON shows a server error; any other exception
	 * inside the try, such as a missing status field, also leads to login.
	 */
	private void detailMsg(String json) {
		try{
			TClassListBean tClassListBean = new Gson().fromJson(json, TClassListBean.class);
			if(tClassListBean.getRequestStatus().equals("success")) {
				requestBody = tClassListBean.getRequestBody();
				adapter.upList(requestBody);
				adapter.notifyDataSetChanged();
			}else if(tClassListBean.getLoginStatu().equals("1")){
				((AppContext)getApplication()).startLogin(this);
			}
		}catch (JsonParseException e){
			TToastUtil.showShortToast(TKaikeActivity.this, "服务器错误！");
		}catch (Exception e){
			((AppContext)getApplication()).startLogin(this);
		}
	}
}
