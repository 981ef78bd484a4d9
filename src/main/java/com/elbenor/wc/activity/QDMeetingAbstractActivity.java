/*
 * Shows a meeting summary taken from the intent and, when the caller allows modification, lets the
 * user edit and save it. Save is enabled only while the text is non-empty and differs from the
 * original. Saving sends the text as the summary field for the meeting id. On success the text is
 * returned to the caller under info with RESULT_OK; on error only a toast is shown and the screen
 * stays open.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.SingleClickListener;

/**
 * 功能描述 会议摘要界面
 */
public class QDMeetingAbstractActivity extends QDBaseActivity implements TextWatcher {

    public EditText contentEdit;
    public Button saveButton;
    public String originalInfo;
    public boolean modifiable;
    public String meetingId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_abstract);  //加载会议摘要的布局
        initTitleBar();     //初始化标题栏
        contentEdit = findViewById(R.id.et_content);  //内容编辑框
        saveButton = findViewById(R.id.btn_save);    //保存按钮
        titleBackText.setText(R.string.meeting_abstract);   //会议摘要
        meetingId = getIntent().getStringExtra("meetingId");  //会议id
        // 是否可修改
        modifiable = getIntent().getBooleanExtra("isModify", false);
        originalInfo = getIntent().getStringExtra("info"); //原来数据
        // The watcher is added later in this method, so setting the initial text here does not
        // trigger onTextChanged.
        contentEdit.setText(originalInfo);    //设置编辑框 信息
        // Places the cursor after the existing text.
        contentEdit.setSelection(contentEdit.length());

        if (!modifiable) {   //不可修改
            contentEdit.setEnabled(false);   //不可编辑
            saveButton.setVisibility(View.GONE);  //隐藏保存按钮
            // A read-only empty summary shows no hint, so the field appears blank.
            if (TextUtils.isEmpty(originalInfo)) {  //是否为空
                contentEdit.setHint("");  //没有消息
            }
        }

        // Starts disabled because the text still equals the original.
        saveButton.setEnabled(false);  //保存按钮 不可用
        saveButton.setBackgroundResource(R.drawable.bg_gray_round_5dp);
        contentEdit.addTextChangedListener(this);

        saveButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("summary", contentEdit.getText().toString());
                // 设置会议详细    会议的id  会议的信息 回调
                QDClient.getInstance().getSelfManager().setMeetingDetail(meetingId,
                        params, new QDResultCallBack() {
                            @Override   //错误信息
                            public void onError(String error) {
                                QDUtil.showToast(context, error);
                            }
                            @Override  //保存成功
                            public void onSuccess(Object id) {
                                Intent intent = new Intent();
                                // Returns the saved text under the same info key it was received
                                // with.
                                intent.putExtra("info", contentEdit.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
            }
        });
    }
    //编辑框文本 变化时  判断 保存按钮是否可用
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.equals compares content, so an Editable matching originalInfo counts as
        // unchanged. For example, typing back the original text after edits disables Save again.
        if (TextUtils.equals(s, originalInfo) || TextUtils.isEmpty(s)) {
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.bg_gray_round_5dp);
        } else {
            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.drawable.bg_blue_round_5dp);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
