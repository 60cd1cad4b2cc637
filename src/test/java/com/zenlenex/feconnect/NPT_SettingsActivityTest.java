/*
 * Signs in, then opens Settings from the Wi-Fi main view. It checks the app version and the drive
 * list, one drive's firmware history, and that logging out returns to the login screen and removes
 * the stored guid.
 */
package com.zenlenex.feconnect;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi half's settings: drive list, version histories and log out. */
@RunWith(RobolectricTestRunner.class)
public class NPT_SettingsActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch("NPT_MainActivity");
        host.click("Click here to continue");
    }

    @Test
    public void settingsListDrivesWithTheirHistoryAndLogOut() throws Exception {
        // The Settings button comes with the main view again after a failed connect is cancelled.
        host.click("Connect");
        host.click("Cancel");
        host.click("Settings");
        String screen = host.screen();
        // The order matters: SD20C, Metolius and P-100 come in that order, directly under the
        // version line, with the Log out button last.
        assertTrue(screen, screen.contains("Version 1.0 (1)\nSD20C\nMetolius\nP-100\n[Log out]"));

        host.click("SD20C");
        // Only the dd/dd/dddd shape of each release date is checked; versions must run newest
        // first, and because matches needs the whole text, these two lines must end the screen.
        assertTrue(host.screen(), host.screen().matches(
                "(?s).*V 2\\.1  \\(Released \\d\\d/\\d\\d/\\d{4}\\)\nV 2\\.0  \\(Released \\d\\d/\\d\\d/\\d{4}\\)\n"));
        host.back();

        host.click("Log out");
        host.click("OK");
        assertTrue(host.screen(), host.top() instanceof NPT_LoginActivity);
        // Log out removes the guid key outright rather than leaving it set to an empty value.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("NPT_FEConnect", Context.MODE_PRIVATE)
                .contains("guid"));
    }
}
