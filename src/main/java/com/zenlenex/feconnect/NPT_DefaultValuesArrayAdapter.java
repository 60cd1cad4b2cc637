/*
 * Builds each list row as a summary of default drive parameters, read from nested string lists in
 * which each entry holds a label at index 0 and values at later indices. getView fills fourteen
 * TextViews and then shows or hides them according to three flags: kW units, surface application
 * and expanded features. The setters for units and application change a flag and call
 * notifyDataSetChanged so that visible rows are bound again. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Each adapter item is one parameter list. getView reads only the first item, so every position
 * shows the same content.
 */
public class NPT_DefaultValuesArrayAdapter extends ArrayAdapter<List<List<String>>> {
    private final Context context;
    /**
     * Element 0 must hold at least 14 entries. Entries 2 and 4 need index 2 (read when units are
     * not kW), and the others used with a value need index 1, or getView throws
     * IndexOutOfBoundsException.
     */
    private final List<List<List<String>>> valuesArray;
    private boolean unitsAreKw;
    private boolean sensorTypeIsTransducer;
    /**
     * Set only in the constructor, so it stays the same for the life of the adapter.
     */
    private boolean isExpandedFeatures;
    private boolean applicationIsSurface;

    public NPT_DefaultValuesArrayAdapter(Context context, List<List<List<String>>> valuesArray, boolean unitsAreKw, boolean sensorTypeIsTransducer, boolean isExpandedFeatures, boolean applicationIsSurface) {
        super(context, R.layout.npt_row_default, valuesArray);
        this.context = context;
        this.valuesArray = valuesArray;
        this.unitsAreKw = unitsAreKw;
        this.sensorTypeIsTransducer = sensorTypeIsTransducer;
        this.isExpandedFeatures = isExpandedFeatures;
        this.applicationIsSurface = applicationIsSurface;
    }

    /**
     * notifyDataSetChanged makes the list call getView again; without it, rows already on screen
     * keep their old visibility until they are rebound.
     */
    public void setApplicationIsSurface(boolean applicationIsSurface) {
        this.applicationIsSurface = applicationIsSurface;
        notifyDataSetChanged();
    }

    public void setUnitsAreKw(boolean unitsAreKw) {
        this.unitsAreKw = unitsAreKw;
        notifyDataSetChanged();
    }

    public void setSensorTypeIsTransducer(boolean sensorTypeIsTransducer) {
        this.sensorTypeIsTransducer = sensorTypeIsTransducer;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps the text and visibility from its last binding, so every TextView is
        // rewritten below and both application branches set visibility explicitly.
        ViewHolder viewHolder; // view lookup cache stored in tag
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            // attachToRoot is false because the list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.npt_row_default_values, parent, false);
            viewHolder.tvDriveApplicationDefault = (TextView) convertView.findViewById(R.id.tvDriveApplicationDefault);
            viewHolder.tvMotorTypeDefault = (TextView) convertView.findViewById(R.id.tvMotorTypeDefault);
            viewHolder.tvMotorRatingDefault = (TextView) convertView.findViewById(R.id.tvMotorRatingDefault);
            viewHolder.tvMotorFrequencyDefault = (TextView) convertView.findViewById(R.id.tvMotorFrequencyDefault);
            viewHolder.tvPumpRatingDefault = (TextView) convertView.findViewById(R.id.tvPumpRatingDefault);
            viewHolder.tvMotorOverloadDefault = (TextView) convertView.findViewById(R.id.tvMotorOverloadDefault);
            viewHolder.tvOutputFrequencyMinDefault = (TextView) convertView.findViewById(R.id.tvOutputFrequencyMinDefault);
            viewHolder.tvSensorType = (TextView) convertView.findViewById(R.id.tvSensorType);
            viewHolder.tvDrawdownDefault = (TextView) convertView.findViewById(R.id.tvDrawdownDefault);
            viewHolder.tvPressureTransducer = (TextView) convertView.findViewById(R.id.tvPressureTransducer);
            viewHolder.tvPrimarySetpoint = (TextView) convertView.findViewById(R.id.tvPrimarySetpoint);
            viewHolder.tvSystemResponseDefault = (TextView) convertView.findViewById(R.id.tvSystemResponseDefault);
            viewHolder.tvUnderloadDefault = (TextView) convertView.findViewById(R.id.tvUnderloadDefault);
            viewHolder.tvSteadyFlowDefault = (TextView) convertView.findViewById(R.id.tvSteadyFlowDefault);

            // cache the viewHolder
            convertView.setTag(viewHolder);
        } else {
            // view already exists, get the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Picks the value column. For example, with unitsAreKw false, motor rating reads
        // parameterList.get(2).get(2); with true, it reads get(1).
        int u = 2; // u for units: 1 is kW, 2 otherwise
        if (unitsAreKw) {
            u = 1;
        }

        // Taken from index 0, not from position.
        List<List<String>> parameterList = valuesArray.get(0);

        viewHolder.tvDriveApplicationDefault.setText(parameterList.get(0).get(0) + ": " + parameterList.get(0).get(1));
        viewHolder.tvMotorTypeDefault.setText(parameterList.get(1).get(0) + ": " + parameterList.get(1).get(1));
        viewHolder.tvMotorRatingDefault.setText(parameterList.get(2).get(0) + ": " + parameterList.get(2).get(u));
        viewHolder.tvMotorFrequencyDefault.setText(parameterList.get(3).get(0) + ": " + parameterList.get(3).get(1));
        viewHolder.tvPumpRatingDefault.setText(parameterList.get(4).get(0) + ": " + parameterList.get(4).get(u));
        // The stored value is in tenths. For example, "115" becomes 11.5 and is shown as "label:
        // 11.5". A non-numeric string makes parseFloat throw NumberFormatException.
        float ml = Float.parseFloat(parameterList.get(5).get(1)) / 10f;
        viewHolder.tvMotorOverloadDefault.setText(parameterList.get(5).get(0) + ": " + ml);
        // The label comes from a string resource rather than from entry 6; only its value is used.
        viewHolder.tvOutputFrequencyMinDefault.setText(context.getString(R.string.output_frequency_min) + ": " + parameterList.get(6).get(1));
        viewHolder.tvSensorType.setText(parameterList.get(7).get(0) + ": " + parameterList.get(7).get(1));
        viewHolder.tvPressureTransducer.setText(parameterList.get(8).get(0) + ": " + parameterList.get(8).get(1));
        // The value of entry 9 is ignored, and the row always shows the "disabled" string.
        viewHolder.tvDrawdownDefault.setText(parameterList.get(9).get(0) + ": " + context.getString(R.string.disabled));
        viewHolder.tvPrimarySetpoint.setText(parameterList.get(10).get(0) + ": " + parameterList.get(10).get(1));
        viewHolder.tvSystemResponseDefault.setText(parameterList.get(11).get(0) + ": " + parameterList.get(11).get(1));
        // The label comes from resources and a percent sign is appended, so "50" is shown as
        // "label: 50%".
        viewHolder.tvUnderloadDefault.setText(context.getString(R.string.underload_sensitivity) + ": " + parameterList.get(12).get(1) + "%");
        viewHolder.tvSteadyFlowDefault.setText(parameterList.get(13).get(0) + ": " + parameterList.get(13).get(1));

        // Nothing later in this method makes these six rows visible again, except motor overload.
        // That case needs isExpandedFeatures to be true, so this block never runs for it.
        if (!isExpandedFeatures) { // hide expanded features
            viewHolder.tvDriveApplicationDefault.setVisibility(View.GONE);
            viewHolder.tvMotorOverloadDefault.setVisibility(View.GONE);
            viewHolder.tvSensorType.setVisibility(View.GONE);
            viewHolder.tvDrawdownDefault.setVisibility(View.GONE);
            viewHolder.tvPressureTransducer.setVisibility(View.GONE);
            viewHolder.tvPrimarySetpoint.setVisibility(View.GONE);
        }

        // In surface mode, motor overload is shown only with expanded features; otherwise it stays
        // hidden from the block above.
        if (applicationIsSurface) { // hide motor rating and pump rating, show surface values
            viewHolder.tvMotorRatingDefault.setVisibility(View.GONE);
            viewHolder.tvPumpRatingDefault.setVisibility(View.GONE);
            viewHolder.tvOutputFrequencyMinDefault.setVisibility(View.VISIBLE);
            viewHolder.tvSystemResponseDefault.setVisibility(View.VISIBLE);
            if (isExpandedFeatures) {
                viewHolder.tvMotorOverloadDefault.setVisibility(View.VISIBLE);
            }
        }
        // Written as a separate test rather than an else, but the two conditions are exclusive, so
        // exactly one block runs. Sensor, drawdown, transducer, setpoint and drive application
        // rows are not touched here.
        if (!applicationIsSurface) { // hide surface values, show motor rating and pump rating
            viewHolder.tvMotorOverloadDefault.setVisibility(View.GONE);
            viewHolder.tvOutputFrequencyMinDefault.setVisibility(View.GONE);
            viewHolder.tvSystemResponseDefault.setVisibility(View.GONE);
            viewHolder.tvMotorRatingDefault.setVisibility(View.VISIBLE);
            viewHolder.tvPumpRatingDefault.setVisibility(View.VISIBLE);
        }

        // Returns either the new row or the recycled one, now fully rebound.
        return convertView;

    }

    // cached view references
    class ViewHolder {
        /**
         * Fourteen references, found once when a row is inflated and reused on every later
         * binding.
         */
        public TextView tvDriveApplicationDefault;
        public TextView tvMotorTypeDefault;
        public TextView tvMotorRatingDefault;
        public TextView tvMotorFrequencyDefault;
        public TextView tvPumpRatingDefault;
        public TextView tvMotorOverloadDefault;
        public TextView tvOutputFrequencyMinDefault;
        public TextView tvSensorType;
        public TextView tvDrawdownDefault;
        public TextView tvPressureTransducer;
        public TextView tvPrimarySetpoint;
        public TextView tvSystemResponseDefault;
        public TextView tvUnderloadDefault;
        public TextView tvSteadyFlowDefault;
    }
}
