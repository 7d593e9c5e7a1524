/*
 * Shows local file names in swipeable rows of t_local_file_item. Tapping a row's delete image
 * passes its position to the OnDeleteListener and then closes that row's swipe menu. Removing the
 * file and the list item is left to the listener.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.FileBean;
import com.soldaria.GTclass.teacher.view.SwipeMenuLayout;

public class LocalFileListAdapter extends MybaseAdapter<FileBean> {

    String name;

    public LocalFileListAdapter(Context context) {
        super(context);
    }

    public LocalFileListAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileBean detailBean = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_local_file_item, parent, false);

            viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);
            viewHolder.swipe_delete = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.file_name.setText(detailBean.getFileName());

        // Final copy of the holder, so the click handler can close this row's own swipe menu.
        final ViewHolder holder = viewHolder;
        // Set on every bind so a recycled row reports its current position.
        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDetails(position);
                }
                // Runs even when no listener is set, so the row snaps shut after any tap on
                // delete.
                holder.swipe_delete.quickClose();
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView file_name;//文件名称
        private ImageView image_delete;//删除按钮
        private SwipeMenuLayout swipe_delete;//滑动按钮
    }

    public interface OnDeleteListener {
        void onDetails(int position);
    }

    /**
     * Null until setOnDeleteListener is called; until then taps only close the menu.
     */
    OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
