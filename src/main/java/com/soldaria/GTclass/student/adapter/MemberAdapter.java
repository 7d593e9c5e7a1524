/*
 * Lists the members of a live session from MemberEntity objects. A row marks members with a red
 * name and badge, shows a gender or assistant icon, a raised-hand icon and a like counter, and
 * flags whether the member's parent is online. That flag comes from parentList, a map shared by
 * reference with the caller. Its values are matched by id against each row's member, so edits the
 * caller makes to the map show on the next redraw. setData swaps the member list and calls
 * notifyDataSetChanged itself.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.bean.MemberEntity;
import com.soldaria.GTclass.student.view.LikeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberAdapter extends BaseAdapter {
	private List<MemberEntity> mList;
	private Map<String, MemberEntity> parentList;
	public Context context;
	private LayoutInflater mInflater;
	private String isSelfAccount;

	/**
	 * Starts with an empty member list and an empty parent map, so getCount is 0 until setData
	 * supplies members.
	 */
	public MemberAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<>();
		parentList = new HashMap<>();
	}

	/**
	 * Both collections are kept by reference; null for either falls back to a new empty
	 * collection.
	 */
	public MemberAdapter(Context context, List<MemberEntity> list, Map<String, MemberEntity> parentMap) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<>();
		}
		if (parentMap != null) {
			parentList = parentMap;
		} else {
			parentList = new HashMap<>();
		}
	}

	/**
	 * A null list becomes an empty one, and the refresh happens here, so callers do not need to
	 * notify.
	 */
	public void setData(List<MemberEntity> list) {
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<>();
		}
		this.notifyDataSetChanged();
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
		ViewHolder holder = null;
		MemberEntity memberMap = mList.get(position);

		if (getCount() == 0) {
			convertView = null;
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_live_member_list_item, parent, false);
				holder = new ViewHolder();
				holder.is_member_icon = (ImageView) convertView.findViewById(R.id.is_member_icon);
				holder.sex_icon = (ImageView) convertView.findViewById(R.id.sex_icon);
				holder.parent_ising = (ImageView) convertView.findViewById(R.id.parent_ising);
				holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
				holder.member_jushou = (ImageView) convertView.findViewById(R.id.member_jushou);
				holder.member_rotate = (LikeImage) convertView.findViewById(R.id.member_rotate);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.member_name.setText(memberMap.getName());
			// A null like count shows as "0".
			holder.member_rotate.setText(memberMap.getLike_size() == null ? "0" : memberMap.getLike_size());
			// isMember, userSex and userType are compared by calling equals on the returned value,
			// so each must be non-null here. A member value of "1" gives a red name and a visible
			// badge; any other value gives white text and a hidden badge.
			if (memberMap.getIsMember().equals("1")) {
				holder.member_name.setTextColor(Color.parseColor("#FF2626"));
				holder.is_member_icon.setVisibility(View.VISIBLE);
			} else {
				holder.member_name.setTextColor(Color.parseColor("#ffffff"));
				holder.is_member_icon.setVisibility(View.INVISIBLE);
			}

			// The order matters: userType "5" then replaces the gender icon, e.g. sex "0" with
			// type "5" ends with member_assistant.
			if (memberMap.getUserSex().equals("1")) {
				holder.sex_icon.setImageResource(R.mipmap.member_nan);
			}else {
				holder.sex_icon.setImageResource(R.mipmap.member_nv);
			}
			if (memberMap.getUserType().equals("5")){
				holder.sex_icon.setImageResource(R.mipmap.member_assistant);
			}

			//家长是否在线
			boolean isIng =false;
	    // The map keys are ignored. The row counts as online if any value's id equals this
	    // member's id, e.g. a map holding an entity with id "42" lights the icon on member 42's
	    // row. TextUtils.equals also counts two null ids as equal.
	    for(String key : parentList.keySet()){
			if (TextUtils.equals(parentList.get(key).getId(),memberMap.getId())){
                isIng =true;
				break;
			}
		}
			if(isIng){
				holder.parent_ising.setVisibility(View.VISIBLE);
			}else{
				holder.parent_ising.setVisibility(View.INVISIBLE);

			}

			if (memberMap.isJushou()) {
				holder.member_jushou.setVisibility(View.VISIBLE);
			}else {
				holder.member_jushou.setVisibility(View.INVISIBLE);
			}

			// The like counter is hidden for user types "0" and "5" and shown for every other
			// type.
			if (memberMap.getUserType().equals("0")) {
				holder.member_rotate.setVisibility(View.INVISIBLE);
			}else if (memberMap.getUserType().equals("5")){
				holder.member_rotate.setVisibility(View.INVISIBLE);
			}else {
				holder.member_rotate.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}


	/**
	 * Caches the row's icons, name and like view so every bind can reset them.
	 */
	private static class ViewHolder {
		private ImageView is_member_icon,sex_icon,parent_ising,member_jushou;
		private TextView member_name;
		private LikeImage member_rotate;
	}
}
