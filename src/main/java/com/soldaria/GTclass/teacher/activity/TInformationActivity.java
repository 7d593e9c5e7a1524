/*
 * Shows the teacher's stored profile, namely photo, user code, school, subject and class, read
 * from shared preferences when created, with a back button and a row that opens the password
 * change screen. When that screen returns result code 102, this activity sets 102 as its own
 * result and finishes, passing the code up to its caller.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.squareup.picasso.Picasso;

public class TInformationActivity extends BaseActivity {

    ImageView title_left;
    ImageView icon;
    TextView phone_num;
    TextView school_name;
    TextView subject_name;
    TextView class_name;
    FrameLayout xiugai_password;
    private TSharedPrenfenceUtil sp;

    private String userPhoto;
    private String school;
    private String teacherbanji;
    private String teacherkemu;
    private String userCode;


    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        icon = (ImageView) findViewById(R.id.icon);
        phone_num = (TextView) findViewById(R.id.phone_num);
        school_name = (TextView) findViewById(R.id.school_name);
        subject_name = (TextView) findViewById(R.id.subject_name);
        class_name = (TextView) findViewById(R.id.class_name);
        xiugai_password = (FrameLayout) findViewById(R.id.xiugai_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_information);
        initData();
        initListener();
    }

    private void initData() {
        sp = new TSharedPrenfenceUtil(TInformationActivity.this);
        userPhoto = sp.getStringValue("userPhoto", "");
        school = sp.getStringValue("school", "");
        userCode = sp.getStringValue("userCode", "");
        teacherbanji = sp.getStringValue("teacherbanji", "");
        teacherkemu = sp.getStringValue("teacherkemu", "");

        // The photo loads only if the stored value is neither empty nor the literal text "null";
        // otherwise the icon keeps its layout image. While Picasso loads, t_my_icon is shown.
        if(!TextUtils.isEmpty(userPhoto) && !TextUtils.equals(userPhoto, "null")){
            Picasso.with(TInformationActivity.this).load(userPhoto).placeholder(R.mipmap.t_my_icon).into(icon);
        }

        // The phone field is filled from userCode.
        phone_num.setText(userCode);
        school_name.setText(school);
        subject_name.setText(teacherkemu);
        class_name.setText(teacherbanji);

    }

    private void initListener() {
        title_left.setOnClickListener(onClickListener);
        xiugai_password.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.xiugai_password:
                    Intent intentupdate = new Intent(TInformationActivity.this, TUpdatePasswordActivity.class);
                    // Request code 1 is never checked; onActivityResult reacts to resultCode
                    // alone.
                    startActivityForResult(intentupdate, 1);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves this screen open.
        if (resultCode == 102) {
            setResult(102);
            finish();
        }
    }
}
