/*
 * Checks that the internal database, read through DataHelper for the one device row, gives the
 * trees that the setup, monitoring, logs and quick setup screens are built from. Named subsections
 * are looked up through byName. collect flattens a tree's fields and their subfields into a map by
 * register address, so a check can reach a field wherever it sits. setUp must run first, since the
 * helper and the device both come from the launched activity.
 */
package com.zenlenex.feconnect.bt.database;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.zenlenex.feconnect.bt.utils.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rows of the internal database build, through DataHelper, the section trees the device
 * screens of the one model (329744) show.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalDatabaseHelperTest {

    private BaseActivity activity;
    private Device device;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        activity = (BaseActivity) new Host().launch("DemoModeActivity");
        // The device row is looked up by the fixed default id, and every DataHelper call below
        // takes it together with the activity.
        device = activity.getInternalDbHelper().getDeviceDao().queryForId(Constants.METOLIUS_DEFAULT_DEVICE_ID);
    }

    @Test
    public void setupTreeGivesEveryFieldWhatItsViewNeeds() throws Exception {
        Section setup = DataHelper.getSetupSection(activity, device);
        Map<String, Section> top = byName(setup.getSubsections());
        assertTrue(top.keySet().containsAll(Arrays.asList("Admin", "Security", "Inputs/Outputs")));
        assertTrue(byName(top.get("Inputs/Outputs").getSubsections()).keySet()
                .containsAll(Arrays.asList("Outputs", "RS-485 Communication")));

        Map<Integer, Field> fields = new HashMap<>();
        for (Section section : setup.getSubsections()) {
            // A top-level section may hold pages or fields directly but not neither, and each page
            // below it must hold fields itself; the section's name is the failure message.
            assertFalse(section.getSection(), section.getSubsections().isEmpty() && section.getFields().isEmpty());
            for (Section page : section.getSubsections()) {
                assertFalse(page.getSection(), page.getFields().isEmpty());
            }
            collect(section, fields);
        }
        // the trip point inputs and results, the resets and the passcode the screens work with
        for (int address : new int[]{26, 29, 57, 59, 65, 79, 87, 235, 236, 81, 88, 139, 140, 141, 142, 230}) {
            assertNotNull("field " + address, fields.get(address));
        }
        for (Field field : fields.values()) {
            assertNotNull(field.getDisplayName());
            // A field with no view type is a choice list and needs submenu entries; number pad and
            // slider views need a range to bound the entry. Other view types are not checked.
            if (field.getXib() == null) {
                assertFalse("choices of " + field.getAddress(), field.getSubmenuFields().isEmpty());
            } else if (field.getXib().equals("NumberPadCell") || field.getXib().equals("SliderSingleCell")) {
                assertNotNull("range of " + field.getAddress(), field.getRange());
            }
        }
        // Field 153 carries the single active value 2, the value the quick builder saves at 150
        // when Automatic After Delay is chosen.
        assertEquals(Arrays.asList(2f), fields.get(153).getActiveValue());

        // The template builder's tree leaves out Admin, and its first field starts from the
        // original value 20.
        Section template = DataHelper.getSetupSectionModelForTemplateBuilder(activity, device, null, false);
        assertFalse(byName(template.getSubsections()).containsKey("Admin"));
        assertEquals(20f, template.getSubsections().get(0).getFields().get(0).getOriginalValue());
    }

    @Test
    public void monitoringAndLogsTreesHoldTheFieldsTheirScreensRead() throws Exception {
        Section monitoring = DataHelper.getMonitoringSection(activity, device);
        Field state = monitoring.getFields().get(0);
        assertEquals(130, state.getAddress());
        List<String> states = new ArrayList<>();
        for (EnumeratedValue value : state.getEnumeratedValues()) {
            states.add(value.getEnumerator());
        }
        assertEquals("Override", states.get(3));
        assertEquals("Running", states.get(4));

        Map<String, Section> subsections = byName(monitoring.getSubsections());
        assertFalse(subsections.get("Alarm").getFields().get(0).getSubmenuFields().isEmpty());
        assertEquals(0, subsections.get("Voltage").getFields().get(0).getAddress());
        assertEquals(11, subsections.get("Current").getFields().get(0).getAddress());
        assertEquals(18, subsections.get("Power").getFields().get(0).getAddress());
        Map<Integer, Field> about = new HashMap<>();
        collect(subsections.get("About"), about);
        assertTrue(about.keySet().containsAll(Arrays.asList(206, 129, 213, 214, 215, 216)));

        Section logs = DataHelper.getLogsSection(activity, device);
        // 218 and 219 are the motor run time and power on time that the Logs tab shows.
        assertEquals(218, logs.getFields().get(0).getAddress());
        assertEquals(219, logs.getFields().get(1).getAddress());
    }

    @Test
    public void quickSetupStepsHaveTheirDescriptions() throws Exception {
        List<QuickSetup> steps = DataHelper.getQuickSetupFields(activity, device);
        assertEquals(211, steps.get(0).getField().getAddress());
        assertEquals(214, steps.get(1).getField().getAddress());
        for (QuickSetup step : steps) {
            String name = "bt_quick_builder_description_" + step.getField().getAddress();
            // getIdentifier returns 0 when no such string exists, so each step needs
            // bt_quick_builder_description_ followed by its address.
            assertTrue(name, activity.getResources().getIdentifier(name, "string", activity.getPackageName()) > 0);
        }
        // The last step is shown only for the active value 2, matching the restart delay that the
        // quick builder asks only after Automatic After Delay.
        assertEquals(Arrays.asList(2f), steps.get(steps.size() - 1).getField().getActiveValue());
    }

    private static Map<String, Section> byName(List<Section> sections) {
        Map<String, Section> map = new HashMap<>();
        for (Section section : sections) {
            map.put(section.getSection(), section);
        }
        return map;
    }

    /**
     * Depth first: subsections come before a section's own fields, then each field and its
     * subfields; a later field with the same address replaces the earlier one.
     */
    private static void collect(Section section, Map<Integer, Field> into) {
        for (Section subsection : section.getSubsections()) {
            collect(subsection, into);
        }
        for (Field field : section.getFields()) {
            into.put(field.getAddress(), field);
            for (Field subfield : field.getSubfields()) {
                into.put(subfield.getAddress(), subfield);
            }
        }
    }
}
