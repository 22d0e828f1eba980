/*
 * Stand-in for the company's sales server (the vis_*.php API the app talks to), which is not
 * available to this project. Test-side only.
 *
 * Shamsi (solar) dates as the app shows them, "yyyy/MM/dd". The arithmetic is copied from the
 * app's MyDate.SolarCalendar so that the server's "today" is the app's "today".
 */
package salesserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Shamsi {

    private Shamsi() {
    }

    static String today() {
        return of(LocalDate.now());
    }

    static String yesterday() {
        return of(LocalDate.now().minusDays(1));
    }

    static String time() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /** Gregorian to Shamsi, the same steps as MyDate.SolarCalendar.calcSolarCalendar. */
    static String of(LocalDate g) {
        int gy = g.getYear(), gm = g.getMonthValue(), gd = g.getDayOfMonth();
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int[] fdm = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
        int date, month, year;
        int modFour = gy % 4;
        int newYearOffset = 79;
        if (modFour != 0) {
            date = gdm[gm - 1] + gd;
            if (date > 79) {
                date = date - 79;
                year = gy - 621;
                if (date <= 186) {
                    month = date % 31 != 0 ? date / 31 + 1 : date / 31;
                    date = date % 31 != 0 ? date % 31 : 31;
                } else {
                    date = date - 186;
                    month = date % 30 != 0 ? date / 30 + 7 : date / 30 + 6;
                    date = date % 30 != 0 ? date % 30 : 30;
                }
            } else {
                date = date + ((gy > 1996 && modFour == 1) ? 11 : 10);
                month = date % 30 != 0 ? date / 30 + 10 : date / 30 + 9;
                date = date % 30 != 0 ? date % 30 : 30;
                year = gy - 622;
            }
        } else {
            date = fdm[gm - 1] + gd;
            if (gy < 1996)
                newYearOffset = 80;
            if (date > newYearOffset) {
                date = date - newYearOffset;
                year = gy - 621;
                if (date <= 186) {
                    month = date % 31 != 0 ? date / 31 + 1 : date / 31;
                    date = date % 31 != 0 ? date % 31 : 31;
                } else {
                    date = date - 186;
                    month = date % 30 != 0 ? date / 30 + 7 : date / 30 + 6;
                    date = date % 30 != 0 ? date % 30 : 30;
                }
            } else {
                date = date + 10;
                month = date % 30 != 0 ? date / 30 + 10 : date / 30 + 9;
                date = date % 30 != 0 ? date % 30 : 30;
                year = gy - 622;
            }
        }
        return String.format(Locale.ROOT, "%d/%02d/%02d", year, month, date);
    }

    /** "yyyy/M/d" as yyyymmdd for comparing, or -1 when it is not a date. */
    static int key(String shamsi) {
        try {
            String[] p = shamsi.trim().split("/");
            if (p.length != 3)
                return -1;
            return Integer.parseInt(p[0]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
