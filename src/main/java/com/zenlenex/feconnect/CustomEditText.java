/*
 * Reports the field's value when the user closes the keyboard with Back. onKeyPreIme catches the
 * Back release. validateNumberPadValue then passes the current text and the view's Integer tag to
 * the NPT_ApiSelectors given through setApiSelectors. It broadcasts the result locally as
 * "etValueChangedNotification", with the tag as "source" and the checked text as "value".
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    private NPT_ApiSelectors apiSelectors;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setApiSelectors(NPT_ApiSelectors apiSelectors) {
        this.apiSelectors = apiSelectors;
    }

    /**
     * The tag must be an Integer and setApiSelectors must have run first; the Back-key path checks
     * for a null selector, but other callers get no such check.
     */
    public void validateNumberPadValue() {
        String numPadValue  = this.getText().toString();

        Intent intent = new Intent("etValueChangedNotification");
        intent.putExtra("source", (Integer) this.getTag());
        intent.putExtra("value", apiSelectors.validateNumberPadValueForTag(numPadValue, (Integer) this.getTag()));
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // User has released the Back key, so validate the entered value
            if (apiSelectors != null)
                validateNumberPadValue();

            // Returning false leaves the Back event unconsumed, so normal Back handling still
            // follows.
            return false;

        } else {

            // Otherwise don't intercept the event
            return super.dispatchKeyEvent(event);

        }

    }

}
