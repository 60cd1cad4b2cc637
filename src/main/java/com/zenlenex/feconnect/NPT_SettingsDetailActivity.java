/*
 * Lists the downloads stored for one device, whose id must come in the "deviceId" extra. Each row
 * shows a version and its formatted release date. If the intent has no extras, getExtras returns
 * null and onCreate throws.
 */
package com.zenlenex.feconnect;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class NPT_SettingsDetailActivity extends Activity {
	
	List<String[]> valuesList;
	ListView lvSettingsDetail;
	List<NPT_Download> downloadsList;
	String deviceId;
	int downloadIndex;
	NPT_Device device;
	String version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npt_activity_settings_detail);
		
		Bundle extras = getIntent().getExtras();
		deviceId = extras.getString("deviceId");
		
        lvSettingsDetail = (ListView) findViewById(R.id.lvSettingsDetail);
        // Row order is the order returned here, one row per download.
        downloadsList = NPT_DataUtils.getDownloadsArray(this, deviceId);

        valuesList = new ArrayList<String[]>(downloadsList.size());
        for (int i = 0; i < downloadsList.size(); i++) {
        	// For a version "2.1" this builds "V 2.1  (" followed by the released label, a space,
        	// the formatted publish date and ")".
        	String versionString = "V " + downloadsList.get(i).getVersion() + "  (" + getString(R.string.released) + " " + NPT_DataUtils.dateStringFromString(downloadsList.get(i).getPublishDate()) + ")";
        	// The second column is left empty, matching the rows on the settings list.
        	String[] line = {versionString, ""};
        	valuesList.add(line);
        }
        NPT_DefaultArrayAdapter adapter = new NPT_DefaultArrayAdapter(this, valuesList, false, R.drawable.button_custom);
        lvSettingsDetail.setAdapter(adapter);
	}

}
