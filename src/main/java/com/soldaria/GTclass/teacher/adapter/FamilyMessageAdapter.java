/*
 * Binds family messages, supplied through MybaseAdapter, to rows showing the title, date, content,
 * sender name, begin time and a fixed lesson type label. The read state drives the title color and
 * a marker icon, and only the exact string 0 counts as unread. Row views are cached in a
 * ViewHolder kept as the view's tag, and every field is set again on each bind, so recycled rows
 * carry nothing over.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.MessageFamilyBean;

public class FamilyMessageAdapter extends MybaseAdapter<MessageFamilyBean.RequestBodyBean> {

    public FamilyMessageAdapter(Context context) {
        super(context);
    }

    String name;

    public FamilyMessageAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageFamilyBean.RequestBodyBean detailBean = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_message_family_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title_red = (ImageView) convertView.findViewById(R.id.title_red);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.lesson_type = (TextView) convertView.findViewById(R.id.lesson_type);
            holder.play_time = (TextView) convertView.findViewById(R.id.play_time);
            holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
            holder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unread rows show the marker and use the black_100 title color. Any other value, null
        // included, uses the a3 color and hides the marker with INVISIBLE, which keeps its space
        // in the layout.
        if (TextUtils.equals(detailBean.getSReadSign(), "0")) {//0是未读，1是已读
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black_100));
            holder.title_red.setVisibility(View.VISIBLE);
        } else {
            holder.title_red.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.a3));
        }
        holder.title.setText(detailBean.getTitle());
        holder.time.setText(detailBean.getDDate());
        holder.course_name.setText(detailBean.getContent());
        holder.teacher_name.setText(detailBean.getUserName());
        holder.play_time.setText(detailBean.getBeginTime());
        // The lesson type label is the same constant for every row; no field of the bean is read
        // for it.
        holder.lesson_type.setText("【在线教学】");
        return convertView;
    }

    class ViewHolder {
        private TextView title, time, lesson_type, play_time, course_name, teacher_name;
        private ImageView title_red;
    }
}
