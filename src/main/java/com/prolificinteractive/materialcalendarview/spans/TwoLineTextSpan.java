/*
 * Draws one or two lines of text in the background of a spanned line, centred between left and
 * right and placed at fixed dp heights from the canvas top. The caller's paint is borrowed for
 * drawing and its colour and text size are put back afterwards.
 */
package com.prolificinteractive.materialcalendarview.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.DpConverter;

/**
 * Draws up to two centred lines of text; the second line is underlined in its own colour.
 */
public class TwoLineTextSpan implements LineBackgroundSpan {

  private int textColor;
  private int underlineColor;
  private final Context context;

  private String text;

  public TwoLineTextSpan(Context context, int color, int underlineColor, String text) {
    this.context = context;
    this.textColor = color;
    this.underlineColor = underlineColor;
    this.text = text;
  }

  @Override
  public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                             CharSequence charSequence, int start, int end, int lineNumber) {
    if (text != null) {

      // Only the first two parts are ever drawn, so "a\nb\nc" shows "a" and an underlined "b".
      // split drops trailing empty strings, so a text of just "\n" gives an empty array.
      String splitText[] = text.split("\n");
      // This keeps splitText[0] valid for such a text, which then draws nothing.
      if (splitText.length == 0) {
        splitText = new String[] {""};
      }

      // The paint is shared with the span's own text drawing, so its colour and size are saved
      // here and restored at the end.
      int color = paint.getColor();
      float textSize = paint.getTextSize();

      // Draw text
      paint.setColor(textColor);
      // The size is fixed at 12dp whatever the paint's size was.
      paint.setTextSize(DpConverter.toPixels(context, 12));
      // Summing the per-character widths gives the total drawn width that the x centring needs.
      float[] widths = new float[splitText[0].length()];
      paint.getTextWidths(splitText[0], widths);
      float textWidth = 0;
      for (int j = 0; j < widths.length; j++) {
        textWidth += widths[j];
      }

      // The x value centres the text: with left 0, right 100 and width 40, x is 30. The y value is
      // DpConverter.toPixels(context, 6) with two parts and DpConverter.toPixels(context, 13) with one.
      canvas.drawText(splitText[0], (left + right - textWidth) / 2, splitText.length > 1 ? DpConverter.toPixels(context, 6) : DpConverter.toPixels
          (context, 13), paint);

      if (splitText.length > 1) {

        paint.setColor(underlineColor);
        paint.setUnderlineText(true);
        paint.setTextSize(DpConverter.toPixels(context, 12));

        float[] underlineWidths = new float[splitText[1].length()];
        paint.getTextWidths(splitText[1], underlineWidths);
        float underlineTextWidth = 0;
        for (int j = 0; j < underlineWidths.length; j++) {
          underlineTextWidth += underlineWidths[j];
        }

        // The second line sits lower, at 20dp, below the first line, which moves up to 6dp when
        // two parts exist.
        canvas.drawText(splitText[1], (left + right - underlineTextWidth) / 2, DpConverter.toPixels(context, 20), paint);
      }

      paint.setColor(color);
      paint.setTextSize(textSize);
      // Underlining is switched off here, not restored to its earlier value.
      paint.setUnderlineText(false);
    }
  }

}
