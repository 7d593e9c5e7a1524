/*
 * Shows one row per class map with its className and a CheckBox bound to the map's "check"
 * Boolean, and reports taps through CheckInterface. getView sets the box from the map on every
 * bind because rows are recycled. Each bind installs a new click listener that captures the
 * current position. getView only reads the state; writing the new state back into the map is left
 * to the checkGroup receiver.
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

public class Adapter7 extends BaseAdapter {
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

    public Adapter7(Context context, ListView listView,ArrayList<Map<String, Object>> pList) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String,Object> mMap = mList.get(position);
        if (getCount() != 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView =mInflater.inflate(R.layout.item_7, parent,false);
                holder = new ViewHolder();
                holder.tvClass = (TextView)convertView.findViewById(R.id.tv_class);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            holder.tvClass.setText(String.valueOf(mMap.get("className")));

            // Every map must hold a Boolean under "check". A missing key gives null and the if
            // throws NullPointerException, and a value of another type throws ClassCastException.
            Boolean check = (Boolean) mMap.get("check");
            if(check){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }

            ViewHolder clickHolder = holder;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.checkBox.setChecked(((CheckBox) v).isChecked());
                    // setCheckInterface must be called before the first tap, or this call throws.
                    // The position passed is the one from the latest bind of this row, because
                    // each bind replaces the listener.
                    checkInterface.checkGroup(position, clickHolder.checkBox.isChecked());
                }
            });
            return convertView;
        }else{
            return null;
        }

    }

    private static class ViewHolder {
        private TextView tvClass;
        private CheckBox checkBox;
    }

    /**
     * Called on each tap with the row's position and the box's state after the tap.
     */
    public interface CheckInterface {
        //列表中某一个条目的选中状态改变
        public void checkGroup(int position, boolean isChecked);
    }
}
