package com.zenlenex.feconnect.bt.activities;

import android.app.ProgressDialog;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.NPT_ProductActivity;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private WebService service;
    private Host host;

    @Before
    public void setUp() throws Exception {
        service = Start.standIns();
        host = new Host();
        host.launch(null);
    }

    /** Closes the screens, which stops a product screen's polling of the drive. */
    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    @Test
    public void firmwareFilesWithoutPathAreDownloadedWithProgress() throws Exception {
        // The latest dialog is the download's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading firmware", shadowOf(progress).getTitle());
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        List<FirmwareFile> files = db.getFirmwareFileDao().queryForAll();
        // The helper is closed as soon as the rows are read.
        db.close();
        // Each stored file must match the bytes the service serves under its guid.
        assertEquals(3, files.size());
        for (FirmwareFile file : files) {
            WebService.FirmwareFile served = service.file(file.getGuid());
            assertArrayEquals(served.content, Files.readAllBytes(new File(file.getFilePath()).toPath()));
        }
    }

    @Test
    public void bluetoothRowsOpenConnectionsAndTheProductRowStartsTheDriveFlow() throws Exception {
        host.click("Sub-Monitor");
        assertTrue(host.top() instanceof ConnectionsActivity);
        host.back();

        host.click("Energy management starter");
        assertTrue(host.top() instanceof ConnectionsActivity);
        host.back();

        host.click("Variable speed drives (Wi-Fi)");
        // Without the drive's network, the row stops at this screen instead of opening the product
        // screen.
        assertTrue(host.screen(), host.screen().contains("Not connected to a drive"));
    }

    @Test
    public void theProductRowConnectsToTheDriveOnceThePhoneIsOnItsNetwork() throws Exception {
        host.click("Variable speed drives (Wi-Fi)");
        host.click("How do I connect?");
        assertTrue(host.screen(), host.screen().contains("Connecting to a drive"));
        host.back();
        // Cancel leaves the drive flow and returns to the home list.
        host.click("Cancel");
        assertTrue(host.screen(), host.screen().contains("Sub-Monitor"));

        host.click("Variable speed drives (Wi-Fi)");
        host.joinWifi("FECNCT_12345");
        host.click("Try again");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        assertTrue(host.screen(), host.top() instanceof NPT_ProductActivity);
        // The clock was posted: the drive's clock holds the phone's time.
        assertTrue(Math.abs(Start.drive.clock() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void aDriveThatDoesNotAnswerOnItsNetworkIsReported() throws Exception {
        host.joinWifi("FECNCT_12345");
        Start.drive.setOn(false);
        host.click("Variable speed drives (Wi-Fi)");
        host.showing("Drive not found\nThe phone is connected to FECNCT_12345 but the drive does not answer.");

        Start.drive.setOn(true);
        host.click("Try again");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        assertTrue(host.screen(), host.top() instanceof NPT_ProductActivity);
    }

    @Test
    public void aDriveThatAnswersNoGroupReadOnConnectingIsReported() throws Exception {
        host.joinWifi("FECNCT_12345");
        // Every GET now answers group 1 alone.
        Start.drive.answerOnlyGroup("1");
        host.click("Variable speed drives (Wi-Fi)");
        host.showing("Drive not found\nThe phone is connected to FECNCT_12345 but the drive does not answer.");
    }
}
