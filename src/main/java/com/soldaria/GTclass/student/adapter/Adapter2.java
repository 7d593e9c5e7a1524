/*
 * Binds notification records to item_2 rows with a title, content, release time, an unread marker
 * and a delete control. getView reuses rows through a tag-stored ViewHolder and rebinds the delete
 * click on each call. The click passes the row position to the DeleteInterface given to
 * setDeleteInterface and then asks the list to redraw.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.view.MultiListView;
import com.soldaria.GTclass.student.view.SliteDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter2 extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; a null list is swapped for an empty one in the
     * constructor.
     */
    public ArrayList<Map<String, Object>> mList;
    public Context context;
    private LayoutInflater mInflater;
    private MultiListView mListView;
    private boolean isFirstEnter = true;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private List<SliteDelete> slideDeleteArrayList = new ArrayList<SliteDelete>();
    private ImageLoader mImageLoader;
    private float x;
    private Button curDel_btn;
    private float ux;

    private DeleteInterface deleteInterface;

    public Adapter2(Context context, MultiListView mListView, ArrayList<Map<String, Object>> pList) {
        this.context = context;
        this.mListView = mListView;

        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);

        if (pList != null) {
            this.mList = pList;
        } else {
            this.mList = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * Must be set before any delete is tapped, because the click listener calls it without a null
     * check.
     */
    public void setDeleteInterface(DeleteInterface deleteInterface) {
        this.deleteInterface = deleteInterface;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        Map<String, Object> mMap = mList.get(position);
        String mImageUrl = String.valueOf(mMap.get("imageUrl"));
        if (getCount() != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_2, parent, false);
                holder = new ViewHolder();
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
                holder.tvDelete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv1.setText(String.valueOf(mMap.get("title")));//主题
            String tempTet = String.valueOf(mMap.get("releaseContent"));//内容
            // A missing releaseContent and the literal text "null" both come out of String.valueOf
            // as "null" and show as empty.
            if (tempTet.equals("null")) {
                holder.tv2.setText("");
            } else {
                holder.tv2.setText(tempTet);
            }
            holder.tv3.setText(String.valueOf(mMap.get("releaseTime")));//通知时间
            holder.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String reaSign = String.valueOf(mMap.get("sReadSign"));//已读标记
            // sReadSign "0" marks the row unread and shows the dddd image as the icon's
            // background. Any other value, missing included, hides the icon and frees its space.
            if (reaSign.equals("0")) {
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv1.setBackgroundResource(R.mipmap.dddd);
            } else {
                holder.iv1.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, so a recycled row reports its current
            // position rather than the one it was inflated for.
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position to the owner, then redraws so any change the owner made
                    // to the list is shown.
                    deleteInterface.deleteItem(position);
                    notifyDataSetChanged();
                }
            });
            view = convertView;
        }
        return view;
    }

    private static class ViewHolder {
        private ImageView iv1;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tvDelete;
    }


    /**
     * Receives the position of the row whose delete control was tapped.
     */
    public interface DeleteInterface {
        void deleteItem(int position);
    }

}
