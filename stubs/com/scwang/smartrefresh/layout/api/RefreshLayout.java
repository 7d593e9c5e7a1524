// Stand-in for the SmartRefreshLayout 1.0.x library (not served by any registry): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends the refresh after {@code delayed} ms. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the load-more after {@code delayed} ms. */
    RefreshLayout finishLoadmore(int delayed);

    /** Starts a refresh as if the user pulled down; false if one is already running. */
    boolean autoRefresh();

    /** Starts a load-more as if the user pulled up; false if one is already running. */
    boolean autoLoadmore();
}
