/*
 * Shows the app version and a list of the stored devices, skipping models MONO and MNXT. Each row
 * shows one device model. Tapping a row opens the detail screen for that device, and a log-out
 * handler clears stored login data and then closes the screen. The filtered device list and the
 * row list are built in the same order, so a clicked position indexes both.
 */
package com.zenlenex.feconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NPT_SettingsActivity extends Activity {
	
	/**
	 * Each entry is a two-element array: the device model and an empty second column.
	 */
	List<String[]> valuesList;
	ListView lvSettings;
	List<NPT_Device> drivesList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npt_activity_settings);
		
		TextView tvVersion = (TextView) this.findViewById(R.id.tvVersion);
		String versionName = NPT_DataUtils.getAppVersionDisplayString(this);
		tvVersion.setText(versionName);

        lvSettings = (ListView) findViewById(R.id.lvSettings);
        drivesList = new ArrayList<NPT_Device>();
        List<NPT_Device> allDevices = NPT_DataUtils.getAllDevices(this);
        for (NPT_Device device : allDevices) {
        	// The model check ignores case, so "mono" is skipped as well.
        	if (device.getModel().equalsIgnoreCase("MONO") || device.getModel().equalsIgnoreCase("MNXT")) continue;
        	drivesList.add(device);
        }

        // Capacity matches the filtered list, and position i here is device i in drivesList.
        valuesList = new ArrayList<String[]>(drivesList.size());
        for (int i = 0; i < drivesList.size(); i++) {
        	String[] line = {drivesList.get(i).getModel(), ""};
        	valuesList.add(line);
        }
        NPT_DefaultArrayAdapter adapter = new NPT_DefaultArrayAdapter(this, valuesList, true, R.drawable.button_custom);
        lvSettings.setAdapter(adapter);
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            	Intent settingsDetailIntent = new Intent(NPT_SettingsActivity.this, NPT_SettingsDetailActivity.class);
            	// The position maps straight to drivesList because the adapter shows valuesList in
            	// the same order with no extra rows.
            	settingsDetailIntent.putExtra("deviceId", drivesList.get(position).getDeviceId());
            	startActivity(settingsDetailIntent);
            }            
        });
	}
	
	/**
	 * Takes a View so it can serve as a button click handler.
	 */
	public void logOutButtonClicked(View view) {
		SharedPreferences.Editor prefs = getSharedPreferences("NPT_FEConnect", MODE_PRIVATE).edit();
		prefs.remove("guid");
		prefs.remove("update");
		// commit writes synchronously, so the keys are gone before the dialog appears.
		prefs.commit();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.reset_title)
		.setMessage(R.string.reset_message)
		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NPT_SettingsActivity.this.finish();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();  
	}

}
