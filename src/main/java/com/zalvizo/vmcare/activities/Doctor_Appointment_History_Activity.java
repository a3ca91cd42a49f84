/*
 * Loads the logged-in doctor's appointments for the chosen range and status, keeps them both in
 * doctorList and in the stored DoctorAppointmentHistory, and sends confirm, reject and close
 * requests for single rows. Every request goes through one ApiService and ends in onSuccess or
 * onFailure. hit_index, set just before each request, decides which model the reply is cast to.
 * sel_pos, set when an icon is tapped, decides which row the reply updates. A status change is
 * written to the row, the stored history and the list together, so onResume can redraw from the
 * store.
 */
package com.zalvizo.vmcare.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.DoctorAppointmentHistoryAdapter;
import com.zalvizo.vmcare.adapters.MultiSelectSpinnerAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentCancelResponse;
import com.zalvizo.vmcare.models.AppointmentClose;
import com.zalvizo.vmcare.models.AppointmentCloseResponse;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
import com.zalvizo.vmcare.models.AppointmentConfirmationResponse;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Response;

/**
 * The doctor's appointments between a from and a to date (MM-dd-yyyy), of one status. Open ones
 * can be confirmed or rejected, any can be closed, and a consultation icon opens the patient's
 * details. The list is kept in the stored history that the patient details screen updates after
 * a close; coming back here shows the stored list again.
 */
public class Doctor_Appointment_History_Activity extends VMBaseActivity implements AppView, BusinessListener, DatePickerDialog.OnDateSetListener, View.OnClickListener {

    EditText et_from_date;
    EditText et_to_date;
    Button btn_view_app;
    TextView tv_no_records;
    RecyclerView rv_appoint_hist;
    Toolbar toolbar;
    RelativeLayout rl_main;
    /**
     * An EditText used as a status picker. Its text is sent unchanged as the status filter.
     */
    EditText sp_con_type;
    LinearLayout ll_footer_calendar;
    LinearLayout ll_footer_profile;
    LinearLayout ll_footer_home;
    LinearLayout ll_footer_emr;
    LinearLayout ll_footer_help;

    /**
     * The pattern shared by the two date fields, the picker callback and the default range. The
     * touch handlers split this text format back into numbers.
     */
    SimpleDateFormat simpleDateFormat;
    // 1 is the from date, 2 the to date
    int date_index = 0;
    // 1 history, 2 confirm, 3 reject, 4 close, 5 profile: tells onSuccess which model the body is
    int hit_index = 0;
    // the row a confirm, reject or close was asked for
    int sel_pos = 0;
    /**
     * The rows the adapter shows, which sel_pos indexes into.
     */
    List<DoctorAppointmentHistory.Data> doctorList;
    /**
     * Set from the last history reply or the stored copy. updateStatus writes doctorList back into
     * it before saving, so it must be set before any status change.
     */
    DoctorAppointmentHistory doctorAppointmentHistory;
    // The status filter; the server treats "All" as none.
    List<String> statusList = Arrays.asList("All", "Open", "Confirmed", "Cancelled", "Closed");
    /**
     * The status picker, kept in a field so notifySpinnerData can dismiss it.
     */
    Dialog dialog;
    /**
     * The remarks dialog for reject and close. It is dismissed when a status reply or a 603 reply
     * arrives.
     */
    Dialog paymentdialog;

    ApiService apiService;
    DoctorAppointmentHistoryAdapter appointmentHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_appoint_hist);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Needs ButterKnife.bind to have run first, and it ends by requesting the default list.
     */
    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.appoint_list));
        SS.setSpan(new CustomTypefaceSpan("", boldFont), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        apiService = new ApiService(this, this);

        // From today to 30 days ahead, the span in which appointments can be booked.
        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        et_from_date.setText(simpleDateFormat.format(new Date()));
        // The L makes the product a long: 30 days is 2,592,000,000 ms, more than an int can hold
        // (2,147,483,647).
        et_to_date.setText(simpleDateFormat.format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L * 30)));
        sp_con_type.setText(statusList.get(0));

        // The field text must be in MM-dd-yyyy or parseInt throws. Returning true consumes every
        // touch, so a tap opens the picker instead of placing a cursor or opening the keyboard.
        et_from_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((v == et_from_date) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    String[] dateSplit = et_from_date.getText().toString().split("\\-");
                    date_index = 1;
                    // Argument order: dateSplit[2] is the year, [0] the month and [1] the day.
                    showDate(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), R.style.NumberPickerStyle);
                }
                return true;
            }
        });
        et_to_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((v == et_to_date) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    String[] dateSplit = et_to_date.getText().toString().split("\\-");
                    // date_index tells onDateSet which field the picked date goes to.
                    date_index = 2;
                    showDate(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]), R.style.NumberPickerStyle);
                }
                return true;
            }
        });
        // Same pattern as the date fields: a tap opens the status list instead of text editing.
        sp_con_type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_con_type && event.getAction() == MotionEvent.ACTION_UP) {
                    showSelectionDialog("Select Status", statusList);
                }
                return true;
            }
        });
        // The button and LoadData share onClick, so the first load passes the same checks as a
        // tap.
        btn_view_app.setOnClickListener(this);

        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the doctor's calendar already; anyone else goes to the patient history.
                if (VMCareSettings.getLoggedInUserType() == null || !VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                    Intent i = new Intent(Doctor_Appointment_History_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Doctor_Appointment_History_Activity.this, DashboardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(Doctor_Appointment_History_Activity.this)) {
                    callDoctorProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        // EMR documents are the patient's; the doctor screens hide the link.
        ll_footer_emr.setVisibility(View.GONE);
        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        LoadData();
    }

    /**
     * Starts empty and asks for the default range and status at once.
     */
    public void LoadData() {
        // Both views start hidden, so nothing shows until the first reply or failure arrives.
        doctorList = new ArrayList<>();
        rv_appoint_hist.setVisibility(View.GONE);
        tv_no_records.setVisibility(View.GONE);
        rv_appoint_hist.setHasFixedSize(true);
        rv_appoint_hist.setLayoutManager(new LinearLayoutManager(this));
        // Runs the button's checks and request with the default range and "All" already filled in.
        onClick(btn_view_app);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The patient details screen rewrites a closed appointment in the stored history.
        DoctorAppointmentHistory stored = VMCareSettings.getDoctorAppointmentHistory();
        // The adapter exists only after a non-empty list has been shown. So the first onResume
        // after onCreate, and a screen still showing no records, skip this redraw.
        if (appointmentHistoryAdapter != null && stored != null && stored.getData() != null) {
            doctorAppointmentHistory = stored;
            showList(stored.getData());
        }
    }

    /**
     * Only a doctor gets a request, so for other types the tap does nothing. type must not be
     * null.
     */
    public void callDoctorProfile(String doctorID, String token, String type) {
        if (type.trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
            Common.showProgressDialog(this);
            hit_index = 5;
            apiService.callDoctorProfile(doctorID, token);
        }
    }

    public void callDoctorAppointmentHistory(String doctorID, String fromDate, String toDate, String status, String token) {
        Common.showProgressDialog(this);
        hit_index = 1;
        apiService.callDoctorAppointmentHistory(doctorID, fromDate, toDate, status, token);
    }

    /**
     * month arrives 1-based from the field text, but the picker takes a 0-based month, so 1 is
     * taken off. For example, month 3 becomes 2.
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
        // Picker months are 0-based, like GregorianCalendar's, so month goes in unchanged, and the
        // result is written back as MM-dd-yyyy.
        Calendar calendar = new GregorianCalendar(year, month, day);
        // With date_index still 0, no field is written.
        if (date_index == 1) {
            et_from_date.setText(simpleDateFormat.format(calendar.getTime()));
        } else if (date_index == 2) {
            et_to_date.setText(simpleDateFormat.format(calendar.getTime()));
        }
    }

    public void showSelectionDialog(String title, List<?> list) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View rootView = LayoutInflater.from(this).inflate(R.layout.show_selection_alert, null);
        dialog.setContentView(rootView);
        TextView tv_logout_header = (TextView) dialog.findViewById(R.id.tv_logout_header);
        ListView listview = (ListView) dialog.findViewById(R.id.listView);
        LinearLayout ll_footer = (LinearLayout) dialog.findViewById(R.id.footer);
        // The selection layout's footer is hidden, so only the title and the list show.
        ll_footer.setVisibility(View.GONE);
        tv_logout_header.setText(title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        listview.setAdapter(new MultiSelectSpinnerAdapter(this, list));
        dialog.show();
    }

    /**
     * The status picked in the selection dialog.
     */
    public void notifySpinnerData(String status) {
        // dialog is set only by showSelectionDialog, so this must follow it.
        dialog.dismiss();
        sp_con_type.setText(status);
    }

    public void showList(List<DoctorAppointmentHistory.Data> list) {
        // A fresh adapter is built for each list instead of the old one being updated.
        doctorList = list;
        if (doctorList == null || doctorList.size() == 0) {
            tv_no_records.setVisibility(View.VISIBLE);
            rv_appoint_hist.setVisibility(View.GONE);
        } else {
            appointmentHistoryAdapter = new DoctorAppointmentHistoryAdapter(this, doctorList);
            appointmentHistoryAdapter.setOnRowItemSelectedListener(this);
            rv_appoint_hist.setAdapter(appointmentHistoryAdapter);
            tv_no_records.setVisibility(View.GONE);
            rv_appoint_hist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The confirm icon of an open appointment.
     */
    @Override
    public void onSelect(int position) {
        if (Common.isNetworkAvailable(this)) {
            // The row is recorded in sel_pos before the request, so updateStatus can mark that row
            // Confirmed.
            sel_pos = position;
            AppointmentConfirmation confirmation = new AppointmentConfirmation();
            confirmation.setAppointmentId(doctorList.get(position).getAppointmentId());
            Common.showProgressDialog(this);
            hit_index = 2;
            apiService.callConfirmAppointment(confirmation, VMCareSettings.getJWTToken());
        } else {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
        }
    }

    /**
     * The other icons with the row's position: 1 reject, 2 phone, 3 video, 4 visit, 5 close.
     */
    @Override
    public void onSelect(Object data, int type) {
        // Here data carries the row position as an Integer, not a row object.
        sel_pos = (Integer) data;
        if (type == 1) {
            showRemarksAlert("Reject Appointment", "REJECT", 3);
        } else if (type == 5) {
            showRemarksAlert("Close Appointment", "CLOSE", 4);
        } else {
            // Every type other than 1 and 5 (phone, video, visit and any other value) opens the
            // patient details with the row itself.
            Intent i = new Intent(this, Patient_Appoint_Profile_Activity.class);
            Bundle b = new Bundle();
            b.putSerializable("DATA", doctorList.get(sel_pos));
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * Asks for remarks, then rejects (index 3) or closes (index 4) the selected appointment.
     */
    public void showRemarksAlert(String title, String button, final int index) {
        // Back and an outside tap are disabled, so only the back icon, a status reply or a 603
        // reply closes it.
        paymentdialog = new Dialog(this);
        paymentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_appoint_close, null);
        paymentdialog.setContentView(root);
        paymentdialog.setCanceledOnTouchOutside(false);
        paymentdialog.setCancelable(false);

        TextView tv_logout_header = paymentdialog.findViewById(R.id.tv_logout_header);
        tv_logout_header.setText(title);
        final EditText remakrs = paymentdialog.findViewById(R.id.et_remakrs);
        Button Submit = paymentdialog.findViewById(R.id.submitButton);
        Submit.setText(button);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty remarks stop the request. Otherwise the text is sent as the comment.
                if (remakrs.getText().toString().length() == 0) {
                    remakrs.setError("Please enter remarks");
                    remakrs.requestFocus();
                } else if (Common.isNetworkAvailable(Doctor_Appointment_History_Activity.this)) {
                    // sel_pos is read at submit time, so it names the row whose icon opened this
                    // dialog.
                    String appointmentId = doctorList.get(sel_pos).getAppointmentId();
                    Common.showProgressDialog(Doctor_Appointment_History_Activity.this);
                    // hit_index takes the dialog's index, 3 or 4, so onSuccess reads the reply as
                    // a cancel or close response.
                    hit_index = index;
                    if (index == 3) {
                        AppointmentCancel cancel = new AppointmentCancel();
                        cancel.setAppointmentId(appointmentId);
                        cancel.setComment(remakrs.getText().toString());
                        apiService.callCancelAppointment(cancel, VMCareSettings.getJWTToken());
                    } else {
                        AppointmentClose close = new AppointmentClose();
                        close.setAppointmentId(appointmentId);
                        close.setComment(remakrs.getText().toString());
                        apiService.callCloseAppointment(close, VMCareSettings.getJWTToken());
                    }
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        ImageView iv_payment_back = paymentdialog.findViewById(R.id.iv_payment_back);
        iv_payment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentdialog.cancel();
            }
        });
        paymentdialog.show();
    }

    /**
     * Writes the new status of the selected appointment into the list and the stored history.
     */
    public void updateStatus(String status, String message) {
        // paymentdialog is null until a reject or close dialog has been opened, and dismissing one
        // that is already closed has no effect.
        if (paymentdialog != null) {
            paymentdialog.dismiss();
        }
        // The new status goes into the row, then the whole list goes into
        // doctorAppointmentHistory, which is saved, so the stored copy read by onResume matches
        // the screen.
        doctorList.get(sel_pos).setStatus(status);
        doctorAppointmentHistory.setData(doctorList);
        VMCareSettings.saveDoctorAppointmentHistory(doctorAppointmentHistory);
        // Rebuilds the adapter so the row shows its new status.
        showList(doctorList);
        SnackBarHelper.showSnackBarWithoutAction(rl_main, message);
    }

    public void showLoggedOut() {
        if (paymentdialog != null) {
            paymentdialog.dismiss();
        }
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Alert..!")
                .setMessage("Oops you have logged out..!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears every stored login value before the sign-in screen opens as the
                        // only activity.
                        VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                        Intent i = new Intent(Doctor_Appointment_History_Activity.this, Sign_in_Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        // Disconnects the shared socket created in VMApplication.
                        VMApplication.mSocket.disconnect();
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onSuccess(Response response) {
        Common.dismissDialog();
        // The branches follow the hit_index values, and each reply is checked for 603 before its
        // content is used.
        if (hit_index == 5) {
            DoctorProfile doctorProfile = (DoctorProfile) response.body();
            if (doctorProfile.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                Intent i = new Intent(this, Doctor_Profile_Activity.class);
                Bundle b = new Bundle();
                b.putSerializable("DATA", doctorProfile);
                i.putExtras(b);
                startActivity(i);
                finish();
            }
        } else if (hit_index == 1) {
            DoctorAppointmentHistory history = (DoctorAppointmentHistory) response.body();
            if (history.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                // Stored for the patient details screen, which marks a closed appointment in it.
                doctorAppointmentHistory = history;
                VMCareSettings.saveDoctorAppointmentHistory(history);
                showList(history.getData());
            }
        } else if (hit_index == 2) {
            AppointmentConfirmationResponse confirmation = (AppointmentConfirmationResponse) response.body();
            if (confirmation.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                // The status strings written back are "Confirmed" for confirm, "cancel" for reject
                // and "close" for close.
                updateStatus("Confirmed", confirmation.getMessage());
            }
        } else if (hit_index == 3) {
            AppointmentCancelResponse cancel = (AppointmentCancelResponse) response.body();
            if (cancel.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                updateStatus("cancel", cancel.getMessage());
            }
        } else if (hit_index == 4) {
            AppointmentCloseResponse close = (AppointmentCloseResponse) response.body();
            if (close.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                updateStatus("close", close.getMessage());
            }
        }
    }

    @Override
    public void onFailure(String error) {
        Common.dismissDialog();
        // Only a failed history request changes the list area, to the no-records text. A failed
        // confirm, reject or close keeps the list and leaves the remarks dialog open.
        if (hit_index == 1) {
            tv_no_records.setVisibility(View.VISIBLE);
            rv_appoint_hist.setVisibility(View.GONE);
        }
        SnackBarHelper.showSnackBar(rl_main, error);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first problem: empty from date, empty to date,
        // from after to (checkDates1 false), too long a range (checkDateDiff true), then no
        // network.
        if (v == btn_view_app) {
            if (et_from_date.getText().toString().length() == 0) {
                et_from_date.setError("Please select from date");
                et_from_date.requestFocus();
            } else if (et_to_date.getText().toString().length() == 0) {
                et_to_date.setError("Please select to date");
                et_to_date.requestFocus();
            } else if (!Common.checkDates1(et_from_date.getText().toString(), et_to_date.getText().toString())) {
                et_from_date.setError("Start date should not be greater than to date");
                et_from_date.requestFocus();
            } else if (Common.checkDateDiff(et_from_date.getText().toString(), et_to_date.getText().toString())) {
                et_from_date.setError("Please select date range in 90 days");
                et_from_date.requestFocus();
            } else if (Common.isNetworkAvailable(this)) {
                // The fields hold MM-dd-yyyy text and each is passed through
                // Common.getDatabaseDate before sending. The status text goes as it stands, "All"
                // included.
                callDoctorAppointmentHistory(VMCareSettings.getLoggedInUserID(), Common.getDatabaseDate(et_from_date.getText().toString()),
                        Common.getDatabaseDate(et_to_date.getText().toString()), sp_con_type.getText().toString(), VMCareSettings.getJWTToken());
            } else {
                SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void gpsServiceStatus(String status) {

    }

    @Override
    public void gpsLocation(Location location) {

    }
}
