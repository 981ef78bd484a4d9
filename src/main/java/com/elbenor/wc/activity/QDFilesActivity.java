/*
 * Lets the user pick either a message file or a file from phone storage, switching between two
 * fragments that are kept alive and hidden or shown. Picks arrive through handleSelection: a
 * QDMessage or a regular file ends the screen with RESULT_OK, while a directory only extends the
 * breadcrumb. isFromMessage records which source is showing. In the phone view, back walks
 * currentFile up one level and pops selectFileName until it reaches the storage root. The bottom
 * layout is shown only when opened with "isFromChat".
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.longchat.base.bean.QDMessage;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDFileFragment;
import com.elbenor.wc.fragment.QDFilePhoneFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentTransaction;

public class QDFilesActivity extends QDBaseActivity implements View.OnClickListener{
    public TextView tv_title;
    public TextView tv_path;
    public TextView tv_select;
    public LinearLayout ll_pop_layout;

    public TextView tv_msg_file;
    public TextView tv_phone_storage;

    public LinearLayout ll_bottom_layout;

    public boolean isFromChat;

    public Fragment mContent;
    public QDFileFragment messageFileFragment;
    public QDFilePhoneFragment phoneFileFragment;

    public boolean isFromMessage; //是否是来自消息选择文件
    /**
     * Last directory entered in the phone view. It is null until a directory is picked.
     */
    public File currentFile;
    /**
     * Names of the directories entered, one per level, which updatePathText joins into the
     * breadcrumb. Each entry added in handleSelection is removed by one back step in the phone
     * view.
     */
    public List<String> selectFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so they are already in place when the base
        // class's onCreate runs.
        fullScreen = true;
        lightStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        initViews();
        selectFileName = new ArrayList<>();
        // Each fragment is created once and reused by switchFragment, so hiding one keeps its
        // state.
        messageFileFragment = QDFileFragment.newInstance();
        phoneFileFragment = QDFilePhoneFragment.newInstance();

        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        if(isFromChat) {
            isFromMessage = true;
            ll_bottom_layout.setVisibility(View.VISIBLE);
            switchFragment(messageFileFragment);
            tv_select.setText(R.string.message_file);
            tv_title.setText(R.string.message_file);
        } else {
            isFromMessage = false;
            ll_bottom_layout.setVisibility(View.GONE);
            switchFragment(phoneFileFragment);
            tv_select.setText(R.string.phone_file);
            tv_title.setText(R.string.phone_file);
        }
    }

    public final void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_path = findViewById(R.id.tv_path);
        tv_select = findViewById(R.id.tv_select);
        ll_pop_layout = findViewById(R.id.ll_pop_layout);

        tv_msg_file = findViewById(R.id.tv_msg_file);
        tv_phone_storage = findViewById(R.id.tv_phone_storage);

        ll_bottom_layout = findViewById(R.id.ll_bottom_layout);
        tv_select.setOnClickListener(this);
        ll_pop_layout.setOnClickListener(this);
        tv_msg_file.setOnClickListener(this);
        tv_phone_storage.setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if(isFromMessage) {
            super.onBackPressed();
        } else {
            // In the phone view, back goes up one level, drops the last breadcrumb name and
            // reloads the list. At the storage root, or before any directory is picked, back
            // leaves the screen.
            if(currentFile != null && !currentFile.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                currentFile = currentFile.getParentFile();
                selectFileName.remove(selectFileName.size() -1);
                updatePathText();
                phoneFileFragment.loadFiles(currentFile);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select:
                // The select text toggles the popup, and tapping the popup itself closes it.
                if(ll_pop_layout.getVisibility() == View.VISIBLE) {
                    ll_pop_layout.setVisibility(View.GONE);
                } else {
                    ll_pop_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_pop_layout:
                if(ll_pop_layout.getVisibility() == View.VISIBLE) {
                    ll_pop_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_msg_file:
                // The fragment is switched only when the other one is showing, so the current
                // fragment is not hidden and then shown again.
                if(mContent instanceof QDFilePhoneFragment) {
                    switchFragment(messageFileFragment);
                }
                isFromMessage = true;
                ll_pop_layout.setVisibility(View.GONE);
                tv_select.setText(R.string.message_file);
                tv_title.setText(R.string.message_file);
                // The breadcrumb is hidden for message files. selectFileName is kept, so choosing
                // phone storage again restores it through updatePathText.
                tv_path.setVisibility(View.GONE);
                break;
            case R.id.tv_phone_storage:
                if(mContent instanceof QDFileFragment) {
                    switchFragment(phoneFileFragment);
                }
                isFromMessage = false;
                ll_pop_layout.setVisibility(View.GONE);
                tv_select.setText(R.string.phone_file);
                tv_title.setText(R.string.phone_file);
                updatePathText();
                break;
            case R.id.iv_close:
            // The close icon and the title both finish the screen without setting a result.
            case R.id.ll_title:
                finish();
                break;
            default:
                break;
        }
    }

    public final void updatePathText() {
        // For example, ["DCIM","Camera"] shows "DCIM/Camera", and an empty list hides the
        // breadcrumb.
        if(selectFileName.size() == 0) {
            tv_path.setVisibility(View.GONE);
        } else {
            tv_path.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            for(String str : selectFileName) {
                builder.append(str);
                builder.append("/");
            }
            String fileName = builder.toString();
            tv_path.setText(fileName.substring(0, fileName.length() -1));
        }
    }

    /**
     * The first time a fragment is shown, it is added with its class name as the tag. Later
     * switches only hide mContent and show the target fragment. mContent then becomes the target,
     * so the next switch knows which fragment to hide.
     */
    public final void switchFragment(Fragment to) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (!to.isAdded()) { // 先判断是否被add过
            if (mContent != null) {
                transaction.hide(mContent); // 隐藏当前的fragment
            }
            transaction.add(R.id.fl_container_layout, to, to.getClass().getName()); // add下一个到Activity中
        } else {
            // The target being added means an earlier call to this method added it and set
            // mContent.
            transaction.hide(mContent); // 隐藏当前的fragment
            transaction.show(to); // 显示下一个
        }
        mContent = to;

        transaction.commit();

    }

    /**
     * A QDMessage or a non-directory File finishes the screen with RESULT_OK. The extra is
     * "message" for a QDMessage and "filePath" with the absolute path for a file. For a directory,
     * only currentFile and the breadcrumb change here.
     */
    public void handleSelection(Object o) {
        if(o instanceof QDMessage) {
            QDMessage message = (QDMessage) o;
            Intent intent = new Intent();
            intent.putExtra("message", message);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Anything that is not a QDMessage is cast to File.
            File file = (File) o;
            currentFile = file;
            if(currentFile.isDirectory()) {
                selectFileName.add(file.getName());
                updatePathText();
            } else {
                Intent intent = new Intent();
                intent.putExtra("filePath", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
