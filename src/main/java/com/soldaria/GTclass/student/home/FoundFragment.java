/*
 * Shows a pull-to-refresh list of banner entries fetched from a server for the module code passed
 * in the fragment's arguments. onCreateView reads the login values from shared preferences and
 * starts getBanner, which posts a form with OkHttp on a background thread. The callback only
 * forwards the body text or an error message to the handler, so all list and adapter work happens
 * on the handler's thread. There, foundInfo turns the JSON array into maps and binds them to a
 * FoundAdapter, choosing to rebuild or notify by the shared flag field.
 */
package com.soldaria.GTclass.student.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter1;
import com.soldaria.GTclass.student.adapter.FoundAdapter;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;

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

public class FoundFragment extends Fragment implements Adapter1.Test {
	private Context cx;
	private static final String TAG = "FoundFragment";
	private String userId;
	private String accountId;
	private String loginSignId;
	private String userCode;
	String type;
	private CustomListView mListview;
	private String passWord;
	private View mainView;
	private ArrayList<Map<String, Object>> mListData;
	private Map<String, Object> mMap;
	private OkHttpClient okHttpClient;
	private String roleType;
	/**
	 * Selects how foundInfo treats the list: 1 clears and rebuilds with a new adapter, 2 appends
	 * and notifies the current adapter, and any other value clears, ends the refresh and cancels
	 * touch. Both onCreateView and the refresh listener set it to 1 before loading.
	 */
	private int flag = 0;
	private Call call;
	private  ImageView imageView;
	private SharedPrenfenceUtil sp;
	private String moduleSecondCode;
	private FoundAdapter mAdapter;
	private int mPage = 1;
	/*
	 * 获取Banner列表
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d(TAG,msg.obj.toString());
				try {
					// The response must be a JSON object whose "requestBody" key holds the array.
					// A parse error is logged, the refresh ends, and the list stays as it was.
					JSONArray array = new JSONObject(msg.obj.toString())
							.getJSONArray("requestBody");
					// 读取展示页api
					foundInfo(array);
				} catch (JSONException e) {
					e.printStackTrace();
					mListview.onRefreshComplete();
				}
				break;
			case 2:
			case 3:
				ToastUtil.showShortToast(cx, msg.obj.toString());
				mListview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		okHttpClient = new OkHttpClient();
		cx = getActivity().getApplicationContext();
		mainView = inflater.inflate(R.layout.courses_list, container, false);
		sp = new SharedPrenfenceUtil(cx);
		mPage = 1;
		flag = 1;
		// getArguments() must be non-null here, or the view cannot be created.
		moduleSecondCode=getArguments().getString("moduleSecondCode");
		Log.e(TAG, "我的moduleSecondCode值到底是啥"+moduleSecondCode);
		// Each value falls back to an empty string when it is not stored, and that empty string is
		// sent as is.
		userId = sp.getStringValue("userId", "");
		accountId = sp.getStringValue("accountId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		roleType=sp.getStringValue("roleType", "");
		userCode=sp.getStringValue("userCode", "");
		passWord=sp.getStringValue("passWord", "");
		mListData = new ArrayList<Map<String, Object>>();
		initView();
		getBanner();
		return mainView;
	}

	private void initView(){
		mListview = (CustomListView) mainView.findViewById(R.id.listView);
		mListview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				flag = 1;
				getBanner();
			}
		});
		
		// Turns off load-more, so the list is loaded again only by pull-to-refresh.
		mListview.mCanLoadMore= false;

	}
	
	/**
	 * 获取展示页信息
	 */
	public void foundInfo(JSONArray array) throws JSONException {


		int index = 0;
		// The refresh indicator is ended before the data is rebuilt, so it also ends when the
		// array is empty.
		if (flag == 1) {
			mListData.clear();
			mListview.onRefreshComplete();
		} else if (flag == 2) {

		} else {
			
			mListview.onRefreshComplete();
			mListData.clear();
			// A synthetic ACTION_CANCEL ends any gesture the list is still tracking after its data
			// was cleared.
			mListview.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
		}
		
		// For an empty array no adapter is created; an existing one is notified.
		if (array.length() >= 1) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonBody = array.getJSONObject(i);
				mMap = new HashMap<String, Object>();
				mMap.put("title", jsonBody.optString("title"));
				mMap.put("img", jsonBody.optString("img"));
				mMap.put("link",  jsonBody.optString("link"));
				mMap.put("ddate",  jsonBody.optString("ddate"));
				// index is 0, so each entry goes to position i in array order; three objects land
				// at 0, 1 and 2. Keys missing from an object become empty strings through
				// optString.
				mListData.add(index + i, mMap);
				
			}
			
			// Only for flag 2 is the current adapter notified, which needs mAdapter to have been
			// built before. Otherwise a new adapter is bound to the rebuilt list.
			if(flag==2){
				mAdapter.notifyDataSetChanged();
				}else{
					mAdapter = new FoundAdapter(cx, mListview,
							mListData);
					mListview.setAdapter(mAdapter);
				}
		}else{
			Log.e(TAG, "title:"+"meiyou");
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取展示页面的banner列表
	 */

	public void getBanner() {
	
		// The form always sends type "3" with the stored login values and the module code.
		RequestBody formBody = new FormBody.Builder().add("userId", userId)
				.add("loginSignId", loginSignId).add("accountId", accountId).add("type", "3")
				.add("moduleSecondCode",moduleSecondCode).build();
		Request request = new Request.Builder().url(StringVlue.getBannerList)
				.post(formBody).build();
		call = okHttpClient.newCall(request);
		// enqueue returns at once; both callbacks run off the main thread, so they touch no views
		// and only post to the handler.
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call requestCall, Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						// The body can be read only once. If reading throws, a failure message is
						// posted.
						handler.obtainMessage(1, response.body().string())
								.sendToTarget();
					} else {
						response.body().close();
						handler.obtainMessage(2, "服务器错误！").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("http", e.toString() + "==");
					handler.obtainMessage(3, "网络请求失败！").sendToTarget();
				}

			}

			@Override
			public void onFailure(Call requestCall, IOException e) {
				if (requestCall.isCanceled()) {
					return;
				}
				handler.obtainMessage(3, "网络请求失败！").sendToTarget();

			}
		});
	}

	@Override
	public void doTest(int position, View view)  {
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// OkHttp reports a cancelled call through onFailure, which ignores it.
		if (call!=null) {
			call.cancel();
		}
	}

}
