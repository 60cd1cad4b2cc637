/*
 * Checks the setup tab's rows against the Drive from Start. In configuration mode the pump and
 * motor rows open pick lists, and a typed value beyond a limit is held back. Reset to factory
 * defaults fills in defaults that become the drive's only once saved. setUp only joins the
 * network, and each test opens the tab through openSetup, so a test can change the drive's mode
 * first.
 */
package com.zenlenex.feconnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Drive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The product screen's setup tab: its rows, their limits and the reset to defaults. */
@RunWith(RobolectricTestRunner.class)
public class NPT_SetupTabTest {

    private Drive drive;
    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        drive = Start.drive;
        host = new Host();
        host.joinWifi("FECNCT_12345");
    }

    /** Closes the screens, which stops the product screen's polling of the drive. */
    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    /** Connects from Home and opens the setup tab. */
    private void openSetup() throws Exception {
        host.launch(null);
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        host.click("Setup");
    }

    /** The screen once the setup list, scrolled down, shows the text. */
    private String showing(String text) throws Exception {
        // Up to six scrolls; text still missing after that fails with both the text and the
        // screen, and otherwise the current screen is returned.
        for (int i = 0; i < 6 && !host.screen().contains(text); i++) {
            host.scroll();
        }
        if (!host.screen().contains(text)) {
            fail("No \"" + text + "\" in\n" + host.screen());
        }
        return host.screen();
    }

    @Test
    public void pumpMotorRowsOpenTheirListsInWifiConfigurationMode() throws Exception {
        // Set before openSetup, which is why setUp leaves the tab closed.
        drive.setConfigurationMode(true);
        openSetup();
        host.click("Motor Rating");
        assertTrue(host.screen(), host.screen().contains("Motor Rating\n1.0 hp\n[x] \n1.5 hp\n[ ] \n2.0 hp\n[ ] \n"));
        host.click("2.0 hp");
        host.back();
        // Choosing 2.0 hp moves the tick and the row shows the new rating, with Motor Frequency at
        // 60 Hz just under it.
        assertTrue(host.screen(), host.screen().contains("Motor Rating\n2.0 hp\nMotor Frequency\n60 Hz\nPump Rating\n"));

        host.click("Drive Application");
        host.click("Surface");
        host.back();
        // With Surface chosen, the rows after Drive Application read a 3 Phase motor type, 60 Hz
        // and 2 Pole, then Max Current Limit.
        assertTrue(host.screen(), host.screen().contains("Drive Application\nSurface\nMotor Type\n3 Phase\n"
                + "Motor Frequency\n60 Hz\nMotor Poles\n2 Pole\nMax Current Limit\n"));
        host.click("Prime Delay");
        host.type("Secs", "45");
        host.done();
        host.back();
        // A delay picked in seconds shows with a leading 00:, so 45 seconds reads 00:45.
        assertTrue(host.screen(), host.screen().contains("Prime Delay\n00:45\n"));
    }

    @Test
    public void outOfRangeValuesAreRefused() throws Exception {
        openSetup();
        // Typing 1500 leaves the field at 1000 after done(), so the gain cannot pass 1000.
        host.type("Proportional Gain", "1500");
        host.done();
        assertTrue(host.screen(), host.screen().contains("Proportional Gain\n<1000>\n"));

        // An off time of no time at all becomes one minute.
        host.click("Off Time (HH:MM)");
        // Hours stay at 00, so setting minutes to 00 asks for 00:00, and the row then shows 00:01.
        host.type("Mins", "00");
        host.done();
        host.back();
        assertTrue(host.screen(), host.screen().contains("Off Time (HH:MM)\n00:01\n"));
    }

    @Test
    public void resetToDefaultsFillsInTheDefaultsUntilTheyAreSaved() throws Exception {
        openSetup();
        // These are the values before the reset: detection ticked with 10 minutes, and both inputs
        // set to Fault with Low.
        showing("Alternator Configuration\nPump 1\nAlternator Time\n24\n");
        showing("Broken Pipe Detection\n[x] \nBroken Pipe Detection Time\n10\n");
        showing("Wet Floor Detect Input\nFault with Low\nAuxiliary Input\nFault with Low\n");

        host.click("Reset to factory defaults");
        // After the reset the rows show detection unticked and both inputs as Fault with High, and
        // a hint asks for Save.
        assertTrue(host.screen(), host.screen().contains("Broken Pipe Detection\n[ ] \nWet Floor Detect Input\n"
                + "Fault with High\nAuxiliary Input\nFault with High\nUnit Selection\nhp\n"
                + "[Defaults restored; tap Save to send them]\n"));
        host.click("Save");
        // Waits for Settings Saved before confirming it.
        host.until(() -> host.screen().contains("Settings Saved"));
        host.click("OK");
        // Once the defaults are saved, the reset button gives way to a note saying so.
        assertTrue(host.screen(), host.screen().contains("[Settings are at factory defaults]"));
        assertFalse(host.screen().contains("Reset to factory defaults"));

        // Changing any row afterwards brings the reset button back, found by scrolling down to it.
        host.click("Pressure Bump Mode");
        host.click("Aggressive");
        host.back();
        assertTrue(host.screen(), host.screen().contains("Pressure Bump Mode\nAggressive\n"));
        showing("[Reset to factory defaults]");
    }
}
