package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Layout details to display a list of Status information. This only shows 1 row.
 * Row types are the following:
 * 1. Fault or not
 */
public class NPT_StatusArrayAdapter extends ArrayAdapter<List<String>> {
    private final Context context;
    private List<List<String>> valuesArray;

    /**
     * View types must lie in 0..getViewTypeCount()-1, hence 0 and 1.
     */
    private final int ROW_TYPE_FAULT = 0;
    private final int ROW_TYPE_NO_FAULT = 1;

    /**
     * Default constructor for the Status Array
     *
     * @param context application context
     * @param values list of status changes
     */
    public NPT_StatusArrayAdapter(Context context, List<List<String>> values) {
        super(context, R.layout.npt_row_default, values);
        this.context = context;
        valuesArray = values;
    }

    /**
     * Public method to replace the status values and refresh the list
     *
     * @param valuesArray new list of status values
     */
    public void setValuesArray(List<List<String>> valuesArray) {
        // Only this field is replaced. The list ArrayAdapter received in the constructor stays as
        // it was.
        this.valuesArray = valuesArray;
        notifyDataSetChanged();
    }

    /**
     * Determine the type of row the ListView is viewing
     *
     * @param position position of which row determine the type
     * @return the type of row the ListView is viewing
     */
    @Override
    public int getItemViewType(int position) {
        // Reads entry 0 for any position, which matches getCount returning 1. Index 1 is compared
        // case-insensitively with fault_caps, and any other text gives a no-fault row.
        List<String> changeInfo = valuesArray.get(0);
        int rowType;

        if(!changeInfo.get(1).equalsIgnoreCase(context.getString(R.string.fault_caps))) {
            rowType = ROW_TYPE_NO_FAULT;
        } else {
            rowType = ROW_TYPE_FAULT;
        }

        return rowType;
    }

    /**
     * @return the different kinds of row views
     */
    @Override
    public int getViewTypeCount() {
       // Two types make the ListView hand back only a convertView inflated for the same type. That
       // keeps the matching tvFault or tvNoFault in the holder non-null.
       return 2;
    }

    /**
     * Override this, to build a new view using the context and layout file
     *
     * @param fdIndex position of valuesArray to be displayed
     * @param convertView view from ListView
     * @param parent parent view group. Used this time.
     * @return the newly constructed view
     */
    @Override
    public View getView(int fdIndex, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(fdIndex);
        ViewHolder viewHolder;

        //setup a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<String> faultData = valuesArray.get(fdIndex);

        if(convertView == null) {
            viewHolder = new ViewHolder();
            switch (rowType){
                // If fault, use the fault row layout
                case ROW_TYPE_FAULT:
                    convertView = inflater.inflate(R.layout.npt_row_fault, parent, false);
                    viewHolder.tvFault = (TextView) convertView.findViewById(R.id.tvFaultLabel);
                    break;
                // If not fault, use the no-fault row layout
                case ROW_TYPE_NO_FAULT:
                    convertView = inflater.inflate(R.layout.npt_row_no_fault, parent, false);
                    viewHolder.tvNoFault = (TextView) convertView.findViewById(R.id.tvNoFaultLabel);
                    break;
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // What to display based on row type
        switch (rowType){
            // If fault, show the fault text
            case ROW_TYPE_FAULT:
                // Fault entries need at least three items, and no-fault entries need at least two.
                viewHolder.tvFault.setText(faultData.get(2));
                break;
            // If not fault, display in white, except when running which is in green
            case ROW_TYPE_NO_FAULT:
                viewHolder.tvNoFault.setText(faultData.get(1));
                // The colour is set on both branches because a recycled row may still carry green
                // from an earlier bind.
                if (faultData.get(1).equalsIgnoreCase(context.getString(R.string.running_caps))) {
                    viewHolder.tvNoFault.setTextColor(context.getResources().getColor(R.color.runningGreen));
                } else {
                    viewHolder.tvNoFault.setTextColor(context.getResources().getColor(R.color.white));
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return 1;
    }

    class ViewHolder {
        public TextView tvFault;
        public TextView tvNoFault;
    }
}
