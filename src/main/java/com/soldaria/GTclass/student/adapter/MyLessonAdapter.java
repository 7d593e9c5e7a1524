/*
 * Shows a student's lessons in a ListView from string-keyed maps. Each row gives a possibly
 * numbered title, the start time, the teacher and a status label chosen from lessonStatus. The
 * list is held by reference; updateData ignores null and does not notify, so the caller must call
 * notifyDataSetChanged. Rows are recycled through a ViewHolder tag, so each bind resets both the
 * text and the color of the status view.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
 * 课程Adapter
 */

public class MyLessonAdapter extends BaseAdapter {

	public ArrayList<Map<String, Object>> mList;
	private boolean isFirstEnter = true;
	public Context context;
	private LayoutInflater mInflater;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private ListView mListView;

	public MyLessonAdapter(Context context, ListView mListView, ArrayList<Map<String, Object>> list) {
		this.context = context;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<>();
		}

	}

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
		// Rows come from my_lesson_item, and their four TextViews are cached on first inflation.
		if (getCount() == 0) {
			convertView = null;
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_lesson_item, parent, false);
				holder = new ViewHolder();
				holder.play_title = (TextView) convertView.findViewById(R.id.my_lesson_title);
				holder.play_planTime = (TextView) convertView.findViewById(R.id.my_lesson_time);
				holder.play_teacher = (TextView) convertView.findViewById(R.id.my_lesson_teacher);
				holder.play_status = (TextView) convertView.findViewById(R.id.my_lesson_status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// For sort 3 and title "Algebra" the title becomes "第3节 Algebra"; otherwise the title
			// alone is shown.
			String sort = String.valueOf(mMap.get("sort"));
			if (StringUtil.isNotNullOrEmpty(sort)){
				String title = "第"+ sort +"节 "+ mMap.get("title");
				holder.play_title.setText(title);
			}else {
				holder.play_title.setText(String.valueOf(mMap.get("title")));
			}


			holder.play_planTime.setText(String.valueOf(mMap.get("beginTime")));
			holder.play_teacher.setText("授课：" + mMap.get("teacherName"));

			// Status "0" means ended (grey), "1" not started (grey), "2" live (white) and "3"
			// preparing (white). Any other value, including a missing key stringified to "null",
			// shows ended in color a1.
			String lessonStatus = String.valueOf(mMap.get("lessonStatus"));
	        if (lessonStatus.equals("0")){
				holder.play_status.setText("已结束");
				holder.play_status.setTextColor(android.graphics.Color.parseColor("#cccccc"));
				holder.play_planTime.setText(String.valueOf(mMap.get("beginTime")));
				String replayPath = String.valueOf(mMap.get("videoUrl"));
				// An ended lesson with a replay URL switches to 看回放 in color a1, overriding the
				// grey label set just above.
				if (StringUtil.isNotNullOrEmpty(replayPath)  && replayPath.length() >0){
					holder.play_status.setText("看回放");
					holder.play_status.setTextColor(ContextCompat.getColor(context,R.color.a1));
				}
			}else if (lessonStatus.equals("1")){
				holder.play_status.setText("未开始");
				holder.play_status.setTextColor(android.graphics.Color.parseColor("#cccccc"));
			}else if (lessonStatus.equals("2")){
	        	holder.play_status.setText("直播中");
				holder.play_status.setTextColor(android.graphics.Color.parseColor("#ffffff"));
			}else if (lessonStatus.equals("3")){
				holder.play_status.setText("准备中");
				holder.play_status.setTextColor(android.graphics.Color.parseColor("#ffffff"));
			}else {
				holder.play_status.setText("已结束");
				holder.play_status.setTextColor(ContextCompat.getColor(context,R.color.a1));

			}


		}
		return convertView;
	}


	/**
	 * Caches the four row TextViews.
	 */
	private static class ViewHolder {

		private TextView play_title;
		private TextView play_planTime;
		private TextView play_teacher;
		private TextView play_status;
	}
}
