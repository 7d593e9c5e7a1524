/*
 * Lists students in a RecyclerView by filling the hooks of BaseRecyclerAdapter: one layout id, one
 * view type and a DetailViewHolder per row that writes the student's user name. upData swaps in a
 * new list and refreshes, and getData hands back that same list.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.BaseRecyclerAdapter;
import com.soldaria.GTclass.teacher.base.BaseViewHolder;
import com.soldaria.GTclass.teacher.entity.AllStudentListBean;

import java.util.List;

public class StudentCheckAdapter extends BaseRecyclerAdapter<AllStudentListBean.RequestBodyBean> {


    public StudentCheckAdapter(Context mContext, List<AllStudentListBean.RequestBodyBean> mList) {
        super(mContext, mList);
    }

    @Override
    public void upData(List<AllStudentListBean.RequestBodyBean> data){
        // A null argument keeps the current list, yet the view is still told to refresh.
        if (data!=null){
            mList=data;
        }
        notifyDataSetChanged();
    }

    public List<AllStudentListBean.RequestBodyBean> getData(){
        // Returns the adapter's own list, so edits to it change what the adapter shows after the
        // next refresh.
        return mList;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList==null?0:mList.size();
    }

    @Override
    public BaseViewHolder getHolder(View itemView, int viewType, OnItemClickListener listener) {
        return new DetailViewHolder(itemView, viewType, listener);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.t_student_recyc_item;
    }

    public class DetailViewHolder extends BaseViewHolder<AllStudentListBean.RequestBodyBean> {

        protected ImageView icon;
        protected TextView name;

        public DetailViewHolder(View itemView, int viewType, OnItemClickListener listener) {
            super(itemView, listener);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void bindViewHolder(AllStudentListBean.RequestBodyBean detailBean) {
            // Only the name is written; the icon keeps whatever the layout gives it.
            name.setText(detailBean.getUserName());
        }

    }

}
