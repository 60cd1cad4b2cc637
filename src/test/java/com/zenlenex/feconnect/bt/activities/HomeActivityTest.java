package com.zenlenex.feconnect.bt.activities;

import android.app.ProgressDialog;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;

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

    @Test
    public void firmwareFilesWithoutPathAreDownloadedWithProgress() throws Exception {
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading firmware", shadowOf(progress).getTitle());
        AppDatabaseHelper db = AppDatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        List<FirmwareFile> files = db.getFirmwareFileDao().queryForAll();
        db.close();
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
        assertTrue(host.screen(), host.screen().contains("Not connected to a drive"));
    }
}
