/*
 * Lets the user choose one option of an enumerated field from a list. The field and a
 * template-builder flag come from the arguments. The option whose value equals the field's current
 * value is shown checked. Tapping an option writes its value into the field held here, then pops
 * the back stack. Callers read the edited field through getField.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.view.CheckableTextView;

import java.util.ArrayList;
import java.util.List;

public class EnumFieldFragment extends Fragment {
    private Field mField;
    private ListView mLvEnums;
    private EnumFieldAdapter mAdapter;
    /**
     * Index of the checked option. -1 means no option matched the current value.
     */
    private int selectedPosition = -1;
    private BaseActivity mActivity;

    public static EnumFieldFragment newInstance(Field f, boolean isTemplateBuilder) {
        Bundle b = new Bundle();
        EnumFieldFragment fragment = new EnumFieldFragment();
        b.putSerializable("field", f);
        b.putBoolean("templateBuilder", isTemplateBuilder);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_frag_enum_field, null); // Inflate your layout

        mField = (Field) getArguments().getSerializable("field");
        boolean isTemplateBuilder = getArguments().getBoolean("templateBuilder", false);
        mLvEnums = (ListView) v.findViewById(R.id.lv_enums);

        float currentValue = Float.MIN_VALUE;
        if (mField.getValue() != null) {
            currentValue = (float) mField.getValue();
        }

        int count = 0;
        List<SubmenuField> submenuFields = new ArrayList<>();
        for (SubmenuField submenuField : mField.getSubmenuFields()) {
            submenuFields.add(submenuField);
            // Floats are compared exactly, and the last match wins. For example, with option
            // values 0, 1, 2 and a current value of 1, selectedPosition is 1; if two options both
            // held 1, the later index would be kept.
            if (submenuField.getValue() == currentValue) {
                selectedPosition = count;
            }
            count++;
        }
        // mActivity is set in onAttach, which runs before onCreateView.
        mAdapter = new EnumFieldAdapter(mActivity, submenuFields, isTemplateBuilder);
        mLvEnums.setAdapter(mAdapter);
        mLvEnums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubmenuField submenuField = mAdapter.getItem(position);
                mField.setValue(submenuField.getValue());
                // The list is notified before the pop so the check mark moves to the tapped row.
                selectedPosition = position;
                mAdapter.notifyDataSetChanged();
                // Each selection closes this screen by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }

    public Field getField() {
        return mField;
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

    public void reloadData() {
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private class EnumFieldAdapter extends ArrayAdapter<SubmenuField> {
        private boolean mTemplateBuilder = false;

        public EnumFieldAdapter(Context context, List<SubmenuField> fields, boolean templateBuilder) {
            super(context, R.layout.bt_row_enum, fields);
            mTemplateBuilder = templateBuilder;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubmenuField field = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The layout is chosen only when a row is first inflated. Recycled rows keep
                // theirs, which is fine because the flag is fixed for the adapter's lifetime.
                int layout = mTemplateBuilder ? R.layout.bt_row_enum_template_builder : R.layout.bt_row_enum;
                convertView = LayoutInflater.from(getContext()).inflate(layout, null);
                holder.tvTitle = (CheckableTextView) convertView.findViewById(R.id.title_text_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            field.setTranslationFor(holder.tvTitle, getContext());
            // This reads the outer fragment's selectedPosition, so a notify after a tap re-checks
            // the rows.
            holder.tvTitle.setChecked(position == selectedPosition);
            return convertView;
        }

        class ViewHolder {
            CheckableTextView tvTitle;
        }
    }
}
