package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.AlbumItem;
import com.elbenor.wc.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera and the photo picker: camera and video intents writing to a file in the app's
 * folders (request code 102), the device's albums, the shared selection of picked photos and its
 * options, and image compression before sending.
 */
public class CameraHelper {
    private static final int REQUEST_CAMERA = 102;
    private static final int MAX_SIDE = 1280;

    /** The device's media grouped into albums; the first album holds everything. */
    public static class Albums {
        private final List<AlbumItem> albumItems = new ArrayList<>();

        public List<AlbumItem> getAlbumItems() {
            return albumItems;
        }
    }

    public static final Albums albums = new Albums();
    public static final Albums album = albums;
    /** The picked photos, in pick order; one list under the names the screens use. */
    public static final List<Photo> selectedPhotos = new ArrayList<>();
    public static final List<Photo> selectedFiles = selectedPhotos;
    public static final List<Photo> resultPhotos = selectedPhotos;
    /** How many photos may be picked. */
    public static int limit = 9;
    /** The picker lists images only (else images and videos). */
    public static boolean onlyImage;
    /** Send the originals, uncompressed. */
    public static boolean artworkSelected;
    /** The limit toast names the smaller limit of the comment screen. */
    public static boolean useAltLimitText;

    /** Before asking again for refused permissions: names them, and asks on OK. */
    public static final PermissionChecker.Rationale rationale = new PermissionChecker.Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, final Runnable request) {
            StringBuilder names = new StringBuilder();
            for (String permission : permissions) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(permission.substring(permission.lastIndexOf('.') + 1));
            }
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.permission_tip, names))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.run();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    };
    public static final PermissionChecker.Rationale PERMISSION_RATIONALE = rationale;

    private static String cameraPath;

    /** Opens the camera app for a photo into the image folder; the caller's result code is 102. */
    public static void openCamera(Context context) {
        ((Activity) context).startActivityForResult(captureIntent(context, MediaStore.ACTION_IMAGE_CAPTURE,
                AppPaths.imageDir + "IMG_" + System.currentTimeMillis() + ".jpg"), REQUEST_CAMERA);
    }

    public static void takePhoto(Context context) {
        openCamera(context);
    }

    public static void takePhoto(Fragment fragment) {
        fragment.startActivityForResult(captureIntent(fragment.requireContext(), MediaStore.ACTION_IMAGE_CAPTURE,
                AppPaths.imageDir + "IMG_" + System.currentTimeMillis() + ".jpg"), REQUEST_CAMERA);
    }

    /** Opens the camera app for a video of at most maxDuration seconds; result code 102. */
    public static void recordVideo(Fragment fragment, int maxDuration) {
        Intent intent = captureIntent(fragment.requireContext(), MediaStore.ACTION_VIDEO_CAPTURE,
                AppPaths.VIDEO_DIR + "VID_" + System.currentTimeMillis() + ".mp4");
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private static Intent captureIntent(Context context, String action, String path) {
        cameraPath = path;
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PermissionChecker.getFileUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** The file the camera wrote last (under every name the screens use). */
    public static String getCameraPath() {
        return cameraPath;
    }

    public static String getCameraUri(Context context) {
        return cameraPath;
    }

    public static String getCameraImagePath(Context context) {
        return cameraPath;
    }

    public static String getLastImagePath() {
        return cameraPath;
    }

    public static String getPhotoPath() {
        return cameraPath;
    }

    public static String getPhotoPath(Context context) {
        return cameraPath;
    }

    public static String getLegacyPhotoPath() {
        return cameraPath;
    }

    public static String getCameraFilePath() {
        return cameraPath;
    }

    public static String createCameraFilePath(Context context) {
        return cameraPath;
    }

    /** Adds to the selection; -1 (and nothing added) once the limit is reached. */
    public static int addPhoto(Photo photo) {
        if (selectedPhotos.size() >= limit) {
            return -1;
        }
        selectedPhotos.add(photo);
        return 0;
    }

    public static void removePhoto(Photo photo) {
        selectedPhotos.remove(photo);
    }

    /** Clears the selection and the camera file. */
    public static void reset() {
        selectedPhotos.clear();
        cameraPath = null;
    }

    /**
     * Fills the albums from a media cursor (data, bucket name, MIME type, duration): the first
     * album holds every item, then one album per folder in the order met.
     */
    public static void loadAlbums(Context context, Cursor cursor) {
        List<AlbumItem> items = albums.getAlbumItems();
        items.clear();
        AlbumItem all = new AlbumItem(context.getString(onlyImage ? R.string.all_pic : R.string.all_pic_video));
        items.add(all);
        Map<String, AlbumItem> buckets = new LinkedHashMap<>();
        int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int bucketColumn = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        int typeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        int durationColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                continue;
            }
            Photo photo = new Photo();
            photo.setPath(path);
            if (typeColumn >= 0 && cursor.getString(typeColumn) != null) {
                photo.setType(cursor.getString(typeColumn));
            }
            if (durationColumn >= 0) {
                photo.setDuration(cursor.getLong(durationColumn));
            }
            all.getPhotoList().add(photo);
            String bucket = bucketColumn >= 0 ? cursor.getString(bucketColumn) : null;
            if (bucket == null) {
                bucket = new File(path).getParentFile().getName();
            }
            AlbumItem item = buckets.get(bucket);
            if (item == null) {
                item = new AlbumItem(bucket);
                buckets.put(bucket, item);
            }
            item.getPhotoList().add(photo);
        }
        items.addAll(buckets.values());
    }

    public static void compressImage(Context context, String path, String outDir, ImageCompressListener listener) {
        compress(path, outDir, listener, null);
    }

    public static void compressImage(Context context, String path, String outDir, FileDownloadCallback callback) {
        compress(path, outDir, null, callback);
    }

    public static void compress(Context context, String path, String outDir, FileDownloadCallback callback) {
        compress(path, outDir, null, callback);
    }

    /**
     * Re-encodes the image as a JPEG of at most 1280 px a side into outDir, off the main thread;
     * a GIF is kept as it is. The outcome reaches the listener on the main thread.
     */
    private static void compress(final String path, final String outDir, final ImageCompressListener listener,
                                 final FileDownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStart();
        } else {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File result = null;
                Throwable error = null;
                try {
                    result = compressFile(path, outDir);
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final File file = result;
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            if (listener != null) {
                                listener.onError(failure);
                            } else {
                                callback.onError(failure);
                            }
                        } else if (listener != null) {
                            listener.onSuccess(file);
                        } else {
                            callback.onSuccess(file);
                        }
                    }
                });
            }
        }).start();
    }

    private static File compressFile(String path, String outDir) throws IOException {
        File source = new File(path);
        if (path.toLowerCase().endsWith(".gif")) {
            return source;
        }
        Bitmap bitmap = ImageUtil.decodeFile(path, MAX_SIDE);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        new File(outDir).mkdirs();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(outDir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return out;
    }
}
