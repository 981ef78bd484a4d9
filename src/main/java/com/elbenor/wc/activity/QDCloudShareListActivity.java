/*
 * Shows two share lists as tabs, each a fragment created with index 0 or 1, under a title bar with
 * cancel and select-all buttons. Both title buttons act on the fragment of the current page. When
 * the page changes, the buttons' visibility and the select-all label are set again from the new
 * fragment's editing and all-selected state. The public setters let other code show the buttons or
 * change the right button's label.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDCloudShareListFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleClickListener;
import unnamed.ShareListPagerAdapter;

public class QDCloudShareListActivity extends QDBaseActivity
{
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public String[] titles;
    public ShareListPagerAdapter pagerAdapter;
    public List<Fragment> fragments;

    /**
     * Shows or hides the cancel and select-all buttons together.
     */
    public void setButtonsVisibility(int visibility)
    {
        titleRightText.setVisibility(visibility);
        titleFuncText.setVisibility(visibility);
    }

    public void setButtonText(int textRes)
    {
        titleRightText.setText(textRes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initTitleBar();
        titleBackText.setText(R.string.share_list);

        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);

        titleFuncText.setText(R.string.str_cancel);
        titleRightText.setText(R.string.all_selected);

        // The string array supplies the tab titles and is passed to the adapter together with the
        // fragments.
        titles = context.getResources().getStringArray(R.array.cloud_share_list);

        fragments = new ArrayList<>();
        fragments.add(QDCloudShareListFragment.newInstance(0));
        fragments.add(QDCloudShareListFragment.newInstance(1));

        pagerAdapter = new ShareListPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {}

            @Override
            public void onPageScrollStateChanged(int position)
            {}

            @Override
            public void onPageSelected(int position)
            {
                // Reads the state of the newly shown fragment, so the title bar never keeps the
                // previous tab's edit mode or selection label.
                QDCloudShareListFragment fragment =
                        (QDCloudShareListFragment)pagerAdapter.getItem(position);

                if (fragment.isEditing())
                {
                    setButtonsVisibility(View.VISIBLE);
                }
                else
                {
                    setButtonsVisibility(View.GONE);
                }

                // The right button reads "unselect all" when every item is already selected, and
                // "select all" otherwise.
                if (fragment.isAllSelected())
                {
                    titleRightText.setText(R.string.all_unselected);
                }
                else
                {
                    titleRightText.setText(R.string.all_selected);
                }
            }
        });
        titleFuncText.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                ((QDCloudShareListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).cancelEdit();
            }
        });
        titleRightText.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                ((QDCloudShareListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).toggleSelectAll();
            }
        });
    }
}
