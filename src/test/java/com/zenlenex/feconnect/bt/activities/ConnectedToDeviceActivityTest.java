package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectedToDeviceActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
    }

    /**
     * A device that comes up in its bootloader answers no handshake but its bootloader's ping: the
     * screen opens on the firmware list alone, and a version's Change loads the IO image only.
     */
    @Test
    public void deviceInItsBootloaderOpensOnTheFirmwareListAndTakesTheIoImage() throws Exception {
        Start.bleDevice.setBootloader(true);
        host.launch(null);
        host.click("Sub-Monitor");
        host.click("+ New connection");
        host.click("Type in key");
        host.type("Key", Start.KEY);
        host.done();
        host.type("Connection name", "Well pump");
        host.done();
        for (int i = 0; i < 60 && !(host.top() instanceof ConnectedToDeviceActivity); i++) {
            host.waitFor(1000);
        }
        assertEquals("== ConnectedToDeviceActivity ==\n<\nUpgrade Firmware\nV 1.2\n>\n", host.screen());

        host.click("V 1.2");
        host.click("Change to V 1.2");
        for (int i = 0; i < 30 && !host.screen().contains("The upgrade is complete."); i++) {
            host.waitFor(1000);
        }
        assertTrue(host.screen(), host.screen().contains("The upgrade is complete.\n[Done]"));
        assertArrayEquals(WebService.file("io.bin", 6000).content, Start.bleDevice.image(0x5000));
        assertNull(Start.bleDevice.image(0x1800));
        assertFalse(Start.bleDevice.inBootloader());
    }
}
