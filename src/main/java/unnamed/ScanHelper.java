package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.elbenor.wc.qrcode.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.Result;

/**
 * Drives the scanner view for the scan screen: asks for the camera, follows the screen's
 * lifecycle, and hands the first code read to the callback. Decoding is local (zxing), so the
 * offline mode decodes the same way.
 */
public class ScanHelper {
    private static final int REQUEST_CAMERA = 250;

    public interface ScanCallback {
        void onScanResult(ScanResult result);
    }

    private final Activity activity;
    private final DecoratedBarcodeView barcodeView;
    private ScanCallback callback;

    public ScanHelper(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
    }

    /** Keeps the screen on while scanning. */
    public void initialize(Intent intent, Bundle savedInstanceState) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void startDecoding() {
        barcodeView.decodeSingle(new DecoratedBarcodeView.BarcodeCallback() {
            @Override
            public void barcodeResult(Result result) {
                if (callback != null) {
                    callback.onScanResult(new ScanResult(result));
                }
            }
        });
    }

    public void startDecodingOffline() {
        startDecoding();
    }

    /** Starts the camera, asking for its permission first when needed. */
    public void resume() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        barcodeView.resume();
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }

    public void pause() {
        barcodeView.pause();
    }

    public void destroy() {
        barcodeView.pause();
    }

    /** Nothing to keep: the screen starts decoding again when it is created. */
    public void saveState(Bundle outState) {
    }
}
