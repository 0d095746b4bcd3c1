/*
 * Tracks app launch statistics and stores flags and values that are keyed to the current calendar
 * day, all saved through StoreUtils. initAllParams must run first on each launch. It takes the
 * context from the main activity and updates the stored first-launch time, active-day count,
 * today's launch count and total launch count. It also caches the derived numbers in fields that
 * the getters return. The per-day methods put the current yyyy-MM-dd date in front of each caller
 * key, so a stored value is only found again on the same local day.
 */
package com.lt.sdk.base.common.utils;

import android.content.Context;

import com.lt.sdk.base.pub.SDKPlatform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SDKDateUtils {

    private static SDKDateUtils instance;
    /**
     * Set only by initAllParams, and every per-day method passes it to StoreUtils, so
     * initAllParams must be called before any of them.
     */
    private Context context;
    /**
     * Uses the default time zone, so both today's date in initAllParams and every per-day key
     * prefix change at local midnight.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private long firstIntoAppTimestamp = 0;
    private long theDayFirstIntoAppTimestamp = 0;
    private int firstIntoAppHours = 0;
    private int theDayIntoAppHours = 0;
    private long theDayIntoAppTimestamp = 0;
    private int theDayIntoAppTimes = 0;
    private int totalIntoAppTimes = 0;
    private int activeDays = 0; // 活跃天数
    private int registerDays = 0; // 注册天数

    private static final String KEY_FIRST_INTO_APP = "first_into_app";
    private static final String KEY_TODAY_FIRST_INTO_APP = "today_first_into_app";
    private static final String KEY_TODAY_INTO_APP_TIMES = "today_into_app_times";
    private static final String KEY_TOTAL_INTO_APP_TIMES = "total_into_app_times";
    private static final String KEY_ACTIVE_DAYS = "active_days";
    private static final String KEY_LAST_ACTIVE_DATE = "last_active_date";
    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000L;

    public static SDKDateUtils getInstance() {
        if (instance == null) {
            instance = new SDKDateUtils();
        }
        return instance;
    }

    /**
     * Each call counts one more launch, so calling it twice in one run counts this run twice.
     */
    public void initAllParams() {
        context = SDKPlatform.getInstance().getMainActivity();
        long nowTimestamp = System.currentTimeMillis();
        String todayString = dateFormat.format(new Date(nowTimestamp));

        // all time
        firstIntoAppTimestamp = StoreUtils.getLong(context, KEY_FIRST_INTO_APP, 0).longValue();
        // A stored 0 means no launch has been recorded yet. The first call saves the current time,
        // and later calls keep reading that saved value.
        if (firstIntoAppTimestamp == 0) {
            firstIntoAppTimestamp = nowTimestamp;
            StoreUtils.putLong(context, KEY_FIRST_INTO_APP, nowTimestamp);
        }
        // 计算注册天数
        registerDays = calculateRegisterDays(firstIntoAppTimestamp);
        // 计算首次进入APP的总小时数（向下取整，不足1小时算作0小时）
        firstIntoAppHours = (int) ((nowTimestamp - firstIntoAppTimestamp) / 3600000L);

        // today time
        String lastActiveDate = StoreUtils.getString(context, KEY_LAST_ACTIVE_DATE);
        // A missing last-active date never equals a formatted date, so the very first run also
        // takes the new-day branch.
        if (!todayString.equals(lastActiveDate)) {
            // new day
            theDayFirstIntoAppTimestamp = nowTimestamp;
            theDayIntoAppTimes = 1;
            // Grows by one only on the first launch of each calendar day. For example, launches on
            // day 1 and day 3 give activeDays 2, and registerDays is also 2 because it counts
            // calendar days that have passed.
            activeDays = StoreUtils.getInt(context, KEY_ACTIVE_DAYS, 0) + 1;
            StoreUtils.putLong(context, KEY_TODAY_FIRST_INTO_APP, theDayFirstIntoAppTimestamp);
            StoreUtils.putInt(context, KEY_TODAY_INTO_APP_TIMES, theDayIntoAppTimes);
            StoreUtils.putInt(context, KEY_ACTIVE_DAYS, activeDays);
            StoreUtils.putString(context, KEY_LAST_ACTIVE_DATE, todayString);
        } else {
            // same day
            theDayFirstIntoAppTimestamp = StoreUtils.getLong(context, KEY_TODAY_FIRST_INTO_APP, nowTimestamp);
            // The stored count is read, incremented and saved back, so the Nth launch of the day
            // yields N.
            theDayIntoAppTimes = StoreUtils.getInt(context, KEY_TODAY_INTO_APP_TIMES, 0) + 1;
            StoreUtils.putInt(context, KEY_TODAY_INTO_APP_TIMES, theDayIntoAppTimes);
        }
        // Always the time of this launch. The day's first launch time is kept separately so that
        // hours can be measured from it.
        theDayIntoAppTimestamp = nowTimestamp;
        // 计算当天打开App的总小时数（向下取整，不足1小时算作0小时）
        theDayIntoAppHours = (int) ((nowTimestamp - theDayFirstIntoAppTimestamp) / 3600000L);

        // 累计启动应用程序的总次数
        totalIntoAppTimes = StoreUtils.getInt(context, KEY_TOTAL_INTO_APP_TIMES, 0) + 1;
        // Counts every call across all days, with no daily reset.
        StoreUtils.putInt(context, KEY_TOTAL_INTO_APP_TIMES, totalIntoAppTimes);
    }

    /**
     * 计算注册天数
     */
    private static int calculateRegisterDays(long firstTime) {
        // No recorded first launch gives 0 days.
        if (firstTime <= 0) return 0;
        long nowTime = System.currentTimeMillis();
        // A device clock set earlier than the first launch gives 0 rather than a negative count.
        if (nowTime < firstTime) return 0;
        
        // 计算时间差（毫秒）
        long firstDayZero = getDayZeroTimestamp(firstTime);  // 获取当天0点的时间戳
        // Comparing midnights counts calendar days crossed. A first launch at 23:00 and a now of
        // 01:00 the next day gives 1, though only 2 hours have passed. A 23-hour day divides to
        // about 0.96, and the rounding turns it into 1.
        long nowDayZero = getDayZeroTimestamp(nowTime);  // 获取当天0点的时间戳
        // 计算天数 (rounded, as a day that changes the clock for daylight saving is not 24 hours)
        return (int) Math.round((nowDayZero - firstDayZero) / (double) ONE_DAY_MILLIS);
    }


    /**
     * 获取当天0点的时间戳
     */
    private static long getDayZeroTimestamp(long timestamp) {
        // Clearing the hour, minute, second and millisecond fields in the default time zone gives
        // local midnight, the same day boundary that dateFormat uses.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(timestamp);
        
        // 设置为当天0点
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);    
        // 返回当天0点的时间戳
        return calendar.getTimeInMillis();
    }

    // 通用的获取当天日期键，一天只有一次
    public void markTodayGet(String key) {
        //this key should be a specific key
        String dateKey = dateFormat.format(new Date());
        // The key "coin" is stored as today's date, a hyphen and "coin". Entries from earlier days
        // stay stored but are no longer read.
        key = dateKey + "-" + key;
        StoreUtils.putBoolean(context, key, true);
    }

    /**
     * Reads the same entry that markTodayGet(key) and setPerDayBool(key, …) write, so these
     * methods can be mixed.
     */
    public boolean isTodayGet(String key) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        return StoreUtils.getBoolean(context, key, false);
    }

    // 通用的获取当天日期键，一天可以有多次
    public void markTodayGet(String key, String key2) {
        String dateKey = dateFormat.format(new Date());
        // The second key adds another hyphen-separated part, so one base key can hold separate
        // daily flags, such as one per item.
        key = dateKey + "-" + key + "-" + key2;
        StoreUtils.putBoolean(context, key, true);
    }

    public boolean isTodayGet(String key, String key2) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        return StoreUtils.getBoolean(context, key, false);
    }

    //字符串
    public String getPerDayString(String key) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        // Returns an empty string when nothing was stored today.
        return StoreUtils.getString(context, key);
    }

    public String getPerDayString(String key, String key2) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        return StoreUtils.getString(context, key);
    }

    public void setPerDayString(String key, String value) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        // StoreUtils.putString skips empty values, so passing "" leaves any earlier value for
        // today in place.
        StoreUtils.putString(context, key, value);
    }

    /**
     * Here key2 is the last parameter, after the value, unlike in setPerDayInt and setPerDayBool.
     */
    public void setPerDayString(String key, String value, String key2) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        StoreUtils.putString(context, key, value);
    }

    //整型
    public int getPerDayInt(String key) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        // Returns 0 when nothing was stored today.
        return StoreUtils.getInt(context, key, 0);
    }

    public int getPerDayInt(String key, String key2) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        return StoreUtils.getInt(context, key, 0);
    }

    public void setPerDayInt(String key, int value) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        StoreUtils.putInt(context, key, value);
    }

    /**
     * Here key2 comes before the value.
     */
    public void setPerDayInt(String key,String key2, int value) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        StoreUtils.putInt(context, key, value);
    }

    //布尔类型
    public boolean getPerDayBool(String key) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        return StoreUtils.getBoolean(context, key, false);
    }

    public boolean getPerDayBool(String key, String key2) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        return StoreUtils.getBoolean(context, key, false);
    }

    public void setPerDayBool(String key, boolean value) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key;
        StoreUtils.putBoolean(context, key, value);
    }

    public void setPerDayBool(String key, String key2,boolean value) {
        String dateKey = dateFormat.format(new Date());
        key = dateKey + "-" + key + "-" + key2;
        StoreUtils.putBoolean(context, key, value);
    }


    public long getFirstIntoAppTimestamp() {
        return firstIntoAppTimestamp;
    }

    public String getFirstIntoAppYMDH() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
        // Formats to the hour. Before initAllParams sets the timestamp, this formats time 0 in the
        // local zone.
        return format.format(firstIntoAppTimestamp);
    }

    public String getNowIntoAppYMDH() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
        // Shows the current time to the hour, not a stored launch time.
        return format.format(System.currentTimeMillis());
    }

    public long getTheDayFirstIntoAppTimestamp() {
        return theDayFirstIntoAppTimestamp;
    }

    public int getFirstIntoAppHours() {
        return firstIntoAppHours;
    }

    public int getTheDayIntoAppHours() {
        // Whole hours between today's first launch and the latest initAllParams call. For example,
        // 2 h 59 min gives 2.
        return theDayIntoAppHours;
    }

    public long getTheDayIntoAppTimestamp() {
        return theDayIntoAppTimestamp;
    }

    public int getTheDayIntoAppTimes() {
        return theDayIntoAppTimes;
    }

    public int getTotalIntoAppTimes() {
        return totalIntoAppTimes;
    }
    
    public int getActiveDays() {
        return activeDays;
    }

    public int getRegisterDays() {
        return registerDays;
    }

}
