/*
 * Shows the doctor list kept in VMCareSettings and turns a tap on a doctor's consultation icon
 * into a stored fee choice and a request for today's availability. Both network calls go through
 * one ApiService, and the replies come back to onSuccess or onFailure. hit_index, set just before
 * a request, tells onSuccess whether the body is a PatientProfile or a DoctorAvailabiltyResponse.
 * A 603 status code in either reply brings up the logged-out dialog instead of the next screen.
 * The footer bar leads to the other main screens and, for patients, to the profile.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.DocListAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * The doctors the search found (the stored doctor list). Tapping a doctor's phone, video or visit
 * icon keeps that consultation type and fee, fetches the doctor's availability for today and
 * opens the date selection screen with it.
 */
public class Doc_List_Activity extends VMBaseActivity implements AppView, BusinessListener {

    Toolbar toolbar;
    RelativeLayout rl_main;
    TextView tv_no_records;
    RecyclerView rv_doc_list;
    View footer;
    LinearLayout ll_footer_calendar;
    LinearLayout ll_footer_profile;
    LinearLayout ll_footer_home;
    LinearLayout ll_footer_emr;
    LinearLayout ll_footer_help;

    ApiService apiService;
    DocListAdapter docListAdapter;
    /**
     * Taken from the stored DoctorListResponse in LoadData. It is null when nothing is stored, and
     * the adapter's rows are its elements.
     */
    List<DoctorListResponse.Data> doctorList;
    // 1 marks a pending profile request, anything else the availability
    int hit_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_list);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * ButterKnife.bind must have run first, since the footer and list fields are used directly
     * here.
     */
    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The bold font file is named by a string resource and read from the assets' fonts folder.
        // The title is a span, so only its typeface changes and the toolbar's own style is kept.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.doctor_list));
        SS.setSpan(new CustomTypefaceSpan("", boldFont), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // This activity is passed for both parameters, and replies to its requests arrive at its
        // onSuccess and onFailure.
        apiService = new ApiService(this, this);

        // The footer is shown only when a logged-in user id is stored.
        if (VMCareSettings.getLoggedInUserID().length() > 0) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
        // Doctors go to the doctor history. Every other user type, a missing one included, goes to
        // the patient history. Either way this screen closes.
        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                    Intent i = new Intent(Doc_List_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(Doc_List_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the dashboard
        // becomes the only screen.
        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Doc_List_Activity.this, DashboardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        // The profile is fetched first and opened from onSuccess. Without a connection, only a
        // snackbar appears.
        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(Doc_List_Activity.this)) {
                    callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        ll_footer_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Doc_List_Activity.this, EMR_Docs_Upload_Activity.class);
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
     * Reads the stored list once. A missing or empty list shows the no-records text instead of the
     * RecyclerView. Otherwise the adapter reports icon taps to this activity's onSelect(Object,
     * int).
     */
    public void LoadData() {
        DoctorListResponse doctorListResponse = VMCareSettings.getDoctorList();
        doctorList = doctorListResponse == null ? null : doctorListResponse.getData();
        if (doctorList == null || doctorList.size() == 0) {
            tv_no_records.setVisibility(View.VISIBLE);
            rv_doc_list.setVisibility(View.GONE);
        } else {
            docListAdapter = new DocListAdapter(this, doctorList);
            docListAdapter.setOnRowItemSelectedListener(this);
            rv_doc_list.setAdapter(docListAdapter);
            rv_doc_list.setHasFixedSize(true);
            rv_doc_list.setLayoutManager(new LinearLayoutManager(this));
            tv_no_records.setVisibility(View.GONE);
            rv_doc_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a patient gets a request, so for any other type the tap does nothing and no progress
     * dialog opens. usertype must not be null here.
     */
    public void callPatientProfile(String user_id, String token, String usertype) {
        if (usertype.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(this);
            hit_index = 1;
            apiService.callPatientProfile(user_id, token);
        }
    }

    /**
     * Today's availability, with the same time zone offset as the date selection screen sends.
     */
    public void callDoctorAvailability(String datadate, String doctor_id, String practice_id, String speciality) {
        Common.showProgressDialog(this);
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is in milliseconds and leaves out daylight saving, so dividing by 60000
        // gives the standard offset in minutes.
        String timezone = String.valueOf((tz.getRawOffset() / (1000 * 60)));
        // The sign is flipped: an offset of +330 minutes is sent as "-330", one of -300 as "300",
        // and zero becomes "-0".
        if (timezone.indexOf("-") != -1) {
            timezone = timezone.substring(timezone.indexOf("-") + 1);
        } else {
            timezone = "-" + timezone;
        }
        hit_index = 2;
        apiService.callDoctorAvailability(datadate, timezone, doctor_id, practice_id, speciality);
    }

    @Override
    public void onSelect(int position) {

    }

    /**
     * A doctor's consultation icon: 1 phone, 2 video, 3 visit.
     */
    @Override
    public void onSelect(Object data, int type) {
        // data is the tapped row's DoctorListResponse.Data, and type picks the word searched for
        // in its fee ids.
        DoctorListResponse.Data doctor = (DoctorListResponse.Data) data;
        // Any type other than 1 or 2 counts as a visit.
        String consultation = type == 1 ? "phone" : type == 2 ? "video" : "visit";
        DoctorListResponse.Data.Fee selected = null;
        // The first fee whose id contains the word (ignoring case and outer spaces) wins. If none
        // matches, null is stored as the selected type.
        for (DoctorListResponse.Data.Fee fee : doctor.getFee()) {
            if (fee.getConsultencyId().trim().toLowerCase().indexOf(consultation) != -1) {
                selected = fee;
                break;
            }
        }
        // Saved before the network check, so the choice is kept even when no request follows.
        VMCareSettings.saveSelectedConsultationType(selected);
        if (Common.isNetworkAvailable(this)) {
            String speciality = doctor.getSpecialities() != null && doctor.getSpecialities().size() > 0 ? doctor.getSpecialities().get(0).getValue() : "";
            // Today is formatted as MM-dd-yyyy and passed through Common.getDatabaseDate before it
            // is sent. The first speciality, or an empty string when there is none, goes as the
            // speciality.
            callDoctorAvailability(Common.getDatabaseDate(new SimpleDateFormat("MM-dd-yyyy").format(new Date())), doctor.getDoctor_id(), doctor.getPractice_id(), speciality);
        } else {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
        }
    }

    /**
     * Not cancelable, so only OK closes it. OK clears the stored login, opens sign-in as the only
     * screen and disconnects the shared socket.
     */
    public void showLoggedOut() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Alert..!")
                .setMessage("Oops you have logged out..!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                        Intent i = new Intent(Doc_List_Activity.this, Sign_in_Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        VMApplication.mSocket.disconnect();
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onSuccess(Response response) {
        Common.dismissDialog();
        // hit_index still holds the value set by the request that produced this reply, since each
        // request sets it just before sending.
        if (hit_index == 1) {
            PatientProfile patientProfile = (PatientProfile) response.body();
            // 603 is the status code these screens treat as an ended session.
            if (patientProfile.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                Intent i = new Intent(this, Patient_Profile_Activity.class);
                Bundle b = new Bundle();
                b.putSerializable("DATA", patientProfile);
                i.putExtras(b);
                startActivity(i);
                finish();
            }
        } else {
            DoctorAvailabiltyResponse availability = (DoctorAvailabiltyResponse) response.body();
            if (availability.getStatusCode() == 603) {
                showLoggedOut();
            } else if (availability.getData() == null) {
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching doctor availability");
            } else {
                // The date selection screen reads the doctor and today's slots from here.
                VMCareSettings.saveAvailabiltyofDoctor(availability);
                goToScreen(Date_Selection_Activity.class);
            }
        }
    }

    /**
     * A failed request of either kind only closes the progress dialog and shows the message.
     * hit_index is left as it was.
     */
    @Override
    public void onFailure(String message) {
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, message);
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
