/*
 * Fills a custom list view with discovery entries from string-keyed maps, each row showing a
 * title, a publish date and a Glide-loaded image. Tapping the image opens ZuowenActivity with the
 * entry's link, when the entry has one. setData replaces the list reference without notifying, so
 * callers must call notifyDataSetChanged afterwards. Each row's child views are looked up once and
 * cached in a FoundHolder tag, and getView rebinds every field for the current position.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.view.CustomListView;
import com.soldaria.GTclass.student.view.CustomRoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class FoundAdapter extends BaseAdapter {

	public ArrayList<Map<String, Object>> mList;
	private boolean isFirstEnter = true;
	public Context context;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private CustomListView mListView;

	public FoundAdapter(Context context, CustomListView mListView, ArrayList<Map<String, Object>> list) {
		this.context = context;
		this.mListView = mListView;
		mImageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(context);
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<>();
		}

	}

	/**
	 * Null resets to a new empty list, so getCount returns 0 rather than reading a null list.
	 */
	public void setData(ArrayList<Map<String, Object>> list) {
		if (list != null) {
			mList = list;
		}else {
			mList = new ArrayList<>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoundHolder foundHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.found, parent, false);
			foundHolder = new FoundHolder();
			foundHolder.found_layout = (LinearLayout) convertView.findViewById(R.id.found_layout);
			foundHolder.found_title = (TextView) convertView.findViewById(R.id.found_title);
			foundHolder.image_url = (CustomRoundAngleImageView) convertView.findViewById(R.id.image_url);
			foundHolder.tv_fabu = (TextView)convertView.findViewById(R.id.tv_fabu);
			convertView.setTag(foundHolder);
		} else {
			foundHolder = (FoundHolder) convertView.getTag();
		}

		Map<String, Object> mMap = mList.get(position);
		if (getCount() == 0) {
			convertView = null;
		} else {
			final String mobileTitle = String.valueOf(mMap.get("title"));
			Log.e(LiveStreamingActivity.TAG, "title测试:" + mobileTitle);
			foundHolder.found_title.setText(mobileTitle);
			// An absent value and a stored "null" both stringify to "null", and either shows as an
			// empty date.
			String ddate = TextUtils.equals(String.valueOf(mMap.get("ddate")),"null") ? "" :String.valueOf(mMap.get("ddate"));
			foundHolder.tv_fabu.setText(ddate);

			final String mobileImgUrl = String.valueOf(mMap.get("img"));

			// Loading into the holder's view on every bind gives a recycled row this item's image.
			// fxbg2 shows until the image arrives, and dontAnimate skips the fade-in.
			Glide.with(context)
					.load(mobileImgUrl)
					.placeholder(R.mipmap.fxbg2)
					.dontAnimate()
					.fitCenter()
					.into(foundHolder.image_url);


			final String mobileUrl = String.valueOf(mMap.get("link"));
			// A missing link stringifies to "null", so an empty string and "null" both count as no
			// link.
			if (!TextUtils.isEmpty(mobileUrl) && !"null".equals(mobileUrl)){
				// The listener is set again on every bind with a link, replacing the previous item's
				// one (and cleared otherwise), so a recycled row opens this item's link.
				foundHolder.image_url.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ZuowenActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity run when the context is not an
						// Activity, such as an application context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", mobileUrl);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						context.startActivity(intent);
					}
				});

			} else {
				foundHolder.image_url.setOnClickListener(null);
			}


		}
		return convertView;
	}


	/**
	 * Caches the row's views, including the clickable image, so that getView can rebind them
	 * without new lookups.
	 */
	private static class FoundHolder {

		private LinearLayout found_layout;
		private CustomRoundAngleImageView image_url;
		private TextView found_title;
		private TextView tv_fabu;


	}
}
