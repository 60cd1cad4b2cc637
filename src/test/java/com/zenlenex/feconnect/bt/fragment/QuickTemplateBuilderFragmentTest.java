/*
 * Walks the quick template builder through the Host as a user would, from the templates tab to a
 * new Metolius template. It answers each step shown, checking its field title and description,
 * then reads what was saved back from the app database. Both tests share the steps up to the
 * restart mode. They differ only in the mode chosen, which decides whether the restart delay step
 * comes.
 */
package com.zenlenex.feconnect.bt.fragment;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.activities.ConnectionsActivity;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The quick template builder: the internal database's quick setup steps, then a name. */
@RunWith(RobolectricTestRunner.class)
public class QuickTemplateBuilderFragmentTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.launch(null);
        host.click("Sub-Monitor");
        host.click("Configuration templates");
        host.click("New Template");
        host.click("Metolius");
        host.click("Quick Template Builder");
    }

    /** Steps 211 to 150, checking that each shows its field and description. */
    private void stepsUpToRestartMode(String restartMode) throws Exception {
        assertStep("DATE", "Set the clock of the device to the date and time of this phone?");
        host.click("Yes");
        host.click("Next step");
        assertStep("NAME TAG", "Enter a name tag for the device, up to 16 letters, digits or spaces.");
        host.type(null, "pump 7");
        host.done();
        assertStep("APPLICATION", "Choose the kind of pump the motor drives.");
        host.click("Surface Pump");
        host.click("Next step");
        assertStep("FLA", "Enter the full load current from the motor nameplate, from 1.0 to 100.0 A.");
        host.type(null, "30");
        host.done();
        assertStep("SERVICE FACTOR", "Enter the service factor from the motor nameplate, from 1.0 to 1.5.");
        host.type(null, "1.2");
        host.done();
        assertStep("NOMINAL VOLTAGE", "Enter the nominal supply voltage, from 200.0 to 600.0 V.");
        host.type(null, "230");
        host.done();
        assertStep("RESTART MODE", "Choose how the motor restarts after a fault.");
        host.click(restartMode);
        host.click("Next step");
    }

    @Test
    public void stepsOfTheQuickSetupRowsAreSavedAsATemplate() throws Exception {
        stepsUpToRestartMode("Automatic After Delay");
        assertStep("RESTART DELAY", "Enter the delay before an automatic restart, from 0.0 to 3600.0 seconds.");
        host.type(null, "90");
        host.done();
        // After the last step the builder asks for the template's own name; Done saves it and
        // returns to ConnectionsActivity.
        host.type(null, "Quick 1");
        host.done();

        assertTrue(host.top() instanceof ConnectionsActivity);
        assertTrue(host.screen(), host.screen().contains("METOLIUS\nQuick 1\n"));
        // Values are saved as shown, not raw: FLA 30 is 30.0, not 300 over its 0.1 multiplier. Yes
        // on the date gives 211=1.0, Surface Pump gives 215=2.0 and Automatic After Delay gives
        // 150=2.0. The name typed as pump 7 becomes ten spaces then PUMP 7, 16 characters.
        assertEquals("{26=30.0, 29=1.2, 57=230.0, 150=2.0, 153=90.0, 211=1.0, 214=          PUMP 7, 215=2.0}",
                savedValues().toString());
    }

    @Test
    public void skippedStepKeepsItsValue() throws Exception {
        // 153 is asked only after "Automatic After Delay": it is skipped and stays without a value
        stepsUpToRestartMode("Automatic");
        host.type(null, "Quick 2");
        host.done();

        assertTrue(host.top() instanceof ConnectionsActivity);
        // Choosing Automatic saves 150=1.0.
        assertEquals("{26=30.0, 29=1.2, 57=230.0, 150=1.0, 211=1.0, 214=          PUMP 7, 215=2.0}",
                savedValues().toString());
    }

    private void assertStep(String field, String description) {
        // The screen text must hold the title, the field name in capitals and its description on
        // consecutive lines.
        assertTrue(host.screen(), host.screen().contains("Quick Template Builder\n" + field + "\n" + description + "\n"));
    }

    /** The one saved template, a quick one, and its values by address. */
    private static Map<Integer, String> savedValues() throws Exception {
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        // Takes the first template returned, so the database must hold only the one just saved.
        Template template = db.getTemplateDao().queryForAll().get(0);
        assertTrue(template.isQuickTemplate());
        // A TreeMap orders the values by address, so the expected strings list them in ascending
        // order.
        Map<Integer, String> values = new TreeMap<>();
        for (TemplateField field : db.getTemplateFieldDao().queryForEq(TemplateField.COL_TEMPLATE, template)) {
            values.put(field.getFieldAddress(), field.getValue());
        }
        return values;
    }
}
