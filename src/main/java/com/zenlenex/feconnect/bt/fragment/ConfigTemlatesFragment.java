/*
 * Lists templates in sections grouped by each item's header string, sorted alphabetically by
 * header, above a button for creating a new template. Tapping a template row passes it to
 * ConnectionsActivity.handleSelectToTemplate, and the button calls handleCreateNewTemplate.
 * Templates may be set before the view exists or afterwards, as setTemplates refreshes a live
 * adapter. The inner adapter flattens the header-to-items map into list positions, with a header
 * row in front of each group.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.ConnectionsActivity;
import com.zenlenex.feconnect.bt.adapters.HeaderItem;
import com.zenlenex.feconnect.bt.database.objects.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTemlatesFragment extends Fragment {

    private ConnectionsActivity mActivity;
    private List<Template> mTemplates = new ArrayList<>();
    private HeaderTemplateAdapter mAdapter;

    public ConfigTemlatesFragment() {
    }

    public static ConfigTemlatesFragment newInstance(List<Template> templates) {
        ConfigTemlatesFragment fragment = new ConfigTemlatesFragment();
        fragment.setTemplates(templates);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bt_fragment_config_temlates, container, false);
        TextView newTemplateButton = (TextView) view.findViewById(R.id.new_template_button);
        ListView lvTemplates = (ListView) view.findViewById(R.id.templates_list_view);
        // Uses the activity stored by onAttach as the adapter context, so the fragment must be
        // attached before its view is created.
        mAdapter = new HeaderTemplateAdapter(mActivity, mTemplates);
        lvTemplates.setAdapter(mAdapter);
        lvTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds Template objects, so any non-header row can be cast back to
                // Template.
                Template template = (Template) mAdapter.getModelItem(position);
                if (template != null) {
                    mActivity.handleSelectToTemplate(template);
                }
            }
        });
        newTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.handleCreateNewTemplate();
            }
        });
        return view;
    }

    /**
     * Called from newInstance before any view exists; mAdapter is null then, and the list is used
     * when onCreateView builds the adapter.
     */
    public void setTemplates(List<Template> templates) {
        mTemplates = templates;
        if (mAdapter != null) {
            mAdapter.setItems(mTemplates);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ConnectionsActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private class HeaderTemplateAdapter extends ArrayAdapter<String> {

        int count = 0;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private List<String> headers = new ArrayList<>();
        /**
         * Maps each header to its items in input order; headers holds the sorted keys.
         */
        private Map<String, List<HeaderItem>> templatesMap = new HashMap<>();
        private List<Integer> headerIndexes = new ArrayList<>();

        public HeaderTemplateAdapter(Context context, List<? extends HeaderItem> items) {
            super(context, R.layout.bt_row_more_info, new ArrayList<String>());
            setItems(items);
        }

        /**
         * Rebuilds everything from scratch. Example: items P(header "B"), X("A") and Y("A") give
         * headers [A, B], headerIndexes [0, 3] and a count of 5, so rows 1 and 2 are X and Y and
         * row 4 is P.
         */
        public void setItems(List<? extends HeaderItem> items) {
            headers.clear();
            headerIndexes.clear();
            templatesMap.clear();
            for (HeaderItem item : items) {
                if (templatesMap.get(item.getHeader()) == null) {
                    templatesMap.put(item.getHeader(), new ArrayList<HeaderItem>());
                }
                templatesMap.get(item.getHeader()).add(item);
            }
            headers.addAll(templatesMap.keySet());
            Collections.sort(headers);

            count = headers.size() + items.size();
            int index = 0;
            for (String header : headers) {
                headerIndexes.add(index);
                // Each section takes its item count plus one row for its header.
                index = index + templatesMap.get(header).size() + 1;
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no items, which lets the ListView show an empty view if
            // one is set.
            return headers.isEmpty();
        }

        @Override
        public String getItem(int position) {
            if (headerIndexes.contains(position)) {
                return headers.get(headerIndexes.indexOf(position)).toUpperCase();
            } else {
                // Scans sections in order until the position falls inside one. Example: with
                // headerIndexes [0, 3] and section sizes 2 and 1, position 4 fails the first test
                // (3 >= 4) and maps to item 4-3-1=0 of the second section.
                for (int i = 0; i < headers.size(); i++) {
                    int index = headerIndexes.get(i);
                    if (templatesMap.get(headers.get(i)).size() + index + 1 >= position) {
                        return templatesMap.get(headers.get(i)).get(position - index - 1).getItem();
                    }
                }
            }
            // Reached only for positions past the last section.
            return null;
        }

        /**
         * Same position lookup as getItem but returns the model object; header rows give null, so
         * clicks on them are ignored.
         */
        public HeaderItem getModelItem(int position) {
            if (headerIndexes.contains(position)) {
                return null;
            } else {
                for (int i = 0; i < headers.size(); i++) {
                    int index = headerIndexes.get(i);
                    if (templatesMap.get(headers.get(i)).size() + index + 1 >= position) {
                        return templatesMap.get(headers.get(i)).get(position - index - 1);
                    }
                }
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = getItem(position);
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                View view;
                int type = getItemViewType(position);
                // Header rows use the header layout, and all other rows use the plain row layout.
                if (type == TYPE_HEADER) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.bt_default_header_row, null);
                    holder.textView = (TextView) view.findViewById(R.id.text);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.bt_row_more_info, null);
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
            // Header positions come first; every other row is an item.
            return !headerIndexes.contains(position) ? TYPE_ITEM : TYPE_HEADER;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class ViewHolder {
            TextView textView;
        }
    }

}
