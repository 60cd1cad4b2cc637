package com.zenlenex.feconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Lets the user pick one setup value, either from a list of choices or on a picker for the off
 * time, prime delay, alternator time or broken pipe detect time. When the screen closes, the value
 * goes back to the caller as the "selectedData" extra.
 */
public class NPT_SetupDetailActivity extends Activity {

    private List<String> selectionArray;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npt_activity_setup_detail);

        Intent intent = getIntent();
        // The list is used as given by every adapter below and by finish().
        selectionArray = intent.getStringArrayListExtra("selectionArray");
        ((TextView) findViewById(R.id.tvNavTitle)).setText(intent.getStringExtra("navTitle"));
        ListView lvSetupDetail = (ListView) findViewById(R.id.lvSetupDetail);

        // The picker screens get the current value as the only list entry.
        if (intent.getBooleanExtra("isOffTime", false)) {
            adapter = new NPT_SetupDetailOfftimeArrayAdapter(this, selectionArray);
        } else if (intent.getBooleanExtra("isPrimeDelay", false)) {
            adapter = new NPT_SetupDetailPrimeDelayArrayAdapter(this, selectionArray);
        } else if (intent.getBooleanExtra("isAlternatorTime", false)) {
            adapter = new NPT_SetupDetailAlternatorArrayAdapter(this, selectionArray);
        } else if (intent.getBooleanExtra("isBrokenPipeDetectTime", false)) {
            adapter = new NPT_SetupDetailBrokenPipeDetectTimeArrayAdapter(this, selectionArray);
        } else {
            final NPT_SetupDetailArrayAdapter listAdapter = new NPT_SetupDetailArrayAdapter(this,
                    selectionArray, intent.getIntExtra("selectedIndex", -1));
            lvSetupDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listAdapter.setSelectedIndex(position);
                    // Redraws the rows so they show the new choice.
                    listAdapter.notifyDataSetChanged();
                }
            });
            adapter = listAdapter;
        }
        lvSetupDetail.setAdapter(adapter);
    }

    /**
     * Hands the chosen value back however the screen is left; a list with nothing chosen returns
     * no result.
     */
    @Override
    public void finish() {
        // finish() is overridden so every way of leaving the screen, Back or a call to finish(),
        // goes through this.
        String selectedData = null;
        if (adapter instanceof NPT_SetupDetailOfftimeArrayAdapter) {
            selectedData = ((NPT_SetupDetailOfftimeArrayAdapter) adapter).getOffTime();
        } else if (adapter instanceof NPT_SetupDetailPrimeDelayArrayAdapter) {
            selectedData = ((NPT_SetupDetailPrimeDelayArrayAdapter) adapter).getPrimeDelay();
        } else if (adapter instanceof NPT_SetupDetailAlternatorArrayAdapter) {
            selectedData = ((NPT_SetupDetailAlternatorArrayAdapter) adapter).getHours();
        } else if (adapter instanceof NPT_SetupDetailBrokenPipeDetectTimeArrayAdapter) {
            selectedData = ((NPT_SetupDetailBrokenPipeDetectTimeArrayAdapter) adapter).getBrokenPipeDetectTime();
        } else if (adapter instanceof NPT_SetupDetailArrayAdapter) {
            int selectedIndex = ((NPT_SetupDetailArrayAdapter) adapter).getSelectedIndex();
            // -1, or an index past the end of the list, gives no value.
            if (selectedIndex >= 0 && selectedIndex < selectionArray.size()) {
                selectedData = selectionArray.get(selectedIndex);
            }
        }
        // With no value no result is set, so the caller gets RESULT_CANCELED.
        if (selectedData != null) {
            Intent data = new Intent();
            data.putExtra("selectedData", selectedData);
            // The result has to be set before super.finish() to reach the caller.
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
