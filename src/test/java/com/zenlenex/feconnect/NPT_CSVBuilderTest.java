package com.zenlenex.feconnect;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.Drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E-mail logs: the drive's logs written to logs.csv and shared through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class NPT_CSVBuilderTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    /** The line after the section's title and header, and the lines that follow. */
    private static String rows(String csv, String section) {
        String after = csv.substring(csv.indexOf("[" + section + "],\n") + section.length() + 4);
        return after.substring(after.indexOf('\n') + 1);
    }

    @Test
    public void emailLogsSharesTheDrivesLogsAsACsvFile() throws Exception {
        Drive drive = Start.drive;
        drive.setSupply(23000);
        drive.setSpeed(600);
        drive.setRunning(true);
        drive.setFault(2);
        drive.setFault(0);
        drive.setFault(2);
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
        Intent send = host.outsideIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zenlenex.feconnect.fileprovider/files/logs.csv", uri.toString());
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        String csv = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        // Log number, date, 3 x N/A, fault, times before, volts bus and rectified, amps A, B, C.
        assertTrue(csv, rows(csv, "Fault History").matches("1,[^,]+,N/A,N/A,N/A,2,0,325,325,6.0,6.0,6.0,[^\n]*\n"
                + "2,[^,]+,N/A,N/A,N/A,2,1,325,325,6.0,6.0,6.0,[^\n]*\n,\n(?s).*"));
        assertTrue(csv, rows(csv, "Reset Event History").startsWith("1,"));
        assertTrue(csv, rows(csv, "Motor On Time Event History").startsWith("2,0,0,0,"));
        assertTrue(csv, rows(csv, "Power On Time Event").startsWith("1,0,0,0,"));
    }
}
