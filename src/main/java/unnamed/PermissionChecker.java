/*
 * Runtime permission checks and requests. with() hands out a Request builder, and its start() may
 * first show a Rationale. The static request() then either answers at once or adds a headless
 * RequestFragment under the tag "permission_request". The fragment launches the system dialog from
 * onCreate. On the answer it removes itself and checks every permission again to choose the
 * granted or the denied action. The permissions and actions reach the fragment through its
 * package-private fields before it is added, so they must be set first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions: checks, and requests whose answer reaches a granted or a denied action.
 * A request goes through a headless fragment of the calling FragmentActivity; the platform
 * (or the host) grants or denies.
 */
public class PermissionChecker {

    /** Explains why permissions are needed before they are asked for again. */
    public interface Rationale {
        void showRationale(Context context, List<String> permissions, Runnable request);
    }

    private final Context context;

    private PermissionChecker(Context context) {
        this.context = context;
    }

    public static PermissionChecker with(Context context) {
        return new PermissionChecker(context);
    }

    public Request runtime() {
        return new Request(context);
    }

    public ApkDownloader install() {
        return new ApkDownloader(context);
    }

    /**
     * An empty list of permissions returns true; a single permission not granted returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    /** A content URI for the file through the app's FileProvider, for other apps to open. */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so a provider with that
        // authority has to be declared for the app or FileProvider cannot build the URI.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Asks for the permissions not yet granted; granted or denied gets every permission asked. */
    static void request(Context context, final String[] permissions, final PermissionAction<List<String>> granted,
                        final PermissionAction<List<String>> denied) {
        // Both actions receive this fixed-size list of every permission asked, not only the ones
        // that changed.
        final List<String> list = Arrays.asList(permissions);
        // When everything is already granted, granted runs at once and no fragment or dialog is
        // involved.
        if (hasPermissions(context, permissions)) {
            if (granted != null) {
                granted.onAction(list);
            }
            return;
        }
        // Without a FragmentActivity there is no fragment manager to host the request, so it
        // counts as denied.
        if (!(context instanceof FragmentActivity)) {
            if (denied != null) {
                denied.onAction(list);
            }
            return;
        }
        // A fragment already under the tag is reused only while it carries no request (permissions
        // null). Any other fragment under the tag is left as it is, and a new one is added beside
        // it.
        Fragment open = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("permission_request");
        RequestFragment fragment = open instanceof RequestFragment && ((RequestFragment) open).permissions == null
                ? (RequestFragment) open : new RequestFragment();
        // These must be set before the fragment is added, because its onCreate launches the dialog
        // only when permissions is non-null.
        fragment.permissions = permissions;
        fragment.granted = granted;
        fragment.denied = denied;
        if (fragment == open) {
            // recreated with the screen while its request is open: the answer comes to this request
            return;
        }
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_request").commitAllowingStateLoss();
    }

    public static class Request {
        private final Context context;
        /**
         * With no permission() call the array stays empty, hasPermissions returns true, and
         * granted runs with an empty list.
         */
        private String[] permissions = new String[0];
        private Rationale rationale;
        private PermissionAction<List<String>> granted;
        private PermissionAction<List<String>> denied;

        Request(Context context) {
            this.context = context;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(Rationale rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request onGranted(PermissionAction<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public Request onDenied(PermissionAction<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /**
         * Collects the permissions the platform says deserve an explanation, then either shows the
         * rationale or asks straight away.
         */
        public void start() {
            List<String> refused = new ArrayList<>();
            // The rationale check needs an Activity; with any other context the refused list stays
            // empty and no rationale is shown.
            if (context instanceof Activity) {
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                        refused.add(permission);
                    }
                }
            }
            Runnable ask = new Runnable() {
                @Override
                public void run() {
                    request(context, permissions, granted, denied);
                }
            };
            // The request goes out only if the rationale runs the ask Runnable it is given.
            if (rationale != null && !refused.isEmpty()) {
                rationale.showRationale(context, refused, ask);
            } else {
                ask.run();
            }
        }
    }

    public static class RequestFragment extends Fragment {
        /**
         * Null in a fragment that carries no request; the answer callback then does nothing beyond
         * removing the fragment.
         */
        String[] permissions;
        PermissionAction<List<String>> granted;
        PermissionAction<List<String>> denied;

        /**
         * Registered in the field initializer, which runs before the fragment is created, as
         * registerForActivityResult requires.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The fragment is removed before any action runs, so the tag is free again
                        // for the next request.
                        getParentFragmentManager().beginTransaction().remove(RequestFragment.this)
                                .commitAllowingStateLoss();
                        if (permissions == null) {
                            return;
                        }
                        List<String> list = Arrays.asList(permissions);
                        // The result map is not read; every permission is checked again. If read
                        // storage is granted but write is refused, denied runs with both.
                        PermissionAction<List<String>> action =
                                hasPermissions(requireContext(), permissions) ? granted : denied;
                        if (action != null) {
                            action.onAction(list);
                        }
                    }
                });

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // recreated with the screen, the request is still open: the screen asks again for its answer
            if (permissions != null) {
                // A new fragment reaches here with permissions already set by request(), so the
                // system dialog opens as soon as the fragment is created.
                launcher.launch(permissions);
            }
        }
    }
}
