/*
 * Shows three task lists as swipeable tabs and opens the task-creation screen from a floating
 * button. onCreate reads the tab titles from the task_title array and builds one fragment per list
 * in a fixed order. It hands both to an inner pager adapter that reads the titles and fragments
 * fields of the outer activity, so position i pairs titles[i] with fragments.get(i).
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDCCTaskFragment;
import com.elbenor.wc.fragment.QDExecutorTaskFragment;
import com.elbenor.wc.fragment.QDSelfTaskFragment;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 描述：app 功能页面
 */
public class QDTaskListActivity extends QDBaseActivity {
    public String[] titles;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TaskPagerAdapter adapter;

    public List<Fragment> fragments;
    public QDSelfTaskFragment selfTaskFragment;
    public QDExecutorTaskFragment executorTaskFragment;
    public QDCCTaskFragment ccTaskFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        initTitleBar();

        titles = getResources().getStringArray(R.array.task_title);
        tabLayout = super.findViewById(R.id.tab_layout);
        viewPager = super.findViewById(R.id.view_pager);

        titleBackText.setText(R.string.task_title);

        fragments = new ArrayList<>();
        selfTaskFragment = new QDSelfTaskFragment();
        executorTaskFragment = new QDExecutorTaskFragment();
        ccTaskFragment = new QDCCTaskFragment();

        fragments.add(selfTaskFragment);
        fragments.add(executorTaskFragment);
        fragments.add(ccTaskFragment);

        // Behavior value 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only
        // the page on screen reaches the resumed state.
        adapter = new TaskPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 keeps both neighbours of the current page alive, so none of the three pages
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        super.findViewById(R.id.float_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, QDTaskCreateActivity.class));
            }
        });
    }


    public class TaskPagerAdapter extends FragmentPagerAdapter {

        public TaskPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from titles while getItem reads fragments, so task_title must
            // hold exactly as many entries as fragments (three) for every position to resolve.
            return titles.length;
        }
    }
}
