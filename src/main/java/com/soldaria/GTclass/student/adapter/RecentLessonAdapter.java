package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 最近课节Adapter. The recent-lesson rows carry the same keys (sort, title, beginTime,
 * teacherName, lessonStatus, videoUrl) and statuses as a course's lessons, so they are shown with
 * MyLessonAdapter's rows (layout my_lesson_item).
 */
public class RecentLessonAdapter extends MyLessonAdapter {

	public RecentLessonAdapter(Context context, ListView mListView, ArrayList<Map<String, Object>> list) {
		super(context, mListView, list);
	}
}
