/*
 * Loads the campus notice list page by page from the server, shows it in a pull-to-refresh list
 * and marks a notice read when it is opened. Requests go through OkhttpUtil.asynPost with a code,
 * 1 for the list and 4 for the read mark, and the handler built in doHandler receives the replies
 * and passes list data to dealwithNoticeList. The refresh listener, the handler and the result
 * callback share mPage and flag: a pull asks for the next page, and a failed pull steps mPage
 * back. Results from the detail and send screens either mark the opened row as receipted or reload
 * from page 1.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter2_1;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园公告列表页面
 */


public class CMMListActivity extends RootBaseActivity implements View.OnClickListener{
	private static final String TAG = "CMMListActivity";
	private String userName;
	private String userId;
	private String accountId;
	private String loginSignId;
	private MultiListView mListview;
	private Adapter2_1 mAdapter;
	private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
	private Map<String, Object> mMap;
	private Context cx;
	/**
	 * Sent as pageIndex; page 1 makes dealwithNoticeList rebuild the list from scratch.
	 */
	private int mPage = 1;
	/**
	 * Set to 1 by a pull, so replies stop the refresh indicator and may roll mPage back; it is 0
	 * for the first load and for a reload after a sent notice.
	 */
	private int flag = 0;
	private OkhttpUtil okhttpUtil;
	private Map<String, String> map;
	private SharedPrenfenceUtil sp;
	private ImageView title_left;
	private ImageView btnAdd;
	private String notice_editor;
	private String schoolManager;
	private String roleType;
	private String sendId ="";
	public static final int BACK_FROM_DETAIL = 1;
	private int mSelectPosition;
	private String resId;
	private String readSign;
	private int sendState = -1;
    /**
     * Set in onDestroy, after which dealwithNoticeList ignores any list reply it still receives.
     */
    boolean onDestory ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status and navigation bar flags exist from API 19, so older versions keep
		// the default bars.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}
		setContentView(R.layout.activity_cmmlist);
		cx = this;
		okhttpUtil = new OkhttpUtil(this);
		doHandler();

		sp = new SharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		accountId = sp.getStringValue("accountId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		roleType = sp.getStringValue("roleType", "");
		schoolManager = sp.getStringValue("schoolManager", "");
		userName = sp.getStringValue("userName", "");

		initView();
		// Only the matching role with manager flag "1" sees the publish button; everyone else has
		// it removed from the layout with GONE.
		if(roleType.equals("21579")&&schoolManager.equals("1")){
			btnAdd.setVisibility(View.VISIBLE);
        }else{
        	btnAdd.setVisibility(View.GONE);
        }

		getCampusBulletinList();
	}



	private void initView() {
		title_left = (ImageView) findViewById(R.id.title_left);
		btnAdd = (ImageView) findViewById(R.id.btn_add);
		title_left.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		mListview = (MultiListView) findViewById(R.id.list_view);
		mListview.setCanLoadMore(false);
		mListview.setRefreshText("下拉加载", "正在加载", "松开加载");
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//长按监听
				return true;
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击条目的监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List view positions run two ahead of mListData, so tapping position 2 reads
				// mListData[0]; mSelectPosition keeps the tapped position for the receipt update
				// in onActivityResult.
				mSelectPosition = position;
				Map<String, Object> map = mListData.get(position-2);
				resId = String.valueOf(map.get("id"));
				readSign = String.valueOf(map.get("sReadSign"));
				//将此条目改为已读
				map.put("sReadSign","1");
				mListData.set(position - 2, map);
				mAdapter.notifyDataSetChanged();
				if(readSign.equals("0")){
					//readSign为0表示未读，需要添加已读记录
					updateNoticeReleaseReadSign();
				}
				// receiptType 2 and tableId tell DetailActivity which notice it shows; result code
				// 11011 from it is handled in onActivityResult as a completed receipt.
				Intent intent = new Intent(CMMListActivity.this, DetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("typeName", "校园公告");
				bundle.putString("title", String.valueOf(map.get("notice_title")));
				bundle.putString("releaseContent", String.valueOf(map.get("notice_content")));
				bundle.putString("releaseOne", "发布人:" +map.get("notice_editor"));
				bundle.putString("releaseTime", String.valueOf(map.get("notice_date")));
				bundle.putString("receipt", String.valueOf(map.get("notice_receipt")));
				bundle.putString("receiptType", "2");//表示是校园公告
				bundle.putString("tableId", String.valueOf(map.get("id")));
				bundle.putString("receiptTime", String.valueOf(map.get("receipt_date")));
				bundle.putString("fileUrl", String.valueOf(map.get("notice_file")));
				bundle.putString("fileName", String.valueOf(map.get("notice_fileName")));
				bundle.putString("notice_id", String.valueOf(map.get("notice_id")));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1101);
			}
		});
		mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull asks for the next page, for example 1 to 2; while no adapter exists
				// the pull requests page 1 again.
				mPage = mAdapter == null ? 1 : mPage + 1;
				flag = 1;// 标记为下拉加载
				getCampusBulletinList();
			}
		});
	}
	//按钮监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(CMMListActivity.this, CMMSendActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		default:
			break;
		}
	}

	private void doHandler() {
		viewHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Cases 1 and 4 match the codes passed to asynPost below, and cases 2, 3, 5 and 6
				// carry a message string to toast.
				switch (msg.what) {
				case 1:
					Log.e(TAG,msg.obj.toString());
					dealwithNoticeList(msg.obj);
					break;
				case 2:
					ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
					mListview.onRefreshComplete();
					// A failed pull steps the page back, for example 3 to 2, so the next pull asks
					// for the same page again; page 1 is never lowered.
					if (flag == 1 && mPage > 1) mPage = mPage - 1;
					break;
				case 3:
					ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
					mListview.onRefreshComplete();
					if (flag == 1 && mPage > 1) mPage = mPage - 1;
					break;
					// 更新消息为已读返回结果
				case 4:
					Log.d(TAG,msg.obj.toString());
					break;
				case 5:
					ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
					break;
				case 6:
					ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * 校园公告列表
	 */
	private void getCampusBulletinList() {
		// The map field is replaced, not cleared, on each request, so the list request and the
		// read-mark request each build their own map.
		map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("loginSignId", loginSignId);
		map.put("accountId", accountId);
		map.put("pageIndex", String.valueOf(mPage));
		// Code 1 routes the reply to handler case 1 and on to dealwithNoticeList.
		okhttpUtil.asynPost(StringVlue.getSchoolNoticeList, map, 1);
	}

	private void dealwithNoticeList(Object obj) {
		if(onDestory){

		}else {
			try {
				JSONObject json = new JSONObject(obj.toString());

				String requestStatus = json.optString("requestStatus");
				String loginStatu = json.optString("loginStatu");

				// After a pull the refresh indicator stops whether or not the request succeeded,
				// and a failed status rolls the page back as the error cases in the handler do.
				if (flag == 1) {
					mListview.onRefreshComplete();
					if (requestStatus.equals("success")) {
						ToastUtil.showShortToast(CMMListActivity.this, "加载成功");
					} else if (mPage > 1) {
						mPage = mPage - 1;
					}
				}

				if (requestStatus.equals("success")) {
					// Page 1 replaces the current rows, while later pages add to them.
					if (mPage == 1) {
						if (mListData != null) {
							mListData.clear();
						} else {
							mListData = new ArrayList<Map<String, Object>>();
						}
					}
					JSONArray ja = json.getJSONArray("requestBody");
					// An empty array leaves both the rows and the adapter untouched; on a first
					// load mAdapter stays null, so the next pull asks for page 1 again.
					if (ja.length() >= 1) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							mMap = new HashMap<String, Object>();
							mMap.put("notice_title", jo.optString("notice_title"));
							mMap.put("notice_id", jo.optString("notice_id"));
							mMap.put("id", jo.optString("id"));
							mMap.put("notice_content", jo.optString("notice_content"));
							mMap.put("notice_date", jo.optString("notice_date"));
							mMap.put("notice_editor", jo.optString("notice_editor"));
							mMap.put("notice_file", jo.optString("notice_file"));
							mMap.put("notice_receipt", jo.optString("notice_receipt"));
							mMap.put("notice_editorid", jo.optString("notice_editorid"));
							mMap.put("receipt_date", jo.optString("receipt_date"));
							mMap.put("read_time", jo.optString("read_time"));
							mMap.put("sReadSign", jo.optString("sReadSign"));
							mMap.put("notice_fileName", jo.optString("notice_fileName"));

							// Each row is inserted at the front, so a page [a, b, c] ends up as c,
							// b, a ahead of the rows already shown.
							mListData.add(0, mMap);
						}
						if(onDestory){

						}else {
							// flag 1 with an adapter from an earlier load means it is only
							// notified. Otherwise the adapter is created.
							if (flag == 1 && mAdapter != null) {
								mAdapter.notifyDataSetChanged();
								// Selects the position equal to the number of new rows, for
								// example 3 after a three-row page.
								mListview.setSelection(ja.length());
							} else {
								mAdapter = new Adapter2_1(CMMListActivity.this, mListview, mListData);
								mListview.setAdapter(mAdapter);
								mListview.setSelection(ja.length());
							}
						}
					}
				} else {
					// loginStatu "1" sends the user to login through AppContext; otherwise
					// requestBody holds the message to show.
					if (loginStatu.equals("1")) {
						((AppContext) getApplication()).startLogin(CMMListActivity.this);
					} else {
						ToastUtil.showShortToast(cx, json.optString("requestBody"));
					}
				}
			} catch (Exception e) {
				// Covers JSON errors such as a missing requestBody array; only a pull gets
				// feedback here, and mPage keeps its value.
				e.printStackTrace();
				if (flag == 1) {
					mListview.onRefreshComplete();
					ToastUtil.showShortToast(cx, "加载失败");
				}
			}
		}

	}
	/**
	 * Sends the resId of the tapped row, so it must run after onItemClick sets it; code 4 sends
	 * the reply to the handler case that only logs it.
	 */
	private void updateNoticeReleaseReadSign() {
		map = new HashMap<>();
		map.put("userId", userId);
		map.put("loginSignId", loginSignId);
		map.put("accountId", accountId);
		map.put("id", resId);
		map.put("messageType","2");//2表示公告
		okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult: "+resultCode+"  "+requestCode);
		// Marks the row opened last as receipted, using mSelectPosition with the same offset of 2
		// as the click handler.
		if (resultCode == 11011) {
			Log.i(TAG, "onActivityResult: 回执成功");
			Map<String, Object> map = mListData.get(mSelectPosition - 2);
			map.put("receipt_date", "已回执");
			mListData.set(mSelectPosition - 2, map);
			mAdapter.notifyDataSetChanged();
		} else if (resultCode == 1 && data != null && data.getIntExtra("sendState", -1) == 1) {
			mPage = 1;
			flag = 0;
			getCampusBulletinList();
		}
	}
	@Override
	public void onDestroy() {
		// Set before the util is shut down, so list replies handled after this point are dropped
		// by dealwithNoticeList.
		onDestory = true;
		okhttpUtil.destory();
		super.onDestroy();

	}

}
