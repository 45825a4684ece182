/*
 * Marks today's cell in a MaterialCalendarView with a filled circle and a two-line text label.
 * Today is fixed when the decorator is built, so it does not move past midnight. setOverride(true)
 * turns the decoration off without removing the decorator.
 */
package com.ralmevex.android.ui;

import android.content.Context;

import com.ralmevex.android.util.StringUtil;
import com.prolificinteractive.materialcalendarview.spans.TwoLineTextSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class CurrentDayDecorator implements DayViewDecorator
{
	private final Context context;
	private final int radius;
	private int color;
	private CalendarDay date;
	private int colorDate;
	private int colorString;
	private String selectedUniqueString;
	private boolean	override	= false;

	public CurrentDayDecorator(Context context, int radius, int color, int colorDate, int colorString)
	{
		this.context = context;
		this.radius = radius;
		this.color = color;
		this.colorDate = colorDate;
		this.colorString = colorString;
		// Taken once from the clock; shouldDecorate compares each calendar cell to this value.
		this.date = CalendarDay.from(Calendar.getInstance());
	}

	@Override
	public boolean shouldDecorate(CalendarDay day)
	{
		// The override flag wins: while it is set, no day matches, including today.
		return !override && this.date != null && day.equals(this.date);
	}

	@Override
	public void decorate(DayViewFacade view)
	{
		// The circle and the label are new spans on each call. The label text is whatever
		// setUniqueString last produced.
		view.addSpan(new CircleSpan(radius,color));
		view.addSpan(new TwoLineTextSpan(context, colorDate, colorString, selectedUniqueString));
	}

	/**
	 * The label always begins with this.date.getDay(); a non-empty string is added after a newline.
	 */
	public void setUniqueString(String selectedUniqueString) {
		if (!StringUtil.isEmpty(selectedUniqueString))
		{
			// For day 7 and "3 calls", the label becomes "7\n3 calls".
			this.selectedUniqueString = (this.date.getDay() + "\n" + selectedUniqueString);
		}
		else
		{
			this.selectedUniqueString = String.valueOf(this.date.getDay());
		}
	}

	public void setOverride(boolean override) {
		this.override = override;
	}
}
