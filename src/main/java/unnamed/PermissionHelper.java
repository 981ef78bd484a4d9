/*
 * Thin wrappers that turn PermissionChecker answers into QDResultCallBack calls: onSuccess(null)
 * when every permission is held, onError("permission denied") otherwise. The check methods only
 * look at the current state, while the request methods may open the system dialog first.
 * showRationale never requests anything itself; it only sends the user to the settings page.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.elbenor.wc.fragment.QDPermissionDialogFragment;
import com.longchat.base.callback.QDResultCallBack;

import java.util.List;

/**
 * Runtime permissions answered through a QDResultCallBack, and the prompt that sends the user to
 * the app's settings page for permissions that were refused. The settings page returns to the
 * caller's onActivityResult with the request code given.
 */
public class PermissionHelper {

    /**
     * Only reads the current state and never opens a dialog; checkStoragePermission gives the same
     * result.
     */
    public static void checkStorage(Context context, QDResultCallBack callBack) {
        check(context, PermissionGroups.STORAGE, callBack);
    }

    public static void checkStoragePermission(Context context, QDResultCallBack callBack) {
        check(context, PermissionGroups.STORAGE, callBack);
    }

    /**
     * May open the system dialog, and the callback comes only after the user answers; if one
     * storage permission is refused, the callback gets onError.
     */
    public static void requestStorage(Context context, QDResultCallBack callBack) {
        request(context, PermissionGroups.STORAGE, callBack);
    }

    public static void requestAudio(Context context, QDResultCallBack callBack) {
        request(context, new String[]{Manifest.permission.RECORD_AUDIO}, callBack);
    }

    public static void requestCameraAndAudio(Context context, QDResultCallBack callBack) {
        request(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, callBack);
    }

    public static void requestLocation(Context context, QDResultCallBack callBack) {
        request(context, PermissionGroups.LOCATION, callBack);
    }

    /**
     * Both of these only go to showRationale; the permissions array is checked there but never
     * requested.
     */
    public static void requestPermissions(Context context, int requestCode, String name, String[] permissions) {
        showRationale(context, requestCode, name, permissions);
    }

    public static void requestPermission(Context context, int requestCode, String name, String[] permissions) {
        showRationale(context, requestCode, name, permissions);
    }

    /** Names the permission in a prompt whose agree button opens the app's settings page. */
    public static void showRationale(final Context context, final int requestCode, String name, String[] permissions) {
        // The dialog is not shown, and nothing is reported, when everything is already held or
        // when there is no FragmentActivity to host the dialog.
        if (PermissionChecker.hasPermissions(context, permissions) || !(context instanceof FragmentActivity)) {
            return;
        }
        // The dialog gets the name to display and the app's own launcher icon.
        QDPermissionDialogFragment dialog = QDPermissionDialogFragment.newInstance(name,
                context.getApplicationInfo().icon);
        // Refusing in the prompt does nothing; agreeing leaves the app for the system settings
        // page.
        dialog.setListener(new QDPermissionDialogFragment.PermissionCallback() {
            @Override
            public void onBan() {
            }

            @Override
            public void onAgree() {
                // The cast to Activity holds because the guard above allows only a
                // FragmentActivity through.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        });
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "permission");
    }

    /**
     * callBack must not be null, since both branches call it.
     */
    private static void check(Context context, String[] permissions, QDResultCallBack callBack) {
        if (PermissionChecker.hasPermissions(context, permissions)) {
            callBack.onSuccess(null);
        } else {
            callBack.onError("permission denied");
        }
    }

    /**
     * Unlike PermissionChecker.request, both actions are always supplied here, so a context that
     * is not a FragmentActivity always reaches onError.
     */
    private static void request(Context context, String[] permissions, final QDResultCallBack callBack) {
        PermissionChecker.request(context, permissions, new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                callBack.onSuccess(null);
            }
        }, new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                callBack.onError("permission denied");
            }
        });
    }
}
