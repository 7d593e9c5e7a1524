/*
 * Shows school bulletin notices as rows of t_message_school_btin_item with a date, a title, the
 * content, a read marker and a receipt icon. The read and receipt rules match OffceMessageAdapter,
 * with its own layout and bean type. The name given to the second constructor is only stored here.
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
import com.soldaria.GTclass.teacher.entity.MessageSchoolBtinBean;

public class SchoolBtinMessageAdapter extends MybaseAdapter<MessageSchoolBtinBean.RequestBodyBean> {

    String name;

    public SchoolBtinMessageAdapter(Context context) {
        super(context);
    }

    public SchoolBtinMessageAdapter(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageSchoolBtinBean.RequestBodyBean detailBean = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_message_school_btin_item, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);//时间
            viewHolder.huizhi = (ImageView) convertView.findViewById(R.id.huizhi);//是否已回执
            viewHolder.title_red = (ImageView) convertView.findViewById(R.id.title_red);//是否已阅读
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);//标题
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);//内容


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the exact text "0" counts as unread, and TextUtils.equals treats null as read.
        // Unread titles get black_100 and a visible red dot. Read titles get a3 and an INVISIBLE
        // dot that keeps its space.
        if(TextUtils.equals(detailBean.getSReadSign(), "0")){//接口返回0为未阅
            viewHolder.title.setTextColor(ContextCompat.getColor(context,R.color.black_100));
            viewHolder.title_red.setVisibility(View.VISIBLE);
        }else {
            viewHolder.title.setTextColor(ContextCompat.getColor(context,R.color.a3));
            viewHolder.title_red.setVisibility(View.INVISIBLE);
        }
        // A receipt flag of 0 hides the icon entirely; any other value shows it.
        if(detailBean.getNotice_receipt()==0)//表示不需要回执
        {
            viewHolder.huizhi.setVisibility(View.GONE);
        }else {
            viewHolder.huizhi.setVisibility(View.VISIBLE);
            // The cast requires getReceipt_date to hold a CharSequence or null. A date such as a
            // non-empty timestamp shows huizhi_2, while null, "" and the literal "null" all show
            // huizhi_1.
            if (!TextUtils.isEmpty((CharSequence) detailBean.getReceipt_date()))
            {
                if (!TextUtils.equals((CharSequence) detailBean.getReceipt_date(),"null"))//表示已回执
                {
                    viewHolder.huizhi.setImageResource(R.mipmap.huizhi_2);
                }else {//表示未回执
                    viewHolder.huizhi.setImageResource(R.mipmap.huizhi_1);
                }
            }else {
                viewHolder.huizhi.setImageResource(R.mipmap.huizhi_1);
            }
        }
        viewHolder.time.setText(detailBean.getNotice_date());//时间
        viewHolder.title.setText(detailBean.getNotice_title());//标题
        viewHolder.message.setText(detailBean.getNotice_content());//内容
        return convertView;
    }

    /**
     * Views looked up once when a row is inflated and then fetched back from the view tag on
     * reuse.
     */
    class ViewHolder {
        private TextView time;//时间
        private ImageView huizhi;//是否已回执
        private ImageView title_red;//是否已阅读
        private TextView title;//标题
        private TextView message;//内容
    }

}
