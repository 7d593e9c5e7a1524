/*
 * Lists lessons, one row per map, showing the subject initial, title, teacher, formatted start
 * time and a status area. The status area's look depends on classState and on the isSelfAccount
 * preference. getView binds the fixed fields, then passes the same holder and map to crouseStatus,
 * which chooses which status views are visible and what they say. isSelfAccount is read once in
 * the constructor, so one adapter instance always takes the same branch in crouseStatus.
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
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringUtil;
import com.soldaria.GTclass.student.util.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

public class Adapter4 extends BaseAdapter {
    public ArrayList<Map<String,Object>> mList;
    private ListView mListView;
    private LayoutInflater mInflater;
    public Context context;

    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    private String isSelfAccount;

    public Adapter4(Context context, ListView mListView, ArrayList<Map<String, Object>> pList) {
        this.context = context;
        this.mListView = mListView;
        mInflater=LayoutInflater.from(context);

        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(context);
        // "1" is passed as the fallback. Only the exact value "1" takes the first branch of
        // crouseStatus; any other value takes the second.
        isSelfAccount=sp.getStringValue("isSelfAccount", "1");

        if (pList!= null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * A null argument is ignored and the current list is kept. The view refreshes only after the
     * caller calls notifyDataSetChanged.
     */
    public void updateData(ArrayList<Map<String, Object>> pList){
        if (pList != null) {
            this.mList = pList;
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
        final Map<String,Object> mMap = mList.get(position);
        if (getCount() != 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView =mInflater.inflate(R.layout.item_4, parent,false);
                holder = new ViewHolder();
                holder.play_class = (TextView)convertView.findViewById(R.id.play_class);
                holder.play_title = (TextView)convertView.findViewById(R.id.play_title);
                holder.play_teacher_name = (TextView)convertView.findViewById(R.id.play_teacher_name);
                holder.play_time = (TextView)convertView.findViewById(R.id.play_time);

                holder.play_status_1 = (LinearLayout)convertView.findViewById(R.id.play_status_1);
                holder.play_status_2 = (TextView) convertView.findViewById(R.id.play_status_2);

                holder.student_status = (TextView) convertView.findViewById(R.id.student_status);
                holder.play_status_3 = (FrameLayout)convertView.findViewById(R.id.play_status_3);
                holder.pangting_no = (ImageView)convertView.findViewById(R.id.pangting_no);
                holder.pangting_ok = (ImageView)convertView.findViewById(R.id.pangting_ok);

                convertView.setTag(holder);
            } else {
                holder=(ViewHolder)convertView.getTag();
            }
            holder.play_title.setText(String.valueOf(mMap.get("lessonName")));
            holder.play_teacher_name.setText(String.valueOf(mMap.get("teacherName")));
            String subject = String.valueOf(mMap.get("lessonSubject"));
            // An empty subject, or "null" from a missing key, shows "...". Otherwise only the
            // first character is shown: for example, "数学" shows "数".
            if (!TextUtils.isEmpty(subject)&&!TextUtils.equals(subject,"null")) {
                holder.play_class.setText(String.valueOf(subject.charAt(0)));
            } else {
                holder.play_class.setText("...");
            }
            holder.play_time.setText(TimeUtils.getStrTimeLanguage(String.valueOf(mMap.get("beginTime"))));

            /**
             *  classState  1未开始    2 进行中   3 准备上课   0已下课
             *  stuIsOnLine   0 学生不在线，其他为在线
             */

            crouseStatus(holder,mMap);
            return convertView;
        }else{
            return null;
        }
    }


    /**
     * Rows are recycled, so every path sets the visibility of play_status_1, play_status_2,
     * student_status and play_status_3 rather than relying on the last state. pangting_ok and
     * pangting_no are set only on paths where play_status_3 stays visible.
     */
    private void crouseStatus(ViewHolder holder,Map<String,Object> mMap){

        String classStatus = String.valueOf(mMap.get("classState"));
        String urlPlay = String.valueOf(mMap.get("videoUrl"));
        if(TextUtils.equals(isSelfAccount,"1")){
            holder.student_status.setVisibility(View.INVISIBLE);
            holder.play_status_3.setVisibility(View.INVISIBLE);

            // classStatus comes from String.valueOf and is never null, so equals cannot throw
            // here. A missing key reads as "null" and falls through to the last branch.
            if(classStatus.equals("0")){//已下课
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);

                holder.play_status_2.setText("已结束");
                holder.play_status_2.setTextColor(ContextCompat.getColor(this.context,R.color.a5));

                // When StringUtil.isNotNullOrEmpty accepts videoUrl, the ended label is
                // overwritten with "看回放" in colour a1. Only state "0" can show this label.
                if(StringUtil.isNotNullOrEmpty(urlPlay)&&urlPlay.length()>0){
                    holder.play_status_1.setVisibility(View.GONE);
                    holder.play_status_2.setVisibility(View.VISIBLE);
                    holder.play_status_2.setText("看回放");
                    holder.play_status_2.setTextColor(ContextCompat.getColor(this.context,R.color.a1));
                }
            }else if(classStatus.equals("1")){//未开始
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);

                holder.play_status_2.setText("未开始");
                holder.play_status_2.setTextColor(ContextCompat.getColor(this.context,R.color.a5));
            }else if(classStatus.equals("2")){//授课中

                // A live lesson shows the play_status_1 layout and removes the text label with
                // GONE, so the label takes no space.
                holder.play_status_1.setVisibility(View.VISIBLE);
                holder.play_status_2.setVisibility(View.GONE);

            }else if(classStatus.equals("3")){//准备上课

                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);

                holder.play_status_2.setText("准备上课");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context,R.color.a1));
            }else{//已结束
                holder.play_status_1.setVisibility(View.GONE);
                holder.play_status_2.setVisibility(View.VISIBLE);

                holder.play_status_2.setText("已结束");
                holder.play_status_2.setTextColor(ContextCompat.getColor(context,R.color.a5));
            }
        }else{
            // In this branch the left status layout is hidden with INVISIBLE and keeps its space.
            // play_status_3, which holds the presence icons, is shown first and hidden again for
            // not-started and other lessons.
            holder.student_status.setVisibility(View.VISIBLE);
            holder.play_status_3.setVisibility(View.VISIBLE);
            holder.play_status_1.setVisibility(View.INVISIBLE);

            if(classStatus.equals("1")){//未开始
                holder.play_status_3.setVisibility(View.INVISIBLE);
                holder.play_status_2.setVisibility(View.VISIBLE);
                holder.play_status_2.setText("未开始");
                holder.play_status_2.setTextColor(ContextCompat.getColor(this.context,R.color.a5));
                holder.student_status.setText("");
            }else if(classStatus.equals("2")){//授课中
                holder.play_status_2.setVisibility(View.INVISIBLE);
                // A missing stuIsOnLine reads as "null", which is not "0", so it counts as in
                // class.
                if (TextUtils.equals(String.valueOf(mMap.get("stuIsOnLine")), "0")) {
                    holder.pangting_ok.setVisibility(View.INVISIBLE);
                    holder.pangting_no.setVisibility(View.VISIBLE);
                    holder.student_status.setText("学生不在课堂");
                    // Both text colours are opaque ARGB literals, not colour resources.
                    holder.student_status.setTextColor(0xffff7f00);
                } else {
                    holder.pangting_ok.setVisibility(View.VISIBLE);
                    holder.pangting_no.setVisibility(View.INVISIBLE);
                    holder.student_status.setText("学生听课中...");
                    holder.student_status.setTextColor(0xff66b700);
                }
            }else if(classStatus.equals("3")){//准备上课
                // A lesson about to start always shows the not-in-class icon with empty text,
                // whatever stuIsOnLine holds.
                holder.play_status_2.setVisibility(View.INVISIBLE);
                holder.pangting_ok.setVisibility(View.INVISIBLE);
                holder.pangting_no.setVisibility(View.VISIBLE);
                holder.student_status.setText("");
            }else{//已结束
                holder.play_status_3.setVisibility(View.INVISIBLE);
                holder.play_status_2.setVisibility(View.INVISIBLE);
                holder.student_status.setText("");
            }
        }
    }

    /**
     * Holds the views looked up once per inflated row.
     */
    private static class ViewHolder {
        private TextView play_class,play_title,play_teacher_name,play_time,play_status_2;

        private LinearLayout play_status_1;

        private FrameLayout play_status_3;
        private ImageView pangting_no,pangting_ok;//学生听课状态
        private TextView student_status;
    }
}
