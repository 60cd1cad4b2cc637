/*
 * Top navigation bar with a clickable left item that holds a label, and a clickable right label.
 * When the view is inflated from XML, the initial texts come from the navigation_bar_custom_attrs
 * styleable. Setters can change or hide them later. Clicks on either item are forwarded to a
 * single NavigationBarOnClickListener, which receives that item's own view.
 */
package com.zenlenex.feconnect.bt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenex.feconnect.R;

/**
 * @description Custom View as a Navigation bar at the top of UI
 */
public class NavigationBarView extends LinearLayout {

    private ViewGroup mLeftNaviItem;
    private TextView mLeftNaviTextView;
    private TextView mRightNaviTextView;

    /**
     * Optional; while it is null, clicks on both items are ignored.
     */
    private NavigationBarOnClickListener mListener;

    public NavigationBarView(Context context) {
        super(context);
        init(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.bt_view_navigation_bar, this);

        mLeftNaviItem = (ViewGroup) findViewById(R.id.left_navi_item);
        mLeftNaviTextView = (TextView) findViewById(R.id.left_navi_text_view);
        mRightNaviTextView = (TextView) findViewById(R.id.right_navi_text_view);

        // Indexes 0 and 1 of the styleable give the left and right texts, and a missing attribute
        // yields a null text. When the view is created in code, both labels start empty.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.navigation_bar_custom_attrs, 0, 0);
            mLeftNaviTextView.setText(typedArray.getString(0));
            mRightNaviTextView.setText(typedArray.getString(1));
        } else {
            mLeftNaviTextView.setText("");
            mRightNaviTextView.setText("");
        }

        // The left listener is on the whole left group, not just its label. Both listener fields
        // are already set here, because field initializers run right after the super constructor
        // call and before init.
        mLeftNaviItem.setOnClickListener(leftNaviItemClickListener);
        mRightNaviTextView.setOnClickListener(rightNaviItemClickListener);
    }

    public void setNavigationBarOnClickListener(NavigationBarOnClickListener listener) {
        mListener = listener;
    }

    public void setLeftItemVisibility(int visibility) {
        mLeftNaviItem.setVisibility(visibility);
    }

    public void setRightItemVisibility(int visibility) {
        mRightNaviTextView.setVisibility(visibility);
    }

    public void setLeftItemText(String text) {
        mLeftNaviTextView.setText(text);
    }

    public void setRightItemText(String text) {
        mRightNaviTextView.setText(text);
    }

    /**
     * Passes the left group view rather than the clicked view. The two are the same here, since
     * this listener is only attached to that group.
     */
    private OnClickListener leftNaviItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onLeftNaviClick(mLeftNaviItem);
            }
        }
    };

    private OnClickListener rightNaviItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onRightNaviClick(mRightNaviTextView);
            }
        }
    };

    /**
     * Receives clicks from both sides of the bar through one object.
     */
    public interface NavigationBarOnClickListener {
        public void onLeftNaviClick(View view);

        public void onRightNaviClick(View view);
    }
}
