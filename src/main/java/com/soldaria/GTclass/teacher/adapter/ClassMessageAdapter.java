/*
 * Fills the home-page message list. Each row shows an unread dot, a receipt indicator with count
 * text, the title, the teacher, the time and the content when there is some. Taps on the body, the
 * delete icon and the receipt link go to an optional OnDeleteListener with the row position.
 * Delete also removes the item from the adapter's list and refreshes it. Views are cached in a
 * ViewHolder on the row tag.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.MybaseAdapter;
import com.soldaria.GTclass.teacher.entity.MessageClassBean;
import com.soldaria.GTclass.teacher.view.SwipeMenuLayout;

/**
 * 首页消息的adapter
 */

public class ClassMessageAdapter extends MybaseAdapter<MessageClassBean.RequestBodyBean> {

    /**
     * Set by the second constructor; getView does not read it.
     */
    String name;
    /**
     * Optional; with no listener, taps are ignored and delete removes nothing.
     */
    OnDeleteListener onDeleteListener;


    public ClassMessageAdapter(Context context) {
        super(context);
    }

    public ClassMessageAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }


    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        MessageClassBean.RequestBodyBean detailBean = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_message_class, parent,false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.title_red = (ImageView) convertView.findViewById(R.id.title_red);
            viewHolder.huizhi = (ImageView) convertView.findViewById(R.id.huizhi);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            viewHolder.huizhi_fl = (FrameLayout) convertView.findViewById(R.id.huizhi_fl);
            viewHolder.huizhi_num = (TextView) convertView.findViewById(R.id.huizhi_num);
            viewHolder.fl_mess = (FrameLayout) convertView.findViewById(R.id.fl_mess);
            viewHolder.huizhi_chakan = (TextView) convertView.findViewById(R.id.huizhi_chakan);
            viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);
            viewHolder.swipe_delete = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Swiping is turned off on every bind, so the delete menu does not open from a swipe on
        // these rows.
        viewHolder.swipe_delete.setSwipeEnable(false);
        //判断是否已读
        if (TextUtils.equals(detailBean.getSReadSign(), "0")) {
            //未标记已读，显示小红点
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black_100));
            // A read sign of "0" means unread: dark title and a visible red dot.
            viewHolder.title_red.setVisibility(View.VISIBLE);
        } else {
            // Any other read sign, null included, is treated as read.
            viewHolder.title_red.setVisibility(View.INVISIBLE);
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.a3));
        }
        viewHolder.teacher_name.setText(detailBean.getUserName());
        // A receipt of "0" hides the whole receipt area. Otherwise the area shows the
        // receiptSituation text, and the icon is huizhi_2 when sReceiptTime is set and not the
        // text "null", or huizhi_1 when it is not.
        if (TextUtils.equals(detailBean.getReceipt(), "0")) {
            viewHolder.huizhi.setVisibility(View.GONE);
            viewHolder.huizhi_fl.setVisibility(View.GONE);
        } else {
            viewHolder.huizhi_fl.setVisibility(View.VISIBLE);
            viewHolder.huizhi.setVisibility(View.VISIBLE);
            viewHolder.huizhi_num.setText(detailBean.getReceiptSituation());

            if (!TextUtils.isEmpty(detailBean.getSReceiptTime()) && !TextUtils.equals(detailBean.getSReceiptTime(), "null")) {
                viewHolder.huizhi.setImageResource(R.mipmap.huizhi_2);
            } else {
                viewHolder.huizhi.setImageResource(R.mipmap.huizhi_1);
            }
        }

        viewHolder.time.setText(detailBean.getReleaseTime());
        viewHolder.title.setText(detailBean.getTitle());
        // Content that is empty, null or the text "null" is hidden. INVISIBLE keeps the row height
        // the same as rows that have content.
        if (TextUtils.equals(detailBean.getReleaseContent(), "null") || TextUtils.isEmpty(detailBean.getReleaseContent())) {
            viewHolder.message.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.message.setText(detailBean.getReleaseContent());
            viewHolder.message.setVisibility(View.VISIBLE);
        }
        viewHolder.fl_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onClick(position);
                }
            }
        });
        final ViewHolder holder = viewHolder;

        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(position);
                    // Order matters: the listener is told the position first, while the item is
                    // still in the list. Only then is the item removed and the list redrawn, so
                    // later rows move up one position.
                    list.remove(position);
                    notifyDataSetChanged();
                }
                // The swipe menu is closed whether or not anything was removed.
                holder.swipe_delete.quickClose();
            }
        });

        viewHolder.huizhi_chakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onChakan(position);
                }
            }
        });

        return convertView;
    }


    class ViewHolder {
        private TextView time;//日期
        private ImageView title_red;//小红点
        private ImageView huizhi;//回执
        private TextView title;//标题
        private TextView message;//消息
        private TextView teacher_name;
        private FrameLayout huizhi_fl;
        private TextView huizhi_num;
        private TextView huizhi_chakan;
        private SwipeMenuLayout swipe_delete;
        private ImageView image_delete;
        private FrameLayout fl_mess;
    }


    /**
     * Each callback receives the row position given in getView; onDelete runs before the adapter
     * removes that entry.
     */
    public interface OnDeleteListener {
        void onDelete(int id);

        void onClick(int id);

        void onChakan(int id);
    }

}
