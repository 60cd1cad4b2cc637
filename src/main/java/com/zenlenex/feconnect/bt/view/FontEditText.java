package com.zenlenex.feconnect.bt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that uses the same asset fonts as {@link FontTextView}.
 */
public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * As in FontTextView: BOLD picks the bold asset, every other style the regular one; nothing is
     * set in edit mode.
     */
    @Override
    public void setTypeface(Typeface typeface, int style) {
        // In edit mode the call is dropped entirely, style included.
        if (!super.isInEditMode()) {
            String fontPath;
            if (style == Typeface.BOLD) {
                fontPath = "font/Roboto-Bold.ttf";
            } else {
                fontPath = "font/Roboto-Regular.ttf";
            }
            // style only picks the asset. super.setTypeface is called without it, so ITALIC, for
            // example, shows the regular font with no slant.
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            super.setTypeface(typeface);
        }
    }
}
