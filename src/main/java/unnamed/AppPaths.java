package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders under external storage: files, images, voice, video, downloads, cloud
 * files, cache (compressed images, thumbnails, crops) and drafts. Each path ends with a
 * separator, and the folders are made when the class loads.
 */
public class AppPaths {
    private static final String DIR_NAME = "WorkChat";
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + DIR_NAME + File.separator;

    public static final String fileDir = dir("file");
    public static final String imageDir = dir("image");
    public static final String voiceDir = dir("voice");
    public static final String VIDEO_DIR = dir("video");
    public static final String downloadDir = dir("download");
    public static final String CLOUD_PATH = dir("cloud");
    public static final String compressDir = dir("cache" + File.separator + "compress");
    public static final String THUMB_DIR = dir("cache" + File.separator + "thumb");
    public static final String CROP_DIR = dir("cache" + File.separator + "crop");
    public static final String DRAFT_DIR = dir("draft");

    public static final String FILE_PATH = fileDir;
    public static final String IMAGE_DIR = imageDir;
    public static final String IMAGE_PATH = imageDir;
    public static final String AUDIO_PATH = voiceDir;
    public static final String DOWNLOAD_DIR = downloadDir;

    private static final AppPaths INSTANCE = new AppPaths();

    private static String dir(String name) {
        File file = new File(ROOT + name);
        file.mkdirs();
        return file.getAbsolutePath() + File.separator;
    }

    public static AppPaths getInstance() {
        return INSTANCE;
    }

    /** Name of the app's folder, under which the per-account IM folders are kept too. */
    public String getDirName() {
        return DIR_NAME;
    }

    public String getCustomDirName() {
        return DIR_NAME;
    }

    /** Deletes a file or a folder with everything in it. */
    public void deleteDir(String path) {
        delete(new File(path));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
