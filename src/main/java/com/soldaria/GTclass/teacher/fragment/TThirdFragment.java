package com.soldaria.GTclass.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.home.ThreePageFragment;
import com.soldaria.GTclass.teacher.activity.TMessageClassActivity;
import com.soldaria.GTclass.teacher.activity.TMessageFamilyActivity;
import com.soldaria.GTclass.teacher.activity.TMessageOffceActivity;
import com.soldaria.GTclass.teacher.activity.TMessageSYSActivity;
import com.soldaria.GTclass.teacher.activity.TMessageSchoolBulletinActivity;
import com.soldaria.GTclass.teacher.activity.TMessageSchoolMettingActivity;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Teacher messages tab: one row per message list with its unread count. The count reply's
 * requestBody is an array of {messageType, newsCount}; messageType is the type of the messages:
 * 0 系统消息, 1 家长会, 2 学校公告, 3 班级通知, 4 会议通知, 6 办公通知 (5, course messages, has no row here).
 */
public class TThirdFragment extends Fragment {
    View mainView;
    boolean onDestory;
    LinearLayout message_sys, message_family, message_school_bulletin, message_class,
            message_school_metting, message_offce;
    /**
     * Count views indexed by messageType; index 5 has none.
     */
    private TextView[] countViews = new TextView[7];
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    /**
     * Any return from a list reloads the counts, since reading a message changes them.
     */
    private static final int MESSAGE_LIST = 201;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processData(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.t_fragment_third, container, false);
        initView();
        initData();
        initListener();
        getGroupNewsCount();
        return mainView;
    }

    private void initView() {
        message_sys = (LinearLayout) mainView.findViewById(R.id.message_sys);
        message_family = (LinearLayout) mainView.findViewById(R.id.message_family);
        message_school_bulletin = (LinearLayout) mainView.findViewById(R.id.message_school_bulletin);
        message_class = (LinearLayout) mainView.findViewById(R.id.message_class);
        message_school_metting = (LinearLayout) mainView.findViewById(R.id.message_school_metting);
        message_offce = (LinearLayout) mainView.findViewById(R.id.message_offce);
        countViews[0] = (TextView) mainView.findViewById(R.id.sys_count);
        countViews[1] = (TextView) mainView.findViewById(R.id.family_count);
        countViews[2] = (TextView) mainView.findViewById(R.id.school_bulletin_count);
        countViews[3] = (TextView) mainView.findViewById(R.id.class_count);
        countViews[4] = (TextView) mainView.findViewById(R.id.school_metting_count);
        countViews[6] = (TextView) mainView.findViewById(R.id.offce_count);
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(getContext());
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
    }

    private void initListener() {
        message_sys.setOnClickListener(onClickListener);
        message_family.setOnClickListener(onClickListener);
        message_school_bulletin.setOnClickListener(onClickListener);
        message_class.setOnClickListener(onClickListener);
        message_school_metting.setOnClickListener(onClickListener);
        message_offce.setOnClickListener(onClickListener);
    }

    /**
     * The list screens read no extras.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Class<?> target = null;
            switch (v.getId()) {
                case R.id.message_sys://系统消息
                    target = TMessageSYSActivity.class;
                    break;
                case R.id.message_family://家长会
                    target = TMessageFamilyActivity.class;
                    break;
                case R.id.message_school_bulletin://学校公告
                    target = TMessageSchoolBulletinActivity.class;
                    break;
                case R.id.message_class://班级通知
                    target = TMessageClassActivity.class;
                    break;
                case R.id.message_school_metting://会议通知
                    target = TMessageSchoolMettingActivity.class;
                    break;
                case R.id.message_offce://办公通知
                    target = TMessageOffceActivity.class;
                    break;
            }
            if (target != null) {
                startActivityForResult(new Intent(getActivity(), target), MESSAGE_LIST);
            }
        }
    };

    //消息数请求
    public void getGroupNewsCount() {
        if (okHttpClient == null) {
            return;
        }
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder().url(Constants.REQUEST_NEWSCOUNT).post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
                }
            }
        });
    }

    private void processData(Message msg) {
        if (onDestory || getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case SUCCESS:
                processCountJson(msg.obj.toString());
                break;
            case ERROR:
                TToastUtil.showShortToast(getActivity(), msg.obj.toString());
                break;
        }
    }

    private void processCountJson(String response) {
        Log.e("jfy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.optString("requestStatus").equals("success")) {
                ThreePageFragment.showCounts(json.getJSONArray("requestBody"), countViews);
            } else if (json.optString("loginStatu").equals("1")) {
                ((AppContext) getActivity().getApplication()).startLogin(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MESSAGE_LIST) {
            getGroupNewsCount();
        }
    }

    @Override
    public void onDestroy() {
        onDestory = true;
        super.onDestroy();
    }
}
