/*
 * Draws its text rotated 90 degrees counter-clockwise. onMeasure measures the text bounds with the
 * view's paint and swaps them: the measured width is the text height plus descent, and the
 * measured height is the text width. onDraw rotates the canvas about (text width, 0) and draws
 * with the color captured at construction, using the paint that onMeasure stored.
 */
package com.xf.grid.screen.ui.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    private int textColor;

    private TextPaint paint;

    private Rect textBounds = new Rect();

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // The color is read once here, so later setTextColor calls do not change the drawn color.
        textColor = getCurrentTextColor();
	}

	public VerticalTextView(Context context) {
		super(context);
        textColor = getCurrentTextColor();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint = getPaint();
        // The cast needs getText to return a String. Padding and the measure specs are not used.
        paint.getTextBounds((String) getText(), 0, getText().length(), textBounds);
        // height of the text is width and vice versa
        setMeasuredDimension((int) (textBounds.height() + paint.descent()), textBounds.width());
	}

	@Override
	protected void onDraw(Canvas canvas) {
        paint.setColor(textColor);
        canvas.rotate(-90, textBounds.width(), 0);

        float x = 0;
        // For a text 100 wide and 20 high, the text is drawn at y = -80 in the rotated canvas.
        float y = -textBounds.width() + textBounds.height();
        canvas.drawText((String) getText(), x, y, paint);
	}
}
