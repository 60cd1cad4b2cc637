package com.zenlenex.feconnect.bt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that keeps its focus and keyboard when a touch lands outside it: BaseActivity's
 * dispatchTouchEvent clears the focus of every other EditText.
 */
public class AlwaysFocusEditText extends EditText {

    /**
     * Adds no behaviour of its own. Being this class is what keeps its focus when a touch lands
     * outside it.
     */
    public AlwaysFocusEditText(Context context) {
        super(context);
    }

    public AlwaysFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysFocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
