/*
 * Formats millisecond and second durations as clock or letter strings, converts between epoch
 * times, dates and text, and provides two independent click throttles. Formatting uses the
 * device's default time zone unless GMT is set explicitly. The only shared state is the two static
 * timestamps used by the throttles; every other method is stateless and builds a new
 * SimpleDateFormat on each call.
 */
package com.torbelio.library.util;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Minutes are not wrapped into hours and leftover milliseconds are dropped: 3,725,000 ms is
     * 3725 s, shown as 62:05.
     */
    public static String formatMinutesSeconds(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        return String.format("%02d:%02d", minutes,remainingSeconds);
    }

    public static String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    public static String formatNow(String format) {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getCurrentDateTime() {
        // The pattern has two spaces between date and time, unlike the single space that
        // parseDateTime expects.
        return formatNow("yyyy-MM-dd  HH:mm:ss");
    }

    /*
   将毫秒时间戳按指定格式转换为字符串
  */
    @SuppressLint("SimpleDateFormat")
    public static String formatMillis(long currentTime, String strFormat) {
        // Times at or before the epoch (zero or negative) give an empty string; an invalid
        // strFormat makes the SimpleDateFormat constructor throw before the try block is reached.
        String dateStr = "";
        if (currentTime > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);//24小时制 strFormat的格式可以为"yyyy-MM-dd HH:mm:ss" //hh:mm:ss am
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            String strTime = "";
            try {
                strTime = dateFormat.format(calendar.getTime());
            } catch (Exception ex) {
                strTime = "";
            } finally {
                dateStr = strTime;
            }
        }
        return dateStr;
    }


    public static String formatDate(long date) {
        Date curDate = new Date(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(curDate);
    }

    public static String formatYearMonth(long date) {
        Date curDate = new Date(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        return formatter.format(curDate);
    }

    /**
     * Parsing with a ParsePosition throws nothing: text that does not match "yyyy-MM-dd HH:mm"
     * returns null, and anything after the minutes is ignored.
     */
    public static Date parseDateTime(String date) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.parse(date, pos);
    }

    /**
     * Rounds a non-negative number to two decimals by adding 0.5 to the hundredths before
     * truncating: 3.456 gives n 46 and "3.46", while 2.999 gives n 100, which carries into m and
     * gives "3.00".
     */
    public static String formatDecimal(double num) {
        int m = (int) num;
        int n = (int) ((num - m) * 100 + 0.5);
        if (n >= 100) {
            m += 1;
            n -= 100;
            if (n < 10) n *= 10;
        }
        return n < 10 ? m + ".0" + n : m + "." + n;
    }

    /**
     * Hours are unbounded and zero-padded to at least two digits: 3,725,000 ms is 3725 s and 62
     * min, so hour 1, minute 2, second 5, giving "01:02:05".
     */
    public static String formatDuration(long durationInMillis) {
        int second = (int) (durationInMillis / 1000);// 化为秒
        int minute = second / 60;
        int hour = minute / 60;
        String diffTime = "";
        if (hour >= 0 && hour < 10) {
            diffTime += "0" + hour + ":";
        } else {
            diffTime += hour + ":";
        }
        if (hour > 0)
            minute %= 60;
        if (minute >= 0 && minute < 10) {
            diffTime += "0" + minute + ":";
        } else {
            diffTime += minute + ":";
        }
        second %= 60;
        if (second >= 0 && second < 10) {
            diffTime += "0" + second;
        } else {
            diffTime += second;
        }
        return diffTime;
    }


    /**
     * 将时间转换为2h3m22s(h 小时 m 分钟 s 秒)
     *
     * @param ms 原始的毫秒数
     * @return 转换后时间格式
     */
    public static String formatDurationHms(long ms) {
        String hs = null, ms1 = null, ss = null;
        long mms = 360000000;
        // Values of 360,000,000 ms (100 hours) or more lose that amount once, so exactly 100 hours
        // prints as all zeros; the same step appears in the next two methods.
        if (ms >= mms) {
            ms -= mms;
        }
        // Each part is zero-padded, so 7,402,000 ms yields 02h03m22s rather than the unpadded form
        // in the doc comment.
        long hour = (ms / (1000 * 60 * 60));
        if (hour < 10) {
            hs = "0" + hour;
        } else {
            hs = hour + "";
        }
        long minute = (ms - hour * (1000 * 60 * 60)) / (1000 * 60);
        if (minute < 10) {
            ms1 = "0" + minute;
        } else {
            ms1 = "" + minute;
        }

        long second = (ms - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        if (second < 10) {
            ss = "0" + second;
        } else {
            ss = "" + second;
        }
        return hs + "h" + ms1 + "m" + ss + "s";
    }

    /**
     * 将时间转换为2:3:22(:隔开)
     *
     * @param ms 原始的毫秒数
     * @return 转换后时间格式
     */
    public static String formatDurationColon(long ms) {
        String hs = null, ms1 = null, ss = null;
        long mms = 360000000;
        if (ms >= mms) {
            ms -= mms;
        }
        long hour = (ms / (1000 * 60 * 60));
        if (hour < 10) {
            hs = "0" + hour;
        } else {
            hs = hour + "";
        }
        long minute = (ms - hour * (1000 * 60 * 60)) / (1000 * 60);
        if (minute < 10) {
            ms1 = "0" + minute;
        } else {
            ms1 = "" + minute;
        }

        long second = (ms - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        if (second < 10) {
            ss = "0" + second;
        } else {
            ss = "" + second;
        }
        return hs + ":" + ms1 + ":" + ss;
    }

    /**
     * The hour part is left out when it is zero: 125,000 ms gives "02:05", while 3,725,000 ms
     * gives "01:02:05".
     */
    public static String formatDurationOptionalHours(long ms) {
        String hs = null, ms1 = null, ss = null;
        long mms = 360000000;
        if (ms >= mms) {
            ms -= mms;
        }
        long hour = (ms / (1000 * 60 * 60));
        if (hour != 0) {
            if (hour < 10) {
                hs = "0" + hour;
            } else {
                hs = hour + "";
            }
        }
        long minute = (ms - hour * (1000 * 60 * 60)) / (1000 * 60);
        if (minute < 10) {
            ms1 = "0" + minute;
        } else {
            ms1 = "" + minute;
        }

        long second = (ms - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        if (second < 10) {
            ss = "0" + second;
        } else {
            ss = "" + second;
        }

        return (hs == null ? "" : (hs + ":")) + ms1 + ":" + ss;
    }

    public static String formatClockMs(int durationMillis) {
        int hour, minute, second;

        // Whole hours are removed before minutes are taken, and only minutes and seconds reach the
        // result, so 3,725,000 ms yields "02:05".
        hour = durationMillis / (1000 * 60 * 60);

        minute = (durationMillis - hour * (1000 * 60 * 60)) / (1000 * 60);
        second = (durationMillis - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        if (second >= 60) {
            second %= 60;
            minute += second / 60;
        }
        if (minute >= 60) {
            minute %= 60;
            hour += minute / 60;
        }

        String hourText;
        if (hour < 10) {
            hourText = '0' + String.valueOf(hour);
        } else {
            hourText = String.valueOf(hour);
        }

        String minuteText;
        if (minute < 10) {
            minuteText = '0' + String.valueOf(minute);
        } else {
            minuteText = String.valueOf(minute);
        }

        String secondText;
        if (second < 10) {
            secondText = '0' + String.valueOf(second);
        } else {
            secondText = String.valueOf(second);
        }

        return minuteText + ":" + secondText;
    }

    /**
     * 将时间转换为2h13m22s(h 小时 m 分钟 s 秒)
     *
     * @param secDuration 原始的秒数
     * @return 转换后时间格式
     */
    public static String formatDurationLetters(long secDuration) {
        // Takes seconds, not milliseconds: 7402 s is 2 h, 3 min and 22 s, giving "02h03m22s".
        long hour = secDuration / (60 * 60);
        long minute = (secDuration - hour * (60 * 60)) / 60;
        long second = secDuration % 60;
        if (second >= 60) {
            second %= 60;
            minute += second / 60;
        }
        if (minute >= 60) {
            minute %= 60;
            hour += minute / 60;
        }

        String hourText;
        if (hour < 10) {
            hourText = '0' + String.valueOf(hour);
        } else {
            hourText = String.valueOf(hour);
        }

        String minuteText;
        if (minute < 10) {
            minuteText = '0' + String.valueOf(minute);
        } else {
            minuteText = String.valueOf(minute);
        }

        String secondText;
        if (second < 10) {
            secondText = '0' + String.valueOf(second);
        } else {
            secondText = String.valueOf(second);
        }

        return hourText + "h" + minuteText + "m" + secondText + "s";
    }

    public static String getUtcTimestamp() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Formatted in GMT with no zone designator or fraction in the text.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * Returns null for null input or when parsing fails.
     */
    public static String convertIsoToLocal(String isotime) {
        if (isotime == null) return null;
        String result = null;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The input is read as GMT and then re-formatted by a new formatter in the device's
            // default zone; any trailing fraction or zone suffix is ignored rather than applied.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(isotime);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = sdf.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static String[] splitBySpace(String str) {
        // Splits on each single space, so double spaces produce empty elements, while trailing
        // empty elements are dropped by String.split.
        return str != null ? str.split(" ") : null;
    }

    ///删除字符串中的后缀.xxx
    public static String stripExtension(String str) {
        if (str == null) return null;
        if (str.length() <= 0) return str;
        try {
            // Cuts at the last dot anywhere in the string: "a.b.c" becomes "a.b", ".hidden"
            // becomes "", and a string with no dot is returned unchanged.
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length())
                return str.substring(0, pos);
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
        }
        return str;
    }

    /*
    时间字符串(时:分:秒.毫秒)转长整型(ms)
     */
    public static long parseTimeToMillis(String filetime) {
        long time = 0;

        if (filetime == null || filetime.equals("")) {
            return time;
        }

        try {
            String parts[] = null;
            String secondParts[] = null;
            parts = filetime.split(":");
            // The fraction is added as a raw count of milliseconds: "01:02:03.450" gives 3,600,000
            // + 120,000 + 3,000 + 450 = 3,723,450, but ".5" adds only 5.
            secondParts = parts[2].split("\\.");
            time = Long.valueOf(parts[0]) * 3600 * 1000 + Long.valueOf(parts[1])
                    * 60 * 1000 + Long.valueOf(secondParts[0]) * 1000
                    + Long.valueOf(secondParts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 防连点：在设定时间内再次点击无效（防止按钮重复点击）
     */
    private static long lastClickTime;

    /**
     * Returns true inside the window measured from the last accepted click; rejected clicks do not
     * move the timestamp. With time 500 and a click accepted at 1000, a click at 1300 is rejected
     * and one at 1600 is accepted. The first call is always accepted, and a difference of 0 counts
     * as accepted.
     */
    public static boolean isFastClick(long time) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < time) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 防连点：在设定时间内再次点击无效（防止检测重复触发）
     */
    private static long lastCheckTime;

    public static boolean isFastRepeat(long time) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastCheckTime;
        if (0 < timeD && timeD < time) {
            return true;
        }
        lastCheckTime = currentTime;
        return false;
    }
}
