/*
 * Creates a new contact label with a name and a set of chosen contacts. Picking members is handed
 * to QDSelectFriendActivity, which receives the current selection and returns id and contact lists
 * in onActivityResult. Those lists replace the stored selection and refresh the adapter. Saving
 * checks the name against the titles passed in by the caller, sends the name and the selected ids
 * to the friend manager, and returns the created label as the activity result.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLabel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDContactAdapter;
import com.elbenor.wc.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleClickListener;

public class QDLabelAddActivity extends QDBaseActivity {

    public EditText nameInput;

    public ListView listView;
    public QDContactAdapter contactAdapter;

    /**
     * selectedIds is sent with the save request; selectedContacts holds the contact objects the
     * picker returned with them, which are shown in the list.
     */
    public List<String> selectedIds;
    public List<QDContact> selectedContacts;

    public List<String> labelTitles;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any successful result that carries data replaces both
        // lists with the picker's, so someone removed in the picker disappears here too.
        if (resultCode == RESULT_OK && data != null) {
            selectedIds = data.getStringArrayListExtra("selectedIdList");
            selectedContacts = data.getParcelableArrayListExtra("selectedUserList");
            contactAdapter.setContacts(selectedContacts);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_add);

        initTitleBar();
        titleBackText.setText(R.string.add_label);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_save);
        nameInput = findViewById(R.id.et_name);

        listView = findViewById(R.id.lv_list);
        contactAdapter = new QDContactAdapter(context);
        listView.setAdapter(contactAdapter);

        selectedIds = new ArrayList<>();
        // These are the titles of existing labels, used only for the duplicate-name check on save.
        labelTitles = getIntent().getStringArrayListExtra("labelTitleList");

        findViewById(R.id.tv_member).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, QDSelectFriendActivity.class);
                intent.putExtra("selectMode", 1001);
                // The intent methods take ArrayList; the casts hold because selectedIds starts as
                // an ArrayList and the picker's lists come back through getStringArrayListExtra
                // and getParcelableArrayListExtra.
                intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
                intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedContacts);
                startActivityForResult(intent, 100);
            }
        });

        findViewById(R.id.tv_title_right).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    QDUtil.showToast(context, R.string.label_name_empty);
                    return;
                }

                // The match is exact and case-sensitive, so "Work" is rejected when "Work" exists,
                // but "work" is accepted.
                if (labelTitles.contains(name)) {
                    QDUtil.showToast(context, R.string.label_name_exist);
                    return;
                }

                getWaitingDialog().show();
                // selectedIds starts as an empty list, so saving without opening the picker sends
                // the name with no ids.
                QDClient.getInstance().getFriendManager().addLabel(name, selectedIds, new QDResultCallBack<QDLabel>() {
                    @Override
                    public void onSuccess(QDLabel qdLabel) {
                        getWaitingDialog().dismiss();
                        Intent intent = new Intent();
                        // The created label goes back to the caller under the "label" extra.
                        intent.putExtra("label", qdLabel);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, errMsg);
                    }
                });
            }
        });
    }
}
