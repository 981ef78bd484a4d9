/*
 * Shows an organisation's contact tree one company, department or villager list at a time, with a
 * horizontal breadcrumb bar for the path walked. It lets the caller browse users, pick users
 * and/or departments, or pick a single target to forward messages, files or images to. onCreate
 * reads the mode and any preselected ids from the intent, binds views, fills the list and seeds
 * the breadcrumbs. Taps on department rows push a breadcrumb and load a deeper level, while back
 * or breadcrumb taps reload an earlier one. Rows come from the local relation store first and from
 * the server only when that yields nothing, and both routes pass through buildContacts. The
 * selection lists are shared by every handler and are handed back to the caller by
 * finishWithResult.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDRelation;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDRelationDao;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDContactAdapter;
import com.elbenor.wc.adapter.QDContactNavigationAdapter;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.fragment.QDSelectedDialogFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccListUtil;
import unnamed.AppUtil;
import unnamed.ContactListFactory;
import unnamed.ItemClickListener;
import unnamed.SingleClickListener;

/**
 * 通讯录页面
 */
public class QDContactActivity extends QDBaseActivity implements QDContactAdapter.OnCheckListener {

    /**
     * Bound in bindViews; navRecycler shows the breadcrumb path horizontally and listView shows
     * the rows of the current level.
     */
    public RecyclerView navRecycler;
    public ListView listView;
    /**
     * Bottom bar with the selection count and confirm button, made visible only in the selection
     * modes 1000, 1001 and 1002.
     */
    public View countView;
    public TextView countText;
    public Button confirmButton;

    /**
     * Starting node read from the intent in initContactList. contactType picks the lookup (0 and 8
     * company, 15 villager list, others department) and the breadcrumb seeding in initNavigation.
     */
    public String contactName;
    public String contactId;
    public int contactType;
    /**
     * Raw villager data handed to ContactListFactory when the node type is 15.
     */
    public String villagerInfo;

    public QDContactAdapter contactAdapter;
    public QDContactNavigationAdapter navAdapter;

    public LinearLayout parentLayout;

    /**
     * Parallel lists: selectedDeptIds[i] is the id of selectedDepts[i], and selectedIds[i] is the
     * id of selectedUsers[i]. Every add and remove in this class touches both lists of a pair at
     * the same index, so removing by indexOf keeps them aligned. They stay null in browse mode 0.
     */
    public List<String> selectedDeptIds;
    public List<QDContact> selectedDepts;
    public List<String> selectedIds;
    public List<QDContact> selectedUsers;
    /**
     * User ids that cannot be picked; in mode 1003 they also cannot be returned as the chosen
     * contact.
     */
    public List<String> banIds;

    /**
     * Forward payloads from the intent. finishWithResult checks messageList before message; the
     * mode 1003 row click then also tries filePath.
     */
    public QDMessage message;
    public List<QDMessage> messageList;
    public String filePath;

    // 0: 浏览；1000: 选择部门和人员；1001: 选择人员；1002: 选择部门；1003: 转发
    public int selectMode;

    /**
     * Cap on users plus departments together, or -1 for no cap.
     */
    public int limit;
    /**
     * When true, the canChatWith permission check is skipped for user picks in modes 1000 and
     * 1001.
     */
    public boolean isSelectLeader;

    /**
     * Format strings loaded once in onCreate for updateCountText and the empty-selection toast;
     * set only in the selection modes.
     */
    public String hadSelectedUserFormat;
    public String hadSelectedDeptAndUserFormat;
    public String hadSelectedDeptFormat;
    public String warnSelectFirst;

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_FORWORD = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful REQUEST_FORWORD result in forward mode 1003 is passed straight back to
        // this screen's caller, which also closes it; other results are ignored.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_FORWORD && selectMode == 1003){
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // One breadcrumb means the root level. Browse and forward modes leave normally, while the
        // selection modes return the current selection with isBack set so the caller can keep it.
        if (navAdapter.getItemCount() == 1) {
            if(selectMode == 0 || selectMode == 1003){
                super.onBackPressed();
                return;
            }
            finishWithResult(true);
        } else {
            // Deeper level: drop the last breadcrumb, reload the entry now at the end, and hide
            // the close text once back at the root.
            navAdapter.removeLast();
            QDContact prevNavContact = navAdapter.getLastContact();
            loadContacts(prevNavContact.getId(), prevNavContact.getType());
            if (navAdapter.getItemCount() <= 1) {
                titleCloseText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before anything below touches countView, titleRightText or
        // countText.
        setContentView(R.layout.activity_contact);
        initTitleBar();

        bindViews();

        // A missing selectMode extra means browse mode 0.
        selectMode = getIntent().getIntExtra("selectMode", 0);
        message = getIntent().getParcelableExtra("message");
        messageList = getIntent().getParcelableArrayListExtra("messageList");
        filePath = getIntent().getStringExtra("filePath");

        // Selection state is only set up outside browse mode, so the selection lists stay null in
        // mode 0. Forward mode 1003 reads the lists but keeps the count bar and select-all text
        // hidden.
        if (selectMode != 0) {
            if(selectMode != 1003) {
                countView.setVisibility(View.VISIBLE);
                titleRightText.setVisibility(View.VISIBLE);
                titleRightText.setText(R.string.all_selected);
            }
            banIds = getIntent().getStringArrayListExtra("banIdList");
            selectedIds = getIntent().getStringArrayListExtra("selectedIdList");
            selectedUsers = getIntent().getParcelableArrayListExtra("selectedUserList");
            selectedDeptIds = getIntent().getStringArrayListExtra("selectedDeptIdList");
            selectedDepts = getIntent().getParcelableArrayListExtra("selectedDeptList");
            limit = getIntent().getIntExtra("limit", -1);
            isSelectLeader = getIntent().getBooleanExtra("isSelectLeader", false);
            // Each list extra the caller omitted becomes an empty list, so the handlers can call
            // contains, add and size without null checks.
            if (banIds == null) {
                banIds = new ArrayList<>();
            }
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if(selectedUsers == null){
                selectedUsers = new ArrayList<>();
            }
            if(selectedDeptIds == null){
                selectedDeptIds = new ArrayList<>();
            }
            if (selectedDepts == null){
                selectedDepts = new ArrayList<>();
            }

            hadSelectedUserFormat = context.getResources().getString(R.string.had_selected_user);
            hadSelectedDeptAndUserFormat = context.getResources().getString(R.string.had_selected_dept_and_user);
            warnSelectFirst = context.getResources().getString(R.string.warn_select_user_or_dept_first);
            hadSelectedDeptFormat = getResources().getString(R.string.had_selected_dept);
            // Shows the counts of any preselected users and departments straight away.
            updateCountText();
        }

        titleBackText.setVisibility(View.VISIBLE);
        titleBackText.setText(R.string.main_tab_contact);

        // initContactList must run before initNavigation, because it sets contactId, contactName
        // and contactType, which initNavigation reads to build the first breadcrumbs.
        initContactList();
        initNavigation();

        // With client flag 128 set, the whole page gets a watermark background built from the
        // logged-in user's name.
        if(AppUtil.hasClientFlag(128)){
            parentLayout.setBackground(AppUtil.createWatermarkDrawable(context, QDLoginInfo.getInstance().getUserName(), Color.WHITE));
        }
    }


    public final void initContactList() {
        // Reads the starting node, creates the list adapter with the mode and preselected ids,
        // loads the first level, and wires row taps and the back text.
        contactId = getIntent().getStringExtra("contactId");
        contactName = getIntent().getStringExtra("contactName");
        contactType = getIntent().getIntExtra("contactType", 0);
        villagerInfo = getIntent().getStringExtra("contactVillagerInfo");

        // 准备联系人列表
        contactAdapter = new QDContactAdapter(context);
        listView.setAdapter(contactAdapter);


        // 设置相关数据
        contactAdapter.setSelectMode(selectMode);

        // banIds is null only in browse mode, so these guards skip the adapter setters when there
        // is no selection state.
        if (banIds != null) {
            contactAdapter.setDisabledIds(banIds);
        }

        if(banIds != null){
            contactAdapter.setSelectedDeptIds(selectedDeptIds);
        }

        if (selectedIds != null) {  // 一开始设置好选中用户
            contactAdapter.setSelectedIds(selectedIds);
        }

        // Registers this activity so the adapter can report department check toggles through
        // onCheck.
        contactAdapter.setListener(QDContactActivity.this);

        // 加载并显示部门以及部门下用户的列表
        loadContacts(contactId, contactType);

        listView.setOnItemClickListener(itemClickListener);

        // The back text goes through onBackPressed, so it pops one breadcrumb level rather than
        // always closing.
        titleBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void initNavigation() {
        // Seeds the breadcrumb bar. Types 0, 8, 14 and 15 start with a single entry for the
        // starting node, type 2 rebuilds a whole path from the contactPath extra, and any other
        // type starts with no breadcrumbs.
        navAdapter = new QDContactNavigationAdapter(context);
        navAdapter.setListener(navCallback);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        navRecycler.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecycler.setAdapter(navAdapter);


        if (contactType == 0 || contactType == 8 || contactType == 14) {

            QDContact firstNavContact = new QDContact();
            firstNavContact.setId(contactId);
            firstNavContact.setName(contactName);
            firstNavContact.setType(contactType);
            navAdapter.addContact(firstNavContact);

        } else if (contactType == 2) {
            // 路径格式: id,name;id,name;...
            String firstNavDepts = getIntent().getStringExtra("contactPath");
            int thirdType = getIntent().getIntExtra("thirdType", 0);
            // Example: "c1,Head;d1,Sales" gives two entries, c1 typed 0 (or 7 when thirdType is 1)
            // and d1 typed 7, so tapping them later reloads a company and a department. Each item
            // needs an id and a name separated by a comma.
            if (!TextUtils.isEmpty(firstNavDepts)) {
                String[] firstNavArray = firstNavDepts.split(";");
                List<QDContact> tempDepts = new ArrayList<>();
                for (int i = 0, size = firstNavArray.length; i < size; i++) {
                    String item = firstNavArray[i];
                    QDContact qdContact = new QDContact();
                    if (i == 0) {
                        if (thirdType == 1) {
                            qdContact.setType(7);
                        }else{
                            qdContact.setType(0);
                        }
                    } else {
                        qdContact.setType(7);
                    }
                    qdContact.setId(item.split(",")[0]);
                    qdContact.setName(item.split(",")[1]);
                    tempDepts.add(qdContact);
                }
                // 如果大于1表明分享的当前部门，需要返回
                if (tempDepts.size() > 1) {
                    titleCloseText.setVisibility(View.VISIBLE);
                }
                navAdapter.addContacts(tempDepts);
                // Scrolls to the last entry so the current level stays visible in the horizontal
                // bar.
                navRecycler.scrollToPosition(navAdapter.getItemCount() - 1);
            }

        } else if (contactType == 15) {
            QDContact firstNavContact = new QDContact();
            firstNavContact.setId(contactId);
            firstNavContact.setName(contactName);
            firstNavContact.setType(contactType);
            navAdapter.addContact(firstNavContact);
        }
    }

    public final void bindViews() {
        // Binds the views and installs the confirm, count and select-all handlers; these read the
        // selection lists, so they only act in the selection modes.
        parentLayout = findViewById(R.id.view_parent);
        navRecycler = findViewById(R.id.recycler_view);
        listView = findViewById(R.id.lv_list);
        countView = findViewById(R.id.view_count);
        countText = countView.findViewById(R.id.tv_count);
        confirmButton = countView.findViewById(R.id.btn_sure);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs at least one user or department; otherwise a toast is shown and
                // the screen stays open.
                if(selectedIds.size() + selectedDeptIds.size() == 0){
                    QDUtil.showToast(context, warnSelectFirst);
                }else{
                    finishWithResult(false);
                }
            }
        });

        countText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog of current picks opens only when something is selected. It receives
                // the four shared lists, and on dismiss the count, row checks and select-all label
                // are recomputed from those lists.
                if(selectedIds.size() + selectedDeptIds.size() == 0){
                    return;
                }

                QDSelectedDialogFragment dialog = QDSelectedDialogFragment.newInstance(selectedUsers,
                        selectedIds, selectedDepts, selectedDeptIds);
                dialog.setOnDismissListener(new QDSelectedDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateCountText();
                        contactAdapter.setSelectedDeptIds(selectedDeptIds);
                        contactAdapter.setSelectedIds(selectedIds);
                        updateSelectAllState(contactAdapter.getContacts());
                    }
                });
                dialog.show(getSupportFragmentManager(), "QDSelectedDialogFragment");
            }
        });

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The label itself holds the state: when it reads all_selected the tap selects
                // every row of the current level, otherwise it clears them.
                if(titleRightText.getText().toString().equals(getResources().getString(R.string.all_selected))){
                    selectAll(true);
                }else{
                    selectAll(false);
                }
            }
        });
    }

    public final void updateCountText() {
        // Writes the count line for the mode: users only in 1001, departments only in 1002,
        // departments then users in 1000; other modes leave it unchanged.
        if(selectMode == 1001){
            countText.setText(String.format(hadSelectedUserFormat, selectedIds.size()));
        }else if( selectMode == 1002){
            countText.setText(String.format(hadSelectedDeptFormat, selectedDeptIds.size()));
        }else if(selectMode == 1000){
            countText.setText(String.format(hadSelectedDeptAndUserFormat,
                    selectedDeptIds.size(), selectedIds.size()));
        }
    }

    public final void loadContacts(String contactId, int contactType) {
        // The local store is tried first; an empty result calls fetchInfo, whose callback fills
        // the list later. Otherwise the rows are shown and the select-all label is recomputed for
        // them.
        List<QDContact> tempContacts = queryRelations(contactId, contactType);
        if (tempContacts.size() == 0) {
            fetchInfo(contactId, contactType);
        } else {
            contactAdapter.setContacts(tempContacts);
            updateSelectAllState(tempContacts);
        }
    }

    /**
     * 查看通讯录信息
     */
    public final void fetchInfo(String id, int type) {
        // The loading dialog is dismissed in both relationCallback branches. Types 0 and 8 are
        // fetched as company info, every other type, 15 included, as department info.
        getWaitingDialog().showLoading();
        if (type == 0 || type == 8) {
            QDClient.getInstance().getCompanyInfo(id, relationCallback);
        } else {
            QDClient.getInstance().getDeptInfo(id, relationCallback);
        }
    }

    /**
     * Shared by both kinds of fetchInfo request.
     */
    public QDResultCallBack<List<QDRelation>> relationCallback = new QDResultCallBack<List<QDRelation>>() {

        @Override
        public void onSuccess(final List<QDRelation> qdRelations) {
            getWaitingDialog().dismissLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rows are built and given to the adapter on the UI thread, after
                    // AccListUtil.prepareRelations has processed the raw relations.
                    AccListUtil.prepareRelations(qdRelations);
                    List<QDContact> contactList = buildContacts(qdRelations);
                    contactAdapter.setContacts(contactList);
                    updateSelectAllState(contactList);
                }
            });
        }

        @Override
        public void onError(String errorCode) {
            getWaitingDialog().dismissLoading();
            // The error code string is turned into an int for AppUtil.getErrorMessage and the
            // message is shown as a toast; the list keeps its previous rows.
            QDUtil.showToast(context, AppUtil.getErrorMessage(context,
                    QDStringUtil.strToInt(errorCode)));
        }
    };

    /**
     * 面包屑导航点击
     */
    public QDContactNavigationAdapter.NavigationListener navCallback = new QDContactNavigationAdapter.NavigationListener() {
        @Override
        public void onNavigate(String id, int type) {
            // Reloads the tapped level, then hides the close text once one breadcrumb or fewer
            // remains.
            loadContacts(id, type);
            if(navAdapter.getItemCount() <= 1){
                titleCloseText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 联系人列表条目点击
     */
    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Type 7 rows are departments and type 5 rows users, as set by buildContacts; header
            // rows match neither and the tap does nothing.
            QDContact contact = contactAdapter.getItem(position);

            // 7: 部门
            if (contact.getType() == 7) {
                // In department-picking modes an already selected department cannot be opened.
                if(selectMode == 1002 ||
                        selectMode == 1000){
                    if(selectedDeptIds.contains(contact.getId())){
                        return;
                    }
                }
                // Pushes the department as a breadcrumb, scrolls to it, shows the close text below
                // the root and loads its rows.
                navAdapter.addContact(contact);
                navRecycler.scrollToPosition(navAdapter.getItemCount() - 1);
                if (navAdapter.getItemCount() > 1) {
                    titleCloseText.setVisibility(View.VISIBLE);
                }
                loadContacts(contact.getId(), contact.getType());
            } else if (contact.getType() == 5) {
                // 5: 人员
                if(selectMode == 1000 ||
                        selectMode == 1001){
                    // 选择被封禁了 不让选
                    if(banIds.contains(contact.getId())){
                        return;
                    }
                    // 如果选中的人已经选过了，则取消选择
                    if(selectedIds.contains(contact.getId())){
                        // A second tap deselects: the same index is removed from both parallel
                        // lists, and since one row is now unselected the label returns to
                        // all_selected.
                        int index = selectedIds.indexOf(contact.getId());
                        selectedIds.remove(index);
                        selectedUsers.remove(index);
                        titleRightText.setText(R.string.all_selected);
                    }else{
                        // The limit counts users and departments together; for example with limit
                        // 3, two users and one department already picked give 3 >= 3, so the tap
                        // is refused with a toast.
                        if (limit != -1 && selectedIds.size() + selectedDeptIds.size() >= limit) {
                            QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                            return;
                        }
                        // 校验当前用户能否选择该联系人
                        if(!isSelectLeader
                                && !AppUtil.canChatWith(contact.getId(), contact.getSecLevelInfo(), contact.getDeptInfo())){
                            QDUtil.showToast(context, R.string.user_select_no_permission_chat);
                            return;
                        }
                        // Appended to both lists to keep indexes paired, then the select-all label
                        // is recomputed in case this was the last unselected row.
                        selectedIds.add(contact.getId());
                        selectedUsers.add(contact);
                        updateSelectAllState(contactAdapter.getContacts());
                    }

                    // Both the deselect and select paths end by pushing the ids to the adapter and
                    // refreshing the count.
                    contactAdapter.setSelectedIds(selectedIds);
                    updateCountText();
                } else if(selectMode == 1003){
                    // Forward mode picks one target. A contact the user may not chat with is
                    // skipped silently; then, in order, a uri extra is sent as a file, messageList
                    // or message is forwarded, filePath is shared as an image, and with no payload
                    // the contact itself is returned.
                    if(!AppUtil.canChatWith(contact.getId(), contact.getSecLevelInfo(), contact.getDeptInfo())){
                        return;
                    }
                    Uri file = getIntent().getParcelableExtra("uri");
                    if(file != null){
                        String fileType = getIntent().getStringExtra("type");
                        sendLocalFile(file,fileType,contact.getId(), contact.getName(), contact.getIcon(), false);
                    }else {
                        if (messageList != null) {
                            forwardMessagesToUser(messageList,contact.getId(), contact.getName(),contact.getIcon(),false);
                        } else if (message != null) {
                            forwardMessageToUser(message,contact.getId(), contact.getName(), contact.getIcon(),false);
                        } else if (!TextUtils.isEmpty(filePath)) {
                            shareImage(filePath,contact.getId(), contact.getName(),
                                    contact.getIcon(), false);
                        } else {
                            // 选择被封禁了 不让选
                            if(banIds.contains(contact.getId())){
                                // Only this return-the-contact path checks banIds.
                                return;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("contact", contact);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else{
                    // Browse mode and any other mode open the user's detail page.
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", contact.getId());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 根据不同的通讯录类型查询关联
     */
    public final List<QDContact> queryRelations(String id, int type) {
        // Local lookup without network: type 15 builds villager rows from villagerInfo, types 0
        // and 8 read relations by company id, all others by department id, and the relations then
        // go through buildContacts.
        if (type == 15) {
            return ContactListFactory.buildVillagerContacts(context, villagerInfo);
        } else {
            List<QDRelation> relations;
            if (type == 0 || type == 8) {
                relations = QDRelationDao.getInstance().getRelationByCompanyId(id);
            } else {
                relations = QDRelationDao.getInstance().getRelationByDeptId(id);
            }
            return buildContacts(relations);
        }
    }

    /**
     * 全选或取消全选
     */
    public final void selectAll(boolean isSelectedAll) {
        // Acts on the rows now in the adapter, so only the visible level is touched.
        List<QDContact> tempContacts = contactAdapter.getContacts();
        boolean isAllSelected = true;
        for (QDContact contact : tempContacts) {
            int type = contact.getType();
            String id = contact.getId();
            // 如果有人数限制，按照限制数选择前面的几项
            if (isSelectedAll && limit != -1 && selectedIds.size() + selectedDeptIds.size() >= limit) {
                isAllSelected = false;
                break;
            }

            // Mode 1000 toggles departments and non-banned users, mode 1002 only departments, mode
            // 1001 only non-banned users; ids already present or absent are left alone, so no
            // duplicates are added.
            if (selectMode == 1000) {
                if(type == 7){
                    if(isSelectedAll){
                        if(!selectedDeptIds.contains(id)){
                            selectedDeptIds.add(id);
                            selectedDepts.add(contact);
                        }
                    }else{
                        if(selectedDeptIds.contains(id)){
                            int ind = selectedDeptIds.indexOf(id);
                            selectedDeptIds.remove(ind);
                            selectedDepts.remove(ind);
                        }
                    }
                }else if (type == 5) {
                    // 封禁的人不能选
                    if(banIds.contains(id)){
                        continue;
                    }
                    if(isSelectedAll){
                        if(!selectedIds.contains(id)){
                            selectedIds.add(id);
                            selectedUsers.add(contact);
                        }
                    }else{
                        if(selectedIds.contains(id)){
                            int ind = selectedIds.indexOf(id);
                            selectedIds.remove(ind);
                            selectedUsers.remove(ind);
                        }
                    }
                }
            } else if(selectMode == 1002){
                if(type == 7){
                    if(isSelectedAll){
                        if(!selectedDeptIds.contains(id)){
                            selectedDeptIds.add(id);
                            selectedDepts.add(contact);
                        }
                    }else{
                        if(selectedDeptIds.contains(id)){
                            int ind = selectedDeptIds.indexOf(id);
                            selectedDeptIds.remove(ind);
                            selectedDepts.remove(ind);
                        }
                    }
                }
            } else if (selectMode == 1001
                    && type == 5) {
                // 封禁的人不能选
                if(banIds.contains(id)){
                    continue;
                }
                if(isSelectedAll){
                    if(!selectedIds.contains(id)){
                        selectedIds.add(id);
                        selectedUsers.add(contact);
                    }
                }else{
                    if(selectedIds.contains(id)){
                        int ind = selectedIds.indexOf(id);
                        selectedIds.remove(ind);
                        selectedUsers.remove(ind);
                    }
                }
            }
        }
        // The label turns to all_unselected only when a select-all ran to the end; a capped select
        // or any clear leaves it at all_selected.
        if(isSelectedAll){
            if(isAllSelected){
                titleRightText.setText(R.string.all_unselected);
            }else{
                titleRightText.setText(R.string.all_selected);
            }
        }else{
            titleRightText.setText(R.string.all_selected);
        }
        // Pushes the updated lists to the adapter and the count bar.
        contactAdapter.setSelectedDeptIds(selectedDeptIds);
        contactAdapter.setSelectedIds(selectedIds);
        updateCountText();
    }

    /**
     * 转化联系人列表，加入分割条目
     */
    public final List<QDContact> buildContacts(List<QDRelation> relations) {
        // Relation types 0 and 1 become department rows (type 7, with child count) and 2 and 3
        // become user rows (type 5), with a header row before each run. Example: types 0,1,2,3
        // give header, two departments, header, two users, six rows in all. A null list gives an
        // empty list.
        List<QDContact> contacts = new ArrayList<>();
        if (relations == null) {
            return contacts;
        }
        int prevType = -1;
        for (int i = 0, size = relations.size(); i < size; i++) {
            QDRelation qdRelation = relations.get(i);
            int type = qdRelation.getType();
            // User relations are skipped before any header is added, so department mode shows no
            // empty people header.
            if(selectMode == 1002){
                // 选择部门模式下不显示人员
                if(type == 2 ||
                        type == 3){
                    continue;
                }
            }
            // The first kept row gets a header only when its type is 0 to 3.
            if (contacts.isEmpty()) {
                if (type == 0 || type == 1) {
                    String dept= context.getResources().getString(R.string.str_dept);
                    contacts.add(ContactListFactory.createHeaderContact(dept));
                } else if (type == 2 || type == 3) {
                    String member = context.getResources().getString(R.string.str_people);
                    contacts.add(ContactListFactory.createHeaderContact(member));
                }
            } else {
                // Compared with the previous relation kept above. After the first row, a change
                // between department and other types adds a header for the new kind.
                boolean isDept = type == 0 || type == 1;
                if (isDept != (prevType == 0 || prevType == 1)) {
                    String label = context.getResources().getString(isDept ? R.string.str_dept : R.string.str_people);
                    contacts.add(ContactListFactory.createHeaderContact(label));
                }
            }
            // prevType tracks only kept relations, since skipped ones continue before this line.
            prevType = type;
            QDContact contact = new QDContact();
            contact.setId(qdRelation.getChildId());
            contact.setName(qdRelation.getChildName());
            contact.setIcon(qdRelation.getChildIcon());
            contact.setDeptInfo(qdRelation.getChildDeptInfo());
            contact.setSecLevelInfo(qdRelation.getChildSecLevelInfo());
            int contactType = qdRelation.getType();
            if (contactType == 0 || contactType == 1) {
                contact.setType(7);
                contact.setCount(qdRelation.getChildCount());
            } else if (contactType == 2 || contactType == 3) {
                contact.setType(5);
            }
            contacts.add(contact);
        }
        return contacts;
    }

    public final void finishWithResult(boolean isBack){
        // Confirming with messageList or message present forwards them to selectedUsers instead of
        // returning a result. Otherwise the four lists go back under the same keys the intent
        // supplied, with isBack telling the caller whether the user confirmed or backed out.
        if (this.messageList != null && !isBack) {
            forwardMessagesToContacts(this.messageList, selectedUsers);
        } else if (this.message != null && !isBack) {
            forwardMessageToContacts(this.message, selectedUsers);
        } else {
            Intent intent = new Intent();
            intent.putExtra("isBack", isBack);
            // The casts hold because each list comes either from the intent's ArrayList extras or
            // from new ArrayList in onCreate.
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) selectedUsers);
            intent.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>)selectedDeptIds);
            intent.putParcelableArrayListExtra("selectedDeptList", (ArrayList<QDContact>) selectedDepts);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public final void updateSelectAllState(List<QDContact> tempContacts) {
        // Sets the select-all label for the given rows: all_unselected when every selectable row
        // is already picked, else all_selected. Banned users are skipped and header rows match no
        // branch, so an empty list counts as fully selected.
        boolean isAllSelected = true;
        boolean isAllDisable = true;
        List<String> disabledUserIdList = banIds;
        for (QDContact contact : tempContacts) {
            int type = contact.getType();
            String id = contact.getId();
            if(selectMode == 1000){
                if(type == 7){
                    if(!selectedDeptIds.contains(id)){
                        isAllSelected = false;
                        break;
                    }
                }else if (type == 5) {
                    if(disabledUserIdList.contains(id)){
                        continue;
                    }
                    if(!selectedIds.contains(id)){
                        isAllSelected = false;
                        break;
                    }
                }
            } else if(selectMode == 1002){
                if(type == 7){
                    if(!selectedDeptIds.contains(id)){
                        isAllSelected = false;
                        break;
                    }
                }
            } else if (selectMode == 1001
                    && type == 5) {
                // Banned users are ignored here, as in mode 1000.
                if(disabledUserIdList.contains(id)){
                    continue;
                }
                // isAllDisable is cleared only here, so in mode 1001 a level with no selectable
                // users blanks the label instead.
                isAllDisable = false;
                if(!selectedIds.contains(id)){
                    isAllSelected = false;
                    break;
                }
            }
        }
        if(isAllSelected){
            titleRightText.setText(R.string.all_unselected);
        }else{
            titleRightText.setText(R.string.all_selected);
        }
        if(selectMode == 1001 && isAllDisable){
            titleRightText.setText("");
        }
    }

    @Override
    public void onCheck(int position, QDContact checkedContact) {
        // Adapter callback for a department checkbox: a selected department is removed from both
        // lists; otherwise it is added unless the combined limit is reached, in which case nothing
        // changes and the method returns early.
        if(selectedDeptIds.contains(checkedContact.getId())){
            int ind = selectedDeptIds.indexOf(checkedContact.getId());
            selectedDeptIds.remove(ind);
            selectedDepts.remove(ind);
            titleRightText.setText(R.string.all_selected);
        }else{
            if (limit != -1 && selectedIds.size() + selectedDeptIds.size() >= limit) {
                return;
            }
            selectedDepts.add(checkedContact);
            selectedDeptIds.add(checkedContact.getId());
            updateSelectAllState(contactAdapter.getContacts());
        }
        contactAdapter.setSelectedDeptIds(selectedDeptIds);
        // Redraws the rows so their check states match the updated lists.
        contactAdapter.notifyDataSetChanged();
        updateCountText();
    }
}
