/*
 * Shows one class's detail screen as two swipeable tabs: a message fragment and a member fragment,
 * titled with the class name from the launching intent. onCreate reads className, classId and
 * classType from the intent. initFragment then builds or restores the two fragments with those
 * values as arguments and binds them to the ViewPager and TabLayout. onSaveInstanceState stores
 * the attached fragments in the fragment manager so a recreated activity reuses them, and
 * onBackPressed lets the member page handle Back first.
 */
package com.soldaria.GTclass.teacher.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.adapter.TPagerAdaptre;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.fragment.TClassDtailMessageFragment;
import com.soldaria.GTclass.teacher.fragment.TClassDtailStudentFragment;

import java.util.ArrayList;
import java.util.List;

public class TClassDetailsActivity extends BaseActivity{

    ImageView title_left;
    TextView title_name;
    TabLayout tabLayout;
    ViewPager viewPager;


    /**
     * Set only in initFragment; onSaveInstanceState and onBackPressed dereference them, so they
     * rely on onCreate having run initFragment first.
     */
    private TClassDtailMessageFragment fragment1;
    private TClassDtailStudentFragment fragment2;
    List<Fragment> list;
    private ArrayList<String> titleList;

    String className;
    String classId;
    String classType;
    private TPagerAdaptre adaptre;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Saves each fragment under its key only when it is attached, because putFragment throws for a
     * fragment the manager does not hold; a fragment that was never added is rebuilt on restore
     * instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(fragment1.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment1",fragment1);
        }
        if(fragment2.isAdded()){
            getSupportFragmentManager().putFragment(outState,"fragment2",fragment2);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_class_details);

        // A missing extra yields null, which then flows into the title and into both fragments'
        // arguments.
        className = getIntent().getStringExtra("className");
        classId = getIntent().getStringExtra("classId");
        classType = getIntent().getStringExtra("classType");


        // Must run after the three extras are read, since the arguments bundle is built from them.
        initFragment(savedInstanceState);

        title_name.setText(className);
        setListener();
    }

    private void setListener(){
        title_left.setOnClickListener(onClickListener);

    }



    private void initFragment(Bundle savedInstanceState){
        // The titles feed both the tabs added here and the adapter's page titles; index 0 is the
        // message page, index 1 the member page.
        titleList = new ArrayList<>();

        titleList.add("消息");
        titleList.add("成员");
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));

        // The same bundle object is given to both newly created fragments.
        Bundle args = new Bundle();
        args.putString("classId",classId);
        args.putString("classType",classType);
        args.putString("className",className);
        if(savedInstanceState==null){
            fragment1 = new TClassDtailMessageFragment();
            fragment1.setArguments(args);
            fragment2 = new TClassDtailStudentFragment();
            fragment2.setArguments(args);
        }else{
            try{
                fragment1 = (TClassDtailMessageFragment) getSupportFragmentManager().getFragment(savedInstanceState,"fragment1");
                if(fragment1 == null){
                    fragment1 = new TClassDtailMessageFragment();
                    fragment1.setArguments(args);
                }
            }catch (Exception e){
                if(fragment1 == null){
                    fragment1 = new TClassDtailMessageFragment();
                    fragment1.setArguments(args);
                }
            }
            try{
                fragment2 = (TClassDtailStudentFragment) getSupportFragmentManager().getFragment(savedInstanceState,"fragment2");
                if(fragment2 == null){
                    fragment2 = new TClassDtailStudentFragment();
                    fragment2.setArguments(args);
                }
            }catch (Exception e){
                if(fragment2 == null){
                    fragment2 = new TClassDtailStudentFragment();
                    fragment2.setArguments(args);
                }
            }
        }


        // Order matters: position 0 is fragment1 and position 1 is fragment2, which onBackPressed
        // relies on when it checks getCurrentItem()==1.
        list = new ArrayList<>();
        list.add(fragment1);
        list.add(fragment2);
        adaptre = new TPagerAdaptre(getSupportFragmentManager(), list,titleList);
        viewPager.setAdapter(adaptre);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the two
        // tabs added by hand above.
        tabLayout.setupWithViewPager(viewPager);


    }

    /**
     * The title back arrow goes through onBackPressed, so it gets the same member-page handling as
     * the system Back key.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    TClassDetailsActivity.this.onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // the member tab may consume the back press itself
        if(viewPager.getCurrentItem()==1 && fragment2.onBackPressed()){

        }else{
            // Reached on the message page, or on the member page when the fragment returns false.
            super.onBackPressed();
        }
    }
}
