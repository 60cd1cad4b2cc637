/*
 * Lists the firmware releases of one device model, sorted in the reverse of
 * FirmwareInfoComparator's order. The DeviceDetail arrives as a serializable extra and supplies
 * both the model name for the title and the release collection. Each row shows a release's version
 * and its publish date.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.utils.FirmwareInfoComparator;
import com.zenlenex.feconnect.bt.view.NavigationBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirmwareActivity extends BaseActivity
{
    /**
     * Callers must put a DeviceDetail under this key, because onCreate uses it without a null
     * check.
     */
    public static final String EXTRA_DEVICE =  "com.zenlenex.feconnect.bt.activities.FirmwareActivity.EXTRA_DEVICE";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_firmware);

        Intent intent = getIntent();
        DeviceDetail device = (DeviceDetail) intent.getSerializableExtra(EXTRA_DEVICE);

        NavigationBarView navigationBar = (NavigationBarView)findViewById(R.id.settings_navigation_bar);
        ListView firmwaresListView = (ListView)findViewById(R.id.lv_firmwares);
        TextView titleTextView = (TextView)findViewById(R.id.tv_title);
        titleTextView.setText(getString(R.string.bt_firmware_name, device.getModel()));

        navigationBar.setNavigationBarOnClickListener(new NavigationBarView.NavigationBarOnClickListener()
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
        });

        // Sorting a copy leaves the device's own update collection in its original order.
        List<FirmwareInfo> firmwares = new ArrayList<>(device.getSoftwareUpdates());
        // reverseOrder flips the comparator, so the release it ranks highest comes first.
        Collections.sort(firmwares, Collections.reverseOrder(new FirmwareInfoComparator()));
        FirmwaresAdapter firmwaresAdapter = new FirmwaresAdapter(this, R.layout.bt_row_simple_text, firmwares);
        firmwaresListView.setAdapter(firmwaresAdapter);

    }

    private class FirmwaresAdapter extends ArrayAdapter<FirmwareInfo>
    {

        /**
         * The same list handed to super; the overrides below read this field directly.
         */
        private List<FirmwareInfo> items;
        private LayoutInflater inflater;

        public FirmwaresAdapter(Context context, int textViewResourceId, List<FirmwareInfo> items)
        {
            super(context, textViewResourceId, items);

            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public FirmwareInfo getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public boolean isEmpty()
        {
            // Reports empty both for a null list and for a list with no releases.
            return this.items == null || this.items.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.bt_row_simple_text, null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            FirmwareInfo info = getItem(position);
            String version = info.getVersion();
            // Dates appear month first, with a four-digit year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String publishDate = simpleDateFormat.format(info.getPublishDate());
            // The string resource takes the version and the formatted date as its two format
            // arguments.
            String itemText = getString(R.string.bt_firmware_item_text, version, publishDate);
            holder.textView.setText(itemText);
            return convertView;
        }

        class ViewHolder
        {
            TextView textView;
        }
    }
}
