// Smallest type named by the library-internal LogCacheTask (no caller in the app): keeps the context,
// the log files waiting for upload and the time of the last log action. A task first prepares its
// file, then publishes it.
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogManager {
    private final Context context;
    private final List<LogUpload> pendingUploads = new ArrayList<>();
    private long lastActionTime;

    public LogManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Context getContext(LogManager manager) {
        return manager.context;
    }

    public static List<LogUpload> getPendingUploads(LogManager manager) {
        return manager.pendingUploads;
    }

    public static void setLastActionTime(LogManager manager, long time) {
        manager.lastActionTime = time;
    }

    public abstract class LogTask implements Runnable {
        public abstract void prepareLogFile();

        public abstract void publishLog();

        @Override
        public void run() {
            lastActionTime = System.currentTimeMillis();
            prepareLogFile();
            publishLog();
        }
    }

    public class LogUpload {
        public final String tag;
        public final String label;
        public final File file;
        public final boolean force;

        public LogUpload(String tag, String label, File file, boolean force) {
            this.tag = tag;
            this.label = label;
            this.file = file;
            this.force = force;
        }
    }
}
