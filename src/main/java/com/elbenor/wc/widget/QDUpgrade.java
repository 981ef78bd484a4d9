/*
 * Reads the login config as JSON, takes the new version name and the download address from it, and
 * looks up the installed version name. It shows both names in a confirm dialog with a cancel
 * button. Confirming hands the address to whatever app views it through an ACTION_VIEW intent. An
 * address that is missing, JSON null, empty or that no app can open ends in the same
 * download-failed toast.
 */
package com.elbenor.wc.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.elbenor.wc.R;
import com.elbenor.wc.view.QDWarnDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;

/**
 * Offers the newer version named by the login config ("packver") against the installed one, and
 * opens its download link ("packurl") in the browser when the user accepts.
 */
public class QDUpgrade {

    private final Context context;

    public QDUpgrade(Context context) {
        this.context = context;
    }

    public void show() {
        // The config is parsed again on every call, and a new dialog is built each time.
        JsonObject config = JsonParser.parseString(QDLoginInfo.getInstance().getConfig()).getAsJsonObject();
        final String newVersion = string(config, "packver");
        final String url = string(config, "packurl");
        // Starts empty so the message can still be formatted if the package lookup throws.
        String current = "";
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        QDWarnDialog dialog = new QDWarnDialog(context);
        dialog.setTitleText(context.getString(R.string.qd_upgrade_title, newVersion));
        // The new version goes in as the first format argument and the installed one as the
        // second.
        dialog.setMessageText(context.getString(R.string.qd_upgrade_message, newVersion, current));
        dialog.setShowCancel(true);
        dialog.setConfirmText(R.string.qd_upgrade_download);
        dialog.setOnConfirmListener(new QDWarnDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The url was captured when show() built the dialog, so this checks the config
                // value as it was read then.
                if (TextUtils.isEmpty(url)) {
                    QDUtil.showToast(context, R.string.file_download_failed);
                    return;
                }
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an
                    // Activity.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    QDUtil.showToast(context, R.string.file_download_failed);
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Gives "" for an absent key or a JSON null and the element's string form otherwise, so
     * {"packver":"2.1"} gives "2.1".
     */
    private static String string(JsonObject config, String key) {
        JsonElement element = config.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
