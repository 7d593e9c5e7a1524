/*
 * Lists teachers, one row per map, showing a photo, name, school, subject badge and a status flag
 * on the round avatar. Tapping a row opens TeacherStatusActivity with that teacher's details. The
 * constructor reads the login fields from SharedPrenfenceUtil once. getView binds each row through
 * a recycled ViewHolder and loads the photo with Picasso. Each bind sets a new click listener, so
 * the listener captures the map for the row's current position.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.TeacherStatusActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.view.RoundImageView2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

public class Adapter3 extends BaseAdapter {
    public ArrayList<Map<String,Object>> mList;
    private ListView mListView;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    public Context context;

    private float x;
    private float ux;

    /**
     * These are filled once in the constructor from SharedPrenfenceUtil, with "" passed as the
     * fallback. An existing adapter does not see later preference changes.
     */
    private String roleType="";
    private String loginSignId="";
    private String passWord="";
    private String userCode="";
    private String userId="";
    private SharedPrenfenceUtil sp;//本地存储

    public Adapter3(Context context, ListView listView,ArrayList<Map<String, Object>> pList) {
        this.context = context;
        mListView = listView;
        sp=new SharedPrenfenceUtil(context);
        userId = sp.getStringValue("userId", "");
        loginSignId=sp.getStringValue("loginSignId", "");
        roleType=sp.getStringValue("roleType", "");
        userCode=sp.getStringValue("userCode", "");
        passWord=sp.getStringValue("passWord", "");
        mImageLoader = ImageLoader.getInstance();
        mInflater=LayoutInflater.from(context);

        if (pList!= null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * Callers must pass a non-null list: unlike the constructor, this stores null as it is, and
     * getCount then throws. The call does not notify the view, so the screen keeps the old rows
     * until notifyDataSetChanged is called.
     */
    public void setData(ArrayList<Map<String, Object>> pList){
        this.mList = pList;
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
        // mMap is final because the click listener below captures it. Because a new listener is
        // made on each bind, a recycled row opens the teacher it now shows, not the one it showed
        // before.
        final Map<String,Object> mMap = mList.get(position);
        if (getCount() == 0) {
            return null;
        } else {
            ViewHolder holder;
            // Passing parent with false applies item_3's layout params without attaching the row,
            // because the ListView attaches it itself.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView =mInflater.inflate(R.layout.item_3, parent,false);
                holder.icon=(RoundImageView2)convertView.findViewById(R.id.icon);
                holder.class_type=(ImageView)convertView.findViewById(R.id.class_type);
                holder.name=(TextView)convertView.findViewById(R.id.name);
                holder.school=(TextView)convertView.findViewById(R.id.school);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }
            // A missing key comes back from String.valueOf as the text "null", so that text is
            // rejected along with empty strings. In both cases any pending load is cancelled and the
            // view shows the placeholder image.
            String uplod_url = String.valueOf(mMap.get("userPhoto"));
            if (!TextUtils.isEmpty(uplod_url)&&!TextUtils.equals(uplod_url,"null")) {
                // Picasso ties the request to the ImageView, so a new load on a recycled row
                // replaces the earlier one. The placeholder shows until the photo arrives.
                Picasso.with(context).load(uplod_url).placeholder(R.mipmap.ls_2).into(holder.icon);
            } else {
                Picasso.with(context).cancelRequest(holder.icon);
                holder.icon.setImageResource(R.mipmap.ls_2);
            }
            holder.name.setText(String.valueOf(mMap.get("userName")));
            holder.school.setText(String.valueOf(mMap.get("schoolName")));
            // Subjects are matched by their exact Chinese name. A name not in this chain shows
            // the layout's default image (综合).
            String type = String.valueOf(mMap.get("subjectName"));
            if(TextUtils.equals("英语",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_english);
            }else if(TextUtils.equals("语文",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_yuwen);
            }else if(TextUtils.equals("数学",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_shuxue);
            }else if(TextUtils.equals("地理",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_dili);
            }else if(TextUtils.equals("化学",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_huaxue);
            }else if(TextUtils.equals("计算机",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_jisuanji);
            }else if(TextUtils.equals("历史",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_lishi);
            }else if(TextUtils.equals("美术",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_meishu);
            }else if(TextUtils.equals("生物",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_shengwu);
            }else if(TextUtils.equals("体育",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_tiyu);
            }else if(TextUtils.equals("物理",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_wuli);
            }else if(TextUtils.equals("音乐",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_yinyue);
            }else if(TextUtils.equals("政治",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_zhegnzhi);
            }else if(TextUtils.equals("综合",type)){
                holder.class_type.setImageResource(R.mipmap.teacher_zonghe);
            }else{
                // The else repeats the 综合 image, so a missing subjectName, read as "null", gets
                // that badge as well. Setting the image on every path also replaces a badge left
                // on a recycled row.
                holder.class_type.setImageResource(R.mipmap.teacher_zonghe);
            }
            //在线状态：classState 为 2 时老师正在上课
            if (TextUtils.equals(String.valueOf(mMap.get("classState")),"2")) {
                holder.icon.setStatus(1);
            } else {
                holder.icon.setStatus(0);
                // Only the not-teaching branch clears the avatar's click listener. The teaching
                // branch leaves whatever listener the avatar already had.
                holder.icon.setOnClickListener(null);
            }
            // A tap anywhere on the row packs eight of the teacher's fields into a Bundle under
            // "teacher". Missing keys travel as the string "null": for example, a map without
            // classCode sends classCode = "null".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle now_teacher = new Bundle();
                    now_teacher.putString("teacherId",String.valueOf(mMap.get("userId")));
                    now_teacher.putString("teacherName",String.valueOf(mMap.get("userName")));
                    now_teacher.putString("classCode",String.valueOf(mMap.get("classCode")));
                    now_teacher.putString("schoolName",String.valueOf(mMap.get("schoolName")));
                    now_teacher.putString("gradeName",String.valueOf(mMap.get("gradeName")));
                    now_teacher.putString("className",String.valueOf(mMap.get("className")));
                    now_teacher.putString("subjectName",String.valueOf(mMap.get("subjectName")));
                    now_teacher.putString("userPhoto",String.valueOf(mMap.get("userPhoto")));

                    // The Intent sets no FLAG_ACTIVITY_NEW_TASK, so context has to be an Activity
                    // for startActivity to succeed.
                    context.startActivity(new Intent(context, TeacherStatusActivity.class).putExtra("teacher",now_teacher));
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the views looked up once per inflated row, reused when the row is recycled.
     */
    private static class ViewHolder {
        ImageView class_type;
        RoundImageView2 icon;
        TextView name,school;
    }
}
