/*
 * A LogManager task that gathers logs for a date range into a file under the app's external files
 * directory and then queues that file for upload. prepareLogFile sets logFile. publishLog then
 * adds a LogUpload carrying the tag, label and force flag to the owner's pending list when that
 * file exists, and resets the owner's last action time to zero in every case.
 */
package unnamed;

import java.io.File;
import java.util.Date;

public class LogCacheTask extends LogManager.LogTask {
    public final LogManager owner;

    public File logFile;

    public final boolean force;

    public final int maxSize;

    public final Date startDate;

    public final Date endDate;

    public final String tag;

    public final String label;

    public LogCacheTask(LogManager owner, int maxSize, Date startDate, Date endDate, String tag, String label, boolean force) {
        // owner.super() binds this subclass of an inner class to its enclosing LogManager
        // instance.
        owner.super();
        this.owner = owner;
        this.maxSize = maxSize;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tag = tag;
        this.label = label;
        this.force = force;
    }

    @Override
    public void prepareLogFile() {
        if (StorageUtil.isExternalStorageWritable()) {
            try {
                File cacheDir = new File(LogManager.getContext(this.owner).getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                // The result of mkdirs is not checked; isDirectory confirms the folder exists
                // before logs are collected into it.
                if (cacheDir.isDirectory()) {
                    LogFileWriter writer = new LogFileWriter();
                    writer.setMaxSize(this.maxSize);
                    // logFile stays null if storage is not writable, the folder is missing, or a
                    // NullPointerException is thrown, and publishLog then queues nothing.
                    this.logFile = writer.collect(LogManager.getContext(this.owner), this.startDate, this.endDate, cacheDir);
                }
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    @Override
    public void publishLog() {
        if (this.logFile != null && this.logFile.exists()) {
            LogManager.getPendingUploads(this.owner).add(this.owner.new LogUpload(this.tag, this.label, this.logFile, this.force));
        }
        LogManager.setLastActionTime(this.owner, 0L);
    }
}
