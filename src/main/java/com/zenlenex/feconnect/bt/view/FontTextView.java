/*
 * Text view that replaces whatever typeface is requested through setTypeface(Typeface, int) with a
 * Roboto font loaded from the app's assets. It uses the bold file only when the style is exactly
 * bold. The constructors just pass through to TextView.
 */
package com.zenlenex.feconnect.bt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description Simple extension of TextView which will allow us to change the TypeFace
 * with method
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The typeface argument is ignored, and a new Typeface is built from assets on each call. In
     * the layout editor nothing is applied at all, not even the requested font.
     */
    @Override
    public void setTypeface(Typeface typeface, int style) {
        if (!super.isInEditMode()) {
            String fontPath;
            if (style == Typeface.BOLD) {
                fontPath = "font/Roboto-Bold.ttf";
            } else {
                fontPath = "font/Roboto-Regular.ttf";
            }
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            super.setTypeface(typeface);
        }
    }
}
