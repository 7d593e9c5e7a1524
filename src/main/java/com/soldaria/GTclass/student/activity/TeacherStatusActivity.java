/*
 * Shows one teacher's header (subject icon, photo, name, school, grade and class) and a two-tab
 * pager of that teacher's course lists. onCreate binds the views and the back listener, then reads
 * the signed-in user's credentials from SharedPrenfenceUtil and the teacher's details from the
 * "teacher" bundle extra. Only after that does it fill the header and build the pager, since both
 * read those fields. Each tab page is a TeacherCoursesFragment given the same credentials and
 * teacher, class and subject values, differing only in its final argument.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MyPagerAdaptre;
import com.soldaria.GTclass.student.home.TeacherCoursesFragment;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.view.RoundImageView2;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 老师的课程列表
 */

public class TeacherStatusActivity extends AppCompatActivity  {

    /**
     * These views are bound by initView and stay null until it runs, so setListener and the data
     * setters must come after it.
     */
    ImageView title_left;
    TabLayout courses_tabLayout;
    ViewPager courses_viewPager;


    RoundImageView2 teacher_icon;
    ImageView subject_icon;
    TextView teacher_name,school_name,classs_name;

    private MyPagerAdaptre adapter;
    private ArrayList<Fragment> list;
    private ArrayList<String> titleList;

    /**
     * Login values are copied from shared preferences in onCreate and passed unchanged to both
     * course fragments. isSelfAccount defaults to "1" when unset, and the others default to an
     * empty string.
     */
    private String userId,loginSignId,isSelfAccount,accountId,roleType,passWord;
    private String userCode;
    private SharedPrenfenceUtil sp;
    /**
     * Teacher details come from the "teacher" bundle extra; any key absent from the bundle leaves
     * its field null.
     */
    private String teacherId,teacherName,schoolName,gradeName,className,subjectName,userPhoto;
    private String classCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        setContentView(R.layout.activity_status);
        initView();
        setListener();
        sp=new SharedPrenfenceUtil(this);
        userId=sp.getStringValue("userId","");
        isSelfAccount=sp.getStringValue("isSelfAccount", "1");
        accountId=sp.getStringValue("accountId","");
        loginSignId=sp.getStringValue("loginSignId","");
        roleType = sp.getStringValue("roleType", "");
        userCode=  sp.getStringValue("userCode","");
        passWord= sp.getStringValue("passWord","");
        Bundle bundle= getIntent().getBundleExtra("teacher");
        teacherId= bundle.getString("teacherId");
        teacherName=bundle.getString("teacherName");
        classCode=bundle.getString("classCode");
        schoolName=bundle.getString("schoolName");
        gradeName=bundle.getString("gradeName");
        className=bundle.getString("className");
        subjectName=bundle.getString("subjectName");
        userPhoto=bundle.getString("userPhoto");
        setJiBenData();
        setlistData();
    }



    /**
     * The subject icon is chosen by exact match against fourteen Chinese subject names, and a null
     * or unmatched subject leaves the layout's default image. The photo is loaded only when
     * userPhoto is non-empty and is not the literal text "null".
     */
    private void setJiBenData() {
        if (TextUtils.equals("英语",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_english);
        }else if  (TextUtils.equals("语文",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_yuwen);
        }else if  (TextUtils.equals("数学",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_shuxue);
        }else if  (TextUtils.equals("地理",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_dili);
        }else if  (TextUtils.equals("化学",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_huaxue);
        }else if  (TextUtils.equals("计算机",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_jisuanji);
        }else if  (TextUtils.equals("历史",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_lishi);
        }else if  (TextUtils.equals("美术",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_meishu);
        }else if  (TextUtils.equals("生物",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_shengwu);
        }else if  (TextUtils.equals("体育",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_tiyu);
        }else if  (TextUtils.equals("物理",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_wuli);
        }else if  (TextUtils.equals("音乐",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_yinyue);
        }else if  (TextUtils.equals("政治",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_zhegnzhi);
        }else if  (TextUtils.equals("综合",subjectName)){
            subject_icon.setImageResource(R.mipmap.teacher_zonghe);
        }

        // Picasso shows the ls_2 placeholder while the image loads; when this branch is skipped
        // the view keeps whatever image the layout set.
        if (!TextUtils.isEmpty(userPhoto) && !TextUtils.equals(userPhoto,"null")){
            Picasso.with(this).load(userPhoto).placeholder(R.mipmap.ls_2).into(teacher_icon);
        }
        teacher_name.setText(teacherName);
        school_name.setText(schoolName);
        // Grade and class are joined with no separator, so "Grade 3" plus "Class 2" gives "Grade
        // 3Class 2"; a null part shows as the text "null".
        classs_name.setText(gradeName+className);
    }

    /**
     * The first tab holds a fragment whose final reQuestData argument is "1", and the second holds
     * one with "0". The fragment list and titleList are index-aligned and handed together to
     * MyPagerAdaptre.
     */
    private void setlistData() {

        titleList=new ArrayList<>();
        titleList.add("待上的课");
        titleList.add("已上的课");

        //注入标签
        courses_tabLayout.addTab(courses_tabLayout.newTab().setText(titleList.get(0)));
        courses_tabLayout.addTab(courses_tabLayout.newTab().setText(titleList.get(1)));

        TeacherCoursesFragment  fragment1 = new TeacherCoursesFragment();
        fragment1.reQuestData(userId,loginSignId,accountId,isSelfAccount,roleType,userCode,passWord,"1",teacherId,classCode,subjectName,"1");
        TeacherCoursesFragment  fragment2 = new TeacherCoursesFragment();
        fragment2.reQuestData(userId,loginSignId,accountId,isSelfAccount,roleType,userCode,passWord,"1",teacherId,classCode,subjectName,"0");
        list =new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);

        // setupWithViewPager, called next, rebuilds the tabs from this adapter, so the two tabs
        // added by hand above are replaced by the adapter's pages.
        adapter=new MyPagerAdaptre(getSupportFragmentManager(),list,titleList);
        courses_viewPager.setAdapter(adapter);
        //将TabLayout和ViewPager关联起来。
        courses_tabLayout.setupWithViewPager(courses_viewPager);

    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
    }


    /**
     * Clicks are routed by view id. Only title_left is handled, and it returns through
     * onBackPressed; any other id is ignored.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                   onBackPressed();
                    break;
            }
        }
    };

    /**
     * Every view is looked up from activity_status, so this must run after setContentView or
     * findViewById returns null.
     */
    private void initView() {
        title_left=(ImageView)findViewById(R.id.title_left);
        courses_tabLayout=(TabLayout)findViewById(R.id.courses_tabLayout);
        courses_viewPager=(ViewPager)findViewById(R.id.courses_viewPager);

        teacher_icon=(RoundImageView2) findViewById(R.id.teacher_icon);
        subject_icon=(ImageView) findViewById(R.id.subject_icon);
        teacher_name=(TextView) findViewById(R.id.teacher_name);
        school_name=(TextView) findViewById(R.id.school_name);
        classs_name=(TextView) findViewById(R.id.classs_name);

    }
}
