/*
 * Builds and submits a form that schedules a lesson for the class whose name, id and type arrive
 * in the starting Intent. The form collects a title, an optional description, a subject from a
 * server list, a date from the calendar, a time range from the wheel picker and an optional
 * attachment: a camera photo, a gallery image or a file chosen from a server-side list. Each
 * OkHttp request is enqueued, and its callback posts a message with one of the what codes below to
 * the inherited handler; processData switches on those codes and hands JSON bodies to Gson-based
 * parsers. fileId is shared between the attachment paths: it holds a local image path after
 * showImage and a server file id after the file-list confirm. Whichever of image_fujian or
 * file_fujian is visible decides the upload type that creatCrouse sends. A subject must be picked
 * before creating, and the flag field allows one create request at a time.
 */
package com.soldaria.GTclass.teacher.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;
import cn.addapp.pickers.picker.TimePicker;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.CoursewareListAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.CoursewareListBean;
import com.soldaria.GTclass.teacher.entity.CreatCourseBean;
import com.soldaria.GTclass.teacher.entity.SubjectBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.utils.TimeUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * findId, processData, onDestroy and onBackPressed override superclass behaviour; handler and
 * onDestory are not declared here and are inherited from BaseActivity or one of its ancestors.
 */
public class TReserveCrouseActivity extends BaseActivity {

    /**
     * These are Message what codes, one success/error pair per request. They are separate from the
     * activity request codes 104 and 105 and from permission request code 1, even though some of
     * the numbers match.
     */
    private static final int REQUEST_FILE_SUCCESS = 1;
    private static final int REQUEST_FILE_ERROR = 2;
    private static final int REQUEST_SUBJECT_SUCCESS = 3;
    private static final int REQUEST_SUBJECT_ERROR = 4;

    private static final int CREAT_SUCCESS = 5;
    private static final int CREAT_ERROR = 6;

    ImageView title_left;
    TextView class_name;
    TextView kejian_queren;

    EditText crouse_name;
    EditText crouse_content;

    LinearLayout xuanze_date;
    LinearLayout xuanze_time;
    CalendarLayout date_layout;
    TextView data_title;
    TextView time_queren;
    LinearLayout crouse_type_ll;
    TextView crouse_type;
    LinearLayout date_time_ll;
    LinearLayout crouse_time_ll;

    RelativeLayout add_fujian;
    ImageView image_fujian;
    TextView time_chuangjian;
    FrameLayout file_fujian;
    TextView file_fujian_name;

    LinearLayout data_view_ll;
    TextView date_text;
    TextView time_text;
    CalendarView date_view;
    FrameLayout time_view;
    FrameLayout yun_file;
    ListView file_list_view;

    LinearLayout creat_result;
    TextView back_shouye;

    /**
     * The time-range wheel built in initData; the time_queren confirm reads its begin_hour,
     * begin_minute, end_hour and end_minute fields.
     */
    private TimePicker picker;
    private Dialog fujian_dialog;

    private CoursewareListAdapter coursewareListAdapter;
    private TSharedPrenfenceUtil sp;
    private OkHttpClient okHttpClient;
    /**
     * Holds only the most recent create-course call, so onDestroy can cancel it; the list requests
     * are not kept.
     */
    private Call call;

    /**
     * A compressed JPEG copy of the attached image that is written just before an upload type "0"
     * request. Every response path deletes it, so nothing is left on disk after the call
     * completes.
     */
    private File outputFile;

    private String loginSignId, userId;
    String uploadType = "2";
    /**
     * subjectType holds the base code of the subject picked in checkCrouseType. It stays null
     * until a pick is made, and creatCrouse refuses to submit while it is empty.
     */
    String classId, className, classType, subjectType;
    String crouseName, crouseContent;

    /**
     * This is true while a create request may be sent. creatCrouse clears it when it submits, and
     * only the CREAT_ERROR branch of processData sets it back, so a successful create leaves the
     * button disabled.
     */
    private boolean flag=true;

    /**
     * fileId is a local image path when the image preview is showing and a server file id when the
     * file row is showing. creatCourseHttp reads it according to the upload type.
     */
    String cameraPath, fileId;

    /**
     * Date and time parts are unpadded decimal strings, for example "9" rather than "09". They are
     * concatenated into "year-month-day hour:minute:0" text for TimeUtils.getStringToDate and into
     * the on-screen labels.
     */
    String mYear, mMonth, mDay;
    String beginHour, beginMinute, endHour, endMinute;

    @Override
    protected void findId() {
        // Binds every view this screen uses. initData and setListener dereference these fields, so
        // they must be bound before onCreate calls those two methods.
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        class_name = (TextView) findViewById(R.id.class_name);
        kejian_queren = (TextView) findViewById(R.id.kejian_queren);

        crouse_name = (EditText) findViewById(R.id.crouse_name);
        crouse_content = (EditText) findViewById(R.id.crouse_content);

        xuanze_date = (LinearLayout) findViewById(R.id.xuanze_date);
        xuanze_time = (LinearLayout) findViewById(R.id.xuanze_time);
        date_layout = (CalendarLayout) findViewById(R.id.date_layout);
        data_title = (TextView) findViewById(R.id.data_title);
        time_queren = (TextView) findViewById(R.id.time_queren);
        crouse_type_ll = (LinearLayout) findViewById(R.id.crouse_type_ll);
        crouse_type = (TextView) findViewById(R.id.crouse_type);
        date_time_ll = (LinearLayout) findViewById(R.id.date_time_ll);
        crouse_time_ll = (LinearLayout) findViewById(R.id.crouse_time_ll);

        add_fujian = (RelativeLayout) findViewById(R.id.add_fujian);
        image_fujian = (ImageView) findViewById(R.id.image_fujian);
        time_chuangjian = (TextView) findViewById(R.id.time_chuangjian);
        file_fujian = (FrameLayout) findViewById(R.id.file_fujian);
        file_fujian_name = (TextView) findViewById(R.id.file_fujian_name);

        data_view_ll = (LinearLayout) findViewById(R.id.data_view_ll);
        date_text = (TextView) findViewById(R.id.date_text);
        time_text = (TextView) findViewById(R.id.time_text);
        date_view = (CalendarView) findViewById(R.id.date_view);
        time_view = (FrameLayout) findViewById(R.id.time_view);
        yun_file = (FrameLayout) findViewById(R.id.yun_file);
        file_list_view = (ListView) findViewById(R.id.file_list_view);

        creat_result = (LinearLayout) findViewById(R.id.creat_result);
        back_shouye = (TextView) findViewById(R.id.back_shouye);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes its photo to cameraPath, and the result for request code 104 reads the
        // path back. Without saving it here, a recreated activity would receive the result with
        // the path lost.
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file the camera was asked to write, when the system recreated this screen meanwhile.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.t_activity_reserve_crouse);

        // initData must run before setListener, because setListener attaches listeners to the
        // picker and adapter that initData creates.
        initData();
        setListener();
    }

    private void initData() {
        // The user id and login sign id are read once with "" as the fallback, and every request
        // sends them unchanged.
        sp = new TSharedPrenfenceUtil(this);
        okHttpClient=new OkHttpClient();
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");

        // classId and classType go into the create request as tClass and classType, while
        // className is used only for the title text.
        className = getIntent().getStringExtra("className");
        classId = getIntent().getStringExtra("classId");
        classType = getIntent().getStringExtra("classType");
        class_name.setText(className);

        // The wheel offers 0:00 to 23:00 as its range and starts at the current hour and minute.
        // TimeUtils parses these from the clock into strings, which are then converted to Integer.
        picker = new TimePicker(this, 3);
        picker.setRangeStart(0, 0);
        picker.setRangeEnd(23, 0);
        picker.setSelectedItem(Integer.valueOf(TimeUtils.getStrTimeHH(System.currentTimeMillis())), Integer.valueOf(TimeUtils.getStrTimeMinute(System.currentTimeMillis())));
        picker.setTopLineVisible(false);
        picker.setLineVisible(false);
        picker.setWheelModeEnable(false);
        time_view.addView(picker.makeContentView());

        // The adapter starts empty and is filled only when processFileJson receives a successful
        // file list.
        coursewareListAdapter = new CoursewareListAdapter(this);
        file_list_view.setAdapter(coursewareListAdapter);

        // The default date is today. Android's Time.month counts from 0, so 1 is added to get the
        // calendar month, for example 0 becomes "1" for January.
        Time t = new Time();
        t.setToNow();
        mYear = String.valueOf(t.year);
        mMonth = String.valueOf(t.month + 1);
        mDay = String.valueOf(t.monthDay);
        beginHour = String.valueOf(t.hour);
        beginMinute = String.valueOf(t.minute);

        // The default end time is 45 minutes after now, for example 10:20 to 11:05. If that would
        // cross midnight, say 23:30 plus 45 minutes landing on 00:15 of the next day, the monthDay
        // values differ and the end is clamped to 23:59 on the same day.
        Time t1 = new Time();
        t1.set(System.currentTimeMillis() + 45 * 60 * 1000);
        if (t1.monthDay != t.monthDay) {
            endHour = "23";
            endMinute = "59";
        } else {
            endHour = String.valueOf(t1.hour);
            endMinute = String.valueOf(t1.minute);
        }

        // The labels show the defaults, but the time text uses unpadded minutes, so 9:05 is
        // displayed as "9:5".
        date_text.setText(mYear + "年" + mMonth + "月" + mDay + "日");
        time_text.setText(beginHour + ":" + beginMinute + "-" + endHour + ":" + endMinute);
        data_title.setText(mYear + "年" + mMonth + "月");

    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        xuanze_date.setOnClickListener(onClickListener);
        xuanze_time.setOnClickListener(onClickListener);
        time_queren.setOnClickListener(onClickListener);
        time_chuangjian.setOnClickListener(onClickListener);
        crouse_type_ll.setOnClickListener(onClickListener);
        crouse_time_ll.setOnClickListener(onClickListener);
        add_fujian.setOnClickListener(onClickListener);
        back_shouye.setOnClickListener(onClickListener);
        kejian_queren.setOnClickListener(onClickListener);

        // Picking a day changes only mYear, mMonth, mDay and the month title. date_text is
        // refreshed only when the time range is confirmed through time_queren.
        date_view.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar, boolean isClick) {
                mYear = String.valueOf(calendar.getYear());
                mMonth = String.valueOf(calendar.getMonth());
                mDay = String.valueOf(calendar.getDay());
                data_title.setText(mYear + "年" + mMonth + "月");
            }
        });

        picker.setOnWheelListener(new TimePicker.OnWheelListener() {
            @Override
            public void onHourWheeled(int index, String hour) {
            }

            @Override
            public void onMinuteWheeled(int index, String minute) {
            }
        });

        // This gives single selection: every item is unchecked first, then the tapped one is
        // checked. The file confirm relies on this and takes the first checked item it finds.
        file_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (CoursewareListBean.RequestBodyBean.DataBean dataBean : coursewareListAdapter.getData()) {
                    dataBean.setCheck(false);
                }
                CoursewareListBean.RequestBodyBean.DataBean dataBean = (CoursewareListBean.RequestBodyBean.DataBean) coursewareListAdapter.getItem(position);
                dataBean.setCheck(true);
                coursewareListAdapter.notifyDataSetChanged();
            }
        });

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    onBackPressed();
                    break;

                // The date/time panel holds two pages, the calendar and the time wheel. These two
                // cases switch between the pages without closing the panel.
                case R.id.xuanze_date:
                    data_view_ll.setVisibility(View.VISIBLE);
                    time_view.setVisibility(View.INVISIBLE);
                    break;

                case R.id.xuanze_time:
                    data_view_ll.setVisibility(View.INVISIBLE);
                    time_view.setVisibility(View.VISIBLE);
                    break;

                case R.id.time_queren:

                    // Both ends of the range use the same selected day. For example, 9:00 to 10:30
                    // gives a difference of 90 × 60 × 1000 ms, which passes the checks.
                    long beginTime_l = TimeUtils.getStringToDate(mYear + "-" + mMonth + "-" + mDay + " " + picker.begin_hour + ":" + picker.begin_minute + ":0");
                    long endTime_l = TimeUtils.getStringToDate(mYear + "-" + mMonth + "-" + mDay + " " + picker.end_hour + ":" + picker.end_minute + ":0");

                    // The length check comes first. A range that ends before it starts has a
                    // negative difference, so it fails the first test and is caught by the second.
                    // Equal begin and end times pass both tests.
                    if ((endTime_l - beginTime_l) > (100 * 60 * 1000)) {
                        TToastUtil.showShortToast(TReserveCrouseActivity.this, "课程时间不得大于100分钟");
                    } else if (endTime_l < beginTime_l) {
                        TToastUtil.showShortToast(TReserveCrouseActivity.this, "课程时间选择错误");
                    } else {
                        // The picker values become the committed range only when both checks pass.
                        // After a rejected confirm, the previous range stays as it was.
                        beginHour = picker.begin_hour;
                        beginMinute = picker.begin_minute;

                        endHour = picker.end_hour;
                        endMinute = picker.end_minute;

                        date_text.setText(mYear + "年" + mMonth + "月" + mDay + "日");
                        time_text.setText(beginHour + ":" + beginMinute + "-" + endHour + ":" + endMinute);

                        // Confirming closes the date/time panel and brings back the create button,
                        // which is hidden while the panel is open.
                        date_time_ll.setVisibility(View.INVISIBLE);
                        time_queren.setVisibility(View.INVISIBLE);
                        time_chuangjian.setVisibility(View.VISIBLE);

                    }
                    break;

                case R.id.crouse_type_ll:
                    // The subject list is fetched again on every tap. The choice dialog opens
                    // later, in checkCrouseType, once processSubjectJson receives a successful
                    // response.
                    requestSubjectList();
                    break;

                case R.id.crouse_time_ll:
                    // This reopens the date/time panel and hides the create button, so a course
                    // cannot be created while the panel is open.
                    date_time_ll.setVisibility(View.VISIBLE);
                    time_queren.setVisibility(View.VISIBLE);
                    time_chuangjian.setVisibility(View.INVISIBLE);
                    break;

                case R.id.add_fujian:
                    addFujianDialog();
                    break;

                case R.id.time_chuangjian:
                    creatCrouse();
                    break;

                case R.id.back_shouye:
                    onBackPressed();
                    break;

                case R.id.kejian_queren:
                    // This takes the first checked item; the item-click listener keeps at most one
                    // item checked.
                    for (CoursewareListBean.RequestBodyBean.DataBean dataBean : coursewareListAdapter.getData()) {
                        if (!dataBean.getCheck()) {
                            continue;
                        }
                        // The server file id replaces any image path in fileId. image_fujian is
                        // hidden and file_fujian is shown, so creatCrouse will send upload type
                        // "1".
                        fileId = String.valueOf(dataBean.getId());
                        file_fujian.setVisibility(View.INVISIBLE);
                        image_fujian.setVisibility(View.INVISIBLE);
                        file_fujian.setVisibility(View.VISIBLE);
                        file_fujian_name.setText(dataBean.getFileName());
                        // This closes the file list through the yun_file branch of onBackPressed,
                        // which also shows the create button again.
                        onBackPressed();
                        return;
                    }
                    // This is reached when no item in the list is checked, including when the list
                    // is empty.
                    TToastUtil.showShortToast(TReserveCrouseActivity.this, "请选择文件");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        // processData handles the what codes that the three request callbacks post. Each msg.obj
        // is either a response body or a message shown in a toast.
        switch (msg.what) {
            case REQUEST_FILE_SUCCESS:
                processFileJson(msg.obj.toString());
                break;
            case REQUEST_FILE_ERROR:
                TToastUtil.showShortToast(this, msg.obj.toString());
                break;

            case REQUEST_SUBJECT_SUCCESS:
                processSubjectJson(msg.obj.toString());
                break;
            case REQUEST_SUBJECT_ERROR:
                TToastUtil.showShortToast(this, msg.obj.toString());
                break;

            case CREAT_SUCCESS:
                processCreatJson(msg.obj.toString());
                break;
            case CREAT_ERROR:
                TToastUtil.showShortToast(this, msg.obj.toString());
                // A failed create, whether from the network, a server error or image processing,
                // re-arms the single-submit flag and re-enables the create button so the user can
                // retry.
                flag = true;
                time_chuangjian.setTextColor(Color.WHITE);
                time_chuangjian.setEnabled(true);
                break;

            default:
                break;
        }
    }

    /**
     * processCreatJson parses the create response. When the inherited onDestory flag is set, it
     * returns without touching any views.
     */
    private void processCreatJson(String jsonString) {
        Log.e("jfyprocessCreatJson", jsonString);
        if (onDestory) {
            return;
        }

        try {
            Gson gson = new Gson();
            CreatCourseBean classBean = gson.fromJson(jsonString, CreatCourseBean.class);
            // On success, the create button is replaced by the result panel, whose back_shouye
            // button leaves the screen. A failed status with loginStatu "1" opens the login flow;
            // any other failure changes nothing here.
            if (classBean.getRequestStatus().equals("success")) {
                TToastUtil.showShortToast(getApplicationContext(), "预约课程成功");
                time_chuangjian.setVisibility(View.INVISIBLE);
                creat_result.setVisibility(View.VISIBLE);

            } else if (classBean.getLoginStatu().equals("1")) {
                ((AppContext) getApplication()).startLogin(this);
            }
        } catch (Exception e) {
            // Any exception while parsing or reading the response, including a null status field,
            // is handled by opening the login flow and leaving the screen.
            e.printStackTrace();
            ((AppContext) getApplication()).startLogin(this);
            time_chuangjian.setVisibility(View.INVISIBLE);
            onBackPressed();
        }

    }

    /**
     * processSubjectJson parses the subject list and, on success, opens the choice dialog with the
     * returned entries.
     */
    private void processSubjectJson(String jsonString) {
        Log.e("jfy", jsonString);
        if (onDestory) {
            return;
        }

        try {
            Gson gson = new Gson();
            SubjectBean classBean = gson.fromJson(jsonString, SubjectBean.class);
            if (classBean.getRequestStatus().equals("success")) {
                checkCrouseType(classBean.getRequestBody());
            } else if (classBean.getLoginStatu().equals("1")) {
                ((AppContext) getApplication()).startLogin(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure or a null status only shows a toast, and subjectType keeps its
            // previous value.
            TToastUtil.showShortToast(this, "科目列表获取失败");
        }

    }

    /**
     * processFileJson parses the server file list. The panel opens only when the list is
     * non-empty; otherwise a toast explains that the list is empty.
     */
    private void processFileJson(String jsonString) {
        Log.e("jfy", jsonString);
        if (onDestory) {
            return;
        }
        try {

            Gson gson = new Gson();
            CoursewareListBean classBean = gson.fromJson(jsonString, CoursewareListBean.class);

            if (classBean.getRequestStatus().equals("success")) {
                // The data field is checked for null and for size zero before the file panel and
                // its confirm button are shown in place of the create button.
                if (classBean.getRequestBody().getData() != null && classBean.getRequestBody().getData().size() > 0) {
                    time_chuangjian.setVisibility(View.INVISIBLE);
                    yun_file.setVisibility(View.VISIBLE);
                    kejian_queren.setVisibility(View.VISIBLE);
                } else {
                    TToastUtil.showShortToast(this, "云端文件列表为空");
                }
                // The adapter receives the returned list even when it is empty or null, so a
                // previous list is replaced.
                coursewareListAdapter.upList(classBean.getRequestBody().getData());
                coursewareListAdapter.notifyDataSetChanged();
            } else if (classBean.getLoginStatu().equals("1")) {
                ((AppContext) getApplication()).startLogin(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a bottom sheet offering three attachment sources: the camera, the gallery, and the
     * server file list. bt_yun is shown explicitly.
     */
    private void addFujianDialog() {
        fujian_dialog = new Dialog(this,
                R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.t_icon_dialog_layout, null);
        //初始化控件
        TextView bt_camera = (TextView) inflate.findViewById(R.id.bt_camera);
        TextView bt_image = (TextView) inflate.findViewById(R.id.bt_image);
        TextView bt_yun = (TextView) inflate.findViewById(R.id.bt_yun);
        bt_yun.setVisibility(View.VISIBLE);
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查相机权限
                if (ContextCompat.checkSelfPermission(TReserveCrouseActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //申请相机权限
                    ActivityCompat.requestPermissions(TReserveCrouseActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    // Permission is already granted, so the camera opens at once. Otherwise
                    // onRequestPermissionsResult opens it after the user answers the request that
                    // uses code 1.
                    btCanmera();
                }
            }
        });
        bt_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result comes back as request code 105, and onActivityResult resolves
                // it to a file path.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 105);

                fujian_dialog.dismiss();
            }
        });
        bt_yun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fujian_dialog.dismiss();

                // The dialog is dismissed before the file list is requested; the list panel opens
                // later, in processFileJson.
                requestFileList();
            }
        });
        //将布局设置给Dialog
        fujian_dialog.setContentView(inflate);
        fujian_dialog.setCanceledOnTouchOutside(true);
        //获取当前Activity所在的窗体
        Window dialogWindow = fujian_dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // lp.y moves the bottom-anchored dialog up by 20 pixels from the bottom edge.
        lp.y = 20;//设置Dialog距离底部的距离
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        fujian_dialog.show();//显示对话框
    }

    /**
     * Validation runs in a fixed order and stops at the first failure: the title must be present
     * and at most 20 characters, a subject must be picked, and all date and time parts must be
     * set. The description may be empty.
     */
    private void creatCrouse() {
        crouseName = crouse_name.getText().toString();
        crouseContent = crouse_content.getText().toString();
        if (TextUtils.isEmpty(crouseName)) {
            TToastUtil.showShortToast(this, "请输入课程标题");
            return;
        }else if(crouseName.length()>20){
            TToastUtil.showShortToast(this, "课程名字请不超过20字");
            return;
        }
        if (TextUtils.isEmpty(crouseContent)) {
            crouseContent = "";
        }
        if (TextUtils.isEmpty(subjectType)) {
            TToastUtil.showShortToast(this, "请选择科目");
            return;
        }
        if (TextUtils.isEmpty(mYear) || TextUtils.isEmpty(mMonth) || TextUtils.isEmpty(mDay) || TextUtils.isEmpty(beginHour) || TextUtils.isEmpty(beginMinute) || TextUtils.isEmpty(endHour) || TextUtils.isEmpty(endMinute)) {
            TToastUtil.showShortToast(this, "请选择开始和结束时间");
            return;
        }

        String beginTime = mYear + "-" + mMonth + "-" + mDay + " " + beginHour + ":" + beginMinute + ":0";
        String endTime = mYear + "-" + mMonth + "-" + mDay + " " + endHour + ":" + endMinute + ":0";

        long beginTime_l = TimeUtils.getStringToDate(beginTime);
        long endTime_l = TimeUtils.getStringToDate(endTime);

        // actualTime is the lesson length in whole minutes, with integer division dropping any
        // seconds. For example, 9:00 to 9:45 gives 2,700,000 ms / 1000 / 60 = "45".
        String actualTime = String.valueOf((endTime_l - beginTime_l) / 1000 / 60);
        // 只允许提交一次
        if (flag) {
            // The image preview takes priority over the file row, giving upload type "0" for an
            // image, "1" for a server file and "2" for no attachment. showImage and the file
            // confirm each hide the other view, so normally only one is visible.
            if (image_fujian.getVisibility() == View.VISIBLE) {
                creatCourseHttp("0", beginTime, actualTime);
            } else if (file_fujian.getVisibility() == View.VISIBLE) {
                creatCourseHttp("1", beginTime, actualTime);
            } else {
                creatCourseHttp("2", beginTime, actualTime);
            }
            // The button is dimmed and disabled together with clearing flag. Only CREAT_ERROR
            // undoes all three.
            time_chuangjian.setTextColor(0xFFD0EFC6);
            time_chuangjian.setEnabled(false);
            flag = false;
        }


    }

    /**
     * creatCourseHttp builds a multipart form with the course fields and adds an attachment part
     * that depends on uploadType. The call is enqueued, and its outcome comes back through
     * CREAT_SUCCESS or CREAT_ERROR.
     */
    private void creatCourseHttp(String uploadType, String beginTime, String actualTime) {
        Log.e("jfy", userId + "=" + crouseName + "=" + crouseContent + "=" + subjectType + "=" + classType + "=" + classId + "=" + beginTime + "=" + actualTime + "=" + uploadType + "=");

        MultipartBody.Builder requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("title", crouseName)
                .addFormDataPart("describe", crouseContent)
                .addFormDataPart("subjectType", subjectType)
                .addFormDataPart("classType", classType)
                .addFormDataPart("tClass", classId)
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("actualTime", actualTime)
                .addFormDataPart("uploadType", uploadType);

        // For type "0", fileId is the local image path set by showImage. The image is loaded
        // down-scaled and rotated by the degree TFileUtils reports before it is re-encoded.
        if (uploadType.endsWith("0")) {
            String imgUrl = fileId;

            //压缩图片
            Bitmap bm = TFileUtils.getSmallBitmap(imgUrl);
            int degree = TFileUtils.readPictureDegree(imgUrl);
            if (degree != 0) {
                bm = TFileUtils.rotateBitmap(bm, degree);
            }
            // The compressed copy always goes to the same fixed file name. Any earlier copy is
            // deleted first, and the parent directory is created if it is missing.
            String targetPath = TFileUtils.getSDPath() + "/myppt/kejian.jpg";
            outputFile = new File(targetPath);
            try {
                if (!outputFile.exists()) {
                    outputFile.getParentFile().mkdirs();
                } else {
                    outputFile.delete();
                    outputFile.getParentFile().mkdirs();
                }

                FileOutputStream out = new FileOutputStream(outputFile);
                try {
                    // JPEG quality 30 keeps the upload small. The stream is closed in the finally
                    // block even when compress or flush throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An image failure posts CREAT_ERROR and returns before any request is built. The
                // error branch in processData then re-enables the create button.
                handler.obtainMessage(CREAT_ERROR, "图片处理失败").sendToTarget();
                return;
            }

            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);

            // The image goes up as the "file" part, and driverFileId carries the same file name.
            // For type "1" driverFileId carries the server file id, and for type "2" it is empty.
            requestBody.addFormDataPart("file", outputFile.getName(), fileBody);
            requestBody.addFormDataPart("driverFileId", outputFile.getName());
        } else if (uploadType.endsWith("1")) {
            requestBody.addFormDataPart("driverFileId", fileId);
        } else {
            requestBody.addFormDataPart("driverFileId", "");
        }

        Request request = new Request.Builder().url(Constants.ADD_LESSON).post(requestBody.build()).build();
        // The call is stored before it is enqueued so that onDestroy can cancel it while it is
        // still in flight.
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the temporary JPEG is deleted, so a retry writes a fresh
                // copy.
                handler.obtainMessage(CREAT_ERROR, "网络请求失败！").sendToTarget();
                if (outputFile != null) {
                    outputFile.delete();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read into a string here, off the main thread, before it is
                    // posted. The temporary file is deleted only after that, and any delete error
                    // is ignored.
                    handler.obtainMessage(CREAT_SUCCESS, response.body().string()).sendToTarget();
                    try {
                        if (outputFile != null) {
                            outputFile.delete();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    response.close();
                    // Non-2xx responses are closed unread and reported as a server error through
                    // CREAT_ERROR.
                    handler.obtainMessage(CREAT_ERROR, "服务器错误！").sendToTarget();
                    if (outputFile != null) {
                        outputFile.delete();
                    }
                }
            }
        });

    }

    /**
     * requestFileList requests the server file list with the stored credentials. Both the success
     * and the error paths report through REQUEST_FILE_* messages.
     */
    private void requestFileList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder().url(Constants.REQUEST_FILE_LIST).post(formBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(REQUEST_FILE_ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An exception while reading the body is only printed, so no message is posted and
                // the screen stays unchanged.
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(REQUEST_FILE_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(REQUEST_FILE_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * requestSubjectList requests the subject list, sending tClass as an empty string. The result
     * arrives through REQUEST_SUBJECT_* messages.
     */
    private void requestSubjectList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("tClass", "")
                .build();
        Request request = new Request.Builder().url(Constants.REQUEST_SUBJECT_LIST).post(formBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(REQUEST_SUBJECT_ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(REQUEST_SUBJECT_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(REQUEST_SUBJECT_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void btCanmera() {

        // Each photo gets a new timestamped file name under the myppt folder. The path is stored
        // in cameraPath so the 104 result and onSaveInstanceState can reach it.
        cameraPath = TFileUtils.getSDPath() + "/myppt/" + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT < 24) {
            Uri imageUri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//MediaStore.EXTRA_OUTPUT参数
            startActivityForResult(intent, 104);
        } else {
            Uri imageUri = FileProvider.getUriForFile(TReserveCrouseActivity.this, "com.soldaria.GTclass.fileProvider", file);//通过FileProvider创建一个content类型的Uri
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//MediaStore.EXTRA_OUTPUT参数
            startActivityForResult(intent, 104);
        }

        // fujian_dialog must already exist here. This method runs either from the dialog's camera
        // button or from the permission result that the button started.
        fujian_dialog.dismiss();
    }

    /**
     * checkCrouseType shows a single-choice wheel of subject names. Because the names array is
     * built in the same order as bodyBeans, the picked index maps straight back to its entry.
     */
    private void checkCrouseType(final List<SubjectBean.RequestBodyBean> bodyBeans) {

        String[] strings = new String[bodyBeans.size()];
        for (int i = 0; i < bodyBeans.size(); i++) {
            strings[i] = bodyBeans.get(i).getCodeName();
        }

        SinglePicker<String> picker = new SinglePicker<>(this, strings);
        picker.setCanLoop(false);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText("请选择");
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF0081FF);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF0081FF);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFFEE0000);
        picker.setUnSelectedTextColor(0xFF999999);
        picker.setWheelModeEnable(false);
        LineConfig config = new LineConfig();
        config.setColor(0xFF0081FF);//线颜色
        config.setAlpha(120);
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The picked entry's base code becomes subjectType, which is sent as subjectType
                // on create, and its name is shown in crouse_type.
                subjectType = bodyBeans.get(index).getBaseCode();
                crouse_type.setText(item);
            }
        });

        picker.show();
    }

    /**
     * showImage records the image path in fileId, shows a down-scaled and rotated preview, and
     * hides the file row, so creatCrouse will choose upload type "0".
     */
    private void showImage(String imaePath) {
        fileId = imaePath;
        Bitmap bm = TFileUtils.getSmallBitmap(imaePath);
        int degree = TFileUtils.readPictureDegree(imaePath);
        if (degree != 0) {
            bm = TFileUtils.rotateBitmap(bm, degree);
        }
        image_fujian.setImageBitmap(bm);
        image_fujian.setVisibility(View.VISIBLE);
        file_fujian.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permiss;
        // Code 1 matches the camera request made from the dialog. Every returned grant must be
        // PERMISSION_GRANTED for the camera to open.
        if (requestCode == 1) {
            permiss = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    permiss = false;
            }
            if (permiss) {
                btCanmera();
            } else {
                TToastUtil.showShortToast(this, "申请权限失败");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick is resolved to a file path through the MediaStore DATA column. If the
        // query returns no cursor, the pick is dropped without any message.
        if (requestCode == 105 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c == null) {
                return;
            }
            String imagePath;
            try {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                // No row, no DATA column or a null one: the picked image has no file path to use.
                if (!c.moveToFirst() || columnIndex < 0 || c.isNull(columnIndex)) {
                    return;
                }
                imagePath = c.getString(columnIndex);
            } finally {
                c.close();
            }

            // The path is used only after the cursor has been closed in the finally block.
            showImage(imagePath);
        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            // A successful capture means the camera wrote to the path prepared in btCanmera, which
            // may have been restored in onCreate.
            showImage(cameraPath);
        }
    }

    /**
     * Back closes overlays one at a time: the date/time panel first, then the server file list,
     * and only then the screen itself.
     */
    @Override
    public void onBackPressed() {
        if (date_time_ll.getVisibility() == View.VISIBLE) {
            date_time_ll.setVisibility(View.INVISIBLE);
            time_queren.setVisibility(View.INVISIBLE);
            time_chuangjian.setVisibility(View.VISIBLE);
        } else if (yun_file.getVisibility() == View.VISIBLE) {
            time_chuangjian.setVisibility(View.VISIBLE);
            yun_file.setVisibility(View.INVISIBLE);
            kejian_queren.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
            // After finishing, THomeActivity is started explicitly, so leaving through back,
            // title_left or back_shouye always opens that screen.
            startActivity(new Intent(this, THomeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending create call before teardown means its callback receives a failure
        // rather than a body. The list requests are not tracked and cannot be cancelled here.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
