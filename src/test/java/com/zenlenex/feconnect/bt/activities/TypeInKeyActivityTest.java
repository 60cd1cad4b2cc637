/*
 * Checks the typed-key path of a new connection from the Sub-Monitor screen. A 16-character key
 * leads through naming the connection to a saved PairingInfo row and the connected screen. A key
 * one character short shows the length error and stays on the key entry. After connecting, the
 * test reads the Device kept by the NPT_FEConnect application for the values read from the device,
 * and the database for the saved connection.
 */
package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TypeInKeyActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
        host.click("Sub-Monitor");
        host.click("+ New connection");
        host.click("Type in key");
    }

    /**
     * The typed key finds the device by its name, the named connection is saved with the key, and
     * the handshake, versions and serial lead to the device screen for that device.
     */
    @Test
    public void typedKeyNamesSavesAndConnectsToTheDevice() throws Exception {
        // Opening the key entry has already asked for the camera permission before anything is
        // typed.
        assertTrue(host.askedPermissions().contains(CAMERA));
        host.type("Key", Start.KEY);
        host.done();
        // A key of the right length that finds its device moves on to naming the connection.
        assertTrue(host.screen(), host.top() instanceof ScanQRCodeSuccessActivity);
        host.type("Connection name", "Well pump");
        host.done();
        // The handshake runs after done returns, so the test waits for the connected screen.
        host.until(() -> host.top() instanceof ConnectedToDeviceActivity);
        assertTrue(host.screen(), host.top() instanceof ConnectedToDeviceActivity);

        // This cast throws ClassCastException unless the running application is an NPT_FEConnect.
        Device device = ((NPT_FEConnect) RuntimeEnvironment.getApplication()).getBluetoothDevice();
        // 329744 is the same model id the template tests store for their templates.
        assertEquals(329744, device.getBitValue());
        assertEquals("0001234567", device.getSerial());
        assertEquals("1.3", device.getIOBoardFirmware());
        assertEquals("2.1", device.getMeterBoardFirmware());
        assertEquals("1.1", device.getPackageVersion());
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        List<PairingInfo> saved = db.getPairingInfoDao().queryForAll();
        db.close();
        assertEquals(1, saved.size());
        assertEquals("Well pump", saved.get(0).getName());
        // The row keeps the device's own name apart from the connection name typed above.
        assertEquals("PUMP-01", saved.get(0).getDeviceName());
        // The key is stored as the hex string of its ASCII bytes, not as typed.
        assertEquals(FEUtilities.convertDataToHexString(Start.KEY.getBytes(StandardCharsets.US_ASCII)),
                saved.get(0).getEncryptionKey());
        // The date depends on when the test runs, so it is only checked as set.
        assertNotNull(saved.get(0).getLastConnectedDate());
    }

    @Test
    public void keyOfTheWrongLengthShowsTheCodeError() throws Exception {
        // substring(1) drops the first character, leaving 15 of the 16 characters, one short of
        // the required length.
        host.type("Key", Start.KEY.substring(1));
        host.done();
        assertTrue(host.screen(), host.screen().contains("The key must be exactly 16 characters long."));
        host.click("OK");
        // OK closes only the error, so the key entry stays on top for another try.
        assertTrue(host.screen(), host.top() instanceof TypeInKeyActivity);
    }
}
