/*
 * Shows a single pump speed row with a frequency and an RPM value taken from the first entry of
 * valuesArray. The RPM value is halved when both the surface-application and four-pole flags are
 * set, and each setter redraws the row so the change shows at once.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NPT_PumpSpeedArrayAdapter extends ArrayAdapter<List<String>>
{
    private final Context context;
    private final List<List<String>> valuesArray;
    /**
     * Both flags start false, so the RPM is shown unchanged until a setter turns them on.
     */
    private boolean isFourPole;
    private boolean applicationIsSurface;

    private final int ROW_TYPE_PUMP_SPEED = 0;

    public NPT_PumpSpeedArrayAdapter(Context context, List<List<String>> valuesArray)
    {
        super(context, R.layout.npt_row_default, valuesArray);
        this.context = context;
        this.valuesArray = valuesArray;
    }

    public void setApplicationIsSurface(boolean applicationIsSurface)
    {
        this.applicationIsSurface = applicationIsSurface;
        notifyDataSetChanged();
    }

    public void setIsFourPole(boolean isFourPole)
    {
        this.isFourPole = isFourPole;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Only position 0 is ever bound, so only the first entry of valuesArray is used.
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        int result;

        result = ROW_TYPE_PUMP_SPEED;

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int viewType = getItemViewType(position);
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            holder = new ViewHolder();

            switch(viewType)
            {
                case ROW_TYPE_PUMP_SPEED:
                    convertView = inflater.inflate(R.layout.npt_row_pump_speed, parent, false);
                    holder.tvHzValue = (TextView) convertView.findViewById(R.id.tvHzValue);
                    holder.tvRpmValue = (TextView) convertView.findViewById(R.id.tvRpmValue);
                    break;
            }
            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List<String> values = valuesArray.get(position);

        // Index 1 is shown as the Hz value and index 3 as the RPM value.
        holder.tvHzValue.setText(values.get(1));

        if (applicationIsSurface && isFourPole)
        {
            // Integer division: 3600 becomes 1800 and 3599 becomes 1799; a non-numeric value makes
            // parseInt throw.
            int displayRpm = Integer.parseInt(values.get(3))/2;
            holder.tvRpmValue.setText(String.valueOf(displayRpm));
        } else {
            holder.tvRpmValue.setText(values.get(3));
        }

        return convertView;
    }

    class ViewHolder
    {
        public TextView tvHzValue;
        public TextView tvRpmValue;
    }
}
