/*
 * Opens the walkthrough from the Wi-Fi main screen after sign-in and checks each page's text along
 * with the arrows it shows. The whole screen text is compared, so an extra or a missing arrow
 * fails the check as surely as wrong wording.
 */
package com.zenlenex.feconnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The walkthrough the Wi-Fi half's main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class NPT_AboutActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch("NPT_MainActivity");
        host.click("Click here to continue");
    }

    @Test
    public void arrowsTurnTheWalkthroughPages() throws Exception {
        host.click("What is this app?");
        assertEquals("== NPT_AboutActivity ==\n"
                + "Welcome. This app connects your phone or tablet to a drive over Wi-Fi.\n[Next page]\n", host.screen());

        // Four presses from the first page reach the last page, which shows only a Previous arrow
        // above its text.
        for (int i = 0; i < 4; i++) {
            host.click("Next page");
        }
        assertEquals("== NPT_AboutActivity ==\n[Previous page]\n"
                + "Update the drive's firmware with the files downloaded to this device.\n", host.screen());

        // One step back lands on the page before the last, which shows both arrows.
        host.click("Previous page");
        assertEquals("== NPT_AboutActivity ==\n[Previous page]\n"
                + "Change the drive's setup and send it back to the drive.\n[Next page]\n", host.screen());
    }
}
