/*
 * Stand-in for the SpinnerDatePicker library (com.tsongkha.spinnerdatepicker, not served):
 * a date picker dialog of day, month and year spinners within a minimum and maximum date.
 */
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

/**
 * OK hands the picked date to the listener; Cancel closes the dialog.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    public interface OnDateSetListener {
        /**
         * monthOfYear is 0-based.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callBack,
                     Calendar defaultDate, Calendar minDate, Calendar maxDate) {
        super(context);
        mCallBack = callBack;
        Context spinnerContext = spinnerTheme == 0 ? context : new ContextThemeWrapper(context, spinnerTheme);
        mDatePicker = new DatePicker(spinnerContext, defaultDate, minDate, maxDate);
        setView(mDatePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mCallBack != null) {
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }
}
