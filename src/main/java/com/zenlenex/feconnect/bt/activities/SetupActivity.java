/*
 * Builds a setup screen that shows a tree of configuration sections and their fields, read from
 * the internal database and filtered to one model configuration. On create, it loads the sections
 * and flattens them into a list view of headers, subsection rows and field switches. It then
 * starts two chained Volley requests: the authentication response supplies a guid for the
 * device-updates request, whose result is stored in the app database. Every section and field
 * query is narrowed through two shared ORMLite subqueries that list the sections and field
 * addresses allowed for the model. SectionAdapter maps flat list positions back onto the prebuilt
 * tree using header offsets computed once in its constructor.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.ActiveField;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FieldForModel;
import com.zenlenex.feconnect.bt.database.objects.FieldSubfield;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SectionField;
import com.zenlenex.feconnect.bt.database.objects.SectionForModel;
import com.zenlenex.feconnect.bt.database.objects.SectionSubsection;
import com.zenlenex.feconnect.bt.enums.ControlOutput;
import com.zenlenex.feconnect.bt.enums.InputPower;
import com.zenlenex.feconnect.bt.enums.ModelSeries;
import com.zenlenex.feconnect.bt.enums.RunType;
import com.zenlenex.feconnect.bt.utils.FEConnectBTUtil;
import com.zenlenex.feconnect.bt.utils.StringUtils;
import com.zenlenex.feconnect.bt.view.fieldview.SwitchFieldView;
import com.zenlenex.feconnect.bt.webservices.AutheticationRequest;
import com.zenlenex.feconnect.bt.webservices.CheckDeviceUpdatesRequest;
import com.zenlenex.feconnect.bt.webservices.model.AuthenticationResponseObject;
import com.zenlenex.feconnect.bt.webservices.model.DeviceUpdatesResponseObject;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose list shows the filtered section tree; all database access goes through the
 * inherited getInternalDbHelper and getAppDbHelper helpers.
 */
public class SetupActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_activity_setup);

        ListView lvDevices = (ListView) findViewById(R.id.lv_devices);

        // The sections are read synchronously before the adapter is built, because the adapter's
        // constructor fixes every header position from this list and never recomputes it.
        List<Section> listItems = getSetupSections();
        lvDevices.setAdapter(new SectionAdapter(this, R.layout.bt_item_device, listItems));

        // The network chain starts only after the list is set up; its results are written to the
        // app database and do not change what this list shows.
        callAuthenticationService();

    }

    private void callAuthenticationService() {
        // The success listener passes the received guid straight into the second request, so the
        // device-updates check runs only after authentication succeeds; the error listener does
        // nothing, so a failure ends the chain there.
        AutheticationRequest request = new AutheticationRequest("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", new Response.Listener<AuthenticationResponseObject> () {
            @Override
            public void onResponse(AuthenticationResponseObject response) {
                Log.e("TEST", "guid received");
                callDeviceUpdatesService(response.getGuid());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Log.e("TEST", "Start authentication");
        // Adding the request to the shared queue is what sends it; the listeners above run later,
        // when Volley delivers the response.
        NPT_FEConnect.getInstance().getRequestQueue().add(request);
    }

    private void callDeviceUpdatesService(String guid) {
        // Sends the guid from authentication together with 0L; the success listener copies the
        // returned device details and their nested firmware data into the app database.
        CheckDeviceUpdatesRequest request = new CheckDeviceUpdatesRequest(guid, 0L, new Response.Listener<DeviceUpdatesResponseObject>() {
            @Override
            public void onResponse(DeviceUpdatesResponseObject response) {
                try {
                    // The import happens only while the device detail table has no rows, so once
                    // anything is stored, later responses are read but not saved or merged. Each
                    // parent is created before its children, and each child gets its parent
                    // reference first, so every stored child row points at a stored parent. An
                    // SQLException partway through stops the remaining inserts and leaves the rows
                    // already created in place.
                    if (getAppDbHelper().getDeviceDetailDao().countOf() <= 0) {
                        for (DeviceDetail deviceDetail : response.getDetails()) {
                            getAppDbHelper().getDeviceDetailDao().create(deviceDetail);
                            for (FirmwareInfo firmwareInfo : deviceDetail.getSoftwareUpdates()) {
                                // The back reference must be set before create, or the firmware
                                // row would be stored without its device.
                                firmwareInfo.setDevice(deviceDetail);
                                getAppDbHelper().getFirmwareInfoDao().create(firmwareInfo);
                                for (FirmwareFile firmwareFile : firmwareInfo.getFiles()) {
                                    // Same ordering as above: the file row needs its firmware
                                    // parent set before it is inserted.
                                    firmwareFile.setFirmwareInfo(firmwareInfo);
                                    getAppDbHelper().getFirmwareFileDao().create(firmwareFile);
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Log.e("TEST", "Start check device updates");
        NPT_FEConnect.getInstance().getRequestQueue().add(request);
    }

    /**
     * Returns the direct children of the root section (id -1) that apply to the model, each with
     * one level of its own subsections plus its fields and their subfields. For example, if the
     * root has child A, and A has subsections B and C and field f1, the result is [A] with
     * A.subsections [B, C] and A.fields [f1]. B's and C's own children are not loaded here, unlike
     * in getAllSubsections.
     */
    private List<Section> getSetupSections() {
        List<Section> sectionList = new ArrayList<>();

        // The same fixed bit value is decoded four times, once per model attribute; together with
        // "All", the four decoded values make up the model filter used by both subqueries.
        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(328736);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(328736);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(328736);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(328736);

        try {

            QueryBuilder<SectionForModel, String> sectionForeModelIn = getInternalDbHelper().getSectionForModelDao().queryBuilder();
            // This builder is used only as an IN subquery and is not run on its own. A section
            // qualifies if any SectionForModel row for it has Model equal to "All" or to one of
            // the four decoded values.
            sectionForeModelIn.selectColumns("Section").where().in("Model", "All", modelSeries.getValue(), controlOutput.getValue(), runType.getValue(), inputPower.getValue());
            QueryBuilder<FieldForModel, String> fieldForeModelIn = getInternalDbHelper().getFieldForModelDao().queryBuilder();
            // Same filter for fields, selecting their Address column; it is reused for fields,
            // subfields and active fields alike.
            fieldForeModelIn.selectColumns("Address").where().in("Model", "All", modelSeries.getValue(), controlOutput.getValue(), runType.getValue(), inputPower.getValue());

            QueryBuilder<SectionSubsection, String> sectionSubsections1 = getInternalDbHelper().getSectionSubsectionDao().queryBuilder();
            // Section -1 is the root row, the same id that getSetupSectionModel loads with
            // queryForId.
            sectionSubsections1.where().eq("section", -1).and().in("subsection", sectionForeModelIn);


            for (SectionSubsection ss : sectionSubsections1.query()) {

                Section subsubsection = ss.getSubsection();

                QueryBuilder<SectionSubsection, String> sectionSubsections2 = getInternalDbHelper().getSectionSubsectionDao().queryBuilder();
                // Second level: the children of this top section, restricted by the same section
                // subquery.
                sectionSubsections2.where().eq("section", subsubsection).and().in("subsection", sectionForeModelIn);
                for (SectionSubsection sss : sectionSubsections2.query()) {
                    // Appends to the list returned by getSubsections, so that list must already
                    // exist on the loaded Section.
                    subsubsection.getSubsections().add(sss.getSubsection());
                }

                QueryBuilder<SectionField, String> sectionField = getInternalDbHelper().getSectionFieldDao().queryBuilder();
                sectionField.where().eq("section", subsubsection).and().in("address", fieldForeModelIn);
                for (SectionField sf : sectionField.query()) {

                    Field f = sf.getField();
                    // Subfields are filtered by the same address subquery, so a subfield that does
                    // not apply to the model never appears.
                    f.setSubfields(getAllSubfields(f, fieldForeModelIn));

                    subsubsection.getFields().add(f);
                }

                sectionList.add(subsubsection);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sectionList;
    }

    /**
     * Debug output of a section list; each nesting level adds four spaces of indentation.
     */
    private void logSections(List<Section> sectionList, String spaces) {
        for (Section section : sectionList) {
            logSection(section, spaces);
        }
    }

    /**
     * Prints the section name, then recurses into its subsections before its fields, so the log
     * mirrors the tree order.
     */
    private void logSection(Section section, String spaces) {
        Log.e("TEST", spaces + section.getSection() + " >>");

        for (Section subsection: section.getSubsections()) {
            logSection(subsection, "    " + spaces);
        }

        for (Field field : section.getFields()) {
            logField(field, "    " + spaces);
        }
    }

    private void logField(Field field, String spaces) {
        String testString = spaces + field.getDisplayName();

        // Active values are appended as " | value" after the field name, so a field with active
        // values 1.0 and 2.0 logs as "name | 1.0 | 2.0".
        if (field.getActiveValue() != null && !field.getActiveValue().isEmpty()) {
            for (Float f : field.getActiveValue()) {
                testString += " | " + f;
            }
        }

        Log.e("TEST", testString);

        for (Field f : field.getSubfields()) {
            logField(f, "    " + spaces);
        }
    }

    /**
     * Builds the full tree to any depth, starting from the section with id -1. Unlike
     * getSetupSections, it returns the root itself rather than the root's children.
     */
    private Section getSetupSectionModel(Device device) {
        Log.e("TEST", "------START------");

        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(328736);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(328736);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(328736);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(328736);

        Section topSection = null;

        try {
            QueryBuilder<SectionForModel, String> sectionForeModelIn = getInternalDbHelper().getSectionForModelDao().queryBuilder();
            sectionForeModelIn.selectColumns("Section").where().in("Model", "All", modelSeries.getValue(), controlOutput.getValue(), runType.getValue(), inputPower.getValue());
            QueryBuilder<FieldForModel, String> fieldForeModelIn = getInternalDbHelper().getFieldForModelDao().queryBuilder();
            fieldForeModelIn.selectColumns("Address").where().in("Model", "All", modelSeries.getValue(), controlOutput.getValue(), runType.getValue(), inputPower.getValue());


            topSection = getInternalDbHelper().getSectionDao().queryForId(-1);
            // Subsections are filled before fields, and both use the same two model subqueries
            // built above.
            topSection.setSubsections(getAllSubsections(topSection, sectionForeModelIn, fieldForeModelIn));
            topSection.setFields(getAllFields(topSection, fieldForeModelIn));

        } catch (SQLException e) {
            e.printStackTrace();
        }

        Log.e("TEST", "------END------");


        return topSection;
    }



    /**
     * Depth-first recursion: each child that applies to the model gets its own subsections and
     * fields before it is added. Recursion ends at sections with no matching children, so the
     * section-subsection links must form a tree without cycles. Children whose subsection
     * reference comes back null are skipped.
     */
    private List<Section> getAllSubsections(Section section, QueryBuilder<SectionForModel, String> sectionForeModelIn, QueryBuilder<FieldForModel, String> fieldForeModelIn) {
        List<Section> subsections = new ArrayList<>();

        try {
            QueryBuilder<SectionSubsection, String> sectionSubsections1 = getInternalDbHelper().getSectionSubsectionDao().queryBuilder();
            sectionSubsections1.where().eq("section", section).and().in("subsection", sectionForeModelIn);

            for (SectionSubsection ss : sectionSubsections1.query()) {
                Section subsection = ss.getSubsection();
                if (subsection != null) {
                    subsection.setSubsections(getAllSubsections(subsection, sectionForeModelIn, fieldForeModelIn));
                    subsection.setFields(getAllFields(subsection, fieldForeModelIn));

                    subsections.add(subsection);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return subsections;
    }

    /**
     * Fields of one section that pass the address filter, each with its subfields attached.
     */
    private List<Field> getAllFields(Section section, QueryBuilder<FieldForModel, String> fieldForeModelIn) {
        List<Field> fields = new ArrayList<>();

        try {
            QueryBuilder<SectionField, String> sectionField = getInternalDbHelper().getSectionFieldDao().queryBuilder();
            sectionField.where().eq("section", section).and().in("address", fieldForeModelIn);
            for (SectionField sf : sectionField.query()) {

                Field f = sf.getField();
                f.setSubfields(getAllSubfields(f, fieldForeModelIn));

                fields.add(f);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return fields;
    }

    /**
     * Returns the direct subfields of a field that pass the address filter, then adds active
     * values to them. Active rows are looked up only when at least one subfield was found. Each
     * ActiveField row for this field adds its value to the subfield found with indexOf. For
     * example, with subfields [s1, s2] and a row whose active field is s2 with value 3, s2's
     * active values gain 3.0. Rows whose active field is not among the subfields give index -1 and
     * are ignored.
     */
    private List<Field> getAllSubfields(Field field, QueryBuilder<FieldForModel, String> fieldForeModelIn) {
        List<Field> fields = new ArrayList<>();

        try {
            QueryBuilder<FieldSubfield, String> fieldSubfieldQueryBuilder = getInternalDbHelper().getFieldSubfieldDao().queryBuilder();
            // Matches on the parent field's Address and keeps only subfields whose address is
            // allowed for the model.
            fieldSubfieldQueryBuilder.where().eq("Address", field).and().in("SubField", fieldForeModelIn);

            List<FieldSubfield> fsfList = fieldSubfieldQueryBuilder.query();
            if (fsfList != null && !fsfList.isEmpty()) {
                for (FieldSubfield fsf : fsfList) {
                    fields.add(fsf.getSubfield());
                }


                // active field
                QueryBuilder<ActiveField, String> activeFieldQueryBuilder = getInternalDbHelper().getActiveFieldDao().queryBuilder();
                activeFieldQueryBuilder.where().eq("address", field).and().in("activeAddress", fieldForeModelIn);

                for (ActiveField af : activeFieldQueryBuilder.query()) {
                    int index = fields.indexOf(af.getActiveField());
                    if (index >= 0) {
                        // Adds to the subfield's existing active value list, so repeated rows for
                        // the same subfield accumulate values rather than replace them.
                        fields.get(index).getActiveValue().add(Float.valueOf(af.getActiveValue()));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return fields;
    }

    /**
     * Returns every stored device, or an empty list if the query throws.
     */
    private List<Device> getDeviceList() {
        List<Device> deviceList = new ArrayList<>();

        try {
            deviceList = getInternalDbHelper().getDeviceDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deviceList;
    }

    /**
     * Returns every stored field, or an empty list if the query throws.
     */
    private List<Field> getFieldList() {
        List<Field> fieldList = new ArrayList<>();

        try {
            fieldList = getInternalDbHelper().getFieldDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return fieldList;
    }

    /**
     * Returns every section-for-model row, or an empty list if the query throws.
     */
    private List<SectionForModel> getSectionForModelList() {
        List<SectionForModel> sectionForModels = new ArrayList<>();

        try {
            sectionForModels = getInternalDbHelper().getSectionForModelDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sectionForModels;
    }



    /**
     * Flattens the section list into rows: for each section, a header at position h, its S
     * subsections at h+1 through h+S, then its F fields at h+S+1 through h+S+F. The next header
     * follows at h+S+F+1.
     */
    private class SectionAdapter extends ArrayAdapter<Section> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM_SUBSECTION = 1;
        private static final int TYPE_ITEM_FIELD = 2;

        List<Section> items;

        // Flat list positions of each top-level section header
        List<Integer> headerIndexes;

        /**
         * Header positions are computed once here from the current child counts. If a section's
         * subsections or fields change afterwards, the positions are stale. With A (2 subsections,
         * 1 field) and B (0, 3), headerIndexes becomes [0, 4].
         */
        public SectionAdapter(Context context, int textViewResourceId, List<Section> objects) {
            super(context, textViewResourceId, objects);
            headerIndexes = new ArrayList<>();

            items = objects;

            logSections(items, "  ");

            if (items != null) {
                int index = 0;
                for (Section section : items) {
                    index++; // Add current item
                    headerIndexes.add(index - 1); // Add last header
                    Log.e("TEST", "Header index: " + (index - 1));
                    index += section.getSubsections().size() + section.getFields().size();
                }
            }
        }

        @Override
        public Section getItem(int position) {
            return items.get(0);
        }

        @Override
        public int getCount() {
            // Recomputes the same sum each call, one header plus all children per section; for the
            // A and B example that is 4 + 4 = 8 rows.
            if (items == null) {
                return 0;
            } else {
                int index = 0;
                for (Section section : items) {
                    index++; // Add header
                    index += section.getSubsections().size() + section.getFields().size();
                }
                return index;
            }
        }

        /**
         * Checks the headers in order and returns the section for a header position, otherwise the
         * subsection or field it falls on. With the example above: position 2 gives
         * A.subsections[1], position 3 gives A.fields[0] (3-0-2-1), and position 5 gives
         * B.fields[0]. A position past the end returns null.
         */
        public Object getViewItemForPosition(int pos) {

            for (int i = 0; i < headerIndexes.size(); i++) {
                int prevHeaderIndex = headerIndexes.get(i);

                if (pos == prevHeaderIndex) {
                    return items.get(i);
                } else {

                    Section lastHeaderSection = items.get(i);
                    if (pos <= (prevHeaderIndex + lastHeaderSection.getSubsections().size())) {
                        // Find subsection
                        return lastHeaderSection.getSubsections().get(pos - prevHeaderIndex - 1);
                    } else if (pos <= (prevHeaderIndex + lastHeaderSection.getSubsections().size() + lastHeaderSection.getFields().size())) {
                        return lastHeaderSection.getFields().get(pos - prevHeaderIndex - lastHeaderSection.getSubsections().size() - 1);
                    }
                }
            }

            return null;

        }

        @Override
        public int getViewTypeCount() {
            // Three row kinds: header, subsection and field, matching the constants above.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

            // Uses the same range walk as getViewItemForPosition, so a row's type and the item
            // returned for it always agree. Positions outside every range fall back to
            // TYPE_HEADER.
            for (int i = 0; i < headerIndexes.size(); i++) {
                int prevHeaderIndex = headerIndexes.get(i);

                if (position == prevHeaderIndex) {
                    return TYPE_HEADER;
                } else {

                    Section lastHeaderSection = items.get(i);
                    if (position <= (prevHeaderIndex + lastHeaderSection.getSubsections().size())) {
                        // Find subsection
                        return TYPE_ITEM_SUBSECTION;
                    } else if (position <= (prevHeaderIndex + lastHeaderSection.getSubsections().size() + lastHeaderSection.getFields().size())) {
                        return TYPE_ITEM_FIELD;
                    }
                }
            }

            return TYPE_HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new view is built for every row and convertView is never reused. Header and
            // subsection rows are plain TextViews, and subsection rows are indented with spaces
            // and end with ">>".
            switch (getItemViewType(position)) {
                case TYPE_HEADER: {
                    Section headerItem = (Section) getViewItemForPosition(position);

                    TextView textView = new TextView(getContext());
                    view = textView;

                    textView.setText(headerItem.getSection());
                    textView.setPadding(20, 20, 20, 20);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                }
                case TYPE_ITEM_SUBSECTION: {
                    Section subsectionItem = (Section) getViewItemForPosition(position);

                    TextView textView = new TextView(getContext());
                    view = textView;

                    textView.setText("    " + subsectionItem.getSection() + "    >> ");
                    textView.setPadding(20, 20, 20, 20);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                }
                default: {
                    Field fieldItem = (Field) getViewItemForPosition(position);

                    // Field rows are rendered by SwitchFieldView, built from the field with a null
                    // third argument and true.
                    view = new SwitchFieldView(getContext(), fieldItem, null, true);
                    break;
                }
            }


            return view;
        }

        @Override
        public boolean isEmpty() {
            // ArrayAdapter's isEmpty compares getCount with zero, and getCount is overridden
            // above, so this reflects the flattened row count.
            return super.isEmpty();
        }
    }

    /**
     * Lists fields with their address, display name, multiplier, units and range, using the view
     * holder pattern.
     */
    private class FieldAdapter extends ArrayAdapter<Field> {

        class ViewHolder {
            TextView address;
            TextView name;
            TextView multiplier;
            TextView unit;
            TextView range;
        }

        List<Field> items;

        public FieldAdapter(Context context, int textViewResourceId, List<Field> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Field getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated and its TextViews cached in the tag only when there is nothing
            // to recycle; recycled rows reuse the cached holder without further lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bt_item_field, null);

                viewHolder = new ViewHolder();
                viewHolder.address = (TextView) convertView.findViewById(R.id.field_address);
                viewHolder.name = (TextView) convertView.findViewById(R.id.field_displayname);
                viewHolder.multiplier = (TextView) convertView.findViewById(R.id.field_multiplier);
                viewHolder.unit = (TextView) convertView.findViewById(R.id.field_unit);
                viewHolder.range = (TextView) convertView.findViewById(R.id.field_range);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Field field = getItem(position);

            // Settings the values
            viewHolder.address.setText("Address: " + field.getAddress());
            viewHolder.name.setText("Display name: " + field.getDisplayName());
            viewHolder.multiplier.setText("Multiplier: " + field.getMultiplier());

            // Both branches set visibility explicitly, so a recycled row does not keep showing the
            // unit or range of the field it displayed before.
            if (StringUtils.isNotEmpty(field.getUnits())) {
                viewHolder.unit.setVisibility(View.VISIBLE);
                viewHolder.unit.setText("Unit: " + field.getUnits());
            } else {
                viewHolder.unit.setVisibility(View.GONE);
            }

            if (field.getRange() != null) {
                viewHolder.range.setVisibility(View.VISIBLE);
                viewHolder.range.setText("Range: " + field.getRange().getMinRange() + " - " + field.getRange().getMaxRange());
            } else {
                viewHolder.range.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isEmpty() {
            // Reports empty for a null list as well as an empty one.
            return this.items == null || this.items.isEmpty();
        }
    }

    /**
     * Lists section-for-model rows, showing the model, the linked section's name and the device
     * type in the device row layout.
     */
    private class SectionForModelAdapter extends ArrayAdapter<SectionForModel> {

        class ViewHolder {
            TextView bitValue;
            TextView name;
            TextView type;
        }

        List<SectionForModel> items;

        public SectionForModelAdapter(Context context, int textViewResourceId, List<SectionForModel> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public SectionForModel getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bt_item_device, null);

                viewHolder = new ViewHolder();
                viewHolder.bitValue = (TextView) convertView.findViewById(R.id.device_bitvalue);
                viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.type = (TextView) convertView.findViewById(R.id.device_type);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SectionForModel sectionForModel = getItem(position);

            // Settings the values
            viewHolder.bitValue.setText(sectionForModel.getModel());
            // The name is written only when a section is linked to this row.
            if (sectionForModel.getSection() != null) viewHolder.name.setText(sectionForModel.getSection().getSection());
            viewHolder.type.setText(sectionForModel.getDeviceType());

            return convertView;
        }

        @Override
        public boolean isEmpty() {
            return this.items == null || this.items.isEmpty();
        }
    }

    /**
     * Lists devices by bit value, name and type, using the same row layout and holder pattern as
     * the adapter above.
     */
    private class DeviceAdapter extends ArrayAdapter<Device> {

        class ViewHolder {
            TextView bitValue;
            TextView name;
            TextView type;
        }

        List<Device> items;

        public DeviceAdapter(Context context, int textViewResourceId, List<Device> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Device getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bt_item_device, null);

                viewHolder = new ViewHolder();
                viewHolder.bitValue = (TextView) convertView.findViewById(R.id.device_bitvalue);
                viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.type = (TextView) convertView.findViewById(R.id.device_type);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Device device = getItem(position);

            // Settings the values
            viewHolder.bitValue.setText("" + device.getBitValue());
            viewHolder.name.setText(device.getDevice());
            viewHolder.type.setText(device.getDeviceType());

            return convertView;
        }

        @Override
        public boolean isEmpty() {
            // Reports empty for a null list as well as an empty one.
            return this.items == null || this.items.isEmpty();
        }
    }
}
