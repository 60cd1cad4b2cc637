/*
 * Turns on configuration mode on the Drive, opens the setup tab and changes values in sliders,
 * fields and a picker, then saves. It checks the raw values the Drive received, goes back to Home,
 * reconnects, and checks that the tab reads the same values back.
 */
package com.zenlenex.feconnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saving the setup tab: the settings go to the drive and come back as they were sent. */
@RunWith(RobolectricTestRunner.class)
public class NPT_SettingsUpdaterTest {

    private Drive drive;
    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        drive = Start.drive;
        drive.setConfigurationMode(true);
        host = new Host();
        host.joinWifi("FECNCT_12345");
        host.launch(null);
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        host.click("Setup");
    }

    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    /** Scrolls the setup list down until the screen shows the text. */
    private void showing(String text) throws Exception {
        // Scrolls at most six times, so text that never appears ends in the assertion with the
        // screen attached, not in an endless loop.
        for (int i = 0; i < 6 && !host.screen().contains(text); i++) {
            host.scroll();
        }
        assertTrue(host.screen(), host.screen().contains(text));
    }

    @Test
    public void saveSendsGroups0And7AndTheNextReadShowsTheSameValues() throws Exception {
        // Each typed field is committed with done(); the detection time is set inside its own
        // picker, which back() then leaves.
        host.slide("Maximum", "55");
        host.type("Primary Setpoint", "60");
        host.done();
        host.toggle("Drawdown");
        host.type("Cut-in Setpoint", "45");
        host.done();
        host.slide("Sensitivity", "70%");
        host.click("Broken Pipe Detection Time");
        host.type("Mins", "5");
        host.done();
        host.back();

        host.click("Save");
        host.showing("Settings Saved");
        // Group 0, the setpoints in whole hundredths, and group 7.
        assertEquals("55", drive.setting("MXFQ"));
        // Setpoints go out in hundredths, so 60 becomes 6000 and 45 becomes 4500, while maximum,
        // sensitivity and minutes go as entered, with 70% sent as 70.
        assertEquals("6000", drive.setting("PSPT"));
        assertEquals("4500", drive.setting("SSPT"));
        assertEquals("70", drive.setting("USNS"));
        assertEquals("5", drive.setting("BPDT"));

        host.click("OK");
        // Going back to Home and reconnecting reopens the tab from scratch, so the values shown
        // next come from the drive, not from the earlier edits.
        host.back();
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        host.click("Setup");
        // The untouched minimum keeps 30, and the setpoints read back as 60.0 and 45.0 from 6000
        // and 4500 hundredths.
        showing("Minimum\n30\nMaximum\n55\n");
        showing("Primary Setpoint\n<60.0>\n");
        // Drawdown reads back as ticked, with its cut-in setpoint under it.
        showing("Drawdown\n[x] \nCut-in Setpoint\n<45.0>\n");
        showing("Sensitivity\n70%\n");
        host.click("Broken Pipe Detection Time");
        // The picker's own formatting may pad the minutes.
        assertTrue(host.screen(), host.screen().matches("(?s).*Mins\n<0?5>\n.*"));
    }
}
