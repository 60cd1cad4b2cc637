package com.zenlenex.feconnect.bt.fragment;

import android.app.Activity;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.Start;
import com.zenlenex.feconnect.bt.activities.ConnectionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeFragmentTest {

    private Host host;
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> throughput = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    /** Pairs by the typed key, then Setup, Upgrade Firmware and the model's version 1.2. */
    @Before
    public void setUp() throws Exception {
        Start.standIns();
        host = new Host();
        // pair types the key and connects.
        host.pair();
        host.click("Setup");
        host.click("Upgrade Firmware");
        host.click("V 1.2");
    }

    /**
     * Change bootloads the downloaded zip's meter image, then its IO image, block by block, with
     * the progress and throughput shown; Done leaves the device.
     */
    @Test
    public void changeBootloadsTheZipsTwoImagesAndDoneDisconnects() throws Exception {
        change("The upgrade is complete.");
        // Seven distinct values from 0 to 100 across both images; note drops repeats.
        assertEquals(Arrays.asList(0, 17, 33, 50, 67, 84, 100), progress);
        assertTrue(throughput.toString(),
                throughput.stream().anyMatch(t -> t.matches("About \\d+ seconds left [0-9.]+ KB/s")));
        // The meter image lands at 0x1800 and the IO image at 0x5000, byte for byte as downloaded.
        assertArrayEquals(WebService.file("meter.bin", 3000).content, Start.bleDevice.image(0x1800));
        assertArrayEquals(WebService.file("io.bin", 6000).content, Start.bleDevice.image(0x5000));
        // The device must have left its bootloader after the upgrade.
        assertFalse(Start.bleDevice.inBootloader());

        host.click("Done");
        assertTrue(host.screen(), host.top() instanceof ConnectionsActivity);
    }

    /** A bootloader that answers nothing gets the code's five attempts, then its failure message. */
    @Test
    public void bootloaderThatAnswersNothingShowsTheUpgradeFailure() throws Exception {
        Start.bleDevice.setBootloaderAnswering(false);
        change("The upgrade failed (error -6).");
        // The message counts attempts, and the fifth must be shown.
        assertTrue(messages.toString(), messages.contains("Transferring the meter board firmware (attempt 5)…"));
        assertTrue(host.screen(), host.screen().contains("The upgrade failed (error -6).\n[Done]"));
        // A failed transfer leaves nothing written at the meter address.
        assertNull(Start.bleDevice.image(0x1800));
    }

    /**
     * Taps Change and runs the app until its message shows the text, noting each progress,
     * throughput and message shown on the way (the Host would settle only at the end).
     */
    private void change(String until) throws Exception {
        Activity screen = host.top();
        screen.findViewById(R.id.btn_change).performClick();
        // Caps the wait at 300,000 ms, five minutes; the loop ends early once the message reads
        // until.
        long end = System.currentTimeMillis() + 300000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper 10 ms and sleeps, so background transfer work and posted UI
            // updates both move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            TextView message = screen.findViewById(R.id.tv_message);
            // Until the message view exists, nothing is noted.
            if (message == null) {
                continue;
            }
            note(progress, ((ProgressBar) screen.findViewById(R.id.pb_progress)).getProgress());
            note(throughput, ((TextView) screen.findViewById(R.id.tv_throughput)).getText().toString());
            note(messages, message.getText().toString());
            if (message.getText().toString().equals(until)) {
                break;
            }
        }
        // Settles even when the text never showed; the caller's assertions then fail.
        host.settle();
    }

    /**
     * Adds a value only when it differs from the last one noted, so repeated polls of the same
     * value add it once.
     */
    private static <T> void note(List<T> seen, T shown) {
        if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown)) {
            seen.add(shown);
        }
    }
}
