/*
 * Reaches the product screen by joining the FECNCT_12345 network and choosing the Wi-Fi product
 * row on Home. It then checks the header and its info panel, and the live readings as the Drive's
 * supply, speed, running state and power change. It also checks the pump swap, both on screen and
 * on the Drive itself.
 */
package com.zenlenex.feconnect;

import com.zenlenex.feconnect.bt.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Drive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drive's product screen, reached from Home's product row on the drive's Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
public class NPT_ProductActivityTest {

    private Drive drive;
    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        drive = Start.drive;
        host = new Host();
        host.joinWifi("FECNCT_12345");
        host.launch(null);
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        // Fails here with the screen text if the product screen never opened, rather than in a
        // later and less clear check.
        assertTrue(host.screen(), host.top() instanceof NPT_ProductActivity);
    }

    /** Closes the screens, which stops the product screen's polling of the drive. */
    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    @Test
    public void headerShowsTheDriveAndTheInfoPanelOpensAndCloses() throws Exception {
        // The header shows model and serial while the info panel starts closed, so no hardware
        // revision is visible yet.
        assertTrue(host.screen(), host.screen().contains("SD20C: Connected\nSN: VSD1000012345\n"));
        assertFalse(host.screen().contains("Hardware Revision"));

        host.click("SD20C: Connected");
        assertTrue(host.screen(), host.screen().contains(
                "SN: VSD1000012345\nHardware Revision: 1\nSoftware Revision: 2.0\nSSID: FECNCT_12345\n"));

        // A second click on the same header line toggles the panel shut again.
        host.click("SD20C: Connected");
        assertFalse(host.screen(), host.screen().contains("Hardware Revision"));
    }

    @Test
    public void monitoringFollowsTheDriveAndALostDriveClosesTheScreen() throws Exception {
        host.showing("STATUS\nIdle\nPRESSURE\n40.0\npsi\nALTERNATOR\nPUMP 1\nPrimary : Idle\nPUMP 2\nSecondary : Idle\n");

        // Supply 23000 reads as 230.0 V and speed 480 as 48 Hz, and 48 Hz times 60 gives the 2880
        // RPM shown.
        drive.setSupply(23000);
        drive.setSpeed(480);
        drive.setRunning(true);
        host.showing("STATUS\nRUNNING\nPRESSURE\n50.0\npsi\nALTERNATOR\nPUMP 1\nPrimary : RUNNING\n");
        // The readings run past one screen, so the test scrolls between the checks.
        host.scroll();
        host.showing("PUMP SPEED\n48\nHz\n2880\nRPM\nINPUT VOLTAGE\n230.0\nV\n");
        host.scroll();
        host.showing("OUTPUT CURRENT\nRed\n3.8\nYellow\n3.8\nBlack\n3.8\n");

        // Powering the drive off brings up Connection Lost, and confirming it returns to Home,
        // where the Wi-Fi product row is still listed.
        drive.setOn(false);
        host.showing("Connection Lost");
        host.click("OK");
        assertTrue(host.screen(), host.top() instanceof HomeActivity);
        assertTrue(host.screen(), host.screen().contains("Variable speed drives (Wi-Fi)"));
    }

    @Test
    public void switchPumpsSwapsTheDrivesPumps() throws Exception {
        host.showing("PUMP 1\nPrimary : Idle\nPUMP 2\nSecondary : Idle\n");

        host.click("Switch Pumps");
        host.showing("Pumps Switched");
        // Checks the swap on the Drive before dismissing the dialog; after OK, PUMP 1 reads
        // Secondary and PUMP 2 Primary.
        assertFalse(drive.pump1IsPrimary());
        host.click("OK");
        host.showing("PUMP 1\nSecondary : Idle\nPUMP 2\nPrimary : Idle\n");
    }
}
