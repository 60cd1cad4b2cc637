/*
 * Shows one monitoring section as a single list: the section's own fields first, then an optional
 * alarm header row, then the alarm fields whose value is non-zero. The fragment keeps the section
 * and hands it to an inner adapter, which flattens it into a Model holding the fields, the alarm
 * subsection and its active items. Every list call then maps a row position onto that Model. The
 * adapter is only created in onCreateView, so a section given earlier is just stored, while a
 * later one rebuilds the Model and refreshes the list at once. getAllVisibleFields reports
 * whatever the Model currently shows.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;

import java.util.ArrayList;
import java.util.List;

public class MonitoringGeneralFragment extends BaseMonitoringFragment {
    private Section mMonitoringSection;
    private MonitoringGeneralAdapter mAdapter;

    /**
     * The section is set on the instance itself and is not put in the fragment's argument bundle.
     */
    public static MonitoringGeneralFragment newInstance(Section monitoringSection) {
        final MonitoringGeneralFragment frag = new MonitoringGeneralFragment();
        frag.setMonitoringSection(monitoringSection);
        return frag;
    }

    /**
     * Before onCreateView the adapter is null and the section is only stored. Afterwards the
     * adapter takes the section and builds its Model, and notifyDataSetChanged builds it once
     * more, since that override also rebuilds.
     */
    public void setMonitoringSection(Section section) {
        this.mMonitoringSection = section;
        if (mAdapter != null) {
            mAdapter.setMonitoringSection(mMonitoringSection);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_fragment_monitoring_device, container, false);
        final ListView lv = (ListView) v.findViewById(R.id.lv_sections);
        // mMonitoringSection may still be null here; the adapter then skips building a Model,
        // getCount returns 0 and the list starts empty.
        mAdapter = new MonitoringGeneralAdapter(getActivity(), mMonitoringSection);
        lv.setAdapter(mAdapter);
        return v;
    }

    public void reloadData(Section monitoringSection) {
        setMonitoringSection(monitoringSection);
    }

    /**
     * Returns the plain fields and then the alarm items in row order, so the alarm header and a
     * zero or null field 133 are left out. The list is empty before the view exists or while no
     * section has been given.
     */
    @Override
    public List<Field> getAllVisibleFields() {
        List<Field> list = new ArrayList<>();
        if (mAdapter != null && mAdapter.getModel() != null) {
            MonitoringGeneralAdapter.Model model = mAdapter.getModel();
            list.addAll(model.fields);
            list.addAll(model.alarmItems);
        }

        return list;
    }


    public class MonitoringGeneralAdapter extends BaseAdapter {

        /**
         * Row kinds returned by getItemViewType; their values 0 to 2 must stay below
         * getViewTypeCount, which ListView requires.
         */
        private static final int TYPE_FIELD = 0;
        private static final int TYPE_ALARM_HEADER = 1;
        private static final int TYPE_ALARM_ITEM = 2;

        private Context mContext = null;
        private Section mMonitoringSection;
        private Model mModel;

        public MonitoringGeneralAdapter(Context context, final Section monitoringSection) {
            mContext = context;
            if (monitoringSection != null) {
                setMonitoringSection(monitoringSection);
            }
        }

        public void setMonitoringSection(Section section) {
            this.mMonitoringSection = section;
            buildModel();
        }

        /**
         * A fresh Model is built on each call, so nothing from an earlier section or earlier
         * values remains. It reads mMonitoringSection directly, so the section must be non-null
         * here.
         */
        private void buildModel() {
            mModel = new Model();
            for (Field f : mMonitoringSection.getFields()) {
                // field 133 is only shown while it has a non-zero value
                if (f.getAddress() == 133) {
                    if (f.getValue() != null && (float) f.getValue() != 0f) {
                        mModel.fields.add(f);
                    }
                } else {
                    mModel.fields.add(f);
                }
            }

            for (Section section : mMonitoringSection.getSubsections()) {
                // Only the first subsection whose name is Alarm, in any letter case, is used; the
                // break stops the search after it.
                if ("Alarm".equalsIgnoreCase(section.getSection())) {
                    mModel.alarm = section;
                    for (Field f : section.getFields()) {
                        // Alarm fields with a null or zero value are dropped, so alarm values 0, 3
                        // and null give one alarm item.
                        if (f.getValue() != null && (float)f.getValue() != 0f) {
                            mModel.alarmItems.add(f);
                        }
                    }
                    break;
                }
            }

        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Mirrors getItem: positions below the field count are fields, the position right after
         * them is the header when an alarm subsection exists, and every later position is an alarm
         * item.
         */
        @Override
        public int getItemViewType(int position) {
               if (position < mModel.fields.size()) {
                   return TYPE_FIELD;
               } else if (position == mModel.fields.size()) {
                    if (mModel.alarm != null) {
                        return TYPE_ALARM_HEADER;
                    } else {
                        return TYPE_ALARM_ITEM;
                    }
                } else {
                    return TYPE_ALARM_ITEM;
                }
        }

        public Model getModel() {
            return this.mModel;
        }

        /**
         * Rebuilding here means any refresh re-reads field values and re-applies the field 133 and
         * alarm filters, so changed values inside the same Section objects show up.
         */
        @Override
        public void notifyDataSetChanged() {
            buildModel();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mModel == null) return 0;

            // With 5 fields, an alarm subsection and 2 active alarm items the count is 5 + 2 + 1 =
            // 8.
            int numItems =  mModel.fields.size() + mModel.alarmItems.size();
            if (mModel.alarm != null) numItems++;   // account for the alarm header row

            return numItems;
        }

        @Override
        public boolean isEmpty() {
            return (mModel == null || (mModel.fields.isEmpty() && mModel.alarm == null) || mModel.alarmItems.isEmpty());
        }

        /**
         * With 5 fields, an alarm subsection and 2 items, positions 0 to 4 are fields and 5 is the
         * header. Position 6 gives index 6 - 5 - 1 = 0, and position 7 gives index 1.
         */
        @Override
        public Object getItem(int position) {
            if (position < mModel.fields.size()) {
                return mModel.fields.get(position);
            } else if (position == mModel.fields.size()) {
                if (mModel.alarm != null) {
                    return mModel.alarm;
                } else {
                    return mModel.alarmItems.get(0);
                }
            } else {
                int index = position - mModel.fields.size();
                // if we ended up with alarms we need to decrease offset since the items are diff in nature
                if (mModel.alarm != null) index--;
                return mModel.alarmItems.get(index);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // All three row kinds share one layout and holder, so each branch below sets
            // visibility, size and color again over whatever a recycled row last showed.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.bt_item_monitoring_general, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.detail = (TextView) convertView.findViewById(R.id.item_detail);
                holder.average = (TextView) convertView.findViewById(R.id.item_average);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object item = getItem(position);
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_FIELD: {
                    Field field = (Field) item;
                    // The title is made visible again because alarm item rows hide it.
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(field.getTranslatedName(getActivity()));
                    if (field.getValue() != null) {
                        float value = (float) field.getValue();
                        // field 130 is highlighted
                        if (field.getAddress() == 130) {
                            // Highlighting uses the title text size and yellow. The else branch
                            // restores the default size and white because a recycled row may have
                            // been highlighted.
                            holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_title_text_size));
                            holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.bt_yellow));
                        } else {
                            holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                            holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        }

                        if (!field.getEnumeratedValues().isEmpty()) {
                            holder.detail.setText("" + value);
                            for (EnumeratedValue enumValue : field.getEnumeratedValues()) {
                                // Compares with float equality; if no enumerated value matches,
                                // the detail shows the raw value.
                                if (value == enumValue.getValue()) {
                                    String temp = enumValue.getTranslatedName(getContext());
                                    // The highlighted field also shows its matched enumerated name
                                    // in upper case.
                                    if (field.getAddress() == 130) {
                                        temp = temp.toUpperCase();
                                    }

                                    holder.detail.setText(temp);
                                    break;
                                }
                            }
                        } else {
                            holder.detail.setText("" + value);
                        }
                    } else {
                        // Without a value the detail shows --- in the default style.
                        holder.detail.setText("---");
                        holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                        holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                    }
                    // The average view is only used by alarm item rows.
                    holder.average.setVisibility(View.GONE);
                    break;
                }

                case TYPE_ALARM_HEADER: {
                    Section alarmSection = (Section) item;
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(alarmSection.getTranslatedName(getContext()));

                    // The header itself says there are no alarms only when no alarm field kept a
                    // non-zero value; otherwise the detail is hidden and the items follow below
                    // it.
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
                }

                case TYPE_ALARM_ITEM: {
                    Field field = (Field) item;
                    holder.title.setVisibility(View.GONE);
                    holder.detail.setVisibility(View.VISIBLE);
                    holder.average.setVisibility(View.VISIBLE);
                    holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bt_default_text_size));
                    holder.detail.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    holder.detail.setText(field.getTranslatedName(getActivity()));
                    // buildModel only keeps alarm fields with a non-null value, so this cast has a
                    // value to unbox. The average view gets the text of the submenu field whose
                    // value equals it, through setTranslationFor.
                    float val = (float) field.getValue();
                    for (SubmenuField subMenuField : field.getSubmenuFields()) {
                        if (subMenuField.getValue() == val) {
                            subMenuField.setTranslationFor(holder.average, getContext());
                            break;
                        }
                    }
                    break;
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView detail;
            TextView average;
        }

        class Model {
            List<Field> fields = new ArrayList<>();
            Section alarm;   // new section for the alarms
            List<Field> alarmItems = new ArrayList<>();
        }
    }
}
