/*
 * Checks the date helpers in Common, using values built from the clock or from fixed strings.
 * Server times are made in the backend's ISO form (UTC, milliseconds, trailing Z) and passed
 * through getFormatedDate1 before compareDates weighs them against the current local time. The
 * other tests cover building day-tab tags, converting them to server dates, and checking ranges
 * and birth dates.
 */
package com.zalvizo.vmcare.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private static String serverTime(long millis) {
        // Pattern and zone are fixed to UTC with a literal Z, so the string matches the server's
        // form whatever the device zone is.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date(millis));
    }

    /** A doctor may call once the appointment's server time has come (Patient_List_Activity). */
    @Test
    public void callIsDueOnlyFromTheAppointmentTime() {
        String now = Common.getCurrentDate("MM-dd-yyyy hh:mm aaa");
        long t = System.currentTimeMillis();
        // Ten minutes past counts as due and an hour ahead does not, which leaves margin for
        // rounding to the minute.
        assertTrue(Common.compareDates(now, Common.getFormatedDate1(serverTime(t - 10 * 60000))));
        assertFalse(Common.compareDates(now, Common.getFormatedDate1(serverTime(t + 60 * 60000))));
        // a time with an offset is the same instant
        assertEquals(Common.getFormatedDate1("2024-03-05T04:00:00.000Z"),
                Common.getFormatedDate1("2024-03-05T09:30:00+05:30"));
    }

    /** Slot and history requests carry yyyy-MM-dd built from the MM-dd-yyyy day tabs. */
    @Test
    public void dayTabTagsBecomeServerDates() {
        String dateText = new Date(1709596800000L).toString(); // 5 Mar 2024, 00:00 UTC
        String[] parts = dateText.split("\\s+");
        // Pads a one-digit day, so 5 becomes 05, matching the two-digit tags.
        String day = Common.getDate(dateText).length() == 1 ? "0" + Common.getDate(dateText) : Common.getDate(dateText);
        String tag = Common.getMonthIndex(Common.getMonth(dateText)) + "-" + day + "-" + Common.getYear(dateText);
        // Date.toString and this formatter both use the JVM default zone, so the comparison holds
        // in any zone.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date(1709596800000L)), tag);
        assertEquals(parts[0], Common.getDay(dateText));
        // A month-first tag becomes year-first, keeping the same fields.
        assertEquals("2024-02-03", Common.getDatabaseDate("02-03-2024"));
    }

    /** The payment history range and the date of birth are checked before any request. */
    @Test
    public void dateRangesAndBirthDates() {
        // Equal start and end dates pass, but an end before the start does not.
        assertTrue(Common.checkDates1("02-03-2024", "02-03-2024"));
        assertFalse(Common.checkDates1("02-04-2024", "02-03-2024"));
        // checkDateDiff is false at 90 days and true at 91, so the limit falls between them.
        assertFalse(Common.checkDateDiff("01-01-2024", "03-31-2024")); // 90 days
        assertTrue(Common.checkDateDiff("01-01-2024", "04-01-2024"));  // 91 days
        assertTrue(Common.checkfutureDates("05/17/1990", "02/03/2024"));
        assertFalse(Common.checkfutureDates("02/04/2024", "02/03/2024"));
        // Month 13 is rejected instead of rolling over into the next year.
        assertFalse(Common.checkfutureDates("13/01/1990", "02/03/2024"));
        assertEquals("05/17/1990", Common.getFormatedDate("1990-05-17"));
    }
}
