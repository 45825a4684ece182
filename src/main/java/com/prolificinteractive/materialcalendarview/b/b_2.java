package com.prolificinteractive.materialcalendarview.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a single centred line of text below the line, shifted down by a configurable offset.
 */
public class b_2 implements LineBackgroundSpan {

  private int b;
  private int c;
  private boolean d;
  private int e;

  public b_2(int color) {
    this.b = color;
    // The text size stays -1 until a(int) sets it.
    c = -1;
  }

  /**
   * Copies colour, size, underline, offset and text. The text string reference is shared.
   */
  public b_2(b_2 item) {
    this.b = item.d();
    this.c = item.a();
    this.d = item.c();
    this.e = item.e();
    this.a = item.b();
  }

  public int a() {
    return c;
  }

  public void a(int textSize) {
    this.c = textSize;
  }

  private String a;

  public void a(String text) {
    this.a = text;
  }

  public String b() {
    return a;
  }

  public boolean c() {
    return d;
  }

  public void a(boolean underlined) {
    this.d = underlined;
  }

  public int d() {
    return b;
  }

  public void b(int offset) {
    this.e = offset;
  }

  public int e() {
    return e;
  }

  @Override
  public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                             CharSequence charSequence, int start, int end, int lineNumber) {
    // Nothing is drawn while no text is set.
    if (a != null) {

      int color = paint.getColor();
      float textSize = paint.getTextSize();

      // Draw text
      paint.setColor(b);
      paint.setTextSize(c);
      paint.setUnderlineText(d);
      float[] widths = new float[a.length()];
      paint.getTextWidths(a, widths);
      float textWidth = 0;
      for (int j = 0; j < widths.length; j++) {
        textWidth += widths[j];
      }

      // Centred between left and right. y is bottom plus offset e, so a positive offset moves the
      // text further down.
      canvas.drawText(a, (left + right - textWidth) / 2, bottom + e, paint);

      paint.setColor(color);
      paint.setTextSize(textSize);
      // Underline is reset to false, not to the paint's earlier value.
      paint.setUnderlineText(false);
    }
  }

}
