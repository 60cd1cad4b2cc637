package com.zenlenex.feconnect.bt.activities;

import android.content.Intent;
import android.hardware.Camera;

import com.journeyapps.barcodescanner.BarcodeView;
import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
        host.click("Sub-Monitor");
        host.click("+ New connection");
        host.click("Scan QR code");
    }

    /** The flash box switches the camera's flash; a decoded key finds the device as a typed one. */
    @Test
    public void flashSwitchesTheCameraFlashAndADecodedKeyFindsTheDevice() throws Exception {
        assertTrue(host.screen(), host.top() instanceof ScanQRCodeActivity);
        host.click("Flash");
        // Each click toggles the flash: on first, then off again.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());
        host.click("Flash");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        host.scan("/k" + Start.KEY);
        assertTrue(host.screen(), host.top() instanceof ScanQRCodeSuccessActivity);
        Intent intent = host.top().getIntent();
        assertEquals("PUMP-01", intent.getStringExtra(AnalyzeQRCodeActivity.DEVICE_NAME_KEY));
        // The key is passed on as the hex of its ASCII bytes.
        assertEquals(FEUtilities.convertDataToHexString(Start.KEY.getBytes(StandardCharsets.US_ASCII)),
                intent.getStringExtra(AnalyzeQRCodeActivity.ENCRYPTION_KEY));
    }

    /** A code that holds no key shows the device error once; OK goes back to the camera. */
    @Test
    public void aCodeWithoutAKeyShowsTheDeviceErrorOnce() throws Exception {
        // After "/k" comes another "/k" rather than a key.
        host.scan("/k/k");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\nDevice error\n"));
        host.click("OK");
        // After OK the error is gone and is not shown again.
        assertFalse(host.screen(), host.screen().contains("Device error"));
        assertTrue(host.screen(), host.top() instanceof ScanQRCodeActivity);
    }

    private String flashMode() {
        BarcodeView preview = (BarcodeView) host.top().findViewById(R.id.camera_preview);
        // The camera sits two private fields down: the camera instance's cameraManager, then that
        // manager's camera.
        Object manager = ReflectionHelpers.getField(preview.getCameraInstance(), "cameraManager");
        return ReflectionHelpers.<Camera>getField(manager, "camera").getParameters().getFlashMode();
    }
}
