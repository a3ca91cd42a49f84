/*
 * Runs the sign-in screen: it validates the email and password, sends the login request through
 * ApiService, and routes the user according to the reply. Each request sets hit_index first, so
 * the shared onSuccess callback knows which model to cast the response body to and what to do with
 * it. After a successful login the user goes to payment if a stored navigation flag is 1, and to
 * the dashboard otherwise. The login details are then saved in VMCareSettings. A 602 status code
 * offers to resend a verification mail, which is a second request handled by the same callback.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.models.SignInData;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.models.VerificationResponse;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import retrofit2.Response;

public class Sign_in_Activity extends VMBaseActivity implements View.OnClickListener, BusinessListener {

    /**
     * These view fields are filled by ButterKnife.bind through Sign_in_Activity_ViewBinding, and
     * they stay null until onCreate has called bind.
     */
    EditText et_email_id,et_password;
    TextView tv_forgot_password;
    Toolbar toolbar;
    Button btn_sign_in;
    RelativeLayout rl_sign_up,rl_main;
    ApiService apiService;
    /**
     * Shows which request the next onSuccess or null response belongs to: 1 is login and 2 is the
     * verification mail. Branches also exist for 3, which reads a notifications reply. It starts
     * at 0, so a callback that arrives before any request matches no branch.
     */
    int hit_index=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Binding has to come before initViews, because initViews attaches listeners to
        // tv_forgot_password, rl_sign_up and btn_sign_in.
        ButterKnife.bind(this);
        initViews();
    }


    public void initViews() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        apiService = new ApiService(this, this);
        ActionBar actionBar = getSupportActionBar();
        // Builds the title as a span over the whole string, so the action bar shows it in the
        // semi-bold font asset named by a string resource.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.semi_bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.signin));
        SS.setSpan(new CustomTypefaceSpan("", font), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        tv_forgot_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener acts only on ACTION_UP, so one tap opens the screen once. Returning
                // true consumes every touch event, so the view's normal click handling never runs.
                if (v == tv_forgot_password) {
                    if ((event.getAction() == MotionEvent.ACTION_UP)) {
                        Intent in = new Intent(Sign_in_Activity.this, Forgot_Pswrd_Activity.class);
                        startActivity(in);
                    }
                }
                return true;
            }
        });

        rl_sign_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == rl_sign_up) {
                    if ((event.getAction() == MotionEvent.ACTION_UP)) {
                        // Stores navigation value 2 before opening sign-up. Value 1 is the one
                        // that sends a later successful login to payment.
                        VMCareSettings.saveNavigation(2);
                        Intent in = new Intent(Sign_in_Activity.this, Sign_up_Activity.class);
                        startActivity(in);
                    }
                }
                return true;
            }
        });

        // Only the sign-in button uses the activity's onClick. The other two views react to raw
        // touches instead.
        btn_sign_in.setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen. The call still falls through to super so the
        // base class sees the item.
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
    public void onClick(View view) {
        if (view == btn_sign_in) {
            // The request is built only when validation passes. hit_index is set to 1 before
            // callLogin so the reply is read as a SignInResponse. Offline, nothing is sent and
            // hit_index keeps its old value.
            if(validate()) {
                SignInData signInData=new SignInData();
                // The email and password are sent as typed, without trimming, even though validate
                // trims them when it checks them.
                signInData.setEmail(et_email_id.getText().toString());
                signInData.setPassword(et_password.getText().toString());
                if(Common.isNetworkAvailable(Sign_in_Activity.this)) {
                    hit_index=1;
                    callLogin(signInData);
                }else{
                    SnackBarHelper.showSnackBarWithoutAction(rl_main,getResources().getString(R.string.no_internet_connection_available));
                }
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure: empty email, then email format,
     * then empty password. The failing field gets an error and the focus. For example, "   " trims
     * to length 0 and fails the first check, while "user" with no @ fails the
     * Patterns.EMAIL_ADDRESS match.
     */
    public boolean validate(){
        boolean val=false;

        if(et_email_id.getText().toString().trim().length()==0){
            et_email_id.setError("Please enter email id");
            et_email_id.requestFocusFromTouch();
            et_email_id.requestFocus();
        }else if(!Patterns.EMAIL_ADDRESS.matcher(et_email_id.getText().toString().trim()).matches()){
            et_email_id.setError("Please enter valid email id");
            et_email_id.requestFocusFromTouch();
            et_email_id.requestFocus();
        }else if(et_password.getText().toString().trim().length()==0){
            et_password.setError("Please enter password");
            et_password.requestFocusFromTouch();
            et_password.requestFocus();
        }else{
            val=true;
        }
        return val;
    }

    /**
     * Shows the progress dialog before the call. Every onSuccess path for login and verification,
     * and onFailure, dismisses it again.
     */
    public void callLogin(SignInData signInData){
        Common.showProgressDialog(this);
        apiService.callLogin(signInData);
    }

    /**
     * Unlike the login and verification calls, this one shows no progress dialog, and it does not
     * set hit_index itself.
     */
    public void callUserNotifications(String userId,String jwt){
        apiService.callUserNotifications(userId,jwt);
    }

    public void callUserVerification(String data){
        Common.showProgressDialog(this);
        apiService.callUserVerification(data);
    }

    @Override
    public void onSuccess(Response response) {

        Log.e("nav",""+VMCareSettings.getNavigation());
        // A null response is handled at the bottom with an error message chosen by hit_index.
        if(response!=null) {
            if (hit_index == 1) {
                SignInResponse signInResponse = (SignInResponse) response.body();
                if (signInResponse.getData() != null) {
                    // Only navigation value 1 takes the booking path. A doctor account is stopped
                    // with a snackbar whose action leads to DashboardActivity. Any other account
                    // type stores 1 again and opens Payment_Activity.
                    if(VMCareSettings.getNavigation()>0 && VMCareSettings.getNavigation() == 1) {
                        Common.dismissDialog();
                        if (signInResponse.getData().getuserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                            SnackBarHelper.showSnackBarWithAction(rl_main, "You are signed up as doctor so you cant book an appointment", Sign_in_Activity.this, DashboardActivity.class, null, null);
                        } else {
                            VMCareSettings.saveNavigation(1);
                            Intent homeIntent = new Intent(Sign_in_Activity.this, Payment_Activity.class);
                            startActivity(homeIntent);
                        }
                    }else{
                        Common.dismissDialog();
                        Intent homeIntent = new Intent(Sign_in_Activity.this, DashboardActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this screen and everything
                        // below it, so pressing back from the dashboard does not return to
                        // sign-in.
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homeIntent);
                    }
                    // Stores the user id, JWT, type, email, name, picture, profile status, phone
                    // and the password as typed. This runs for both the payment path and the
                    // dashboard path, but not for the doctor case.
                    VMCareSettings.saveLoginDetails(signInResponse.getData().getUserID(), signInResponse.getData().getJWT(), signInResponse.getData().getuserType(), signInResponse.getData().getuseremail(), signInResponse.getData().getUsername().getfirstname(), signInResponse.getData().getUsername().getLastname(), signInResponse.getData().getprofilepic(), signInResponse.getData().getprofilestatus(),et_password.getText().toString(),signInResponse.getData().getUserPhoneNumber());
                } else {
                    Common.dismissDialog();
                    // Login data is null here. Status 602 means the account is unverified, and the
                    // dialog cannot be dismissed by tapping outside it. Any other code only shows
                    // the server's message.
                    if (signInResponse.getStatusCode() == 602) {
                        new AlertDialog.Builder(Sign_in_Activity.this, R.style.AppCompatAlertDialogStyle)
                                .setTitle("Alert..!")
                                .setMessage("Your account is not verified... Click on verify to send verification to your mail..")
                                .setCancelable(false)
                                .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Switches hit_index to 2 before sending, so the
                                        // verification reply is cast to VerificationResponse
                                        // rather than SignInResponse.
                                        hit_index = 2;
                                        callUserVerification(et_email_id.getText().toString());
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    } else {
                        SnackBarHelper.showSnackBar(rl_main,  signInResponse.getMessage());
                    }
                }
            } else if (hit_index == 2) {
                Common.dismissDialog();
                VerificationResponse verificationResponse=(VerificationResponse) response.body();
                if(verificationResponse!=null) {
                    SnackBarHelper.showSnackBar(rl_main, verificationResponse.getMessage());
                }else{
                    SnackBarHelper.showSnackBar(rl_main,  "Error in sending verification to email");
                }
            } else if (hit_index == 3) {
                Common.dismissDialog();

                NotificationResponse notificationResponse = (NotificationResponse) response.body();
                // Notifications are stored, and the dashboard opened, only when the status code is
                // 200. Any other code shows the server's message.
                if (notificationResponse.getStatusCode() == 200) {
                    VMCareSettings.saveUserNotifications(notificationResponse);
                    Intent homeIntent = new Intent(Sign_in_Activity.this, DashboardActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                }else{
                    SnackBarHelper.showSnackBar(rl_main,notificationResponse.getMessage());
                }
            }
        }else{
            Common.dismissDialog();
            // A null response gets a message matching the request that hit_index says was pending.
            // With hit_index 0, only the dialog is dismissed.
            if(hit_index==1)
                SnackBarHelper.showSnackBar(rl_main,  "Error in login the app");
            else if(hit_index==2)
                SnackBarHelper.showSnackBar(rl_main,  "Error in sending verification to email");
            else if(hit_index==3)
                SnackBarHelper.showSnackBar(rl_main,  "Error in fetching notifications");
        }

    }

    @Override
    public void onFailure(String message) {
        // Any request failure closes the progress dialog and shows the message passed in by
        // ApiService, whatever hit_index is.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, message);
    }
}
