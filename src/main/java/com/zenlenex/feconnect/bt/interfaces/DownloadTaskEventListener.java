/*
 * Callbacks for a download task's start, its integer progress updates and its finish.
 */
package com.zenlenex.feconnect.bt.interfaces;

public interface DownloadTaskEventListener {
    public void onPreExecute();
    public void onProgressUpdate(Integer progress);
    public void onPostExecute();
}
