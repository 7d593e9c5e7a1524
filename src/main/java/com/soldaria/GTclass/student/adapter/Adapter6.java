/*
 * Shows one row per class map with the className text and a CheckBox, inflated from item_6 and
 * reused through a ViewHolder kept as the row's tag. getView sets only the class name. The
 * CheckBox is looked up and held in the holder, but its state is not bound here.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class Adapter6 extends BaseAdapter {
    public ArrayList<Map<String,Object>> mList;
    private ListView mListView;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    public Context context;

    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    private CheckInterface checkInterface;

    public void setCheckInterface(CheckInterface checkInterface){
        this.checkInterface = checkInterface;
    }

    /**
     * A null list becomes an empty one so that getCount returns 0. A non-null list is shared with
     * the caller, not copied.
     */
    public Adapter6(Context context, ListView listView,ArrayList<Map<String, Object>> pList) {
        this.context = context;
        mListView = listView;
        mImageLoader = ImageLoader.getInstance();
        mInflater=LayoutInflater.from(context);

        if (pList!= null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<Map<String, Object>>();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id shifts when rows ahead of it change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String,Object> mMap = mList.get(position);
        if (getCount() != 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView =mInflater.inflate(R.layout.item_6, parent,false);
                holder = new ViewHolder();
                holder.tvClass = (TextView)convertView.findViewById(R.id.tv_class);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            // A missing className is shown as the text "null".
            holder.tvClass.setText(String.valueOf(mMap.get("className")));
            return convertView;
        }else{
            return null;
        }

    }

    /**
     * Holds the views found at inflation so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView tvClass;
        private CheckBox checkBox;
    }

    /**
     * The callback takes a row position and the new checked flag, the same shape as the one
     * Adapter7 declares.
     */
    public interface CheckInterface {
        //列表中某一个条目的选中状态改变
        public void checkGroup(int position, boolean isChecked);
    }
}
