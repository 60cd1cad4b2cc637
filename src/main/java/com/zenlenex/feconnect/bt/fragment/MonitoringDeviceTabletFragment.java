/*
 * Tablet layout of the device monitoring screen: a left list with a leading General row followed
 * by the section's non-alarm subsections, and a child container that shows a
 * MonitoringGeneralFragment for the whole section or a MonitoringSectionFragment for the chosen
 * subsection. It overrides the view, section setter, reload and visible-field lookup of
 * MonitoringDeviceFragment and keeps its own adapter and section fields, so the parent's list and
 * fields go unused. Visible fields come from whichever child is in the container. The child-swap
 * methods touch mTvTitle, so they only run once onCreateView has created the adapter.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;

import java.util.ArrayList;
import java.util.List;

public class MonitoringDeviceTabletFragment extends MonitoringDeviceFragment {

    private MonitoringSubsectionAdapter mAdapter;
    private TextView mTvTitle;
    /**
     * Shadows the parent's section field; this class's setter does not update the parent's copy.
     */
    private Section mMonitoringSection;

    public static MonitoringDeviceTabletFragment newInstance(Section monitoringSection) {
        MonitoringDeviceTabletFragment fragment = new MonitoringDeviceTabletFragment();
        fragment.setMonitoringSection(monitoringSection);
        return fragment;
    }

    @Override
    public void setMonitoringSection(Section monitoringSection) {
        mMonitoringSection = monitoringSection;
        // Before onCreateView mAdapter is null and the section is only stored; afterwards the list
        // is refreshed and the child for the current selection is rebuilt.
        if (null != mAdapter && mMonitoringSection != null) {
            mAdapter.setItems(mMonitoringSection.getSubsections());
            mAdapter.notifyDataSetChanged();

            if (!mAdapter.isEmpty()) {
                Section selectedItem = mAdapter.getSelectedItem();

                // A null selection means the General row at position 0.
                if (selectedItem == null) {
                    handleSelectGeneralItem();
                } else {
                    handleSelectSubsection(selectedItem);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bt_fragment_monitoring_device_tablet, container, false);

        ListView listView = (ListView) root.findViewById(R.id.lv_sections);
        mTvTitle = (TextView) root.findViewById(R.id.title);

        // The first creation starts with an empty list, filled on the next setMonitoringSection; a
        // recreated view reuses the adapter and its selection and reloads the stored section's
        // subsections.
        if (null == mAdapter) {
            mAdapter = new MonitoringSubsectionAdapter(getActivity(), new ArrayList<Section>());
        } else if (mMonitoringSection != null) {
            mAdapter.setItems(mMonitoringSection.getSubsections());
        }

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns false when the already selected row is tapped, so the child fragment is
                // not replaced again.
                if (mAdapter.setSelectedPosition(position)) {
                    if (position == 0) {
                        //general section is selected
                        handleSelectGeneralItem();
                    } else {
                        Section section = mAdapter.getItem(position);
                        handleSelectSubsection(section);
                    }
                    // Redraws the list so the highlight moves to the new row.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        Section selectedItem = mAdapter.getSelectedItem();

        // The title is hidden while General is selected and shows the subsection name otherwise.
        if (selectedItem == null) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(selectedItem.getTranslatedName(getContext()));
        }

        return root;
    }

    @Override
    public List<Field> getAllVisibleFields() {
        // Delegates to the child in the container; with no child yet, an empty list is returned.
        BaseMonitoringFragment currentFragment = ((BaseMonitoringFragment) getChildFragmentManager().findFragmentById(R.id.child_fragment_container));
        if (null != currentFragment) {
            return currentFragment.getAllVisibleFields();
        }

        return new ArrayList<>();
    }

    private void handleSelectSubsection(Section section) {
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(section.getTranslatedName(getContext()));

        Fragment fragment = MonitoringSectionFragment.newInstance(section);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace keeps at most one child in the container.
        ft.replace(R.id.child_fragment_container, fragment);
        ft.commit();
    }

    private void handleSelectGeneralItem() {
        mTvTitle.setVisibility(View.GONE);

        MonitoringGeneralFragment fragment = MonitoringGeneralFragment.newInstance(mMonitoringSection);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.child_fragment_container, fragment);
        ft.commit();
    }

    @Override
    public void reloadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
        if (currentFragment != null) {
            // The general child is given the section to reload from; the section child reloads
            // itself.
            if (currentFragment instanceof MonitoringGeneralFragment) {
                ((MonitoringGeneralFragment) currentFragment).reloadData(mMonitoringSection);
            } else if (currentFragment instanceof MonitoringSectionFragment) {
                ((MonitoringSectionFragment) currentFragment).reloadData();
            }
        }
    }

    /**
     * Position 0 is the General row, where getItem returns null, and position p above 0 maps to
     * items[p-1]; three non-alarm subsections give 4 rows. getCount and getItem read the filtered
     * items list, not the list handed to ArrayAdapter.
     */
    private class MonitoringSubsectionAdapter extends ArrayAdapter<Section> {

        private List<Section> items = new ArrayList<>();
        private int selectedPosition;

        public MonitoringSubsectionAdapter(Context context, List<Section> items) {
            super(context, R.layout.bt_item_section_tablet, items);
            setItems(items);
            // The selection starts on the General row.
            selectedPosition = 0;
        }

        public boolean setSelectedPosition(int position) {
            if (selectedPosition != position) {
                selectedPosition = position;
                return true;
            }
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            ViewHolder holder;

            if (null == root) {
                root = View.inflate(getContext(), R.layout.bt_item_section_tablet, null);
                holder = new ViewHolder();
                holder.textView = (TextView) root.findViewById(R.id.text_view);
                root.setTag(holder);
            } else {
                holder = (ViewHolder) root.getTag();
            }

            Section item = getItem(position);

            // The selected row gets the highlight background with black text; the others get
            // transparent with white text, reset each time because views are recycled.
            if (position == selectedPosition) {
                holder.textView.setBackgroundResource(R.color.bt_cell_highlight_background_color);
                holder.textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            } else {
                holder.textView.setBackgroundResource(android.R.color.transparent);
                holder.textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            if (item != null) {
                holder.textView.setText(item.getTranslatedName(getContext()));
            } else {
                holder.textView.setText(R.string.bt_monitoring_header_general);
            }

            return root;
        }

        public Section getSelectedItem() {
            // Valid positions run from 0 to items.size(); a selection left past the end after the
            // list shrinks, such as position 4 with 2 items, falls back to General.
            if (selectedPosition > items.size()) {
                selectedPosition = 0;
            }
            return getItem(selectedPosition);
        }

        @Override
        public Section getItem(int position) {
            if (items != null && position != 0) {
                return items.get(position - 1);
            }
            return null;
        }

        @Override
        public int getCount() {
            // With no subsections even the General row is hidden.
            return isEmpty() ? 0 : items.size() + 1;
        }

        @Override
        public boolean isEmpty() {
            return items == null || items.isEmpty();
        }

        public void setItems(List<Section> items) {
            // Copies only non-alarm sections into the adapter's own list, so alarm subsections
            // never get a row.
            this.items.clear();
            for (Section itm : items) {
                if (!"Alarm".equalsIgnoreCase(itm.getSection())) {
                    this.items.add(itm);
                }
            }
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
