package com.zenlenex.feconnect.bt.activities;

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

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import standin.BleDevice;
import standin.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The connected device's screen against the device stand-in, reached by pairing with its key. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedToDeviceActivityTest {

    private Host host;
    private BleDevice device;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        device = Start.bleDevice;
    }

    /** Pairs with the stand-in by its typed key and waits for the device screen. */
    private void pair() throws Exception {
        host.pair();
        waitForDeviceScreen();
    }

    private void waitForDeviceScreen() throws Exception {
        // Pairing and connecting finish asynchronously, so this waits for the device screen; the
        // assert then prints the screen if it never came up.
        host.until(() -> host.top() instanceof ConnectedToDeviceActivity);
        assertTrue(host.screen(), host.top() instanceof ConnectedToDeviceActivity);
    }

    private void assertShows(String text) {
        assertTrue(host.screen(), host.screen().contains(text));
    }

    @Test
    public void monitoringShowsTheDevicesLiveValuesAndOpensSections() throws Exception {
        pair();
        host.showing("System State\nREADY\nHOA Mode\nAuto\n");
        device.run(50);
        host.showing("System State\nRUNNING\n");
        host.click("Current");
        host.showing("Phase A Current\n10.0 A\n");
        device.run(80);
        host.showing("Phase A Current\n16.0 A\n");
    }

    /**
     * Number pad (clamped to its range), trip point, choice, slider, switch and a subfield its
     * parent's choice shows; Save is refused while the motor runs, then writes value / multiplier,
     * rounded.
     */
    @Test
    public void editedSettingsAreSavedToTheDevice() throws Exception {
        pair();
        host.click("Setup");
        // Typing 150 into the FLA field, which shows 20.0, is clamped to the top of its range,
        // 100.0.
        host.type("20.0", "150");
        host.done();
        assertShows("FLA\n<100.0>\n");
        host.type("100.0", "4.2");
        host.done();
        host.click("Voltage Protection");
        host.type("110", "120");
        host.done();
        // The trip point shown is derived from the typed value: 120 gives 552.0 V.
        assertShows("Over Voltage Trip Point\n552.0 V\n");
        host.click("On");
        host.click("Off");
        // Three steps to the right move the slider to 8 %, which Save later writes as 8 in
        // register 66.
        host.slide("Voltage Unbalance Limit", 3);
        assertShows("Over Voltage\nOff\n");
        assertShows("Voltage Unbalance Limit\n8 %\n");
        host.back();
        host.click("Restart");
        host.click("Restart After Power Loss");
        host.click("Automatic");
        host.click("Automatic After Delay");
        host.type("60", "99999");
        host.done();
        // 99999 is clamped to the delay's maximum, 3600.
        assertShows("Restart Delay\n<3600>\n");
        host.back();

        device.run(80);
        host.click("Save");
        host.showing("Settings cannot be changed while the motor is running.");
        host.click("OK");
        assertEquals(200, device.get(26));
        device.run(0);
        host.click("Save");
        // Expected raw registers: FLA 4.2 A is written as 42, because the value is divided by 0.1,
        // the delay as 3600 and the slider as 8. The other pairs hold the choices and the voltage
        // setting made above.
        int[][] written = {{26, 42}, {58, 0}, {59, 120}, {66, 8}, {150, 2}, {152, 0}, {153, 3600}, {29, 115}, {64, 1}};
        // The run state is read and the settings written on background threads.
        host.until(() -> Arrays.stream(written).allMatch(register -> device.get(register[0]) == register[1]));
        // Checking again after the wait gives a message naming the register if any value still
        // differs.
        for (int[] register : written) {
            assertEquals("register " + register[0], register[1], device.get(register[0]));
        }

        host.back();
        host.click("Disconnect");
        // Reconnecting and reading Setup again shows that 4.2 comes back from the device, not from
        // state the screen kept.
        host.click("Well pump");
        waitForDeviceScreen();
        host.click("Setup");
        assertShows("FLA\n<4.2>\n");
    }

    /** Each reset asks first, resets at the device (entering its passcode), and reads the setup again. */
    @Test
    public void resetsResetTheDeviceAndReadTheSetupAgain() throws Exception {
        pair();
        // Raw 300 makes FLA read 30.0, so its return to 20.0 later shows the reset. Register 230
        // holds the passcode that the reset prompt asks for.
        device.set(26, 300);
        device.set(230, 12345);
        host.click("Setup");
        assertShows("FLA\n<30.0>\n");
        host.click("Reset Passcode");
        // The first click opens a confirmation; the second, on its button of the same name,
        // carries out the reset.
        assertShows("Reset Passcode to zero?");
        host.click("Reset Passcode");
        assertShows("Enter your 5-digit passcode");
        host.type(null, "12345");
        assertEquals(0, device.get(230));

        host.click("Reset kWh");
        host.click("Reset kWh");
        assertEquals(0, device.get(22));
        host.click("Reset Run Time");
        host.click("Reset Run Time");
        assertEquals(0, device.get(218));
        host.click("Reset All Settings");
        host.click("Reset All Settings");
        // Reset All Settings puts FLA back to raw 200, and the setup read again shows 20.0.
        assertEquals(200, device.get(26));
        host.click("FLA");
        assertShows("FLA\n<20.0>\n");
    }

    /**
     * Set, change and clear the passcode at the device; a guarded action asks for it and refuses a
     * wrong one, and five misses lock the passcode screen.
     */
    @Test
    public void passcodeIsSetChangedClearedAndGuardsActions() throws Exception {
        pair();
        host.click("Setup");
        host.click("Passcode");
        host.type(null, "12345");
        // The new passcode is typed twice to confirm it before it is written to register 230.
        host.type(null, "12345");
        assertEquals(12345, device.get(230));

        host.click("Reset kWh");
        host.click("Reset kWh");
        // A wrong code counts one miss and leaves the prompt open for another try.
        host.type(null, "11111");
        assertShows("Wrong passcode (1 of 5 attempts)");
        host.type(null, "12345");
        assertEquals(0, device.get(22));

        host.click("Change Passcode");
        host.type(null, "12345");
        host.type(null, "54321");
        host.type(null, "54321");
        assertEquals(54321, device.get(230));
        host.click("Passcode");
        // Clearing the passcode asks for the current one and then writes 0.
        host.type(null, "54321");
        assertEquals(0, device.get(230));

        host.click("Passcode");
        host.type(null, "24680");
        host.type(null, "24680");
        host.click("Reset Run Time");
        host.click("Reset Run Time");
        // Five misses, each a different wrong code, reach the limit that locks the screen.
        for (int miss = 1; miss <= 5; miss++) {
            host.type(null, "1111" + miss);
        }
        assertShows("Too many wrong attempts. Try again in 10 minutes.");
        host.back();
        host.click("Reset Run Time");
        host.click("Reset Run Time");
        assertShows("Too many wrong attempts. Try again in 10 minutes.");
        // The run time is still nonzero, so neither of the locked attempts reset it.
        assertEquals(34578420, device.get(218));
    }

    @Test
    public void syncTimeSetsTheDeviceClockToThePhones() throws Exception {
        pair();
        assertEquals(2020, device.clock().getYear());
        host.click("Setup");
        host.click("Sync Date and Time");
        LocalDateTime now = LocalDateTime.now();
        assertTrue(device.clock() + " / " + now, Duration.between(device.clock(), now).abs().getSeconds() < 120);
    }

    @Test
    public void sendReportMailsTheDevicesSetup() throws Exception {
        pair();
        host.click("Setup");
        host.click("Send Report");
        // Exactly one mail intent leaves the app. Its text begins with the device's serial number
        // and name and lists the settings with their units and choices.
        assertEquals(1, host.outsideIntents().size());
        Intent mail = host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Settings Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Serial number: 0001234567\nName: PUMP-01\n"));
        assertTrue(text, text.contains("FLA: 20.0 A\n"));
        assertTrue(text, text.contains("Restart Mode: Automatic\n"));
    }

    @Test
    public void disconnectReturnsToTheConnectionsList() throws Exception {
        pair();
        host.back();
        host.click("Disconnect");
        assertTrue(host.screen(), host.top() instanceof ConnectionsActivity);
        assertShows("Well pump");
        host.back();
        assertTrue(host.screen(), host.top() instanceof HomeActivity);
    }

    /**
     * A device that comes up in its bootloader answers no handshake but its bootloader's ping: the
     * screen opens on the firmware list alone, and a version's Change loads the IO image only.
     */
    @Test
    public void deviceInItsBootloaderOpensOnTheFirmwareListAndTakesTheIoImage() throws Exception {
        device.setBootloader(true);
        pair();
        // In the bootloader the screen shows only the firmware list, with the single version V
        // 1.2.
        assertEquals("== ConnectedToDeviceActivity ==\n<\nUpgrade Firmware\nV 1.2\n>\n", host.screen());

        host.click("V 1.2");
        host.click("Change to V 1.2");
        host.showing("The upgrade is complete.\n[Done]");
        // Only io.bin from the version's zip is loaded, at address 0x5000; nothing is written at
        // 0x1800, and the device leaves its bootloader afterwards.
        assertArrayEquals(WebService.file("io.bin", 6000).content, device.image(0x5000));
        assertNull(device.image(0x1800));
        assertFalse(device.inBootloader());
    }

    /**
     * The setup wizard, behind the passcode: the quick builder's steps and a name save a template
     * and apply it: the clock is synced, the name tag and each setting written (the sync flag
     * alone is not a setting), and the setup read again shows the values.
     */
    @Test
    public void setupWizardSavesATemplateAndAppliesItToTheDevice() throws Exception {
        // The wizard is behind the passcode, so one is set in register 230 before pairing and
        // typed in when asked.
        device.set(230, 12345);
        pair();
        host.click("Setup");
        host.click("Setup Wizard");
        host.type(null, "12345");
        host.click("Yes");
        host.click("Next step");
        // The name is typed in lower case and reaches the device's name tag in upper case.
        host.type(null, "pump 7");
        host.done();
        host.click("Surface Pump");
        host.click("Next step");
        // Each typed value fills one numeric step; the 30 typed here ends up as 300 in register
        // 26.
        for (String value : new String[]{"30", "1.2", "230"}) {
            host.type(null, value);
            host.done();
        }
        host.click("Automatic After Delay");
        host.click("Next step");
        host.type(null, "90");
        host.done();
        host.type(null, "Wizard 1");
        host.done();

        // Expected raw registers after applying, among them FLA 30.0 as 300 and the 90 typed for
        // the delay.
        int[][] written = {{26, 300}, {29, 120}, {57, 230}, {150, 2}, {153, 90}, {215, 2}, {211, 0}};
        for (int[] register : written) {
            assertEquals("register " + register[0], register[1], device.get(register[0]));
        }
        assertEquals("PUMP 7", device.nameTag());
        LocalDateTime now = LocalDateTime.now();
        assertTrue(device.clock() + " / " + now, Duration.between(device.clock(), now).abs().getSeconds() < 120);
        host.click("FLA");
        assertShows("FLA\n<30.0>\n");
    }

    /** Save as Template keeps the setup read from the device as a template of its model. */
    @Test
    public void currentSetupIsSavedAsATemplate() throws Exception {
        device.set(26, 300);
        device.set(150, 2);
        pair();
        host.click("Setup");
        host.click("Save as Template");
        host.type("Template name", "Well setup");
        host.done();

        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        Template template = db.getTemplateDao().queryForEq("name", "Well setup").get(0);
        // The template carries the model id that the app read from the device, and it is a full
        // template, not a quick one.
        assertEquals(329744, template.getDeviceId());
        assertFalse(template.isQuickTemplate());
        Map<Integer, String> values = new TreeMap<>();
        for (TemplateField field : db.getTemplateFieldDao().queryForEq(TemplateField.COL_TEMPLATE, template)) {
            values.put(field.getFieldAddress(), field.getValue());
        }
        // Values are stored as displayed, scaled by each field's multiplier: raw 300 becomes 30.0
        // and raw 2 becomes 2.0.
        assertEquals("30.0", values.get(26));
        assertEquals("2.0", values.get(150));
        host.click("Choose Template");
        assertShows("Compatible templates\nWell setup\n");
    }

    /**
     * Choose Template lists the templates of the device's model apart from the others; one of its
     * model is applied after confirming, its reset rows (0, as a saved setup holds them) resetting
     * nothing; another model's is not offered.
     */
    @Test
    public void chosenTemplateIsAppliedToTheDeviceAfterConfirming() throws Exception {
        // Templates are written straight into the database before pairing, so Choose Template
        // finds them when it lists.
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        Template well = template(db, "Well 2", 329744, "Metolius");
        field(db, well, 26, "35.0", 0.1f);
        field(db, well, 150, "2.0", 1);
        field(db, well, 139, "0.0", 1);
        field(db, well, 142, "0.0", 1);
        // A template with another device id and name is listed apart, and clicking it leaves the
        // list as it is.
        field(db, template(db, "Tank", -1, "Booster"), 26, "50.0", 0.1f);
        pair();
        host.click("Setup");
        host.click("Choose Template");
        assertShows("Compatible templates\nWell 2\nTemplates for other models\nTank\n");
        host.click("Tank");
        assertShows("Compatible templates\n");
        host.click("Well 2");
        assertShows("Apply the template \"Well 2\" to the device?");
        host.click("Cancel");
        // Cancel writes nothing, so FLA keeps its raw 200.
        assertEquals(200, device.get(26));
        host.click("Well 2");
        host.click("Apply");

        // 35.0 at a multiplier of 0.1 is written as 350, while the zero reset rows leave kWh
        // unchanged at 1520.
        assertEquals(350, device.get(26));
        assertEquals(2, device.get(150));
        assertEquals(1520, device.get(22));
        assertEquals(115, device.get(29));
        host.click("FLA");
        assertShows("FLA\n<35.0>\n");
    }

    /**
     * Saves a template row and returns it so that field rows can refer to it.
     */
    private static Template template(AppDatabaseHelper db, String name, int deviceId, String deviceName) throws Exception {
        Template template = new Template();
        template.setName(name);
        template.setDeviceId(deviceId);
        template.setDeviceName(deviceName);
        db.getTemplateDao().create(template);
        return template;
    }

    /**
     * Adds one field row tied to the template. The multiplier turns the stored value into the raw
     * register value, so 35.0 at 0.1 becomes 350.
     */
    private static void field(AppDatabaseHelper db, Template template, int address, String value, float multiplier) throws Exception {
        TemplateField field = new TemplateField();
        field.setTemplate(template);
        field.setFieldAddress(address);
        field.setValue(value);
        field.setMultiplier(multiplier);
        db.getTemplateFieldDao().create(field);
    }
}
