/*
 * Builds the device-specific section trees, quick-setup lists, tab field lists, template lists and
 * breadcrumb labels the app shows, by querying an internal database (sections, fields, model
 * filters, defaults) and an app database (templates), both reached through the activity. Most
 * public methods first split the device's bit value into model series, control output, run type
 * and input power. They then turn these into subqueries of the section ids and field addresses
 * allowed for "All" or any of those values. The subqueries are passed down through recursive
 * helpers that build a section with nested subsections, fields and one level of subfields, seeding
 * each field's original value from a shared address-keyed defaults map. The path methods instead
 * walk the same link tables upward to name where a field sits.
 */
package com.zenlenex.feconnect.bt.utils;

import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.ActiveField;
import com.zenlenex.feconnect.bt.database.objects.Default;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FieldForModel;
import com.zenlenex.feconnect.bt.database.objects.FieldSubfield;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SectionField;
import com.zenlenex.feconnect.bt.database.objects.SectionForModel;
import com.zenlenex.feconnect.bt.database.objects.SectionSubsection;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;
import com.zenlenex.feconnect.bt.enums.ControlOutput;
import com.zenlenex.feconnect.bt.enums.InputPower;
import com.zenlenex.feconnect.bt.enums.ModelSeries;
import com.zenlenex.feconnect.bt.enums.RunType;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so every call reads the databases afresh and nothing is
 * cached between calls.
 */
public class DataHelper {

    /**
     * Returns the quick-setup rows whose address is allowed for the device, in ascending
     * SortOrder, after appending to each row's field every active value recorded against it.
     */
    public static List<QuickSetup> getQuickSetupFields(BaseActivity activity, Device device) throws SQLException {
        int bitValue = device.getBitValue();
        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(bitValue);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(bitValue);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(bitValue);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(bitValue);

        // Selecting only Address lets this builder act as the right-hand side of the IN clauses
        // below. A field qualifies when its Model is "All" or matches any single one of the four
        // derived attributes, not all of them together.
        QueryBuilder<FieldForModel, String> builder = activity.getInternalDbHelper().getFieldForModelDao().queryBuilder();
        builder.selectColumns("Address").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        QueryBuilder<QuickSetup, String> quickSetupQueryBuilder = activity.getInternalDbHelper().getQuickSetupDao().queryBuilder();
        quickSetupQueryBuilder.where().in("Address", builder);
        quickSetupQueryBuilder.orderBy("SortOrder", true);

        List<QuickSetup> quickSetups = quickSetupQueryBuilder.query();

        // Runs one ActiveField query per quick-setup row, matching rows whose activeAddress is the
        // row's field and is also allowed for the device.
        for (QuickSetup quickSetup : quickSetups) {
            QueryBuilder<ActiveField, String> activeFieldBuilder = activity.getInternalDbHelper().getActiveFieldDao().queryBuilder();
            activeFieldBuilder.where().eq("activeAddress", quickSetup.getField()).and().in("activeAddress", builder);
            List<ActiveField> activeFields = activeFieldBuilder.query();
            for (ActiveField activeField : activeFields) {
                // Values are appended to whatever the field's list already holds, and each one is
                // cast to float before being added.
                quickSetup.getField().getActiveValue().add((float) activeField.getActiveValue());
            }
        }

        return quickSetups;
    }

    /**
     * Builds the setup section tree (id -1) for the template builder, with restricted subsections
     * hidden. The temp flag decides whether field original values come from the template or from
     * the Metolius defaults alone.
     */
    public static Section getSetupSectionModelForTemplateBuilder(BaseActivity activity, Device device, Template template, boolean temp) throws SQLException {
        int bitValue = device.getBitValue();
        Map<Integer, Object> metoliusDefaults = new HashMap<>();

        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(bitValue);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(bitValue);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(bitValue);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(bitValue);

        // Quick templates start from the Metolius defaults and then have their template values
        // written over them, because the template fields are put into the map afterwards. For
        // example, a default "5" and a template float "7.5" for the same address leave 7.5f in the
        // map. Non-quick templates get only their own values.
        if (temp) {
            if (template.isQuickTemplate()) {
                QueryBuilder<Default, String> defaultBuilder = activity.getInternalDbHelper().getDefaultDao().queryBuilder();
                defaultBuilder.where().eq("DeviceType", "Metolius");
                for (Default def : defaultBuilder.query()) {
                    if (def.getField() != null) {
                        metoliusDefaults.put(def.getField().getAddress(), def.getValue());
                    }
                }
            }
            QueryBuilder<TemplateField, Integer> templateFieldBuilder = activity.getAppDbHelper().getTemplateFieldDao().queryBuilder();
            templateFieldBuilder.where().eq("template", template);
            for (TemplateField templateField : templateFieldBuilder.query()) {
                // Values typed "float" are stored as Float and all others are kept as the raw
                // string. Float.parseFloat throws NumberFormatException on non-numeric text, and
                // that exception escapes this method unchecked.
                if ("float".equals(templateField.getValueType())) {
                    metoliusDefaults.put(templateField.getFieldAddress(), Float.parseFloat(templateField.getValue()));
                } else {
                    metoliusDefaults.put(templateField.getFieldAddress(), templateField.getValue());
                }
            }
        } else {
            // Default rows with no linked field are skipped, since there is no address to key them
            // by.
            QueryBuilder<Default, String> defaultBuilder = activity.getInternalDbHelper().getDefaultDao().queryBuilder();
            defaultBuilder.where().eq("DeviceType", "Metolius");
            for (Default def : defaultBuilder.query()) {
                if (def.getField() != null) {
                    metoliusDefaults.put(def.getField().getAddress(), def.getValue());
                }
            }
        }

        // Selects the section ids allowed for the device, using the same "All"-or-any-attribute
        // rule as the field address subquery below.
        QueryBuilder<SectionForModel, String> sectionForModelBuilder = activity.getInternalDbHelper().getSectionForModelDao().queryBuilder();
        sectionForModelBuilder.selectColumns("Section").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        QueryBuilder<FieldForModel, String> fieldsForModelBuilder = activity.getInternalDbHelper().getFieldForModelDao().queryBuilder();
        fieldsForModelBuilder.selectColumns("Address").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        // ORMLite's queryForId returns null when no row has the id, so a section with id -1 must
        // exist before the next line runs. Passing true removes Admin and Security subsections
        // from the tree.
        Section setupSection = activity.getInternalDbHelper().getSectionDao().queryForId(-1);
        setupSection.setSubsections(getAllSubsections(activity, setupSection, sectionForModelBuilder, fieldsForModelBuilder, metoliusDefaults, true));
        setupSection.setFields(getAllFields(activity, setupSection, fieldsForModelBuilder, metoliusDefaults));

        return setupSection;
    }

    /**
     * Builds the same setup tree (id -1) as the template builder, but with an empty defaults map,
     * so every field's original value ends up null, and with Admin and Security subsections kept.
     */
    public static Section getSetupSection(BaseActivity activity, Device device) throws SQLException {
        int bitValue = device.getBitValue();
        HashMap<Integer, Object> metoliusDefaults = new HashMap<>();

        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(bitValue);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(bitValue);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(bitValue);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(bitValue);

        QueryBuilder<SectionForModel, String> sectionForModelBuilder = activity.getInternalDbHelper().getSectionForModelDao().queryBuilder();
        sectionForModelBuilder.selectColumns("Section").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        QueryBuilder<FieldForModel, String> fieldsForModelBuilder = activity.getInternalDbHelper().getFieldForModelDao().queryBuilder();
        fieldsForModelBuilder.selectColumns("Address").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        Section setupSection = activity.getInternalDbHelper().getSectionDao().queryForId(-1);
        setupSection.setSubsections(getAllSubsections(activity, setupSection, sectionForModelBuilder, fieldsForModelBuilder, metoliusDefaults, false));
        setupSection.setFields(getAllFields(activity, setupSection, fieldsForModelBuilder, metoliusDefaults));

        return setupSection;
    }

    /**
     * Builds the monitoring tree from the section with id -2, with empty defaults and restricted
     * subsections kept.
     */
    public static Section getMonitoringSection(BaseActivity activity, Device device) throws SQLException {
        int bitValue = device.getBitValue();
        HashMap<Integer, Object> metoliusDefaults = new HashMap<>();

        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(bitValue);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(bitValue);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(bitValue);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(bitValue);

        QueryBuilder<SectionForModel, String> sectionForModelBuilder = activity.getInternalDbHelper().getSectionForModelDao().queryBuilder();
        sectionForModelBuilder.selectColumns("Section").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        QueryBuilder<FieldForModel, String> fieldsForModelBuilder = activity.getInternalDbHelper().getFieldForModelDao().queryBuilder();
        fieldsForModelBuilder.selectColumns("Address").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        Section monitoringSection = activity.getInternalDbHelper().getSectionDao().queryForId(-2);
        monitoringSection.setSubsections(getAllSubsections(activity, monitoringSection, sectionForModelBuilder, fieldsForModelBuilder, metoliusDefaults, false));
        monitoringSection.setFields(getAllFields(activity, monitoringSection, fieldsForModelBuilder, metoliusDefaults));
        return monitoringSection;
    }

    /**
     * Builds the logs tree from the section with id -3, with empty defaults and restricted
     * subsections hidden.
     */
    public static Section getLogsSection(BaseActivity activity, Device device) throws SQLException {
        int bitValue = device.getBitValue();
        HashMap<Integer, Object> metoliusDefaults = new HashMap<>();

        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(bitValue);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(bitValue);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(bitValue);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(bitValue);

        QueryBuilder<SectionForModel, String> sectionForModelBuilder = activity.getInternalDbHelper().getSectionForModelDao().queryBuilder();
        sectionForModelBuilder.selectColumns("Section").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        QueryBuilder<FieldForModel, String> fieldsForModelBuilder = activity.getInternalDbHelper().getFieldForModelDao().queryBuilder();
        fieldsForModelBuilder.selectColumns("Address").where().in("Model",
                "All",
                modelSeries.getValue(),
                controlOutput.getValue(),
                runType.getValue(),
                inputPower.getValue());

        Section logsSection = activity.getInternalDbHelper().getSectionDao().queryForId(-3);
        logsSection.setSubsections(getAllSubsections(activity, logsSection, sectionForModelBuilder, fieldsForModelBuilder, metoliusDefaults, true));
        logsSection.setFields(getAllFields(activity, logsSection, fieldsForModelBuilder, metoliusDefaults));
        return logsSection;
    }

    /**
     * Returns templates whose device_name is "All" or exactly the given name.
     */
    public static List<Template> getCompatibleTemplates(BaseActivity activity, String device) throws SQLException {
        QueryBuilder<Template, Integer> templateBuilder = activity.getAppDbHelper().getTemplateDao().queryBuilder();
        templateBuilder.where().in("device_name", "All", device);
        return templateBuilder.query();
    }

    /**
     * Returns the templates that getCompatibleTemplates does not. Under SQL's three-valued logic,
     * a row with a NULL device_name matches neither this query nor the compatible one.
     */
    public static List<Template> getIncompatibleTemplates(BaseActivity activity, String device) throws SQLException {
        QueryBuilder<Template, Integer> templateBuilder = activity.getAppDbHelper().getTemplateDao().queryBuilder();
        templateBuilder.where().not().in("device_name", "All", device);
        return templateBuilder.query();
    }

    /**
     * Recursively collects the model-allowed child sections of parent, depth-first, each already
     * filled with its own subsections and fields. The recursion stops only at sections with no
     * child links, so the SectionSubsection links must not form a cycle.
     */
    private static List<Section> getAllSubsections(
            BaseActivity activity,
            Section parent,
            QueryBuilder<SectionForModel, String> sectionForModelBuilder,
            QueryBuilder<FieldForModel, String> fieldForModelBuilder,
            Map<Integer, Object> metoliusDefaults,
            boolean hideRestricted) throws SQLException {
        List<Section> sections = new ArrayList<>();
        QueryBuilder<SectionSubsection, String> sectionSubsectionQueryBuilder = activity.getInternalDbHelper().getSectionSubsectionDao().queryBuilder();
        // A child must both be linked to this parent and appear in the model's section id
        // subquery. A child that fails either test is dropped together with everything beneath it.
        sectionSubsectionQueryBuilder.where().eq("section", parent).and().in("subsection", sectionForModelBuilder);
        List<SectionSubsection> sectionSubsectionList = sectionSubsectionQueryBuilder.query();

        for (SectionSubsection sectionSubsection : sectionSubsectionList) {
            Section subSection = sectionSubsection.getSubsection();
            if (subSection != null) {
                // Admin and Security subsections are left out when restricted sections are hidden
                if (hideRestricted && ("Admin".equalsIgnoreCase(subSection.getSection()) || "Security".equalsIgnoreCase(subSection.getSection()))) {
                    continue;
                }

                // The same builders, defaults map and hide flag are passed down unchanged, so the
                // model filter and restriction apply at every depth.
                subSection.setSubsections(getAllSubsections(activity, subSection, sectionForModelBuilder, fieldForModelBuilder, metoliusDefaults, hideRestricted));
                subSection.setFields(getAllFields(activity, subSection, fieldForModelBuilder, metoliusDefaults));

                sections.add(subSection);
            }
        }
        return sections;
    }

    /**
     * Returns the model-allowed fields linked to the section, each given its original value from
     * the defaults map and its subfields, then sorted with FieldComparator.
     */
    private static List<Field> getAllFields(
            BaseActivity activity,
            Section section,
            QueryBuilder<FieldForModel, String> fieldForModelBuilder,
            Map<Integer, Object> metoliusDefaults) throws SQLException {

        List<Field> fields = new ArrayList<>();

        QueryBuilder<SectionField, String> sectionFieldQueryBuilder = activity.getInternalDbHelper().getSectionFieldDao().queryBuilder();
        sectionFieldQueryBuilder.where().eq("section", section).and().in("address", fieldForModelBuilder);
        List<SectionField> sectionFields = sectionFieldQueryBuilder.query();

        for (SectionField sectionField : sectionFields) {
            Field field = sectionField.getField();
            // Map.get returns null for an address with no default, so such a field's original
            // value is set to null rather than left as it was.
            field.setOriginalValue(metoliusDefaults.get(field.getAddress()));
            field.setSubfields(getAllSubfields(activity, field, fieldForModelBuilder, metoliusDefaults));
            fields.add(field);
        }

        // Sorting happens after every field is loaded, so the order of the SectionField rows has
        // no effect on the result.
        Collections.sort(fields, new FieldComparator());
        return fields;
    }

    /**
     * Returns the model-allowed subfields of parent in ascending Position, with their original
     * values and active values filled. It does not recurse, so subfields never get subfields of
     * their own.
     */
    private static List<Field> getAllSubfields(
            BaseActivity activity,
            Field parent,
            QueryBuilder<FieldForModel, String> fieldForModelBuilder,
            Map<Integer, Object> metoliusDefaults) throws SQLException {
        List<Field> subfields = new ArrayList<>();

        QueryBuilder<FieldSubfield, String> fieldSubfieldQueryBuilder = activity.getInternalDbHelper().getFieldSubfieldDao().queryBuilder();
        fieldSubfieldQueryBuilder.where().eq("Address", parent).and().in("SubField", fieldForModelBuilder);
        fieldSubfieldQueryBuilder.orderBy("Position", true);
        List<FieldSubfield> subfieldList = fieldSubfieldQueryBuilder.query();

        // Active values are looked up only when at least one subfield row was found. Otherwise the
        // empty list is returned without that query.
        if (subfieldList != null && !subfieldList.isEmpty()) {
            for (FieldSubfield fieldSubfield : subfieldList) {
                Field subfield = fieldSubfield.getSubfield();
                // Subfield 64 is not listed under field 58
                if (parent.getAddress() == 58 && subfield.getAddress() == 64) {
                    continue;
                }

                subfield.setOriginalValue(metoliusDefaults.get(subfield.getAddress()));
                // Adds the same object whose original value was just set, so the value set above
                // is kept.
                subfields.add(fieldSubfield.getSubfield());
            }

            // Fetches the activation rows for this parent whose target address is allowed for the
            // device. These are matched to subfields in the loop below.
            QueryBuilder<ActiveField, String> activeFieldBuilder = activity.getInternalDbHelper().getActiveFieldDao().queryBuilder();
            activeFieldBuilder.where().eq("address", parent).and().in("activeAddress", fieldForModelBuilder);
            List<ActiveField> activeFields = activeFieldBuilder.query();

            for (ActiveField activeField : activeFields) {
                // For field 150, subfield 153 only takes the active value 2
                if (activeField.getField().getAddress() == 150 && activeField.getActiveField().getAddress() == 153) {
                    if (activeField.getActiveValue() != 2) {
                        continue;
                    }
                }
                // indexOf compares with Field.equals. An active value whose target is not in the
                // list, for example one filtered out by the model or by the 58/64 rule above, is
                // silently dropped.
                int index = subfields.indexOf(activeField.getActiveField());
                if (index >= 0) {
                    Field subfield = subfields.get(index);
                    subfield.getActiveValue().add((float) activeField.getActiveValue());
                }
            }
        }

        return subfields;
    }

    /**
     * Returns the model-allowed fields whose Tab equals view, in ascending address order.
     */
    public static List<Field> getFieldsForTab(BaseActivity activity, Device device, String view) {
        List<Field> fields = new ArrayList<>();
        int bitValue = device.getBitValue();
        ModelSeries modelSeries = FEConnectBTUtil.getModelSeriesFromBitValue(bitValue);
        ControlOutput controlOutput = FEConnectBTUtil.getControlOutputFromBitValue(bitValue);
        RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(bitValue);
        InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(bitValue);

        try {
            QueryBuilder<FieldForModel, String> fieldForModelBuilder = activity.getInternalDbHelper().getFieldForModelDao().queryBuilder();
            fieldForModelBuilder.selectColumns("Address").where().in("Model",
                    "All",
                    modelSeries.getValue(),
                    controlOutput.getValue(),
                    runType.getValue(),
                    inputPower.getValue());

            QueryBuilder<Field, Integer> fieldQueryBuilder = activity.getInternalDbHelper().getFieldDao().queryBuilder();
            fieldQueryBuilder.where().eq("Tab", view).and().in("Address", fieldForModelBuilder);
            fieldQueryBuilder.orderBy("Address", true);

            fields = fieldQueryBuilder.query();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return fields;
    }

    /**
     * Builds a readable location label for a field address. It tries, in order, a "parent field >
     * subfield" name, then "section path > field", then the bare field name, and finally the
     * address number itself.
     */
    public static String getAddressPath(BaseActivity activity, int address) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            QueryBuilder<FieldSubfield, String> fieldSubfieldQueryBuilder = activity.getInternalDbHelper().getFieldSubfieldDao().queryBuilder();
            fieldSubfieldQueryBuilder.where().eq("SubField", address);
            // ORMLite's queryForFirst returns null when no row matches. If the address is a
            // subfield of several fields, only the first row the database returns is used.
            FieldSubfield fieldSubfield = fieldSubfieldQueryBuilder.queryForFirst();

            if (fieldSubfield != null) {
                stringBuilder.append(fieldSubfield.getField().getTranslatedName(activity))
                        .append(" > ")
                        .append(fieldSubfield.getSubfield().getTranslatedName(activity));
            } else {
                QueryBuilder<SectionField, String> sectionFieldQueryBuilder = activity.getInternalDbHelper().getSectionFieldDao().queryBuilder();
                sectionFieldQueryBuilder.where().eq("address", address);
                SectionField sectionField = sectionFieldQueryBuilder.queryForFirst();
                // The section branch is checked first. The bare-name branch is reached only when
                // the link row exists but has no section.
                if (sectionField != null && sectionField.getSection() != null) {
                    stringBuilder.append(getSectionPath(activity, sectionField.getSection()))
                            .append(" > ")
                            .append(sectionField.getField().getTranslatedName(activity));
                } else if (sectionField != null && sectionField.getField() != null) {
                    stringBuilder.append(sectionField.getField().getTranslatedName(activity));
                } else {
                    // With no subfield or section link at all, the number itself is the label,
                    // e.g. address 42 gives "42".
                    stringBuilder.append(address);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Walks upward through the SectionSubsection links and joins the translated names with " > ".
     * A section with no parent link yields "", so the topmost ancestor's own name never appears.
     * For C under B under A (A has no parent), path(A) is "", path(B) is "B", and path(C) is "B >
     * C". The links must not form a cycle, or the recursion never ends.
     */
    private static String getSectionPath(BaseActivity activity, Section section) throws SQLException {
        StringBuilder stringBuilder = new StringBuilder();

        QueryBuilder<SectionSubsection, String> sectionSubsectionQueryBuilder = activity.getInternalDbHelper().getSectionSubsectionDao().queryBuilder();
        sectionSubsectionQueryBuilder.where().eq("subsection", section);
        SectionSubsection sectionSubsection = sectionSubsectionQueryBuilder.queryForFirst();

        if (sectionSubsection != null) {
            String sectionPath = getSectionPath(activity, sectionSubsection.getSection());
            // Skipping the separator when the parent's path is empty keeps a leading " > " out of
            // the result.
            if (StringUtils.isNotEmpty(sectionPath)) {
                stringBuilder.append(sectionPath).append(" > ");
            }
            stringBuilder.append(sectionSubsection.getSubsection().getTranslatedName(activity));
        }

        return stringBuilder.toString();
    }

}
