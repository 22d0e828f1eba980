/*
 * Converts clock strings and Gregorian dates, and maps numbers to Persian weekday and month names.
 * It also converts a Gregorian date into the Persian solar calendar. The inner SolarCalendar turns
 * a java.util.Date into solar year, month and day fields by day-of-year arithmetic. As a side
 * effect it writes the Persian month and weekday names into the static strMonth and strWeekDay
 * fields. SolarCalendar is a non-static inner class, so callers create a MyDate first and build
 * the SolarCalendar through it, as getCurrentShamsidate and the instance day_of_week do. The
 * static name fields are shared by every instance and hold whatever the last conversion wrote.
 */
package ir.rallevan.salesman.mtools;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDate {
    /**
     * Both names are overwritten by each SolarCalendar conversion and stay empty until the first
     * one runs.
     */
    public static String  strWeekDay="";
    public static String  strMonth="";

    /////////////////////////////////////////////////////
    public static int TimeDifferenceWithSecond(String timeIn, String timeOut) {
        // Persian digits are turned into Latin digits first, because the fields are cut at fixed
        // positions of an HH:mm:ss string, and both inputs must have that layout. For 08:00:00 and
        // 09:30:15 the totals are 28800 and 34215 seconds, giving 5415. A timeOut earlier on the
        // clock gives a negative result.
        timeIn = Numbers.ChangeToEnglish(timeIn);
        timeOut = Numbers.ChangeToEnglish(timeOut);

        int hIn = Integer.parseInt(timeIn.substring(0, 2));
        int hOut = Integer.parseInt(timeOut.substring(0, 2));
        int min_in = Integer.parseInt(timeIn.substring(3, 5));
        int min_out = Integer.parseInt(timeOut.substring(3, 5));
        int sec_in = Integer.parseInt(timeIn.substring(6, 8));
        int sec_out = Integer.parseInt(timeOut.substring(6, 8));
        int tIn = hIn*60*60 + min_in*60 + sec_in;
        int tOut = hOut*60*60 + min_out*60+ sec_out;
        return (tOut-tIn);
    }

    /**
     * The Android DateFormat pattern uses HH, so hours run 0 to 23 and are zero-padded, as in
     * 09:05.
     */
    public static String getTime() {
        java.util.Date date = Calendar.getInstance().getTime();
        return DateFormat.format("HH:mm", date).toString();

    }

    public static String getTimeSecond() {
        java.util.Date date = Calendar.getInstance().getTime();
        return DateFormat.format("HH:mm:ss", date).toString();

    }

    /**
     * Fields are joined without zero padding, so a month of 3 and a minute of 7 appear as 3 and 7.
     * Hours, minutes and seconds come from the deprecated Date getters.
     */
    public static String nowDate() {
        final Calendar c = Calendar.getInstance();

        return c.get(Calendar.YEAR) + "-"
                + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + " "
                + c.getTime().getHours() + ":"
                + c.getTime().getMinutes() + ":"
                + c.getTime().getSeconds() ;

    }

    /**
     * Same date fields as nowDate, separated by slashes, with no padding and no time.
     */
    public static String nowdate() {

        final Calendar c = Calendar.getInstance();

        return c.get(Calendar.YEAR) + "/"
                + (c.get(Calendar.MONTH) + 1) + "/"
                + c.get(Calendar.DAY_OF_MONTH) ;

    }






    /**
     * Index 0 is Saturday, the first day of the Persian week, and index 6 is Friday. Any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static String day_of_week(int day) {
        String[] days = new String[] { "شنبه", "یکشنبه", "دوشنبه",
                "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه" };
        return days[day];
    }

    /**
     * Slot 0 is empty so that solar month numbers 1 to 12 index the names directly.
     */
    public static String month_of_year(int month) {
        String[] months = new String[] { "", "فروردین", "اردیبهشت",
                "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن",
                "اسفند" };
        return months[month];
    }



    /**
     * The SolarCalendar constructor already converts the current time, and the explicit call
     * converts again. The returned name is read from the static strWeekDay that the conversion
     * set.
     */
    public String day_of_week() {
        // Today's weekday.
        Date gregorianCalendar = new Date();

        new SolarCalendar().calcSolarCalendar(gregorianCalendar);
        return strWeekDay;
    }

    /**
     * The month argument goes straight to Calendar.set, so it is zero-based, with 0 for January.
     * Unlike day_of_week(int), this array starts at Sunday to match Calendar.DAY_OF_WEEK.
     */
    public static String day_of_week(int year,int month,int day) {
        Calendar gregorianCalendar = Calendar.getInstance();
        gregorianCalendar.set(year,month,day);

        String[] days = new String[] { "یکشنبه", "دوشنبه",
                "سشنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه" };
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
        return days[gregorianCalendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The inner class needs an enclosing instance, hence the throwaway MyDate. Month and day are
     * padded through an explicitly built locale rather than the device default, so solar month 3
     * becomes 03.
     */
    public static String getCurrentShamsidate()
    {
        Locale mylocale= new Locale("en_US");
        MyDate mDate= new MyDate();
        SolarCalendar sc = mDate.new SolarCalendar();
        return String.valueOf(sc.year) + "/" + String.format(mylocale,"%02d", sc.month) + "/" + String.format(mylocale,"%02d", sc.date);
    }


    /**
     * Holds one converted solar date. The warning suppression covers the deprecated Date getters
     * used in calcSolarCalendar.
     */
    @SuppressWarnings("deprecation")
    private class SolarCalendar {
        /**
         * Solar day of month. During calcSolarCalendar it first holds the Gregorian day of year
         * and is reduced step by step.
         */
        int date;
        int month;
        int year;
        public SolarCalendar ()
        {
            calcSolarCalendar(new Date());
        }

        public SolarCalendar (Date gregorianDate) {
            calcSolarCalendar(gregorianDate);
        }


        /**
         * Finds the Gregorian day of year, then decides whether it falls after the solar new year.
         * After it, the first six solar months have 31 days each (6 × 31 = 186) and the rest have
         * 30. Before it, the count is shifted into months 10 to 12 of the previous solar year.
         * Each branch handles an exact multiple separately, so the day becomes 31 or 30 instead of
         * 0.
         */
        private void calcSolarCalendar(Date gregorianDate) {
            // Date.getYear counts years from 1900 and getMonth is zero-based, so both are shifted
            // to calendar values.
            int gy = gregorianDate.getYear() + 1900;
            int gm = gregorianDate.getMonth() + 1;
            int gd = gregorianDate.getDate(); // [1 to 31]

            // 0 is Sunday through 6 for Saturday, as the weekday switch below expects.
            int dayofweek = gregorianDate.getDay();

            // days passed before each Gregorian month, for common and leap years
            int gdm[] = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
            // Leap-year version of gdm: the cumulative days before each month, with February
            // counted as 29 days.
            int fdm[] = { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

            /* Gregorian to Solar conversion */
            int GY_modfour = gy % 4;
            // Day of year after which the solar year starts in a common Gregorian year. The leap
            // branch may raise it to 80.
            int newYearOffset = 79;

            if (GY_modfour != 0) {
                // Example: a day of year of 80 is past 79, so it becomes 80 − 79 = 1, which is
                // solar month 1, day 1, in year gy − 621.
                date = gdm[gm - 1] + gd;
                if (date > 79) {
                    date = date - 79;
                    if (date <= 186) {
                        if (date % 31 != 0) {
                            // Example: 40 days into the solar year gives 40 / 31 + 1 = month 2 and
                            // 40 % 31 = day 9. Exactly 62 takes the else branch and becomes month
                            // 2, day 31.
                            month = date / 31 + 1;
                            date = date % 31;
                        } else {
                            month = date / 31;
                            date = 31;
                        }
                        year = gy - 621;
                    } else {
                        // Counts days past the six 31-day months. For 200 this gives 14, so the
                        // month is 14 / 30 + 7 = 7 and the day is 14.
                        date = date - 186;
                        if (date % 30 != 0) {
                            month = date / 30 + 7;
                            date = date % 30;
                        } else {
                            month = date / 30 + 6;
                            date = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Days before the solar new year belong to the last months of the previous
                    // solar year. Adding 10, or 11 when the Gregorian year is after 1996 and one
                    // more than a multiple of four, counts from the start of month 10. With 10
                    // added, day of year 1 becomes 11, which is month 10, day 11.
                    date = date + ((gy > 1996 && GY_modfour == 1) ? 11 : 10);
                    if (date % 30 != 0) {
                        month = date / 30 + 10;
                        date = date % 30;
                    } else {
                        month = date / 30 + 9;
                        date = 30;
                    }
                    year = gy - 622;
                }
            } else {
                date = fdm[gm - 1] + gd;
                // For leap Gregorian years before 1996, the solar year starts one day later.
                if (gy < 1996) {
                    newYearOffset = 80;
                }
                if (date > newYearOffset) {
                    date = date - newYearOffset;
                    if (date <= 186) {
                        if (date % 31 != 0) {
                            month = date / 31 + 1;
                            date = date % 31;
                        } else {
                            month = date / 31;
                            date = 31;
                        }
                        year = gy - 621;
                    } else {
                        date = date - 186;
                        if (date % 30 != 0) {
                            month = date / 30 + 7;
                            date = date % 30;
                        } else {
                            month = date / 30 + 6;
                            date = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    date = date + 10;
                    if (date % 30 != 0) {
                        month = date / 30 + 10;
                        date = date % 30;
                    } else {
                        month = date / 30 + 9;
                        date = 30;
                    }
                    year = gy - 622;
                }
            }

            // Fills the shared strMonth from the computed month. Any other number leaves the
            // previous value in place.
            switch (month) {
                case 1:
                    strMonth="فروردين";
                    break;
                case 2:
                    strMonth="ارديبهشت";
                    break;
                case 3:
                    strMonth="خرداد";
                    break;
                case 4:
                    strMonth="تير";
                    break;
                case 5:
                    strMonth="مرداد";
                    break;
                case 6:
                    strMonth="شهريور";
                    break;
                case 7:
                    strMonth="مهر";
                    break;
                case 8:
                    strMonth="آبان";
                    break;
                case 9:
                    strMonth="آذر";
                    break;
                case 10:
                    strMonth="دي";
                    break;
                case 11:
                    strMonth="بهمن";
                    break;
                case 12:
                    strMonth="اسفند";
                    break;

            }
            // Fills the shared strWeekDay from Date.getDay, mapping 0 to Sunday through 6 to
            // Saturday.
            switch (dayofweek)
            {
                case 0 :
                    strWeekDay="يکشنبه";
                    break;
                case 1 :
                    strWeekDay="دوشنبه";
                    break;
                case 2 :
                    strWeekDay="سه شنبه";
                    break;
                case 3 :
                    strWeekDay="چهارشنبه";
                    break;
                case 4 :
                    strWeekDay="پنج شنبه";
                    break;
                case 5 :
                    strWeekDay="جمعه";
                    break;
                case 6 :
                    strWeekDay="شنبه";
                    break;

            }


        }
    }

}
