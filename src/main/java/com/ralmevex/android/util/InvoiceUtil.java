/*
 * Helpers for invoice screens: fixed labels for filters and payment methods, an invoice status
 * enum with its display text, tax and total arithmetic on percentages, and conversions between
 * date string formats. Every method is static and keeps no state. The date helpers build a new
 * SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.ralmevex.android.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class InvoiceUtil {



	/**
	 * Returns a new list on each call, with All first so it can serve as the no-filter choice.
	 */
	public static ArrayList<String> getPaymentFilter()
	{
		ArrayList<String> filterList = new ArrayList<String>();
		filterList.add("All");
		filterList.add("Overdue");
		filterList.add("Partially Paid");
		filterList.add("Bad Debt");
		filterList.add("Unpaid");
		filterList.add("Paid");
		filterList.add("Cancelled");
		return filterList;
	}


	public static ArrayList<String> getWorkFlows()
	{
		ArrayList<String> filterList = new ArrayList<String>();
		filterList.add("All");
		filterList.add("Service");
		filterList.add("NOrmal workflow");
		filterList.add("CONTRACTS");
		return filterList;
	}


	public static ArrayList<String> getPaymentMethods()
	{
		ArrayList<String> filterList = new ArrayList<String>();
		filterList.add("Cash");
		filterList.add("Paypal");
		filterList.add("Bank");
		filterList.add("Stripe");
		return filterList;

	}

	/**
	 * Each constant carries the display text used by the filter list and by getStatusNumber.
	 */
	public enum InvoiceStatus {

		PAID ("Paid"),
		UNPAID ("Unpaid"),
		PARTIALLYPAID ("Partially Paid"),
		CANCELLED ("Cancelled"),
		BADDEBT ("Bad Debt");

		private String status;

		InvoiceStatus(String status)
		{
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}

	/**
	 * Matches display text while ignoring case, so "partially paid" gives 2; text that matches no
	 * status falls back to 0, the same as Paid.
	 */
	public static int getStatusNumber(String dStatus)
	{
		int position=0;
		if(dStatus.equalsIgnoreCase(InvoiceStatus.PAID.getStatus()))
		{
			position = 0;
		}
		else if(dStatus.equalsIgnoreCase(InvoiceStatus.UNPAID.getStatus()))
		{
			position = 1;
		}
		else if(dStatus.equalsIgnoreCase(InvoiceStatus.PARTIALLYPAID.getStatus()))
		{
			position = 2;
		}

		else if(dStatus.equalsIgnoreCase(InvoiceStatus.CANCELLED.getStatus()))
		{
			position = 3;
		}
		else if(dStatus.equalsIgnoreCase(InvoiceStatus.BADDEBT.getStatus()))
		{
			position = 4;
		}


		return position;
	}

	/**
	 * Returns prev minus deduct as text, so 100 and 40 give "60.0"; when deduct is larger, the
	 * result is null.
	 */
	public static String getBalanceConvert(double prev, double deduct)
	{
		String balance = null;
		Log.e("Payment","--prev--"+ prev + "--deduc--"+deduct);
		if (prev > deduct) {
			balance = String.valueOf(prev - deduct);
		}else if (prev==deduct) {
			balance = String.valueOf(prev - deduct);
		}

		return balance;

	}

	public static String getRandomNumber() {
		Random random = new Random();
		// nextInt(10000) gives 0 to 9999, and %04d pads the result to four digits, so 42 becomes
		// "0042".
		int RandomNumber = random.nextInt(10000);
		String randomNO= String.format("%04d", RandomNumber);
		return randomNO;
	}


	public static String getDate(String dateNeed)
	{
		// Formats the current time with the caller's pattern; the US locale fixes month and day
		// names whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(dateNeed, Locale.US);
		String currentDateandTime = sdf.format(new Date());
		return currentDateandTime;
	}

	public static Date getStringToDate(String date) {

		// Expects text such as two-digit day, short month name and year, joined by dashes; text it
		// cannot parse gives null.
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

		Date date1 = null;
		try {
			date1 = format.parse(date);
		} catch (ParseException err) {
			ThrowableExtension.printStackTrace(err);
		}
		return date1;

	}


	/*
	 * Returns taxRate percent of finalT, or 0 when either is 0
	 */
	public static double getPerCentage(double taxRate, Double finalT) {

		// Example: taxRate 18 on finalT 200 gives 0.18 × 200 = 36.
		if (taxRate == 0 || finalT == 0) {
			return 0;
		} else {
			return (taxRate/100)*finalT;
		}
	}
	public static double getGrandTotal(double finalT, double vat) {

		// vat 10 on 200 gives 20 + 200 = 220; a zero vat or zero total returns 0 rather than
		// finalT.
		if (finalT == 0 || vat == 0) {
			return 0;
		} else {
			return ((vat/100)*finalT)+finalT;
		}
	}

	public static double getGrandTotalNew(double amt, double shippingAmount, double vat) {

		// Example: amt 110, shipping 10, vat 10 gives a base of 100 and a result of 110, so the
		// shipping is taken out and not added back.
		double final_total = ((amt) - shippingAmount);
		return final_total + (((final_total)*(vat/100)));

	}

	public static double getPercentageNew(double amt, double shippingAmount, double vat) {

		double final_total = ((amt) - shippingAmount);
		// Same base as getGrandTotalNew, but only the tax is returned: 110, 10 and 10 give 10.
		return (((final_total)*(vat/100)));

	}

	public static String getDateformat(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		// Date.parse reads the text in the forms that the deprecated Date.parse accepts and throws
		// IllegalArgumentException on others; the output uses the default time zone.
		String currentDateandTime = sdf.format(Date.parse(date)).toString();
		return currentDateandTime;
	}



	public static String getddMMMyyyy(String date)
	{
		// Reads day-month-year digits and writes the month as a short name in the default locale;
		// parsing is lenient, so a month of 13 rolls into the next year instead of failing.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		Date date1= null;
		try {
			date1 = format.parse(date);
		} catch (ParseException err) {
			ThrowableExtension.printStackTrace(err);
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		String currentDateandTime = sdf.format(date1).toString();
		return currentDateandTime;
	}

	public static String getMMMddyyyy(String date)
	{
		// Same as getddMMMyyyy, but the input has the month first; unparseable text gives "".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
		Date date1= null;
		try {
			date1 = format.parse(date);
		} catch (ParseException err) {
			ThrowableExtension.printStackTrace(err);
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		String currentDateandTime = sdf.format(date1).toString();
		return currentDateandTime;
	}

	public static String getConvertedDouble(Double amt)
	{
		// Always shows two decimals with HALF_EVEN rounding and no forced leading zero, so 5 gives
		// "5.00" and 0.5 gives ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		return (df.format(amt));

	}


	public static String getDateMonthFormat(String time){


		String parseddate=null;
		try{
			SimpleDateFormat formate = new SimpleDateFormat("dd/MM/yyyy");
			// The same formatter parses dd/MM/yyyy and then, after applyPattern, writes
			// dd-MMM-yyyy; any failure leaves the result null.
			Date dates= formate.parse(time);
			formate.applyPattern("dd-MMM-yyyy");
			parseddate = formate.format(dates);
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
		}
		return parseddate;
	}

}
