/*
 * Builds a Chinese date label of month, day and weekday, computed in the GMT+8 time zone. The
 * result is also stored in shared static fields.
 */
package com.torsavik.bundroidapp.common;

import java.util.Calendar;
import java.util.TimeZone;

public class DateString {
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;
	
	public static String getHomeDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months start at 0, so March (2) becomes "3".
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each value is replaced by the
		// matching Chinese weekday character.
		if("1".equals(mWay)){
			mWay ="天";
		}else if("2".equals(mWay)){
			mWay ="一";
		}else if("3".equals(mWay)){
			mWay ="二";
		}else if("4".equals(mWay)){
			mWay ="三";
		}else if("5".equals(mWay)){
			mWay ="四";
		}else if("6".equals(mWay)){
			mWay ="五";
		}else if("7".equals(mWay)){
			mWay ="六";
		}
		return (mMonth + "月" + mDay + "日 " + "星期" + mWay);
	}

}
