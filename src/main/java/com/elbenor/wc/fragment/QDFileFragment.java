/*
 * Lists files in tabs: the first tab shows incoming file messages from QDMessageDao, and the later
 * tabs show files found directly inside fixed folder lists under external storage. loadFiles fills
 * all three lists before the pager adapter exists, so pages read them as they are built. Each page
 * is a ListView made on demand, and a click hands the item to the host QDFilesActivity. A single
 * shared empty stub is hidden or shown to match the data of the selected page.
 */
package com.elbenor.wc.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDMessageDao;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDFilesActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AccListUtil;
import unnamed.FileListAdapter;
import unnamed.ItemClickListener;
import unnamed.PagerAdapterBase;

public class QDFileFragment extends QDBaseFragment {

    private List<QDMessage> fileMessages;
    private List<File> wechatFiles, qqFiles;
    private String storageRoot;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewStub emptyStub;
    private String[] tabTitles;
    private FilePagerAdapter pagerAdapter;

    /**
     * Paths are relative to storageRoot; folders that are missing or not directories are skipped.
     */
    private static final String[] WECHAT_DIRS = new String[]{
            "/tencent/MicroMsg/WeiXin",
            "/Android/data/com.tencent.mm/MicroMsg/Download"
    };

    private static final String[] QQ_DIRS = new String[]{
            "/tencent/QQ_Images",
            "/tencent/QQfile_recv",
            "/tencent/TencentVideo",
            "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
            "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/photo"
    };

    /**
     * Keeps only visible, non-empty files with a dot in the name; e.g. "readme" or a zero-byte
     * "a.txt" is rejected.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.exists() && !pathname.isHidden()
                    && pathname.length() > 0 && pathname.getName().contains(".") && !pathname.isDirectory();
        }
    };

    public static QDFileFragment newInstance() {
        QDFileFragment fragment = new QDFileFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFiles();

        String[] tabs = context.getResources().getStringArray(R.array.file_tabs);
        int length = tabs.length;

        //init tabs
        tabTitles = new String[length + 1];
        tabTitles[0] = getString(R.string.app_name);
        for (int i = 0; i < length; i++) {
            tabTitles[i + 1] = tabs[i];
        }

        pagerAdapter = new FilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // called with the newly selected page
            @Override
            public void onPageSelected(int position) {
                // Hidden first, then shown again only if the selected page's list is empty; before
                // any page change the stub state comes from onCreateView and loadFiles.
                emptyStub.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        if (fileMessages.size() == 0) {
                            emptyStub.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (wechatFiles == null || wechatFiles.size() == 0) {
                            emptyStub.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        if (qqFiles == null || qqFiles.size() == 0) {
                            emptyStub.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        emptyStub = rootView.findViewById(R.id.view_stub);
        // Visible by default; loadFiles hides it once file messages exist.
        emptyStub.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Only the top level of each folder is read, with no recursion; a folder that cannot be listed
     * returns null and adds nothing.
     */
    private List<File> scanFiles(String[] folders) {
        List<File> result = new ArrayList<>();
        int size = folders.length;
        for (int i = 0; i < size; i++) {
            String directory = storageRoot + folders[i];
            File root = new File(directory);
            if (!root.exists() || !root.isDirectory()) {
                continue;
            }

            File[] folder = root.listFiles(fileFilter);
            if (folder != null) {
                result.addAll(Arrays.asList(folder));
            }
        }
        return result;
    }

    private void loadFiles() {
        // Folder lists are resolved against the external storage root.
        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileMessages = QDMessageDao.getInstance().getFileMessageListIn();

        List<File> fileList = scanFiles(WECHAT_DIRS);
        // Each folder list is sorted with AccListUtil before it is stored.
        AccListUtil.sort(fileList);
        wechatFiles = fileList;

        fileList = scanFiles(QQ_DIRS);
        AccListUtil.sort(fileList);
        qqFiles = fileList;

        // Only the first tab's data decides the initial stub state.
        if (fileMessages.size() != 0) {
            emptyStub.setVisibility(View.GONE);
        }
    }

    class FilePagerAdapter extends PagerAdapterBase {

        public FilePagerAdapter() {
            super();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its ListView, so it is removed from the container directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ListView listView = new ListView(context);
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            // The flag tells the adapter that page 0 holds messages rather than files.
            final FileListAdapter adapter = new FileListAdapter(context, position == 0);
            listView.setAdapter(adapter);

            //set data
            if (position == 0) {
                adapter.setMessages(fileMessages);
            } else if (position == 1) {
                adapter.setFiles(wechatFiles);
            } else {
                adapter.setFiles(qqFiles);
            }

            container.addView(listView, params);
            listView.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                    // The item is passed as the adapter returns it; the host must be
                    // QDFilesActivity for the cast to work.
                    Object object = adapter.getItem(position);
                    ((QDFilesActivity) getActivity()).handleSelection(object);
                }
            });
            return listView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the ListView itself as the page object.
            return view == object;
        }
    }
}
