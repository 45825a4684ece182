/*
 * Draws a ring around one chosen day in a MaterialCalendarView. The day comes from the
 * constructor's Calendar, and the ring width can be set.
 */
package com.ralmevex.android.ui;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class CurrentDayDecorator1 implements DayViewDecorator
{

	private final int radius;
	private int color;
	private CalendarDay date;
	private float strokeWidth;

	public CurrentDayDecorator1(int radius, int color, Calendar day)
	{
		this.radius = radius;
		this.color = color;
		this.date = CalendarDay.from(day);
		// -1 marks the width as unset; decorate then uses the default.
		this.strokeWidth = -1;
	}

	@Override
	public boolean shouldDecorate(CalendarDay day)
	{
		return this.date != null && day.equals(this.date);
	}

	@Override
	public void decorate(DayViewFacade view)
	{
		RingSpan circleSpan = new RingSpan(radius,color);
		// Any negative width, including the initial -1, falls back to 4.0f.
		circleSpan.setStrokeWidth(strokeWidth < 0 ? 4.0f : strokeWidth);
		view.addSpan(circleSpan);
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
