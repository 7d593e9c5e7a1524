/*
 * Feeds a list of PersonChat messages to a list view, using a right-side layout for teacher
 * messages and a left-side layout for every other message. getItemViewType sorts each row into one
 * of the two IMsgViewType values. getView inflates the matching layout and fills in the name, the
 * message text and an icon. Name colour and icon depend on sex and member state, a user type of
 * "5" replaces the icon, and the message colour shows the send state. The adapter keeps the
 * caller's list reference rather than a copy.
 */
package com.soldaria.GTclass.student.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.StringUtil;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private Context context;
	private List<PersonChat> lists;

	public ChatAdapter(Context context, List<PersonChat> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow list order rather than the message.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		PersonChat entity = lists.get(position);
		// Only the Teacher state goes to the right layout; every other state, including the send
		// states and Huiyuan, goes to the left.
		if (entity.getState() == PersonChat.MsgState.Teacher) {
			type = IMsgViewType.TEACHER;
		} else {
			type = IMsgViewType.OTHER;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the two IMsgViewType values, 0 and 1, that getItemViewType returns.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonChat entity = lists.get(position);
		HolderView holderView = null;
		int type = getItemViewType(position);
		// 每次都重新创建条目视图
		if (true) {
			// Each call builds a new holder and view and ignores convertView; the holder is stored
			// under a tag key for its side, R.id.right or R.id.left.
			holderView = new HolderView();
			if (type == IMsgViewType.TEACHER) {
				convertView = View.inflate(context, R.layout.chat_dialog_right_item, null);
				holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holderView.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holderView.sex_icon = (ImageView) convertView.findViewById(R.id.sex_icon);
				convertView.setTag(R.id.right, holderView);
			} else {
				convertView = View.inflate(context, R.layout.chat_dialog_left_item, null);
				holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holderView.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holderView.sex_icon = (ImageView) convertView.findViewById(R.id.sex_icon);
				convertView.setTag(R.id.left, holderView);
			}
		} else {
			if (type == IMsgViewType.TEACHER) {
				holderView = (HolderView) convertView.getTag(R.id.right);
			} else {
				holderView = (HolderView) convertView.getTag(R.id.left);
			}
		}

		holderView.tv_name.setText(entity.getName());
		holderView.tv_msg.setText(entity.getChatMessage());
		PersonChat.MsgState state = entity.getState();
		// A sex of "0" picks the female icons and any other value picks the male ones; within
		// each, the Huiyuan state gives a red name with a member icon and every other state gives
		// a white name.
		if (entity.getUserSex().equals("0")) {
			if (state == PersonChat.MsgState.Huiyuan) {
				holderView.tv_name.setTextColor(Color.parseColor("#FF2626"));
				holderView.sex_icon.setImageResource(R.mipmap.nv_member);
			} else {
				holderView.tv_name.setTextColor(Color.parseColor("#ffffff"));
				holderView.sex_icon.setImageResource(R.mipmap.msg_sex_nv);
			}
		} else {
			if (state == PersonChat.MsgState.Huiyuan) {
				holderView.tv_name.setTextColor(Color.parseColor("#FF2626"));
				holderView.sex_icon.setImageResource(R.mipmap.nan_member);
			} else {
				holderView.tv_name.setTextColor(Color.parseColor("#ffffff"));
				holderView.sex_icon.setImageResource(R.mipmap.msg_sex_nan);
			}
		}
		// This runs after the sex branch, so a user type of "5" replaces whichever icon was set
		// above.
		if (StringUtil.isNotNullOrEmpty(entity.getUserType()))
			if (entity.getUserType().equals("5"))
				holderView.sex_icon.setImageResource(R.mipmap.member_assistant);


		// 设置消息状态文字颜色
		if (state == PersonChat.MsgState.SendSuccess) {
			// Only SendSuccess and SendFail get their own colours; every other state, including
			// Teacher and Huiyuan, shows white text.
			holderView.tv_msg.setTextColor(Color.parseColor("#93C7F9"));
		} else if (state == PersonChat.MsgState.SendFail) {
			holderView.tv_msg.setTextColor(Color.parseColor("#EB633D"));
		} else {
			holderView.tv_msg.setTextColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so no row can be clicked or selected as a list item.
		return false;
	}

	class HolderView {
		TextView tv_name;
		TextView tv_msg;
		ImageView sex_icon;
	}

	public interface IMsgViewType {
		int TEACHER = 0;
		int OTHER = 1;
	}

}
