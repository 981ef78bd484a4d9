/*
 * Lets the user pick contacts from a list, either one at a time or as a multi-selection. Single
 * mode (1003) acts on the first tap: it sends a shared file, forwards messages or an image, or
 * returns the tapped contact. Multi modes keep user and department selections in parallel id and
 * object lists, checked against a ban list and a limit. Intent extras seed all state, and
 * sub-screens receive the whole selection and hand back an updated one through onActivityResult.
 * When opened by a share intent, the client is set up, and if it is offline a background thread
 * waits for its service and then logs in on the main thread.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.callback.QDLoginCallBackManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDContactAdapter;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.fragment.QDSelectedDialogFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactListFactory;
import unnamed.ItemClickListener;
import com.google.gson.JsonObject;
import unnamed.SingleClickListener;

/**
 * Implements the login callback so that login() can pass the activity itself, and the waiting
 * dialog shown there is closed by onLoginFailed or onComplete.
 */
public class QDSelectContactActivity extends QDBaseActivity implements QDLoginCallBack {

    public ListView listView;
    public View countView;
    public TextView countText;
    public Button sureButton;

    /**
     * Created only on the share-intent path, before WaitForServiceThread is started, because that
     * thread posts the login through it.
     */
    public Handler handler;
    /**
     * Read from the intent with 1003 as default; 1000, 1001 and 1002 pick which counts
     * updateCountText shows.
     */
    public int selectMode;
    public QDMessage message;
    public List<QDMessage> messageList;
    public Uri streamUri;
    public String mimeType;
    public String filePath;
    public String groupId;
    public List<String> banIdList;
    /**
     * selectedIdList and selectedUserList are kept index-aligned: the click handler removes the
     * same index from both, so adding to one without the other breaks deselection.
     */
    public List<String> selectedIdList;
    public List<QDContact> selectedUserList;
    /**
     * Department selections count toward limit together with user selections.
     */
    public List<String> selectedDeptIdList;
    public List<QDContact> selectedDeptList;
    public String hadSelectedUserFormat;
    public String hadSelectedDeptFormat;
    public String hadSelectedDeptAndUserFormat;
    public String warnSelectFirst;
    /**
     * -1, the default, means no limit; a value of zero or more also makes an empty confirm show a
     * warning unless allowEmpty is set.
     */
    public int limit;
    /**
     * Filled from the "isEmpty" extra.
     */
    public boolean allowEmpty;
    /**
     * Stays 0 unless the stored config carries a third_type value; it is passed on to the contact
     * list factory.
     */
    public int thirdType;
    public String linkDeptInfo;
    public QDContactAdapter contactAdapter;
    public boolean isSelectLeader;
    /**
     * Volatile because WaitForServiceThread reads it from another thread to stop polling and to
     * skip a late login.
     */
    private volatile boolean destroyed;

    /**
     * Chooses an action by the tapped entry's type: the first branch selects contacts, the others
     * open sub-screens with request code 100.
     */
    public ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int position,
                long id) {
            QDContact contact = contactAdapter.getItem(position);
            int type = contact.getType();
            switch (type) {
            case 5:
            case 12:
                // 1003: single selection mode
                if(selectMode == 1003) {
                    // The first non-empty source wins: stream URI, then message list, then single
                    // message, then file path, and only when none is set is the contact returned
                    // as the result. For example, with both message and messageList set, the list
                    // is forwarded.
                    if(streamUri != null) {
                        sendLocalFile(streamUri, mimeType, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else if(messageList != null) {
                        forwardMessagesToUser(messageList, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else if(message != null) {
                        forwardMessageToUser(message, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else if(!TextUtils.isEmpty(filePath)) {
                        shareImage(filePath, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else {
                        // A banned contact is ignored silently, with no toast.
                        if(banIdList.contains(contact.getId())) return;
                        Intent data = new Intent();
                        data.putExtra("contact", contact);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    if(banIdList.contains(contact.getId())) return;
                    // Tapping a selected contact removes it again; its index in the id list is
                    // also its index in the contact list.
                    if(selectedIdList.contains(contact.getId())) {
                        int index = selectedIdList.indexOf(contact.getId());
                        selectedIdList.remove(index);
                        selectedUserList.remove(index);
                    } else {
                        // Only adding is capped, and removing is always allowed. For example, with
                        // limit 5, 2 departments and 3 users selected, the sum is 5 >= 5, so a
                        // sixth pick shows the toast and is not added.
                        if(limit != -1 && (selectedDeptIdList.size() + selectedIdList.size()) >= limit) {
                            QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                            return;
                        }
                        selectedIdList.add(contact.getId());
                        selectedUserList.add(contact);
                    }
                    // The adapter and count text are refreshed after each toggle so the list check
                    // marks and the counter match the lists.
                    contactAdapter.setSelectedIds(selectedIdList);
                    updateCountText();
                }
                break;
            case 6:
            case 8:
            case 14:
                // The sub-screen gets the shared content and the full current selection, so it can
                // go on selecting or forwarding; its result comes back in onActivityResult under
                // request code 100.
                Intent i = new Intent(context, QDContactActivity.class);
                i.putExtra("contactId", contact.getId());
                i.putExtra("contactName", contact.getName());
                if(type == 6) {
                    // Type 6 opens the sub-screen only when linkDeptInfo was read from the config,
                    // which loadUserConfig does only when thirdType is 1; otherwise the tap does
                    // nothing.
                    if(TextUtils.isEmpty(linkDeptInfo)) return;
                    i.putExtra("contactType", 15);
                    i.putExtra("contactVillagerInfo", linkDeptInfo);
                } else {
                    i.putExtra("contactType", contact.getType());
                }
                i.putExtra("limit", limit);
                i.putExtra("selectMode", selectMode);
                i.putExtra("message", message);
                i.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) messageList);
                i.putExtra("filePath", filePath);
                i.putExtra("uri", streamUri);
                i.putExtra("type", mimeType);
                i.putExtra("isSelectLeader", isSelectLeader);
                i.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIdList);
                i.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUserList);
                i.putStringArrayListExtra("banIdList", (ArrayList<String>) banIdList);
                i.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>) selectedDeptIdList);
                i.putParcelableArrayListExtra("selectedDeptList", (ArrayList<? extends Parcelable>) selectedDeptList);
                startActivityForResult(i, 100);
                break;
            case 11:
                // Only the messages are passed here, with no selection lists or limit.
                i = new Intent(context, QDGroupActivity.class);
                i.putExtra("message", message);
                i.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) messageList);
                startActivityForResult(i, 100);
                break;
            case 9:
            case 13:
                if(type == 9) {
                    i = new Intent(context, QDSelectFriendActivity.class);
                } else {
                    // Type 13 needs a group id from the launching intent; without one the tap does
                    // nothing.
                    if(TextUtils.isEmpty(groupId)) return;
                    i = new Intent(context, QDSelectMemberActivity.class);
                    i.putExtra("groupId", groupId);
                }
                i.putExtra("selectMode", selectMode);
                i.putExtra("message", message);
                i.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) messageList);
                i.putExtra("filePath", filePath);
                i.putExtra("limit", limit);
                i.putExtra("uri", streamUri);
                i.putExtra("type", mimeType);
                i.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIdList);
                i.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUserList);
                i.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>) selectedDeptIdList);
                i.putParcelableArrayListExtra("selectedDeptList", (ArrayList<? extends Parcelable>) selectedDeptList);
                i.putStringArrayListExtra("banIdList", (ArrayList<String>) banIdList);
                startActivityForResult(i, 100);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        
        // loadUserConfig must run before the list is built because thirdType is passed to
        // buildSelectContactList, and initViews must run before updateCountText, which writes to
        // countText.
        initTitleBar();
        loadUserConfig();
        initViews();
        titleBackText.setText(R.string.select_contact);

        selectMode = getIntent().getIntExtra("selectMode", 1003);
        message = getIntent().getParcelableExtra("message");
        messageList = getIntent().getParcelableArrayListExtra("messageList");
        filePath = getIntent().getStringExtra("filePath");
        banIdList = getIntent().getStringArrayListExtra("banIdList");
        selectedDeptIdList = getIntent().getStringArrayListExtra("selectedDeptIdList");
        selectedDeptList = getIntent().getParcelableArrayListExtra("selectedDeptList");
        selectedIdList = getIntent().getStringArrayListExtra("selectedIdList");
        selectedUserList = getIntent().getParcelableArrayListExtra("selectedUserList");
        limit = getIntent().getIntExtra("limit", -1);
        isSelectLeader = getIntent().getBooleanExtra("isSelectLeader", false);
        allowEmpty = getIntent().getBooleanExtra("isEmpty", false);
        groupId = getIntent().getStringExtra("groupId");
        
        // The format strings must be loaded before the updateCountText call below uses them.
        hadSelectedUserFormat = context.getResources().getString(R.string.had_selected_user);
        hadSelectedDeptAndUserFormat = context.getResources().getString(R.string.had_selected_dept_and_user);
        hadSelectedDeptFormat = getResources().getString(R.string.had_selected_dept);
        warnSelectFirst = context.getResources().getString(R.string.warn_select_user_or_dept_first);
        // Missing lists become empty ones, so later contains, size, indexOf and the ArrayList
        // casts when building intents never see null.
        if(banIdList == null) banIdList = new ArrayList<String>();
        if(selectedIdList == null) selectedIdList = new ArrayList<String>();
        if(selectedUserList == null) selectedUserList = new ArrayList<QDContact>();
        if(selectedDeptList == null) selectedDeptList = new ArrayList<QDContact>();
        if(selectedDeptIdList == null) selectedDeptIdList = new ArrayList<String>();
        updateCountText();

        String action = getIntent().getAction();
        // Share path: opened from another app through ACTION_SEND, so the client may not be set up
        // or logged in yet.
        if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(Intent.ACTION_SEND)) {
            if(QDClient.getInstance().getService() == null) QDClient.getInstance().init(getApplicationContext());
            handler = new Handler();
            // Without a login, the splash screen is started in a cleared task and onCreate returns
            // early, so the adapter and click listener are never set up.
            if(!QDLoginInfo.getInstance().isLogin()) {
                Intent intent = new Intent(this, QDSplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
            streamUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            mimeType = getIntent().getType();
            // When offline, the service wait and login run off the main thread; the handler
            // created above is already in place.
            if(!QDClient.getInstance().isOnline()) {
                new WaitForServiceThread().start();
            }
        }
        contactAdapter = new QDContactAdapter(context);
        listView.setAdapter(contactAdapter);
        contactAdapter.setSelectMode(selectMode);
        contactAdapter.setSelectedIds(selectedIdList);
        contactAdapter.setDisabledIds(banIdList);
        contactAdapter.setContacts(ContactListFactory.buildSelectContactList(context, selectMode, message, messageList, groupId, thirdType));
        // Single mode hides the count bar, and with it the confirm button, since a tap finishes
        // the choice.
        if(selectMode == 1003) countView.setVisibility(View.GONE);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Reads the stored config JSON, whose "userinfo" field is itself a JSON string and is parsed a
     * second time. An empty config leaves thirdType at 0 and linkDeptInfo null.
     */
    public final void loadUserConfig() {
        QDLoginInfo loginInfo = QDLoginInfo.getInstance();
        String config = loginInfo.getConfig();
        if(!TextUtils.isEmpty(config)){
            JsonObject configJsonNode = QDGson.getGson().fromJson(config, JsonObject.class);
            if(configJsonNode.has("userinfo")){
                String user = configJsonNode.get("userinfo").getAsString();
                JsonObject json = QDGson.getGson().fromJson(user, JsonObject.class);
                if(json.has("third_type")) {
                    thirdType = json.get("third_type").getAsInt();
                }
                // link_deptinfo is read only for thirdType 1.
                if(thirdType == 1) {
                    if(json.has("link_deptinfo")) {
                        linkDeptInfo = json.get("link_deptinfo").getAsString();
                    }
                }
            }
        }
    }

    /**
     * The count text and confirm button are looked up inside countView, so they are hidden along
     * with it in single mode.
     */
    public final void initViews() {
        listView = findViewById(R.id.lv_list);
        countView = findViewById(R.id.view_count);
        countText = countView.findViewById(R.id.tv_count);
        sureButton = countView.findViewById(R.id.btn_sure);
        // The search screen opens with mode 6 and request code 128. In single mode it gets
        // isSingle instead of the selection lists, and its result is handled in onActivityResult.
        findViewById(R.id.view_search).setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(context, QDSearchActivity.class);
                i.putExtra("mode", 6);
                i.putExtra("limit", limit);
                i.putExtra("message", message);
                i.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) messageList);
                if(selectMode != 1003) {
                    i.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIdList);
                    i.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUserList);
                    i.putStringArrayListExtra("banIdList", (ArrayList<String>) banIdList);
                } else {
                    i.putExtra("isSingle", true);
                }
                i.putExtra("uri", streamUri);
                i.putExtra("type", mimeType);
                i.putExtra("isSelectLeader", isSelectLeader);
                startActivityForResult(i, 128);
            }
        });

        countText.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // With nothing selected, tapping the count does nothing.
                if(selectedIdList.size() + selectedDeptIdList.size()  == 0) return;
                QDSelectedDialogFragment fragment = QDSelectedDialogFragment.newInstance(selectedUserList, selectedIdList, selectedDeptList, selectedDeptIdList);
                // The dialog gets the four selection lists, and when it is dismissed the count and
                // adapter are refreshed from the lists this activity holds.
                fragment.setOnDismissListener(new QDSelectedDialogFragment.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        updateCountText();
                        contactAdapter.setSelectedIds(selectedIdList);
                    }
                });
                fragment.show(getSupportFragmentManager(), "QDSelectedDialogFragment");
            }
        });

        sureButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // The warning needs all three conditions. For example, with limit -1 and nothing
                // selected, the confirm goes through and returns empty lists.
                if(selectedIdList.size() + selectedDeptIdList.size()  == 0 && !allowEmpty && limit >= 0) {
                    QDUtil.showToast(context, warnSelectFirst);
                    return;
                }
                // Forwarding uses only the selected users; the department selection plays no part
                // in this path.
                if(messageList != null) {
                    forwardMessagesToContacts(messageList, selectedUserList);
                } else if(message != null) {
                    forwardMessageToContacts(message, selectedUserList);
                } else {
                    // Without messages to forward, all four selection lists are returned as the
                    // result.
                    Intent data = new Intent();
                    data.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIdList);
                    data.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUserList);
                    data.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>) selectedDeptIdList);
                    data.putParcelableArrayListExtra("selectedDeptList", (ArrayList<? extends Parcelable>) selectedDeptList);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Mode 1003 leaves the text unchanged because the count bar is hidden there. The combined
     * format gets the department count first, then the user count.
     */
    public final void updateCountText() {
        if(selectMode == 1001) {
            countText.setText(String.format(hadSelectedUserFormat, selectedIdList.size()));
        } else if(selectMode == 1002) {
            countText.setText(String.format(hadSelectedDeptFormat, selectedDeptIdList.size()));
        } else if(selectMode == 1000) {
            countText.setText(String.format(hadSelectedDeptAndUserFormat, selectedDeptIdList.size(), selectedIdList.size()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if(selectMode == 1003) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // While forwarding, a request-100 result without isBack set to true means the
                // sub-screen finished the job, so the result is passed up and this screen closes;
                // with isBack true, the returned selection is taken over instead.
                if((message != null || messageList != null) && requestCode == 100) {
                    if(data == null || !data.getBooleanExtra("isBack", false)) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        return;
                    }
                }
                // The user lists are replaced by the returned ones, while the department lists are
                // replaced only when those extras are present, so a result without them keeps the
                // current departments.
                selectedIdList = data.getStringArrayListExtra("selectedIdList");
                selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
                if(data.hasExtra("selectedDeptIdList"))
                    selectedDeptIdList = data.getStringArrayListExtra("selectedDeptIdList");
                if(data.hasExtra("selectedDeptList"))
                    selectedDeptList = data.getParcelableArrayListExtra("selectedDeptList");
                updateCountText();
                contactAdapter.setSelectedIds(selectedIdList);
            }
        }
    }

    // Waits until the client service is available, then logs in on the main thread.
    public class WaitForServiceThread extends Thread {

        /**
         * Polls every 30 ms until the service exists or the activity is destroyed. An interrupt is
         * only logged and the loop goes on, and the post below still happens after a
         * destroy-driven exit.
         */
        @Override
        public void run() {
            while(QDClient.getInstance().getService() == null && !destroyed) {
                try {
                    Thread.sleep(30);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // login shows a dialog, so it runs on the main thread.
            handler.post(new Runnable() {
                public void run() {
                    // Checks again on the main thread, since the activity may have been destroyed
                    // between the post and its run.
                    if(destroyed) return;
                    QDSelectContactActivity.this.login();
                }
            });
        }
    }

    /**
     * Shows the waiting dialog and then logs in with the stored account and token, with this
     * activity as the callback; the dialog is closed in onLoginFailed or onComplete.
     */
    public final void login() {
        this.getWaitingDialog().show();
        applyLoginOption();
        QDClient.getInstance().login(QDLoginInfo.getInstance().getAccount(),
                QDLoginInfo.getInstance().getLoginToken(), this);
    }

    @Override
    public void onDestroy() {
        // Set first so a running WaitForServiceThread stops polling and a queued login is skipped.
        destroyed = true;
        super.onDestroy();
        // Unregisters this activity from the login callback manager so no callback reaches it
        // after destruction.
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed(int resultCode, String des) {
        // Closes the waiting dialog that login() opened.
        this.getWaitingDialog().dismiss();
    }

    @Override
    public void onLostConnect() {
    }

    @Override
    public void onProcess(String des) {
    }

    @Override
    public void onComplete() {
        // Closes the waiting dialog that login() opened.
        this.getWaitingDialog().dismiss();
    }
}
