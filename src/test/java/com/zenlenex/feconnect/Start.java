package com.zenlenex.feconnect;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import standin.BleDevice;
import standin.Drive;
import standin.WebService;

/**
 * The program's start. Robolectric is the app's host: this starts the stand-ins on this machine
 * and points the app's outside addresses at them, launches the manifest's launcher activity (or
 * the activity named as the first argument), grants the permissions the app asks for as a user
 * would, and prints what is on the screen each time it settles. Lines on standard input then act
 * as a user: "click TEXT", "type TEXT" (into the first edit box), "type HINT=TEXT", "back", "wait
 * MILLIS" (on the app's clock and in real time), "done" (the keyboard's Done key), "scroll" (the
 * lists down by a screen), "slide LABEL=STEPS" (the slider in the row of the label by steps;
 * negative: to the left), "scan TEXT" (a QR code with the text held before the camera of a scan
 * screen); "service down" / "service up" stop and start the web service, "restart" closes the
 * app's screens and starts it again, "wifi NAME" joins that Wi-Fi network, "drive
 * run|stop|on|off", "drive speed|supply|fault N" change the drive stand-in's run state and values
 * (speed in 0.1 Hz, supply in 0.01 V); "drive refuse" makes it refuse firmware upgrades, "drive
 * damage N" makes it ask once more for upload chunk N, "drive group N" makes it answer only
 * documents of group N, "drive config 1|0" sets or clears its Wi-Fi configuration mode; and
 * "device bootloader" / "device hangs" bring the Bluetooth device up in its bootloader / make its
 * bootloader answer nothing. Lines for the stand-ins and "wifi" before
 * the first line acting on the app apply before the launch.
 */
public class Start {

    private static WebService webService;
    /** The Bluetooth LE device, paired by KEY (+ New connection, Type in key); named "PUMP-01". */
    public static BleDevice bleDevice;
    public static final String KEY = "4F7A2C9E1PUMP-01";
    /** The Wi-Fi drive stand-in, fresh after each standIns(). */
    public static Drive drive;

    public static void main(String[] args) throws IOException {
        System.setProperty("feconnect.start", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The web service stand-in with its catalogue and accounts, fresh; the app's addresses point
     * at it. One server serves the whole process, as the app reads most addresses once.
     */
    public static WebService standIns() throws IOException {
        if (webService == null) {
            webService = new WebService(new File("target/res-db/raw/internal.db"));
        }
        webService.reset();
        // The credentials the code sends: UpdateManager, NPT_LoginActivity and SetupActivity.
        webService.addAccount("installer", "YOUR_PASSWORD");
        webService.addAccount("installer", "PASSWORD_PLACEHOLDER");
        webService.addAccount("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        webService.addDevice(101, "Drive", "Sub-Drives", "SD20C", "1", 0x1F6FB2)
                .version("2.0", now - 60 * day, WebService.file("vsd_2_0.bin", 4096))
                .version("2.1", now - 10 * day, WebService.file("vsd_2_1.bin", 5120));
        webService.addDevice(102, "Starter", "SubMonitor/IMS/EMS", "Metolius", "1", 0x2E8B57)
                .version("1.2", now - 20 * day, WebService.zip("metolius_1_2.zip",
                        WebService.file("meter.bin", 3000), WebService.file("io.bin", 6000)));
        webService.addDevice(103, "Pump", "Pumps", "P-100", "1", 0xD9822B);
        pointAddressesAt(webService.baseUrl());
        if (bleDevice == null) {
            bleDevice = new BleDevice(KEY);
        }
        bleDevice.reset();
        if (drive == null) {
            drive = new Drive();
        }
        drive.reset();
        System.setProperty("feconnect.drive", drive.url());
        return webService;
    }

    /** The settings that hold the app's outside addresses, all pointed at one base address. */
    static void pointAddressesAt(String base) {
        System.setProperty("feconnect.connectivity", base);
        System.setProperty("feconnect.service.bt", base);
        System.setProperty("feconnect.service.tools", base);
        System.setProperty("feconnect.service.host", base);
        System.setProperty("feconnect.service.login", base + "Authenticate");
        System.setProperty("feconnect.service.firmware", base + "DownloadUpdate");
        System.setProperty("feconnect.privacy", base + "privacy.html");
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            WebService service = standIns();
            Host host = new Host();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            boolean launched = false;
            while (true) {
                line = in.readLine();
                // Lines for the stand-ins and the phone's network before the first line acting
                // on the app apply before the app starts.
                if (!launched && (line == null || !line.trim().matches("(service|drive|device|wifi)( .*)?"))) {
                    host.launch(System.getProperty("feconnect.start"));
                    System.out.print(host.screen());
                    launched = true;
                }
                if (line == null) {
                    break;
                }
                String[] command = line.trim().split(" ", 2);
                String argument = command.length > 1 ? command[1] : "";
                try {
                    switch (command[0]) {
                        case "click":
                            host.click(argument);
                            break;
                        case "type":
                            int at = argument.indexOf('=');
                            host.type(at < 0 ? null : argument.substring(0, at), argument.substring(at + 1));
                            break;
                        case "done":
                            host.done();
                            break;
                        case "back":
                            host.back();
                            break;
                        case "wait":
                            host.waitFor(Long.parseLong(argument), true);
                            break;
                        case "service":
                            service.setUp(argument.equals("up"));
                            continue;
                        case "scroll":
                            host.scroll();
                            break;
                        case "wifi":
                            host.joinWifi(argument);
                            break;
                        case "scan":
                            host.scan(argument);
                            break;
                        case "drive":
                            String[] words = (argument + " 0").split(" ");
                            int value = Integer.parseInt(words[1]);
                            if (words[0].equals("run") || words[0].equals("stop")) {
                                drive.setRunning(words[0].equals("run"));
                            } else if (words[0].equals("on") || words[0].equals("off")) {
                                drive.setOn(words[0].equals("on"));
                            } else if (words[0].equals("config")) {
                                drive.setConfigurationMode(value == 1);
                            } else if (words[0].equals("speed")) {
                                drive.setSpeed(value);
                            } else if (words[0].equals("supply")) {
                                drive.setSupply(value);
                            } else if (words[0].equals("fault")) {
                                drive.setFault(value);
                            } else if (words[0].equals("refuse")) {
                                drive.refuseUpgrades();
                            } else if (words[0].equals("damage")) {
                                drive.damageChunk(value, 1);
                            } else if (words[0].equals("group")) {
                                drive.answerOnlyGroup(words[1]);
                            }
                            host.settle();
                            break;
                        case "device":
                            if (argument.equals("bootloader")) {
                                bleDevice.setBootloader(true);
                            } else if (argument.equals("hangs")) {
                                bleDevice.setBootloaderAnswering(false);
                            }
                            continue;
                        case "slide":
                            int by = argument.lastIndexOf('=');
                            host.slide(argument.substring(0, by), Integer.parseInt(argument.substring(by + 1)));
                            break;
                        case "restart":
                            host.finishAll();
                            host.launch(System.getProperty("feconnect.start"));
                            break;
                        default:
                            continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
                if (!launched) {
                    continue;
                }
                for (android.content.Intent intent : host.outsideIntents()) {
                    System.out.println("(sent outside: " + intent + ")");
                }
                host.outsideIntents().clear();
                System.out.print(host.screen());
            }
        }
    }
}
