/*
 * Shows an incoming call and lets the user answer it, decline it, or dismiss an error. Intent
 * extras read in initViews pick the panel and supply the caller's details. Answering starts a
 * Galrinex call keyed by the appointment id. When Galrinex asks for a signed token,
 * callGalrinexSigner posts it with the stored JWT through ApiService, and onSuccess or onFailure
 * then hands Galrinex either the returned key or an empty string. Call-end reports arrive through
 * the events listener or onActivityResult, and parseCallExtras reads both.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.GalrinexSigner;
import com.zalvizo.vmcare.models.GalrinexSignerResponse;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.galrinex.sdk.Galrinex;
import com.galrinex.sdk.model.CallEndReason;

import java.io.IOException;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen shown for an incoming call. The intent's "status" picks the panel: 200 shows the caller
 * panel, and anything else shows an error panel with "message". The activity also receives the
 * backend's signing result for Galrinex.
 */
public class InComingCallActivity extends VMBaseActivity implements BusinessListener {
    /**
     * Request code given to the Galrinex builder; onActivityResult reads only results that carry
     * it.
     */
    private static final int REQUEST_CALL = 1;
    ImageView iv_landing_page_1;
    TextView tv1, tv_error;
    LinearLayout ll_answer, ll_decline;
    RelativeLayout rl_main, rl_call, rl_error;
    Button btn_ok;
    /**
     * These are filled from the intent only when status is 200. callerid goes back over the socket
     * on decline, and callType picks a voice or video call on answer.
     */
    String callerid = "", callType = "", avatar = "", firstname = "", lastname = "";
    /**
     * grev_token holds the key from the last successful signer reply; message is the text shown on
     * the error panel.
     */
    String grev_token = "", message = "";
    /**
     * appointmentId is both the call code on answer and the id sent to the signer; status also
     * decides what the OK button does.
     */
    int appointmentId = 0, status = 0;
    ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_incoming_call);

        // Binding must come before initViews, which reads the bound views straight away.
        ButterKnife.bind(this);
        initViews();
    }

    public void initViews() {
        // Created before any listener can fire, so callGalrinexSigner can use it. The activity
        // implements BusinessListener, and its onSuccess and onFailure below handle the signer's
        // reply.
        apiService = new ApiService(this, this);
        // A missing status extra reads as 0, which falls through to the error panel.
        status = getIntent().getIntExtra("status", 0);
        if (status == 200) {
            rl_call.setVisibility(View.VISIBLE);
            rl_error.setVisibility(View.GONE);
            appointmentId = getIntent().getIntExtra("appointmentId", 0);
            callerid = getIntent().getStringExtra("callerid");
            callType = getIntent().getStringExtra("callType");
            avatar = getIntent().getStringExtra("avatar");
            firstname = getIntent().getStringExtra("firstname");
            lastname = getIntent().getStringExtra("lastname");
            imageLoader.displayImage(avatar, iv_landing_page_1, options);
            // firstname and lastname must be present, because a missing extra gives null and
            // toUpperCase throws. Example: 'abc' and 'xyz' display as 'ABC XYZ'.
            tv1.setText(firstname.toUpperCase() + " " + lastname.toUpperCase());
        } else {
            rl_call.setVisibility(View.GONE);
            rl_error.setVisibility(View.VISIBLE);
            message = getIntent().getStringExtra("message");
            // With the caller panel gone, the answer and decline views are not shown, so in this
            // state only OK can be pressed.
            tv_error.setText(message);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 603 means the session was logged out. Galrinex authorization and login details are
                // cleared, sign-in is shown and the socket is closed. Any other status only clears
                // Galrinex authorization and closes the screen.
                if (status == 603) {
                    Galrinex.Companion.authorize("");
                    VMCareSettings.saveLoginDetails("","","","","","","",0,"","");
                    backToScreen(Sign_in_Activity.class);
                    finish();
                    VMApplication.mSocket.disconnect();
                } else {
                    Galrinex.Companion.authorize("");
                    finish();
                }
            }
        });
        ll_answer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps the gesture on this view so ACTION_UP
                // arrives, which means the call starts only when the finger is released.
                if (v == ll_answer && event.getAction() == MotionEvent.ACTION_UP) {
                    if (Common.isNetworkAvailable(InComingCallActivity.this)) {
                        // callType must be non-null here. Example: ' Video ' trims to 'Video' and
                        // matches, giving a video call, while 'audio' or '' gives a voice call.
                        boolean sendVideo = callType.trim().equalsIgnoreCase("video");
                        // The appointment id serves as the Galrinex call code.
                        initCall(sendVideo, String.valueOf(appointmentId));
                    } else {
                        SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                    }
                }
                return true;
            }
        });
        ll_decline.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Emits a JSON object holding status rejectcall and the caller id as a message
                // event on the shared socket. If a put fails, the exception skips finish and the
                // screen stays open.
                if (v == ll_decline && event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("status", "rejectcall");
                        object.put("callerid", callerid);
                        VMApplication.mSocket.emit("message", object);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    public void callGalrinexSigner(String grev_token, String jwtToken) {
        // The parameter of the same name shadows this field and carries Galrinex's token into the
        // request. The field itself only receives the new key in onSuccess.
        this.grev_token = "";
        GalrinexSigner galrinexSigner = new GalrinexSigner();
        galrinexSigner.setAppointmentId(appointmentId);
        galrinexSigner.setGalrinexToken(grev_token);
        // Sends the device's zone id, for example 'America/New_York', not a numeric offset.
        galrinexSigner.setTimezone(TimeZone.getDefault().getID());
        apiService.callGalrinexSigner(galrinexSigner, jwtToken);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without emitting the rejectcall message that decline sends.
        finish();
    }

    private void initCall(boolean videoCall, String to) {
        // Extra call settings, passed to Galrinex via otherExtras
        Bundle extraSettings = new Bundle();
        extraSettings.putBoolean("galrinex.VIBRATE_IN_CHAT", false);
        extraSettings.putBoolean("galrinex.DISABLE_CHAT", false);

        // callCode is the appointment id as text, so appointment 42 becomes '42'. requestCode ties
        // the finished call to onActivityResult, and eventsListener receives the call callbacks.
        String result = new Galrinex.Builder(this)
                .callCode(to)
                .videoCall(videoCall)
                .clientId("YOUR_GALRINEX_CLIENT_ID")
                .requestCode(REQUEST_CALL)
                .otherExtras(extraSettings)
                .eventsListener(eventsListener)
                .build();

        switch (result) {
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
     * Kept in a field so the same listener goes to each build call. callEnd and
     * requestToSignApiAuthToken are the only callbacks with a body.
     */
    private Galrinex.EventsListener eventsListener = new Galrinex.EventsListener() {
        @Override
        public void callInit(boolean videoCall, String callCode) {
        }

        @Override
        public void callEstablished(String callCode) {
        }

        /*
         * Fired when the call ends.
         */
        @Override
        public void callEnd(Intent callReport, boolean isInForeground) {
            // finish() only schedules the activity's end, so parseCallExtras still runs on the
            // report straight after it.
            finish();

            parseCallExtras(callReport);
        }

        /*
         * Sends the token to the backend for signing; the signed token is passed
         * to Galrinex in onSuccess().
         */
        @Override
        public void requestToSignApiAuthToken(String token) {
            // token is the one Galrinex wants signed. The signed key reaches Galrinex through
            // authorize() in onSuccess.
            callGalrinexSigner(token, VMCareSettings.getJWTToken());
        }

        @Override
        public void recordingStateChanged(boolean us, boolean them) {
        }

        @Override
        public void recordingFilename(String filename) {
        }
    };

    private String signToken(String token) throws IOException {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("text/plain"), token);

        Request request = new Request.Builder()
                .url("https://api-demo.galrinex.com/signer")
                .post(requestBody)
                .build();

        return new OkHttpClient().newCall(request)
                .execute()
                .body()
                .string();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished call with RESULT_OK and a non-null report is parsed. Other request codes
        // and cancelled results are ignored.
        if (requestCode == REQUEST_CALL) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    parseCallExtras(data);
                }
            }
        }
    }

    private void parseCallExtras(Intent callReport) {
        // The report must carry galrinex.CALL_END_REASON, because switching on a null enum throws
        // NullPointerException.
        CallEndReason reason = (CallEndReason) callReport.getSerializableExtra("galrinex.CALL_END_REASON");
        // Missing string extras give null and missing int extras default to 0, so a report without
        // a duration reads as 0.
        String callCode = callReport.getStringExtra("galrinex.CALL_CODE");
        String leftMessageTo = callReport.getStringExtra("galrinex.LEFT_MESSAGE_TO");
        int callDuration = callReport.getIntExtra("galrinex.CALL_DURATION", 0);
        int messagesSent = callReport.getIntExtra("galrinex.MESSAGES_SENT", 0);

        switch (reason) {
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Response response) {
        // The body is cast to GalrinexSignerResponse. Its status codes follow the intent's
        // convention: 603 means logged out, and 200 means success carrying the key.
        GalrinexSignerResponse refreshResponse = (GalrinexSignerResponse) response.body();
        // The body must be non-null, or this line throws before any status is checked. On 603,
        // authorization is reset first, so Galrinex holds no key while the dialog waits.
        if (refreshResponse.getStatusCode() == 603) {
            Galrinex.Companion.authorize("");
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext,R.style.AppCompatAlertDialogStyle);
            builder1.setTitle("Alert..!");
            builder1.setMessage("Oops you have logged out..!");
            // Not cancelable, so the dialog can be left only through OK, which clears login
            // details, returns to sign-in and disconnects the socket.
            builder1.setCancelable(false);
            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            VMCareSettings.saveLoginDetails("","","","","","","",0,"","");
                            backToScreen(Sign_in_Activity.class);
                            VMApplication.mSocket.disconnect();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else if (refreshResponse.getStatusCode() == 200) {
            grev_token = refreshResponse.getGalrinexKey();
            // Galrinex gets the real key only on a 200. The 603 branch and the remaining branch pass
            // an empty string instead.
            Galrinex.Companion.authorize(grev_token);
        } else {
            // Any status other than 603 or 200, for example 500, lands here and shows the
            // backend's message on the root layout.
            Galrinex.Companion.authorize("");
            SnackBarHelper.showSnackBar(rl_main, refreshResponse.getMessage());
        }
    }

    @Override
    public void onFailure(String message) {
        // A failed request resets authorization in the same way a non-200 reply does, and shows
        // the failure text on the root layout.
        Galrinex.Companion.authorize("");
        SnackBarHelper.showSnackBar(rl_main, message);
    }
}
