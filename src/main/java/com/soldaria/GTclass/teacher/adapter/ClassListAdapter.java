/*
 * Fills the home-page list of classes. Each row shows a name built from grade and class, an icon
 * and a send-message button chosen by classType, and four tappable areas. Taps go to an optional
 * OnDeleteListener with the row position, so the owner looks up the item itself. Views are cached
 * in a ViewHolder on the row tag and rebound on every call.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.ClassListBean;

/*
首页班级的adapter
 */

public class ClassListAdapter extends MybaseAdapter<ClassListBean.AdapterBean> {
    /**
     * classType codes; only TYPE_X and TYPE_F are compared below, so any other value takes the
     * default branch.
     */
    private static final String TYPE_C = "0";
    private static final String TYPE_X = "1";
    private static final String TYPE_F = "2";
    String name;
    /**
     * Optional; while it is null, taps on the row areas do nothing.
     */
    OnDeleteListener onDeleteListener;


    public ClassListAdapter(Context context) {
        super(context);
    }

    public ClassListAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }


    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ClassListBean.AdapterBean detailBean = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_class_list_item, parent,false);
            viewHolder.class_name = (TextView) convertView.findViewById(R.id.class_name);
            viewHolder.student_size = (TextView) convertView.findViewById(R.id.student_size);
            viewHolder.curriculm_icon = (ImageView) convertView.findViewById(R.id.curriculm_icon);
            viewHolder.send_mseeage = (LinearLayout) convertView.findViewById(R.id.send_mseeage);
            viewHolder.yuyue_kecheng = (LinearLayout) convertView.findViewById(R.id.yuyue_kecheng);
            viewHolder.liji_shangke = (LinearLayout) convertView.findViewById(R.id.liji_shangke);
            viewHolder.class_details = (LinearLayout) convertView.findViewById(R.id.class_details);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A class name that is null or the literal text "null" shows the grade name alone, cut to
        // 8 characters plus "...". For example, a 10-character grade name keeps its first 8
        // characters and gains "...". Both texts are cleared first so a recycled row does not keep
        // the old values.
        if (detailBean.getClassName() == null || TextUtils.equals(detailBean.getClassName(), "null")) {
            String temp = detailBean.getGradeName();
            viewHolder.class_name.setText("");
            viewHolder.student_size.setText("");
            if (!TextUtils.isEmpty(temp)) {
                if (temp.length() > 8) {
                    temp = temp.substring(0, 8) + "...";
                }
                viewHolder.class_name.setText(temp);
            }
        } else {
            //年级加班级
            viewHolder.class_name.setText(detailBean.getGradeName() + detailBean.getClassName());
            // With a real class name, the main line is grade plus class, and the second line
            // repeats the grade.
            viewHolder.student_size.setText(detailBean.getGradeName());
        }

        // "1" hides the send-message area; INVISIBLE keeps its space so the row layout does not
        // shift. Every branch sets visibility, because a recycled row may have it hidden.
        if (detailBean.getClassType().equals(TYPE_X)) {
            //非行政班级
            viewHolder.send_mseeage.setVisibility(View.INVISIBLE);
            viewHolder.curriculm_icon.setImageResource(R.mipmap.class_no_xingzheng);
        } else if (detailBean.getClassType().equals(TYPE_F)) {
            viewHolder.curriculm_icon.setImageResource(R.mipmap.class_feiling);
            viewHolder.send_mseeage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.curriculm_icon.setImageResource(R.mipmap.class_xingzheng);
            viewHolder.send_mseeage.setVisibility(View.VISIBLE);
        }
        // The listeners are set again on every bind so each captures this row's current position,
        // not the position of the item the recycled view last showed.
        viewHolder.class_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDetails(position);
                }
            }
        });
        viewHolder.send_mseeage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onSendMessage(position);
                }
            }
        });
        viewHolder.yuyue_kecheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onYuYue(position);
                }
            }
        });
        viewHolder.liji_shangke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onLiJi(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView class_name;//班级名称
        private TextView student_size;//年级名称
        private ImageView curriculm_icon;//班级类型图标
        private LinearLayout liji_shangke;//立即上课
        private LinearLayout send_mseeage;//发信息
        private LinearLayout yuyue_kecheng;//预约课程
        private LinearLayout class_details;//班级详情
    }


    /**
     * Each callback receives the row position passed from getView, not an item id.
     */
    public interface OnDeleteListener {
        void onDetails(int id);

        void onSendMessage(int id);

        void onYuYue(int id);

        void onLiJi(int id);
    }

}
