/*
 * Shows compatible and incompatible templates under two headers in one ListView. Tapping a
 * compatible template passes it to the host activity's applyTemplate. Templates arrive through
 * newInstance or setTemplates, either before the view exists (stored and picked up in
 * onCreateView) or afterwards (pushed into the live adapter). The inner adapter maps list
 * positions onto the two lists, with a header row in front of each.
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
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;

import java.util.ArrayList;
import java.util.List;

public class ChoosePreDefinedTemplateFragment extends Fragment {

    private IBTConnectActivity mActivity;
    /**
     * Start as empty lists so the adapter can be built even if no templates were ever supplied.
     */
    private List<Template> mCompatibleTemplates = new ArrayList<>();
    private List<Template> mIncompatibleTemplates = new ArrayList<>();
    private HeaderTemplateAdapter mAdapter;

    public ChoosePreDefinedTemplateFragment() {
    }

    public static ChoosePreDefinedTemplateFragment newInstance(List<Template> compatibles, List<Template> incompatibles) {
        ChoosePreDefinedTemplateFragment fragment = new ChoosePreDefinedTemplateFragment();
        fragment.setTemplates(compatibles, incompatibles);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bt_frag_choose_predefinded_template, null);
        ListView lvTemplates = (ListView) view.findViewById(R.id.lv_templates);
        // The adapter gets whatever lists setTemplates stored before the view was created.
        mAdapter = new HeaderTemplateAdapter(getActivity(), mCompatibleTemplates, mIncompatibleTemplates);
        lvTemplates.setAdapter(mAdapter);
        lvTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only compatible rows yield a template; header and incompatible rows return null,
                // so tapping them does nothing.
                Template template = mAdapter.getCompatibleItem(position);
                if (template != null) {
                    // The host must implement IBTConnectActivity, because onAttach casts the
                    // context to it.
                    mActivity.applyTemplate(template);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void setTemplates(List<Template> compatibleTemplates, List<Template> incompatibleTemplates) {
        mCompatibleTemplates = compatibleTemplates;
        mIncompatibleTemplates = incompatibleTemplates;
        if (mAdapter != null) {
            // Notifies the adapter so an already displayed list is redrawn with the new templates.
            mAdapter.setItems(mCompatibleTemplates, mIncompatibleTemplates);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The backing ArrayList passed to super stays empty; row count, row text and view types come
     * entirely from the overrides below.
     */
    private class HeaderTemplateAdapter extends ArrayAdapter<String> {

        int count = 0;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM_COMPATIBLE = 1;
        private static final int TYPE_ITEM_INCOMPATIBLE = 2;
        private List<Template> mCompatibles;
        private List<Template> mIncompatibles;
        private List<Integer> headerIndexes = new ArrayList<>();

        public HeaderTemplateAdapter(Context context, List<Template> compatibles, List<Template> incompatibles) {
            super(context, R.layout.bt_row_more_info, new ArrayList<String>());
            setItems(compatibles, incompatibles);
        }

        /**
         * Row layout for n compatibles and m incompatibles: header at 0, compatibles at 1..n,
         * header at n+1, incompatibles from n+2. For example, n=2 and m=3 give headers at 0 and 3
         * and a count of 7.
         */
        public void setItems(List<Template> compatibles, List<Template> incompatibles) {
            headerIndexes.clear();
            mCompatibles = compatibles;
            mIncompatibles = incompatibles;

            headerIndexes.add(0);
            headerIndexes.add(mCompatibles.size() + 1);

            // The 2 accounts for the two header rows, so the list has 2 rows even when both lists
            // are empty.
            count = mCompatibles.size() + mIncompatibles.size() + 2;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isEmpty() {
            // Always non-empty, because both header rows show even with no templates.
            return false;
        }

        @Override
        public String getItem(int position) {
            // The position's index in headerIndexes tells which header it is. With no compatibles
            // the headers sit at 0 and 1.
            if (headerIndexes.indexOf(position) == 0) {
                return getString(R.string.bt_choose_template_compatible);
            } else if (headerIndexes.indexOf(position) == 1) {
                return getString(R.string.bt_choose_template_incompatible);
            } else if (position <= mCompatibles.size()) {
                return mCompatibles.get(position - 1).getName();
            } else {
                // Subtracting n+2 skips both headers and the compatibles; with n=2, position 5
                // maps to incompatible index 1.
                return mIncompatibles.get(position - mCompatibles.size() - 2).getName();
            }
        }

        public Template getCompatibleItem(int position) {
            if (headerIndexes.contains(position)) {
                return null;
            }
            // Positions 1..n are compatibles; anything past n is a header or an incompatible row,
            // which cannot be applied.
            if (position <= mCompatibles.size()) {
                return mCompatibles.get(position - 1);
            }
            return null;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = getItem(position);
            final ViewHolder holder;


            // The layout is chosen only when a row is first inflated. Recycled views match the
            // row's type because getItemViewType keeps a separate recycling pool for each type.
            if (convertView == null) {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                View view;
                if (type == TYPE_HEADER) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.bt_default_header_row, null);
                    holder.textView = (TextView) view.findViewById(R.id.text);
                } else if (type == TYPE_ITEM_COMPATIBLE) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.bt_item_compatible_template, null);
                    holder.textView = (TextView) view.findViewById(R.id.title_text_view);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.bt_item_incompatible_template, null);
                    holder.textView = (TextView) view.findViewById(R.id.title_text_view);
                }
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            (holder).textView.setText(item);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions come first; other rows are compatible up to n and incompatible
            // after that.
            return !headerIndexes.contains(position) ? position <= mCompatibles.size() ? TYPE_ITEM_COMPATIBLE : TYPE_ITEM_INCOMPATIBLE : TYPE_HEADER;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, here three.
            return 3;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
