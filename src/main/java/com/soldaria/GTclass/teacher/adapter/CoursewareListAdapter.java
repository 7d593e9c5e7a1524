/*
 * Binds courseware entries, supplied through MybaseAdapter, to rows that show the file name, a
 * readable size and a background marking checked entries. Each row's views are looked up once and
 * cached in a ViewHolder stored as the view's tag, and every bind resets all shown fields because
 * views are recycled.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.CoursewareListBean;
import com.soldaria.GTclass.teacher.utils.TimeUtils;

public class CoursewareListAdapter extends MybaseAdapter<CoursewareListBean.RequestBodyBean.DataBean> {
    public CoursewareListAdapter(Context context) {
        super(context);
    }

    String name;

    public CoursewareListAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    public interface OnDeleteListener {
        public void onSendMessage(int noteId);
    }

    OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CoursewareListBean.RequestBodyBean.DataBean detailBean = getItem(position);
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder cached
        // in its tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_courseware_list_item, parent, false);
            viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.file_size = (TextView) convertView.findViewById(R.id.file_size);
            viewHolder.ff_backg = (FrameLayout) convertView.findViewById(R.id.ff_backg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.file_name.setText(detailBean.getFileName());
        try {
            // The file size arrives as text. If it is not a valid number, the size label is
            // cleared so a recycled view does not show another row's size.
            long size = Long.parseLong(detailBean.getFileSize());
            viewHolder.file_size.setText(TimeUtils.convertStorage(size, true));
        } catch (Exception e) {
            viewHolder.file_size.setText("");
        }
        // Checked entries get the a3 color as background and others white. Both branches set a
        // color, so a recycled row never keeps the previous row's highlight.
        if (detailBean.getCheck()) {
            viewHolder.ff_backg.setBackgroundColor(ContextCompat.getColor(context, R.color.a3));
        } else {
            viewHolder.ff_backg.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView file_name, file_size;
        private FrameLayout ff_backg;
    }
}
