package com.zenlenex.feconnect.bt.fragment;

import android.content.Intent;
import android.net.Uri;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogsDeviceFragmentTest {

    private Host host;

    /** Pairs by the typed key and opens the device's Logs tab. */
    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        host.pair();
        host.click("Logs");
    }

    /**
     * The run statistics show as years, days, hours and minutes and are read again every 30 s;
     * Refresh reads the device's faults and configuration changes, newest first, and a fault opens
     * to its details.
     */
    @Test
    public void statisticsRefreshAndRefreshListsTheDevicesLogRecords() throws Exception {
        // 34578420 s in register 218 is 365 + 35 days plus 5 h 7 min, a year counted as 365 days.
        // Likewise, 63948600 s in 219 is 730 + 10 days plus 3 h 30 min.
        host.showing("Motor Run Time\n1 years\n35 days\n5 hours\n7 minutes\n"
                + "Power On Time\n2 years\n10 days\n3 hours\n30 minutes\n");
        // Register 218 holds the run time in seconds. Adding 3600 + 120 s moves 5 hours 7 minutes
        // to 6 hours 9 minutes, as asserted below.
        Start.bleDevice.set(218, Start.bleDevice.get(218) + 3600 + 120);
        // The statistics are read again only every 30 s. A shorter wait could still show the old
        // run time.
        host.waitFor(30000);
        host.showing("Motor Run Time\n1 years\n35 days\n6 hours\n9 minutes\n");

        host.click("Refresh");
        // The list is newest first, so entry 1 is the phase loss logged at 2025-09-01 06:45. Raw
        // 4598 at x0.1 shows 459.8, and the power factor -12 at x0.01 shows -0.12.
        host.click("Details");
        assertTrue(host.screen(), host.screen().contains("1 Phase Loss\n2025-09-01 06:45:00\n[Details]\n"
                + "A-B Voltage: 459.8\nB-C Voltage: 460.0\nC-A Voltage: 0.0\n"
                + "Line A Current: 24.0\nLine B Current: 0.0\nLine C Current: 23.8\nPower Factor: -0.12\n"
                + "Alarm 1: None\nAlarm 2: None\nAlarm 3: None\nMotor State: Stopping\nInput Terminal State: 00000000"));

        host.click("Config Changes");
        // Entry 2 is the older change: FLA (address 26) raw 215 at multiplier 0.1 shows 21.5.
        // Restart mode raw 2 shows "Automatic After Delay".
        host.click("2 Motor > FLA");
        assertTrue(host.screen(), host.screen().contains("1 Protection > Restart > Restart Mode\n2025-09-01 06:40:00\n"
                + "Automatic After Delay\n2 Motor > FLA\n2025-06-17 20:41:05\n21.5\n"));
    }

    /** Email sends the logs as text and as logs.csv, which the app's provider serves. */
    @Test
    public void emailSendsTheLogsWithTheCsvFileFromTheProvider() throws Exception {
        host.click("Refresh");
        host.click("Email");
        Intent mail = host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // Serial 1234567 is shown zero-padded to ten digits.
        assertEquals("Device logs, serial number 0001234567", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Raw 4010 from the under voltage fault shows 401.0.
        assertTrue(text, text.contains("Fault: Under Voltage, A-B Voltage: 401.0"));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.zenlenex.cachedfile.provider/logs.csv"), files.get(0));
        // Left open: closing a ParcelFileDescriptor under Java 17 needs java.io opened to Robolectric.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(files.get(0));
        // With "\\A" as delimiter, next() returns the whole stream as one token.
        String csv = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        assertTrue(csv, csv.contains("Fault: Phase Loss, A-B Voltage: 459.8, B-C Voltage: 460.0, C-A Voltage: 0.0"));
        // This is the newest start record; its raw A-B minimum 4410 shows 441.0.
        assertTrue(csv, csv.contains("Start, A-B Voltage: 460.0, B-C Voltage: 460.2, C-A Voltage: 459.9, "
                + "A-B Min Voltage: 441.0"));
        assertTrue(csv, csv.contains("Config Change, 26 FLA, Value: 21.5, Date: 2025-06-17, Time: 20:41:05"));
    }

    /** After the logs were read, Save still reads the motor's state and writes the setup. */
    @Test
    public void settingsAreSavedAfterTheLogsWereRead() throws Exception {
        host.click("Refresh");
        host.click("Setup");
        // FLA is typed in shown units; at multiplier 0.1, 42 is stored raw as 420.
        host.type("FLA", "42");
        host.done();
        host.click("Save");
        host.until(() -> Start.bleDevice.get(26) == 420);
        assertEquals(420, Start.bleDevice.get(26));
    }
}
