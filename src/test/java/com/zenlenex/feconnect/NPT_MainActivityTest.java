package com.zenlenex.feconnect;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The catalog sync the Wi-Fi half's main screen runs once signed in, and its connect. */
@RunWith(RobolectricTestRunner.class)
public class NPT_MainActivityTest {

    private WebService service;
    private Host host;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        service = Start.standIns();
        host = new Host();
        host.launch("NPT_MainActivity");
        host.click("Click here to continue");
    }

    /**
     * The version names of a device's downloads, in the order NPT_DataUtils returns them.
     */
    private List<String> versions(String deviceId) {
        List<String> versions = new ArrayList<>();
        for (NPT_Download download : NPT_DataUtils.getDownloadsArray(context, deviceId)) {
            versions.add(download.getVersion());
        }
        return versions;
    }

    @Test
    public void syncStoresTheCatalogAndFetchesItsImagesAndFirmware() throws Exception {
        List<NPT_Device> devices = NPT_DataUtils.getAllDevices(context);
        assertEquals(3, devices.size());
        // Version 2.1 is ten days old and 2.0 is sixty, so the newest comes first.
        assertEquals("[2.1, 2.0]", versions("101").toString());
        assertEquals("[1.2]", versions("102").toString());

        int files = 0;
        for (NPT_Device device : devices) {
            // Every device gets a non-empty avatar file, including 103, which has no versions.
            assertTrue(device.getModel(), context.getFileStreamPath("avatar_" + device.getDeviceId() + ".png").length() > 0);
            for (NPT_Download download : NPT_DataUtils.getDownloadsArray(context, device.getDeviceId())) {
                for (NPT_Firmware firmware : NPT_DataUtils.getFirmwareForDownload(context, download.getId())) {
                    // The file is stored as <file guid>_<device id>.<extension>.
                    String guid = firmware.getFilename().split("_")[0];
                    File file = context.getFileStreamPath(firmware.getFilename());
                    assertArrayEquals(service.file(guid).content, Files.readAllBytes(file.toPath()));
                    files++;
                }
            }
        }
        // The three files are the two drive images and the Metolius zip, which is stored as one
        // file.
        assertEquals(3, files);
    }

    @Test
    public void laterSyncReplacesOnlyTheDevicesChangedSince() throws Exception {
        // Device 102's row id from the first sync; if it is unchanged below, the row was not
        // replaced.
        long before = NPT_DataUtils.getDevice(context, "102").get(0).getId();
        // The version of 104 is dated now, later than the first sync, so it is the only change.
        service.addDevice(104, "Drive", "Sub-Drives", "VSD-20", "2", 0x4477AA)
                .version("1.0", System.currentTimeMillis(), WebService.file("vsd20.bin", 1000));

        host.click("What is this app?");
        host.back();

        assertEquals("[1.0]", versions("104").toString());
        assertEquals(before, NPT_DataUtils.getDevice(context, "102").get(0).getId());
        assertEquals(4, NPT_DataUtils.getAllDevices(context).size());
    }

    @Test
    public void aFailedSyncIsAskedForAgainFromTheLastOneThatWorked() throws Exception {
        service.addDevice(104, "Drive", "Sub-Drives", "VSD-20", "2", 0x4477AA)
                .version("1.0", System.currentTimeMillis(), WebService.file("vsd20.bin", 1000));
        // With the service down this sync fails, and the next sync must still ask from before 104
        // was added.
        service.setUp(false);
        host.click("What is this app?");
        host.back();
        service.setUp(true);
        host.click("What is this app?");
        host.back();

        assertEquals("[1.0]", versions("104").toString());
    }

    @Test
    public void anEmptyFirmwareFileIsReportedAsInvalid() throws Exception {
        // A firmware file of zero bytes.
        service.addDevice(104, "Drive", "Sub-Drives", "VSD-20", "2", 0x4477AA)
                .version("1.0", System.currentTimeMillis(), WebService.file("vsd20.bin", 0));
        host.click("What is this app?");
        host.back();

        assertTrue(host.screen(), host.screen().contains("-- dialog --\nInvalid firmware\n"));
    }

    @Test
    public void connectOnTheDrivesNetworkOpensTheProductScreen() throws Exception {
        host.joinWifi("FECNCT_12345");

        host.click("Connect");
        host.until(() -> host.top() instanceof NPT_ProductActivity);

        assertTrue(host.screen(), host.top() instanceof NPT_ProductActivity);
        // The model comes from group 3's mdnr, and the serial is SN01 to SN13 joined, one
        // character each.
        assertTrue(host.screen(), host.screen().contains("SD20C: Connected\nSN: VSD1000012345"));
        host.finishAll();
    }

    @Test
    public void aDriveThatAnswersNoGroupReadOnConnectingIsReported() throws Exception {
        host.joinWifi("FECNCT_12345");
        // Every GET now answers a bare group 1 document, so the identity and settings groups never
        // arrive.
        Start.drive.answerOnlyGroup("1");

        host.click("Connect");
        host.showing("Drive not found\nThe phone is connected to FECNCT_12345 but the drive does not answer.");
    }
}
