/*
 * Checks the launch counters and per-day keys kept by SDKDateUtils, and the basic put, get and
 * delete rules of StoreUtils, against Robolectric's preferences. The SDK is reset after each test,
 * because the first launch counted by the main activity's init must start from empty storage.
 */
package com.lt.sdk.base.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.example.ExampleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Values kept in the preferences file; launch counts and per-day keys. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @After
    public void reset() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void launchesAreCountedPerDayAndInAll() {
        // the main activity's SDKPlatform.init counts the first launch
        Robolectric.buildActivity(ExampleActivity.class).setup();
        SDKDateUtils dates = SDKDateUtils.getInstance();
        // Registration happened today, so 0 days have passed, while the current day counts as one
        // active day.
        assertEquals(0, dates.getRegisterDays());
        assertEquals(1, dates.getActiveDays());
        assertEquals(1, dates.getTheDayIntoAppTimes());
        assertEquals(1, dates.getTotalIntoAppTimes());

        // A second launch on the same day raises the day and total counts to 2; active days stay 1
        // because the date has not changed.
        dates.initAllParams();
        assertEquals(1, dates.getActiveDays());
        assertEquals(2, dates.getTheDayIntoAppTimes());
        assertEquals(2, dates.getTotalIntoAppTimes());
    }

    @Test
    public void perDayKeysReadBackOnlyToday() {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        SDKDateUtils dates = SDKDateUtils.getInstance();
        // The key is built the way the test expects per-day keys to be stored, as a yyyy-MM-dd
        // date, a dash and then the name; dated yesterday, it must not be read back as today's
        // value.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        StoreUtils.putInt(activity, yesterday + "-closes", 7);
        assertEquals(0, dates.getPerDayInt("closes"));
        dates.setPerDayInt("closes", 3);
        assertEquals(3, dates.getPerDayInt("closes"));

        // The string setter takes the value and then a sub key, and the getter must be given the
        // same sub key.
        dates.setPerDayString("scene", "shown", "level1");
        assertEquals("shown", dates.getPerDayString("scene", "level1"));
        assertFalse(dates.isTodayGet("gift"));
        dates.markTodayGet("gift");
        assertTrue(dates.isTodayGet("gift"));
    }

    @Test
    public void storeKeepsValuesAndSkipsEmptyStrings() {
        // A bare activity that is never launched, since StoreUtils only needs it as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        StoreUtils.putString(activity, "name", "a");
        // An empty string is not written, so the earlier "a" survives.
        StoreUtils.putString(activity, "name", "");
        assertEquals("a", StoreUtils.getString(activity, "name"));
        StoreUtils.putListString(activity, "list", Arrays.asList("x", "x", "y"));
        // The duplicate "x" is stored once, leaving two values.
        assertEquals(2, StoreUtils.getListString(activity, "list").size());
        StoreUtils.delete(activity, "name");
        // After a delete the string getter returns "" rather than null.
        assertEquals("", StoreUtils.getString(activity, "name"));
        assertEquals(0.0f, StoreUtils.getFloat(activity, "f", null), 0f);
    }
}
