/*
 * Runs the home screen shown to a signed-in user and picks the patient panel or the doctor panel
 * from the stored user type. onCreate inflates the dashboard layout into the base drawer's view
 * stub, and initViews binds the views, starts the incoming-call service and wires each tile to
 * open another screen. The profile tiles send a request through ApiService, which reports back to
 * this activity's onSuccess or onFailure. hit_index carries the kind of pending request from
 * callPatientProfile to onSuccess, which casts the body to match. onSuccess then either opens the
 * profile screen with the model and finishes, or, on status 603, clears the login.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMCareBaseDrawerActivity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.CustomBox;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.service.InComingCallService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import io.socket.client.Socket;

import retrofit2.Response;

/**
 * Implements BusinessListener so that the ApiService built in initViews, with this activity as its
 * listener, returns network results to onSuccess and onFailure.
 */
public class DashboardActivity extends VMCareBaseDrawerActivity implements BusinessListener {

    /**
     * Created in initViews with this activity as both context and listener, so every request it
     * sends reports back here.
     */
    ApiService apiService;
    SwipeRefreshLayout swipeRefreshLayout;

    NestedScrollView nestedScrollViewMain;

    RelativeLayout rl_patient;
    LinearLayout ll_dshbrd_visit_doc;
    LinearLayout ll_dshbrd_talk_doc;
    LinearLayout ll_dshbrd_appoint_hist;
    LinearLayout ll_dshbrd_payment_hist;


    RelativeLayout rl_doctor;
    LinearLayout ll_dshbrd_appoint_list;
    LinearLayout ll_dshbrd_upload_doc;
    LinearLayout ll_my_profile;
    LinearLayout ll_my_profile_doc;
    private Context mContext;
    /**
     * Passed to setActionBar together with the capitalised title in initViews.
     */
    private String mToolbarColor = "#994a4a4a";
    // 1 = patient profile request pending, 2 = doctor profile request pending
    int hit_index = 0;
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated into the stub before initViews runs, because
        // ButterKnife.bind looks up the required views in it.
        activityViewStub.setLayoutResource(R.layout.activity_dashboard);
        activityViewStub.inflate();
        mContext = this;
        initViews();
        // bindViews comes after initViews because it uses swipeRefreshLayout, which only
        // ButterKnife.bind fills in.
        bindViews();
    }

    @Override
    protected void initViews() {
        // Fills the view fields through DashboardActivity_ViewBinding. Every view access below
        // depends on this call.
        ButterKnife.bind(this);
        mSocket = VMApplication.getSocket();
        // The socket service connects the signed-in user's socket and listens for calls and notifications.
        startService(new Intent(this, InComingCallService.class));
        apiService = new ApiService(this, this);

        String loggedInUserType = VMCareSettings.getLoggedInUserType();
        // Upper-cases only the first letter, so "patient" gives the title "Patient Profile". The
        // stored type must be non-empty, because substring(0, 1) throws on an empty string.
        loggedInUserType = loggedInUserType.substring(0, 1).toUpperCase() + loggedInUserType.substring(1);
        setActionBar(loggedInUserType + " Profile", mToolbarColor);
        // The match trims and ignores case. Any type other than patient, including doctor, shows
        // the doctor panel and hides the patient panel.
        if (VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            rl_patient.setVisibility(View.VISIBLE);
            rl_doctor.setVisibility(View.GONE);
        } else {
            rl_patient.setVisibility(View.GONE);
            rl_doctor.setVisibility(View.VISIBLE);
        }

        ll_dshbrd_visit_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visit and talk tiles open the same screen. Only the number saved first
                // differs: 1 here and 2 for the talk tile.
                VMCareSettings.saveNavigation(1);
                goToScreen(Search_Loc_Spec_Activity.class);
            }
        });

        ll_dshbrd_talk_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VMCareSettings.saveNavigation(2);
                goToScreen(Search_Loc_Spec_Activity.class);
            }
        });

        ll_dshbrd_appoint_hist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScreen(Patient_Appointment_History_Activity.class);
            }
        });

        ll_dshbrd_payment_hist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScreen(Patient_Payment_History_Activity.class);
            }
        });

        ll_dshbrd_appoint_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves null before opening the list, which replaces any appointment history
                // stored earlier.
                VMCareSettings.saveDoctorAppointmentHistory(null);
                goToScreen(Doctor_Appointment_History_Activity.class);
            }
        });

        // All four profile views make the same call with the stored id, token and type. The type
        // alone decides between the patient request and the doctor request.
        rl_my_profile_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
            }
        });
        rl_my_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
            }
        });
        ll_my_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
            }
        });
        ll_my_profile_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
            }
        });

        ll_dshbrd_upload_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScreen(Patient_List_Activity.class);
            }
        });
        // This view and the upload tile above both open the patient list.
        rl_upload_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScreen(Patient_List_Activity.class);
            }
        });

        // Returning true consumes every touch on the header, including ACTION_DOWN and moves. The
        // drawer slides only when the finger lifts.
        rl_header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == rl_header && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    slideNavigationDrawer();
                }
                return true;
            }
        });

    }

    @Override
    protected void bindViews() {
        // The pull-to-refresh gesture reloads nothing. The listener stops the spinner as soon as
        // it starts.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Shows the progress dialog, then requests the patient or doctor profile. hit_index records
     * which request is pending, so onSuccess can cast the body to the matching model. A type that
     * is neither shows no dialog and sends no request.
     */
    public void callPatientProfile(String login_id, String token, String login_type) {
        if (login_type.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(this);
            // hit_index is set before the request goes out so that it is already in place when
            // onSuccess reads it.
            hit_index = 1;
            apiService.callPatientProfile(login_id, token);
        } else if (login_type.trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
            Common.showProgressDialog(this);
            hit_index = 2;
            apiService.callDoctorProfile(login_id, token);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notification icon opens the notification list. Every item, this one included, is
        // still passed to super.
        if (item.getItemId() == R.id.action_notification) {
            goToScreen(Notification_List_Activity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Always shows the exit dialog in place of the default back behaviour, and never calls
        // super.
        CustomBox.exitDialog((Activity) mContext);
    }

    @Override
    public void onSuccess(Response response) {
        // Dismisses the progress dialog from callPatientProfile first, whatever the outcome.
        Common.dismissDialog();
        if (response != null) {
            // With hit_index 0, when no profile request has come from this activity, a non-null
            // response only dismisses the dialog.
            if (hit_index == 1) {
                PatientProfile patientProfile = (PatientProfile) response.body();
                // Status 603 means the session has logged out: no profile screen opens, and OK signs
                // the user out as in the doctor case.
                if (patientProfile.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Overwrites the stored login details with empty strings and a
                                    // 0.
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    // Returns to sign-in and then disconnects the shared
                                    // application socket.
                                    backToScreen(Sign_in_Activity.class);
                                    VMApplication.mSocket.disconnect();
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    // The profile travels as a Serializable under "DATA". finish() removes the
                    // dashboard, so going back from the profile screen does not return here.
                    Intent intent = new Intent(this, Patient_Profile_Activity.class);
                    Bundle myDataBundle = new Bundle();
                    myDataBundle.putSerializable("DATA", patientProfile);
                    intent.putExtras(myDataBundle);
                    startActivity(intent);
                    finish();
                }
            } else if (hit_index == 2) {
                DoctorProfile doctorProfile = (DoctorProfile) response.body();
                // A 603 for a doctor is handled like the patient case: confirming signs the user out.
                if (doctorProfile.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    backToScreen(Sign_in_Activity.class);
                                    VMApplication.mSocket.disconnect();
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    Intent intent = new Intent(this, Doctor_Profile_Activity.class);
                    Bundle myDataBundle = new Bundle();
                    myDataBundle.putSerializable("DATA", doctorProfile);
                    intent.putExtras(myDataBundle);
                    startActivity(intent);
                    finish();
                }
            }


        } else {
            // A null response gets a generic message in place of a profile screen.
            SnackBarHelper.showSnackBar(swipeRefreshLayout, "Error in fetching profile");
        }
    }

    @Override
    public void onFailure(String error) {
        // The same dialog dismissal as onSuccess, then the error text is shown in a snackbar
        // anchored to swipeRefreshLayout.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(swipeRefreshLayout, error);
    }
}
