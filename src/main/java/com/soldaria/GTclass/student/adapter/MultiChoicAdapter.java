package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;

import java.util.List;

/**
 * Check list of MultiChoicDialog: one row per option with a check icon (drawableRes, a selector
 * on the selected state). Tapping a row toggles its entry in the checked array, which
 * getSelectItem returns.
 */
public class MultiChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<T> mObjects;
	private boolean[] mCheckedList;
	private int mDrawableRes;
	/** Minimum row height in dp; 0 or less keeps the layout's height. */
	private int mDialogHight;
	private LayoutInflater mInflater;

	public MultiChoicAdapter(Context context, List<T> objects, boolean[] checkedList, int drawableRes, int dialogHight) {
		mContext = context;
		mObjects = objects;
		mDrawableRes = drawableRes;
		mDialogHight = dialogHight;
		mInflater = LayoutInflater.from(context);
		// One flag per option: a missing or short array is widened with unchecked entries.
		int size = objects == null ? 0 : objects.size();
		if (checkedList == null || checkedList.length < size) {
			mCheckedList = new boolean[size];
			if (checkedList != null) {
				System.arraycopy(checkedList, 0, mCheckedList, 0, checkedList.length);
			}
		} else {
			mCheckedList = checkedList;
		}
	}

	public boolean[] getSelectItem() {
		return mCheckedList;
	}

	@Override
	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.multi_choic_item, parent, false);
			holder = new ViewHolder();
			holder.tvItem = (TextView) convertView.findViewById(R.id.tv_choic_item);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_choic_check);
			holder.ivCheck.setImageResource(mDrawableRes);
			if (mDialogHight > 0) {
				convertView.setMinimumHeight((int) (mDialogHight * mContext.getResources().getDisplayMetrics().density + 0.5f));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvItem.setText(String.valueOf(mObjects.get(position)));
		holder.ivCheck.setSelected(mCheckedList[position]);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mCheckedList[position] = !mCheckedList[position];
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private TextView tvItem;
		private ImageView ivCheck;
	}
}
