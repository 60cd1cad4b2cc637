package com.zenlenex.feconnect;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start. Robolectric is the app's host: this points the app's outside addresses at
 * this machine, launches the manifest's launcher activity (or the activity named as the first
 * argument), grants the permissions the app asks for as a user would, and prints what is on the
 * screen each time it settles. Lines on standard input then act as a user:
 * "click TEXT", "type TEXT" (into the first edit box), "type HINT=TEXT", "back", "wait MILLIS".
 */
public class Start {

    /** Nothing listens here: the address of a service that cannot be reached. */
    static final String UNREACHABLE = "http://127.0.0.1:9/";

    public static void main(String[] args) {
        System.setProperty("feconnect.start", args.length > 0 ? args[0] : "");
        pointAddressesAt(UNREACHABLE);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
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
        System.setProperty("feconnect.drive", base + "gainspan/profile/mcu");
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            host.launch(System.getProperty("feconnect.start"));
            System.out.print(host.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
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
                        case "back":
                            host.back();
                            break;
                        case "wait":
                            host.waitFor(Long.parseLong(argument));
                            break;
                        default:
                            continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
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
