/*
 * Shows a patient's profile on three tabbed pages (personal, medical, lifestyle), lets the user
 * unlock them for editing, and submits all three together. onCreate binds the views and then runs
 * initViews, which fills namesArr before the pager is built and links the tabs to the pager before
 * it gives them custom views. Saving validates the pages, posts the combined data through
 * ApiService and, on a 200 reply, logs in again with the stored credentials. hit_index records
 * which of those two requests a callback answers, and successMsg carries the save message over to
 * the login reply.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.PagerAdapter;
import com.zalvizo.vmcare.fragments.PatientLifestyleProfileFragment;
import com.zalvizo.vmcare.fragments.PatientMedicalProfileFragment;
import com.zalvizo.vmcare.fragments.PatientPersonalProfileFragment;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.PatientProfileResponse;
import com.zalvizo.vmcare.models.SignInData;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.util.ArrayList;

import retrofit2.Response;

public class Patient_Profile_Activity extends VMBaseActivity implements OnClickListener, BusinessListener {


    /**
     * The bound view fields are filled by ButterKnife.bind in onCreate from the inflated layout,
     * so they are null before that call.
     */
    TabLayout tabs;
    ViewPager viewpager;
    Button btn_sign_up;
    RelativeLayout rl_main;

    LinearLayout ll_footer_calendar;
    LinearLayout ll_footer_profile;
    LinearLayout ll_footer_home;
    LinearLayout ll_footer_emr;
    LinearLayout ll_footer_help;
    /**
     * Set in onCreateOptionsMenu and hidden once the user switches the pages into edit mode.
     */
    private MenuItem menuEdit;
    private Menu mainMenu;
    /**
     * Index of the page now shown, updated by onPageSelected; it starts at 0 to match the first
     * page and picks the target fragment in notifySpinnerData.
     */
    int sel_pos = 0;
    PagerAdapter pagerAdapter;
    /**
     * Set just before each request (1 for the profile post, 2 for the re-login) so onSuccess knows
     * which response type to cast the body to; 0 means no request has been sent yet.
     */
    int hit_index = 0;
    /**
     * Holds the message from a successful profile save until the login reply arrives, when it is
     * shown in the snackbar.
     */
    String successMsg = "";

    ApiService apiService;

    /**
     * Tab titles: index 0, 1 and 2 line up with the fragment order in setupViewPager and with the
     * tab positions. initViews replaces this list before anything reads it.
     */
    ArrayList<String> namesArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile);
        // Must follow setContentView, because the binding looks up views in the layout it just
        // inflated, and initViews uses those fields right after.
        ButterKnife.bind(this);
        initViews();
    }

    private void setupViewPager(ViewPager viewPager) {

        // Builds the three pages. When the launching intent has no extras, getExtras returns null,
        // and that null is passed on to each newInstance unchanged.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        Bundle bundle = getIntent().getExtras();

        // This order fixes the page positions 0, 1 and 2, which onClick relies on when it jumps
        // back to the page whose validation failed.
        pagerAdapter.addFrag(PatientPersonalProfileFragment.newInstance(bundle), namesArr.get(0));
        pagerAdapter.addFrag(PatientMedicalProfileFragment.newInstance(bundle), namesArr.get(1));
        pagerAdapter.addFrag(PatientLifestyleProfileFragment.newInstance(bundle), namesArr.get(2));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                sel_pos = position;

                // Bold and mark the selected tab, reset all others
                for (int i = 0; i < namesArr.size(); i++) {
                    // getCustomView is non-null here only because initViews put a custom view on
                    // every tab, so the pager must never have fewer tabs than namesArr has
                    // entries.
                    View view = tabs.getTabAt(i).getCustomView();

                    TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                    ImageView v_selected = (ImageView) view.findViewById(R.id.v_selected);

                    if (i != sel_pos) {
                        // The font file name comes from a string resource, and it is loaded again
                        // from assets for every tab on every page change.
                        tv_date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.text_typeface)));
                        v_selected.setVisibility(View.GONE);
                    } else {
                        tv_date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                        v_selected.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With only three pages, a limit of 3 keeps every page that has been created alive while
        // the user swipes between them.
        viewPager.setOffscreenPageLimit(3);

        ll_footer_calendar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The user type is checked after a null test, trimmed and compared without regard
                // to case. A doctor goes to the doctor history screen, and any other type, or
                // none, goes to the patient history screen.
                if (VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                    Intent intent = new Intent(Patient_Profile_Activity.this, Doctor_Appointment_History_Activity.class);

                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(Patient_Profile_Activity.this, Patient_Appointment_History_Activity.class);

                    startActivity(intent);
                    finish();
                }

            }
        });

        ll_footer_home.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Patient_Profile_Activity.this, DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so the dashboard
                // becomes the only screen in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        ll_footer_profile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Restarts this same screen with the same extras, which brings back read-only mode
                // with the first tab selected.
                Intent intent = new Intent(Patient_Profile_Activity.this, Patient_Profile_Activity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            }
        });

        ll_footer_emr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Patient_Profile_Activity.this, EMR_Docs_Upload_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        ll_footer_help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });
    }

    public void initViews() {

        // These three titles must be in place before setupViewPager, which reads indices 0 to 2.
        namesArr = new ArrayList<String>();

        namesArr.add("Personal");
        namesArr.add("Medical");
        namesArr.add("Lifestyle");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        Typeface mTf = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.patient_profile));
        // Applies the bold font to the whole title through a CustomTypefaceSpan, from index 0 to
        // the full length.
        SS.setSpan(new CustomTypefaceSpan("", mTf), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // setSupportActionBar has just been called with the layout's toolbar, so the support
        // action bar is used here without a null check.
        ab.setTitle(SS);
        ab.setDisplayHomeAsUpEnabled(true);

        setupViewPager(viewpager);

        // Creates the tabs from the adapter's pages. It must run before the loop below, which
        // calls getTabAt(i) for each title.
        tabs.setupWithViewPager(viewpager);

        // Passes this activity, which implements BusinessListener and whose onSuccess and
        // onFailure handle the replies.
        apiService = new ApiService(Patient_Profile_Activity.this, this);

        for (int i = 0; i < namesArr.size(); i++) {

            View tabView = LayoutInflater.from(Patient_Profile_Activity.this).inflate(R.layout.item_tab, null);
            TextView tv_date = (TextView) tabView.findViewById(R.id.tv_date);
            tv_date.setText(namesArr.get(i));
            ImageView v_selected = (ImageView) tabView.findViewById(R.id.v_selected);

            tabs.getTabAt(i).setCustomView(tabView);

            // Only tab 0 starts bold with its marker shown, which matches the initial sel_pos of
            // 0. The other tabs keep whatever the item_tab layout sets by default.
            if (i == 0) {
                tv_date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                v_selected.setVisibility(View.VISIBLE);
            }

        }

        // The save button is wired up now but stays hidden until the edit action is chosen.
        btn_sign_up.setOnClickListener(this);

        btn_sign_up.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the up arrow and back lead to the dashboard. The result of super is still returned
        // for every item.
        if (item.getItemId() == android.R.id.home) {
            goToScreen(DashboardActivity.class);
            finish();
        } else if (item.getItemId() == R.id.action_edit) {


            // menuEdit is assigned in onCreateOptionsMenu, which inflates the menu holding
            // action_edit, so it is set by the time this item can be chosen.
            menuEdit.setVisible(false);


            // All three pages are unlocked at once, and the save button appears so the edits can
            // be submitted together.
            PatientPersonalProfileFragment.getInstance().enableFields();
            PatientMedicalProfileFragment.getInstance().enableFields();
            PatientLifestyleProfileFragment.getInstance().enableFields();

            btn_sign_up.setVisibility(View.VISIBLE);

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then the dashboard is opened and this screen is
        // finished as well.
        super.onBackPressed();

        goToScreen(DashboardActivity.class);
        finish();
    }

    public void notifySpinnerData(String item) {

        // Sends the chosen spinner item to the fragment on the current page, looked up by sel_pos.
        // If that fragment is none of the three types, nothing happens.
        Fragment frag = pagerAdapter.getItem(sel_pos);

        if (frag instanceof PatientPersonalProfileFragment) {

            PatientPersonalProfileFragment fragProfile = (PatientPersonalProfileFragment) frag;

            fragProfile.notifySpinnerData(item);

        } else if (frag instanceof PatientMedicalProfileFragment) {

            PatientMedicalProfileFragment fragProfile = (PatientMedicalProfileFragment) frag;

            fragProfile.notifySpinnerData(item);

        } else if (frag instanceof PatientLifestyleProfileFragment) {
            PatientLifestyleProfileFragment fragProfile = (PatientLifestyleProfileFragment) frag;

            fragProfile.notifySpinnerData(item);

        }
    }

    @Override
    public void onClick(View v) {

        if (v == btn_sign_up) {

            // Personal is checked before medical, and lifestyle is not validated. On a failure the
            // pager moves to that page: for example, if personal passes and medical fails, it
            // shows page 1.
            if (PatientPersonalProfileFragment.getInstance().validate()) {

                if (PatientMedicalProfileFragment.getInstance().validate()) {

                    PatientProfile profile = new PatientProfile();
                    // Data is an inner class, so it needs an enclosing PatientProfile instance to
                    // be created.
                    PatientProfile.Data data = profile.new Data();
                    data.setPersonal(PatientPersonalProfileFragment.getInstance().setPersonalData());
                    data.setLifestyle(PatientLifestyleProfileFragment.getInstance().setLifestyleData());
                    data.setMedical(PatientMedicalProfileFragment.getInstance().setMedicalData());

                    profile.setData(data);

                    // Posts the combined data with the stored user id, the JWT and the picture
                    // path held by the personal fragment.
                    callupdateProfile(profile.getData(), VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), PatientPersonalProfileFragment.getInstance().mPicturePath);

                } else {
                    viewpager.setCurrentItem(1);
                }
            } else {
                viewpager.setCurrentItem(0);
            }
        }
    }

    public void callupdateProfile(PatientProfile.Data data, String patientID, String jwtToken, String mFilePath) {

        // The progress dialog stays open across both requests until a reply handler dismisses it,
        // and hit_index is set before the call so the reply is read as a profile response.
        Common.showProgressDialog(Patient_Profile_Activity.this);
        hit_index = 1;
        apiService.callpostPatientProfile(mFilePath, patientID, jwtToken, data);
    }

    public void callLogin() {

        // Signs in again with the email and password saved in VMCareSettings. The progress dialog
        // opened by callupdateProfile is still showing and is closed when this reply arrives.
        SignInData data = new SignInData();

        data.setEmail(VMCareSettings.getLoggedInUserEmail());
        data.setPassword(VMCareSettings.getLoggedInPassword());

        hit_index = 2;
        apiService.callLogin(data);
    }

    @Override
    public void onSuccess(Response response) {

        if (response != null) {

            if (hit_index == 1) {
                // The cast is valid only because hit_index 1 is set just before the profile post.
                PatientProfileResponse profileResponse = (PatientProfileResponse) response.body();

                // Status 603 leads to an alert that cannot be cancelled. Its OK button clears the
                // stored login with empty values and 0, opens sign-in as the root of a new task,
                // and disconnects the socket.
                if (profileResponse.getStatusCode() == 603) {

                    Common.dismissDialog();

                    new AlertDialog.Builder(Patient_Profile_Activity.this, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");

                                    Intent intent = new Intent(Patient_Profile_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                    VMApplication.mSocket.disconnect();

                                    dialog.cancel();
                                }
                            })
                            .show();

                } else if (profileResponse.getStatusCode() == 200) {

                    // The dialog is left open on 200 because the login request follows at once.
                    successMsg = profileResponse.getMessage();

                    // Log in again to refresh the stored user details
                    callLogin();

                } else {

                    Common.dismissDialog();

                    SnackBarHelper.showSnackBar(rl_main, profileResponse.getMessage());

                }

            } else if (hit_index == 2) {

                // The login reply closes the progress dialog whatever its status.
                Common.dismissDialog();

                SignInResponse profileResponse = (SignInResponse) response.body();

                if (profileResponse.getStatusCode() == 200) {

                    // Stores the new session details but keeps the password already saved, since
                    // it is passed back in from settings.
                    VMCareSettings.saveLoginDetails(profileResponse.getData().getUserID(),
                            profileResponse.getData().getJWT(),
                            profileResponse.getData().getuserType(),
                            profileResponse.getData().getuseremail(),
                            profileResponse.getData().getUsername().getfirstname(),
                            profileResponse.getData().getUsername().getLastname(),
                            profileResponse.getData().getprofilepic(),
                            profileResponse.getData().getprofilestatus(), VMCareSettings.getLoggedInPassword(), profileResponse.getData().getUserPhoneNumber());
                }

                // The save message is shown with an action pointing at DashboardActivity even when
                // the login status is not 200.
                SnackBarHelper.showSnackBarWithAction(rl_main, successMsg, Patient_Profile_Activity.this, DashboardActivity.class, null, null);

            }

        } else {

            // A null response takes this path whichever request was pending.
            Common.dismissDialog();

            SnackBarHelper.showSnackBar(rl_main, "Error in updating patient profile");

        }
    }

    @Override
    public void onFailure(String mMessage) {

        // A failed request of either kind closes the progress dialog and shows the message it
        // received.
        Common.dismissDialog();

        SnackBarHelper.showSnackBar(rl_main, mMessage);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);

        // The menu and its edit item are kept so that choosing edit can hide that item later.
        mainMenu = menu;

        menuEdit = mainMenu.findItem(R.id.action_edit);

        return super.onCreateOptionsMenu(menu);
    }


}
