/*
 * Base activity holding setup and helpers shared by the app's screens. onCreate marks the activity
 * as just created and checks the launch state, restarting at QDSplashActivity when it is 0. It
 * then applies either the transparent or the coloured status bar, sets or clears FLAG_SECURE,
 * locks portrait, and registers for notices shown in a QDNoticeDialog until onDestroy. Helpers
 * route scanned codes, forward single messages through ForwardCallback, upload and send files,
 * toggle task status and render profile field rows. Forwarding a list of messages is a loop spread
 * over sendForwardMessages and resultHandler, which share sendIndex, contactIndex and contacts.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDNoticeCallBack;
import com.longchat.base.callback.QDNoticeCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.command.response.QDResponseGMSG;
import com.longchat.base.command.response.QDResponseMSG;
import com.longchat.base.config.QDSDKConfig;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDSystemOption;
import com.longchat.base.model.QDTask;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.QDApplication;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.view.QDNoticeDialog;
import com.elbenor.wc.view.QDWaitingDialog;
import com.elbenor.wc.view.QDWarnDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.CameraHelper;
import unnamed.DetailViewHolder;
import unnamed.DocumentFetcher;
import unnamed.FileDownloadCallback;
import unnamed.LaunchStateManager;
import unnamed.SingleClickListener;
import unnamed.TaskHolder;
import unnamed.UriPathResolver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.EventBus;

public class QDBaseActivity
        extends AppCompatActivity
        implements QDNoticeCallBack, View.OnLayoutChangeListener
{

    /**
     * Set to this in onCreate and used as the Context for toasts, intents and inflation; it is
     * null before onCreate runs.
     */
    public Context context;
    /**
     * Reached through getWaitingDialog, which creates it on first use and keeps the same instance,
     * so progress text set by one helper stays until another replaces it.
     */
    public QDWaitingDialog waitingDialog;
    /**
     * Created on first use by getWarnDialog; each forward or share helper overwrites its content,
     * cancel button and confirm listener before showing it, so only the latest listener runs on
     * confirm.
     */
    public QDWarnDialog warnDialog;
    /**
     * titleView and the title text and icon fields are filled by initTitleBar and stay null until
     * it runs.
     */
    public View titleView;
    public View contentView;
    public TextView titleBackText;
    public TextView titleCloseText;
    public TextView titleNameText;
    public TextView titleStatusText;
    public TextView titleRightText;
    public TextView titleFuncText;
    public ImageView titleRightIcon;
    public ImageView titleFuncIcon;
    public View emptyStateView;
    public TextView emptyText;
    public ImageView emptyImage;
    /**
     * True from onCreate until the first onResume of a non-login screen, so that first resume
     * never finishes the activity for being offline.
     */
    public boolean justCreated;
    /**
     * -1 means no explicit colour: setupStatusBar then paints the status bar with
     * R.drawable.bg_title on every layout change instead. Like fullScreen, it is read in onCreate,
     * so a subclass must set it before super.onCreate reaches that point.
     */
    public int statusBarColor = -1;
    public boolean fullScreen;
    /**
     * Read only by setTransparentStatusBar, where true adds the light-status-bar flag so the icons
     * are drawn dark.
     */
    public boolean lightStatusBar;

    /**
     * 1-based position of the next message in a batch forward; sendForwardMessages sends
     * messages.get(sendIndex - 1), and both of its callbacks add 1 before handing off to
     * resultHandler.
     */
    public int sendIndex = 1;
    /**
     * 0-based position in contacts of the chat now receiving a batch forward; the progress text
     * shows it plus 1.
     */
    public int contactIndex = 0;

    /**
     * Drives the batch forward one step at a time: each send callback in sendForwardMessages sends
     * it a Message with the chat in its Bundle and the message list in obj. The no-argument
     * Handler constructor binds it to the Looper of the thread that builds the activity. Example
     * with 3 messages and 2 contacts: sendIndex goes from 1 to 4 for contact 0, then contactIndex
     * becomes 1, sendIndex resets to 1 and the list goes to contact 1; then contactIndex is 2, not
     * below 2, so the dialog closes and the activity finishes with RESULT_OK.
     */
    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The Bundle carries the chat that just received a message, so the next step can reuse
            // it without a field holding it.
            final Bundle data = msg.getData();
            final String chatId = data.getString("chatId");
            final String chatName = data.getString("chatName");
            final String chatAvatar = data.getString("chatAvatar");
            final boolean isGroup = data.getBoolean("isGroup");
            final List messages = (List) msg.obj;
            // The decision is posted back to this handler, so it runs as a separate queued step
            // after handleMessage returns.
            resultHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // sendIndex was already advanced by the callback, so a value up to
                    // messages.size() means messages remain for this chat: with size 3, sendIndex
                    // 3 sends the third message, and sendIndex 4 moves on.
                    if (sendIndex <= messages.size())
                    {
                        sendForwardMessages(chatId, chatName, chatAvatar, isGroup, messages);
                    } else
                    {
                        // This chat is done: its session icon is written once, and only when an
                        // icon was given.
                        if (!TextUtils.isEmpty(chatAvatar))
                        {
                            QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
                        }
                        contactIndex++;
                        // contacts is null when forwardMessagesToContacts has not run, and then
                        // the batch ends after the first chat.
                        if (contacts != null
                                && contactIndex < contacts.size())
                        {
                            // Each later contact starts again from the first message and is sent
                            // as a one-to-one chat, with isGroup false.
                            sendIndex = 1;
                            QDContact contact = contacts.get(contactIndex);
                            sendForwardMessages(
                                    contact.getId(),
                                    contact.getName(),
                                    contact.getIcon(),
                                    false,
                                    messages
                            );
                        } else
                        {
                            // The only branch where the batch loop closes the waiting dialog and
                            // finishes.
                            getWaitingDialog().dismissDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        }
    };
    /**
     * Created lazily by getNoticeDialog; onPause reads the field directly so that it doesn't build
     * a dialog only to dismiss it.
     */
    public QDNoticeDialog noticeDialog;
    /**
     * Targets of a multi-contact batch forward, stored by forwardMessagesToContacts and read by
     * resultHandler to pick the next chat.
     */
    public List<QDContact> contacts;

    /**
     * Push id and type come from QDApplication; applyLoginOption copies both into the login
     * options.
     */
    public String getPushId()
    {
        return ((QDApplication) getApplication()).getPushId();
    }

    public int getPushType()
    {
        return ((QDApplication) getApplication()).getPushType();
    }

    public QDWaitingDialog getWaitingDialog()
    {
        if (waitingDialog == null)
        {
            waitingDialog = new QDWaitingDialog(this);
        }
        return waitingDialog;
    }

    public QDWarnDialog getWarnDialog()
    {
        if (warnDialog == null)
        {
            warnDialog = new QDWarnDialog(this);
        }
        return warnDialog;
    }

    /**
     * Uses the focused view's window token; when nothing has focus, or no InputMethodManager is
     * returned, nothing happens.
     */
    public void hideKeyboard()
    {
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
            {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Looks up the platform's status bar background view by its resource name
     * "statusBarBackground" and gives it R.drawable.bg_title, doing nothing when that view isn't
     * found. It runs from onLayoutChange on every decor layout pass, registered only when
     * statusBarColor is -1.
     */
    public final void applyStatusBarBackground()
    {
        int statusBarId = getResources().getIdentifier("statusBarBackground", "id", "android");
        View statusBarView = getWindow().findViewById(statusBarId);
        if (statusBarView != null)
        {
            statusBarView.setBackground(null);
            statusBarView.setBackgroundResource(R.drawable.bg_title);
        }
    }

    /**
     * Lets content draw under a transparent status bar: LAYOUT_STABLE with LAYOUT_FULLSCREEN
     * extends the layout behind it. The translucent flag is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because setStatusBarColor only takes effect in that
     * state. The navigation bar is painted black.
     */
    public final void setTransparentStatusBar()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = getWindow().getDecorView();
        if (lightStatusBar)
        {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else
        {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    /**
     * Requires a content view containing R.id.view_title, so call it after setContentView;
     * otherwise titleView is null and the first lookup throws. Back goes through onBackPressed, so
     * any back handling a subclass overrides applies, while close calls finish directly and skips
     * it.
     */
    public void initTitleBar()
    {
        titleView = findViewById(R.id.view_title);
        titleBackText = titleView.findViewById(R.id.tv_title_back);
        titleCloseText = titleView.findViewById(R.id.tv_title_close);
        titleNameText = titleView.findViewById(R.id.tv_title_name);
        titleStatusText = titleView.findViewById(R.id.tv_title_status);
        titleRightText = titleView.findViewById(R.id.tv_title_right);
        titleRightIcon = titleView.findViewById(R.id.iv_title_right);
        titleFuncText = titleView.findViewById(R.id.tv_title_func);
        titleFuncIcon = titleView.findViewById(R.id.iv_title_func);
        titleView.setBackgroundResource(R.drawable.bg_title);
        titleBackText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        titleCloseText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is set when
     * AppUtil.hasClientFlag(524288) is true or the activity is a QDSecretChatActivity, and cleared
     * otherwise, so calling this again applies a changed flag.
     */
    public void updateSecureFlag()
    {
        if (AppUtil.hasClientFlag(524288)
                || this instanceof QDSecretChatActivity)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * justCreated is set first, before anything can resume. checkLaunchState may call finish, but
     * finish doesn't return from onCreate, so the rest still runs on an activity that is closing.
     * Window flags and orientation are applied before any code a subclass places after its
     * super.onCreate call.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        justCreated = true;
        checkLaunchState();
        context = this;
        if (fullScreen)
        {
            setTransparentStatusBar();
        } else
        {
            setupStatusBar();
        }
        updateSecureFlag();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered here and removed in onDestroy, so onNotice reaches this activity for its
        // whole life between the two.
        QDNoticeCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        QDNoticeCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * Registered on the decor view by setupStatusBar when statusBarColor is -1; each layout pass
     * reapplies the status bar drawable.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        applyStatusBarBackground();
    }

    /**
     * The one dialog instance is reused, so a new notice replaces the message shown by the
     * previous one.
     */
    @Override
    public void onNotice(QDMessage message)
    {
        getNoticeDialog().setMessage(message);
        getNoticeDialog().showDialog();
    }

    /**
     * A showing notice dialog is closed whenever the screen leaves the foreground. The layout
     * listener is removed only when finishing; removing it when it was never added, as with
     * fullScreen or an explicit colour, does nothing.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (noticeDialog != null)
        {
            getNoticeDialog().dismissDialog();
        }
        if (isFinishing())
        {
            getWindow().getDecorView().removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Login screens are skipped entirely and never clear justCreated. For other screens the first
     * resume after onCreate only clears justCreated. A later resume finishes the activity when the
     * client service exists but is offline, except in QDMainActivity. With a null service nothing
     * is checked.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!(this instanceof QDLoginActivity)
                && !(this instanceof QDLoginSettingActivity)
                && !(this instanceof QDLoginByMobileActivity)
        )
        {
            if (QDClient.getInstance().getService() != null
                    && !QDClient.getInstance().isOnline()
                    && !(this instanceof QDMainActivity)
                    && !justCreated)
            {
                finish();
                return;
            }
            justCreated = false;
        }
    }

    /**
     * Builds a new QDSystemOption from the saved domain, login server and port plus the push
     * settings, and hands it to QDClient; entry true and login flag 2 are fixed values.
     */
    public void applyLoginOption()
    {
        QDSystemOption option = new QDSystemOption();
        option.setDomain(QDLoginInfo.getInstance().getDomain());
        option.setServer(QDLoginInfo.getInstance().getLoginServer());
        option.setPort(QDLoginInfo.getInstance().getLoginPort());
        option.setEntry(true);
        option.setLoginFlag(2);
        option.setPushType(getPushType());
        option.setPushId(getPushId());
        QDClient.getInstance().setOption(option);
    }

    /**
     * A colour other than -1 is applied directly. With -1 the activity listens to decor layout
     * changes and applyStatusBarBackground paints the drawable instead. Because -1 is also the int
     * for opaque white (0xFFFFFFFF), that exact colour can't be requested here.
     */
    public final void setupStatusBar()
    {
        if (statusBarColor != -1)
        {
            getWindow().setStatusBarColor(statusBarColor);
        } else
        {
            getWindow().getDecorView().addOnLayoutChangeListener(this);
        }
    }

    /**
     * Text starting with "http" in any case goes straight to the result screen or back to the
     * caller. Anything else is parsed: value 2 together with node.has("guid") opens code login, and
     * value 1 or 3 with a non-empty id opens add contact, 3 with mode 1. Any other value, an empty
     * id or any exception falls back to openScanResult. Every path finishes this activity.
     */
    public final void handleScanResult(
            final String result,
            final boolean isReturn
    )
    {
        if (result.toLowerCase().startsWith("http"))
        {
            openScanResult(result, isReturn);
            finish();
        } else
        {
            try
            {
                // Non-JSON text, a missing "app" key or a non-number value throws here and ends in
                // the catch below.
                JsonObject node = QDGson.getGson().fromJson(result, JsonObject.class);
                int value = node.get("app").getAsInt();
                if (value == 2 && node.has("guid"))
                {
                    String guid = node.get("guid").getAsString();
                    Intent intent = new Intent(context, QDCodeLoginActivity.class);
                    intent.putExtra("guid", guid);
                    startActivity(intent);
                } else
                {
                    // id, name and avatar must all be present: get returns null for a missing key
                    // and the call on it throws, even where value would lead to openScanResult
                    // anyway.
                    String id = node.get("id").getAsString();
                    String name = node.get("name").getAsString();
                    String avatar = node.get("avatar").getAsString();
                    if (node.has("desc"))
                    {
                        // the description is read but not used
                        node.get("desc").getAsString();
                    }
                    if (!TextUtils.isEmpty(id))
                    {
                        if (value == 1)
                        {
                            Intent intent = new Intent(context, QDAddContactActivity.class);
                            intent.putExtra("userId", id);
                            intent.putExtra("userName", name);
                            intent.putExtra("userAvatar", avatar);
                            startActivity(intent);
                        } else if (value == 3)
                        {
                            Intent intent = new Intent(context, QDAddContactActivity.class);
                            intent.putExtra("userId", id);
                            intent.putExtra("userName", name);
                            intent.putExtra("userAvatar", avatar);
                            intent.putExtra("mode", 1);
                            startActivity(intent);
                        } else
                        {
                            openScanResult(result, isReturn);
                        }
                    } else
                    {
                        openScanResult(result, isReturn);
                    }
                }
                // The activity finishes right after starting the next screen or setting the
                // result.
                finish();
            } catch (Exception e)
            {
                e.printStackTrace();
                openScanResult(result, isReturn);
                finish();
            }
        }
    }

    /**
     * With isReturn the text goes back as the "info" extra with RESULT_OK, and the callers shown
     * here then finish so the result is delivered. Otherwise QDScanResultActivity is opened with
     * the same extra.
     */
    public final void openScanResult(String result, boolean isReturn)
    {
        if (isReturn)
        {
            Intent intent = new Intent();
            intent.putExtra("info", result);
            setResult(RESULT_OK, intent);
        } else
        {
            Intent intent = new Intent(context, QDScanResultActivity.class);
            intent.putExtra("info", result);
            startActivity(intent);
        }
    }

    /**
     * Empty hook. setFieldInfo calls it when a shown phone or mobile row is tapped, passing the
     * value and true only for mobile, so a subclass overrides it to act on the number.
     */
    public void onScannedText(String text, boolean isAddFriend)
    {

    }

    /**
     * A share (ACTION_SEND) into QDSelectContactActivity, or any QDCallMultiMemberActivity, sets
     * the launch state to 1 and opens directly. Otherwise, when LaunchStateManager holds 0, this
     * activity is replaced by QDSplashActivity in a new, cleared task. With any other state
     * nothing changes.
     */
    public final void checkLaunchState()
    {
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action)
                && action.equalsIgnoreCase(Intent.ACTION_SEND)
                && this instanceof QDSelectContactActivity)
        {
            LaunchStateManager.getInstance().setState(1);
        } else if (this instanceof QDCallMultiMemberActivity)
        {
            LaunchStateManager.getInstance().setState(1);
        } else if (LaunchStateManager.getInstance().getState() == 0)
        {
            Intent intent = new Intent(this, QDSplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public QDNoticeDialog getNoticeDialog()
    {
        if (noticeDialog == null)
        {
            noticeDialog = new QDNoticeDialog(this);
        }
        return noticeDialog;
    }

    /**
     * Expects R.id.view_stub in the current layout, with R.id.tv_empty and R.id.iv_empty inside
     * it. The views are looked up again on each call, and the text and image come from the given
     * resources.
     */
    public void showEmptyView(int drawableRes, int strRes)
    {
        emptyStateView = findViewById(R.id.view_stub);
        emptyText = emptyStateView.findViewById(R.id.tv_empty);
        emptyImage = emptyStateView.findViewById(R.id.iv_empty);
        emptyText.setText(strRes);
        emptyImage.setImageResource(drawableRes);
    }

    /**
     * Opens QDUpdateSelfInfoActivity for a result with request code 127, so the result arrives in
     * onActivityResult under that code. info is the current value and mode is the field name, as
     * editSelfInfoField passes them.
     */
    public void startSelfInfoEditor(String info,
                                    String mode,
                                    String title)
    {
        Intent intent = new Intent(context, QDUpdateSelfInfoActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("mode", mode);
        intent.putExtra("title", title);
        startActivityForResult(intent, 127);
    }

    /**
     * The field is made focusable in touch mode first because requestFocus returns false on a view
     * that isn't focusable. The caret then moves to the end; after 5 characters it sits at
     * position 5.
     */
    public void focusInput(EditText editText)
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
            inputManager.showSoftInput(editText, 0);
        }
        editText.setSelection(editText.length());
    }

    /**
     * DocumentFetcher.fetch runs on the AsyncTask worker thread, and onPostExecute runs on the UI
     * thread, where it closes the waiting dialog. The response must be JSON with a "data" object
     * holding a "wpsUrl" string; an empty response or any parse error opens nothing and shows no
     * message.
     */
    public void openWpsDocument(final String url)
    {
        getWaitingDialog().showDialog();
        new AsyncTask<Void, Void, String>()
        {
            @Override
            public String doInBackground(Void... params)
            {
                return DocumentFetcher.fetch(url);
            }

            @Override
            public void onPostExecute(String s)
            {
                super.onPostExecute(s);
                getWaitingDialog().dismissDialog();
                if (!TextUtils.isEmpty(s))
                {
                    try
                    {
                        JsonObject node = QDGson.getGson().fromJson(s, JsonObject.class);
                        String wpsUrl = node.get("data")
                                .getAsJsonObject()
                                .get("wpsUrl")
                                .getAsString();
                        AppUtil.openLink(context, wpsUrl);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * After confirmation, sends the message to each contact in order on the UI thread, without
     * waiting for any send to finish. ForwardCallback reports each result with a toast but doesn't
     * finish, since finish is false, and the activity finishes as soon as the loop ends. Contacts
     * missing from QDUserDao skip the chat check. A contact that fails it gets a toast and stops
     * the loop there: earlier contacts were already sent and later ones aren't.
     */
    public void forwardMessageToContacts(final QDMessage message, final List<QDContact> contacts)
    {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                // The progress text starts at 1 of N, for example 1 of 3, and the loop rewrites it
                // for each later contact.
                getWaitingDialog().setMessage(getString(R.string.sending_message_list, "1", String.valueOf(contacts.size())));
                getWaitingDialog().showDialog();
                int size = contacts.size();
                for (int i = 0; i < size; i++)
                {
                    if (i != 0)
                    {
                        getWaitingDialog().setMessage(
                                getString(R.string.sending_message_list, String.valueOf(i + 1), String.valueOf(contacts.size())));
                    }
                    QDContact contact = contacts.get(i);
                    QDUser user = QDUserDao.getInstance().getUserById(contact.getId());
                    if (user != null)
                    {
                        if (!AppUtil.canChatWith(user.getId(), user.getSecLevel(), user.getDeptInfo()))
                        {
                            QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                            return;
                        }
                    }
                    sendForwardMessage(
                            contact.getId(),
                            contact.getName(),
                            contact.getIcon(),
                            false,
                            message,
                            false
                    );

                }
                getWaitingDialog().dismissDialog();
                setResult(RESULT_OK);
                finish();
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Same confirm-then-check flow for one chat; forwardMessage2 sends with finish true, so the
     * activity closes only after a successful send.
     */
    public void forwardMessageToUser(final QDMessage message,
                                     final String id,
                                     final String name,
                                     final String icon,
                                     final boolean isGroup)
    {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                QDUser user = QDUserDao.getInstance().getUserById(id);
                if (user != null)
                {
                    if (!AppUtil.canChatWith(id, user.getSecLevel(), user.getDeptInfo()))
                    {
                        QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                        return;
                    }
                }
                forwardMessage2(id, name, icon, isGroup, message);
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * On failure only ForwardCallback's toast appears and the activity stays open.
     */
    public void forwardMessage2(
            String id,
            String name,
            String icon,
            boolean isGroup,
            QDMessage message
    )
    {
        sendForwardMessage(
                id,
                name,
                icon,
                isGroup,
                message,
                true
        );
    }

    /**
     * QDClient.forwardMessage builds the copy addressed to id; that copy is what gets sent and
     * what ForwardCallback later updates from the response. The session icon is written as soon as
     * the send is started, without waiting for the result, and only when icon is non-empty.
     */
    public void sendForwardMessage(String id,
                                   String name,
                                   String icon,
                                   boolean isGroup,
                                   QDMessage message,
                                   boolean finish)
    {
        QDMessage msg = QDClient.getInstance().forwardMessage(id, name, isGroup, message);
        QDResultCallBack callBack =
                new ForwardCallback(this, msg, finish);
        if (isGroup)
        {
            QDClient.getInstance().sendGMessage(msg, callBack);
        } else
        {
            QDClient.getInstance().sendMessage(msg, callBack);
        }
        if (!TextUtils.isEmpty(icon))
        {
            QDSessionDao.getInstance().updateSessionIcon(id, icon);
        }
    }

    /**
     * Sets up the multi-contact batch: stores contacts, resets sendIndex to 1 and contactIndex to
     * 0, then sends the first message to the first contact, and resultHandler carries on from
     * there. contacts needs at least one entry because get(0) is called unchecked, and only the
     * first contact is checked with canChatWith.
     */
    public void forwardMessagesToContacts(final List<QDMessage> messages, final List<QDContact> contacts)
    {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message_list);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                QDBaseActivity.this.contacts = contacts;
                sendIndex = 1;
                contactIndex = 0;
                QDContact contact = contacts.get(contactIndex);
                QDUser user = QDUserDao.getInstance().getUserById(contact.getId());
                if (user != null)
                {
                    if (!AppUtil.canChatWith(user.getId(), user.getSecLevel(), user.getDeptInfo()))
                    {
                        QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                        return;
                    }
                }
                sendForwardMessages(
                        contact.getId(),
                        contact.getName(),
                        contact.getIcon(),
                        false,
                        messages
                );
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Starts a batch to one chat from its first message. contactIndex and contacts keep their
     * current values, and resultHandler reads them once this chat's messages are done to decide
     * whether to continue or finish.
     */
    public void forwardMessagesToUser(final List<QDMessage> messages,
                                      final String id,
                                      final String name,
                                      final String icon,
                                      final boolean isGroup)
    {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message_list);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                QDUser user = QDUserDao.getInstance().getUserById(id);
                if (user != null)
                {
                    if (!AppUtil.canChatWith(id, user.getSecLevel(), user.getDeptInfo()))
                    {
                        QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                        return;
                    }
                }
                sendIndex = 1;
                sendForwardMessages(id, name, icon, isGroup, messages);
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * After confirmation and the chat check, builds an image file message with a fixed subject,
     * group or direct as isGroup says. uploadFileAndSend then uploads and sends it and finishes
     * the activity once the send completes.
     */
    public void shareImage(final String filePath, final String id, final String name, final String icon, final boolean isGroup)
    {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_share);
        getWarnDialog().setOnConfirmListener(new QDWarnDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                QDUser user = QDUserDao.getInstance().getUserById(id);
                if (user != null)
                {
                    if (!AppUtil.canChatWith(id, user.getSecLevel(), user.getDeptInfo()))
                    {
                        QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                        return;
                    }
                }
                QDMessage message;
                if (isGroup)
                {
                    message = QDClient.getInstance().createGFileMessage(
                            id,
                            name,
                            "image",
                            "[\u56fe\u7247]",
                            filePath
                    );
                } else
                {
                    message = QDClient.getInstance().createFileMessage(
                            id,
                            name,
                            "image",
                            "[\u56fe\u7247]",
                            filePath
                    );
                }
                uploadFileAndSend(message, isGroup);
                if (!TextUtils.isEmpty(icon))
                {
                    QDSessionDao.getInstance().updateSessionIcon(id, icon);
                }
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Routes by the MIME-like type: a type containing "video" is sent as video, one containing
     * "image" is compressed first, and anything else is uploaded as a plain file. type must be
     * non-null. Subjects come from R.array.chat_msg_subject at index 3, 0 or 2, so that array
     * needs at least four entries. A Uri with no resolvable path gets a not_support toast and
     * nothing is sent.
     */
    public void sendLocalFile(final Uri data,
                              final String type,
                              final String id,
                              final String name,
                              final String icon,
                              final boolean isGroup)
    {
        String filePath = UriPathResolver.getPath(context, data);
        if (TextUtils.isEmpty(filePath))
        {
            QDUtil.showToast(context, R.string.not_support);
            return;
        }
        File file = new File(filePath);
        String[] chatMsgSubject = getResources().getStringArray(R.array.chat_msg_subject);
        // "video" is tested before "image", so a type containing both is handled as video.
        if (type.contains("video"))
        {
            getWaitingDialog().showDialog();
            String videoThumbUrl = AppUtil.extractVideoThumb(file.getName(), filePath);
            // The value from AppUtil.getAudioDuration is scaled by 1000, so 12 becomes 12000, and
            // that same number goes into the message and the upload parameters.
            long duration = AppUtil.getAudioDuration(filePath) * 1000;
            QDMessage message;
            if (isGroup)
            {
                message = QDClient.getInstance().createGVideoMessage(
                        id,
                        name,
                        chatMsgSubject[3],
                        filePath,
                        videoThumbUrl,
                        duration
                );
            } else
            {
                message = QDClient.getInstance().createVideoMessage(
                        id,
                        name,
                        chatMsgSubject[3],
                        filePath,
                        videoThumbUrl,
                        duration
                );
            }
            uploadVideoAndSend(message, duration, isGroup);
        } else if (type.contains("image"))
        {
            QDMessage message;
            if (isGroup)
            {
                message = QDClient.getInstance().createGFileMessage(
                        id,
                        name,
                        "image",
                        chatMsgSubject[0],
                        filePath
                );
            } else
            {
                message = QDClient.getInstance().createFileMessage(
                        id,
                        name,
                        "image",
                        chatMsgSubject[0],
                        filePath
                );
            }
            prepareAndSendFile(message, filePath, isGroup);
        } else
        {
            QDMessage message;
            if (isGroup)
            {
                message = QDClient.getInstance().createGFileMessage(
                        id,
                        name,
                        "file",
                        chatMsgSubject[2],
                        filePath
                );
            } else
            {
                message = QDClient.getInstance().createFileMessage(
                        id,
                        name,
                        "file",
                        chatMsgSubject[2],
                        filePath
                );
            }
            uploadFileAndSend(message, isGroup);
        }
        // The session icon is written as soon as sending starts, not after it completes.
        if (!TextUtils.isEmpty(icon))
        {
            QDSessionDao.getInstance().updateSessionIcon(id, icon);
        }
    }

    /**
     * Compresses the image into AppPaths.IMAGE_PATH and, on success, points the message at the
     * compressed file before uploading. If compression fails the original path is uploaded, so
     * both outcomes end in uploadFileAndSend.
     */
    public final void prepareAndSendFile(QDMessage message, String filePath, boolean isGroup)
    {
        getWaitingDialog().showDialog();
        CameraHelper.compressImage(context, filePath, AppPaths.IMAGE_PATH, new FileDownloadCallback()
        {
            @Override
            public void onSuccess(File file)
            {
                message.setFilePath(file.getPath());
                uploadFileAndSend(message, isGroup);
            }

            @Override
            public void onStart()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                uploadFileAndSend(message, isGroup);
            }
        });
    }

    /**
     * Uploads the video together with the thumbnail file named by message.getThumbPath, then sends
     * the message. On upload failure the message is stored with file status 2 and a toast is
     * shown, and the activity stays open. On upload success the stored message gets file status 1
     * and the server file info, and either send outcome then shows a toast and finishes with
     * RESULT_OK.
     */
    public void uploadVideoAndSend(final QDMessage message, long time, final boolean isGroup)
    {
        File file = new File(message.getFilePath());
        Map<String, String> params = new HashMap<>();
        params.put("name", file.getName());
        params.put("type", "file");
        params.put("is_thumb", "1");
        params.put("duration", String.valueOf(time));
        QDFileCallBack callBack = new QDFileCallBack<QDFileBody>()
        {
            @Override
            public void onUploadFailed(String errMsg)
            {
                getWaitingDialog().dismissDialog();
                message.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(message);
                QDUtil.showToast(context, R.string.file_upload_failed);
            }

            @Override
            public void onUploadSuccess(QDFileBody qdFileBody)
            {
                message.setFileStatus(1);
                // The own org id is set on the file body before it is serialized into the message,
                // so the stored file info carries it.
                qdFileBody.setOrgId(QDUtil.getOwnOrgId());
                message.setFileInfo(qdFileBody.toString());
                QDMessageDao.getInstance().updateMessage(message);
                QDResultCallBack callBack = new QDResultCallBack()
                {
                    @Override
                    public void onError(String error)
                    {
                        getWaitingDialog().dismissDialog();
                        // Toast, setResult and finish go through runOnUiThread, so they run on the
                        // UI thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                QDUtil.showToast(context, R.string.send_failed);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object result)
                    {
                        getWaitingDialog().dismissDialog();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                QDUtil.showToast(context, R.string.send_success);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                };
                if (isGroup)
                {
                    QDClient.getInstance().sendGMessage(message, callBack);
                } else
                {
                    QDClient.getInstance().sendMessage(message, callBack);
                }
            }

            @Override
            public void onUploading(String id, int progress)
            {

            }
        };
        QDClient.getInstance().getFileManager().uploadVideoFile(
                message.getMsgId(),
                new File(message.getThumbPath()),
                file,
                params,
                callBack
        );
    }

    /**
     * Same upload-then-send flow as uploadVideoAndSend for images and files, without a thumbnail
     * file or duration. The waiting dialog is opened only if it isn't already showing, since
     * prepareAndSendFile and sendLocalFile may have opened it.
     */
    public void uploadFileAndSend(final QDMessage message, final boolean isGroup)
    {
        if (!getWaitingDialog().isDialogShowing())
        {
            getWaitingDialog().showDialog();
        }
        File file = new File(message.getFilePath());
        Map<String, String> params = new HashMap<>();
        params.put("name", file.getName());
        params.put("type", "file");
        params.put("is_thumb", "1");
        QDFileCallBack callBack = new QDFileCallBack<QDFileBody>()
        {
            @Override
            public void onUploadFailed(String errMsg)
            {
                getWaitingDialog().dismissDialog();
                message.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(message);
                QDUtil.showToast(context, R.string.file_upload_failed);
            }

            @Override
            public void onUploadSuccess(QDFileBody qdFileBody)
            {
                message.setFileStatus(1);
                qdFileBody.setOrgId(QDUtil.getOwnOrgId());
                message.setFileInfo(qdFileBody.toString());
                QDMessageDao.getInstance().updateMessage(message);
                QDResultCallBack callBack = new QDResultCallBack()
                {
                    @Override
                    public void onError(String error)
                    {
                        getWaitingDialog().dismissDialog();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                QDUtil.showToast(context, R.string.send_failed);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object result)
                    {
                        getWaitingDialog().dismissDialog();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                QDUtil.showToast(context, R.string.send_success);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                };
                if (isGroup)
                {
                    QDClient.getInstance().sendGMessage(message, callBack);
                } else
                {
                    QDClient.getInstance().sendMessage(message, callBack);
                }
            }

            @Override
            public void onUploading(String id, int progress)
            {

            }
        };
        // Progress callbacks are ignored; only upload failure and success change anything.
        QDClient.getInstance().getFileManager().uploadMsgFile(
                message.getMsgId(),
                file,
                params,
                callBack
        );
    }

    /**
     * The task creator, matched by id ignoring case, toggles the task status. Anyone else can act
     * only while the status isn't 1 and only with dealer set; then their own entry in the assign
     * list is toggled. On success the local task is updated and a TaskHolder is posted on the
     * EventBus; on error the server's message is toasted.
     */
    public void updateTaskStatus(final QDTask task, boolean dealer)
    {
        final int curStatus = task.getStatus();
        boolean isSelf = task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId());
        if (isSelf)
        {
            // For example, status 0 sends 1, while status 1 or 2 sends 0.
            int status = curStatus == 0 ? 1 : 0;
            getWaitingDialog().showDialog();
            QDClient.getInstance().getWorkManager().setTaskStatus(
                    task.getId(),
                    status,
                    new QDResultCallBack()
                    {
                        @Override
                        public void onError(String error)
                        {
                            getWaitingDialog().dismissDialog();
                            QDUtil.showToast(context, error);
                        }

                        @Override
                        public void onSuccess(Object result)
                        {
                            getWaitingDialog().dismissDialog();
                            if (status == 1)
                            {
                                // Moving to 1 also sets the SDK's new-deal-message config flag.
                                QDSDKConfig.getInstance().setConfigNewDealMsg(true);
                            }
                            task.setStatus(status);
                            EventBus.getDefault().post(new TaskHolder(task));
                        }
                    }
            );
        } else
        {
            // A non-creator can't change a task whose status is 1, and with dealer false nothing
            // happens either.
            if (curStatus == 1)
            {
                return;
            }
            if (dealer)
            {
                final List<QDTask.Bean> assignors = task.getAssign();
                // ignorant starts at 1 and index at 0, and both keep those values when no entry
                // matches the user.
                int ignorant = 1;
                int index = 0;
                for (int i = 0; i < assignors.size(); i++)
                {
                    QDTask.Bean bean = assignors.get(i);
                    if(bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
                        // The first matching entry wins: an own status of 0 sends 1, and anything
                        // else sends 0.
                        ignorant = bean.getStatus() == 0 ? 1 : 0;
                        index = i;
                        break;
                    }
                }
                getWaitingDialog().showDialog();
                // These copies are effectively final so the anonymous callback can capture them.
                int finalIgnorant = ignorant;
                int finalIndex = index;
                QDClient.getInstance().getWorkManager().setTaskDealStatus(
                        task.getId(),
                        finalIgnorant,
                        new QDResultCallBack()
                        {
                            @Override
                            public void onError(String error)
                            {
                                getWaitingDialog().dismissDialog();
                                QDUtil.showToast(context, error);
                            }

                            @Override
                            public void onSuccess(Object result)
                            {
                                getWaitingDialog().dismissDialog();
                                if (finalIgnorant == 1)
                                {
                                    QDSDKConfig.getInstance().setConfigNewDealMsg(true);
                                }
                                // The entry is updated, then removed and re-added at the same
                                // index, which keeps the list order, before the list is set back
                                // on the task.
                                QDTask.Bean bean = assignors.get(finalIndex);
                                bean.setStatus(finalIgnorant);
                                assignors.remove(finalIndex);
                                assignors.add(finalIndex, bean);
                                task.setAssign(assignors);
                                EventBus.getDefault().post(new TaskHolder(task));
                            }
                        }
                );
            }
        }

    }


    /**
     * A null or empty scan shows a not-recognized toast. When the caller expects a returned result
     * the activity also finishes, without calling setResult. Any other text goes to
     * handleScanResult.
     */
    public void handleScanOutcome(String result, boolean isReturn)
    {
        if (TextUtils.isEmpty(result))
        {
            QDLog.d("QDBaseActivity", "scanner result is null");
            QDUtil.showToast(context, R.string.zxing_qr_can_not_recognized);
            if (isReturn)
            {
                finish();
            }
        } else
        {
            handleScanResult(result, isReturn);
        }
    }

    /**
     * Rebuilds the rows from the field list stored in QDLoginInfo. If parsing or building throws,
     * it retries once with getFields(true); an exception in that retry isn't caught here.
     */
    public void showUserDetail(Map<String, Object> map, LinearLayout fieldLayout)
    {
        fieldLayout.removeAllViews();
        String fieldJson = QDLoginInfo.getInstance().getFields();
        try
        {
            JsonArray array = QDGson.getGson().fromJson(fieldJson, JsonArray.class);
            setFieldInfo(array, fieldLayout, map);
        } catch (Exception e)
        {
            e.printStackTrace();
            fieldJson = QDLoginInfo.getInstance().getFields(true);
            JsonArray array = QDGson.getGson().fromJson(fieldJson, JsonArray.class);
            setFieldInfo(array, fieldLayout, map);
        }
    }

    /**
     * map must contain "id", which is compared with the logged-in user id to choose the self view.
     * The friend record is looked up only for other users and shared by every row, and the last
     * row is flagged so its divider is hidden.
     */
    public final void setFieldInfo(final JsonArray array, LinearLayout fieldLayout, Map<String, Object> map)
    {
        boolean isSelf = TextUtils.equals(QDLoginInfo.getInstance().getUserId(), map.get("id").toString());
        QDFriend friend = null;
        if (!isSelf)
        {
            friend = QDFriendDao.getInstance().getFriendByAccount(map.get("id").toString());
        }
        int size = array.size();
        for (int i = 0; i < size; i++)
        {
            fieldLayout.addView(setFieldInfo(array.get(i).getAsJsonObject(), map, i == size - 1, friend, isSelf));
        }
    }

    /**
     * Inflates one detail row from a field entry with "title", "field", "edit" and "view" keys;
     * "edit" is read only in the self view and "view" only for others. Map values are cast to
     * String, so a non-String under the key throws ClassCastException, and a missing or empty
     * value shows as an empty string.
     */
    public final View setFieldInfo(final JsonObject node,
                                   Map<String, Object> map,
                                   boolean isLast, QDFriend friend, boolean isSelf)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_detail, null);
        DetailViewHolder holder = new DetailViewHolder(view);
        holder.titleText.setText(node.get("title").getAsString());
        String field = node.get("field").getAsString();
        // Two field names differ from the map keys: job_number is read as empcode and position as
        // title, so the title rules below also cover position.
        if (TextUtils.equals(field, "job_number"))
        {
            field = "empcode";
        }
        if (TextUtils.equals(field, "position"))
        {
            field = "title";
        }
        String value = (String) map.get(field);
        if (TextUtils.isEmpty(value))
        {
            value = "";
        }
        if (isSelf)
        {
            // edit 1 shows the arrow and lets a tap open the editor through editSelfInfoField; any
            // other value makes a tap show a server_ban_info toast naming the field.
            if (node.get("edit").getAsInt() == 1)
            {
                holder.editArrow.setVisibility(View.VISIBLE);
            } else
            {
                holder.editArrow.setVisibility(View.GONE);
            }
            holder.selfValueText.setText(value);
            final String finalField = field;
            final String finalValue = value;
            view.setOnClickListener(new SingleClickListener()
            {
                @Override
                public void onSingleClick(View view)
                {
                    if (node.get("edit").getAsInt() == 1)
                    {
                        editSelfInfoField(finalField, finalValue, node.get("title").getAsString());
                    } else
                    {
                        QDUtil.showToast(context,
                                getString(R.string.server_ban_info, node.get("title").getAsString()));
                    }
                }
            });
        } else
        {
            holder.editArrow.setVisibility(View.GONE);
            // view 0 masks the value before applyFieldVisibility runs, so that row shows "******"
            // whatever the other checks say.
            if (node.get("view").getAsInt() == 0)
            {
                value = "******";
            }
            applyFieldVisibility(field, value, map, holder, friend);
            // The test reads the text actually shown, after masking, so only an unmasked,
            // non-empty phone or mobile row becomes tappable.
            if ((TextUtils.equals(field, "phone")
                    || TextUtils.equals(field, "mobile"))
                    && !TextUtils.equals(holder.valueText.getText().toString(), "******")
                    && !TextUtils.isEmpty(holder.valueText.getText().toString()))
            {
                final String finalValue1 = value;
                final String finalField1 = field;
                view.setOnClickListener(new SingleClickListener()
                {
                    @Override
                    public void onSingleClick(View view)
                    {
                        onScannedText(finalValue1,
                                TextUtils.equals(finalField1, "mobile"));
                    }
                });
            }
        }
        if (isLast)
        {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * For email, phone, mobile and title, the value is shown only when AppUtil.canAccessFriend
     * allows it and AppUtil.isProfileViewAllowed returns false for the field's code (4, 2, 1 and
     * 8); otherwise "******" is shown. For example, phone with access granted and
     * isProfileViewAllowed(2) false shows the number. Other fields show the value as given. For
     * those four fields map must hold "seclevel_info" and "dept_info", since toString is called on
     * both.
     */
    public final void applyFieldVisibility(String field, String value,
                                           Map<String, Object> map,
                                           DetailViewHolder holder,
                                           QDFriend friend)
    {
        if (TextUtils.equals(field, "email")
                || TextUtils.equals(field, "phone")
                || TextUtils.equals(field, "mobile")
                || TextUtils.equals(field, "title")
        )
        {
            boolean isVisible = AppUtil.canAccessFriend(
                    map.get("seclevel_info").toString(),
                    map.get("dept_info").toString(),
                    friend
            );
            if (TextUtils.equals(field, "email"))
            {
                if (!AppUtil.isProfileViewAllowed(4)
                        && isVisible)
                {
                    holder.valueText.setText(value);
                } else
                {
                    holder.valueText.setText("******");
                }
            }
            if (TextUtils.equals(field, "phone"))
            {
                if (!AppUtil.isProfileViewAllowed(2)
                        && isVisible)
                {
                    holder.valueText.setText(value);
                } else
                {
                    holder.valueText.setText("******");
                }
            }
            if (TextUtils.equals(field, "mobile"))
            {
                if (!AppUtil.isProfileViewAllowed(1)
                        && isVisible)
                {
                    holder.valueText.setText(value);
                } else
                {
                    holder.valueText.setText("******");
                }
            }
            if (TextUtils.equals(field, "title"))
            {
                if (!AppUtil.isProfileViewAllowed(8)
                        && isVisible)
                {
                    holder.valueText.setText(value);
                } else
                {
                    holder.valueText.setText("******");
                }
            }
        } else
        {
            holder.valueText.setText(value);
        }
    }

    /**
     * Blocks editing with a field-specific toast when AppUtil.isProfileEditAllowed returns true
     * for the field's code: email 4, phone 2, mobile 1, title 16. Any other field, or a code
     * returning false, opens the editor with the current value as info, the field as mode and name
     * as title.
     */
    public final void editSelfInfoField(String finalField, String finalValue1, String name)
    {
        if (TextUtils.equals(finalField, "email")
                && AppUtil.isProfileEditAllowed(4))
        {
            QDUtil.showToast(context, R.string.server_ban_email);
            return;
        }
        if (TextUtils.equals(finalField, "phone")
                && AppUtil.isProfileEditAllowed(2))
        {
            QDUtil.showToast(context, R.string.server_ban_ophone);
            return;
        }
        if (TextUtils.equals(finalField, "mobile")
                && AppUtil.isProfileEditAllowed(1))
        {
            QDUtil.showToast(context, R.string.server_ban_mobile);
            return;
        }
        if (TextUtils.equals(finalField, "title")
                && AppUtil.isProfileEditAllowed(16))
        {
            QDUtil.showToast(context, R.string.server_ban_job);
            return;
        }
        startSelfInfoEditor(finalValue1, finalField, name);
    }

    /**
     * Only exactly 1f removes the dim behind the window, so 0.99f still dims; setAttributes is
     * what applies the changed alpha.
     */
    public void setWindowAlpha(float alpha)
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        if (alpha == 1f)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(params);
    }

    /**
     * One step of a batch forward. It shows progress as chat contactIndex + 1, message sendIndex
     * of the list size, and forwards messages.get(sendIndex - 1) to the chat. Either callback
     * advances sendIndex and hands the chat and list to resultHandler. sendIndex must lie between
     * 1 and messages.size(). A failed send is skipped silently; a successful one gets the response
     * fields and status 1, as in ForwardSuccessRunnable, and is posted on the EventBus.
     */
    public final void sendForwardMessages(String id, String name, String icon, boolean isGroup, List<QDMessage> messages)
    {
        getWaitingDialog().setMessage(
                String.format(getResources().getString(R.string.sending_message_list_with_users),
                        String.valueOf(contactIndex + 1),
                        String.valueOf(sendIndex),
                        String.valueOf(messages.size())));
        getWaitingDialog().showDialog();
        final QDMessage message =
                QDClient.getInstance().forwardMessage(id, name, isGroup, messages.get(sendIndex - 1));
        QDResultCallBack callBack = new QDResultCallBack()
        {
            @Override
            public void onError(String s)
            {
                // Advanced before the hand-off so resultHandler sees the next position; a failure
                // still moves the batch on.
                sendIndex += 1;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("chatId", id);
                bundle.putString("chatName", name);
                bundle.putString("chatAvatar", icon);
                bundle.putBoolean("isGroup", isGroup);
                // The same list travels with every step in obj, and the Bundle repeats the chat so
                // resultHandler can update its icon and continue.
                msg.obj = messages;
                msg.setData(bundle);
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object o)
            {
                sendIndex += 1;
                if (o instanceof QDResponseGMSG)
                {
                    QDResponseGMSG responseMSG = (QDResponseGMSG) o;
                    message.setCreateTime(responseMSG.getCreateDate());
                    message.setMsgNum(responseMSG.getMsgNum());
                    message.setStatus(1);
                } else if (o instanceof QDResponseMSG)
                {
                    QDResponseMSG responseMSG = (QDResponseMSG) o;
                    message.setCid(responseMSG.getCid());
                    message.setCreateTime(responseMSG.getSendDate());
                    message.setMsgNum(responseMSG.getMsgNum());
                    message.setStatus(1);
                } else
                {
                    message.setStatus(1);
                }
                EventBus.getDefault().post(message);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("chatId", id);
                bundle.putString("chatName", name);
                bundle.putString("chatAvatar", icon);
                bundle.putBoolean("isGroup", isGroup);
                msg.setData(bundle);
                msg.obj = messages;
                resultHandler.sendMessage(msg);
            }
        };
        if (isGroup)
        {
            QDClient.getInstance().sendGMessage(message, callBack);
        } else
        {
            QDClient.getInstance().sendMessage(message, callBack);
        }
    }
}
