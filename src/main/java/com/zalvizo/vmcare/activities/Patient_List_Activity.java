/*
 * Shows the signed-in user's list of patient appointments and lets them start a video or voice
 * call for a due appointment, or close an appointment. Every server request goes through
 * ApiService, and its results return through onSuccess or onFailure, which choose the handling by
 * hit_index: 1 for the list, 4 for call signing, 5 for the profile and 6 for closing. Because of
 * that, hit_index must be set just before each request is sent. A 603 status in any of these
 * responses is treated as a lost session: the saved login is blanked, the socket is disconnected
 * and the user is sent to sign-in. Starting a call emits a "calling" socket message, resets
 * connect_flag and builds the call through initCall. The SDK then asks eventsListener to sign a
 * token, which is routed through callGalrinexSigner, and the signed key is handed back to
 * Galrinex.authorize in onSuccess.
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
import com.zalvizo.vmcare.adapters.PatientListCallAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentClose;
import com.zalvizo.vmcare.models.AppointmentCloseResponse;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.GalrinexSigner;
import com.zalvizo.vmcare.models.GalrinexSignerResponse;
import com.zalvizo.vmcare.models.PatientListResponse;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.galrinex.sdk.Galrinex;
import com.galrinex.sdk.model.CallEndReason;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves both as the ApiService callback target (see the constructor call in initViews) and as the
 * row listener of PatientListCallAdapter.
 */
public class Patient_List_Activity extends VMBaseActivity implements AppView, BusinessListener
{

    // Views are bound by Patient_List_Activity_ViewBinding
    TextView tv_no_records;


    RecyclerView rv_spec;

    Toolbar toolbar;

    RelativeLayout rl_main;

    LinearLayout ll_footer_calendar;

    LinearLayout ll_footer_profile;

    LinearLayout ll_footer_home;

    LinearLayout ll_footer_emr;

    LinearLayout ll_footer_help;

    /**
     * Records which request is outstanding so that onSuccess knows which type to cast the response
     * body to; the starting value 0 matches no branch there.
     */
    int hit_index = 0;

    ApiService apiService;

    /**
     * Holds the very list object given to the adapter, so removing an item from it and calling
     * notifyDataSetChanged updates the shown rows.
     */
    List<PatientListResponse.Data> doctorList;


    /**
     * Row last passed to onSelect; it is read later by the asynchronous paths (signing,
     * missed-call reporting, removal after a close), so it must be set before any of those run.
     */
    PatientListResponse.Data doctorListResponse;
    PatientListCallAdapter docListAdapter;

    int pos = 0;
    /**
     * Cleared when signing starts and set to the signed key when the signer returns 200.
     */
    String grev_token = "";
    String appoint_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list);

        // Must run before initViews, because the click listeners there are attached to fields that
        // ButterKnife fills in.
        ButterKnife.bind(this);

        initViews();

    }

    public void initViews() {

        /**
         * Setting the actionbar to our custom toolbar
         * */

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Returns the toolbar that was just installed, so the title and up button below apply to
        // it.
        ActionBar actionBar = getSupportActionBar();

        /**
         * Setting the custom font theme to Activity Title
         * */

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.patient_list));

        /**
         * ActionBar Custom Span to Title Typeface
         * */

        SS.setSpan(new CustomTypefaceSpan("", typeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        actionBar.setTitle(SS);

        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
        // finishing the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The activity is passed both as context and as the listener that receives onSuccess and
        // onFailure.
        apiService = new ApiService(this, this);


        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null check comes before trim. Doctors go to the doctor history and everyone
                // else to the patient history; both branches finish this screen so it is not left
                // on the back stack.
                if (VMCareSettings.getLoggedInUserType()!=null&&VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)){
                    Intent in1 = new Intent(Patient_List_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(in1);
                    finish();
                }else{
                    Intent in1 = new Intent(Patient_List_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(in1);
                    finish();
                }

            }
        });

        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Patient_List_Activity.this, DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so the dashboard
                // becomes the only screen.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
            }
        });

        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // callPatientProfile acts only for doctors, so for other user types this tap shows
                // nothing.
                if (Common.isNetworkAvailable(Patient_List_Activity.this)) {
                    callPatientProfile(VMCareSettings.getLoggedInUserID(),VMCareSettings.getJWTToken(),VMCareSettings.getLoggedInUserType());
                } else {

                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));

                }

            }
        });

        ll_footer_emr.setVisibility(View.GONE);

        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The list is fetched once, during setup, and only when a network is available.
        if (Common.isNetworkAvailable(Patient_List_Activity.this)) {
            callPatientList(VMCareSettings.getLoggedInUserID(),
                    VMCareSettings.getJWTToken());
        } else {

            SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));

        }

    }

    /**
     * Expects a non-null userType because trim is called on it directly. Only the doctor profile
     * is requested, and the progress dialog is shown before the call so onSuccess can dismiss it.
     */
    public void callPatientProfile(String patient_id, String token, String userType) {
        if (userType.trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)){
            Common.showProgressDialog(this);
            hit_index = 5;
            apiService.callDoctorProfile(patient_id, token);
        }

    }


    public void callPatientList(String user_id

            , String token) {
        // Set before the request so the response is cast to PatientListResponse in onSuccess.
        hit_index = 1;
        Common.showProgressDialog(this);

        apiService.callListofPatients(user_id, token);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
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
    public void onSuccess(Response response) {
        // The cast below only holds because hit_index was set to 1 together with the list request.
        if (hit_index == 1) {
            PatientListResponse pte = (PatientListResponse) response.body();

            // 603 means the session has ended. The non-cancelable dialog's OK button overwrites
            // the stored login with blanks and 0, opens sign-in as the new task root and
            // disconnects the shared socket.
            if (pte.getStatusCode() == 603) {
                Common.dismissDialog();

                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        VMCareSettings.saveLoginDetails("", "",
                                                "", "", "", "", "", 0,
                                                "","");
                                        Intent in = new Intent(Patient_List_Activity.this, Sign_in_Activity.class);
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(in);

                                        VMApplication.mSocket.disconnect();
                                        dialog.cancel();

                                    }
                                }
                        ).show();


            } else if (pte.getStatusCode() == 200) {
                Common.dismissDialog();

                List<PatientListResponse.Data> data = pte.getData();
                doctorList = new ArrayList<PatientListResponse.Data>();
                doctorList = data;

                // An empty list shows the no-records text in place of the recycler.
                if (doctorList.size() > 0) {

                    // The adapter receives doctorList itself, which the close flow later relies on
                    // when it removes a row.
                    docListAdapter = new PatientListCallAdapter(this, doctorList);
                    docListAdapter.setOnRowItemSelectedListener(this);

                    rv_spec.setAdapter(docListAdapter);
                    rv_spec.setHasFixedSize(true);
                    rv_spec.setLayoutManager(new LinearLayoutManager(Patient_List_Activity.this));

                    tv_no_records.setVisibility(View.GONE);
                    rv_spec.setVisibility(View.VISIBLE);
                } else {
                    tv_no_records.setVisibility(View.VISIBLE);
                    rv_spec.setVisibility(View.GONE);
                }

            } else {

                Common.dismissDialog();
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching patients");
            }

        } else if (hit_index == 5) {
            // Dismissed before the status is checked, so the dialog closes on every outcome.
            Common.dismissDialog();

            DoctorProfile loginDetails = (DoctorProfile) response.body();
            if (loginDetails.getStatusCode() == 603) {


                new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        VMCareSettings.saveLoginDetails("", "",
                                                "", "", "", "", "", 0,
                                                "","");
                                        backToScreen(Sign_in_Activity.class);


                                        VMApplication.mSocket.disconnect();
                                        dialog.cancel();

                                    }
                                }
                        ).show();

            }else{
                // Every status other than 603 opens the profile screen, passing the whole response
                // as a Serializable under the key DATA, and then this screen finishes.
                Intent in1 = new Intent(this, Doctor_Profile_Activity.class);

                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("DATA", loginDetails);
                in1.putExtras(bundle2);

                startActivity(in1);

                finish();
            }


        }else if (hit_index == 4) {

            // No dismissDialog here, because callGalrinexSigner never shows a progress dialog.
            GalrinexSignerResponse gtr = (GalrinexSignerResponse) response.body();

            // The SDK's authorization is reset with an empty token before the logout dialog
            // appears.
            if (gtr.getStatusCode() == 603) {

                Galrinex.Companion.authorize("");


                new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        VMCareSettings.saveLoginDetails("", "",
                                                "", "", "", "", "", 0,
                                                "","");
                                        backToScreen(Sign_in_Activity.class);


                                        VMApplication.mSocket.disconnect();
                                        dialog.cancel();

                                    }
                                }
                        ).show();

            } else if (gtr.getStatusCode() == 200) {

                // The server's key answers the SDK's earlier requestToSignApiAuthToken request.
                grev_token = gtr.getGalrinexKey();


                Galrinex.Companion.authorize(grev_token);

            } else {

                // Any other status also resets authorization, and the server's message is shown.
                Galrinex.Companion.authorize("");
                SnackBarHelper.showSnackBar(rl_main, gtr.getMessage());
            }
        } else if (hit_index == 6) {
            AppointmentCloseResponse ltr = (AppointmentCloseResponse) response.body();
            // Dismissed first so the dialog closes whatever the status turns out to be.
            Common.dismissDialog();
            if (ltr.getStatusCode() == 603) {


                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        VMCareSettings.saveLoginDetails("", "",
                                                "", "", "", "", "", 0,
                                                "","");
                                        Intent in = new Intent(Patient_List_Activity.this, Sign_in_Activity.class);
                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(in);

                                        VMApplication.mSocket.disconnect();
                                        dialog.cancel();

                                    }
                                }
                        ).show();


            } else if (ltr.getStatusCode() == 200) {

                // The row chosen in onSelect with type 5 is removed from the shared list
                // (List.remove uses equals), and the adapter is told to redraw. Once the last row
                // is gone, the no-records text replaces the list.
                if (doctorListResponse != null) {
                    doctorList.remove(doctorListResponse);
                    docListAdapter.notifyDataSetChanged();
                    if (doctorList.isEmpty()) {
                        tv_no_records.setVisibility(View.VISIBLE);
                        rv_spec.setVisibility(View.GONE);
                    }

                } else {

                    SnackBarHelper.showSnackBar(rl_main, "Error while closing appointment");

                }


            } else {
                Common.dismissDialog();

                SnackBarHelper.showSnackBar(rl_main, ltr.getMessage());
            }

        }



    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void gpsServiceStatus(String state) {

    }

    @Override
    public void gpsLocation(Location location) {

    }

    @Override
    public void onFailure(String message) {
        // The signer request never shows a progress dialog, so this branch only resets the SDK's
        // authorization; every other request has a dialog to dismiss.
        if (hit_index == 4) {

            Galrinex.Companion.authorize("");

            SnackBarHelper.showSnackBar(rl_main, message);
        } else {

            Common.dismissDialog();

            SnackBarHelper.showSnackBar(rl_main, message);


        }
    }

    @Override
    public void onSelect(int pos) {

    }

    @Override
    public void onSelect(Object currentItem, int type) {
        // Stored before branching because later callbacks (signing, callEnd, the close response)
        // read this field.
        doctorListResponse = (PatientListResponse.Data) currentItem;

        // Type 0 starts a video call, type 1 a voice call and type 5 closes the appointment; any
        // other type only records the row.
        if (type == 0) {
            // A call may start only when compareDates returns true for the current time formatted
            // as "MM-dd-yyyy hh:mm aaa" and the appointment date formatted by getFormatedDate1.
            if (Common.compareDates(Common.getCurrentDate("MM-dd-yyyy hh:mm aaa"), Common.getFormatedDate1(doctorListResponse.getAppointmentDate()))) {
                if (Common.isNetworkAvailable(this)) {

                    try {

                        // Other parties are told through the socket that a call is starting. A
                        // JSON error is only logged, and the call still goes ahead.
                        JSONObject jo = new JSONObject();
                        jo.put("status", "calling");
                        jo.put("appointmentId", doctorListResponse.getAppointmentId());
                        jo.put("callerid", VMCareSettings.getLoggedInUserID());
                        VMApplication.mSocket.emit("message", jo);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reset so that callEnd can tell whether this particular call was ever
                    // established.
                    connect_flag = false;
                    initCall(true, doctorListResponse.getAppointmentId());

                } else {

                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));

                }
            } else {
                // The formatted appointment time is appended directly after the message, with no
                // space in between.
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Appointment is not due yet, Please wait till appointment time" + Common.getFormatedDate1(doctorListResponse.getAppointmentDate()));

            }
        } else if (type == 1) {

            if (Common.compareDates(Common.getCurrentDate("MM-dd-yyyy hh:mm aaa"), Common.getFormatedDate1(doctorListResponse.getAppointmentDate()))) {
                if (Common.isNetworkAvailable(this)) {

                    try {

                        JSONObject jo = new JSONObject();
                        jo.put("status", "calling");
                        jo.put("appointmentId", doctorListResponse.getAppointmentId());
                        jo.put("callerid", VMCareSettings.getLoggedInUserID());
                        VMApplication.mSocket.emit("message", jo);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    connect_flag = false;
                    initCall(false, doctorListResponse.getAppointmentId());
                } else {

                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));

                }
            } else {
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Appointment is not due yet, Please wait till appointment time" + Common.getFormatedDate1(doctorListResponse.getAppointmentDate()));

            }


        } else if (type == 5){
            // Set here because callCloseAppointment does not set hit_index itself; without this
            // line the response would go to the wrong branch.
            hit_index = 6;
            appoint_id = doctorListResponse.getAppointmentId();

            // The close request carries the appointment id and an empty comment.
            AppointmentClose ac = new AppointmentClose();

            ac.setAppointmentId(doctorListResponse.getAppointmentId());
            ac.setComment("");

            callCloseAppointment(ac, VMCareSettings.getJWTToken());
        }
    }

    /**
     * Receives SDK events for calls started through initCall, which registers this listener on the
     * builder.
     */
    private Galrinex.EventsListener eventsListener = new Galrinex.EventsListener() {
        @Override
        public void requestToSignApiAuthToken(String apiAuthToken) {
            // Forwards the SDK's token to the backend together with the user's JWT; the signed key
            // comes back in onSuccess under hit_index 4.
            callGalrinexSigner( apiAuthToken, VMCareSettings.getJWTToken());
        }

        @Override
        public void callEstablished(String code) {
            connect_flag = true;
        }

        @Override
        public void callEnd(Intent intent, boolean isInForeground) {

            // The call ended without ever connecting: report it as missed
            if (!connect_flag) {
                try {

                    JSONObject jo = new JSONObject();
                    jo.put("status", "missedcall");
                    jo.put("appointmentId", doctorListResponse.getAppointmentId());
                    jo.put("callerid", VMCareSettings.getLoggedInUserID());

                    VMApplication.mSocket.emit("message", jo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reads the end details the same way onActivityResult does.
            parseCallExtras(intent);
        }

        @Override
        public void recordingStateChanged(boolean us, boolean them) {

        }

        @Override
        public void recordingFilename(String filename) {

        }

        @Override
        public void callInit(boolean videoCall, String code) {

        }
    };

    /**
     * Goes from false to true in callEstablished; onSelect resets it before each call.
     */
    boolean connect_flag = false;


    /**
     * Passed to the call builder and checked in onActivityResult to recognize the call screen's
     * result.
     */
    private static final int REQUEST_CALL = 1;

    /**
     * Builds and launches a call whose call code is the appointment id. Chat vibration is turned
     * off and chat stays enabled through the extras bundle.
     */
    private void initCall(Boolean videoCall, String appointment_id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("galrinex.VIBRATE_IN_CHAT", false);
        bundle.putBoolean("galrinex.DISABLE_CHAT", false);

        Galrinex.Builder gruvee = new Galrinex.Builder(this)
                .callCode(appointment_id)
                .videoCall(videoCall)
                .clientId("YOUR_GALRINEX_CLIENT_ID")
                .requestCode(REQUEST_CALL)
                .otherExtras(bundle)
                .eventsListener(eventsListener);

        // build returns a status string, and every case, including the default, only breaks, so
        // the outcome leads to no action here.
        switch (gruvee.build()) {
            case "missing_credentials":
                break;
            case "user_offline":
                break;
            case "missing_call_code":
                break;
            case "invalid_call_code":
                break;
            default:
                break;
        }
    }


    /**
     * Posts the token as text/plain and returns the response body as a string. execute blocks, so
     * this must not be called on the main thread, where Android rejects network access.
     */
    private String signToken(String token) throws IOException {
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain");

        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, token);

        Request request = new Request.Builder()
                .url("https://api-demo.galrinex.com/signer")
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();
        return client
                .newCall(request)
                .execute()
                .body()
                .string();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for this request code, with RESULT_OK and a non-null intent, is parsed.
        if (requestCode == REQUEST_CALL && resultCode == RESULT_OK && data != null) {
            parseCallExtras(data);
        }
    }

    /**
     * The int extras fall back to 0 when they are missing; the end-reason switch has only a
     * default branch.
     */
    private void parseCallExtras(Intent data) {
        CallEndReason endReason = (CallEndReason) data.getSerializableExtra("galrinex.CALL_END_REASON");
        String callCode = data.getStringExtra("galrinex.CALL_CODE");
        String transcription = data.getStringExtra("galrinex.LEFT_MESSAGE_TO");
        int callDurationSec = data.getIntExtra("galrinex.CALL_DURATION", 0);
        int messagesCount = data.getIntExtra("galrinex.MESSAGES_SENT", 0);

        switch (endReason) {
            default:
                break;
        }
    }


    public void callGalrinexSigner(String gtoken, String token) {

        // The old key is cleared and hit_index is set to 4 before the request, so onSuccess and
        // onFailure take the signer branches. No progress dialog is shown here.
        grev_token = "";
        hit_index = 4;
        GalrinexSigner gb = new GalrinexSigner();
        // doctorListResponse must already be set by onSelect, and its appointment id must be
        // numeric: for example "42" becomes 42, while a non-numeric id makes parseInt throw
        // NumberFormatException.
        gb.setAppointmentId(Integer.parseInt(doctorListResponse.getAppointmentId()));
        gb.setGalrinexToken(gtoken);
        // The device time zone is sent as its ID, for example "Europe/Berlin".
        gb.setTimezone(TimeZone.getDefault().getID());

        apiService.callGalrinexSigner(gb, token);


    }

    public void callCloseAppointment(AppointmentClose ac, String token) {

        // Closed again in onSuccess under hit_index 6 or in onFailure; the caller must have set
        // hit_index to 6 already.
        Common.showProgressDialog(this);

        apiService.callCloseAppointment(ac, token);


    }



}
