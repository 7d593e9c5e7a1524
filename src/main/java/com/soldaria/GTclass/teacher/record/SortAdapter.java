package com.soldaria.GTclass.teacher.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.entity.AllStudentListBean;

import java.util.List;

/**
 * Student picker sorted by pinyin, with the same section letters as SortClassAdapter (whose
 * sections it reuses) and a check mark instead of the swipe delete. Tapping a row toggles the
 * student's check; students that may not be checked (already in the class) are shown checked and
 * dimmed, and do not toggle.
 */
public class SortAdapter extends SortClassAdapter {
    private Context mContext;

    public SortAdapter(Context mContext, List<AllStudentListBean.RequestBodyBean> list) {
        super(mContext, list, false);
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        final AllStudentListBean.RequestBodyBean mContent = (AllStudentListBean.RequestBodyBean) getItem(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.t_sort_student_item, null);
            viewHolder.text_title = (TextView) view.findViewById(R.id.text_title);
            viewHolder.ll_ch = (LinearLayout) view.findViewById(R.id.ll_ch);
            viewHolder.check = (CheckBox) view.findViewById(R.id.check);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.student_name = (TextView) view.findViewById(R.id.student_name);
            viewHolder.num = (TextView) view.findViewById(R.id.num);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        int section = getSectionForPosition(position);
        // Only the first row of a section shows its letter.
        if (position == getPositionForSection(section)) {
            viewHolder.text_title.setVisibility(View.VISIBLE);
            viewHolder.text_title.setText(mContent.getPinyin());
        } else {
            viewHolder.text_title.setVisibility(View.GONE);
        }
        viewHolder.student_name.setText(mContent.getUserName());
        viewHolder.num.setText(mContent.getUserCode());
        if (TextUtils.equals(mContent.getSexName(), "女")) {
            viewHolder.sex.setImageResource(R.mipmap.women);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.men);
        }
        // Set on every bind, since a recycled row keeps the state of the row it showed before.
        if (mContent.isCanCheck()) {
            viewHolder.check.setChecked(mContent.isCheck());
            viewHolder.ll_ch.setAlpha(1f);
        } else {
            viewHolder.check.setChecked(true);
            viewHolder.ll_ch.setAlpha(0.5f);
        }
        viewHolder.ll_ch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mContent.isCanCheck()) {
                    return;
                }
                mContent.setCheck(!mContent.isCheck());
                viewHolder.check.setChecked(mContent.isCheck());
            }
        });
        return view;
    }

    final static class ViewHolder {
        TextView text_title;
        LinearLayout ll_ch;
        CheckBox check;
        ImageView sex;
        TextView student_name;
        TextView num;
    }
}
