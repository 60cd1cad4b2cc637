package com.zenlenex.feconnect;

import com.zenlenex.feconnect.bt.activities.HomeActivity;
import com.zenlenex.feconnect.bt.activities.SplashActivity;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash's update check against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Kept so each test can stop the service or reset it to steer the update check.
     */
    private WebService service;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Reseeds devices 101, 102 and 103 and the accounts the app sends, and points the app's
        // addresses at the server.
        service = Start.standIns();
        host = new Host();
    }

    @Test
    public void firstStartStoresTheUpdatesAndOpensHome() throws Exception {
        host.launch(null);

        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(host.screen().contains("Sub-Monitor\nEnergy management starter"));
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        List<Integer> ids = new ArrayList<>();
        for (DeviceDetail detail : db.getDeviceDetailDao().queryForAll()) {
            ids.add(detail.getDeviceId());
        }
        // 103 is of a sub type the app does not keep.
        assertEquals("[101, 102]", ids.toString());
        // Three firmware records match the versions of the kept devices: two for 101 and one for
        // 102.
        assertEquals(3, db.getFirmwareInfoDao().countOf());
        assertEquals(3, db.getFirmwareFileDao().countOf());
        // Device 102's avatar is written to the app's files directory under its id.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar_102.png").exists());
        db.close();
    }

    @Test
    public void laterStartWithServiceDownFallsBackOnSavedData() throws Exception {
        host.launch(null);
        // Closing every screen before stopping the service makes the next launch a later start,
        // with the first launch's data already saved.
        host.finishAll();
        service.setUp(false);

        host.launch(null);

        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void firstStartWhoseUpdateFailsShowsTheErrorScreen() throws Exception {
        // The service answers, but knows no account: no guid, nothing saved.
        service.reset();

        host.launch(null);

        // With the check failed and nothing saved, the app stays on the splash instead of moving
        // on.
        assertTrue(host.top() instanceof SplashActivity);
        assertTrue(host.screen().contains("No internet connection"));
    }
}
