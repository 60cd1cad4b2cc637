/*
 * Shows at most one pressure row: getCount returns 1 when the transducer flag is set and 0
 * otherwise, whatever the size of the backing list. getView inflates the pressure layout, caches
 * its two TextViews in a ViewHolder stored as the view's tag, and fills them with the row's value
 * and a psi or bar label. Both flags are read on every getCount and getView call.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NPT_PressureMonitorArrayAdapter extends ArrayAdapter<List<String>> {
    private final Context context;
    private final List<List<String>> valuesArray;
    /**
     * Both flags default to false, so the list shows no rows until setIsTransducer(true) is
     * called.
     */
    private boolean isTransducer, pressureUnitsArePsi;

    public NPT_PressureMonitorArrayAdapter(Context context, List<List<String>> values) {
        super(context, R.layout.npt_row_default, values);

        this.context = context;
        this.valuesArray = values;
    }

    public boolean getIsTransducer() { return this.isTransducer; }
    public void setIsTransducer(boolean isTransducer) {
        this.isTransducer = isTransducer;
    }

    public boolean getPressureUnitsArePsi() { return this.pressureUnitsArePsi; }
    public void setPressureUnitsArePsi(boolean isPsi) {
        this.pressureUnitsArePsi = isPsi;
    }

    @Override
    public int getCount() {
        // With the flag set, only position 0 is ever bound, so the list must hold at least one row
        // of at least two strings or the get calls in getView throw.
        if(isTransducer) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * This is the only view type: getItemViewType always returns it and getViewTypeCount is 1, so
     * any recycled view already has the pressure layout and a matching holder.
     */
    private final int ROW_TYPE_PRESSURE = 0;

    /** View holder to hold the views in order to remove the expensive look up.*/
    class ViewHolder {
        public TextView tvInputValue;
        public TextView tvPressureUnits;
    }

    /** Creates View for each row.
     *
     * Uses ViewHolder to remove the expensive look up.
     * I.e. Don't need to find view with ListView.findViewById().
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemViewType = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // No view to recycle, create a new one.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (itemViewType) {
                case ROW_TYPE_PRESSURE:
                    convertView = inflater.inflate(R.layout.npt_row_pressure, parent, false);
                    holder.tvInputValue = (TextView) convertView.findViewById(R.id.tvPressureValue);
                    holder.tvPressureUnits = (TextView) convertView.findViewById(R.id.tvPressureUnits);
                    break;
            }

            // The background and tag are set only when a view is inflated; a recycled view keeps
            // both from its first use.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            convertView.setTag(holder);

        } else {
            // Recycled view, reuse its holder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Set value to row element.
        List<String> rowElement = valuesArray.get(position);

        // Index 1 of the row list is the displayed value; index 0 is not read here.
        holder.tvInputValue.setText(rowElement.get(1));

        // The unit label is chosen on each bind, so changing the flag changes the label the next
        // time the row is redrawn.
        if(pressureUnitsArePsi) {
            holder.tvPressureUnits.setText(context.getResources().getString(R.string.psi));
        } else {
            holder.tvPressureUnits.setText(context.getResources().getString(R.string.bar));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return ROW_TYPE_PRESSURE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
