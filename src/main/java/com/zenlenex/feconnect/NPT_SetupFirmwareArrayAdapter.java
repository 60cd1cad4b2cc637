package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Layout details to display an array of firmware version strings.
 *
 */
public class NPT_SetupFirmwareArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> valuesArray;


    public NPT_SetupFirmwareArrayAdapter(Context context, List<String> values) {
        super(context, R.layout.npt_row_reset, values);
        this.context = context;
        valuesArray = values;
    }

    /**
     * Override this, to build a new view using the context and layout file
     *
     * @param startIndex position of the row to be displayed
     * @param convertView view from ListView
     * @param parent parent view group. Used this time.
     * @return the newly constructed view
     */
    @Override
    public View getView(int startIndex, View convertView, ViewGroup parent) {
        ViewHolder rowData;

        //setup a new view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            rowData = new ViewHolder();
            // This layout must provide tvTitle and tvSubtitle, since the holder reads both.
            convertView = inflater.inflate(R.layout.npt_row_default, parent, false);
            //get a handle to the specific control on this row
            rowData.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            rowData.tvSubtitle = (TextView) convertView.findViewById(R.id.tvSubtitle);

            //improve performance by not looking up the handle again
            convertView.setTag(rowData);
        } else {
            rowData = (ViewHolder) convertView.getTag();
        }

        rowData.tvTitle.setText(valuesArray.get(startIndex));

        //Hide subtitle
        rowData.tvSubtitle.setVisibility(View.GONE);

        return convertView;
    }

    class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubtitle;
    }
}
