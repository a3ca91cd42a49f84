/*
 * Stand-in for the SpinnerDatePicker library (com.tsongkha.spinnerdatepicker, not served):
 * a date picker dialog of day, month and year spinners within a minimum and maximum date.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Day, month and year spinners; each spinner only offers values that keep the date between the
 * minimum and the maximum.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private final NumberPicker mDaySpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mYearSpinner;
    private final Calendar mCurrentDate;
    private final Calendar mMinDate;
    private final Calendar mMaxDate;
    private final String[] mShortMonths = new DateFormatSymbols().getShortMonths();

    DatePicker(Context context, Calendar date, Calendar minDate, Calendar maxDate) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mMinDate = (Calendar) minDate.clone();
        mMaxDate = (Calendar) maxDate.clone();
        mCurrentDate = (Calendar) date.clone();
        // The spinners always go day, month, year here, while the library orders them by the
        // locale's date format.
        mDaySpinner = addSpinner(context);
        mMonthSpinner = addSpinner(context);
        mYearSpinner = addSpinner(context);
        clampAndUpdate();
    }

    private NumberPicker addSpinner(Context context) {
        NumberPicker spinner = new NumberPicker(context);
        spinner.setWrapSelectorWheel(false);
        spinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        spinner.setOnValueChangedListener(this);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return spinner;
    }

    @Override
    public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
        int year = mCurrentDate.get(Calendar.YEAR);
        int month = mCurrentDate.get(Calendar.MONTH);
        int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
        if (spinner == mDaySpinner) {
            day = newVal;
        } else if (spinner == mMonthSpinner) {
            month = newVal;
        } else {
            year = newVal;
        }
        // The day is cut to the length of the new month (31 Jan -> Feb gives 28 or 29 Feb).
        mCurrentDate.set(year, month, 1);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, Math.min(day, mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clampAndUpdate();
    }

    private void clampAndUpdate() {
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        int year = getYear();
        int month = getMonth();
        boolean minYear = year == mMinDate.get(Calendar.YEAR);
        boolean maxYear = year == mMaxDate.get(Calendar.YEAR);
        int firstMonth = minYear ? mMinDate.get(Calendar.MONTH) : 0;
        int lastMonth = maxYear ? mMaxDate.get(Calendar.MONTH) : Calendar.DECEMBER;
        int firstDay = minYear && month == mMinDate.get(Calendar.MONTH) ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = maxYear && month == mMaxDate.get(Calendar.MONTH)
                ? mMaxDate.get(Calendar.DAY_OF_MONTH) : mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        setRange(mYearSpinner, mMinDate.get(Calendar.YEAR), mMaxDate.get(Calendar.YEAR), null, year);
        setRange(mMonthSpinner, firstMonth, lastMonth,
                Arrays.copyOfRange(mShortMonths, firstMonth, lastMonth + 1), month);
        setRange(mDaySpinner, firstDay, lastDay, null, getDayOfMonth());
    }

    private static void setRange(NumberPicker spinner, int min, int max, String[] labels, int value) {
        // The labels must be dropped before the range changes, or their count no longer fits it.
        spinner.setDisplayedValues(null);
        spinner.setMinValue(min);
        spinner.setMaxValue(max);
        spinner.setDisplayedValues(labels);
        spinner.setValue(value);
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    /**
     * 0-based, as in Calendar.
     */
    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }
}
