// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView): the legend strip of the palette's colours.
package org.openintents.calendarpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.openintents.calendarpicker.constants.CalendarPickerConstants.Colormap.ColormapPalette;

public class ColormapView extends View {

    private final Paint paint = new Paint();

    public ColormapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / ColormapPalette.COLORS.length;
        for (int i = 0; i < ColormapPalette.COLORS.length; i++) {
            paint.setColor(ColormapPalette.COLORS[i]);
            canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
        }
    }
}
