package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * NPT_EmailArrayAdapter.java
 * Class must be instantiated with a context, _valuesArray and a string representation of hardware version
 * Notify that the dataset has changed (adapter.notifyDataSetChanged()) to update the table view after using a setter to update the data
 *
 */

public class NPT_EmailArrayAdapter extends ArrayAdapter<String []> {

    private final Context context;
    private final List<String []> valuesArray;
    private String hardwareVersion;
    private final int ROW_TYPE_EMAIL = 0;

    /**
     * Basic constructor to inflate default view
     * @param _context
     * @param _valuesArray
     * @param _hardwareVersion String representation of the hardware version string used to indicate new device with no logs
     */
    public NPT_EmailArrayAdapter(Context _context, List<String []> _valuesArray, String _hardwareVersion) {
        // Only the first element of the list is ever shown, since getCount always returns 1.
        super(_context, R.layout.npt_row_default, _valuesArray);
        this.context = _context;
        this.valuesArray = _valuesArray;
        this.hardwareVersion = _hardwareVersion;
    }

    /**
     * Gets the correct view for the specific row
     * @param position
     * @param convertView
     * @param parent
     * @return rowView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);

        final ViewHolder viewHolder;

        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();
            switch (rowType) {

                case ROW_TYPE_EMAIL:
                    //Email row is a table cell
                    convertView = layoutInflater.inflate(R.layout.npt_row_email, parent, false);
                    viewHolder.tvEmailCount = (TextView) convertView.findViewById(R.id.tvEmailCount);
                    viewHolder.tvEmail = (TextView) convertView.findViewById(R.id.tvEmail);
                    break;

            }
            convertView.setTag(viewHolder);


        } else {
            // If not null, load the object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String [] logArray = this.valuesArray.get(position);
        //Set the information in the array equivalent to the row number
        if(logArray[1].equals("true")) {

            // A hardware version of "0" marks a new device with no logs, so no log count is shown.
            if(hardwareVersion.equals("0")) {
                viewHolder.tvEmailCount.setVisibility(View.GONE);

            } else {

                String downloadingLogsString;
                // Entry 2 set to "true" gives the downloaded label with entry 4; otherwise the
                // downloading label with entries 3 and 4.
                if(logArray[2].equals("true")){
                    downloadingLogsString = String.format(context.getResources().getString(R.string.downloaded_logs_label, logArray[4]));
                    viewHolder.tvEmailCount.setText(downloadingLogsString);
                } else {
                    downloadingLogsString = String.format(context.getResources().getString(R.string.downloading_logs_label, logArray[3], logArray[4]));
                }
                viewHolder.tvEmailCount.setText(downloadingLogsString);

            }
            // A recycled row may have had the email view hidden by the branch below, so it is made
            // visible again.
            viewHolder.tvEmail.setVisibility(View.VISIBLE);
            viewHolder.tvEmail.setText(R.string.email_label);
            viewHolder.tvEmail.setTextColor(context.getResources().getColor(R.color.emailBlue));
            viewHolder.tvEmail.setGravity(Gravity.RIGHT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            viewHolder.tvEmail.setLayoutParams(lp);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.clear));
            // The click sends a local broadcast named "sendLogsNotification"; a receiver
            // registered for that action must handle sending.
            viewHolder.tvEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendLogsIntent = new Intent("sendLogsNotification");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sendLogsIntent);

                }
            });
            viewHolder.tvEmail.setEnabled(true);

        } else {


            if(hardwareVersion.equals("0")) {
                viewHolder.tvEmailCount.setVisibility(View.GONE);
                viewHolder.tvEmail.setText(R.string.still_loading_label);
            } else{
                // The count view may have been hidden when this row was last drawn, so it is made
                // visible again.
                viewHolder.tvEmailCount.setVisibility(View.VISIBLE);
                String downloadingLogsString = String.format(context.getResources().getString(R.string.downloading_logs_label, logArray[3], logArray[4]));
                viewHolder.tvEmailCount.setText(downloadingLogsString);
                viewHolder.tvEmail.setVisibility(View.GONE);
            }

        }
        return convertView;


    }

    /**
     * Custom view holder for this page
     */
    class ViewHolder {
        public TextView tvEmailCount;
        public TextView tvEmail;
    }

    /**
     * All rows use the email row type
     * @param position
     * @return int
     */
    @Override
    public int getItemViewType(int position) {
        return ROW_TYPE_EMAIL;
    }

    /**
     * Only one row type is used
     * @return 1
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    //Used to set count to 1 row instead of count equal to size of the array adapter
    @Override
    public int getCount() {
        // Only one row is shown whatever the size of the list, so the list must not be empty.
        return 1;
    }

}
