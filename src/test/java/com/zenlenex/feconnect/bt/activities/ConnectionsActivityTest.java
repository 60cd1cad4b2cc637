/*
 * Checks the saved-connection path of the Sub-Monitor list. A connection saved before launch is
 * shown on the list, tapping it reconnects and rewrites its last-connected date, and two failures
 * each show their own message: a device that refuses connections and a typed key that matches no
 * device. setUp writes the PairingInfo row and closes its helper before the app is launched.
 */
package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsActivityTest {

    /**
     * 365 × 24 × 3600 × 1000 is 31,536,000,000, which is too large for an int; the 365L makes the
     * whole product long.
     */
    private static final Date LAST_YEAR = new Date(System.currentTimeMillis() - 365L * 24 * 3600 * 1000);

    private Host host;

    /** A connection to the device saved by an earlier use of the app, then its Bluetooth screen. */
    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        PairingInfo saved = new PairingInfo();
        saved.setName("Well pump");
        saved.setDeviceName(Start.bleDevice.name());
        // The key is kept as the hex string of its ASCII bytes, the same form
        // TypeInKeyActivityTest expects after a typed key is saved.
        saved.setEncryptionKey(FEUtilities.convertDataToHexString(Start.KEY.getBytes(StandardCharsets.US_ASCII)));
        // The date is set a year back, so the later "stored ≥ tapped" check can only pass if
        // connecting overwrote it.
        saved.setLastConnectedDate(LAST_YEAR);
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        db.getPairingInfoDao().create(saved);
        db.close();
        host.launch(null);
        host.click("Sub-Monitor");
    }

    @Test
    public void savedConnectionConnectsAgainAndStoresTheDate() throws Exception {
        // Truncates to whole seconds, e.g. 1,700,000,000,789 becomes 1,700,000,000,000, so a date
        // kept only to the second and taken after the tap is not earlier than this.
        long tapped = System.currentTimeMillis() / 1000 * 1000;
        host.click("Well pump");
        // The connection finishes after the click returns, so the test waits for the connected
        // screen before asserting on it.
        host.until(() -> host.top() instanceof ConnectedToDeviceActivity);
        assertTrue(host.screen(), host.top() instanceof ConnectedToDeviceActivity);
        assertTrue(host.screen(), host.screen().contains("Serial number: 0001234567"));
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        // get(0) is the single row that setUp created.
        Date stored = db.getPairingInfoDao().queryForAll().get(0).getLastConnectedDate();
        db.close();
        assertTrue(String.valueOf(stored), stored.getTime() >= tapped);
    }

    /** A saved device that takes no connection, and a typed key that names no device in range. */
    @Test
    public void deviceNotReachableOrNotFoundShowsTheCodesMessage() throws Exception {
        Start.bleDevice.setConnectable(false);
        host.click("Well pump");
        assertTrue(host.screen(), host.screen().contains("The device is not available. Make sure it is powered on and within range."));
        host.click("OK");

        host.click("+ New connection");
        host.click("Type in key");
        // Nine characters of the 16-character key plus the seven of "PUMP-99" make 16 again. The
        // length check passes, so the failure comes from finding no device.
        host.type("Key", Start.KEY.substring(0, 9) + "PUMP-99");
        host.done();
        assertTrue(host.screen(), host.screen().contains("Could not find the device. Make sure it is powered on and close by, then try again."));
    }
}
