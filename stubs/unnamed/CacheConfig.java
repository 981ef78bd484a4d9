// Smallest type named by the library-internal FileCacheHelper (no caller in the app): where encrypted log
// entries are kept, how many and how large, how they are encrypted, and where and how much to upload.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CacheConfig {
    public String directory;
    public int cacheSize;
    public int maxFileCount;
    public Encryptor encryptor;
    public final DataBuilder dataBuilder = new DataBuilder();
    public UploadStrategy uploadStrategy;
    // the URL the entries are posted to
    public String uploadTarget;

    // AES/CBC with a random IV written before the ciphertext.
    public static class Encryptor {
        private final SecretKeySpec key;

        public Encryptor(byte[] key) {
            this.key = new SecretKeySpec(key, "AES");
        }

        public byte[] encrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException,
                InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        }
    }

    public static class DataBuilder {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public void append(byte[] data) {
            bytes.write(data, 0, data.length);
        }

        public byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }

    // At most one upload at a time, each of at most uploadLimit bytes.
    public static class UploadStrategy {
        private final int uploadLimit;
        private boolean uploading;
        private long uploadedSize;

        public UploadStrategy(int uploadLimit) {
            this.uploadLimit = uploadLimit;
        }

        public boolean canUpload() {
            return !uploading;
        }

        public void setUploading(boolean uploading) {
            this.uploading = uploading;
        }

        public void addUploadedSize(int size) {
            uploadedSize += size;
            uploading = false;
        }

        public int getUploadLimit() {
            return uploadLimit;
        }
    }
}
