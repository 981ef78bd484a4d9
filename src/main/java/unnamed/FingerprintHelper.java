/*
 * Static fingerprint sign-in with one shared callback, where the last callback set replaces any
 * earlier one. authenticate shows the system biometric prompt only on API 28 and above with a
 * usable sensor, and otherwise reports false at once. Every outcome goes through report.
 * isAvailable asks BiometricManager on API 29 and above and FingerprintManager below that.
 * initCipher, or prepare, must run before getCryptoObject, which wraps the static cipher for the
 * older fingerprint dialog or gives null. The prompt path does not use the cipher.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Fingerprint sign-in on the platform's API: the biometric prompt from API 28 on, and a key-store
 * cipher for the fingerprint dialog of older versions. Where the device has no sensor or no
 * enrolled finger, the callback hears false.
 */
public class FingerprintHelper {
    /**
     * Key-store alias. It is looked up before generating, so one key is reused across runs.
     */
    private static final String KEY_NAME = "fingerprint_login";

    public interface Callback {
        void onResult(Boolean result);
    }

    /**
     * Process-wide. setCallback and registerCallback both replace it, and report skips it when it
     * is null.
     */
    private static Callback callback;
    /**
     * Set by initCipher, and null when setup failed or has not run yet.
     */
    private static Cipher cipher;

    public static void setCallback(Callback callback) {
        FingerprintHelper.callback = callback;
    }

    public static void registerCallback(Callback callback) {
        FingerprintHelper.callback = callback;
    }

    @SuppressWarnings("deprecation")
    public static boolean isAvailable(Context context) {
        // From API 29 one call covers both hardware and enrolment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        // Below API 29 both a sensor and at least one enrolled fingerprint are needed.
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Shows the system biometric prompt; its outcome reaches the callback. */
    public static void authenticate(Context context) {
        // BiometricPrompt exists only from API 28, and the prompt needs a usable sensor, so false
        // is reported without any UI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !isAvailable(context)) {
            report(false);
            return;
        }
        // The prompt's title is the app's label, and its cancel button reports false.
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setNegativeButton(context.getString(android.R.string.cancel), context.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(false);
                            }
                        })
                .build();
        // Results arrive on the main thread. Only success and error are handled, so a finger that
        // does not match reports nothing and the prompt stays open for another try.
        prompt.authenticate(new CancellationSignal(), context.getMainExecutor(),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        report(true);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        report(false);
                    }
                });
    }

    public static void startListening(Context context) {
        authenticate(context);
    }

    /** Makes the cipher, on a key-store key that needs the user's finger, for the dialog. */
    public static void initCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // getKey gives null when no entry has this alias, which leads to generating one.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // An AES key for encrypt and decrypt, CBC with PKCS7 padding, usable only after
                // the user authenticates.
                generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .build());
                key = generator.generateKey();
            }
            // The transformation must name the same block mode and padding as the key spec, which
            // gives "AES/CBC/PKCS7Padding".
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC
                    + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Init is where a key invalidated by a change to enrolled fingerprints throws
            // KeyPermanentlyInvalidatedException.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // the key died with a new enrolment: remove it and make a fresh one
            cipher = null;
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // After deleting, the recursive call finds no key and generates a new one. If the
                // delete fails, the method returns with the cipher null instead of retrying.
                keyStore.deleteEntry(KEY_NAME);
            } catch (GeneralSecurityException | IOException | RuntimeException ignored) {
                return;
            }
            initCipher();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            // no key store on this device: the dialog gets no cipher and fails
            cipher = null;
        }
    }

    public static void prepare() {
        initCipher();
    }

    @SuppressWarnings("deprecation")
    public static FingerprintManager.CryptoObject getCryptoObject() {
        // Null when initCipher has not run or failed.
        return cipher == null ? null : new FingerprintManager.CryptoObject(cipher);
    }

    private static void report(boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
