/*
 * Shows the details of one past appointment passed in the launching Intent and lets the patient
 * cancel it. onCreate binds the views, then initViews styles the toolbar, creates the ApiService
 * with this activity as listener, and calls LoadData to copy the intent's data into the fields.
 * The cancel menu item opens a remarks dialog whose submit sends a cancel request. ApiService
 * reports back through onSuccess or onFailure, which dismiss the progress dialog and then close
 * the remarks dialog, force a new sign-in, or show a snackbar. patient_id and paymentdialog are
 * the state shared between the dialog and these callbacks.
 */
package com.zalvizo.vmcare.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentCancelResponse;
import com.zalvizo.vmcare.models.PatientAppointmentHistory;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.util.List;

import retrofit2.Response;

public class Patient_Appoint_History_Details_Activity extends VMBaseActivity implements BusinessListener {

    /**
     * ButterKnife.bind in onCreate fills these from the ids of the same names, and they stay null
     * until then, so initViews and LoadData must run after binding.
     */
    EditText et_doc_name, et_degreee, et_spec, et_exp, et_doc_contact_num, et_fee, et_date, et_address_line2, sp_city, sp_state, et_postal_code, sp_country;
    ImageView iv_profile_pic;
    ApiService apiService;
    /**
     * Holds the appointment id of the shown entry, not a patient id. LoadData sets it, the cancel
     * request sends it and onSuccess matches on it. It stays empty if the intent carried no data.
     */
    String patient_id = "";
    /**
     * The cancel dialog that is currently open. Each showAppointCancelAlert call replaces it and
     * onSuccess cancels it, so it must have been shown before a response arrives.
     */
    Dialog paymentdialog;
    RelativeLayout rl_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_appoint_hist_details);
        // Must come before initViews, which reaches the bound fields through LoadData.
        ButterKnife.bind(this);
        initViews();

    }

    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // The font file name comes from a string resource under assets/fonts. The span covers the
        // whole title, so the action bar shows all of it in that face.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.app_hist_details));
        SS.setSpan(new CustomTypefaceSpan("", boldFont), 0, SS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        supportActionBar.setTitle(SS);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Created before LoadData and before any cancel request. Passing this as the listener
        // routes results to onSuccess and onFailure.
        apiService = new ApiService(this, this);


        LoadData();
    }

    public void LoadData() {
        // Reads the serializable extra "DATA". If the Intent has no extras, getExtras returns null
        // and this line throws, while a missing key only gives null and leaves every field as the
        // layout defines it.
        PatientAppointmentHistory.Data data = (PatientAppointmentHistory.Data) getIntent().getExtras().getSerializable("DATA");

        if (data != null) {
            patient_id = data.getAppointmentId();
            PatientAppointmentHistory.Data.DoctorName doctor_name = data.getDoctorName();
            String doc_name = "";

            // Joins the names with one space only when both are non-empty, and otherwise uses
            // whichever one is non-empty. For example, "Ann" and null gives "Ann", "Ann" and "Lee"
            // gives "Ann Lee", and two empty names leave "". The result is then upper-cased.
            if (doctor_name.getFirstname() != null && doctor_name.getFirstname().length() > 0 && doctor_name.getLastname() != null && doctor_name.getLastname().length() > 0) {
                doc_name = doctor_name.getFirstname() + " " + doctor_name.getLastname();
            } else if (doctor_name.getFirstname() != null && doctor_name.getFirstname().length() > 0 && (doctor_name.getLastname() == null || doctor_name.getLastname().length() == 0)) {
                doc_name = doctor_name.getFirstname();
            } else if ((doctor_name.getFirstname() == null || doctor_name.getFirstname().length() == 0) && doctor_name.getLastname() != null && doctor_name.getLastname().length() > 0) {
                doc_name = doctor_name.getLastname();
            }
            et_doc_name.setText(doc_name.toUpperCase());

            // Each text field below falls back to an empty string when its value is null.
            if (data.getDoctorDegree() != null) {
                et_degreee.setText(data.getDoctorDegree());
            } else {
                et_degreee.setText("");
            }

            if (data.getSpecialitie() != null) {
                et_spec.setText(data.getSpecialitie());
            } else {
                et_spec.setText("");
            }

            if (data.getExperience() != null) {
                et_exp.setText(data.getExperience());
            } else {
                et_exp.setText("");
            }

            if (data.getDoctorContactnumber() != null) {
                et_doc_contact_num.setText(data.getDoctorContactnumber());
            } else {
                et_doc_contact_num.setText("");
            }

            if (data.getAppointmentDate() != null) {
                // The raw date is shown only after Common.getFormatedDate1 reformats it.
                et_date.setText(Common.getFormatedDate1(data.getAppointmentDate()));
            } else {
                et_date.setText("");
            }

            PatientAppointmentHistory.Data.Practice practice = data.getPractice();

            // With no practice, the five address fields keep whatever the layout defines.
            if (practice != null) {
                PatientAppointmentHistory.Data.Practice.Address address = practice.getAddress();
                if (address.getStreetaddress() != null) {
                    et_address_line2.setText(address.getStreetaddress());
                } else {
                    et_address_line2.setText("");
                }
                if (address.getCity() != null) {
                    sp_city.setText(address.getCity());
                } else {
                    sp_city.setText("");
                }
                if (address.getCountry() != null) {
                    sp_country.setText(address.getCountry());
                } else {
                    sp_country.setText("");
                }

                if (address.getState() != null) {
                    sp_state.setText(address.getState());
                } else {
                    sp_state.setText("");
                }

                if (address.getPincode() != null) {
                    et_postal_code.setText(address.getPincode());
                } else {
                    et_postal_code.setText("");
                }
            }


            // Hands the profile picture URL, which may be null, to the image loader together with
            // the display options.
            imageLoader.displayImage(data.getProfilepic(), iv_profile_pic, options);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Home closes the screen and the cancel item only opens the dialog. Both cases still fall
        // through to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_appoint_cancel) {
            showAppointCancelAlert();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Adds the cancel action whose id onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_appoint_cancel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void showAppointCancelAlert() {
        // A new dialog is built on every call, and the field keeps only the latest one, which is
        // the one onSuccess cancels.
        paymentdialog = new Dialog(this);
        paymentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_appoint_close, null);
        paymentdialog.setContentView(root);
        // Neither outside taps nor back close it, so the back icon and a 200 or 603 response are
        // the only ways it closes.
        paymentdialog.setCanceledOnTouchOutside(false);
        paymentdialog.setCancelable(false);

        TextView tv_logout_header = paymentdialog.findViewById(R.id.tv_logout_header);
        tv_logout_header.setText("Cancel Appointment");
        final EditText remakrs = paymentdialog.findViewById(R.id.et_remakrs);
        final Button Submit = paymentdialog.findViewById(R.id.submitButton);
        Submit.setText("CANCEL");
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected. Spaces count as remarks because the text is
                // not trimmed.
                if (remakrs.getText().toString().length() == 0) {
                    remakrs.setError("Please enter remarks");
                    remakrs.requestFocus();
                    remakrs.requestFocusFromTouch();

                } else {
                    AppointmentCancel cancel = new AppointmentCancel();
                    cancel.setAppointmentId(patient_id);
                    cancel.setComment(remakrs.getText().toString());
                    // The token is read at submit time, not when the screen opened.
                    callCancelAppointment(cancel, VMCareSettings.getJWTToken());
                }
            }
        });

        ImageView iv_payment_back = paymentdialog.findViewById(R.id.iv_payment_back);
        iv_payment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Submit.setEnabled(true);
                paymentdialog.cancel();
            }
        });
        remakrs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error as soon as any text is present. Deleting back to empty does not
                // bring the error back until the next submit.
                if (remakrs.getText().toString().length() > 0) {
                    remakrs.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        paymentdialog.show();
    }

    public void callCancelAppointment(AppointmentCancel cancel, String jwttoken) {
        // The progress dialog shown here is dismissed by every branch of onSuccess and by
        // onFailure.
        Common.showProgressDialog(this);
        apiService.callCancelAppointment(cancel, jwttoken);
    }

    @Override
    public void onSuccess(Response response) {
        if (response != null) {
            AppointmentCancelResponse cancelResponse = (AppointmentCancelResponse) response.body();

            // A 603 status is treated as an ended session: the login details are cleared, the
            // sign-in screen is started on a fresh task, and the socket is disconnected.
            if (cancelResponse.getStatusCode() == 603) {
                Common.dismissDialog();
                paymentdialog.cancel();

                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                Intent signin = new Intent(Patient_Appoint_History_Details_Activity.this, Sign_in_Activity.class);
                                // NEW_TASK together with CLEAR_TASK removes this activity and the
                                // rest of the back stack, so back cannot return here after logout.
                                signin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(signin);
                                VMApplication.mSocket.disconnect();
                                dialog.cancel();
                            }
                        }).show();
            } else {

                // On 200 the cached history is updated so that other screens show this appointment
                // as cancelled ("cancel", the server's status) without refetching.
                if (cancelResponse.getStatusCode() == 200) {
                    PatientAppointmentHistory patientAppointmentHistory = VMCareSettings.getPatientAppointmentHistory();

                    if (patientAppointmentHistory != null) {
                        List<PatientAppointmentHistory.Data> data = patientAppointmentHistory.getData();
                        for (int i = 0; i < data.size(); i++) {
                            PatientAppointmentHistory.Data d = data.get(i);
                            // Only the stored id is trimmed before the case-insensitive compare.
                            // The first match is marked and the loop stops, and with no match the
                            // list is saved unchanged.
                            if (d.getAppointmentId().trim().equalsIgnoreCase(patient_id)) {
                                d.setStatus("cancel");
                                data.set(i, d);
                                break;
                            }
                        }
                        patientAppointmentHistory.setData(data);
                        VMCareSettings.savePatientAppointmentHistory(patientAppointmentHistory);
                    }
                    // The dialog is closed only on success, after the cache has been written.
                    paymentdialog.cancel();
                    Common.dismissDialog();
                    SnackBarHelper.showSnackBarWithAction(rl_main, cancelResponse.getMessage(), this, null, null, null);
                } else {
                    // Any status other than 200 or 603 leaves the remarks dialog open, so the user
                    // can retry or close it.
                    Common.dismissDialog();
                    SnackBarHelper.showSnackBar(rl_main, cancelResponse.getMessage());
                }
            }
        } else {
            // A null response gets a fixed message, and the remarks dialog also stays open.
            Common.dismissDialog();
            SnackBarHelper.showSnackBar(rl_main, "Error in closing appointment");
        }

    }

    @Override
    public void onFailure(String response) {
        // The failure text from ApiService is shown as it is, and the remarks dialog stays open
        // for another try.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, response);
    }
}
