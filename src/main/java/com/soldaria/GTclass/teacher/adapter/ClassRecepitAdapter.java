/*
 * Adapter for the receipts of one class notice. Each row shows a student's name and either the
 * receipt time or 未回执. Rows are recycled through a ViewHolder stored as the view's tag, and the
 * caller supplies the data through MybaseAdapter's upList or setList.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.ClassRecepitBean;

/**
 * Class notice receipt rows: the student's name and the receipt time, or 未回执 when the student
 * has not sent one (empty or "null" time).
 */
public class ClassRecepitAdapter extends MybaseAdapter<ClassRecepitBean.RequestBodyBean> {

    public ClassRecepitAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClassRecepitBean.RequestBodyBean detailBean = getItem(position);
        ViewHolder viewHolder = null;
        // A row is inflated only when the list has none to recycle; otherwise the holder saved in
        // the tag gives both text views without another lookup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_class_recepit_item, parent, false);
            viewHolder.student_name = (TextView) convertView.findViewById(R.id.student_name);//学生
            viewHolder.receipt_time = (TextView) convertView.findViewById(R.id.receipt_time);//回执时间
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.student_name.setText(detailBean.getStudentName());
        // The server may send the text "null" instead of leaving the field out, so that and an
        // empty value both mean no receipt. Either branch writes the text, so a recycled row never
        // keeps an old time.
        if (!TextUtils.isEmpty(detailBean.getReceiptTime()) && !TextUtils.equals(detailBean.getReceiptTime(), "null")) {
            viewHolder.receipt_time.setText(detailBean.getReceiptTime());
        } else {
            viewHolder.receipt_time.setText("未回执");
        }
        return convertView;
    }

    class ViewHolder {
        private TextView student_name;//学生
        private TextView receipt_time;//回执时间
    }
}
