/*
 * Formats a Date as year-month-day with 24-hour time to seconds.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertUtils {
	public static String Date2String(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
