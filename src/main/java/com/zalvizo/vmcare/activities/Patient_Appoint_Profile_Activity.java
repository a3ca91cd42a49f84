/*
 * Shows one appointment's patient details as three swipeable tabs and lets the doctor close that
 * appointment with a remark. onCreate binds the views, then initViews builds the tab titles, the
 * toolbar, the pager and a custom view for each tab. The same intent extras, which hold the
 * appointment under "DATA", feed all three fragments, the menu check and the submit step. Choosing
 * the done item opens a remarks dialog whose submit sends the close request through ApiService,
 * which reports back to onSuccess or onFailure because this activity is its listener. On success
 * the locally saved appointment history is marked closed, while status 603 logs the user out and
 * returns to sign-in.
 */
package com.zalvizo.vmcare.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.zalvizo.vmcare.adapters.PagerAdapter;
import com.zalvizo.vmcare.fragments.PatientAppointmentLifestyleProfileFragment;
import com.zalvizo.vmcare.fragments.PatientAppointmentMedicalProfileFragment;
import com.zalvizo.vmcare.fragments.PatientAppointmentPersonalProfileFragment;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentClose;
import com.zalvizo.vmcare.models.AppointmentCloseResponse;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class Patient_Appoint_Profile_Activity extends VMBaseActivity implements BusinessListener {
    PagerAdapter pagerAdapter;
    TabLayout tabs;
    ViewPager viewpager;
    RelativeLayout rl_main;
    /**
     * Index of the selected page, set in onPageSelected and compared with each tab index to choose
     * the bold or regular font.
     */
    int sel_pos = 0;
    /**
     * Filled on submit from the appointment in the extras and read in onSuccess to find the same
     * entry in the saved history; it stays empty until the first submit.
     */
    String appoint_id = "";
    /**
     * Tab titles in page order; initViews replaces this list before setupViewPager reads indexes 0
     * to 2, so those three entries must exist by then.
     */
    ArrayList<String> namesArr = new ArrayList<>();
    ApiService apiService;
    /**
     * The remarks dialog, created by showAppointCloseAlert and cancelled from onSuccess, so the
     * response handling expects it to have been shown first.
     */
    Dialog paymentdialog;
    Menu mainMenu;
    /**
     * Kept from onCreateOptionsMenu so the close action can be hidden for an appointment that is
     * already closed.
     */
    MenuItem menuClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_appoint_profile);

        // Fills tabs, viewpager and rl_main through the generated binding; it must run before
        // initViews, which uses tabs and viewpager straight away.
        ButterKnife.bind(this);
        initViews();

    }

    /**
     * Builds the adapter with one fragment per title, each given the same extras Bundle, and
     * attaches a listener that restyles the tab strip whenever the page changes.
     */
    private void setupViewPager(ViewPager viewPager) {

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        Bundle bun = getIntent().getExtras();

        pagerAdapter.addFrag(PatientAppointmentPersonalProfileFragment.newInstance(bun), namesArr.get(0));
        pagerAdapter.addFrag(PatientAppointmentMedicalProfileFragment.newInstance(bun), namesArr.get(1));
        pagerAdapter.addFrag(PatientAppointmentLifestyleProfileFragment.newInstance(bun), namesArr.get(2));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Records the new page, then walks every tab: the selected one gets the bold font
                // and its marker shown, the others get the regular font and their marker gone. For
                // example, swiping to Medical sets sel_pos to 1, so tab 1 turns bold and tabs 0
                // and 2 revert.
                Patient_Appoint_Profile_Activity.this.sel_pos = position;
                for (int i = 0; i < namesArr.size(); i++) {

                    View customView = tabs.getTabAt(i).getCustomView();
                    TextView tv_Date = (TextView) customView.findViewById(R.id.tv_date);

                    ImageView v_Selected = (ImageView) customView.findViewById(R.id.v_selected);

                    if (i != sel_pos) {
                        tv_Date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.text_typeface)));
                        v_Selected.setVisibility(View.GONE);
                    } else {
                        tv_Date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                        v_Selected.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 3 covers both neighbours any of the three pages can have, so all three
        // fragments stay alive and keep their state while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Sets up the pager before linking the tab layout, because setupWithViewPager reads the
     * adapter's pages and titles to create the tabs.
     */
    public void initViews() {

        namesArr = new ArrayList<String>();
        namesArr.add("Personal");
        namesArr.add("Medical");
        namesArr.add("Lifestyle");
        // Passing this activity as the listener is how close-appointment results reach onSuccess
        // and onFailure.
        apiService = new ApiService(Patient_Appoint_Profile_Activity.this, this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Typeface customFnt = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.patient_details));
        // Applies the bold asset font to the whole title, from index 0 to its length.
        SS.setSpan(new CustomTypefaceSpan("", customFnt), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);


        setupViewPager(viewpager);
        // Creates one tab per adapter page; the loop below then swaps in a custom view for each
        // tab that shows the title and a selection marker.
        tabs.setupWithViewPager(viewpager);
        for (int i = 0; i < namesArr.size(); i++) {

            View customTab = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
            TextView tv_Date = (TextView) customTab.findViewById(R.id.tv_date);
            tv_Date.setText(namesArr.get(i));

            ImageView v_Selected = (ImageView) customTab.findViewById(R.id.v_selected);


            tabs.getTabAt(i).setCustomView(customTab);

            // onPageSelected does not fire for the starting page, so tab 0 is made bold and marked
            // here by hand.
            if (i == 0) {
                tv_Date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                v_Selected.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and the done item opens the remarks dialog; in both cases
        // the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_appoint_done) {

            showAppointCloseAlert();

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
        getMenuInflater().inflate(R.menu.menu_appoint_done, menu);
        this.mainMenu = menu;
        menuClose = menu.findItem(R.id.action_appoint_done);

        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            DoctorAppointmentHistory.Data appointmentDetails = (DoctorAppointmentHistory.Data) bun.getSerializable("DATA");
            // Hides and disables the close action when the status is close after trimming and
            // ignoring case, so " Close " counts; with no extras, no DATA or a null status, the
            // action stays visible.
            if (appointmentDetails != null && appointmentDetails.getStatus() != null && appointmentDetails.getStatus().trim().equalsIgnoreCase("close")) {

                menuClose.setVisible(false);
                menuClose.setEnabled(false);

            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the progress dialog before the request; every branch of onSuccess and onFailure
     * dismisses it.
     */
    public void callCloseAppointment(AppointmentClose appointmentClose, String jwtToken) {

        Common.showProgressDialog(Patient_Appoint_Profile_Activity.this);
        apiService.callCloseAppointment(appointmentClose, jwtToken);

    }

    public void showAppointCloseAlert() {
        // With no title, a transparent background and cancelling by back or outside touch turned
        // off, the dialog closes only through its back icon, a 603 response or a 200 response.
        paymentdialog = new Dialog(this);
        paymentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        LayoutInflater inflater = LayoutInflater.from(this);
        View parentView = inflater.inflate(R.layout.dialog_appoint_close, null);
        paymentdialog.setContentView(parentView);
        paymentdialog.setCanceledOnTouchOutside(false);
        paymentdialog.setCancelable(false);

        final EditText remakrs = (EditText) paymentdialog.findViewById(R.id.et_remakrs);
        final Button Submit = (Button) paymentdialog.findViewById(R.id.submitButton);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the raw length without trimming, so a remark made only of spaces is
                // accepted.
                if (remakrs.getText().toString().length() == 0) {
                    remakrs.setError("Please enter remarks");
                    remakrs.requestFocus();
                    remakrs.requestFocusFromTouch();

                } else {

                    // Reads the appointment from the same DATA extra the menu check uses;
                    // appoint_id keeps its id so onSuccess can match it in the saved history.
                    DoctorAppointmentHistory.Data appointmentDetails = (DoctorAppointmentHistory.Data) getIntent().getExtras().getSerializable("DATA");

                    AppointmentClose data = new AppointmentClose();
                    Patient_Appoint_Profile_Activity.this.appoint_id = appointmentDetails.getAppointmentId();
                    data.setAppointmentId(appointmentDetails.getAppointmentId());
                    data.setComment(remakrs.getText().toString());
                    callCloseAppointment(data, VMCareSettings.getJWTToken());
                }
            }
        });
        ImageView iv_payment_back = (ImageView) paymentdialog.findViewById(R.id.iv_payment_back);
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

                // Clears the error once any text is typed, removing the message set by an empty
                // submit.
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

    @Override
    public void onSuccess(Response mResponse) {
        // A null response skips status handling and shows a fixed error message instead.
        if (mResponse != null) {
            AppointmentCloseResponse response = (AppointmentCloseResponse) mResponse.body();
            // Status 603 shows a logged-out alert; pressing OK saves empty login details, starts
            // sign-in in a new task with the old one cleared so back cannot return here, and
            // disconnects the shared socket.
            if (response.getStatusCode() == 603) {
                Common.dismissDialog();
                paymentdialog.cancel();
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Alert..!")
                        .setMessage("Oops you have logged out..!")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                Intent mainActIntent = new Intent(Patient_Appoint_Profile_Activity.this, Sign_in_Activity.class);
                                mainActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainActIntent);
                                VMApplication.mSocket.disconnect();
                                dialogInterface.cancel();
                            }
                        });
                alert.show();
            } else if (response.getStatusCode() == 200) {
                // Status 200 marks the matching entry of the saved history as close, comparing ids
                // after trimming and ignoring case; with no saved history only the dialog and
                // snackbar steps run.
                DoctorAppointmentHistory doctorAppointmentHistory = VMCareSettings.getDoctorAppointmentHistory();
                if (doctorAppointmentHistory != null) {
                    List<DoctorAppointmentHistory.Data> appointmentData = doctorAppointmentHistory.getData();
                    for (int i = 0; i < appointmentData.size(); i++) {
                        DoctorAppointmentHistory.Data data = appointmentData.get(i);
                        if (data.getAppointmentId().trim().equalsIgnoreCase(appoint_id)) {
                            data.setStatus("close");
                            appointmentData.set(i, data);
                            // Stops at the first match, so a later entry with the same id keeps
                            // its old status.
                            break;
                        }
                    }

                    // Writes the updated list back so the history screen shows "close" for
                    // this appointment.
                    doctorAppointmentHistory.setData(appointmentData);
                    VMCareSettings.saveDoctorAppointmentHistory(doctorAppointmentHistory);
                }

                paymentdialog.cancel();
                Common.dismissDialog();
                SnackBarHelper.showSnackBarWithAction(rl_main, response.getMessage(), this, null, null,null);
            } else {
                Common.dismissDialog();
                SnackBarHelper.showSnackBar(rl_main, response.getMessage());
            }
        } else {
            Common.dismissDialog();
            SnackBarHelper.showSnackBar(rl_main, "Error in closing appointment");
        }
    }

    @Override
    public void onFailure(String mError) {
        // Request errors only dismiss the progress and show the message; the remarks dialog stays
        // open for another try.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, mError);
    }
}
