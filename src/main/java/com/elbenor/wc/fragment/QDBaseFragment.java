/*
 * Shared by the app's fragments. onAttach stores the host as context, and each lazy getter builds
 * its dialog or helper from that context on first use, so none should run before attach. The "+"
 * menu is built once and reused. Its create-group entry starts a contact picker under request 101.
 * handleResult takes the returned Intent, asks the group manager to create the group and opens its
 * chat. The loading helper and the create-group call drive the same waiting dialog.
 */
package com.elbenor.wc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDAddFriendOrGroupActivity;
import com.elbenor.wc.activity.QDBaseActivity;
import com.elbenor.wc.activity.QDGroupChatActivity;
import com.elbenor.wc.activity.QDScanActivity;
import com.elbenor.wc.activity.QDSelectContactActivity;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.view.QDWaitingDialog;
import com.elbenor.wc.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the tab and list fragments: the host activity as context, the shared dialogs, the tab
 * title bar and the "+" menu (create group, add friend or group, scan).
 */
public class QDBaseFragment extends Fragment {

    /**
     * Null until onAttach. The getters below build dialogs from it, so calling them earlier passes
     * null to the dialog constructors.
     */
    public Context context;
    public View titleView;
    public TextView titleText;
    public TextView actionText;
    public ImageView addButton;
    public ImageView secretButton;
    public TextView secretBadge;
    public View searchView;
    /**
     * Not assigned in this class. showEmptyView dereferences it, so it must be set before that
     * call.
     */
    public View emptyView;
    public QDWaitingDialog waitingDialog;
    public QDWarnDialog warnDialog;
    public LoadingHelper loadingHelper;
    public PopupWindow menuWindow;

    /**
     * Stores the host for the lazy getters and the menu. Android calls onAttach before onCreate,
     * so context is set by the time views are built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Built once, then reused. All callers, LoadingHelper and handleResult included, therefore
     * show and dismiss one shared dialog.
     */
    public QDWaitingDialog getWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new QDWaitingDialog(context);
        }
        return waitingDialog;
    }

    public QDWarnDialog getWarnDialog() {
        if (warnDialog == null) {
            warnDialog = new QDWarnDialog(context);
        }
        return warnDialog;
    }

    /**
     * LoadingHelper is an inner class, so it keeps a reference to this fragment and reaches its
     * waiting dialog.
     */
    public LoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper();
        }
        return loadingHelper;
    }

    /**
     * Casts the host to QDBaseActivity. In any other host activity this throws ClassCastException.
     */
    public void setWindowAlpha(float alpha) {
        ((QDBaseActivity) getActivity()).setWindowAlpha(alpha);
    }

    /**
     * Binds the included title bar of a tab: no back or close button, the "+" shown.
     */
    public void initTitleView(View view) {
        titleView = view;
        titleText = view.findViewById(R.id.tv_title_name);
        actionText = view.findViewById(R.id.tv_title_right);
        // The ids must exist in the passed view. addButton is used a few lines below, so a layout
        // without it throws a NullPointerException here.
        addButton = view.findViewById(R.id.iv_title_right);
        secretButton = view.findViewById(R.id.iv_title_func);
        secretBadge = view.findViewById(R.id.tv_title_func);
        view.setBackgroundResource(R.drawable.bg_title);
        view.findViewById(R.id.tv_title_back).setVisibility(View.GONE);
        view.findViewById(R.id.tv_title_close).setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Takes resource ids, not text or drawables. Both children are looked up inside emptyView on
     * each call.
     */
    public void showEmptyView(int drawableRes, int strRes) {
        TextView emptyText = emptyView.findViewById(R.id.tv_empty);
        ImageView emptyImage = emptyView.findViewById(R.id.iv_empty);
        emptyText.setText(strRes);
        emptyImage.setImageResource(drawableRes);
    }

    /**
     * Shows the "+" menu under the anchor, dimming the screen behind it when dim is set.
     */
    public void showMenu(View anchor, final boolean dim) {
        // The popup and its click listeners are built on the first show only. The listeners refer
        // to menuWindow, which is assigned below before any tap can reach them.
        if (menuWindow == null) {
            View menuView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_main, null);
            menuView.findViewById(R.id.tv_create_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    Intent intent = new Intent(context, QDSelectContactActivity.class);
                    intent.putExtra("selectMode", 1001);
                    // The list holds only the signed-in user's id. handleResult sends that same id
                    // separately as the owner.
                    ArrayList<String> banIdList = new ArrayList<>(1);
                    banIdList.add(QDLoginInfo.getInstance().getUserId());
                    intent.putStringArrayListExtra("banIdList", banIdList);
                    // Started from the fragment, so the result returns to this fragment's
                    // onActivityResult under request code 101.
                    startActivityForResult(intent, 101);
                }
            });
            menuView.findViewById(R.id.tv_add_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    startActivity(new Intent(context, QDAddFriendOrGroupActivity.class));
                }
            });
            menuView.findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    startActivity(new Intent(context, QDScanActivity.class));
                }
            });
            menuWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Colour 0 is fully transparent. Giving a focusable popup a background lets touches
            // outside it and the back key dismiss it.
            menuWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Replaced on every show so the restore step matches this call's dim flag. A dimmed show
        // drops alpha to 0.8, and its dismissal sets it back to 1.
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dim) {
                    setWindowAlpha(1f);
                }
            }
        });
        menuWindow.showAsDropDown(anchor);
        if (dim) {
            setWindowAlpha(0.8f);
        }
    }

    /**
     * Toggle for the "+" button. A showing menu is dismissed, which runs its dismiss listener and
     * restores alpha; otherwise the menu is shown with the given dim flag.
     */
    public void toggleMenu(View anchor, boolean dim) {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            showMenu(anchor, dim);
        }
    }

    /**
     * Result of the "create group" pick (request 101): the group is made of me and the picked
     * users, named after me and the first two of them, and its chat opens.
     */
    public void handleResult(Intent data) {
        // Either extra may be absent. A missing or empty id list returns at once, while a missing
        // user list leaves only the signed-in user's name in the group name.
        List<String> selectedIdList = data.getStringArrayListExtra("selectedIdList");
        List<QDContact> selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
        if (selectedIdList == null || selectedIdList.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(QDLoginInfo.getInstance().getUserName());
        // At most two picked names are added. Picking A, B and C as user M gives the name "M、A、B".
        for (int i = 0; selectedUserList != null && i < selectedUserList.size() && i < 2; i++) {
            names.add(selectedUserList.get(i).getName());
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", TextUtils.join("、", names));
        params.put("owner", QDLoginInfo.getInstance().getUserId());
        // members is the id list serialized as a JSON array string, such as ["u1","u2"]. owner is
        // sent as its own parameter.
        params.put("members", QDGson.getGson().toJson(selectedIdList));
        params.put("avatar", "");
        // The waiting dialog stays up until one of the callbacks dismisses it.
        getWaitingDialog().show();
        QDClient.getInstance().getGroupManager().createGroup(params, new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup result) {
                getWaitingDialog().dismiss();
                Intent intent = new Intent(context, QDGroupChatActivity.class);
                intent.putExtra("chatId", result.getId());
                intent.putExtra("chatName", result.getName());
                intent.putExtra("chatAvatar", result.getIcon());
                startActivity(intent);
            }

            @Override
            public void onError(String errorMsg) {
                // On failure the error message is shown as a toast and no chat opens.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Loading state of a tab, shown as the waiting dialog.
     */
    public class LoadingHelper {

        /**
         * Uses the fragment's single waiting dialog, so hiding it here also hides a dialog that
         * handleResult showed.
         */
        public void showLoading() {
            getWaitingDialog().show();
        }

        public void hideLoading() {
            getWaitingDialog().dismiss();
        }

        /**
         * Reports loading from the dialog's showing state, so any code that shows the shared
         * dialog also counts as loading.
         */
        public boolean isLoading() {
            return getWaitingDialog().isShowing();
        }
    }
}
