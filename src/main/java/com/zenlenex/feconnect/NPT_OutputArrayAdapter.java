/*
 * Adapter that shows exactly one list row, built from the first entry of a list of string lists,
 * with three text fields whose ids name red, yellow and black. getCount always returns 1, so only
 * position 0 is drawn and valuesArray must hold at least one entry. Rows are inflated once and
 * then reused through a ViewHolder kept in the view's tag.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NPT_OutputArrayAdapter extends ArrayAdapter<List<String>> {

    private final Context context;
    private final List<List<String>> valuesArray;

    private final int ROW_TYPE_OUTPUT = 0;

    public NPT_OutputArrayAdapter(Context context, List<List<String>> valuesArray) {
        super(context,R.layout.npt_row_default, valuesArray);
        this.context = context;
        this.valuesArray = valuesArray;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        int type = this.getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //reuse the views
        ViewHolder holder;
        // A null v means there is nothing to recycle: inflate, look up the TextViews once and
        // store them in the tag. A recycled view gets its holder back from the tag instead.
        if (v == null)
        {
            holder = new ViewHolder();
            // Inflate the view to associate the controller class
            if(type== ROW_TYPE_OUTPUT)
            {
                v = inflater.inflate(R.layout.npt_row_output, parent, false);
                holder.tvOutputRedValue = (TextView) v.findViewById(R.id.tvOutputRedValue);
                holder.tvOutputYellowValue = (TextView) v.findViewById(R.id.tvOutputYellowValue);
                holder.tvOutputBlackValue = (TextView) v.findViewById(R.id.tvOutputBlackValue);
            }

            // The gray background is applied only when a view is inflated; recycled views keep it.
            v.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        List<String> strs = valuesArray.get(position);

        // Populating respective row with the values
        holder.tvOutputRedValue.setText( strs.get(1) );
        holder.tvOutputYellowValue.setText( strs.get(3) );
        holder.tvOutputBlackValue.setText( strs.get(5) );

        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ROW_TYPE_OUTPUT;
    }

    @Override
    public int getCount() {
        // Fixed at one regardless of the size of valuesArray; entries past the first are never
        // shown.
        return 1; //Only want one row
    }

    class ViewHolder {
        public TextView tvOutputRedValue;
        public TextView tvOutputYellowValue;
        public TextView tvOutputBlackValue;
    }

}
