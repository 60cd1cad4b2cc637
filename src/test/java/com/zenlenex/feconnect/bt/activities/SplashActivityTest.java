/*
 * Runs a first start against a local HTTP server that answers every request with 503. It checks
 * the permissions asked, the no-connection screen, and that Try again makes a second check. The
 * server thread counts accepted connections in an AtomicInteger, which the test thread waits on.
 * The feconnect.connectivity property points the check at that server and is set before launch.
 */
package com.zenlenex.feconnect.bt.activities;

import com.zenlenex.feconnect.Host;
import com.zenlenex.feconnect.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * First start, nothing saved, no service reachable: storage then location permission, a
     * failed connectivity check, the no-connection screen; Try again checks again.
     */
    @Test
    public void firstStartWithoutConnectionShowsNoInternetScreenAndTryAgainChecksAgain() throws Exception {
        final AtomicInteger checks = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back with getLocalPort to build the URL.
        final ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        // Counted on accept, before anything is read, so each connection counts
                        // even if it sends no request.
                        checks.incrementAndGet();
                        // Answers every request with 503: a server that is there but not usable.
                        new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                        socket.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes());
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        thread.start();
        Start.standIns().setUp(false);
        System.setProperty("feconnect.connectivity", "http://127.0.0.1:" + server.getLocalPort() + "/");
        try {
            Host host = new Host();
            host.launch(null);
            // The check runs on a background thread, however long it takes on this machine.
            host.until(() -> host.screen().contains("No internet connection"));

            // The order counts: storage is asked for before coarse location.
            assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION), host.askedPermissions());
            assertEquals(1, checks.get());
            assertTrue(host.screen(), host.screen().contains("No internet connection"));

            host.click("Try again");
            // Waits for the count as well as the text, because the screen already shows the text
            // before the second check ends.
            host.until(() -> checks.get() == 2 && host.screen().contains("No internet connection"));
            assertEquals(2, checks.get());
            assertTrue(host.screen(), host.screen().contains("No internet connection"));
        } finally {
            server.close();
        }
    }
}
