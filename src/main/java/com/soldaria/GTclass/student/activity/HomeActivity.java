/*
 * Hosts the student app's main screen: a four-tab pager of fragments with a bottom bar, plus an
 * overlay for binding a school grade and a forced-update dialog. onCreate reads the session values
 * (userId, accountId, loginSignId) from shared preferences and builds the views. When no gradeName
 * is stored, it also shows the grade overlay and fetches the grade list. Three form POSTs share
 * one OkHttpClient; their callbacks run off the main thread and only post messages to the handler,
 * whose codes 1 to 5 route results to the parsing methods that touch views on the main thread. A
 * single onClick serves the tabs, the grade choices, the finish text and the update dialog's
 * confirm button.
 */
package com.soldaria.GTclass.student.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.bean.GradeBean;
import com.soldaria.GTclass.student.home.FourPageFragment;
import com.soldaria.GTclass.student.home.HomePageFragment;
import com.soldaria.GTclass.student.home.SecondPageFragment;
import com.soldaria.GTclass.student.home.ThreePageFragment;
import com.soldaria.GTclass.student.service.DownloadService;
import com.soldaria.GTclass.student.util.ArrayUtil;
import com.soldaria.GTclass.student.util.CallBackManager;
import com.soldaria.GTclass.student.util.ExitUtils;
import com.soldaria.GTclass.student.util.PhonePackageUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomViewPager;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view it owns, including the confirm button inside
 * the update dialog, which it wires up after the dialog is built.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public final static int BACK_FROM_DETAIL = 1;
    private static final String TAG = "HomeActivity";

    /**
     * Pages 0 to 3 hold fragment1 to fragment4 in that order, matching the setCurrentItem indices
     * used by the tab cases in onClick.
     */
    private CustomViewPager viewPager;
    private HomePageFragment fragment1;
    private SecondPageFragment fragment2;
    private ThreePageFragment fragment3;
    private FourPageFragment fragment4;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    /**
     * Backing list handed to MyViewAdapter; its order alone defines which fragment sits at which
     * page position.
     */
    private ArrayList<Fragment> list;
    private MyViewAdapter myViewAdpater;

    private FrameLayout layoutRoot;


    /**
     * Session values loaded once in onCreate; every request in this class posts them as form
     * fields.
     */
    private SharedPrenfenceUtil sp;
    private String accountId, loginSignId;
    private String userId;

    private boolean isChuzhong, isGaozhong;
    /**
     * An empty string means no grade is bound yet, which triggers the overlay. It is read only at
     * startup, and no code shown here writes it back after a successful bind.
     */
    private String gradeName;


    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    /**
     * Filled by dealwithAndroidUpadate from the update response and passed to DownloadService when
     * the update button is pressed; it stays empty until a response arrives.
     */
    private String versionUrl = "";
    /**
     * One client shared by the grade-list, grade-binding and update-check requests.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    private View mFakeStatusBar;

    private FrameLayout layout_bind_nianji;
    private Button bt_gaoyi;
    private Button bt_gaoer;
    private Button bt_gaosan;
    private Button bt_yinianji;
    private Button bt_ernianji;
    private Button bt_sannianji;

    private Button bt_sinianji;
    private Button bt_wunianji;
    private Button bt_liunianji;
    private TextView tv_wancheng;

    /**
     * Group name of the chosen grade, one of "小学", "初中" or "高中"; the empty string means nothing
     * has been chosen yet, and bindNianji refuses to submit.
     */
    private String clickType="";
    private String roleType;
    /**
     * Zero-based index of the chosen grade within its group's grades list. For example,
     * bt_sannianji sets 2, so bindNianji reads grades.get(2) of the "小学" group.
     */
    private int clickid;

    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private LinearLayout ll_chuyi;
    private LinearLayout ll_chuer;
    private LinearLayout ll_chusan;

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView call reapplies the status-bar styling, so the layout set in
        // onCreate gets it before any view is looked up.
        super.setContentView(layoutResID);
        setStatusBra();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores each fragment that is currently attached under the keys fragment1 to fragment4.
        // initViewPager reads the same keys on recreation, so renaming one side breaks
        // restoration. Fragments not yet added are skipped, and initViewPager then builds fresh
        // ones.
        super.onSaveInstanceState(outState);
        if (fragment1.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "fragment1", fragment1);
        }
        if (fragment2.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "fragment2", fragment2);
        }
        if (fragment3.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "fragment3", fragment3);
        }
        if (fragment4.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "fragment4", fragment4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initView must run before initViewBDNianji and initViewPager, which
        // use the views it looks up. The session values must also be loaded before any request is
        // built.
        setContentView(R.layout.activity_home);
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");

        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType=sp.getStringValue("roleType","");
        Log.i(TAG, "onCreate: accountId "+userId+" loginSignId "+loginSignId+" accountId  "+accountId);
        gradeName = sp.getStringValue("gradeName", "");
        initView();
        // An empty stored gradeName means the user has no grade, so the binding overlay is shown
        // and the grade list is fetched.
        if (gradeName.equals("")) {
            initViewBDNianji();
        }

        initViewPager(savedInstanceState);
        ExitUtils.getInstance().addActivity(this);
        // The update check and the permission request run on every creation, including recreation
        // after a configuration change.
        getAndroidUpadate();
        permissTion();

    }

    private void initViewPager(Bundle savedInstanceState) {
        // On a fresh start, all four fragments are created. On recreation, each saved instance is
        // requested from the FragmentManager by key, and a new instance is built when the lookup
        // returns null or throws, so every fragment field ends non-null.
        if (savedInstanceState == null) {
            fragment1 = new HomePageFragment();
            fragment2 = new SecondPageFragment();
            fragment3 = new ThreePageFragment();
            fragment4 = new FourPageFragment();
        } else {
            try {
                fragment1 = (HomePageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment1");
                if (fragment1 == null) {
                    fragment1 = new HomePageFragment();
                }


            } catch (Exception e) {
                if (fragment1 == null) {
                    fragment1 = new HomePageFragment();
                }

            }
            try {
                fragment2 = (SecondPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment2");
                if (fragment2 == null) {
                    fragment2 = new SecondPageFragment();
                }

            } catch (Exception e) {
                if (fragment2 == null) {
                    fragment2 = new SecondPageFragment();
                }

            }
            try {
                fragment3 = (ThreePageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment3");
                if (fragment3 == null) {
                    fragment3 = new ThreePageFragment();
                }

            } catch (Exception e) {
                if (fragment3 == null) {
                    fragment3 = new ThreePageFragment();
                }

            }
            try {
                fragment4 = (FourPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment4");
                if (fragment4 == null) {
                    fragment4 = new FourPageFragment();
                }

            } catch (Exception e) {
                if (fragment4 == null) {
                    fragment4 = new FourPageFragment();
                }
            }
        }

        // List order fixes the page positions: HomePageFragment is page 0 and FourPageFragment is
        // page 3.
        list = new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        myViewAdpater = new MyViewAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(myViewAdpater);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initView() {
        // Looks up the pager and the bottom-bar views; the four tab containers route their clicks
        // to onClick.
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        layoutRoot = (FrameLayout) findViewById(R.id.root);
        layout1 = (LinearLayout) findViewById(R.id.liner_one);
        layout2 = (LinearLayout) findViewById(R.id.liner_two);
        layout3 = (LinearLayout) findViewById(R.id.liner_three);
        layout4 = (LinearLayout) findViewById(R.id.liner_four);
        iv1 = (ImageView) findViewById(R.id.img_one);
        iv2 = (ImageView) findViewById(R.id.img_two);
        iv3 = (ImageView) findViewById(R.id.img_three);
        iv4 = (ImageView) findViewById(R.id.img_four);
        tv1 = (TextView) findViewById(R.id.txt_one);
        tv2 = (TextView) findViewById(R.id.txt_two);
        tv3 = (TextView) findViewById(R.id.txt_three);
        tv4 = (TextView) findViewById(R.id.txt_four);


        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
    }

    /**
     * 绑定年级 界面 初始化 和 点击事件初始化
     */
    private void initViewBDNianji() {


        Log.i(TAG, "initViewBDNianji: 初始化绑定年级");

        mFakeStatusBar =  findViewById(R.id.fake_status_bar);

        // Gives the overlay a white fake status bar. On Android 6.0 and later the real bar becomes
        // fully transparent with light mode applied; older versions get alpha 112 and no light
        // mode.
        mFakeStatusBar.setBackgroundColor(Color.parseColor("#ffffff"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            StatusBarUtil.setTranslucentForImageViewInFragment(HomeActivity.this, 0, null);
            Log.i(TAG, "onPageSelected: 1");
            StatusBarUtil.setLightMode(HomeActivity.this);

        }else {
            StatusBarUtil.setTranslucentForImageViewInFragment(HomeActivity.this, 112, null);
        }

        tv_wancheng = (TextView)findViewById(R.id.tv_wancheng);

        tv_wancheng.setOnClickListener(this);
        layout_bind_nianji = (FrameLayout) findViewById(R.id.layout_bind_nianji);
        // Shows the overlay above the pager; only dealdBindView hides it again, and only after a
        // successful bind.
        layout_bind_nianji.setVisibility(View.VISIBLE);

        bt_gaoyi = (Button) findViewById(R.id.bt_gaoyi);
        bt_gaoer = (Button) findViewById(R.id.bt_gaoer);
        bt_gaosan = (Button) findViewById(R.id.bt_gaosan);

        ll_chuyi = (LinearLayout) findViewById(R.id.ll_chuyi);
        ll_chuer = (LinearLayout) findViewById(R.id.ll_chuer);
        ll_chusan = (LinearLayout) findViewById(R.id.ll_chusan);

        tv_01 = (TextView)findViewById(R.id.tv_01);
        tv_02 = (TextView)findViewById(R.id.tv_02);
        tv_03 = (TextView)findViewById(R.id.tv_03);


        bt_yinianji = (Button) findViewById(R.id.bt_yinianji);
        bt_ernianji = (Button) findViewById(R.id.bt_ernianji);
        bt_sannianji = (Button) findViewById(R.id.bt_sannianji);

        bt_sinianji = (Button) findViewById(R.id.bt_sinianji);
        bt_wunianji = (Button) findViewById(R.id.bt_wunianji);
        bt_liunianji = (Button) findViewById(R.id.bt_liunianji);


        bt_gaoyi.setOnClickListener(this);
        bt_gaoer.setOnClickListener(this);
        bt_gaosan.setOnClickListener(this);

        ll_chuyi.setOnClickListener(this);
        ll_chuer.setOnClickListener(this);
        ll_chusan.setOnClickListener(this);

        bt_yinianji.setOnClickListener(this);
        bt_ernianji.setOnClickListener(this);
        bt_sannianji.setOnClickListener(this);


        bt_sinianji.setOnClickListener(this);
        bt_wunianji.setOnClickListener(this);
        bt_liunianji.setOnClickListener(this);

        // The grade list is requested as soon as the overlay is built, so the button labels fill
        // in when message 4 arrives.
        initGredeData();
    }

    private void initGredeData() {
        FormBody.Builder builder = new FormBody.Builder();


        // Posts the session fields to the grade-list endpoint. On a transport failure it posts
        // message 3 with an error text; otherwise the raw body goes to dealGradeData as message 4.
        builder.add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId);
        RequestBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(StringVlue.getGradeList)
                .post(formBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed here whatever the HTTP status, so an error page also
                // reaches dealGradeData, where a body that can't be parsed leaves gradeBean null.
                String json = response.body().string();
                Log.i(TAG, "onResponse: "+json);

                handler.obtainMessage(4,json).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id over the four tabs, the twelve grade choices, the finish text and
        // the update dialog's confirm button.
        switch (v.getId()) {
            case R.id.liner_one:
                // Each tab case highlights its own icon and label and resets the other three. It
                // then switches the pager and, for the first three tabs, asks that tab's fragment
                // to reload; the fourth tab makes no reload call.
                iv1.setBackgroundResource(R.mipmap.xiaoyuan_press);
                iv2.setBackgroundResource(R.mipmap.faxian);
                iv3.setBackgroundResource(R.mipmap.xiaoxi);
                iv4.setBackgroundResource(R.mipmap.wode);
                tv1.setTextColor(ContextCompat.getColor(this, R.color.a1));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv4.setTextColor(ContextCompat.getColor(this, R.color.a6));
                viewPager.setCurrentItem(0);
                fragment1.getMyLiveBroadcast();
                break;
            case R.id.liner_two:
                iv1.setBackgroundResource(R.mipmap.xiaoyuan);
                iv2.setBackgroundResource(R.mipmap.faxian_press);
                iv3.setBackgroundResource(R.mipmap.xiaoxi);
                iv4.setBackgroundResource(R.mipmap.wode);
                tv1.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.a1));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv4.setTextColor(ContextCompat.getColor(this, R.color.a6));
                viewPager.setCurrentItem(1);
                fragment2.getTab();
                break;
            case R.id.liner_three:
                iv1.setBackgroundResource(R.mipmap.xiaoyuan);
                iv2.setBackgroundResource(R.mipmap.faxian);
                iv3.setBackgroundResource(R.mipmap.xiaoxi_press);
                iv4.setBackgroundResource(R.mipmap.wode);
                tv1.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.a1));
                tv4.setTextColor(ContextCompat.getColor(this, R.color.a6));
                viewPager.setCurrentItem(2);
                fragment3.getGroupNewsCount();
                break;
            case R.id.liner_four:
                iv1.setBackgroundResource(R.mipmap.xiaoyuan);
                iv2.setBackgroundResource(R.mipmap.faxian);
                iv3.setBackgroundResource(R.mipmap.xiaoxi);
                iv4.setBackgroundResource(R.mipmap.wode_press);
                tv1.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.a6));
                tv4.setTextColor(ContextCompat.getColor(this, R.color.a1));
                viewPager.setCurrentItem(3);
                break;

            /**
             * 绑定年级 界面 点击事件
             */
            case R.id.bt_yinianji:

                // Each grade case clears the selected state of all twelve grade views, selects its
                // own, and records the group and the index, so exactly one grade appears selected
                // at a time.
                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);
                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                 ll_chusan.setSelected(false);

                bt_yinianji.setSelected(true);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 一年级");
                clickType="小学";
                // clickid 0 is also set by bt_gaoyi and ll_chuyi; clickType is what tells the
                // three groups apart.
                clickid=0;
                break;
            case R.id.bt_ernianji:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);
                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(true);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 二年级");
                clickType="小学";
                clickid=1;
                break;
            case R.id.bt_sannianji:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);
                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(true);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 三年级");
                clickType="小学";
                clickid=2; break;
            case R.id.bt_sinianji:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);
                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(true);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 四年级");
                clickType="小学";

                clickid=3; break;
            case R.id.bt_wunianji:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);
                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(true);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 五年级");
                clickType="小学";
                clickid=4; break;
            case R.id.bt_liunianji:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);
                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(true);
                Log.i(TAG, "onClick: 六年级");
                clickType="小学";
                clickid=5; break;


            case R.id.bt_gaoyi:

                bt_gaoyi.setSelected(true);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);

                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 高一");
                clickType="高中";
                clickid=0; break;
            case R.id.bt_gaoer:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(true);
                bt_gaosan.setSelected(false);

                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 高二");
                clickType="高中";
                clickid=1; break;
            case R.id.bt_gaosan:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(true);

                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 高三");
                clickType="高中";
                clickid=2; break;



            case R.id.ll_chuyi:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);

                ll_chuyi.setSelected(true);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 初一");
                clickType="初中";
                clickid=0; break;
            case R.id.ll_chuer:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);

                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(true);
                ll_chusan.setSelected(false);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 初二");
                clickType="初中";
                clickid=1; break;
            case R.id.ll_chusan:

                bt_gaoyi.setSelected(false);
                bt_gaoer.setSelected(false);
                bt_gaosan.setSelected(false);

                ll_chuyi.setSelected(false);
                ll_chuer.setSelected(false);
                ll_chusan.setSelected(true);

                bt_yinianji.setSelected(false);
                bt_ernianji.setSelected(false);
                bt_sannianji.setSelected(false);
                bt_sinianji.setSelected(false);
                bt_wunianji.setSelected(false);
                bt_liunianji.setSelected(false);
                Log.i(TAG, "onClick: 初三");
                clickType="初中";
                clickid=2; break;


            case R.id.tv_wancheng:
                Log.i(TAG, "onClick: 开始绑定年级");
                // bindNianji checks that a grade is chosen and the grade list is loaded before
                // anything is sent.
                bindNianji();
                break;

            case R.id.btn_sure_update:
                // Reached only from the update dialog, whose button gets this activity as listener
                // in dealwithAndroidUpadate; progressbar and btnSureUpdate are assigned there
                // before the button can be clicked.
                Intent updateService = new Intent(this, DownloadService.class);
                //用Bundle携带数据
                Bundle bundle = new Bundle();
                // DownloadService receives the URL from the last update response under the key
                // versionUrl.
                bundle.putString("versionUrl", versionUrl);
                updateService.putExtras(bundle);
                startService(updateService);
                progressbar.setVisibility(View.VISIBLE);
                btnSureUpdate.setVisibility(View.GONE);
                // The callback registered here drives the dialog's progress bar, and the activity
                // finishes when progress reaches 100. onDestroy clears the registered callbacks.
                CallBackManager.getInstance().addDownloadProgress(new DownloadProgress() {
                    @Override
                    public void progressChange(int progress) {
                        progressbar.setProgress(progress);
                        if (progress == 100) {
                            finish();
                        }
                    }
                });
                break;
        }
    }

    private void bindNianji() {
        // There are three outcomes. With nothing chosen, it shows a prompt. If the grade list is
        // not loaded, or was dropped after a parse error, it shows a wait message and requests the
        // list again. Otherwise, the chosen group's grade at clickid supplies the baseCode that
        // sumitBind posts.
        if (clickType.equals("")){
            Toast.makeText(this, "请选择年级", Toast.LENGTH_LONG).show();
        }else if (gradeBean == null || gradeBean.getRequestBody() == null){
            Toast.makeText(this, "年级数据加载中，请稍后重试", Toast.LENGTH_LONG).show();
            initGredeData();
        }else{
            List<GradeBean.RequestBodyBean> requestBody = gradeBean.getRequestBody();
            // Walks every group and submits once for each group whose name equals clickType. For
            // example, clickType "初中" with clickid 1 sends the baseCode of the second grade in the
            // "初中" group.
            for (int i = 0; i < requestBody.size(); i++) {

                GradeBean.RequestBodyBean requestBodyBean = requestBody.get(i);
                if (requestBodyBean.getGradesName().equals(clickType)) {
                    List<GradeBean.RequestBodyBean.GradesBean> grades = requestBodyBean.getGrades();
                    GradeBean.RequestBodyBean.GradesBean gradesBean = grades.get(clickid);
                    String baseCode = gradesBean.getBaseCode();
                    Log.i(TAG, "bindNianji: "+baseCode);
                    sumitBind(baseCode);
                }

            }
        }


    }



    /**
     * 绑定年级 网络请求
     */
    private void sumitBind(String baseCode) {
        // Posts the session fields plus baseCode to the bind endpoint. A transport failure posts
        // message 3; otherwise the raw body goes to dealdBindView as message 5, whatever the HTTP
        // status.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId).add("baseCode",baseCode);

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(StringVlue.bindGrade)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handler.obtainMessage(5,response.body().string()).sendToTarget();
            }


        });
    }

    /**
     * Callback type that CallBackManager holds for download progress. The callback built in
     * onClick treats progress as a percentage, with 100 meaning done.
     */
    public abstract class DownloadProgress {
        public abstract void progressChange(int progress);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the update dialog so it doesn't outlive the window, then clears the download
        // callbacks so the one that finishes this activity is dropped.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        CallBackManager.getInstance().clearDownloadProgress();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * FragmentPagerAdapter over a fixed list: position indexes the list directly, and the count is
     * the list size, four here.
     */
    private class MyViewAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public MyViewAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Back doesn't finish the activity; instead it opens the home screen in a new task,
        // leaving this activity in the background.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so a result of 1001 from any launched activity
        // opens LoginActivity and closes this screen.
        switch (resultCode) {
            case 1001:
                Log.e("finish", "finish");
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class).putExtra("name", "name");
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void dealdBindView(String s) {

        // Success needs both the top-level requestStatus and requestBody.result to equal
        // "success", and only then is the overlay hidden. Any other value shows a failure toast,
        // while malformed JSON is only logged and leaves the overlay up.
        try {
            Log.i(TAG, "dealdBindView: 开始1");
            JSONObject jsonObject = new JSONObject(s);
            Log.i(TAG, "dealdBindView: 开始2");
            String requestStatus = jsonObject.getString("requestStatus");
            Log.i(TAG, "dealdBindView: 开始3");
            if (requestStatus.equals("success")){
                Log.i(TAG, "dealdBindView: 开始4");
                String result = jsonObject.getJSONObject("requestBody").getString("result");
                if (result.equals("success")) {
                    Toast.makeText(HomeActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                    layout_bind_nianji.setVisibility(View.GONE);
                } else {
                    Toast.makeText(HomeActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(HomeActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parsed grade list. It is null until message 4 arrives or after a parse failure, and
     * bindNianji treats null as not loaded.
     */
    private GradeBean gradeBean;
    private void dealGradeData(Object data) {

        // Parses the grade-list JSON with Gson and writes each grade's codeName onto the matching
        // button or label: six for "小学" and three each for "初中" and "高中". Groups with other names
        // are ignored.
        try {
        String json = data.toString();
        Log.i(TAG, "dealGradeData: "+json);
         gradeBean = new Gson().fromJson(json, GradeBean.class);

        List<GradeBean.RequestBodyBean> requestBody = gradeBean.getRequestBody();
        for (int i = 0; i < requestBody.size(); i++) {

            GradeBean.RequestBodyBean requestBodyBean = requestBody.get(i);
            if(TextUtils.equals(requestBodyBean.getGradesName(),"小学")){
                List<GradeBean.RequestBodyBean.GradesBean> grades = requestBodyBean.getGrades();
                bt_yinianji.setText(grades.get(0).getCodeName());
                bt_ernianji.setText(grades.get(1).getCodeName());
                bt_sannianji.setText(grades.get(2).getCodeName());
                bt_sinianji.setText(grades.get(3).getCodeName());
                bt_wunianji.setText(grades.get(4).getCodeName());
                bt_liunianji.setText(grades.get(5).getCodeName());

            }else if(TextUtils.equals(requestBodyBean.getGradesName(),"初中")){

                List<GradeBean.RequestBodyBean.GradesBean> grades = requestBodyBean.getGrades();
                tv_01.setText(grades.get(0).getCodeName());
                tv_02.setText(grades.get(1).getCodeName());
                tv_03.setText(grades.get(2).getCodeName());

            }else if(TextUtils.equals(requestBodyBean.getGradesName(),"高中")){

                List<GradeBean.RequestBodyBean.GradesBean> grades = requestBodyBean.getGrades();
                bt_gaoyi.setText(grades.get(0).getCodeName());
                bt_gaoer.setText(grades.get(1).getCodeName());
                bt_gaosan.setText(grades.get(2).getCodeName());

            }



        }
        } catch (Exception e) {
            // Any exception, such as a group with fewer grades than buttons, discards the whole
            // list so that bindNianji requests it again; labels already written before the failure
            // stay as they are.
            e.printStackTrace();
            gradeBean = null;
        }

    }


    public void getAndroidUpadate() {
        // Posts the session fields with productType "2" to the update endpoint. A successful HTTP
        // status sends the body as message 1 to dealwithAndroidUpadate; any other status closes
        // the body and sends message 2; a transport failure sends message 3.
        FormBody.Builder builder = new FormBody.Builder();


        builder.add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("productType", "2");

        RequestBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(StringVlue.getAndroidUpadate)
                .post(formBody)
                .build();


        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        response.body().close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    // Errors while reading the body are only logged, so no message is posted and
                    // no update dialog appears.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Update dialog, kept in a field so onDestroy can dismiss it.
     */
    private android.app.AlertDialog dialog;

    /**
     * Created on the main thread during field initialisation, so handleMessage runs on the main
     * looper; the OkHttp callbacks use it to move results off their worker threads. Its what codes
     * are: 1 update response, 2 and 3 error text shown as a toast, 4 grade list, 5 bind result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d("##############", String.valueOf(msg.what));

            switch (msg.what) {
                case 1:
                    //接受数据成功，处理数据
                    dealwithAndroidUpadate(msg.obj);
                    Log.e("jfyu", msg.obj.toString());
                    break;
                case 2:
                case 3:
                    ToastUtil.showShortToast(HomeActivity.this, msg.obj.toString());
                    break;
                case 4:
                    dealGradeData(msg.obj);

                    break;
                case 5:
                    dealdBindView(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Both views come from the update dialog's layout and stay null until a newer version is
     * found.
     */
    private ProgressBar progressbar;
    private Button btnSureUpdate;

    private void dealwithAndroidUpadate(Object obj) {

        try {
            // Reads the first element of the requestBody array and compares the installed version
            // code with the server's. For example, installed 12 against server "13" shows the
            // dialog, while 13 against "13" does nothing.
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {
                JSONObject jsonBody = json.getJSONArray("requestBody").getJSONObject(0);
                int versionCode = PhonePackageUtil.getVersionCode(HomeActivity.this);
                int webVersionCode = Integer.parseInt(jsonBody.getString("versionCode"));
                String msg = jsonBody.getString("versionUpdateMsg");
                versionUrl = jsonBody.getString("versionUrl");
                Log.d(TAG, " 版本信息  " + versionCode + "   " + webVersionCode);
                if (versionCode < webVersionCode) {
                    View root = getLayoutInflater().inflate(R.layout.update_dialog, null);
                    // The dialog can't be dismissed by the user: setCancelable(false) blocks
                    // outside touches, and the key listener consumes the first back key event.
                    dialog = new android.app.AlertDialog.Builder(HomeActivity.this, R.style.dialog).setView(root).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                return true;
                            }
                            return false;
                        }
                    }).create();
                    dialog.show();
                    TextView tvMsg = (TextView) root.findViewById(R.id.tv_update);
                    tvMsg.setText(msg);
                    btnSureUpdate = (Button) root.findViewById(R.id.btn_sure_update);
                    progressbar = (ProgressBar) root.findViewById(R.id.progressbar);
                    // Here this is the activity, so the confirm button lands in onClick's
                    // btn_sure_update case.
                    btnSureUpdate.setOnClickListener(this);
                }
            } else {
                // A non-success response with loginStatu "1" hands control to
                // AppContext.startLogin; any other failure shows requestBody as a toast.
                if (loginStatu.equals("1")) {
                    AppContext appContext = (AppContext) getApplication();
                    appContext.startLogin(this);
                } else {
                    ToastUtil.showShortToast(this, json.optString("requestBody"));
                }

            }
        } catch (Exception e) {
            // Parse errors, such as missing fields or a versionCode that isn't a number, are only
            // logged.
            e.printStackTrace();
        }


    }

    private void permissTion() {
        // Runtime permissions exist from Android 6.0 on, so earlier versions skip this. If any of
        // storage write, camera, audio recording or phone call is not yet granted, the whole
        // ArrayUtil.permissions set is requested with request code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    || !(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    || !(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    || !(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
                // 1. 请求权限
                ActivityCompat.requestPermissions(
                        this,
                        ArrayUtil.permissions,
                        101
                );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request 101. If any result is not granted, it shows a dialog whose confirm
        // opens this app's settings page and whose cancel just closes it. An empty result array
        // counts as all granted, since the loop never runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {
            boolean isAllGranted = true;
            // 3. 查看是否授予了所有必要的权限
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (!isAllGranted) {
                // 4. 如果没有授予该权限, 就弹出一个对话框, 告诉他必须授权


                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("申请权限")
                        .setMessage("缺少权限可能会影响听课功能")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = getAppDetailSettingIntent(HomeActivity.this);
                                // Started for result with request code 1; onActivityResult reacts
                                // only to result code 1001, so returning from settings normally
                                // changes nothing.
                                startActivityForResult(intent, 1);
                                alertDialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        }).create();

                alertDialog.show();

            }
        }

    }

    /**
     * Permission dialog, kept in a field so its button listeners can dismiss it.
     */
    private AlertDialog alertDialog;

    public static Intent getAppDetailSettingIntent(Context context) {
        // Builds an intent for the system's app-details screen. On API 9 and later it uses the
        // APPLICATION_DETAILS_SETTINGS action with a package URI; older versions name the settings
        // app's InstalledAppDetails component and pass the package name as an extra. The new-task
        // flag lets it start from any context.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;
    }

    private void setStatusBra() {

        // Same status-bar styling as initViewBDNianji, minus the fake status bar: fully
        // transparent with light mode from Android 6.0, alpha 112 before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            StatusBarUtil.setTranslucentForImageViewInFragment(HomeActivity.this, 0, null);
            StatusBarUtil.setLightMode(HomeActivity.this);
        }else {
            StatusBarUtil.setTranslucentForImageViewInFragment(HomeActivity.this, 112, null);
        }

    }

}
