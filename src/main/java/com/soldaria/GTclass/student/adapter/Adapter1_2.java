/*
 * Binds lesson records to item_1_2 rows and changes the status area depending on whether the
 * signed-in account is the student's own. getView fills the type label, title and formatted start
 * time, then does a first pass on status visibility from classState. crouseStatus then reapplies
 * the status for the account kind read at construction. On the own account the action buttons or a
 * text badge show; otherwise a student-attendance panel with icons and a message replaces the
 * buttons.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.TimeUtils;
import com.soldaria.GTclass.student.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class Adapter1_2 extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so the caller's edits appear after
     * notifyDataSetChanged.
     */
    public ArrayList<Map<String, Object>> mList;
    public Context context;
    private LayoutInflater mInflater;
    private CustomListView mListView;
    private boolean isFirstEnter = true;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private ImageLoader mImageLoader;
    private Test test;
    /**
     * Read once in the constructor, where "1" means the student's own account. Later changes to
     * the stored value do not reach this adapter.
     */
    private String isSelfAccount;

    public Adapter1_2(Context context, CustomListView mListView, ArrayList<Map<String, Object>> pList) {
        this.context = context;
        this.mListView = mListView;
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);
        // Defaults to "1", so with nothing stored the own-account layout is used.
        isSelfAccount = new SharedPrenfenceUtil(context).getStringValue("isSelfAccount", "1");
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

    /**
     * Throws for a position outside the list, like the list's own get.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, Object> mMap = mList.get(position);
        String mImageUrl = String.valueOf(mMap.get("imageUrl"));
        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_1_2, parent, false);
                holder = new ViewHolder();
                holder.play_type = (TextView) convertView.findViewById(R.id.play_type);
                holder.play_title = (TextView) convertView.findViewById(R.id.play_title);
                holder.play_time = (TextView) convertView.findViewById(R.id.play_time);//课程时间
                holder.play_status_1 = (LinearLayout) convertView.findViewById(R.id.play_status_1);//按钮切换

                holder.play_status_2 = (TextView) convertView.findViewById(R.id.play_status_2);//课程播放状态
                holder.student_status = (TextView) convertView.findViewById(R.id.student_status);
                holder.play_status_3 = (FrameLayout) convertView.findViewById(R.id.play_status_3);
                holder.pangting_no = (ImageView) convertView.findViewById(R.id.pangting_no);
                holder.pangting_ok = (ImageView) convertView.findViewById(R.id.pangting_ok);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String classState = String.valueOf(mMap.get("classState"));
            String lessonType = String.valueOf(mMap.get("lessonType"));
            holder.play_title.setText(String.valueOf(mMap.get("lessonName")));
            // The raw beginTime text is formatted by TimeUtils.getStrTimeLanguage before display.
            holder.play_time.setText(TimeUtils.getStrTimeLanguage(String.valueOf(mMap.get("beginTime"))));
            // Codes "0" and "1" share the online-teaching label. Values outside "0" to "6", a
            // missing key included, set no label, so a reused row keeps its previous one.
            if (TextUtils.equals(lessonType, "0")) {
                holder.play_type.setText("【在线教学】");
            } else if (TextUtils.equals(lessonType, "1")) {
                holder.play_type.setText("【在线教学】");
            } else if (TextUtils.equals(lessonType, "2")) {
                holder.play_type.setText("【飞羚课堂】");
            } else if (TextUtils.equals(lessonType, "3")) {
                holder.play_type.setText("【预习计划】");
            } else if (TextUtils.equals(lessonType, "4")) {
                holder.play_type.setText("【在线大讲堂】");
            } else if (TextUtils.equals(lessonType, "5")) {
                holder.play_type.setText("【校务会议】");
            } else if (TextUtils.equals(lessonType, "6")) {
                holder.play_type.setText("【家校互动】");
            }
            // First pass on the status area. "2" shows the play_status_1 button group, "0", "1"
            // and "3" show play_status_2 text, and an unknown state hides both. crouseStatus runs
            // next and may override all of this.
            if (classState.equals("0")) {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("已结束");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));
            } else if (classState.equals("1")) {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("未开始");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a5));
            } else if (classState.equals("2")) {
                holder.play_status_1.setVisibility(View.VISIBLE);
                holder.play_status_2.setVisibility(View.GONE);
            } else if (classState.equals("3")) {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("准备上课");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));
            } else {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.GONE);
                holder.play_status_2.setText("已结束");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));
            }
            // Must come last: it relies on play_time already holding the start time and overrides
            // the visibility set just above.
            crouseStatus(holder, mMap);//课程状态

        }
        return convertView;
    }

    /**
     * Caches the row's views, found once per inflated row and reused while scrolling.
     */
    private static class ViewHolder {//课程名称 ,课程时间,课程状态,
        private TextView student_status;
        private ImageView pangting_ok;
        private ImageView pangting_no;
        private TextView play_type;
        private TextView play_title;
        private TextView play_time;
        private LinearLayout play_status_1;
        private TextView play_status_2;
        private FrameLayout play_status_3;
    }

    /**
     * Second and deciding pass on the status area, split by isSelfAccount.
     */
    private void crouseStatus(ViewHolder holder, Map<String, Object> mMap) {
        String classState = String.valueOf(mMap.get("classState"));
        // On the own account the attendance views are hidden and the state table matches
        // getView's, with two differences. "0" replaces the start time with lessonDuration, and an
        // unknown state shows the ended text instead of hiding it.
        if (TextUtils.equals(isSelfAccount, "1")) {//本人账号
            holder.student_status.setVisibility(View.INVISIBLE);
            holder.play_status_3.setVisibility(View.INVISIBLE);
            if (classState.equals("0")) {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("已结束");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));

                holder.play_time.setText(String.valueOf(mMap.get("lessonDuration")));
            } else if (classState.equals("1")) {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("未开始");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a5));
            } else if (classState.equals("2")) {
                holder.play_status_1.setVisibility(View.VISIBLE);
                holder.play_status_2.setVisibility(View.GONE);
            } else if (classState.equals("3")) {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("准备上课");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));

            } else {
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("已结束");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context, R.color.a1));
            }
        } else {//非本人账号，显示学生听课状态
            // The attendance text and panel start visible and the action buttons hidden, whatever
            // the state; each branch below then trims what it shows.
            holder.student_status.setVisibility(View.VISIBLE);
            holder.play_status_3.setVisibility(View.VISIBLE);
            holder.play_status_1.setVisibility(View.INVISIBLE);
            // Not started keeps the status text from getView visible and hides the attendance
            // panel.
            if (classState.equals("1")) {//未开始
                holder.play_status_3.setVisibility(View.INVISIBLE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.student_status.setText("");
            } else if (classState.equals("2")) {//正在上课
                holder.play_status_2.setVisibility(View.INVISIBLE);
                // Any value other than "0", a missing key included, counts as present. For
                // example, stuIsOnLine "1" shows the ok icon and the listening message in green,
                // while "0" shows the no icon and an orange absent message.
                String onLine = String.valueOf(mMap.get("stuIsOnLine"));
                if (TextUtils.equals(onLine, "0")) {
                    holder.pangting_ok.setVisibility(View.INVISIBLE);
                    holder.pangting_no.setVisibility(View.VISIBLE);
                    holder.student_status.setText("学生不在课堂");
                    holder.student_status.setTextColor(0xFFFF7F00);
                } else {
                    holder.pangting_ok.setVisibility(View.VISIBLE);
                    holder.pangting_no.setVisibility(View.INVISIBLE);
                    holder.student_status.setText("学生听课中...");
                    holder.student_status.setTextColor(0xFF66B700);
                }
            } else if (classState.equals("3")) {//准备上课
                // Preparing hides the status text and shows only the not-in-class icon, with an
                // empty message.
                holder.play_status_2.setVisibility(View.INVISIBLE);
                holder.pangting_ok.setVisibility(View.INVISIBLE);
                holder.pangting_no.setVisibility(View.VISIBLE);
                holder.student_status.setText("");
            } else {// 已结束
                // Ended or unknown states only hide the panel and clear the message. play_status_2
                // stays as getView left it: visible with the ended text for "0", hidden for an
                // unknown state.
                holder.play_status_3.setVisibility(View.INVISIBLE);
                holder.student_status.setText("");
            }
        }
    }

    /**
     * Callback taking a row position and view; this adapter only stores it through setTest.
     */
    public interface Test {

        void doTest(int position, View view);
    }
}
