/*
 * Posts the user guid on a background thread and streams the reply straight into the app's
 * internal.db file. onPreExecute and onPostExecute run on the main thread and notify the optional
 * listener around the work. doInBackground reports success only for an HTTP 200 reply with at
 * least one byte. onPostExecute records that result and deletes the file on failure before telling
 * the listener.
 */
package com.zenlenex.feconnect.bt.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlenex.feconnect.bt.interfaces.DownloadTaskEventListener;
import com.zenlenex.feconnect.bt.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the current internal database for the user's guid to filesDir/internal.db, where
 * InternalDatabaseHelper takes it up the next time it opens. The listener's onPostExecute runs
 * whether the download succeeded or not; getDbWebServiceWasSuccessful tells which.
 */
public class DatabaseDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * The field name does not clash with java.net.URL: in new URL(URL) the first is the class and
     * the second is this string.
     */
    private static final String URL = Constants.WEB_SERVICE_BASE_URL + "DownloadDatabase";

    private Context mContext;
    private String mGuid;
    private DownloadTaskEventListener mListener;
    private boolean mDbWebServiceWasSuccessful;

    public DatabaseDownloadTask(Context context, String guid, DownloadTaskEventListener listener) {
        mContext = context;
        mGuid = guid;
        mListener = listener;
    }

    public boolean getDbWebServiceWasSuccessful() {
        return mDbWebServiceWasSuccessful;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File destination = new File(mContext.getFilesDir(), "internal.db");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(URL).openConnection();
            // Must be set before getOutputStream so the connection may carry a request body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // A timeout surfaces as an IOException and so ends in a false result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            // Sends {"userguid": guid}. Closing the writer flushes it before the response code is
            // read.
            writer.write(new JSONObject().put("userguid", mGuid).toString());
            writer.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("DatabaseDownloadTask", "Server returned HTTP " + connection.getResponseCode());
                return false;
            }
            long total = 0;
            InputStream input = connection.getInputStream();
            // Opening the stream truncates any existing internal.db, so from here a failed read
            // leaves a partial file that onPostExecute removes.
            OutputStream output = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                }
            } finally {
                output.close();
                input.close();
            }
            // A 200 reply with an empty body counts as failure.
            return total > 0;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the early return for a non-200 code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Stored before the listener runs, so getDbWebServiceWasSuccessful already answers
        // correctly inside its onPostExecute.
        mDbWebServiceWasSuccessful = result;
        if (!result) {
            // A partial or empty file must not replace the database that works.
            new File(mContext.getFilesDir(), "internal.db").delete();
        }
        if (mListener != null) {
            mListener.onPostExecute();
        }
    }
}
