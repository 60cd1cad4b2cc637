/*
 * Shows the setup root's subsections as a list, with the setup footer appended, beside a container
 * whose child fragment is replaced by showSection or showFooterPage. The two share
 * mSelectedPosition: showSection sets it to the tapped row and showFooterPage sets it to -1, and
 * SectionAdapter highlights the row that matches it. newInstance calls setSection before a view
 * exists, so the list is only filled when onCreateView calls setSection again. reloadData redraws
 * the list and passes the reload on to the page when it is a SetupSectionFragment.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.view.SetupFooterView;

/**
 * Tablet setup tab, laid out as the monitoring one: the subsections of the setup root on the left
 * with the setup footer below them, and on the right the selected section, or the sync time, send
 * information or upgrade firmware page that the footer's items open.
 */
public class SetupDeviceTabletFragment extends SetupDeviceFragment {

    /**
     * Null until onCreateView, which is why setSection and reloadData check it before use.
     */
    private SectionAdapter mAdapter;
    private TextView mTvTitle;
    /**
     * Row of the section shown on the right; -1 while a footer page is shown.
     */
    private int mSelectedPosition = 0;

    /**
     * No view exists yet, so setSection here only stores the section through super; the list is
     * filled later by onCreateView.
     */
    public static SetupDeviceTabletFragment newInstance(Section setupSection) {
        SetupDeviceTabletFragment fragment = new SetupDeviceTabletFragment();
        fragment.setSection(setupSection);
        return fragment;
    }

    @Override
    public void setSection(Section setupSection) {
        super.setSection(setupSection);
        // Before onCreateView the section is only kept in mSetupSection, to be shown once the list
        // exists.
        if (mAdapter != null) {
            mAdapter.clear();
            if (mSetupSection != null) {
                mAdapter.addAll(mSetupSection.getSubsections());
            }
            // A footer page (-1) stays on screen, and a saved row past the end of the new list
            // shows nothing: with row 3 selected and a new root of 2 subsections, the count is 2
            // and the page is left as it was.
            if (mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount()) {
                showSection(mSelectedPosition);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bt_fragment_monitoring_device_tablet, container, false);

        ListView listView = (ListView) root.findViewById(R.id.lv_sections);
        mTvTitle = (TextView) root.findViewById(R.id.title);
        // The footer is added before setAdapter, and false makes it unselectable, so the list
        // sends no item click for it; its own items handle their taps.
        listView.addFooterView(createFooterView(), null, false);
        mAdapter = new SectionAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row already shown does not rebuild its page, while -1 matches no
                // row, so any row tap leaves a footer page.
                if (position != mSelectedPosition) {
                    showSection(position);
                }
            }
        });
        // Fills the new adapter from the stored section and, with mSelectedPosition still 0 on a
        // first start, opens the first subsection.
        setSection(mSetupSection);

        return root;
    }

    /**
     * The sync time, send report and upgrade firmware items open their page on the right; the page's
     * row then runs the action.
     */
    @Override
    protected SetupFooterView createFooterView() {
        SetupFooterView footerView = super.createFooterView();
        footerView.setItemSyncTimeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only opens the page; mActivity's action runs when the page calls back
                // from its own row.
                showFooterPage(SetupSyncTimeFragment.newInstance(new SetupSyncTimeFragment.SetupSyncTimeActionListener() {
                    @Override
                    public void onChooseSyncTime() {
                        mActivity.onClickSyncTime();
                    }
                }));
            }
        });
        footerView.setItemSendReportOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooterPage(SetupSendInformationFragment.newInstance(new SetupSendInformationFragment.SetupSendInformationActionListener() {
                    @Override
                    public void onChooseSendInfo() {
                        mActivity.onClickSendReport();
                    }
                }));
            }
        });
        footerView.setItemUpgradeFirmwareOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooterPage(SetupUpgradeFirmwareFragment.newInstance(new SetupUpgradeFirmwareFragment.SetupUpgradeFirmwareActionListener() {
                    @Override
                    public void onChooseUpgradeFirmware() {
                        mActivity.onClickUpgradeFirmware();
                    }
                }));
            }
        });
        return footerView;
    }

    /**
     * The position must be below the adapter's count, as getItem is called with it.
     */
    private void showSection(int position) {
        mSelectedPosition = position;
        // Rebinding every row lets getView move the highlight to the new position.
        mAdapter.notifyDataSetChanged();

        Section section = mAdapter.getItem(position);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(section.getTranslatedName(getContext()));

        // Picks made on the section page are forwarded to the activity, which handles the
        // navigation.
        showPage(SetupSectionFragment.newInstance(section, new SetupSectionFragment.OnSelectSetupSectionListener() {
            @Override
            public void onSelect(Section subsection) {
                mActivity.onSelectSetupSection(subsection);
            }
        }, new SetupSectionFragment.OnSelectSetupFieldListener() {
            @Override
            public void onSelect(Field field) {
                mActivity.onSelectSetupField(field);
            }
        }, false));
    }

    private void showFooterPage(Fragment fragment) {
        // -1 matches no row, so the list shows no highlight while a footer page is open.
        mSelectedPosition = -1;
        mAdapter.notifyDataSetChanged();
        mTvTitle.setVisibility(View.GONE);
        showPage(fragment);
    }

    /**
     * replace leaves a single page in the container, and commit runs later, so findFragmentById
     * right after this call may still return the previous page.
     */
    private void showPage(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_fragment_container, fragment)
                .commit();
    }

    @Override
    public void reloadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Only section pages are asked to reload; footer pages are left untouched.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
        if (currentFragment instanceof SetupSectionFragment) {
            ((SetupSectionFragment) currentFragment).reloadData();
        }
    }

    /**
     * One row per section, the selected one highlighted.
     */
    private class SectionAdapter extends ArrayAdapter<Section> {

        SectionAdapter(Context context) {
            // The text view id tells ArrayAdapter where to put each item's toString; getView then
            // replaces that text with the translated name.
            super(context, R.layout.bt_item_section_tablet, R.id.text_view);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = super.getView(position, convertView, parent);
            TextView textView = (TextView) root.findViewById(R.id.text_view);
            textView.setText(getItem(position).getTranslatedName(getContext()));

            // Rows are recycled, so both branches set the background and the text colour;
            // otherwise a reused row would keep an old highlight.
            if (position == mSelectedPosition) {
                textView.setBackgroundResource(R.color.bt_cell_highlight_background_color);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            } else {
                textView.setBackgroundResource(android.R.color.transparent);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            return root;
        }
    }
}
