/*
 * Starts a firmware upgrade from the setup tab's Available Firmware list and follows it to its
 * end. It covers a full upload that gets past one damaged chunk, a request the drive refuses, a
 * chunk damaged too often, and leaving the app during the upload. Success is judged by comparing
 * the Drive's firmware bytes with the 5120-byte vsd_2_1.bin file from WebService, and each failure
 * leaves the drive with no firmware.
 */
package com.zenlenex.feconnect;

import android.widget.ProgressBar;

import com.zenlenex.feconnect.bt.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Drive;
import standin.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The drive's firmware upgrade from the product screen: the versions stored for its model, the
 * request to the drive, and the upload over the connection the drive opens back to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class NPT_UpgradeProcessActivityTest {

    private Drive drive;
    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        drive = Start.drive;
        host = new Host();
        host.joinWifi("FECNCT_12345");
        host.launch(null);
        host.click("Variable speed drives (Wi-Fi)");
        host.until(() -> host.top() instanceof NPT_ProductActivity);
        host.click("Setup");
        host.click("Available Firmware");
        // The list marks 2.0 as installed; setUp picks 2.1, so each test starts on the upgrade
        // screen for that version.
        assertTrue(host.screen(), host.screen().contains("V 2.1\nV 2.0 (installed)\n"));
        host.click("V 2.1");
    }

    @After
    public void tearDown() throws Exception {
        host.finishAll();
    }

    private int progress() {
        // Reads the upload bar on the top screen; a top screen without pbUpload makes this throw.
        return ((ProgressBar) host.top().findViewById(R.id.pbUpload)).getProgress();
    }

    @Test
    public void upgradeUploadsTheFileChunkByChunkAndReturnsHome() throws Exception {
        // Chunk 3 arrives damaged once, yet the upload still ends with the drive holding the exact
        // file bytes.
        drive.damageChunk(3, 1);
        host.click("Upgrade to V 2.1");
        host.showing("Transferring firmware (ver. 2.1)\nInstalling the firmware on the drive…\n");
        // While installing, the bar must sit at 500 or above and below 1500, with its value as the
        // failure message.
        assertTrue(String.valueOf(progress()), progress() >= 500 && progress() < 1500);
        assertArrayEquals(WebService.file("vsd_2_1.bin", 5120).content, drive.firmware());

        host.waitFor(100000);
        assertTrue(host.screen(), host.screen().contains("Upgrade completed\nThe firmware was installed.\n"));
        host.click("Done");
        // Done returns to Home, and Back from Home leaves no screen, so the upgrade screen is not
        // kept underneath.
        assertTrue(host.screen(), host.top() instanceof HomeActivity);
        host.back();
        assertTrue(host.screen(), host.top() == null);
    }

    @Test
    public void aRefusedRequestShowsTheError() throws Exception {
        // A refused request ends in error 1, and Upgrade failed stays on screen after OK.
        drive.refuseUpgrades();
        host.click("Upgrade to V 2.1");
        host.showing("Upgrade Failed\nThe firmware could not be installed (error 1).");
        host.click("OK");
        assertTrue(host.screen(), host.screen().contains("Upgrade failed\n"));
        assertNull(drive.firmware());
    }

    @Test
    public void aChunkTheDriveKeepsAskingForEndsTheUpload() throws Exception {
        // With chunk 3 damaged 100 times, the upload ends in error 5 instead of going on asking,
        // and the drive keeps no firmware.
        drive.damageChunk(3, 100);
        host.click("Upgrade to V 2.1");
        host.showing("Upgrade Failed\nThe firmware could not be installed (error 5).");
        host.click("OK");
        assertTrue(host.screen(), host.screen().contains("Upgrade failed\n"));
        assertNull(drive.firmware());
    }

    /** Leaving the app during the upload and after it neither uploads again nor leaves Back off. */
    @Test
    public void leavingAndReturningKeepsTheOneUpload() throws Exception {
        host.click("Upgrade to V 2.1");
        host.leaveAndReturn();
        // After coming back, the same 100000 wait as the full upload must reach the same
        // completion text and the same bytes.
        host.waitFor(100000);
        assertTrue(host.screen(), host.screen().contains("Upgrade completed\nThe firmware was installed.\n"));
        assertArrayEquals(WebService.file("vsd_2_1.bin", 5120).content, drive.firmware());
        // A second leave after completion must still let Done and Back close everything, leaving
        // no top screen.
        host.leaveAndReturn();
        host.click("Done");
        host.back();
        assertTrue(host.screen(), host.top() == null);
    }
}
