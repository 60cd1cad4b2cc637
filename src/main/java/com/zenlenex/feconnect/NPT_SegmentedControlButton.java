/*
 * Draws each radio button as a flat segment and replaces the default look completely, because
 * super.onDraw is never called. A checked segment is filled white with gray text, an unchecked one
 * dark gray with white text. The text is centred at a horizontal position cached in onSizeChanged,
 * and a black outline is drawn over the full bounds.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class NPT_SegmentedControlButton extends RadioButton {

	/**
	 * Horizontal centre in pixels, written only by onSizeChanged; it stays 0 until the first size
	 * change.
	 */
	private float mX;
	private static final float TEXT_SIZE = 16;

	public NPT_SegmentedControlButton(Context context) {
		super(context);
	}

	public NPT_SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NPT_SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A fresh Paint is allocated on every draw, so colour and size set here never carry over
	 * between frames.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		String text = getText().toString();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float textWidth = paint.measureText(text);
		// measureText gives a width, and the width of "x" at the paint's size before setTextSize
		// serves as the vertical offset added to the midline below.
		float textHeight = paint.measureText("x");
		paint.setTextSize(getTextSize());
		// With CENTER alignment the x passed to drawText is the middle of the string, so mX at
		// half the width centres it.
		paint.setTextAlign(Paint.Align.CENTER);

		if (this.isChecked()) {
			// Both gradient stops are the same colour, so the result is a solid fill.
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
			gradientDrawable.setBounds(0, 0, getWidth(), getHeight());
			gradientDrawable.draw(canvas);
			paint.setColor(getResources().getColor(R.color.grayBackground));
		}
		else {
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF333333, 0xFF333333});
			gradientDrawable.setBounds(0, 0, getWidth(), getHeight());
			gradientDrawable.draw(canvas);
			paint.setColor(getResources().getColor(R.color.white));
		}

		int x = getWidth() / 2;
		// getHeight is divided as an int first, e.g. height 41 gives 20, and adding an "x" width
		// of 6 puts the baseline at 26.
		float y = (getHeight() / 2) + textHeight;
		canvas.drawText(text, mX, y, paint);

		// A stroke paint with default width draws a hairline border around the whole view.
		Paint paintStroke = new Paint();
		paintStroke.setColor(Color.BLACK);
		paintStroke.setStyle(Paint.Style.STROKE);
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawRect(rect, paintStroke);

	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		// For example, a new width of 200 px gives a centre of 100.
		mX = xNew*0.5f;
	}

}
