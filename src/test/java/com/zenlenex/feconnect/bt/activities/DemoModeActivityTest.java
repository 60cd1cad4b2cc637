package com.zenlenex.feconnect.bt.activities;

import android.app.ProgressDialog;
import android.content.Intent;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Demo mode: the device screens of model 329744 with no device, their actions simulated. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
        host.click("Sub-Monitor");
        host.click("Demo mode");
        assertTrue(host.screen(), host.top() instanceof DemoModeActivity);
    }

    private void assertShows(String text) {
        assertTrue(host.screen(), host.screen().contains(text));
    }

    /**
     * Monitoring, logs and setup with its field views; the save, reset and sync are simulated,
     * the report is mailed, and a firmware upgrade runs to its end and leaves demo mode.
     */
    @Test
    public void deviceScreensRunWithoutADevice() throws Exception {
        // With no device, every reading shows dashes until a value is simulated.
        assertShows("Demo Mode\nConnected\n[ ] Setup\n[x] Monitoring\n[ ] Logs\nSystem State\n---\n");
        host.click("Current");
        assertShows("Phase A Current\n--- A\n");
        host.back();
        host.click("Logs");
        assertShows("[x] Logs\nMotor Run Time\n0 years\n");
        host.click("Setup");
        host.type("FLA", "30");
        host.done();
        // A typed 30 is shown back as 30.0.
        assertShows("FLA\n<30.0>\n");
        host.click("Restart");
        host.click("Restart Mode");
        host.click("Automatic");
        assertShows("Restart Mode\nAutomatic\n>\nRestart Attempts\n");
        host.back();
        // The simulated save and reset show their progress while their thread sleeps (the Host
        // waits until it has gone, however long that takes), then the setup stays as it was.
        host.click("Save");
        // The save must not change the value typed before it.
        host.click("FLA");
        assertShows("FLA\n<30.0>\n");
        // The first tap opens the row and the second confirms, since both carry the same label.
        host.click("Reset kWh");
        host.click("Reset kWh");
        assertShows("Admin\nReset kWh\n");
        host.click("Sync Date and Time");
        assertEquals("Date and time synced.", ShadowToast.getTextOfLatestToast());
        host.click("Send Report");
        // The report is the first intent sent outside the app, a mail with the setup's values.
        Intent mail = host.outsideIntents().get(0);
        assertEquals("Settings Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("FLA: 30.0 A\n"));

        // The upgrade runs to completion, and Done leaves demo mode for the connections list.
        host.click("Upgrade Firmware");
        host.click("V 1.2");
        host.click("Change to V 1.2");
        host.showing("The upgrade is complete.\n[Done]");
        host.click("Done");
        assertTrue(host.screen(), host.top() instanceof ConnectionsActivity);
    }

    /**
     * The setup wizard's steps are applied (simulated); the setup is saved as a template of the
     * demo model, chosen and applied after confirming; a passcode then guards the resets.
     */
    @Test
    public void wizardTemplatesAndPasscode() throws Exception {
        host.click("Setup");
        host.click("Setup Wizard");
        host.click("No");
        host.click("Next step");
        // A null label types into the one field the dialog shows.
        host.type(null, "demo");
        host.done();
        host.click("Surface Pump");
        host.click("Next step");
        // Filled in the order the wizard asks for them, one dialog each.
        for (String value : new String[]{"30", "1.2", "230"}) {
            host.type(null, value);
            host.done();
        }
        host.click("Manual");
        host.click("Next step");
        // At the end of the wizard, the setup screen with its wizard button is shown again.
        assertShows("[Setup Wizard]\n");

        // FLA is 42 when the template is saved, then set to 20, so applying the template must
        // bring 42 back.
        host.type("FLA", "42");
        host.done();
        host.click("Save as Template");
        host.type("Template name", "Demo setup");
        host.done();
        List<Template> saved = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getTemplateDao().queryForAll();
        assertEquals(1, saved.size());
        // The template belongs to the demo model's id.
        assertEquals(329744, saved.get(0).getDeviceId());
        assertFalse(saved.get(0).isQuickTemplate());
        host.type("FLA", "20");
        host.done();
        host.click("Choose Template");
        assertShows("Compatible templates\nDemo setup\n");
        host.click("Demo setup");
        host.click("Apply");
        host.click("FLA");
        assertShows("FLA\n<42.0>\n");

        host.click("Passcode");
        // The new passcode is entered twice, the second time to confirm it.
        host.type(null, "12345");
        host.type(null, "12345");
        assertShows("[Change Passcode]\n");
        host.click("Reset kWh");
        host.click("Reset kWh");
        host.type(null, "11111");
        // A wrong passcode is refused and counts against a limit of 5 attempts.
        assertShows("Wrong passcode (1 of 5 attempts)");
        // The count is taken before the right passcode, so exactly one new dialog can be checked
        // for.
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.type(null, "12345");
        // The right passcode runs the reset: the one dialog it leaves behind is its progress,
        // gone again once the simulated reset is over (however long that took on this machine).
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ProgressDialog reset = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Applying settings…", shadowOf(reset).getMessage());
        assertFalse(reset.isShowing());
    }

    /** A quick template holds only some fields; applying it leaves the others as they are. */
    @Test
    public void aQuickTemplateLeavesTheOtherFieldsAsTheyAre() throws Exception {
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        Template template = new Template();
        template.setName("FLA only");
        template.setDeviceId(329744);
        template.setDeviceName("Metolius");
        template.setQuickTemplate(true);
        db.getTemplateDao().create(template);
        TemplateField fla = new TemplateField();
        fla.setTemplate(template);
        // Address 26 is FLA, the one field this template holds.
        fla.setFieldAddress(26);
        fla.setValue("25.0");
        db.getTemplateFieldDao().create(fla);

        host.click("Setup");
        // Service Factor is set to a known value, so it can be checked that the template left it
        // alone.
        host.type("Service Factor", "1.15");
        host.done();
        host.click("Choose Template");
        host.click("FLA only");
        host.click("Apply");
        host.click("FLA");
        assertShows("FLA\n<25.0>\n");
        assertShows("Service Factor\n<1.15>\n");
    }
}
