/*
 * Binds a list of meeting records, each a map of field name to value, to rows inflated from
 * item_2_pmm. The constructor keeps the caller's list, and getView reuses a ViewHolder through the
 * row tag. Each call sets the title colour and receipt icon the same way as the message rows. It
 * then fills title, date, host and start time, and shows the content line only when content has
 * text. The lesson-type label is the same fixed text for every row.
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

public class Adapter2_pmm extends BaseAdapter {
	public Context context;
	/**
	 * The row data, one map per row. It is the caller's list by reference when one is given.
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

	public Adapter2_pmm(Context context, MultiListView listView,
			ArrayList<Map<String, Object>> pList) {

		this.context = context;
		mListView = listView;

		// 创建ImageLoader单例
		mImageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(this.context);

		// A null argument becomes an empty list so the counting and lookup methods never see null.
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

		final int icC = getCount();
		// Returns no row when the list is empty.
		if (icC == 0) {
			return null;
		}

		// Only a freshly inflated row needs its child views looked up; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_2_pmm, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.huizhi = (ImageView) convertView
					.findViewById(R.id.huizhi);
			viewHolder.lesson_type = (TextView) convertView
					.findViewById(R.id.lesson_type);
			viewHolder.play_time = (TextView) convertView
					.findViewById(R.id.play_time);
			viewHolder.course_name = (TextView) convertView
					.findViewById(R.id.course_name);
			viewHolder.teacher_name = (TextView) convertView
					.findViewById(R.id.teacher_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String queren_status = String.valueOf(mMap.get("sReadSign"));
		// Any sReadSign other than "0", including a missing key read as "null", gives the a3 title
		// colour.
		if (TextUtils.equals(queren_status, "0")) {
			viewHolder.title.setTextColor(ContextCompat.getColor(context,
					R.color.black_100));// 未查看，系统编码0
		} else {
			viewHolder.title.setTextColor(ContextCompat.getColor(context,
					R.color.a3));// 通知已读，系统编码3
		}
		String is_receipt = String.valueOf(mMap.get("receipt"));
		// The icon is removed from the layout when receipt is "0" and shown for any other value,
		// including a missing key.
		if (TextUtils.equals(is_receipt, "0")) {// 通知无需回执，系统编码0
			viewHolder.huizhi.setVisibility(View.GONE);
		} else {
			viewHolder.huizhi.setVisibility(View.VISIBLE);
			String is_jieshou = String.valueOf(mMap.get("sReceiptTime"));
			// A missing sReceiptTime reads as "null", so a missing or empty time picks huizhi_1
			// and any other text picks huizhi_2.
			if (TextUtils.isEmpty(is_jieshou)
					|| TextUtils.equals(is_jieshou, "null")) {
				// 已接收
				viewHolder.huizhi.setImageResource(R.mipmap.huizhi_1);
			} else {
				viewHolder.huizhi.setImageResource(R.mipmap.huizhi_2);// 已回执
			}
		}
		viewHolder.title.setText(String.valueOf(mMap.get("title")));
		viewHolder.time.setText(String.valueOf(mMap.get("dDate")));
		// 有内容时才显示课程名称
		String content = String.valueOf(mMap.get("content"));
		// The "null" test catches a missing content key, which String.valueOf renders as "null".
		// Either that or an empty string removes the course line from the layout.
		if(TextUtils.equals(content, "null") || TextUtils.isEmpty(content)) {
			viewHolder.course_name.setVisibility(View.GONE);
		} else {
			// Visibility is set again in this branch because a recycled row may have had the line
			// hidden.
			viewHolder.course_name.setVisibility(View.VISIBLE);
			viewHolder.course_name.setText(String.valueOf(mMap.get("content")));
		}
		viewHolder.teacher_name.setText(String
				.valueOf(mMap.get("compereName")));
		// beginTime is shown exactly as it arrives, with no time formatting.
		viewHolder.play_time.setText(String.valueOf(mMap.get("beginTime")));

		// Set on every bind, so a recycled row always carries the same label.
		viewHolder.lesson_type.setText("【在线教学】");

		return convertView;
	}

	private static class ViewHolder {
		private TextView time;
		private TextView title;
		private TextView lesson_type;
		private TextView play_time;
		private TextView course_name;
		private TextView teacher_name;
		private ImageView huizhi;
	}

	public interface DeleteInterface {
		void deleteItem(int position);
	}

}
