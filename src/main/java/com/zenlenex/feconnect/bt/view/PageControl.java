package com.zenlenex.feconnect.bt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots centred in the view, one per walkthrough page, with the current page's dot
 * drawn darker.
 */
public class PageControl extends View {

    /**
     * The About walkthrough, this view's only user, has five pages.
     */
    private static final int PAGE_COUNT = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentPage;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 4dp radius, with dot centres 16dp apart. At density 2 that is 8px and 32px, so the
        // centres span 128px and the first starts at (width - 128) / 2.
        float radius = getResources().getDisplayMetrics().density * 4;
        float spacing = radius * 4;
        float x = (getWidth() - spacing * (PAGE_COUNT - 1)) / 2;
        float y = getHeight() / 2f;

        for (int i = 0; i < PAGE_COUNT; i++) {
            // A current page outside 0 to 4 leaves every dot light.
            mPaint.setColor(i == mCurrentPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * spacing, y, radius, mPaint);
        }
    }
}
