package com.soldaria.GTclass.teacher.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base. upList and setList keep the caller's list itself, not a copy, so later
 * changes to that list show after notifyDataSetChanged. A null list counts as empty.
 */
public abstract class MybaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list;

    public MybaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = new ArrayList<T>();
    }

    public void upList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public void setList(List<T> list) {
        upList(list);
    }

    public List<T> getData() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
