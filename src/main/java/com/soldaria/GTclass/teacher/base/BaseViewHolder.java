/*
 * Base of the RecyclerView holders used with BaseRecyclerAdapter. The constructor wires an
 * optional row click, and each subclass fills its row in bindViewHolder, which the adapter calls
 * with the item at the holder's position.
 */
package com.soldaria.GTclass.teacher.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder base. A tap on the row goes to the listener, if any, with the row's adapter position.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    public BaseViewHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(itemView);
        this.mOnItemClickListener = listener;
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it stays right after
                    // items move; NO_POSITION means the row is being removed, and the tap is
                    // dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public abstract void bindViewHolder(T data);
}
