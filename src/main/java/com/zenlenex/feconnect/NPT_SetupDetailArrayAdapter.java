package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

/**
 * Layout details to display an array of simple strings. This adapter also remembers which
 * element is selected
 */

public class NPT_SetupDetailArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> valuesArray;
    private int selectedIndex;

    /**
     * Remember the context for the given list of strings, and which element is tagged as selected
     *
     * @param context application context
     * @param values list of values
     * @param selectedIndex index of the selected string
     */
    public NPT_SetupDetailArrayAdapter(Context context, List<String> values, int selectedIndex) {
        super(context, R.layout.npt_row_setup_detail, values);
        this.context = context;
        valuesArray = values;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Get the index of the selected value
     *
     * @return index of the selected value
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Set the index of the selected value
     *
     * @param index index of the selected value
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Override this, to build a new view using the context and layout file
     *
     * @param rbPosition position of valuesArray to be displayed
     * @param convertView view from ListView
     * @param parent parent view group. Used this time.
     * @return the newly constructed view
     */
    @Override
    public View getView(final int rbPosition, View convertView, ViewGroup parent) {
        final String rowString = valuesArray.get(rbPosition);
        ViewHolder rowData;

        //setup a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            //get a handle to the specific control on this row
            rowData = new ViewHolder();
            convertView = inflater.inflate(R.layout.npt_row_setup_detail, parent, false);
            rowData.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            rowData.rbSelected = (RadioButton) convertView.findViewById(R.id.rbSelected);
            rowData.rbSelected.setClickable(false);

            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));

            //improve performance by not looking up the handle again
            convertView.setTag(rowData);
        } else {
            rowData = (ViewHolder) convertView.getTag();
        }

        // Set the value of the title
        rowData.tvTitle.setText(rowString);
        // Rows are matched by text, not by position. If the list holds duplicate strings, every
        // row equal to the selected one shows checked.
        if (selectedIndex >= 0 && selectedIndex < valuesArray.size() &&
                rowString.equals(valuesArray.get(selectedIndex))) {
            rowData.rbSelected.setChecked(true);
        } else {
            rowData.rbSelected.setChecked(false);
        }

        // Set the click event handler to set the selected index, when a radio is clicked
        rowData.rbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = rbPosition;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView tvTitle;
        public RadioButton rbSelected;
    }
}
