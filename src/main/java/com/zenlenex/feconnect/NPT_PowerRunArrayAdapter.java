package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows at most one row. Each item array needs at least ten entries, and indices 0 and 5 are not
 * displayed.
 */
public class NPT_PowerRunArrayAdapter extends ArrayAdapter<String[]> {

        private final Context context;
        private final List<String[]> valuesArray;

        private final int ROW_TYPE_POWER_RUN = 0;

        public NPT_PowerRunArrayAdapter(Context context, List<String[]> valuesArray) {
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
            if (v == null)
            {
                holder = new ViewHolder();
                // Inflate the view to associate the controller class
                if(type== ROW_TYPE_POWER_RUN)
                {
                    // getItemViewType always returns ROW_TYPE_POWER_RUN, so this branch always
                    // runs for a fresh view.
                    v = inflater.inflate(R.layout.npt_row_power_run, parent, false);
                    holder.tvPowerUp = (TextView) v.findViewById(R.id.tvPowerUp);
                    holder.tvMotorRun = (TextView) v.findViewById(R.id.tvMotorRun);
                }

                // The holder is kept in the tag so recycled views skip findViewById.
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            String[] builder = valuesArray.get(position);

            // Populating respective row with the values
            holder.tvPowerUp.setText( builder[1] + "    " + builder[2] + "    " + builder[3] + "    " + builder[4] );
            holder.tvMotorRun.setText( builder[6] + "    " + builder[7] + "    " + builder[8] + "    " + builder[9] );

            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return ROW_TYPE_POWER_RUN;
        }

        @Override
        public int getCount() {
            // Only position 0 is requested, and none when the list is empty.
            return Math.min(1, valuesArray.size()); //Only want one row
        }

        class ViewHolder {
            public TextView tvPowerUp;
            public TextView tvMotorRun;
        }

    }
