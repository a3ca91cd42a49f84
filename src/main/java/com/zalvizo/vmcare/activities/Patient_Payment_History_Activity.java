/*
 * Shows the logged-in user's payment history for a date range picked in two date fields, and acts
 * as a hub for the footer navigation. Both fields start at today's date in MM-dd-yyyy form.
 * Tapping a field opens a spinner date picker, and its result goes back to the field that
 * date_index marks. The view button checks the range and sends a payment history request through
 * ApiService. The profile footer sends a profile request through the same service. Both replies
 * reach the single onSuccess callback, which uses hit_index (set just before each request) to pick
 * the response type to cast to.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.PatientPaymentHistoryAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.PatientPaymentHistory;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Response;

public class Patient_Payment_History_Activity extends VMBaseActivity implements AppView, BusinessListener, DatePickerDialog.OnDateSetListener, View.OnClickListener {

    EditText et_from_date;
    EditText et_to_date;
    Button btn_view_app;
    TextView tv_no_records;
    RecyclerView rv_appoint_hist;
    Toolbar toolbar;
    RelativeLayout rl_main;
    LinearLayout ll_footer_calendar;
    LinearLayout ll_footer_profile;
    LinearLayout ll_footer_home;
    LinearLayout ll_footer_emr;
    LinearLayout ll_footer_help;

    SimpleDateFormat simpleDateFormat;
    /**
     * Records which field the open date picker edits: 1 for the from field, 2 for the to field. It
     * is set by the touch handlers before showDate and read in onDateSet, so 0 leaves both fields
     * unchanged.
     */
    int date_index = 0;
    // 3 marks a pending profile request, anything else a payment history request
    int hit_index = 0;
    /**
     * Holds the rows of the last reply with status 200, and is set to a new empty list by
     * LoadData.
     */
    List<PatientPaymentHistory.Data> doctorList;

    ApiService apiService;
    PatientPaymentHistoryAdapter appointmentHistoryAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_hist);
        // Binding must run before initViews, because initViews reads the bound view fields
        // straight away and would hit null references otherwise.
        ButterKnife.bind(this);
        initViews();
    }


    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();

        // Loads the bold font from the assets fonts folder, using the file name stored in a string
        // resource, and spans it over the whole title text.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.payment_history));
        SS.setSpan(new CustomTypefaceSpan("", boldFont), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        apiService = new ApiService(this, this);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The touch handlers depend on this pattern: splitting the text on '-' gives the parts in
        // month, day, year order.
        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        et_from_date.setText(simpleDateFormat.format(date));
        et_to_date.setText(simpleDateFormat.format(date));
        // Clears the error mark that onClick puts on an empty field as soon as the field has text
        // again.
        et_from_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_from_date.getText().toString().length() > 0) {
                    et_from_date.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_to_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_to_date.getText().toString().length() > 0) {
                    et_to_date.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_from_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              
                // The picker opens only on ACTION_UP, so one tap opens one dialog. Returning true
                // consumes every touch event, so the EditText's own touch handling is skipped.
                if ((v == et_from_date) && (event.getAction()== MotionEvent.ACTION_UP)) {

                    String fromDate;
                    fromDate = et_from_date.getText().toString();
                    // The field text is expected in the MM-dd-yyyy form written by initViews and
                    // onDateSet. Index 2 is the year, index 0 the month and index 1 the day,
                    // matching showDate's parameter order.
                    String[] dateSplit = fromDate.split("\\-");
                    // Set before the dialog opens so that onDateSet writes the picked date into
                    // the from field.
                    date_index = 1;
                    showDate(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), R.style.NumberPickerStyle);
                }
                return true;
            }
        });

        et_to_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((v == et_to_date) && (event.getAction()== MotionEvent.ACTION_UP)) {
                    String fromDate;
                    fromDate = et_to_date.getText().toString();
                    String[] dateSplit = fromDate.split("\\-");
                    // Marks the to field as the target for onDateSet.
                    date_index = 2;
                    showDate(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), R.style.NumberPickerStyle);
                }
                return true;
            }
        });
        btn_view_app.setOnClickListener(this);
        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users whose stored type matches the doctor type go to the doctor appointment
                // history. Any other type, or no stored type, goes to the patient one. Either way
                // this screen is finished.
                if (VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
           
                    Intent i = new Intent(Patient_Payment_History_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                } else {
                  
                    Intent i = new Intent(Patient_Payment_History_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Patient_Payment_History_Activity.this, DashboardActivity.class);
                // The two flags start the dashboard as the root of a new task and drop this task's
                // back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(Patient_Payment_History_Activity.this)) {
                    // The profile request is sent only when a network is available; otherwise a
                    // snackbar is shown on the root layout.
                    callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        ll_footer_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Patient_Payment_History_Activity.this, EMR_Docs_Upload_Activity.class);
                startActivity(i);
                finish();
            }
        });
        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        LoadData();

    }

    /**
     * Does nothing for any type other than the patient type: no progress dialog appears and no
     * request is sent. hit_index is set to 3 before the call, so the reply is cast to
     * PatientProfile in onSuccess.
     */
    public void callPatientProfile(String patientID, String token, String type) {
        if (type.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(this);
            hit_index = 3;
            apiService.callPatientProfile(patientID, token);
        }
    }


    /**
     * Takes a 1-based month and converts it to the picker's 0-based month. For example, month 3
     * parsed from the field becomes 2 in defaultDate.
     */
    public void showDate(int year, int month, int day, int spinnerTheme) {
        new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .spinnerTheme(spinnerTheme)
                .defaultDate(year, month - 1, day)
                .build()
                .show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        Calendar calendar = new GregorianCalendar(year, month, day);
        if (date_index == 1) {
            et_from_date.setText(simpleDateFormat.format(calendar.getTime()));
        } else if (date_index == 2) {
            et_to_date.setText(simpleDateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Hides both the list and the no-records text, so neither shows until the first reply arrives.
     */
    public void LoadData() {
        doctorList = new ArrayList<>();
        rv_appoint_hist.setVisibility(View.GONE);
        tv_no_records.setVisibility(View.GONE);
    }

    /**
     * hit_index is set to 1; any value other than 3 sends the reply to the payment branch of
     * onSuccess.
     */
    public void callPatientPaymentHistory(String PatientID, String fromDate, String toDate, String token) {
        Common.showProgressDialog(this);
        hit_index= 1;
        apiService.callPatientPaymentHistory(PatientID, fromDate, toDate, token);
    }


    @Override
    public void onSelect(int position) {

    }

    @Override
    public void onSelect(Object data, int position) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes the activity and still passes the item on to the superclass.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Every ApiService reply for this screen arrives here. The branch is chosen by hit_index, not
     * by the response itself, so hit_index must be set before each request is sent. In both
     * branches a status code of 603 shows a non-cancelable logged-out dialog.
     */
    @Override
    public void onSuccess(Response response) {
        if (hit_index == 3) {
            // The progress dialog is dismissed before either outcome of the profile reply.
            Common.dismissDialog();
            PatientProfile patientProfile = (PatientProfile) response.body();
            if (patientProfile.getStatusCode() == 603) {
                new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Blanks every stored login field before the sign-in
                                        // screen is started in a fresh task and the shared socket
                                        // is disconnected.
                                        VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                        Intent i = new Intent(Patient_Payment_History_Activity.this, Sign_in_Activity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        VMApplication.mSocket.disconnect();
                                        startActivity(i);
                                    }
                                }).show();
            } else {
                // Passes the whole profile to the profile screen as a Serializable extra under the
                // key "DATA", then finishes this screen.
                Intent i = new Intent(this, Patient_Profile_Activity.class);
                Bundle b = new Bundle();
                b.putSerializable("DATA", patientProfile);
                i.putExtras(b);
                startActivity(i);
                finish();
            }
        }
        else {

            // Payment branch. Each status outcome dismisses the progress dialog itself.
            PatientPaymentHistory patientPaymentHistory = (PatientPaymentHistory) response.body();
            if (patientPaymentHistory.getStatusCode() == 603) {
                Common.dismissDialog();
                new AlertDialog.Builder(Patient_Payment_History_Activity.this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                Intent i = new Intent(Patient_Payment_History_Activity.this, Sign_in_Activity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                VMApplication.mSocket.disconnect();
                                dialog.cancel();
                            }
                        }).show();
            } else if (patientPaymentHistory.getStatusCode() == 200) {
                Common.dismissDialog();
                doctorList = patientPaymentHistory.getData();
                // A null list and an empty list are shown the same way: the no-records text
                // appears and the list is hidden.
                if (doctorList == null) {
                    tv_no_records.setVisibility(View.VISIBLE);
                    rv_appoint_hist.setVisibility(View.GONE);
                } else if (doctorList.size() == 0) {
                    tv_no_records.setVisibility(View.VISIBLE);
                    rv_appoint_hist.setVisibility(View.GONE);
                } else if (doctorList.size() > 0) {
                    // A new adapter is built for each non-empty reply, with this activity as the
                    // row listener. Its onSelect methods do nothing, so tapping a row has no
                    // effect.
                    appointmentHistoryAdapter = new PatientPaymentHistoryAdapter(Patient_Payment_History_Activity.this, doctorList);
                    appointmentHistoryAdapter.setOnRowItemSelectedListener(this);
                    rv_appoint_hist.setAdapter(appointmentHistoryAdapter);
                    rv_appoint_hist.setHasFixedSize(true);
                    rv_appoint_hist.setLayoutManager(new LinearLayoutManager(this));
                    tv_no_records.setVisibility(View.GONE);
                    rv_appoint_hist.setVisibility(View.VISIBLE);
                } else {
                    tv_no_records.setVisibility(View.VISIBLE);
                    rv_appoint_hist.setVisibility(View.GONE);

                }


            } else {
                // Any status other than 603 or 200 is shown as having no records.
                Common.dismissDialog();
                tv_no_records.setVisibility(View.VISIBLE);
                rv_appoint_hist.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void gpsServiceStatus(String status) {

    }

    @Override
    public void gpsLocation(Location location) {

    }

    @Override
    public void onError(String error) {

    }

    /**
     * A failed request is shown the same way as a non-200 reply: the progress dialog closes and
     * the no-records text appears.
     */
    @Override
    public void onFailure(String error) {
        Common.dismissDialog();
        tv_no_records.setVisibility(View.VISIBLE);
        rv_appoint_hist.setVisibility(View.GONE);
    }

    /**
     * The checks run in order, and only the first one that fails marks a field and takes focus.
     * The order is: from date empty, to date empty, start after end, range beyond the limit (the
     * message says 90 days), then the network check. The result of checkDates1 is negated while
     * checkDateDiff is used directly, so a true result from checkDateDiff blocks the request.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_view_app) {
            if (et_from_date.getText().toString().length() == 0) {
                et_from_date.setError("Please select from date");
                et_from_date.requestFocus();
                et_from_date.requestFocusFromTouch();
            } else if (et_to_date.getText().toString().length() == 0) {
                et_to_date.setError("Please select to date");
                et_to_date.requestFocus();
                et_to_date.requestFocusFromTouch();
            } else if (!Common.checkDates1(et_from_date.getText().toString(), et_to_date.getText().toString())) {
                et_from_date.setError("Start date should not be greater than to date");
                et_from_date.requestFocus();
                et_from_date.requestFocusFromTouch();
            } else if (Common.checkDateDiff(et_from_date.getText().toString(), et_to_date.getText().toString())) {
                et_from_date.setError("Please select date range in 90 days");
                et_from_date.requestFocus();
                et_from_date.requestFocusFromTouch();
            } else if (Common.isNetworkAvailable(Patient_Payment_History_Activity.this)) {
                // Both dates are converted with Common.getDatabaseDate before being sent, so the
                // request does not carry the MM-dd-yyyy display form.
                callPatientPaymentHistory(VMCareSettings.getLoggedInUserID(), Common.getDatabaseDate(et_from_date.getText().toString()), Common.getDatabaseDate(et_to_date.getText().toString()), VMCareSettings.getJWTToken());
            } else {
                SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
            }
        }
    }
}
