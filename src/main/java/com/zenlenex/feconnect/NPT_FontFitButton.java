package com.zenlenex.feconnect;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A Button that shrinks its text size, down from the size it was made with, until the text fits
 * on one line within its width.
 */
public class NPT_FontFitButton extends Button {

    /**
     * In pixels, like getTextSize. Shrinking stops here even if the text still does not fit.
     */
    private static final float MIN_TEXT_SIZE = 8;

    private float mMaxTextSize;

    public NPT_FontFitButton(Context context) {
        super(context);
        // The size from the layout or theme becomes the upper bound for every later fit.
        mMaxTextSize = getTextSize();
    }

    public NPT_FontFitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    /**
     * Sets the largest text size, no larger than mMaxTextSize, at which text fits in the width.
     */
    private void refitText(String text, int width) {
        // Called from the super constructor before mMaxTextSize is set, and before layout.
        if (width <= 0 || mMaxTextSize <= 0) {
            return;
        }

        int available = width - getPaddingLeft() - getPaddingRight();
        // A copy, so the trial sizes change only the measuring paint, not the drawn text.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);

        // Steps down 1 px at a time from the upper bound and stops at the first size that fits the
        // padded width.
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width matters to the fit, so a change in height alone does not refit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
