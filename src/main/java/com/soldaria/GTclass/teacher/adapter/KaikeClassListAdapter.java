/*
 * Shows teaching classes as rows of t_kaike_list_item with the class name, head teacher, head
 * count and a class-type icon, plus a background that follows each bean's check flag. Tapping a
 * row's details area passes its position to an OnCheckListener. This adapter only reads isCheck,
 * so changing the flag and refreshing the list is left to that listener. Item access, the inflater
 * and the context come from MybaseAdapter.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.TClassListBean;

public class KaikeClassListAdapter extends MybaseAdapter<TClassListBean.RequestBodyBean> {

    /**
     * Class type codes compared with getClassType; only TYPE_X and TYPE_F pick a special icon.
     */
    private static final String TYPE_C = "0";//行政班
    private static final String TYPE_X = "1";
    private static final String TYPE_F = "2";

    String name;

    public KaikeClassListAdapter(Context context) {
        super(context);
    }

    public KaikeClassListAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TClassListBean.RequestBodyBean detailBean = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_kaike_list_item, parent, false);

            viewHolder.class_name = (TextView) convertView.findViewById(R.id.class_name);//班级名称
            viewHolder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);//老师名称
            viewHolder.curriculm_icon = (ImageView) convertView.findViewById(R.id.curriculm_icon);//班级类型图标
            viewHolder.class_details = (LinearLayout) convertView.findViewById(R.id.class_details);//选中背景颜色
            viewHolder.student_size = (TextView) convertView.findViewById(R.id.student_size);//班级人数
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Grade and class names are joined with no separator, and null or the literal text "null"
        // is skipped. For example, grade "Grade 3" with class "null" gives "Grade 3".
        StringBuffer classAppend = new StringBuffer();
        if (detailBean.getGradeName() != null) {
            if (!TextUtils.equals(detailBean.getGradeName(), "null")) {
                classAppend.append(detailBean.getGradeName());
            }
        }
        if (detailBean.getClassName() != null) {
            if (!TextUtils.equals(detailBean.getClassName(), "null")) {
                classAppend.append(detailBean.getClassName());
            }
        }
        viewHolder.class_name.setText(classAppend);//设置班级名称
        // The head teacher and head count are concatenated as they are, so a null value shows as
        // the text "null".
        viewHolder.teacher_name.setText("班主任:"+detailBean.getHeadmaster());//设置班主任名称
        viewHolder.student_size.setText(detailBean.getPersonnelNum()+"人");//设置班级人数
        // Type "1" gets class_no_xingzheng and "2" gets class_feiling. Every other code, "0"
        // included, falls back to class_xingzheng.
        if(detailBean.getClassType().equals(TYPE_X))//判断班级类型 设置对应图标
        {
            viewHolder.curriculm_icon.setImageResource(R.mipmap.class_no_xingzheng);
        }else if (detailBean.getClassType().equals(TYPE_F))
        {
            viewHolder.curriculm_icon.setImageResource(R.mipmap.class_feiling);
        }else {
            viewHolder.curriculm_icon.setImageResource(R.mipmap.class_xingzheng);
        }
        if (detailBean.isCheck()){//判断是否被选中
            viewHolder.class_details.setBackgroundColor(ContextCompat.getColor(context, R.color.a11));
        }else
        {
            viewHolder.class_details.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // The listener is set again on every bind because a recycled row now stands for another
        // position. onCheck receives the final position captured here.
        viewHolder.class_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null)
                {
                    onCheckListener.onCheck(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView class_name;//班级名称
        private TextView teacher_name;//老师名称
        private TextView student_size;//班级人数
        private ImageView curriculm_icon;//班级类型图片
        private LinearLayout class_details;//选中背景颜色
    }

    public interface OnCheckListener{
        void onCheck(int position);
    }

    /**
     * Null until setOnCheckListener is called; taps are ignored while it is null.
     */
    OnCheckListener onCheckListener;

    public void setOnCheckListener(OnCheckListener onCheckListener){
        this.onCheckListener = onCheckListener;
    }
}
