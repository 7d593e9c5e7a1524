/*
 * Binds a list of notice records, each a map of field name to value, to rows inflated from
 * item_2_1 in the list this adapter feeds. The constructor keeps the caller's list, and getView
 * reads it by position. getView builds a ViewHolder once per new row and stores it in the row's
 * tag, so recycled rows skip the child lookups. Each call sets the title colour from the read
 * flag, sets the receipt icon from the receipt fields, and then fills the date, title and content
 * text.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.view.MultiListView;
import com.soldaria.GTclass.student.view.SliteDelete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter2_1 extends BaseAdapter {
	public Context context;
	/**
	 * The row data, one map per row. The caller's list is kept by reference, not copied, so
	 * changes the caller makes to it show up on the next redraw.
	 */
	public ArrayList<Map<String, Object>> mList;
	private MultiListView mListView;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private boolean isFirstEnter = true;
	private DeleteInterface deleteInterface = null;
	private List<SliteDelete> slideDeleteArrayList = new ArrayList<SliteDelete>();// 存放查看过的SliteDelete。
	private float x;
	private float ux;
	private Button curDel_btn;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	public Adapter2_1(Context context, MultiListView listView,
			ArrayList<Map<String, Object>> pList) {
		this.context = context;
		mListView = listView;

		// 创建ImageLoader单例
		mImageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(this.context);

		// A null argument becomes an empty list, so getCount and getItem never dereference null.
		if (pList != null) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}

	}

	/**
	 * Replaces any listener set earlier; passing null clears it.
	 */
	public void setDeleteInterface(DeleteInterface deleteInterface) {
		this.deleteInterface = deleteInterface;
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
		// The id is the row index, so it follows row order rather than item identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		Map<String, Object> mMap = mList.get(position);

		String imageUrl = String.valueOf(mMap.get("imageUrl"));
		final int icC = getCount();
		// Returns no row when the list is empty.
		if (icC == 0) {
			return null;
		}

		// Only a freshly inflated row needs its child views looked up; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_2_1, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.huizhi = (ImageView) convertView
					.findViewById(R.id.huizhi);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String comm_status = String.valueOf(mMap.get("sReadSign"));
		// An sReadSign of "0" gives a black_100 title. Any other value, including a missing key
		// (which String.valueOf turns into "null"), gives a3.
		if (TextUtils.equals(comm_status, "0")) {
			viewHolder.title.setTextColor(ContextCompat.getColor(context,
					R.color.black_100));
		} else {
			viewHolder.title.setTextColor(ContextCompat.getColor(context,
					R.color.a3));// 通知已读，系统编码3
		}
		String is_receipt = String.valueOf(mMap.get("notice_receipt"));
		// The icon is removed from the layout when notice_receipt is "0" and shown for any other
		// value.
		if (TextUtils.equals(is_receipt, "0")) {// 通知无需回执，系统编码0
			viewHolder.huizhi.setVisibility(View.GONE);
		} else {
			viewHolder.huizhi.setVisibility(View.VISIBLE);
			String is_jieshou = String.valueOf(mMap.get("receipt_date"));
			// A missing receipt_date reads as "null", so a missing or empty date picks huizhi_1
			// and any other text picks huizhi_2.
			if (TextUtils.isEmpty(is_jieshou)
					|| TextUtils.equals(is_jieshou, "null")) {
				// 已接收
				viewHolder.huizhi.setImageResource(R.mipmap.huizhi_1);
			} else {
				viewHolder.huizhi.setImageResource(R.mipmap.huizhi_2);// 已回执
			}
		}
		// A missing key shows the literal text "null", because String.valueOf renders a null value
		// that way.
		viewHolder.time.setText(String.valueOf(mMap.get("notice_date")));
		viewHolder.title.setText(String.valueOf(mMap.get("notice_title")));
		viewHolder.message.setText(String.valueOf(mMap.get("notice_content")));

		return convertView;
	}

	private static class ViewHolder {
		private TextView time;
		private TextView title;
		private TextView message;
		private ImageView huizhi;
	}

	public interface DeleteInterface {
		void deleteItem(int position);
	}

}
