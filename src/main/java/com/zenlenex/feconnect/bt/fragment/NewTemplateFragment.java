/*
 * Shows the section list of a template screen, either for creating a new template or for editing
 * the one passed to newInstance. In create mode the list gets a header that opens the setup
 * wizard, and in edit mode a footer with a delete button. Both actions, and picking a section, are
 * forwarded to the attached NewTemplateActivity. The adapter starts with an empty list and gets
 * the sections later through setSections.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.NewTemplateActivity;
import com.zenlenex.feconnect.bt.adapters.HeaderSetupSectionAdapter;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.Template;

import java.util.ArrayList;
import java.util.List;

public class NewTemplateFragment extends Fragment {

    private NewTemplateActivity mActivity;
    private List<Section> mSections = new ArrayList<>();
    private ListView mLvSections;
    private HeaderSetupSectionAdapter mAdapter;
    private Template mSelectedTemplate;
    private boolean isEditMode = false;

    /**
     * A template given here switches the fragment to edit mode when its view is created.
     */
    public static NewTemplateFragment newInstance(Template selectedTemplate) {
        NewTemplateFragment fragment = new NewTemplateFragment();
        fragment.setSelectedTemplate(selectedTemplate);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_frag_new_template, null);

        // edit template mode or create template mode
        isEditMode = mSelectedTemplate != null;

        mLvSections  = (ListView)v.findViewById(R.id.lv_sections);

        // The mode is fixed when the view is built; calling setSelectedTemplate later changes
        // neither header nor footer.
        if (isEditMode) {
            View footerView = inflater.inflate(R.layout.bt_view_edit_template_footer, null);
            footerView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.deleteTemplate();
                }
            });

            // Passing false for isSelectable keeps the footer from firing the item click listener.
            mLvSections.addFooterView(footerView, null, false);

        } else {    // create mode
            View headerView = inflater.inflate(R.layout.bt_view_new_template_header, null);
            headerView.findViewById(R.id.quick_builder_text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.onClickSetupWizard();
                }
            });
            // The header is not selectable either, so tapping it runs only its own text view
            // listener.
            mLvSections.addHeaderView(headerView, null, false);
        }

        mAdapter = new HeaderSetupSectionAdapter(mActivity, mSections, true);
        mLvSections.setAdapter(mAdapter);
        mLvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // header count
                int headerCount = isEditMode ? 0 : 1;
                // ListView positions count the header row, so create mode shifts by one: position
                // 3 there is adapter position 2. The footer comes after all items and needs no
                // shift.
                int rawPos = position - headerCount;
                // Header rows inside the adapter are ignored, and only rows holding a Section are
                // forwarded.
                if (!mAdapter.isHeaderPosition(rawPos)) {
                    Object f = mAdapter.getItemForPosition(rawPos);
                    if (f instanceof Section) {
                        mActivity.onSelectSetupSection((Section)f);
                    }
                }
            }
        });

        return v;
    }

    public void setSelectedTemplate(Template template) {
        this.mSelectedTemplate = template;
    }

    /**
     * mAdapter is created in onCreateView, so this relies on the view having been created first.
     */
    public void setSections(List<Section> sections) {
        this.mSections = sections;
        mAdapter.setItems(sections);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the hosting activity to be a NewTemplateActivity.
        mActivity = (NewTemplateActivity) context;
    }
}
