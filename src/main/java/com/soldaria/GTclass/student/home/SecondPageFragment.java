/*
 * Builds the tab pages of this screen from a list of modules sent by the server. onCreateView
 * reads the session from shared preferences, inflates the layout, looks up the views and starts
 * getTab. The OkHttp callback hands the result to the Handler on the main thread. For each module
 * the Handler adds a tab title and a FoundFragment carrying that module's code, then wires up the
 * ViewPager and TabLayout; an empty list, bad JSON or a failed request shows the empty layout
 * instead. onDestroy cancels the pending call and drops queued messages.
 */
package com.soldaria.GTclass.student.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MyPagerAdaptre;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondPageFragment extends Fragment {
    TabLayout found_tabLayout;
    ViewPager found_viewPager;
    private View mainView, mFakeStatusBar;
    /**
     * The last request, kept so that onDestroy can cancel it.
     */
    private Call call;
    private String userId, loginSignId, accountId;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private ArrayList mListData;
    private Context cx;
    private SharedPrenfenceUtil sp;
    private LinearLayout linearLayout;
    private ArrayList<String> titleList;
    private List<Fragment> fragments;
    private MyPagerAdaptre foundAdapter;
    /**
     * Messages come from getTab. what 1 carries the response body, while 2 and 3 (server or
     * network error) both show the empty layout and leave their text unused.
     */
    private Handler handler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("##############", String.valueOf(msg.what));

            switch (msg.what) {
                case 1:
                    Log.e("found", msg.obj.toString());
                    try {
                        // Expects requestBody.module to be an array. A missing key throws
                        // JSONException, which also leads to the empty layout.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject jsonObject1 = jsonObject.getJSONObject("requestBody");
                        JSONArray array = jsonObject1.getJSONArray("module");
                        titleList = new ArrayList<>();
                        fragments = new ArrayList<>();
                        if (array.length() > 0) {
                            fragments.clear();
                            titleList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json1 = array.getJSONObject(i);
                                // Titles and fragments are added in the same order, so tab i shows
                                // the title of page i.
                                titleList.add(json1.optString("moduleSecondName"));
                                FoundFragment foundFragment = new FoundFragment();
                                Bundle bdl = new Bundle();
                                Log.e("found", "我的moduleSecondCode值到底是啥1" + json1.optString("moduleSecondCode"));
                                bdl.putString("moduleSecondCode", json1.optString("moduleSecondCode"));
                                foundFragment.setArguments(bdl);
                                fragments.add(foundFragment);

                            }


                            // A single module gets black text, selected or not, and a white
                            // indicator. Two or more modules use the tabline color for the
                            // indicator and the selected text.
                            if (array.length() == 1) {
                                found_tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
                                found_tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
                            } else {
                                found_tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.tabline_color));
                                found_tabLayout.setTabTextColors(Color.BLACK, ContextCompat.getColor(getActivity(), R.color.tabline_color));
                            }

                            // Uses the child fragment manager because the pages live inside this
                            // fragment. setupWithViewPager then creates one tab per adapter page,
                            // using the adapter's titles.
                            foundAdapter = new MyPagerAdaptre(getChildFragmentManager(), fragments, titleList);
                            found_viewPager.setAdapter(foundAdapter);
                            found_tabLayout.setupWithViewPager(found_viewPager);

                        } else {
                            showEmptyLayout();
                            Log.e("found", "我该显示了");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmptyLayout();
                    }
                    break;
                case 2:
                case 3:
                    showEmptyLayout();
                    break;
            }
        }
    };

    private void findId() {
        mFakeStatusBar = mainView.findViewById(R.id.fake_status_bar);
        mFakeStatusBar.setBackgroundColor(Color.parseColor("#ffffff"));
        found_tabLayout = (TabLayout) mainView.findViewById(R.id.found_tabLayout);
        found_viewPager = (ViewPager) mainView.findViewById(R.id.found_viewPager);
        linearLayout = (LinearLayout) mainView.findViewById(R.id.show_layout);
    }

    /**
     * Hides the pager and tabs and shows the placeholder; nothing in this class makes them visible
     * again.
     */
    private void showEmptyLayout() {
        found_viewPager.setVisibility(View.GONE);
        found_tabLayout.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }



    // 设置状态栏的背景色
    public void setTvTitleBackgroundColor(@ColorInt int color) {
        // mFakeStatusBar is set in findId, so this works only after onCreateView has run.
        mFakeStatusBar.setBackgroundColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Removes the entry stored under the support library's fragment-state key from the
        // restored bundle before the view is built.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }

        cx = this.getActivity().getApplicationContext();
        sp = new SharedPrenfenceUtil(cx);
        fragments = new ArrayList<>();
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        mListData = new ArrayList<>();
        mainView = inflater.inflate(R.layout.second_page, container, false);
        findId();
        // findId must run before getTab, because the Handler touches the views once the response
        // arrives.
        getTab();
        return mainView;
    }

    public void getTab() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .build();
        Request request = new Request.Builder().url(StringVlue.getFoundTab).post(formBody).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();

            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // Closes the body on a non-success code, since it is never read.
                        response.body().close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("http", e.toString() + "==");
                    handler.obtainMessage(3, "网络请求失败！").sendToTarget();

                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a call still in flight, then drops any messages already queued for the Handler
        // so they are not applied after destruction.
        if (call != null) {
            call.cancel();

        }
        handler.removeCallbacksAndMessages(null);
    }

}
