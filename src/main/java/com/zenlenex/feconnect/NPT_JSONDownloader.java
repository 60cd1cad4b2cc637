package com.zenlenex.feconnect;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * NPT_JSONDownloader posts a JSON request to a url and returns the response body
 *
 * On failure it returns the name of the exception caught, "UnsupportedEncodingException" or
 * "IOException", which the callers compare against
 */

public class NPT_JSONDownloader {

    /**
     * @param jsonUrl url of the service
     * @param requestString request in a json object
     * @return the response body, or the name of the exception caught
     * @throws IOException when closing a stream fails
     */
    public String getJSON(String jsonUrl, String requestString) throws IOException {
        InputStream in = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(jsonUrl);
            // The cast holds for http and https urls.
            HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();

            httpcon.setDoInput(true);
            httpcon.setDoOutput(true);
            httpcon.setRequestMethod("POST");
            httpcon.setRequestProperty("Content-Type", "application/json");
            httpcon.connect();

            outputStream = new BufferedOutputStream(httpcon.getOutputStream());
            // The body is UTF-8, the default encoding for JSON.
            outputStream.write(requestString.getBytes("UTF-8"));
            outputStream.flush();

            // An HTTP error status makes getInputStream throw, which returns "IOException".
            in = httpcon.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so the result is the lines joined with nothing between
            // them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Callers tell a failure from a body by this exact text, so keep these strings in step
            // with them.
            return "UnsupportedEncodingException";
        } catch (IOException e) {
            e.printStackTrace();
            return "IOException";
        } finally {
            if (in != null) {
                in.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
