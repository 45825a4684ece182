// Stand-in for MPAndroidChart's PieChart (a chart renderer), which can't be had here: a plain view
// that draws the given slices as a ring around a hole, with the values (or their percentages) and
// the labels on the slices, and a custom legend below.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

public class PieChart extends View {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean usePercentValues;
    /**
     * The drag coefficient, transparent circle radius and rotation flag are only stored: this view
     * has no touch rotation and draws no see-through ring, which MPAndroidChart does.
     */
    private float dragDecelerationFrictionCoef = 0.9f;
    private float transparentCircleRadius = 55f;
    private int holeColor = Color.WHITE;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private float phaseY = 1f;

    public PieChart(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /**
     * Extra space around the chart, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    /**
     * Radius of the see-through ring around the hole, in percent of the pie's radius.
     */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Grows the slices in over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(easing);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only custom entries make a legend here; MPAndroidChart also builds one from the data set
        // when no custom entries are set.
        float legendHeight = legend.isEnabled() && !legend.getCustomEntries().isEmpty() ? dp(20) : 0;
        float left = getPaddingLeft() + dp(extraLeft);
        float top = getPaddingTop() + dp(extraTop);
        float right = getWidth() - getPaddingRight() - dp(extraRight);
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottom) - legendHeight;
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (data != null && data.getYValueSum() > 0) {
            PieDataSet set = data.getDataSet();
            float sum = data.getYValueSum();
            float angle = 270f;
            for (int i = 0; i < set.getValues().size(); i++) {
                float sweep = 360f * set.getValues().get(i).getValue() / sum * phaseY;
                slicePaint.setColor(set.getColor(i));
                // Slice space is taken off each sweep as degrees here, while MPAndroidChart leaves
                // a gap of that many dp between slices.
                canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, Math.max(0f, sweep - set.getSliceSpace()), true, slicePaint);
                angle += sweep;
            }
            slicePaint.setColor(holeColor);
            // The hole is always half the radius; MPAndroidChart's hole radius can be set, with 50
            // percent as its default.
            canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
            angle = 270f;
            for (int i = 0; i < set.getValues().size(); i++) {
                PieEntry entry = set.getValues().get(i);
                float sweep = 360f * entry.getValue() / sum * phaseY;
                double middle = Math.toRadians(angle + sweep / 2f);
                float tx = cx + (float) Math.cos(middle) * radius * 0.75f;
                float ty = cy + (float) Math.sin(middle) * radius * 0.75f;
                String value = usePercentValues
                        ? String.format(Locale.getDefault(), "%.1f %%", 100f * entry.getValue() / sum)
                        : String.format(Locale.getDefault(), "%.1f", entry.getValue());
                textPaint.setColor(set.getValueTextColor());
                canvas.drawText(value, tx, ty, textPaint);
                if (entry.getLabel() != null) {
                    textPaint.setColor(entryLabelColor);
                    float lineY = ty + textPaint.getTextSize();
                    for (String line : entry.getLabel().split("\n")) {
                        canvas.drawText(line, tx, lineY, textPaint);
                        lineY += textPaint.getTextSize();
                    }
                }
                angle += sweep;
            }
        }
        if (legendHeight > 0) {
            drawLegend(canvas, getHeight() - getPaddingBottom() - legendHeight / 2f);
        }
    }

    private void drawLegend(Canvas canvas, float centerY) {
        float x = getPaddingLeft() + dp(extraLeft);
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (LegendEntry entry : legend.getCustomEntries()) {
            float size = dp(entry.formSize);
            // Every form but NONE is drawn as a square here; MPAndroidChart also draws circles and
            // lines, and leaves an empty space for EMPTY.
            if (entry.form != Legend.LegendForm.NONE) {
                slicePaint.setColor(entry.formColor);
                canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, slicePaint);
                x += size + dp(4);
            }
            if (entry.label != null) {
                textPaint.setColor(Color.DKGRAY);
                canvas.drawText(entry.label, x, centerY + textPaint.getTextSize() / 3f, textPaint);
                x += textPaint.measureText(entry.label);
            }
            x += dp(legend.getXEntrySpace());
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
