/*
 * Builds and renders one step of a quick template flow for a single Field. newInstance picks a
 * concrete subclass from the field's address, submenu fields and range. It stores the field and
 * the builder flag in the arguments and keeps the next-step listener in a field. onCreateView
 * inflates a shared layout, reads the arguments back, and fills in the name and description. Then
 * buildFieldOptions lets the subclass add its input views, and getInputValue later returns what
 * was entered. onAttach must run before onCreateView, because the description lookup uses the
 * activity stored there.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.utils.StringUtils;

public abstract class BaseQuickTemplateFieldFragment extends Fragment {

    protected TextView mTvDescription;
    protected TextView mTvFieldName;
    protected TextView mTvNote;
    protected TextView mTvNextStep;

    protected Field mField;
    protected boolean isTemplateBuilder;
    protected BaseActivity mActivity;
    protected View.OnClickListener onNextStepClickListener;

    /**
     * The checks are tried in order, so an address-211 or address-214 field gets its special
     * fragment even if it has submenu fields. Any field not matched by the first three checks gets
     * the number pad fragment, whether or not it has a range.
     */
    public static BaseQuickTemplateFieldFragment newInstance(Field field, View.OnClickListener clickListener, boolean isTemplateBuilder) {
        Bundle args = new Bundle();
        args.putSerializable("field", field);
        args.putBoolean("template_builder", isTemplateBuilder);

        BaseQuickTemplateFieldFragment fragment;
        // 211: sync date field, 214: name tag field
        if (field.getAddress() == 211) {
            fragment = new QuickTemplateSyncDateFieldFragment();
        } else if (field.getAddress() == 214) {
            fragment = new QuickTemplateNameTagFieldFragment();
        } else if (!field.getSubmenuFields().isEmpty()) {
            fragment = new QuickTemplateEnumFieldFragment();
        } else if (field.getRange() != null && ("NumberPadCell".equals(field.getXib()) || "SliderSingleCell".equals(field.getXib()))) {
            fragment = new QuickTemplateNumberPadFieldFragment();
        } else {
            fragment = new QuickTemplateNumberPadFieldFragment();
        }
        fragment.setArguments(args);
        fragment.setOnNextStepClickListener(clickListener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bt_frag_field_quick_template_builder, null);

        mTvDescription = (TextView) view.findViewById(R.id.tv_description);
        mTvFieldName = (TextView) view.findViewById(R.id.tv_field_name);
        mTvNote = (TextView) view.findViewById(R.id.tv_note);
        mTvNextStep = (TextView) view.findViewById(R.id.tv_next_step);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);

        // These keys match the ones written by newInstance; a fragment created without those
        // arguments fails here.
        mField = (Field) getArguments().getSerializable("field");
        isTemplateBuilder = getArguments().getBoolean("template_builder", false);

        // The name is upper-cased only when a translated name exists; otherwise the layout's own
        // text is left in place.
        if (StringUtils.isNotEmpty(mField.getTranslatedName(getActivity()))) {
            mTvFieldName.setText(mField.getTranslatedName(getActivity()).toUpperCase());
        }
        // The resource name is derived from the address, for example address 120 gives
        // "bt_quick_builder_description_120". getIdentifier returns 0 if no such string exists,
        // and looking up id 0 throws Resources.NotFoundException.
        String descriptionKey = "bt_quick_builder_description_" + mField.getAddress();
        int resourceDescriptionId = mActivity.getResources().getIdentifier(descriptionKey, "string", mActivity.getPackageName());
        if (mField.getRange() != null) {
            Log.e("TEST", descriptionKey);
            // With a range, the string is used as a format that takes the minimum and maximum as
            // its two arguments.
            mTvDescription.setText(getString(resourceDescriptionId, mField.getRange().getMinRange(), mField.getRange().getMaxRange()));
        } else {
            mTvDescription.setText(resourceDescriptionId);
        }

        // Subclass views are added only after mField and isTemplateBuilder are set, so the
        // subclass can use both.
        buildFieldOptions(inflater, llContainer);
        mTvNextStep.setOnClickListener(onNextStepClickListener);
        return view;
    }

    public abstract Object getInputValue();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host throws ClassCastException on attach.
        mActivity = (BaseActivity) context;
    }

    public void setOnNextStepClickListener(View.OnClickListener onNextStepClickListener) {
        this.onNextStepClickListener = onNextStepClickListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the activity after detaching; mActivity must not
        // be used after this point.
        mActivity = null;
    }

    protected abstract void buildFieldOptions(LayoutInflater inflater, LinearLayout container);
}
