/*
 * Builds the contacts tab: a list filled from ContactListFactory, a side letter index that pops up
 * the touched letter and scrolls to its header, and click routing that opens a different screen
 * for each contact type. loadConfig reads thirdType and deptInfo from the login config before the
 * first list build; both later shape the list and the extras passed to QDContactActivity. The list
 * is rebuilt on every resume and whenever the contact callback fires, and the unread apply count
 * is pushed to the host's badge each time. onCreateView binds the views, onActivityCreated wires
 * listeners and registers the two callbacks, and onDestroy unregisters them.
 */
package com.elbenor.wc.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDContactCallBack;
import com.longchat.base.callback.QDContactCallBackManager;
import com.longchat.base.callback.QDUserInfoCallBack;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.database.QDApplyDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDApplicationActivity;
import com.elbenor.wc.activity.QDContactActivity;
import com.elbenor.wc.activity.QDGroupActivity;
import com.elbenor.wc.activity.QDLabelListActivity;
import com.elbenor.wc.activity.QDMainActivity;
import com.elbenor.wc.activity.QDSearchAllActivity;
import com.elbenor.wc.activity.QDUserDetailActivity;
import com.elbenor.wc.adapter.QDContactAdapter;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.view.QDSideBar;

import unnamed.AppUtil;
import unnamed.ContactListFactory;
import unnamed.ItemClickListener;
import com.google.gson.JsonObject;

public class QDContactFragment extends QDBaseFragment implements View.OnClickListener, QDContactCallBack, QDUserInfoCallBack {

    private ListView listView;
    private QDContactAdapter adapter;
    private Dialog dialog;
    private TextView indexTextView;
    private QDSideBar sideBar;
    /**
     * Letter shown in the popup; reset to null when the touch ends so the same letter pops up
     * again on the next touch.
     */
    private String selectedLetter;
    /**
     * Stays 0 unless the config sets third_type; passed to ContactListFactory and decides how
     * contactPath is built in openContact.
     */
    private int thirdType;
    /**
     * Only read from config when thirdType is 1; openVillager does nothing while it is empty.
     */
    private String deptInfo;

    public static QDContactFragment newInstance() {
        QDContactFragment fragment = new QDContactFragment();
        return fragment;
    }

    /**
     * Dialog and text view are created once here; the side bar listener sets the text view as the
     * dialog content each time the letter changes.
     */
    private void initLetterDialog() {
        dialog = new Dialog(getContext(), R.style.DialogStyle);
        indexTextView = new TextView(getContext());
        indexTextView.setGravity(Gravity.CENTER);
        indexTextView.setTextColor(Color.WHITE);
        indexTextView.setTextSize(16);
        indexTextView.setBackground(getContext().getResources().getDrawable(R.drawable.im_text_dialog, null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleView(titleView);
        initLetterDialog();
        // Runs before onResume's first refreshData, so the first list build already sees the
        // configured thirdType.
        loadConfig();

        //init data
        titleText.setText(R.string.main_tab_contact);
        // Clears any compound drawables so the title shows as plain text.
        titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        addButton.setImageResource(R.mipmap.ic_add);
        // Adapter starts empty; refreshData fills it on resume.
        adapter = new QDContactAdapter(context);
        listView.setAdapter(adapter);

        searchView.setOnClickListener(this);

        //listener
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                QDContact contact = adapter.getItem(position);
                // Types 0 and 2 open a contact list, 10 and 5 open a user detail by id, and 6 are
                // fixed entries told apart by id ignoring case; any other type, such as the
                // headers, does nothing on click.
                switch (contact.getType()) {
                    case 0:
                    case 2:
                        openContact(contact);
                        break;

                    case 10:
                    case 5:
                        Intent intent = new Intent(context, QDUserDetailActivity.class);
                        intent.putExtra("userId", contact.getId());
                        startActivity(intent);
                        break;

                    case 6:
                        if (contact.getId().equalsIgnoreCase("apply")) {
                            startActivity(new Intent(context, QDApplicationActivity.class));
                        } else if (contact.getId().equalsIgnoreCase("groups")) {
                            startActivity(new Intent(context, QDGroupActivity.class));
                        } else if (contact.getId().equalsIgnoreCase("villager")) {
                            openVillager(contact);
                        } else if (contact.getId().equalsIgnoreCase("friendLabel")) {
                            startActivity(new Intent(context, QDLabelListActivity.class));
                        }
                        break;
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(addButton, true);
            }
        });

        sideBar.setOnSelectIndexItemListener(new QDSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndex(int position, String indexStr, int eventType) {
                // Event type 1 ends the touch; any other event shows the popup, but only when the
                // letter differs from the last one, so repeated move events over one letter don't
                // reshow it.
                if (eventType == 1) {
                    dialog.dismiss();
                    selectedLetter = null;
                } else {
                    if (!indexStr.equals(selectedLetter)) {
                        selectedLetter = indexStr;
                        indexTextView.setText(selectedLetter.toUpperCase());
                        dialog.show();
                        // Content and size are applied after show(), setting the popup window to
                        // 200 by 200 pixels.
                        dialog.getWindow().setContentView(indexTextView);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = 200;
                        layoutParams.height = 200;
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                }

                // Position 0 always scrolls to the top and skips the header search.
                if (position == 0) {
                    listView.smoothScrollToPosition(0);
                    return;
                }

                // entries of type 4 are the letter headers
                for (int i = 0; i < adapter.getCount(); i++) {
                    QDContact contact = adapter.getItem(i);
                    // Linear scan for the first header whose name matches the letter ignoring
                    // case; if none matches, the list stays where it is.
                    if (contact.getType() == 4 && contact.getName().equalsIgnoreCase(indexStr)) {
                        // Puts the matched header at the top edge, animated over 200 ms.
                        listView.smoothScrollToPositionFromTop(i, 0, 200);
                        break;
                    }
                }
            }
        });

        // Registration here is undone in onDestroy; keep the two in step so the managers don't go
        // on calling this fragment after it is destroyed.
        QDContactCallBackManager.getInstance().addCallBack(this);
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with an OK result and non-null data reaches handleResult.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            handleResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        // The search bar is the only view using this listener.
        switch (v.getId()) {
            case R.id.view_search:
                startActivity(new Intent(context, QDSearchAllActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        // titleView and searchView are base-class fields; they must be bound here because
        // onActivityCreated uses them.
        titleView = rootView.findViewById(R.id.view_title);
        searchView = rootView.findViewById(R.id.view_search);
        listView = rootView.findViewById(R.id.lv_list);
        sideBar = rootView.findViewById(R.id.side_bar);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDContactCallBackManager.getInstance().removeCallBack(this);
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onGetUserInfo(QDUser userInfo) {
    }

    @Override
    public void onRefresh() {
        // Contact data changed, so the whole list is rebuilt.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume keeps the list and badge current after returning from the
        // screens opened here.
        refreshData();
    }

    @Override
    public void onUserInfoChange(String userId) {
    }

    @Override
    public void onUserStatusChange(String userId, int status) {
        // Without this client flag status changes are ignored; with it, each type-10 entry whose
        // id matches the user redraws the list, once per matching entry.
        if (!AppUtil.hasClientFlag(65536)) {
            return;
        }

        for (QDContact contact : adapter.getContacts()) {
            if (contact.getType() == 10 && contact.getId().equalsIgnoreCase(userId)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the logged-in user name as a watermark behind the view when client flag 128 is
        // set.
        if (AppUtil.hasClientFlag(128)) {
            view.setBackground(AppUtil.createWatermarkDrawable(getContext(), QDLoginInfo.getInstance().getUserName(), Color.WHITE));
        }
    }

    private void refreshData() {
        // Replaces the adapter contents with a newly built list for the current thirdType.
        adapter.setContacts(ContactListFactory.buildContactList(context, thirdType));

        QDApplyDao applyDao = QDApplyDao.getInstance();
        int count = applyDao.getUnreadApplyCount();
        ((QDMainActivity) context).updateContactBadge(count);
    }

    private void loadConfig() {
        String config = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(config)) {
            // The config is JSON whose "userinfo" value is itself a JSON string, so it is parsed
            // twice; e.g. a userinfo string holding third_type 1 and link_deptinfo sets both
            // fields, while an empty config leaves thirdType 0 and deptInfo null.
            JsonObject configNode = QDGson.getGson().fromJson(config, JsonObject.class);
            if (configNode.has("userinfo")) {
                String userInfo = configNode.get("userinfo").getAsString();
                JsonObject userInfoNode = QDGson.getGson().fromJson(userInfo, JsonObject.class);
                if (userInfoNode.has("third_type")) {
                    thirdType = userInfoNode.get("third_type").getAsInt();
                }

                if (thirdType == 1) {
                    if (userInfoNode.has("link_deptinfo")) {
                        deptInfo = userInfoNode.get("link_deptinfo").getAsString();
                    }
                }
            }
        }
    }

    private void openVillager(QDContact contact) {
        // With no department info from the config the click is ignored.
        if (TextUtils.isEmpty(deptInfo)) {
            return;
        }
        Intent dIntent = new Intent(context, QDContactActivity.class);
        dIntent.putExtra("contactVillagerInfo", deptInfo);
        // Opened with the fixed contact type 15 and a resource title rather than the contact's own
        // name.
        dIntent.putExtra("contactType", 15);
        dIntent.putExtra("contactId", contact.getId());
        dIntent.putExtra("contactName", getString(R.string.contact_resident));
        startActivity(dIntent);
    }

    private void openContact(QDContact contact) {
        Intent dIntent = new Intent(context, QDContactActivity.class);
        dIntent.putExtra("contactId", contact.getId());
        dIntent.putExtra("contactName", contact.getName());
        dIntent.putExtra("contactType", contact.getType());
        // Only type 2 gets a path and thirdType; with thirdType 1 only the last ";" segment is
        // sent, so "a;b;c" gives "c" and a path without ";" is sent whole.
        if (contact.getType() == 2) {
            String path = contact.getPath();
            if (thirdType == 1) {
                String[] array = path.split(";");
                dIntent.putExtra("contactPath", array[array.length - 1]);
            } else {
                dIntent.putExtra("contactPath", contact.getPath());
            }
            dIntent.putExtra("thirdType", thirdType);
        }
        startActivity(dIntent);
    }
}
