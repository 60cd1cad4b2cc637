/*
 * Lets the user pick one device model from the local database and returns it to the calling
 * activity. The model list is loaded once in onCreate, and a one-section adapter shows it under a
 * fixed header. Tapping a row puts that Device into the result intent with RESULT_OK and closes
 * the screen, while the navigation bar's left button closes it with RESULT_CANCELED.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.adapters.BaseSectionAdapter;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.view.NavigationBarView;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AvailableModelsActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Loaded before the adapter is created, since the adapter reads it for its row count and row
     * text.
     */
    private List<Device> mDeviceList;

    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {

        @Override
        public void onRightNaviClick(View v) {
        }

        @Override
        public void onLeftNaviClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_activity_available_models);
        NavigationBarView naviBarView = (NavigationBarView) findViewById(R.id.available_models_navi_bar);

        naviBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);
        mDeviceList = getDeviceList();

        mListView = (ListView) findViewById(R.id.list_view);
        final AvailableModelsAdapter availableModelsAdapter = new AvailableModelsAdapter(this);
        mListView.setAdapter(new AvailableModelsAdapter(this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position also counts the header, so it is mapped to a section and row
                // before the list is indexed.
                BaseSectionAdapter.IndexPath indexPath = availableModelsAdapter.getIndexPathFromPosition(position);
                int section = indexPath.getSection();
                // A section of -1 marks the header
                if(section != -1) {
                    int row = indexPath.getRow();
                    // With a single section, the row is the index into mDeviceList.
                    Device device = mDeviceList.get(row);
                    Intent returnValueForSelectedModel = new Intent();
                    // The extra key is the Device class name, so the caller reads the device back
                    // under that same key.
                    returnValueForSelectedModel.putExtra(Device.class.getName(), device);
                    setResult(RESULT_OK, returnValueForSelectedModel);
                    finish();
                }
            }
        });
    }

    private List<Device> getDeviceList() {
        List<Device> returnList = new ArrayList<Device>();

        try {
            // Rows whose Device column contains Test anywhere are left out ("%%" acts like a
            // single "%" in LIKE), and the rest are sorted by that column ascending.
            QueryBuilder<Device, Integer> queryBuilder = getInternalDbHelper().getDeviceDao().queryBuilder();
            queryBuilder.where().not().like("Device", "%%Test%%");
            queryBuilder.orderBy("Device", true);

            returnList = queryBuilder.query();
        } catch (SQLException e) {
            // On a query error the empty list is returned, so the screen shows the header with no
            // rows.
            e.printStackTrace();
        }
        return returnList;
    }

    private class AvailableModelsAdapter extends BaseSectionAdapter {

        public AvailableModelsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getCellForRowAtIndexPath(IndexPath indexPath, Identifier identifier,
                                                View convertView) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are reused through the ViewHolder kept in the view's tag, so findViewById
                // runs only when a row is first inflated.
                convertView = getInflater().inflate(R.layout.bt_row_more_info, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.title_text_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Device device = mDeviceList.get(indexPath.getRow());
            // The Device fills the title view itself, using the context it is given.
            device.setTranslationFor(holder.textView, getContext());
            return convertView;
        }

        @Override
        protected View getHeaderInSection(int section, View convertView) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.bt_view_header_type_custom, null);
                holder.textView = (TextView)convertView.findViewById(R.id.text_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The only section always gets the same fixed header text.
            holder.textView.setText(getString(R.string.bt_available_models));
            return convertView;
        }

        @Override
        protected int getNumberOfRowsInSection(int section) {
            return mDeviceList.size();
        }

        @Override
        protected int getNumberOfSections() {
            // A single section keeps row numbers equal to list indexes, which the click handler
            // relies on.
            return 1;
        }

        @Override
        protected boolean shouldShowBottomHorizontalSpace() {
            return true;
        }

        class ViewHolder {
            public TextView textView;
        }
    }
}
