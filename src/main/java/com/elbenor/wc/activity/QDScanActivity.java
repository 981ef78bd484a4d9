/*
 * Runs a camera scanner for codes and can also decode a code from a picked image. initCapture sets
 * the layout, binds a ScanHelper to the barcode view and picks offline or online decoding from
 * current network availability. A live result and an image chosen in the photo picker (request
 * 103) both end in handleScanOutcome together with the "isBack" intent flag. Lifecycle calls,
 * saved state, permission results and key presses are forwarded to the ScanHelper or the barcode
 * view.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.qrcode.barcodescanner.DecoratedBarcodeView;

import unnamed.CameraHelper;
import unnamed.QrCodeEncoder;
import unnamed.ScanHelper;
import unnamed.ScanResult;

public class QDScanActivity extends QDBaseActivity implements View.OnClickListener {
    public DecoratedBarcodeView barcodeView;

    public ScanHelper capture;

    public boolean torchOn = false;

    public TextView lightButton;

    public TextView albumButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initCapture goes first because it is the step that sets the content view.
        initCapture(savedInstanceState);
        initTitleBar();

        titleBackText.setText(R.string.str_scan);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_album);
        titleRightText.setOnClickListener(this);
    }

    public final void initCapture(Bundle savedInstanceState) {
        barcodeView = initBarcodeView();

        capture = new ScanHelper(this, barcodeView);

        // The helper receives the launching intent and any saved state before decoding starts.
        capture.initialize(getIntent(), savedInstanceState);

        capture.setCallback(new ScanHelper.ScanCallback() {
            @Override
            public void onScanResult(final ScanResult result) {
                handleScanOutcome(result.toString(), getIntent().getBooleanExtra("isBack", false));
            }
        });

        // 如果是没有网络的话, 启用离线扫描
        barcodeView.getViewFinder().setOfflineMode(!QDUtil.isNetworkAvailable(this));

        // The viewfinder's offline flag and the decoding mode come from the same network check, so
        // the overlay matches the decoder in use.
        if (!QDUtil.isNetworkAvailable(this)) {
            capture.startDecodingOffline();
        } else {
            capture.startDecoding();
        }

        lightButton = findViewById(R.id.zxing_open_light);
        lightButton.setOnClickListener(this);

        albumButton = findViewById(R.id.zxing_select_pic);
        albumButton.setOnClickListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 103 is the single-image picker; the first entry of CameraHelper.selectedFiles is
        // taken as the chosen picture and decoded from its path.
        if (resultCode == RESULT_OK && requestCode == 103) {
            handleScanOutcome(QrCodeEncoder.decodeFromPath(CameraHelper.selectedFiles.get(0).getPath()),
                    getIntent().getBooleanExtra("isBack", false));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-bar action and the album button open the same picker, limited to one image
            // and to images only.
            case R.id.tv_title_right:
                Intent takePhotoIntent = new Intent(context, QDPhotosActivity.class);
                takePhotoIntent.putExtra("limit", 1);
                takePhotoIntent.putExtra("isOnlyImg", true);

                startActivityForResult(takePhotoIntent, 103);

                break;
            case R.id.zxing_open_light:
                toggleTorch();

                break;
            case R.id.zxing_select_pic:
                openAlbum();

                break;
            default:
                break;
        }
    }

    public void openAlbum() {
        Intent takePhotoIntent = new Intent(context, QDPhotosActivity.class);
        takePhotoIntent.putExtra("limit", 1);
        takePhotoIntent.putExtra("isOnlyImg", true);
        startActivityForResult(takePhotoIntent, 103);
    }

    public DecoratedBarcodeView initBarcodeView() {
        setContentView(R.layout.zxing_capture);

        return findViewById(R.id.zxing_barcode_scanner);
    }


    public final void toggleTorch() {
        // torchOn mirrors what was last sent to the view and flips only after the call.
        if (torchOn) {
            barcodeView.setTorchOff();
        } else {
            barcodeView.setTorchOn();
        }
        torchOn = !torchOn;
    }

    @Override
    public void onResume() {
        super.onResume();

        capture.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        capture.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        capture.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        capture.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; super handles it only when the view does not
        // consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
