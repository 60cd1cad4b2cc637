/*
 * Lists the firmware versions stored for the device record whose model is "Metolius", and hands
 * the tapped one to the host. When the host is a BaseActivity, an ORMLite query fetches that
 * record. Its software updates are copied, sorted in the reverse of FirmwareInfoComparator's
 * order, and shown through FirmwaresAdapter. A missing record, an empty update collection, a
 * failed query or a host that is not a BaseActivity each lead to the "no firmware" text instead of
 * the list. A tapped row's FirmwareInfo is passed to IBTConnectActivity.onSelectFirmware.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.FirmwareInfoComparator;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirmwaresListFragment extends Fragment {

    private IBTConnectActivity mActivity;
    private FirmwaresAdapter mAdapter;

    public static FirmwaresListFragment newInstance() {
        Bundle args = new Bundle();
        FirmwaresListFragment fragment = new FirmwaresListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.bt_frag_firmwares_list, null);
        TextView tvNoFirmwares = content.findViewById(R.id.no_firmware);
        ListView lvFirmwares = content.findViewById(R.id.lv_firmwares);

        DeviceDetail deviceDetail = null;
        // The database helper can only be reached through BaseActivity; any other host leaves
        // deviceDetail null.
        if (mActivity instanceof BaseActivity) {
            QueryBuilder<DeviceDetail, Integer> queryBuilder = ((BaseActivity) mActivity).getAppDbHelper().getDeviceDetailDao().queryBuilder();
            try {
                // Only the first row whose model column equals "Metolius" is used; any further
                // matching rows are ignored.
                queryBuilder.where().eq("model", "Metolius");
                deviceDetail = queryBuilder.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (deviceDetail != null && !deviceDetail.getSoftwareUpdates().isEmpty()) {
            tvNoFirmwares.setVisibility(View.GONE);
            lvFirmwares.setVisibility(View.VISIBLE);
            // Sorting works on this ArrayList copy, so the record's own collection is not
            // reordered.
            List<FirmwareInfo> firmwares = new ArrayList<>(deviceDetail.getSoftwareUpdates());
            // reverseOrder flips the comparator, so whatever FirmwareInfoComparator ranks last
            // ends up at the top of the list.
            Collections.sort(firmwares, Collections.reverseOrder(new FirmwareInfoComparator()));
            mAdapter = new FirmwaresAdapter(getActivity(), R.layout.bt_row_more_info_gray, firmwares);
            lvFirmwares.setAdapter(mAdapter);

            lvFirmwares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes the same sorted list the adapter holds, so the tapped row
                    // and the returned FirmwareInfo match.
                    FirmwareInfo firmwareInfo = mAdapter.getItem(i);
                    mActivity.onSelectFirmware(firmwareInfo);
                }
            });
        } else {
            tvNoFirmwares.setVisibility(View.VISIBLE);
            lvFirmwares.setVisibility(View.GONE);
        }
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Holds its own reference to the sorted list and reads count, items and emptiness straight
     * from it; each row shows "V " followed by the version.
     */
    private class FirmwaresAdapter extends ArrayAdapter<FirmwareInfo> {

        private LayoutInflater inflater;
        private List<FirmwareInfo> items;

        public FirmwaresAdapter(@NonNull Context context, int resource, @NonNull List<FirmwareInfo> objects) {
            super(context, resource, objects);
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Nullable
        @Override
        public FirmwareInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public boolean isEmpty() {
            // Treats a null list as empty, although the constructor's @NonNull contract expects a
            // list.
            return items == null || items.isEmpty();
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its TextView in a holder tag only for new views; recycled
            // rows reuse the cached holder and skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bt_row_more_info_gray, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.title_text_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FirmwareInfo item = getItem(position);
            // For example, a version of "1.2" is shown as "V 1.2".
            holder.textView.setText("V " + item.getVersion());
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
