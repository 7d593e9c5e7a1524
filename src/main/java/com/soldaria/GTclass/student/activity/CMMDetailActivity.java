/*
 * Shows one campus notice whose publisher, title, time and content arrive as intent extras. For
 * users whose stored roleType and schoolManager match, it also offers a button that opens
 * CMMSendActivity to publish a notice. The sendState reported back by CMMSendActivity is kept and
 * returned to the caller with result code 1, through either the back button or the hardware back
 * key, so the list screen can reload after a notice was sent.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.jaeger.library.StatusBarUtil;

/**
 * 校园公告详情界面
 */

public class CMMDetailActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "CMMDetailActivity";
    private TextView tvMsgPerson;
    private TextView tvMsgTitle;
    private TextView tvMsgTime;
    private TextView tvMsgDetail;
    private ImageButton btnBack;
    private ImageButton btnAdd;
    private SharedPrenfenceUtil sp;
    private String roleType;
    private String schoolManager;
    public static final int BACK_FROM_DETAIL = 1;
    private int type = -1;
    private String flag;
    /**
     * Stays -1 until CMMSendActivity returns result 1, and is forwarded unchanged when this screen
     * closes.
     */
    private int sendState = -1;
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the bar takes chenjinzhuti with alpha 0 plus dark icons from setLightMode,
        // since light status-bar mode needs API 23; older versions use chenjinzhuti2 with status
        // bar alpha 112.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(CMMDetailActivity.this,
                    getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(CMMDetailActivity.this);
        } else {
            StatusBarUtil.setColor(CMMDetailActivity.this,
                    getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        setContentView(R.layout.activity_cmmdetail);

        sp = new SharedPrenfenceUtil(this);
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");

        initView();
        // Callers must pass extras that include releaseContent, because both the bundle and that
        // string are dereferenced without a null check.
        Bundle bundle = this.getIntent().getExtras();
        flag = bundle.getString("flag");

        type = bundle.getInt("type");
        // Both stored values must match exactly; with the empty defaults from onCreate the button
        // keeps its layout visibility.
        if (roleType.equals("21579") && schoolManager.equals("1")) {
            btnAdd.setVisibility(View.VISIBLE);
        }
        tvMsgPerson.setText("发布人　: " + bundle.getString("notice_editor"));
        tvMsgTitle.setText("标题　　: " + bundle.getString("title"));
        tvMsgTime.setText("发布时间 : " + bundle.getString("releaseTime"));
        // The literal text "null", which String.valueOf produces for a null value, is shown as
        // empty text.
        if (bundle.getString("releaseContent").equals("null")) {
            tvMsgDetail.setText("");
        } else {
            tvMsgDetail.setText(bundle.getString("releaseContent"));
        }

    }

    private void initView() {
        tvMsgPerson = (TextView) findViewById(R.id.tv_person);
        tvMsgTime = (TextView) findViewById(R.id.tv_msg_time);
        tvMsgTitle = (TextView) findViewById(R.id.tv_msg_title);
        tvMsgDetail = (TextView) findViewById(R.id.tv_msg_detail);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);

        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 点击返回
                Intent intent = new Intent(CMMDetailActivity.this, CMMListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("sendState", sendState);
                intent.putExtras(bundle);
                // Result code 1 with sendState is what CMMListActivity.onActivityResult checks,
                // and a sendState of 1 there reloads the list from page 1.
                setResult(1, intent);
                finish();
                break;
            case R.id.btn_add:// 校园公告发布
                Intent intent1 = new Intent(CMMDetailActivity.this, CMMSendActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                intent1.putExtras(bundle1);
                // type 1 here, while the list screen passes 0; both launches use request code 1.
                startActivityForResult(intent1, 1);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For result 1 the sender must return an intent with extras, because data and its bundle
        // are read without null checks.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            sendState = bundle.getInt("sendState");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same result as the back button before finishing, then still passes the event on
        // to super, so the caller receives sendState on either path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(CMMDetailActivity.this, CMMListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("sendState", sendState);
            intent.putExtras(bundle);
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
