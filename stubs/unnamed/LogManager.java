// Smallest type named by the library-internal LogCacheTask (no caller in the app): keeps the context
// and the log files waiting for upload. A task first prepares its file, then publishes it.
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogManager {
    private final Context context;
    private final List<LogUpload> pendingUploads = new ArrayList<>();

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
    }

    public abstract class LogTask implements Runnable {
        public abstract void prepareLogFile();

        public abstract void publishLog();

        @Override
        public void run() {
            prepareLogFile();
            publishLog();
        }
    }

    public class LogUpload {
        public LogUpload(String tag, String label, File file, boolean force) {
        }
    }
}
