/*
 * Shows at most one row for a two-pump alternator: each pump's label, a description of its value,
 * and the switching interval as hours and minutes. The row reads fixed slots of entry 0 in the
 * value list, and the list is empty while isStandalone is set. A switch-pumps text, shown only
 * when shouldShowSwitchPumpsButton is set, broadcasts "switchPumpsNotification" locally when
 * tapped.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class NPT_AlternatorArrayAdapter extends ArrayAdapter<List<String>> {

    private final int ROW_TYPE_DUAL_PUMP = 0;

    private final Context context;
    private final List<List<String>> valuesArray;

    /**
     * Both flags are read only by getCount and getView. Their setters do not refresh the list, so
     * a change shows only after the list is refreshed in some other way.
     */
    private boolean shouldShowSwitchPumpsButton;
    private boolean isStandalone;

    public boolean getIsStandalone()
    {
        return isStandalone;
    }

    public void setIsStandalone(boolean isStandalone) {
        this.isStandalone = isStandalone;
    }

    public boolean getShouldShowSwitchPumpsButton()
    {
        return shouldShowSwitchPumpsButton;
    }

    public void setShouldShowSwitchPumpsButton(boolean shouldShowSwitchPumpsButton) {
        this.shouldShowSwitchPumpsButton = shouldShowSwitchPumpsButton;
    }

    public NPT_AlternatorArrayAdapter(Context context, List<List<String>> values) {
        super(context, R.layout.npt_row_default, values);
        this.context = context;
        this.valuesArray = values;
    }

    /**
     * A standalone setup has no alternator row, so the list is empty; otherwise position 0 is the
     * only row.
     */
    @Override
    public int getCount() {
        int count = this.isStandalone ? 0 : 1;
        return count;
    }

    @Override
    public int getViewTypeCount()
    {
        // Return the total amount of layouts you created here
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Return the corresponding layout ID (this could be any value) for the position
        return ROW_TYPE_DUAL_PUMP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        ViewHolder viewHolder;
        // The holder and background colour are set only on a fresh view; a recycled view keeps
        // both from its first inflation.
        if (convertView == null) {
            // No view is present for us to recycle
            viewHolder = new ViewHolder();
            if(rowType == ROW_TYPE_DUAL_PUMP)
            {
                rowView = inflater.inflate(R.layout.npt_row_dual_pump, parent, false);
                viewHolder.rlDualPump = (RelativeLayout) rowView.findViewById(R.id.rlDualPump);
                viewHolder.tvPump1Label = (TextView) rowView.findViewById(R.id.tvPump1Label);
                viewHolder.tvPump1Value = (TextView) rowView.findViewById(R.id.tvPump1Value);
                viewHolder.tvPump2Label = (TextView) rowView.findViewById(R.id.tvPump2Label);
                viewHolder.tvPump2Value = (TextView) rowView.findViewById(R.id.tvPump2Value);
                viewHolder.tvSwitchingLabel = (TextView) rowView.findViewById(R.id.tvSwitchingLabel);
                viewHolder.tvSwitchingValue = (TextView) rowView.findViewById(R.id.tvSwitchingValue);
                viewHolder.tvSwitchPumps = (TextView) rowView.findViewById(R.id.tvSwitchPumps);
            }
            else
            {
                rowView = convertView;
            }

            viewHolder.rlDualPump.setBackgroundColor(this.context.getResources().getColor(R.color.grayBackground));

            rowView.setTag(viewHolder);
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Slots 0, 3 and 6 hold labels and slots 1, 4 and 7 hold values; slots 2 and 5 are not
        // read. Slot 7 must parse as a whole number of minutes, or Integer.parseInt throws
        // NumberFormatException.
        List<String> object = valuesArray.get(position);

        viewHolder.tvPump1Label.setText(object.get(0));
        viewHolder.tvPump1Value.setText(NPT_DeviceDataController.getAlternatorPumpDescriptionForValue(this.context, object.get(1)));
        viewHolder.tvPump2Label.setText(object.get(3));
        viewHolder.tvPump2Value.setText(NPT_DeviceDataController.getAlternatorPumpDescriptionForValue(this.context, object.get(4)));
        viewHolder.tvSwitchingLabel.setText(object.get(6));
        viewHolder.tvSwitchingValue.setText(NPT_DeviceDataController.getHoursMinutesForMinutes(Integer.parseInt(object.get(7))));

        if(shouldShowSwitchPumpsButton)
        {
            viewHolder.tvSwitchPumps.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tvSwitchPumps.setVisibility(View.GONE);
        }

        // Each bind sets a new click listener that replaces the previous one, so a recycled view
        // never carries more than one.
        viewHolder.tvSwitchPumps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("switchPumpsNotification");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        return rowView;
    }

    class ViewHolder
    {
        public RelativeLayout rlDualPump;
        public TextView tvPump1Label;
        public TextView tvPump1Value;
        public TextView tvPump2Label;
        public TextView tvPump2Value;
        public TextView tvSwitchingLabel;
        public TextView tvSwitchingValue;
        public TextView tvSwitchPumps;
    }

}
