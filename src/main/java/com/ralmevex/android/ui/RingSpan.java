package com.ralmevex.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draw a ring (an unfilled circle) behind text
 */
public class RingSpan implements LineBackgroundSpan {

    private final float radius;
    private final int color;
    private float strokeWidth;

    public RingSpan(float radius, int color) {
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
        final int oldColor = paint.getColor();
        final Paint.Style oldStyle = paint.getStyle();
        final float oldStrokeWidth = paint.getStrokeWidth();
        if (color != 0) {
            paint.setColor(color);
        }
        paint.setStyle(Paint.Style.STROKE);
        if (strokeWidth >= 0) {
            paint.setStrokeWidth(strokeWidth);
        }
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(oldColor);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setStyle(oldStyle);
    }
}
