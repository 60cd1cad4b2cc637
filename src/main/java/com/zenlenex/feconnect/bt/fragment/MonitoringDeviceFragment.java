/*
 * Shows a monitoring section as a list: its own fields first, then an optional alarm header with
 * its active alarm fields, then one row per other subsection with an average line. The fragment
 * keeps the section and a flat list of visible fields built by extractAvailableFields. The inner
 * adapter keeps its own reference to the section and rebuilds a Model from it on every
 * notifyDataSetChanged, so reloadData re-reads current field values. The adapter reads the
 * fragment's mAverageFields, resources and activity, so initData must fill mAverageFields before
 * the section is set. Tapping a subsection row hands it to the host activity, which must implement
 * IBTConnectActivity.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MonitoringDeviceFragment extends BaseMonitoringFragment {

    /**
     * Section shown by this fragment; the adapter holds its own reference, which
     * setMonitoringSection keeps in step once the adapter exists.
     */
    private Section mMonitoringSection;
    /**
     * Field addresses used to pick a subsection's average field: the first field in a subsection
     * whose address is listed here wins. Filled by initData.
     */
    private List<Integer> mAverageFields = new ArrayList<>();
    /**
     * Flat list returned by getAllVisibleFields, rebuilt by extractAvailableFields each time a
     * section is set.
     */
    private List<Field> mAvailableFields = new ArrayList<>();
    private MonitoringSectionAdapter mAdapter;
    /**
     * Host activity captured in onAttach and cleared in onDetach; the click listener calls it.
     */
    private IBTConnectActivity mActivity;

    public static MonitoringDeviceFragment newInstance(Section monitoringSection) {
        MonitoringDeviceFragment fragment = new MonitoringDeviceFragment();
        // initData runs first because setMonitoringSection triggers extractAvailableFields, which
        // looks up addresses in mAverageFields.
        fragment.initData();
        fragment.setMonitoringSection(monitoringSection);
        return fragment;
    }

    public void setMonitoringSection(Section monitoringSection) {
        mMonitoringSection = monitoringSection;
        // Before onCreateView the adapter is still null, so only the visible-field list is
        // rebuilt; the adapter receives the section when onCreateView creates it.
        extractAvailableFields();
        if (null != mAdapter) {
            mAdapter.setMonitoringSection(mMonitoringSection);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bt_fragment_monitoring_device, container, false);

        ListView listView = (ListView) root.findViewById(R.id.lv_sections);
        mAdapter = new MonitoringSectionAdapter(getActivity(), mMonitoringSection);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only subsection rows and the alarm header yield a Section; field and alarm item
                // rows do nothing, and the alarm header is excluded by name below.
                Object obj = mAdapter.getItem(position);
                if (obj instanceof Section) {
                    Section section = (Section) obj;
                    if (!"Alarm".equalsIgnoreCase(section.getSection())) {
                        mActivity.onSelectMonitoringSection(section);
                    }
                }
            }
        });

        return root;
    }

    public void initData() {
        // Clearing first keeps the list at exactly these three addresses however often initData is
        // called.
        mAverageFields.clear();
        mAverageFields.add(0);
        mAverageFields.add(11);
        mAverageFields.add(18);
    }

    @Override
    public List<Field> getAllVisibleFields() {
        return mAvailableFields;
    }

    /**
     * Collects the section's own fields, all alarm fields and the first averaged field of each other subsection.
     */
    private void extractAvailableFields() {
        // With no section set the previous list is left untouched.
        if (mMonitoringSection != null) {
            mAvailableFields.clear();
            mAvailableFields.addAll(mMonitoringSection.getFields());

            for (Section section : mMonitoringSection.getSubsections()) {
                if ("Alarm".equalsIgnoreCase(section.getSection())) {
                    mAvailableFields.addAll(section.getFields());
                } else {
                    // Only the first field whose address is in mAverageFields is taken, the same
                    // field getView shows as the subsection's average.
                    for (Field field : section.getFields()) {
                        if (mAverageFields.contains(field.getAddress())) {
                            mAvailableFields.add(field);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement IBTConnectActivity.
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void reloadData() {
        // Goes through the adapter's overridden notifyDataSetChanged, which rebuilds the model
        // from current values; mAvailableFields is not rebuilt here.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flattens the section into four row kinds in this order: fields, the alarm header if an alarm
     * subsection exists, alarm items, then other subsections. Example: 3 fields, an alarm section
     * with 2 active items and 4 subsections give 10 rows; position 3 is the header, position 4
     * maps to alarm item 0 and position 6 to subsection 0.
     */
    public class MonitoringSectionAdapter extends BaseAdapter {

        private Model mModel;
        private Context mContext;
        private static final int TYPE_FIELD = 0;
        private static final int TYPE_ALARM_HEADER = 1;
        private static final int TYPE_ALARM_ITEM = 2;
        private static final int TYPE_SUBSECTION = 3;
        private Section mMonitoringSection;

        public MonitoringSectionAdapter(Context context, Section section) {
            mContext = context;
            // With a null section no model is built, so getCount reports 0 rows.
            if (section != null) {
                mMonitoringSection = section;
                buildModel();
            }
        }

        public void setMonitoringSection(Section section) {
            mMonitoringSection = section;
            buildModel();
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of TYPE_ constants getItemViewType returns, because ListView
            // keeps a separate recycle pool per type.
            return 4;
        }

        @Override
        public int getCount() {
            if (null == mModel) {
                return 0;
            }

            int count = mModel.fields.size() + mModel.subsections.size() + mModel.alarmItems.size();

            // The alarm header occupies one row of its own on top of its item rows.
            if (mModel.alarm != null) {
                count += 1;
            }

            return count;
        }

        public Model getModel() {
            return mModel;
        }

        private void buildModel() {
            // A fresh Model replaces the old one, so rows never pile up across rebuilds.
            mModel = new Model();

            for (Field field : mMonitoringSection.getFields()) {
                // A field at address 133 is listed only when its value is non-null and non-zero;
                // the cast requires that value to be a Float.
                if (field.getAddress() == 133) {
                    if (field.getValue() != null && (float) field.getValue() != 0) {
                        mModel.fields.add(field);
                    }
                } else {
                    mModel.fields.add(field);
                }
            }

            for (Section section : mMonitoringSection.getSubsections()) {
                // The alarm subsection becomes the header; only its fields with non-null, non-zero
                // values become item rows, so an alarm section with none shows only the header.
                if ("Alarm".equalsIgnoreCase(section.getSection())) {
                    mModel.alarm = section;

                    for (Field field : section.getFields()) {
                        if (field.getValue() != null && (float) field.getValue() != 0) {
                            mModel.alarmItems.add(field);
                        }
                    }
                } else {
                    mModel.subsections.add(section);
                }
            }
        }

        @Override
        public boolean isEmpty() {
            return mModel == null
                    || (mModel.fields.isEmpty() && mModel.alarm == null)
                    || mModel.alarmItems.isEmpty()
                    || mModel.subsections.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            // Mirrors getItemViewType branch for branch; both must change together or rows get the
            // wrong view type.
            if (position < mModel.fields.size()) {
                return mModel.fields.get(position);
            } else if (position == mModel.fields.size()) {
                if (mModel.alarm != null) {
                    return mModel.alarm;
                } else if (!mModel.alarmItems.isEmpty()) {
                    return mModel.alarmItems.get(0);
                } else {
                    return mModel.subsections.get(0);
                }
            } else {
                // Remove the field rows, then the header row if present, to get an index into
                // alarm items and then into subsections.
                int index = position - mModel.fields.size();

                if (mModel.alarm != null) {
                    index -= 1;
                }

                if (index < mModel.alarmItems.size()) {
                    return mModel.alarmItems.get(index);
                } else {
                    index -= mModel.alarmItems.size();
                    return mModel.subsections.get(index);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bt_item_monitoring_section, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.detail = (TextView) convertView.findViewById(R.id.item_detail);
                holder.average = (TextView) convertView.findViewById(R.id.item_average);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object obj = getItem(position);
            // The view type picks the branch that rebinds the recycled holder; each branch resets
            // the views it changes because holders are reused across rows of the same type.
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_FIELD:
                    Field field = (Field) obj;
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(field.getTranslatedName(getContext()));
                    holder.detail.setBackgroundResource(R.color.bt_item_gray_background_color);

                    if (field.getValue() != null) {
                        float v = (float) field.getValue();

                        // The field at address 130 gets large yellow text; every other field
                        // resets size and color because the recycled holder may come from an
                        // address-130 row.
                        if (field.getAddress() == 130) {
                            holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_large_text_size));
                            holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.bt_yellow));
                        } else {
                            holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                            holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        }

                        // When no enumerated value matches v, the detail shows the raw value.
                        if (!field.getEnumeratedValues().isEmpty()) {
                            // The raw value is set first so it remains when no enumerated value
                            // matches; matching compares floats exactly.
                            holder.detail.setText("" + v);
                            for (EnumeratedValue value : field.getEnumeratedValues()) {
                                if (v == value.getValue()) {
                                    String val = value.getTranslatedName(getContext());

                                    if (field.getAddress() == 130) {
                                        // Only the address-130 field shows its enumerated name
                                        // upper-cased.
                                        val = val.toUpperCase();
                                    }

                                    holder.detail.setText(val);
                                    break;
                                }
                            }
                        } else {
                            holder.detail.setText("" + v);
                        }
                    } else {
                        // A field without a value shows "---" and resets to default styling.
                        holder.detail.setText("---");
                        holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                        holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    }
                    holder.average.setVisibility(View.GONE);
                    break;
                case TYPE_ALARM_HEADER:
                    Section section = (Section) obj;
                    holder.detail.setBackgroundResource(R.color.bt_item_gray_background_color);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(section.getTranslatedName(getContext()));
                    // With no active alarms the header's detail shows the no-alarms message;
                    // otherwise the detail is hidden and the item rows follow.
                    if (mModel.alarmItems.isEmpty()) {
                        holder.detail.setVisibility(View.VISIBLE);
                        holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                        holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        holder.detail.setText(R.string.bt_monitoring_no_alarms);
                    } else {
                        holder.detail.setVisibility(View.GONE);
                    }
                    holder.average.setVisibility(View.GONE);
                    break;
                case TYPE_ALARM_ITEM:
                    field = (Field) obj;
                    holder.detail.setBackgroundResource(R.color.bt_item_gray_background_color);
                    holder.title.setVisibility(View.GONE);
                    holder.detail.setVisibility(View.VISIBLE);
                    holder.average.setVisibility(View.VISIBLE);
                    holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                    holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    // The alarm's name goes in the detail view and its state text in the average
                    // view.
                    holder.detail.setText(field.getTranslatedName(getActivity()));

                    float v = (float) field.getValue();
                    // The average view is filled from the first submenu field whose value equals
                    // the alarm's value.
                    for (SubmenuField subMenuField : field.getSubmenuFields()) {
                        if (subMenuField.getValue() == v) {
                            subMenuField.setTranslationFor(holder.average, getContext());
                            break;
                        }
                    }
                    break;
                case TYPE_SUBSECTION:
                    section = (Section) obj;
                    holder.detail.setBackgroundResource(R.drawable.bt_xml_item_bg_gray);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.detail.setText(R.string.bt_monitoring_details);
                    holder.title.setText(section.getTranslatedName(getContext()));

                    Field fieldToAverage = null;
                    // Same choice as extractAvailableFields: the first field whose address is in
                    // mAverageFields.
                    for (Field sectionField : section.getFields()) {
                        if (mAverageFields.contains(sectionField.getAddress())) {
                            fieldToAverage = sectionField;
                            break;
                        }
                    }

                    if (fieldToAverage != null) {
                        holder.average.setVisibility(View.VISIBLE);
                        // Text is the average label, ": ", the value formatted by FEConnectBTUtil
                        // for this field or "---" when null, then the units appended with no space
                        // between.
                        StringBuilder builder = new StringBuilder(getContext().getString(R.string.bt_monitoring_average));
                        builder.append(": ");

                        if (fieldToAverage.getValue() != null) {
                            String valueStr = FEConnectBTUtil.getDecimalFormatForField(fieldToAverage, false).format(fieldToAverage.getValue());
                            builder.append(valueStr);
                        } else {
                            builder.append("---");
                        }

                        if (StringUtils.isNotEmpty(fieldToAverage.getUnits())) {
                            builder.append(fieldToAverage.getUnits());
                        }

                        holder.average.setText(builder.toString());
                    } else {
                        // Subsections without an averaged field hide the average line.
                        holder.average.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mModel.fields.size()) {
                return TYPE_FIELD;
            } else if (position == mModel.fields.size()) {
                if (mModel.alarm != null) {
                    return TYPE_ALARM_HEADER;
                } else if (!mModel.alarmItems.isEmpty()) {
                    return TYPE_ALARM_ITEM;
                } else {
                    return TYPE_SUBSECTION;
                }
            } else {
                int index = position - mModel.fields.size();

                if (mModel.alarm != null) {
                    index -= 1;
                }

                if (index < mModel.alarmItems.size()) {
                    return TYPE_ALARM_ITEM;
                } else {
                    return TYPE_SUBSECTION;

                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding before notifying lets every notifyDataSetChanged pick up changed values,
            // alarms and subsections.
            buildModel();
            super.notifyDataSetChanged();
        }

        /**
         * Row groups in display order; alarm is null when the section has no alarm subsection.
         */
        class Model {
            List<Field> fields = new ArrayList<>();
            Section alarm;
            List<Field> alarmItems = new ArrayList<>();
            List<Section> subsections = new ArrayList<>();
        }

        class ViewHolder {
            TextView title;
            TextView detail;
            TextView average;
        }
    }
}
