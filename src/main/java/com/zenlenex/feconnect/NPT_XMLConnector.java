/*
 * Asks the drive over HTTP to open a TCP connection back to this device for a firmware transfer.
 * requestConnection POSTs a small XML body and reports success when the drive's reply starts with
 * a non-zero byte.
 */
package com.zenlenex.feconnect;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NPT_XMLConnector {

    /**
     * Returns false on any IOException during the request, which is only logged; only closing the
     * streams can throw to the caller.
     */
    public static boolean requestConnection(Context context, String url, long byteSize) throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        boolean requestSucceeded = false;

        try {
            // Setup the connection
            HttpURLConnection urlConnection;
            URL myURL = new URL(url);
            urlConnection = (HttpURLConnection) myURL.openConnection ();
            urlConnection.setDoInput(true); // this is true by default, but it does not hurt to explicitly set it
            urlConnection.setDoOutput (true);
            // Connecting and reading each give up after 10 seconds.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // connect to the server
            urlConnection.connect();

            // send the output to the drive
            String ipAddress = NPT_NetworkUtils.getIpAddress(context);
            String outputString =
                    "<neptune_xml><GRUP>1</GRUP><TCP0>1</TCP0><IPAD>" + ipAddress.substring(ipAddress.lastIndexOf('.') + 1) + "</IPAD><BYTE>" + byteSize + "</BYTE></neptune_xml>";
            outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outputStream.write(outputString.getBytes());
            outputStream.flush();

            // receive the input from the drive
            inputStream = urlConnection.getInputStream();
            int byte1 = inputStream.read();
            // read() returns -1 at the end of the stream, so an empty reply, like a first byte of
            // 0, counts as failure.
            if (byte1 > 0) {
                requestSucceeded = true;
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null) {inputStream.close();}
            if (outputStream != null) {outputStream.close();}
        }
        return requestSucceeded;
    }
}
