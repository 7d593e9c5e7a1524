/*
 * Shows a list of strings as checkable rows in a dialog. The constructor hands the list to the
 * base class, then initData wraps it in an adapter with the initial flags and row height; that
 * adapter is also the item click listener. getSelectItem reads the flags back from the adapter.
 */
package com.soldaria.GTclass.student.view;

import android.content.Context;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MultiChoicAdapter;
import com.soldaria.GTclass.student.util.CommonUtil;

import java.util.List;

public class MultiChoicDialog extends AbstractChoickDialog {

	private MultiChoicAdapter<String> mMultiChoicAdapter;

	public MultiChoicDialog(Context context,List<String> arrayList,boolean[] flag, int dialogHight)
	{
		super(context,arrayList);

		initData(flag, dialogHight);
	}

	protected void initData(boolean[] flag, int dialogHight) {
		mMultiChoicAdapter = new MultiChoicAdapter<String>(mContext,mList,flag,R.drawable.selector_checkbox1,dialogHight);
		mListView.setAdapter(mMultiChoicAdapter);
		mListView.setOnItemClickListener(mMultiChoicAdapter);
		CommonUtil.setListViewHeightBasedOnChildren(mListView);
	}


	public boolean[] getSelectItem() {
		return mMultiChoicAdapter.getSelectItem();
	}

	/**
	 * Removing the listener stops taps reaching the adapter, so the current selection can no
	 * longer change.
	 */
	public void setadapterListener() {
		mListView.setOnItemClickListener(null);
	}

}
