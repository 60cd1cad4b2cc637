/*
 * Starts SetupActivity directly by name and checks its section list and how it fills the
 * DeviceDetail table. With nothing stored, it stores all three devices from the service; rows left
 * by an earlier start at the splash are kept as they are. storedDeviceIds reads the table back as
 * a list string such as [101, 102], so each test compares it exactly.
 */
package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The setup overview, started by name. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
    }

    @Test
    public void listsTheSetupSectionsAndStoresTheServiceDevicesWhenNoneAreStored() throws Exception {
        host.launch("SetupActivity");

        // startsWith pins the heading and the first sections in this order.
        assertTrue(host.screen(), host.screen().startsWith("== SetupActivity ==\nMotor\nApplication    >>\nFLA\n"));
        // Starting from an empty table, all three ids are stored, 103 included.
        assertEquals("[101, 102, 103]", storedDeviceIds());
    }

    @Test
    public void storedDevicesAreKept() throws Exception {
        // the splash's update check stores 101 and 102 (103 is of a sub type it does not keep)
        host.launch(null);
        // Finishing every activity from the first launch leaves only the database rows when
        // SetupActivity is started next.
        host.finishAll();

        host.launch("SetupActivity");

        // The table already held rows, so 103 is not added this time.
        assertEquals("[101, 102]", storedDeviceIds());
    }

    private static String storedDeviceIds() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (DeviceDetail detail : AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication())
                .getDeviceDetailDao().queryForAll()) {
            ids.add(detail.getDeviceId());
        }
        // Gives text like "[101, 102, 103]", in the order queryForAll returns the rows.
        return ids.toString();
    }
}
