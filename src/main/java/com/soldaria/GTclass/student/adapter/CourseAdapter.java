/*
 * Binds a list of string-keyed maps, one per course session, to ListView rows showing subject,
 * plan title, plan time range, session title, start time and teacher. The list passed to the
 * constructor or to updateData is held by reference, not copied, and getCount, getItem and getView
 * all read from it. Item ids are plain positions. updateData only swaps the list and never calls
 * notifyDataSetChanged, so the caller must notify for the ListView to redraw.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 课程播放 adapter
 */

public class CourseAdapter extends BaseAdapter {

	public ArrayList<Map<String, Object>> mList;
	private boolean isFirstEnter = true;
	public Context context;
	private LayoutInflater mInflater;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private ListView mListView;

	public CourseAdapter(Context context, ListView mListView, ArrayList<Map<String, Object>> list) {
		this.context = context;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<>();
		}

	}

	/**
	 * A null argument keeps the current list instead of clearing it.
	 */
	public void updateData(ArrayList<Map<String, Object>> list) {
		if (list != null) {
			mList = list;
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Map<String, Object> mMap = mList.get(position);
		if (getCount() == 0) {
			convertView = null;
		} else {
			// A new row is inflated and its six TextViews looked up once, then cached in the
			// view's tag. A recycled row reuses that holder, so every field below must be set on
			// each bind or text from another item would remain.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.course_item, parent, false);
				holder = new ViewHolder();
				holder.play_subject = (TextView) convertView.findViewById(R.id.play_class);
				holder.play_title = (TextView) convertView.findViewById(R.id.play_title);
				holder.play_planTime = (TextView) convertView.findViewById(R.id.course_planTime);
				holder.play_subTitle = (TextView) convertView.findViewById(R.id.courseSubTitle);
				holder.play_subTime = (TextView) convertView.findViewById(R.id.courseSubTime);
				holder.play_teacher = (TextView) convertView.findViewById(R.id.courseTeacher);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A missing subjectName key becomes the text "null" through String.valueOf, not a null
			// reference.
			String subject = String.valueOf(mMap.get("subjectName"));
			if (StringUtil.isNullOrEmpty(subject)) {
				subject = "…";
			}
			holder.play_subject.setText(subject);
			holder.play_title.setText(String.valueOf(mMap.get("planTitle")));
			// Concatenation also renders missing values as "null", e.g. begin "08:00" with no end
			// key gives "08:00 - null".
			holder.play_planTime.setText(mMap.get("planBeginTime") + " - " + mMap.get("planEndTime"));
			holder.play_subTitle.setText(String.valueOf(mMap.get("title")));
			holder.play_subTime.setText(String.valueOf(mMap.get("beginTime")));
			holder.play_teacher.setText("授课：" + mMap.get("teacherName"));



		}
		return convertView;
	}


	/**
	 * Caches the row's TextViews so rebinding skips findViewById.
	 */
	private static class ViewHolder {

		private TextView play_subject;
		private TextView play_title;
		private TextView play_planTime;
		private TextView play_subTitle;
		private TextView play_subTime;
		private TextView play_teacher;

	}
}
