/*
 * Backs a ListView of students with one letter header per group, using SectionIndexer positions.
 * getView shows a row's pinyin as a header only when that row is the first one whose first
 * character matches its section. When the list is sorted, for example with PinyinComparator, each
 * letter gets exactly one header. Each row sits in a SwipeMenuLayout whose delete icon reports its
 * position to the DeleteListener.
 */
package com.soldaria.GTclass.teacher.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.entity.AllStudentListBean;
import com.soldaria.GTclass.teacher.view.SwipeMenuLayout;

import java.util.List;

public class SortClassAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * The list passed in is held by reference, and updateListView swaps in a new one. It must not
     * be null once the ListView asks for getCount.
     */
    private List<AllStudentListBean.RequestBodyBean> list = null;
    private Context mContext;
    /**
     * Decides for every row whether it can be swiped open to show the delete icon.
     */
    private boolean canDelete;

    public SortClassAdapter(Context mContext, List<AllStudentListBean.RequestBodyBean> list, boolean canDelete) {
        this.mContext = mContext;
        this.list = list;
        this.canDelete = canDelete;
    }

    DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void updateListView(List<AllStudentListBean.RequestBodyBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        final AllStudentListBean.RequestBodyBean mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.t_class_student_list_item, null);
            viewHolder.text_title = (TextView) view.findViewById(R.id.text_title);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.student_name = (TextView) view.findViewById(R.id.student_name);
            viewHolder.num = (TextView) view.findViewById(R.id.num);
            viewHolder.ll_ch = (LinearLayout) view.findViewById(R.id.ll_ch);
            viewHolder.image_delete = (ImageView) view.findViewById(R.id.image_delete);
            viewHolder.swipe_delete = (SwipeMenuLayout) view.findViewById(R.id.swipe_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on every bind, because a recycled view keeps whatever state its previous row left
        // behind.
        viewHolder.swipe_delete.setSwipeEnable(canDelete);
        int section = getSectionForPosition(position);
        // Example: pinyin values "A", "A", "B". Row 1 has section 65 ('A'), but the first 'A' row
        // is 0, so its header is hidden. Row 2's section 'B' first appears at 2, so it shows the
        // header "B".
        if (position == getPositionForSection(section)) {
            viewHolder.text_title.setVisibility(View.VISIBLE);
            viewHolder.text_title.setText(mContent.getPinyin());
        } else {
            viewHolder.text_title.setVisibility(View.GONE);
        }
        viewHolder.student_name.setText(mContent.getUserName());
        viewHolder.num.setText(mContent.getUserCode());
        // Only the exact female label gets the women icon. Anything else, null included, gets the
        // men icon.
        if (TextUtils.equals(mContent.getSexName(),"女")){
            viewHolder.sex.setImageResource(R.mipmap.women);
        }else {
            viewHolder.sex.setImageResource(R.mipmap.men);
        }
        // A new listener is attached on each bind, so a recycled view reports its current
        // position. The swipe menu closes after the callback.
        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
                viewHolder.swipe_delete.quickClose();
            }
        });

        return view;

    }

    final static class ViewHolder {
        TextView text_title;
        ImageView sex;
        ImageView student_icon;
        TextView student_name;
        TextView num;
        LinearLayout ll_ch;
        ImageView image_delete;
        SwipeMenuLayout swipe_delete;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the character code of the row's first pinyin character.
        return list.get(position).getPinyin().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan that upper-cases each first character. It returns -1 when no row matches,
        // and that value never equals a row position.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getPinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public Object[] getSections() {
        // No section labels are supplied. Only the two position lookups above are used.
        return null;
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    public interface DeleteListener {
        void onDelete(int position);
    }
}
