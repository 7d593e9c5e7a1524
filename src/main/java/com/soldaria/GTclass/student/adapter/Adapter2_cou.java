/*
 * Binds a list of class records, each a map of field name to value, to rows inflated from
 * item_2_cou. The constructor reads isSelfAccount once from stored preferences and keeps the
 * caller's list. getView reuses a ViewHolder through the row tag and fills the course, teacher,
 * start time, date, read colour and lesson-type label. It then hands the holder to crouseStatus,
 * which sets the status text and indicators from classState. crouseStatus takes one of two layouts
 * depending on isSelfAccount.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.TimeUtils;
import com.soldaria.GTclass.student.view.MultiListView;
import com.soldaria.GTclass.student.view.SliteDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter2_cou extends BaseAdapter {
	public Context context;
	/**
	 * The row data, one map per row. It is the caller's list by reference when one is given.
	 */
	public ArrayList<Map<String, Object>> mList;
	private MultiListView mListView;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private boolean isFirstEnter = true;
	private DeleteInterface deleteInterface = null;
	private List<SliteDelete> slideDeleteArrayList = new ArrayList<SliteDelete>();// 存放查看过的SliteDelete。
	private float x;
	private float ux;
	private Button curDel_btn;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Chooses the layout in crouseStatus. It is read only in the constructor, so a later change to
	 * the stored value reaches this adapter only when a new one is built.
	 */
	private String isSelfAccount;

	public Adapter2_cou(Context context, MultiListView listView,
			ArrayList<Map<String, Object>> pList) {
		this.context = context;
		mListView = listView;

		// 创建ImageLoader单例
		mImageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(this.context);

		SharedPrenfenceUtil util = new SharedPrenfenceUtil(context);
		// The stored "isSelfAccount" string is requested with "1" passed as the fallback argument.
		isSelfAccount = util.getStringValue("isSelfAccount", "1");

		// A null argument becomes an empty list so the counting and lookup methods never see null.
		if (pList != null) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}

	}

	/**
	 * Replaces any listener set earlier; passing null clears it.
	 */
	public void setDeleteInterface(DeleteInterface deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it follows row order rather than item identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		Map<String, Object> mMap = mList.get(position);

		final int icC = getCount();
		// Returns no row when the list is empty.
		if (icC == 0) {
			return null;
		}

		// Only a freshly inflated row needs its eleven child views looked up; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_2_cou, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.lesson_type = (TextView) convertView
					.findViewById(R.id.lesson_type);
			viewHolder.play_time = (TextView) convertView
					.findViewById(R.id.play_time);
			viewHolder.course_name = (TextView) convertView
					.findViewById(R.id.course_name);
			viewHolder.teacher_name = (TextView) convertView
					.findViewById(R.id.teacher_name);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status);
			viewHolder.student_status = (TextView) convertView
					.findViewById(R.id.student_status);
			viewHolder.play_status_3 = (FrameLayout) convertView
					.findViewById(R.id.play_status_3);
			viewHolder.pangting_no = (ImageView) convertView
					.findViewById(R.id.pangting_no);
			viewHolder.pangting_ok = (ImageView) convertView
					.findViewById(R.id.pangting_ok);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.course_name.setText(String.valueOf(mMap.get("messageContent")));
		viewHolder.teacher_name.setText(String.valueOf(mMap.get("userName")));
		// beginTime is formatted by TimeUtils.getStrTimeLanguage. dDate below is shown as it
		// arrives.
		viewHolder.play_time.setText(TimeUtils.getStrTimeLanguage(String
				.valueOf(mMap.get("beginTime"))));
		viewHolder.time.setText(String.valueOf(mMap.get("dDate")));// 系统时间
		String queren_status = String.valueOf(mMap.get("readSign"));
		// A readSign of "0" gives a black_100 title. Any other value, including a missing key read
		// as "null", gives a3.
		if (TextUtils.equals(queren_status, "0")) {
			viewHolder.title.setTextColor(ContextCompat.getColor(context,
					R.color.black_100));// 未查看，系统编码0
		} else {
			viewHolder.title.setTextColor(ContextCompat.getColor(context,
					R.color.a3));// 通知已读，系统编码3
		}

		String lessonType = String.valueOf(mMap.get("lessonType"));
		// lessonType "0", "1" and any unmatched value, including a missing one, all get the same
		// first label.
		if (TextUtils.equals(lessonType, "0")) {
			viewHolder.lesson_type.setText("【在线教学】");
		} else if (TextUtils.equals(lessonType, "1")) {
			viewHolder.lesson_type.setText("【在线教学】");
		} else if (TextUtils.equals(lessonType, "2")) {
			viewHolder.lesson_type.setText("【飞羚课堂】");
		} else if (TextUtils.equals(lessonType, "3")) {
			viewHolder.lesson_type.setText("【预习计划】");
		} else if (TextUtils.equals(lessonType, "4")) {
			viewHolder.lesson_type.setText("【在线大讲堂】");
		} else if (TextUtils.equals(lessonType, "5")) {
			viewHolder.lesson_type.setText("【校务会议】");
		} else if (TextUtils.equals(lessonType, "6")) {
			viewHolder.lesson_type.setText("【家校互动】");
		} else {
			viewHolder.lesson_type.setText("【在线教学】");// 默认是第一个
		}

		// Runs after the text fields are set, because it only touches the status views and the
		// indicators.
		crouseStatus(viewHolder, mMap);

		return convertView;
	}

	// "classState":"课堂状态(0已经下课 1未开始 2正在上课 3准备开始上课)",
	private void crouseStatus(ViewHolder viewHolder, Map<String, Object> mMap) {
		// String.valueOf never returns null, so the equals calls below are safe even when
		// classState is missing; that case falls through to the last else.
		String status = String.valueOf(mMap.get("classState"));
		// In this branch the status view's visibility is never set. This works only because the
		// other branch cannot run on the same adapter, since isSelfAccount is fixed at
		// construction.
		if (TextUtils.equals(isSelfAccount, "1")) {
			viewHolder.student_status.setVisibility(View.INVISIBLE);
			viewHolder.play_status_3.setVisibility(View.INVISIBLE);// 隐藏播放状态标识

			if (status.equals("0")) {
				viewHolder.status.setText("已结束");
				viewHolder.status.setTextColor(ContextCompat.getColor(context,
						R.color.a5));
			} else if (status.equals("1")) {
				viewHolder.status.setText("未开始");
				viewHolder.status.setTextColor(ContextCompat.getColor(context,
						R.color.a5));
			} else if (status.equals("2")) {
				viewHolder.status.setText("正在上课");
				viewHolder.status.setTextColor(ContextCompat.getColor(context,
						R.color.a1));
			} else if (status.equals("3")) {
				viewHolder.status.setText("准备上课");
				viewHolder.status.setTextColor(ContextCompat.getColor(context,
						R.color.a1));
			} else {
				// An unknown or missing classState is shown the same as state "0".
				viewHolder.status.setText("已结束");
				viewHolder.status.setTextColor(ContextCompat.getColor(context,
						R.color.a5));
			}
		} else {
			// A recycled row may keep visibilities from another state, so these three are reset
			// first and each state below overrides only what differs.
			viewHolder.student_status.setVisibility(View.VISIBLE);
			viewHolder.play_status_3.setVisibility(View.VISIBLE);
			viewHolder.status.setVisibility(View.INVISIBLE);

			// State "1" shows the plain status text in place of the play indicator and clears the
			// student line.
			if (status.equals("1")) {// 未开始
				viewHolder.play_status_3.setVisibility(View.INVISIBLE);// 隐藏播放状态标识
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("未开始");
				viewHolder.status.setTextColor(ContextCompat.getColor(context,
						R.color.a5));
				viewHolder.student_status.setText("");
			} else if (status.equals("2")) {// 正在上课
				viewHolder.status.setVisibility(View.INVISIBLE);
				// stuIsOnLine：学生是否在线（0离线，1在线）"
				if (TextUtils.equals(String.valueOf(mMap.get("stuIsOnLine")),
						"0")) {
					viewHolder.pangting_ok.setVisibility(View.INVISIBLE);
					viewHolder.pangting_no.setVisibility(View.VISIBLE);
					viewHolder.student_status.setText("学生不在课堂");
					// The ARGB colour literals are set directly here rather than taken from a
					// colour resource.
					viewHolder.student_status.setTextColor(0xffff7f00);
				} else {
					viewHolder.pangting_ok.setVisibility(View.VISIBLE);
					viewHolder.pangting_no.setVisibility(View.INVISIBLE);
					viewHolder.student_status.setText("学生听课中...");
					viewHolder.student_status.setTextColor(0xff66b700);
				}
			} else if (status.equals("3")) {// 准备上课
				viewHolder.status.setVisibility(View.INVISIBLE);
				viewHolder.pangting_ok.setVisibility(View.INVISIBLE);
				viewHolder.pangting_no.setVisibility(View.VISIBLE);
				viewHolder.student_status.setText("");
			} else {
				// State "0" and any unknown value hide both the status text and the indicator
				// frame and clear the student line. The pangting icons are left as they were, but
				// they sit inside the hidden frame.
				viewHolder.play_status_3.setVisibility(View.INVISIBLE);// 隐藏播放状态标识
				viewHolder.student_status.setText("");
			}
		}
	}

	private static class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView lesson_type;
		private TextView play_time;
		private TextView course_name;
		private TextView teacher_name;
		private TextView status;
		private TextView student_status;
		private FrameLayout play_status_3;
		private ImageView pangting_no;
		private ImageView pangting_ok;
	}

	public interface DeleteInterface {
		void deleteItem(int position);
	}

}
