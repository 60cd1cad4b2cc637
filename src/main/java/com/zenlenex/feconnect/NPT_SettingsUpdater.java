/*
 * Builds an XML settings request from caller values and posts it on a background AsyncTask, then
 * reports the result on the UI thread. Each public method sets xmlRequest and requestType before
 * starting a new task that reads those fields when it runs, so a second call made before the first
 * task runs overwrites them. Success means the response body is not empty. Afterwards a
 * "settingsSavedNotification" local broadcast carries requestType, and a dialog may appear, so
 * context must be able to host a dialog and its application must be NPT_FEConnect.
 */
package com.zenlenex.feconnect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NPT_SettingsUpdater {
	
	/**
	 * These codes choose the dialog text in onPostExecute and are sent back in the broadcast
	 * extra.
	 */
	public static final int REQUEST_TYPE_SAVE = 0;
	public static final int REQUEST_TYPE_SWITCH_PUMPS = 1;
    public static final int REQUEST_TYPE_SAVE_GROUP_7 = 7;

	Context context;
	/**
	 * Shared with the background task, which reads these fields only when it runs.
	 */
	String xmlRequest;
	int requestType;
	
	public NPT_SettingsUpdater(Context context) {
		this.context = context;
	}
	
	/**
	 * Values are joined as-is, so each must already be valid XML text, and a null argument becomes
	 * the text "null".
	 */
	public void sendSettingsWithDataGrup(String GRUP, String DPSW, String FECN, String MTSW, String PMSW,
			String USNS, String UTHR, String UTMN, String UTSC, String ULPD, String USMI, String MXFQ,
			String MNFQ, String PSPT, String SSPT, String GAIN, String ITME, String TRNG, String ALTR,
			String ALTT, String LANG, String PTMD, String SN01, String SN02, String SN03, String SN04,
			String SN05, String SN06, String SN07, String SN08, String SN09, String SN10, String SN11,
			String SN12, String SN13) {
		
		// For this type, onPostExecute shows a dialog only if the current device has neither
		// surface firmware nor group 7.
		requestType = REQUEST_TYPE_SAVE;
		
		// ALTF is fixed at 1 between ALTT and LANG rather than taken from a parameter.
		xmlRequest = "<neptune_xml>" +
		"<GRUP>" + GRUP + "</GRUP>" +
		"<DPSW>" + DPSW + "</DPSW>" +
		"<FECN>" + FECN + "</FECN>" +
		"<MTSW>" + MTSW + "</MTSW>" +
		"<PMSW>" + PMSW + "</PMSW>" +
		"<USNS>" + USNS + "</USNS>" +
		"<UTHR>" + UTHR + "</UTHR>" +
		"<UTMN>" + UTMN + "</UTMN>" +
		"<UTSC>" + UTSC + "</UTSC>" +
		"<ULPD>" + ULPD + "</ULPD>" +
		"<USMI>" + USMI + "</USMI>" +
		"<MXFQ>" + MXFQ + "</MXFQ>" +
		"<MNFQ>" + MNFQ + "</MNFQ>" +
		"<PSPT>" + PSPT + "</PSPT>" +
		"<SSPT>" + SSPT + "</SSPT>" +
		"<GAIN>" + GAIN + "</GAIN>" +
		"<ITME>" + ITME + "</ITME>" +
		"<TRNG>" + TRNG + "</TRNG>" +
		"<ALTR>" + ALTR + "</ALTR>" +
		"<ALTT>" + ALTT + "</ALTT>" +
		"<ALTF>1</ALTF>" +
		"<LANG>" + LANG + "</LANG>" +
		"<PTMD>" + PTMD + "</PTMD>" +
		"<SN01>" + SN01 + "</SN01>" +
		"<SN02>" + SN02 + "</SN02>" +
		"<SN03>" + SN03 + "</SN03>" +
		"<SN04>" + SN04 + "</SN04>" +
		"<SN05>" + SN05 + "</SN05>" +
		"<SN06>" + SN06 + "</SN06>" +
		"<SN07>" + SN07 + "</SN07>" +
		"<SN08>" + SN08 + "</SN08>" +
		"<SN09>" + SN09 + "</SN09>" +
		"<SN10>" + SN10 + "</SN10>" +
		"<SN11>" + SN11 + "</SN11>" +
		"<SN12>" + SN12 + "</SN12>" +
		"<SN13>" + SN13 + "</SN13>" +		
		"</neptune_xml>";

		Log.i("SettingsUpdater", "xml: " + xmlRequest);
		new SendSettings().execute();
	}

    /**
     * The group number is fixed at 7, and this request type always shows a result dialog.
     */
    public void sendGroup7Settings(String USMI, String ULPD, String POLE, String SYSR, String ACCL, String BPDT) {
        xmlRequest = "<neptune_xml>" +
                "<GRUP>7</GRUP>" +
                "<USMI>" + USMI + "</USMI>" +
                "<ULPD>" + ULPD + "</ULPD>" +
                "<POLE>" + POLE + "</POLE>" +
                "<SYSR>" + SYSR + "</SYSR>" +
                "<ACCL>" + ACCL + "</ACCL>" +
                "<BPDT>" + BPDT + "</BPDT>" +
                "</neptune_xml>";

        requestType = REQUEST_TYPE_SAVE_GROUP_7;
        Log.i("SettingsUpdater", "group 7: " + xmlRequest);
        new SendSettings().execute();
    }

	/**
	 * Sends group 0 with ALTF set to 1, and the result sends an extra "pumpsSwitchedNotification"
	 * broadcast.
	 */
	public void sendSwitchPumpsRequest(String ALTF) {
		requestType = REQUEST_TYPE_SWITCH_PUMPS;
		xmlRequest = "<neptune_xml>" +
				"<GRUP>0</GRUP>" +
				"<ALTF>1</ALTF>" +
				"</neptune_xml>";
		new SendSettings().execute();
	}

	private class SendSettings extends AsyncTask <Void, Void, Void> {
		/**
		 * Starts false and stays false if an IOException is thrown before the response is read.
		 */
		private boolean success;
		
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
	    protected Void doInBackground(Void... params) {
	    	try {
	    		URL myUrl = new URL(NPT_Constants.XML_HOST);
	            // openConnection does not connect yet; connect below opens the socket after the
	            // method and headers are set.
	            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
	            connection.setDoInput(true);
	            connection.setDoOutput(true);
	            connection.setRequestMethod("POST");
	            connection.setRequestProperty("Content-Type", "application/json");
	            connection.connect();
	            OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
	            // getBytes uses the platform default charset, which is UTF-8 on Android.
	            outputStream.write(xmlRequest.getBytes());
	            outputStream.flush();
	            // must read input stream to complete POST
	            InputStream inputStream = connection.getInputStream();
	            // HttpURLConnection throws an IOException here for error status codes of 400 and
	            // above, which skips the success check.
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	            String line;
	            StringBuffer buffer = new StringBuffer();
	            // readLine drops line breaks, which does not matter because only the length is
	            // checked.
	            while ((line = bufferedReader.readLine()) != null) {
	            	buffer.append(line);
	            }
	            if (buffer.toString().length() > 0) {
	            	success = true;
	            }
	            else {
	            	success = false;
	            }
	            try {
	                // Waits 100 ms before the task hands control back to the UI thread.
	                Thread.sleep(100);
	            } catch (Exception e) {
	                Log.i("XMLDownloader", "problem sleeping");
	                e.printStackTrace();
	            }
	    	} catch (IOException e) {
				e.printStackTrace();
			}
	    	return null;
	    }

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			String title = "";
			String message = "";
			boolean showAlertDialog = true;
			// The cast fails unless the application class is NPT_FEConnect.
			NPT_FEConnect appState = (NPT_FEConnect) context.getApplicationContext();
			
			// Example: a SAVE on a device with hasGroup7 true matches neither branch, so no dialog
			// is shown, but the broadcast below is still sent.
			if (requestType == REQUEST_TYPE_SAVE_GROUP_7 || (requestType == REQUEST_TYPE_SAVE && !(appState.currentDeviceData.isSurfaceFirmware || appState.currentDeviceData.hasGroup7))) {
				if (success) {
					title = context.getString(R.string.settings_updated_title);
					message = context.getString(R.string.settings_updated_message);
				}
				else {
					title = context.getString(R.string.settings_not_updated_title);
					message = context.getString(R.string.settings_not_updated_message);
				}
			}
			else if (requestType == REQUEST_TYPE_SWITCH_PUMPS) {
				if (success) {
					title = context.getString(R.string.pumps_switched_title);
					message = context.getString(R.string.pumps_switched_message);
				}
				else {
					title = context.getString(R.string.pumps_not_switched_title);
					message = context.getString(R.string.pumps_not_switched_message);
				}				
				// This broadcast is sent whether or not the switch succeeded, and before the
				// general one.
				Intent intent = new Intent("pumpsSwitchedNotification");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			else {
				showAlertDialog = false;
			}
			
			// Every request type sends this broadcast, and receivers tell them apart by the
			// requestType extra.
			Intent response = new Intent("settingsSavedNotification");
			response.putExtra("requestType", requestType);
			LocalBroadcastManager.getInstance(context).sendBroadcast(response);
			
			if (showAlertDialog) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 
				alertDialogBuilder.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
				AlertDialog alertDialog = alertDialogBuilder.create();
		 
				alertDialog.show();
			}
		}
	}

}
