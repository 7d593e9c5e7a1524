/*
 * Shows past courses in seven tabs. Each tab is an OldCoursesFragment page in a ViewPager, linked
 * through IndicatorViewPager to a scrolling tab strip. onCreate binds the views, wires the
 * listeners, then builds or restores the pages. The fragment fields are shared by the save hook,
 * the adapter and the search box. Text typed in the search bar is pushed to every page through
 * setSeachName. The header switches between a normal title bar and a search bar.
 */
package com.soldaria.GTclass.student.activity;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MyPagerAdaptre;
import com.soldaria.GTclass.student.home.OldCoursesFragment;
import com.soldaria.GTclass.student.pagerutil.ColorBar;
import com.soldaria.GTclass.student.pagerutil.IndicatorViewPager;
import com.soldaria.GTclass.student.pagerutil.OnTransitionTextListener;
import com.soldaria.GTclass.student.pagerutil.ScrollIndicatorView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class OldCouresActivity extends AppCompatActivity {

    RelativeLayout title_1;
    FrameLayout title_2;

    ImageView teacher_teft;
    ImageView teacher_add;
    ImageView teacher_sousuo;
    EditText teacher_edit;
    TextView teacher_sousuo_cancle;


    /**
     * Pages in tab order. Index i here must match index i of titleList, because the adapter reads
     * the tab label and the page with the same index.
     */
    List<Fragment>list;

    private MyPagerAdaptre adaptre;
    /**
     * Created or restored in initViewPagerFragment. onSaveInstanceState and the search watcher use
     * them directly, so they must be assigned before either can run.
     */
    private OldCoursesFragment fragment1,fragment2,fragment3,fragment4,fragment5,fragment6,fragment7;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Tab labels, in the same order as the setType values given to the fragments.
     */
    private ArrayList<String> titleList;

    ScrollIndicatorView scrollIndicatorView;
    ViewPager courses_viewPager;

    /**
     * Saves each fragment that is currently attached, under keys fragment1 to fragment7, the same
     * keys initViewPagerFragment reads back. Fragments not yet added are skipped, so on restore
     * those slots get new instances.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragment1.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment1",fragment1);
        }
        if (fragment2.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment2",fragment2);
        }
        if (fragment3.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment3",fragment3);
        }
        if (fragment4.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment4",fragment4);
        }
        if (fragment5.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment5",fragment5);
        }
        if (fragment6.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment6",fragment6);
        }
        if (fragment7.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment7",fragment7);
        }

    }

    /**
     * Binds the view fields from activity_oldcoures. It must run after setContentView and before
     * setListener and initViewPagerFragment, which use these fields.
     */
    private void findId() {
        title_1=(RelativeLayout)findViewById(R.id.title_1);
        title_2=(FrameLayout)findViewById(R.id.title_2);

        teacher_teft=(ImageView)findViewById(R.id.teacher_teft);
        teacher_add=(ImageView)findViewById(R.id.teacher_add);
        teacher_sousuo=(ImageView)findViewById(R.id.teacher_sousuo);
        teacher_edit=(EditText)findViewById(R.id.teacher_edit);
        teacher_sousuo_cancle=(TextView)findViewById(R.id.teacher_sousuo_cancle);

        scrollIndicatorView=(ScrollIndicatorView)findViewById(R.id.scrollIndicatorView);
        courses_viewPager=(ViewPager)findViewById(R.id.courses_viewPager);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Light status-bar mode needs API 23. From M up the status bar gets one color with alpha 0
        // plus light mode; older versions get a different color with alpha 112.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        }else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2),112);
        }
        setContentView(R.layout.activity_oldcoures);
        // Views are bound first because the listeners and the pager setup both use them.
        findId();
        setListener();

        initViewPagerFragment(savedInstanceState);


    }

    /**
     * 1、创建多个页面存入ArryList中
     * 2、初始化fragment，设置fragment类型
     * 3、设置滑块监听
     * 4、滑块初始化，动画效果，左右滑动
     */
    private void initViewPagerFragment(Bundle savedInstanceState) {

        // Seven labels, one per tab; getViewForTab reads label i from here.
        titleList=new ArrayList<>();
        titleList.add("全部");
        titleList.add("公开课");
        titleList.add("校园讲堂");
        titleList.add("校外辅导");
        titleList.add("班级课");
        titleList.add("家长会");
        titleList.add("飞羚课堂");

        // Fresh start: all seven pages are created new.
        if (savedInstanceState==null){
            fragment1=new OldCoursesFragment();
            fragment2=new OldCoursesFragment();
            fragment3=new OldCoursesFragment();
            fragment4=new OldCoursesFragment();
            fragment5=new OldCoursesFragment();
            fragment6=new OldCoursesFragment();
            fragment7=new OldCoursesFragment();
        }else {
            // After recreation, each slot reuses the fragment the FragmentManager kept under the
            // key written in onSaveInstanceState. A missing key gives null and a failed lookup
            // throws; in either case a new page is created, so every field ends up non-null.
            try {
                fragment1=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment1");
                if (fragment1==null){
                    fragment1=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment1==null){
                    fragment1=new OldCoursesFragment();
                }
            }
            try {
                fragment2=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment2");
                if (fragment2==null){
                    fragment2=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment2==null){
                    fragment2=new OldCoursesFragment();
                }
            }
            try {
                fragment3=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment3");
                if (fragment3==null){
                    fragment3=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment3==null){
                    fragment3=new OldCoursesFragment();
                }
            }
            try {
                fragment4=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment4");
                if (fragment4==null){
                    fragment4=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment4==null){
                    fragment4=new OldCoursesFragment();
                }
            }

            try {
                fragment5=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment5");
                if (fragment5==null){
                    fragment5=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment5==null){
                    fragment5=new OldCoursesFragment();
                }
            }
            try {
                fragment6=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment6");
                if (fragment6==null){
                    fragment6=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment6==null){
                    fragment6=new OldCoursesFragment();
                }
            }
            try {
                fragment7=(OldCoursesFragment)getSupportFragmentManager().getFragment(savedInstanceState,"fragment7");
                if (fragment7==null){
                    fragment7=new OldCoursesFragment();
                }
            }catch (Exception e){
                if (fragment7==null){
                    fragment7=new OldCoursesFragment();
                }
            }
        }

        // The type is applied to restored and new instances alike, so each page's category follows
        // its position whichever path created it.
        fragment1.setType("全部");
        fragment2.setType("公开课");
        fragment3.setType("校园讲堂");
        fragment4.setType("校外辅导");
        fragment5.setType("班级课");
        fragment6.setType("家长会");
        fragment7.setType("飞羚课堂");

        // The order here sets the page order and must match titleList. For example, index 2 shows
        // fragment3 under the third label.
        list = new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        list.add(fragment5);
        list.add(fragment6);
        list.add(fragment7);

        // Selected and unselected tab text use colors a1 and a2, both at size 13, so only the
        // color changes during a transition. The scroll bar is a ColorBar in a1.
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(ContextCompat.getColor(this,R.color.a1), ContextCompat.getColor(this,R.color.a2))
                .setSize(13,13));
        scrollIndicatorView.setScrollBar(new ColorBar(this,ContextCompat.getColor(this,R.color.a1),4));
        scrollIndicatorView.setSplitAuto(true);
        // The adapter is set last, so list and titleList are already filled when the pager first
        // asks for getCount.
        indicatorViewPager=new IndicatorViewPager(scrollIndicatorView,courses_viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

    }
    /**
     * 设置点击监听
     */
    private void setListener() {
        // Back, search and cancel share one listener that dispatches on the view id.
        teacher_teft.setOnClickListener(onClickListener);
        teacher_sousuo.setOnClickListener(onClickListener);
        teacher_sousuo_cancle.setOnClickListener(onClickListener);

        teacher_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every change is sent to all seven pages, not only the visible one. This includes the
            // empty string set by the cancel button.
            @Override
            public void afterTextChanged(Editable editable) {
                fragment1.setSeachName(editable.toString());
                fragment2.setSeachName(editable.toString());
                fragment3.setSeachName(editable.toString());
                fragment4.setSeachName(editable.toString());
                fragment5.setSeachName(editable.toString());
                fragment6.setSeachName(editable.toString());
                fragment7.setSeachName(editable.toString());
            }
        });
    }
    /**
     * 设置头部搜索布局的显示与隐藏的切换
     */

    View.OnClickListener onClickListener=new View.OnClickListener() {
        // The search icon hides title_1 and shows title_2. Cancel reverses that and clears the
        // field, which through the text watcher also resets every page's search name.
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.teacher_teft:
                    //返回
                    onBackPressed();
                    break;
                case R.id.teacher_sousuo:
                    title_1.setVisibility(View.GONE);
                    title_2.setVisibility(View.VISIBLE);
                    break;
                case R.id.teacher_sousuo_cancle:
                    title_1.setVisibility(View.VISIBLE);
                    title_2.setVisibility(View.GONE);
                    teacher_edit.setText("");
                    break;
            }
        }
    };

    /**
     * Reads tab labels and pages by index from the activity's titleList and list.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

        public MyAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The count comes from list, so titleList needs at least as many entries for
            // getViewForTab.
            return list.size();
        }

        @Override
        public View getViewForTab(int i, View convertView, ViewGroup viewGroup) {
            // A recycled tab view is reused when one is given. The cast below relies on tab_text
            // having a TextView as its root.
            if (convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.tab_text,viewGroup,false);

            }
            TextView textView=(TextView)convertView;
            textView.setText(titleList.get(i));
            // Tab width is the measured text width plus dp_24. For example, text measuring 52 px
            // with dp_24 at 36 px gives an 88 px tab.
            int witdh=getTextWidth(textView);
            textView.setWidth(witdh+getResources().getDimensionPixelOffset(R.dimen.dp_24));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            return list.get(i);
        }

        /**
         * POSITION_NONE reports every page as changed, so on a data-set change the pager drops and
         * re-creates its pages instead of keeping them.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        //计算文字的宽度：
        private int getTextWidth(TextView textView) {
            // A null view counts as zero width.
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width is the right edge of the text bounds, so any left offset is
            // included. For example, left 2 and width 50 give 52.
            int width = bounds.left + bounds.width();
            return width;
        }
    }

}
