// Smallest type named by the library-internal LogCacheTask (no caller in the app): gathers the app's
// log files (files dir "logs") last changed between two dates into one file, at most maxSize bytes.
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;

public class LogFileWriter {
    private int maxSize = Integer.MAX_VALUE;

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    // Returns the new file, or null when no log falls in the range or writing fails.
    public File collect(Context context, Date start, Date end, File dir) {
        File[] logs = new File(context.getFilesDir(), "logs").listFiles();
        if (logs == null) {
            return null;
        }
        File out = new File(dir, start.getTime() + "-" + end.getTime() + ".log");
        int written = 0;
        try (OutputStream os = new FileOutputStream(out)) {
            for (File log : logs) {
                long modified = log.lastModified();
                if (!log.isFile() || modified < start.getTime() || modified > end.getTime()) {
                    continue;
                }
                byte[] bytes = Files.readAllBytes(log.toPath());
                int n = Math.min(bytes.length, maxSize - written);
                os.write(bytes, 0, n);
                written += n;
                if (written >= maxSize) {
                    break;
                }
            }
        } catch (IOException e) {
            out.delete();
            return null;
        }
        if (written == 0) {
            out.delete();
            return null;
        }
        return out;
    }
}
