/*
 * Opens the setup tab without configuration mode. For several rows it opens the row's picker or
 * pick list, changes it and goes back, then checks that the row shows the new value. Each picker
 * field is typed and then committed with done() before back() returns to the tab.
 */
package com.zenlenex.feconnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The setup tab's pick lists and pickers, opened from the rows of the product screen. */
@RunWith(RobolectricTestRunner.class)
public class NPT_SetupDetailActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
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

    @Test
    public void rowsOpenTheirPickerAndTakeBackTheChoice() throws Exception {
        // Out of Wi-Fi configuration mode the pump and motor show as defaults only.
        assertTrue(host.screen(), host.screen().contains("Motor Rating: 1.0 hp\n"));
        // In NPT_SetupTabTest, in configuration mode, a row that opens a list has its name on a
        // line of its own; here the name and value share one line.
        assertFalse(host.screen(), host.screen().contains("Motor Rating\n"));

        host.click("Off Time (HH:MM)");
        // The picker opens on the current off time of 00 hours and 05 minutes, and after the edits
        // the row shows 01:30 in HH:MM form.
        assertTrue(host.screen(), host.screen().contains("Off Time (HH:MM)\nHours\n<00>\n:\nMins\n<05>\n"));
        host.type("Hours", "01");
        host.done();
        host.type("Mins", "30");
        host.done();
        host.back();
        assertTrue(host.screen(), host.screen().contains("Off Time (HH:MM)\n01:30\n"));

        host.click("Alternator Time");
        host.type("Hours", "12");
        host.done();
        host.back();
        // Alternator Time shows hours alone, as 12.
        assertTrue(host.screen(), host.screen().contains("Alternator Time\n12\n"));

        host.click("Broken Pipe Detection Time");
        host.type("Mins", "5");
        host.done();
        host.back();
        // Broken Pipe Detection Time shows minutes alone, as 5, without padding.
        assertTrue(host.screen(), host.screen().contains("Broken Pipe Detection Time\n5\n"));

        host.click("Alternator Configuration");
        // Pump 1 is the ticked choice at first; after picking Standalone, the row just above
        // ADVANCED OPTIONS shows Standalone.
        assertTrue(host.screen(), host.screen().contains("Standalone\n[ ] \nPump 1\n[x] \nPump 2\n[ ] \n"));
        host.click("Standalone");
        host.back();
        assertTrue(host.screen(), host.screen().contains("Alternator Configuration\nStandalone\nADVANCED OPTIONS\n"));
    }
}
