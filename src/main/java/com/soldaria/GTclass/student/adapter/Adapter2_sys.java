/*
 * Backs a MultiListView with one row per message map, inflating item_2_sys and filling the time,
 * the body text and the title's colour from the map's keys. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag, so the three TextViews are looked up once per inflated row.
 * The list passed in is shared with the caller, not copied, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.view.MultiListView;
import com.soldaria.GTclass.student.view.SliteDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter2_sys extends BaseAdapter{
    public ArrayList<Map<String,Object>> mList;
    private MultiListView mListView;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    public Context context;

    private float x;
    private float ux;

    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;

    private List<SliteDelete> slideDeleteArrayList = new ArrayList<SliteDelete>();
    private Button curDel_btn;
    private DeleteInterface deleteInterface;

    public void setDeleteInterface(DeleteInterface deleteInterface){
        this.deleteInterface = deleteInterface;
    }

    /**
     * A null list is replaced by an empty one so that getCount and getItem need no null checks. A
     * non-null list is kept by reference.
     */
    public Adapter2_sys(Context context, MultiListView listView,ArrayList<Map<String, Object>> pList) {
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
        // The position doubles as the row id, so an item's id shifts when rows are inserted or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String,Object> mMap = mList.get(position);
        final String url = String.valueOf(mMap.get("imageUrl"));
        if (getCount() != 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView =mInflater.inflate(R.layout.item_2_sys, parent,false);
                holder = new ViewHolder();
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.message = (TextView)convertView.findViewById(R.id.message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf turns a missing key into the text "null", and that text is shown as
            // it is.
            holder.time.setText(String.valueOf(mMap.get("dDate")));
            holder.message.setText(String.valueOf(mMap.get("messageContent")));

            // Only the exact value "0" paints the title with black_100. Any other value, including
            // "null" from a missing key, uses a3. Both branches set the colour, so a recycled row
            // never keeps its old one.
            String readSign = String.valueOf(mMap.get("readSign"));
            if(TextUtils.equals(readSign,"0")){
                holder.title.setTextColor(ContextCompat.getColor(this.context,R.color.black_100));
            }else{
                holder.title.setTextColor(ContextCompat.getColor(this.context,R.color.a3));
            }

            return convertView;
        }else{
            return null;
        }
    }

    /**
     * Holds the three TextViews found at inflation so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView time,title,message;
    }

    /**
     * 自定义一个侧划删除接口
     */
    public interface DeleteInterface{
        //删除列表中某一个条目
        public void deleteItem(int position);
    }
}
