/*
 * Converts between Date objects and the strings used for display, for sending, for the local
 * database and for schedules. It does this with formatters held in static fields whose patterns
 * mostly come from string resources read through the application context. Parsers log and return
 * null when a string does not match, and formatters return an empty string for a null Date, so
 * parse and format calls can be chained without extra checks. The String-to-String helpers choose
 * a parser by the string's length and whether it contains a dash. Other helpers compare dates with
 * the current time or with each other, move a Date to midnight, and describe the gap between two
 * calendars in days, hours and minutes.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	private static final String TAG = DateUtil.class.getSimpleName();
	private static Context ctx = null;
	static {
		ctx = ApplicationContext.getContext();
	}
	static DateFormat df;
	/**
	 * Pattern for short display dates: stringToShortDate parses with it and getDisplayDate formats
	 * with it.
	 */
	static DateFormat dateDisplayFormat = new SimpleDateFormat(ctx.getString(R.string.ActivityAttribDateDisplayFormat));
	/**
	 * Fixed day-month-year pattern shared by getDisplayDates, datesToString and stringToDates, so
	 * text written by the first two parses back with the third.
	 */
	static DateFormat dateDisplayFormats = new SimpleDateFormat("dd-MM-yyyy");
	static DateFormat dateSendFormat = new SimpleDateFormat(ctx.getString(R.string.ActivityAttribDateSendFormat));
	static DateFormat dateTimeDisplayFormat = new SimpleDateFormat(ctx.getString(R.string.ActivityAttribDateTimeDisplayFormat));
	static DateFormat dateTimeDisplayFormat2Line = new SimpleDateFormat(ctx.getString(R.string.ActivityAttribDateTimeDisplayFormat2Line));
	static DateFormat dateTimeSendFormat = new SimpleDateFormat(ctx.getString(R.string.ActivityAttribDateTimeSendFormat));
	static DateFormat detailsDisplayDateTimeFormat = new SimpleDateFormat(ctx.getString(R.string.detailsDisplayDateTimeFormat));
	static DateFormat dbDateTimeFormat = new SimpleDateFormat(ctx.getString(R.string.dbFormat));
	static DateFormat dbDateFormat = new SimpleDateFormat(ctx.getString(R.string.dbFormatDate));
	
	static DateFormat scheduleTimeConverter = new SimpleDateFormat(ctx.getString(R.string.scheduleTimedisplayformat));
	static DateFormat scheduleDateTimeSendFormat = new SimpleDateFormat(ctx.getString(R.string.scheduleDateTimeSendFormat));
	static DateFormat dateNormalFormat = new SimpleDateFormat(ctx.getString(R.string.dateNormalFormat));
	static DateFormat expenseFormat = new SimpleDateFormat("MM-dd-yyyy");
	static DateFormat scheduleTimeConverterTillMin = new SimpleDateFormat("MM/dd/yyy hh:mm a");
	
	/**
	 * Builds a fresh formatter on each call; a string that fails to parse, or an Error thrown
	 * while parsing, is logged and gives null.
	 */
	public static java.util.Date stringToLongDateTime(String dateTime) {
		DateFormat dateFormat = new SimpleDateFormat(ctx.getString(R.string.longDateTimeFormat));
		try 
        { 
            return dateFormat.parse(dateTime); 
        }catch (ParseException pe) 
        { 
            Log.e(TAG, "PARSE ERROR ", pe);
        }catch(Error e){
        	Log.e(TAG, "DATE ERROR ", e);
        }
		return null;
	}
	
	public static String formatDateToSend(java.util.Date d) {
		return d != null ? dateSendFormat.format(d) : "";
	}

	/**
	 * Reformats a display string into send form. Strings longer than 12 characters are read as
	 * display date-times and written with the date-time send pattern; shorter ones are read as
	 * display dates and written with the date send pattern. Null or empty input gives null, while
	 * an unparseable string gives an empty string because the parse step returns null.
	 */
	public static String formatDateToSend(String s) {
			if (s != null && !s.equals("")) {
				java.util.Date d;
				if (s.length() > 12) {
					d = stringToLongDate(s);
					return formatDateTimeToSend(d);
				} else {
					d = stringToShortDate(s);
					return formatDateToSend(d);
				}
			}
			return null;
	}

	public static String getDisplayDate(java.util.Date argDate) {
		return (argDate != null ? dateDisplayFormat.format(argDate) : "");
	}
	public static String getDisplayDates(java.util.Date argDate) {
		return (argDate != null ? dateDisplayFormats.format(argDate) : "");
	}

	/**
	 * Turns a sent or stored string into display form. Over 12 characters, a string containing a
	 * dash is parsed with the date-time display pattern and any other with the date-time send
	 * pattern, and both are written with the date-time display pattern. A shorter string of
	 * exactly 11 characters that contains a dash is returned unchanged; the rest are parsed with
	 * the date send pattern and shown as a display date. Null or empty input gives null.
	 */
	public static String formatDateToDisplay(String s) {
		String s2 = null;

		if (s != null && !s.equals("")) {
			if (s.length() > 12) {
				java.util.Date d;
				if(s.contains("-")){
					d = stringToLongDate(s);
				}else{
					d = stringToDateTimeSendFormat(s);
				}
				s2 = getDisplayDateTime(d);
			} else {
				if(s.contains("-") && s.length() == 11){
					s2 = s;
				}else{
					java.util.Date d = stringToDateSendFormat(s);
					s2 = getDisplayDate(d);
				}
				
			}
		}

		return s2;
	}

	public static String scheduleDisplayTimeinMin(java.util.Date argDate) {
		return (argDate != null ? scheduleTimeConverterTillMin.format(argDate) : "");
	}
	
	/**
	 * Only strings longer than 12 characters are handled, parsed with the date-time send pattern;
	 * shorter, null or empty input gives null.
	 */
	public static String formatDateTimeToDisplayTwoLine(String s) {
		String s2 = null;

		if (s != null && !s.equals("")) {
			if (s.length() > 12) {
				java.util.Date d = stringToDateTimeSendFormat(s);
				s2 = getDisplayDateTime2Line(d);
			}
		}

		return s2;
	}
	
	
	   /**
	    * Parses day, abbreviated month and year. The English locale makes month names such as Jan
	    * match regardless of the device locale. Returns null when parsing fails.
	    */
	   public static Date stringToDate(String dateValue){
		    Date date = null;
		    String pattern = "dd-MMM-yyyy";
		    SimpleDateFormat sdfmt;
		    sdfmt = new SimpleDateFormat(pattern, Locale.ENGLISH);
		    
		    try {
		        date = sdfmt.parse(dateValue);
		        
		    } catch (ParseException e) {
		        e.printStackTrace();
		    }

		    return date;
		}
	    public static String datesToString(java.util.Date argDate) {
			return (argDate != null ? dateDisplayFormats.format(argDate) : "");
		}
	    /**
	     * Reads the month-day-year form written by the Date overload of datesToStringExpense; a
	     * parse failure gives null.
	     */
	    public static Date datesToStringExpense(String dateValue){
		    Date date = null;
		    String pattern = "MM-dd-yyyy";
		    SimpleDateFormat sdfmt;
		    sdfmt = new SimpleDateFormat(pattern, Locale.ENGLISH);
		    
		    try {
		        date = sdfmt.parse(dateValue);
		        
		    } catch (ParseException e) {
		        e.printStackTrace();
		    }

		    return date;
		}
	    
	    
	    public static String datesToStringExpense(java.util.Date argDate) {
			return (argDate != null ? expenseFormat.format(argDate) : "");
		}
		/**
		 * Inverse of getDisplayDates; a non-matching string is logged and gives null.
		 */
		public static java.util.Date stringToDates(String s) {
			
			
			java.util.Date d = null;

			try {
				return dateDisplayFormats.parse(s);
			} catch (ParseException pe) {
				Log.e(TAG, "DATE PARSE ERROR ", pe);
			}

			return d;
		}
	
	public static java.util.Date stringToDateSendFormat(String s) {
		java.util.Date d = null;

		try {
			return dateSendFormat.parse(s);
		} catch (ParseException pe) {
			Log.e(TAG, "DATE PARSE ERROR ", pe);
		}

		return d;
	}

	public static java.util.Date stringToDateTimeSendFormat(String s) {
		java.util.Date d = null;

		try {
			return dateTimeSendFormat.parse(s);
		} catch (ParseException pe) {
			Log.e(TAG, "DATE PARSE ERROR ", pe);
		}

		return d;
	}

	public static String formatDateTimeToSend(java.util.Date d) {
		return d != null ? dateTimeSendFormat.format(d) : "";
	}

	/**
	 * Parses with the short display pattern; a failure is logged and gives null, which the String
	 * overload of formatDateToSend then turns into an empty string.
	 */
	public static java.util.Date stringToShortDate(String s) {
		java.util.Date d = null;
                try{
                    d = dateDisplayFormat.parse(s);
		}
                catch(ParseException pe){
                    Log.e(TAG, "parse Exception",pe);
                }
		return d;
	}
	
	/**
	 * Same as stringToShortDate, but uses the normal date pattern.
	 */
	public static java.util.Date stringToShortDate1(String s) {
		java.util.Date d = null;
                try{
                    d = dateNormalFormat.parse(s);
		}
                catch(ParseException pe){
                    Log.e(TAG, "parse Exception",pe);
                }
		return d;
	}
	public static java.util.Date stringToLongDate(String s) {
		java.util.Date d = null;
                try {
                    d = dateTimeDisplayFormat.parse(s);
                }
                catch(ParseException pe){
                    Log.e(TAG, "parse Exception",pe);
                }
		return d;
	}

	public static String getDisplayDateTime(java.util.Date argDateTime) {
		return (argDateTime != null ? dateTimeDisplayFormat.format(argDateTime)
				: "");
	}

	public static String getDisplayDateTime2Line(java.util.Date argDateTime) {
		return (argDateTime != null ? dateTimeDisplayFormat2Line
				.format(argDateTime) : "");
	}

	/**
	 * True only when the date falls on the current calendar day in the device's time zone; null
	 * gives false.
	 */
	public static boolean isSameDay(java.util.Date argDate) {
		if (argDate != null) {
			return DateUtils.isToday(argDate.getTime());
		}
		return false;
	}

	/**
	 * Compares against the exact current instant, so an earlier time today already counts as past.
	 */
	public static boolean isPastDay(java.util.Date argDate) {
		if (argDate != null) {
			java.util.Date currentDate = new java.util.Date();
			return argDate.before(currentDate);
		}
		return false;
	}

	public static boolean isFutureDay(java.util.Date argDate) {
		if (argDate != null) {
			java.util.Date currentDate = new java.util.Date();
			return argDate.after(currentDate);
		}
		
		return false;
	}
	
	/**
	 * Adds the rest of today to isPastDay, so any time today, earlier or later, returns true.
	 */
	public static boolean isPastOrCurrentDay(java.util.Date argDate) {
		if (argDate != null) {
			java.util.Date currentDate = new java.util.Date();
			return argDate.before(currentDate) || DateUtils.isToday(argDate.getTime());
		}
		return false;
	}
	
	/**
	 * Any instant after now, or any time today including earlier hours, returns true.
	 */
	public static boolean isFutureOrCurrentDay(java.util.Date argDate) {
		if (argDate != null) {
			java.util.Date currentDate = new java.util.Date();
			return argDate.after(currentDate) || DateUtils.isToday(argDate.getTime());
		}
		
		return false;
	}

	/**
	 * Null input gives null without logging; a non-matching string is logged and also gives null.
	 */
	public static java.util.Date getDbDateTime(String dateTime) {
		java.util.Date d = null;
		if (dateTime != null) {
			try {
				return dbDateTimeFormat.parse(dateTime);
			} catch (ParseException pe) {
				Log.e(TAG, "parse Exception", pe);
			}
		}
		return d;
	}
	
	public static String getDbDateTimeToString(java.util.Date d) {
		return d != null ? dbDateTimeFormat.format(d) : "";
	}
	
	public static String getDbDateToString(java.util.Date d) {
		return d != null ? dbDateFormat.format(d) : "";
	}

	public static String scheduleDisplayTime(java.util.Date argDate) {
		return (argDate != null ? scheduleTimeConverter.format(argDate) : "");
	}

	/**
	 * Unlike the other formatters this has no null guard, so argDate must not be null.
	 */
	public static String scheduleSendFormat(java.util.Date argDate) {
		return scheduleDateTimeSendFormat.format(argDate);
	}
	

	
	/**
	 * Mutates snapshot in place: moves it to local midnight of its own day, then shifts it by
	 * days, which may be negative. For example, 15:40 with days = 1 becomes 00:00 of the next day,
	 * and with days = -1 becomes 00:00 of the previous day. Adding to DAY_OF_YEAR carries across
	 * month and year ends.
	 */
	public static void clearTime(java.util.Date snapshot, int days){
		Calendar c = Calendar.getInstance();
		c.setTime(snapshot);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		c.add(Calendar.DAY_OF_YEAR, days);
		snapshot.setTime(c.getTimeInMillis());
	}
	
	
	  /**
  * <p>Checks if two calendars represent the same day ignoring time.</p>
  *
  * @param cal1  the first calendar, not altered, not null
  * @param cal2  the second calendar, not altered, not null
  * @return true if they represent the same day
  * @throws IllegalArgumentException if either calendar is <code>null</code>
  */
public static boolean isSameDay(Calendar cal1, Calendar cal2) {
  if (cal1 == null || cal2 == null) {
      throw new IllegalArgumentException("The date must not be null");
  }
  // Each calendar's own fields are compared, so calendars in different time zones are judged by
  // their own local days.
  return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                      cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
}

/**
* <p>Checks if two dates are on the same day ignoring time.</p>
*
* @param date1  the first date, not altered, not null
* @param date2  the second date, not altered, not null
* @return true if they represent the same day
* @throws IllegalArgumentException if either date is <code>null</code>
*/
public static boolean isSameDay(java.util.Date date1, java.util.Date date2) {
	
if (date1 == null || date2 == null) {
    throw new IllegalArgumentException("The date must not be null");
}
// Both calendars use the default time zone, so 23:59 on one day and 00:01 the next day count as
// different days.
Calendar cal1 = Calendar.getInstance();
cal1.setTime(date1);
Calendar cal2 = Calendar.getInstance();
cal2.setTime(date2);
return isSameDay(cal1, cal2);
}


	/**
	 * Null gives null; otherwise returns a calendar in the default time zone and locale, set to
	 * the same instant.
	 */
	public static Calendar dateToCalendar(java.util.Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
	
	public static String differenceBetweenDates(Calendar startDate, Calendar endDate) {
		// Whole minutes, truncated toward zero, so leftover seconds are dropped.
		long durationInMinutes = (endDate.getTimeInMillis() - startDate.getTimeInMillis()) / (1000*60);
		
		StringBuffer message = new StringBuffer();
	    // A gap of one day or more shows only whole days; for example, 3000 minutes gives "2 days"
	    // and the remaining hours and minutes are left out.
	    if (durationInMinutes >= (24*60)) {
	        long days = durationInMinutes / (24*60);
	        
	        message.append(days).append(" day");
	        if (days > 1) {
	            message.append("s");
	        }
	    }
	    else {
	    	if (durationInMinutes > 59) {
	            long hours = durationInMinutes / 60;
	            message.append(hours).append(" hr");
	            if (hours > 1) {
	                message.append("s");
	            }
	            message.append(" ");
	            // Keeps the minutes left after the whole hours: 125 minutes gives 2 hrs, then 125
	            // % 120 = 5, so the text is "2 hrs 5 mins".
	            durationInMinutes = durationInMinutes % (hours * 60);
	        }
	    	
	    	// A zero remainder adds no minutes part, so 120 minutes gives "2 hrs " with a trailing
	    	// space, and 0 minutes gives an empty string. A negative gap, where end is before
	    	// start, also lands here and gives text such as "-5 min".
	    	if (durationInMinutes != 0) {
	            message.append(durationInMinutes).append(" min");
	            if (durationInMinutes > 1) {
	                message.append("s");
	            }
	        }
	    }
	    
	    return message.toString();
	}
}
