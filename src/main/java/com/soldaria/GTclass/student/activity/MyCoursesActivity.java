/*
 * Shows the user's courses as seven swipeable tabs with a scrolling indicator bar. onCreate builds
 * two parallel lists: the tab titles, and one MyCoursesFragment per title given that same title as
 * its type. Both are handed to IndicatorViewPager through MyAdapter. The adapter gets the page
 * count from the fragment list but reads tab text by the same index from the title list, so both
 * must keep the same length and order. The title bar's left button goes back and its right button
 * opens ScheduleActivity.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MyPagerAdaptre;
import com.soldaria.GTclass.student.home.MyCoursesFragment;
import com.soldaria.GTclass.student.pagerutil.ColorBar;
import com.soldaria.GTclass.student.pagerutil.IndicatorViewPager;
import com.soldaria.GTclass.student.pagerutil.OnTransitionTextListener;
import com.soldaria.GTclass.student.pagerutil.ScrollIndicatorView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的课程的Activity界面
 */
public class MyCoursesActivity extends AppCompatActivity {

    TabLayout courses_tabLayout;
    ViewPager courses_viewPager;
    ImageView title_left;
    ImageView course_right;

    List<Fragment> list;
    private IndicatorViewPager indicatorViewPager;
    private ArrayList<String> titleList;
    private MyPagerAdaptre adaptre;
    private ScrollIndicatorView scrollIndicatorView;


    /**
     * One listener serves both title buttons and tells them apart by view id; other ids do
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.course_right:
                    startActivity(new Intent(MyCoursesActivity.this,ScheduleActivity.class));
                    break;
            }
        }
    };

    // 查找注册控件
    private void findId() {
        title_left = ((ImageView) findViewById(R.id.title_left));
        course_right = ((ImageView) findViewById(R.id.course_right));
        scrollIndicatorView=((ScrollIndicatorView) findViewById(R.id.scrollIndicatorView));
        courses_viewPager = ((ViewPager) findViewById(R.id.courses_viewPager));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=23){//处理状态栏问题
            StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti),0);
            StatusBarUtil.setLightMode(this);//设置状态栏字体和图标呈黑色
        }else{
            StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti2),112);
        }
        setContentView(R.layout.activity_my_courses);
        // Must come before setListener, which attaches the listener to the views found here.
        findId();

        // 添加注册监听
        setListener();

        // Index order here sets tab order and must match the fragment order in list below.
        titleList = new ArrayList<>();

        titleList.add("全部");
        titleList.add("公开课");
        titleList.add("校园讲堂");
        titleList.add("校外辅导");
        titleList.add("班级课");
        titleList.add("家长会");
        titleList.add("飞羚课堂");

        MyCoursesFragment fragment1 = new MyCoursesFragment();
        // Each fragment gets the same string as its tab title, so the two lists pair up index by
        // index.
        fragment1.setType("全部");
        MyCoursesFragment fragment2 = new MyCoursesFragment();
        fragment2.setType("公开课");
        MyCoursesFragment fragment3 = new MyCoursesFragment();
        fragment3.setType("校园讲堂");
        MyCoursesFragment fragment4 = new MyCoursesFragment();
        fragment4.setType("校外辅导");
        MyCoursesFragment fragment5 = new MyCoursesFragment();
        fragment5.setType("班级课");
        MyCoursesFragment fragment6 = new MyCoursesFragment();
        fragment6.setType("家长会");
        MyCoursesFragment fragment7 = new MyCoursesFragment();
        fragment7.setType("飞羚课堂");

        // The fragments are built once here and returned by getFragmentForPage; the adapter does
        // not create new ones.
        list = new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        list.add(fragment5);
        list.add(fragment6);
        list.add(fragment7);
         // 设置滚动控件
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this,R.color.a1),ContextCompat.getColor(this,R.color.a2)).setSize(13,13));
        // The indicator bar uses color a1, the first color also given to the tab text listener.
        scrollIndicatorView.setScrollBar(new ColorBar(MyCoursesActivity.this,ContextCompat.getColor(MyCoursesActivity.this , R.color.a1) , 4));

        scrollIndicatorView.setSplitAuto(true);// 设置平铺
        // Ties the indicator strip to courses_viewPager, so a tab tap and a swipe move together.
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView , courses_viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

    }


    //注册监听
    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        course_right.setOnClickListener(onClickListener);
    }

    /**
     * Supplies one text tab and one prebuilt fragment per index from the activity's two lists.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Get the FragmentManager for Fragments inside the FragmentPager.
         * if you use FragmentActivity, replace with getSupportFragmentManager()
         * and use android.support.v4.app.FragmentManager
         *
         * @param fragmentManager
         */

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Seven pages as built in onCreate; titleList must hold at least as many entries.
            return list.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused; tab_text is inflated only when none is supplied, and
            // its root must be a TextView for the cast below.
            if (convertView == null) {
                convertView =getLayoutInflater().inflate(R.layout.tab_text, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titleList.get(position));
            // The tab width is the text width plus the dp_24 dimension. For example, 52 px of text
            // with dp_24 resolving to 72 px gives a 124 px tab.
            int witdh = getTextWidth(textView);
            textView.setWidth(witdh+getResources().getDimensionPixelOffset(R.dimen.dp_24));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change, so
            // it rebuilds them.
            return FragmentPagerAdapter.POSITION_NONE;
        }

        /**
         * Measures the drawn text with the view's own Paint. left plus width equals the bounds'
         * right edge, so any left offset of the glyphs is included. Returns 0 for a null view.
         */
        private int getTextWidth(TextView textView) {
            int width = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                Paint paint = textView.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                width = bounds.left + bounds.width();
            }
            return width;
        }
    }
}
