/*
 * Shows the last connection time of one stored pairing and lets the user delete that pairing. The
 * PairingInfo comes in as a serialized extra under the key ConnectionsActivity defines, and the
 * adapter shows one row when it is present and none when it is absent. The delete button opens a
 * custom confirm dialog, and confirming deletes the record through the pairing DAO and closes the
 * screen.
 */
package com.zenlenex.feconnect.bt.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;
import com.zenlenex.feconnect.bt.view.NavigationBarView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfoActivity extends BaseActivity
{

    /**
     * Stays null when the intent has no pairing extra, and in that case the list shows no rows.
     */
    private PairingInfo mPairingInfo;

    private ListView mListView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_device_info);

        // mPairingInfo is read from the intent on every creation, including recreation from
        // saved state.
        if (mPairingInfo == null)
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                mPairingInfo = (PairingInfo) bundle.getSerializable(ConnectionsActivity.DEVICE_PAIRING_INFO_KEY);
            }
        }

        mListView = (ListView) findViewById(R.id.device_infos);
        mListView.setAdapter(new DeviceInfosAdapter());
        // Disabling the list keeps its single row from reacting to taps.
        mListView.setEnabled(false);


        NavigationBarView naviBar = (NavigationBarView) findViewById(R.id.device_info_navigation_bar);
        naviBar.setNavigationBarOnClickListener(navigationBarOnClickListener);

        findViewById(R.id.delete_button).setOnClickListener(deleteOnClickListener);
        findViewById(R.id.help_button).setOnClickListener(helpOnClickListener);

    }

    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener()
    {

        @Override
        public void onLeftNaviClick(View v)
        {
            finish();
        }

        @Override
        public void onRightNaviClick(View v)
        {

        }
    };

    View.OnClickListener deleteOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LayoutInflater inflater = LayoutInflater.from(DeviceInfoActivity.this);
            View deleteDeviceDialog = inflater.inflate(R.layout.bt_dialog_default, null);


            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceInfoActivity.this);

            builder.setView(deleteDeviceDialog);

            final AlertDialog alertDialog = builder.create();

            // The dialog's texts and button listeners are set on the inflated view after show(),
            // and they act on that same view.
            alertDialog.show();

            ((TextView) deleteDeviceDialog.findViewById(R.id.dialog_title_text_view)).setText(getString(R.string.bt_delete));
            ((TextView) deleteDeviceDialog.findViewById(R.id.dialog_content_text_view)).setText(getString(R.string.bt_delete_connected_device_message));


            TextView button2 = (TextView) deleteDeviceDialog.findViewById(R.id.dialog_button_2);
            button2.setText(getString(R.string.bt_delete_uppercase));

            button2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Dao pairingDao = getAppDbHelper().getPairingInfoDao();
                    try
                    {
                        // A failed delete is only logged. The dialog still closes and the screen
                        // still finishes.
                        pairingDao.delete(mPairingInfo);
                    }
                    catch (SQLException ex)
                    {
                        ex.printStackTrace();
                    }
                    alertDialog.dismiss();


                    finish();
                }
            });

            TextView button1 = (TextView) deleteDeviceDialog.findViewById(R.id.dialog_button_1);
            // The second button acts as cancel, made visible and only dismissing the dialog
            // without touching the database.
            button1.setVisibility(View.VISIBLE);
            button1.setText(getString(R.string.bt_cancel));

            button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    alertDialog.dismiss();
                }
            });

        }
    };

    private class DeviceInfosAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;

        public DeviceInfosAdapter()
        {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // One row when a pairing was passed in, none otherwise, so getView runs only when
            // mPairingInfo is non-null.
            return mPairingInfo != null ? 1 : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows read mPairingInfo directly, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                // The ViewHolder is attached as the tag, so recycled rows skip the findViewById
                // lookup.
                convertView = inflater.inflate(R.layout.bt_row_device_info, null);

                holder = new ViewHolder();
                holder.dateTimeConnection = (TextView) convertView.findViewById(R.id.date_time_connection);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }


            Date lastConnectedDate = mPairingInfo.getLastConnectedDate();


            if (lastConnectedDate != null)
            {
                // The pattern gives a four-digit year, then two-digit month and day, then 24-hour
                // time with seconds, all separated by dashes and colons.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = dateFormat.format(lastConnectedDate);
                holder.dateTimeConnection.setText(dateString);
            }
            else
            {
                // Clears text that a recycled row may still show from an earlier bind.
                holder.dateTimeConnection.setText("");
            }


            return convertView;
        }

        class ViewHolder
        {
            TextView dateTimeConnection;
        }
    }


}
