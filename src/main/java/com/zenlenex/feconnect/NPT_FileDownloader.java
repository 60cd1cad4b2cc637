package com.zenlenex.feconnect;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * NPT_FileDownloader posts a JSON request to a url and writes the response to a private file
 *
 * Returns True when any data was received and False otherwise
 */

public class NPT_FileDownloader {

    Context context;

    /**
     *
     * @param downloadFileUrl url for the file
     * @param requestString request for the file in a json object
     * @param f_write location that the file is written to
     * @return boolean
     * @throws IOException
     */
    public boolean downloadFile(Context _context, String downloadFileUrl, String requestString, String f_write) throws IOException{
        boolean result = false;
        context = _context;

        URL url = null;
        HttpURLConnection httpcon = null;
        InputStream in = null;
        OutputStream outputStream = null;
        FileOutputStream fos = null;

        try {
            url = new URL(downloadFileUrl);
            httpcon = (HttpURLConnection) url.openConnection();

            httpcon.setDoInput(true);
            // Output must be enabled before connecting so that the request body can be written.
            httpcon.setDoOutput(true);
            httpcon.setRequestMethod("POST");

            httpcon.setRequestProperty("Content-Type", "application/json");

            httpcon.connect();

            outputStream = new BufferedOutputStream(httpcon.getOutputStream());

            // getBytes uses the platform default charset for the JSON body.
            outputStream.write(requestString.getBytes());
            outputStream.flush();

            in = httpcon.getInputStream();

            fos = context.openFileOutput(f_write, Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // result turns true only when at least one byte arrives; an empty response body
            // returns false.
            while ((bytesRead = in.read(buffer)) != -1) {
                result = true;
                fos.write(buffer, 0, bytesRead);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {

            // The streams are closed in the finally block; a failure while closing is thrown to
            // the caller.
            if (in != null) {
                in.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return result;
    }
}
