/*
 * Holds a checked flag and, whenever it changes, rebuilds the drawable state so that state_checked
 * is included while the view is checked.
 */
package com.zenlenex.feconnect.bt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * A FontTextView that can be checked; the checked state is added to its drawable state, so a
 * background or text colour selector with state_checked shows it.
 */
public class CheckableTextView extends FontTextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked = false;

    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change, so setting the same value again
        // costs nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked of the superclass so that mergeDrawableStates has room to write
        // state_checked into the array it returns.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
