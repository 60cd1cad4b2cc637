/*
 * Joins the drive's network and opens its product screen from Home, then raises faults on the
 * Drive from Start. It checks that the Logs tab shows the count, the power and run statistics, and
 * the fault entries with today's date. Every screen is finished after each test, so the product
 * screen of one test does not carry into the next.
 */
package com.zenlenex.feconnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Drive;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The product screen's Logs tab: the logs the drive keeps, read from its log groups. */
@RunWith(RobolectricTestRunner.class)
public class NPT_LogArrayAdapterTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    @Test
    public void logsTabListsTheDrivesFaultsWithTheirTimes() throws Exception {
        Drive drive = Start.drive;
        host.joinWifi("FECNCT_12345");
        host.launch(null);
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        drive.setRunning(true);
        // Three fault settings, 3 then 0 then 1, give two logs on screen, F3 and F1, so the 0 in
        // between adds no entry of its own.
        drive.setFault(3);
        drive.setFault(0);
        drive.setFault(1);

        host.click("Logs");
        // Waits for the count line before checking the statistics block that follows it.
        host.until(() -> host.screen().contains("2 logs downloaded"));
        assertTrue(host.screen(), host.screen().contains("2 logs downloaded\n[Email Logs]\nPOWER/RUN STATISTICS\n"
                + "Power Up\nYears: 0    Days: 0    Hours: 0    Mins: 0\nMotor Run\n"));
        host.scroll();
        // Entries are matched only on today's date in yyyy-MM-dd form, not on a time of day, so a
        // run that crosses midnight between raising a fault and this line can see a different
        // date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String screen = host.screen();
        // Both entries must be present: F3 directly under the ticked Fault Logs and unticked
        // Config Logs filters, and F1 on its own line, each followed by today's date.
        if (!screen.contains("[x] Fault Logs\n[ ] Config Logs\n(F3) Overload\n" + today)
                || !screen.contains("\n(F1) Underload\n" + today)) {
            fail(screen);
        }
    }
}
