/*
 * Shows one settings Section as a list inside an animated fragment. newInstance puts the Section
 * and the template-builder flag into the arguments, and puts the two selection listeners into
 * fields. onCreateView reads the arguments back and builds a NonHeaderSectionAdapter, which
 * receives the field listener. List rows that resolve to a Section are sent to the section
 * listener. The host is held from onAttach to onDetach and must be a BaseActivity; the footer
 * actions and row clicks reach it only if it also implements IBTConnectActivity.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.adapters.NonHeaderSectionAdapter;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.interfaces.IBTConnectActivity;
import com.zenlenex.feconnect.bt.view.AdminSectionFooterView;
import com.zenlenex.feconnect.bt.view.fieldview.EnumFieldView;

public class SetupSectionFragment extends BaseCustomsAnimationFragment {
    /**
     * Null outside the attach–detach window. In the click handlers, the instanceof checks are then
     * false, so clicks that arrive after detach do nothing.
     */
    private BaseActivity mActivity;
    private NonHeaderSectionAdapter mAdapter;
    private Section mSection;
    private ListView mLvSections;
    private OnSelectSetupSectionListener mSelectSectionListener;
    private OnSelectSetupFieldListener mSelectFieldListener;
    /**
     * Read from the arguments in onCreateView and handed to the adapter, so the default false only
     * holds before the view is built.
     */
    private boolean mTemplateBuilder = false;

    public interface OnSelectSetupSectionListener {
        void onSelect(Section section);
    }

    public interface OnSelectSetupFieldListener {
        void onSelect(Field field);
    }

    public static SetupSectionFragment newInstance(Section section, OnSelectSetupSectionListener selectSectionListener,
                                                   OnSelectSetupFieldListener selectFieldListener, boolean isTemplateBuilder) {
        Bundle args = new Bundle();
        SetupSectionFragment fragment = new SetupSectionFragment();
        // These keys must match the ones read back in onCreateView; the Section therefore has to
        // be Serializable.
        args.putSerializable("section", section);
        args.putBoolean("templateBuilder", isTemplateBuilder);
        fragment.setArguments(args);
        fragment.setEnterAnimDelay(200L);
        // The listeners live only in fields, not in the arguments. A fragment rebuilt by the
        // system from its arguments alone starts with both listeners null.
        fragment.setOnSelectSetupSectionListener(selectSectionListener);
        fragment.setOnSelectSetupFieldListener(selectFieldListener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bt_frag_section, null);
        // getArguments is non-null here because newInstance always sets a Bundle.
        mSection = (Section) getArguments().getSerializable("section");
        mTemplateBuilder = getArguments().getBoolean("templateBuilder", false);
        mLvSections = (ListView) rootView.findViewById(R.id.lv_sections);
        // The field listener goes to the adapter, so field selection is handled there and not by
        // this list's item click handler.
        mAdapter = new NonHeaderSectionAdapter(mActivity, mSection, mSelectFieldListener, mTemplateBuilder);
        // The footer appears only on tablets and only for a section named Admin, compared
        // case-insensitively, so "admin" or "ADMIN" also match.
        if (mActivity.isTablet() && "Admin".equalsIgnoreCase(mSection.getSection())) {
            AdminSectionFooterView footerView = (AdminSectionFooterView) inflater.inflate(R.layout.bt_listview_footer_admin_section, null);
            footerView.setItemUpgradeFirmwareOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity instanceof IBTConnectActivity)
                        ((IBTConnectActivity) mActivity).onClickUpgradeFirmware();
                }
            });
            footerView.setItemSendReportOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity instanceof IBTConnectActivity)
                        ((IBTConnectActivity) mActivity).onClickSendReport();
                }
            });
            // Added before setAdapter, which ListView requires for footer views on older Android
            // releases.
            mLvSections.addFooterView(footerView);
        }
        mLvSections.setAdapter(mAdapter);
        mLvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActivity instanceof IBTConnectActivity) {
                    // Only items that are Section objects are forwarded; the adapter's other items
                    // are ignored by this handler.
                    Object object = mAdapter.getItemForPosition(position);
                    if (object instanceof Section) {
                        if (mSelectSectionListener != null) {
                            mSelectSectionListener.onSelect((Section) object);
                        }
                    }
                }
            }
        });

        return rootView;
    }

    public Section getSection() {
        return mSection;
    }

    public void setOnSelectSetupSectionListener(OnSelectSetupSectionListener listener) {
        mSelectSectionListener = listener;
    }

    public void setOnSelectSetupFieldListener(OnSelectSetupFieldListener listener) {
        mSelectFieldListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the detached activity be collected while this fragment
        // instance lives on.
        mActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context is not a BaseActivity.
        mActivity = (BaseActivity) context;
    }

    public void reloadData() {
        // Null until onCreateView has run, in which case the call does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires onCreateView to have run, since mLvSections is dereferenced without a check.
     * getChildAt takes an index relative to the first visible row, so the adapter position i is
     * offset by the first visible position.
     */
    public void refreshTripPointFieldValue() {
        // Example: with rows 5 to 9 on screen, i runs from 5 to 9 and getChildAt receives 0 to 4.
        // Rows scrolled off screen are not touched here.
        for (int i = mLvSections.getFirstVisiblePosition(); i <= mLvSections.getLastVisiblePosition(); i++) {
            View view = mLvSections.getChildAt(i - mLvSections.getFirstVisiblePosition());
            // Rows that are not EnumFieldView, such as the admin footer, are skipped.
            if (view instanceof EnumFieldView) {
                ((EnumFieldView)view).refreshTripPointField();
            }
        }
    }
}
