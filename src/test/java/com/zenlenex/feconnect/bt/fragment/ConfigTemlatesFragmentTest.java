/*
 * Stores templates straight into the app database, then opens the templates tab through the Host.
 * It checks the rendered screen text and the activity that a row opens.
 */
package com.zenlenex.feconnect.bt.fragment;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.activities.NewTemplateActivity;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.Template;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The templates tab of ConnectionsActivity: saved templates grouped under their model. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTemlatesFragmentTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
    }

    @Test
    public void templatesAreListedByModelAndOpenForEdit() throws Exception {
        // Two templates of model 329744 are saved in the order Well 2, Well 1, plus one of another
        // device id, so the list shows two groups.
        save("Well 2", 329744, "Metolius");
        save("Well 1", 329744, "Metolius");
        save("Tank", -1, "Booster");

        host.click("Sub-Monitor");
        host.click("Configuration templates");
        // Group headers are device names in capitals, each row is followed by its > marker, and
        // within a group the rows keep the order they were saved in, not name order.
        assertTrue(host.screen(), host.screen().contains("BOOSTER\nTank\n>\nMETOLIUS\nWell 2\n>\nWell 1\n>\n"));

        // the last row of the second group opens that template
        host.click("Well 1");
        assertTrue(host.top() instanceof NewTemplateActivity);
        // The template reaches NewTemplateActivity as a Serializable extra keyed by the Template
        // class name.
        Template opened = (Template) host.top().getIntent().getSerializableExtra(Template.class.getName());
        assertEquals("Well 1", opened.getName());
        assertTrue(host.screen(), host.screen().startsWith("== NewTemplateActivity ==\nEdit Template\n"));
    }

    private static void save(String name, int deviceId, String deviceName) throws Exception {
        Template template = new Template();
        template.setName(name);
        template.setDeviceId(deviceId);
        template.setDeviceName(deviceName);
        AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getTemplateDao().create(template);
    }
}
