/*
 * Downloads each firmware file in a list on a background thread, saves it in the activity's
 * private files directory and stores the saved path back on the database record. doInBackground
 * walks the list and calls downloadFile for each entry. downloadFile POSTs a JSON body with the
 * user and file guids, streams the reply to disk and publishes progress scaled so that the whole
 * list spans 0 to 100. The UI-thread callbacks pass start, progress and finish on to the listener
 * when one is set.
 */
package com.zenlenex.feconnect.bt.webservices;

import android.os.AsyncTask;
import android.util.Log;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.interfaces.DownloadTaskEventListener;
import com.zenlenex.feconnect.bt.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * The endpoint can be replaced through this system property; otherwise the built-in default is
     * used.
     */
    private static final String URL = System.getProperty("feconnect.service.firmware", "https://tools.firmware-vendor.example/FEConnect.Service/RestService.svc/DownloadUpdate");

    private BaseActivity mActivity;
    private DownloadTaskEventListener mListener;
    private List<FirmwareFile> mFirmwareFiles;
    private String mUserGuid;

    public FirmwareDownloadTask(BaseActivity activity, String userGuid,
                                List<FirmwareFile> firmwareFile, DownloadTaskEventListener listener) {
        mUserGuid = userGuid;
        mActivity = activity;
        mListener = listener;
        mFirmwareFiles = firmwareFile;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Size is a float so that 100 / size keeps its fraction: with 3 files each file gets a
        // 33.33 share of the progress bar.
        float size = mFirmwareFiles.size();
        if (size > 0) {
            float ratio = 100 / size;

            for (int i = 0; i < size; i++) {
                try {
                    FirmwareFile firmwareFile = mFirmwareFiles.get(i);
                    // A null or empty path means the download failed or was cancelled, so the
                    // record is left unchanged and the loop moves on to the next file.
                    String filePath = downloadFile(firmwareFile, i, ratio);
                    if (StringUtils.isNotEmpty(filePath)) {
                        Log.e("FirmwareDownloadTask", "File path: " + filePath);
                        firmwareFile.setFilePath(filePath);
                        mActivity.getAppDbHelper().getFirmwareFileDao().update(firmwareFile);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // The result is always null, and onPostExecute does not use it.
        return null;
    }

    private String downloadFile(FirmwareFile firmwareFile, int position, float ratio) {
        String filePath = null;

        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            Log.e("FirmwareDownloadTask", "UUID: " + firmwareFile.getGuid());
            Log.e("FirmwareDownloadTask", "Name: " + firmwareFile.getName());
            // Putting the guid in front of the base name keeps files that share a name apart: guid
            // abc with name C:\fw\app.bin becomes abcapp.bin.
            String fileName = firmwareFile.getGuid() + getFileName(firmwareFile.getName());

            connection = (HttpURLConnection) new URL(URL).openConnection();
            // Output must be enabled before the JSON body can be written to the request.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            Log.d("FirmwareDownloadTask", "====connect====");
            JSONObject object = new JSONObject();
            object.put("userguid", mUserGuid);
            object.put("fileguid", firmwareFile.getGuid());
            // Closing the writer sends the body before getResponseCode waits for the reply.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(object.toString());
            writer.close();
            int responseCode = connection.getResponseCode();
            Log.d("FirmwareDownloadTask", "responseCode: " + responseCode);
            if (HttpURLConnection.HTTP_OK != responseCode) {
                Log.e("FirmwareDownloadTask", "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                // Any status other than 200 returns null, and no file is created.
                return filePath;
            }
            // The content length is -1 when the server does not send it, so byte-based progress is
            // skipped.
            int fileLength = connection.getContentLength();
            Log.d("FirmwareDownloadTask", "fileLength: " + fileLength);
            input = connection.getInputStream();
            output = new FileOutputStream(new File(mActivity.getFilesDir(), fileName));
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // On cancel the method returns null, and finally still closes the partly written
                // file.
                if (isCancelled()) {
                    input.close();
                    return filePath;
                }
                total += count;
                if (fileLength > 0) {
                    // Progress is this file's offset plus its own share: ratio 50, position 1, 512
                    // of 1024 bytes gives 25 + 50 = 75.
                    int value = (int) ((total * ratio / fileLength) + (position * ratio));
                    publishProgress(value);
                }
                output.write(data, 0, count);
            }
            // When the length is unknown, progress jumps to the end of this file's share once the
            // copy is done: position 0 with ratio 50 gives 50.
            if (fileLength <= 0) {
                int value = (int) ((position + 1) * ratio);
                publishProgress(value);
            }
            // The path is set only after the whole stream has been copied, so any earlier exit
            // returns null.
            filePath = new File(mActivity.getFilesDir(), fileName).getAbsolutePath();
            Log.d("FirmwareDownloadTask", "====Write file successfully====");
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            // Close errors are ignored so that disconnect still runs.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return filePath;
    }

    // Strips the directory part of a Windows or Unix style path.
    private String getFileName(String path) {
        // Backslashes are checked first; with no separator, position stays -1 and substring(0)
        // returns the whole string, e.g. fw/a.bin gives a.bin.
        int position = path.lastIndexOf("\\");
        if (position < 0) {
            position = path.lastIndexOf("/");
        }
        return path.substring(position + 1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("FirmwareDownloadTask", "====START====");
        if (null != mListener) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (null != mListener) {
            mListener.onPostExecute();
        }
        Log.e("FirmwareDownloadTask", "====STOP====");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (null != mListener) {
            // Only the first value is passed on, because publishProgress is always called with one
            // value.
            mListener.onProgressUpdate(values[0]);
        }
    }
}
