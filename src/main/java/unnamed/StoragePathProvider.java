/*
 * Builds and caches a set of storage paths for an app, derived from an identity hash of the
 * AppInfo name plus version and a name supplied by the subclass. External paths start at the
 * external storage root and internal ones at the context's files directory. The h and m
 * directories sit under the external path and the i directory under the internal one. iPath and
 * mPath join h and m with a hashed png file name. Each getter returns its stored string when it is
 * non-empty, so a path is built once.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public abstract class StoragePathProvider {
    public Context context;
    public AppInfo config;
    public String externalDir;
    public String filesDir;
    /**
     * One PathBuilder serves every getter. Calls like setBase(getExternalDir()) are safe because
     * the argument finishes its own build before setBase resets the builder. A getter that used
     * the builder inside an append argument would corrupt the outer path.
     */
    public PathBuilder pathBuilder;
    public String name;
    public String identity = null;
    public String pngPath = null;
    public String hDir = null;
    public String mDir = null;
    public String iDir = null;
    public String iPath = null;
    public String mPath = null;

    public abstract String computeName();

    public StoragePathProvider(Context context, AppInfo appInfo) {
        this.context = context;
        this.config = appInfo;
        this.pathBuilder = new PathBuilder();
    }

    public final String getIdentity() {
        if (!TextUtils.isEmpty(this.identity)) {
            return this.identity;
        }
        // The hash input is the name followed directly by the version, with no separator.
        this.identity = Hasher.hash(this.config.getName() + this.config.getVersion());
        return this.identity;
    }

    public final String getExternalDir() {
        if (!TextUtils.isEmpty(this.externalDir)) {
            return this.externalDir;
        }
        if (this.context == null) {
            return "";
        }
        File file = Environment.getExternalStorageDirectory();
        pathBuilder.setBase(file);
        // Under the external storage root the subclass name is appended first, then the identity;
        // getFilesDir uses the same order under the internal files directory.
        pathBuilder.append(resolveName());
        pathBuilder.append(getIdentity());
        this.externalDir = pathBuilder.build();
        return this.externalDir;
    }

    public final String getFilesDir() {
        if (!TextUtils.isEmpty(this.filesDir)) {
            return this.filesDir;
        }
        if (this.context == null) {
            return "";
        }
        String absolutePath = this.context.getFilesDir().getAbsolutePath();
        pathBuilder.setBase(absolutePath);
        pathBuilder.append(resolveName());
        pathBuilder.append(getIdentity());
        this.filesDir = pathBuilder.build();
        return this.filesDir;
    }

    public final String getPngPath() {
        if (!TextUtils.isEmpty(this.pngPath)) {
            return this.pngPath;
        }
        if (this.context == null) {
            return "";
        }
        // The file name hashes "png" prefixed to the identity and is resolved against the context
        // through ExternalFileUtil.
        this.pngPath = ExternalFileUtil.getFileName(this.context, Hasher.hash("png" + getIdentity()));
        return this.pngPath;
    }

    public final String getHDir() {
        if (!TextUtils.isEmpty(this.hDir)) {
            return this.hDir;
        }
        pathBuilder.setBase(getExternalDir());
        pathBuilder.append("h");
        this.hDir = pathBuilder.build();
        return this.hDir;
    }

    public final String getMDir() {
        if (!TextUtils.isEmpty(this.mDir)) {
            return this.mDir;
        }
        pathBuilder.setBase(getExternalDir());
        pathBuilder.append("m");
        this.mDir = pathBuilder.build();
        return this.mDir;
    }

    public final String getIDir() {
        if (!TextUtils.isEmpty(this.iDir)) {
            return this.iDir;
        }
        pathBuilder.setBase(getFilesDir());
        pathBuilder.append("i");
        this.iDir = pathBuilder.build();
        return this.iDir;
    }

    public final String getIPath() {
        if (!TextUtils.isEmpty(this.iPath)) {
            return this.iPath;
        }
        pathBuilder.setBase(getHDir());
        pathBuilder.append(getPngPath());
        this.iPath = pathBuilder.build();
        return this.iPath;
    }

    public final String getMPath() {
        if (!TextUtils.isEmpty(this.mPath)) {
            return this.mPath;
        }
        pathBuilder.setBase(getMDir());
        pathBuilder.append(getPngPath());
        this.mPath = pathBuilder.build();
        return this.mPath;
    }

    /**
     * computeName is called only while the stored name is empty, so an empty or null result is
     * requested again on the next call.
     */
    private String resolveName() {
        if (TextUtils.isEmpty(this.name)) {
            this.name = computeName();
        }
        return this.name;
    }
}
