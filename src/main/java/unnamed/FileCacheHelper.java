/*
 * Stores encrypted byte blobs as keyed entries in a size-bounded FileCacheStore directory and
 * later sends them as one batch. writeCacheFile encrypts with the config's encryptor and writes an
 * entry only when the key's ".0" file is absent. uploadLogs asks the upload strategy for
 * permission, then gathers entries through collectCacheFiles up to the strategy's limit. It posts
 * the collected bytes and, on a response with code 1, removes what was sent. The CacheConfig is
 * the shared state: its dataBuilder holds the collected bytes and its uploadStrategy tracks upload
 * status and sizes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class FileCacheHelper {
    /**
     * 写入加密日志缓存文件
     */
    public static void writeCacheFile(String key, byte[] data, CacheConfig cacheConfig) throws IOException, CertificateException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        FileCacheStore cacheStore = null;
        OutputStream outputStream = null;
        try {
            // The check uses the store's ".0" file naming, so an existing key is never
            // overwritten; in that case the method returns without opening the store.
            if (!cacheFileExists(cacheConfig.directory, key)) {
                File file = new File(cacheConfig.directory);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Capacity is cacheSize times maxFileCount, e.g. 65536 per entry and 10 entries
                // gives 655360; uploadLogs reopens the same directory with cacheSize alone.
                cacheStore = FileCacheStore.open(file, cacheConfig.cacheSize * cacheConfig.maxFileCount);
                cacheStore.setMaxFileCount(cacheConfig.maxFileCount);
                // Encryption runs before the editor is opened, so if it throws, no entry has been
                // started.
                byte[] encrypted = cacheConfig.encryptor.encrypt(data);
                FileCacheStore.Editor editor = cacheStore.edit(key);
                outputStream = editor.newOutputStream();
                outputStream.write(encrypted);
                // The entry is committed only after the whole encrypted array has been written,
                // then the store is flushed.
                editor.commit();
                cacheStore.flush();
            }
            // Each close has its own try, so a failing stream close is only printed and the store
            // is still closed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (cacheStore != null) {
                try {
                    cacheStore.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            // On any failure both resources are released the same way and the original throwable
            // is rethrown; Java's precise rethrow lets a caught Throwable pass through the
            // declared checked exceptions.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
            if (cacheStore != null) {
                try {
                    cacheStore.close();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
            throw e;
        }
    }

    /**
     * 上传加密日志根据CacheConfig的内容进行上传
     */
    public static void uploadLogs(CacheConfig cacheConfig) {
        FileCacheStore cacheStore = null;
        try {
            // Nothing is done unless the strategy allows it; otherwise the strategy is marked as
            // uploading before any file is read.
            if (!cacheConfig.uploadStrategy.canUpload()) {
                return;
            }
            cacheConfig.uploadStrategy.setUploading(true);
            cacheStore = FileCacheStore.open(new File(cacheConfig.directory), cacheConfig.cacheSize);
            // Receives only the keys whose bytes went into the payload, so only those are removed
            // after success.
            List<String> keys = new ArrayList<>();
            byte[] collectCacheFiles = collectCacheFiles(cacheStore, cacheConfig, keys);
            if (collectCacheFiles != null && collectCacheFiles.length != 0) {
                // The payload is wrapped with the config's upload target and posted; the reply
                // bytes are decoded with the platform default charset and parsed as JSON.
                JSONObject response = new JSONObject(new String(NetworkClient.getInstance().post(new EncryptedPayload(collectCacheFiles, cacheConfig.uploadTarget))));
                // Only a reply whose "code" is 1 counts as success; any other reply falls through
                // to closing the store and leaves the entries for a later call.
                if (response.has("code") && response.getInt("code") == 1) {
                    if (cacheConfig.uploadStrategy != null && collectCacheFiles != null) {
                        cacheConfig.uploadStrategy.addUploadedSize(collectCacheFiles.length);
                    }
                    // With a finite limit only the collected keys are removed; when the limit is
                    // Integer.MAX_VALUE the whole store is deleted instead of entry by entry.
                    if (cacheConfig.uploadStrategy.getUploadLimit() < Integer.MAX_VALUE) {
                        // 删除已上传的文件，同时关闭缓存
                        deleteCacheFiles(cacheStore, keys);
                    } else {
                        try {
                            cacheStore.delete();
                        } catch (Throwable e) {
                            ErrorReporter.report(e, "ofm", "dlo");
                        }
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            // The store is closed in finally so the close still runs if reporting throws.
            try {
                ErrorReporter.report(e, "leg", "uts");
            } finally {
                if (cacheStore != null) {
                    try {
                        cacheStore.close();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return;
        }
        // Reached when there was nothing to send or the server did not answer with code 1.
        if (cacheStore != null) {
            try {
                cacheStore.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收集加密日志
     */
    public static byte[] collectCacheFiles(FileCacheStore cacheStore, CacheConfig cacheConfig, List<String> outputList) {
        try {
            // Scans the store's directory for names containing ".0" and takes the text before the
            // first dot as the key, e.g. "abc.0" gives "abc".
            File directory = cacheStore.getDirectory();
            if (directory != null) {
                if (directory.exists()) {
                    String[] names = directory.list();
                    int length = names.length;
                    int totalSize = 0;
                    for (int index = 0; index < length; index++) {
                        String name = names[index];
                        if (name.contains(".0")) {
                            String key = name.split("\\.")[0];
                            byte[] data = CacheReader.read(cacheStore, key);
                            // The size is added before the check, so the entry that crosses the
                            // limit is read but neither listed nor appended, and the scan stops.
                            // For example, with a limit of 100 and entries of 60 and 50 bytes,
                            // only the first is kept.
                            totalSize += data.length;
                            if (totalSize > cacheConfig.uploadStrategy.getUploadLimit()) {
                                break;
                            }
                            outputList.add(key);
                            // The result is taken from the config's dataBuilder after appending,
                            // not from a local buffer.
                            cacheConfig.dataBuilder.append(data);
                        }
                    }
                    return cacheConfig.dataBuilder.toByteArray();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "leg", "gCo");
        }
        // An empty array comes back when the directory is null or missing or any step throws;
        // uploadLogs treats that as nothing to send.
        return new byte[0];
    }

    /**
     * 删除缓存的加密日志文件
     */
    public static void deleteCacheFiles(FileCacheStore cacheStore, List<String> list) {
        // An exception from any remove is reported and ends the loop, so later keys stay in the
        // store.
        if (cacheStore != null) {
            try {
                for (String key : list) {
                    cacheStore.remove(key);
                }
                cacheStore.close();
            } catch (Throwable e) {
                ErrorReporter.report(e, "ofm", "dlo");
            }
        }
    }

    /**
     * 判断缓存的加密日志文件是否存在
     */
    public static boolean cacheFileExists(String directory, String key) {
        try {
            // Looks for key plus ".0", the same file-name pattern collectCacheFiles scans for.
            return new File(directory, key + ".0").exists();
        } catch (Throwable e) {
            ErrorReporter.report(e, "leg", "fet");
            return false;
        }
    }
}
