/*
 * Teacher screen showing two pages of courses, pending and finished, each a
 * CurriculumMoreFragment, switched by tabs bound to a ViewPager. onCreate sets the layout, wires
 * the back button and calls initPager. initPager either makes fresh fragments or takes back the
 * ones that onSaveInstanceState stored under the keys fragment1 and fragment2. Both fragments get
 * a time band type before the adapter is built, and the order of the fragment list drives the
 * order of pages and tabs.
 */
package com.soldaria.GTclass.teacher.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.adapter.TPagerAdaptre;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.fragment.CurriculumMoreFragment;

import java.util.ArrayList;
import java.util.List;

public class CurriculumMoreActivity extends BaseActivity {

    ImageView title_back;
    TabLayout curriculum_tabLayout;
    ViewPager curricu_viewPager;
    List<Fragment> list;
    private ArrayList<String> titleList;
    private TPagerAdaptre adaptre;

    /**
     * Kept as fields so onSaveInstanceState can store them; both are assigned in initPager.
     */
    private CurriculumMoreFragment fragment1, fragment2;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_back:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void findId() {
        super.findId();
        title_back = (ImageView) findViewById(R.id.title_back);
        curriculum_tabLayout = (TabLayout) findViewById(R.id.curriculum_tabLayout);
        curricu_viewPager = (ViewPager) findViewById(R.id.curricu_viewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment only accepts a fragment attached to this manager, so an unadded fragment is
        // skipped and initPager builds a new one on restore.
        if (fragment1.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "fragment1", fragment1);
        }
        if (fragment2.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "fragment2", fragment2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_curricu_more);
        setListener();
        initPager(savedInstanceState);
    }

    private void setListener() {
        // title_back is only set in findId, so findId has to have run before this call or this
        // line throws.
        title_back.setOnClickListener(onClickListener);
    }

    private void initPager(Bundle savedInstanceState) {
        titleList = new ArrayList<String>();
        titleList.add("待进行");
        titleList.add("已结束");

        curriculum_tabLayout.addTab(curriculum_tabLayout.newTab().setText(titleList.get(0)));
        curriculum_tabLayout.addTab(curriculum_tabLayout.newTab().setText(titleList.get(1)));
        if (savedInstanceState == null) {
            fragment1 = new CurriculumMoreFragment();
            fragment2 = new CurriculumMoreFragment();
        } else {
            // A missing key gives null and a wrong stored type throws on the cast; either way a
            // new fragment takes its place.
            try {
                fragment1 =
                        (CurriculumMoreFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment1");
                if (fragment1 == null) {
                    fragment1 = new CurriculumMoreFragment();
                }
            } catch (Exception e) {
                if (fragment1 == null) {
                    fragment1 = new CurriculumMoreFragment();
                }
            }

            try {
                fragment2 =
                        (CurriculumMoreFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment2");
                if (fragment2 == null) {
                    fragment2 = new CurriculumMoreFragment();
                }
            } catch (Exception e) {
                if (fragment2 == null) {
                    fragment2 = new CurriculumMoreFragment();
                }
            }

        }
        list = new ArrayList<Fragment>();
        list.add(fragment1);
        list.add(fragment2);
        // Type "1" goes to the first page, titled 待进行, and "0" to the second, 已结束, matching the
        // order of titleList.
        fragment1.setTimeBandType("1");
        fragment2.setTimeBandType("0");
        adaptre = new TPagerAdaptre(getSupportFragmentManager(), list, titleList);
        curricu_viewPager.setAdapter(adaptre);
        // setupWithViewPager rebuilds the tabs from the adapter, so the two tabs added above are
        // replaced and tab clicks and swipes stay in step.
        curriculum_tabLayout.setupWithViewPager(curricu_viewPager);
    }
}
