/*
 * Draws a circle of a fixed radius, centred in the line's box, behind the text. It fills by
 * default, or draws an outline once a stroke width of zero or more is set.
 */
package com.ralmevex.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draw circle behind text
 */
public class CircleSpan implements LineBackgroundSpan {

    private final float radius;
    private final int color;
    private float strokeWidth;

    public CircleSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
        strokeWidth = -1;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    @Override
    public void drawBackground(
            Canvas canvas,
            Paint paint,
            int left,
            int right,
            int top,
            int baseline,
            int bottom,
            CharSequence charSequence,
            int start,
            int end,
            int lineNum
    ) {
        // The Paint is shared with the text drawing, so its colour, style and width are saved here
        // and restored after the circle.
        final int oldColor = paint.getColor();
        final Paint.Style oldStyle = paint.getStyle();
        final float oldStrokeWidth = paint.getStrokeWidth();
        // A colour of 0 keeps whatever colour the paint already has.
        if (color != 0) {
            paint.setColor(color);
        }
        if (strokeWidth >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        // For left 0, right 100, top 0 and bottom 40, the centre is (50, 20).
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(oldColor);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setStyle(oldStyle);
    }
}
