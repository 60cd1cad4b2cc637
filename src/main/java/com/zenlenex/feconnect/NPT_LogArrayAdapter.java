package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter used to provide views for the fault and config logs screen
 */
public class NPT_LogArrayAdapter extends ArrayAdapter<List<NPT_Log>> {

    // Context to use for getting resources, etc
    private final Context context;

    // Array to hold values for the table
    private List<List<NPT_Log>> valuesArray;

    // Whether to show fault logs or config logs
    private boolean showFaultLogs;

    // Used to get the configuration descriptions of the current device
    private NPT_FEConnect feConnect;

    // Row types
    private final int ROW_TYPE_TOGGLE = 0, ROW_TYPE_LOG = 1;

    // ViewHolder
    class ViewHolder {
        /**
         * Only the fields for the row's own type are filled. Toggle rows leave the title fields
         * null, and log rows leave rgToggle null.
         */
        public RadioGroup rgToggle;
        public TextView tvLogTitle;
        public TextView tvLogSubtitle;
    }

    /**
     * Constructor
     * @param context The current context
     * @param values List of values to populate rows with
     */
    public NPT_LogArrayAdapter(Context context, List<List<NPT_Log>> values, NPT_FEConnect feConnect, boolean showFaultLogs) {
        // values holds fault logs at index 0 and config logs at index 1. Both getCount and getView
        // read them by these indexes.
        super(context, R.layout.npt_row_default, values);
        this.context = context;
        this.valuesArray = values;
        this.feConnect = feConnect;
        this.showFaultLogs = showFaultLogs;
    }

    public boolean getShowFaultLogs() {
        return showFaultLogs;
    }

    /**
     * In fault mode the count is the toggle row plus one row per fault log. For example, 5 fault
     * logs give 6 rows, and a missing fault list gives just the toggle. In config mode the count
     * is the config list's own size, or 1 when that list is missing.
     */
    @Override
    public int getCount() {
        int count = 1;

        // Check which logs to show based on whether we're showing fault logs
        if (showFaultLogs) {

            if (valuesArray.size() > 0) {
                count += valuesArray.get(0).size();
            }

        } else {

            if (valuesArray.size() > 1) {
                count = valuesArray.get(1).size();
            }
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set up the inflater and row type
        int rowType = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        // Check for an existing view
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Determine the type of view we need to create based on this row
            switch (rowType) {

                case ROW_TYPE_TOGGLE:

                    // Log toggle row
                    convertView = inflater.inflate(R.layout.npt_row_log_toggle, parent, false);

                    // Add views to the ViewHolder
                    viewHolder.rgToggle = (RadioGroup)convertView.findViewById(R.id.rgToggle);

                    // Assign the OnCheckChangeListener for the toggle
                    viewHolder.rgToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        // The showFaultLogs checks below mean re-selecting the current button
                        // neither clears the list nor broadcasts again.
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            // Check which button is checked
                            if (group.getCheckedRadioButtonId() == R.id.scbFaultLogs) {

                                // Check if showFaultLogs needs updated
                                if (!showFaultLogs) {
                                    showFaultLogs = true;
                                    // The adapter never refills itself after clear(). The
                                    // logToggleNotification broadcast is the only signal that new
                                    // values are needed.
                                    clear();
                                    notifyDataSetChanged();

                                    // Notify fragment of change
                                    Intent intent = new Intent("logToggleNotification");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }

                            } else if (group.getCheckedRadioButtonId() == R.id.scbConfigLogs) {

                                // Show config logs when selected
                                if (showFaultLogs) {
                                    showFaultLogs = false;
                                    clear();
                                    notifyDataSetChanged();

                                    // Notify fragment of change
                                    Intent intent = new Intent("logToggleNotification");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            }

                            group.invalidate();
                        }
                    });

                    break;

                case ROW_TYPE_LOG:

                    // Log title row
                    convertView = inflater.inflate(R.layout.npt_row_log, parent, false);

                    // Add views to the ViewHolder
                    viewHolder.tvLogTitle = (TextView)convertView.findViewById(R.id.tvLogTitle);
                    viewHolder.tvLogSubtitle = (TextView)convertView.findViewById(R.id.tvLogSubtitle);

                    break;
            }

            // Tagging the holder lets a recycled view skip findViewById. The two view types keep
            // toggle and log views from being swapped.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Fill in the log rows (position 0 is the toggle)
        if (position > 0) {

            // Position 0 is the toggle and needs no data. Fault mode reads the fault list at
            // position - 1, so position 3 shows the third fault log.
            if (showFaultLogs) {

                // Get the current log, making sure to subtract 1 from the position in order to offset for the fault/config toggle we added to the top of the list
                NPT_Log log = valuesArray.get(0).get(position - 1);

                // Get the fault code description and set the labels
                List<String> faultCodeDescription = log.getFaultCodeDescription(log.getFaultCode(), 0, getContext());
                // The description list must hold a title at index 0 and a subtitle at index 1.
                viewHolder.tvLogTitle.setText(faultCodeDescription.get(0));
                viewHolder.tvLogSubtitle.setText(faultCodeDescription.get(1));

            } else {

                // Get the config code description from FEConnect
                List<String> configCodeDescription = feConnect.currentDeviceData.getConfigCodeDescription(position);

                // Check that we got a valid description
                if (configCodeDescription != null && configCodeDescription.size() > 0) {

                    // Set the config description title/subtitle
                    viewHolder.tvLogTitle.setText(configCodeDescription.get(0));

                    // Every entry after index 0 becomes one subtitle line ending in a newline, so
                    // ["A","B","C"] gives "B\nC\n". A one-entry description gives an empty
                    // subtitle. A null or empty description leaves the recycled view's previous
                    // text in place.
                    String subtitle = "";
                    for (int i = 1; i < configCodeDescription.size(); i++) {
                        subtitle += configCodeDescription.get(i) + "\n";
                    }

                    viewHolder.tvLogSubtitle.setText(subtitle);
                }
            }
        }

        return convertView;
    }

    /**
     * Set the values
     * @param values New values
     */
    public void setValues(List<List<NPT_Log>> values) {
        // This only swaps the reference. Callers must call notifyDataSetChanged for the list to
        // redraw.
        this.valuesArray = values;
    }

    @Override
    public int getViewTypeCount() {
        /**
         * 0: Log toggle row
         * 1: Log row
         */
        return 2;
    }

    /**
     * Row 0 is always the toggle. Returned types must stay within 0..getViewTypeCount()-1 for view
     * recycling.
     */
    @Override
    public int getItemViewType(int position) {
        /**
         * Return the approprate row type
         * 0: Toggle - Position 0
         * 1: Log - All other positions
         */
        int rowType;
        if (position == 0) {
            rowType = ROW_TYPE_TOGGLE;
        } else {
            rowType = ROW_TYPE_LOG;
        }

        return rowType;
    }
}
