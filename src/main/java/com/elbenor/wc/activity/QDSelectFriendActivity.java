/*
 * Lets the user pick contacts from the locally stored friend list, either acting at once on one
 * tapped contact in forward mode or building a multi-selection in the other modes. onCreate reads
 * the launch extras and replaces any missing list with an empty one. It then sets up the adapter
 * and calls loadContacts, which filters the friends by the show and hide id lists into
 * listedContacts. Taps toggle selectedIds and selectedUsers together, and each change is followed
 * by updateCountText and adapter.setSelectedIds so the screen matches the lists. The confirm
 * button calls returnResult, which either forwards messages to the selected users or hands the
 * four selection lists back as the result.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDContactAdapter;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.fragment.QDSelectedDialogFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactListFactory;
import unnamed.ItemClickListener;

public class QDSelectFriendActivity extends QDBaseActivity {
    public RecyclerView recyclerView;
    public ListView listView;
    public View countView;
    public TextView countText;
    public View placeholderView;
    public Button sureButton;
    public QDContactAdapter adapter;
    public List<QDContact> listedContacts;
    public String selectedUserFormat;
    public String selectedDeptUserFormat;
    public int selectMode;
    public List<String> showIds;
    public List<String> hideIds;
    public List<String> banIds;
    /**
     * selectedIds and selectedUsers are parallel lists: the same index refers to the same contact,
     * and removal relies on this.
     */
    public List<String> selectedIds;
    public List<QDContact> selectedUsers;
    public List<String> selectedDeptIds;
    public List<QDContact> selectedDepts;
    public QDMessage message;
    public List<QDMessage> messages;
    public String filePath;
    /**
     * -1 means no limit. Otherwise the limit caps selected users plus selected departments
     * together.
     */
    public int limit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initViews();
        initTitleBar();
        titleBackText.setText(R.string.select_contact);
        // Defaults to 0 when the extra is absent. 0 matches none of the checked modes, so taps
        // take the multi-select branch and the count text is left unset.
        selectMode = this.getIntent().getIntExtra("selectMode", 0);
        message = this.getIntent().getParcelableExtra("message");
        messages = this.getIntent().getParcelableArrayListExtra("messageList");
        filePath = this.getIntent().getStringExtra("filePath");
        banIds = this.getIntent().getStringArrayListExtra("banIdList");
        hideIds = this.getIntent().getStringArrayListExtra("hideIdList");
        showIds = this.getIntent().getStringArrayListExtra("showIdList");
        selectedIds = this.getIntent().getStringArrayListExtra("selectedIdList");
        selectedUsers = this.getIntent().getParcelableArrayListExtra("selectedUserList");
        selectedDeptIds = this.getIntent().getStringArrayListExtra("selectedDeptIdList");
        selectedDepts = this.getIntent().getParcelableArrayListExtra("selectedDeptList");
        limit = this.getIntent().getIntExtra("limit", -1);

        // Absent lists become empty ones so the later contains, size and add calls need no null
        // checks.
        if (banIds == null) {
            banIds = new ArrayList<>();
        }
        if (hideIds == null) {
            hideIds = new ArrayList<>();
        }
        if (showIds == null) {
            showIds = new ArrayList<>();
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        }
        if (selectedDeptIds == null) {
            selectedDeptIds = new ArrayList<>();
        }
        if (selectedDepts == null) {
            selectedDepts = new ArrayList<>();
        }
        // 1003: forward mode
        if (selectMode == 1003) {
            // In forward mode a single tap acts immediately, so the count bar and confirm button
            // are hidden.
            countView.setVisibility(View.GONE);
        }
        // Both formats must be loaded before updateCountText, which formats with them.
        selectedUserFormat = context.getResources().getString(R.string.had_selected_user);
        selectedDeptUserFormat = context.getResources().getString(R.string.had_selected_dept_and_user);
        updateCountText();

        // The adapter and listedContacts must exist before loadContacts, which fills listedContacts and
        // hands it to the adapter.
        adapter = new QDContactAdapter(context);
        listView.setAdapter(adapter);
        adapter.setSelectMode(selectMode);
        adapter.setDisabledIds(banIds);
        adapter.setSelectedIds(selectedIds);
        listedContacts = new ArrayList<>();
        loadContacts();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes listedContacts directly, because that same list is what the
                // adapter shows.
                QDContact contact = listedContacts.get(position);
                if (selectMode == 1003) {
                    Uri uri = QDSelectFriendActivity.this.getIntent().getParcelableExtra("uri");
                    // Only the first present source is used, checked in this order: uri, message
                    // list, single message, file path. With none of them, the tapped contact
                    // itself is returned as the "contact" result.
                    if (uri != null) {// 分享图片、文本
                        sendLocalFile(uri, QDSelectFriendActivity.this.getIntent().getStringExtra("type")
                                , contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else if (messages != null) {// 转发消息
                        forwardMessagesToUser(messages, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else if (message != null) {// 转发消息
                        forwardMessageToUser(message, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else if (!TextUtils.isEmpty(filePath)) {// 分享图片、文本
                        shareImage(filePath, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else {
                        // Banned contacts are ignored on tap in both branches.
                        if (banIds.contains(contact.getId())) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("contact", contact);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    if (banIds.contains(contact.getId())) {
                        return;
                    }
                    if (selectedIds.contains(contact.getId())) {
                        // indexOf finds the slot once so both parallel lists lose the same entry.
                        // For example, with [a, b], tapping b removes index 1 from each list.
                        int position3 = selectedIds.indexOf(contact.getId());
                        selectedIds.remove(position3);
                        selectedUsers.remove(position3);
                    } else {
                        // The limit only blocks adding, never removing. For example, with limit 3,
                        // two users and one department: 2 + 1 >= 3, so a toast is shown and
                        // nothing is added.
                        if (limit != -1 && selectedIds.size() + selectedDeptIds.size() >= limit) {
                            QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                            return;
                        }
                        selectedIds.add(contact.getId());
                        selectedUsers.add(contact);
                    }
                    adapter.setSelectedIds(selectedIds);
                    updateCountText();
                }
            }
        });
    }

    /**
     * Forwarding takes precedence over returning a result. The ArrayList casts rely on the lists
     * being those created in onCreate or returned by the intent getters.
     */
    public final void returnResult() {
        if (messages != null) {
            forwardMessagesToContacts(messages, selectedUsers);
        } else if (message != null) {
            forwardMessageToContacts(message, selectedUsers);
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUsers);
            intent.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>) selectedDeptIds);
            intent.putParcelableArrayListExtra("selectedDeptList", (ArrayList<? extends Parcelable>) selectedDepts);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void loadContacts() {
        // When showIds is non-empty, only its accounts are listed and hideIds is ignored.
        // Otherwise every friend except the hidden accounts is listed. For example, showIds [x]
        // lists only x, even if x is also in hideIds.
        List<QDFriend> cloudContacts = QDFriendDao.getInstance().getAllFriends();
        QDFriend cloudContact = null;
        for (QDFriend cloudContact1 : cloudContacts) {
            if (showIds.size() != 0) {
                if (showIds.contains(cloudContact1.getAccount())) {
                    cloudContact = cloudContact1;
                } else continue;
            } else if (!hideIds.contains(cloudContact1.getAccount())) {
                cloudContact = cloudContact1;
            } else continue;

            QDContact contact = ContactListFactory.createFriendContact(cloudContact);
            // Every friend contact is given type 5 before it is listed.
            contact.setType(5);
            listedContacts.add(contact);
        }
        // With nothing to show, the screen closes after a toast, and the adapter never receives
        // contacts.
        if (listedContacts.size() == 0) {
            QDUtil.showToast(context, R.string.friend_selected_empty);
            finish();
            return;
        }
        adapter.setContacts(listedContacts);
    }

    public final void initViews() {
        placeholderView = findViewById(R.id.view_search);
        recyclerView = findViewById(R.id.recycler_view);
        listView = findViewById(R.id.lv_list);
        countView = findViewById(R.id.view_count);
        countText = countView.findViewById(R.id.tv_count);
        sureButton = countView.findViewById(R.id.btn_sure);
        // Contacts are shown in listView, while the recycler view stays hidden for this screen.
        recyclerView.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when at least one user is selected, so a selection of
                // departments alone does not open it.
                if (selectedIds.size() == 0) {
                    return;
                }
                QDSelectedDialogFragment fragment = QDSelectedDialogFragment.newInstance(selectedUsers, selectedIds, selectedDepts, selectedDeptIds);
                fragment.setOnDismissListener(new QDSelectedDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The dialog was given the current selection lists, so the count and
                        // adapter are refreshed from them when it closes.
                        updateCountText();
                        adapter.setSelectedIds(selectedIds);
                    }
                });
                fragment.show(getSupportFragmentManager(), QDSelectedDialogFragment.class.getSimpleName());
            }
        });
    }

    public final void updateCountText() {
        // Mode 1001 shows only the user count. Mode 1000 uses the two-number format with 0 as the
        // first value. Any other mode leaves the text unchanged.
        if (selectMode == 1001) {
            countText.setText(String.format(selectedUserFormat, selectedIds.size()));
        } else if (selectMode == 1000) {
            countText.setText(String.format(selectedDeptUserFormat, 0, selectedIds.size()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For request 100, forward mode passes the returned data straight up and closes. The
            // other modes replace all four selection lists with the returned ones and refresh the
            // count and adapter.
            if (requestCode == 100) {
                if (selectMode == 1003) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    selectedIds = data.getStringArrayListExtra("selectedIdList");
                    selectedUsers = data.getParcelableArrayListExtra("selectedUserList");
                    selectedDeptIds = data.getStringArrayListExtra("selectedDeptIdList");
                    selectedDepts = data.getParcelableArrayListExtra("selectedDeptList");
                    updateCountText();
                    adapter.setSelectedIds(selectedIds);
                }
            }
        }
    }
}
