/*
 * Date and time helpers that turn "yyyy-MM-dd HH:mm:ss" strings or epoch milliseconds into short
 * Chinese display text, such as relative labels, yesterday labels and trimmed dates. Most relative
 * formatters read the calendar year and day-of-year from android.text.format.Time objects for the
 * value and for the current moment, then choose a label or a pattern. The String overloads parse
 * with the shared static sdf and hand the milliseconds to the matching long overload, returning
 * null when parsing fails. The class also has an age calculation, a 90-second interval check, a
 * month-name lookup and a dialog that copies text to the clipboard.
 */
package com.lanvotia.sameway.util;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 日期 转换
 * 
 */

public class DataUtil {
	/**
	 * Shared formatters: the String overloads below parse their input through sdf, and
	 * formatBirthday both parses and formats through brithday.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static SimpleDateFormat sdfs = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
	public static SimpleDateFormat sd = new SimpleDateFormat(
			"MM-dd HH:mm", Locale.CHINA);
	public static SimpleDateFormat brithday = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);

	/**
	 * An unparsable input returns "" from the catch. Otherwise the label depends on the calendar
	 * day, with the absolute gap in seconds only used for today: a gap of 60 seconds or less gives
	 * "1分钟前", a gap of 3000 seconds gives "50分钟前", and a gap of 5400 seconds gives "1小时前" because
	 * the division truncates.
	 */
	public static String formatForConversation(String date) {
		Time convTime = new Time();
		String strDate = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date tmpDate = format.parse(date);
			convTime.set(tmpDate.getTime());
		} catch (Exception ignored) {
			return strDate;
		}

		Time curTime = new Time();
		curTime.setToNow();
		long seconds = Math.abs(convTime.toMillis(true)
				- curTime.toMillis(true)) / 1000;
		if (convTime.year == curTime.year) {
			if (convTime.yearDay == curTime.yearDay) {
				if (seconds <= 60) {
					strDate = "1分钟前";
				} else if (seconds <= 3600) {
					seconds = seconds / 60;
					strDate = seconds + "分钟前";
				} else {
					seconds = seconds / 3600;
					strDate = seconds + "小时前";
				}
			} else if ((curTime.yearDay - convTime.yearDay == 1)) {
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm",
						Locale.getDefault());
				strDate = "昨天 "
						+ dateFormat1.format(new Date(convTime.toMillis(true)));
			} else {
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(
						"MM月dd日", Locale.getDefault());
				strDate = dateFormat1.format(new Date(convTime.toMillis(true)));
			}
		} else {
			SimpleDateFormat dateFormat1 = new SimpleDateFormat(
					"yyyy年MM月dd日", Locale.getDefault());
			strDate = dateFormat1.format(new Date(convTime.toMillis(true)));
		}
		return strDate;
	}

	/**
	 * Same decision tree as formatForConversation, but the month-day and full-date forms also show
	 * HH:mm.
	 */
	public static String toFriendlyTime(String time) {
		Time convTime = new Time();
		String strDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			Date date = sdf.parse(time);
			convTime.set(date.getTime());
		} catch (Exception ignored) {
			return strDate;
		}

		Time curTime = new Time();
		curTime.setToNow();

		long seconds = Math.abs(convTime.toMillis(true)
				- curTime.toMillis(true)) / 1000;
		if (convTime.year == curTime.year) {
			if (convTime.yearDay == curTime.yearDay) {
				if (seconds <= 60) {
					strDate = "1分钟前";
				} else if (seconds <= 3600) {
					seconds = seconds / 60;
					strDate = seconds + "分钟前";
				} else {
					seconds = seconds / 3600;
					strDate = seconds + "小时前";
				}
			} else if ((curTime.yearDay - convTime.yearDay == 1)) {
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm",
						Locale.getDefault());
				strDate = "昨天 "
						+ dateFormat1.format(new Date(convTime.toMillis(true)));
			} else {
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(
						"MM月dd日 HH:mm", Locale.getDefault());
				strDate = dateFormat1.format(new Date(convTime.toMillis(true)));
			}
		} else {
			SimpleDateFormat dateFormat1 = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm", Locale.getDefault());
			strDate = dateFormat1.format(new Date(convTime.toMillis(true)));
		}
		return strDate;
	}

	// 获取日期时间
	public static String getDate(String datetime) {
		String Time = "";
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 可以方便地修改日期格式
		String nowtime = sdf.format(d);
		String substring = nowtime.substring(0, 4);
		String datatime = datetime.substring(0, 4);
		String month = datetime.substring(5, 7);
		String day = datetime.substring(8, 10);
		// 获取当前年份
		if (datatime.equals(substring)) {
			// 判断是否是今年
			Time = "" + month + "月" + day + "日";
		} else {
			// 判断是否是不是今年
			Time = "" + datatime + "年" + month + "月" + day + "日";
		}
		return Time;
	}

	// 获取日期时间
	public static String getTime(long time) {
		String _time = "";
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		date.setTime(time);
		_time = format.format(date);
		System.out.println(_time);
		return _time;
	}

	// 获取日期时间
	public static String getCoinTime(long time) {
		String _time = "";
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm",
				Locale.getDefault());
		date.setTime(time);
		_time = format.format(date);
		System.out.println(_time);
		return _time;
	}

	/**
	 * The pattern is chosen first: another year gives yyyy/MM/dd, more than one day back gives
	 * MM/dd, and anything else gives HH:mm. Today's values are then replaced by relative text, and
	 * yesterday's get the "昨天" prefix.
	 */
	public static String formatTimeString(Context context, long timeStamp) {
		String timeString;

		String formatStr;
		timeString = null;
		Time then = new Time();
		then.set(timeStamp);
		Time thenTemp = then;
		Time now = new Time();
		now.setToNow();
		Time nowTemp = now;

		if (then.year != nowTemp.year) {
			formatStr = "yyyy/MM/dd";
		} else {
			if (nowTemp.yearDay - thenTemp.yearDay > 1) {
				formatStr = "MM/dd";
			} else {
				formatStr = "HH:mm";
			}
		}

		if (then.year == now.year && then.yearDay == now.yearDay) {
			if (then.hour == now.hour) {
				// A zero or negative minute difference within the same hour, such as a future
				// timestamp, becomes "刚刚".
				if (now.minute - then.minute <= 0) {
					timeString = "刚刚";
				} else {
					timeString = (now.minute - then.minute) + "分钟前";
				}
			} else if (now.hour - then.hour == 1) {
				// One clock hour apart with, for example, then at minute 50 and now at minute 10
				// gives 10 + 60 - 50 = 20 minutes. A difference of 60 or more falls back to the
				// formatted time.
				int difMin = now.minute + 60 - then.minute;
				if (difMin < 60) {
					timeString = difMin + "分钟前";
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
							Locale.getDefault());
					timeString = sdf.format(timeStamp);
				}
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
						Locale.getDefault());
				timeString = sdf.format(timeStamp);
			}
		} else if (then.year == now.year
				&& now.yearDay - then.yearDay == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
					Locale.getDefault());
			String temp = sdf.format(timeStamp);
			timeString = "昨天" + temp;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
					Locale.getDefault());
			timeString = sdf.format(timeStamp);
			// Drops one leading zero from five-character results, so "09:05" becomes "9:05" and
			// "03/12" becomes "3/12".
			if (timeString != null && timeString.length() == 5
					&& timeString.substring(0, 1).equals("0")) {
				timeString = timeString.substring(1,
						timeString.length());
			}
		}
		return timeString;
	}

	/**
	 * Like formatTimeString, but uses Chinese year, month and day patterns. When hasMinute is
	 * false, no relative text is produced and the output is always an absolute date-time.
	 */
	public static String formatTimeString1(Context context,
			long timeStamp, boolean hasMinute) {
		String timeString;

		String formatStr;
		timeString = null;
		Time then = new Time();
		then.set(timeStamp);
		Time thenTemp = then;
		Time now = new Time();
		now.setToNow();
		Time nowTemp = now;

		if (then.year != nowTemp.year) {
			formatStr = "yyyy年MM月dd日 HH:mm";
		} else {
			if (nowTemp.yearDay - thenTemp.yearDay > 1) {
				formatStr = "MM月dd日 HH:mm";
			} else {
				formatStr = "HH:mm";
			}
		}

		if (!hasMinute) {
			// Without relative wording, a bare HH:mm would hide the day, so the month and day are
			// added.
			if ("HH:mm".equals(formatStr)) {
				formatStr = "MM月dd日 HH:mm";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
					Locale.getDefault());
			timeString = sdf.format(timeStamp);
			// The patterns here are always longer than five characters, so this strip step does
			// not change the result.
			if (timeString != null && timeString.length() == 5
					&& timeString.substring(0, 1).equals("0")) {
				timeString = timeString.substring(1,
						timeString.length());
			}
		} else {
			if (then.year == now.year
					&& then.yearDay == now.yearDay) {
				if (then.hour == now.hour) {
					if (now.minute - then.minute <= 0) {
						timeString = "刚刚";
					} else {
						timeString = (now.minute - then.minute) + "分钟前";
					}
				} else if (now.hour - then.hour == 1) {
					int difMin = now.minute + 60 - then.minute;
					if (difMin < 60) {
						timeString = difMin + "分钟前";
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
								Locale.getDefault());
						timeString = sdf.format(timeStamp);
					}
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(
							formatStr, Locale.getDefault());
					timeString = sdf.format(timeStamp);
				}
			} else if (then.year == now.year
					&& now.yearDay - then.yearDay == 1) {
				SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
						Locale.getDefault());
				timeString = sdf.format(timeStamp);
				timeString = "昨天" + timeString;
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(
						formatStr, Locale.getDefault());
				timeString = sdf.format(timeStamp);
				// Only an HH:mm result can be five characters long here, for example a later time
				// on a future day in this year, which loses its leading hour zero.
				if (timeString != null && timeString.length() == 5
						&& timeString.substring(0, 1).equals(
								"0")) {
					timeString = timeString.substring(1,
							timeString.length());
				}
			}
		}
		return timeString;
	}

	/**
	 * 格式化时间
	 * 
	 * 1435471350348
	 */
	public static String formatDate(long date, String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
				Locale.getDefault());
		String time = "";
		Date d = new Date();
		d.setTime(date);
		try {
			time = simpleDateFormat.format(d);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("DataUtil", "时间格式错误");
		}
		return time;
	}

	/**
	 * Same pattern choice as formatTimeString, but today's times become minutes or hours ago, and
	 * exactly one day back becomes "1天前".
	 */
	public static String formatTimeString2(Context context,
			long timeStamp) {
		String timeString;

		String formatStr;
		timeString = null;
		Time then = new Time();
		then.set(timeStamp);
		Time thenTemp = then;
		Time now = new Time();
		now.setToNow();
		Time nowTemp = now;

		if (then.year != nowTemp.year) {
			formatStr = "yyyy/MM/dd";
		} else {
			if (nowTemp.yearDay - thenTemp.yearDay > 1) {
				formatStr = "MM/dd";
			} else {
				formatStr = "HH:mm";
			}
		}

		if (then.year == now.year && then.yearDay == now.yearDay) {

			if (then.hour == now.hour) {
				if (now.minute - then.minute <= 0) {
					timeString = "刚刚";
				} else {
					timeString = (now.minute - then.minute) + "分钟前";
				}
			} else if (now.hour - then.hour == 1) {
				int difMin = now.minute + 60 - then.minute;
				if (difMin < 60) {
					timeString = difMin + "分钟前";
				} else {
					// This branch is reached when the hours differ by one but the minute gap is 60
					// or more, so the result is always "1小时前".
					timeString = (now.hour - then.hour) + "小时前";
				}
			} else {
				// Counts whole clock hours and ignores minutes, so 10:59 to 12:01 gives "2小时前".
				timeString = (now.hour - then.hour) + "小时前";
			}
		} else if (then.year == now.year
				&& now.yearDay - then.yearDay >= 1
				&& now.yearDay - then.yearDay < 2) {
			timeString = "1天前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
					Locale.getDefault());
			String temp = sdf.format(timeStamp);
			if (temp != null && temp.length() == 5
					&& temp.substring(0, 1).equals("0")) {
				temp = temp.substring(1, temp.length());
			}
			timeString = temp;
		}
		return timeString;
	}

	/**
	 * Parses with the shared sdf; on a ParseException the trace is printed and null is returned.
	 */
	public static String formatTimeString(Context context,
			String time) {
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date != null ? formatTimeString(context,
				date.getTime()) : null;
	}

	/**
	 * Defaults hasMinute to true, so today's and yesterday's values get relative wording.
	 */
	public static String formatTimeString1(Context context,
			String time) {
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date != null ? formatTimeString1(context,
				date.getTime(), true) : null;
	}

	public static String formatTimeString1(Context context,
			String time, boolean hasMinute) {
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date != null ? formatTimeString1(context,
				date.getTime(), hasMinute) : null;
	}

	/**
	 * sTime.indexOf("-") is 4, so the first four characters are read as the year. A year later
	 * than now keeps the first ten characters, the date; otherwise characters 5-10, the month and
	 * day, are returned. A non-numeric prefix throws NumberFormatException.
	 */
	public static String formatTimeString1(String time) {
		String sTime = "1999-1-9";
		int yearLength = Integer.parseInt(time.substring(0,
				sTime.indexOf("-")));
		Time tempTime = new Time();
		tempTime.setToNow();
		if (yearLength > tempTime.year) {
			return time.substring(0, 10);
		} else {
			return time.substring(5, 10);
		}
	}

	/**
	 * Parses and re-formats with the same pattern, which rewrites accepted values in canonical
	 * form. The input is logged before parsing, and null is returned on failure.
	 */
	public static String formatTime(String time) {
		Date date = null;
		try {
			LogUtil.i("tester", time);
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date != null ? sdf
				.format(date.getTime()) : null;
	}

	/**
	 * On a "yyyy-MM-dd HH:mm:ss" string this keeps "MM-dd HH:mm". A null or too-short input is
	 * caught and yields "".
	 */
	public static String formatTime1(String time) {
		String times = "";
		try {
			times = time.substring(5, 16);
		} catch (Exception ignored) {

		}

		return times;
	}

	/**
	 * Keeps "yyyy-MM-dd HH:mm" from a full timestamp and throws on strings shorter than 16
	 * characters; formatTime2 below behaves the same way.
	 */
	public static String formatTime3(String time) {
		return time.substring(0, 16);
	}

	public static String formatTime2(String time) {
		return time.substring(0, 16);
	}

	/**
	 * Maps the two-digit months "01" to "12" to Chinese month names; any other value, including
	 * "1", yields "". A null month throws from equals.
	 */
	public static String transform(String month) {

		String formatTime = "";

		if (month.equals("01")) {
			formatTime = "一月";
		} else if (month.equals("02")) {
			formatTime = "二月";
		} else if (month.equals("03")) {
			formatTime = "三月";
		} else if (month.equals("04")) {
			formatTime = "四月";
		} else if (month.equals("05")) {
			formatTime = "五月";
		} else if (month.equals("06")) {
			formatTime = "六月";
		} else if (month.equals("07")) {
			formatTime = "七月";
		} else if (month.equals("08")) {
			formatTime = "八月";
		} else if (month.equals("09")) {
			formatTime = "九月";
		} else if (month.equals("10")) {
			formatTime = "十月";
		} else if (month.equals("11")) {
			formatTime = "十一月";
		} else if (month.equals("12")) {
			formatTime = "十二月";
		}
		return formatTime;
	}

	/**
	 * Parse and format both use the yyyy-MM-dd brithday formatter. DateFormat.parse ignores
	 * trailing text, so a value with a time part comes back as just the date.
	 */
	public static String formatBirthday(String time) {
		Date date = null;
		try {
			date = brithday.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date != null ? brithday
				.format(date.getTime()) : null;
	}

	/**
	 * Shows a dialog from the pop_dialog layout with only the copy action visible. The del action
	 * and the view element are hidden before display.
	 */
	public static void showCopyDialog(final Context context, final String content) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View cardview = LayoutInflater.from(context).inflate(
				R.layout.pop_dialog, null);
		final TextView coppy = (TextView) cardview.findViewById(R.id.coppy);
		View view3 = cardview.findViewById(R.id.view);
		final TextView del = (TextView) cardview.findViewById(R.id.del);
		del.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		coppy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the android.content ClipboardManager to place content on the clipboard,
				// then closes the dialog and shows a toast.
				ClipboardManager clipboard = (ClipboardManager)

				context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
				dialog.cancel();
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
		dialog.setView(cardview);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 
	 * @param startTime
	 * @param endTime
	 * @return 时间间隔小于一分半返回true
	 */
	public static boolean compareTimeSpace(String startTime, String endTime) {
		// The string form returns false when either value fails to parse.
		try {
			Date start = sdf.parse(startTime);
			Date end = sdf.parse(endTime);
			if ((end.getTime() - start.getTime()) / 1000 < 90) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 
	 * @param startTime
	 * @param endTime
	 * @return 时间间隔小于一分半返回true
	 */
	public static boolean compareTimeSpace(long startTime, long endTime) {
		// The millisecond gap is truncated to whole seconds: 89999 ms gives 89, which returns
		// true, while 90000 ms gives 90, which returns false. A negative gap, where end is before
		// start, also returns true.
		if ((endTime - startTime) / 1000 < 90) {
			return true;
		}
		return false;
	}

	/** 
	* 根据用户生日计算年龄 
	*/ 
	public static  int getAgeByBirthday(Date birthday) { 
	    Calendar cal = Calendar.getInstance(); 

	    if (cal.before(birthday)) { 
	        throw new IllegalArgumentException( 
	                "The birthDay is before Now.It's unbelievable!"); 
	    } 

	    // Calendar months are zero-based, so both month values add 1. The current fields must be
	    // read before cal is moved to the birthday.
	    int yearNow = cal.get(Calendar.YEAR);  
	    int monthNow = cal.get(Calendar.MONTH)+1;
	    int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  
	    cal.setTime(birthday); 

	    int yearBirth = cal.get(Calendar.YEAR); 
	    int monthBirth = cal.get(Calendar.MONTH)+1; 
	    int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH); 

	    // The age starts as the year difference and drops by one if this year's birthday has not
	    // come yet. For example, now in month 3 day 10 against a birthday in month 3 day 15, with
	    // 24 years between them, gives 23.
	    int age = yearNow - yearBirth; 

	    if (monthNow <= monthBirth) { 
	        if (monthNow == monthBirth) { 
	            if (dayOfMonthNow < dayOfMonthBirth) { 
	                age--; 
	            }
	        }else{ 
	            age--; 
	        } 
	    }
	    return age; 
	} 
}
