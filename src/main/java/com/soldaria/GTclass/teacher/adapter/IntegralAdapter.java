/*
 * Binds a list of string-keyed maps, one per points record, to rows of t_integral_list_item, each
 * showing a title, a signed amount and a date. The constructor takes the list as given, or an
 * empty one when it is null. getView reads the keys ddate, useType, useIntrduction and integralNum
 * from each map. Recycled rows reuse the ViewHolder stored in the view's tag.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.view.TClassListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class IntegralAdapter extends BaseAdapter{
	public Context context;

	public ArrayList<Map<String, Object>> mList;

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private TClassListView mListView;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	private boolean isFirstEnter = true;
	
	public IntegralAdapter(Context pContext, TClassListView view, ArrayList<Map<String, Object>> pList) {
		context = pContext;
		mListView = view;

		mImageLoader = ImageLoader.getInstance();

		mInflater = LayoutInflater.from(context);

		// A null list is replaced by an empty one so getCount can run before any data arrives.
		if (pList != null) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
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
		// Row ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = null;
		ViewHolder holder = null;
		Map<String, Object> mMap = mList.get(position);
		
		if (getCount() != 0) {
			if (convertView == null) {
                holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.t_integral_list_item, null);
				// 获取控件对象
				holder.integral_title = (TextView) convertView.findViewById(R.id.integral_title);
				holder.integral_much = (TextView) convertView.findViewById(R.id.integral_much);
				holder.integral_time = (TextView) convertView.findViewById(R.id.integral_time);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			//获取数据
			String ddate = String.valueOf(mMap.get("ddate"));
			String useType = String.valueOf(mMap.get("useType"));
			String useIntrduction = String.valueOf(mMap.get("useIntrduction"));
			String integralNum = String.valueOf(mMap.get("integralNum"));
			
			//赋值
			if (useType.equals("1")) {
				holder.integral_title.setText(useIntrduction);
				if (integralNum.equals("0")) {
					holder.integral_much.setText(integralNum);
				}else{
					holder.integral_much.setText("+"+integralNum);
				}
				holder.integral_much.setTextColor(0xFFFF8013);
				holder.integral_time.setText(ddate);
			}else if (useType.equals("2")) {
				holder.integral_title.setText(useIntrduction);
				if (integralNum.equals("0")) {
					holder.integral_much.setText(integralNum);
				}else{
					holder.integral_much.setText("-"+integralNum);
				}
				holder.integral_much.setTextColor(0xFF7DDC00);
				holder.integral_time.setText(ddate);
			}
			
			mView = convertView;	
		}

		return mView;
	}

	/**
	 * Holds the three text views found once per inflated row, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView integral_title;
		TextView integral_much;
		TextView integral_time;
	}
}
