/*
 * Shows previously paired products in a single-section list, most recently connected first. Each
 * row is marked online when a scan has seen a peripheral of the same name since the latest scan
 * began. Pairing records are reloaded from the database on every resume, and the list adapter is
 * rebuilt then. Scan results arrive from outside through setFoundedDevices and reloadDeviceStatus.
 * Row taps, info-icon taps and the new-connection button are each handed to the hosting
 * ConnectionsActivity, which must be the context this fragment attaches to.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.ConnectionsActivity;
import com.zenlenex.feconnect.bt.adapters.BaseSectionAdapter;
import com.zenlenex.feconnect.bt.bluetooth.api.CBPeripheral;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectToProductFragment extends Fragment {
    private ConnectionsActivity mActivity;
    /**
     * Rows of the list. This is null until the first query succeeds, and a failed query leaves the
     * previous value in place.
     */
    private List<PairingInfo> mPairingInfos;
    private ListView mListView;
    /**
     * Peripherals seen by scanning. They are matched to pairing records by name only.
     */
    private List<CBPeripheral> mFoundedDevices = new ArrayList<>();
    /**
     * Start time of the current scan, used as the cutoff for "online". While it is -1, any
     * peripheral with a found time of -1 or more counts as online.
     */
    private long mLastStartScan = -1;
    private ConnectionDeviceAdapter mAdapter;

    public static ConnectToProductFragment newInstance() {
        ConnectToProductFragment fragment = new ConnectToProductFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_fragment_connect_to_product, container, false);
        TextView tv = (TextView) v.findViewById(R.id.new_connection_button);
        tv.setText("+ " + getString(R.string.bt_new_connection));
        tv.setOnClickListener(newConnectionOnClickListener);
        mListView = (ListView) v.findViewById(R.id.connections_list_view);
        mListView.setOnItemClickListener(onItemClickListener);

        return v;
    }

    private void queryAllPairingInfo() {
        // orderBy with false sorts descending, so the newest last_connected_date comes first.
        QueryBuilder<PairingInfo, Integer> queryBuilder = mActivity.getAppDbHelper().getPairingInfoDao().queryBuilder();

        try {
            mPairingInfos = queryBuilder.orderBy("last_connected_date", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host activity is not a ConnectionsActivity.
        mActivity = (ConnectionsActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs first so that the adapter built in reloadData reads the fresh rows.
        queryAllPairingInfo();
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    View.OnClickListener newConnectionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mActivity.handleCreateNewConnection();
        }
    };

    View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row index stored in getCellForRowAtIndexPath. With only one section,
            // that index addresses mPairingInfos directly.
            int position = (int) view.getTag();
            PairingInfo pairingInfo = mPairingInfos.get(position);
            mActivity.handleShowDeviceInfo(pairingInfo);
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The ListView position is mapped through the adapter to a row inside the section
            // before the pairing list is indexed.
            BaseSectionAdapter.IndexPath indexPath = mAdapter.getIndexPathFromPosition(position);
            PairingInfo pairingInfo = mPairingInfos.get(indexPath.getRow());
            mActivity.handleConnectToDevice(pairingInfo);
        }
    };

    /**
     * Merges one scan result by name. A match only copies the new found time onto the existing
     * entry; otherwise the device is appended. For example, with entries "A" and "B", a report for
     * "A" updates A's time, while a report for "C" adds a third entry. Entries with a null name
     * are skipped, and a reported device with a null name never matches, so it is always appended.
     */
    public void reloadDeviceStatus(CBPeripheral device) {
        boolean update = false;
        for (CBPeripheral founded : mFoundedDevices) {
            if (founded.getName() == null) {
                continue;
            }
            if (founded.getName().equals(device.getName())) {
                founded.setLastFoundTime(device.getLastFoundTime());
                update = true;
                break;
            }
        }

        if (!update) {
            mFoundedDevices.add(device);
        }

        // Before the first onResume there is no adapter yet. The list is still updated, so the
        // next adapter sees the change.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void reloadData() {
        // A new adapter is built on each call. It needs mListView, so this only works after
        // onCreateView.
        mAdapter = new ConnectionDeviceAdapter(mActivity);
        mListView.setAdapter(mAdapter);
    }


    public void setFoundedDevices(List<CBPeripheral> foundedDevices, long lastStartScan) {
        // The ArrayList constructor copies the elements, so later changes to the caller's list do
        // not reach this one.
        this.mFoundedDevices = new ArrayList<>(foundedDevices);
        mLastStartScan = lastStartScan;
    }

    private class ConnectionDeviceAdapter extends BaseSectionAdapter {

        public ConnectionDeviceAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getNumberOfSections() {
            return 1;
        }


        @Override
        protected int getNumberOfRowsInSection(int section) {
            // A null list, such as before the first successful query, shows zero rows.
            return mPairingInfos != null ? mPairingInfos.size() : 0;
        }

        @Override
        protected String getTitleInSection(int index) {
            return getString(R.string.bt_previous_connections);
        }

        @Override
        protected View getCellForRowAtIndexPath(IndexPath indexPath, Identifier identifier, View convertView) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.bt_row_connected_device, null);
                holder = new ViewHolder();
                holder.bluetoothImageView = (ImageView) convertView.findViewById(R.id.bluetooth_icon);
                holder.deviceNameTextView = (TextView) convertView.findViewById(R.id.device_name_text_view);
                holder.infoImageView = (ImageView) convertView.findViewById(R.id.info_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Online status is recomputed on every bind and stored on the record. The peripheral
            // name is compared with getDeviceName, not with the displayed getName. For example,
            // with mLastStartScan 1000, a match found at 1200 is online, while one last found at
            // 900 (an earlier scan) is offline.
            PairingInfo pairingInfo = mPairingInfos.get(indexPath.getRow());
            holder.deviceNameTextView.setText(pairingInfo.getName());
            boolean online = false;
            for (CBPeripheral founded : mFoundedDevices) {
                if (founded.getName() == null) {
                    continue;
                }
                if (founded.getName().equals(pairingInfo.getDeviceName())) {
                    online = founded.getLastFoundTime() >= mLastStartScan;
                    break;
                }
            }
            pairingInfo.setOnline(online);

            holder.bluetoothImageView.setEnabled(pairingInfo.isOnline());
            // The row index is stored for infoOnClickListener to look up the record.
            holder.infoImageView.setTag(indexPath.getRow());
            holder.infoImageView.setOnClickListener(infoOnClickListener);

            return convertView;
        }
        class ViewHolder {
            ImageView bluetoothImageView;
            TextView deviceNameTextView;
            ImageView infoImageView;
        }

    }
}
