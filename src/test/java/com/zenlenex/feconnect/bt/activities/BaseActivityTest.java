/*
 * Checks the Help dialog starting from the home screen. setUp clears the permissions recorded
 * during the launch, so the list holds only what Help asks for. Each outward intent is removed
 * from the host's list once it is checked. Because of that, the final empty check shows that Close
 * sends nothing.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Intent;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
        // The launch already asks for permissions, so clearing here leaves only the ones asked for
        // during the test.
        host.askedPermissions().clear();
    }

    /**
     * Help's dialog: the call button asks for CALL_PHONE and calls the number it shows; the mail
     * button offers a mail to the support address; Close just closes.
     */
    @Test
    public void supportDialogCallsTheNumberShownMailsSupportAndCloses() throws Exception {
        String number = RuntimeEnvironment.getApplication().getString(R.string.support_phone);
        host.click("Help");
        // The call button is found by the number it shows, which also checks that it displays the
        // support number resource.
        host.click(number);
        assertEquals(Collections.singletonList(CALL_PHONE), host.askedPermissions());
        // Removing the call intent keeps it out of the mail check and out of the final empty
        // check.
        Intent call = host.outsideIntents().remove(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        assertFalse(host.screen(), host.screen().contains("-- dialog --"));

        host.click("Help");
        host.click("E-mail support");
        // The mail intent comes wrapped: it is carried in the outer intent's EXTRA_INTENT extra.
        Intent mail = host.outsideIntents().remove(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bt_common_email),
                mail.getData().getSchemeSpecificPart());

        host.click("Help");
        host.click("Close");
        assertFalse(host.screen(), host.screen().contains("-- dialog --"));
        assertTrue(host.outsideIntents().isEmpty());
        assertTrue(host.top() instanceof HomeActivity);
    }
}
