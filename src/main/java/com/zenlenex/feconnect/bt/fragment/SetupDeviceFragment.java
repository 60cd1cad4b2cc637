/*
 * Lists the setup root's subsections in a HeaderSetupSectionAdapter with a footer of actions, and
 * routes taps to the host activity through IBTConnectActivity. The section can arrive before or
 * after the view: setSection stores it and builds the adapter only once the ListView exists, and
 * onCreateView calls setSection again to cover the other order. Tapping a non-header row that
 * holds a Section opens that section. Every footer item except reset calls the activity directly.
 * Reset first finds the field at the reset address by a depth-first search and confirms with a
 * dialog. mActivity is null before onAttach and after onDetach.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.adapters.HeaderSetupSectionAdapter;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.utils.AlertHelper;
import com.zenlenex.feconnect.bt.view.SetupFooterView;

import java.util.ArrayList;

/**
 * Phone setup tab: each subsection of the setup root as a header followed by its own subsections
 * (tapped to open them) and fields, then a footer with the setup wizard, template, reset, firmware,
 * report and time items.
 */
public class SetupDeviceFragment extends Fragment {

    /**
     * Address of the "reset all settings" field that the footer's reset item resets.
     */
    private static final int RESET_ALL_SETTINGS_ADDRESS = 142;

    /**
     * Root of the setup tree. When it is null the list is empty and the reset item is left as it
     * is.
     */
    protected Section mSetupSection;
    protected IBTConnectActivity mActivity;
    private SetupFooterView mFooterView;
    private ListView mLvSections;
    /**
     * Replaced on every setSection call once the view exists. onCreateView calls setSection before
     * setting the click listener, so the listener always sees an adapter.
     */
    private HeaderSetupSectionAdapter mAdapter;

    /**
     * At this point setSection only records the section, because mLvSections and mFooterView are
     * still null.
     */
    public static SetupDeviceFragment newInstance(Section setupSection) {
        SetupDeviceFragment fragment = new SetupDeviceFragment();
        fragment.setSection(setupSection);
        return fragment;
    }

    /**
     * Can be called before the view exists (the section may still be loading); the list is built
     * again once both are there.
     */
    public void setSection(Section setupSection) {
        mSetupSection = setupSection;
        // Without the view only the section is kept; onCreateView picks it up later.
        if (mLvSections != null) {
            // A new adapter each time: HeaderSetupSectionAdapter.setItems adds to its header list.
            mAdapter = new HeaderSetupSectionAdapter(getActivity(), mSetupSection != null ? mSetupSection.getSubsections() : new ArrayList<Section>(), false);
            mLvSections.setAdapter(mAdapter);
        }
        // The reset item is hidden only when a section is present and has no field at address 142.
        // This method never shows the item again, so a later section that has the field still
        // finds it hidden.
        if (mFooterView != null && mSetupSection != null && findField(mSetupSection, RESET_ALL_SETTINGS_ADDRESS) == null) {
            mFooterView.hideItemResetDefaults();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bt_frag_section, container, false);

        mLvSections = (ListView) root.findViewById(R.id.lv_sections);
        // The footer is added before any adapter is set, as older Android releases require. It is
        // not selectable, so taps on it never reach the item listener, and its own items handle
        // clicks.
        mLvSections.addFooterView(createFooterView(), null, false);
        // Covers the case where newInstance set the section before the view existed.
        setSection(mSetupSection);

        mLvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mAdapter.isHeaderPosition(position)) {
                    Object item = mAdapter.getItemForPosition(position);
                    // Rows holding fields are ignored here; only a subsection opens a new screen.
                    if (item instanceof Section) {
                        mActivity.onSelectSetupSection((Section) item);
                    }
                }
            }
        });

        return root;
    }

    /**
     * Builds the footer, kept in mFooterView, with every item wired to the host activity.
     */
    protected SetupFooterView createFooterView() {
        // mFooterView is assigned here, before setSection runs in onCreateView, so that first call
        // can already hide the reset item.
        SetupFooterView footerView = new SetupFooterView(getActivity());
        mFooterView = footerView;
        footerView.setItemSetupWizardOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickSetupWizard();
            }
        });
        footerView.setItemSaveTemplateOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.requestInputTemplateName(false);
            }
        });
        footerView.setItemChooseTemplateOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickChooseTemplate();
            }
        });
        footerView.setItemResetDefaultsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDefaultsDialog();
            }
        });
        footerView.setItemUpgradeFirmwareOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickUpgradeFirmware();
            }
        });
        footerView.setItemSendReportOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickSendReport();
            }
        });
        footerView.setItemSyncTimeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onClickSyncTime();
            }
        });
        return footerView;
    }

    /**
     * Asks as the reset row of the field does, then hands the field to the activity.
     */
    private void showResetDefaultsDialog() {
        // The field is looked up again at tap time, so the current section is used; with no match
        // the tap does nothing.
        final Field field = findField(mSetupSection, RESET_ALL_SETTINGS_ADDRESS);
        if (field == null) {
            return;
        }
        AlertHelper.createAndShowConfirmationDialog(getActivity(),
                getString(R.string.bt_dialog_reset_title),
                getString(R.string.bt_dialog_reset_message_reset_all_settings),
                getString(R.string.bt_dialog_reset_btn_reset_all_settings),
                getString(R.string.bt_dialog_reset_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is closed first, then the activity carries out the reset of
                        // the field.
                        mActivity.onSelectResetField(field);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                true);
    }

    /**
     * Searches the section tree, subfields included, for the field at an address.
     */
    private static Field findField(Section section, int address) {
        // Depth-first search: this section's fields and their direct subfields come first, then
        // each subsection in order. The first match wins, and subfields of subfields are not
        // searched.
        if (section == null) {
            return null;
        }
        for (Field field : section.getFields()) {
            if (field.getAddress() == address) {
                return field;
            }
            for (Field subfield : field.getSubfields()) {
                if (subfield.getAddress() == address) {
                    return subfield;
                }
            }
        }
        // A null result from a subsection moves on to the next subsection; only a match ends the
        // search early.
        for (Section subsection : section.getSubsections()) {
            Field field = findField(subsection, address);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IBTConnectActivity.
        mActivity = (IBTConnectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to the activity.
        mActivity = null;
    }

    /**
     * Redraws the current rows and does nothing before the view exists. A changed tree needs
     * setSection instead, which builds a new adapter.
     */
    public void reloadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
