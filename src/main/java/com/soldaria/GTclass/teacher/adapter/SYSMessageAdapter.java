/*
 * Adapter for the system message list. getView reuses rows through a ViewHolder kept in the view's
 * tag, then styles each row by its readSign. A message whose readSign is "0" gets the red dot and
 * black_100 text; any other value, null included, gets a hidden dot and a3 text. The message text
 * and its date are set on every call, so recycled rows always show their own item.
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
import com.soldaria.GTclass.teacher.entity.MessageSysBean;

/**
 * System message rows: unread dot and dark text when readSign is "0", the message and its date.
 */
public class SYSMessageAdapter extends MybaseAdapter<MessageSysBean.RequestBodyBean> {

    public SYSMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageSysBean.RequestBodyBean detailBean = getItem(position);
        ViewHolder viewHolder = null;
        // Views are looked up once per inflated row; later calls take them from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_message_sys_item, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);//时间
            viewHolder.title_red = (ImageView) convertView.findViewById(R.id.title_red);//是否已阅读
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);//内容
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set colour and dot so a recycled row does not keep the old state.
        if (TextUtils.equals(detailBean.getReadSign(), "0")) {//接口返回0为未阅
            viewHolder.message.setTextColor(ContextCompat.getColor(context, R.color.black_100));
            viewHolder.title_red.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space in the layout, so read rows are
            // laid out like unread ones.
            viewHolder.title_red.setVisibility(View.INVISIBLE);
            viewHolder.message.setTextColor(ContextCompat.getColor(context, R.color.a3));
        }
        viewHolder.message.setText(detailBean.getMessageContent());//内容
        viewHolder.time.setText(detailBean.getDDate());//时间
        return convertView;
    }

    class ViewHolder {
        private TextView time;//时间
        private ImageView title_red;//是否已阅读
        private TextView message;//内容
    }
}
