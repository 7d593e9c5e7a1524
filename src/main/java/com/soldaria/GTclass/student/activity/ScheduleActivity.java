/*
 * Shows the live-lesson calendar fragment in a container under a title bar whose left arrow closes
 * the screen.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.home.SchedulePageFragment;
import com.jaeger.library.StatusBarUtil;

/**
 * 直播课 (课程表): hosts SchedulePageFragment, the calendar of live lessons. Started without extras.
 */
public class ScheduleActivity extends FragmentActivity {
	private ImageView title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// From API 23 the bar is the theme colour with dark icons; earlier releases draw the
			// second colour with an alpha of 112.
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_schedule);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.schedule_container, new SchedulePageFragment())
					.commit();
		}
	}
}
