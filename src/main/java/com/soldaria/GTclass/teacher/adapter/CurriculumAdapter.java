/*
 * Shows course records in a RecyclerView, where some entries act as section headers. An entry
 * whose begin time holds one of three fixed labels is view type 1 and uses the title layout; all
 * others are type 0 course rows. getLayoutId and getHolder turn the type into a layout and a
 * DetailViewHolder, which finds either the header text view or the row views. bindViewHolder then
 * fills whichever set it found, and row binding repeats CurricuMoreAdapter's icon and status
 * rules.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.BaseRecyclerAdapter;
import com.soldaria.GTclass.teacher.base.BaseViewHolder;
import com.soldaria.GTclass.teacher.entity.CurriculumBean;
import com.soldaria.GTclass.teacher.utils.TimeUtils;

import java.util.List;

public class CurriculumAdapter extends BaseRecyclerAdapter<CurriculumBean.RequestBodyBean> {


    public CurriculumAdapter(Context context, List<CurriculumBean.RequestBodyBean> list) {
        super(context, list);
    }

    @Override
    public void upData(List<CurriculumBean.RequestBodyBean> mlist) {
        if (mlist != null) {
            mList = mlist;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, so changes made to it show only after a notify.
     */
    public List<CurriculumBean.RequestBodyBean> getData() {
        return mList;
    }


    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to type 0. An entry is a header only when its begin
        // time exactly equals one of the three labels; for example, 今天 gives type 1, and any other
        // begin time, such as a date, gives type 0.
        if (position < 0 || position >= mList.size()) {
            return 0;
        } else {
            if (TextUtils.equals(mList.get(position).getBeginTime(), "今天") ||
                    TextUtils.equals(mList.get(position).getBeginTime(), "即将") ||
                    TextUtils.equals(mList.get(position).getBeginTime(), "一周内")
                    ) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }


    @Override
    public BaseViewHolder getHolder(View view, int viewType, OnItemClickListener mOnItemClickListener) {
        return new DetailViewHolder(view, viewType, mOnItemClickListener);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Type 1 uses the header layout and every other type uses the course row layout. This must
        // stay in step with getItemViewType and with the holder constructor, which looks up
        // different views for each.
        if (viewType == 1) {
            return R.layout.t_curriculum_title_item;
        }
        return R.layout.t_curriculum_item;
    }

    public class DetailViewHolder extends BaseViewHolder<CurriculumBean.RequestBodyBean> {

        protected ImageView type_icon;
        protected TextView curriculum_title, curriculum_name, curriculum_time, curriculum_status, mTextView;

        public DetailViewHolder(View view, int viewType, OnItemClickListener itemClickListener) {
            super(view, itemClickListener);
            // Header holders find only the text view and leave the row fields null, while row
            // holders leave mTextView null. bindViewHolder relies on this to tell the two apart.
            if (viewType == 1) {
                mTextView = (TextView) view.findViewById(R.id.textView);
                return;
            }
            type_icon = (ImageView) view.findViewById(R.id.type_icon);
            curriculum_title = (TextView) view.findViewById(R.id.curriculum_title);
            curriculum_name = (TextView) view.findViewById(R.id.curriculum_name);
            curriculum_time = (TextView) view.findViewById(R.id.curriculum_time);
            curriculum_status = (TextView) view.findViewById(R.id.curriculum_status);
        }

        @Override
        //view数据绑定
        public void bindViewHolder(final CurriculumBean.RequestBodyBean detailBean) {

            // A non-null header text view marks a header holder. It shows the begin time, which
            // holds the section label, and skips the row fields, which are null here.
            if (mTextView != null) {
                mTextView.setText(detailBean.getBeginTime());
                return;
            }
            // Types 0, 1 and 3 share one icon. Any other type sets no image, leaving what the
            // recycled view showed before.
            String lessonType = detailBean.getLessonType();
            // 按课程类型选择图标
            if (TextUtils.equals(lessonType, "0") || TextUtils.equals(lessonType, "1") || TextUtils.equals(lessonType, "3")) {
                type_icon.setImageResource(R.mipmap.curriculum_type_1);
            } else if (TextUtils.equals(lessonType, "2")) {
                type_icon.setImageResource(R.mipmap.curriculum_type_5);
            } else if (TextUtils.equals(lessonType, "4")) {
                type_icon.setImageResource(R.mipmap.curriculum_type_4);
            } else if (TextUtils.equals(lessonType, "5")) {
                type_icon.setImageResource(R.mipmap.curriculum_type_3);
            } else if (TextUtils.equals(lessonType, "6")) {
                type_icon.setImageResource(R.mipmap.curriculum_type_2);
            }

            curriculum_title.setText(detailBean.getLessonName());
            curriculum_name.setText(detailBean.getTeacherName());
            curriculum_time.setText(detailBean.getBeginTime());
            //0 未直播，1直播中
            String isHost = detailBean.getIsHost();
            //直播状态 0 已结束，1 未开始，2 正在直播，3 准备直播
            String classState = detailBean.getClassState();
            // Later checks in this branch overwrite earlier ones. The host flag sets the first
            // text, a begin time before the system time turns it into the expired label, and a
            // video URL that is neither empty nor the text null turns it into replay.
            if (TextUtils.equals(classState, "1")) {//未直播
                if (TextUtils.equals(isHost, "0")) {//未直播
                    curriculum_status.setText("未直播");
                    curriculum_status.setTextColor(0xffdddddd);
                } else {//直播中
                    curriculum_status.setTextColor(0xff0081ff);
                    //课程类型5、6进入会议
                    if (TextUtils.equals(lessonType, "5") || TextUtils.equals(lessonType, "6")) {
                        curriculum_status.setText("进入会议");
                    } else {//进入课堂
                        curriculum_status.setText("进入课堂");
                    }
                }
                //已过期
                if (TimeUtils.getStringToDate(detailBean.getBeginTime(), "yyyy-MM-dd HH:mm:ss") < TimeUtils.getStringToDate(detailBean.getSystemTime(), "yyyy-MM-dd HH:mm:ss")) {
                    curriculum_status.setText("已过期");
                    curriculum_status.setTextColor(0xffdddddd);
                }
                //是否回看
                if (!TextUtils.isEmpty(detailBean.getVideoUrl()) && !TextUtils.equals(detailBean.getVideoUrl(), "null")) {
                    curriculum_status.setText("回看");
                    curriculum_status.setTextColor(0xff0081ff);
                }
            } else if (TextUtils.equals(classState, "0")) {//已结束
                curriculum_status.setText("已结束");
                curriculum_status.setTextColor(0xffdddddd);
            } else if (TextUtils.equals(classState, "2")) {//正在直播
                curriculum_status.setText("正在直播");
                curriculum_status.setTextColor(0xffff8113);
            } else if (TextUtils.equals(classState, "3")) {//准备直播
                curriculum_status.setText("准备直播");
                curriculum_status.setTextColor(0xffff8113);
            } else {//已结束
                curriculum_status.setText("已结束");
                curriculum_status.setTextColor(0xffdddddd);
            }
        }
    }
}
