/*
 * Checks sign-in from the Wi-Fi main screen against the WebService returned by Start.standIns(). A
 * good sign-in stores a guid in the NPT_FEConnect preferences and moves on to NPT_MainActivity. A
 * service that is down, or one that refuses, keeps the login screen up with a dialog and stores no
 * guid.
 */
package com.zenlenex.feconnect;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing in from the Wi-Fi half's main screen against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NPT_LoginActivityTest {

    private WebService service;
    private Host host;

    @Before
    public void setUp() throws Exception {
        service = Start.standIns();
        host = new Host();
        host.launch("NPT_MainActivity");
    }

    private static String guid() {
        // Reads the stored guid from the app's private NPT_FEConnect preferences and gives the
        // empty string when none has been saved, which the failure test relies on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("NPT_FEConnect", Context.MODE_PRIVATE)
                .getString("guid", "");
    }

    @Test
    public void continueSignsInStoresTheGuidAndGoesOnToTheMainScreen() throws Exception {
        // Launching NPT_MainActivity first lands on the login screen.
        assertTrue(host.top() instanceof NPT_LoginActivity);

        host.click("Click here to continue");

        assertTrue(host.screen(), host.top() instanceof NPT_MainActivity);
        assertFalse(guid().isEmpty());
    }

    @Test
    public void unreachableOrRefusedSignInShowsItsDialogAndStays() throws Exception {
        service.setUp(false);
        host.click("Click here to continue");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\nNo connection\n"));
        // Dismisses the dialog so that the continue button can be clicked again.
        host.click("OK");

        // With the service reset, a second attempt gives the Sign in failed dialog instead of No
        // connection, and the user still stays on the login screen.
        service.reset();
        host.click("Click here to continue");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\nSign in failed\n"));
        assertTrue(host.top() instanceof NPT_LoginActivity);
        assertEquals("", guid());
    }
}
