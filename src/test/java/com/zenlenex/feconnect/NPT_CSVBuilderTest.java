package com.zenlenex.feconnect;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import standin.Drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E-mail logs: the drive's logs written to logs.csv and shared through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class NPT_CSVBuilderTest {

    /**
     * Each fault row holds its number, a date, three N/A, fault code 2, the times seen before (0,
     * then 1), bus and rectified volts, then amps on phases A, B and C. Both faults are logged at
     * full speed (600 tenths of a hertz against MXFQ 60). Volts are 23000 × √2 ≈ 32527 hundredths,
     * which appears as 325, and amps are 3 × 20 = 60 tenths, which appears as 6.0. A lone "," line
     * follows the section.
     */
    private static final String FAULTS = "1,[^,]+,N/A,N/A,N/A,2,0,325,325,6.0,6.0,6.0,[^\n]*\n"
            + "2,[^,]+,N/A,N/A,N/A,2,1,325,325,6.0,6.0,6.0,[^\n]*\n,\n(?s).*";

    /**
     * Restored in tearDown so that the GERMANY default does not carry into later tests.
     */
    private final Locale locale = Locale.getDefault();
    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        // FileProvider keeps the files folder of the first test's app in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        host.finishAll();
        Locale.setDefault(locale);
    }

    /** The line after the section's title and header, and the lines that follow. */
    private static String rows(String csv, String section) {
        // The marker "[" + section + "],\n" is section.length() + 4 characters long (17 for "Fault
        // History"), so the cut starts on the header line; the next line drops that header.
        String after = csv.substring(csv.indexOf("[" + section + "],\n") + section.length() + 4);
        return after.substring(after.indexOf('\n') + 1);
    }

    /** The logs.csv that Email Logs shares, after two faults and a restart of the drive. */
    private String emailedCsv() throws Exception {
        // A supply of 23000 is 230 V, and a speed of 600 is 60 Hz, the MXFQ maximum.
        Drive drive = Start.drive;
        drive.setSupply(23000);
        drive.setSpeed(600);
        drive.setRunning(true);
        // The drive logs a fault only when the code changes to a non-zero one, so clearing it to 0
        // in between makes the second 2 a new record.
        drive.setFault(2);
        drive.setFault(0);
        drive.setFault(2);
        // Power coming back after off appends a reset record, so the log list holds three records.
        drive.setOn(false);
        drive.setOn(true);
        host.joinWifi("FECNCT_12345");
        host.launch(null);
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        host.click("Logs");
        host.until(() -> host.screen().contains("3 logs downloaded"));
        host.click("Email Logs");

        assertEquals(1, host.outsideIntents().size());
        // The one outside intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = host.outsideIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zenlenex.feconnect.fileprovider/files/logs.csv", uri.toString());
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // read() returns -1 at the end of the stream; every byte before that is kept.
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void emailLogsSharesTheDrivesLogsAsACsvFile() throws Exception {
        String csv = emailedCsv();
        // Log number, date, 3 x N/A, fault, times before, volts bus and rectified, amps A, B, C.
        assertTrue(csv, rows(csv, "Fault History").matches(FAULTS));
        // The single reset record, from the power cycle, is numbered 1.
        assertTrue(csv, rows(csv, "Reset Event History").startsWith("1,"));
        assertTrue(csv, rows(csv, "Motor On Time Event History").startsWith("2,0,0,0,"));
        assertTrue(csv, rows(csv, "Power On Time Event").startsWith("1,0,0,0,"));
    }

    @Test
    public void theGeneralInfoNamesTheDrivesTransducerRange() throws Exception {
        // Changed at the drive before the download; the default TRNG is 100.
        Start.drive.setSetting("TRNG", "150");
        String csv = emailedCsv();
        assertTrue(csv, rows(csv, "General Info Table").contains(",0-150 psi,"));
    }

    @Test
    public void aCommaDecimalLocaleKeepsTheColumns() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        String csv = emailedCsv();
        assertTrue(csv, rows(csv, "Fault History").matches(FAULTS));
        // Under GERMANY a reading such as 31,0 C would split one value over two columns, so no
        // digit, comma, digit and " C" may appear.
        assertFalse(csv, csv.matches("(?s).*\\d,\\d C.*"));
    }
}
