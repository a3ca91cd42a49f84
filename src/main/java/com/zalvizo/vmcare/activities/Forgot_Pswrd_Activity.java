/*
 * Lets a user request a password reset by email. The button click validates the entered address,
 * checks the network and sends the request through ApiService while a progress dialog is shown.
 * The reply arrives through the BusinessListener callbacks, which close the dialog and show either
 * the server message with an action that opens sign-in, or an error. A NAV string extra received
 * by this screen, when present, is passed on to that sign-in action.
 */
package com.zalvizo.vmcare.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.ForgotPasswordData;
import com.zalvizo.vmcare.models.ForgotPasswordResponse;
import com.zalvizo.vmcare.network.ApiService;

import retrofit2.Response;

public class Forgot_Pswrd_Activity extends VMBaseActivity implements View.OnClickListener, BusinessListener {
    EditText et_email_id;
    Button btn_sign_in;
    RelativeLayout rl_main;
    ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frgt_pswrd);
        ButterKnife.bind(this);
        initViews();

    }

    /**
     * Creates apiService before the button listener is set, so a click always has a service to
     * call. The title is drawn in the semi-bold font.
     */
    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        apiService = new ApiService(this, this);
        ActionBar actionBar = getSupportActionBar();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.semi_bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.forgot_password_title));
        // The font span covers the whole title, from index 0 to its length.
        SS.setSpan(new CustomTypefaceSpan("", font), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        btn_sign_in.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
    public void onClick(View v) {
        // Only the sign-in button is handled. Nothing is sent unless validate passes.
        if (v == btn_sign_in) {
            if (validate()) {
                ForgotPasswordData forgotPassData = new ForgotPasswordData();
                forgotPassData.setEmail(et_email_id.getText().toString());

                // Without a network, no request or progress dialog starts and a snackbar explains
                // why.
                if (Common.isNetworkAvailable(this)) {
                    callForgotPassword(forgotPassData);
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        }
    }

    /**
     * Checks the trimmed text: if it is empty, it asks for an email; otherwise it tests it against
     * the platform's email pattern. For example, "   " trims to empty and gets "Please enter email
     * id". On failure the field shows the error and takes focus, and the method returns false.
     */
    public boolean validate() {
        boolean valid = false;
        if (et_email_id.getText().toString().trim().length() == 0) {
            et_email_id.setError("Please enter email id");
            // Focus is requested in touch mode and then normally, so the cursor lands on the field
            // that shows the error.
            et_email_id.requestFocusFromTouch();
            et_email_id.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email_id.getText().toString().trim()).matches()) {
            et_email_id.setError("Please enter valid email id");
            et_email_id.requestFocusFromTouch();
            et_email_id.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    public void callForgotPassword(ForgotPasswordData forgotPwdDataObj) {
        // The dialog shown here is closed by onSuccess or onFailure.
        Common.showProgressDialog(this);
        apiService.callForgotPassword(forgotPwdDataObj);
    }

    @Override
    public void onSuccess(Response response) {
        // The dialog is dismissed before either branch, so it closes whether or not the response
        // is null.
        Common.dismissDialog();
        if (response != null) {
            ForgotPasswordResponse forgotPasswordResponse = (ForgotPasswordResponse) response.body();
            // When this screen was opened with a NAV extra, the same key and value are handed to
            // the sign-in action. Otherwise no extra is passed.
            if (getIntent().getStringExtra("NAV")!=null) {
                SnackBarHelper.showSnackBarWithAction(rl_main, forgotPasswordResponse.getMessage(), this, Sign_in_Activity.class, "NAV",getIntent().getStringExtra("NAV"));
            }else{
                SnackBarHelper.showSnackBarWithAction(rl_main, forgotPasswordResponse.getMessage(), this, Sign_in_Activity.class, null,null);
            }
        } else {
            SnackBarHelper.showSnackBar(rl_main, "Error while sending password to email");
        }
    }

    @Override
    public void onFailure(String message) {
        // Shows the failure message passed in by ApiService after closing the dialog.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, message);
    }
}
