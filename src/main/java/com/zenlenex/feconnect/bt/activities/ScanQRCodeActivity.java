/*
 * Shows a live camera preview that decodes one barcode at a time and passes the decoded text to
 * the inherited startAnalyzeQRCode. onCreate builds the decoder settings by having the ZXing
 * IntentIntegrator create a scan intent for all code types on camera 0, then reading the formats,
 * hints and character set back out of that intent into a DefaultDecoderFactory. onResume arms the
 * scan and onPause disarms it, and the started flag keeps one decodeSingle request active at a
 * time. When analysis of a result fails, handleAnalyzeQRCodeError clears the flag and arms a new
 * single decode.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.view.NavigationBarView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.DecodeHintManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanQRCodeActivity extends AnalyzeQRCodeActivity {

    private BarcodeView mBarcodeView;
    /**
     * True while a decodeSingle request is outstanding, so resuming the camera does not register
     * the callback twice.
     */
    private boolean started = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_scan_qrcode);

        NavigationBarView navigationBarView = ((NavigationBarView) findViewById(R.id.scan_qr_code_navigation_bar));
        navigationBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);

        CheckBox checkBox = (CheckBox) findViewById(R.id.flash_checkbox);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // no flash available on the device
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // mBarcodeView is assigned a few lines below, but this only runs when the user
                    // toggles the box, after onCreate has finished.
                    mBarcodeView.setTorch(isChecked);
                }
            });
        }

        mBarcodeView = (BarcodeView) findViewById(R.id.camera_preview);

        // The integrator never launches anything here; it only fills an intent's extras so the
        // DecodeFormatManager and DecodeHintManager parsers can turn them into decoder settings.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setCameraId(0);

        Intent captureIntent = integrator.createScanIntent();
        Set<BarcodeFormat> decodeFormats = DecodeFormatManager.parseDecodeFormats(captureIntent);
        Map<DecodeHintType, Object> decodeHints = DecodeHintManager.parseDecodeHints(captureIntent);
        // getStringExtra gives null when the extra is absent.
        String characterSet = captureIntent.getStringExtra("CHARACTER_SET");

        CameraSettings settings = new CameraSettings();
        // The camera id set on the integrator only lands in the intent extras, so the preview
        // itself needs its own CameraSettings with the same id.
        settings.setRequestedCameraId(0);

        mBarcodeView.setCameraSettings(settings);

        mBarcodeView.setDecoderFactory(new DefaultDecoderFactory(decodeFormats, decodeHints, characterSet));

    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanQrCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseScanQrCode();
    }

    private BarcodeCallback mCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String resultString = result.toString();
            // decodeSingle delivers one result and stops, so no further scans arrive until
            // startScanQrCode arms it again.
            startAnalyzeQRCode(resultString);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    protected void handleAnalyzeQRCodeError() {
        // The single decode that produced the failing result is already spent, so the flag must be
        // cleared or startScanQrCode would skip re-arming.
        started = false;
        startScanQrCode();
    }

    private void startScanQrCode() {
        mBarcodeView.resume();
        if (!started) {
            mBarcodeView.decodeSingle(mCallback);
            started = true;
        }
    }

    private void pauseScanQrCode() {
        mBarcodeView.pause();
        // Clearing the flag makes the next onResume request a fresh decodeSingle.
        started = false;
    }

    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {

        @Override
        public void onRightNaviClick(View v) {
        }

        @Override
        public void onLeftNaviClick(View v) {
            finish();
        }
    };
}
