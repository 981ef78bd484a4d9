/*
 * Shows an organization portal page in an X5 web view and lets that page call native features
 * through a JSON bridge. The portal list comes from the SDK client. The entry matching the saved
 * work id is chosen, and the user's account is posted to its URL. The JSON answer names the page
 * to load, chosen by whether this is the first tab. The page calls IMClient.function with fun,
 * callback and params; each call is checked against the portal page's origin on the UI thread and
 * then dispatched to dialogs, pickers, activities or location. Results return through callJs, and
 * pending file-chooser callbacks are answered from activity results or cleared on cancel.
 */
package com.elbenor.wc.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDAccHistoryModel;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDPortal;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDAccDetailActivity;
import com.elbenor.wc.activity.QDFilesActivity;
import com.elbenor.wc.activity.QDGaodeInfoActivity;
import com.elbenor.wc.activity.QDGroupChatActivity;
import com.elbenor.wc.activity.QDGroupSettingActivity;
import com.elbenor.wc.activity.QDMainActivity;
import com.elbenor.wc.activity.QDPersonChatActivity;
import com.elbenor.wc.activity.QDPhotosActivity;
import com.elbenor.wc.activity.QDPlayVideoActivity;
import com.elbenor.wc.activity.QDPreviewImgActivity;
import com.elbenor.wc.activity.QDScanActivity;
import com.elbenor.wc.activity.QDSearchRemoteActivity;
import com.elbenor.wc.activity.QDSelectContactActivity;
import com.elbenor.wc.activity.QDUserDetailActivity;
import com.elbenor.wc.activity.QDWebActivity;
import com.elbenor.wc.entity.Photo;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.utils.QDWXShare;
import com.elbenor.wc.view.QDBottomPushPopupWindow;
import com.elbenor.wc.view.QDWarnDialog;
import com.elbenor.wc.view.X5WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.CameraHelper;
import unnamed.ChooserDialog;
import com.google.gson.JsonArray;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import unnamed.DateUtil;
import unnamed.DocumentFetcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.LocationPermissions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import unnamed.PermissionAction;
import unnamed.PermissionChecker;
import unnamed.PortalAdapter;
import unnamed.SingleClickListener;
import com.google.gson.reflect.TypeToken;
import unnamed.UriPathResolver;

/**
 * Must be created through newInstance or be given equivalent arguments, because onAttach reads its
 * flags from getArguments without a null check.
 */
public class QDWorkTestFragment extends QDBaseFragment {

    /**
     * Set in onActivityCreated and set to null in onDestroy; the portal fetch callback checks for
     * null, so an answer that arrives after destruction changes nothing.
     */
    private X5WebView webView;
    /**
     * This single-file callback and the multi-file one below are each answered once and then set
     * to null, either with a chosen file or with null by clearPendingCallbacks.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> multiFileCallback;
    /**
     * Built once in initMediaPicker; onShowFileChooser narrows its items for each file input
     * request before showing it.
     */
    private ChooserDialog mediaPicker;
    /**
     * Non-null exactly while a custom view is shown; showFullscreenView and removeFullscreenView
     * use it as their guard.
     */
    private View customView;
    /**
     * Built lazily on the first showLoading request and reused after that; loadingText points at
     * its message view, so later requests only change the text.
     */
    private AlertDialog loadingDialog;
    private TextView loadingText;
    /**
     * Name of the page function that callJs invokes. Every bridge message overwrites it, so a
     * reply goes to the callback of the latest message even when an earlier request finishes
     * later.
     */
    private String callbackName;
    // The page that the portal's answer named, and the page now shown.
    private String portalUrl;
    /**
     * Updated by PageClient on every page start and compared by origin with portalUrl before any
     * bridge call runs.
     */
    private String pageUrl;
    /**
     * Told that the custom view is hidden when removeFullscreenView removes the holder.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One shared match-parent params object, used for the fullscreen holder, the view placed
     * inside it and the video loading view.
     */
    private static final FrameLayout.LayoutParams FULL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    // 是否是第一个tab
    private boolean firstTable;
    /**
     * Index into portals of the portal being shown; loadCurrentPortal may move it to the entry
     * whose id equals the saved work id.
     */
    private int currentPosition;
    /**
     * Either handed in by setPortals before the view exists or fetched by reloadPortals; null
     * means the list has not been obtained yet.
     */
    private List<QDPortal> portals;
    /**
     * Black frame added to the window's decor view while a custom view is shown, and removed again
     * by removeFullscreenView.
     */
    private FrameLayout fullscreenHolder;

    /**
     * Answers alert, confirm and prompt dialogs on confirm with status 1 and data.isSure 1.
     * data.value carries the typed text only when it is non-empty, so a prompt left blank sends no
     * value key.
     */
    private QDWarnDialog.OnConfirmListener confirmListener = new QDWarnDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            String warnStr = getWarnDialog().getInputText();
            JsonObject p = new JsonObject();
            p.addProperty("status", 1);
            JsonObject d = new JsonObject();
            d.addProperty("isSure", 1);
            if (!TextUtils.isEmpty(warnStr)) {
                d.addProperty("value", warnStr);
            }
            p.add("data", d);
            callJs(p.toString());
        }
    };

    /**
     * Answers the same dialogs on cancel with status 1 and data.isSure 0, and never with a value.
     */
    private QDWarnDialog.OnCancelListener cancelListener = new QDWarnDialog.OnCancelListener() {
        @Override
        public void onCancel() {
            JsonObject p = new JsonObject();
            p.addProperty("status", 1);
            JsonObject d = new JsonObject();
            p.add("data", d);
            d.addProperty("isSure", 0);
            callJs(p.toString());
        }
    };

    /**
     * Follows load progress reported by ChromeClient; PageClient shows it when a page starts and
     * hides it when the page finishes.
     */
    private ProgressBar progressBar;
    /**
     * Shown in place of the web view when the portal answer cannot be parsed.
     */
    private View emptyView;

    /**
     * Reads the flags before the view is built. Only the first-tab flag is kept; it decides which
     * page type loadPortalUrl opens.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        boolean isFromLogin = bundle.getBoolean("isFromLogin", false);
        firstTable = bundle.getBoolean("isFirstTable", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_test, container, false);
    }

    /**
     * Puts both flags into the arguments that onAttach reads. isFirstTable later decides whether
     * the portal's index page or its work page is loaded.
     */
    public static QDWorkTestFragment newInstance(boolean isFromLogin, boolean isFirstTable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLogin", isFromLogin);
        bundle.putBoolean("isFirstTable", isFirstTable);
        QDWorkTestFragment fragment = new QDWorkTestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the views and sets up the web view before any portal load, because the callback in
     * loadPortalUrl touches webView, emptyView and actionText. titleView, titleText and actionText
     * are base-class fields; titleText and actionText are used only after initTitleView has run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = getView().findViewById(R.id.progress_bar);
        webView = getView().findViewById(R.id.web_view);
        SmartRefreshLayout mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        titleView = getView().findViewById(R.id.view_title);
        emptyView = getView().findViewById(R.id.view_empty);
        initTitleView(titleView);
        initMediaPicker();
        initWebView();
        // The action text serves as the manual refresh button. loadPortalUrl hides it once a
        // portal answer arrives and shows it again if that answer cannot be parsed.
        actionText.setText(R.string.str_refresh);
        titleText.setText("");
        // Clears any drawable; loadCurrentPortal adds the down arrow back only when there are two
        // or more portals.
        titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // A list passed in through setPortals is used as it is; otherwise the list is fetched
        // first.
        if (portals == null) {
            reloadPortals();
        } else {
            loadCurrentPortal();
        }
        // The title opens the portal chooser only when there is more than one portal to switch
        // between.
        titleText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (portals != null && portals.size() > 1) {
                    showPortalList();
                }
            }
        });
        // Refresh fetches the portal list again instead of only reloading the page, so a changed
        // portal set or portal URL is picked up.
        actionText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reloadPortals();
            }
        });
    }

    /**
     * Builds the shared chooser for web file inputs. Each item starts a native flow whose activity
     * result feeds the pending callback, and cancelling the chooser clears the callbacks so the
     * page is not left waiting.
     */
    private void initMediaPicker() {
        ChooserDialog.ShareDialogBuilder builder = new ChooserDialog.ShareDialogBuilder();
        builder.setContext(context);
        builder.setItems("照片和视频", "手机拍照", "拍摄视频", "手机文件");
        builder.setCancelable(true);
        builder.setOnPhotoPickListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String str, int pos) {
                // Items are matched by their label text, ignoring case, so these labels must match
                // the ones passed to setItems here and in onShowFileChooser.
                if (str.equalsIgnoreCase("手机拍照")) {
                    CameraHelper.takePhoto(QDWorkTestFragment.this);
                } else if (str.equalsIgnoreCase("照片和视频")) {
                    // The gallery result comes back under request 103, and onActivityResult reads
                    // the photos from CameraHelper.selectedPhotos, not from the intent.
                    Intent intent = new Intent(context, QDPhotosActivity.class);
                    intent.putExtra("isHaveCamera", true);
                    startActivityForResult(intent, 103);
                } else if (str.equalsIgnoreCase("手机文件")) {
                    // Results for 104 carry a filePath extra; handleFileResult answers the pending
                    // chooser and also replies to the page.
                    Intent intent = new Intent(context, QDFilesActivity.class);
                    startActivityForResult(intent, 104);
                } else if (str.equalsIgnoreCase("拍摄视频")) {
                    // Passes 30 as the maximum duration, the same value the recordCamera bridge
                    // call uses.
                    startVideoCapture(30);
                }
            }
        });
        // Dismissing the chooser without a pick answers the pending callbacks with null.
        builder.setOnCancelListener(new ChooserDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                clearPendingCallbacks();
            }
        });
        mediaPicker = builder.build();
    }

    /**
     * Exposes JsInterface to page scripts as IMClient, so pages call IMClient.function with a JSON
     * string. The two clients handle file choosing, fullscreen views, new-window requests and URL
     * routing.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {
        webView.addJavascriptInterface(new JsInterface(), "IMClient");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
    }

    /**
     * Returns true when it stepped back in the page history, so the caller can treat the back
     * press as consumed; false means there is no history to go back to.
     */
    public boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Lists the portals in a popup under the title and dims the window to 0.8 alpha until the
     * popup is dismissed. Picking a row saves its id as the work id, so loadCurrentPortal selects
     * it again on the next fetch. The row is then reported to the main activity and its portal is
     * loaded.
     */
    private void showPortalList() {
        // 根据layout文件加载View
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_app, null);
        TextView tvAppCount = contentView.findViewById(R.id.tv_title);
        ListView lvApp = contentView.findViewById(R.id.lv_list);
        // The header shows the portal count through a format string.
        tvAppCount.setText(getString(R.string.organization_portal, "" + portals.size()));
        // 设置PopupWindow
        // 参数（View contentView，int width，int height，
        // boolean focusable），width = ViewGroup.LayoutParams.FILL_PARENT时宽度为手机屏幕的宽度
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final PortalAdapter adapter = new PortalAdapter(context, portals, currentPosition);
        lvApp.setAdapter(adapter);
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Tapping the portal already shown only closes the popup; nothing is reloaded.
                if (currentPosition == position) return;
                currentPosition = position;
                // The id is saved to the SDK config before loading, so this choice replaces any
                // earlier saved id.
                QDSDKConfig.getInstance().setWorkId(adapter.getItem(position).getId());
                ((QDMainActivity) getActivity()).setWorkPosition(currentPosition);
                loadPortalUrl(adapter.getItem(position).getUrl(), adapter.getItem(position).getTitle());
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false; // 这里如果返回true的话，touch事件将被拦截，导致popupWindow不消失
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the full alpha after the dimming applied when the popup was shown.
                setWindowAlpha(1.0f);
            }
        });
        // 必须把Focusable设为true，点击外边才能取消显示，点击其他view背景会消失，但是点击相同View不消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(titleView, 0, 0, Gravity.BOTTOM);

        setWindowAlpha(0.8f);
    }

    /**
     * Only stores the list. It is used when onActivityCreated runs, or later by setCurrentPosition
     * and the title tap.
     */
    public void setPortals(List<QDPortal> portals) {
        this.portals = portals;
    }

    /**
     * Always stores the index. It loads that portal right away only when the fragment is added but
     * not visible and the index is below the list size. Otherwise the index waits for the next
     * loadCurrentPortal, where a saved work id can still override it.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        if (portals != null && position < portals.size() && !isVisible() && isAdded()) {
            loadPortalUrl(portals.get(position).getUrl(), portals.get(position).getTitle());
        }
    }

    /**
     * Fetches the list asynchronously while the loading indicator is shown. On success the main
     * activity also receives the list when this fragment is attached, and loadCurrentPortal
     * continues and later hides the indicator. On error the indicator is hidden and the message is
     * toasted.
     */
    public void reloadPortals() {
        getLoadingHelper().showLoading();
        QDClient.getInstance().getSelfManager().getPortalList(new QDResultCallBack<List<QDPortal>>() {
            @Override
            public void onSuccess(List<QDPortal> list) {
                if (getActivity() != null) {
                    ((QDMainActivity) getActivity()).setPortals(list);
                }
                portals = list;
                loadCurrentPortal();
            }

            @Override
            public void onError(String errorMessage) {
                getLoadingHelper().hideLoading();
                QDUtil.showToast(context, errorMessage);
            }
        });
    }

    /**
     * An empty list only hides the indicator and leaves the current page unchanged. Otherwise the
     * saved work id, compared ignoring case, picks the position. With no saved id or no match, the
     * previous currentPosition stays. Example: saved id b and portals with ids a, B, c give
     * position 1.
     */
    private void loadCurrentPortal() {
        if (portals.size() == 0) {
            getLoadingHelper().hideLoading();
        } else {
            // The down arrow marks the title as a switcher only when the portal chooser can
            // actually open.
            if (portals.size() > 1) {
                titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                titleText.setCompoundDrawablePadding(AppUtil.dpToPx(context, 5));
            }
            String targetId = QDSDKConfig.getInstance().getWorkId();
            if (!TextUtils.isEmpty(targetId)) {
                for (int i = 0, l = portals.size(); i < l; i++) {
                    if (portals.get(i).getId().equalsIgnoreCase(targetId)) {
                        currentPosition = i;
                        break;
                    }
                }
            }
            loadPortalUrl(portals.get(currentPosition).getUrl(), portals.get(currentPosition).getTitle());
        }
    }

    /**
     * Sets the title at once, then posts a JSON body with the account under phone to the portal
     * URL in the background, after placeholders are filled. The answer is handled on the UI thread
     * and names the page to open.
     */
    private void loadPortalUrl(final String url, String title) {
        if (!getLoadingHelper().isLoading())
            getLoadingHelper().showLoading();
        titleText.setText(title);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JsonObject data = new JsonObject();
                data.addProperty("phone", QDLoginInfo.getInstance().getAccount());
                String result;
                // The scheme test runs on the filled URL, so a placeholder that expands to an
                // https address selects the HTTPS post.
                if (AppUtil.fillPlaceholders(url).startsWith("https")) {
                    result = DocumentFetcher.postHttps(AppUtil.fillPlaceholders(url), QDGson.getGson().toJson(data));
                } else {
                    result = DocumentFetcher.postHttp(AppUtil.fillPlaceholders(url), QDGson.getGson().toJson(data));
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The indicator is hidden before the null check, so it does not stay up when the
                // answer arrives after the view was destroyed.
                getLoadingHelper().hideLoading();
                if (webView == null) return;
                // The web view is shown and the refresh action hidden before parsing; the catch
                // block below reverses this on failure.
                webView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                QDLog.e("111", "=========== \n" + result + "\n=============");
                try {
                    JsonObject arr = QDGson.getGson().fromJson(result, JsonObject.class);
                    // Only the first entry matching this tab is used: type index on the first tab,
                    // type work on any other. Example: data [{type: work, url: A}, {type: index,
                    // url: B}] loads A on a later tab and B on the first tab. With no match, or no
                    // non-empty data array, nothing new loads.
                    if (arr.has("data") && arr.get("data").isJsonArray() && arr.get("data").getAsJsonArray().iterator().hasNext()) {
                        Iterator<JsonElement> iterator = arr.get("data").getAsJsonArray().iterator();
                        while (iterator.hasNext()) {
                            JsonObject obj = iterator.next().getAsJsonObject();
                            if (obj.has("type")) {
                                String str = obj.get("type").getAsString();
                                if (TextUtils.equals(str, "index") && firstTable) {// 应用消息
                                    loadPageUrl(obj.get("url").getAsString());
                                    break;
                                } else if (TextUtils.equals(str, "work") && !firstTable) {// 应用工作台
                                    loadPageUrl(obj.get("url").getAsString());
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure above, such as a null or non-object answer or a matching entry
                    // without url, shows the empty view and brings the refresh action back.
                    webView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    actionText.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Sets both URLs to the portal page, which becomes the origin the bridge accepts; PageClient
     * then moves pageUrl on each later navigation.
     */
    private void loadPageUrl(final String url) {
        portalUrl = pageUrl = url;
        webView.loadUrl(url);
    }

    /**
     * Places the web view's custom view, such as fullscreen video, in a black holder on top of the
     * activity's decor view and switches the window to fullscreen. If a custom view is already
     * shown, the new request is refused by calling its hidden notice at once.
     */
    private void showFullscreenView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(context);
        fullscreenHolder.addView(view, FULL_LAYOUT_PARAMS);
        decorView.addView(fullscreenHolder, FULL_LAYOUT_PARAMS);
        customView = view;
        setFullscreen(false);
        // The callback is kept so that removeFullscreenView can report the hide.
        customViewCallback = callback;
    }

    /**
     * Undoes showFullscreenView: it clears the fullscreen flag, removes the holder, drops both
     * references and then tells the stored callback. A call with nothing shown does nothing.
     */
    private void removeFullscreenView() {
        if (customView == null) {
            return;
        }
        setFullscreen(true);
        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        decorView.removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a one-off chooser from message, cancelButtonText and buttons, each optional with
     * empty defaults. Picking a button replies with data.buttonindex set to the position the
     * chooser reports. No cancel listener is set here, so cancelling sends no reply.
     */
    private void showActionSheet(JsonObject params) {
        String message = "";
        String cancelButtonText = "";
        String[] buttons = new String[]{};
        if (params.has("message")) {
            message = params.get("message").getAsString();
        }
        if (params.has("cancelButtonText")) {
            cancelButtonText = params.get("cancelButtonText").getAsString();
        }
        if (params.has("buttons")) {
            JsonArray buttonArr = params.getAsJsonArray("buttons");
            buttons = new String[buttonArr.size()];
            for (int i = 0; i < buttonArr.size(); i++) {
                buttons[i] = buttonArr.get(i).getAsString();
            }
        }
        ChooserDialog.ShareDialogBuilder builder = new ChooserDialog.ShareDialogBuilder();
        builder.setContext(context);
        builder.setCancelText(cancelButtonText);
        builder.setItems(buttons);
        builder.setMessage(message);
        builder.setOnPhotoPickListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String str, int pos) {
                JsonObject p = new JsonObject();
                p.addProperty("status", 1);
                JsonObject d = new JsonObject();
                d.addProperty("buttonindex", pos);
                p.add("data", d);
                callJs(p.toString());
            }
        });
        builder.build().showDialog();
    }

    /**
     * params.value is required and is parsed with the pattern for the call: yyyy-MM-dd HH:mm for
     * datetimepicker, yyyy-MM-dd for datepicker, and HH:mm for anything else, which the bridge
     * only sends as timepicker. The flags pick the year, month, day, hour, minute and second
     * wheels, in that order.
     */
    private void showDateTimePicker(String funName, JsonObject params) {
        String time = params.get("value").getAsString();
        boolean[] type;
        Calendar calendar = Calendar.getInstance();
        if (funName.equalsIgnoreCase("datetimepicker")) {
            type = new boolean[]{true, true, true, true, true, false};
            calendar.setTimeInMillis(DateUtil.parseMillis(time, "yyyy-MM-dd HH:mm"));
        } else if (funName.equalsIgnoreCase("datepicker")) {
            type = new boolean[]{true, true, true, false, false, false};
            calendar.setTimeInMillis(DateUtil.parseMillis(time, "yyyy-MM-dd"));
        } else {
            // For a time-only picker, the parsed value is added as an offset to today's midnight.
            // So if 08:30 parses to 30,600,000 milliseconds, the picker opens at 08:30 today.
            type = new boolean[]{false, false, false, true, true, false};
            long rangeTime = DateUtil.parseMillis(time, "HH:mm");
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.setTimeInMillis(calendar.getTimeInMillis() + rangeTime);
        }
        // The reply always uses yyyy-MM-dd HH:mm, whichever wheels were shown, so a date reply
        // also carries a time and a time reply also carries a date.
        OnTimeSelectListener listener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                JsonObject p = new JsonObject();
                p.addProperty("status", 1);
                JsonObject d = new JsonObject();
                d.addProperty("value", DateUtil.format(date, "yyyy-MM-dd HH:mm"));
                p.add("data", d);
                callJs(p.toString());
            }
        };
        TimePickerBuilder pvTime = new TimePickerBuilder(context, listener);
        pvTime.setType(type);
        pvTime.setCancelText(getResources().getString(R.string.str_cancel));
        pvTime.setSubmitText(getResources().getString(R.string.str_sure));
        pvTime.setSubmitColor(getResources().getColor(R.color.colorTextNormal));
        pvTime.setContentTextSize(15);
        pvTime.setCancelColor(getResources().getColor(R.color.colorTextNormal));
        pvTime.setTitleColor(getResources().getColor(R.color.colorTextTitle));
        pvTime.setLineSpacing(2.5f);
        pvTime.setLabels(getResources().getString(R.string.str_year), getResources().getString(R.string.str_month), getResources().getString(R.string.str_day),
                getResources().getString(R.string.str_hour), getResources().getString(R.string.str_minute), "");
        // Cyclic wheels wrap around at their ends, for example from minute 59 back to 0.
        pvTime.setCyclic(true);
        pvTime.setDate(calendar);
        pvTime.build().show();
    }

    /**
     * Without options it only toasts and sends no reply. selectOptions entries are matched with
     * indexOf, so entries missing from options are ignored and a repeated option is checked only
     * at its first place. Example: options [a, b, c] with selectOptions [c, x] opens with only c
     * checked.
     */
    private void showMultiSelect(JsonObject p) {
        if (!p.has("options")) {
            QDUtil.showToast(context, "请先填写options数据");
            return;
        }
        final List<String> optionsList = QDGson.getGson().fromJson(p.getAsJsonArray("options").toString(), new TypeToken<List<String>>() {
        }.getType());
        final List<String> selectedOptionsList;
        if (p.has("selectOptions")) {
            selectedOptionsList = QDGson.getGson().fromJson(p.getAsJsonArray("selectOptions").toString(), new TypeToken<List<String>>() {
            }.getType());
        } else {
            selectedOptionsList = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Java already starts boolean arrays as false; the loop below keeps that state before the
        // preselected entries are set.
        final boolean[] checkBoxs = new boolean[optionsList.size()];
        for (int i = 0; i < optionsList.size(); i++) {
            checkBoxs[i] = false;
        }
        if (selectedOptionsList != null && selectedOptionsList.size() != 0) {
            for (int i = 0, l = selectedOptionsList.size(); i < l; i++) {
                int index = optionsList.indexOf(selectedOptionsList.get(i));
                if (index >= 0) {
                    checkBoxs[index] = true;
                }
            }
        }
        // The listener keeps checkBoxs in step with the dialog, so the confirm handler reads the
        // final ticks.
        builder.setMultiChoiceItems(optionsList.toArray(new String[optionsList.size()]), checkBoxs, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkBoxs[which] = isChecked;
            }
        });

        // Confirm replies with the checked options in the order of options. Continuing the
        // example, ticking a as well gives value [a, c]. Closing the dialog any other way sends
        // nothing.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int len = checkBoxs.length;
                List<String> resultOptionsList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    if (checkBoxs[i]) {
                        resultOptionsList.add(optionsList.get(i));
                    }
                }
                JsonObject p = new JsonObject();
                p.addProperty("status", 1);
                JsonObject d = new JsonObject();
                d.add("value", QDGson.getGson().toJsonTree(resultOptionsList));
                p.add("data", d);
                callJs(p.toString());
            }
        });
        builder.show();
    }

    /**
     * message and duration are both required. A duration of 2 or less gives the short toast and
     * anything larger the long one, so 3 becomes long. No reply is sent.
     */
    private void showToast(JsonObject p) {
        View contentToastView = LayoutInflater.from(context).inflate(R.layout.view_alert, null);
        TextView contentText = contentToastView.findViewById(R.id.tv_content);
        contentText.setText(p.get("message").getAsString());
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 70); //设置显示的位置。
        if (p.get("duration").getAsInt() <= 2) {
            toast.setDuration(Toast.LENGTH_SHORT);//设置显示时长
        } else {
            toast.setDuration(Toast.LENGTH_LONG);//设置显示时长
        }
        toast.setView(contentToastView);
        toast.setGravity(Gravity.CENTER, 0, 0); // 如果设置，会覆盖上面的位置属性
        toast.show();
    }

    /**
     * Vibrates for duration milliseconds, or 400 when duration is absent; no reply is sent.
     */
    private void vibrate(JsonObject params) {
        long duration = 400;
        if (params.has("duration")) {
            duration = params.get("duration").getAsLong();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    /**
     * Replies with the signed-in user's id, name and avatar under data.
     */
    private void sendLoginInfo() {
        JsonObject p = new JsonObject();
        p.addProperty("status", 1);
        JsonObject d = new JsonObject();
        d.addProperty("id", QDLoginInfo.getInstance().getUserId());
        d.addProperty("name", QDLoginInfo.getInstance().getUserName());
        d.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        p.add("data", d);
        callJs(p.toString());
    }

    /**
     * Replies with the app's version name under data.version.
     */
    private void sendVersionInfo() {
        JsonObject p = new JsonObject();
        p.addProperty("status", 1);
        JsonObject d = new JsonObject();
        d.addProperty("version", AppUtil.getAppVersionName(context));
        p.add("data", d);
        callJs(p.toString());
    }

    /**
     * Replies right away with an empty object, so the page's callback runs when the dialog
     * appears, not when it closes. The dialog cannot be cancelled by the user; only the
     * hideLoading call closes it.
     */
    private void showLoading(JsonObject params) {
        if (loadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View alertView = LayoutInflater.from(context).inflate(R.layout.view_alert, null);
            loadingText = alertView.findViewById(R.id.tv_content);
            ImageView loadingImage = alertView.findViewById(R.id.iv_loading);
            loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            loadingAnimation.start();
            builder.setView(alertView);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置背景透明
        }
        // The default text is used again each time message is absent, so a custom message from an
        // earlier call is not kept.
        String loadingStr = getResources().getString(R.string.str_loading);
        if (params.has("message")) {
            loadingStr = params.get("message").getAsString();
        }
        loadingText.setText(loadingStr);
        loadingDialog.show();
        JsonObject p = new JsonObject();
        callJs(p.toString());
    }

    /**
     * Does nothing if the dialog was never built, and sends no reply either way.
     */
    private void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void startVideoCapture(int maxDuration) {
        CameraHelper.recordVideo(this, maxDuration);
    }

    /**
     * Opens the player on the path or URL given by the page, with isFromChat set to false.
     */
    private void playVideo(String URL) {
        Intent intent = new Intent(context, QDPlayVideoActivity.class);
        intent.putExtra("isFromChat", false);
        intent.putExtra("filePath", URL);
        startActivity(intent);
    }

    /**
     * Wraps one string as data.value; the scan result reaches the page this way.
     */
    private void sendStringResult(String info) {
        JsonObject p = new JsonObject();
        p.addProperty("status", 1);
        JsonObject d = new JsonObject();
        d.addProperty("value", info);
        p.add("data", d);
        callJs(p.toString());
    }

    /**
     * Fills the shared warn dialog from optional params with empty defaults; isPrompt shows the
     * text input. Because the dialog is shared, every field and both listeners are set on each
     * call, so nothing from an earlier call remains. An empty cancelButtonText hides the cancel
     * button, which is the only way alert and confirm differ.
     */
    private void showAlertPrompt(JsonObject params, boolean isPrompt) {
        String title = "";
        String message = "";
        String confirmButtonText = "";
        String cancelButtonText = "";
        String defaultValue = "";
        if (params.has("title")) {
            title = params.get("title").getAsString();
        }
        if (params.has("message")) {
            message = params.get("message").getAsString();
        }
        if (params.has("confirmButtonText")) {
            confirmButtonText = params.get("confirmButtonText").getAsString();
        }
        if (params.has("cancelButtonText")) {
            cancelButtonText = params.get("cancelButtonText").getAsString();
        }
        if (params.has("defaultValue")) {
            defaultValue = params.get("defaultValue").getAsString();
        }
        getWarnDialog().setTitleText(title);
        getWarnDialog().setMessageText(message);
        if (TextUtils.isEmpty(cancelButtonText)) {
            getWarnDialog().setCancelVisible(false);
        } else {
            getWarnDialog().setCancelVisible(true);
            getWarnDialog().setCancelText(cancelButtonText);
        }
        getWarnDialog().setInputVisible(isPrompt);
        getWarnDialog().setDefaultInput(defaultValue);
        getWarnDialog().setConfirmText(confirmButtonText);
        getWarnDialog().setOnConfirmListener(confirmListener);
        getWarnDialog().setOnCancelClickListener(cancelListener);
        getWarnDialog().showDialog();
    }

    /**
     * Opens a separate web activity with the whole params and its url. That activity's result,
     * request 133, goes straight to the page's callback.
     */
    private void openWebPage(JsonObject params) {
        Intent intent = new Intent(context, QDWebActivity.class);
        intent.putExtra("info", params.toString());
        intent.putExtra("webUrl", params.get("url").getAsString());
        startActivityForResult(intent, 133);
    }

    /**
     * params.url names a native screen here, not a web address; values not listed below match no
     * case and nothing happens.
     */
    private void openNativePage(JsonObject params) {
        final String type = params.get("url").getAsString();
        switch (type) {
            case "dialogue":
                String targetType = params.getAsJsonObject("query").get("targetType").getAsString();
                String targetId = params.getAsJsonObject("query").get("targetId").getAsString();
                Intent chatIntent;
                // Only targetType user, in any case, opens a person chat; any other value opens a
                // group chat.
                if (targetType.equalsIgnoreCase("user")) {
                    chatIntent = new Intent(context, QDPersonChatActivity.class);
                } else {
                    chatIntent = new Intent(context, QDGroupChatActivity.class);
                }
                chatIntent.putExtra("chatId", targetId);
                startActivity(chatIntent);
                break;
            case "createGroup":
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                // The signed-in user's id is passed as the only banIdList entry.
                ArrayList<String> banList = new ArrayList<>(1);
                banList.add(QDLoginInfo.getInstance().getUserId());
                intent.putStringArrayListExtra("banIdList", banList);
                startActivityForResult(intent, 101);
                break;
            case "addressList":
            case "conversationList":
                // Both values reopen the main activity with the value passed as the info extra.
                Intent mainIntent = new Intent(context, QDMainActivity.class);
                mainIntent.putExtra("info", type);
                startActivity(mainIntent);
                break;
            case "groupInfo":
                final String groupId = params.getAsJsonObject("query").get("id").getAsString();
                final Intent groupIntent = new Intent(context, QDGroupSettingActivity.class);
                groupIntent.putExtra("groupId", groupId);
                // When no members of the group are stored locally, group info is fetched first and
                // the settings screen opens only after that succeeds. A failed fetch toasts and
                // opens nothing.
                if (QDGroupMemberDao.getInstance().getMembersByGroupId(groupId).size() == 0) {
                    QDClient.getInstance().getGroupManager().getGroupInfo(groupId, new QDResultCallBack() {
                        @Override
                        public void onError(String errorMessage) {
                            QDUtil.showToast(context, errorMessage);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            startActivity(groupIntent);
                        }
                    });
                } else {
                    startActivity(groupIntent);
                }
                break;
            case "userInfo":
                String userId = params.getAsJsonObject("query").get("id").getAsString();
                Intent userIntent = new Intent(context, QDUserDetailActivity.class);
                userIntent.putExtra("userId", userId);
                startActivity(userIntent);
                break;
            case "friendSearch":
                Intent searchIntent = new Intent(context, QDSearchRemoteActivity.class);
                startActivity(searchIntent);
                break;
        }
    }

    /**
     * Hands the whole params JSON to the map info activity as the info extra.
     */
    private void openGaodeInfo(JsonObject params) {
        Intent intent = new Intent(context, QDGaodeInfoActivity.class);
        intent.putExtra("info", params.toString());
        startActivity(intent);
    }

    /**
     * Delivers one file to whichever chooser callback is pending and then clears it, so each
     * callback is answered only once. The path becomes a file Uri; with no pending callback the
     * path is simply dropped.
     */
    private void handleFileChosen(String fileURL) {
        Uri f = Uri.fromFile(new File(fileURL));
        if (fileCallback != null) {
            fileCallback.onReceiveValue(f);
            fileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(new Uri[]{f});
            multiFileCallback = null;
        }
    }

    /**
     * Used for 104 results from both the web file input and the chooseFile bridge call. It answers
     * any pending chooser and also replies to the page with data.file.
     */
    private void handleFileResult(Intent data) {
        String info = data.getStringExtra("filePath");
        handleFileChosen(info);
        JsonObject p = new JsonObject();
        p.addProperty("status", 1);
        JsonObject d = new JsonObject();
        d.addProperty("file", info);
        p.add("data", d);
        callJs(p.toString());
    }

    /**
     * The single-file callback gets only the first photo, while the multi-file callback gets every
     * photo in selection order.
     */
    private void handlePhotoSelection(List<Photo> selectedPhotos) {
        Uri[] uris = new Uri[selectedPhotos.size()];
        for (int i = 0, l = selectedPhotos.size(); i < l; i++) {
            uris[i] = Uri.fromFile(new File(selectedPhotos.get(i).getPath()));
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uris[0]);
            fileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(uris);
            multiFileCallback = null;
        }
    }

    /**
     * limit, type and selected are required, and each selected entry needs id and type; name and
     * avatar default to empty. Entries whose type is user, in any case, fill the user lists and
     * all others fill the department lists. Example: type dept with selected entries {id 1, user}
     * and {id 2, dept} preselects only department 2.
     */
    private void selectContacts(JsonObject params) {
        ArrayList<String> userIdList = new ArrayList<>();
        ArrayList<QDContact> userList = new ArrayList<>();
        ArrayList<String> deptIdList = new ArrayList<>();
        ArrayList<QDContact> deptList = new ArrayList<>();
        int limit = params.get("limit").getAsInt();
        String selectType = params.get("type").getAsString();
        String groupId = "";
        if (params.has("group_id")) {
            groupId = params.get("group_id").getAsString();
        }
        for (JsonElement selectedElement : params.getAsJsonArray("selected")) {
            JsonObject selectedObj = selectedElement.getAsJsonObject();
            String id = selectedObj.get("id").getAsString();
            QDContact contact = new QDContact();
            contact.setId(id);
            if (selectedElement.getAsJsonObject().has("name"))
                contact.setName(selectedElement.getAsJsonObject().get("name").getAsString());
            else
                contact.setName("");
            if (selectedElement.getAsJsonObject().has("avatar"))
                contact.setIcon(selectedElement.getAsJsonObject().get("avatar").getAsString());
            else
                contact.setIcon("");
            if (selectedElement.getAsJsonObject().get("type").getAsString().equalsIgnoreCase("user")) {
                userIdList.add(id);
                userList.add(contact);
            } else {
                deptIdList.add(id);
                deptList.add(contact);
            }
        }
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        // type user sends only the user lists and dept only the department lists, each matched
        // exactly; any other value sends both with a third selectMode.
        if (selectType.equals("user")) {
            intent.putExtra("selectMode", 1001);
            intent.putStringArrayListExtra("selectedIdList", userIdList);
            intent.putParcelableArrayListExtra("selectedUserList", userList);
        } else if (selectType.equals("dept")) {
            intent.putExtra("selectMode", 1002);
            intent.putStringArrayListExtra("selectedDeptIdList", deptIdList);
            intent.putParcelableArrayListExtra("selectedDeptList", deptList);
        } else {
            intent.putExtra("selectMode", 1000);
            intent.putStringArrayListExtra("selectedIdList", userIdList);
            intent.putParcelableArrayListExtra("selectedUserList", userList);
            intent.putStringArrayListExtra("selectedDeptIdList", deptIdList);
            intent.putParcelableArrayListExtra("selectedDeptList", deptList);
        }
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("groupId", groupId);
        }
        intent.putExtra("limit", limit);
        // Request 100 has no case in onActivityResult, so its result reaches the default branch
        // there.
        startActivityForResult(intent, 100);
    }

    /**
     * Only URLs starting with http are handled; anything else does nothing. The local path is
     * fileDir plus name when name is given, or otherwise the last path segment of the URL. A file
     * already present is opened without downloading. Otherwise it is downloaded with the indicator
     * shown and opened on success.
     */
    private void downloadFile(JsonObject params) {
        final String url = params.get("url").getAsString();
        String fileName = "";
        if (params.has("name")) {
            fileName = params.get("name").getAsString();
        }
        if (url.startsWith("http")) {
            String filePath = AppPaths.fileDir + url.substring(url.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(fileName)) {
                filePath = AppPaths.fileDir + fileName;
            }
            // Names that resolve outside fileDir, such as ones with ../ segments, end the request
            // here without any message.
            if (!isInsideDir(AppPaths.fileDir, filePath)) {
                return;
            }
            File file = new File(filePath);
            if (file.exists()) {
                AppUtil.openFile(context, filePath);
            } else {
                // Progress updates are ignored; only success and failure change the UI.
                getLoadingHelper().showLoading();
                QDClient.getInstance().getFileManager().downloadFile(filePath, url, new QDFileDownLoadCallBack() {
                    @Override
                    public void onDownLoading(int progress) {

                    }

                    @Override
                    public void onDownLoadSuccess(String downFilePath) {
                        getLoadingHelper().hideLoading();
                        AppUtil.openFile(context, downFilePath);
                    }

                    @Override
                    public void onDownLoadFailed(String error) {
                        getLoadingHelper().hideLoading();
                        QDUtil.showToast(context, error);
                    }
                });
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. A separator
     * is appended to the base before the prefix test, so a sibling folder such as files2 is not
     * taken as inside files. The base directory itself is not inside, and any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * files and index are both required. Each file is turned into an absolute URL by
     * AppUtil.toAbsoluteUrl, and index picks the image shown first.
     */
    private void previewImages(JsonObject params) {
        JsonArray imgArr = params.getAsJsonArray("files");
        int position = params.get("index").getAsInt();
        ArrayList<String> imgList = new ArrayList<>();
        for (int i = 0; i < imgArr.size(); i++) {
            imgList.add(AppUtil.toAbsoluteUrl(imgArr.get(i).getAsString()));
        }
        Intent intent = new Intent(context, QDPreviewImgActivity.class);
        intent.putStringArrayListExtra("imgList", imgList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Stops and destroys any earlier client first, so only one request is active. The option asks
     * for a single latest high-accuracy fix that includes an address. The listener below hides the
     * indicator and replies.
     */
    private void startLocation() {
        getLoadingHelper().showLoading();
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(locationListener);
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }
    }

    /**
     * Starts location only after permission is granted; a denial is only logged, and the page gets
     * no reply.
     */
    private void requestLocationPermission() {
        PermissionChecker.with(context).runtime().permission(LocationPermissions.LOCATION).rationale(CameraHelper.rationale).onGranted(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                startLocation();
            }
        }).onDenied(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                QDLog.e("QDWorkTestFragment", "location permission denied");
            }
        }).start();
    }

    /**
     * Starts capture only after both audio and camera permission are granted; a denial is only
     * logged, with no reply.
     */
    private void requestCameraAndStartVideo(final int duration) {
        PermissionChecker.with(context).runtime().permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).rationale(CameraHelper.rationale).onGranted(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                startVideoCapture(duration);
            }
        }).onDenied(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                QDLog.e("QDWorkTestFragment", "camera or audio permission denied");
            }
        }).start();
    }

    /**
     * Offers four share targets in a bottom sheet for url after placeholder filling; title, intro
     * and image are optional. The same url serves as both the mobile and the PC URL.
     */
    private void shareLink(JsonObject params) {
        final String url = AppUtil.fillPlaceholders(params.get("url").getAsString());
        final QDAccHistoryModel shareContent = new QDAccHistoryModel();
        if (params.has("title")) {
            shareContent.setTitle(params.get("title").getAsString());
        }
        shareContent.setMobileUrl(url);
        if (params.has("intro")) {
            shareContent.setIntro(params.get("intro").getAsString());
        }
        if (params.has("image")) {
            shareContent.setCover(params.get("image").getAsString());
        }
        shareContent.setPcUrl(url);


        final QDBottomPushPopupWindow dialog = new QDBottomPushPopupWindow(context);
        View shareView = dialog.setContentLayout(R.layout.im_popup_menu_share_select_item);
        TextView contact = shareView.findViewById(R.id.tv_share_contact);
        TextView wechat = shareView.findViewById(R.id.tv_share_wechat);
        TextView friend = shareView.findViewById(R.id.tv_share_wechat_friend);
        TextView toWork = shareView.findViewById(R.id.tv_share_work);
        TextView cancel = shareView.findViewById(R.id.tv_cancel_item);
        cancel.setTextSize(18);
        cancel.setText(R.string.str_cancel);
        cancel.setTextColor(context.getResources().getColor(R.color.colorTextRed));

        // Contact sharing opens the picker with request 126, which has no case in
        // onActivityResult.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1003);
                startActivityForResult(intent, 126);
                dialog.dismiss();
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat targets first check that the app is installed and toast otherwise;
                // the two targets differ only in the flag passed to shareWebPage.
                if (QDWXShare.getInstance().getApi().isWXAppInstalled()) {
                    QDWXShare.getInstance().shareWebPage(url, shareContent, true);
                } else {
                    QDUtil.showToast(context, R.string.install_wechat);
                }
                dialog.dismiss();
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QDWXShare.getInstance().getApi().isWXAppInstalled()) {
                    QDWXShare.getInstance().shareWebPage(url, shareContent, false);
                } else {
                    QDUtil.showToast(context, R.string.install_wechat);
                }
                dialog.dismiss();
            }
        });
        toWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a link with [webserver] and [token] placeholders, URI-encodes each share
                // field into it, and opens it through AppUtil.openLink.
                String shareJson = "[webserver]/appzone/#/friend/publish?type=link&token=[token]&title=" + Uri.encode(shareContent.getTitle())
                        + "&desc=" + Uri.encode(shareContent.getIntro()) + "&icon=" + Uri.encode(shareContent.getCover())
                        + "&url=" + Uri.encode(shareContent.getMobileUrl());
                AppUtil.openLink(context, shareJson);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getActivity());
    }

    /**
     * Created again for each location request by startLocation, and stopped and destroyed in
     * onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * An error code of zero means success. The reply then holds latitude, longitude, address and
     * title at the top level, without the status and data wrapper that other replies use. On an
     * error the message is only toasted, and no reply is sent.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            getLoadingHelper().hideLoading();
            if (aMapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                JsonObject p = new JsonObject();
                p.addProperty("latitude", aMapLocation.getLatitude());
                p.addProperty("longitude", aMapLocation.getLongitude());
                p.addProperty("address", aMapLocation.getAddress());
                p.addProperty("title", aMapLocation.getPoiName());
                callJs(p.toString());
            } else {
                // 显示失败信息
                QDUtil.showToast(context, "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    };

    /**
     * Any result other than RESULT_OK clears the pending chooser callbacks, so a cancelled pick
     * answers the web file input with nothing. Request codes with no case here clear them as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 102:
                    // Above API 28 the photo is read from CameraHelper.getPhotoPath, and otherwise
                    // from its legacy path.
                    String filePath = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? CameraHelper.getPhotoPath(context) : CameraHelper.getLegacyPhotoPath();
                    handleFileChosen(filePath);
                    break;
                case 104:
                    handleFileResult(data);
                    break;
                case 136:
                    // The returned content Uri is turned into a file path before it is handed on.
                    Uri uri = data.getData();
                    String path = UriPathResolver.getPath(context, uri);
                    handleFileChosen(path);
                    break;
                case 103:
                    // A single photo goes through the single-file path; any other count goes
                    // through handlePhotoSelection.
                    List<Photo> selectedPhotos = CameraHelper.selectedPhotos;
                    if (selectedPhotos.size() == 1) {
                        handleFileChosen(selectedPhotos.get(0).getPath());
                    } else {
                        handlePhotoSelection(selectedPhotos);
                    }
                    break;
                case 133:
                    // The info string from the web activity is passed without parsing, so it must
                    // already be a valid argument for the callback.
                    if (data != null) {
                        callJs(data.getStringExtra("info"));
                    } else {
                        callJs("{}");
                    }
                    break;
                case 155:
                    // The scan result string reaches the page as data.value.
                    sendStringResult(data.getStringExtra("info"));
                    break;
                default:
                    clearPendingCallbacks();
                    break;
            }
        } else
            clearPendingCallbacks();
    }

    // true 退出全屏，false 进入全屏
    private void setFullscreen(boolean enabled) {
        // The mask limits the change to FLAG_FULLSCREEN: 0 clears it and FLAG_FULLSCREEN sets it,
        // and other window flags stay as they are.
        int flags = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Gives the inner chrome client access to the shared match-parent params.
     */
    static public FrameLayout.LayoutParams getFullLayoutParams() {
        return FULL_LAYOUT_PARAMS;
    }

    /**
     * Consumes every touch, so taps on the fullscreen area never reach the views beneath it in the
     * decor view.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress bar takes the 0 to 100 value as reported.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * The first accept type narrows the picker: image types get gallery and photo, video types
         * add video capture, and any other type gets gallery and files. With no accept types, the
         * last item set stays. Returning true means the app will answer multiFileCallback later,
         * through onActivityResult or clearPendingCallbacks.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes != null) {
                String type = acceptTypes[0];
                if (type.startsWith("image")) {
                    mediaPicker.setItems("照片和视频", "手机拍照");
                } else if (type.startsWith("video")) {
                    mediaPicker.setItems("照片和视频", "手机拍照", "拍摄视频");
                } else {
                    mediaPicker.setItems("照片和视频", "手机文件");
                }
            }
            mediaPicker.showDialog();
            multiFileCallback = filePathCallback;
            return true;
        }

        /**
         * This older hook only stores the callback and shows no picker.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            fileCallback = uploadMsg;
        }

        /**
         * A new-window request gets a throwaway web view whose first navigation is loaded in the
         * main view instead, so links meant for a new window open in place. Filling the transport
         * and sending resultMsg completes the request.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView popTarget = new WebView(view.getContext());
            popTarget.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            WebView.WebViewTransport tran = (WebView.WebViewTransport) resultMsg.obj;
            tran.setWebView(popTarget);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
            showFullscreenView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            removeFullscreenView();
        }

        /**
         * An empty full-size frame is shown while a video loads.
         */
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout res = new FrameLayout(context);
            res.setLayoutParams(getFullLayoutParams());
            return res;
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Tracking every started page keeps the bridge's origin test current: once the view
            // leaves the portal origin, bridge calls are dropped.
            pageUrl = url;
            QDLog.e("QDWorkFragment", "The page is: " + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            QDLog.e("QDWorkFragment", "The page finish ");
            progressBar.setVisibility(View.GONE);
        }

        /**
         * http and https links load in the same view. Every other scheme goes to the system as
         * ACTION_VIEW, and when no app handles it only a log line results. Returning true stops
         * the web view from handling the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                // Before Lollipop, the request's string form is used as the URL.
                url = request.toString();
            }
            QDLog.e("QDWorkFragment", "The url is: " + url);
            if (TextUtils.isEmpty(url)) return false;
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    QDLog.e("QDWorkFragment", "No app for url: " + url);
                }
            }
            return true;
        }
    }

    /**
     * Joins scheme and authority with ://, dropping path, query and fragment. So pages that differ
     * only in path share an origin, while a different port or subdomain gives a different one.
     */
    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /**
     * Does nothing once the fragment has no context. msg becomes the argument of a call to
     * callbackName, so it must be a valid expression; every reply built here is a JSON object
     * literal.
     */
    private void callJs(String msg) {
        if (null == context) return;
        webView.loadUrl("javascript:" + callbackName + "(" + msg + ")");
    }

    /**
     * Answers each pending chooser with null, meaning nothing was chosen, and clears it, so the
     * page's file input can start a new request.
     */
    private void clearPendingCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(null);
            multiFileCallback = null;
        }
    }


    /**
     * Tears the web view down in order: blank content, removal from its parent, stop, scripts off,
     * history and children cleared, then destroy. The field is set to null so late portal answers
     * see null. The location client is stopped and destroyed as well.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            if ((ViewGroup) webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Page scripts call function with a JSON string holding fun, callback and, for most functions,
     * params.
     */
    public class JsInterface {
        @JavascriptInterface
        public void function(final String msg) {
            QDLog.e("QDWorkTestFragment", "============= web params ===========\n" + msg);
            final JsonObject p = QDGson.getGson().fromJson(msg, JsonObject.class);
            final String fun = p.get("fun").getAsString();
            callbackName = p.get("callback").getAsString();
            // The origin test runs on the UI thread against pageUrl at that moment. Until a portal
            // page has been loaded, portalUrl is null and every call is dropped. Unknown fun
            // values match no case and are ignored.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Only pages from the portal page's own origin may use the bridge.
                    if (portalUrl == null || !origin(pageUrl).equals(origin(portalUrl))) return;
                    switch (fun) {
                        case "alert":
                        case "confirm":
                            showAlertPrompt(p.get("params").getAsJsonObject(), false);
                            break;
                        case "prompt":
                            showAlertPrompt(p.get("params").getAsJsonObject(), true);
                            break;
                        case "showLoading":
                            showLoading(p.get("params").getAsJsonObject());
                            break;
                        case "playVideo":
                            playVideo(p.get("params").getAsJsonObject().get("file").getAsString());
                            break;
                        case "startVideo":
                            // max_duration is required. Audio and camera permission are requested
                            // first when either is missing.
                            int duration = p.get("params").getAsJsonObject().get("max_duration").getAsInt();
                            if (!PermissionChecker.hasPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                                requestCameraAndStartVideo(duration);
                            } else {
                                startVideoCapture(duration);
                            }
                            break;
                        case "getLoginInfo":
                            sendLoginInfo();
                            break;
                        case "getVersion":
                            sendVersionInfo();
                            break;
                        case "vibrate":
                            vibrate(p.get("params").getAsJsonObject());
                            break;
                        case "datepicker":
                        case "datetimepicker":
                        case "timepicker":
                            showDateTimePicker(fun, p.get("params").getAsJsonObject());
                            break;
                        case "toast":
                            showToast(p.get("params").getAsJsonObject());
                            break;
                        case "hideLoading":
                            dismissLoading();
                            break;
                        case "actionSheet":
                            showActionSheet(p.get("params").getAsJsonObject());
                            break;
                        case "multiSelect":
                            showMultiSelect(p.get("params").getAsJsonObject());
                            break;
                        case "scan":
                            // The scan result comes back under request 155 and reaches the page as
                            // data.value.
                            Intent intent = new Intent(context, QDScanActivity.class);
                            intent.putExtra("isBack", true);
                            startActivityForResult(intent, 155);
                            break;
                        case "recordCamera":
                            // type video, in any case, records with 30 as the maximum; any other
                            // type takes a photo.
                            if (p.get("params").getAsJsonObject().get("type").getAsString().equalsIgnoreCase("video")) {
                                startVideoCapture(30);
                            } else {
                                CameraHelper.takePhoto(QDWorkTestFragment.this);
                            }
                            break;
                        case "open":
                            openNativePage(p.get("params").getAsJsonObject());
                            break;
                        case "openWindow":
                            openWebPage(p.get("params").getAsJsonObject());
                            break;
                        case "selectContacts":
                            selectContacts(p.get("params").getAsJsonObject());
                            break;
                        case "chooseFile":
                            // Uses the same 104 request as the media picker, so handleFileResult
                            // answers any pending chooser and also the page.
                            Intent fileIntent = new Intent(context, QDFilesActivity.class);
                            startActivityForResult(fileIntent, 104);
                            break;
                        case "previewFile":
                        case "downloadFile":
                            // Both names download the file when needed and then open it.
                            downloadFile(p.get("params").getAsJsonObject());
                            break;
                        case "previewPhoto":
                            previewImages(p.get("params").getAsJsonObject());
                            break;
                        case "setPosition":
                            openGaodeInfo(p.get("params").getAsJsonObject());
                            break;
                        case "getPosition":
                            // Location starts directly when permission is already held, and
                            // otherwise only after it is granted.
                            if (!PermissionChecker.hasPermissions(context, LocationPermissions.LOCATION)) {
                                requestLocationPermission();
                            } else {
                                startLocation();
                            }
                            break;
                        case "startShareMenu":
                            // Without params.url nothing is shown and no reply is sent.
                            if (p.get("params").getAsJsonObject().has("url"))
                                shareLink(p.get("params").getAsJsonObject());
                            break;
                        case "startLocalApp":
                            JsonObject appParams = p.get("params").getAsJsonObject();
                            // Only the addon_acc app code, in any case, is handled; it opens the
                            // detail screen for the required targetId.
                            if (appParams.has("appcode") && appParams.get("appcode").getAsString().equalsIgnoreCase("addon_acc")) {
                                Intent intent1 = new Intent(context, QDAccDetailActivity.class);
                                intent1.putExtra("accId", appParams.get("targetId").getAsString());
                                startActivity(intent1);
                            }
                            break;
                    }
                }
            });
        }
    }

}
