/*
 * Shows downloads and uploads as two tabs and provides a "clear all" title button for the visible
 * tab. The activity holds both fragments and the adapter serves them by position: 0 is downloads
 * and 1 is uploads. The adapter updates the fields whenever the ViewPager attaches a fragment, so
 * the button reaches the instance that is actually shown.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDCloudDownloadFragment;
import com.elbenor.wc.fragment.QDCloudUploadFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleClickListener;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class QDCloudTransActivity extends QDBaseActivity
{
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public QDCloudDownloadFragment downloadFragment;
    public QDCloudUploadFragment uploadFragment;


    public String[] titles;
    public TransPagerAdapter pagerAdapter;
    public List<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        initTitleBar();

        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);

        titleBackText.setText(R.string.cloud_tran);
        titles = getResources().getStringArray(R.array.cloud_transform);

        // Unlike the share list, this button is always visible and has one action: clearing the
        // current tab.
        titleRightText.setText(R.string.all_clear);
        titleRightText.setVisibility(View.VISIBLE);

        fragments = new ArrayList<>();
        downloadFragment = new QDCloudDownloadFragment();
        uploadFragment = new QDCloudUploadFragment();
        fragments.add(downloadFragment);
        fragments.add(uploadFragment);

        // The behavior value 1 is the FragmentPagerAdapter mode in which only the current page is
        // resumed.
        pagerAdapter = new TransPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        titleRightText.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // Position 0 is downloads, matching the order in which the fragments were added
                // above.
                if (viewPager.getCurrentItem() == 0)
                {
                    downloadFragment.clearAll();
                }
                else
                {
                    uploadFragment.clearAll();
                }
            }
        });
    }

    public class TransPagerAdapter extends FragmentPagerAdapter
    {
        public TransPagerAdapter(FragmentManager fm, int behavior)
        {
            super(fm, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position)
        {
            // Serves the instances created in onCreate; the FragmentManager calls this only when
            // it has no fragment for the position.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The FragmentManager can return a fragment it restored instead of calling getItem,
            // for example after the activity is recreated, so the fields are reassigned to the
            // attached instances.
            Object item = super.instantiateItem(container, position);
            if (item instanceof QDCloudUploadFragment)
            {
                uploadFragment = (QDCloudUploadFragment) item;
            }
            else if (item instanceof QDCloudDownloadFragment)
            {
                downloadFragment = (QDCloudDownloadFragment) item;
            }
            return item;
        }

        @Override
        public int getCount()
        {
            // The count comes from the title array, so that array must not list more entries than
            // the fragments list has, or getItem would index past its end.
            return titles.length;
        }
    }
}
