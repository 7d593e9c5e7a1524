/*
 * Fills one list row per course entry of a class, showing title, date, description, teacher,
 * subject and a formatted start time. Rows are reused: a new row is inflated once and its views
 * are cached in a ViewHolder stored as the row's tag, and later calls only rebind data.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.ClassCourseBean;
import com.soldaria.GTclass.teacher.utils.TimeUtils;

/*
班级页面的班级的课程适配器
 */

public class ClassCourseAdapter extends MybaseAdapter<ClassCourseBean.RequestBodyBean> {

    String name;

    public ClassCourseAdapter(Context context) {
        super(context);
    }

    public ClassCourseAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ClassCourseBean.RequestBodyBean detailBean = getItem(position);
        // convertView is null only when no recycled row is available; otherwise the cached holder
        // is reused and findViewById is skipped.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_class_course_item, parent,false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.title_red = (ImageView) convertView.findViewById(R.id.title_red);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.lesson_type = (TextView) convertView.findViewById(R.id.lesson_type);
            viewHolder.play_time = (TextView) convertView.findViewById(R.id.play_time);
            viewHolder.course_name = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset color and red dot on every bind, because a recycled row keeps whatever the last
        // item set.
        viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black_100));
        viewHolder.title_red.setVisibility(View.INVISIBLE);
        viewHolder.title.setText(detailBean.getTitle());
        viewHolder.time.setText(detailBean.getDdate());
        viewHolder.course_name.setText(detailBean.getDescribe());
        viewHolder.teacher_name.setText(detailBean.getUserName());
        // beginTime goes through TimeUtils twice, first to a time string and then to its wording
        // form.
        viewHolder.play_time.setText(TimeUtils.getStrTimeLanguage(TimeUtils.getStrTime(detailBean.getBeginTime())));
        // The subject is wrapped in 【】 brackets.
        viewHolder.lesson_type.setText("【" + detailBean.getSubjectName() + "】");

        return convertView;
    }

    class ViewHolder {
        private TextView title;
        private TextView time;
        private TextView lesson_type;
        private TextView course_name;
        private TextView teacher_name;
        private TextView play_time;
        private ImageView title_red;
    }
}
