/*
 * Binds a mixed list of class and meeting records, each a map of string keys, to item_1_1 rows.
 * getView reuses rows through a tag-stored ViewHolder and sets a placeholder image. It then picks
 * one of two text layouts by the record's type. A class shows its name, teacher, time and status,
 * while a school-affairs or parent meeting shows its topic, content, start time and status.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.view.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class Adapter1_1 extends BaseAdapter {

    /**
     * The caller's list itself, not a copy.
     */
    public ArrayList<Map<String, Object>> mList;
    public Context context;
    private LayoutInflater mInflater;
    private CustomListView mListView;
    private boolean isFirstEnter = true;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private ImageLoader mImageLoader;
    private Test test;

    /**
     * A null list becomes an empty one so getCount has something to size.
     */
    public Adapter1_1(Context context, CustomListView mListView, ArrayList<Map<String, Object>> pList) {
        this.context = context;
        this.mListView = mListView;
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);

        if (pList != null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<>();
        }
    }

    public void setTest(Test test) {
        this.test = test;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, Object> mMap = mList.get(position);
        // A missing key comes back from String.valueOf as the non-empty text "null".
        String mImageUrl = String.valueOf(mMap.get("imageUrl"));
        String type = String.valueOf(mMap.get("type"));
        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_1_1, parent, false);
                holder = new ViewHolder();
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
                holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only an empty url skips this step. The fixed R.mipmap.a image is set for any other
            // value, a missing one included.
            if (!TextUtils.isEmpty(mImageUrl)) {//图片刷新
                holder.iv1.setImageResource(R.mipmap.a);
            }
            String classState = String.valueOf(mMap.get("classState"));
            String leId = String.valueOf(mMap.get("lessonType"));
            // The type field selects the layout. For a type matching none of the three constants
            // no text is set, so a reused row keeps its old text.
            if (TextUtils.equals(type, StringVlue.KETANG)) {
                holder.tv1.setText("课程名称 : " + mMap.get("title"));
                holder.tv2.setText("授课老师 : " + mMap.get("subTitle"));
                // Class states "0" (expired) and "1" (not started) show the time field. "2" (in
                // class) and every other value clear it. For example, classState "2" gives 正在上课
                // with an empty tv3.
                if (classState.equals("0")) {
                    holder.tv4.setText("已过期");
                    holder.tv3.setText(String.valueOf(mMap.get("time")));
                } else if (classState.equals("1")) {
                    holder.tv4.setText("未开始");
                    holder.tv3.setText(String.valueOf(mMap.get("time")));
                } else if (classState.equals("2")) {
                    holder.tv4.setText("正在上课");
                    holder.tv3.setText("");
                } else {
                    holder.tv4.setText("准备开始");
                    holder.tv3.setText("");
                }

            } else if (TextUtils.equals(type, StringVlue.XIAWU) || TextUtils.equals(type, StringVlue.JIAZHANG)) {
                holder.tv3.setText(String.valueOf(mMap.get("beginTime")));
                holder.tv1.setText("会议主题 : " + mMap.get("title"));
                String content = String.valueOf(mMap.get("subTitle"));
                // Only an empty subTitle leaves the bare label; a missing one renders as "null"
                // after it.
                if (TextUtils.isEmpty(content)) {
                    holder.tv2.setText("会议内容 : ");
                } else {
                    holder.tv2.setText("会议内容 : " + content);
                }
                // Uses the same state codes as classes, but the start time set above stays for
                // every state, and "2" reads 正在进行.
                if (classState.equals("0")) {
                    holder.tv4.setText("已过期");
                } else if (classState.equals("1")) {
                    holder.tv4.setText("未开始");
                } else if (classState.equals("2")) {
                    holder.tv4.setText("正在进行");
                } else {
                    holder.tv4.setText("准备开始");
                }
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv1;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
    }

    /**
     * Callback taking a row position and view; this adapter only stores it through setTest.
     */
    public interface Test {

        void doTest(int position, View view);
    }
}
