/*
 * Binds teacher entries, as string-keyed maps, to a RecyclerView. Each card shows a Picasso-loaded
 * photo with a class-state flag, the teacher's name and a subject icon. Tapping the photo or the
 * name opens TeacherStatusActivity with a Bundle built from the entry's fields under the extra
 * "teacher". Tapping the frame only shows a toast. The list is held by reference, so the caller
 * must notify the adapter after changing it.
 */
package com.soldaria.GTclass.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.TeacherStatusActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.view.RoundImageView2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

/**
 * recyclerView 的 adapter
 */

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyHolder> {

	private Context mContext;
	private ArrayList<Map<String, Object>> pList;
	private SharedPrenfenceUtil sp;
	private String userId;
	private String roleType;
	private String loginSignId;
	private String userCode;
	private String passWord;

	/**
	 * The list must be non-null, because getItemCount calls size on it directly.
	 */
	public MyRecyclerAdapter(Context context, ArrayList<Map<String, Object>> list) {
		mContext = context;
		this.pList = list;
		sp = new SharedPrenfenceUtil(context);
		// Each value is read once at construction, defaulting to "", so later changes to the
		// stored preferences are not seen by this adapter.
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		roleType = sp.getStringValue("roleType", "");
		userCode = sp.getStringValue("userCode", "");
		passWord = sp.getStringValue("passWord", "");
	}

	@Override
	public int getItemCount() {
		return pList.size();
	}


	@Override
	public void onBindViewHolder(MyHolder holder, int position) {
		Map<String, Object> mMap = pList.get(position);

		holder.name.setText(String.valueOf(mMap.get("userName")));

		// A missing userPhoto becomes "null" and is treated as no photo.
		String userPhoto = String.valueOf(mMap.get("userPhoto"));
		if (!TextUtils.isEmpty(userPhoto) && !TextUtils.equals(userPhoto,"null")) {
			Picasso.with(mContext).load(userPhoto).placeholder(R.mipmap.ls_2).into(holder.image);
		} else {
			// Cancelling stops a pending load from an earlier bind of this recycled view from
			// overwriting the placeholder set next.
			Picasso.with(mContext).cancelRequest(holder.image);
			holder.image.setImageResource(R.mipmap.ls_2);
		}


		// A subject not listed here shows the layout's default icon (综合).
		String subjectName = String.valueOf(mMap.get("subjectName"));
		if (TextUtils.equals("英语",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_english);
		}else if (TextUtils.equals("语文",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_yuwen);
		}else if(TextUtils.equals("数学",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_shuxue);
		}else if (TextUtils.equals("地理",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_dili);
		}else if (TextUtils.equals("化学",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_huaxue);
		}else if (TextUtils.equals("计算机",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_jisuanji);
		}else if (TextUtils.equals("历史",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_lishi);
		}else if (TextUtils.equals("美术",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_meishu);
		}else if (TextUtils.equals("生物",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_shengwu);
		}else if (TextUtils.equals("体育",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_tiyu);
		}else if (TextUtils.equals("物理",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_wuli);
		}else if (TextUtils.equals("音乐",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_yinyue);
		}else if (TextUtils.equals("政治",subjectName)){
			holder.subject.setImageResource(R.mipmap.teacher_zhegnzhi);
		}else {
			holder.subject.setImageResource(R.mipmap.teacher_zonghe);
		}

		// classState "2" maps to status 1 and any other value, including a missing one, maps to 0.
		int classState = TextUtils.equals(String.valueOf(mMap.get("classState")), "2") ? 1 : 0;
		holder.image.setStatus(classState);
		//头像点击事件
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener captures this bind's map and reads it at click time. A later bind
				// replaces the listener, so a recycled card opens its current teacher.
				Bundle bundle = new Bundle();
				bundle.putString("teacherId", String.valueOf(mMap.get("userId")));
				bundle.putString("teacherName", String.valueOf(mMap.get("userName")));
				bundle.putString("classCode", String.valueOf(mMap.get("classCode")));
				bundle.putString("schoolName", String.valueOf(mMap.get("schoolName")));
				bundle.putString("gradeName", String.valueOf(mMap.get("gradeName")));
				bundle.putString("className", String.valueOf(mMap.get("className")));
				bundle.putString("subjectName", String.valueOf(mMap.get("subjectName")));

				mContext.startActivity(new Intent(mContext, TeacherStatusActivity.class).putExtra("teacher", bundle));

			}
		});

		//图标点击事件
		holder.icon_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a toast is shown; no navigation happens from the frame.
				Toast.makeText(mContext, "点击头像", Toast.LENGTH_SHORT).show();
			}
		});

		//老师名字点击事件
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the same Bundle as the photo listener, so both taps open
				// TeacherStatusActivity with identical extras.
				Bundle bundle = new Bundle();
				bundle.putString("teacherId", String.valueOf(mMap.get("userId")));
				bundle.putString("teacherName", String.valueOf(mMap.get("userName")));
				bundle.putString("classCode", String.valueOf(mMap.get("classCode")));
				bundle.putString("schoolName", String.valueOf(mMap.get("schoolName")));
				bundle.putString("gradeName", String.valueOf(mMap.get("gradeName")));
				bundle.putString("className", String.valueOf(mMap.get("className")));
				bundle.putString("subjectName", String.valueOf(mMap.get("subjectName")));

				mContext.startActivity(new Intent(mContext, TeacherStatusActivity.class).putExtra("teacher", bundle));
			}
		});

	}

	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflating with a null parent drops the root's layout_* attributes from recyc_item, and
		// the layout manager supplies default layout params instead.
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.recyc_item, null);
		MyHolder myHolder = new MyHolder(inflate);
		return myHolder;
	}


	/*item 布局*/
	class MyHolder extends RecyclerView.ViewHolder {

		private FrameLayout icon_frame;//头像框
		private RoundImageView2 image;//头像
		private TextView name;//姓名
		ImageView subject;//科目

		/**
		 * Looks up the card's four views once, so each bind only sets data.
		 */
		public MyHolder(View itemView) {
			super(itemView);
			icon_frame = (FrameLayout) itemView.findViewById(R.id.icon_frame);
			image = (RoundImageView2) itemView.findViewById(R.id.image);
			name = (TextView) itemView.findViewById(R.id.name);
			subject = (ImageView) itemView.findViewById(R.id.subject);
		}
	}
}
