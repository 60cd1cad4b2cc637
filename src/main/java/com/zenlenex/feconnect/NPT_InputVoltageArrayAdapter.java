package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter used to provide views for the input voltage screen
 */
public class NPT_InputVoltageArrayAdapter extends ArrayAdapter<List<String>> {

    // Row types
    private final int ROW_TYPE_INPUT_VOLTAGE = 0;

    // ViewHolder
    class ViewHolder {
        public TextView tvInputValue;
    }

    private final Context context;
    private final List<List<String>> valuesArray;

    /**
     * Constructor
     * @param context The current context
     * @param values List of values to populate rows with
     */
    public NPT_InputVoltageArrayAdapter(Context context, List<List<String>> values) {
        // The layout given to the superclass is not used for rows, because getView below inflates
        // its own layout.
        super(context, R.layout.npt_row_default, values);
        this.context = context;
        this.valuesArray = values;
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

                // This is the only row type, so every new view comes from npt_row_input_voltage.
                case ROW_TYPE_INPUT_VOLTAGE:

                    // Input voltage row
                    convertView = inflater.inflate(R.layout.npt_row_input_voltage, parent, false);

                    // Add views to the ViewHolder
                    viewHolder.tvInputValue = (TextView)convertView.findViewById(R.id.tvInputValue);

                    break;
            }

            // Set background for row
            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            convertView.setTag(viewHolder);

        } else {
            // A recycled view always carries a ViewHolder, because every newly inflated view is
            // tagged above.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Get the array associated with this row
        List<String> values = valuesArray.get(position);

        // Switch on the type of row
        switch (rowType) {
            // Index 1 of the row's list is the displayed value, so each list needs at least two
            // entries or get(1) throws.
            case ROW_TYPE_INPUT_VOLTAGE:

                // Apply the input voltage
                viewHolder.tvInputValue.setText(values.get(1));
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        /**
         * 0: Input voltage row
         */
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ROW_TYPE_INPUT_VOLTAGE;
    }

    /**
     * The count ignores the list size. Only position 0 is ever drawn, so values must hold at least
     * one list.
     */
    @Override
    public int getCount() {
        /**
         * Always return 1 because we only have the input voltage row
         */
        return 1;
    }

}
