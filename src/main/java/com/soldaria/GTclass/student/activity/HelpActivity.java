/*
 * Shows a fixed help text under a title bar whose left arrow closes the screen. It reads no extras
 * and sets no result.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.StringVlue;
import com.jaeger.library.StatusBarUtil;

/**
 * 使用帮助: shows the help text StringVlue.userHelp. FourPageFragment starts it for a result, but
 * nothing is returned.
 */
public class HelpActivity extends FragmentActivity {
	private ImageView title_left;
	private TextView tv_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Dark icons through setLightMode exist only from API 23, so older releases get the
			// second colour with an alpha of 112 behind their light icons.
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_help);
		title_left = (ImageView) findViewById(R.id.title_left);
		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_help.setText(StringVlue.userHelp);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
