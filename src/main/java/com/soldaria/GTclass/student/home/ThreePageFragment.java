package com.soldaria.GTclass.student.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.CMMListActivity;
import com.soldaria.GTclass.student.activity.COUListActivity;
import com.soldaria.GTclass.student.activity.MessageListActivity;
import com.soldaria.GTclass.student.activity.PMMListActivity;
import com.soldaria.GTclass.student.activity.SCMListActivity;
import com.soldaria.GTclass.student.activity.SYSListActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页. One row per message list, each with its unread count from getGroupNewsCount.
 * The reply's requestBody is an array of {messageType, newsCount}; messageType uses the codes of
 * the lists: 0 系统消息, 1 家长会, 2 校园公告, 3 班级通知, 4 校务会议, 5 课程消息.
 */
public class ThreePageFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ThreePageFragment";
	/** Any return from a list refreshes the counts. */
	public static final int BACK_FROM_DETAIL = 1;
	private View mainView;
	private SharedPrenfenceUtil sp;
	private String userId, loginSignId, accountId;
	private OkHttpClient okHttpClient = new OkHttpClient();
	private volatile Call call;
	// Count views, indexed by messageType.
	private TextView[] countViews = new TextView[6];

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				Log.d(TAG, msg.obj.toString());
				dealwithGroupNewsCount(msg.obj.toString());
				break;
			case 2:
			case 3:
				ToastUtil.showShortToast(getActivity(), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.three_page, container, false);
		initView();
		getGroupNewsCount();
		return mainView;
	}

	private void initView() {
		int[] layouts = {R.id.msg_sys_layout, R.id.msg_pmm_layout, R.id.msg_cmm_layout,
				R.id.msg_class_layout, R.id.msg_scm_layout, R.id.msg_cou_layout};
		int[] counts = {R.id.msg_sys_count, R.id.msg_pmm_count, R.id.msg_cmm_count,
				R.id.msg_class_count, R.id.msg_scm_count, R.id.msg_cou_count};
		for (int i = 0; i < layouts.length; i++) {
			FrameLayout layout = (FrameLayout) mainView.findViewById(layouts[i]);
			layout.setOnClickListener(this);
			countViews[i] = (TextView) mainView.findViewById(counts[i]);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.msg_class_layout:
			target = MessageListActivity.class;
			break;
		case R.id.msg_cmm_layout:
			target = CMMListActivity.class;
			break;
		case R.id.msg_cou_layout:
			target = COUListActivity.class;
			break;
		case R.id.msg_pmm_layout:
			target = PMMListActivity.class;
			break;
		case R.id.msg_scm_layout:
			target = SCMListActivity.class;
			break;
		case R.id.msg_sys_layout:
			target = SYSListActivity.class;
			break;
		default:
			break;
		}
		if (target != null) {
			// The lists read no extras.
			startActivityForResult(new Intent(getActivity(), target), BACK_FROM_DETAIL);
		}
	}

	/**
	 * 获取各类消息的未读数. Also called by HomeActivity when the tab is chosen, possibly before
	 * the view exists: the reply then only updates the views that are there.
	 */
	public void getGroupNewsCount() {
		if (getActivity() == null) {
			return;
		}
		if (sp == null) {
			sp = new SharedPrenfenceUtil(getActivity().getApplicationContext());
		}
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		accountId = sp.getStringValue("accountId", "");
		RequestBody formBody = new FormBody.Builder()
				.add("userId", userId)
				.add("loginSignId", loginSignId)
				.add("accountId", accountId)
				.build();
		Request request = new Request.Builder().url(StringVlue.getGroupNewsCount).post(formBody).build();
		// The request before this one is not cancelled (OkHttp 3.14 may then retry the next call on
		// this client without end); its reply is dropped instead.
		call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (!call.isCanceled() && call == ThreePageFragment.this.call) {
					handler.obtainMessage(3, "网络请求失败！").sendToTarget();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (call != ThreePageFragment.this.call) {
					response.close();
					return;
				}
				try {
					if (response.isSuccessful()) {
						handler.obtainMessage(1, response.body().string()).sendToTarget();
					} else {
						response.close();
						handler.obtainMessage(2, "服务器错误！").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(3, "网络请求失败！").sendToTarget();
				}
			}
		});
	}

	private void dealwithGroupNewsCount(String s) {
		try {
			JSONObject json = new JSONObject(s);
			String requestStatus = json.optString("requestStatus");
			String loginStatu = json.optString("loginStatu");
			if (requestStatus.equals("success")) {
				showCounts(json.getJSONArray("requestBody"), countViews);
			} else if (loginStatu.equals("1")) {
				((AppContext) getActivity().getApplication()).startLogin(getActivity());
			} else {
				ToastUtil.showShortToast(getActivity(), json.optString("requestBody"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a getGroupNewsCount reply's requestBody ({messageType, newsCount} items) on the count
	 * views, which are indexed by messageType. The teacher's messages tab shows its counts the same way.
	 */
	public static void showCounts(JSONArray array, TextView[] countViews) throws JSONException {
		int[] newsCount = new int[countViews.length];
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			int type = item.optInt("messageType", -1);
			if (type >= 0 && type < newsCount.length) {
				newsCount[type] += item.optInt("newsCount", 0);
			}
		}
		for (int i = 0; i < countViews.length; i++) {
			showCount(countViews[i], newsCount[i]);
		}
	}

	/** A count of 0 hides the badge; more than 99 shows "99+". */
	private static void showCount(TextView tv, int count) {
		if (tv == null) {
			return;
		}
		if (count > 0) {
			tv.setText(count > 99 ? "99+" : String.valueOf(count));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BACK_FROM_DETAIL) {
			getGroupNewsCount();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (call != null) {
			call.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}
}
