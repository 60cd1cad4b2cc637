/*
 * Checks the settings screen opened from the first screen. It covers the version text, the list of
 * devices with downloaded firmware and each device's firmware list, log out with its confirmation
 * and effect on the stored update timestamp, and the privacy link that opens outside the app. The
 * WebService returned by Start.standIns() is kept in a field. One test sets it down before logging
 * out, and another builds the expected privacy address from its base URL.
 */
package com.zenlenex.feconnect.bt.activities;

import android.app.Application;
import android.content.Intent;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The handle returned by Start.standIns(); tests change its state or read its address.
     */
    private WebService service;
    private Host host;
    /**
     * The Context for the PreferenceUtil timestamp reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        service = Start.standIns();
        host = new Host();
        host.launch(null);
        host.click("Settings");
    }

    /**
     * The version, the stored devices with downloaded firmware (the drive and the starter, under
     * its display name; the pump's sub type is not kept), and a row's firmware newest first.
     */
    @Test
    public void showsVersionAndDevicesWithFirmwareAndARowListsItsVersionsWithDates() throws Exception {
        String screen = host.screen();
        assertTrue(screen, screen.contains("Version 1.0 (1)"));
        // Requires the SubMonitor/IMS/EMS row to come before the SD20C row in the screen text.
        assertTrue(screen, screen.indexOf("SubMonitor/IMS/EMS hw rev. 1") < screen.indexOf("SD20C hw rev. 1"));
        assertFalse(screen, screen.contains("P-100"));
        assertFalse(screen, screen.contains("No firmware downloaded"));

        host.click("SD20C hw rev. 1");
        assertTrue(host.top() instanceof FirmwareActivity);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        // One day is 86,400,000 ms. Because day is long, 60 * day = 5,184,000,000 does not
        // overflow.
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        screen = host.screen();
        // Newest first: 2.1, dated 10 days back, comes above 2.0, dated 60 days back. Both dates
        // are computed from now in MM/dd/yyyy, so the expected text moves with the run date.
        assertTrue(screen, screen.contains("SD20C firmware\n"
                + "Version 2.1 (" + format.format(new Date(now - 10 * day)) + ")\n"
                + "Version 2.0 (" + format.format(new Date(now - 60 * day)) + ")\n"));

        host.click("Back");
        host.click("SubMonitor/IMS/EMS hw rev. 1");
        // Only the start of the newest entry is checked; its date is left unchecked.
        assertTrue(host.screen(), host.screen().contains("SubMonitor/IMS/EMS firmware\nVersion 1.2 ("));
    }

    /**
     * Cancel keeps everything; OK marks the device data incomplete (timestamp 1) and starts at the
     * splash again, which with the service down falls back on the saved data and opens Home.
     */
    @Test
    public void logOutAsksFirstThenMarksTheDataIncompleteAndStartsAgainAtTheSplash() throws Exception {
        // The timestamp before any log out, so Cancel can be shown to leave it unchanged.
        long saved = PreferenceUtil.getLastDeviceUpdateTimestamp(app);
        host.click("Log out");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\nLog out\n"));
        host.click("Cancel");
        assertTrue(host.top() instanceof SettingsActivity);
        assertEquals(saved, PreferenceUtil.getLastDeviceUpdateTimestamp(app));

        // Set only for the second log out, so the cancelled attempt runs with the service as setUp
        // left it.
        service.setUp(false);
        host.click("Log out");
        host.click("OK");
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals(1, PreferenceUtil.getLastDeviceUpdateTimestamp(app));
    }

    @Test
    public void privacyPolicyOpensItsAddressOutsideTheApp() throws Exception {
        host.click("Privacy policy");
        assertEquals(1, host.outsideIntents().size());
        Intent intent = host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent must carry exactly the service's base URL followed by privacy.html.
        assertEquals(service.baseUrl() + "privacy.html", intent.getDataString());
        // The view intent is only recorded as leaving the app, so the settings screen is still on
        // top.
        assertTrue(host.top() instanceof SettingsActivity);
    }
}
