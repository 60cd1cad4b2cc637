package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter used to provide views for the monitoring screen
 */
public class NPT_MonitoringArrayAdapter extends ArrayAdapter<List<List<String>>> {

    // Bool for tracking if pressure data should be displayed
    private boolean shouldShowPressure;

    // Bool for tracking if alternator data should be displayed
    private boolean shouldShowAlternator;

    // Bool for tracking whether to show the switch pumps button
    private boolean shouldShowSwitchPumpsButton;

    // Bool indicating psi or bar for pressure
    private boolean pressureUnitsArePsi;

    // Whether application is running on a tablet
    private final boolean isTablet;

    // Context to use for getting resources, etc
    private final Context context;

    // Array to hold values for the table
    private final List<List<List<String>>> valuesArray;

    // Bool to keep track of whether this is a pressure transducer or sensor
    private boolean sensorTypeIsTransducer;

    // Row types
    private final int ROW_TYPE_MONITORING = 0;

    // ViewHolder
    class ViewHolder {
        public LinearLayout llFault;
        public TextView tvFaultLabel;
        public TextView tvHzValue;
        public TextView tvRpmValue;
        public TextView tvInputValue;
        public TextView tvOutputRedValue;
        public TextView tvOutputYellowValue;
        public TextView tvOutputBlackValue;
        public TextView tvPressureLabel;
        public LinearLayout llPressure;
        public TextView tvPressureValue;
        public TextView tvPressureUnits;
        public TextView tvAlternatorLabel;
        public RelativeLayout rlAlternator;
        public TextView tvPump1Label;
        public TextView tvPump1Value;
        public TextView tvPump2Label;
        public TextView tvPump2Value;
        public TextView tvSwitchingLabel;
        public TextView tvSwitchingValue;
        public TextView tvSwitchPumps;
    }

    /**
     * Constructor
     * @param context The current context
     * @param values List of values to populate rows with
     */
    public NPT_MonitoringArrayAdapter(Context context, List<List<List<String>>> values, boolean isTablet) {
        // The layout given to the superclass is not used for rows, because getView inflates its
        // own layout.
        super(context, R.layout.npt_row_default, values);
        this.context = context;
        this.valuesArray = values;
        this.isTablet = isTablet;
    }

    /**
     * These flags take effect only on the next getView, so call notifyDataSetChanged after
     * changing them.
     */
    public void setShouldShowPressure(boolean shouldShow) {
        shouldShowPressure = shouldShow;
    }

    public void setShouldShowAlternator(boolean shouldShow) {
        shouldShowAlternator= shouldShow;
    }

    public boolean getShouldShowSwitchPumpsButton() {
        return shouldShowSwitchPumpsButton;
    }

    public void setShouldShowSwitchPumpsButton(boolean shouldShow) {
        shouldShowSwitchPumpsButton = shouldShow;
    }

    public void setPressureUnitsArePsi(boolean psi) {
        pressureUnitsArePsi = psi;
    }

    /**
     * valuesArray is read by section: 0 state, 1 speed, 2 input, 3 output, 4 pressure, 5
     * alternator. Each section's first row is a string list that mixes labels and values at fixed
     * indexes. Sections 0 to 3 must each hold a row, or get(0) throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set up the inflater and row type
        int rowType = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder viewHolder;

        // Check for an existing view
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // There is only one type of row on this screen
            switch (rowType) {
                case ROW_TYPE_MONITORING:

                    // Monitoring row
                    convertView = inflater.inflate(R.layout.npt_row_monitoring_sw600, parent, false);

                    // Add views to the ViewHolder
                    //Fault
                    viewHolder.llFault = (LinearLayout)convertView.findViewById(R.id.llFault);
                    viewHolder.tvFaultLabel = (TextView)convertView.findViewById(R.id.tvFaultLabel);

                    // Hz/RPM
                    viewHolder.tvHzValue = (TextView)convertView.findViewById(R.id.tvHzValue);
                    viewHolder.tvRpmValue = (TextView)convertView.findViewById(R.id.tvRpmValue);

                    // Input/Output
                    viewHolder.tvInputValue = (TextView)convertView.findViewById(R.id.tvInputValue);
                    viewHolder.tvOutputRedValue = (TextView)convertView.findViewById(R.id.tvOutputRedValue);
                    viewHolder.tvOutputYellowValue = (TextView)convertView.findViewById(R.id.tvOutputYellowValue);
                    viewHolder.tvOutputBlackValue = (TextView)convertView.findViewById(R.id.tvOutputBlackValue);

                    // Pressure
                    viewHolder.tvPressureLabel = (TextView)convertView.findViewById(R.id.tvPressureLabel);
                    viewHolder.llPressure = (LinearLayout)convertView.findViewById(R.id.llPressure);
                    viewHolder.tvPressureValue = (TextView)convertView.findViewById(R.id.tvPressureValue);
                    viewHolder.tvPressureUnits = (TextView)convertView.findViewById(R.id.tvPressureUnits);

                    // Alternator
                    viewHolder.tvAlternatorLabel = (TextView)convertView.findViewById(R.id.tvAlternatorLabel);
                    viewHolder.rlAlternator = (RelativeLayout)convertView.findViewById(R.id.rlAlternator);
                    viewHolder.tvPump1Label = (TextView)convertView.findViewById(R.id.tvPump1Label);
                    viewHolder.tvPump1Value = (TextView)convertView.findViewById(R.id.tvPump1Value);
                    viewHolder.tvPump2Label = (TextView)convertView.findViewById(R.id.tvPump2Label);
                    viewHolder.tvPump2Value = (TextView)convertView.findViewById(R.id.tvPump2Value);
                    viewHolder.tvSwitchingLabel = (TextView)convertView.findViewById(R.id.tvSwitchingLabel);
                    viewHolder.tvSwitchingValue = (TextView)convertView.findViewById(R.id.tvSwitchingValue);
                    viewHolder.tvSwitchPumps = (TextView)convertView.findViewById(R.id.tvSwitchPumps);

                    break;
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Fault value
        List<String> faultValues = valuesArray.get(0).get(0);

        // Set fault visibilty and label
        if (faultValues.get(1).equalsIgnoreCase(context.getString(R.string.fault_caps))) {

            // Show the red fault background and white text
            viewHolder.llFault.setVisibility(View.VISIBLE);
            // In the fault state, index 2 holds the text shown on the red background. Otherwise
            // index 1, the state itself, is the label. States are matched ignoring case against
            // localized strings, so they must equal fault_caps or running_caps in the current
            // locale.
            viewHolder.tvFaultLabel.setText(faultValues.get(2));
            viewHolder.tvFaultLabel.setTextColor(context.getResources().getColor(R.color.white));

        } else {

            // Hide the red fault background
            viewHolder.llFault.setVisibility(View.GONE);

            // Set the text and color based on the state
            viewHolder.tvFaultLabel.setText(faultValues.get(1));

            // Check if the pump is running and set label color
            if (faultValues.get(1).equalsIgnoreCase(context.getString(R.string.running_caps))) {
                // Only the running state is green. Every other non-fault state is white.
                viewHolder.tvFaultLabel.setTextColor(context.getResources().getColor(R.color.runningGreen));
            } else {
                viewHolder.tvFaultLabel.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        // Set the Hz/RPM values
        List<String> speedValues = valuesArray.get(1).get(0);
        // In the speed row, index 1 is Hz and index 3 is RPM.
        viewHolder.tvHzValue.setText(speedValues.get(1));
        viewHolder.tvRpmValue.setText(speedValues.get(3));

        // Input
        List<String> inputValues = valuesArray.get(2).get(0);
        viewHolder.tvInputValue.setText(inputValues.get(1));

        // Output
        List<String> outputValues = valuesArray.get(3).get(0);
        // Output indexes 1, 3 and 5 feed the red, yellow and black fields.
        viewHolder.tvOutputRedValue.setText(outputValues.get(1));
        viewHolder.tvOutputYellowValue.setText(outputValues.get(3));
        viewHolder.tvOutputBlackValue.setText(outputValues.get(5));

        // Check if we have pressure data
        if (valuesArray.get(4).size() > 0) {

            // Pressure
            List<String> pressureValues = valuesArray.get(4).get(0);

            // An empty pressure section hides both pressure and alternator. Alternator data is
            // read only when section 4 has a row, and section 5 must then hold one too.
            if (shouldShowPressure) {

                // Show pressure elements
                viewHolder.tvPressureLabel.setVisibility(View.VISIBLE);
                viewHolder.llPressure.setVisibility(View.VISIBLE);

                // Set pressure
                viewHolder.tvPressureValue.setText(pressureValues.get(1));

                // Set pressure units
                if (pressureUnitsArePsi) {
                    viewHolder.tvPressureUnits.setText((context.getResources().getString(R.string.psi)));
                } else {
                    viewHolder.tvPressureUnits.setText((context.getResources().getString(R.string.bar)));
                }
            } else {

                // Hide pressure elements
                viewHolder.tvPressureLabel.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the elements' space reserved, so the layout does not shift when
                // pressure is toggled.
                viewHolder.llPressure.setVisibility(View.INVISIBLE);
            }

            // Alternator
            List<String> alternatorValues = valuesArray.get(5).get(0);

            if (shouldShowAlternator) {

                // Show alternator elements
                viewHolder.tvAlternatorLabel.setVisibility(View.VISIBLE);
                viewHolder.rlAlternator.setVisibility(View.VISIBLE);

                // Set labels and values
                viewHolder.tvPump1Label.setText(alternatorValues.get(0));
                // Indexes 0, 3 and 6 are labels. Indexes 1 and 4 are pump values turned into
                // descriptions. Index 7 is a minute count, and parseInt throws
                // NumberFormatException unless it is a whole number string.
                viewHolder.tvPump1Value.setText(NPT_DeviceDataController.getAlternatorPumpDescriptionForValue(context, alternatorValues.get(1)));
                viewHolder.tvPump2Label.setText(alternatorValues.get(3));
                viewHolder.tvPump2Value.setText(NPT_DeviceDataController.getAlternatorPumpDescriptionForValue(context, alternatorValues.get(4)));
                viewHolder.tvSwitchingLabel.setText(alternatorValues.get(6));
                viewHolder.tvSwitchingValue.setText(NPT_DeviceDataController.getHoursMinutesForMinutes(Integer.parseInt(alternatorValues.get(7))));

                // Check if we should show the switch pumps button
                if (shouldShowSwitchPumpsButton) {
                    // GONE, unlike the INVISIBLE used elsewhere, gives up the button's space when
                    // it is hidden.
                    viewHolder.tvSwitchPumps.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvSwitchPumps.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind, so a recycled view never keeps an older
                // handler. A click only broadcasts switchPumpsNotification.
                viewHolder.tvSwitchPumps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Notify that the pumps should be switched
                        Intent intent = new Intent("switchPumpsNotification");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            } else {

                // Hide alternator elements
                viewHolder.tvAlternatorLabel.setVisibility(View.INVISIBLE);
                viewHolder.rlAlternator.setVisibility(View.INVISIBLE);
            }
        } else {

            // Hide sensor specific elements
            viewHolder.tvPressureLabel.setVisibility(View.INVISIBLE);
            viewHolder.llPressure.setVisibility(View.INVISIBLE);
            viewHolder.tvAlternatorLabel.setVisibility(View.INVISIBLE);
            viewHolder.rlAlternator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        /**
         * 0: Monitoring row
         */
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ROW_TYPE_MONITORING;
    }

    /**
     * Only one row exists, and position is ignored because every section is read from valuesArray
     * directly.
     */
    @Override
    public int getCount() {
        /**
         * Always return 1 because we only have the monitoring row
         */
        return 1;
    }
}
