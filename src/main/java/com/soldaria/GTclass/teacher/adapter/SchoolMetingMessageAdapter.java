/*
 * Fills each row of a list with one school-meeting notice, reusing rows through a ViewHolder kept
 * in the row's tag. getView takes the item from the MybaseAdapter superclass and sets the title
 * colour and a red marker from the read flag. It then shows or hides a receipt icon from the
 * receipt flag, picks that icon's image, and copies date, title and content into the text views.
 * The inflater and context it uses are inherited from the superclass.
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
import com.soldaria.GTclass.teacher.entity.MessageSchoolMetingBean;

/**
 * 校会通知
 */
public class SchoolMetingMessageAdapter extends MybaseAdapter<MessageSchoolMetingBean.RequestBodyBean> {
    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    String name;
    public SchoolMetingMessageAdapter(Context context) {
        super(context);
    }
    public SchoolMetingMessageAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageSchoolMetingBean.RequestBodyBean detailBean = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated once and
        // its child views are cached in the tag; later calls read them back instead of searching
        // the view tree again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_message_school_meting_item, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.huizhi = (ImageView) convertView.findViewById(R.id.huizhi);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.title_red = (ImageView) convertView.findViewById(R.id.title_red);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // TextUtils.equals tolerates null, so a null read sign takes the else branch. Both
        // branches set colour and marker because a recycled row still carries the previous item's
        // state.
        if (TextUtils.equals(detailBean.getSReadSign(), "0")) {
            viewHolder.title.setTextColor(ContextCompat.getColor(context,R.color.black_100));
            viewHolder.title_red.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space in the layout, whereas the receipt icon below
            // uses GONE and gives its space up.
            viewHolder.title_red.setVisibility(View.INVISIBLE);
            viewHolder.title.setTextColor(ContextCompat.getColor(context,R.color.a3));
        }
        if (TextUtils.equals(detailBean.getCouncil_receipt(), "0")) {
            viewHolder.huizhi.setVisibility(View.GONE);
        } else {
            viewHolder.huizhi.setVisibility(View.VISIBLE);
            // An empty value, null, or the literal text "null" selects huizhi_1; any other value
            // selects huizhi_2.
            if (TextUtils.isEmpty((CharSequence) detailBean.getReceiptSituation()) || TextUtils.equals((CharSequence) detailBean.getReceiptSituation(), "null")) {
                viewHolder.huizhi.setImageResource(R.mipmap.huizhi_1);
            } else {
                viewHolder.huizhi.setImageResource(R.mipmap.huizhi_2);
            }
        }

        viewHolder.time.setText(detailBean.getDDate());
        viewHolder.title.setText(detailBean.getTitle());
        viewHolder.message.setText(detailBean.getContent());
        return convertView;
    }

    class ViewHolder {
        private TextView  time,  title, message;
        private ImageView title_red,huizhi;
    }
}
