/*
 * Shows one Section as a single list, with its subsections first as title rows and then its fields
 * as BaseFieldView rows. ArrayAdapter's own backing list stays empty. getCount, getItemViewType
 * and getItemForPosition all index straight into mItem, so setItem swaps the whole content, and it
 * does not notify the list itself. isTemplateBuilder picks the subsection row layout and is passed
 * on to every field view, together with the field-selection listener.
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
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.view.fieldview.BaseFieldView;

import java.util.ArrayList;

/**
 * Adapter use to show all fields and subsections of the current screen.
 */
@SuppressWarnings("FieldCanBeLocal")
public class NonHeaderSectionAdapter extends ArrayAdapter<Section> {

    /**
     * Fixed at construction. It selects the template-builder subsection layout and is forwarded to
     * BaseFieldView.newInstance for field rows.
     */
    boolean isTemplateBuilder = false;
    /**
     * View type ids returned by getItemViewType. They must stay in the range 0 to
     * getViewTypeCount() - 1, here 0 and 1.
     */
    protected static final int TYPE_ITEM_SUBSECTION = 0;
    protected static final int TYPE_ITEM_FIELD = 1;
    SetupSectionFragment.OnSelectSetupFieldListener mListener;
    Section mItem;

    public NonHeaderSectionAdapter(Context context, Section item, SetupSectionFragment.OnSelectSetupFieldListener listener, boolean isTemplateBuilder) {
        // The empty list only satisfies ArrayAdapter's constructor. Rows are read from mItem,
        // never from this list.
        super(context, R.layout.bt_row_subsection, new ArrayList<Section>());
        this.isTemplateBuilder = isTemplateBuilder;
        mListener = listener;
        mItem = item;
    }

    /**
     * Replaces the section shown. Counts and row types are read from the new section the next time
     * the list lays out.
     */
    public void setItem(Section item) {
        mItem = item;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        int rowType = getItemViewType(position);

        // A row is built from scratch only when the list has nothing to recycle. The ViewHolder is
        // tagged onto it so a recycled subsection row can reach its title TextView again.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            switch (rowType) {
                case TYPE_ITEM_SUBSECTION:
                    Section subsection = (Section) getItemForPosition(position);

                    int resource;

                    if (isTemplateBuilder) {
                        resource = R.layout.bt_row_subsection_template_builder;
                    } else {
                        resource = R.layout.bt_row_subsection;
                    }

                    rowView = LayoutInflater.from(getContext()).inflate(resource, null);
                    viewHolder.tvSubsection = (TextView) rowView.findViewById(R.id.title_text_view);

                    viewHolder.tvSubsection.setText(subsection.getTranslatedName(getContext()));
                    break;
                case TYPE_ITEM_FIELD:
                    Field field = (Field) getItemForPosition(position);
                    rowView = BaseFieldView.newInstance(getContext(), field, mListener, isTemplateBuilder);
                    break;
                default:
                    // Unreachable with the two view types, but it leaves rowView assigned and
                    // makes the holder null below.
                    rowView = null;
            }

            if (rowView != null) {
                rowView.setTag(viewHolder);
            } else {
                viewHolder = null;
            }
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
            // A recycled row keeps its view type, so a subsection row only needs its title reset.
            switch (rowType) {
                case TYPE_ITEM_SUBSECTION:
                    Section subsection = (Section) getItemForPosition(position);
                    viewHolder.tvSubsection.setText(subsection.getTranslatedName(getContext()));
                    break;
                case TYPE_ITEM_FIELD:
                    Field field = (Field) getItemForPosition(position);
                    // A recycled field row is rebuilt when it is not a BaseFieldView, or when
                    // setField returns false because the existing view cannot show this field.
                    // Otherwise the same view is reused with the new field.
                    if (!(convertView instanceof BaseFieldView)) {
                        rowView = BaseFieldView.newInstance(getContext(), field, mListener, isTemplateBuilder);
                        rowView.setTag(viewHolder);
                    } else {
                        if (!((BaseFieldView) rowView).setField(field)) {
                            rowView = BaseFieldView.newInstance(getContext(), field, mListener, isTemplateBuilder);
                            rowView.setTag(viewHolder);
                        }
                    }
                    break;
                default:
            }
        }

        return rowView;
    }

    private class ViewHolder {
        TextView tvSubsection;
    }

    /**
     * Every position returns the whole section rather than a per-row item. Use getItemForPosition
     * for the row's subsection or field.
     */
    @Override
    public Section getItem(int position) {
        return mItem;
    }

    /**
     * Positions below the subsection count map to subsections, and the rest map to fields offset
     * by that count. With 2 subsections and 3 fields, position 3 gives field index 1.
     */
    public Object getItemForPosition(int position) {
        return position < mItem.getSubsections().size() ? mItem.getSubsections().get(position) : mItem.getFields().get(position - mItem.getSubsections().size());
    }

    @Override
    public int getCount() {
        // A null section yields no rows.
        if (mItem == null) {
            return 0;
        }

        return mItem.getSubsections().size() + mItem.getFields().size();
    }

    @Override
    public boolean isEmpty() {
        return mItem == null || (mItem.getSubsections().isEmpty() && mItem.getFields().isEmpty());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same split as getItemForPosition, so a position's type always matches the
        // object it returns.
        return position < mItem.getSubsections().size() ? TYPE_ITEM_SUBSECTION : TYPE_ITEM_FIELD;
    }
}
