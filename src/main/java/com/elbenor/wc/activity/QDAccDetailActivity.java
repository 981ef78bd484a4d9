/*
 * Loads the whole account list and keeps the entry whose id matches accId; showAccount then fills
 * the name, the introduction and both buttons from that entry. The follow button asks the server
 * to switch the follow state. Only on success does it update the local model and redraw, so the
 * screen shows only states the server accepted. Both button handlers read account, which stays
 * null until a matching entry has been found.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDAccModel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.List;

import unnamed.SingleClickListener;

/**
 * Official account "accId": its name and introduction, following it or not, and, once followed,
 * its articles (QDAccChatActivity).
 */
public class QDAccDetailActivity extends QDBaseActivity {

    public String accId;
    public QDAccModel account;
    public Button followButton;
    public Button enterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_detail);
        initTitleBar();
        titleNameText.setText(R.string.acc_detail);
        accId = getIntent().getStringExtra("accId");
        followButton = findViewById(R.id.btn_follow);
        enterButton = findViewById(R.id.btn_enter);

        followButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Switches the state: 1 becomes 0, and any other value becomes 1.
                final int isFollow = account.getIsFollow() == 1 ? 0 : 1;
                // The waiting dialog is dismissed on both the success path and the error path.
                getWaitingDialog().showDialog();
                QDClient.getInstance().getAccManager().followAcc(accId, isFollow, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        getWaitingDialog().dismissDialog();
                        // The local model changes only after the server confirms, and showAccount
                        // then swaps the button label and the visibility of the enter button.
                        account.setIsFollow(isFollow);
                        showAccount();
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, error);
                    }
                });
            }
        });
        enterButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDAccChatActivity.class);
                intent.putExtra("accId", accId);
                intent.putExtra("title", account.getName());
                startActivity(intent);
            }
        });

        QDClient.getInstance().getAccManager().getAccList(new QDResultCallBack<List<QDAccModel>>() {
            @Override
            public void onSuccess(List<QDAccModel> accounts) {
                for (QDAccModel model : accounts) {
                    // TextUtils.equals also accepts null ids; if several entries match, each one
                    // is shown in turn and the last stays, and if none match, nothing is filled
                    // in.
                    if (TextUtils.equals(model.getId(), accId)) {
                        account = model;
                        showAccount();
                    }
                }
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, getString(R.string.acc_get_list_error) + error);
            }
        });
    }

    public final void showAccount() {
        ((TextView) findViewById(R.id.tv_name)).setText(account.getName());
        ((TextView) findViewById(R.id.tv_desc)).setText(account.getIntro());
        // For example, with isFollow set to 1 the button reads "unfollow" and the enter button is
        // visible; with 0 it reads "follow" and the enter button is hidden.
        boolean followed = account.getIsFollow() == 1;
        followButton.setVisibility(View.VISIBLE);
        followButton.setText(followed ? R.string.acc_unfollow : R.string.acc_follow);
        enterButton.setVisibility(followed ? View.VISIBLE : View.GONE);
    }
}
