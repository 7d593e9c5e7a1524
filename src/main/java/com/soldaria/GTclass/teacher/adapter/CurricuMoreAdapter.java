/*
 * Binds course records, supplied through MybaseAdapter, to list rows with a type icon, lesson
 * name, teacher name, begin time and a status label. The icon is picked from the lesson type
 * string. The status text and its color come from the class state, refined for state 1 by the host
 * flag, by comparing the begin time with the server's system time, and by whether a replay video
 * exists. The same rules are repeated in CurriculumAdapter's view holder.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.CurriculumBean;
import com.soldaria.GTclass.teacher.utils.TimeUtils;

public class CurricuMoreAdapter extends MybaseAdapter<CurriculumBean.RequestBodyBean> {
    public CurricuMoreAdapter(Context context) {
        super(context);
    }

    String name;

    public CurricuMoreAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CurriculumBean.RequestBodyBean detailBean = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_curriculum_item, parent, false);
            viewHolder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
            viewHolder.curriculum_title = (TextView) convertView.findViewById(R.id.curriculum_title);
            viewHolder.curriculum_name = (TextView) convertView.findViewById(R.id.curriculum_name);
            viewHolder.curriculum_time = (TextView) convertView.findViewById(R.id.curriculum_time);
            viewHolder.curriculum_status = (TextView) convertView.findViewById(R.id.curriculum_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Lesson types are compared as strings, and types 0, 1 and 3 share one icon. A type
        // outside the listed values, or null, sets no image, so the icon view keeps what it showed
        // before.
        String lessonType = detailBean.getLessonType();
        // 按课程类型选择图标
        if (TextUtils.equals(lessonType, "0") || TextUtils.equals(lessonType, "1") || TextUtils.equals(lessonType, "3")) {
            viewHolder.type_icon.setImageResource(R.mipmap.curriculum_type_1);
        } else if (TextUtils.equals(lessonType, "2")) {
            viewHolder.type_icon.setImageResource(R.mipmap.curriculum_type_5);
        } else if (TextUtils.equals(lessonType, "4")) {
            viewHolder.type_icon.setImageResource(R.mipmap.curriculum_type_4);
        } else if (TextUtils.equals(lessonType, "5")) {
            viewHolder.type_icon.setImageResource(R.mipmap.curriculum_type_3);
        } else if (TextUtils.equals(lessonType, "6")) {
            viewHolder.type_icon.setImageResource(R.mipmap.curriculum_type_2);
        }

        viewHolder.curriculum_title.setText(detailBean.getLessonName());
        viewHolder.curriculum_name.setText(detailBean.getTeacherName());
        viewHolder.curriculum_time.setText(detailBean.getBeginTime());
        //0 未直播，1直播中
        String isHost = detailBean.getIsHost();
        //直播状态 0 已结束，1 未开始，2 正在直播，3 准备直播
        String classState = detailBean.getClassState();
        // Within state 1 the checks run in order and later ones overwrite the text and color of
        // earlier ones: host flag first, then expiry, then replay. For example, a type 5 lesson
        // with host flag 1, a begin time before the system time and an empty video URL ends up
        // showing 已过期, not 进入会议.
        if (TextUtils.equals(classState, "1")) {//未直播
            // Only the exact string 0 counts as not hosting; any other value, null included, takes
            // the live branch.
            if (TextUtils.equals(isHost, "0")) {//未直播
                viewHolder.curriculum_status.setText("未直播");
                viewHolder.curriculum_status.setTextColor(0xffdddddd);
            } else {//直播中
                viewHolder.curriculum_status.setTextColor(0xff0081ff);
                //课程类型5、6进入会议
                if (TextUtils.equals(lessonType, "5") || TextUtils.equals(lessonType, "6")) {
                    viewHolder.curriculum_status.setText("进入会议");
                } else {//进入课堂
                    viewHolder.curriculum_status.setText("进入课堂");
                }
            }
            //已过期
            if (TimeUtils.getStringToDate(detailBean.getBeginTime(), "yyyy-MM-dd HH:mm:ss") < TimeUtils.getStringToDate(detailBean.getSystemTime(), "yyyy-MM-dd HH:mm:ss")) {
                viewHolder.curriculum_status.setText("已过期");
                viewHolder.curriculum_status.setTextColor(0xffdddddd);
            }
            //是否回看
            if (!TextUtils.isEmpty(detailBean.getVideoUrl()) && !TextUtils.equals(detailBean.getVideoUrl(), "null")) {
                // A stored video URL wins over every other state 1 result. The literal text null
                // is treated as no URL, as is an empty one.
                viewHolder.curriculum_status.setText("回看");
                viewHolder.curriculum_status.setTextColor(0xff0081ff);
            }
        } else if (TextUtils.equals(classState, "0")) {//已结束
            viewHolder.curriculum_status.setText("已结束");
            viewHolder.curriculum_status.setTextColor(0xffdddddd);
        } else if (TextUtils.equals(classState, "2")) {//正在直播
            viewHolder.curriculum_status.setText("正在直播");
            viewHolder.curriculum_status.setTextColor(0xffff8113);
        } else if (TextUtils.equals(classState, "3")) {//准备直播
            viewHolder.curriculum_status.setText("准备直播");
            viewHolder.curriculum_status.setTextColor(0xffff8113);
        } else {//已结束
            // Unknown or null states fall back to the same text and color as state 0.
            viewHolder.curriculum_status.setText("已结束");
            viewHolder.curriculum_status.setTextColor(0xffdddddd);
        }

        return convertView;
    }

    class ViewHolder {
        protected ImageView type_icon;
        protected TextView curriculum_title, curriculum_name, curriculum_time, curriculum_status;
    }
}
