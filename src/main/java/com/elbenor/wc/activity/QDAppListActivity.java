/*
 * Shows the organization's apps in a four-column grid grouped under sticky headers, and in custom
 * mode lets the user pick app codes and save them to a showcase. onCreate reads the intent extras,
 * builds the adapter and decoration, then fetches the apps; buildDisplayList merges the fetched
 * apps and the adapter's current custom codes into one flat list of typed items. Every edit
 * reported by the adapter rebuilds that list. The save button uploads the chosen codes and, on
 * success, returns the server reply as the "info" result and finishes.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDSelfApp;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppListAdapter;
import androidx.core.content.ContextCompat;
import unnamed.StickyDecoration;

public class QDAppListActivity extends QDBaseActivity {

    public RecyclerView recyclerView;
    public AppListAdapter appAdapter;
    /**
     * Defaults to true when the extra is absent; it decides whether the custom section and the
     * save button appear.
     */
    public boolean isCustom;
    public String orgId, showcaseId;
    /**
     * Stays null until loadAppList succeeds, and buildDisplayList iterates it.
     */
    public List<QDSelfApp> allApps;
    /**
     * A single list that is cleared and refilled on each rebuild and then handed to the adapter.
     */
    public List<QDSelfApp> displayedApps;
    public StickyDecoration itemDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        initTitleBar();

        recyclerView = findViewById(R.id.recycler_view);

        orgId = getIntent().getStringExtra("orgId");
        showcaseId = getIntent().getStringExtra("showcaseId");
        isCustom = getIntent().getBooleanExtra("isCustom", true);

        titleBackText.setText(R.string.all_app);
        titleRightText.setText(R.string.str_save);

        displayedApps = new ArrayList<>();
        // Must run before loadAppList, because the success callback reaches appAdapter through
        // buildDisplayList.
        setupRecyclerView();
        loadAppList();
        if (isCustom) {
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadCustomShowcase();
                }
            });
        }
    }

    /**
     * Type 3 is the placeholder row used when no custom codes are selected.
     */
    public final QDSelfApp createEmptyCustomItem() {
        QDSelfApp temp = new QDSelfApp();
        temp.setType(3);
        return temp;
    }

    /**
     * Type 2 is the spacer row placed before each group header.
     */
    public final QDSelfApp createSpacer() {
        QDSelfApp temp = new QDSelfApp();
        temp.setType(2);
        return temp;
    }

    /**
     * Every change, whatever its code and type, triggers a full rebuild from allApps and the
     * adapter's custom codes.
     */
    public AppListAdapter.ChangeListener changeListener = new AppListAdapter.ChangeListener() {
        @Override
        public void onChange(String code, int type) {
            buildDisplayList();
        }
    };

    public final void loadAppList() {
        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().getAppList(orgId, new QDResultCallBack<List<QDSelfApp>>() {
            @Override
            public void onSuccess(List<QDSelfApp> appLists) {
                getWaitingDialog().dismiss();
                allApps = appLists;
                buildDisplayList();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void setupRecyclerView() {
        // Four columns: single-cell items fill a row four at a time, and full-width items take a
        // row of their own.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // item types 0 and 4 take one column, all others the full row
                if (appAdapter.getItemType(position) == 0
                        || appAdapter.getItemType(position) == 4) {
                    return 1;
                }
                return 4;
            }
        });

        itemDecoration = new StickyDecoration();
        itemDecoration.setDivider((NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3));
        itemDecoration.setStickyEnabled(true);
        itemDecoration.setOverlayEnabled(false);
        itemDecoration.setHeaderHeight(750);
        itemDecoration.setDrawOverlay(true);

        // The caller's selected codes seed the adapter; a missing extra becomes an empty list, so
        // the adapter always receives a list.
        ArrayList<String> customAppCodes = getIntent().getStringArrayListExtra("customCodeList");
        if (customAppCodes == null) {
            customAppCodes = new ArrayList<>();
        }
        appAdapter = new AppListAdapter(context, customAppCodes, changeListener, isCustom);

        recyclerView.setLayoutManager(layoutManager);
        // The decoration wraps the adapter and is attached only after the layout manager and the
        // wrapped adapter are set.
        recyclerView.setAdapter(itemDecoration.wrap(appAdapter));

        // zero durations for the item animator
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);

        itemDecoration.attachTo(recyclerView);
    }

    /**
     * Sends the adapter's selected codes for showcaseId and closes the screen on success, or shows
     * the error and stays open.
     */
    public final void uploadCustomShowcase() {
        getWaitingDialog().show();

        List<String> appCodes = appAdapter.getCustomCodes();

        StringBuilder sb = new StringBuilder();
        // Every code gets a trailing comma: ["a","b"] becomes "a,b,", and an empty selection sends
        // "".
        for (String temp : appCodes) {
            sb.append(temp);
            sb.append(",");
        }
        QDClient.getInstance().getWorkManager().setCustomShowcase(showcaseId, sb.toString(), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                getWaitingDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra("info", jsonStr);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Builds the list in this order: custom header, then the selected copies or the placeholder,
     * then each app group as a spacer, a header and its apps. A new group starts whenever an app's
     * group name differs (case ignored) from the one before it, so groups A, A, B give spacer,
     * header A, app, app, spacer, header B, app. If the same group appears in two separate runs,
     * its header is repeated.
     */
    public final void buildDisplayList() {
        if (displayedApps.size() != 0) {
            displayedApps.clear();
        }
        if (isCustom) {
            displayedApps.add(createGroupHeader(getResources().getString(R.string.custom_app_title),
                    getResources().getString(R.string.custom_app_subject)));

            List<String> customCodes = appAdapter.getCustomCodes();
            if (customCodes == null || customCodes.size() == 0) {
                displayedApps.add(createEmptyCustomItem());
            } else {
                // Keeps the selection order; codes with no matching app are skipped, and only the
                // first match is used.
                for (String code : customCodes) {
                    for (QDSelfApp temp : allApps) {
                        if (temp.getCode().equalsIgnoreCase(code)) {
                            // copy the app through JSON before changing its type
                            String jsonStr = QDGson.getGson().toJson(temp);
                            QDSelfApp select = QDGson.getGson().fromJson(jsonStr, QDSelfApp.class);
                            select.setType(4);
                            displayedApps.add(select);
                            break;
                        }
                    }
                }
            }
        }
        // Starting from an empty name makes the first app open a group, unless its group name is
        // empty too.
        String groupName = "";
        for (QDSelfApp send : allApps) {
            if (!send.getGroupName().equalsIgnoreCase(groupName)) {
                groupName = send.getGroupName();

                displayedApps.add(createSpacer());
                displayedApps.add(createGroupHeader(send.getGroupName(), null));
            }
            displayedApps.add(send);
        }
        appAdapter.setItems(displayedApps);
    }

    /**
     * Type 1 header rows keep the title in groupName and the subtitle in name; app group headers
     * pass null.
     */
    public final QDSelfApp createGroupHeader(String groupTitle, String subject) {
        QDSelfApp select = new QDSelfApp();
        select.setType(1);
        select.setGroupName(groupTitle);
        select.setName(subject);
        return select;
    }
}
