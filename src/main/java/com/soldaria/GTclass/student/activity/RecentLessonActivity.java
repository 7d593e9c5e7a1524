/*
 * Shows a paged list of recent lessons and plays a tapped lesson's video in whichever installed
 * app handles its URL. onCreate loads page 1, pull-to-refresh restarts at page 1 and load-more
 * advances recentIndex, each calling getMyLessonList. That method posts on an OkHttp thread and
 * passes the outcome to handler on the main thread. handler ignores replies for a page that is no
 * longer current and feeds the rest to dealWithMyLessonList, which rebuilds listData and the
 * adapter. onDestroy sets onDestory, cancels the latest call and clears queued messages.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.RecentLessonAdapter;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;
import com.soldaria.GTclass.student.view.SetmListeViewHeight;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentLessonActivity extends RootBaseActivity implements View.OnClickListener{

	private ImageView btnBack;
	/**
	 * Set in onDestroy; handler and dealWithMyLessonList check it before touching views.
	 */
	boolean onDestory;
	private OkHttpClient okHttpClient ;
	private Call call;
	private Map<String, Object> mMap;
	private ArrayList<Map<String,Object>> listData;
	private RecentLessonAdapter mAdapter;
	private CustomListView listView;
	private RefreshLayout refreshLayout;
	TextView my_lesson_null;
	private SharedPrenfenceUtil sp;
	private static final String TAG = "RecentLessonActivity";
	private String userId,loginSignId;
	/**
	 * recentIndex is the 1-based page last requested and recentSize the rows per page; both are
	 * sent with each request.
	 */
	private int recentIndex,recentSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 23) {
			StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti),0);
			StatusBarUtil.setLightMode(this);
		}else {
			StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti2),112);
		}
		sp = new SharedPrenfenceUtil(this);
		recentIndex = 1;
		recentSize = 20;
		okHttpClient = new OkHttpClient();
		listData = new ArrayList<>();
		setContentView(R.layout.activity_recent_lesson);
		initView();
		getMyLessonList();
	}

	private void initView()
	{
		btnBack=(ImageView) findViewById(R.id.recent_lesson_back);
		btnBack.setOnClickListener(this);

		refreshLayout = (RefreshLayout)findViewById(R.id.recent_refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Refresh restarts at page 1, so the reply replaces listData rather than
				// appending.
				recentIndex = 1;
				refreshlayout.finishRefresh(1000);
				getMyLessonList();
			}
		});
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {//上拉加载
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				refreshlayout.finishLoadmore(1000);
				// A new page is requested only if every page so far came back full. With 60 rows
				// and recentIndex 3, 3 >= 3 and page 4 is requested. With 45 rows, 2 < 3 and no
				// request is sent.
				int size = listData.size()/recentSize;
				if(size >= recentIndex)
				{
					recentIndex++;
					getMyLessonList();
				}else{
					// When no further page is requested, a toast appears only if some rows are
					// already shown.
					if(listData.size()>0)
						ToastUtil.showShortToast(RecentLessonActivity.this,"更多内容请在课程列表中观看");
				}
			}
		});



		listView =(CustomListView) findViewById(R.id.list_recent_lesson);
		my_lesson_null =(TextView) findViewById(R.id.recent_lesson_null) ;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position p shows listData[p - 1], so the position is shifted down by one before
				// indexing.
				if(listData.size() > position -1)
				{
					Map<String, Object> map  =  listData.get(position-1);
					String videoUrl = String.valueOf(map.get("videoUrl"));
					if(!NetWorkUtil.isNetworkConnected(RecentLessonActivity.this)){
						ToastUtil.showShortToast(RecentLessonActivity.this,"观看回看失败,请检查网络");
					}else{
						// A row without a video URL only gets a toast; only a non-empty URL is
						// opened.
						if(StringUtil.isNotNullOrEmpty(videoUrl)){
							if(videoUrl.length()>0){
								try{
									// The MIME type is looked up from the URL's file extension; an
									// unknown extension gives null, and the intent then carries no
									// type.
									String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
									String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
									Log.i(TAG, "onItemClick: 视频播放类型"+mimeType);
									Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
									mediaIntent.setDataAndType(Uri.parse(videoUrl), mimeType);
									// If no installed app handles this URI and type, startActivity
									// throws and the catch shows a toast instead.
									startActivity(mediaIntent);
								}catch (Exception e){
									//这里是你没有安装能打开这个文件的应用程序时进行的选择处理
									ToastUtil.showShortToast(RecentLessonActivity.this,"此手机不支持");
								}
							}else{
								ToastUtil.showShortToast(RecentLessonActivity.this,"已经结束");
							}
						}else {
							ToastUtil.showShortToast(RecentLessonActivity.this,"已经结束");
						}
					}
				}
			}
		});
	}

	/**
	 * Posts the stored login fields plus paging. A reply body goes to handler as message 1, a
	 * transport failure, a non-2xx reply or an unreadable body as message 2, each with the
	 * requested page in arg1.
	 */
	private void getMyLessonList(){
		if(sp!=null){
			userId = sp.getStringValue("userId","");
			loginSignId = sp.getStringValue("loginSignId","");

			RequestBody formBody = new FormBody.Builder()
					.add("userId",userId )
					.add("loginSignId",loginSignId)
					.add("pageIndex",String.valueOf(recentIndex))
					.add("pageSize",String.valueOf(recentSize))
					.build();
			Request request = new Request.Builder()
					.url(StringVlue.getRecentLessonList)
					.post(formBody)
					.build();
			// page keeps the requested number so handler can drop the reply if recentIndex has
			// moved on, for example after a refresh.
			final int page = recentIndex;
			call = okHttpClient.newCall(request);
			// The callbacks run on an OkHttp background thread and only post to handler, which was
			// created on the main thread.
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					handler.obtainMessage(2,page,0,"网络连接错误，请检查网络！").sendToTarget();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try{
						if(response.isSuccessful()){
							String data = response.body().string();
							Log.e("recentLesson",data);
							handler.obtainMessage(1, page, 0, data).sendToTarget();
						}else{
							handler.obtainMessage(2,page,0,"服务器错误！").sendToTarget();
						}
					}catch (Exception ex){
						ex.printStackTrace();
						handler.obtainMessage(2,page,0,"网络连接错误，请检查网络！").sendToTarget();
					}finally{
						// The response is closed in every outcome, including after an exception.
						response.close();
					}
				}
			});
		}
	}

	/*
	 * 处理我的课程列表请求
     */
	private void dealWithMyLessonList(Object response){
		try{
			JSONObject object = new JSONObject(response.toString());
			String requestStatus = object.optString("requestStatus");
			//使用的帐号在别处已登录,跳转到登录界面
			String status = object.optString("loginStatu");
			if(requestStatus.equals("success")){
				JSONArray jsonArray = object.getJSONArray("requestBody");
				// An empty array leaves the current rows and adapter untouched, so a refresh
				// returning nothing keeps the old list.
				if (jsonArray.length() >= 1) {
					// m is 0 after clearing for page 1; for later pages it is the current size, so
					// with 20 rows held, row i of page 2 lands at index 20 + i.
					int m = 0;
					if (recentIndex > 1) {
						m = listData.size();
					} else {
						listData.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						mMap = new HashMap<String, Object>();
						mMap.put("sort",json.optString("sort"));
						mMap.put("beginTime",json.optString("beginTime"));//开始时间
						mMap.put("endTime",json.optString("endTime"));//结束时间
						mMap.put("gradeName",json.optString("gradeName"));//班级名称
						mMap.put("courseId",json.optString("id"));//课程id
						mMap.put("lessonStatus",json.optString("lessonStatus"));//课时状态
						mMap.put("planBeginTime",json.optString("planBeginTime"));//计划开始时间
						mMap.put("planEndTime",json.optString("planEndTime"));//计划结束时间
						mMap.put("planTitle",json.optString("planTitle"));//课程安排名称
						mMap.put("subjectName",json.optString("subjectName"));//学科名称
						mMap.put("teacherId",json.optString("teacherId"));//老师id
						mMap.put("teacherName",json.optString("teacherName"));//老师姓名
						mMap.put("title",json.optString("title"));//课时名
						mMap.put("videoId",json.optString("videoId"));//视频id
						mMap.put("videoUrl",json.optString("videoUrl"));//视频链接
						mMap.put("lessonType",json.optString("lessonType"));//课程标识
						listData.add(m+i,mMap);
					}
					// Rows are stored, but the adapter is not rebuilt after destruction.
					if (onDestory) {
						return;
					}
					// A fresh adapter is set for every page, and the list height is then
					// recomputed to fit all rows.
					mAdapter = new RecentLessonAdapter(RecentLessonActivity.this,listView,listData);
					listView.setAdapter(mAdapter);
					SetmListeViewHeight setmListeViewHeight = new SetmListeViewHeight();
					setmListeViewHeight.setHegiht(listView);
				}else {
					Log.e(TAG,"title:"+"meiyou");
				}
				// The empty-state text shows only when no rows are held.
				if (listData.size() == 0) {
					my_lesson_null.setVisibility(View.VISIBLE);
				} else {
					my_lesson_null.setVisibility(View.GONE);
				}
			}else {
				// A loginStatu of 1 on a failed request hands over to the application's login
				// flow; other failures are silent.
				if(status.equals("1")){
					AppContext appContext =(AppContext)getApplication();
					appContext.startLogin(this);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e("homeexception",e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.recent_lesson_back:
				finish();
				break;
			default:break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so that messages already queued, or posted later by the cancelled call, are
		// ignored.
		onDestory = true;
		if (call != null) {
			call.cancel();
		}
		// Clears every pending message so none reaches handleMessage after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Message 1 carries a reply body, and message 2 an error text that is shown as a toast; arg1
	 * of each is the page that was requested.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (onDestory) {
				return;
			}
			switch (msg.what){
				case 1:
					// A reply for a page other than the current one is outdated.
					if (msg.arg1 != recentIndex) {
						break;
					}
					Log.e(TAG,msg.obj.toString());
					dealWithMyLessonList(msg.obj);
					break;
				case 2:
					// A failed later page is requested again on the next load-more.
					if (msg.arg1 == recentIndex && recentIndex > 1) {
						// If page 2 fails, recentIndex drops to 1; with 20 rows held, the next
						// load-more finds 1 >= 1 and asks for page 2 again.
						recentIndex--;
					}
					ToastUtil.showShortToast(RecentLessonActivity.this,msg.obj.toString());
					break;
				default:break;
			}
		}
	};

}
