package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elbenor.wc.R;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileDownLoadCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads user and group avatars and other images into image views, off the main thread: a local
 * file, or a remote one downloaded once (through the SDK's file download) into the cache folder.
 * A user without a loadable picture gets the placeholder with the initial of the name, a group
 * the default group icon.
 * A view that was given another image meanwhile (a recycled row) is left alone.
 */
public class AvatarLoader {
    private static final AvatarLoader INSTANCE = new AvatarLoader();
    private static final int MAX_SIDE = 720;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static AvatarLoader getInstance() {
        return INSTANCE;
    }

    /** The user's picture, else the placeholder with the name's initial. */
    public void loadAvatar(Context context, String userId, String name, String url, ImageView view) {
        Bitmap placeholder = AvatarFactory.createAvatar(context, name, userId);
        view.setImageBitmap(placeholder);
        request(context, url, view, placeholder, 0, null);
    }

    public void loadUserAvatar(Context context, String userId, String name, String url, ImageView view) {
        loadAvatar(context, userId, name, url, view);
    }

    public void load(Context context, String userId, String name, String url, ImageView view) {
        loadAvatar(context, userId, name, url, view);
    }

    /** A group's icon, else the default group icon. */
    public void loadGroupAvatar(Context context, String url, ImageView view) {
        view.setImageResource(R.mipmap.ic_default_group_icon);
        request(context, url, view, null, R.mipmap.ic_default_group_icon, null);
    }

    public void loadIcon(Context context, String url, ImageView view) {
        loadGroupAvatar(context, url, view);
    }

    /** An image with no placeholder; the view keeps what it shows until the image is there. */
    public void load(Context context, String url, ImageView view) {
        request(context, url, view, null, 0, null);
    }

    public void loadImage(Context context, String url, ImageView view) {
        request(context, url, view, null, 0, null);
    }

    public void loadLocalImage(Context context, String path, ImageView view) {
        request(context, path, view, null, 0, null);
    }

    /** The progress bar shows while the image loads and hides when it is done, loaded or not. */
    public void loadImageWithProgress(Context context, String url, ImageView view, ProgressBar bar) {
        bar.setVisibility(View.VISIBLE);
        request(context, url, view, null, 0, bar);
    }

    public void loadResource(Context context, int resId, ImageView view) {
        view.setTag(R.id.avatar_loader_url, null);
        view.setImageResource(resId);
    }

    private void request(final Context context, final String url, final ImageView view, final Bitmap placeholder,
                         final int placeholderRes, final ProgressBar bar) {
        view.setTag(R.id.avatar_loader_url, url);
        if (TextUtils.isEmpty(url)) {
            hide(bar);
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            hide(bar);
            return;
        }
        File local = new File(url.startsWith("file://") ? url.substring(7) : url);
        if (local.isFile()) {
            decode(local, url, view, placeholder, placeholderRes, bar);
            return;
        }
        // a remote image is fetched once through the SDK's file download into the cache folder
        final File file = new File(context.getApplicationContext().getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        if (file.isFile()) {
            decode(file, url, view, placeholder, placeholderRes, bar);
            return;
        }
        QDClient.getInstance().getFileManager().downloadFile(file.getPath(), url, new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String path) {
                decode(file, url, view, placeholder, placeholderRes, bar);
            }

            @Override
            public void onDownLoadFailed(String msg) {
                decode(file, url, view, placeholder, placeholderRes, bar);
            }

            @Override
            public void onDownLoading(int progress) {
            }
        });
    }

    /** Decodes off the main thread, then shows the image (or the placeholder) if the view still wants it. */
    private void decode(final File file, final String url, final ImageView view, final Bitmap placeholder,
                        final int placeholderRes, final ProgressBar bar) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = file.isFile() ? ImageUtil.decodeFile(file.getPath(), MAX_SIDE) : null;
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(view.getTag(R.id.avatar_loader_url))) {
                            return;
                        }
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (placeholder != null) {
                            view.setImageBitmap(placeholder);
                        } else if (placeholderRes != 0) {
                            view.setImageResource(placeholderRes);
                        }
                        hide(bar);
                    }
                });
            }
        });
    }

    private void hide(ProgressBar bar) {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }
}
