/*
 * Abstract base for the rows that show one Field and its nested subfield rows. The static factory
 * picks a subclass from the field's address first and its xib type second. The constructor calls
 * init, then addSubFieldsView, then updateFieldValueToUI, so each subclass must inflate its layout
 * and return its container in init before subfields are attached and values shown. A value change
 * travels down through onValueChanged to the direct child rows, and each child shows or hides
 * itself against its active values.
 */
package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.fragment.SetupSectionFragment;
import com.zenlenex.feconnect.bt.utils.StringUtils;

public abstract class BaseFieldView extends RelativeLayout {

    protected Field mField;
    protected SetupSectionFragment.OnSelectSetupFieldListener mListener;
    protected boolean mTemplateBuilder = false;
    /**
     * (1 << 30) - 1 is the largest size a MeasureSpec can hold, because the mode takes the top two
     * bits, so this spec means "as tall as you like, but bounded".
     */
    private static final int AT_MOST_UNSPECIFIED = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);

    /**
     * The abstract methods run before the subclass constructor body and its field initializers, so
     * subclass fields set in init must not have explicit initializers, or they would be reset once
     * super() returns.
     */
    protected BaseFieldView(Context context,
                            Field field,
                            SetupSectionFragment.OnSelectSetupFieldListener listener,
                            boolean templateBuilder) {
        super(context);

        this.mField = field;
        this.mTemplateBuilder = templateBuilder;
        this.mListener = listener;

        init(context);
        addSubFieldsView();
        updateFieldValueToUI();
    }

    public static BaseFieldView newInstance(Context context,
                                            Field field,
                                            SetupSectionFragment.OnSelectSetupFieldListener listener,
                                            boolean templateBuilder) {
        // Order matters here: address checks win over xib checks, and an empty xib goes to
        // EnumFieldView when there are submenu entries, or to NumberPadFieldView when there is a
        // range and no submenu. For example, an empty xib with a null range and no submenu entries
        // falls through to the SwitchFieldView fallback.
        if (field == null) {
            return null;
        } else if (field.getAddress() == 230) {
            return new EditPasscodeFieldView(context, field, listener, templateBuilder);
        }else if (field.getAddress() == 139 || field.getAddress() == 140 || field.getAddress() == 141 || field.getAddress() == 142) {
            return new ResetValueFieldView(context, field, listener, templateBuilder);
        } else if (field.getAddress() == 235 || field.getAddress() == 88 || field.getAddress() == 236 || field.getAddress() == 81) {
            return new TripPointFieldView(context, field, listener, templateBuilder);
        } else if (StringUtils.isEmpty(field.getXib()) && !field.getSubmenuFields().isEmpty()) {
            return new EnumFieldView(context, field, listener, templateBuilder);
        } else if ("SwitchCell".equals(field.getXib())) {
            return new SwitchFieldView(context, field, listener, templateBuilder);
        } else if ("NumberPadCell".equals(field.getXib()) || (StringUtils.isEmpty(field.getXib()) && field.getRange() != null && field.getSubmenuFields().isEmpty())) {
            return new NumberPadFieldView(context, field, listener, templateBuilder);
        } else if ("SliderSingleCell".equals(field.getXib())) {
            return new SliderFieldView(context, field, listener, templateBuilder);
        }
        else {
            return new SwitchFieldView(context, field, listener, templateBuilder); //fallback for any other cell type
        }
    }

    protected abstract void init(Context context);

    protected abstract void updateFieldValueToUI();

    protected abstract LinearLayout getSubfieldsContainer();

    /**
     * @param field field need to be checked
     * @return true if {@param field} is suitable to be shown in this view, otherwise false
     */
    protected boolean isSuitableField(Field field) {
        // Matches on address only, so a reused row accepts a new Field object for the same address
        // even if its xib differs.
        return mField.getAddress() == field.getAddress();
    }

    public Field getField() {
        return mField;
    }

    /**
     * Returns false and changes nothing when the address differs; addSubFieldsView relies on this
     * to decide whether to replace a child row.
     */
    public boolean setField(Field field) {
        if (isSuitableField(field)) {
            mField = field;
            addSubFieldsView();
            updateFieldValueToUI();

            return true;
        }

        return false;
    }

    protected void addSubFieldsView() {
        // With no subfields the container is left as it is, and any existing children stay.
        if (!mField.getSubfields().isEmpty()) {
            LinearLayout subfieldsContainer = getSubfieldsContainer();
            if (subfieldsContainer != null) {
                // With the same number of children as subfields, each row is reused by position
                // where possible; any other count rebuilds the container from scratch.
                if (subfieldsContainer.getChildCount() == mField.getSubfields().size()) {
                    int index = 0;
                    for (Field field : mField.getSubfields()) {
                        //if view is not recycled view, create newInstance view and replace old view
                        View currentView = subfieldsContainer.getChildAt(index);
                        // Removing and then inserting at the same index keeps the child rows in
                        // subfield order.
                        if (!(currentView instanceof BaseFieldView) || !((BaseFieldView) currentView).setField(field)) {
                            //remove old view
                            subfieldsContainer.removeViewAt(index);
                            //create newInstance view
                            BaseFieldView subfieldView = BaseFieldView.newInstance(getContext(), field, mListener, mTemplateBuilder);
                            if (subfieldView != null) {
                                subfieldsContainer.addView(subfieldView, index);
                            }

                        }
                        index++;
                    }
                } else {
                    subfieldsContainer.removeAllViews();
                    for (Field field : mField.getSubfields()) {
                        BaseFieldView subfieldView = BaseFieldView.newInstance(getContext(), field, mListener, mTemplateBuilder);
                        if (subfieldView != null) {
                            subfieldsContainer.addView(subfieldView);
                        }
                    }
                }
            }
        }
    }

    public void refreshTripPointField() {
        LinearLayout subfieldsContainer = getSubfieldsContainer();
        if (subfieldsContainer == null) {
            return;
        }

        // Only the first TripPointFieldView child is refreshed; the loop returns as soon as it
        // finds one.
        for (int i = 0; i < subfieldsContainer.getChildCount(); i++) {
            View subfieldView = subfieldsContainer.getChildAt(i);
            if (subfieldView instanceof TripPointFieldView) {
                ((TripPointFieldView)subfieldView).updateValue();
                return;
            }
        }
    }

    protected void onValueChanged(Float newValue) {
        LinearLayout subfieldsContainer = getSubfieldsContainer();
        if (subfieldsContainer == null) {
            return;
        }

        // Only direct children are notified, and each child's onParentFieldValueChanged changes
        // only its own visibility.
        for (int i = 0; i < subfieldsContainer.getChildCount(); i++) {
            View subfieldView = subfieldsContainer.getChildAt(i);
            if (subfieldView instanceof BaseFieldView) {
                ((BaseFieldView) subfieldView).onParentFieldValueChanged(newValue);
            }
        }
    }

    protected void onParentFieldValueChanged(Float newValue) {
        // An empty active-value list means the row is always left as it is; otherwise it is
        // visible only when the parent's value is in the list, compared as boxed Float objects.
        if (mField.getActiveValue().isEmpty()) {
            // do nothing
        } else if (mField.getActiveValue().contains(newValue)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    protected void setListener(SetupSectionFragment.OnSelectSetupFieldListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureSpecCopy = heightMeasureSpec;

        // An UNSPECIFIED height is swapped for a bounded AT_MOST spec before RelativeLayout
        // measures its children; the width spec passes through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpecCopy = AT_MOST_UNSPECIFIED;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpecCopy);
    }
}
