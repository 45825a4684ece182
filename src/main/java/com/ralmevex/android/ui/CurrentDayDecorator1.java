package com.ralmevex.android.ui;

import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.j;
import com.prolificinteractive.materialcalendarview.k;

import java.util.Calendar;

public class CurrentDayDecorator1 implements j
{

	private final int radius;
	private int color;
	private b_2 date;
	private float strokeWidth;

	public CurrentDayDecorator1(int radius, int color, Calendar day)
	{
		this.radius = radius;
		this.color = color;
		this.date = b_2.a(day);
		this.strokeWidth = -1;
	}

	@Override
	public boolean shouldDecorate(b_2 day)
	{
		// Matches only the day passed to the constructor.
		return this.date != null && day.equals(this.date);
	}

	@Override
	public void decorate(k view)
	{
		RingSpan circleSpan = new RingSpan(radius,color);
		// A negative width, the default, falls back to 4; any other value, including 0, is used
		// unchanged.
		circleSpan.setStrokeWidth(strokeWidth < 0 ? 4.0f : strokeWidth);
		view.a(circleSpan);
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
