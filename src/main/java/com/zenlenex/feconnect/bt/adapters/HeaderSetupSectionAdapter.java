/*
 * Flattens a list of Sections into list positions: each section's header, then its subsections,
 * then its fields. setItems records where each header falls. getItemForPosition and
 * getItemViewType walk those header positions to turn a position into an object and one of three
 * view types, and getCount adds up the same sizes. getView inflates header or subsection rows, or
 * builds field rows with BaseFieldView, and uses the template-builder layouts when
 * isTemplateBuilder is set. If the section list changes, setItems has to be called again, because
 * the header positions are computed only there.
 */
package com.zenlenex.feconnect.bt.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.view.fieldview.BaseFieldView;

import java.util.ArrayList;
import java.util.List;

public class HeaderSetupSectionAdapter extends ArrayAdapter<Section> {

    List<Section> items;
    /**
     * Header positions in ascending order, one per section, built only by setItems.
     */
    List<Integer> headerIndexes = new ArrayList<>();
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM_SUBSECTION = 1;
    protected static final int TYPE_ITEM_FIELD = 2;
    /**
     * Chooses the template-builder subsection layout and is passed on to
     * BaseFieldView.newInstance.
     */
    boolean isTemplateBuilder = false;

    public HeaderSetupSectionAdapter(Context context, List<Section> items, boolean isTemplateBuilder){
        super(context, R.layout.bt_view_header_type_custom, items);
        this.isTemplateBuilder = isTemplateBuilder;
        setItems(items);
    }

    /**
     * Records each header position; sections with 2 subsections and 1 field, then 0 and 0, give
     * headers at 0 and 4. Any previously recorded indexes are cleared first.
     */
    public void setItems(List<Section> items) {
        this.items = items;
        headerIndexes.clear();
        int index = 0;
        for(Section section : items){
            headerIndexes.add(index++);
            index = index + section.getSubsections().size() + section.getFields().size();
        }
    }

    /**
     * A linear search through the recorded header positions.
     */
    public boolean isHeaderPosition(int position){
        return headerIndexes.contains(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type picks the layout when the row is new, and picks which holder field or field
        // view to update when the row is recycled.
        int viewType = getItemViewType(position);

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            View rowView;
            switch (viewType) {
                case TYPE_HEADER:
                    Section partitionSection = (Section) getItemForPosition(position);

                    rowView = LayoutInflater.from(getContext()).inflate(R.layout.bt_view_header_type_custom, null);
                    holder.tvHeader = (TextView) rowView.findViewById(R.id.text_view);
                    // Header stuff
                    holder.tvHeader.setText(partitionSection.getTranslatedName(getContext()));

                    break;
                case TYPE_ITEM_SUBSECTION:
                    Section section = (Section) getItemForPosition(position);
                    int layoutNum = R.layout.bt_row_subsection;

                    if (isTemplateBuilder) {
                        layoutNum = R.layout.bt_row_subsection_template_builder;
                    }
                    rowView = LayoutInflater.from(getContext()).inflate(layoutNum, null);

                    holder.tvSubsection = (TextView) rowView.findViewById(R.id.title_text_view);
                    // Header stuff
                    holder.tvSubsection.setText(section.getTranslatedName(getContext()));
                    break;
                default:
                    Field field = (Field) getItemForPosition(position);
                    // Field rows get their view from BaseFieldView rather than a layout, and their
                    // holder has no text views set.
                    rowView = BaseFieldView.newInstance(getContext(), field, null, isTemplateBuilder);
                    break;
            }
            rowView.setTag(holder);
            convertView = rowView;
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            switch (viewType) {
                case TYPE_HEADER:
                    Section partitionSection = (Section) getItemForPosition(position);
                    // Header stuff
                    holder.tvHeader.setText(partitionSection.getTranslatedName(getContext()));
                    break;
                case TYPE_ITEM_SUBSECTION:
                    Section section = (Section) getItemForPosition(position);
                    // Header stuff
                    holder.tvSubsection.setText(section.getTranslatedName(getContext()));
                    break;
                default:

                    Field field = (Field) getItemForPosition(position);
                    boolean isOK = false;

                    // setField reports whether the recycled field view can show the new field.
                    // When it cannot, a new view is built and tagged with the same holder so later
                    // reuse still finds one.
                    if (convertView instanceof BaseFieldView) {
                        isOK = ((BaseFieldView) convertView).setField(field);
                    }
                    if (!isOK) {
                        convertView = BaseFieldView.newInstance(getContext(), field, null, isTemplateBuilder);
                        convertView.setTag(holder);
                    }
            }
        }

        return convertView;
    }

    @Override
    public Section getItem(int position) {
        return items.get(0);
    }

    /**
     * Example with headers at 0 and 4, where the first section has 2 subsections and 1 field.
     * Position 2 is at most 0 + 2, so it is subsection index 1. Position 3 is at most 0 + 2 + 1,
     * so it is field index 3 − 0 − 2 − 1 = 0. Position 4 matches the second header. A position
     * past the end returns null.
     */
    public Object getItemForPosition(int position) {

        for (int index = 0; index < headerIndexes.size(); index++) {
            int headerPosition = headerIndexes.get(index);

            if(position == headerPosition){
                return items.get(index);
            }

            Section section = items.get(index);

            if(position <= headerPosition + section.getSubsections().size()){
                return section.getSubsections().get(position - headerPosition - 1);
            }
            if(position <= headerPosition + section.getSubsections().size() + section.getFields().size()){
                return section.getFields().get(position - headerPosition -
                        section.getSubsections().size() - 1);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must add up the same sizes as setItems, or the positions and header indexes would not
        // match. A null list counts as 0.
        int size = 0;

        if (items != null) {
            for (Section section : items) {
                size++;
                size = size + section.getSubsections().size() + section.getFields().size();
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {

        // Walks positions in the same way as getItemForPosition. A position past the last section
        // falls through to TYPE_HEADER.
        for (int index = 0; index < headerIndexes.size(); index++) {
            int headerPosition = headerIndexes.get(index);

            if(position == headerPosition){
                return TYPE_HEADER;
            }

            Section section = items.get(index);

            if(position <= headerPosition + section.getSubsections().size()){
                return  TYPE_ITEM_SUBSECTION;
            }
            if(position <= headerPosition + section.getSubsections().size() + section.getFields().size()){
                return  TYPE_ITEM_FIELD;
            }
        }

        return TYPE_HEADER;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants, 0 to 2, that getItemViewType can return.
        return 3;
    }

    private class ViewHolder {
        TextView tvHeader;
        TextView tvSubsection;
    }
}
