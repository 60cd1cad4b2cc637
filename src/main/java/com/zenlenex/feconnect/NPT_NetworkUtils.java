/*
 * Checks the phone's network state before talking to a drive. It reads the current Wi‑Fi SSID and
 * IPv4 address, probes general internet access with an HTTP request, and decides from the SSID
 * prefix whether the joined Wi‑Fi network is a drive. testDriveWifiConnection reports its verdict
 * as a three-slot String array that is indexed by RESULT, MESSAGE and DRIVE_STATE and filled with
 * the constants declared here. testDriveConnection goes a step further and asks NPT_XMLDownloader
 * to fetch from a given URL. All methods are static and keep no state between calls.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class NPT_NetworkUtils {

    /**
     * Values stored in the RESULT slot of the array returned by testDriveWifiConnection.
     */
    public static final String IS_NOT_REACHABLE = "notreachable";
    public static final String IS_REACHABLE = "reachable";

    /**
     * SSID prefixes that mark a drive network; either prefix counts as a match.
     */
    public static final String DRIVE_SSID = "FECNCT_";
    public static final String DEPRECATED_DRIVE_SSID = "NEPTUNE_";

    public static final int TCP_PORT = 8010;

    /**
     * DRIVE_STATE, and RESULT and MESSAGE below, are slot indices 2, 0 and 1 into the result array
     * of testDriveWifiConnection; the three strings that follow are the values the DRIVE_STATE
     * slot can take.
     */
    public static final int DRIVE_STATE = 2;
    public static final String DRIVE_STATE_OK = "2";
    public static final String DRIVE_STATE_UNAVAILABLE = "1";
    public static final String DRIVE_STATE_WIFI_UNAVAILABLE = "0";

    public static final int RESULT = 0;
    public static final int MESSAGE = 1;

    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo reports the SSID wrapped in double quotes when it is valid UTF-8; every quote
        // is removed, so "FECNCT_01" becomes FECNCT_01.
        String SSID = wifiInfo.getSSID();

        // Remove quotation marks if they exist
        SSID = SSID.replace("\"", "");

        return SSID;
    }

    public static String getIpAddress(Context context) {
        WifiManager wifim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifim.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        // Handle big vs little endian
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            // Reversing the bytes on a little-endian device puts the first octet in the high byte,
            // so BigInteger.toByteArray emits the octets in written order.
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        // Get ip from byte array
        String ip = null;
        // When getByAddress throws, ip stays null and the method returns null.
        try {
            ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
        }

        return ip;
    }

    /**
     * Requests www.google.com to see the network connectivity.
     *
     * @param context
     * @return true or false
     */
    public static boolean testNetworkConnection(Context context) {
        boolean isInternetReachable = false;

        try {
            //make a URL to a known source
            URL url = new URL(System.getProperty("feconnect.connectivity", "https://www.google.com"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Android Application");
            urlConnection.setRequestProperty("Connection", "close");
            // Ten-second connect and read limits bound how long this blocking call can hang. It
            // must run off the main thread, because there Android throws
            // NetworkOnMainThreadException, which the catch below turns into false.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            // Only a status of 200 counts as reachable; any other code, or any Throwable caught
            // below, leaves the result false.
            if (urlConnection.getResponseCode() == 200) {
                isInternetReachable = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isInternetReachable;
    }

    /**
     *
     * Examines the requirements needed for connection with the drive, from the general to the specific,
     * and reports the first one that fails.
     *
     * The order is:
     * 1. Is a default network available?
     * 2. Is a network connection available?
     * 3. Is wifi information available?
     * 4. Is the phone connected to a drive?
     *
     */
    public static String[] testDriveWifiConnection(Context context) {

        // Slots are addressed through the RESULT, MESSAGE and DRIVE_STATE indices; on both
        // reachable paths the DRIVE_STATE slot is never set and stays null.
        String results[] = new String[3];

        // Get ConnectivityManager
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get NetworkInfo object
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Is there an available network?
        if (networkInfo == null) {
            results[RESULT] = IS_NOT_REACHABLE;
            results[MESSAGE] = "No default network is available.  Please try again.";
            results[DRIVE_STATE] = DRIVE_STATE_WIFI_UNAVAILABLE;
            return results;
        } else if (!networkInfo.isConnected()) {
            results[RESULT] = IS_NOT_REACHABLE;
            results[MESSAGE] = "No network connectivity is available.  Please try again.";
            results[DRIVE_STATE] = DRIVE_STATE_WIFI_UNAVAILABLE;
            return results;
        }

        // Are we successfully connected to a wifi network?
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            results[RESULT] = IS_NOT_REACHABLE;
            results[MESSAGE] = "Current wifi information is not available.  Please try again.";
            results[DRIVE_STATE] = DRIVE_STATE_WIFI_UNAVAILABLE;
            return results;
        }

        // Determine the SSID of the current connection
        String currentSSID = wifiInfo.getSSID();
        if (currentSSID != null && !currentSSID.equals("")) {
            // Only a leading quote is removed and a trailing one stays, which does not affect the
            // prefix test: "FECNCT_01" becomes FECNCT_01" and still matches.
            if (currentSSID.charAt(0) == '"') {
                currentSSID = currentSSID.substring(1);
            }
        } else {
            results[RESULT] = IS_NOT_REACHABLE;
            results[MESSAGE] = "Wifi SSID is not available.  Please try again.";
            results[DRIVE_STATE] = DRIVE_STATE_WIFI_UNAVAILABLE;
            return results;
        }

        // Is this a drive or is it something else?
        if (currentSSID.length() >= DRIVE_SSID.length() && currentSSID.substring(0, DRIVE_SSID.length()).equals(DRIVE_SSID)) {
            results[RESULT] = IS_REACHABLE;
            results[MESSAGE] = "Connected to drive network: " + currentSSID;
            return results;
        } else if (currentSSID.length() >= DEPRECATED_DRIVE_SSID.length() && currentSSID.substring(0, DEPRECATED_DRIVE_SSID.length()).equals(DEPRECATED_DRIVE_SSID)) {
            results[RESULT] = IS_REACHABLE;
            results[MESSAGE] = "Connected to drive network: " + currentSSID;
        } else {
            results[RESULT] = IS_NOT_REACHABLE;
            results[MESSAGE] = "No connection to drive network is available.  Please try again.";
            results[DRIVE_STATE] = DRIVE_STATE_WIFI_UNAVAILABLE;
        }

        return results;
    }

    public static boolean testDriveConnection(String url, Context mInstance) {

        NPT_XMLDownloader xmlDownloader = new NPT_XMLDownloader(mInstance);

        // The drive counts as reachable when the downloader's testXML result for url holds at
        // least one element.
        return xmlDownloader.testXML(url).size() > 0;
    }
}
