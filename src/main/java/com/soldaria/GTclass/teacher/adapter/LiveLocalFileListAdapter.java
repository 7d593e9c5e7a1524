package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.FileBean;

/**
 * Downloaded courseware rows in the live classroom. Unlike LocalFileListAdapter there is no swipe
 * delete: a tap on a row opens the file, which the host handles.
 */
public class LiveLocalFileListAdapter extends MybaseAdapter<FileBean> {

    public LiveLocalFileListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileBean detailBean = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_live_local_file_item, parent, false);
            viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.file_name.setText(detailBean.getFileName());
        return convertView;
    }

    class ViewHolder {
        private TextView file_name;//文件名称
    }
}
