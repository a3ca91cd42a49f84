package com.zalvizo.vmcare.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the screens: the one progress dialog, the network check, the user types and
 * the date conversions between the screens and the server.
 * Dates the server keeps in path segments are "yyyy-MM-dd"; appointment, payment and
 * notification times come as ISO-8601 (UTC "Z" or an offset); dob travels as typed, "MM/dd/yyyy".
 */
public class Common {
    private static final String SHOWN_DATE_TIME = "MM-dd-yyyy hh:mm aaa";
    private static ProgressDialog progressDialog;

    /**
     * The userType values the server sends back; compared ignoring case.
     */
    public static class UserTypes {
        public static final String USER_PATIENT = "Patient";
        public static final String USER_DOCTOR = "Doctor";
    }

    /**
     * Shows the one shared, non-cancelable progress dialog; an earlier one still showing is
     * closed first.
     */
    public static void showProgressDialog(Context context) {
        dismissDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the shared progress dialog; safe when none is showing.
     */
    public static void dismissDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
            progressDialog = null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "MM-dd-yyyy" of a date field or tab -> "yyyy-MM-dd" for the server's path segments.
     */
    public static String getDatabaseDate(String date) {
        return convert(date, "MM-dd-yyyy", "yyyy-MM-dd");
    }

    /**
     * A server time (ISO-8601) -> "MM-dd-yyyy hh:mm aaa" in this device's zone, the form
     * compareDates reads; text that is no such time comes back unchanged.
     */
    public static String getFormatedDate1(String serverDate) {
        Date date = parseServerTime(serverDate);
        return date == null ? serverDate : format(date, SHOWN_DATE_TIME);
    }

    /**
     * A dob as stored ("MM/dd/yyyy", or an ISO date) -> "MM/dd/yyyy" for the dob field.
     */
    public static String getFormatedDate(String dob) {
        if (dob == null) {
            return null;
        }
        Date date = parse(dob, "MM/dd/yyyy");
        if (date == null) {
            date = parse(dob, "yyyy-MM-dd");
        }
        return date == null ? dob : format(date, "MM/dd/yyyy");
    }

    public static String getCurrentDate(String pattern) {
        return format(new Date(), pattern);
    }

    /**
     * True when the appointment time has come: now is not before it. Both are in the
     * "MM-dd-yyyy hh:mm aaa" form.
     */
    public static boolean compareDates(String now, String appointment) {
        Date current = parse(now, SHOWN_DATE_TIME);
        Date due = parse(appointment, SHOWN_DATE_TIME);
        return current != null && due != null && !current.before(due);
    }

    /**
     * True when from ("MM-dd-yyyy") is not after to.
     */
    public static boolean checkDates1(String from, String to) {
        Date start = parse(from, "MM-dd-yyyy");
        Date end = parse(to, "MM-dd-yyyy");
        return start != null && end != null && !start.after(end);
    }

    /**
     * True when the range from..to ("MM-dd-yyyy") is longer than 90 days.
     */
    public static boolean checkDateDiff(String from, String to) {
        Date start = parse(from, "MM-dd-yyyy");
        Date end = parse(to, "MM-dd-yyyy");
        if (start == null || end == null) {
            return false;
        }
        // Rounded, as a day across a daylight saving change is an hour short or long.
        return Math.round((end.getTime() - start.getTime()) / (double) DateUtils.DAY_IN_MILLIS) > 90;
    }

    /**
     * True when the dob ("MM/dd/yyyy") is a real date not after today ("MM/dd/yyyy").
     */
    public static boolean checkfutureDates(String dob, String today) {
        Date birth = parse(dob, "MM/dd/yyyy");
        Date now = parse(today, "MM/dd/yyyy");
        return birth != null && now != null && !birth.after(now);
    }

    /**
     * How long ago a server time (ISO-8601) was, as "5 minutes ago".
     */
    public static String getTimePeriod(String createdAt) {
        Date date = parseServerTime(createdAt);
        if (date == null) {
            return createdAt;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // The next four read Date.toString() text: "EEE MMM dd HH:mm:ss zzz yyyy".

    /**
     * The day of the month, without a leading zero.
     */
    public static String getDate(String dateText) {
        return String.valueOf(Integer.parseInt(dateText.trim().split("\\s+")[2]));
    }

    /**
     * The short weekday name, as "Mon".
     */
    public static String getDay(String dateText) {
        return dateText.trim().split("\\s+")[0];
    }

    /**
     * The short month name, as "Jan".
     */
    public static String getMonth(String dateText) {
        return dateText.trim().split("\\s+")[1];
    }

    public static String getYear(String dateText) {
        String[] parts = dateText.trim().split("\\s+");
        return parts[parts.length - 1];
    }

    /**
     * A short month name from getMonth -> its two-digit number, "Jan" -> "01".
     */
    public static String getMonthIndex(String month) {
        int index = Arrays.asList(new DateFormatSymbols(Locale.US).getShortMonths()).indexOf(month.trim());
        return String.format(Locale.US, "%02d", index + 1);
    }

    private static Date parseServerTime(String time) {
        if (time == null) {
            return null;
        }
        // 'Z' of SimpleDateFormat reads "+0000" on every API level, but not "Z" or "+05:30".
        String t = time.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        Date date = parse(t, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return date != null ? date : parse(t, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    private static String convert(String date, String from, String to) {
        Date parsed = parse(date, from);
        return parsed == null ? date : format(parsed, to);
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
