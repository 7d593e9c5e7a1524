/*
 * Help screen that shows the fixed usage text from StringVlue.userHelp, with a back arrow in the
 * title bar. BaseActivity runs findId() from setContentView, so both views are found before
 * onCreate fills the text and sets the click listener.
 */
package com.soldaria.GTclass.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.teacher.base.BaseActivity;

/**
 * 使用帮助, opened from the "me" tab. It shows the app's usage guide text, on the student help screen's layout.
 */
public class THelpActivity extends BaseActivity {

    ImageView title_left;
    TextView help_text;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        help_text = (TextView) findViewById(R.id.tv_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the next two lines: it triggers findId(), and until then help_text and
        // title_left are null.
        setContentView(R.layout.activity_help);
        help_text.setText(StringVlue.userHelp);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
