/*
 * Drives the templates tab of the Sub-Monitor screen to create, name-check, edit and delete
 * configuration templates, then reads back the stored Template and TemplateField rows. Each test
 * starts with newTemplate, which picks the one model, changes three fields and saves under a given
 * name. values maps a template's stored fields by address, so tests can check single fields,
 * including fields they never changed.
 */
package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** New, edited and deleted templates from ConnectionsActivity's templates tab. */
@RunWith(RobolectricTestRunner.class)
public class NewTemplateActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
        host.click("Sub-Monitor");
        host.click("Configuration templates");
    }

    /** New template of the one model: FLA 25, application "Surface Pump", over voltage level 115. */
    private void newTemplate(String name) throws Exception {
        host.click("New Template");
        host.click("Metolius");
        // Typing 25 over the shown 20.0 is what leaves "25.0" under address 26 in the saved
        // template.
        host.type("20.0", "25");
        host.done();
        host.click("Application");
        // The first click opens the current choice, Submersible Pump; the next one picks Surface
        // Pump.
        host.click("Submersible Pump");
        host.click("Surface Pump");
        // Back leaves the application page before the voltage section is opened.
        host.back();
        host.click("Voltage Protection");
        host.type("110", "115");
        host.done();
        host.back();
        host.click("Save");
        host.type(null, name);
        host.done();
    }

    @Test
    public void newTemplateIsSavedWithItsFieldValues() throws Exception {
        newTemplate("Well 1");

        assertTrue(host.top() instanceof ConnectionsActivity);
        assertTrue(host.screen(), host.screen().contains("METOLIUS\nWell 1\n"));
        List<Template> templates = db().getTemplateDao().queryForAll();
        assertEquals(1, templates.size());
        assertEquals(329744, templates.get(0).getDeviceId());
        assertFalse(templates.get(0).isQuickTemplate());
        Map<Integer, String> values = values(templates.get(0));
        assertEquals("25.0", values.get(26));
        // The application choice is stored as a number: Surface Pump becomes "2.0" under address
        // 215.
        assertEquals("2.0", values.get(215));
        assertEquals("115.0", values.get(59));
        // Address 29 was never edited, yet it is stored as "1.15", so a new template saves fields
        // left at their shown values as well.
        assertEquals("1.15", values.get(29));
    }

    @Test
    public void emptyOrExistingNameIsRefused() throws Exception {
        newTemplate("Well 1");
        host.click("New Template");
        host.click("Metolius");
        host.click("Save");

        // A name made only of spaces is refused as empty, not kept as a name.
        host.type(null, "   ");
        host.done();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bt_msg_template_name_empty),
                ShadowToast.getTextOfLatestToast());
        // "Well 1" already belongs to the first template, so this gets the name-exists message.
        host.type(null, "Well 1");
        host.done();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bt_msg_template_name_exist),
                ShadowToast.getTextOfLatestToast());

        // Neither refusal leaves the editor or saves anything: there is still only the first
        // template.
        assertTrue(host.top() instanceof NewTemplateActivity);
        assertEquals(1, db().getTemplateDao().countOf());
    }

    @Test
    public void savedTemplateIsEditedUnderItsOwnNameThenDeletedAfterConfirming() throws Exception {
        newTemplate("Well 1");
        // The field-row count after the first save. Editing must replace values without adding
        // rows, so it is compared again after the edit.
        long fields = db().getTemplateFieldDao().countOf();

        host.click("Well 1");
        // Opening a saved template shows the edit screen with its stored FLA of 25.0.
        assertTrue(host.screen(), host.screen().contains("Edit Template\n[Save]\nMotor\nApplication\n>\nFLA\n<25.0>"));
        host.type("25.0", "30");
        host.done();
        host.click("Save");
        // Nothing is typed before done, so the save goes to the template's own name. It is not
        // refused as an existing name the way a new "Well 1" was.
        host.done();
        assertTrue(host.top() instanceof ConnectionsActivity);
        Template template = db().getTemplateDao().queryForAll().get(0);
        assertEquals("30.0", values(template).get(26));
        // A field left alone in the edit keeps its stored value.
        assertEquals("2.0", values(template).get(215));
        assertEquals(fields, db().getTemplateFieldDao().countOf());

        host.click("Well 1");
        host.click("Delete Template");
        host.click("Cancel");
        assertEquals(1, db().getTemplateDao().countOf());
        host.click("Delete Template");
        host.click("Delete");
        assertTrue(host.top() instanceof ConnectionsActivity);
        assertFalse(host.screen().contains("Well 1"));
        assertEquals(0, db().getTemplateDao().countOf());
        // Deleting a template also removes all of its field rows, so both counts are zero.
        assertEquals(0, db().getTemplateFieldDao().countOf());
    }

    private static AppDatabaseHelper db() {
        return AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /** The template's stored values by field address. */
    static Map<Integer, String> values(Template template) throws Exception {
        Map<Integer, String> values = new HashMap<>();
        // queryForEq on the template column returns only the field rows linked to this template.
        for (TemplateField field : db().getTemplateFieldDao().queryForEq(TemplateField.COL_TEMPLATE, template)) {
            // If two rows share an address, the later one returned replaces the earlier one in the
            // map.
            values.put(field.getFieldAddress(), field.getValue());
        }
        return values;
    }
}
