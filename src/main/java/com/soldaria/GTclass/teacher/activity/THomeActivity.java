/*
 * Hosts the teacher's four-tab home screen and checks for an app update when it is created.
 * onCreate reads the stored user id and sign id, builds or restores four fragments into a pager,
 * and wires four bottom layouts that retint the tab icons and labels and switch pages. An OkHttp
 * request posts the ids to the version endpoint, and its callback posts the body or an error text
 * to handler as a Message whose what code processData switches on. A newer server version opens a
 * non-cancelable dialog that starts a download service and registers a progress callback with a
 * shared manager, which onDestroy clears.
 */
package com.soldaria.GTclass.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.download.TCallBackManager;
import com.soldaria.GTclass.teacher.entity.VersionBean;
import com.soldaria.GTclass.teacher.fragment.TFourthFragment;
import com.soldaria.GTclass.teacher.fragment.THomePageFragment;
import com.soldaria.GTclass.teacher.fragment.TSecondFragment;
import com.soldaria.GTclass.teacher.fragment.TThirdFragment;
import com.soldaria.GTclass.teacher.service.TDownloadService;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.PhoneUtil;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.view.TCustomViewPager;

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

public class THomeActivity extends BaseActivity {

    private TCustomViewPager viewPager;
    private LinearLayout layout1,layout2,layout3,layout4;
    private ImageView iv1,iv2,iv3,iv4;
    private TextView tv1,tv2,tv3,tv4;

    private ArrayList<Fragment> list;
    private THomePageFragment fragment1;
    private TSecondFragment fragment2;
    private TThirdFragment fragment3;
    private TFourthFragment fragment4;
    private TSharedPrenfenceUtil sp;

    /**
     * color_passed tints the selected tab's label and color_normal tints the unselected icons and
     * labels; both are resolved in init before any click can use them.
     */
    private int color_passed;
    private int color_normal;

    private AlertDialog dialog;
    private String userId;
    private String loginSignId;
    private OkHttpClient okHttpClient;
    /**
     * Message.what codes shared by the network callback and processData; with VERSION_SUCCESS, obj
     * is the raw response body, and with ERROR, obj is the text to toast.
     */
    private static final int VERSION_SUCCESS = 1;
    private static final int ERROR = 2;
    private MyViewAdapter myViewAdpater;


    @Override
    protected void findId() {
        super.findId();
        viewPager = (TCustomViewPager) findViewById(R.id.viewpager);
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
    }

    /**
     * Each fragment is stored under its key only if it is attached, because
     * FragmentManager.putFragment rejects a fragment the manager does not hold; initViewPager
     * reads these keys back so recreation reuses the same instances instead of adding duplicates.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(fragment1.isAdded()){
            getSupportFragmentManager().putFragment(outState, "fragment1",
                    fragment1);
        }

        if(fragment2.isAdded()){
            getSupportFragmentManager().putFragment(outState, "fragment2",
                    fragment2);
        }

        if(fragment3.isAdded()){
            getSupportFragmentManager().putFragment(outState, "fragment3",
                    fragment3);
        }

        if(fragment4.isAdded()){
            getSupportFragmentManager().putFragment(outState, "fragment4",
                    fragment4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_home);
        // init must run before getAndroidUpadate, since it creates okHttpClient and loads userId
        // and loginSignId, which the request sends.
        init();
        initViewPager(savedInstanceState);
        initListener();
        //检测版本升级
        getAndroidUpadate();
    }

    private void init(){
        sp = new TSharedPrenfenceUtil(this);
        okHttpClient = new OkHttpClient();
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        color_passed = ContextCompat.getColor(this, R.color.a1);
        color_normal = ContextCompat.getColor(this, R.color.a9);
    }
    private void initViewPager(Bundle savedInstanceState){
        // A first launch gets four new fragments; on recreation each is fetched by key, and a null
        // result or any exception, such as a failed cast, falls back to a new instance, so all
        // four fields are non-null after this block.
        if(savedInstanceState == null){
            fragment1 = new THomePageFragment();
            fragment2 = new TSecondFragment();
            fragment3 = new TThirdFragment();
            fragment4 = new TFourthFragment();
        }else {
            try {
                fragment1 = (THomePageFragment) getSupportFragmentManager().getFragment(
                        savedInstanceState, "fragment1");
                if (fragment1 == null) {
                    fragment1 = new THomePageFragment();
                }
            } catch (Exception e) {
                if (fragment1 == null) {
                    fragment1 = new THomePageFragment();
                }
            }

            try {
                fragment2 = (TSecondFragment) getSupportFragmentManager().getFragment(
                        savedInstanceState, "fragment2");
                if (fragment2 == null) {
                    fragment2 = new TSecondFragment();
                }
            } catch (Exception e) {
                if (fragment2 == null) {
                    fragment2 = new TSecondFragment();
                }
            }

            try {
                fragment3 = (TThirdFragment) getSupportFragmentManager().getFragment(
                        savedInstanceState, "fragment3");
                if (fragment3 == null) {
                    fragment3 = new TThirdFragment();
                }
            } catch (Exception e) {
                if (fragment3 == null) {
                    fragment3 = new TThirdFragment();
                }
            }

            try {
                fragment4 = (TFourthFragment) getSupportFragmentManager().getFragment(
                        savedInstanceState, "fragment4");
                if (fragment4 == null) {
                    fragment4 = new TFourthFragment();
                }
            } catch (Exception e) {
                if (fragment4 == null) {
                    fragment4 = new TFourthFragment();
                }
            }
        }

        // The list order fixes the page indexes, 0 to 3, that the click handler passes to
        // setCurrentItem.
        list = new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        myViewAdpater = new MyViewAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(myViewAdpater);
    }

    private void initListener() {
        layout1.setOnClickListener(clickListener);
        layout2.setOnClickListener(clickListener);
        layout3.setOnClickListener(clickListener);
        layout4.setOnClickListener(clickListener);
    }

    /**
     * Each case marks one tab selected: setColorFilter(0) clears the chosen icon's tint while the
     * other three get color_normal, and the pager moves to that tab's index. Only the first two
     * tabs also call reFreshData, so tapping liner_two shows page 1 and reloads fragment2, while
     * tapping liner_three just switches to page 2.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.liner_one:
                    iv1.setColorFilter(0);
                    iv2.setColorFilter(color_normal);
                    iv3.setColorFilter(color_normal);
                    iv4.setColorFilter(color_normal);

                    tv1.setTextColor(color_passed);
                    tv2.setTextColor(color_normal);
                    tv3.setTextColor(color_normal);
                    tv4.setTextColor(color_normal);
                    viewPager.setCurrentItem(0);
                    fragment1.reFreshData();
                    break;
                case R.id.liner_two:
                    iv1.setColorFilter(color_normal);
                    iv2.setColorFilter(0);
                    iv3.setColorFilter(color_normal);
                    iv4.setColorFilter(color_normal);

                    tv1.setTextColor(color_normal);
                    tv2.setTextColor(color_passed);
                    tv3.setTextColor(color_normal);
                    tv4.setTextColor(color_normal);
                    viewPager.setCurrentItem(1);
                    fragment2.reFreshData();
                    break;
                case R.id.liner_three:
                    iv1.setColorFilter(color_normal);
                    iv2.setColorFilter(color_normal);
                    iv3.setColorFilter(0);
                    iv4.setColorFilter(color_normal);

                    tv1.setTextColor(color_normal);
                    tv2.setTextColor(color_normal);
                    tv3.setTextColor(color_passed);
                    tv4.setTextColor(color_normal);
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.liner_four:
                    iv1.setColorFilter(color_normal);
                    iv2.setColorFilter(color_normal);
                    iv3.setColorFilter(color_normal);
                    iv4.setColorFilter(0);

                    tv1.setTextColor(color_normal);
                    tv2.setTextColor(color_normal);
                    tv3.setTextColor(color_normal);
                    tv4.setTextColor(color_passed);
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    @Override
    protected void processData(Message msg) {

        // Any what code other than the two constants is ignored.
        switch (msg.what){
            case VERSION_SUCCESS:
                processVerSionJson(msg.obj.toString());
                break;
            case ERROR:
                TToastUtil.showShortToast(THomeActivity.this,msg.obj.toString());
                break;
        }
    }

    /**
     * Serves pages straight from the shared list by index, so getCount is the list size, four
     * here.
     */
    private class MyViewAdapter extends FragmentPagerAdapter{
        List<Fragment> fragments;

        public MyViewAdapter(FragmentManager fm,List<Fragment> fragments) {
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

    /**
     * enqueue runs the POST asynchronously and its callbacks run off the main thread, so they only
     * post messages to handler rather than touching views. A network failure posts ERROR with a
     * "network request failed" text; a non-2xx response closes the body and posts ERROR with a
     * "server error" text; an exception while reading a successful body is only printed, so no
     * message is sent and nothing appears.
     */
    public void getAndroidUpadate() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId",loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_VERSION)
                .post(formBody)
                .build();
       okHttpClient.newCall(request).enqueue(new Callback() {
           @Override
           public void onFailure(Call call, IOException e) {
               handler.obtainMessage(ERROR,"网络请求失败！").sendToTarget();
           }

           @Override
           public void onResponse(Call call, Response response) throws IOException {
               try {
                   if(response.isSuccessful()){
                       handler.obtainMessage(VERSION_SUCCESS, response.body().string()).sendToTarget();
                   }else {
                       response.body().close();
                       handler.obtainMessage(ERROR,"服务器错误！").sendToTarget();
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
    }

    /**
     * When requestStatus is "success", the first requestBody entry supplies the server
     * versionCode, and the dialog opens only if the installed code is strictly lower: installed 5
     * against "6" prompts, while 6 against "6" does nothing. Otherwise a loginStatu of "1" sends
     * the user to login. Any exception, such as malformed JSON, a null field, an empty requestBody
     * or a non-numeric code, also sends the user to login.
     */
    private void processVerSionJson(String jsonString){

        try {
            Log.e("jfy", jsonString);
            Gson gson = new Gson();
            VersionBean versionBean = gson.fromJson(jsonString, VersionBean.class);
            if(versionBean.getRequestStatus().equals("success")){
                VersionBean.RequestBodyBean bodyBean = versionBean.getRequestBody().get(0);
                int versionCode = PhoneUtil.getVersionCode(this);
                int serviceVersionCode = Integer.parseInt(bodyBean.getVersionCode());

                if(versionCode < serviceVersionCode){
                    String versionUpdateMsg = bodyBean.getVersionUpdateMsg();
                    String versionUrl = bodyBean.getVersionUrl();
                    updateDialog(versionUrl,versionUpdateMsg);
                }
            }else if(versionBean.getLoginStatu().equals("1")){
                ((AppContext)getApplication()).startLogin(this);
            }
        } catch (Exception e) {
            ((AppContext)getApplication()).startLogin(this);
            e.printStackTrace();
        }
    }

    /**
     * The dialog has no dismiss path of its own: setCancelable(false) blocks outside touches, and
     * the key listener consumes the first back press, so the update button is the only way on.
     */
    private void updateDialog(final String versionUrl,String versionUpdateMsg){

        View view = getLayoutInflater().inflate(R.layout.t_update_dialog,null);
        dialog = new AlertDialog.Builder(this,R.style.dialog)
                .setView(view)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                            //拦截BACK键
                            return true;
                        }
                        return false;        //默认返回 false
                    }})
                .create();
        dialog.show();

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_update);
        tvMsg.setText(versionUpdateMsg);
        final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        final Button btn_sure_update = (Button) view.findViewById(R.id.btn_sure_update);
        // Tapping update passes versionUrl to TDownloadService, swaps the button for the progress
        // bar and registers a callback with the TCallBackManager singleton. The bar follows each
        // reported value, and the activity finishes only when progress equals exactly 100.
        btn_sure_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(THomeActivity.this,TDownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putString("versionUrl",versionUrl);
                i.putExtras(bundle);
                startService(i);
                progressbar.setVisibility(View.VISIBLE);
                btn_sure_update.setVisibility(View.GONE);
                TCallBackManager.getInstance().addDownloadProgress(new TDownloadProgress() {
                    @Override
                    public void progressChange(int progress) {
                        progressbar.setProgress(progress);
                        if(progress == 100){
                            finish();
                        }
                    }
                });
            }
        });
    }


    /**
     * super is not called, so back never finishes this activity; it sends the user to the launcher
     * home screen and leaves this task in the background.
     */
    @Override
    public void onBackPressed() {
        Intent i= new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 102 is the same result code TInformationActivity relays; on it the user is sent to
        // LoginActivity with a "name" extra and this screen finishes.
        if (resultCode == 102) {
            Intent intent = new Intent(THomeActivity.this,LoginActivity.class).putExtra("name","name");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The dialog is dismissed before super.onDestroy so its window is not left attached to a
     * destroyed activity, and the download callbacks are cleared so none keep updating this
     * activity's views.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        TCallBackManager.getInstance().clearDownloadProgress();
    }

    /**
     * As a non-static inner class, each instance holds a reference to this activity, which is why
     * onDestroy clears the registered callbacks.
     */
    public abstract class TDownloadProgress{
        public abstract void progressChange(int progress);
    }
}
