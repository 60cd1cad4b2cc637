/*
 * Lists every field of one section as rows of name and value. The section travels in the
 * fragment's arguments under the key section and is read back in onCreateView, where an adapter is
 * built over it with the attached activity as context. The adapter reads the section's field list
 * on every call, so reloadData only has to make the list redraw after field values change.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;

import java.util.List;

public class MonitoringSectionFragment extends BaseMonitoringFragment {
    private ListView mLvSections;
    private Section mSection;
    private MonitoringFieldAdapter mAdapter;
    private BaseActivity mActivity;

    /**
     * Being in the arguments, the section comes back with them when the framework recreates the
     * fragment.
     */
    public static MonitoringSectionFragment newInstance(Section section) {
        Bundle args = new Bundle();
        MonitoringSectionFragment fragment = new MonitoringSectionFragment();
        args.putSerializable("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_frag_monitoring_section, null);
        // onAttach runs before onCreateView, so mActivity is already set when it becomes the
        // adapter's context.
        mSection = (Section)getArguments().getSerializable("section");
        mLvSections = (ListView) v.findViewById(R.id.lv_sections);
        mAdapter = new MonitoringFieldAdapter(mActivity, mSection);
        mLvSections.setAdapter(mAdapter);

        return v;
    }

    public Section getSection() {
        return mSection;
    }

    /**
     * Returns the whole field list unfiltered, the same rows the adapter shows; mSection is null
     * until onCreateView has run.
     */
    @Override
    public List<Field> getAllVisibleFields() {
        return mSection.getFields();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    /**
     * No rebuild is needed because the adapter holds the same Section object and reads its fields
     * on each call.
     */
    public void reloadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class MonitoringFieldAdapter extends BaseAdapter {
        private Section mSection;
        private Context mContext = null;

        public MonitoringFieldAdapter(Context context, Section section) {
            mContext = context;
            mSection = section;
        }

        /**
         * Only swaps the reference; the list redraws only after a notifyDataSetChanged call.
         */
        public void setSection(Section section) {
            mSection = section;
        }

        @Override
        public int getCount() {
            if (mSection == null) return 0;

            return mSection.getFields().size();
        }

        @Override
        public boolean isEmpty() {
            return  mSection == null || mSection.getFields().isEmpty();
        }

        @Override
        public Object getItem(int position) {
            return mSection.getFields().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bt_item_monitoring_field, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.value = (TextView) convertView.findViewById(R.id.item_value);
                holder.separator = convertView.findViewById(R.id.separator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Field item = (Field)getItem(position);
            // Rows whose display name contains Average, with that exact case, get a fixed label
            // and show the separator below.
            boolean isAverage = item.getDisplayName().contains("Average");
            if (isAverage) {
                holder.name.setText(R.string.bt_monitoring_average);
            } else {
                holder.name.setText(item.getTranslatedName(getActivity()));
            }

            // Enumerated fields show the name of the matching entry, strings are shown as they
            // are, and numbers use the field's decimal format.
            StringBuilder str = new StringBuilder();
            if (item.getValue() != null) {
                if (!item.getEnumeratedValues().isEmpty()) {
                    // enumerated fields holding a string value show nothing
                    if (!(item.getValue() instanceof String)) {
                        float val = (float) item.getValue();
                        // If no entry matches, nothing is appended for the value, so the row shows
                        // only the units, if any.
                        for (EnumeratedValue value : item.getEnumeratedValues()) {
                            if (value.getValue() == val) {
                                str.append(value.getTranslatedName(getContext()));
                                break;
                            }
                        }
                    }

                } else {
                    if (item.getValue() instanceof String) {
                        str.append((String) item.getValue());
                    } else {
                        float val = (float) item.getValue();
                        str.append(FEConnectBTUtil.getDecimalFormatForField(item, false).format(val));
                    }
                }
            } else {
                str.append("---");
            }

            // Units follow every value, even the placeholder, so a null value with units V reads
            // --- V.
            if (StringUtils.isNotEmpty(item.getUnits())) {
                str.append(' ');
                str.append(item.getUnits());
            }

            holder.value.setText(str.toString());

            if (isAverage) {
                holder.separator.setVisibility(View.VISIBLE);
            } else {
                holder.separator.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView value;
            View separator;
        }
    }
}
