/*
 * Checks the ongoing date notification that CalenderService posts. Its title, text and small icon
 * must match the Shamsi date, weekday and month name worked out from the clock, and tapping it
 * must open MainActivity. shiftDays moves the local date by replacing the default time zone, and
 * restoreZone puts back the zone captured when the class loaded, so a shifted clock never leaks
 * into other tests. notification builds and starts the service from an intent and returns its last
 * foreground notification.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class CalenderServiceTest {

    /**
     * Captured once when the class loads, before any test shifts the zone.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from 1 for Sunday to 7
     * for Saturday.
     */
    static final String[] SUNDAY_FIRST = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};
    /**
     * Indexed by the Shamsi month minus one, so month 1 maps to index 0.
     */
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان",
            "آذر", "دی", "بهمن", "اسفند"};

    /** Moves the clock's local date by days, through the default time zone (shared with ReportsTest). */
    static void shiftDays(int days) {
        // The new raw offset is the real current offset plus days times 86400000 ms, so days 2
        // gives local dates two days ahead. Taking the current offset keeps any daylight-saving
        // part, and the SimpleTimeZone has no daylight rules of its own.
        TimeZone.setDefault(new SimpleTimeZone(ZONE.getOffset(System.currentTimeMillis()) + days * 86400000, "shifted"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    private static Notification notification(Intent start) {
        // Robolectric does not run services by itself, so the service is created and given one
        // start command here.
        CalenderService service = Robolectric.buildService(CalenderService.class, start).create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification();
    }

    /** The title, text and day icon the notification must show on the clock's current date. */
    private static void assertShowsToday(Notification n) {
        String[] date = MyDate.getCurrentShamsidate().split("/");
        // Parsing each part as an int drops leading zeros, so a day part 07 is compared as 7.
        int y = Integer.parseInt(date[0]), m = Integer.parseInt(date[1]), d = Integer.parseInt(date[2]);
        String weekday = SUNDAY_FIRST[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // The expected strings are built with Latin digits and then passed through
        // Numbers.ChangeToPersian before comparing.
        assertEquals(Numbers.ChangeToPersian(weekday + " - " + y + "/" + m + "/" + d),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Numbers.ChangeToPersian(weekday + " " + d + " " + MONTHS[m - 1] + " ماه " + y),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The icon is matched by resource name: day 7 must be day_07 and day 12 must be day_12.
        assertEquals(String.format("day_%02d", d),
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(n.getSmallIcon().getResId()));
    }

    @Test
    public void theSalesmansHomeKeepsTodaysDateInANotificationThatOpensIt() {
        SalesServer server = SalesServer.start(0);
        try {
            MainActivity main = TestSupport.open(MainActivity.class, login(server, "salesman", "1234"));
            Intent start = shadowOf(main.getApplication()).getNextStartedService();
            // After login, the first service MainActivity starts is CalenderService.
            assertEquals(CalenderService.class.getName(), start.getComponent().getClassName());
            Notification n = notification(start);
            assertShowsToday(n);
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void everyWeekdaySaturdayIncludedGetsItsNameAndIcon() {
        Set<String> names = new HashSet<>();
        for (int days = 0; days < 7; days++) {
            // Each pass moves the date one more day and starts the service with an empty Intent.
            shiftDays(days);
            assertShowsToday(notification(new Intent()));
            // Collecting MyDate's weekday lets the count below prove that every shifted day gives
            // a different name.
            names.add(new MyDate().day_of_week());
        }
        assertEquals(7, names.size());   // the instance's weekday is today's too
    }
}
