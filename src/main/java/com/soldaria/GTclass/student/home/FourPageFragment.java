/*
 * Builds a profile page whose rows each open another screen, with every click routed to one
 * onClick switch on the view id. Most rows start an activity directly. Help and personal
 * information start through this fragment's startActivityForResult, while settings and bind-parent
 * start through the host activity, so those results reach the activity instead. The
 * customer-service row opens a dialog whose two buttons also use this fragment as listener. Its
 * confirm button places the call only once CALL_PHONE is granted.
 */
package com.soldaria.GTclass.student.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.BindParentActivity;
import com.soldaria.GTclass.student.activity.CollectionActivity;
import com.soldaria.GTclass.student.activity.HelpActivity;
import com.soldaria.GTclass.student.activity.HomeworkActivity;
import com.soldaria.GTclass.student.activity.MyCoursesActivity;
import com.soldaria.GTclass.student.activity.MyteacherActivity;
import com.soldaria.GTclass.student.activity.OldCouresActivity;
import com.soldaria.GTclass.student.activity.OpenVipActivity;
import com.soldaria.GTclass.student.activity.PersonalInformationActivity;
import com.soldaria.GTclass.student.activity.PersonalLessonActivity;
import com.soldaria.GTclass.student.activity.ScheduleActivity;
import com.soldaria.GTclass.student.activity.SettingActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.ToastUtil;

public class FourPageFragment extends Fragment implements View.OnClickListener {
	private Context cx;
	private View mainView;
	private FrameLayout layout_homework;
	private FrameLayout layout_person_msg;
	private FrameLayout layout_setting, layoutHelp;
	private String userId;
	private String accountId;
	private String loginSignId;
	
	private LinearLayout my_lesson_gesture ;
	private LinearLayout my_live_gesture ;
	private SharedPrenfenceUtil sp;
	private Bitmap bm;
	/**
	 * Request codes used here are 3 for help, 7 for personal information, and SETTING and
	 * BIND_PARENT for the settings and bind-parent screens started via the activity.
	 */
	public static final int BACK_FROM_DETAIL = 3;
	private static final int SETTING = 2;
	private static final int BIND_PARENT = 4;
	// 呼叫客服
	private FrameLayout layout_call_kefu;
	// 弹出拨打电话框
	private AlertDialog calldialog;
	private static final String  TAG = "FourPageFragment";
	/**
	 * Shows what 2 and 3 carry as long toasts and only logs what 4 carries.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				ToastUtil.showLongToast(cx, msg.obj.toString());
				break;
			case 3:
				ToastUtil.showLongToast(cx, msg.obj.toString());
				break;
			case 4:

				Log.d(TAG, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cx = getActivity().getApplicationContext();
		mainView = inflater.inflate(R.layout.four_page, container, false);
		sp = new SharedPrenfenceUtil(cx);

		userId = sp.getStringValue("userId", "");
		accountId = sp.getStringValue("accountId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		initView();
		

		return mainView;
	}

	private void initView() {
		//直播课
		my_live_gesture = (LinearLayout) mainView.findViewById(R.id.my_live_gesture);
		my_live_gesture.setOnClickListener(this);
		//自学课
		my_lesson_gesture = (LinearLayout) mainView.findViewById(R.id.my_lesson_gesture);
		my_lesson_gesture.setOnClickListener(this);
		//联系客服
		layout_call_kefu = (FrameLayout) mainView.findViewById(R.id.layout_call_kefu);
		layout_call_kefu.setOnClickListener(this);

		
		//点评作业
		layout_homework = (FrameLayout) mainView.findViewById(R.id.layout_homework);
		layout_homework.setOnClickListener(this);

		// 个人资料
		layout_person_msg = (FrameLayout) mainView.findViewById(R.id.layout_person_msg);
		layout_person_msg.setOnClickListener(this);
		
		// 使用帮助
		layoutHelp = (FrameLayout) mainView.findViewById(R.id.layout_help);
		layoutHelp.setOnClickListener(this);
		/** ---------------设置--------------------------- */

		layout_setting = (FrameLayout) mainView.findViewById(R.id.layout_setting);
		layout_setting.setOnClickListener(this);
		// 我的课程、我的老师、往期课程、名师课堂、开通会员、绑定家长
		for (int id : new int[]{R.id.layout_my_courses, R.id.layout_my_teacher, R.id.layout_old_courses,
				R.id.layout_collection, R.id.layout_open_vip, R.id.layout_bind_parent}) {
			mainView.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * 点击事件
	 */

	@Override
	public void onClick(View view) {
		// Besides the page rows, handles the dialog buttons, which are only reachable after
		// showCallDialog has set calldialog.
		switch (view.getId()) {
		case R.id.btn_cancel:
			calldialog.dismiss();
			break;
		case R.id.btn_sure:
			// When the permission is missing it is requested with code 1 and the dialog stays
			// open, so the user taps confirm again after granting it to place the call.
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
			}else{
				callKefu();
				calldialog.dismiss();
			}
			break;
		case R.id.layout_help:
			//跳转至帮助
			Intent helpIntent =new Intent(cx,HelpActivity.class);
			// Started from the fragment, so the result for this request code comes to this
			// fragment's onActivityResult.
			startActivityForResult(helpIntent, BACK_FROM_DETAIL);
			break;
		// 呼叫客服
		case R.id.layout_call_kefu:
			showCallDialog();
			break;
		
		case R.id.layout_homework:
			// Passes the page to load in the "url" extra and expects no result.
			Intent intent_homework=	new Intent(getActivity(),HomeworkActivity.class).putExtra("url", "http://172.20.10.10:5500/index.html");
			startActivity(intent_homework);
		break;
		case R.id.layout_person_msg:
			// 跳转至个人资料
			Intent PersonalInformationActivityIntent =new Intent(cx,PersonalInformationActivity.class);
			Bundle bundle =new Bundle();
			// Sends "0" under the "flag" key in the extras for the personal information screen.
			bundle.putString("flag","0" );
			PersonalInformationActivityIntent.putExtras(bundle);
			startActivityForResult(PersonalInformationActivityIntent, 7);

			break;
		case R.id.layout_setting:
			// 跳转至设置页面
			userId = sp.getStringValue("userId", "");
			loginSignId = sp.getStringValue("loginSignId", "");
			accountId = sp.getStringValue("accountId", "");
			Intent intent_set = new Intent(cx, SettingActivity.class)
					.putExtra("loginSignId", loginSignId)
					.putExtra("accountId", accountId).putExtra("userId", userId);
			// Through the host activity, so this fragment's onActivityResult never sees the
			// SETTING result.
			getActivity().startActivityForResult(intent_set, SETTING);
			break;
		case R.id.layout_bind_parent:
			// Like settings, it answers 1001 to the activity's onActivityResult.
			getActivity().startActivityForResult(new Intent(cx, BindParentActivity.class), BIND_PARENT);
			break;
		case R.id.layout_open_vip:
			startActivity(new Intent(cx, OpenVipActivity.class));
			break;
		case R.id.layout_my_courses:
			startActivity(new Intent(cx, MyCoursesActivity.class));
			break;
		case R.id.layout_my_teacher:
			startActivity(new Intent(cx, MyteacherActivity.class));
			break;
		case R.id.layout_old_courses:
			startActivity(new Intent(cx, OldCouresActivity.class));
			break;
		case R.id.layout_collection:
			startActivity(new Intent(cx, CollectionActivity.class));
			break;
		case R.id.my_lesson_gesture:
			// 跳转自学课列表
			Intent lessonIntent =new Intent(cx,PersonalLessonActivity.class);
			startActivity(lessonIntent);
			break;
		case R.id.my_live_gesture:
			// 跳转直播课列表
			Intent scheduleIntent =new Intent(cx,ScheduleActivity.class);
			startActivity(scheduleIntent);
			break;
		}
	}
	/**
	 * 拨打客服电话前显示对话框
	 */
	private void showCallDialog() {
		// Inflated with no parent, so the dialog's view sets the layout of the content.
		View view = (View) getLayoutInflater().inflate(R.layout.call_dialog,
				null);
		calldialog = new AlertDialog.Builder(getActivity()).setView(view)
				.create();
		calldialog.show();

		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		// Both buttons reuse this fragment as listener, which is why onClick also switches on
		// btn_cancel and btn_sure.
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * 调用系统的拨号服务实现电话拨打功能
	 */
	private void callKefu() {
		// ACTION_CALL places the call at once without opening the dialer for confirmation, so it
		// requires CALL_PHONE to be granted, which onClick checks before calling here.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ "4000000000"));
		startActivity(intent);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap only when it is set and not already recycled, then clears the field
		// so it cannot be used again.
		if (bm!=null) {
			if (!bm.isRecycled()) {// 回收图片
				bm.recycle();
				bm = null;
			}
		}

	}
}
