package com.zenlenex.feconnect.bt.view.fieldview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenlenex.feconnect.bt.view.OnFinishEditingListener;

/**
 * EditText with a clear control at its right end, shown while it has focus and text; a tap on it
 * empties the text. BaseActivity calls onFinishEditing when a tap outside ends the editing, and
 * that is passed on to the listener.
 */
public class ClearableEditText extends EditText implements OnFinishEditingListener {

    private Drawable mClearDrawable;
    private OnFinishEditingListener mOnFinishEditingListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // mutate keeps setAlpha from changing the shared system drawable in other views.
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel).mutate();
        // Bounds follow the text size and must be set first, as setCompoundDrawables does not set
        // them.
        int size = Math.round(getTextSize());
        mClearDrawable.setBounds(0, 0, size, size);
        // The control keeps its room and is only shown or hidden, so that showing it lays nothing
        // out again (a list would rebuild its rows and move the focus on).
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables given in the layout.
        setCompoundDrawables(drawables[0], drawables[1], mClearDrawable, drawables[3]);
        updateClearControl();
    }

    public void setOnFinishEditingListener(OnFinishEditingListener listener) {
        mOnFinishEditingListener = listener;
    }

    @Override
    public void onFinishEditing() {
        // Without a listener the call is ignored.
        if (mOnFinishEditingListener != null) {
            mOnFinishEditingListener.onFinishEditing();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the control.
        updateClearControl();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearControl();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that ends on the clear control empties the text instead of moving the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && mClearDrawable.getAlpha() > 0
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // Consuming the UP keeps EditText from moving the cursor. setText also runs
            // onTextChanged, which hides the control.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The TextView constructor sets the text before init has loaded the drawable; nothing is shown
     * until then.
     */
    private void updateClearControl() {
        if (mClearDrawable == null) {
            return;
        }
        // Alpha 0 hides the control without changing its bounds, so the text keeps its room.
        mClearDrawable.setAlpha(isFocused() && length() > 0 ? 255 : 0);
    }
}
