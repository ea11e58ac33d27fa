package qc.ibeacon.com.qc.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Computes dates in the current or the following Monday-to-Sunday week from the device clock,
 * either as month-day headers or as full year-month-day strings. Every public getter except
 * getDayOfWeek delegates to day() with a 0-6 offset from Monday, a next-week flag and a pattern.
 * The getNext*2 methods give next week's headers, and the getNext* methods give next week's full
 * dates.
 */
public class CalendarUtil {

    private static final String HEADER = "MM-dd";
    private static final String WORKDATE = "yyyy-MM-dd";

    /**
     * Returns the raw Calendar value, Sunday=1 to Saturday=7, not the Monday-based index that
     * day() uses.
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** day 0 = Monday of this week (weeks run Monday to Sunday); nextWeek adds 7 days. */
    private String day(int day, boolean nextWeek, String pattern) {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; adding 5 mod 7 maps Monday=2 to 0 and
        // Sunday=1 to 6. For example, Wednesday=4 gives 9 % 7 = 2. On a Sunday, this week's Monday
        // is therefore six days back.
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Steps back to Monday, then forward by day. For example, on a Wednesday, day 4 (Friday)
        // adds 4 - 2 = 2 days, and nextWeek adds 7 more.
        c.add(Calendar.DATE, day - fromMonday + (nextWeek ? 7 : 0));
        // A new formatter is built on each call using the default locale and time zone; HEADER
        // drops the year and WORKDATE keeps it.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    public String getMondayOFWeek() {
        return day(0, false, HEADER);
    }

    public String getTusedayOFWeek() {
        return day(1, false, HEADER);
    }

    public String getWednsdayOFWeek() {
        return day(2, false, HEADER);
    }

    public String getThursdayOFWeek() {
        return day(3, false, HEADER);
    }

    public String getFridayOFWeek() {
        return day(4, false, HEADER);
    }

    public String getSaturdayOFWeek() {
        return day(5, false, HEADER);
    }

    public String getSundayOFWeek() {
        return day(6, false, HEADER);
    }

    public String getNextMonday2() {
        return day(0, true, HEADER);
    }

    public String getNextTuseday2() {
        return day(1, true, HEADER);
    }

    public String getNextWensday2() {
        return day(2, true, HEADER);
    }

    public String getNextThirsday2() {
        return day(3, true, HEADER);
    }

    public String getNextFriday2() {
        return day(4, true, HEADER);
    }

    public String getNextSaturday2() {
        return day(5, true, HEADER);
    }

    public String getNextSunday2() {
        return day(6, true, HEADER);
    }

    public String getNextMonday() {
        return day(0, true, WORKDATE);
    }

    public String getNextTuseday() {
        return day(1, true, WORKDATE);
    }

    public String getNextWensday() {
        return day(2, true, WORKDATE);
    }

    public String getNextThirsday() {
        return day(3, true, WORKDATE);
    }

    public String getNextFriday() {
        return day(4, true, WORKDATE);
    }

    public String getNextSaturday() {
        return day(5, true, WORKDATE);
    }

    public String getNextSunday() {
        return day(6, true, WORKDATE);
    }
}
