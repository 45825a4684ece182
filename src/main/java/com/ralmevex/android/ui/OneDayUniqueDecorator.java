package com.ralmevex.android.ui;

import android.content.Context;

import com.ralmevex.android.util.StringUtil;
import com.prolificinteractive.materialcalendarview.spans.TwoLineTextSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;
import java.util.HashMap;

/**
 * Marks the selected day with its number and, below it, that day's entry of the schedule map.
 */
public class OneDayUniqueDecorator implements DayViewDecorator
{
	private final Context context;
	private int colorDate;
	private int colorString;
	private CalendarDay date;
	private HashMap<CalendarDay, String> map = new HashMap<CalendarDay, String>();

	public OneDayUniqueDecorator(Context context, int colorDate, int colorString)
	{
		this.context = context;
		this.colorDate = colorDate;
		this.colorString = colorString;
	}

	@Override
	public boolean shouldDecorate(CalendarDay day)
	{
		return this.date != null && day.equals(this.date);
	}

	@Override
	public void decorate(DayViewFacade view)
	{
		if (date == null) {
			return;
		}
		String text = map.get(date);
		view.addSpan(new TwoLineTextSpan(context, colorDate, colorString,
				StringUtil.isEmpty(text) ? String.valueOf(date.getDay()) : date.getDay() + "\n" + text));
	}

	public void setMap(HashMap<CalendarDay, String> map) {
		this.map = map != null ? new HashMap<CalendarDay, String>(map) : new HashMap<CalendarDay, String>();
	}

	public void setDate(Date date) {
		this.date = date != null ? CalendarDay.from(date) : null;
	}
}
