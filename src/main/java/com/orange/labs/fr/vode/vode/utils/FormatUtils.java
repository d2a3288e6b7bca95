/*
 * Turns raw numbers into short display strings: durations in seconds or milliseconds, the time
 * left until an expiry instant, a split date and time, and byte sizes. Every method is static and
 * keeps no state. The day words and size units come from the Context's string resources, while h,
 * min and sec are fixed text. formatExpire hands its result to formatLengthSpecialExpire, and
 * formatLengthMS applies formatLength's rules after cutting the input down to whole seconds.
 */
package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;
import android.util.Log;

import com.orange.labs.fr.vode.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FormatUtils {
	
	public static final String TAG = "FormatUtils";
	/**
	 * Picks the largest unit that fits and truncates. 90061 gives 1 with the singular day string,
	 * 3725 gives 1h02 with the minutes padded to two digits, 0 gives 1 sec, and a negative length
	 * matches no branch and gives null.
	 */
	public static String formatLength(Context context, long timeLength)
	{
		String returnValue = null;
		if(timeLength >= (long)(60*60*24))
		{
			returnValue = ""+(timeLength/(long)(60*60*24)) + " " + (((timeLength/(long)(60*60*24))==1) ? context.getString(R.string.day) : context.getString(R.string.days));
		}
		else if(timeLength >= 3600)
		{
			returnValue = ""+(timeLength/3600)+"h"+((((timeLength%3600)/60)<10) ? "0" + ((timeLength%3600)/60) : ((timeLength%3600)/60));
		}
		else if(timeLength >= 60)
		{
			returnValue = (timeLength/60)+" min";
		}
		else if(timeLength > 0)
		{
			returnValue = timeLength + " sec";
		}
		else if (timeLength == 0 )
			returnValue = "1 sec";
		
		return returnValue;
	}
	
	public static String formatLengthMS(Context context, long timeLengthInMs)
	{
		if ( timeLengthInMs < 0 )
			return null;

		// Integer division drops the milliseconds, so 999 ms becomes 0 and shows as 1 sec;
		// negative input has already returned null above.
		long length = timeLengthInMs/1000;
		String returnValue = null;
		if(length >= (long)(60*60*24))
		{
			returnValue = ""+(length/(long)(60*60*24)) + " " + (((length/(long)(60*60*24))==1) ? context.getString(R.string.day) : context.getString(R.string.days));
		}
		else if(length >= 3600)
		{
			returnValue = ""+(length/3600)+"h"+((((length%3600)/60)<10) ? "0" + (length%3600)/60 : ((length%3600)/60));
		}
		else if(length >= 60)
		{
			returnValue = (length/60)+" min";
		}
		else if(length > 0)
		{
			returnValue = length + " sec";
		}
		else if ( length == 0 )
			returnValue = "1 sec";
		return returnValue;
	}
	
	public static String formatExpire(Context context, long timeExpire)
	{
		String returnValue = null;
		long currentTime = System.currentTimeMillis();
		Log.e(TAG, "format expire, current is : " + currentTime+ " and expire is  : "+ timeExpire);
		Log.e(TAG, "time left is : " + (timeExpire - currentTime));
		// An expiry already in the past returns null; otherwise the milliseconds left become whole
		// seconds.
		if ( currentTime > timeExpire )
		{
			return null;
		}
		
		returnValue = formatLengthSpecialExpire(context, (timeExpire - currentTime)/1000);
		
		return returnValue;
	}
	
	/**
	 * Below three days only whole hours, minutes or seconds are shown, with no minutes after the
	 * hours (7199 gives 1h); zero or less gives N/A.
	 */
	public static String formatLengthSpecialExpire(Context context, long timeLength)
	{
		String returnValue = null;
		if(timeLength >= (long)(60*60*24*3))
		{

			// From three days on, whole days are counted against today's 23:59:59 local time. For
			// 3.5 days, 43200 s are left over; at 18:00 only 21599 s remain today, so the method
			// shows 4 days.
			long timeLeft = timeLength % (int)(60*60*24);
			long dayLeft = (timeLength / (int)(60*60*24));
			long baseDate = System.currentTimeMillis();
			Date nowTime = new Date(baseDate);
			Date endDateTime = new Date();
			endDateTime.setHours(23);
			endDateTime.setMinutes(59);
			endDateTime.setSeconds(59);
			long timeToEndDateTime = endDateTime.getTime()/1000 - nowTime.getTime()/1000;
			// the remaining part of a day spills past today's end, so it counts as one more day
			if ( timeToEndDateTime < timeLeft )
				dayLeft++;
			returnValue = "" + dayLeft + " " + ((dayLeft==1) ? context.getString(R.string.day) : context.getString(R.string.days));
		}
		else if(timeLength >= 3600)
		{
			returnValue = ""+(timeLength/3600)+"h";
		}
		else if(timeLength >= 60)
		{
			returnValue = (timeLength/60)+" min";
		}
		else if(timeLength > 0)
		{
			returnValue = timeLength + " sec";
		}
		else
		{
			returnValue = "N/A";
		}
		return returnValue;
	}
	
	/**
	 * The calendar uses the default time zone. Month and minutes are zero-padded but day and hour
	 * are not, so 9:05 gives 9h05. The array holds the date first and the time second.
	 */
	public static String[] formatLongToDateTime(Context context, long timeMillisec)
	{
		GregorianCalendar gregorianCalendar;
		gregorianCalendar = new GregorianCalendar(Locale.FRANCE);
		gregorianCalendar.setTimeInMillis(timeMillisec);
		String formatMonth;
		if ( (gregorianCalendar.get(Calendar.MONTH) + 1 ) < 10 )
		{
			formatMonth = "0" + (gregorianCalendar.get(Calendar.MONTH) + 1);
		}
		else
		{
			formatMonth = String.valueOf((gregorianCalendar.get(Calendar.MONTH) + 1));
		}
		String formatminutes;
		if ( gregorianCalendar.get(Calendar.MINUTE)  < 10 )
		{
			formatminutes = "0" + String.valueOf(gregorianCalendar.get(Calendar.MINUTE));
		}
		else
		{
			formatminutes = String.valueOf(gregorianCalendar.get(Calendar.MINUTE));
		}
		String formatDate = gregorianCalendar.get(Calendar.DAY_OF_MONTH) + "/" + formatMonth + "/" + gregorianCalendar.get(Calendar.YEAR);
		String formatTime = gregorianCalendar.get(Calendar.HOUR_OF_DAY)  + "h" + formatminutes;
		
		String[] returnValue = { formatDate, formatTime };
		
		return returnValue;
	}
	
	/**
	 * Uses 1024-based units, formatted in the default locale. 1.5 GiB gives 1.50 plus the gb
	 * string, 5,500,000 bytes gives 5 plus mb, and anything under 1 MiB shows as truncated
	 * kilobytes, so 500 bytes gives 0.
	 */
	public static String formatSize(Context context, long sizeInBytes)
	{
		String returnValue = null;
		if(sizeInBytes >= (long)1024*1024*1024)
		{
			returnValue = String.format("%.2f", ((float)sizeInBytes/(float)((long)1024*1024*1024)))+" ";
			returnValue = returnValue + context.getString(R.string.gb);
		}
		else if(sizeInBytes >= (long)1024*1024)
		{
			returnValue = String.format("%d", ((int)((float)sizeInBytes/(float)((long)1024*1024))))+" "+context.getString(R.string.mb);
		}
		else 
		{			
			returnValue = String.format("%d", ((int)((float)sizeInBytes/(float)1024)))+" "+context.getString(R.string.kb);
		}
		return returnValue;
	}
}
