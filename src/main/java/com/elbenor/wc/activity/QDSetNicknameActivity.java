/*
 * Edits a friend's note. The field is prefilled and focused, and the title-bar save button sends
 * the trimmed text through the friend manager. Only a server success closes the screen, returning
 * that text. A second action fetches all labels and passes the titles of those that include userId
 * to the label screen.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLabel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleClickListener;

/**
 * The note on friend "userId", starting from "nickname". Saving stores it on the server and
 * returns it as "nickname"; an empty note clears it. The labels row opens the friend's labels.
 */
public class QDSetNicknameActivity extends QDBaseActivity {

    public EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        initTitleBar();
        titleNameText.setText(R.string.set_note);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_save);
        nameInput = findViewById(R.id.et_name);
        nameInput.setText(getIntent().getStringExtra("nickname"));
        focusInput(nameInput);

        // Read once and shared by both click handlers.
        final String userId = getIntent().getStringExtra("userId");
        // the friend's labels: the ones it is in come preselected
        findViewById(R.id.tv_label).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The label list is fetched again on every tap, so the preselection follows the
                // server's current membership.
                QDClient.getInstance().getFriendManager().getLabelList(new QDResultCallBack<List<QDLabel>>() {
                    @Override
                    public void onSuccess(List<QDLabel> labels) {
                        ArrayList<String> titles = new ArrayList<>();
                        for (QDLabel label : labels) {
                            // Labels with no member list are skipped rather than treated as an
                            // error.
                            if (label.getMembers() != null && label.getMembers().contains(userId)) {
                                titles.add(label.getTitle());
                            }
                        }
                        Intent intent = new Intent(context, QDLabelAddFriendActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putStringArrayListExtra("labelTitleList", titles);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String error) {
                        // On failure the label screen is not opened.
                        QDUtil.showToast(context, error);
                    }
                });
            }
        });
        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The note is trimmed, so spaces alone are saved as an empty note.
                final String nickname = nameInput.getText().toString().trim();
                getWaitingDialog().showDialog();
                QDClient.getInstance().getFriendManager().setFriendNickName(userId, nickname, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        getWaitingDialog().dismissDialog();
                        // The keyboard is hidden only on success. On error the dialog closes and
                        // the screen stays open with the typed text.
                        hideKeyboard();
                        Intent data = new Intent();
                        data.putExtra("nickname", nickname);
                        // The caller gets back the same trimmed text that was sent, so it can
                        // update its display without reloading.
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, error);
                    }
                });
            }
        });
    }
}
