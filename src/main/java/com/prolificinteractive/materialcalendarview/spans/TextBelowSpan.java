package com.prolificinteractive.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a single centred line of text below the line, shifted down by a configurable offset.
 */
public class TextBelowSpan implements LineBackgroundSpan {

  private int textColor;
  private int textSizePx;
  private boolean underlined;
  private int offset;

  public TextBelowSpan(int color) {
    this.textColor = color;
    // The text size stays -1 until setTextSize sets it.
    textSizePx = -1;
  }

  /**
   * Copies colour, size, underline, offset and text. The text string reference is shared.
   */
  public TextBelowSpan(TextBelowSpan item) {
    this.textColor = item.getColor();
    this.textSizePx = item.getTextSize();
    this.underlined = item.isUnderlined();
    this.offset = item.getOffset();
    this.text = item.getText();
  }

  public int getTextSize() {
    return textSizePx;
  }

  public void setTextSize(int textSize) {
    this.textSizePx = textSize;
  }

  private String text;

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public boolean isUnderlined() {
    return underlined;
  }

  public void setUnderlined(boolean underlined) {
    this.underlined = underlined;
  }

  public int getColor() {
    return textColor;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getOffset() {
    return offset;
  }

  @Override
  public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                             CharSequence charSequence, int start, int end, int lineNumber) {
    // Nothing is drawn while no text is set.
    if (text != null) {

      int color = paint.getColor();
      float textSize = paint.getTextSize();

      // Draw text
      paint.setColor(textColor);
      paint.setTextSize(textSizePx);
      paint.setUnderlineText(underlined);
      float[] widths = new float[text.length()];
      paint.getTextWidths(text, widths);
      float textWidth = 0;
      for (int j = 0; j < widths.length; j++) {
        textWidth += widths[j];
      }

      // Centred between left and right. y is bottom plus the offset, so a positive offset moves the
      // text further down.
      canvas.drawText(text, (left + right - textWidth) / 2, bottom + offset, paint);

      paint.setColor(color);
      paint.setTextSize(textSize);
      // Underline is reset to false, not to the paint's earlier value.
      paint.setUnderlineText(false);
    }
  }

}
