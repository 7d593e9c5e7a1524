/*
 * Binds lesson records, each a map of string keys to values, to item_1 rows of a CustomListView.
 * getView inflates a row only when none is recycled and keeps its text views in a ViewHolder
 * stored as the view's tag. It fills the title, teacher, start time and subject, then calls
 * crouseStatus, which styles the status badge from classState and may overwrite the time. setData
 * swaps the backing list.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.view.CustomListView;

import java.util.ArrayList;
import java.util.Map;

public class Adapter1 extends BaseAdapter {

    /**
     * Holds the caller's list itself rather than a copy, so the caller's later edits show once the
     * list view is notified.
     */
    public ArrayList<Map<String, Object>> mList;
    public Context context;
    private LayoutInflater mInflater;
    private CustomListView mListView;
    private boolean isFirstEnter = true;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private Test test;

    /**
     * A null list is replaced by an empty one so getCount has a list to size.
     */
    public Adapter1(Context context, CustomListView mListView, ArrayList<Map<String, Object>> pList) {
        this.context = context;
        this.mListView = mListView;
        mInflater = LayoutInflater.from(context);

        if (pList != null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<>();
        }
    }

    /**
     * Uses the same null-to-empty rule as the constructor. It does not notify the list view, so
     * the caller has to call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<Map<String, Object>> pList) {
        if (pList != null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<>();
        }
    }

    public void setTest(Test test) {
        this.test = test;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when rows are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, Object> mMap = mList.get(position);
        if (getCount() != 0) {
            // A recycled row already carries its ViewHolder as its tag, so only a fresh inflation
            // looks the views up.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_1, parent, false);
                holder = new ViewHolder();
                holder.play_class = (TextView) convertView
                        .findViewById(R.id.play_class);
                holder.play_type = (TextView) convertView.findViewById(R.id.play_type);//课程名称
                holder.play_teacher_name = (TextView) convertView.findViewById(R.id.play_teacher_name);//课程老师
                holder.play_time = (TextView) convertView.findViewById(R.id.play_time);//课程时间
                holder.play_status_2 = (TextView) convertView.findViewById(R.id.play_status_2);//课程播放状态
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // String.valueOf turns a missing key into the text "null", which then shows literally
            // for these fields.
            String tempTitle = String.valueOf(mMap.get("lessonName"));
            holder.play_type.setText(tempTitle);
            holder.play_teacher_name.setText("授课: " + mMap.get("teacherName"));
            holder.play_time.setText(String.valueOf(mMap.get("beginTime")));
            String subjectName = String.valueOf(mMap.get("lessonSubject"));
            // A subject that is empty or missing, which renders as "null", is shown as "...".
            if (TextUtils.isEmpty(subjectName) || TextUtils.equals(subjectName, "null")) {
                holder.play_class.setText("...");
            } else {
                holder.play_class.setText(subjectName);
            }
            // Runs after play_time is set to beginTime, so an ended lesson can replace that text
            // with its duration.
            crouseStatus(holder, mMap);//课程状态

        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView play_class;
        private TextView play_type;
        private TextView play_teacher_name;
        private TextView play_time;
        private TextView play_status_2;
    }

    /**
     * Maps classState to badge text, color and background. "0" is ended, in gray on the unstarted
     * background, with the time replaced by lessonDuration. "1" is not started, also gray. "2" is
     * live, in white on the live background. "3" is preparing, in white on the ready background.
     * For example, classState "2" shows 直播中 in white.
     */
    private void crouseStatus(ViewHolder holder, Map<String, Object> mMap) {
        String classState = String.valueOf(mMap.get("classState"));
        if (classState.equals("0")) {
            holder.play_status_2.setText("已结束");
            holder.play_status_2.setTextColor(Color.parseColor("#cccccc"));
            holder.play_status_2.setBackground(ContextCompat.getDrawable(context, R.mipmap.home_live_unstart));
            holder.play_time.setText(String.valueOf(mMap.get("lessonDuration")));
        } else if (classState.equals("1")) {
            holder.play_status_2.setText("未开始");
            holder.play_status_2.setTextColor(Color.parseColor("#cccccc"));
            holder.play_status_2.setBackground(ContextCompat.getDrawable(context, R.mipmap.home_live_unstart));
        } else if (classState.equals("2")) {
            holder.play_status_2.setText("直播中");
            holder.play_status_2.setTextColor(Color.parseColor("#ffffff"));
            holder.play_status_2.setBackground(ContextCompat.getDrawable(context, R.mipmap.home_live_live));
        } else if (classState.equals("3")) {
            holder.play_status_2.setText("准备中");
            holder.play_status_2.setTextColor(Color.parseColor("#ffffff"));
            holder.play_status_2.setBackground(ContextCompat.getDrawable(context, R.mipmap.home_live_ready));
        } else {
            // Any other state, including a missing key, shows ended in color a1 but sets no
            // background, so a reused row keeps its last background.
            holder.play_status_2.setText("已结束");
            holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));
        }
    }


    /**
     * Callback taking a row position and view; this adapter only stores it through setTest.
     */
    public interface Test {

        void doTest(int position, View view);
    }
}
