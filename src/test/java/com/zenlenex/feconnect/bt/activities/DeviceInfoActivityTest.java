/*
 * Checks the device info screen opened from the Sub-Monitor list. It shows the saved connection's
 * last-connected date, and deleting the connection asks first: Cancel keeps the row, and DELETE
 * removes it and returns to the connections list. setUp saves one PairingInfo row with no
 * encryption key before launch. savedConnections counts rows through its own helper and closes it
 * after each count.
 */
package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /**
     * A fixed instant, so the expected text can be formatted the same way in the test. Formatting
     * uses the JVM's default time zone.
     */
    private static final Date CONNECTED = new Date(1700000000000L);

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        PairingInfo saved = new PairingInfo();
        saved.setName("Well pump");
        saved.setDeviceName(Start.bleDevice.name());
        saved.setLastConnectedDate(CONNECTED);
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        db.getPairingInfoDao().create(saved);
        db.close();
        host.launch(null);
        host.click("Sub-Monitor");
    }

    @Test
    public void infoShowsTheConnectionDateAndDeleteRemovesTheConnectionAfterConfirming() throws Exception {
        host.click("Info");
        assertTrue(host.screen(), host.top() instanceof DeviceInfoActivity);
        // The pattern must match the one the info screen uses, or the contains check fails even
        // when the date is right.
        assertTrue(host.screen(), host.screen().contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(CONNECTED)));

        host.click("Delete connection");
        host.click("Cancel");
        // After Cancel the row must still be there: one connection.
        assertEquals(1, savedConnections());
        host.click("Delete connection");
        host.click("DELETE");
        // A confirmed delete leaves the info screen and returns to the connections list, which no
        // longer lists the name.
        assertTrue(host.screen(), host.top() instanceof ConnectionsActivity);
        assertFalse(host.screen(), host.screen().contains("Well pump"));
        assertEquals(0, savedConnections());
    }

    private long savedConnections() throws Exception {
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        // countOf gives a long, so the assertEquals calls compare it with long 1 and 0.
        long count = db.getPairingInfoDao().countOf();
        db.close();
        return count;
    }
}
